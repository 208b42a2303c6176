package com.lge.gallery.ui;

import android.graphics.RectF;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.WeakHashMap;

/**
 * A texture with a GL name. It is loaded on the canvas that first binds it and stays bound to
 * that canvas until it is recycled or the GL context is lost.
 */
public abstract class BasicTexture implements Texture {
    protected static final int UNSPECIFIED = -1;

    protected static final int STATE_UNLOADED = 0;
    protected static final int STATE_LOADED = 1;
    protected static final int STATE_ERROR = -1;

    // The corners of the unit square in triangle-strip order.
    private static final float[] UNIT_SQUARE = {0, 0, 1, 0, 0, 1, 1, 1};

    private static final WeakHashMap<BasicTexture, Object> sAllTextures =
            new WeakHashMap<BasicTexture, Object>();

    protected int mId;
    protected int mState;

    protected int mWidth = UNSPECIFIED;
    protected int mHeight = UNSPECIFIED;

    protected int mTextureWidth;
    protected int mTextureHeight;

    protected GLCanvas mCanvasRef = null;

    private DrawListener mDrawListener;

    // Buffers of the last cropped draw, and the canvas they were made on.
    private int[] mXyBuffer;
    private int[] mUvBuffer;
    private GLCanvas mBufferCanvas;
    private final float[] mUvCoords = new float[8];

    private final RectF mSourceRect = new RectF();
    private final RectF mTargetRect = new RectF();

    protected BasicTexture(GLCanvas canvas, int id, int state) {
        setAssociatedCanvas(canvas);
        mId = id;
        mState = state;
        synchronized (sAllTextures) {
            sAllTextures.put(this, null);
        }
    }

    protected void setAssociatedCanvas(GLCanvas canvas) {
        mCanvasRef = canvas;
    }

