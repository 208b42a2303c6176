/*
 * Renders the tile image with the GL scissor test on, clipping it to a box placed at the left and
 * top padding and sized to the view's width and height. The scissor test is turned off afterwards
 * so later drawing is not clipped.
 */
package com.lge.gallery.ui;

import android.graphics.Rect;

import com.lge.gallery.appinterface.GalleryContext;

import javax.microedition.khronos.opengles.GL11;

public class CropTileImageView extends TileImageView {

    public CropTileImageView(GalleryContext context) {
        super(context);
    }

    @Override
    protected void render(GLCanvas canvas) {
        GL11 gl = canvas.getGLInstance();

        gl.glEnable(GL11.GL_SCISSOR_TEST);
        Rect paddings = this.getPaddings();
        gl.glScissor(paddings.left,
                paddings.top,
                this.getWidth(), this.getHeight());

        super.render(canvas);

        gl.glDisable(GL11.GL_SCISSOR_TEST);
    }
}
