/*
 * Keeps a window of up to DATA_CACHE_SIZE items of the set around the current index, plus decoded
 * images for the items near it, and tells a PhotoView and a DataListener what changed. A
 * ReloadTask thread, woken by content changes, moves near the window's edge or setCurrentPhoto,
 * reloads the set and posts an UpdateContent to the main handler, which swaps in the new window
 * and picks the current item again by path. After each change of the current item,
 * updateImageRequests starts screen-nail jobs for nearby offsets and a full-image job for offset 0
 * on the thread pool; their listeners post the results back through runOnMain and keep them only
 * if the entry still asked for them. Nothing is loaded between pause and resume, and pause frees
 * every cached image.
 */
package com.lge.gallery.app;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.common.Utils;
import com.lge.gallery.data.ContentListener;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;
import com.lge.gallery.decoder.GalleryRegionDecoder;
import com.lge.gallery.ui.BitmapScreenNail;
import com.lge.gallery.ui.GlobalTilePoolManager;
import com.lge.gallery.ui.LargeScreenNail;
import com.lge.gallery.ui.PhotoView;
import com.lge.gallery.ui.ScreenNail;
import com.lge.gallery.ui.SynchronizedHandler;
import com.lge.gallery.ui.TilePool;
import com.lge.gallery.ui.TransitionAnimations;
import com.lge.gallery.util.Future;
import com.lge.gallery.util.FutureListener;
import com.lge.gallery.util.ThreadPool;
import com.lge.gallery.util.ThumbnailUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The model of the photo page over a media set: keeps a window of the set's items around the
 * current one (reloaded on a thread of its own when the set changes), the screen nails of the
 * current item and its neighbours, and the full-image decoder of the current item. Everything
 * but the reload thread and the decoding jobs runs on the main thread under the render lock.
 */
public class PhotoDataAdapter implements PhotoPageModel, MhlModel {
    private static final String TAG = "PhotoDataAdapter";

    /**
     * Each call site checks mDataListener for null, so a missing listener is allowed.
     */
    public interface DataListener {
        /** The set changed; a film strip showing it must load it again. */
        public void onReloadFilmStrip(int index);

        /** Another item became the current one (item is null when there is none). */
        public void onPhotoChanged(int index, Path item);

        /**
         * Sent after each reload pass; it is queued behind that pass's UpdateContent, so the new
         * window is already applied when it arrives.
         */
        public void onLoadingFinished();

        /**
         * Sent at the start of every reload pass, before the set is reloaded.
         */
        public void onLoadingStarted();

        /** The current item's screen nail (fullImage false) or full image (true) is loaded. */
        public void onPhotoAvailable(long version, boolean fullImage);
    }

    /**
     * Values returned by getLoadingState for an offset.
     */
    private static final int LOADING_INIT = 0;
    private static final int LOADING_COMPLETE = 1;
    private static final int LOADING_FAIL = 2;

    /**
     * Message codes handled by mMainHandler.
     */
    private static final int MSG_LOAD_START = 1;
    private static final int MSG_LOAD_FINISH = 2;
    private static final int MSG_RUN_OBJECT = 3;
    private static final int MSG_UPDATE_IMAGE_REQUESTS = 4;

    /**
     * The largest number of items one reload keeps; the window is centred on the found item where
     * the set's bounds allow.
     */
    private static final int DATA_CACHE_SIZE = 64;
    /**
     * Offsets from -SCREEN_NAIL_MAX to SCREEN_NAIL_MAX are tracked, so the arrays given to the
     * view have 2 * SCREEN_NAIL_MAX + 1 slots.
     */
    private static final int SCREEN_NAIL_MAX = PhotoView.SCREEN_NAIL_MAX;
    /**
     * Passed to requestImage and getTargetSize to pick the screen-nail size.
     */
    private static final int TYPE_SCREEN_NAIL = 1;

    private final GalleryActivity mActivity;
    private final PhotoView mPhotoView;
    private final MediaSet mSource;
    private final ThreadPool mThreadPool;
    private final Handler mMainHandler;
    /**
     * Compared with mCurrentIndex + offset in isCamera; -1 matches no index.
     */
    private final int mCameraIndex;
    /**
     * This adapter's own pool, given to each LargeScreenNail along with the global pool.
     */
    private final TilePool mTilePool = new TilePool();

