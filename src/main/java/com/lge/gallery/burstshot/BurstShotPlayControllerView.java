package com.lge.gallery.burstshot;

import android.app.Activity;
import android.util.TypedValue;

import com.lge.gallery.ui.ButtonView;
import com.lge.gallery.ui.FadeHelper;
import com.lge.gallery.ui.GLCanvas;
import com.lge.gallery.ui.GLView;

/**
 * The controller of the burst shot player: a play/pause button and a seek bar over the frames
 * with a frame counter. It keeps the playing state; the page moves the frames when it is told to
 * play, pause or seek.
 */
public class BurstShotPlayControllerView extends GLView {
    private static final int MARGIN_DP = 8;
    private static final int BACKGROUND_COLOR = 0x99000000;

    public interface Listener {
        /** Play was asked for; true when playing started. */
        public boolean onPlay();

        public boolean onPlayingPaused();

        public boolean onPlayPauseHovered();

        /** The seek bar's handle was touched. */
        public boolean onSeekerDown();

        /** The handle was moved to the frame at index. */
        public boolean onSeekerMoved(int index);

        public boolean onSeekerUp();
    }

    private final ButtonView mPlayButton;
    private final ButtonView mPauseButton;
    private final BurstShotScrollView mSeekBar;
    private final int mMargin;
    private Listener mListener;
    private boolean mPlaying;

    public BurstShotPlayControllerView(Activity activity) {
        mMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGIN_DP,
                activity.getResources().getDisplayMetrics()));
        ButtonView.Listener buttonListener = new ButtonView.Listener() {
            @Override
            public boolean onButtonSelected(ButtonView view) {
                if (mPlaying) {
                    playInterrupt();
                } else {
                    requestPlay();
                }
                return true;
            }

            @Override
            public void onButtonHovered(ButtonView view) {
                if (mListener != null) mListener.onPlayPauseHovered();
            }
        };
        mPlayButton = new ButtonView(activity, android.R.drawable.ic_media_play,
                android.R.drawable.ic_media_play);
        mPlayButton.setListener(buttonListener);
        mPauseButton = new ButtonView(activity, android.R.drawable.ic_media_pause,
                android.R.drawable.ic_media_pause);
        mPauseButton.setListener(buttonListener);
        mPauseButton.setVisibility(GLView.INVISIBLE);
        mSeekBar = new BurstShotScrollView(activity, mMargin, mMargin, mMargin, mMargin, true);
        mSeekBar.setListener(new BurstShotScrollView.Listener() {
            @Override
            public void onScrollBarPositionChanged(int position) {
                if (mListener != null) mListener.onSeekerMoved(position);
            }

            @Override
            public void onScrollHandleDown() {
                playInterrupt();
                if (mListener != null) mListener.onSeekerDown();
            }

            @Override
            public void onScrollHandleUp() {
                if (mListener != null) mListener.onSeekerUp();
            }
        });
        addComponent(mPlayButton);
        addComponent(mPauseButton);
        addComponent(mSeekBar);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /** Starts playing, as the play button does. */
    public void requestPlay() {
        if (mPlaying) return;
        if (mListener != null && mListener.onPlay()) {
            setPlaying(true);
        }
    }

    /** Pauses a running play, e.g. when the user touches the picture. */
    public void playInterrupt() {
        if (!mPlaying) return;
        setPlaying(false);
        if (mListener != null) mListener.onPlayingPaused();
    }

    private void setPlaying(boolean playing) {
        mPlaying = playing;
        mPlayButton.setVisibility(playing ? GLView.INVISIBLE : GLView.VISIBLE);
        mPauseButton.setVisibility(playing ? GLView.VISIBLE : GLView.INVISIBLE);
        invalidate();
    }

    /** Shows the frame at index of total on the seek bar. */
    public void setContentPosition(int index, int total) {
        mSeekBar.setContentPosition(index, total);
    }

    /** The height the controller needs, known before it is laid out. */
    public int getControllerHeight() {
        return Math.max(mPlayButton.getHeight() + 2 * mMargin, mSeekBar.getHeight());
    }

    public void show() {
        FadeHelper.show(this, true);
    }

    public void hide() {
        FadeHelper.hide(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int height = bottom - top;
        int buttonWidth = mPlayButton.getWidth();
        int buttonTop = (height - mPlayButton.getHeight()) / 2;
        mPlayButton.layout(mMargin, buttonTop, mMargin + buttonWidth,
                buttonTop + mPlayButton.getHeight());
        mPauseButton.layout(mMargin, buttonTop, mMargin + buttonWidth,
                buttonTop + mPauseButton.getHeight());
        int seekTop = (height - mSeekBar.getHeight()) / 2;
        mSeekBar.layout(mMargin + buttonWidth, seekTop, right - left,
                seekTop + mSeekBar.getHeight());
    }

    @Override
    protected void renderBackground(GLCanvas canvas) {
        canvas.fillRect(0, 0, getWidth(), getHeight(), BACKGROUND_COLOR);
    }
}
