package com.lge.gallery.ui;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import com.lge.gallery.common.Utils;

/**
 * Where the photo view puts its pictures: the scale and the centre of the current picture, the
 * horizontal offset of the strip of pictures while swiping, and the animations between those
 * states. Sizes are of pictures as shown, that is after their rotation. The centre is the point
 * of the current picture (in its own pixels) that lies at the middle of the view.
 */
public class PositionController {
    /** Called on the GL thread to get a frame drawn or a picture switched. */
    public interface Listener {
        void invalidate();

        /** Asks the view to make the picture at offset (-1 or 1) the current one. */
        void onSwitchPicture(int offset);

        boolean hasPicture(int offset);
    }

    private static final float SCALE_LIMIT = 4f;
    private static final float SCALE_MIN_EXTRA = 0.7f;
    private static final float SCALE_MAX_EXTRA = 1.4f;
    private static final float FILM_MODE_SCALE = 0.7f;
    private static final int PICTURE_GAP = 48;
    private static final int ANIMATION_DURATION = 300;
    private static final int SNAPBACK_DURATION = 200;
    private static final float SWITCH_VELOCITY = 1500f;
    private static final float OVERSCROLL_RESISTANCE = 0.3f;

    private final Listener mListener;
    private final OverScroller mScroller;
    private final DecelerateInterpolator mInterpolator = new DecelerateInterpolator(1.5f);

    private int mViewWidth;
    private int mViewHeight;
    private int mImageWidth;
    private int mImageHeight;
    private boolean mFilmMode;

    private float mScale;
    private float mCenterX;
    private float mCenterY;
    private float mOffsetX;

    // animation from the from-values to the to-values; mAnimationStart < 0 means none
    private long mAnimationStart = -1;
    private int mAnimationDuration;
    private float mFromScale, mFromCenterX, mFromCenterY, mFromOffsetX;
    private float mToScale, mToCenterX, mToCenterY, mToOffsetX;
    private boolean mFlinging;

    public PositionController(android.content.Context context, Listener listener) {
        mListener = listener;
        mScroller = new OverScroller(context);
    }

    public void setViewSize(int width, int height) {
        if (width == mViewWidth && height == mViewHeight) return;
        mViewWidth = width;
        mViewHeight = height;
        resetToFullView();
    }

    /**
     * Sets the size of the current picture. A picture that was shown whole, or had no size yet,
     * is shown whole again; otherwise the same part stays in the middle.
     */
    public void setImageSize(int width, int height) {
        if (width == mImageWidth && height == mImageHeight) return;
        boolean wasWhole = mImageWidth == 0 || isAtMinimalScale();
        if (mImageWidth > 0 && width > 0) {
            float ratio = (float) width / mImageWidth;
            mCenterX *= ratio;
            mCenterY *= ratio;
            mScale /= ratio;
        }
        mImageWidth = width;
        mImageHeight = height;
        if (wasWhole) {
            resetToFullView();
        } else {
            mScale = Utils.clamp(mScale, getMinimalScale(), getMaximalScale());
            clampCenter();
            mListener.invalidate();
        }
    }

    /** Shows the current picture whole and in the middle. */
    public void resetToFullView() {
        cancelAnimation();
        mScale = getMinimalScale();
        mCenterX = mImageWidth / 2f;
        mCenterY = mImageHeight / 2f;
        mOffsetX = 0;
        mListener.invalidate();
    }

    /** Animates back to the whole picture, e.g. after zooming with the keys. */
    public void zoomOutToFullView() {
        startAnimation(getMinimalScale(), mImageWidth / 2f, mImageHeight / 2f, 0,
                ANIMATION_DURATION);
    }

    /** Starts from the picture filling the given rectangle of the view and grows to full view. */
    public void startOpeningAnimation(Rect from) {
        if (from == null || mImageWidth == 0 || mImageHeight == 0) return;
        resetToFullView();
        float scale = Math.max((float) from.width() / mImageWidth,
                (float) from.height() / mImageHeight);
        if (scale <= 0) return;
        mScale = scale;
        mCenterX = mImageWidth / 2f - (from.centerX() - mViewWidth / 2f) / scale;
        mCenterY = mImageHeight / 2f - (from.centerY() - mViewHeight / 2f) / scale;
        startAnimation(getMinimalScale(), mImageWidth / 2f, mImageHeight / 2f, 0,
                ANIMATION_DURATION);
    }

