package com.lge.gallery.ui;

import android.graphics.Bitmap;
import android.util.Log;

/**
 * A texture whose content comes from a bitmap. The bitmap is asked for (onGetBitmap) when the
 * size is first needed or the texture is uploaded, and given back (onFreeBitmap) once it is in
 * the GL texture; it is asked for again if the texture has to be uploaded anew.
 */
public abstract class UploadedTexture extends BasicTexture {
    private static final String TAG = "UploadedTexture";

    private boolean mOpaque = true;
    private boolean mIsUploading = false;
    private Bitmap mBitmap;

    protected UploadedTexture() {
        super(null, 0, STATE_UNLOADED);
    }

    protected abstract Bitmap onGetBitmap();

    protected abstract void onFreeBitmap(Bitmap bitmap);

    private Bitmap getBitmap() {
        if (mBitmap == null) {
            mBitmap = onGetBitmap();
            if (mBitmap != null && mWidth == UNSPECIFIED) {
                setSize(mBitmap.getWidth(), mBitmap.getHeight());
            }
        }
        return mBitmap;
    }

    private void freeBitmap() {
        if (mBitmap != null) {
            onFreeBitmap(mBitmap);
            mBitmap = null;
        }
    }

    @Override
    public int getWidth() {
        if (mWidth == UNSPECIFIED) {
            getBitmap();
        }
        return mWidth;
    }

    @Override
    public int getHeight() {
        if (mWidth == UNSPECIFIED) {
            getBitmap();
        }
        return mHeight;
    }

    protected void setOpaque(boolean isOpaque) {
        mOpaque = isOpaque;
    }

    @Override
    public boolean isOpaque() {
        return mOpaque;
    }

    public boolean isUploading() {
        return mIsUploading;
    }

    /**
     * Uploads the content to the canvas if it is not loaded there yet.
     */
    public void updateContent(GLCanvas canvas) {
        if (isLoaded(canvas) || mState == STATE_ERROR) {
            return;
        }
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            // Nothing to upload: the texture stays undrawable rather than retrying every frame.
            Log.w(TAG, "no bitmap to upload: " + this);
            mState = STATE_ERROR;
            return;
        }
        try {
            mId = canvas.generateTexture();
            canvas.setTextureParameters(this);
            canvas.initializeTexture(this, bitmap);
        } finally {
            freeBitmap();
        }
        setAssociatedCanvas(canvas);
        mState = STATE_LOADED;
    }

    @Override
    protected boolean onBind(GLCanvas canvas) {
        updateContent(canvas);
        return isLoaded(canvas);
    }

    @Override
    public void recycle() {
        super.recycle();
        freeBitmap();
    }
}
