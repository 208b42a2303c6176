/*
 * Renders a panorama on a GLSurfaceView, either by texturing the inside of a unit sphere with one
 * bitmap or by drawing the tiles of a VrImage, seen from a camera held by a
 * SphericalPositionProvider. onSurfaceCreated builds both shader programs and the sphere. Each
 * onDrawFrame uploads any pending texture, rebuilds the view, projection and model matrices from
 * the camera, draws the sphere and then the tiles, and may sleep to cap the frame rate. The bitmap
 * and tile paths share mIsUploaded: once it is false, the next unpaused frame uploads again. pause
 * and resume toggle mIsPaused and stop or start the sensor controllers.
 */
package com.lge.gallery.vr.viewer.renderer;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Log;

import com.lge.gallery.vr.viewer.controller.SensorController;
import com.lge.gallery.vr.viewer.controller.SphericalPositionProvider;
import com.lge.gallery.vr.viewer.controller.SphericalRenderInfo;
import com.lge.gallery.vr.viewer.controller.VirtualCamera;
import com.lge.gallery.vr.viewer.data.TileProvider;
import com.lge.gallery.vr.viewer.data.VrImage;
import com.lge.gallery.vr.viewer.geometry.Sphere;
import com.lge.gallery.vr.viewer.shader.DefaultProgram;
import com.lge.gallery.vr.viewer.shader.FragmentShader;
import com.lge.gallery.vr.viewer.shader.Program;
import com.lge.gallery.vr.viewer.shader.TileProgram;
import com.lge.gallery.vr.viewer.shader.VertexShader;
import com.lge.gallery.vr.viewer.ui.TiledTexture;
import com.lge.gallery.vr.viewer.ui.TiledTextureHelper;
import com.lge.gallery.vr.viewer.util.GLHelper;
import com.lge.gallery.vr.viewer.view.GestureHandlerView;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PanoramaRenderer implements GLSurfaceView.Renderer,
        Renderer {
    protected static final float Z_NEAR = 0.1f;

    protected static final float Z_FAR = 100.0f;

    private static final float SPHERE_RADIUS = 1.0f;

    private static final float CAMERA_Z = -0.01f;

    private static final String TAG = "PanoramaRenderer";

    private static final boolean DEBUG = false;

    public GestureHandlerView mGLSurfaceView;

    private Program mTileProgram;

    private Program mRenderProgram;

    private int mWidth;

    private int mHeight;

    protected float[] mCamera;

    protected float[] mView;

    private float[] mModelMatrix;

    protected float[] mProjectionMatrix;

    private float[] mMVPMatrix;

    /**
     * Volatile, so a value written by pause or resume on another thread is seen by the draw loop,
     * which checks it between tiles.
     */
    protected volatile boolean mIsPaused;

    /**
     * Bitmap texture name; 0 means none is uploaded, and drawSphere then falls back to plain white
     * without texture coordinates.
     */
    private int[] mTextureIds = new int[1];

    private Bitmap mCurrentBitmap;

    private Sphere mSphere;

    private final List<SensorController> mSensorList;

    private SphericalPositionProvider mPositionProvider;

    private VrImage mVrImage;

    private TileProviderListener mTileProviderListener = new TileProviderListener();

    /**
     * Set once every tile of the current VrImage has been handed to mTextureHolder; gates both
     * drawTiles and the tile upload in prepareDraw.
     */
    private boolean mAreLllTilesLoaded;

    private TiledTextureHelper mTextureHolder = new TiledTextureHelper();

    /**
     * False means the next unpaused frame must upload the bitmap or all tiles to the GPU.
     */
    private boolean mIsUploaded;

    private final boolean mUseFpsLimiter;

    private final int mTargetFrameTime;

    private static final int MAX_FPS = 62;

    /**
     * Integer division: 1000 / 62 = 16 ms.
     */
    private static final int MAX_DRAWING_TIME = 1000 / MAX_FPS;

    private long mLastDrawFinishTime;

    public PanoramaRenderer(GestureHandlerView baseView,
            SphericalRenderInfo info, int maxFps) {
        mGLSurfaceView = baseView;

        mCamera = new float[16];
        mView = new float[16];
        mModelMatrix = new float[16];
        mProjectionMatrix = new float[16];
        mMVPMatrix = new float[16];

        mTileProgram = new TileProgram();
        mRenderProgram = new DefaultProgram();

        mPositionProvider = info.getPositionProvider();
        mSensorList = info.getSensorControllers();

        // The limiter applies only below 62 fps; e.g. maxFps 30 gives a target of (int) (1000.0 /
        // 30) = 33 ms per frame.
        mUseFpsLimiter = maxFps >= MAX_FPS ? false : true;
        mTargetFrameTime = mUseFpsLimiter ? (int) (1000.0 / maxFps)
                : MAX_DRAWING_TIME;
    }

    public PanoramaRenderer(GestureHandlerView baseView, SphericalRenderInfo info) {
        this(baseView, info, MAX_FPS);
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        // Must come first: it clears the buffers and sets mCamera, which the view matrix below
        // copies.
        boolean needsRedraw = prepareDraw();

        VirtualCamera camera = mPositionProvider.getmCamera();

        Matrix.setIdentityM(mView, 0);
        // Multiplying the identity by mCamera just copies the look-at matrix into mView.
        Matrix.multiplyMM(mView, 0, mView, 0, mCamera, 0);

        // Aspect comes from the size stored in onSurfaceChanged; the field of view is read from
        // the camera every frame.
        Matrix.perspectiveM(mProjectionMatrix, 0, camera.getFov(),
                (float) mWidth / (float) mHeight, Z_NEAR, Z_FAR);

        drawInternal();
        // Requests further frames only while the position provider reports movement and the
        // renderer is not paused.
        if (!mIsPaused && needsRedraw) {
            mGLSurfaceView.requestRender();
        }
        if (mUseFpsLimiter) {
            delayRender();
        }
    }

    private void delayRender() {
        long targetTime = mLastDrawFinishTime + (mTargetFrameTime);
        long currentTime = SystemClock.uptimeMillis();
        // No sleep on the first frame (time 0) or when drawing already overran; e.g. last finish
        // 1000 ms, target 33 ms, now 1020 ms sleeps 13 ms.
        if (mLastDrawFinishTime != 0 && (targetTime - currentTime) > 0) {
            SystemClock.sleep(targetTime - currentTime);
        }
        // Stamped after the sleep, so the next frame is measured from when this one was released.
        mLastDrawFinishTime = SystemClock.uptimeMillis();
    }

    protected void drawInternal() {
        VirtualCamera camera = mPositionProvider.getmCamera();

        Matrix.setIdentityM(mModelMatrix, 0);
        // translateM and rotateM post-multiply, so vertices are turned by yaw about Y first, then
        // by pitch about X, then moved along Z.
        Matrix.translateM(mModelMatrix, 0, 0.0f, 0.0f, camera.getZ());

        Matrix.rotateM(mModelMatrix, 0, camera.getPitch(), 1.0f, 0.0f,
                0.0f);
        Matrix.rotateM(mModelMatrix, 0, camera.getYaw(), 0.0f, 1.0f,
                0.0f);

        Matrix.multiplyMM(mMVPMatrix, 0, mView, 0, mModelMatrix, 0);
        // Gives MVP = projection * view * model, the column-vector order used by
        // android.opengl.Matrix.
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0);

        // The sphere is drawn first and the tiles over it.
        drawSphere();
        drawTiles();

    }

    protected boolean prepareDraw() {
        // Uploads the bitmap once; later frames reuse mTextureIds[0] until freeResources resets
        // mIsUploaded.
        if (!mIsPaused && mCurrentBitmap != null && !mIsUploaded) {
            // This is a new texture. We have to upload it to GPU.
            mIsUploaded = true;
            mTextureIds[0] = GLHelper.createTexture(mCurrentBitmap);
            Log.d(TAG, "New texture uploaded. : " + mTextureIds[0]);
        }

        // The same flag drives the tile path: after onLoaded or a resume, every tile texture is
        // uploaded once.
        if (!mIsPaused && mAreLllTilesLoaded && !mIsUploaded) {
            Log.d(TAG, "Reload images");
            mIsUploaded = true;
            mTextureHolder.uploadAll(mGLSurfaceView);
        }

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Eye at z = 0.01 looking at the origin with +Y up, just off the centre and well inside
        // the unit sphere.
        Matrix.setLookAtM(mCamera, 0, 0.0f, 0.0f, 0.01f, 0.0f, 0.0f,
                0.0f, 0.0f, 1.0f, 0.0f);

        // True when the camera moved, which onDrawFrame uses to request another frame.
        return mPositionProvider.updatePosition(SystemClock.uptimeMillis());
    }

    @Override
    public void resume() {
        // Locks the shared sensor list while iterating it.
        synchronized (mSensorList) {
            for (SensorController sensor : mSensorList) {
                sensor.startListening();
            }
        }
        mIsPaused = false;
        Log.d(TAG, "Renderer resumed.");
    }

    @Override
    public void pause() {
        Log.d(TAG, "Renderer paused.");
        // Set before freeing, so a tile loop in progress stops early.
        mIsPaused = true;

        freeResources();

        synchronized (mSensorList) {
            for (SensorController sensor : mSensorList) {
                sensor.stopListening();
            }
        }
        // mAreLllTilesLoaded stays true, so the first frame after resume uploads the tiles again
        // through uploadAll.
        mTextureHolder.unloadAll();
    }

    @Override
    public void destroy() {
        // After recycling, mCurrentBitmap is null, so drawSphere draws nothing.
        if (mCurrentBitmap != null) {
            mCurrentBitmap.recycle();
            mCurrentBitmap = null;
        }
    }

    protected void freeResources() {
        // Clearing this makes prepareDraw upload again on the next frame.
        mIsUploaded = false;
        // Texture names are positive, so 0 marks that nothing is allocated.
        if (mTextureIds[0] > 0) {
            GLES20.glDeleteTextures(1, mTextureIds, 0);
            mTextureIds[0] = 0;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d(TAG, "onSurfaceChanged : " + width + "x" + height);
        mWidth = width;
        mHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d(TAG, "onSurfaceCreated");
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        // Both programs are built here, and the render program is left current.
        GLES20.glUseProgram(mTileProgram.createProgram());
        GLES20.glUseProgram(mRenderProgram.createProgram());

        // 72 stacks by 72 slices, radius 1, no squash, texture coordinates only; Sphere issues GL
        // calls in its constructor, so it is created here where the context is current.
        mSphere = new Sphere(72, 72, SPHERE_RADIUS, 1.0f, false, false, true);

    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // Clearing mVrImage turns off drawTiles, so only the sphere is drawn.
        mVrImage = null;
        mCurrentBitmap = bitmap;
        // Each new bitmap starts at a yaw of 270 degrees.
        mPositionProvider.getmCamera().setYaw(270f);
        mGLSurfaceView.requestRender();
    }

    @Override
    public void setVrImage(VrImage image) {
        mVrImage = image;
        // Tiles of any previous image stop drawing until the new provider finishes loading; a null
        // image leaves mCurrentBitmap as it is.
        mAreLllTilesLoaded = false;
        if (image != null) {
            mCurrentBitmap = null;
            // The result arrives later through mTileProviderListener.onLoaded.
            image.loadTileProvider(mTileProviderListener);
        }
    }

    private void drawTiles() {
        if (mVrImage != null && mAreLllTilesLoaded) {
            mTileProgram.useProgram();
            VertexShader vs = mTileProgram.getVertexShader();
            FragmentShader fs = mTileProgram.getFragmentShader();

            int uMVP = vs.getUniformMVP();
            GLES20.glUniformMatrix4fv(uMVP, 1, false, mMVPMatrix, 0);

            int totalCount = mTextureHolder.countTextures();

            // Stop drawing tiles as soon as the renderer is paused
            for (int i = 0; i < totalCount && !mIsPaused; i++) {
                TiledTexture texture = mTextureHolder.getTexture(i);

                texture.draw(mGLSurfaceView, vs.getAttrPosition(),
                        vs.getAttrTextCoord(), texture.getTextureId(),
                        fs.getTextureSamplerHandle(),
                        fs.getTextureFlagUniformHandle());
            }
        }
    }

    private void drawSphere() {
        if (mCurrentBitmap != null) {
            mRenderProgram.useProgram();
            VertexShader vs = mRenderProgram.getVertexShader();
            FragmentShader fs = mRenderProgram.getFragmentShader();

            // Without an uploaded texture, the sphere is drawn in white and the texture attribute
            // is passed as -1, so Sphere.draw skips it.
            boolean useTexture = (mTextureIds[0] > 0);
            if (useTexture) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureIds[0]);
                GLES20.glUniform1i(fs.getTextureSamplerHandle(), 0);
                GLES20.glUniform1i(fs.getTextureFlagUniformHandle(), 1);
            } else {
                GLES20.glUniform4f(fs.getColorUniformHandle(), 1.0f, 1.0f,
                        1.0f, 1.0f);
            }
            GLES20.glUniformMatrix4fv(vs.getUniformMVP(), 1, false, mMVPMatrix,
                    0);

            // Normal and colour locations are -1 because this sphere was built without either.
            mSphere.draw(vs.getAttrPosition(), -1, -1, useTexture ? vs
                    .getAttrTextCoord() : -1, mTextureIds[0]);
        }
    }

    /**
     * Receives the tile provider of the current VrImage and queues all of its tiles in
     * mTextureHolder.
     */
    private class TileProviderListener implements
            VrImage.OnTileProviderLoadingListener {
        @Override
        public void onStarted() {
            Log.d(TAG, "Start creating TileProvider");
        }

        @Override
        public void onLoaded(TileProvider tileProvider) {
            Log.d(TAG, "TileProvider loaded. : "
                    + Thread.currentThread().getName());
            mTextureHolder.prepareTiles(mGLSurfaceView, tileProvider, mVrImage,
                    1f);

            // Loads tiles column by column: i walks the width, j the height.
            for (int i = 0; i < tileProvider.getWidthTileCount(); i++) {
                for (int j = 0; j < tileProvider.getHeightTileCount(); j++) {
                    mTextureHolder.loadTexture(tileProvider.getTile(i, j));
                }
            }
            // Clearing mIsUploaded makes the next frame call uploadAll, and requestRender makes
            // sure that frame happens.
            mAreLllTilesLoaded = true;
            mIsUploaded = false;

            mGLSurfaceView.requestRender();
        }
    }
}