    /**
     * Called after the view made its neighbour at offset the current picture: the strip is moved
     * by one step so nothing jumps on screen, then slides to rest.
     */
    public void onPictureSwitched(int offset, int width, int height) {
        float offsetX = mOffsetX + offset * getStep();
        cancelAnimation();
        mImageWidth = width;
        mImageHeight = height;
        mScale = getMinimalScale();
        mCenterX = width / 2f;
        mCenterY = height / 2f;
        mOffsetX = offsetX;
        startAnimation(mScale, mCenterX, mCenterY, 0, ANIMATION_DURATION);
    }

    /** Brings the current picture in from the right, as after the old one was deleted. */
    public void slideInFromNext(int width, int height) {
        onPictureSwitched(1, width, height);
    }

    public void setFilmMode(boolean filmMode) {
        if (mFilmMode == filmMode) return;
        mFilmMode = filmMode;
        startAnimation(getMinimalScale(), mImageWidth / 2f, mImageHeight / 2f, 0,
                ANIMATION_DURATION);
    }

    public float getMinimalScale() {
        if (mImageWidth == 0 || mImageHeight == 0 || mViewWidth == 0 || mViewHeight == 0) {
            return 1f;
        }
        float scale = Math.min(SCALE_LIMIT, Math.min((float) mViewWidth / mImageWidth,
                (float) mViewHeight / mImageHeight));
        return mFilmMode ? scale * FILM_MODE_SCALE : scale;
    }

    public float getMaximalScale() {
        return mFilmMode ? getMinimalScale() : Math.max(SCALE_LIMIT, getMinimalScale());
    }

    /** The scale that makes the picture fill the view's height, for panning a wide panorama. */
    public float getFillHeightScale() {
        return mImageHeight == 0 ? 1f : (float) mViewHeight / mImageHeight;
    }

    public boolean isAtMinimalScale() {
        return mScale <= getMinimalScale() * 1.0001f;
    }

    /** True when the current picture is shown whole and nothing moves. */
    public boolean isCenter() {
        return mAnimationStart < 0 && !mFlinging && mOffsetX == 0 && isAtMinimalScale();
    }

    public float getScale() {
        return mScale;
    }

    public float getCenterX() {
        return mCenterX;
    }

    public float getCenterY() {
        return mCenterY;
    }

    /** The horizontal shift of the strip of pictures, in view pixels. */
    public float getOffsetX() {
        return mOffsetX;
    }

    /** The distance between the middles of two neighbouring pictures. */
    public int getStep() {
        return mFilmMode ? Math.round(mViewWidth * FILM_MODE_SCALE) + PICTURE_GAP
                : mViewWidth + PICTURE_GAP;
    }

    /** Moves the picture by the finger's movement; past its edges the strip moves instead. */
    public void scrollBy(float dx, float dy) {
        cancelAnimation();
        if (mOffsetX != 0 || mFilmMode) {
            float offset = mOffsetX + dx;
            if (!mFilmMode && Math.signum(offset) != Math.signum(mOffsetX)) {
                // the strip is back at rest: the rest of the movement pans the picture
                mOffsetX = 0;
                dx = offset;
            } else {
                moveStrip(dx);
                dx = 0;
            }
        }
        if (!mFilmMode && (dx != 0 || dy != 0)) {
            float wantX = mCenterX - dx / mScale;
            float[] center = clampCenter(wantX, mCenterY - dy / mScale, mScale);
            float leftover = (wantX - center[0]) * mScale;
            mCenterX = center[0];
            mCenterY = center[1];
            // the part the picture could not take moves the strip
            if (leftover != 0) moveStrip(-leftover);
        }
        mListener.invalidate();
    }

    private void moveStrip(float dx) {
        float offset = mOffsetX + dx;
        // moving right shows the previous picture, moving left the next one
        int revealed = offset > 0 ? -1 : 1;
        float resistance = mListener.hasPicture(revealed) ? 1f : OVERSCROLL_RESISTANCE;
        mOffsetX += dx * resistance;
    }

