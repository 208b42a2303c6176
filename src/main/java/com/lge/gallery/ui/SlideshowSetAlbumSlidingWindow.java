/*
 * Runs a slideshow on top of an album-set sliding window. It pulls slides one at a time from a
 * SlideshowModel and keeps the current and previous slide as a texture, a rotation and a
 * fade-sliding animation, which a renderer reads by index. A handler drives the loop:
 * loadNextBitmap asks the model for a slide, the callback stores it as the pending slide and posts
 * MSG_SHOW_PENDING_BITMAP, and showPendingBitmap passes it to next() and schedules the next load
 * after that slide's animation duration. onResume and onPause start and stop the loop, pausing
 * keeps the stopped animation for reuse, and a DRM skip flag can drop the pending slide until it
 * is reset.
 */
package com.lge.gallery.ui;

import android.graphics.Bitmap;
import android.os.Message;

import com.lge.gallery.anim.FloatAnimation;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.SlideshowModel;
import com.lge.gallery.data.SlideshowSlide;
import com.lge.gallery.drm.DrmProcess;
import com.lge.gallery.util.Future;
import com.lge.gallery.util.FutureListener;
import com.lge.gallery.util.ViewUtils;

import java.util.HashMap;
import java.util.Random;

public class SlideshowSetAlbumSlidingWindow extends AlbumSetSlidingWindow {

    /**
     * Length in milliseconds of mTransitionAnimation, which runs from 0 to 1 on every slide
     * change.
     */
    private static final int TRANSITION_DURATION = 1000;
    /**
     * Only the duration handed to a new animation; the delay before the next load is whatever
     * getDuration() of that animation returns.
     */
    private static final int SLIDESHOW_DURATION = 2500;

    private static final int MSG_LOAD_NEXT_BITMAP = 1;
    private static final int MSG_SHOW_PENDING_BITMAP = 2;

    /**
     * Slot indices for getAnimation, getTexture and getRotation; any value other than
     * CURRENT_SLIDE_INDEX selects the previous slot.
     */
    public static final int CURRENT_SLIDE_INDEX = 0;
    public static final int PREV_SLIDE_INDEX = 1;

    private FloatAnimation mTransitionAnimation;

    private BitmapTexture mCurrentTexture;
    private FadeSlidingSlideshowAnimation mCurrentAnimation;
    private int mCurrentRotation;

    private boolean mIsPlaying;
    private int mSize;
    /**
     * While true, next() builds the slide's animation but does not start it;
     * pendingSlideshow(false) starts it later.
     */
    private boolean mPendingSlideshow;

    /**
     * Captured on pause so that next() reuses this stopped animation instead of creating a new
     * random one.
     */
    private FadeSlidingSlideshowAnimation mSavedCurrentAnimation;
    private SlideshowModel mSlideShowModel;
    private SlideshowSlide mPendingSlide = null;

    private BitmapTexture mPrevTexture;
    private FadeSlidingSlideshowAnimation mPrevAnimation;
    private int mPrevRotation;

    private SynchronizedHandler mHandler;

    private HashMap<GLView, SlidingWindowListener> mListeners =
            new HashMap<GLView, SlidingWindowListener>();

    private boolean mPauseSlideshow;

    private boolean mIsLandscape;

