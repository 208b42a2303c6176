/*
 * Keeps a ring cache of up to 1000 media items from a media set, loaded around the window of slots
 * the view shows, and tells listeners when items or the total size change. A background ReloadTask
 * reloads the source, finds the first slot whose stored source version is stale (checking the
 * active window first, then the rest of the content window), fetches a batch and writes it into
 * the cache. Item-change and size-change notifications are posted to the main handler, at the
 * front of its queue. Sub-adapters for index ranges share this cache; when any exist, the active
 * window is the union of the ranges registered as range providers.
 */
package com.lge.gallery.app;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.common.Utils;
import com.lge.gallery.data.ContentListener;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.RangeProvider;
import com.lge.gallery.ui.AlbumView;
import com.lge.gallery.ui.AlbumViewModel;
import com.lge.gallery.ui.ModelListener;
import com.lge.gallery.ui.SynchronizedHandler;
import com.lge.gallery.util.GalleryUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Absolute item indices map to cache slots by index modulo the array length, so index 1234 uses
 * slot 234; the content window never spans more than the array length.
 */
public class AlbumDataAdapter implements AlbumViewModel {
    private static final String TAG = "AlbumDataAdapter";
    private static final int NOT_INITIALIZED = -1;
    private static final int MSG_LOAD_START = 1;
    private static final int MSG_LOAD_FINISH = 2;
    private static final int MSG_RUN_OBJECT = 3;

    private static final int MIN_LOAD_COUNT = 32;
    private static final int MAX_LOAD_COUNT = AlbumView.CACHE_SIZE;
    private static final int DATA_CACHE_SIZE = 1000;

    /**
     * Active window [start, end): the slots callers may read through get(); it is kept inside the
     * content window.
     */
    private int mActiveStart = 0;
    private int mActiveEnd = 0;

    /**
     * Content window [start, end): the range whose items are kept in the cache and reloaded; slots
     * outside it are cleared.
     */
    private int mContentStart = 0;
    private int mContentEnd = 0;


    /**
     * Source version last written into the cache by syncUpdateContent; -1 until the first load.
     */
    private long mSourceVersion = NOT_INITIALIZED;
    private int mSize = 0;

    protected final MediaSet mSource;
    private final MediaItem[] mData;
    /**
     * Per slot, the data version of the cached item; a differing version from the source replaces
     * the item and reports a change.
     */
    private final long[] mItemVersion;
    /**
     * Per slot, the source version at which the slot was last filled; a mismatch marks the slot as
     * still needing a load.
     */
    private final long[] mSetVersion;
    private final Handler mMainHandler;

    /**
     * Active window before the last union recalculation; with no sub-adapters these stay at -1, so
     * setActiveWindow never returns early.
     */
    private int mPrevActiveStart = -1;
    private int mPrevActiveEnd = -1;

    private ModelListener mModelListener;
    private ReloadTask mReloadTask;
    private LoadingListener mLoadingListener;


    private MySourceListener mSourceListener = new MySourceListener();
    private final boolean mIsSyncModeSupported;
    private boolean mIsActive;
    private int mVisibleSlotMaxCount;
    private HashMap<Integer, LimitedAlbumDataAdapter> mSubDataAdapterList =
            new HashMap<Integer, LimitedAlbumDataAdapter>();

    private HashMap<Integer, RangeProvider> mActiveRangeDatas = new HashMap<Integer, RangeProvider>();
    /**
     * Version returned by the latest mSource.reload(), exposed through getDataVersion().
     */
    private long mVersion = 0;

    public AlbumDataAdapter(GalleryActivity activity, MediaSet mediaSet) {
        this(activity, mediaSet, false);
    }

