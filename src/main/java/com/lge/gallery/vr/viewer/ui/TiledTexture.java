/*
 * Draws one tile of a sphere as a square grid of (tesselation + 1) by (tesselation + 1) vertices.
 * The constructor builds the triangle indices and texture coordinates, fillVertext supplies the
 * positions, upload turns the tile's bitmap into a GL texture, and draw renders the mesh. The tile
 * counts as loaded only while its texture id is positive and the view passed in is the one it was
 * uploaded for, which it holds weakly.
 */
package com.lge.gallery.vr.viewer.ui;

import android.opengl.GLES20;
import android.util.Log;

import com.lge.gallery.vr.viewer.data.Point;
import com.lge.gallery.vr.viewer.data.Tile;
import com.lge.gallery.vr.viewer.geometry.Vertex;
import com.lge.gallery.vr.viewer.util.GLHelper;
import com.lge.gallery.vr.viewer.view.GestureHandlerView;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class TiledTexture {
	private static final String TAG = "TiledTexture";
	private static final boolean DEBUG = true;
	private int[] mTextureIds = new int[1];
	private int mCurrentVertexOffset = 0;
	private final int mNumberOfVertex;
	private final int mIndicCount;
	private final int mPosition;
	private Tile mTile;

	private FloatBuffer mVertexBuffer;
	private FloatBuffer mTexCoordBuffer;
	private ShortBuffer mIndicesBuffer;
    protected WeakReference<GestureHandlerView> mCanvasRef = null;

	/**
	 * With tesselation 2 this gives 9 vertices and 2 * 2 cells * 6 = 24 indices. mPosition is
	 * saved before the loops because the index parameter is reused there as a vertex number.
	 */
	public TiledTexture(int index, int tesselation) {
		mPosition = index;
		mNumberOfVertex = (tesselation + 1) * (tesselation + 1);
		mIndicCount = (tesselation * tesselation) * 3 * 2;
		initialize();

		int index2 = 0;
		ShortBuffer buff = mIndicesBuffer;
		// A cell whose top-left vertex is k yields triangles (k, k+1, k+t+1) and (k+t+1, k+1,
		// k+t+2); for t = 2 the first cell gives 0,1,3 and 3,1,4. Indices are 16-bit, so (t+1)^2 -
		// 1 must not exceed 65535.
		for (int j = 0; j < tesselation; j++) {
			for (int i = 0; i < tesselation; i++) {
				index = j * (tesselation + 1) + i;
				buff.put(index2++, (short) (index + 0));
				buff.put(index2++, (short) (index + 1));
				buff.put(index2++, (short) (index + tesselation + 1));
				buff.put(index2++, (short) (index + tesselation + 1));
				buff.put(index2++, (short) (index + 1));
				buff.put(index2++, (short) (index + tesselation + 2));
			}
		}
        index2 = 0;
		// Coordinates follow the same row-major vertex order with v inverted, so for t = 2 the
		// vertex at i = 1, j = 0 gets (0.5, 1.0).
		for (int j = 0; j < tesselation + 1; j++) {
			for (int i = 0; i < tesselation + 1; i++) {
				float x = (float) i / tesselation;
				float y = (float) j / tesselation;
		        mTexCoordBuffer.put(index2++, x);
		        mTexCoordBuffer.put(index2++, 1.0f - y);
			}
		}
	}

	private void initialize() {
		// Sizes are two 4-byte floats per vertex and two bytes per index. The absolute puts in the
		// constructor leave each buffer's position at 0.
		mTexCoordBuffer = ByteBuffer.allocateDirect(mNumberOfVertex * 2 * 4).order(
				ByteOrder.nativeOrder()).asFloatBuffer();
		mIndicesBuffer = ByteBuffer.allocateDirect(mIndicCount * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
	}

    public void setAssociatedCanvas(GestureHandlerView canvas) {
        mCanvasRef = canvas == null ? null : new WeakReference<GestureHandlerView>(canvas);
    }

	/**
	 * Renders only when isLoaded holds for this canvas. A negative attribute handle skips that
	 * attribute, and a non-positive textureId leaves the sampler and flag uniforms as they were.
	 */
	public void draw(GestureHandlerView canvas, int aPositionHandle, int aTextureHandle,
			int textureId, int uSamplerHandle, int uInitHandle) {
			if (isLoaded(canvas)) {
				GLES20.glEnable(GLES20.GL_CULL_FACE);
				GLES20.glCullFace(GLES20.GL_BACK);
				// Draw Vertex
				mVertexBuffer.position(0);
				final int vertexStride = 3 * 4; // (X,Y,Z) * sizeof(float)
				if (aPositionHandle >= 0) {
					GLES20.glVertexAttribPointer(aPositionHandle, 3, GLES20.GL_FLOAT, false, vertexStride, mVertexBuffer);
					GLES20.glEnableVertexAttribArray(aPositionHandle);
				}
				GLHelper.checkGLError("tile vertex");

				// Draw Texture
				if (textureId > 0) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                    GLES20.glUniform1i(uSamplerHandle, 0);
                    GLES20.glUniform1i(uInitHandle, 1);
				}
				GLHelper.checkGLError("tile texture");

				// Texture coordinates
				mTexCoordBuffer.position(0);
				if (aTextureHandle >= 0) {
				    GLES20.glVertexAttribPointer(aTextureHandle, 2, GLES20.GL_FLOAT, false, 0, mTexCoordBuffer);
				    GLES20.glEnableVertexAttribArray(aTextureHandle);
	            }
				mIndicesBuffer.position(0);
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, mIndicCount, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);
				GLHelper.checkGLError("tile draw");
			}
	}

	/**
	 * Allocates a new buffer of three floats per vertex and writes point n at offset 3n. Points
	 * should arrive in the row-major order the indices assume, and draw depends on this method
	 * having run.
	 */
	public void fillVertext(Point[] vertics) {
		mVertexBuffer = ByteBuffer.allocateDirect(mNumberOfVertex *3*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mCurrentVertexOffset = 0;
		for (int i=0; i<vertics.length; i++) {
			Point point = vertics[i];
			point.fill(mVertexBuffer, mCurrentVertexOffset);
			mCurrentVertexOffset += 3;

			Vertex v = new Vertex(point.x, point.y, point.z);
			v.normalize();
		}
	}

	public void setTile(Tile tile) {
		mTile = tile;
	}

	/**
	 * Creates a texture only when none is loaded for this canvas and a tile has been set. It
	 * associates the canvas first so that isLoaded holds afterwards, and returns the current id,
	 * or 0 if none exists.
	 */
	public int upload(GestureHandlerView canvas) {
		if (!isLoaded(canvas) && mTile != null) {
            setAssociatedCanvas(canvas);
			mTextureIds[0] = GLHelper.createTexture(mTile.getBitmap());
			if (DEBUG) {
				Log.d(TAG, "[" + mPosition + ", "+ mTextureIds[0] + "] is loaded.");
			}
		}
		return mTextureIds[0];
	}

	/**
	 * Resetting the id to 0 makes repeated calls, including the one from finalize, do nothing.
	 */
	public void unload() {
		if (mTextureIds[0] > 0) {
			GLES20.glDeleteTextures(1, mTextureIds, 0);
			mTextureIds[0] = 0;
		}
	}

	public int getTextureId() {
		return mTextureIds[0];
	}

	public boolean isLoaded(GestureHandlerView canvas) {
        WeakReference<GestureHandlerView> canvasRef = mCanvasRef;
		return mTextureIds[0] > 0 && canvasRef != null && canvasRef.get() == canvas;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		unload();
	}
}