    // the cached items: index i (mContentStart <= i < mContentEnd) is at mData[i - mContentStart]
    private final ArrayList<MediaItem> mData = new ArrayList<MediaItem>();
    /**
     * The window is half-open, and mContentEnd - mContentStart equals mData.size().
     */
    private int mContentStart;
    private int mContentEnd;
    /**
     * -1 until the first reload, so isEmpty is false and moveTo checks only the lower bound before
     * then.
     */
    private int mSize = -1;
    /**
     * UpdateContent compares against this to decide whether the film strip must reload.
     */
    private long mSourceVersion = MediaObject.INVALID_DATA_VERSION;

    // also read by the reload thread
    private volatile int mCurrentIndex;
    /**
     * Path of the current item, or null when none; used to find the item again after a reload
     * moves it.
     */
    private volatile Path mItemPath;
    /**
     * Preferred over mItemPath by the next reload and by UpdateContent, and cleared once it is
     * found in the window.
     */
    private volatile Path mFocusHintPath;
    /**
     * -1 means none; the reload thread uses it once and resets it.
     */
    private volatile int mSearchHint = -1;

    /**
     * Keyed by path; updateImageRequests removes entries whose items fall outside the tracked
     * offsets.
     */
    private final HashMap<Path, ImageEntry> mImageCache = new HashMap<Path, ImageEntry>();
    /**
     * Shown at offset 0 until that item's own screen nail arrives, then recycled.
     */
    private BitmapScreenNail mTempScreenNail;
    private int mTempOrientation;

    /**
     * Null while paused; a new thread is made on each resume.
     */
    private ReloadTask mReloadTask;
    private DataListener mDataListener;
    /**
     * Reads the field once, so the null check and the call see the same task even if pause clears
     * it in between.
     */
    private final ContentListener mSourceListener = new ContentListener() {
        @Override
        public void onContentDirty() {
            ReloadTask task = mReloadTask;
            if (task != null) task.notifyDirty();
        }
    };
    /**
     * Set between resume and pause; image requests and UpdateContent do nothing while it is false.
     */
    private boolean mIsActive;
    /**
     * Read and cleared by resume.
     */
    private boolean mDelayLoading;
    /**
     * Narrows the loads to offsets 0 and 1 and turns off full images.
     */
    private boolean mInPlayMode;

    /**
     * Per-item image state; a non-null task means a load is in flight, and the requested versions
     * stop a finished or failed load from being submitted again until the item's data version
     * changes.
     */
    private static class ImageEntry {
        BitmapScreenNail screenNail;
        LargeScreenNail largeScreenNail;
        GalleryRegionDecoder decoder;
        Future<Bitmap> screenNailTask;
        Future<GalleryRegionDecoder> fullImageTask;
        /**
         * INVALID_DATA_VERSION means not requested yet.
         */
        long requestedScreenNail = MediaObject.INVALID_DATA_VERSION;
        long requestedFullImage = MediaObject.INVALID_DATA_VERSION;
        /**
         * True when the screen nail holds the item's broken-image bitmap.
         */
        boolean failToLoad;
        /**
         * Set once the full-image job for the current item ends, even with a null decoder;
         * isFullLoaded reads it.
         */
        boolean fullImageDone;
    }

    /**
     * Treats indexHint as given and preloads no paths.
     */
    public PhotoDataAdapter(GalleryActivity activity, PhotoView view, MediaSet mediaSet,
            Path itemPath, int indexHint, int cameraIndex, boolean isPanorama) {
        this(activity, view, mediaSet, itemPath, indexHint, cameraIndex, isPanorama, true,
                null, 0);
    }

