/*
 * Draws a horizontal progress bar for a sequence of frames and lets the user drag a handle along
 * it to pick a frame. An optional "current/total" counter sits at the right end. Callers push the
 * position in through setContentPosition, which maps a zero-based index onto a pixel range. Touch
 * events run the other way: the touched x is mapped back to an index, which is reported through
 * Listener. The bar bounds depend on view width, margins, handle width and the reserved counter
 * width, so they are recomputed on layout and on each position update.
 */
package com.lge.gallery.burstshot;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;

import com.lge.gallery.R;
import com.lge.gallery.common.Utils;
import com.lge.gallery.ui.GLCanvas;
import com.lge.gallery.ui.GLView;
import com.lge.gallery.ui.NinePatchTexture;
import com.lge.gallery.ui.ResourceTexture;
import com.lge.gallery.ui.StringTexture;

/*
 * Display the position of a current frame with progress bar and position number.
 */
public class BurstShotScrollView extends GLView {

    /**
     * Callbacks raised from touch handling. Down and up mirror ACTION_DOWN and ACTION_UP. The
     * position callback carries the new zero-based index only when a touch moves to a different
     * frame, never from setContentPosition.
     */
    public interface Listener {
        public void onScrollBarPositionChanged(int position);

        public void onScrollHandleDown();

        public void onScrollHandleUp();
    }

    /**
     * Texture drawn for the handle, swapped between normal and pressed during touch; its width
     * sets the half-handle inset of the bar.
     */
    private ResourceTexture mCurrentHandler;
    private NinePatchTexture mScrollBackgroundTexture;
    private NinePatchTexture mScrollTexture;
    private ResourceTexture mNormalHandler;
    private ResourceTexture mPressedHandler;
    private StringTexture mCountTexture;

    private int mHandlerWidth;

    private final int mHorizontalComponentGap;
    private final int mScrollStartMargin;
    private final int mScrollTopMargin;
    private final int mScrollEndMargin;
    private final int mScrollBottomMargin;
    private final int mCountStringSize;
    /**
     * Width of the label built from total/total, measured only when the total changes, so the
     * space reserved at the right fits the widest label.
     */
    private int mCountTextureWidth;

    /**
     * Pixel range the handle centre can travel; both ends are inset by half the handle width so
     * the handle stays inside the margins.
     */
    private int mScrollBarStart;
    private int mScrollBarEnd;
    /**
     * Handle centre x in view pixels: raw touch x during a drag, otherwise snapped to the current
     * index.
     */
    private int mHandlerPosition;
    /**
     * Zero-based frame index; the counter shows it plus one.
     */
    private int mContentPosition;
    private int mContentTotal;

    private Listener mListener;
    private final boolean mShowCounter;

    public BurstShotScrollView(Context context, int startMargin, int topMargin, int endMargin, int bottomMargin, boolean showCounter) {

        mShowCounter = showCounter;
        mScrollBackgroundTexture = new NinePatchTexture(context, R.drawable.burstshot_player_progress_bg);
        mScrollTexture = new NinePatchTexture(context, R.drawable.burstshot_player_progress);
        mNormalHandler = new ResourceTexture(context, R.drawable.burstshot_player_handler_normal);
        mPressedHandler = new ResourceTexture(context, R.drawable.burstshot_player_handler_pressed);
        mCountStringSize = context.getResources().getDimensionPixelSize(R.dimen.burstshot_progress_count_font_size);
        mCountTexture = StringTexture.newInstanceForNoFile("", mCountStringSize, Color.WHITE, true);
        mCurrentHandler = mNormalHandler;

        mScrollStartMargin = startMargin; // horizontal
        mScrollTopMargin = topMargin; // vertical
        mScrollEndMargin = endMargin; // horizontal
        mScrollBottomMargin = bottomMargin; // vertical
        mHorizontalComponentGap = context.getResources().getDimensionPixelSize(R.dimen.burstshot_progress_horizontal_gap);
    }

    public void setListener(Listener listener) {

        mListener = listener;
    }

