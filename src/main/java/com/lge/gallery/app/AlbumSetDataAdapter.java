/*
 * Caches album sets for a scrolling album grid in fixed-size ring buffers, filled by a background
 * ReloadTask thread. setActiveWindow, or the union of registered range providers when sub-adapters
 * exist, picks the visible range, and a wider content window centred on it picks which slots stay
 * cached. The thread reloads the source and finds slots whose stored version differs from the
 * source version, checking active slots first. It loads up to MAX_LOAD_COUNT sets with their
 * covers and counts under DataManager.LOCK, writes them into the buffers, then posts listener
 * notifications to the main handler and waits for them. resume must run before loading starts, and
 * pause stops the thread.
 */
package com.lge.gallery.app;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.common.Utils;
import com.lge.gallery.contentmanager.ThreadPriorityManager;
import com.lge.gallery.data.ContentListener;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.RangeProvider;
import com.lge.gallery.performance.TestManager;
import com.lge.gallery.ui.AlbumSetViewModel;
import com.lge.gallery.ui.ModelListener;
import com.lge.gallery.ui.SynchronizedHandler;
import com.lge.gallery.util.GalleryUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Each cache array maps an absolute index to slot index % cacheSize, so only the content window
 * (at most cacheSize entries) is held at once.
 */
public class AlbumSetDataAdapter implements AlbumSetViewModel {
    private static final String TAG = "AlbumSetDataAdapter";

    private static final int MIN_LOAD_COUNT = 4;
    private static final int MAX_LOAD_COUNT = 5;

    private static final int MSG_LOAD_START = 1;
    private static final int MSG_LOAD_FINISH = 2;
    private static final int MSG_RUN_OBJECT = 3;

    private static final int INDEX_NONE = -1;

    public static final int INVALID_COUNT = -1;
    private static final int NOT_INITIALIZED = -1;

    private final MediaSet mSource;
    private final MediaSet mData[];
    private final MediaItem mCoverData[][];
    private final int mItemCountData[];
    /**
     * Source version last written into each slot; a slot is dirty while this differs from the
     * current reload version.
     */
    private final long mSetVersion[];
    /**
     * Data version of the set held in each slot, used to skip replacing a slot whose set has not
     * changed.
     */
    private final long mItemVersion[];
    private final Handler mMainHandler;
    private int mSize;

    private int mActiveStart = 0;
    private int mActiveEnd = 0;

    private int mContentStart = 0;
    private int mContentEnd = 0;

    /**
     * Starts as NOT_INITIALIZED so the first reload's version always differs and triggers a size
     * refresh.
     */
    private long mSourceVersion = NOT_INITIALIZED;

    private LoadingListener mLoadingListener;
    private ReloadTask mReloadTask;

    private int mPrevActiveStart = NOT_INITIALIZED;
    private int mPrevActiveEnd = NOT_INITIALIZED;

    private final MySourceListener mSourceListener = new MySourceListener();
    private ModelListener mModelListener;
    private HashMap<Integer, LimitedAlbumSetDataAdapter> mSubDataAdapterList = new HashMap<Integer, LimitedAlbumSetDataAdapter>();
    private HashMap<Integer, RangeProvider> mActiveRangeDatas = new HashMap<Integer, RangeProvider>();
    private int mVisibleSlotMaxCount;
    private long mVersion = 0;

    /**
     * Set when a size change arrives while no reload task exists, so the next reload pass still
     * notifies listeners.
     */
    private boolean mNeedToNotifySize;
    private boolean mIsActive;
    private final boolean mUseBulkLoadingMode;

