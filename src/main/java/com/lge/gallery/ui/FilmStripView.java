/*
 * Draws a sideways-scrolling row of a MediaSet's thumbnails with a scroll bar and grip beneath,
 * and reports taps and hovers to a listener. resume registers a content listener and counts the
 * set on the thread pool; render works out the visible slots from mScrollPosition and calls
 * updateSlots, which loads MediaItems in one batch and then each thumbnail, keeping only slots
 * within PRELOAD_SLOTS of the visible ones. Each pool result comes back through runOnMain and is
 * applied only if its future is still the current one, so cancelled or replaced work is dropped. A
 * GestureDetector and an OverScroller move mScrollPosition; pause cancels all work and frees the
 * textures.
 */
package com.lge.gallery.ui;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.common.Utils;
import com.lge.gallery.data.ContentListener;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.util.Future;
import com.lge.gallery.util.FutureListener;
import com.lge.gallery.util.ThreadPool;

import java.util.ArrayList;

/**
 * A strip of thumbnails of a media set under the photo view, with a scroll bar and its grip
 * below. The focused item (the one the photo view shows) is framed; touching a thumbnail selects
 * its item.
 */
public class FilmStripView extends GLView {
    /**
     * The only message kind the handler accepts; its obj is the Runnable to run.
     */
    private static final int MSG_RUN_OBJECT = 1;
    private static final int TYPE_MICROTHUMBNAIL = 2;
    /**
     * Slots on each side of the visible range that are loaded ahead and kept.
     */
    private static final int PRELOAD_SLOTS = 8;
    private static final int BACKGROUND_COLOR = 0xAA000000;
    private static final int BAR_COLOR = 0xFF505050;
    private static final int GRIP_COLOR = 0xFFD0D0D0;
    private static final int FOCUS_COLOR = 0xFF33B5E5;
    private static final int FOCUS_BORDER = 3;

    public interface Listener {
        /** The thumbnail at slotIndex was touched. */
        public boolean onSlotSelected(int slotIndex);

        public boolean onSlotHovered(MediaItem item);
    }

    /**
     * item comes from an items batch; texture stays null until the thumbnail bitmap arrives, and
     * task is the running thumbnail request or null.
     */
    private static class Slot {
        MediaItem item;
        BitmapTexture texture;
        Future<Bitmap> task;
    }

    private final GalleryActivity mActivity;
    private final MediaSet mMediaSet;
    private final int mTopMargin;
    private final int mMidMargin;
    private final int mBottomMargin;
    private final int mContentSize;
    private final int mThumbSize;
    private final int mBarSize;
    private final int mGripSize;
    private final int mGripWidth;

