package com.lge.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.lge.gallery.R;
import com.lge.gallery.anim.FloatAnimation;
import com.lge.gallery.appinterface.GalleryActivity;

/**
 * The common part of the slideshow views. It keeps the slide shown and the one before it, each
 * with the animation a subclass makes for it in createAnimation, and cross-fades from one to the
 * other over mTransitionAnimation. Until the first slide it shows a pulsing loading label, and
 * after last() a closing scene with a title and a date over the fading slides.
 */
public abstract class SlideshowViewBase extends SlideshowView {
    private static final int TRANSITION_DURATION = 1000;
    private static final int FADE_OUT_DURATION = 1000;
    private static final int LOADING_PULSE_DURATION = 1000;

    private static final float LOADING_TEXT_SIZE_DP = 18f;
    // The closing texts, as fractions of the view height.
    private static final float TITLE_TEXT_SIZE = 1f / 12;
    private static final float DATE_TEXT_SIZE = 1f / 20;
    private static final int LAST_SCENE_DIM_COLOR = 0xB0000000;

    // Three box blurs in a row come close to a Gaussian one.
    private static final int BLUR_PASSES = 3;

    protected Context mContext;

    /**
     * The variant of the effect, for the views that have several (CenterSplitSlideshowView: the
     * direction of the split).
     */
    protected int mType;

    protected BitmapTexture mCurrentTexture;
    protected SlideshowAnimationBase mCurrentAnimation;
    /**
     * In degrees.
     */
    protected int mCurrentRotation;

    protected BitmapTexture mPrevTexture;
    protected SlideshowAnimationBase mPrevAnimation;
    protected int mPrevRotation;

    /**
     * Runs from 0 to 1 from one slide to the next.
     */
    protected final FloatAnimation mTransitionAnimation =
            new FloatAnimation(0f, 1f, TRANSITION_DURATION);

    /**
     * Set by last(): the closing scene is shown.
     */
    protected boolean mIsLast;

    /**
     * Runs from 1 (slides fully shown) to 0 over the closing scene.
     */
    protected final FloatAnimation mFadeOutAnimation =
            new FloatAnimation(1f, 0f, FADE_OUT_DURATION);

    private final FloatAnimation mLoadingAnimation =
            new FloatAnimation(0f, 1f, LOADING_PULSE_DURATION);
    private StringTexture mLoadingTexture;
    private StringTexture mTitleTexture;
    private StringTexture mDateTexture;

    /**
     * Makes mCurrentAnimation for mCurrentTexture. rotation is in quarter turns: an odd value
     * means the slide is shown with its width and height swapped.
     */
    protected abstract void createAnimation(int rotation);

    @Override
    public void initLoadingAnimation(GalleryActivity activity) {
        mContext = activity.getAndroidContext();
        float textSize = LOADING_TEXT_SIZE_DP
                * mContext.getResources().getDisplayMetrics().density;
        mLoadingTexture = StringTexture.newInstance(mContext.getString(R.string.loading),
                textSize, Color.WHITE);
        mLoadingAnimation.start();
    }

    @Override
    public void next(Bitmap bitmap, int rotation) {
        mTransitionAnimation.start();

        // The slide before the previous one is no longer drawn.
        if (mPrevTexture != null) {
            mPrevTexture.getBitmap().recycle();
            mPrevTexture.recycle();
        }
        mPrevTexture = mCurrentTexture;
        mPrevAnimation = mCurrentAnimation;
        mPrevRotation = mCurrentRotation;
        if (mPrevAnimation != null) {
            mPrevAnimation.isPrev = true;
        }

        mCurrentRotation = rotation;
        mCurrentTexture = new BitmapTexture(bitmap);
        createAnimation(rotation / 90);
        mCurrentAnimation.start();

        invalidate();
    }

    @Override
    public void release() {
        if (mPrevTexture != null) {
            mPrevTexture.recycle();
            mPrevTexture = null;
        }
        if (mCurrentTexture != null) {
            mCurrentTexture.recycle();
            mCurrentTexture = null;
        }
    }

    /**
     * Starts the closing scene: the slides fade out under the title and the date (either may be
     * null).
     */
    public void last(Context context, String title, String date) {
        int height = getHeight();
        mTitleTexture = (title == null) ? null
                : StringTexture.newInstance(title, height * TITLE_TEXT_SIZE, Color.WHITE);
        mDateTexture = (date == null) ? null
                : StringTexture.newInstance(date, height * DATE_TEXT_SIZE, Color.WHITE);
        mIsLast = true;
        mFadeOutAnimation.start();
        invalidate();
    }