    /**
     * Set current position of a content
     *
     * @param contentPosition
     *            : index
     * @param contentTotal
     *            : total number of objects
     */
    public void setContentPosition(int contentPosition, int contentTotal) {

        mContentPosition = contentPosition;

        if ((mContentTotal != contentTotal) && mShowCounter) {
            // Both arguments are the total so the measured label is the widest one for this total,
            // e.g. 120 gives "120/120".
            mCountTextureWidth = makeCountTexture(contentTotal, contentTotal).getWidth();
        }

        mContentTotal = Math.max(0, contentTotal);

        // An empty or negative total pins the index to 0.
        if (mContentTotal <= 0) {
            mContentPosition = 0;
        }

        if (mShowCounter) {
            mCountTexture = makeCountTexture(mContentPosition + 1, mContentTotal);
        }

        // Bounds are recomputed first because they depend on the view width and on the counter
        // width just measured.
        initializeScrollBar();
        // Linear mapping of index onto the bar, e.g. index 3 of 7 frames on a 300 px bar gives
        // 3*300/6 = 150 px past the start.
        int position = (int) ((float) (mContentPosition * getScrollBarWidth()) / (mContentTotal - 1));
        mHandlerPosition = mScrollBarStart + position;

        invalidate();
    }

    /**
     * Example: width 720, both margins 20, handle 40, label 80, gap 10 gives start 20+20 = 40 and
     * end 720-20-20-90 = 590.
     */
    private void initializeScrollBar() {

        mHandlerWidth = mCurrentHandler.getWidth();
        int handlerHalfWidth = Math.round(mHandlerWidth / 2.0f);
        mScrollBarStart = mScrollStartMargin + handlerHalfWidth;
        mScrollBarEnd = getWidth() - mScrollEndMargin - handlerHalfWidth;

        if (mShowCounter) {
            mScrollBarEnd -= (mCountTextureWidth + mHorizontalComponentGap);
        }
    }

    private int getScrollBarWidth() {

        return mScrollBarEnd - mScrollBarStart;
    }

    private StringTexture makeCountTexture(int currentPosition, int total) {

        // Three digits once the total exceeds 99, so "5/120" is shown as "005/120" and the label
        // width stays steady as the index changes.
        String format = (99 < total) ? "%03d/%03d" : "%02d/%02d";

        return StringTexture.newInstance(String.format(format, currentPosition, total), mCountStringSize, Color.WHITE);
    }

    @Override
    public int getHeight() {

        // Height is the tallest of the bar background, the handle and the font size, plus the top
        // and bottom margins.
        int height = mScrollBackgroundTexture.getHeight(); // maximum height

        if (mCurrentHandler.getHeight() > height) {
            height = mCurrentHandler.getHeight();
        }

        if (mCountStringSize > height) {
            height = mCountStringSize;
        }

        return (mScrollTopMargin + height + mScrollBottomMargin);
    }

    /**
     * Maps handle x to the nearest index. Example: 11 frames, 200 px bar, handle 47 px in gives
     * round(10*47/200) = 2. Outside a move the handle then snaps to round(200*2/10) = 40 px in.
     */
    private void determineHandlerPosition(MotionEvent event) {

        int action = event.getAction();
        int contentTotal = mContentTotal;
        int previousPosition = mContentPosition;
        int positionFromHandler = mHandlerPosition;
        int scrollBarWidth = getScrollBarWidth();

        // A zero-width bar or fewer than two frames cannot be divided, so everything resets to the
        // first frame.
        if ((scrollBarWidth == 0) || (mContentTotal < 2)) {
            mContentPosition = 0;
            mHandlerPosition = mScrollBarStart;
        } else {
            int newPosition = Math.round(((contentTotal - 1) * (positionFromHandler - mScrollBarStart)) / (float) scrollBarWidth);
            mContentPosition = newPosition;

            // During a move the handle keeps following the finger; other actions snap it onto the
            // index.
            if (action != MotionEvent.ACTION_MOVE) {
                mHandlerPosition = mScrollBarStart + Math.round(scrollBarWidth * ((float) mContentPosition / (contentTotal - 1)));
            }

            if (mContentPosition != previousPosition) {
                notifyContentPositionChange();
            }
        }
    }

