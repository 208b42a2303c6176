/*
 * Album model that exposes at most one item: the most recently played video. A query against the
 * media store's external video table, filtered to rows with a positive play date and ordered
 * newest first, provides the first row, which is turned into a cached LocalMediaItem. A content
 * observer re-runs the query whenever the video table changes, and the listener is told only when
 * the item's data version differs. When the feature flag is off, no observer is created and the
 * model always stays empty. Most windowing and range methods are no-ops because there is only one
 * slot.
 */
package com.lge.gallery.app;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.lge.gallery.LGConfig;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.data.LocalMediaItem;
import com.lge.gallery.data.LocalVideo;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;
import com.lge.gallery.data.RangeProvider;
import com.lge.gallery.ui.AlbumViewModel;
import com.lge.gallery.ui.ModelListener;
import com.lge.gallery.util.AllFolderManager;
import com.lge.gallery.util.ShowHideModeManager;

public class RecentlyPlayedItemAdapter implements AlbumViewModel {

    private static final String TAG = "RecentlyPlayedItemAdapter";

    private static final String DATE_PLAYED = "date_played";

    private static final String RECENTLY_WHERE_STATEMENT = DATE_PLAYED + " > 0";

    private static final int MSG_RECENTLY_CHANGED = 1;

    private static final boolean SHOW_RECENLTY_VIDEO = LGConfig.Feature.SHOW_RECENLTY_VIDEO;

    private GalleryApp mGalleryApp;

    private ShowHideModeManager mSHManager;

    private ContentResolver mResolver;

    private RecentlyItemObserver mObserver;

    private MediaItem mRecentlyItem;

    private ModelListener mModelListener;

    private final String videoPath = "/local/video/item";

    private boolean isRegistered = false;

    private Path mItemPath = Path.fromString(videoPath);

