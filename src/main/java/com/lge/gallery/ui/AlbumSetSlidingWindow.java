/*
 * Keeps a ring buffer of album entries for the slots of the content window. The entries are built
 * from the album-set model and its cover items, and each cover's thumbnail is loaded through a
 * pool that runs at most two jobs. The base window calls prepareSlotContentImpl and
 * freeSlotContent as slots enter and leave, and calls updateImageRequests to start or cancel
 * loads. Finished bitmaps and burst-shot frames come back from worker threads as messages to
 * mHandler. That handler installs a texture only if the cover still matches the result, then asks
 * the listener to redraw. loadCoverEntry takes an optional job context and, if cancelled, returns
 * before the entry is touched.
 */
package com.lge.gallery.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Message;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaItemInfo;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.util.Future;
import com.lge.gallery.util.FutureListener;
import com.lge.gallery.util.JobLimiter;
import com.lge.gallery.util.MapUtils;
import com.lge.gallery.util.ThreadPool;

import java.util.ArrayList;

/**
 * Entries of the albums around the visible slots of an album-set view. The content window, as
 * long as the cache, is kept centred on the active (visible) window: entries are made as albums
 * enter it and freed as they leave. Each entry holds the album's label data and its covers, whose
 * thumbnails are loaded for the active window first, then for the rest of the content window.
 */