    @Override
    protected boolean onTouch(MotionEvent event) {

        // Touches are refused while there is nothing to scroll.
        if (mContentTotal <= 0) {
            return false;
        }

        int x = (int) event.getX();
        // Clamping keeps the index computed later between 0 and total-1.
        mHandlerPosition = Utils.clamp(x, mScrollBarStart, mScrollBarEnd);

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (null != mListener) {
                mListener.onScrollHandleDown();
            }
            break;
        case MotionEvent.ACTION_UP:
            mCurrentHandler = mNormalHandler;
            if (null != mListener) {
                mListener.onScrollHandleUp();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // Pressed texture is shown only while the finger is over the bar itself.
            if ((mScrollBarStart <= x) && (x <= mScrollBarEnd)) {
                mCurrentHandler = mPressedHandler;
            } else {
                mCurrentHandler = mNormalHandler;
            }
            break;
        default: // do nothing
        }
        // Runs for every action, so a tap jumps straight to the touched frame.
        determineHandlerPosition(event);
        invalidate();

        return true;
    }

    private void notifyContentPositionChange() {
        if ((mContentTotal > 0)) {
            if (mShowCounter) {
                mCountTexture = makeCountTexture(mContentPosition + 1, mContentTotal);
            }

            if (null != mListener) {
                mListener.onScrollBarPositionChanged(mContentPosition);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Bounds need recomputing only when the layout actually changed.
        if (changed) {
            initializeScrollBar();
            invalidate();
        }
    }

    @Override
    protected void render(GLCanvas canvas) {

        if (mContentTotal > 0) {
            super.render(canvas);

            int x = mScrollBarStart;
            int scrollbarWidth = getScrollBarWidth();
            // A negative width means the margins and counter leave no room for a bar, so only the
            // label is drawn.
            if (scrollbarWidth < 0) {
                renderCount(canvas);
                return; // skip if it can't draw.
            }

            // Everything is centred vertically on half the view height.
            int height = Math.round(getHeight() / 2.0f);
            // The handle is redrawn from the index each frame, so while dragging it appears at the
            // nearest frame position.
            int position = mScrollBarStart + Math.round(scrollbarWidth * ((float) mContentPosition / (mContentTotal - 1)));
            mHandlerPosition = position;
            int top = mScrollBackgroundTexture.getHeight();
            // The fill is inset horizontally by half the width difference between the background
            // and fill textures.
            int leftScrollTextureMargin = Math.round((mScrollBackgroundTexture.getWidth() - mScrollTexture.getWidth()) / 2.0f);
            int scrollTextureHeight = mScrollTexture.getHeight();
            // The fill runs from its inset start up to the handle centre and is never negative.
            int scrollTextureWidth = ((position - (x + leftScrollTextureMargin)) > 0) ? (position - (x + leftScrollTextureMargin)) : 0;

            mScrollBackgroundTexture.draw(canvas, x, height - Math.round(top / 2.0f), scrollbarWidth, top);
            mScrollTexture.draw(canvas, x + leftScrollTextureMargin, height - Math.round(scrollTextureHeight / 2.0f), scrollTextureWidth, scrollTextureHeight);
            mCurrentHandler.draw(canvas, position - (mCurrentHandler.getWidth() / 2), height - (mCurrentHandler.getHeight() / 2), mCurrentHandler.getWidth(), mCurrentHandler.getHeight());

            renderCount(canvas);
        }
    }

    private void renderCount(GLCanvas canvas) {
        // can not draw count.
        if (!mShowCounter || (getWidth() < mCountTextureWidth)) {
            return;
        }

        // x is the centre of the reserved label area at the right margin; the current label is
        // centred on it.
        int x = getWidth() - mScrollEndMargin - Math.round(mCountTextureWidth / 2.0f);
        int y = Math.round(getHeight() / 2.0f);
        int textWidth = mCountTexture.getWidth();
        int textHeight = mCountTexture.getHeight();
        mCountTexture.draw(canvas, x - Math.round(textWidth / 2.0f), y - Math.round(textHeight / 2.0f), textWidth, textHeight);
    }

    @Override
    protected boolean dispatchTouchEvent(MotionEvent event) {

        // Every event goes straight to onTouch, so this view consumes touches whenever it has
        // content.
        return onTouch(event);
    }
}
