/*
 * Keeps a ring buffer of one entry per item for the slots of the content window, built from the
 * album model. Each entry has its own thumbnail loader, which runs on a pool limited to two jobs.
 * The base window creates and frees entries as slots enter and leave, and calls
 * updateImageRequests. That method loads visible thumbnails first and starts the rest only after
 * all visible ones are done. A finished loader posts itself to mHandler, and there updateEntry
 * installs the bitmap only if the loader still belongs to the slot's entry.
 */
package com.lge.gallery.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Message;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.util.Future;
import com.lge.gallery.util.FutureListener;
import com.lge.gallery.util.JobLimiter;

/**
 * Entries of the items around the visible slots of an album view. The content window, as long as
 * the cache, follows the active (visible) window: entries are made as items enter it and freed as
 * they leave. Thumbnails of the active window are loaded first, then those of the rest of the
 * content window.
 */
public class AlbumSlidingWindow extends ContentSlidingWindow {
    private static final int MSG_UPDATE_ENTRY = 1;

    /**
     * At most two thumbnails are decoded at once.
     */
    private static final int LIMITED_JOB_COUNT = 2;
    private static final int TYPE_MICROTHUMBNAIL = 2;
    /**
     * Value of getCameraMode that marks an item as a panorama.
     */
    private static final int CAMERA_MODE_PANORAMA = 1;

    /**
     * One per content slot, kept at slotIndex % mData.length and replaced whole when the slot is
     * prepared again.
     */
    public static class AlbumEntry extends LiveSlotEntry {
        public Texture content;
        public boolean isPanorama;
        public int flag;
        public boolean isWaitLoadingDisplayed;
        public long dataVersion = MediaObject.INVALID_DATA_VERSION;
        private BitmapLoader mLoader;
    }

    private final AlbumViewModel mSource;
    /**
     * Ring buffer the length of the cache; each content slot maps to its own index.
     */
    private final AlbumEntry[] mData;
    private final SynchronizedHandler mHandler;
    private final JobLimiter mLimitedThreadPool;
    private SlidingWindowListener mListener;

