/*
 * Draws its drawable mirrored horizontally when the UI language direction is right to left, and
 * unchanged otherwise.
 */
package com.lge.gallery.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.lge.gallery.sys.LanguageHelper;

public class MirrorableTexture extends DrawableTexture {

    public MirrorableTexture(Drawable drawable) {
        this(drawable, drawable.getIntrinsicWidth(), drawable
                .getIntrinsicHeight());
    }

    public MirrorableTexture(Drawable drawable, int width, int height) {
        super(drawable, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas, Bitmap backing) {
        // direction 2 is right-to-left
        boolean r2l = LanguageHelper.getLanguageDirection() == 2;
        // Save and restore keep the flip from affecting anything drawn later on this canvas.
        canvas.save();
        if (r2l) {
            // Scaling x by -1 about half the width mirrors the image in place.
            canvas.scale(-1.0f, 1.0f, 0.5f * mWidth, mHeight);
        }
        super.onDraw(canvas, backing);
        canvas.restore();
    }

}
