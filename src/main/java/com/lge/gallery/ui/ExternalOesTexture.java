package com.lge.gallery.ui;

import android.opengl.GLES11Ext;

/**
 * An external (GL_TEXTURE_EXTERNAL_OES) texture that a SurfaceTexture fills, as a video decoder
 * does. It gets its GL name when first bound on the canvas.
 */
public class ExternalOesTexture extends BasicTexture {

    public ExternalOesTexture(GLCanvas canvas) {
        super(canvas, 0, STATE_UNLOADED);
    }

    @Override
    public int getTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    @Override
    protected boolean onBind(GLCanvas canvas) {
        if (!isLoaded(canvas)) {
            mId = canvas.generateTexture();
            canvas.setTextureParameters(this);
            setAssociatedCanvas(canvas);
            mState = STATE_LOADED;
        }
        return true;
    }

    @Override
    public boolean isOpaque() {
        return true;
    }
}