    public AlbumDataAdapter(
            GalleryActivity activity, MediaSet mediaSet, boolean isSyncModeSupported) {
        mSource = mediaSet;
        mData = new MediaItem[DATA_CACHE_SIZE];
        mItemVersion = new long[DATA_CACHE_SIZE];
        mSetVersion = new long[DATA_CACHE_SIZE];
        Arrays.fill(mItemVersion, NOT_INITIALIZED);
        Arrays.fill(mSetVersion, NOT_INITIALIZED);

        // Runs queued Runnables and forwards loading start and finish events to the loading
        // listener; the reload thread posts here rather than calling listeners directly.
        mMainHandler = new SynchronizedHandler(activity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_RUN_OBJECT:
                        ((Runnable) message.obj).run();
                        break;
                    case MSG_LOAD_START:
                        if (mLoadingListener != null) {
                            mLoadingListener.onLoadingStarted();
                        }
                        break;
                    case MSG_LOAD_FINISH:
                        if (mLoadingListener != null) {
                            mLoadingListener.onLoadingFinished();
                        }
                        break;
                }
            }
        };
        mIsSyncModeSupported = isSyncModeSupported;
    }

    @Override
    public LimitedAlbumDataAdapter getSubDataAdapter(int start, int end) {
        LimitedAlbumDataAdapter subData;
        int key = GalleryUtils.getIndexHashKey(start, end);
        subData = mSubDataAdapterList.get(key);

        if (subData != null) {
            subData.initializ();
            Log.d(TAG, "SubAdapter is recycled : start = " + start + ", end = " + end
                    + ", key = " + key);
        } else {
            subData = new LimitedAlbumDataAdapter(this, start, end);
            mSubDataAdapterList.put(key, subData);
        }
        return subData;
    }

    @Override
    public void removeSubDataAdapter(int start, int end) {
        int key = GalleryUtils.getIndexHashKey(start, end);

        mSubDataAdapterList.remove(key);
        mActiveRangeDatas.remove(key);
    }

    /**
     * The main listener receives the total size, while each sub-adapter listener receives that
     * sub-adapter's own size().
     */
    private void notifySizedChanged(int newSize) {
        Log.d(TAG, "notifyOnSizeChagned() : "+newSize+ ", adpater len = " + mSubDataAdapterList.size());
        ModelListener model = mModelListener;
        if (model != null) {
            model.onSizeChanged(newSize);
        }

        for (LimitedAlbumDataAdapter subData : mSubDataAdapterList.values()) {
            ModelListener subModel = subData.getModelListener();
            if (subModel != null) {
                Log.d(TAG, "notify size changed. : total = " + newSize + ", sub size = "
                        + subData.size());
                subModel.onSizeChanged(subData.size());
            }
        }
    }

    /**
     * The same absolute index goes to every sub-adapter listener first, then to the main listener.
     */
    private void notifyOnWindowContentChanged(int index) {
        for (LimitedAlbumDataAdapter subData : mSubDataAdapterList.values()) {
            ModelListener subModel = subData.getModelListener();
            if (subModel != null) {
                subModel.onWindowContentChanged(index);
            }
        }

        ModelListener model = mModelListener;
        if (model != null) {
            model.onWindowContentChanged(index);
        }
    }

    /**
     * Unions the windows of all registered range providers: providers at [10, 40) and [30, 90)
     * give [10, 90). The end is then clamped to mSize.
     */
    private void calculateActiveWindowChanged() {
        mPrevActiveStart = mActiveStart;
        mPrevActiveEnd = mActiveEnd;
        int activeStart = NOT_INITIALIZED;
        int activeEnd = NOT_INITIALIZED;
        for (RangeProvider subData : mActiveRangeDatas.values()) {
            int tmpStart = subData.getActiveStart();
            int tmpEnd = subData.getActiveEnd();
            if (activeStart == NOT_INITIALIZED) {
                activeStart = tmpStart;
            } else if (activeStart > tmpStart) {
                activeStart = tmpStart;
            }
            if (activeEnd == NOT_INITIALIZED) {
                activeEnd = tmpEnd;
            } else if (activeEnd < tmpEnd) {
                activeEnd = tmpEnd;
            }
        }
        // No providers registered leaves activeStart at -1, which collapses the window to [0, 0).
        if (activeStart < 0) {
            activeStart = 0;
            activeEnd = 0;
        }
        mActiveStart = activeStart;
        mActiveEnd = Math.min(activeEnd, mSize);
    }

    @Override
    public void resume() {
        if (!mIsActive) {
            mIsActive = true;
            mSource.addContentListener(mSourceListener);
            mReloadTask = new ReloadTask();
            mReloadTask.start();
        }
    }

    @Override
    public void pause() {
        if (mIsActive) {
            if (mReloadTask != null) {
                mReloadTask.terminate();
                mReloadTask = null;
            }
            mSource.removeContentListener(mSourceListener);
            mIsActive = false;
        }
    }

    @Override
    public MediaItem get(int index) {
        // Reads outside the active window throw, because cached slots outside it may be cleared or
        // reused by other indices.
        if (!isActive(index)) {
            throw new IllegalArgumentException(String.format(
                    "%s not in (%s, %s)", index, mActiveStart, mActiveEnd));
        }
        return mData[index % mData.length];
    }

    @Override
    public int getActiveStart() {
        return mActiveStart;
    }

    @Override
    public int getActiveEnd() {
        return mActiveEnd;
    }

    @Override
    public boolean isActive(int index) {
        boolean isActive = index >= mActiveStart && index < mActiveEnd;
        if (!isActive) {
            Log.e(TAG, String.format("%s not in (%s, %s)", index, mActiveStart, mActiveEnd));
        }
        return isActive;
    }

    @Override
    public int size() {
        return mSize;
    }

    /**
     * Shrinking clears the slots from the new size up to the larger old end: going from 1500 to
     * 1200 items with content end 1500 clears slots 200 to 499. Both windows are then clamped to
     * the new size.
     */
    private void setSize(int size) {
        mSize = size;
        notifySizedChangedEvent(size);

        int end = Math.max(mContentEnd, mActiveEnd);
        for (int i = mSize; i < end; i++) {
            clearSlot(i % mData.length);
        }
        if (mContentEnd > mSize) {
            mContentEnd = mSize;
        }
        if (mActiveEnd > mSize) {
            mActiveEnd = mSize;
        }
    }

    @Override
    public MediaSet getSource() {
        return mSource;
    }

    private void clearSlot(int slotIndex) {
        mData[slotIndex] = null;
        mItemVersion[slotIndex] = NOT_INITIALIZED;
        mSetVersion[slotIndex] = NOT_INITIALIZED;
    }

    /**
     * Clears only old slots that leave the window. Old [0, 1000) moving to [200, 1200) clears
     * indices 0 to 199, whose slots then hold 1000 to 1199. Disjoint windows clear the whole old
     * range.
     */
    private void setContentWindow(int contentStart, int contentEnd) {
        if (contentStart == mContentStart && contentEnd == mContentEnd) {
            return;
        }

        int oldStart = mContentStart;
        int oldEnd = mContentEnd;

        synchronized (this) {
            mContentStart = contentStart;
            mContentEnd = contentEnd;
        }

        if (contentStart >= oldEnd || oldStart >= contentEnd) {
            for (int i = oldStart, n = oldEnd; i < n; ++i) {
                clearSlot(i % mData.length);
            }
        } else {
            for (int i = oldStart; i < contentStart; ++i) {
                clearSlot(i % mData.length);
            }
            for (int i = contentEnd, n = oldEnd; i < n; ++i) {
                clearSlot(i % mData.length);
            }
        }

        // Wakes the reload thread so newly uncovered indices get loaded.
        if (mReloadTask != null) mReloadTask.notifyDirty();
    }

    /**
     * Moves the content window around the given active window when needed.
     */
    private void setActiveWindowInternal(int start, int end) {
        int length = mData.length;
        int size = mSize;
        int windowLength = length;

        // The active window must be ordered, fit in the cache and lie within the current size.
        Utils.assertTrue(start <= end && end - start <= windowLength && end <= size,
                "start = %s, end = %s, length = %s, size = %s",
                start, end, windowLength, size);

        // empty active window: nothing to load
        if (start == end) return;

        // Centers a cache-length window on the active window, clamped to the list. With size 5000,
        // active [2000, 2040) has center 2020, which gives content [1520, 2520); active [100, 140)
        // clamps to [0, 1000).
        int contentStart = Utils.clamp((start + end) / 2 - windowLength / 2,
                0, Math.max(0, size - windowLength));
        int contentEnd = Math.min(contentStart + windowLength, size);

        // Moves the content window only when the active window is not fully covered, or when the
        // centered start has drifted more than max(32, visible slot count), to avoid reloading on
        // small scrolls.
        if (mContentStart > start
                || mContentEnd < end
                || Math.abs(contentStart - mContentStart) > Math.max(MIN_LOAD_COUNT,
                        mVisibleSlotMaxCount)) {
            setContentWindow(contentStart, contentEnd);
        }
    }

    @Override
    public synchronized void setActiveWindow(int start, int end) {
        // With sub-adapters, the requested start and end are ignored and the union of provider
        // ranges is used instead.
        boolean hasSubAdapter = mSubDataAdapterList.size() != 0;
        if (hasSubAdapter) {
            calculateActiveWindowChanged();
        }
        if (mPrevActiveStart == mActiveStart && mPrevActiveEnd == mActiveEnd) {
            return;
        }
        if (!hasSubAdapter) {
            mActiveStart = start;
            mActiveEnd = end;
        } else {
            start = mActiveStart;
            end = mActiveEnd;
        }
        setActiveWindowInternal(start, end);
    }

    @Override
    public void setModelListener (ModelListener listener) {
        mModelListener = listener;
    }

    @Override
    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    private void executeFirst(Runnable object) {
        mMainHandler.postAtFrontOfQueue(object);
    }

    /**
     * Posts a FutureTask to the main handler as MSG_RUN_OBJECT and blocks the caller until it has
     * run. Interruption yields null, and an exception thrown by the callable is rethrown wrapped
     * in a RuntimeException.
     */
    private <T> T executeAndWait(Callable<T> callable) {
        FutureTask<T> task = new FutureTask<>(callable);
        mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_RUN_OBJECT, task));
        try {
            return task.get();
        } catch (InterruptedException e) {
            return null;
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Chooses the next batch to load: stale slots in the active window come first, then the part
     * of the content window before it, then the part after it. It returns null only when no slot
     * is stale and the cache already reflects this source version, which lets ReloadTask go idle.
     */
    private UpdateInfo getSyncUpdateInfo(long version) {
        UpdateInfo info = new UpdateInfo();
        info.version = version;
        info.size = mSize;

        boolean needContent = !(findDirty(info, version, mActiveStart, mActiveEnd)
                || findDirty(info, version, mContentStart, mActiveStart)
                || findDirty(info, version, mActiveEnd, mContentEnd));

        if (needContent && mSourceVersion == version) return null;
        return info;
    }

    /**
     * Finds the first index in [start, end) whose slot was not filled at this version and asks for
     * at most MAX_LOAD_COUNT items from there; a negative start counts as nothing stale.
     */
    private boolean findDirty(UpdateInfo info, long version, int start, int end) {
        if (start < 0) return false;
        long[] setVersion = mSetVersion;
        for (int i = start, n = end; i < n; ++i) {
            int index = i % DATA_CACHE_SIZE;
            if (setVersion[index] != version) {
                info.reloadStart = i;
                info.reloadCount = Math.min(MAX_LOAD_COUNT, n - i);
                return true;
            }
        }
        return false;
    }

    /**
     * Records the version and size, then writes the fetched items into the slots that lie in the
     * content window. It returns only the indices inside the active window whose item data version
     * changed.
     */
    private ArrayList<Integer> syncUpdateContent(UpdateInfo info) {
        mSourceVersion = info.version;
        if (mSize != info.size) {
            setSize(info.size);
        }

        ArrayList<MediaItem> items = info.items;
        ArrayList<Integer> change = new ArrayList<Integer>();
        if (null == items) {
            Log.i(TAG,
                    "syncUpdateContent. info.items is null. it may not have been loaded yet.");
            return change;
        }
        // Items outside the current content window are discarded, since the window may have moved
        // while the batch was loading.
        int start = Math.max(info.reloadStart, mContentStart);
        int end = Math.min(info.reloadStart + items.size(), mContentEnd);

        for (int i = start; i < end; ++i) {
            int index = i % mData.length;
            // The slot is marked as loaded at this version even when the item itself is unchanged,
            // so findDirty will not pick it again.
            mSetVersion[index] = info.version;

            MediaItem item = items.get(i - info.reloadStart);
            // A null item ends the pass early; the slots after it keep their old set version and
            // are picked up as stale on a later pass.
            if (item == null) return change;

            long itemVersion = item.getDataVersion();
            if (mItemVersion[index] != itemVersion) {
                mItemVersion[index] = itemVersion;
                mData[index] = item;
                if (i >= mActiveStart && i < mActiveEnd) {
                    change.add(i);
                }
            }

        }
        return change;
    }

    /**
     * In sync mode listeners are called on the current thread; otherwise the notification is
     * posted to the front of the main handler queue.
     */
    private void notifySizedChangedEvent(int newSize) {
        if (mIsSyncModeSupported) {
            notifySizedChanged(newSize);
        } else {
            executeFirst(new NotifySizeChanged(newSize));
        }
    }

    @Override
    public long getDataVersion() {
        return mVersion;
    }

    @Override
    public MediaObject getMediaObject(int index) {
        return get(index);
    }

    @Override
    public void registerActiveRangeProvider(int key, RangeProvider subData) {
        mActiveRangeDatas.put(key, subData);
    }

    @Override
    public void unregisterActiveRangeProvider(int key) {
        mActiveRangeDatas.remove(key);
    }

    @Override
    public int getMediaObjectHeight(int index, boolean isPortrait, int width) {
        return 0;
    }

    @Override
    public int getMediaObjectCount(int index) {
        return 0;
    }

    @Override
    public int getStartIndex() {
        return 0;
    }

    @Override
    public void setVisibleSlotMaxCount(int count) {
        mVisibleSlotMaxCount = count;
    }

    /**
     * Bypasses the cache and asks the source for the single item at this index; returns null if
     * none comes back.
     */
    @Override
    public MediaObject getMediaObjectFromSource(int index) {
        ArrayList<MediaItem> items = mSource.getMediaItem(index, 1);
        if (items.isEmpty()) {
            return null;
        }
        return items.get(0);
    }

    /**
     * One reload pass: the source version and size, the start and count of the batch to fetch, and
     * the fetched items.
     */
    private static class UpdateInfo {
        public long version;
        public int reloadStart;
        public int reloadCount;

        public int size;
        public ArrayList<MediaItem> items;
    }

    private class ReloadTask extends Thread {
        /**
         * Item count used for the very first fetch instead of the capped batch size.
         */
        private static final int INITIAL_RELOAD_COUNT = 54;

        private volatile boolean mActive = true;
        private volatile boolean mDirty = true;
        private boolean mIsLoading = false;
        private boolean mHasBeenLoaded;

        private MediaSet.Options mLoadingOptions = new MediaSet.Options();

        /**
         * Posts a loading event only when the state actually flips, so listeners get one start per
         * busy period and one finish.
         */
        private void updateLoading(boolean loading) {
            if (mIsLoading == loading)
                return;
            mIsLoading = loading;
            mMainHandler.sendEmptyMessage(loading ? MSG_LOAD_START : MSG_LOAD_FINISH);
        }

        @Override
        public void run() {
            boolean updateComplete = false;
            // Each pass reloads the source, fixes the size if the version changed, then fetches
            // and applies one batch. The thread sleeps only when no dirty signal is pending and
            // the last pass found nothing left to load.
            while (mActive) {
                synchronized (this) {
                    if (mActive && !mDirty && updateComplete) {
                        updateLoading(false);
                        Utils.waitWithoutInterrupt(this);
                        continue;
                    }
                }
                // Cleared before reloading, so a dirty signal that arrives during this pass is not
                // lost and triggers another pass.
                mDirty = false;
                updateLoading(true);

                long version = 0L;
                // Source reload and item fetches are done while holding DataManager.LOCK.
                synchronized (DataManager.LOCK) {
                    version = mSource.reload();
                }
                mVersion = version;
                if (mSourceVersion != version) {
                    int size = mSource.getMediaItemCount();
                    if (mSize != size) {
                        setSize(size);
                    }
                }
                UpdateInfo info = getSyncUpdateInfo(version);
                updateComplete = info == null;

                if (!updateComplete) {
                    if (!mHasBeenLoaded) {
                        mHasBeenLoaded = true;
                        // The first load fetches min(size, 54) items from the chosen start,
                        // whatever count findDirty computed.
                        info.reloadCount = Math.min(info.size, INITIAL_RELOAD_COUNT);
                    }
                    synchronized (DataManager.LOCK) {
                        info.items = mSource.getMediaItem(
                                info.reloadStart, info.reloadCount, mLoadingOptions);
                    }
                    ArrayList<Integer> items = syncUpdateContent(info);
                    // Change notifications run on the main handler thread, ahead of other queued
                    // messages.
                    executeFirst(new NotifyDirty(items));
                }
            }
            updateLoading(false);
        }

        /**
         * Called when the content window moves or the source reports changes; wakes the thread if
         * it is waiting.
         */
        public synchronized void notifyDirty() {
            mDirty = true;
            notifyAll();
        }

        public synchronized void terminate() {
            mActive = false;
            mLoadingOptions.requestCancel();
            notifyAll();
        }
    }

    /**
     * Carries the changed active-window indices from the reload thread to the main thread and
     * reports each one.
     */
    private class NotifyDirty implements Runnable {
        private final ArrayList<Integer> mItems;

        public NotifyDirty(ArrayList<Integer> items) {
            mItems = items;
        }

        @Override
        public void run() {
            for (int index : mItems) {
                notifyOnWindowContentChanged(index);
            }
        }
    }

    private class NotifySizeChanged implements Runnable {
        private final int mSize;

        public NotifySizeChanged(int size) {
            mSize = size;
        }

        @Override
        public void run() {
            notifySizedChanged(mSize);
        }
    }

    /**
     * Turns content-dirty callbacks from the source into a reload pass; it is registered only
     * between resume() and pause().
     */
    private class MySourceListener implements ContentListener {
        @Override
        public void onContentDirty() {
            if (mReloadTask != null)
                mReloadTask.notifyDirty();
        }
    }
}
