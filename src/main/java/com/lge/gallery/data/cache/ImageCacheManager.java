/*
 * Runs one background thread that works through a queue of cache requests. For each media item
 * whose micro thumbnail is not yet in the local thumbnail cache, it decodes one and stores the
 * compressed result there. Callers add work through caching rules, which become commands at the
 * front of a command queue. The loader thread runs queued commands before it takes jobs, and each
 * command is built with the job list and executed under the job lock. Timing is set by
 * mNextRunnableTime and mJobAllowed: the thread sleeps until the delay passes and while paused,
 * and resume, addRule and cancellation wake it. Progress and completion are posted to a
 * main-thread handler that forwards them to the current listener.
 */
package com.lge.gallery.data.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;

import com.lge.gallery.LGConfig;
import com.lge.gallery.common.BitmapUtils;
import com.lge.gallery.data.BitmapPoolSelector;
import com.lge.gallery.data.ByteCountBitmapPool;
import com.lge.gallery.data.DecodeUtils;
import com.lge.gallery.data.ImageCacheRequest;
import com.lge.gallery.data.ImageCacheRequestInfo;
import com.lge.gallery.data.ImageDataPool;
import com.lge.gallery.data.LocalImageRequest;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.util.ThreadPool;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageCacheManager implements BackgroundCacheManager {

    private static final String TAG = "ImageCacheManager";
    private static final boolean DEBUG = false;
    private static final boolean USE_BITMAP_CACHE = false;

    /**
     * Used only as the initial capacity of the mBitmapCache map.
     */
    private static final int MAX_CACHE_CAPACITY = 144;

    /**
     * Message codes for mMainHandler; MSG_LOADING_FINISHED carries arg1 1 when the finished run
     * cached something and 0 otherwise.
     */
    private static final int MSG_LOADING_STARTED = 0;
    private static final int MSG_PROGRESS_UPDATED = 1;
    private static final int MSG_LOADING_FINISHED = 2;

    private static final int NOTHING_WAS_DONE = 0;
    private static final int SOME_FILES_ARE_CACHED = 1;

    /**
     * mLocalCache holds micro thumbnails (type 2 keys) and transition entries; mSmallCache is
     * created only when FEATURE_TIMESTAMP_YEAR_AND_MONTH is on, and every use of it sits behind
     * the same flag.
     */
    private AbstractImageCacheService mLocalCache;
    private AbstractImageCacheService mSmallCache;
    private CacheStateManager mStateManager;
    private CachingScheduler mScheduler;
    private Context mContext;

    /**
     * Checked by the loader on each loop; while false the loader waits until notified.
     * mNextRunnableTime is the uptime before which the loader sleeps.
     */
    private boolean mJobAllowed;
    private int mTargetSize;
    private ThumbnailLoader mLoader;
    private boolean mIsRunning;
    private long mNextRunnableTime;
    /**
     * Read by isPendingItem for each job; null means no job is held back.
     */
    private PendingRule mPendingRule;

    /**
     * mCommandPool is guarded by mCommandLock and mJobPool by mJobLock; mJobPool is passed to
     * every command through CommandFactory.
     */
    private ArrayDeque<Command> mCommandPool = new ArrayDeque<Command>();
    private final Object mCommandLock = new Object();
    private ArrayList<ImageCacheRequestInfo> mJobPool =
            new ArrayList<ImageCacheRequestInfo>();
    private final Object mJobLock = new Object();
    private HashMap<String, Bitmap> mBitmapCache =
            new HashMap<String, Bitmap>(MAX_CACHE_CAPACITY);

    private CachingListener mCachingListener;
    private final Handler mMainHandler;

    ImageCacheManager(Context context) {
        mContext = context.getApplicationContext();
        mLocalCache = LocalCacheProvider.getThumbnailCache(context);
        mStateManager = new CacheStateManager(context, mLocalCache);
        // When the cache is cleared, queued commands and jobs are dropped, the loader is held back
        // for 5 seconds, and a new-job rule is queued so the job list is rebuilt. The delay is
        // requested before addRule, so the wake-up from addRule sees a positive wait time and the
        // loader sleeps out the rest of the delay.
        mStateManager.setOnCacheStateChangedListener(new CacheStateManager.OnCacheStateChangedListener() {
            @Override
            public void onCacheCleared() {
                mScheduler.resetLastRequestedTime();
                synchronized (mCommandLock) {
                    mCommandPool.clear();
                }
                synchronized (mJobLock) {
                    mJobPool.clear();
                }
                requestDelay(5000L);
                addRule(new CachingRule.Builder().setNewJob().create());
                Log.d(TAG, "Clear all pending job and restart all.");
            }
        });
        if (LGConfig.Feature.FEATURE_TIMESTAMP_YEAR_AND_MONTH) {
            mSmallCache = SmallCacheService.getInstance(context);
        }
        mScheduler = new CachingScheduler(context, mStateManager);
        // The listener is read when the message is handled, so messages handled while no listener
        // is set are dropped.
        mMainHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                CachingListener listener = mCachingListener;
                if (listener == null) {
                    return;
                }
                switch (message.what) {
                    case MSG_LOADING_STARTED:
                        listener.onLoadingStarted();
                        break;
                    case MSG_PROGRESS_UPDATED:
                        listener.onProgressUpdated();
                        break;
                    case MSG_LOADING_FINISHED:
                        listener.onLoadingFinished(message.arg1 == 1);
                        break;
                }
            }
        };
    }

    /**
     * Drops queued commands, jobs, held bitmaps and the pending rule; the loader thread keeps
     * running.
     */
    @Override
    public void clear() {
        mCommandPool.clear();
        mJobPool.clear();
        mBitmapCache.clear();
        mPendingRule = null;
    }

    /**
     * Takes the later of the current and new deadlines, so a shorter delay never cuts a longer
     * one: with the deadline at now+8000, requestDelay(5000) leaves it at now+8000.
     */
    @Override
    public void requestDelay(long time) {
        mNextRunnableTime = Math.max(mNextRunnableTime,
                SystemClock.uptimeMillis() + time);
    }

    /**
     * The loader waits on its own monitor in waitJob, so this ends a wait early; the loop then
     * rechecks the delay and mJobAllowed, and a wake during a delay just sleeps again for the
     * remaining time.
     */
    private void notifyWakeUp() {
        ThumbnailLoader loader = mLoader;
        if (loader != null) {
            synchronized (loader) {
                loader.notifyAll();
            }
        }
    }

    @Override
    public void startJobDelayed(long delayTimeInMillis) {
        startService();
        requestDelay(delayTimeInMillis);
        resume();
    }

    /**
     * Setting the deadline to now clears any pending delay, so the next loop pass can run work at
     * once.
     */
    @Override
    public void forceStartJob() {
        mNextRunnableTime = SystemClock.uptimeMillis();
        if (!mIsRunning) {
            startService();
        }
        resume();
    }

    /**
     * Starts a fresh loader thread only when none is running; otherwise it just re-allows jobs and
     * wakes the existing one.
     */
    @Override
    public void startService() {
        if (mIsRunning) {
            resume();
        } else {
            mLoader = new ThumbnailLoader();
            mLoader.start();
            mIsRunning = true;
        }
    }

    /**
     * Pauses first, then flags the loader as cancelled; the loop exits at its next check. Queued
     * handler messages are removed so the listener gets no callbacks from the stopped run.
     */
    @Override
    public void stopService() {
        pause();
        ThumbnailLoader loader = mLoader;
        if (loader != null) {
            loader.requestCancel();
        }
        mLoader = null;
        mIsRunning = false;
        mMainHandler.removeMessages(MSG_LOADING_STARTED);
        mMainHandler.removeMessages(MSG_PROGRESS_UPDATED);
        mMainHandler.removeMessages(MSG_LOADING_FINISHED);
    }

    @Override
    public void resume() {
        mJobAllowed = true;
        notifyWakeUp();
    }

    @Override
    public void pause() {
        mJobAllowed = false;
    }

    /**
     * Takes the head job and returns true only when a decode was attempted and passed to
     * storeBitmapToCache. A held-back job is appended to the tail, so blocked jobs rotate behind
     * the others. When a type 2 entry already exists, only the small thumbnail is filled in.
     */
    private boolean extractBitmap(ThreadPool.JobContext jc) {
        ImageCacheRequestInfo info = null;
        synchronized (mJobLock) {
            if (mJobPool.isEmpty()) {
                return false;
            }
            info = mJobPool.remove(0);
        }
        if (info == null) {
            return false;
        }
        if (isPendingItem(info)) {
            synchronized (mJobLock) {
                mJobPool.add(info);     // reinsert
            }
            return false;
        }

        ImageDataPool.ImageData data = getImageDataInternal(info, 2);
        if (data != null) {
            if (LGConfig.Feature.FEATURE_TIMESTAMP_YEAR_AND_MONTH) {
                generateSmallThumbnailIfNeeded(jc, info, data);
            }
            mLocalCache.recycleImageData(data);
            return false;
        }
        mLocalCache.recycleImageData(data);

        // Reset before each decode; the decoder may change it through mSizeChangedListener, which
        // then affects the resize and the transition-bitmap branch.
        mTargetSize = 200;

        Bitmap bitmap = info.isImage() ?
                decodeImageMicroThumbnail(jc, info.getFilePath(),
                        info.getMimeType()) : decodeVideoMicroThumbnail(
                info.getId(), info.getFilePath());

        storeBitmapToCache(jc, info, bitmap);
        return true;
    }

    /**
     * With only high-resolution content blocked, smaller items pass: a blocked 4000x3000 image has
     * a long side of 4000, below 10000, so it runs, while a video of the same size is held because
     * 4000 is at least 3840. Without that restriction every image or video of a blocked kind is
     * held.
     */
    private boolean isPendingItem(ImageCacheRequestInfo info) {
        PendingRule rule = mPendingRule;
        if (rule == null || !rule.isPendingRuleExist()) {
            return false;
        }
        boolean lowerResOnly = rule.isHiresContentsBlocked();
        if (rule.isImageBlocked() && info.isImage()) {
            if (lowerResOnly) {
                Size size = info.getSize();
                int resolution = Math.max(size.getWidth(), size.getHeight());
                if (resolution < 10000) {
                    return false;
                }
            }
            return true;
        }
        if (rule.isVideoBlocked() && !info.isImage()) {
            if (lowerResOnly) {
                Size size = info.getSize();
                int resolution = Math.max(size.getWidth(), size.getHeight());
                if (resolution < 3840) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The transition entry is built from the full decoded bitmap before resizing. The micro
     * thumbnail is stored under the same type 2 key that extractBitmap looks up, so the item is
     * skipped on later passes, and the small thumbnail is derived from the resized bitmap.
     */
    private void storeBitmapToCache(ThreadPool.JobContext jc,
            ImageCacheRequestInfo info, Bitmap bitmap) {
        if (bitmap != null) {

            boolean enableEnteringEffect =
                    MediaItem.isEnteringTransitionEffectCacheEnabled(info.isImage());
            if (enableEnteringEffect) {
                generateEnteringTransitionEffectCache(jc, info, bitmap);
            }

            Bitmap microThumbnail = BitmapUtils.resizeDownAndCropCenter(bitmap,
                    mTargetSize, true);
            mLocalCache.putImageData(
                    LocalCacheProvider.makeKey(info.getPath(),
                    2, info.getFilePath(),
                            info.getDateModifiedInSec(), false),
                    BitmapUtils.compressBitmap(microThumbnail));
            if (LGConfig.Feature.FEATURE_TIMESTAMP_YEAR_AND_MONTH) {
                generateSmallThumbnailIfNeeded(jc, info, microThumbnail);
            }
            putBitmap(info.getPath().toString(), microThumbnail);
        }
    }

    /**
     * Only items without an embedded EXIF thumbnail get a "kar" entry, so every non-JPEG item
     * does. The key is the micro-thumbnail key plus that suffix.
     */
    private void generateEnteringTransitionEffectCache(ThreadPool.JobContext jc,
            ImageCacheRequestInfo info, Bitmap microThumbnail) {

        byte[] exifData = null;
        if ("image/jpeg".equalsIgnoreCase(info.getMimeType())) {
            // jpeg files may carry an embedded exif thumbnail
            exifData = DecodeUtils.getExifThumbnailData(info.getFilePath());
        }

        if (exifData == null) {
            // no exif thumbnail, so cache a transition bitmap

            byte[] key = LocalCacheProvider.makeKey(info.getPath(),
                    2, info.getFilePath(),
                    info.getDateModifiedInSec(), false);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            Bitmap transitionBitmap = null;
            // When the decoder left the size at 200, the passed bitmap is reused and not recycled,
            // because the caller still resizes it. Otherwise a separate bitmap is extracted from
            // the file and recycled once it has been compressed.
            if (this.mTargetSize == 200) {
                // use micro thumbnail bitmap on the fly
                transitionBitmap = microThumbnail;
                mLocalCache.putImageData(
                        LocalCacheProvider.appendExtraKey(key, "kar"),
                        BitmapUtils.compressBitmap(transitionBitmap));
            } else {
                // extract a dedicated bitmap from the original file
                transitionBitmap = ImageCacheRequest
                        .extractEnteringTransitionEffectBitmap(jc,
                                info.getFilePath());
                if (transitionBitmap != null) {
                    mLocalCache.putImageData(
                            LocalCacheProvider.appendExtraKey(key, "kar"),
                            BitmapUtils.compressBitmap(transitionBitmap));
                    transitionBitmap.recycle();
                }
            }
        }
    }

    /**
     * Works from cached micro-thumbnail bytes: they are decoded at 96 and stored only when the
     * small cache has no entry for this file and modification time.
     */
    private void generateSmallThumbnailIfNeeded(ThreadPool.JobContext jc,
            ImageCacheRequestInfo info, ImageDataPool.ImageData data) {
        if (data != null) {
            byte[] key = getSmallKeyIfCacheNotExist(info);
            if (key != null) {
                Bitmap smallThumbnail = decodeSmallThumbnail(jc, info, data);
                if (smallThumbnail == null) {
                    Log.w(TAG, "Failed to decode smallthumbnail from microthumbnail.");
                } else {
                    mSmallCache.putImageData(key,
                            BitmapUtils.compressBitmap(smallThumbnail));
                }
            }
        }
    }

    /**
     * Works from an already decoded bitmap, scaling it down by side length to 96 before storing.
     */
    private void generateSmallThumbnailIfNeeded(ThreadPool.JobContext jc,
            ImageCacheRequestInfo info, Bitmap bitmap) {
        if (bitmap != null) {
            byte[] key = getSmallKeyIfCacheNotExist(info);
            if (key != null) {
                Bitmap smallThumbnail = BitmapUtils.resizeDownBySideLength(
                        bitmap, 96, false);
                mSmallCache.putImageData(key,
                        BitmapUtils.compressBitmap(smallThumbnail));
            }
        }
    }

    /**
     * Returns the small-cache key only when no entry exists; a found entry is returned to its pool
     * and null tells the caller to skip.
     */
    private byte[] getSmallKeyIfCacheNotExist(ImageCacheRequestInfo info) {
        byte[] key = SmallCacheService.makeSmallThumbKey(info.getFilePath(),
                info.getDateModifiedInSec());
        ImageDataPool.ImageData data = mSmallCache.getImageDataUsingThumbnailPool(key);
        if (data != null) {
            mSmallCache.recycleImageData(data);
            key = null;
        }
        return key;
    }

    /**
     * Makes two passes: the first reads only the bounds to pick a sample size for 96, and the
     * second decodes into a pooled bitmap chosen by thumb type 96.
     */
    private Bitmap decodeSmallThumbnail(ThreadPool.JobContext jc,
            ImageCacheRequestInfo info, ImageDataPool.ImageData data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        DecodeUtils.requestDecode(jc, data.mData, data.mOffset, data.mLength,
                options);

        options.inJustDecodeBounds = false;
        options.inSampleSize = BitmapUtils.computeSampleSizeLarger(
                options.outWidth, options.outHeight, 96);
        Bitmap bitmap = decodeUsingPool(jc, info,
                5, 96, data, options);
        return bitmap;
    }

    /**
     * Tries the micro thumbnail path first and falls back to a direct decode of the file at
     * mTargetSize.
     */
    private Bitmap decodeImageMicroThumbnail(ThreadPool.JobContext jc, String path,
            String mime) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = LocalImageRequest.decodeMicroThumbnail(jc, path, mime,
                options, mSizeChangedListener);
        if (bitmap == null) {
            bitmap = DecodeUtils.requestDecode(jc, path, options, mTargetSize);
        }
        return bitmap;
    }

    private Bitmap decodeVideoMicroThumbnail(int id, String path) {
        BitmapUtils.VideoThumbnailData data = BitmapUtils.createVideoThumbnailSelective(
                mContext, id, path);
        return data.bitmap;
    }

    /**
     * Removing the entry hands each bitmap out at most once; shares this object's lock with
     * putBitmap.
     */
    public synchronized Bitmap getCachedBitmapForMicroThumbnail(String path) {
        return mBitmapCache.remove(path);
    }

    private synchronized void putBitmap(String path, Bitmap value) {
    }

    private Bitmap decodeUsingPool(ThreadPool.JobContext jc, ImageCacheRequestInfo info,
            int type, int targetSize, BitmapFactory.Options options) {
        ImageDataPool.ImageData data = getImageDataInternal(info, type);
        Bitmap bitmap = decodeUsingPool(jc, info, type, targetSize, data, options);
        mLocalCache.recycleImageData(data);
        return bitmap;
    }

    /**
     * Lends a pooled bitmap as inBitmap for decoding into; when the decoder returns a different
     * bitmap or fails, the lent one goes back to the pool.
     */
    private Bitmap decodeUsingPool(ThreadPool.JobContext jc, ImageCacheRequestInfo info,
            int type, int thumbType, ImageDataPool.ImageData data, BitmapFactory.Options option) {
        Bitmap bitmap = null;
        if(data != null) {
            BitmapFactory.Options options = option;
            if(option == null){
                options = new BitmapFactory.Options();
            }
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            ByteCountBitmapPool bitmapPool =
                    BitmapPoolSelector.getBitmapPool(thumbType);
            options.inBitmap = bitmapPool.get();
            bitmap = DecodeUtils.requestDecode(jc, data.mData, data.mOffset,
                    data.mLength, options);
            if (options.inBitmap != null
                        && options.inBitmap != bitmap) {
                // the pooled bitmap was not reused, so give it back to the pool
                bitmapPool.put(options.inBitmap);
                options.inBitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * Types 1, 2, 4 and 5 are read through the thumbnail pool and all others through the
     * screennail pool; the key is built the same way in both cases.
     */
    private ImageDataPool.ImageData getImageDataInternal(ImageCacheRequestInfo info,
            int type) {
        boolean usePool;
        switch (type) {
            case 1:
            case 2:
            case 4:
            case 5:
                usePool = true;
                break;
            default:
                usePool = false;
                break;
        }
        return usePool ? mLocalCache.getImageDataUsingThumbnailPool(LocalCacheProvider
                .makeKey(info.getPath(), type, info.getFilePath(),
                        info.getDateModifiedInSec(), false))
                : mLocalCache.getImageDataUsingScreennailPool(LocalCacheProvider
                        .makeKey(info.getPath(), type, info.getFilePath(),
                                info.getDateModifiedInSec(), false));
    }

    /**
     * The thread is also the JobContext passed to decoders, so they can see cancellation through
     * isCancelled.
     */
    private class ThumbnailLoader extends Thread implements ThreadPool.JobContext {

        private boolean mIsCanceled;
        private boolean mIsFirstLoading = true;

        @Override
        public void run() {
            android.os.Process
                    .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            mMainHandler.sendEmptyMessage(MSG_LOADING_STARTED);
            while (!isCancelled()) {
                long waitTime = mNextRunnableTime - SystemClock.uptimeMillis();
                if (waitTime > 0) {
                    waitJob(waitTime);
                } else if (!mJobAllowed) {
                    waitJob(0);
                } else if (!handleCommand()) {
                    boolean handled = extractBitmap(this);
                    if (handled) {
                        notifyProgressUpdated();
                    }
                    boolean needPause = false;
                    synchronized (mJobLock) {
                        if (mJobPool.isEmpty()) {
                            needPause = true;
                            notifyProgressUpdated();
                        }
                    }
                    if (needPause) {
                        notifyLoadingFinished(handled);
                        if (handled) {
                            mScheduler.store();
                        }
                        waitJob(0);
                    }
                    // After the first job step, a run that cached nothing no longer sends a finish
                    // message.
                    mIsFirstLoading = false;
                }
            }
            Log.d(TAG, "Finish thumbnail loader thread.");
        }

        /**
         * At most one progress message is queued at a time, so fast jobs collapse into a single
         * callback.
         */
        private void notifyProgressUpdated() {
            if (mCachingListener != null) {
                if (!mMainHandler.hasMessages(MSG_PROGRESS_UPDATED)) {
                    mMainHandler.sendEmptyMessage(MSG_PROGRESS_UPDATED);
                }
            }
        }

        /**
         * Sent when something was cached, or on the first job step even if nothing was.
         */
        private void notifyLoadingFinished(boolean changed) {
            if (changed || mIsFirstLoading) {
                Message msg = mMainHandler.obtainMessage(MSG_LOADING_FINISHED);
                msg.arg1 = changed ? 1 : 0;
                mMainHandler.sendMessage(msg);
            }
        }

        /**
         * A time of 0 waits until notified; an interrupt is logged and the loop simply continues.
         */
        private void waitJob(long time) {
            try {
                synchronized (this) {
                    if (time == 0) {
                        wait();
                    } else {
                        wait(time);
                    }
                }
            } catch (InterruptedException e) {
                Log.i(TAG, "Caching Thread is interrupted");
            }
        }

        @Override
        public boolean isCancelled() {
            return mIsCanceled;
        }

        /**
         * The flag is set before notifying, so a woken loader sees it at its next check.
         */
        void requestCancel() {
            mIsCanceled = true;
            synchronized (this) {
                notifyAll();
            }
        }

        /**
         * Runs one command per call; it executes under mJobLock because commands are built around
         * mJobPool.
         */
        private boolean handleCommand() {
            Command command = null;
            synchronized (mCommandLock) {
                ArrayDeque<Command> comPool = mCommandPool;
                if (comPool.isEmpty()) {
                    return false;
                }
                command = comPool.pollFirst();
            }
            if (command == null) {
                return false;
            }
            synchronized (mJobLock) {
                command.execute();
            }
            return true;
        }

        @Override
        public void setCancelListener(ThreadPool.CancelListener listener) {
        }

        @Override
        public boolean setMode(int mode) {
            return false;
        }
    }

    @Override
    public void setLoadingListener(CachingListener listener) {
        mCachingListener = listener;
    }

    @Override
    public int countRemainedJob() {
        synchronized (mJobLock) {
            return mJobPool.size();
        }
    }

    /**
     * addFirst puts the newest rule ahead of older queued commands, and the wake-up lets a waiting
     * loader pick it up.
     */
    @Override
    public void addRule(CachingRule rule) {
        synchronized (mCommandLock) {
            mCommandPool.addFirst(CommandFactory.create(
                    mJobPool, rule, mScheduler));
        }
        notifyWakeUp();
    }

    @Override
    public boolean isOperationAllowed() {
        return mJobAllowed;
    }

    @Override
    public void setPendingRule(PendingRule rule) {
        mPendingRule = rule;
    }

    /**
     * Records the size the decoder switched to; extractBitmap resets it to 200 before each decode.
     */
    private LocalImageRequest.TargetSizeChangeListener mSizeChangedListener =
            new LocalImageRequest.TargetSizeChangeListener() {
                @Override
                public void onChange(int oldSize, int newSize) {
                    mTargetSize = newSize;
                }
            };

}
