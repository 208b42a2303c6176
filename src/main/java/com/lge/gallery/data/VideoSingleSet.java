/*
 * Exposes a media set holding at most one video, chosen by passing a "media-item-path" string to
 * addSelectedList. getMediaItem resolves that path through the DataManager, and getMediaItemCount
 * reports 0 or 1. reload checks a change notifier on the external video URI. When it is dirty,
 * reload takes a new data version and runs updateData. updateData queries the external files table
 * for a row whose _ID equals the path suffix and drops the selection if no row matches.
 */
package com.lge.gallery.data;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.performance.TestManager;
import com.lge.gallery.util.GalleryUtils;

import java.util.ArrayList;

// Media set holding a single selected video item.
public class VideoSingleSet extends MediaSet {
    private static final String TAG = "VideoSingleSet";
    private static final String[] PROJECTION =
            new String[] {MediaStore.Video.VideoColumns._ID};

    private GalleryApp mApplication;
    private final DataManager mDataManager;
    private Path mItemPath;

    private final ChangeNotifier mNotifierVideo;
    private final Uri mWatchUriVideo;

    public VideoSingleSet(Path path, GalleryApp application) {
        super(path, -1L);
        mApplication = application;
        mDataManager = application.getDataManager();
        mWatchUriVideo = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Registers for changes on the video content URI; reload reads the notifier's dirty flag.
        mNotifierVideo = new ChangeNotifier(this, mWatchUriVideo, application);
        // Existence checks query the external files table, not the video URI.
        mBaseUri = MediaStore.Files.getContentUri("external");
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(
                R.string.set_label_local_albums);
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();

        // The single item sits at index 0, so for example start 1 or count 0 yields an empty list.
        if (mItemPath == null || start != 0 || count <= 0) {
            return list;
        }

        MediaObject result = mDataManager.getMediaObjectWrapper(mItemPath);
        if (result != null) {
            list.add((MediaItem) result);
        }

        return list;
    }

    @Override
    public void addSelectedList(Bundle data) {
        if (data == null) {
            Log.w(TAG, "addSelectedList() data is null");
            return;
        }

        // A missing key leaves any earlier selection unchanged.
        String path = data.getString("media-item-path");
        if (null != path) {
            mItemPath = Path.fromString(path);
        }
    }

    @Override
    public int getMediaItemCount() {
        return (mItemPath == null) ? 0 : 1;
    }

    // Clears the selected item when it no longer exists in the media store.
    protected void updateData() {
        // The method runs a blocking content-provider query, so it must not run on the render
        // thread.
        GalleryUtils.assertNotInRenderThread();

        if (mItemPath == null) {
            return;
        }

        Cursor cursor = null;
        try {
            StringBuilder whereClause = new StringBuilder();
            // Builds "_id in (?)" with the path suffix bound as the only argument; a path ending
            // in 42 matches the row whose _id is 42.
            whereClause.append(MediaStore.Video.VideoColumns._ID + " in (?");
            whereClause.append(")");
            TestManager.getTestBot().startIteration("[Query] Query albums");
            cursor = mApplication.getContentResolver().query(mBaseUri,
                    PROJECTION, whereClause.toString(),
                    new String[] {mItemPath.getSuffix()}, null);
            TestManager.getTestBot().endIteration("[Query] Query albums");
            // A null cursor keeps the selection; only a query that returns zero rows clears it.
            if (cursor == null) {
                return;
            }
            if (cursor.getCount() == 0) {
                mItemPath = null;
            }
            return;
        } catch (Exception e) {
            // Query failures are logged and the selection is kept.
            Log.w(TAG, "updateData error : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return;
    }

    @Override
    public long reload() {
        boolean isDirtyVideo = mNotifierVideo.isDirty();
        if (isDirtyVideo) {
            // The version is bumped before updateData runs, so a dirty reload always returns a new
            // version, including when the item has been removed.
            mDataVersion = nextVersionNumber();
            updateData();
        }
        return mDataVersion;
    }
}