    public AlbumSetDataAdapter(GalleryActivity activity, MediaSet albumSet, int cacheSize,
            boolean useBulkLoadingMode) {
        // Dispatches loading start and finish callbacks and runs Runnables (FutureTasks) posted by
        // executeAndTimedWait.
        mMainHandler = new SynchronizedHandler(activity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_LOAD_START: {
                        if (mLoadingListener != null)
                            mLoadingListener.onLoadingStarted();
                        break;
                    }
                    case MSG_LOAD_FINISH: {
                        if (mLoadingListener != null)
                            mLoadingListener.onLoadingFinished();
                        break;
                    }
                    case MSG_RUN_OBJECT:
                        ((Runnable) message.obj).run();
                        break;
                }
            }
        };

        mSource = Utils.checkNotNull(albumSet);
        mCoverData = new MediaItem[cacheSize][];
        mItemCountData = new int[cacheSize];
        mData = new MediaSet[cacheSize];
        mItemVersion = new long[cacheSize];
        mSetVersion = new long[cacheSize];
        // Filling both version arrays with -1 makes every slot dirty until the reload task first
        // writes it.
        Arrays.fill(mItemVersion, -1L);
        Arrays.fill(mSetVersion, -1L);
        mUseBulkLoadingMode = useBulkLoadingMode;
    }

    public AlbumSetDataAdapter(GalleryActivity activity, MediaSet albumSet, int cacheSize) {
        this(activity, albumSet, cacheSize, false);
    }

    @Override
    public LimitedAlbumSetDataAdapter getSubDataAdapter(int start, int end) {
        // Adapters are keyed by their (start, end) pair, so asking again for the same range reuses
        // the adapter after reinitialising it.
        int key = GalleryUtils.getIndexHashKey(start, end);
        LimitedAlbumSetDataAdapter adapter = mSubDataAdapterList.get(key);

        if (adapter != null) {
            adapter.initializ();
            Log.d(TAG, "SubAdapter is recycled : start = " + start + ", end = " + end + ", key = "
                    + key);
        } else {
            adapter = new LimitedAlbumSetDataAdapter(this, start, end);
            mSubDataAdapterList.put(key, adapter);
        }
        return adapter;
    }

    @Override
    public void removeSubDataAdapter(int start, int end) {
        int key = GalleryUtils.getIndexHashKey(start, end);
        mSubDataAdapterList.remove(key);
        // The range provider is removed under the same key as the adapter.
        mActiveRangeDatas.remove(key);
    }

    @Override
    public synchronized void setModelListener(ModelListener listener) {
        mModelListener = listener;
    }

    private void notifyOnWindowContentChanged(int index) {
        for (LimitedAlbumSetDataAdapter adapter : mSubDataAdapterList.values()) {
            ModelListener listener = adapter.getModelListener();
            if (listener != null)
                listener.onWindowContentChanged(index);
        }
        if (mModelListener != null)
            mModelListener.onWindowContentChanged(index);
    }

    private void notifyOnSizeChanged(int size) {
        ModelListener listener = null;
        if (mModelListener != null) {
            mModelListener.onSizeChanged(size);
        }

        // Each sub-adapter's listener receives that adapter's own size rather than the total.
        for (LimitedAlbumSetDataAdapter adapter : mSubDataAdapterList.values()) {
            listener = adapter.getModelListener();
            if (listener != null) {
                Log.d(TAG, "notify size changed. : total = " + size + ", sub = " + adapter.size());
                listener.onSizeChanged(adapter.size());
            }
        }
    }

    /**
     * True only when every attached listener, main and sub-adapter, confirms it has seen this
     * size; with no listeners it is true.
     */
    private synchronized boolean querySizeChangeNotified(int size) {
        boolean ret = true;
        if (mModelListener != null) {
            ret &= mModelListener.ensureSizeChangedNotified(size);
        }
        for (LimitedAlbumSetDataAdapter adapter : mSubDataAdapterList.values()) {
            ModelListener listener = adapter.getModelListener();
            if (listener != null) {
                ret &= listener.ensureSizeChangedNotified(adapter.size());
            }
        }
        return ret;
    }

    /**
     * Takes the union of all registered providers' ranges, using the smallest start and largest
     * end, after saving the old window for the comparison in setActiveWindow. For example,
     * providers [3, 8) and [6, 12) give [3, 12), with the end then capped at mSize. With no
     * providers the window becomes [0, 0).
     */
    private void calculateActiveWindowChanged() {
        mPrevActiveStart = mActiveStart;
        mPrevActiveEnd = mActiveEnd;

        int start = -1;
        int end = -1;
        int tempStart;
        int tempEnd;
        RangeProvider provider;
        for (Entry<Integer, RangeProvider> entry : mActiveRangeDatas.entrySet()) {
            provider = entry.getValue();
            tempStart = provider.getActiveStart();
            tempEnd = provider.getActiveEnd();

            if (start == -1)
                start = tempStart;
            else {
                if (start > tempStart)
                    start = tempStart;
            }

            if (end == -1)
                end = tempEnd;
            else {
                if (end < tempEnd)
                    end = tempEnd;
            }
        }

        if (start < 0) {
            end = start = 0;
        }
        mActiveStart = start;
        mActiveEnd = Math.min(end, mSize);
    }

    @Override
    public void pause() {
        if (mIsActive) {
            if (mReloadTask != null) {
                // interrupt also calls stopReload on the source, so a reload in progress can end
                // early before terminate lets the loop exit.
                mReloadTask.interrupt();
                mReloadTask.terminate();
                mReloadTask = null;
            }
            mSource.removeContentListener(mSourceListener);
            mIsActive = false;
        }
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
    public MediaSet getMediaSet(int index) {
        if (index < mActiveStart && index >= mActiveEnd) {
            throw new IllegalArgumentException(String.format("%s not in (%s, %s)", index,
                    mActiveStart, mActiveEnd));
        }

        // The index is mapped into the ring buffer; the slot holds data only while the index lies
        // inside the content window.
        return mData[index % mData.length];
    }

    @Override
    public MediaItem[] getCoverItems(int index) {
        if (index < mActiveStart && index >= mActiveEnd) {
            throw new IllegalArgumentException(String.format("%s not in (%s, %s)", index,
                    mActiveStart, mActiveEnd));
        }

        MediaItem items[] = mCoverData[index % mCoverData.length];
        // A slot that has not loaded yet, or was cleared, yields a shared empty array rather than
        // null.
        return (items == null) ? EMPTY_MEDIA_ITEMS : items;
    }

    @Override
    public int getMediaItemCount(int index) {
        if (index < mActiveStart && index >= mActiveEnd) {
            throw new IllegalArgumentException(String.format("%s not in (%s, %s)", index,
                    mActiveStart, mActiveEnd));
        }

        return mItemCountData[index % mItemCountData.length];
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
        return index >= mActiveStart && index < mActiveEnd;
    }

    @Override
    public int size() {
        return mSize;
    }

    /**
     * Resetting the versions to -1 makes the slot dirty again if it re-enters the content window.
     */
    private void clearSlot(int slotIndex) {
        mData[slotIndex] = null;
        mCoverData[slotIndex] = null;
        mItemCountData[slotIndex] = INVALID_COUNT;
        mItemVersion[slotIndex] = -1L;
        mSetVersion[slotIndex] = -1L;
    }

    /**
     * Clears the slots that leave the cache, then wakes the reload task to fill the new range. For
     * example, old [0, 10) and new [5, 15) clear 0 to 4, while old [0, 10) and new [20, 30) clear
     * all of 0 to 9.
     */
    private void setContentWindow(int contentStart, int contentEnd) {
        if (contentStart == mContentStart && contentEnd == mContentEnd)
            return;
        MediaItem[][] data = mCoverData;
        int n = data.length;

        int start = mContentStart;
        int end = mContentEnd;

        mContentStart = contentStart;
        mContentEnd = contentEnd;

        // 1. If the new range does not overlap the old range, then clear
        // the old range.
        // 2. If the new range overlaps with the old range, then clear the
        // old range minus the new range.
        if (contentStart >= end || start >= contentEnd) {
            for (int i = start; i < end; ++i) {
                clearSlot(i % n);
            }
        } else {
            for (int i = start; i < contentStart; ++i) {
                clearSlot(i % n);
            }
            for (int i = contentEnd, e = end; i < e; ++i) {
                clearSlot(i % n);
            }
        }

        if (mReloadTask != null)
            mReloadTask.notifyDirty();
    }

    @Override
    public synchronized void setActiveWindow(int start, int end) {
        // With sub-adapters the passed start and end are ignored and the window comes from the
        // registered range providers.
        boolean usingSubAdapter = (mSubDataAdapterList.size() != 0);
        if (usingSubAdapter)
            calculateActiveWindowChanged();
        // The previous-window fields are written only by calculateActiveWindowChanged, so this
        // early return compares against the last computed union.
        if (mPrevActiveStart == mActiveStart && mPrevActiveEnd == mActiveEnd)
            return;

        int size = mSize;

        if (!usingSubAdapter) {
            // Clamps the requested range to [0, size] with end never below start. For example,
            // size 10 with (8, 15) becomes (8, 10), and (12, 15) becomes (10, 10).
            int adjStart = Utils.clamp(start, 0, size);
            int adjEnd = Math.min(size, Math.max(start, end));

            if (start != adjStart || end != adjEnd) {
                Log.w(TAG, "Range is adjusted. Check a layout.");
                start = adjStart;
                end = adjEnd;
            }
            mActiveStart = start;
            mActiveEnd = end;
        } else {
            start = mActiveStart;
            end = mActiveEnd;
        }

        Utils.assertTrue(start <= end && (end - start) <= mCoverData.length
                && end <= size,
                "start = %s, end = %s, length = %s, size = %s", start, end, mCoverData.length,
                size);

        // Update the content window.
        int maxDiff = Math.max(MIN_LOAD_COUNT, mVisibleSlotMaxCount);

        int length = mCoverData.length;
        // The content window is centred on the active range and spans cacheSize slots, shifted to
        // stay inside [0, size]. With cache 32, active [40, 50) and size 100: centre 45, start
        // clamp(29, 0, 68) = 29, end 61. It moves only when the old window fails to cover the
        // active range or its start would shift by more than maxDiff, which avoids reshuffling on
        // small scrolls.
        if (start != end) {
            int contentStart = Utils.clamp((start + end) / 2 - length / 2, 0,
                    Math.max(0, size - length));
            int contentEnd = Math.min(contentStart + length, size);
            if (mContentStart > start || mContentEnd < end
                    || Math.abs(contentStart - mContentStart) > maxDiff) {
                setContentWindow(contentStart, contentEnd);
            }
        }
    }

    @Override
    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    /**
     * Runs the task on the main handler thread and blocks the caller for its result. A barrier
     * posts it at the front of the queue, otherwise it joins the queue in order. A waitingTime of
     * 0 waits with no limit. On timeout or interrupt the result is null, but the task is not
     * cancelled and still runs later. A task failure is rethrown as RuntimeException.
     */
    private <T> T executeAndTimedWait(Callable<T> task, long waitingTime, boolean barrier) {
        FutureTask<T> future = new FutureTask<T>(task);
        if (barrier)
            mMainHandler.postAtFrontOfQueue(future);
        else
            mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_RUN_OBJECT, future));
        T result = null;
        try {
            if (waitingTime == 0)
                result = future.get();
            else
                result = future.get(waitingTime, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // ignore
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        } catch (TimeoutException e) {
            // ignore.
        }

        return result;
    }

    private static final long WAIT_TIME_IN_MILLIS = 30;

    /**
     * Describes one load step: the version being synced, the first dirty index and how many sets
     * to load from it, a size snapshot, and the loaded data in arrays indexed from index.
     */
    private static class UpdateInfo {
        public long version;
        public int index;
        public int count;
        public int size;
        public MediaItem itemCovers[][];
        public int itemCount[];
        public ArrayList<MediaSet> items;
    }

    private class NotifySizeChanged implements Callable<Void> {
        private final int mSize;

        public NotifySizeChanged(int size) {
            mSize = size;
        }

        @Override
        public Void call() throws Exception {
            notifyOnSizeChanged(mSize);
            return null;
        }
    }

    private class NotifyDirty implements Callable<Void> {
        private final ArrayList<Integer> mList;

        public NotifyDirty(ArrayList<Integer> dirtyWindows) {
            mList = dirtyWindows;
        }

        @Override
        public Void call() throws Exception {
            for (int windowIndex : mList) {
                notifyOnWindowContentChanged(windowIndex);
            }
            return null;
        }
    }

    private class MySourceListener implements ContentListener {
        @Override
        public void onContentDirty() {
            // A change in the source only marks the reload task dirty; the thread does the reload
            // itself.
            mReloadTask.notifyDirty();
        }
    }

    /**
     * Finds the first index in [start, end), capped at the snapshot size, whose slot version
     * differs from info.version. Bulk mode loads up to MAX_LOAD_COUNT from there, never past end:
     * for example i = 9 and end = 12 give count 3. Otherwise count is 1. info.index is reset to -1
     * on each call.
     */
    private boolean findDirty(UpdateInfo info, int start, int end) {
        start = Math.min(start, info.size);
        end = Math.min(end, info.size);

        long[] setVersion = mSetVersion;
        info.index = -1;

        for (int i = start; i < end; ++i) {
            if (setVersion[i % setVersion.length] != info.version) {
                info.index = i;
                info.count = mUseBulkLoadingMode ? Math.min(MAX_LOAD_COUNT, end - i) : 1;
                return true;
            }
        }
        return false;
    }

    /**
     * Active slots are searched first, then the cached part before the active range, then the part
     * after it. Null means nothing is left to do: no dirty slot, the source version is already
     * recorded and every listener has the current size.
     */
    private UpdateInfo getSyncUpdateInfo(long version) {
        UpdateInfo info = new UpdateInfo();
        info.version = version;
        info.size = mSize;

        if (!findDirty(info, mActiveStart, mActiveEnd)
                && !findDirty(info, mContentStart, mActiveStart)
                && !findDirty(info, mActiveEnd, mContentEnd)
                && info.index == INDEX_NONE
                && mSourceVersion == version
                && querySizeChangeNotified(mSize)) {
            info = null;
        }
        return info;
    }

    /**
     * Runs on the reload thread while building the NotifyDirty task, and returns the active
     * indexes whose data changed. It records the version and pushes the size first. Only the
     * overlap of the loaded range with the content window is written: index 30 with 5 sets and
     * content [32, 64) writes 32 to 34. Every written slot gets the new version stamp, but its
     * set, covers and count are replaced only when the set's data version changed.
     */
    private ArrayList<Integer> getSyncUpdateContent(UpdateInfo info) {
        ArrayList<Integer> dirtyWindows = new ArrayList<Integer>();
        if (mReloadTask == null)
            return dirtyWindows;
        if (info == null)
            return dirtyWindows;

        mSourceVersion = info.version;
        updateAndNotifySize(info.size, true);
        ArrayList<MediaSet> items = info.items;
        if (items.isEmpty())
            return dirtyWindows;

        int start = Math.max(info.index, mContentStart);
        int end = Math.min(info.index + items.size(), mContentEnd);

        for (int i = start; i < end; ++i) {
            int index = i % mCoverData.length;
            mSetVersion[index] = info.version;
            MediaSet set = items.get(i - info.index);
            // A null set ends the update; the remaining slots keep their old version and are found
            // dirty on a later pass.
            if (set == null)
                return dirtyWindows;
            long itemVersion = set.getDataVersion();
            if (mItemVersion[index] != itemVersion) {
                mItemVersion[index] = itemVersion;
                mData[index] = set;
                mCoverData[index] = info.itemCovers[i - info.index];
                mItemCountData[index] = info.itemCount[i - info.index];

                if (i >= mActiveStart && i < mActiveEnd) {
                    dirtyWindows.add(i);
                }
            }
        }

        return dirtyWindows;
    }

    private static final MediaItem[] EMPTY_MEDIA_ITEMS = new MediaItem[0];

    /**
     * Sets that support focusing sub-items get one cover per contained item; all other sets get
     * their single cover, or an empty array when there is none.
     */
    private MediaItem[] getCovers(MediaSet set) {
        int focusCount;
        if (set.isSupportedFocusingSubItem())
            focusCount = set.getMediaItemCount();
        else
            focusCount = 1;

        MediaItem items[];
        if (focusCount == 1) {
            MediaItem cover = set.getCoverMediaItem();
            items = (cover == null) ? new MediaItem[0] : new MediaItem[] {
                    cover
            };
        } else {
            items = set.getCoverItems(focusCount).toArray(new MediaItem[focusCount]);
        }

        return items;
    }

    /**
     * Loops until terminated. Each pass reloads the source, refreshes the size, loads one dirty
     * batch and hands it to the main handler. It sleeps only after a pass found nothing to do and
     * no dirty signal has arrived since.
     */
    private class ReloadTask extends Thread {
        private volatile boolean mActive = true;
        private volatile boolean mDirty = true;
        /**
         * Tracks the last loading state reported, so start and finish messages are sent only on
         * changes.
         */
        private volatile boolean mIsLoading = false;

        private void updateLoading(boolean loading) {
            if (mIsLoading == loading)
                return;
            mIsLoading = loading;
            mMainHandler.sendEmptyMessage(loading ? MSG_LOAD_START : MSG_LOAD_FINISH);
        }

        @Override
        public void run() {
            TestManager.getTestBot().addCurrent("reload-task-started");
            boolean updateComplete = false;
            while (mActive) {
                synchronized (this) {
                    if (mActive && !mDirty && updateComplete) {
                        if (!mUseBulkLoadingMode)
                            ThreadPriorityManager.requestNormalPriority();

                        updateLoading(false);
                        Utils.waitWithoutInterrupt(this);
                        continue;
                    } else {
                        if (!mUseBulkLoadingMode)
                            ThreadPriorityManager.requestMaxPriority();
                    }
                }
                // The flag is cleared before reloading, so a notifyDirty that arrives mid-pass
                // causes another pass instead of being lost.
                mDirty = false;
                updateLoading(true);

                long version;
                synchronized (DataManager.LOCK) {
                    version = mSource.reload();
                }

                mVersion = version;
                // The size is fetched again when the source version moved or a notification is
                // still pending from a paused period; this call notifies listeners directly on
                // this thread.
                if (version != mSourceVersion || mNeedToNotifySize) {
                    updateAndNotifySize(mSource.getSubMediaSetCount(), false);
                }

                UpdateInfo info = getSyncUpdateInfo(version);
                updateComplete = info == null;

                if (updateComplete)
                    continue;

                if (info.index >= info.size) {
                    continue;
                }

                TestManager.getTestBot().startIteration("[Data] Load album item");
                ArrayList<MediaSet> items = new ArrayList<MediaSet>();
                info.itemCovers = new MediaItem[info.count][];
                info.itemCount = new int[info.count];
                synchronized (DataManager.LOCK) {
                    int start = info.index;
                    int end = start + info.count;
                    MediaSet set = null;
                    for (int i = start, j = 0; i < end; i++, j++) {
                        set = mSource.getSubMediaSet(i);
                        info.itemCovers[j] = getCovers(set);
                        info.itemCount[j] = set.getMediaItemCount();
                        items.add(set);
                    }
                }
                info.items = items;
                TestManager.getTestBot().endIteration("[Data] Load album item");

                // Bulk mode jumps the queue and waits until listeners are notified. Otherwise the
                // thread waits at most WAIT_TIME_IN_MILLIS before loading the next batch.
                if (mUseBulkLoadingMode)
                    executeAndTimedWait(new NotifyDirty(getSyncUpdateContent(info)), 0, true);
                else
                    executeAndTimedWait(new NotifyDirty(getSyncUpdateContent(info)),
                            WAIT_TIME_IN_MILLIS, false);
            }
            updateLoading(false);
        }

        public synchronized void notifyDirty() {
            mDirty = true;
            notifyAll();
        }

        public synchronized void terminate() {
            mActive = false;
            notifyAll();
        }

        @Override
        public void interrupt() {
            super.interrupt();
            mSource.stopReload();
        }
    }

    /**
     * Notifies when the size changed or some listener has not yet confirmed it. With callback the
     * notification runs on the main handler and the caller waits; otherwise it runs on the calling
     * thread. The content and active ends are then cut to the new size. With no reload task the
     * need is only remembered in mNeedToNotifySize.
     */
    private void updateAndNotifySize(int size, boolean callback) {
        boolean needNotify = false;
        needNotify = (mSize != size);
        needNotify = needNotify || !querySizeChangeNotified(size);
        mSize = size;

        if (mReloadTask != null) {
            if (mNeedToNotifySize || needNotify) {
                if (callback)
                    executeAndTimedWait(new NotifySizeChanged(size), 0, false);
                else
                    notifyOnSizeChanged(size);

                if (mContentEnd > mSize) {
                    mContentEnd = mSize;
                }
                if (mActiveEnd > mSize) {
                    mActiveEnd = mSize;
                }

                mNeedToNotifySize = false;
            }
        } else {
            mNeedToNotifySize = needNotify;
        }
    }

    @Override
    public MediaObject getMediaObject(int index) {
        return getMediaSet(index);
    }

    @Override
    public void registerActiveRangeProvider(int index, RangeProvider adapter) {
        mActiveRangeDatas.put(index, adapter);
    }

    @Override
    public void unregisterActiveRangeProvider(int index) {
        mActiveRangeDatas.remove(index);
    }

    @Override
    public long getDataVersion() {
        return mVersion;
    }

    @Override
    public int getStartIndex() {
        return 0;
    }

    @Override
    public int getMediaObjectHeight(int index, boolean isPortrait, int width) {
        return mSource.getSubMediaSetHeight(index, isPortrait, width);
    }

    @Override
    public int getMediaObjectCount(int index) {
        return mSource.getSubMediaSetItemCount(index);
    }

    @Override
    public MediaSet getSource() {
        return mSource;
    }

    @Override
    public MediaObject getMediaObjectFromSource(int index) {
        // Queries the source directly, bypassing the cache; indexes at or past the current size
        // give null.
        return index >= mSize ? null : mSource.getSubMediaSet(index);
    }

    @Override
    public void setVisibleSlotMaxCount(int count) {
        mVisibleSlotMaxCount = count;
    }

    @Override
    public MediaItem get(int index) {
        return null;
    }
}