    /**
     * The texture takes the whole GL texture, so the texture size is the content size.
     */
    protected void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        mTextureWidth = width;
        mTextureHeight = height;
    }

    public int getId() {
        return mId;
    }

    public int getTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    public int getTextureWidth() {
        return mTextureWidth;
    }

    public int getTextureHeight() {
        return mTextureHeight;
    }

    /**
     * True for textures whose first row is the bottom of the picture, as copies of the frame
     * buffer are.
     */
    public boolean isFlippedVertically() {
        return false;
    }

    public boolean isLoaded() {
        return mState == STATE_LOADED;
    }

    public boolean isLoaded(GLCanvas canvas) {
        return mState == STATE_LOADED && mCanvasRef == canvas;
    }

    /**
     * Makes the texture ready to be drawn on the canvas, loading it if needed. Returns false if it
     * cannot be drawn.
     */
    protected abstract boolean onBind(GLCanvas canvas);

    @Override
    public void setDrawListener(DrawListener listener) {
        mDrawListener = listener;
    }

    private void notifyDrawn() {
        DrawListener listener = mDrawListener;
        if (listener != null) {
            mDrawListener = null;
            listener.onDrawTexture();
        }
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y) {
        draw(canvas, x, y, getWidth(), getHeight());
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y, int w, int h) {
        canvas.drawTexture(this, x, y, w, h);
        notifyDrawn();
    }

    @Override
    public void drawCropped(GLCanvas canvas, int x, int y, int w, int h,
            float croppedRatioX, float croppedRatioY, float scaleUpRatio) {
        if (prepareCroppedBuffers(canvas, x, y, w, h, croppedRatioX, croppedRatioY,
                scaleUpRatio)) {
            canvas.drawMesh(this, x, y, w, h, mXyBuffer[0], mUvBuffer[0]);
            notifyDrawn();
        }
    }

    /**
     * Makes the buffers of a cropped draw (see Texture.drawCropped): the unit square as positions
     * and the cropped part as texture coordinates. Returns false when there is nothing to draw.
     */
    public boolean prepareCroppedBuffers(GLCanvas canvas, int x, int y, int w, int h,
            float croppedRatioX, float croppedRatioY, float scaleUpRatio) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0 || w <= 0 || h <= 0 || mTextureWidth <= 0
                || mTextureHeight <= 0) {
            return false;
        }
        // The texture is scaled to cover the target, then zoomed in further.
        float scale = Math.max((float) w / width, (float) h / height) * scaleUpRatio;
        float cropWidth = Math.min(width, w / scale);
        float cropHeight = Math.min(height, h / scale);
        float left = (width - cropWidth) * croppedRatioX;
        float top = (height - cropHeight) * croppedRatioY;

        float u0 = left / mTextureWidth;
        float u1 = (left + cropWidth) / mTextureWidth;
        float v0 = top / mTextureHeight;
        float v1 = (top + cropHeight) / mTextureHeight;
        if (isFlippedVertically()) {
            v0 = 1 - v0;
            v1 = 1 - v1;
        }

        // Buffers made on a canvas that is gone went with its GL context.
        if (mBufferCanvas != canvas) {
            mXyBuffer = null;
            mUvBuffer = null;
            mBufferCanvas = canvas;
        }
        if (mXyBuffer == null) {
            mXyBuffer = new int[] {canvas.uploadBuffer(allocateFloatBuffer(UNIT_SQUARE))};
        }
        float[] uv = mUvCoords;
        if (mUvBuffer == null || uv[0] != u0 || uv[1] != v0 || uv[6] != u1 || uv[7] != v1) {
            uv[0] = u0; uv[1] = v0;
            uv[2] = u1; uv[3] = v0;
            uv[4] = u0; uv[5] = v1;
            uv[6] = u1; uv[7] = v1;
            if (mUvBuffer != null) {
                canvas.deleteBuffer(mUvBuffer[0]);
            }
            mUvBuffer = new int[] {canvas.uploadBuffer(allocateFloatBuffer(uv))};
        }
        return true;
    }

    public int[] getXyBuffer() {
        return mXyBuffer;
    }

    public int[] getUvBuffer() {
        return mUvBuffer;
    }

    /**
     * Draws into (x, y, w, h) the texture cropped toward its centred square: squareRatio 0 takes
     * the whole texture and 1 the square. alpha multiplies the canvas alpha.
     */
    public void drawToSquare(GLCanvas canvas, int x, int y, int w, int h, float squareRatio,
            float alpha) {
        int width = getWidth();
        int height = getHeight();
        int side = Math.min(width, height);
        float cropWidth = width + (side - width) * squareRatio;
        float cropHeight = height + (side - height) * squareRatio;
        mSourceRect.set((width - cropWidth) / 2, (height - cropHeight) / 2,
                (width + cropWidth) / 2, (height + cropHeight) / 2);
        mTargetRect.set(x, y, x + w, y + h);
        canvas.drawBlendedTexture(this, mSourceRect, mTargetRect, alpha);
        notifyDrawn();
    }

    private static FloatBuffer allocateFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * Float.SIZE / Byte.SIZE)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values, 0, values.length).position(0);
        return buffer;
    }

    /**
     * Frees the GL resources; the texture is loaded again when it is next drawn.
     */
    public void recycle() {
        freeResource();
    }

    private void freeResource() {
        GLCanvas canvas = mCanvasRef;
        if (canvas != null) {
            canvas.unloadTexture(this);
        }
        GLCanvas bufferCanvas = mBufferCanvas;
        if (bufferCanvas != null) {
            if (mXyBuffer != null) {
                bufferCanvas.deleteBuffer(mXyBuffer[0]);
            }
            if (mUvBuffer != null) {
                bufferCanvas.deleteBuffer(mUvBuffer[0]);
            }
        }
        mXyBuffer = null;
        mUvBuffer = null;
        mBufferCanvas = null;
        mState = STATE_UNLOADED;
        setAssociatedCanvas(null);
    }

    /**
     * Marks every texture unloaded after the GL context was lost: their GL names went with it.
     */
    public static void invalidateAllTextures() {
        synchronized (sAllTextures) {
            for (BasicTexture t : sAllTextures.keySet()) {
                t.mState = STATE_UNLOADED;
                t.mXyBuffer = null;
                t.mUvBuffer = null;
                t.mBufferCanvas = null;
                t.setAssociatedCanvas(null);
            }
        }
    }
}