    private final SynchronizedHandler mHandler;
    private final GestureDetector mGestureDetector;
    private final OverScroller mScroller;
    private final SparseArray<Slot> mSlots = new SparseArray<Slot>();
    /**
     * Reloads the count through runOnMain while keeping the current focus index.
     */
    private final ContentListener mContentListener = new ContentListener() {
        @Override
        public void onContentDirty() {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    forceContentChanged(mFocusIndex);
                }
            });
        }
    };

    private Listener mListener;
    private UserInteractionListener mUIListener;
    private Future<Integer> mCountTask;
    private Future<ArrayList<MediaItem>> mItemsTask;
    /**
     * Start of the running items batch; the callback checks its future is mItemsTask before
     * reading this, so the value always belongs to the batch whose items arrived.
     */
    private int mItemsTaskStart;
    private int mCount;
    private int mFocusIndex;
    /**
     * Pixel offset of the strip's left edge, always kept within 0..getMaxScrollPosition().
     */
    private int mScrollPosition;
    /**
     * True from a fling until the scroller stops; render then reports the end of the interaction.
     */
    private boolean mFlinging;
    private boolean mIsActive;

    public FilmStripView(GalleryActivity activity, MediaSet mediaSet, int topMargin,
            int midMargin, int bottomMargin, int contentSize, int thumbSize, int barSize,
            int gripSize, int gripWidth) {
        mActivity = activity;
        mMediaSet = mediaSet;
        mTopMargin = topMargin;
        mMidMargin = midMargin;
        mBottomMargin = bottomMargin;
        mContentSize = contentSize;
        mThumbSize = thumbSize;
        mBarSize = barSize;
        mGripSize = gripSize;
        mGripWidth = gripWidth;
        // runOnMain sends Runnables as MSG_RUN_OBJECT messages to this handler, built on the
        // activity's GL root, which runs them; any other message kind raises an AssertionError.
        mHandler = new SynchronizedHandler(activity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what != MSG_RUN_OBJECT) throw new AssertionError(message.what);
                ((Runnable) message.obj).run();
            }
        };
        mScroller = new OverScroller(activity.getAndroidContext());
        mGestureDetector = new GestureDetector(activity.getAndroidContext(),
                new MyGestureListener(), null, true);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setUserInteractionListener(UserInteractionListener listener) {
        mUIListener = listener;
    }

    /** Frames the thumbnail of the item at index (the one shown above). */
    public void setFocusIndex(int index) {
        mFocusIndex = index;
        // Example: with cells of 100 px, index 5 starts at 500; scrolled to 0 in a 400 px view it
        // ends past 400, so it scrolls to 500 + 50 - 200 = 350, clamped to the maximum.
        int left = index * mContentSize;
        // keep the focused thumbnail on screen
        if (left < mScrollPosition || left + mContentSize > mScrollPosition + getWidth()) {
            setScrollPosition(left + mContentSize / 2 - getWidth() / 2);
        }
        invalidate();
    }

    /** Scrolls so that the item at index is in the middle. */
    public void setStartIndex(int index) {
        // Before the count is known mCount is 0, so the maximum is 0 and this clamps to 0.
        setScrollPosition(index * mContentSize + mContentSize / 2 - getWidth() / 2);
    }

    /** The set changed: counts and loads it again, with the item at index focused. */
    public void forceContentChanged(int index) {
        mFocusIndex = index;
        // Slots are cleared even while paused; the count is only reloaded while active.
        clearSlots();
        if (!mIsActive) return;
        if (mCountTask != null) mCountTask.cancel();
        mCountTask = mActivity.getThreadPool().submit(new ThreadPool.Job<Integer>() {
            @Override
            public Integer run(ThreadPool.JobContext jc) {
                // Reloading and counting run on a pool thread, not the main one.
                mMediaSet.reload();
                return mMediaSet.getMediaItemCount();
            }
        }, new FutureListener<Integer>() {
            @Override
            public void onFutureDone(final Future<Integer> future) {
                final Integer count = future.get();
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // Drops a count from a task that pause or a newer call replaced, and
                        // ignores a null count.
                        if (future != mCountTask || count == null) return;
                        mCountTask = null;
                        mCount = count;
                        // Keeps the focus inside the new count, e.g. focus 12 with 10 items
                        // becomes 9 and zero items gives 0, then scrolls it into view.
                        setFocusIndex(Math.min(mFocusIndex, Math.max(0, mCount - 1)));
                        invalidate();
                    }
                });
            }
        });
    }

    public void resume() {
        mIsActive = true;
        mMediaSet.addContentListener(mContentListener);
        // Registering before counting means a change during the count marks the content dirty
        // again.
        forceContentChanged(mFocusIndex);
    }

    public void pause() {
        mIsActive = false;
        mMediaSet.removeContentListener(mContentListener);
        if (mCountTask != null) {
            mCountTask.cancel();
            mCountTask = null;
        }
        // Cancels the items batch and every thumbnail task and recycles their textures.
        clearSlots();
    }

    public void show() {
        FadeHelper.show(this, true);
    }

    public void hide() {
        FadeHelper.hide(this);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Height is the thumbnail row plus margins and the taller of bar and grip; the width is
        // taken from the spec as given.
        int height = mTopMargin + mContentSize + mMidMargin + Math.max(mBarSize, mGripSize)
                + mBottomMargin;
        setMeasuredSize(View.MeasureSpec.getSize(widthSpec), height);
    }

    private void setScrollPosition(int position) {
        // Stopping the scroller first keeps a running fling from overwriting this position on the
        // next render.
        mScroller.forceFinished(true);
        mScrollPosition = Utils.clamp(position, 0, getMaxScrollPosition());
        invalidate();
    }

    private int getMaxScrollPosition() {
        // Example: 10 cells of 100 px in a 400 px view give 600; when all cells fit it is 0.
        return Math.max(0, mCount * mContentSize - getWidth());
    }

    private void clearSlots() {
        if (mItemsTask != null) {
            mItemsTask.cancel();
            mItemsTask = null;
        }
        for (int i = 0, n = mSlots.size(); i < n; i++) {
            Slot slot = mSlots.valueAt(i);
            if (slot.task != null) slot.task.cancel();
            if (slot.texture != null) slot.texture.recycle();
        }
        mSlots.clear();
    }

    /**
     * Every callback from a pool thread goes through here, so slot and task state is only changed
     * inside the handler.
     */
    private void runOnMain(Runnable runnable) {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_RUN_OBJECT, runnable));
    }

    // ---- drawing ----

    @Override
    protected void render(GLCanvas canvas) {
        int width = getWidth();
        canvas.fillRect(0, 0, width, getHeight(), BACKGROUND_COLOR);
        // While a fling runs, the position follows the scroller and invalidate keeps frames
        // coming.
        if (mScroller.computeScrollOffset()) {
            mScrollPosition = Utils.clamp(mScroller.getCurrX(), 0, getMaxScrollPosition());
            invalidate();
        } else if (mFlinging) {
            mFlinging = false;
            if (mUIListener != null) mUIListener.onUserInteractionEnd();
        }
        // With no items nothing more is drawn, not even the scroll bar; this also avoids dividing
        // by a zero cell size.
        if (mCount == 0 || mContentSize <= 0) return;

        // Example: scroll 250, cells of 100, width 400 gives first 2 and last min(count, 7), so
        // slots 2 to 6 including the partly shown one.
        int first = mScrollPosition / mContentSize;
        int last = Math.min(mCount, (mScrollPosition + width) / mContentSize + 1);
        updateSlots(first, last);
        // Offset that centres the square thumbnail in its cell; the focus frame uses the same
        // square.
        int inset = (mContentSize - mThumbSize) / 2;
        for (int i = first; i < last; i++) {
            int x = i * mContentSize - mScrollPosition;
            Slot slot = mSlots.get(i);
            if (slot != null && slot.texture != null) {
                int rotation = slot.item.getRotation();
                canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
                // Moving to the cell centre first makes the item's rotation turn the thumbnail
                // about its centre.
                canvas.translate(x + mContentSize / 2f, mTopMargin + mContentSize / 2f);
                if (rotation != 0) canvas.rotate(rotation, 0, 0, 1);
                slot.texture.draw(canvas, -mThumbSize / 2, -mThumbSize / 2, mThumbSize,
                        mThumbSize);
                canvas.restore();
            }
            // The focus frame is drawn even before the thumbnail loads: four FOCUS_BORDER bars
            // inside the thumbnail square.
            if (i == mFocusIndex) {
                int top = mTopMargin + inset;
                int left = x + inset;
                canvas.fillRect(left, top, mThumbSize, FOCUS_BORDER, FOCUS_COLOR);
                canvas.fillRect(left, top + mThumbSize - FOCUS_BORDER, mThumbSize,
                        FOCUS_BORDER, FOCUS_COLOR);
                canvas.fillRect(left, top, FOCUS_BORDER, mThumbSize, FOCUS_COLOR);
                canvas.fillRect(left + mThumbSize - FOCUS_BORDER, top, FOCUS_BORDER,
                        mThumbSize, FOCUS_COLOR);
            }
        }
        renderScrollBar(canvas, width);
    }

    private void renderScrollBar(GLCanvas canvas, int width) {
        int barArea = Math.max(mBarSize, mGripSize);
        int top = mTopMargin + mContentSize + mMidMargin;
        // The bar and grip are each centred vertically in an area as tall as the larger of them.
        canvas.fillRect(0, top + (barArea - mBarSize) / 2f, width, mBarSize, BAR_COLOR);
        int max = getMaxScrollPosition();
        // Example: scroll 300 of max 600, width 400 and grip 80 put the grip at 0.5 * 320 = 160;
        // with max 0 it stays at the left.
        float ratio = max == 0 ? 0f : (float) mScrollPosition / max;
        float gripLeft = ratio * (width - mGripWidth);
        canvas.fillRect(gripLeft, top + (barArea - mGripSize) / 2f, mGripWidth, mGripSize,
                GRIP_COLOR);
    }

    /** Drops the slots far from the shown ones and loads the items and thumbnails near them. */
    private void updateSlots(int first, int last) {
        // Example: visible 2 to 7 of 20 items keeps and loads slots 0 to 14.
        int start = Math.max(0, first - PRELOAD_SLOTS);
        int end = Math.min(mCount, last + PRELOAD_SLOTS);
        // Walks backwards because removeAt shifts the entries after the removed one.
        for (int i = mSlots.size() - 1; i >= 0; i--) {
            int index = mSlots.keyAt(i);
            if (index < start || index >= end) {
                Slot slot = mSlots.valueAt(i);
                if (slot.task != null) slot.task.cancel();
                if (slot.texture != null) slot.texture.recycle();
                mSlots.removeAt(i);
            }
        }
        // First index without a slot; one batch runs from there to end, and gaps after a filled
        // slot are picked up on a later frame.
        int missing = -1;
        for (int i = start; i < end; i++) {
            Slot slot = mSlots.get(i);
            if (slot == null) {
                if (missing < 0) missing = i;
            } else if (slot.texture == null && slot.task == null) {
                requestThumbnail(i, slot);
            }
        }
        // Only one items batch runs at a time; the invalidate after it lands brings another
        // render, which requests the rest.
        if (missing >= 0 && mItemsTask == null) requestItems(missing, end - missing);
    }

    private void requestItems(final int start, final int count) {
        mItemsTaskStart = start;
        mItemsTask = mActivity.getThreadPool().submit(new ThreadPool.Job<ArrayList<MediaItem>>() {
            @Override
            public ArrayList<MediaItem> run(ThreadPool.JobContext jc) {
                return mMediaSet.getMediaItem(start, count);
            }
        }, new FutureListener<ArrayList<MediaItem>>() {
            @Override
            public void onFutureDone(final Future<ArrayList<MediaItem>> future) {
                final ArrayList<MediaItem> items = future.get();
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (future != mItemsTask) return;
                        mItemsTask = null;
                        if (items == null) return;
                        for (int i = 0, n = items.size(); i < n; i++) {
                            // Slots that already exist keep their item, texture and task; the loop
                            // follows the returned list's length.
                            if (mSlots.get(mItemsTaskStart + i) != null) continue;
                            Slot slot = new Slot();
                            slot.item = items.get(i);
                            mSlots.put(mItemsTaskStart + i, slot);
                        }
                        invalidate();
                    }
                });
            }
        });
    }

    private void requestThumbnail(final int index, final Slot slot) {
        // A slot without an item gets no request and stays blank.
        if (slot.item == null) return;
        slot.task = mActivity.getThreadPool().submit(slot.item.requestImage(TYPE_MICROTHUMBNAIL),
                new FutureListener<Bitmap>() {
                    @Override
                    public void onFutureDone(final Future<Bitmap> future) {
                        final Bitmap bitmap = future.get();
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // The bitmap belongs to a slot that was dropped, cleared or given
                                // a newer task, so it is recycled instead of shown.
                                if (mSlots.get(index) != slot || slot.task != future) {
                                    if (bitmap != null) bitmap.recycle();
                                    return;
                                }
                                slot.task = null;
                                // A null bitmap leaves both texture and task null, so the next
                                // updateSlots requests the thumbnail again.
                                if (bitmap != null) slot.texture = new BitmapTexture(bitmap);
                                invalidate();
                            }
                        });
                    }
                });
    }

    // ---- touch ----

    private int getSlotIndex(float x) {
        // Example: x 130 with scroll 250 and cells of 100 gives 3; a negative x or a cell past the
        // last item gives -1.
        int index = (int) (x + mScrollPosition) / mContentSize;
        return (x < 0 || index >= mCount) ? -1 : index;
    }

    @Override
    protected boolean onTouch(MotionEvent event) {
        int action = event.getActionMasked();
        // Begin is reported on down; end on up or cancel, unless the gesture detector just started
        // a fling, in which case render reports it when the scroller stops.
        if (action == MotionEvent.ACTION_DOWN && mUIListener != null) {
            mUIListener.onUserInteractionBegin();
        }
        mGestureDetector.onTouchEvent(event);
        // The detector has already handled this event, so a fling from this up has set mFlinging
        // before the check.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && !mFlinging && mUIListener != null) {
            mUIListener.onUserInteractionEnd();
        }
        return true;
    }

    @Override
    protected boolean onHoverEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_HOVER_ENTER || action == MotionEvent.ACTION_HOVER_MOVE) {
            // An index of -1 finds no slot, so the listener is not called.
            Slot slot = mSlots.get(getSlotIndex(event.getX()));
            if (slot != null && slot.item != null && mListener != null) {
                return mListener.onSlotHovered(slot.item);
            }
        }
        return false;
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops a running fling so the finger takes over at the current position.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            // The detector's dx is the previous x minus the current one, so moving the finger left
            // adds to the scroll position.
            mScrollPosition = Utils.clamp(Math.round(mScrollPosition + dx), 0,
                    getMaxScrollPosition());
            if (mUIListener != null) mUIListener.onUserInteraction();
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            // Velocity is negated for the same reason as in onScroll; the fling is bounded to
            // 0..max with no overscroll.
            mScroller.fling(mScrollPosition, 0, Math.round(-velocityX), 0, 0,
                    getMaxScrollPosition(), 0, 0);
            mFlinging = true;
            invalidate();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int index = getSlotIndex(e.getX());
            if (mUIListener != null) mUIListener.onUserInteraction();
            if (index >= 0 && mListener != null) {
                // The frame moves to the tapped item at once, before the listener is told; the
                // strip does not scroll.
                mFocusIndex = index;
                mListener.onSlotSelected(index);
                invalidate();
            }
            return true;
        }
    }
}
