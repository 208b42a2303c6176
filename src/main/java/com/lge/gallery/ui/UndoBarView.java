/*
 * Draws and runs the strip that is touched to undo a deletion: a translucent band with a text
 * label at the start and an undo icon at the end. Touch, hover and focus each set the highlight
 * drawn over the band. A click reaches the listener only while the view is visible. hide() clears
 * all three highlight sources before fading out, so the bar comes back unhighlighted when it is
 * shown again.
 */
package com.lge.gallery.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryActivity;

/**
 * The bar shown at the bottom of the photo page after a picture was deleted: "Deleted" and an
 * undo sign. Touching it (or selecting it with the keys) undoes the deletion.
 */
public class UndoBarView extends GLView {
    private static final int BAR_HEIGHT_DP = 56;
    private static final int TEXT_SIZE_SP = 16;
    private static final int PADDING_DP = 16;
    private static final int BACKGROUND_COLOR = 0xCC202020;
    private static final int HIGHLIGHT_COLOR = 0x4033B5E5;

    public interface OnClickListener {
        void onClick(GLView view);
    }

    private final int mBarHeight;
    private final int mPadding;
    private final StringTexture mDeletedText;
    private final ResourceTexture mUndoIcon;
    private OnClickListener mOnClickListener;
    private boolean mDownOnBar;
    private boolean mHover;

    public UndoBarView(GalleryActivity activity) {
        Context context = activity.getAndroidContext();
        // The view marks itself clickable so that key selection can reach onClick as well as
        // touch.
        mIsClickable = true;
        mBarHeight = dpToPixel(context, BAR_HEIGHT_DP);
        mPadding = dpToPixel(context, PADDING_DP);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
        mDeletedText = StringTexture.newInstance(
                context.getString(R.string.sp_deleted_NORMAL), textSize, Color.WHITE);
        mUndoIcon = new ResourceTexture(context, android.R.drawable.ic_menu_revert);
    }

    /**
     * The dp value is scaled by the display density and rounded; for example, 56 dp at density 2.0
     * gives 112 px.
     */
    private static int dpToPixel(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    /** The bar's own height, known before it is laid out. */
    @Override
    public int getHeight() {
        return mBarHeight;
    }

    public void show(boolean animate) {
        FadeHelper.show(this, animate);
    }

    public void hide() {
        mDownOnBar = false;
        mHover = false;
        setFocus(false);
        FadeHelper.hide(this);
    }

    public void setHover(boolean hover) {
        if (mHover != hover) {
            mHover = hover;
            invalidate();
        }
    }

    /**
     * Returns false, so the click is left unhandled, when there is no listener or the bar is not
     * visible.
     */
    @Override
    public boolean onClick() {
        if (mOnClickListener == null || getVisibility() != GLView.VISIBLE) return false;
        mOnClickListener.onClick(this);
        return true;
    }

    @Override
    protected boolean onTouch(MotionEvent event) {
        // Uses mBarHeight rather than the laid-out height, so only the band counts as inside.
        boolean inside = event.getX() >= 0 && event.getX() < getWidth()
                && event.getY() >= 0 && event.getY() < mBarHeight;
        switch (event.getActionMasked()) {
            // A press starts wherever the down lands; the move and up checks decide whether it
            // still counts.
            case MotionEvent.ACTION_DOWN:
                mDownOnBar = true;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!inside && mDownOnBar) {
                    mDownOnBar = false;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Fires only if the press was never dragged off the band and it ends inside, so
                // dragging off and back does not click.
                if (mDownOnBar && inside) onClick();
                mDownOnBar = false;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                mDownOnBar = false;
                invalidate();
                break;
            default:
                break;
        }
        // Every touch is consumed, so events on the bar never pass to views behind it.
        return true;
    }

    @Override
    protected boolean onHoverEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_ENTER:
            case MotionEvent.ACTION_HOVER_MOVE:
                setHover(true);
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
            case MotionEvent.ACTION_CANCEL:
                setHover(false);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void render(GLCanvas canvas) {
        int width = getWidth();
        canvas.fillRect(0, 0, width, mBarHeight, BACKGROUND_COLOR);
        if (mDownOnBar || mHover || isFocused()) {
            canvas.fillRect(0, 0, width, mBarHeight, HIGHLIGHT_COLOR);
        }
        mDeletedText.draw(canvas, mPadding, (mBarHeight - mDeletedText.getHeight()) / 2);
        // The icon is capped at the bar height. For example, with width 1080, padding 32, bar 112
        // and a 48 px icon, it is drawn at x 1000, y 32.
        int iconSize = Math.min(mUndoIcon.getHeight(), mBarHeight);
        mUndoIcon.draw(canvas, width - mPadding - iconSize, (mBarHeight - iconSize) / 2,
                iconSize, iconSize);
    }
}