    /**
     * Delivers change notifications on the thread that built the adapter; it reports the new size
     * and then content at slot 0, the only slot.
     */
    private final Handler mRecentlyChangedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECENTLY_CHANGED: {
                    if (mModelListener != null) {
                        mModelListener.onSizeChanged(size());
                        mModelListener.onWindowContentChanged(0);
                    }
                    break;
                }
            }
        }
    };

    /**
     * register() comes before the first query, so changes made after construction are observed; no
     * listener exists yet, so the first load notifies nobody.
     */
    public RecentlyPlayedItemAdapter(GalleryActivity galleryActivity) {
        mGalleryApp = galleryActivity.getGalleryApplication();
        mResolver = mGalleryApp.getAndroidContext().getContentResolver();
        mObserver = SHOW_RECENLTY_VIDEO ? new RecentlyItemObserver() : null;
        mSHManager = ShowHideModeManager.getInstanceIfPossilbe();
        if(mSHManager == null) {
            mSHManager = ShowHideModeManager.getInstance(mGalleryApp.getAndroidContext());
        }
        register();
        updateRecentlyItem();
    }

    private class RecentlyItemObserver extends ContentObserver {

        public RecentlyItemObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            boolean isChanged = updateRecentlyItem();
            if (mRecentlyChangedHandler != null && isChanged) {
                mRecentlyChangedHandler.sendEmptyMessage(MSG_RECENTLY_CHANGED);
            }
        }
    }

    /**
     * The isRegistered flag makes register and unregister safe to call more than once; close() is
     * the only shown caller of unregister.
     */
    private void register() {
        if (mObserver != null && !isRegistered) {
            mResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    true, mObserver);
            isRegistered = true;
        }
    }

    private void unregister() {
        if (mObserver != null && isRegistered) {
            mResolver.unregisterContentObserver(mObserver);
            isRegistered = false;
        }
    }

    public void close() {
        unregister();
    }


    /**
     * There are no sub-ranges to split out, so no sub adapter is ever returned.
     */
    public LimitedAlbumDataAdapter getSubDataAdapter(int start, int end) {
        return null;
    }


    public void removeSubDataAdapter(int start, int end) {
        // do nothing
    }


    public int size() {
        return (mRecentlyItem == null) ? 0 : 1;
    }


    /**
     * The index is ignored because there is at most one item; when none is cached, the query runs
     * again synchronously on the calling thread.
     */
    public MediaItem get(int index) {
        if (mRecentlyItem != null) {
            return mRecentlyItem;
        } else {
            updateRecentlyItem();
            return (mRecentlyItem != null) ? mRecentlyItem : null;
        }
    }


    /**
     * Returns true only when the data version before and after differs, so reloading the same
     * unchanged item sends no notification.
     */
    private boolean updateRecentlyItem() {
        boolean updated = false;
        if (SHOW_RECENLTY_VIDEO) {
            long oldDataVersion = getDataVersion();
            Cursor cursor = null;
            try {
                cursor = query();
                if (cursor != null
                        && (cursor == null || cursor.moveToFirst())) {
                    // Column 0 of the projection becomes the child of the video item path, which
                    // the data manager resolves to the media object.
                    Path itemPath = mItemPath.getChild(cursor.getInt(0));
                    // Locking on Path.class serializes the lookup and the cursor-based content
                    // update.
                    synchronized (Path.class) {
                        mRecentlyItem = (LocalMediaItem) mGalleryApp
                                .getDataManager().getMediaObject(itemPath);
                        ((LocalMediaItem) mRecentlyItem).updateContent(cursor,
                                LocalVideo.CURSOR_INDEX_MAP);
                    }
                } else {
                    Log.d(TAG, "Query Fail For Recently item"
                            + (cursor == null));
                    mRecentlyItem = null;
                }
            } catch (Exception e) { 
                Log.e(TAG, "Query Fail For Recently item2" + e); 
                mRecentlyItem = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            updated = (oldDataVersion != getDataVersion());
        }
        return updated;
    }

    private Cursor query() {
        // The returned instance is discarded; only the call is made before the static folder
        // filter is read.
        AllFolderManager.getInstance(mGalleryApp.getAndroidContext());
        String allFolderWhereStatement = AllFolderManager.getAllfolderQueryString();
        String[] projection = LocalVideo.PROJECTION;
        // With no folder filter the clause is just the play-date test; with a filter F it becomes
        // the play-date test AND F.
        String whereStatement = allFolderWhereStatement == null ? RECENTLY_WHERE_STATEMENT
                : (RECENTLY_WHERE_STATEMENT + " AND " + allFolderWhereStatement);
        String orderStatement = DATE_PLAYED +" desc";
        Cursor cur = null;           
        try {
            cur =  mResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection, whereStatement, null, orderStatement);
         } catch(SQLiteException exception) {
            Log.e(TAG,"Maybe framework not implemented date_played field");
         }
         return cur;
    }

    @Override
    public boolean isActive(int index) {
        return (mRecentlyItem != null && index == 0) ? true
                : false;
    }

    /**
     * These window, range and loading hooks return 0 or null or do nothing because the single item
     * has no paging or active window.
     */
    @Override
    public int getMediaObjectHeight(int videoSetY, boolean isLandsacpe,
            int width) { return 0; }

    @Override
    public int getMediaObjectCount(int index) { return 0;}

    @Override
    public MediaSet getSource() {return null;}

    @Override
    public void resume() {}

    @Override
    public void pause() {}

    @Override
    public int getActiveStart() {return 0;}

    @Override
    public int getActiveEnd() {return 0;}

    @Override
    public void registerActiveRangeProvider(int id, RangeProvider adapter) {}

    @Override
    public void unregisterActiveRangeProvider(int id) {}

    @Override
    public int getStartIndex() { return 0; }

    @Override
    public void setActiveWindow(int start, int end) {}

    @Override
    public void setLoadingListener(LoadingListener listener) {}

    @Override
    public void setVisibleSlotMaxCount(int maxCount) {}

    @Override
    public long getDataVersion() {
        // Copying the field first means the null check and the call see the same item even if an
        // update replaces it in between; an empty adapter reports version 0.
        MediaItem item = mRecentlyItem;
        return (item == null) ? 0 : item.getDataVersion();
    }

    @Override
    public MediaObject getMediaObject(int index) {
        return get(index);
    }

    @Override
    public MediaObject getMediaObjectFromSource(int index) { return get(index); }
    
    @Override
    public void setModelListener(ModelListener listener) {
        mModelListener = listener;
    }
}
