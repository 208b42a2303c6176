/*
 * Implements a GL button that draws a released texture, or a pressed one while a touch is held,
 * with optional hover and focus frames drawn around it. Touches pass through a DownUpDetector. Its
 * listener redraws on down, and on up it also calls onClick, which plays the click sound only when
 * the Listener reports the selection as handled. Hover enter and move set a hover flag and notify
 * the Listener, while cancel clears it. show and hide switch visibility, and hiding can fade out
 * first.
 */
package com.lge.gallery.ui;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.MotionEvent;

import com.lge.gallery.R;
import com.lge.gallery.anim.AlphaAnimation;

public class ButtonView extends GLView {

    public static interface Listener {
        /**
         * Return true to mark the selection as handled; only then does onClick play the key-click
         * sound and report true.
         */
        boolean onButtonSelected(ButtonView view);

        /**
         * Called on each hover enter, and on hover move only while the button is not yet
         * hover-focused.
         */
        void onButtonHovered(ButtonView view);
    }

    @SuppressWarnings("unused")
    private static final String TAG = "ButtonView";
    private static final int HIDE_ANIMATION_DURATION = 300;

    private Listener mListener;
    protected DownUpDetector mDownUpDetector;
    protected ResourceTexture mReleased;
    protected ResourceTexture mPressed;
    protected NinePatchTexture mHoverFrame;
    protected NinePatchTexture mFocusedFrame;
    /**
     * Set by hover enter or move; cleared by hover cancel or by hide.
     */
    protected boolean mHoverFocus = false;
    /**
     * Both frames reach this many pixels beyond the texture on every side.
     */
    protected final int mHoverFramePadding;

    private AudioManager mAudioManager;

    public ButtonView(Activity activity, int releaseId, int pressId, boolean clickable) {
        mIsClickable = clickable;
        mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        mDownUpDetector = new DownUpDetector(new MyDownUpListener());
        mReleased = new ResourceTexture(activity, releaseId);
        mPressed = new ResourceTexture(activity, pressId);
        mHoverFrame = new NinePatchTexture(activity, R.drawable.lge_hover_focused);
        mFocusedFrame = new NinePatchTexture(activity, R.drawable.gallery_photo_focus);
        mHoverFramePadding = activity.getResources().getDimensionPixelSize(
                R.dimen.button_view_hover_frame_padding);
    }

    public ButtonView(Activity activity, int releaseId, int pressId) {
        this(activity, releaseId, pressId, true);
    }

    @Override
    protected boolean dispatchTouchEvent(MotionEvent event) {
        // A non-clickable button returns false for every touch and never starts a press.
        if (!mIsClickable) return false;
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Dragging outside the button cancels the press, so a later release there does not
            // click. The press is redrawn as released and the event is not consumed.
            if ((x < 0 || x > mBounds.width()) || (y < 0 || y > mBounds.height())) {
                mDownUpDetector.cancel();
                invalidate();
                return false;
            }
        }
        mDownUpDetector.onTouchEvent(event);
        return true;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public int getWidth() {
        // Size always follows the released texture, even while the pressed one is drawn.
        return mReleased.getWidth();
    }

    @Override
    public int getHeight() {
        return mReleased.getHeight();
    }

    public void show() {
        if (getVisibility() != GLView.VISIBLE) {
            try {
                // Clearing the animation stops any running fade so the button appears at once. An
                // IllegalStateException here is ignored, and visibility is still set.
                startAnimation(null);
            } catch (IllegalStateException e) {
            }
            setVisibility(GLView.VISIBLE);
        }
    }

    public void hide() {
        hide(HIDE_ANIMATION_DURATION);
    }

    public void hide(int duration) {
        if (getVisibility() != GLView.INVISIBLE) {
            // A duration of zero or less hides the button at once with no fade.
            if (duration > 0) {
                try {
                    AlphaAnimation aniHide = new AlphaAnimation(1.0f, 0.0f);
                    aniHide.setDuration(duration);
                    startAnimation(aniHide);
                } catch (IllegalStateException e) {
                }
            }
            // Hover is reset so a shown-again button does not draw a stale hover frame.
            mHoverFocus = false;
            setVisibility(GLView.INVISIBLE);
        }
    }

    protected ResourceTexture getCurrentTexture() {
        return mDownUpDetector.isDown() ? mPressed : mReleased;
    }

    @Override
    protected void render(GLCanvas canvas) {
        ResourceTexture r = getCurrentTexture();
        if (r != null) {
            r.draw(canvas, 0, 0, r.getWidth(), r.getHeight());
        }
        final int hoverFramePadding = mHoverFramePadding;
        if (mHoverFocus && r != null) {
            // The frame spans from -padding to width + padding. With a padding of 4 and a
            // 100-pixel texture, it is 108 pixels wide starting at -4.
            mHoverFrame.draw(canvas, 0 - hoverFramePadding, 0 - hoverFramePadding, hoverFramePadding * 2 + r.getWidth()
                    , hoverFramePadding * 2 + r.getHeight());
        }
        // When both hover and focus are set, both frames are drawn, with the focus frame on top.
        if (mIsFocused && r != null) {
            mFocusedFrame.draw(canvas, 0 - hoverFramePadding, 0 - hoverFramePadding,
                    hoverFramePadding * 2 + r.getWidth(), hoverFramePadding * 2 + r.getHeight());
        }
        // Children are drawn after the button's own textures and frames.
        super.render(canvas);
    }

    public String getContentDescription() { return "";}

    @Override
    public boolean onClick() {
        if (mListener != null && mListener.onButtonSelected(this)) {
            mAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onHoverEvent(MotionEvent event) {
        if (!mIsClickable) return false;
        switch(event.getActionMasked()) {
           case MotionEvent.ACTION_HOVER_ENTER:
           case MotionEvent.ACTION_HOVER_MOVE:
              // The Listener is notified on every hover enter, but on hover move only once, the
              // first time, so steady moves over the button do not notify it again.
              if (mListener != null && ((!mHoverFocus) || MotionEvent.ACTION_HOVER_ENTER == event.getActionMasked())) {
                 mListener.onButtonHovered(this);
              }

              if (!mHoverFocus) {
                 mHoverFocus = true;
                 invalidate();
              }
              break;
           case MotionEvent.ACTION_CANCEL:
              if (mHoverFocus) {
                 mHoverFocus = false;
                 invalidate();
              }
              break;
        }
        // While the button is clickable, every hover action is reported as consumed, including
        // those that do not change anything.
        return true;
    }

    private class MyDownUpListener implements DownUpDetector.DownUpListener {
        @Override
        public void onDown(MotionEvent e) {
            invalidate();
        }

        @Override
        public void onUp(MotionEvent e) {
            // Redraws with the released texture, then runs the click.
            invalidate();
            onClick();
        }
    }
}
