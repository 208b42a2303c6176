/*
 * Lists the cloud service's albums as a set of merged image albums and reloads that list when data
 * changes. The constructor points the bucket query at the image URI and registers for
 * session-change broadcasts, which mark the image notifier dirty. reload checks the album, image
 * and video notifiers and, when any is dirty, takes a new version and calls loadSubMediaSets. That
 * method queries distinct album rows, builds or reuses each album through getAlbum, and keeps only
 * albums that hold items. sync and initialize start a full cloud sync when the network is up.
 */
package com.lge.gallery.webalbum.uplusbox;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.data.DateTakenComparator;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;
import com.lge.gallery.ui.ResourceTexture;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.MapUtils;
import com.lge.gallery.webalbum.common.CloudAlbumSet;
import com.lge.gallery.webalbum.common.CloudHubHelper;
import com.lge.gallery.webalbum.common.CloudInfo;
import com.lge.gallery.webalbum.common.CloudMergeAlbum;
import com.lge.gallery.webalbum.common.CloudReceiver;
import com.lge.gallery.webalbum.common.CloudService;
import com.lge.gallery.webalbum.common.CloudSource;
import com.lge.gallery.webalbum.common.ICloudAlbumSet;

import java.util.ArrayList;
import java.util.Comparator;

public class UplusBoxAlbumSet extends CloudAlbumSet {

    private static final String ALBUM_ID = "album_id";
    private static final String ALBUM_TITLE = "album_title";

    // Albums
    private static final String[] PROJECTION_BUCKET = {
        ALBUM_ID, ALBUM_TITLE
    };
    private static final int INDEX_BUCKET_ID = 0;
    private static final int INDEX_BUCKET_NAME = 1;

    /**
     * Albums are sorted by title, in the direction GalleryUtils.getOrderByStr supplies.
     */
    private static final String BUCKET_ORDER_BY =
            ALBUM_TITLE + GalleryUtils.getOrderByStr();


    public UplusBoxAlbumSet(Path path, GalleryApp application, CloudInfo cinfo) {
        super(path, application, cinfo);

        mBaseUri = Uri.parse(mCloudInfo.mUriStrImage);

        mBucketProjection = PROJECTION_BUCKET;
        mBucketOrderBy = BUCKET_ORDER_BY;

        String[] broadcastActions = {
            "lg.uplusbox.intent.action.COMMON_SESSION_ID_CHANGED"
        };
        // A session id change makes stored URLs stale; fakeChange marks the image notifier dirty
        // so the next reload rebuilds the album list.
        CloudReceiver.getInstance().registerObserver(broadcastActions, new CloudReceiver.CloudIntentObserver() {
            @Override
            public void receiveIntent(Intent intent) {
                mNotifierImage.fakeChange();
            }
        });
    }

    /**
     * Returns the object the data manager already holds for parent/id; otherwise builds one by
     * index: 4 gives an empty album, 2 a single image album, 6 a merge album over the image album.
     * Any other index throws IllegalArgumentException.
     */
    protected MediaSet getAlbum(int index, Path parent, int id, String name) {
        Path path = parent.getChild(id);
        MediaSet album = (MediaSet) mApplication.getDataManager().peekMediaObject(path);
        if (album != null) {
            return album;
        }

        Comparator<MediaItem> comp = DateTakenComparator.getInstance(mApplication.getAndroidContext());

        switch (index) {
        case 4:
            return new CloudSource.EmptyAlbum(path, 0L);
        case 2:
            return new UplusBoxAlbum(path, mApplication, id, true, name, mCloudInfo);
        case 6:
            // The recursive call with index 2 finds or creates the image album under mPathImage
            // with the same id, so a merge album for id 5 wraps the image album for id 5.
            MediaSet allImageAlbum = getAlbum(2, mPathImage, id, name);
            return new CloudMergeAlbum(path, comp, new MediaSet[] {allImageAlbum});
        default:
            throw new IllegalArgumentException(String.valueOf(index));
        }
    }

