/*
 * Slideshow view that zooms each picture past the canvas edges and pans it in its animation's
 * random direction while fading it. drawTexture picks the current or previous animation and
 * rotation for the texture being drawn. It then sizes the zoomed picture, computes centering
 * offsets and a pan distance, and clips to the canvas with a GL scissor. drawRotatedTexture
 * applies the pan and the draw for each of the four right-angle rotations.
 */
package com.lge.gallery.ui;

import java.util.Random;

import javax.microedition.khronos.opengles.GL11;

/**
 * Slide photos.
 */
public class FadeSlidingSlideshowView extends SlideshowViewBase {

    /**
     * Length of each pan-and-fade in milliseconds.
     */
    private static final int SLIDESHOW_DURATION = 2500;
    /**
     * Smallest height-to-width ratio allowed for a zoomed landscape picture.
     */
    private static final float IDEAL_RATIO = 9f / 16f;
    /**
     * Landscape pictures are drawn 30% wider than the canvas.
     */
    private static final float ZOOM_RATIO_ON_CANVAS = 1.3f;

    @Override
    protected void createAnimation(int rotation) {
        Random rand = new Random();
        if ((rotation & 1) == 0) {
            mCurrentAnimation = new FadeSlidingSlideshowAnimation(mCurrentTexture.getWidth(),
                    mCurrentTexture.getHeight(), rand, SLIDESHOW_DURATION, rotation);
        } else {
            mCurrentAnimation = new FadeSlidingSlideshowAnimation(mCurrentTexture.getHeight(),
                    mCurrentTexture.getWidth(), rand, SLIDESHOW_DURATION, rotation);
        }
    }

    @Override
    protected void drawTexture(BitmapTexture texture, GLCanvas canvas, float alpha) {
        int canvasWidth = getWidth();
        int canvasHeight = getHeight();

        FadeSlidingSlideshowAnimation animation =
                (FadeSlidingSlideshowAnimation) mCurrentAnimation;
        int rotation = mCurrentRotation;
        // During a crossfade, the outgoing texture keeps using the previous animation and
        // rotation, so its pan continues undisturbed.
        if (texture != mCurrentTexture) {
            animation = (FadeSlidingSlideshowAnimation) mPrevAnimation;
            rotation = mPrevRotation;
        }
        // Zero sizes are rejected here because the sizes below divide by the animation's width.
        if (canvasWidth == 0 || canvasHeight == 0 || animation.getHeight() == 0
                || animation.getWidth() == 0) {
            return;
        }

        boolean isLandscapeImage = animation.getWidth() >= animation.getHeight();
        int zoomWidth;
        int zoomHeight;

        // && binds tighter than ||, so a landscape image alone takes this branch; the aspect
        // comparison uses integer division, so a 1080x1920 canvas gives 0.
        if ((isLandscapeImage) || (((rotation / 90) & 1) == 0)
                && (canvasWidth / canvasHeight) >= (animation.getWidth() / animation.getHeight())){
            //image is landscape, or not rotated and the canvas ratio is not narrower than the image ratio.
            zoomWidth = (int) (canvasWidth * ZOOM_RATIO_ON_CANVAS);
            // For a 1080-wide canvas and a 4000x2000 image: zoomWidth 1404, zoomHeight 702; 702 <
            // 789.75, so addRatio is 1.125, which gives 1579x789 after truncation.
            zoomHeight = (int) (animation.getHeight() * zoomWidth / animation.getWidth());
            if (zoomHeight < (zoomWidth * IDEAL_RATIO)) {
                float addRatio = zoomWidth * IDEAL_RATIO / zoomHeight;
                zoomWidth *= addRatio;
                zoomHeight *= addRatio;
            }
        }else {
            //image is portrait
            zoomWidth = canvasWidth;
            // Portrait pictures fill the canvas width exactly and get no extra zoom.
            zoomHeight = animation.getHeight() * zoomWidth / animation.getWidth();
        }

        float progressX = animation.getProgressX();
        float progressY = animation.getProgressY();
        // At 90 or 270 degrees the pan runs along a single axis, driven by
        // getProgressForOneDirection.
        if (((rotation / 90) & 1) == 1) {    //if oriented 90 or 270
            progressY = animation.getProgressForOneDirection();
            progressX = 0f;
        }
        // Negative offsets center the overflow; for a 1404-wide picture on a 1080 canvas, startX
        // is -162.
        int startX = -1 * (zoomWidth - canvasWidth) / 2;
        int startY = -1 * (zoomHeight - canvasHeight) / 2;
        // The larger offset is negated, so when both offsets are negative the pan distance equals
        // the smaller overflow; for example, -162 and -100 give 100.
        int translateRatio = -1 * ((startX > startY) ? startX : startY);
        // With no horizontal overflow on a rotated picture, the pan falls back to 15% of the
        // canvas width, which is 162 for a 1080 canvas.
        if ((startX == 0) && (((rotation / 90) & 1) == 1)) {
            translateRatio = (int) (ZOOM_RATIO_ON_CANVAS * canvasWidth - canvasWidth) / 2;
        }

        //draw image overflowed canvas.
        GL11 gl = canvas.getGLInstance();
        // The scissor clips the oversized picture to the canvas area starting at mBounds.top; it
        // is disabled after drawing so later drawing is not clipped.
        gl.glEnable(GL11.GL_SCISSOR_TEST);
        gl.glScissor(0, mBounds.top, canvasWidth, canvasHeight);
        drawRotatedTexture(texture, canvas, rotation, zoomWidth, zoomHeight, progressX, progressY,
                startX, startY, translateRatio, alpha, isLandscapeImage);
        gl.glDisable(GL11.GL_SCISSOR_TEST);
    }

    private void drawRotatedTexture(BitmapTexture texture, GLCanvas canvas,
            int rotation, int zoomWidth, int zoomHeight,
            float progressX, float progressY,
            int startX, int startY, int translateRatio, float alpha, boolean isLandscapeImage) {
        // Only 0, 90, 180 and 270 draw anything. At 90 and 270 the width and height are swapped in
        // the draw call, and the translation is along x only.
        switch (rotation) {
            case 0:
                canvas.translate(progressX * translateRatio, progressY * translateRatio);
                canvas.drawTranslucentTexture(texture, startX, startY, zoomWidth, zoomHeight, alpha);
                break;
            case 90:
                canvas.translate(progressY * translateRatio, 0);
                canvas.drawTranslucentTexture(texture, isLandscapeImage ? startY : startX + zoomWidth - zoomHeight,
                        -(startX + zoomWidth), zoomHeight, zoomWidth, alpha);
                break;
            case 180:
                canvas.translate(-1 * progressX * translateRatio, -1 * progressY * translateRatio);
                canvas.drawTranslucentTexture(texture, -(startX + zoomWidth), -(startY + zoomHeight), zoomWidth, zoomHeight, alpha);
                break;
            case 270:
                canvas.translate(-1 * progressY * translateRatio, 0);
                canvas.drawTranslucentTexture(texture, isLandscapeImage ? (-startY - zoomHeight) : -(startX + zoomWidth + (zoomWidth - zoomHeight) / 2), startX, zoomHeight,
                        zoomWidth, alpha);
                break;
            default:
                break;
        }
    }
}