    public AlbumSlidingWindow(GalleryActivity activity, AlbumViewModel source, int cacheSize) {
        super(cacheSize, source.size());
        mSource = source;
        mData = new AlbumEntry[cacheSize];
        mLimitedThreadPool = new JobLimiter(activity.getThreadPool(), LIMITED_JOB_COUNT);
        mHandler = new SynchronizedHandler(activity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                // The message carries the loader itself, so updateEntry can check that it still
                // belongs to its slot.
                if (message.what == MSG_UPDATE_ENTRY) {
                    ((ThumbnailLoader) message.obj).updateEntry();
                }
            }
        };
        source.setModelListener(this);
    }

    public void setListener(SlidingWindowListener listener) {
        mListener = listener;
    }

    public AlbumEntry get(int slotIndex) {
        // For example, with a cache of 64, slot 130 reads mData[2]; slots outside the content
        // window give null.
        return isContentSlot(slotIndex) ? mData[slotIndex % mData.length] : null;
    }

    @Override
    protected void setSourceWindow(int contentStart, int contentEnd) {
        mSource.setActiveWindow(contentStart, contentEnd);
    }

    @Override
    protected MediaObject getCurrentObject(int slotIndex) {
        return mSource.get(slotIndex);
    }

    @Override
    protected MediaObject getCachedObject(int slotIndex) {
        AlbumEntry entry = mData[slotIndex % mData.length];
        return entry == null ? null : entry.item;
    }

    @Override
    protected long getCachedDataVersion(int slotIndex) {
        AlbumEntry entry = mData[slotIndex % mData.length];
        return entry == null ? MediaObject.INVALID_DATA_VERSION : entry.dataVersion;
    }

    @Override
    protected void prepareSlotContentImpl(int slotIndex) {
        AlbumEntry entry = new AlbumEntry();
        MediaItem item = mSource.get(slotIndex);
        entry.item = item;
        // A null item leaves an entry with no loader, which updateImageRequests then skips.
        if (item != null) {
            entry.dataVersion = item.getDataVersion();
            entry.rotation = item.getRotation();
            entry.isBurstshot = item.isBurstShotImage();
            entry.isPanorama = item.getCameraMode() == CAMERA_MODE_PANORAMA;
            // Uses the same DRM and location bit flags as the album-set covers.
            entry.flag = AlbumSetSlidingWindow.getFlag(item);
            entry.mLoader = new ThumbnailLoader(slotIndex, item);
        }
        mData[slotIndex % mData.length] = entry;
        // Only a change in a visible slot of an active window needs a redraw.
        if (mIsActive && isActiveSlot(slotIndex)) {
            notifyContentInvalidated();
        }
    }

    @Override
    protected void freeSlotContent(int slotIndex) {
        AlbumEntry[] data = mData;
        int index = slotIndex % data.length;
        AlbumEntry entry = data[index];
        if (entry == null) return;
        if (entry.mLoader != null) {
            // The loader and its texture are released before the entry is dropped, and any video
            // is released too.
            entry.mLoader.recycle();
        }
        if (entry.bitmapTexture != null) {
            entry.bitmapTexture.recycle();
        }
        entry.releaseVideo();
        data[index] = null;
    }

    /**
     * Loads the thumbnails in view first, then, once they are all done, those of the rest of the
     * content window; until then the others are held back.
     */
    @Override
    protected void updateImageRequests() {
        if (!mIsActive) return;
        // With no listener there is no visible rect, so every active slot is requested.
        Rect visible = mListener == null ? null : mListener.getVisibleRect();
        boolean activeDone = true;
        for (int i = mActiveStart; i < mActiveEnd; ++i) {
            BitmapLoader loader = getLoader(i);
            if (loader == null) continue;
            // A slot outside the visible rect is neither started nor counted, so it cannot hold
            // back the others.
            if (visible != null && !Rect.intersects(visible, mListener.getSubSlotRect(i, 0))) {
                continue;
            }
            loader.startLoad();
            if (loader.isRequestInProgress()) {
                activeDone = false;
            }
        }
        for (int i = mContentStart; i < mContentEnd; ++i) {
            if (isActiveSlot(i)) continue;
            BitmapLoader loader = getLoader(i);
            if (loader == null) continue;
            // While any visible thumbnail is still in progress, the others are cancelled so they
            // do not use the two job places.
            if (activeDone) {
                loader.startLoad();
            } else {
                loader.cancelLoad();
            }
        }
    }

    private BitmapLoader getLoader(int slotIndex) {
        AlbumEntry entry = mData[slotIndex % mData.length];
        return entry == null ? null : entry.mLoader;
    }

    private void notifyContentInvalidated() {
        if (mListener != null) {
            mListener.onContentInvalidated();
        }
    }

    @Override
    protected void onSlotCountChanged(int size) {
        if (mListener != null) {
            mListener.onSizeChanged(size);
            // A size change also changes the index count, so the listener can update the layout.
            mListener.onIndexCountChange();
        }
    }

    @Override
    protected void onResume() {
        mSource.resume();
        // Requests start again at once for the current windows after resuming.
        updateImageRequests();
    }

    @Override
    protected void onPause() {
        mSource.pause();
    }

    @Override
    protected void onDestroy() {
        mSource.setModelListener(null);
    }

    /**
     * Loads the thumbnail of the item of one slot and hands it to the main thread.
     */
    private class ThumbnailLoader extends BitmapLoader {
        private final int mSlotIndex;
        private final MediaItem mItem;

        ThumbnailLoader(int slotIndex, MediaItem item) {
            mSlotIndex = slotIndex;
            mItem = item;
        }

        @Override
        protected Future<Bitmap> submitBitmapTask(FutureListener<Bitmap> l) {
            return mLimitedThreadPool.submit(mItem.requestImage(TYPE_MICROTHUMBNAIL), l);
        }

        @Override
        protected void onLoadComplete(Bitmap bitmap) {
            // Posts this loader so updateEntry runs on the handler's thread.
            mHandler.obtainMessage(MSG_UPDATE_ENTRY, this).sendToTarget();
        }

        void updateEntry() {
            Bitmap bitmap = getBitmap();
            if (bitmap == null) return;
            AlbumEntry entry = get(mSlotIndex);
            // A slot that left the window, or whose entry was rebuilt with a new loader, drops
            // this bitmap.
            if (entry == null || entry.mLoader != this) return;
            entry.bitmapTexture = new BitmapTexture(bitmap);
            entry.content = entry.bitmapTexture;
            // When a visible thumbnail finishes, requests are re-run so the rest may start once
            // all visible ones are done.
            if (isActiveSlot(mSlotIndex)) {
                updateImageRequests();
                notifyContentInvalidated();
            }
        }
    }
}