    public SlideshowSetAlbumSlidingWindow(GalleryActivity activity,
            AlbumLabelMaker.LabelSpec labelSpec,
            AlbumSetViewModel source, int cacheSize) {
        super(activity, labelSpec, source, cacheSize, false);

        mTransitionAnimation =
                new FloatAnimation(0, 1, TRANSITION_DURATION);
        mIsPlaying = false;
        mSize = 0;

        // Both message types feed back into the load/show cycle; any other message code throws an
        // AssertionError.
        mHandler = new SynchronizedHandler(activity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                case MSG_LOAD_NEXT_BITMAP:
                    loadNextBitmap();
                    break;
                case MSG_SHOW_PENDING_BITMAP:
                    showPendingBitmap();
                    break;
                default:
                    throw new AssertionError();
                }
            }
        };
        mIsLandscape = ViewUtils.isLandscape(mActivity.getActivity());
    }

    public SlideshowSetAlbumSlidingWindow(GalleryActivity activity,
            AlbumLabelMaker.LabelSpec labelSpec,
            AlbumSetViewModel source, int cacheSize, SlideshowModel slideshowModel) {
        this(activity, labelSpec, source, cacheSize);
        mSlideShowModel = slideshowModel;
    }

    @Override
    public void onResume() {
        super.onResume();
        playSlideshow();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopSlideshow();
    }

    /**
     * The model is resumed only if one is set and the loop is not already playing. A slide that is
     * already pending is shown rather than fetching a new one. mIsPlaying becomes true even when
     * no model is set.
     */
    public void playSlideshow() {
        if (mSlideShowModel != null) {
            if (!mIsPlaying) {
                mSlideShowModel.resume();
                if (mPendingSlide != null) {
                    showPendingBitmap();
                } else {
                    loadNextBitmap();
                }
            }
        }
        mIsPlaying = true;
    }

    public boolean isPlayingSlideshow() {
        return mIsPlaying;
    }

    /**
     * Removing the queued messages ends the loop. The model is not paused and the textures stay,
     * so the last slide remains drawable with its animation stopped.
     */
    public void pauseSlideshow() {
        mHandler.removeMessages(MSG_LOAD_NEXT_BITMAP);
        mHandler.removeMessages(MSG_SHOW_PENDING_BITMAP);
        if (mCurrentAnimation != null) {
            mCurrentAnimation.forceStop();
        }
        mPauseSlideshow = true;
        mSavedCurrentAnimation = mCurrentAnimation;
    }

    /**
     * Clears the pause and fetches a fresh slide at once, ignoring any pending one.
     */
    public void restartSlideshow() {
        mPauseSlideshow = false;
        loadNextBitmap();
    }

    public boolean isPausedSlideshow() {
        return mPauseSlideshow;
    }

    /**
     * Textures are released and animations dropped only when a model is set and the loop is
     * playing. Animations are cleared only if still active. resetSkipSlide(false) clears the DRM
     * skip flag without restarting the loop.
     */
    public void stopSlideshow() {
        if (mSlideShowModel != null) {
            if (mIsPlaying) {

                if (mPrevAnimation != null && mPrevAnimation.isActive()) {
                    mPrevAnimation.forceStop();
                    mPrevAnimation = null;
                }
                if (mCurrentAnimation != null && mCurrentAnimation.isActive()) {
                    mCurrentAnimation.forceStop();
                    mCurrentAnimation = null;
                }
                if (mPrevTexture != null) {
                    mPrevTexture.recycle();
                    mPrevTexture = null;
                }
                if (mCurrentTexture != null) {
                    mCurrentTexture.recycle();
                    mCurrentTexture = null;
                }
                mSlideShowModel.pause();
            }
        }
        mHandler.removeMessages(MSG_LOAD_NEXT_BITMAP);
        mHandler.removeMessages(MSG_SHOW_PENDING_BITMAP);
        mIsPlaying = false;
        resetSkipSlide(false);
    }

    private void loadNextBitmap() {
        // Posting a message instead of calling showPendingBitmap directly moves the display step
        // onto the handler.
        mSlideShowModel.nextSlide(new FutureListener<SlideshowSlide>() {
            @Override
            public void onFutureDone(Future<SlideshowSlide> future) {
                mPendingSlide = future.get();
                mHandler.sendEmptyMessage(MSG_SHOW_PENDING_BITMAP);
            }
        });
    }

    private void showPendingBitmap() {
        // Nothing happens if a load is already queued, so the loop never runs twice. It also stops
        // while the DRM skip flag is set, and in that case isSkipSlide also discards the pending
        // slide.
        if (!mHandler.hasMessages(MSG_LOAD_NEXT_BITMAP) && !isSkipSlide()) {
            SlideshowSlide slide = mPendingSlide;
            // A slide with no item, no bitmap or a recycled bitmap is dropped and another is
            // fetched immediately.
            if (slide != null && slide.item != null && slide.bitmap != null && !slide.bitmap.isRecycled()) {
                // next slide
                int delay = next(slide);
                // While paused no further load is scheduled; restartSlideshow picks the loop up
                // again.
                if (!mPauseSlideshow) {
                    mHandler.sendEmptyMessageDelayed(MSG_LOAD_NEXT_BITMAP, delay);
                }
            } else {
                mHandler.sendEmptyMessage(MSG_LOAD_NEXT_BITMAP);
            }
        }
    }

    /**
     * Shifts the current slot into the previous slot, so at most two slide textures are held. It
     * returns the new animation's duration, which the caller uses as the delay before the next
     * load.
     */
    public int next(SlideshowSlide slide) {
        mTransitionAnimation.start();

        // The outgoing previous texture is freed together with its bitmap before its slot is
        // overwritten.
        if (mPrevTexture != null) {
            mPrevTexture.getBitmap().recycle();
            mPrevTexture.recycle();
        }
        mPrevTexture = mCurrentTexture;
        mPrevAnimation = mCurrentAnimation;
        mPrevRotation = mCurrentRotation;

        int duration = SLIDESHOW_DURATION;
        Bitmap bitmap = slide.bitmap;
        mCurrentRotation = slide.item.getRotation();
        mCurrentTexture = new BitmapTexture(bitmap);

        int width = mCurrentTexture.getWidth();
        int height = mCurrentTexture.getHeight();

        // When paused with a saved animation, the new slide keeps that stopped animation.
        if (mPauseSlideshow && mSavedCurrentAnimation != null) {
            mCurrentAnimation = mSavedCurrentAnimation;
        } else {
            // A rotation of 90 or 270 gives an odd quotient, so the sides are swapped. For
            // example, a 1000x600 bitmap rotated 90 gives an animation sized 600x1000 with a
            // quarter-turn count of 1.
            if (((mCurrentRotation / 90) & 0x01) == 0) { // width and height not swapped by rotation
                mCurrentAnimation = new FadeSlidingSlideshowAnimation(
                        width, height, new Random(), duration, mCurrentRotation / 90);
            } else {
                mCurrentAnimation = new FadeSlidingSlideshowAnimation(
                        height, width, new Random(), duration, mCurrentRotation / 90);
            }
        }
        // Not started while the slideshow is held pending or paused; the returned duration is
        // still used as the delay.
        if (!mPendingSlideshow && !mPauseSlideshow) {
            mCurrentAnimation.start();
        }
        return mCurrentAnimation.getDuration();
    }

    public void setSlideshowModel(SlideshowModel model) {
        mSlideShowModel = model;
    }

    public int getSlideIndex() {
        // Returns -1 when no slide is pending.
        return (mPendingSlide == null) ? -1 : mPendingSlide.index;
    }

    public FloatAnimation getTranAnimation() {
        return mTransitionAnimation;
    }

    public FadeSlidingSlideshowAnimation getAnimation(int index) {
        return (index == CURRENT_SLIDE_INDEX) ? mCurrentAnimation : mPrevAnimation;
    }

    public BitmapTexture getTexture(int index) {
        return (index == CURRENT_SLIDE_INDEX) ? mCurrentTexture : mPrevTexture;
    }

    public int getRotation(int index) {
        return (index == CURRENT_SLIDE_INDEX) ? mCurrentRotation : mPrevRotation;
    }

    @Override
    public void onSizeChanged(int size) {
        super.onSizeChanged(size);

        // The first size report (mSize still 0) does not restart anything. Later changes clear a
        // set DRM skip flag and restart the loop.
        if (mSize != 0) {
            resetSkipSlide(true);
        }
        mSize = size;
    }

    /**
     * Has a side effect: when the DRM flag is set, the pending slide is discarded as well as
     * reported skipped.
     */
    public boolean isSkipSlide() {
        boolean skip = false;
        if (DrmProcess.getSkipSlideFlag()) {
            skip = true;
            mPendingSlide = null;
        }
        return skip;
    }

    /**
     * Acts only if the DRM skip flag is set. With restart true, it shows the pending slide or, if
     * there is none, fetches a new one.
     */
    public void resetSkipSlide(boolean restart) {
        if (DrmProcess.getSkipSlideFlag()) {
            DrmProcess.setSkipSlideFlag(false);
            if (restart) {
                if (mPendingSlide != null) {
                    showPendingBitmap();
                } else {
                    loadNextBitmap();
                }
            }
        }
    }

    public void pendingSlideshow(boolean pending) {
        // Only a change of state acts; releasing the hold starts the current animation if it is
        // not already running.
        if (mPendingSlideshow != pending) {
            mPendingSlideshow = pending;

            if (!pending) {
                if (mCurrentAnimation != null && !mCurrentAnimation.isActive()) {
                    mCurrentAnimation.start();
                }
            }
        }
    }

    public SlideshowSlide getPendingSlide() {
        return mPendingSlide;
    }

    @Override
    public void registerListener(GLView glView, SlidingWindowListener listener) {
        // Any earlier listener for the view is replaced, and a null listener simply removes it.
        mListeners.remove(glView);
        if (listener != null) {
            mListeners.put(glView, listener);
        }
    }

    @Override
    public void unregisterListener(GLView glView) {
        mListeners.remove(glView);
    }

    @Override
    protected void notifyOnContentInvalidated() {
        for (SlidingWindowListener listener : mListeners.values()) {
            listener.onContentInvalidated();
        }
    }

    @Override
    protected void notifyOnSetCoverCount(int count) {
        for (SlidingWindowListener listener : mListeners.values()) {
            listener.onSetCoverCount(count);
        }
    }

    @Override
    protected void notifyOnSizeChanged(int size) {
        for (SlidingWindowListener listener : mListeners.values()) {
            listener.onSizeChanged(size);
        }
    }

    /**
     * Overrides the orientation read from the activity at construction.
     */
    public void setOrientationLandscape(boolean isLandscape) {
        mIsLandscape = isLandscape;
    }

    public boolean isLandscape() {
        return mIsLandscape;
    }
}