    // return array of BucketEntry from cursor
    private BucketEntry[] loadBucketEntries(Cursor cursor) {
        // Returns an empty array when the cursor is null; otherwise it reads every row and skips
        // entries equal to one already added.
        ArrayList<BucketEntry> buffer = new ArrayList<BucketEntry>();

        if (null == cursor) {
            return buffer.toArray(new BucketEntry[buffer.size()]);
        }

        try {
            while (cursor.moveToNext()) {
                BucketEntry entry = new BucketEntry(cursor.getInt(INDEX_BUCKET_ID),
                        cursor.getString(INDEX_BUCKET_NAME), 6);
                if (!buffer.contains(entry)) {
                    buffer.add(entry);
                }
            }
        } finally {
            // The cursor is closed here even on failure, so the caller must not use it after this
            // call.
            if (cursor != null)
                cursor.close();
        }
        return buffer.toArray(new BucketEntry[buffer.size()]);
    }

    private ArrayList<MediaSet> loadSubMediaSets() {
        ArrayList<MediaSet> result;

        Uri baseUri = mBaseUri;
        String[] projection = mBucketProjection;
        String selection = mBucketSelection;
        String orderBy = mBucketOrderBy;

        // The query blocks on the content provider, so it must not run on the render thread.
        GalleryUtils.assertNotInRenderThread();
        Cursor cursor = null;

        // Any exception from the provider leaves cursor null, which is then handled as a database
        // that cannot be opened.
        try {
            cursor = mApplication.getContentResolver().query(baseUri, projection, selection, null, orderBy);
        } catch (Exception e) {
            // cursor stays null
        }

        if (cursor == null) {
            Log.d("CloudAlbumSet", "loadSubMediaSets():cannot open database : " + baseUri);
            result = new ArrayList<MediaSet>();
        } else {
            BucketEntry[] entries = loadBucketEntries(cursor);
            result = new ArrayList<MediaSet>();
            for (BucketEntry entry : entries) {
                MediaSet album = getAlbum(mType, mPath, entry.bucketId, entry.bucketName);
                MediaSet set = (MediaSet) album;
                // Each album is reloaded before counting, so the count reflects current data;
                // albums with zero items are left out of the result.
                set.reload();
                int count = set.getTotalMediaItemCount();
                if (count > 0) {
                    result.add(album);
                }
            }
        }
        return result;
    }

    @Override
    public long reload() {
        boolean albumDirty = mNotifierAlbum.isDirty();
        boolean imageDirty = mNotifierImage.isDirty();
        // This set may have no video notifier; a null one counts as not dirty.
        boolean videoDirty = (mNotifierVideo != null) ? mNotifierVideo.isDirty() : false;

        if (imageDirty || albumDirty || videoDirty) {
            // The version changes only when some notifier is dirty; otherwise the cached list and
            // old version are returned.
            mDataVersion = nextVersionNumber();
            mAlbums = loadSubMediaSets();
        }

        return mDataVersion;
    }

    @Override
    public void sync(Context context, boolean local) {
        // Without a network no sync starts; the toast shows only for local requests, so
        // initialize, which passes false, fails silently.
        if (!MapUtils.isNetworkEnabled(context)) {
            if (local) {
                CloudHubHelper.showNetworkUnavailableToast(context);
            }
            return;
        }
        CloudService.startSyncAll(context);
    }

    @Override
    public boolean isAvailable(Context context) {
        return true;
    }

    @Override
    public ICloudAlbumSet.CloudNoAlbum getCloudNoAlbum(Context context) {
        ICloudAlbumSet.CloudNoAlbum noAlbum;

        // No account of the service type on the device gives the sign-in message; an account with
        // no albums gives the no-files message.
        String ID = UplusBoxApi.getCurrentUBoxID(context);
        if (ID == null) {
            noAlbum = new ICloudAlbumSet.CloudNoAlbum(R.string.sp_sign_in_ubox_NORMAL);
        } else {
            noAlbum = new ICloudAlbumSet.CloudNoAlbum(R.string.sp_no_files_ubox_NORMAL);
        }
        return noAlbum;
    }

    @Override
    public Drawable getIcon(Context context) {
        return (context == null) ? null : context.getResources().getDrawable(R.mipmap.ic_action_title_uplusbox);
    }

    @Override
    public ResourceTexture getCoverIcon(Context context) {
        return new ResourceTexture(context, R.drawable.frame_overlay_gallery_uplusbox);
    }

    @Override
    public void initialize(Context context) {
        sync(context, false);
    }
}
