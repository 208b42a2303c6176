/*
 * Base for adapters that expose the inclusive slice [mStartIndex, mEndIndex] of a parent model as
 * a model that starts at 0; subclasses supply getParentSize. The range is fixed at construction.
 * setActiveWindow turns a local window into parent coordinates, and calculateSize clamps the
 * parent's size to the slice. mListenerAdapter turns parent change notifications into local
 * indexes and drops those outside the slice.
 */
package com.lge.gallery.app;

import android.util.Log;

import com.lge.gallery.data.RangeProvider;
import com.lge.gallery.ui.DataModelEx;
import com.lge.gallery.ui.ModelListener;
import com.lge.gallery.util.GalleryUtils;

public abstract class LimitedDataAdapter implements DataModelEx, RangeProvider{
    private static final String TAG = "LimitedDataAdapter";
    /**
     * As a start, INFINITE means 0; as an end, it means the slice has no upper bound.
     */
    public static final int INFINITE = -1;
    public static final int NOT_INIT = -1;

    protected int mActiveStart = NOT_INIT;
    protected int mActiveEnd = NOT_INIT;

    protected final int mStartIndex;
    protected final int mEndIndex;
    /**
     * Key from GalleryUtils.getIndexHashKey(start, end), which subclasses use to register with and
     * unregister from the parent.
     */
    protected final int mHashKey;
    protected boolean mIsEndLimited;
    protected boolean mIsInitialized;

    protected ModelListener mListener;

    public LimitedDataAdapter(int startindex, int endIndex) {
        // For example, (INFINITE, 20) gives start 0 and end 20 with mIsEndLimited true, while (10,
        // INFINITE) leaves the end unbounded.
        mStartIndex = startindex == INFINITE ? 0 : startindex;
        mEndIndex = endIndex;

        if(endIndex != INFINITE) {
            mIsEndLimited = true;
        }

        mHashKey = GalleryUtils.getIndexHashKey(mStartIndex, mEndIndex);
    }

    @Override
    public int getStartIndex() {
        return mStartIndex;
    }

    public void initializ() {
        // Resets the window to NOT_INIT; isValid then stays false until setActiveWindow runs
        // again.
        mActiveStart = NOT_INIT;
        mActiveEnd = NOT_INIT;
    }

    @Override
    public void setActiveWindow(int start, int end) {
        // When the parent has no item at or after mStartIndex, the window becomes NOT_INIT.
        // Otherwise it is shifted: start 10 and window (0, 5) give (10, 15), and the end is not
        // clamped to mEndIndex.
        if(getParentSize() <= mStartIndex) {
            mActiveStart = NOT_INIT;
            mActiveEnd = NOT_INIT;
        } else {
            mActiveStart = mStartIndex + start;
            mActiveEnd = mStartIndex + end;
        }

        mIsInitialized = true;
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
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void setLoadingListener(LoadingListener listener) {
    }

    @Override
    public void setModelListener(ModelListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isActive(int index) {
        // The end is inclusive: start 10 and end 20 give lastIndex 10, so local indexes 0 to 10
        // (11 items) are active. An unbounded end accepts any non-negative index.
        int lastIndex = mEndIndex == LimitedDataAdapter.INFINITE ? LimitedDataAdapter.INFINITE : mEndIndex - mStartIndex;
        return (index >= 0) && (lastIndex == LimitedDataAdapter.INFINITE || index <= lastIndex) ? true: false;
    }

    public ModelListener getModelListener() {
        // Returns the translating wrapper, meant to be registered with the parent, not the
        // downstream mListener.
        return mListenerAdapter;
    }

    protected ModelListener mListenerAdapter = new ModelListener() {
        @Override
        public void onWindowContentChanged(int index) {
            ModelListener listener = mListener;
            // Parent index 25 with start 10 and end 30 is reported as 15; an index below the start
            // or past a limited end is dropped.
            if(listener != null && index >= mStartIndex
                    && (!mIsEndLimited || index <= mEndIndex) ) {
                listener.onWindowContentChanged(index - mStartIndex);
            }
        }

        @Override
        public void onSizeChanged(int size) {
            ModelListener listener = mListener;
            if(listener != null) {
                // The size is passed through unchanged, without subtracting mStartIndex.
                listener.onSizeChanged(size);
            }
        }

        @Override
        public boolean ensureSizeChangedNotified(int size) {
            ModelListener listener = mListener;
            return listener != null ? listener.ensureSizeChangedNotified(size) : false;
        }
    };

    /**
     * Valid only after setActiveWindow has run and left an ordered window that is not NOT_INIT.
     */
    public boolean isValid() {
        return mIsInitialized
                &&mActiveStart != NOT_INIT
                && mActiveEnd != NOT_INIT
                && mActiveStart <= mActiveEnd;
    }

    /**
     * Example with start 10 and end 20: a parent of 50 is clamped to 21, giving 11; a parent of 15
     * gives 5; a parent of 8 gives 0. With no end limit, a parent of 50 gives 40.
     */
    protected int calculateSize() {
        int parentSize = getParentSize();
        int size = 0;
        if(parentSize <= mStartIndex) {
            Log.d(TAG, "No item for me.");
        } else if(mIsEndLimited) {
            // Clamp the parent size to the end of this adapter's range.
            parentSize = parentSize > mEndIndex ? mEndIndex + 1 : parentSize;

            size = Math.max(parentSize - mStartIndex, 0);
        } else {
            size = parentSize - mStartIndex;
        }

        return size;
    }

    @Override
    public void registerActiveRangeProvider(int hashKey, RangeProvider adapter) {
    }

    @Override
    public void unregisterActiveRangeProvider(int hashKey) {

    }

    /**
     * Size of the whole parent model, which calculateSize and setActiveWindow compare against
     * mStartIndex.
     */
    protected abstract int getParentSize();
}