    /** Scales around the focus point (in view pixels). */
    public void scaleBy(float factor, float focusX, float focusY) {
        cancelAnimation();
        float scale = Utils.clamp(mScale * factor, getMinimalScale() * SCALE_MIN_EXTRA,
                getMaximalScale() * SCALE_MAX_EXTRA);
        float dx = focusX - mViewWidth / 2f - mOffsetX;
        float dy = focusY - mViewHeight / 2f;
        // the image point under the focus stays under it
        mCenterX += dx / mScale - dx / scale;
        mCenterY += dy / mScale - dy / scale;
        mScale = scale;
        mListener.invalidate();
    }

    /** Zooms to the given scale with the view point (x, y) kept in place, animated. */
    public void zoomIn(float x, float y, float targetScale) {
        float scale = Utils.clamp(targetScale, getMinimalScale(), getMaximalScale());
        float dx = x - mViewWidth / 2f;
        float dy = y - mViewHeight / 2f;
        float centerX = mCenterX + dx / mScale - dx / scale;
        float centerY = mCenterY + dy / mScale - dy / scale;
        float[] center = clampCenter(centerX, centerY, scale);
        startAnimation(scale, center[0], center[1], 0, ANIMATION_DURATION);
    }

    /** Moves the view over the picture by (dx, dy) view pixels, animated (used by the keys). */
    public void moveBy(float dx, float dy) {
        float[] center = clampCenter(mCenterX + dx / mScale, mCenterY + dy / mScale, mScale);
        startAnimation(mScale, center[0], center[1], mOffsetX, SNAPBACK_DURATION);
    }

    /** Moves the view to the picture's centre at the given scale, e.g. for a panorama's start. */
    public void setPosition(float centerX, float centerY, float scale, int duration) {
        if (duration <= 0) {
            cancelAnimation();
            mCenterX = centerX;
            mCenterY = centerY;
            mScale = scale;
            mListener.invalidate();
        } else {
            startAnimation(scale, centerX, centerY, 0, duration);
        }
    }

    /**
     * The finger left the screen with the given velocity (pixels per second, 0 for none):
     * switches to a neighbour, flings the zoomed picture, or snaps back to rest.
     */
    public void up(float velocityX, float velocityY, boolean swipingEnabled) {
        int step = getStep();
        int direction = 0;
        if (mOffsetX != 0) {
            if (mOffsetX < -step / 2f || (mOffsetX < 0 && velocityX < -SWITCH_VELOCITY)) {
                direction = 1;
            } else if (mOffsetX > step / 2f || (mOffsetX > 0 && velocityX > SWITCH_VELOCITY)) {
                direction = -1;
            }
        }
        if (direction != 0 && swipingEnabled && mListener.hasPicture(direction)) {
            mListener.onSwitchPicture(direction);
            return;
        }
        if (mOffsetX == 0 && !isAtMinimalScale() && (velocityX != 0 || velocityY != 0)) {
            fling(velocityX, velocityY);
            return;
        }
        float scale = Utils.clamp(mScale, getMinimalScale(), getMaximalScale());
        float[] center = clampCenter(mCenterX, mCenterY, scale);
        startAnimation(scale, center[0], center[1], 0, SNAPBACK_DURATION);
    }

    private void fling(float velocityX, float velocityY) {
        cancelAnimation();
        float[] x = getCenterRange(mViewWidth, mImageWidth, mScale);
        float[] y = getCenterRange(mViewHeight, mImageHeight, mScale);
        mScroller.fling(Math.round(mCenterX * mScale), Math.round(mCenterY * mScale),
                Math.round(-velocityX), Math.round(-velocityY),
                Math.round(x[0] * mScale), Math.round(x[1] * mScale),
                Math.round(y[0] * mScale), Math.round(y[1] * mScale));
        mFlinging = true;
        mListener.invalidate();
    }

    /** Ends every animation at its final state. */
    public void skipAnimation() {
        if (mFlinging) {
            mScroller.abortAnimation();
            mCenterX = mScroller.getFinalX() / mScale;
            mCenterY = mScroller.getFinalY() / mScale;
            mFlinging = false;
        }
        if (mAnimationStart >= 0) finishAnimation();
        mListener.invalidate();
    }

    private void finishAnimation() {
        mScale = mToScale;
        mCenterX = mToCenterX;
        mCenterY = mToCenterY;
        mOffsetX = mToOffsetX;
        mAnimationStart = -1;
    }

