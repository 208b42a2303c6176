package com.lge.gallery.ui;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * The drawing surface of the GL views. Coordinates are in pixels with the origin at the top left;
 * the matrix, alpha and clip are kept in a stack by save() and restore().
 */
public interface GLCanvas {
    public static final int SAVE_FLAG_ALL = 0xFFFFFFFF;
    public static final int SAVE_FLAG_CLIP = 0x01;
    public static final int SAVE_FLAG_ALPHA = 0x02;
    public static final int SAVE_FLAG_MATRIX = 0x04;

    public GL11 getGLInstance();

    /**
     * Sets the size of the drawing surface and resets the matrix, alpha and clip.
     */
    public void setSize(int width, int height);

    public void clearBuffer();

    public void setCurrentAnimationTimeMillis(long time);

    /**
     * The animation time of the frame being drawn, the same for every view of the frame.
     */
    public long currentAnimationTimeMillis();

    public void setAlpha(float alpha);

    public float getAlpha();

    public void translate(float x, float y, float z);

    public void translate(float x, float y);

    public void scale(float sx, float sy, float sz);

    public void rotate(float angle, float x, float y, float z);

    public void multiplyMatrix(float[] matrix, int offset);

    public void save();

    public void save(int saveFlags);

    public void restore();

    /**
     * Intersects the clip with the given rectangle, which must stay axis-aligned under the
     * current matrix. Returns false when nothing is left to draw.
     */
    public boolean clipRect(int left, int top, int right, int bottom);

    public void drawRect(float x, float y, float width, float height, GLPaint paint);

    public void fillRect(float x, float y, float width, float height, int color);

    public void drawTexture(BasicTexture texture, int x, int y, int width, int height);

    public void drawTexture(BasicTexture texture, RectF source, RectF target);

    /**
     * Draws a texture whose coordinates are mapped by textureTransform, as a SurfaceTexture gives
     * them; target is the texture target (GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES).
     */
    public void drawTexture(BasicTexture texture, float[] textureTransform, int target,
            int x, int y, int width, int height);

    public void drawTranslucentTexture(BasicTexture texture, int x, int y, int width, int height,
            float alpha);

    public void drawBlendedTexture(BasicTexture texture, RectF source, RectF target, float alpha);

    /**
     * Draws the texture mixed with a color: ratio 0 draws the texture and 1 the color.
     */
    public void drawMixed(BasicTexture from, int toColor, float ratio,
            int x, int y, int width, int height);

    /**
     * Draws a four-vertex strip whose positions (xyBuffer, in units of width and height) and
     * texture coordinates (uvBuffer) are in buffers made by uploadBuffer.
     */
    public void drawMesh(BasicTexture texture, int x, int y, int width, int height,
            int xyBuffer, int uvBuffer);

    public void drawMixedMesh(BasicTexture texture, int toColor, float ratio,
            int x, int y, int width, int height, int xyBuffer, int uvBuffer);

    /**
     * Copies the given part of what was drawn so far into a new texture.
     */
    public BasicTexture copyTexture(int x, int y, int width, int height);

    public int generateTexture();

    /**
     * Binds the texture to its target and sets its filtering and wrapping.
     */
    public void setTextureParameters(BasicTexture texture);

    public void initializeTexture(BasicTexture texture, Bitmap bitmap);

    /**
     * Queues the texture's GL name for deletion on the GL thread; false if it was not loaded.
     */
    public boolean unloadTexture(BasicTexture texture);

    public int uploadBuffer(FloatBuffer buffer);

    public void deleteBuffer(int bufferId);

    /**
     * Deletes the textures and buffers queued by unloadTexture and deleteBuffer.
     */
    public void deleteRecycledResources();
}