public class AlbumSetSlidingWindow extends ContentSlidingWindow
        implements ILiveThumbSlidingWindow {
    /**
     * Kinds of message handled by mHandler: a loaded cover bitmap, a re-run of image requests, and
     * a loaded burst-shot frame.
     */
    private static final int MSG_UPDATE_COVER = 1;
    private static final int MSG_UPDATE_IMAGE_REQUESTS = 2;
    private static final int MSG_LOAD_NEXT_FRAME = 3;

    /**
     * At most two cover thumbnails are decoded at once through mLimitedThreadPool; burst frames in
     * loadNext go to the full pool instead.
     */
    private static final int LIMITED_JOB_COUNT = 2;

    /** Values of the cover flag. */
    public static final int FLAG_DRM = 1;
    /**
     * These are bits ORed together in getFlag, so one cover can carry both.
     */
    public static final int FLAG_LOCATION = 4;

    /** Request type of cover thumbnails, and of covers drawn at a specific ratio. */
    private static final int TYPE_MICROTHUMBNAIL = 2;
    private static final int TYPE_THUMBNAIL = 1;

    public static class LabelEntry {
        public StringTexture title;
        public StringTexture counter;
    }

    /**
     * One per content slot, stored in mData at slotIndex % mData.length; prepareSlotContentImpl
     * replaces the whole object rather than changing it in place.
     */
    public static class AlbumSetEntry {
        public MediaSet album;
        public long setDataVersion = MediaObject.INVALID_DATA_VERSION;
        public String title;
        public String date;
        public String description;
        public int totalCount;
        public int videoCount;
        /**
         * Can hold null elements for null cover items; its length is also stored in coverCount.
         */
        public CoverEntry[] covers;
        public int coverCount;
        public ArrayList<MediaItemInfo>[] groupCoverItemInfos;
        /**
         * Cancelled by freeSlotContent when the slot leaves the content window.
         */
        public Future<Void> mEntryLoader;

        public final LabelEntry lableEntry = new LabelEntry();
        public boolean isLableChanged = true;
        public int labelWidth;

        public boolean isWaitLoadingDisplayed;
        public long drawStartTime;
    }

    /**
     * content becomes the loaded thumbnail texture; bitmapTexture can later move on to a
     * burst-shot frame while content keeps the first thumbnail.
     */
    public static class CoverEntry extends LiveSlotEntry {
        public MediaSet album;
        public int slotIndex;
        public int subIndex;
        public long dataVersion;
        public boolean isPortrait;
        public int flag;
        public Texture content;
        public boolean isWaitLoadingDisplayed;
        public BitmapLoader mLoader;
    }

    /**
     * Fills the covers of an entry on a worker thread.
     */
    protected abstract class CoverEntryAsyncLoader implements ThreadPool.Job<Void> {
        protected final AlbumSetEntry mAlbumSetEntry;
        protected final MediaSet mAlbum;
        protected final int mSlotIndex;

        public CoverEntryAsyncLoader(AlbumSetEntry entry, MediaSet album, int index) {
            mAlbumSetEntry = entry;
            mAlbum = album;
            mSlotIndex = index;
        }
    }

    protected final GalleryActivity mActivity;
    protected final ThreadPool mThreadPool;
    protected final JobLimiter mLimitedThreadPool;

    private final AlbumSetViewModel mSource;
    /**
     * Ring buffer whose length is the cache size; the content window is no longer than this, so
     * two content slots never share an index.
     */
    private final AlbumSetEntry[] mData;
    private final SynchronizedHandler mHandler;
    private final int mThumbnailType;
    private SlidingWindowListener mListener;
    /**
     * With the default of 1, only the first cover item of each album gets a cover until
     * setCoverCount changes it.
     */
    private int mCoverCount = 1;

    /**
     * Takes loaded covers from worker threads to the main thread.
     */
    protected final BitmapListener mBitmapLoaderListener = new BitmapListener() {
        @Override
        public void onLoadComplete(LoadedData data) {
            // Posting the result makes updateCover run on the handler's thread, the same thread
            // that reads and replaces the entries.
            mHandler.obtainMessage(MSG_UPDATE_COVER, data).sendToTarget();
        }
    };

    public AlbumSetSlidingWindow(GalleryActivity activity, AlbumLabelMaker.LabelSpec labelSpec,
            AlbumSetViewModel source, int cacheSize) {
        this(activity, labelSpec, source, cacheSize, false);
    }

    public AlbumSetSlidingWindow(GalleryActivity activity, AlbumLabelMaker.LabelSpec labelSpec,
            AlbumSetViewModel source, int cacheSize, boolean useSpecificSizeThumbnail) {
        super(cacheSize, source.size());
        mActivity = activity;
        mSource = source;
        mData = new AlbumSetEntry[cacheSize];
        mThreadPool = activity.getThreadPool();
        mLimitedThreadPool = new JobLimiter(mThreadPool, LIMITED_JOB_COUNT);
        // Covers drawn at a ratio other than square are cropped from the larger thumbnail.
        mThumbnailType = useSpecificSizeThumbnail ? TYPE_THUMBNAIL : TYPE_MICROTHUMBNAIL;
        // Dispatches the three message kinds; any other what value is ignored.
        mHandler = new SynchronizedHandler(activity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_UPDATE_COVER:
                        updateCover((LoadedData) message.obj);
                        break;
                    case MSG_UPDATE_IMAGE_REQUESTS:
                        updateImageRequests();
                        break;
                    case MSG_LOAD_NEXT_FRAME:
                        showNextFrame((LoadedData) message.obj);
                        break;
                    default:
                        break;
                }
            }
        };
        // Makes this window the model's listener; onDestroy removes it again.
        source.setModelListener(this);
    }

    public void setListener(SlidingWindowListener listener) {
        mListener = listener;
    }

    /**
     * Behaves like setListener: only one listener is kept, so the last call wins.
     */
    public void registerListener(GLView view, SlidingWindowListener listener) {
        mListener = listener;
    }

    public void unregisterListener(GLView view) {
        mListener = null;
    }

    /**
     * Covers shown per album; -1 shows one cover for each item the model gives.
     */
    public void setCoverCount(int coverCount) {
        mCoverCount = coverCount;
    }

    public AlbumSetEntry get(int slotIndex) {
        // Slots outside the content window give null; for example, with a cache of 64, slot 70
        // reads mData[6].
        return isContentSlot(slotIndex) ? mData[slotIndex % mData.length] : null;
    }

    @Override
    protected void setSourceWindow(int contentStart, int contentEnd) {
        mSource.setActiveWindow(contentStart, contentEnd);
    }

    @Override
    protected MediaObject getCurrentObject(int slotIndex) {
        return mSource.getMediaSet(slotIndex);
    }

    @Override
    protected MediaObject getCachedObject(int slotIndex) {
        AlbumSetEntry entry = mData[slotIndex % mData.length];
        return entry == null ? null : entry.album;
    }

    @Override
    protected long getCachedDataVersion(int slotIndex) {
        AlbumSetEntry entry = mData[slotIndex % mData.length];
        return entry == null ? MediaObject.INVALID_DATA_VERSION : entry.setDataVersion;
    }

    @Override
    protected void prepareSlotContentImpl(int slotIndex) {
        AlbumSetEntry entry = new AlbumSetEntry();
        MediaSet album = mSource.getMediaSet(slotIndex);
        entry.album = album;
        if (album != null) {
            entry.setDataVersion = album.getDataVersion();
            entry.title = album.getName();
            entry.date = album.getDateString();
            int count = mSource.getMediaItemCount(slotIndex);
            // A negative count from the model falls back to the album's own total.
            entry.totalCount = count < 0 ? album.getTotalMediaItemCount() : count;
            entry.videoCount = album.getVideoItemCount();
        }
        // The entry being replaced is kept so its count can be compared below.
        AlbumSetEntry old = mData[slotIndex % mData.length];
        mData[slotIndex % mData.length] = entry;
        setCoverEntry(entry, album, slotIndex);

        // Fires only when both the old and the new entry have an album and their counts differ,
        // for example 12 before and 13 now.
        if (old != null && old.album != null && album != null
                && old.totalCount != entry.totalCount && mListener != null) {
            mListener.onContentsSizeChanged(slotIndex);
        }
        // Only a change in a visible slot while the window is active needs a redraw.
        if (mIsActive && isActiveSlot(slotIndex)) {
            notifyOnContentInvalidated();
        }
    }

    /**
     * Gives entry its covers; a subclass may build them on a worker thread.
     */
    protected void setCoverEntry(AlbumSetEntry entry, MediaSet album, int index) {
        // A null covers array makes the update loops skip this entry.
        if (album == null) {
            entry.covers = null;
            return;
        }
        loadCoverEntry(null, entry, album, mCoverCount, index);
    }

    /**
     * Makes a cover for each cover item the model gives for the album, up to total (-1 for all).
     * A null job context means the covers are made on the calling thread.
     */
    protected void loadCoverEntry(ThreadPool.JobContext jc, AlbumSetEntry entry, MediaSet album,
            int total, int index) {
        MediaItem[] items = mSource.getCoverItems(index);
        // total -1 takes every item; total 1 with three items gives 1; total 5 with two items
        // gives 2.
        int count = (total < 0) ? items.length : Math.min(total, items.length);
        CoverEntry[] covers = new CoverEntry[count];
        for (int i = 0; i < count; i++) {
            // Returning here leaves entry.covers and coverCount as they were, since they are
            // assigned only after the loop.
            if (jc != null && jc.isCancelled()) {
                return;
            }
            MediaItem item = items[i];
            // A null item leaves a null element in the array but is still counted in coverCount.
            if (item == null) continue;
            CoverEntry cover = new CoverEntry();
            cover.item = item;
            cover.album = album;
            cover.slotIndex = index;
            cover.subIndex = i;
            cover.dataVersion = item.getDataVersion();
            cover.rotation = item.getRotation();
            cover.isBurstshot = item.isBurstShotImage();
            cover.flag = getFlag(item);
            initializeCoverLoader(cover);
            covers[i] = cover;
        }
        entry.coverCount = count;
        entry.covers = covers;
    }

    static int getFlag(MediaItem item) {
        int flag = 0;
        if (item.getProtectionType() != 0) {
            flag |= FLAG_DRM;
        }
        // getLatLong writes latitude and longitude into the array, and MapUtils decides whether
        // the pair is a location.
        double[] latLong = new double[2];
        item.getLatLong(latLong);
        if (MapUtils.isValidLocation(latLong[0], latLong[1])) {
            flag |= FLAG_LOCATION;
        }
        return flag;
    }

    /**
     * Gives cover a new loader for its thumbnail, freeing what it held.
     */
    protected void initializeCoverLoader(CoverEntry cover) {
        if (cover.item == null) return;
        // The previous loader and its texture are released before a new loader replaces them.
        recycle(cover);
        cover.mLoader = new CoverLoader(cover.item, cover.slotIndex, cover.subIndex);
    }

    protected void recycle(CoverEntry cover) {
        if (cover.mLoader != null) {
            cover.mLoader.recycle();
        }
        if (cover.bitmapTexture != null) {
            cover.bitmapTexture.recycle();
            cover.bitmapTexture = null;
        }
        // Cleared so the cover no longer refers to the texture recycled above.
        cover.content = null;
    }

    @Override
    protected void freeSlotContent(int slotIndex) {
        AlbumSetEntry[] data = mData;
        int index = slotIndex % data.length;
        AlbumSetEntry entry = data[index];
        if (entry == null) return;
        if (entry.mEntryLoader != null) {
            // Stops a pending cover job; loadCoverEntry checks cancellation before each cover.
            entry.mEntryLoader.cancel();
        }
        CoverEntry[] covers = entry.covers;
        if (covers != null) {
            for (CoverEntry cover : covers) {
                if (cover != null) {
                    // Every cover gives up its video and bitmap before the entry is dropped from
                    // the buffer.
                    cover.releaseVideo();
                    recycle(cover);
                }
            }
        }
        data[index] = null;
    }

    private void updateCover(LoadedData data) {
        // get gives null once the slot has left the content window, so late results are dropped.
        AlbumSetEntry entry = get(data.slotIndex);
        if (entry == null || entry.covers == null || data.position >= entry.covers.length) {
            return;
        }
        CoverEntry cover = entry.covers[data.position];
        // Only the bitmap of the cover's current loader is taken; a late one is stale.
        if (cover == null || cover.mLoader == null || cover.mLoader.getBitmap() != data.bitmap
                || data.bitmap == null) {
            return;
        }
        cover.bitmapTexture = new BitmapTexture(data.bitmap);
        cover.content = cover.bitmapTexture;
        // A finished visible cover can mean all visible covers are done, so requests are re-run to
        // let the rest of the content window start.
        if (isActiveSlot(data.slotIndex)) {
            updateImageRequests();
            notifyOnContentInvalidated();
        }
    }

    /**
     * Safe from any thread: off the main thread the update is posted.
     */
    protected void updateAllImageRequests() {
        // Already on the handler's looper, the update runs at once; otherwise it is queued so it
        // runs there.
        if (Looper.myLooper() == mHandler.getLooper()) {
            updateImageRequests();
        } else {
            mHandler.sendEmptyMessage(MSG_UPDATE_IMAGE_REQUESTS);
        }
    }

    /**
     * Loads the covers in view first; only when all of them are done are the others in the
     * content window loaded, so the visible slots are never kept waiting.
     */
    @Override
    protected void updateImageRequests() {
        if (!mIsActive) return;
        // Visible covers are requested first; the result decides below whether the other slots
        // load or are held back.
        boolean activeDone = requestActiveImages();
        for (int i = mContentStart; i < mContentEnd; i++) {
            if (isActiveSlot(i)) continue;
            AlbumSetEntry entry = mData[i % mData.length];
            if (entry == null || entry.covers == null) continue;
            for (CoverEntry cover : entry.covers) {
                BitmapLoader loader = getLoader(cover);
                if (loader == null) continue;
                if (activeDone) {
                    loader.startLoad();
                } else {
                    // Cancelling keeps off-screen covers from taking the two limited job places
                    // while visible covers still wait.
                    loader.cancelLoad();
                }
            }
        }
    }

    private boolean requestActiveImages() {
        // With no listener there is no visible rect, so every active cover is requested.
        Rect visible = mListener == null ? null : mListener.getVisibleRect();
        boolean done = true;
        boolean scrollUp = mListener != null && mListener.getScrollDirection() < 0;
        for (int n = mActiveStart; n < mActiveEnd; n++) {
            // When scrolling up, slots are visited from the end; for active slots 10 to 13 the
            // order is 13, 12, 11, 10.
            int i = scrollUp ? mActiveEnd - 1 - (n - mActiveStart) : n;
            AlbumSetEntry entry = mData[i % mData.length];
            if (entry == null || entry.covers == null) continue;
            CoverEntry[] covers = entry.covers;
            for (int k = 0; k < covers.length; k++) {
                BitmapLoader loader = getLoader(covers[k]);
                if (loader == null) continue;
                // Covers whose sub-slot lies outside the visible rect are neither started nor
                // counted, so they do not hold back the rest.
                if (visible != null && !Rect.intersects(visible,
                        mListener.getSubSlotRect(i, k))) {
                    continue;
                }
                loader.startLoad();
                // done stays true only if every started cover in view has finished.
                if (loader.isRequestInProgress()) {
                    done = false;
                }
            }
        }
        return done;
    }

    private BitmapLoader getLoader(CoverEntry cover) {
        if (cover == null) return null;
        // A missing or recycled loader is replaced so the cover can be requested again.
        if (cover.mLoader == null || cover.mLoader.isRecycled()) {
            initializeCoverLoader(cover);
        }
        return cover.mLoader;
    }

    /**
     * Steps a playing burst shot cover to its next frame; the frame is loaded on a worker thread.
     */
    @Override
    public void loadNext(int slotIndex, int subIndex) {
        AlbumSetEntry entry = get(slotIndex);
        if (entry == null || entry.covers == null || subIndex < 0
                || subIndex >= entry.covers.length) {
            return;
        }
        final CoverEntry cover = entry.covers[subIndex];
        if (cover == null || cover.item == null) return;
        final MediaItem burst = cover.item;
        // Steps one past the shown frame; NextFrameJob wraps it with a modulo of the frame count.
        final int frame = cover.index + 1;
        final int slot = slotIndex;
        final int position = subIndex;
        mThreadPool.submit(new NextFrameJob(burst, frame), new FutureListener<Bitmap>() {
            @Override
            public void onFutureDone(Future<Bitmap> future) {
                LoadedData data = new LoadedData();
                data.bitmap = future.get();
                data.slotIndex = slot;
                data.position = position;
                data.mediaItem = burst;
                mHandler.obtainMessage(MSG_LOAD_NEXT_FRAME, data).sendToTarget();
            }
        });
    }

    private void showNextFrame(LoadedData data) {
        AlbumSetEntry entry = get(data.slotIndex);
        if (data.bitmap == null || entry == null || entry.covers == null
                || data.position >= entry.covers.length) {
            return;
        }
        CoverEntry cover = entry.covers[data.position];
        // A cover rebuilt for another item in the meantime ignores this frame.
        if (cover == null || cover.item != data.mediaItem) return;
        // Only a previous frame's texture is recycled; the first thumbnail held in content stays.
        if (cover.bitmapTexture != null && cover.bitmapTexture != cover.content) {
            cover.bitmapTexture.recycle();
        }
        cover.bitmapTexture = new BitmapTexture(data.bitmap);
        // The frame index advances only when a frame is actually shown, so a failed load repeats
        // the same step.
        cover.index++;
        cover.state = LiveSlotEntry.LiveThumbState.AVAILABLE;
        notifyOnContentInvalidated();
    }

    @Override
    protected void onSlotCountChanged(int size) {
        notifyOnSizeChanged(size);
    }

    protected void notifyOnSizeChanged(int size) {
        if (mListener != null) {
            mListener.onSizeChanged(size);
        }
    }

    protected void notifyOnContentInvalidated() {
        if (mListener != null) {
            mListener.onContentInvalidated();
        }
    }

    protected void notifyOnSetCoverCount(int count) {
        if (mListener != null) {
            mListener.onSetCoverCount(count);
        }
    }

    @Override
    public void onResume() {
        mSource.resume();
        // Loads start again at once for the current windows after resuming.
        updateImageRequests();
    }

    @Override
    public void onPause() {
        mSource.pause();
    }

    @Override
    protected void onDestroy() {
        mSource.setModelListener(null);
    }

    /**
     * Loads the thumbnail of one cover item.
     */
    private class CoverLoader extends BitmapLoader {
        private final MediaItem mItem;
        private final int mSlotIndex;
        private final int mPosition;

        CoverLoader(MediaItem item, int slotIndex, int position) {
            mItem = item;
            mSlotIndex = slotIndex;
            mPosition = position;
        }

        @Override
        protected Future<Bitmap> submitBitmapTask(FutureListener<Bitmap> l) {
            // Uses the type chosen in the constructor, so covers are either the small or the
            // larger thumbnail.
            return mLimitedThreadPool.submit(mItem.requestImage(mThumbnailType), l);
        }

        @Override
        protected void onLoadComplete(Bitmap bitmap) {
            // A null bitmap is dropped here, so updateCover never gets a null from this loader.
            if (bitmap == null) return;
            LoadedData data = new LoadedData();
            data.bitmap = bitmap;
            data.slotIndex = mSlotIndex;
            data.position = mPosition;
            data.mediaItem = mItem;
            mBitmapLoaderListener.onLoadComplete(data);
        }
    }

    /**
     * Decodes the thumbnail of one frame of a burst shot.
     */
    private static class NextFrameJob implements ThreadPool.Job<Bitmap> {
        private final MediaItem mBurst;
        private final int mFrame;

        NextFrameJob(MediaItem burst, int frame) {
            mBurst = burst;
            mFrame = frame;
        }

        @Override
        public Bitmap run(ThreadPool.JobContext jc) {
            int count = mBurst.getSubMediaItemCount();
            if (count <= 0) return null;
            // The frame index wraps: with 5 sub-items, frame 5 reads sub-item 0.
            ArrayList<MediaItem> items = mBurst.getSubMediaItem(mFrame % count, 1);
            if (items.isEmpty() || jc.isCancelled()) return null;
            // Frames always use the small thumbnail type, whichever type the covers use.
            return items.get(0).requestImage(TYPE_MICROTHUMBNAIL).run(jc);
        }
    }
}
