package com.lge.gallery.data;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.util.GalleryUtils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The items a secure (lock screen) caller allows to be seen, given as a list of content URIs.
 * Items deleted from the media provider leave the set at the next reload.
 */
public class FilterSecureSet extends MediaSet {
    private static final String TAG = "FilterSecureSet";
    private static final String[] PROJECTION = new String[] {
        MediaStore.Files.FileColumns._ID
    };

    private final GalleryApp mApplication;
    private final DataManager mDataManager;
    private final ChangeNotifier mNotifierImage;
    private final ChangeNotifier mNotifierVideo;

    // Paths given by setUriList, in the caller's order; guarded by this.
    private ArrayList<Path> mGivenPaths = new ArrayList<Path>();
    private boolean mListChanged;
    // The given paths whose rows still exist.
    private ArrayList<Path> mPaths = new ArrayList<Path>();

    public FilterSecureSet(Path path, GalleryApp application) {
        super(path, nextVersionNumber());
        mApplication = application;
        mDataManager = application.getDataManager();
        mNotifierImage = new ChangeNotifier(this,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, application);
        mNotifierVideo = new ChangeNotifier(this,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, application);
        mBaseUri = MediaStore.Files.getContentUri("external");
    }

    /**
     * Replaces the allowed items; URIs that no source knows are left out. Takes effect at the next
     * reload.
     */
    public void setUriList(ArrayList<Uri> uris) {
        ArrayList<Path> paths = new ArrayList<Path>();
        if (uris != null) {
            for (Uri uri : uris) {
                Path path = mDataManager.findPathByUri(uri);
                if (path != null && !paths.contains(path)) {
                    paths.add(path);
                }
            }
        }
        synchronized (this) {
            mGivenPaths = paths;
            mListChanged = true;
        }
        notifyContentChanged();
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.set_label_local_albums);
    }

    @Override
    public int getMediaItemCount() {
        return mPaths.size();
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        ArrayList<Path> paths = mPaths;
        ArrayList<MediaItem> result = new ArrayList<MediaItem>();
        int end = Math.min(start + count, paths.size());
        for (int i = Math.max(start, 0); i < end; i++) {
            MediaObject object = mDataManager.getMediaObject(paths.get(i));
            if (object instanceof MediaItem) {
                result.add((MediaItem) object);
            }
        }
        return result;
    }

    @Override
    public long reload() {
        // Both notifiers are asked, so neither keeps a stale mark.
        boolean dirty = mNotifierImage.isDirty() | mNotifierVideo.isDirty();
        ArrayList<Path> given;
        synchronized (this) {
            dirty |= mListChanged;
            mListChanged = false;
            given = mGivenPaths;
        }
        if (dirty) {
            mPaths = getExistingPaths(given);
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    /**
     * The paths whose media rows still exist, found in one query by id. On a failed query the
     * list is kept as it is.
     */
    private ArrayList<Path> getExistingPaths(ArrayList<Path> paths) {
        GalleryUtils.assertNotInRenderThread();
        if (paths.isEmpty()) {
            return paths;
        }
        StringBuilder where = new StringBuilder(MediaStore.Files.FileColumns._ID + " in (");
        String[] args = new String[paths.size()];
        for (int i = 0; i < args.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = paths.get(i).getSuffix();
        }
        where.append(')');

        Cursor cursor = null;
        try {
            cursor = mApplication.getContentResolver().query(mBaseUri, PROJECTION,
                    where.toString(), args, null);
            if (cursor == null) {
                return paths;
            }
            HashSet<String> ids = new HashSet<String>();
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
            ArrayList<Path> result = new ArrayList<Path>();
            for (Path path : paths) {
                if (ids.contains(path.getSuffix())) {
                    result.add(path);
                }
            }
            return result;
        } catch (Exception e) {
            Log.w(TAG, "fail to check the secure items", e);
            return paths;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }
}