    /** Advances the running animation; returns true while more frames are needed. */
    public boolean advanceAnimation() {
        if (mFlinging) {
            mFlinging = mScroller.computeScrollOffset();
            mCenterX = mScroller.getCurrX() / mScale;
            mCenterY = mScroller.getCurrY() / mScale;
            return mFlinging;
        }
        if (mAnimationStart < 0) return false;
        float progress = (float) (SystemClock.uptimeMillis() - mAnimationStart)
                / mAnimationDuration;
        if (progress >= 1f) {
            finishAnimation();
            return false;
        }
        float f = mInterpolator.getInterpolation(progress);
        mScale = mFromScale + (mToScale - mFromScale) * f;
        mCenterX = mFromCenterX + (mToCenterX - mFromCenterX) * f;
        mCenterY = mFromCenterY + (mToCenterY - mFromCenterY) * f;
        mOffsetX = mFromOffsetX + (mToOffsetX - mFromOffsetX) * f;
        return true;
    }

    /**
     * Where the picture at offset (from the current one) is on the view. Neighbours are shown
     * whole at their own size.
     */
    public Rect getPhotoRect(int offset, int width, int height) {
        float scale;
        float left;
        float top;
        float middle = mViewWidth / 2f + mOffsetX + offset * getStep();
        if (offset == 0) {
            scale = mScale;
            left = middle - mCenterX * scale;
            top = mViewHeight / 2f - mCenterY * scale;
        } else {
            scale = getFitScale(width, height);
            left = middle - width * scale / 2f;
            top = (mViewHeight - height * scale) / 2f;
        }
        return new Rect(Math.round(left), Math.round(top), Math.round(left + width * scale),
                Math.round(top + height * scale));
    }

    /** The scale a neighbour of the given size is shown at. */
    public float getFitScale(int width, int height) {
        if (width == 0 || height == 0 || mViewWidth == 0 || mViewHeight == 0) return 1f;
        float scale = Math.min(SCALE_LIMIT, Math.min((float) mViewWidth / width,
                (float) mViewHeight / height));
        return mFilmMode ? scale * FILM_MODE_SCALE : scale;
    }

    /**
     * Where a picture of the given size lands when it is opened, for the transition from its
     * thumbnail. A square-cropped thumbnail (isSlotZoomBitmap) lands on the square in the middle
     * of that place.
     */
    public Rect getTransitionRect(int width, int height, boolean isSlotZoomBitmap) {
        float scale = getFitScale(width, height);
        if (mFilmMode) scale /= FILM_MODE_SCALE;
        float w = width * scale;
        float h = height * scale;
        if (isSlotZoomBitmap) {
            w = h = Math.min(w, h);
        }
        int left = Math.round((mViewWidth - w) / 2f);
        int top = Math.round((mViewHeight - h) / 2f);
        return new Rect(left, top, left + Math.round(w), top + Math.round(h));
    }

    private void startAnimation(float scale, float centerX, float centerY, float offsetX,
            int duration) {
        mScroller.forceFinished(true);
        mFlinging = false;
        mFromScale = mScale;
        mFromCenterX = mCenterX;
        mFromCenterY = mCenterY;
        mFromOffsetX = mOffsetX;
        mToScale = scale;
        mToCenterX = centerX;
        mToCenterY = centerY;
        mToOffsetX = offsetX;
        mAnimationDuration = duration;
        mAnimationStart = SystemClock.uptimeMillis();
        mListener.invalidate();
    }

    private void cancelAnimation() {
        mScroller.forceFinished(true);
        mFlinging = false;
        mAnimationStart = -1;
    }

    private void clampCenter() {
        float[] center = clampCenter(mCenterX, mCenterY, mScale);
        mCenterX = center[0];
        mCenterY = center[1];
    }

    /** Keeps the view inside the picture, or the picture in the middle when it is smaller. */
    private float[] clampCenter(float centerX, float centerY, float scale) {
        float[] x = getCenterRange(mViewWidth, mImageWidth, scale);
        float[] y = getCenterRange(mViewHeight, mImageHeight, scale);
        return new float[] {Utils.clamp(centerX, x[0], x[1]), Utils.clamp(centerY, y[0], y[1])};
    }

    /** The values the centre can take along one axis at the given scale. */
    private static float[] getCenterRange(int viewSize, int imageSize, float scale) {
        float half = viewSize / 2f / scale;
        if (imageSize * scale <= viewSize) {
            return new float[] {imageSize / 2f, imageSize / 2f};
        }
        return new float[] {half, imageSize - half};
    }
}
