/*
 * Builds a 9000 ms FadeSlideshowAnimation for the current texture and draws each texture centered
 * on the origin with the given alpha. The centering relies on FadeSlideshowAnimation.apply having
 * translated the canvas to the view center.
 */
package com.lge.gallery.ui;

public class FadeSlideshowView extends SlideshowViewBase{

    @SuppressWarnings("unused")
    private static final String TAG = "FadeSlideshowView";

	@Override
	protected void createAnimation(int rotation) {
		// When the low bit of rotation is set, width and height are passed swapped, so the fit
		// ratio uses the rotated size.
		if ((rotation & 1) == 0) {
			this.mCurrentAnimation = new FadeSlideshowAnimation(mCurrentTexture.getWidth(),
					mCurrentTexture.getHeight(), null, 9000);
		} else {
			this.mCurrentAnimation = new FadeSlideshowAnimation(mCurrentTexture.getHeight(),
					mCurrentTexture.getWidth(), null, 9000);
		}
	}

    @Override
	protected void drawTexture(BitmapTexture texture,GLCanvas canvas, float alpha) {
        // Negative half sizes put the texture's center at the origin, for example (-500, -250) for
        // a 1000x500 texture.
        canvas.drawTranslucentTexture(texture, -texture.getWidth() / 2,
                -texture.getHeight() / 2, texture.getWidth(), texture.getHeight(), alpha);
    }
}