    @Override
    protected void render(GLCanvas canvas) {
        long now = canvas.currentAnimationTimeMillis();
        boolean more = mTransitionAnimation.calculate(now);
        float ratio = (mPrevTexture == null) ? 1f : mTransitionAnimation.get();

        if (mPrevTexture != null && ratio < 1f) {
            more |= mPrevAnimation.calculate(now);
            float alpha = 1f - ratio;
            canvas.save(GLCanvas.SAVE_FLAG_ALPHA | GLCanvas.SAVE_FLAG_MATRIX);
            setViewAndApply(mPrevAnimation, this, canvas, alpha);
            canvas.rotate(mPrevRotation, 0, 0, 1);
            drawTexture(mPrevTexture, canvas, alpha);
            canvas.restore();
        }

        if (mCurrentTexture != null) {
            more |= mCurrentAnimation.calculate(now);
            float alpha = mIsLast ? ratio * mFadeOutAnimation.get() : ratio;
            canvas.save(GLCanvas.SAVE_FLAG_ALPHA | GLCanvas.SAVE_FLAG_MATRIX);
            setViewAndApply(mCurrentAnimation, this, canvas, alpha);
            canvas.rotate(mCurrentRotation, 0, 0, 1);
            drawTexture(mCurrentTexture, canvas, alpha);
            canvas.restore();
        }

        if (mIsLast) {
            more = true;
            drawLastTexture(canvas);
        }
        if (more) {
            invalidate();
        }
        renderLoading(canvas, mCurrentTexture);
    }

    /**
     * Draws the texture centered on the origin, where the slide's animation has moved the canvas.
     * The animations that fade set the alpha on the canvas, so the default ignores alpha.
     */
    protected void drawTexture(BitmapTexture texture, GLCanvas canvas, float alpha) {
        texture.draw(canvas, -texture.getWidth() / 2, -texture.getHeight() / 2);
    }

    /**
     * Points the animation at the view, hands it the transition value and moves the canvas for
     * its slide.
     */
    protected void setViewAndApply(SlideshowAnimationBase animation, GLView view,
            GLCanvas canvas, float transition) {
        animation.view = view;
        animation.applyTransitionEffect(canvas, transition);
        animation.apply(canvas);
    }

    /**
     * Draws the closing scene over the slides: it darkens the view and shows the title above the
     * middle and the date below it, coming in as the slides fade out.
     */
    protected void drawLastTexture(GLCanvas canvas) {
        mFadeOutAnimation.calculate(canvas.currentAnimationTimeMillis());
        int width = getWidth();
        int height = getHeight();
        canvas.save(GLCanvas.SAVE_FLAG_ALPHA);
        canvas.setAlpha(1f - mFadeOutAnimation.get());
        canvas.fillRect(0, 0, width, height, LAST_SCENE_DIM_COLOR);
        if (mTitleTexture != null) {
            mTitleTexture.draw(canvas, (width - mTitleTexture.getWidth()) / 2,
                    height / 2 - mTitleTexture.getHeight());
        }
        if (mDateTexture != null) {
            mDateTexture.draw(canvas, (width - mDateTexture.getWidth()) / 2, height / 2);
        }
        canvas.restore();
    }

    /**
     * While there is no slide yet (texture is null), draws the loading label in the middle of the
     * view, fading in and out.
     */
    protected void renderLoading(GLCanvas canvas, BitmapTexture texture) {
        if (texture != null || mLoadingTexture == null) {
            return;
        }
        if (!mLoadingAnimation.calculate(canvas.currentAnimationTimeMillis())) {
            mLoadingAnimation.start();
        }
        float pulse = mLoadingAnimation.get();
        canvas.save(GLCanvas.SAVE_FLAG_ALPHA);
        canvas.setAlpha(1f - Math.abs(2f * pulse - 1f));
        mLoadingTexture.draw(canvas, (getWidth() - mLoadingTexture.getWidth()) / 2,
                (getHeight() - mLoadingTexture.getHeight()) / 2);
        canvas.restore();
        invalidate();
    }

    /**
     * Blurs the bitmap with the given radius in pixels and returns the result (the bitmap itself
     * when it is mutable).
     */
    protected static Bitmap blur(Context context, Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        int[] transposed = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < BLUR_PASSES; i++) {
            boxBlurRowsTransposed(pixels, transposed, width, height, radius);
            boxBlurRowsTransposed(transposed, pixels, height, width, radius);
        }
        Bitmap result = source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel of each row with the radius pixels on either side (the edge pixels
     * stand in past the ends) and writes the rows as columns of out, which is height x width.
     */
    private static void boxBlurRowsTransposed(int[] in, int[] out, int width, int height,
            int radius) {
        int span = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = in[row + Math.min(Math.max(i, 0), width - 1)];
                a += c >>> 24;
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = ((a / span) << 24) | ((r / span) << 16)
                        | ((g / span) << 8) | (b / span);
                int leaving = in[row + Math.max(x - radius, 0)];
                int entering = in[row + Math.min(x + radius + 1, width - 1)];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                b += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }
}