    /**
     * @param cameraIndex the index of the camera preview in the set, -1 for none
     * @param isPanorama whether that camera preview is a panorama being taken
     * @param hasIndexHint whether indexHint was given by the caller or is only a guess
     * @param pathArray paths of items known around the current one, shown before the set is
     *        loaded; null for none
     * @param pathArrayLeftIndex the index in the set of pathArray[0]
     */
    public PhotoDataAdapter(GalleryActivity activity, PhotoView view, MediaSet mediaSet,
            Path itemPath, int indexHint, int cameraIndex, boolean isPanorama,
            boolean hasIndexHint, String[] pathArray, int pathArrayLeftIndex) {
        mActivity = activity;
        mPhotoView = view;
        mSource = Utils.checkNotNull(mediaSet);
        mThreadPool = activity.getThreadPool();
        mCameraIndex = cameraIndex;
        mItemPath = itemPath;
        // A negative hint starts at index 0.
        mCurrentIndex = Math.max(0, indexHint);
        // Without a given hint the item is looked for from the start of the set.
        if (!hasIndexHint) mCurrentIndex = 0;

        // Each path that is not a MediaItem leaves a null slot, so positions in mData still match
        // indexes in the set.
        if (pathArray != null && pathArray.length > 0) {
            mContentStart = Math.max(0, pathArrayLeftIndex);
            for (String path : pathArray) {
                MediaObject object = activity.getDataManager().getMediaObject(path);
                mData.add(object instanceof MediaItem ? (MediaItem) object : null);
            }
            mContentEnd = mContentStart + mData.size();
            // If itemPath is among the paths, its position wins over the hint; with
            // pathArrayLeftIndex 10 and itemPath at pathArray[3], the current index is 13.
            int index = indexInCache(itemPath);
            if (index >= 0) mCurrentIndex = index;
        } else if (itemPath != null) {
            MediaObject object = activity.getDataManager().getMediaObject(itemPath);
            if (object instanceof MediaItem) {
                mContentStart = mCurrentIndex;
                mData.add((MediaItem) object);
                mContentEnd = mContentStart + 1;
            }
        }

        // Messages run one at a time in send order, so results posted by runOnMain are applied in
        // the order they were posted.
        mMainHandler = new SynchronizedHandler(activity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_RUN_OBJECT:
                        ((Runnable) message.obj).run();
                        return;
                    case MSG_LOAD_START:
                        if (mDataListener != null) mDataListener.onLoadingStarted();
                        return;
                    case MSG_LOAD_FINISH:
                        if (mDataListener != null) mDataListener.onLoadingFinished();
                        return;
                    case MSG_UPDATE_IMAGE_REQUESTS:
                        updateImageRequests();
                        return;
                    default:
                        // Any other code is a programming error.
                        throw new AssertionError(message.what);
                }
            }
        };
    }

    public void setDataListener(DataListener listener) {
        mDataListener = listener;
    }

    /** Holds the image decoding back until the opening transition has run. */
    public void requestDelay(boolean delay) {
        // Only read by resume, which then posts the first image request after the transition time.
        mDelayLoading = delay;
    }

    /** A picture shown for the current item, turned by orientation, until its own is loaded. */
    public void setTempScreennail(BitmapScreenNail screenNail, int orientation) {
        // Recycles the previous temporary picture before replacing it, then redraws offset 0.
        if (mTempScreenNail != null) mTempScreenNail.recycle();
        mTempScreenNail = screenNail;
        mTempOrientation = orientation;
        mPhotoView.notifyImageChange(0);
    }

    // ---- PhotoPageModel / MhlModel ----

    @Override
    public void setCurrentPhoto(Path path, int indexHint) {
        // A null path is ignored.
        if (path == null) return;
        // getOffsetsOfPaths is evaluated before updateCurrent changes the index, so the offsets it
        // records are relative to the old current item.
        int index = indexInCache(path);
        if (index >= 0) {
            updateCurrent(index, getOffsetsOfPaths());
        } else {
            // an item out of the window is shown once the reload finds it, looked for at the hint
            mItemPath = path;
            // The item will be found by UpdateContent through mItemPath once the reload window
            // holds it.
            mSearchHint = indexHint;
        }
        // A reload runs in both cases so the window recentres on the new item.
        ReloadTask task = mReloadTask;
        if (task != null) task.notifyDirty();
    }

    @Override
    public boolean isFullLoaded() {
        // False until the current item has its screen nail; after that true once the full image is
        // done, or when there is no item or it has no full image.
        ImageEntry entry = getEntry(0);
        if (entry == null || entry.screenNail == null) return false;
        MediaItem item = getMediaItem(0);
        return entry.fullImageDone || item == null || !isFullImageSupported(item);
    }

    @Override
    public boolean isSingleAdaptor() {
        return false;
    }

    /** In play mode (a burst shot playing) only the current and the next picture are loaded. */
    @Override
    public void setMode(boolean inSlideshow) {
        mInPlayMode = inSlideshow;
        updateImageRequests();
    }

    @Override
    public boolean isEmpty() {
        return mSize == 0;
    }

    @Override
    public MediaItem getCurrentMediaItem() {
        return getMediaItem(0);
    }

    @Override
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    @Override
    public void resume() {
        // mIsActive is set first, because updateImageRequests returns at once while it is false.
        mIsActive = true;
        mSource.addContentListener(mSourceListener);
        mReloadTask = new ReloadTask();
        mReloadTask.start();
        // While the delayed message is pending, updateImageRequests returns early, so moves during
        // the transition start no loads until it fires.
        if (mDelayLoading) {
            mDelayLoading = false;
            mMainHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE_REQUESTS,
                    TransitionAnimations.TRANSITION_DURATION);
        } else {
            updateImageRequests();
        }
    }

    @Override
    public void pause() {
        // UpdateContent checks mIsActive, so a result the stopped thread had already posted is
        // dropped.
        mIsActive = false;
        if (mReloadTask != null) {
            mReloadTask.terminate();
            mReloadTask = null;
        }
        mSource.removeContentListener(mSourceListener);
        // A delayed first request must not fire after pause.
        mMainHandler.removeMessages(MSG_UPDATE_IMAGE_REQUESTS);
        // Every cached image is released; the temporary screen nail is kept for the next resume.
        for (ImageEntry entry : mImageCache.values()) {
            freeEntry(entry);
        }
        mImageCache.clear();
    }

    @Override
    public void destroy() {
        // Also drops queued messages, including any runnables still waiting to be applied.
        if (mTempScreenNail != null) {
            mTempScreenNail.recycle();
            mTempScreenNail = null;
        }
        mMainHandler.removeCallbacksAndMessages(null);
    }

    // ---- PhotoView.Model ----

    @Override
    public void moveTo(int index) {
        // Out-of-range and same-index moves are ignored; while the size is unknown only negative
        // indexes are refused.
        if (index < 0 || (mSize >= 0 && index >= mSize) || index == mCurrentIndex) return;
        // Slot i + SCREEN_NAIL_MAX gets the old offset of the item now at offset i; moving from 5
        // to 6 gives old offset 1 for new offset 0 and 0 for new offset -1, and anything beyond
        // the range gets MAX_VALUE.
        int[] fromIndex = new int[SCREEN_NAIL_MAX * 2 + 1];
        for (int i = -SCREEN_NAIL_MAX; i <= SCREEN_NAIL_MAX; i++) {
            int from = index + i - mCurrentIndex;
            fromIndex[i + SCREEN_NAIL_MAX] =
                    Math.abs(from) <= SCREEN_NAIL_MAX ? from : Integer.MAX_VALUE;
        }
        mCurrentIndex = index;
        MediaItem item = getItem(index);
        mItemPath = (item == null) ? null : item.getPath();
        mPhotoView.notifyDataChange(fromIndex);
        fireCurrentChanged();
        updateImageRequests();
        // the window of cached items follows the current one
        if (index - SCREEN_NAIL_MAX < mContentStart || index + SCREEN_NAIL_MAX >= mContentEnd) {
            ReloadTask task = mReloadTask;
            if (task != null) task.notifyDirty();
        }
    }

    @Override
    public ScreenNail getScreenNail(int offset) {
        // Offset 0 falls back to the temporary picture while its own screen nail is missing.
        ImageEntry entry = getEntry(offset);
        if (entry != null && entry.screenNail != null) return entry.screenNail;
        return offset == 0 ? mTempScreenNail : null;
    }

    @Override
    public ScreenNail getScreenNail() {
        // Prefers the large screen nail only once its tiles are loaded.
        ImageEntry entry = getEntry(0);
        if (entry != null && entry.largeScreenNail != null && entry.largeScreenNail.isLoaded()) {
            return entry.largeScreenNail;
        }
        return getScreenNail(0);
    }

    @Override
    public ScreenNail getLargeScreenNail(int offset) {
        ImageEntry entry = getEntry(offset);
        return entry == null ? null : entry.largeScreenNail;
    }

    @Override
    public GalleryRegionDecoder getRegionDecoder() {
        ImageEntry entry = getEntry(0);
        return entry == null ? null : entry.decoder;
    }

    @Override
    public int getImageWidth() {
        // Tries the item's stored size, then the decoder's, then the screen nail's; 0 when none is
        // known.
        MediaItem item = getMediaItem(0);
        if (item != null && item.getWidth() > 0) return item.getWidth();
        ImageEntry entry = getEntry(0);
        if (entry != null && entry.decoder != null) return entry.decoder.getWidth();
        ScreenNail nail = getScreenNail(0);
        return nail == null ? 0 : nail.getWidth();
    }

    @Override
    public int getImageHeight() {
        MediaItem item = getMediaItem(0);
        if (item != null && item.getHeight() > 0) return item.getHeight();
        ImageEntry entry = getEntry(0);
        if (entry != null && entry.decoder != null) return entry.decoder.getHeight();
        ScreenNail nail = getScreenNail(0);
        return nail == null ? 0 : nail.getHeight();
    }

    /**
     * Levels from the full image down to the picture drawn under the tiles: the large screen nail
     * once it knows its level, otherwise the screen nail.
     */
    @Override
    public int getLevelCount() {
        // Without a decoder there are no levels; the large screen nail's own level is used when
        // present.
        ImageEntry entry = getEntry(0);
        if (entry == null || entry.decoder == null) return 0;
        if (entry.largeScreenNail != null) return entry.largeScreenNail.getLevel();
        ScreenNail nail = entry.screenNail;
        if (nail == null || nail.getWidth() <= 0) return 0;
        // With a decoder 4000 wide and a screen nail 1000 wide, ceilLog2(4) gives 2 levels; a
        // screen nail at least as wide as the image gives 0.
        return Math.max(0, Utils.ceilLog2((float) entry.decoder.getWidth() / nail.getWidth()));
    }

    @Override
    public int getImageRotation(int offset) {
        // The temporary picture's orientation applies only until the current item's own screen
        // nail exists.
        MediaItem item = getMediaItem(offset);
        if (offset == 0 && mTempScreenNail != null) {
            ImageEntry entry = getEntry(0);
            if (entry == null || entry.screenNail == null) return mTempOrientation;
        }
        return item == null ? 0 : item.getRotation();
    }

    @Override
    public MediaItem getMediaItem(int offset) {
        return getItem(mCurrentIndex + offset);
    }

    @Override
    public int getLoadingState(int offset) {
        // A failed load still has a broken-image screen nail, so failure is checked before
        // completion.
        ImageEntry entry = getEntry(offset);
        if (entry == null) return LOADING_INIT;
        if (entry.failToLoad) return LOADING_FAIL;
        return entry.screenNail != null ? LOADING_COMPLETE : LOADING_INIT;
    }

    @Override
    public boolean isCamera(int offset) {
        return mCameraIndex >= 0 && mCurrentIndex + offset == mCameraIndex;
    }

    @Override
    public void setFocusHintPath(Path path) {
        mFocusHintPath = path;
    }

    // ---- the item cache ----

    private MediaItem getItem(int index) {
        // Indexes outside the window, and null slots inside it, give null.
        if (index < mContentStart || index >= mContentEnd) return null;
        return mData.get(index - mContentStart);
    }

    /**
     * Compares paths by reference, scanning at most DATA_CACHE_SIZE slots; returns the index in
     * the set.
     */
    private int indexInCache(Path path) {
        if (path == null) return -1;
        for (int i = 0, n = mData.size(); i < n; i++) {
            MediaItem item = mData.get(i);
            if (item != null && item.getPath() == path) return mContentStart + i;
        }
        return -1;
    }

    private ImageEntry getEntry(int offset) {
        MediaItem item = getMediaItem(offset);
        return item == null ? null : mImageCache.get(item.getPath());
    }

    /** The offsets of the items around the current one, for telling the view what moved. */
    private HashMap<Path, Integer> getOffsetsOfPaths() {
        // Keyed by path so the offsets survive changes of the current index or of the window.
        HashMap<Path, Integer> offsets = new HashMap<Path, Integer>();
        for (int i = -SCREEN_NAIL_MAX; i <= SCREEN_NAIL_MAX; i++) {
            MediaItem item = getMediaItem(i);
            if (item != null) offsets.put(item.getPath(), i);
        }
        return offsets;
    }

    /** Makes index current and tells the view where each shown item was before. */
    private void updateCurrent(int index, HashMap<Path, Integer> oldOffsets) {
        // oldOffsets must have been taken before the window or index changed.
        Path oldPath = mItemPath;
        int oldIndex = mCurrentIndex;
        mCurrentIndex = index;
        MediaItem current = getItem(index);
        mItemPath = (current == null) ? null : current.getPath();
        int[] fromIndex = new int[SCREEN_NAIL_MAX * 2 + 1];
        for (int i = -SCREEN_NAIL_MAX; i <= SCREEN_NAIL_MAX; i++) {
            MediaItem item = getMediaItem(i);
            // Items that were not near the old current one get MAX_VALUE, meaning new to the view.
            Integer from = (item == null) ? null : oldOffsets.get(item.getPath());
            fromIndex[i + SCREEN_NAIL_MAX] = (from == null) ? Integer.MAX_VALUE : from;
        }
        mPhotoView.notifyDataChange(fromIndex);
        // The listener hears only of a real change of path or index.
        if (mItemPath != oldPath || index != oldIndex) fireCurrentChanged();
        updateImageRequests();
    }

    private void fireCurrentChanged() {
        if (mDataListener != null) mDataListener.onPhotoChanged(mCurrentIndex, mItemPath);
    }

    // ---- images ----

    private static boolean isFullImageSupported(MediaItem item) {
        return (item.getSupportedOperations() & MediaObject.SUPPORT_FULL_IMAGE) != 0;
    }

    /** Starts the loads the items around the current one need and drops the others. */
    private void updateImageRequests() {
        // Nothing starts while paused or while the delayed first request is still pending.
        if (!mIsActive || mMainHandler.hasMessages(MSG_UPDATE_IMAGE_REQUESTS)) return;

        // Entries outside the tracked offsets, or in play mode outside offsets 0 and 1, are freed
        // and removed; other non-current entries keep their screen nail but lose their full image.
        HashMap<Path, Integer> wanted = getOffsetsOfPaths();
        Iterator<HashMap.Entry<Path, ImageEntry>> it = mImageCache.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<Path, ImageEntry> e = it.next();
            Integer offset = wanted.get(e.getKey());
            if (offset == null || (mInPlayMode && offset != 0 && offset != 1)) {
                freeEntry(e.getValue());
                it.remove();
            } else if (offset != 0) {
                freeFullImage(e.getValue());
            }
        }

        // The current item first, then next and previous alternately out to three away.
        int[] order = mInPlayMode ? new int[] {0, 1} : new int[] {0, 1, -1, 2, -2, 3, -3};
        for (int offset : order) {
            MediaItem item = getMediaItem(offset);
            if (item == null) continue;
            ImageEntry entry = mImageCache.get(item.getPath());
            if (entry == null) {
                entry = new ImageEntry();
                mImageCache.put(item.getPath(), entry);
            }
            long version = item.getDataVersion();
            // A task in flight or a version already requested is not asked for again; items
            // flagged to be skipped get nothing.
            if (entry.screenNailTask == null && entry.requestedScreenNail != version
                    && !item.isIgnoreToDecode()) {
                entry.requestedScreenNail = version;
                entry.screenNailTask = mThreadPool.submit(item.requestImage(TYPE_SCREEN_NAIL),
                        new ScreenNailListener(item));
            }
            // Only offset 0 gets a full image, and not in play mode.
            if (offset == 0 && !mInPlayMode && isFullImageSupported(item)
                    && entry.fullImageTask == null && entry.requestedFullImage != version
                    && !item.isIgnoreToDecode()) {
                entry.requestedFullImage = version;
                entry.fullImageTask = mThreadPool.submit(item.requestLargeImage(),
                        new FullImageListener(item));
            }
        }
    }

    /**
     * Resets the requested version so the full image is asked for again if the item becomes
     * current again.
     */
    private void freeFullImage(ImageEntry entry) {
        if (entry.fullImageTask != null) {
            entry.fullImageTask.cancel();
            entry.fullImageTask = null;
        }
        if (entry.largeScreenNail != null) {
            entry.largeScreenNail.stopContentLoad(true);
            entry.largeScreenNail = null;
        }
        if (entry.decoder != null) {
            entry.decoder.recycle();
            entry.decoder = null;
        }
        entry.requestedFullImage = MediaObject.INVALID_DATA_VERSION;
        entry.fullImageDone = false;
    }

    /**
     * Releases the full image first, then cancels and releases the screen nail.
     */
    private void freeEntry(ImageEntry entry) {
        freeFullImage(entry);
        if (entry.screenNailTask != null) {
            entry.screenNailTask.cancel();
            entry.screenNailTask = null;
        }
        if (entry.screenNail != null) {
            entry.screenNail.recycle();
            entry.screenNail = null;
        }
    }

    /** The offset from the current item of the item with the path, or MAX_VALUE. */
    private int getOffsetOf(Path path) {
        // Linear scan of the tracked offsets; MAX_VALUE when the item is not near the current one.
        for (int i = -SCREEN_NAIL_MAX; i <= SCREEN_NAIL_MAX; i++) {
            MediaItem item = getMediaItem(i);
            if (item != null && item.getPath() == path) return i;
        }
        return Integer.MAX_VALUE;
    }

    private void runOnMain(Runnable runnable) {
        // Hands work from pool threads to the main handler.
        mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_RUN_OBJECT, runnable));
    }

    /**
     * Runs on a pool thread; the bitmap is checked and kept on the main thread.
     */
    private class ScreenNailListener implements FutureListener<Bitmap> {
        private final MediaItem mItem;

        ScreenNailListener(MediaItem item) {
            mItem = item;
        }

        @Override
        public void onFutureDone(final Future<Bitmap> future) {
            Bitmap bitmap = future.get();
            // A null result counts as a failure only if the job was not cancelled; a failure shows
            // the item's broken image.
            final boolean failed = (bitmap == null) && !future.isCancelled();
            if (failed) bitmap = mItem.getBrokenImage(mActivity.getActivity());
            final Bitmap result = bitmap;
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    ImageEntry entry = mImageCache.get(mItem.getPath());
                    // The entry was freed or asked for a newer load, so the bitmap is not kept and
                    // is recycled.
                    if (entry == null || entry.screenNailTask != future) {
                        if (result != null) result.recycle();
                        return;
                    }
                    entry.screenNailTask = null;
                    // A cancelled job leaves the entry without a new screen nail.
                    if (result == null) return;
                    entry.failToLoad = failed;
                    if (entry.screenNail != null) entry.screenNail.recycle();
                    BitmapScreenNail nail = new BitmapScreenNail(result);
                    // Lets the nail report the item's full size rather than the bitmap's.
                    if (mItem.getWidth() > 0 && mItem.getHeight() > 0) {
                        nail.setImageSize(mItem.getWidth(), mItem.getHeight());
                    }
                    entry.screenNail = nail;
                    int offset = getOffsetOf(mItem.getPath());
                    // The current item's own picture replaces the temporary one.
                    if (offset == 0 && mTempScreenNail != null) {
                        mTempScreenNail.recycle();
                        mTempScreenNail = null;
                    }
                    // Only items still near the current one are redrawn.
                    if (offset != Integer.MAX_VALUE) mPhotoView.notifyImageChange(offset);
                    if (offset == 0 && mDataListener != null) {
                        mDataListener.onPhotoAvailable(mItem.getDataVersion(), false);
                    }
                }
            });
        }
    }

    private class FullImageListener implements FutureListener<GalleryRegionDecoder> {
        private final MediaItem mItem;

        FullImageListener(MediaItem item) {
            mItem = item;
        }

        @Override
        public void onFutureDone(final Future<GalleryRegionDecoder> future) {
            // Runs on a pool thread; a null decoder means the image could not be opened.
            final GalleryRegionDecoder decoder = future.get();
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    ImageEntry entry = mImageCache.get(mItem.getPath());
                    // A result for a freed entry, a superseded job or an item no longer current is
                    // recycled.
                    if (entry == null || entry.fullImageTask != future
                            || getOffsetOf(mItem.getPath()) != 0) {
                        if (decoder != null) decoder.recycle();
                        return;
                    }
                    entry.fullImageTask = null;
                    // Marked done even when the decoder is null, so isFullLoaded stops waiting.
                    entry.fullImageDone = true;
                    // the item changed since its image was opened: the new one replaces it
                    if (entry.largeScreenNail != null) entry.largeScreenNail.stopContentLoad(true);
                    if (entry.decoder != null) entry.decoder.recycle();
                    entry.decoder = decoder;
                    if (decoder != null) {
                        // May stay null when the image is no larger than the screen nail.
                        entry.largeScreenNail = createLargeScreenNail(decoder);
                    }
                    mPhotoView.notifyImageChange(0);
                    if (mDataListener != null) {
                        mDataListener.onPhotoAvailable(mItem.getDataVersion(), true);
                    }
                }
            });
        }
    }

    /**
     * Tiles covering the whole image at the level that fits the view, sharper than the screen
     * nail; only worth it when the image is larger than the screen nail.
     */
    private LargeScreenNail createLargeScreenNail(GalleryRegionDecoder decoder) {
        int size = ThumbnailUtil.getLargeScreenNailSize();
        int longSide = Math.max(decoder.getWidth(), decoder.getHeight());
        // No large screen nail when its size is not positive or the image's long side does not
        // exceed the screen-nail target size.
        if (size <= 0 || longSide <= MediaItem.getTargetSize(TYPE_SCREEN_NAIL)) return null;
        int viewWidth = mPhotoView.getWidth();
        int viewHeight = mPhotoView.getHeight();
        // Before the view is laid out, the display size is used instead.
        if (viewWidth <= 0 || viewHeight <= 0) {
            DisplayMetrics metrics = mActivity.getAndroidContext().getResources()
                    .getDisplayMetrics();
            viewWidth = metrics.widthPixels;
            viewHeight = metrics.heightPixels;
        }
        LargeScreenNail nail = new LargeScreenNail(mActivity, mTilePool,
                GlobalTilePoolManager.getInstance().getTilePool(), decoder, size,
                viewWidth, viewHeight);
        // Loading starts at once; freeFullImage stops it.
        nail.startContentLoad();
        return nail;
    }

    // ---- reloading the set ----

    /** What the reload thread found, applied on the main thread. */
    private class UpdateContent implements Runnable {
        /**
         * The values the reload thread found, handed to the main thread in one piece.
         */
        final long mVersion;
        final int mSetSize;
        final int mStart;
        final ArrayList<MediaItem> mItems;
        final int mFoundIndex;

        UpdateContent(long version, int size, int start, ArrayList<MediaItem> items,
                int foundIndex) {
            mVersion = version;
            mSetSize = size;
            mStart = start;
            mItems = items;
            mFoundIndex = foundIndex;
        }

        @Override
        public void run() {
            // A result arriving after pause is dropped.
            if (!mIsActive) return;
            boolean versionChanged = mVersion != mSourceVersion;
            // Offsets are taken before the window is replaced, so the view can be told where each
            // item was.
            HashMap<Path, Integer> oldOffsets = getOffsetsOfPaths();
            mSourceVersion = mVersion;
            mSize = mSetSize;
            mData.clear();
            mData.addAll(mItems);
            mContentStart = mStart;
            mContentEnd = mStart + mItems.size();

            int index = -1;
            // The focus hint wins over the current path, and is cleared once found.
            if (mFocusHintPath != null) {
                index = indexInCache(mFocusHintPath);
                if (index >= 0) mFocusHintPath = null;
            }
            if (index < 0) index = indexInCache(mItemPath);
            if (index < 0) {
                // the current item is gone: the one that took its place becomes current
                index = mFoundIndex >= 0 ? mFoundIndex : mCurrentIndex;
            }
            // An empty set gives index 0; otherwise the index is kept inside the set.
            index = (mSize == 0) ? 0 : Utils.clamp(index, 0, mSize - 1);
            updateCurrent(index, oldOffsets);
            // The film strip reloads only when the set's version changed.
            if (versionChanged && mDataListener != null) {
                mDataListener.onReloadFilmStrip(mCurrentIndex);
            }
        }
    }

    private class ReloadTask extends Thread {
        private volatile boolean mActive = true;
        /**
         * Starts true so the first pass runs as soon as the thread starts.
         */
        private volatile boolean mDirty = true;

        ReloadTask() {
            super("PhotoDataAdapter.ReloadTask");
        }

        /**
         * Wakes the thread for another pass.
         */
        synchronized void notifyDirty() {
            mDirty = true;
            notifyAll();
        }

        /**
         * Stops the loop after the current pass.
         */
        synchronized void terminate() {
            mActive = false;
            notifyAll();
        }

        @Override
        public void run() {
            while (mActive) {
                synchronized (this) {
                    // Waits until made dirty or terminated, then checks again.
                    if (!mDirty && mActive) {
                        Utils.waitWithoutInterrupt(this);
                        continue;
                    }
                    // Cleared before the pass, so a notifyDirty during the reload causes one more
                    // pass.
                    mDirty = false;
                }
                mMainHandler.sendEmptyMessage(MSG_LOAD_START);
                long version = mSource.reload();
                int size = mSource.getMediaItemCount();
                // Reads the volatile fields the main thread writes.
                Path path = (mFocusHintPath != null) ? mFocusHintPath : mItemPath;
                int hint = (mSearchHint >= 0) ? mSearchHint : mCurrentIndex;
                // The search hint is used for one pass only.
                mSearchHint = -1;
                int found = (path == null) ? MediaSet.INDEX_NOT_FOUND
                        : mSource.getIndexOfItem(path, hint);
                // When the item is not found, the window centres on the hint.
                int center = (found == MediaSet.INDEX_NOT_FOUND) ? hint : found;
                // With 200 items and the centre at 150, start is clamp(118, 0, 136) = 118, giving
                // items 118 to 181.
                int start = Utils.clamp(center - DATA_CACHE_SIZE / 2, 0,
                        Math.max(0, size - DATA_CACHE_SIZE));
                ArrayList<MediaItem> items = (size == 0) ? new ArrayList<MediaItem>()
                        : mSource.getMediaItem(start, Math.min(DATA_CACHE_SIZE, size));
                // A terminate during the reload skips posting its result.
                if (!mActive) break;
                // INDEX_NOT_FOUND is passed on as -1.
                runOnMain(new UpdateContent(version, size, start, items,
                        found == MediaSet.INDEX_NOT_FOUND ? -1 : found));
                mMainHandler.sendEmptyMessage(MSG_LOAD_FINISH);
                Log.d(TAG, "reloaded " + size + " items, current at " + center);
            }
        }
    }
}
