/*
 * Runs a slideshow transition in which the previous photo fades out while the current photo
 * appears in two passes. createAnimation builds the current photo's motion from its size, swapping
 * width and height for odd rotation values, and sets a 1000 ms accelerate-decelerate transition.
 * Each render reads the transition progress, or the fade-out progress on the last slide. It draws
 * both textures with additive blending and the scissor test on, then restores normal alpha
 * blending. It calls invalidate for as long as any animation reports more frames.
 */
package com.lge.gallery.ui;

import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.Random;

import javax.microedition.khronos.opengles.GL11;

public class CenterSplitSlideshowView extends SlideshowViewBase {
    @Override
    protected void createAnimation(int isRotated) {

        Random mRandom = new Random();

        // The low bit of isRotated picks the size order: 0 or 2 keeps width then height, while 1
        // or 3 swaps them so the animation is built for the rotated size.
        if ((isRotated & 1) == 0) {
            mCurrentAnimation = new CenterSplitSlideshowAnimation(
                    mCurrentTexture.getWidth(), mCurrentTexture.getHeight(),
                    mRandom, 3000, mType, isRotated);
        } else {
            mCurrentAnimation = new CenterSplitSlideshowAnimation(
                    mCurrentTexture.getHeight(), mCurrentTexture.getWidth(),
                    mRandom, 3000, mType, isRotated);
        }
        mTransitionAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mTransitionAnimation.setDuration(1000);
    }

    @Override
    protected void render(GLCanvas canvas) {
        long now = canvas.currentAnimationTimeMillis();
        boolean more = mTransitionAnimation.calculate(now);
        GL11 gl = canvas.getGLInstance();
        // Additive blending lets the fading and appearing textures add up while the transition
        // runs; normal blending is restored at the end of render.
        gl.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE);

        BitmapTexture from = mPrevTexture;
        BitmapTexture to = mCurrentTexture;
        boolean enableScissor = false;
        // With no previous texture there is nothing to fade from, so the current texture is drawn
        // fully at once.
        float ratio = from == null ? 1f : mTransitionAnimation.get();

        // On the last slide, fade-out progress replaces the transition progress, and the earlier
        // result of the transition calculation is discarded.
        if (mIsLast) {
            more = mFadeOutAnimation.calculate(now);
            ratio = mFadeOutAnimation.get();
        }

        gl.glEnable(GL11.GL_SCISSOR_TEST);
        enableScissor = true;

        float alpha = 1.f - ratio;

        if ((from != null) && (ratio < 1)) {
            more |= mPrevAnimation.calculate(now);
            canvas.save(6);
            setViewAndApply(mPrevAnimation, this, canvas, alpha);
            canvas.rotate(mPrevRotation, 0, 0, 1);
            drawTexture(from, canvas, alpha);
            canvas.restore();
        }

        if (to != null) {
            more |= mCurrentAnimation.calculate(now);

            // At a ratio of exactly 1 the texture is drawn once; at exactly 0 it is not drawn at
            // all. For example, at ratio 0.25 the previous texture is drawn at 0.75, and the
            // current one is drawn twice with texture alpha 0.25, passing -2.75 and then 0.75 to
            // setViewAndApply.
            if (Float.compare(ratio, 1) == 0) {
                canvas.save(6);
                setViewAndApply(mCurrentAnimation, this, canvas, ratio);
                canvas.rotate(mCurrentRotation, 0, 0, 1);
                drawTexture(to, canvas, ratio);
                canvas.restore();
            } else if (Float.compare(ratio, 0) != 0) {
                // The current texture is drawn twice, once per split half
                alpha = ratio;
                canvas.save(6);
                setViewAndApply(mCurrentAnimation, this, canvas, alpha - 3);
                canvas.rotate(mCurrentRotation, 0, 0, 1);
                drawTexture(to, canvas, ratio);
                canvas.restore();

                alpha = 1.f - ratio;
                canvas.save(6);
                setViewAndApply(mCurrentAnimation, this, canvas, alpha);
                canvas.rotate(mCurrentRotation, 0, 0, 1);
                drawTexture(to, canvas, ratio);
                canvas.restore();
            }
        }
        if (enableScissor) {
            gl.glDisable(GL11.GL_SCISSOR_TEST);
        }

        // Forcing more to true keeps frames coming while the last texture is shown.
        if (mIsLast) {
            more = true; // force redraw

            drawLastTexture(canvas);
        }

        if (more) {
            invalidate();
        }

        gl.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);

        renderLoading(canvas, mCurrentTexture);
    }
}
