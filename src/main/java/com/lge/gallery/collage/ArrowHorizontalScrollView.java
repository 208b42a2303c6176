/*
 * Horizontal scroll view that fades two caller-supplied arrow images in or out to show whether
 * more content lies to the left or right. Each draw recomputes which arrows apply from the scroll
 * offset and range. It animates only the arrows whose state changed. A Handler message can suspend
 * these checks after fading the arrows out, or resume them after a delay. A touch also resumes
 * them.
 */
package com.lge.gallery.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.lge.gallery.R;

public class ArrowHorizontalScrollView extends HorizontalScrollView {

    private static final String TAG = "ArrowHorizontalScrollView";
    /**
     * MSG_SHOW re-enables checking and refreshes arrows; MSG_HIDE fades out visible arrows and
     * stops per-frame checks.
     */
    private static final int MSG_SHOW = 1;
    private static final int MSG_HIDE = 2;
    /**
     * Delay in milliseconds before the refresh queued by enableDrawArrow.
     */
    private static final int ARROW_SHOW_TIME = 800;

    /**
     * Current flags are computed on each check; the Old flags hold the state last animated, so
     * fades start only on change.
     */
    private boolean mLeftVisible = false;
    private boolean mRightVisible = false;
    private boolean mOldLeftVisible = false;
    private boolean mOldRightVisible = false;
    /**
     * While true, draw leaves the arrows alone; a touch or MSG_SHOW clears it.
     */
    private boolean mSkipCheckArrow = false;

    private ImageView mLeftVisibleArrowView;
    private ImageView mRightVisibleArrowView;
    private ArrowHandler mHandler = new ArrowHandler();


    public ArrowHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ArrowHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The arrows belong to the caller's layout and should be registered before drawing; failures
     * to start an animation are caught and logged.
     */
    public void registerImageView(ImageView leftVisibleArrowView, ImageView rightVisibleArrowView) {
        mLeftVisibleArrowView = leftVisibleArrowView;
        mRightVisibleArrowView = rightVisibleArrowView;
    }

    @Override
    public void draw(Canvas canvas) {
        // Rechecking on every frame means any kind of scrolling, including flings, updates the
        // arrows.
        if (!mSkipCheckArrow) {
            drawArrow();
        }
        super.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mSkipCheckArrow = false;
        return super.onTouchEvent(ev);
    }

    public void enableDrawArrow() {
        // Removing the pending message first means repeated calls push the refresh back to 800 ms
        // after the last call.
        mHandler.removeMessages(MSG_SHOW);
        mHandler.sendEmptyMessageDelayed(MSG_SHOW, ARROW_SHOW_TIME);
    }

    private void drawArrow() {
        int maxScrollX = getScrollRange();

        // No range hides both; at the left edge only the right arrow shows; at the right end only
        // the left; in between both.
        if (maxScrollX == 0) {
            mLeftVisible = false;
            mRightVisible = false;
        } else if (getScrollX() == 0) {
            mLeftVisible = false;
            mRightVisible = true;
        } else if (getScrollX() == maxScrollX) {
            mLeftVisible = true;
            mRightVisible = false;
        } else {
            mLeftVisible = true;
            mRightVisible = true;
        }

        if (mOldLeftVisible != mLeftVisible) {
            if (mLeftVisible) {
                showLeftArrow();
            } else {
                hideLeftArrow();
            }
            mOldLeftVisible = mLeftVisible;
        }

        if (mOldRightVisible != mRightVisible) {
            if (mRightVisible) {
                showRightArrow();
            } else {
                hideRightArrow();
            }
            mOldRightVisible = mRightVisible;
        }
    }

    private void hideLeftArrow() {
        Animation.AnimationListener arrowListener = new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}

            // Visibility is set only when the fade finishes.
            @Override
            public void onAnimationEnd(Animation animation) {
                mLeftVisibleArrowView.setVisibility(View.INVISIBLE);
            }
        };
        // Failures while loading or starting the animation are logged, not thrown.
        try {
            mLeftVisibleArrowView.startAnimation(loadAnim(R.anim.collagearrow_fade_out, arrowListener));
        } catch (Exception e) {
            Log.w(TAG, "Can't start animation. Because Fail to load it.");
        }
    }

    private void showLeftArrow() {
        Animation.AnimationListener arrowListener = new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                mLeftVisibleArrowView.setVisibility(View.VISIBLE);
            }
        };
        try {
            mLeftVisibleArrowView.startAnimation(loadAnim(R.anim.collagearrow_fade_in, arrowListener));
        } catch (Exception e) {
            Log.w(TAG, "Can't start animation. Because Fail to load it.");
        }
    }

    private void hideRightArrow() {
        Animation.AnimationListener arrowListener = new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                mRightVisibleArrowView.setVisibility(View.INVISIBLE);
            }
        };
        try {
            mRightVisibleArrowView.startAnimation(loadAnim(R.anim.collagearrow_fade_out, arrowListener));
        } catch (Exception e) {
            Log.w(TAG, "Can't start animation. Because Fail to load it.");
        }
    }

    private void showRightArrow() {
        Animation.AnimationListener arrowListener = new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                mRightVisibleArrowView.setVisibility(View.VISIBLE);
            }
        };
        try {
            mRightVisibleArrowView.startAnimation(loadAnim(R.anim.collagearrow_fade_in, arrowListener));
        } catch (Exception e) {
            Log.w(TAG, "Can't start animation. Because Fail to load it.");
        }
    }

    /**
     * Range is the first child's width minus the padded viewport, floored at 0: child 1000, view
     * 400, padding 20 each side gives 1000-360 = 640.
     */
    private int getScrollRange() {
        int scrollRange = 0;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            if (child != null) {
                scrollRange = Math.max(0, child.getWidth() - (getWidth() - getPaddingStart() - getPaddingEnd()));
            }
        }
        return scrollRange;
    }

    private Animation loadAnim(int id, Animation.AnimationListener l) {
        Animation anim = AnimationUtils.loadAnimation(getContext(), id);
        // The listener is attached only when both exist; a null animation is returned as is.
        if (l != null && anim != null) {
            anim.setAnimationListener(l);
        }
        return anim;
    }

    /**
     * Created with the constructing thread's looper, so messages run on that thread.
     */
    private class ArrowHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SHOW:
                mSkipCheckArrow = false;
                drawArrow();
                break;
            case MSG_HIDE:
                mSkipCheckArrow = true;
                // Old flags are cleared here so the next check fades the arrows back in.
                if (mOldLeftVisible) {
                    hideLeftArrow();
                    mOldLeftVisible = false;
                }
                if (mOldRightVisible) {
                    hideRightArrow();
                    mOldRightVisible = false;
                }
                break;
            default:
                break;
            }
        }
    }

}
