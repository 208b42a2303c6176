/*
 * onCreate builds one SphericalPositionProvider and hands it to both the gesture view and a sensor
 * controller, so touches and device turns move the same camera; the renderer gets this activity as
 * its SphericalRenderInfo, which hands back that provider and the controller list. The photo is
 * given to PanoramaViewHelper with this activity as loading listener, and a
 * SingleContentItemObserver reports its removal. onResume and onPause start and stop the view,
 * renderer and observer in mirrored order.
 */
package com.lge.gallery.vr.app;

import android.app.Activity;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.vr.viewer.controller.SensorController;
import com.lge.gallery.vr.viewer.controller.SphericalPositionProvider;
import com.lge.gallery.vr.viewer.controller.SphericalRenderInfo;
import com.lge.gallery.vr.viewer.data.PanoramaViewHelper;
import com.lge.gallery.vr.viewer.data.SingleContentItemObserver;
import com.lge.gallery.vr.viewer.renderer.PanoramaRenderer;
import com.lge.gallery.vr.viewer.view.GestureHandlerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the 360 degree photo of the intent's data (a camera mode 100 image) full screen from the
 * inside of a sphere. The camera turns with the device and with the gestures on the view. The
 * viewer closes when the photo can't be shown or is deleted.
 */
public class SphericalViewer extends Activity implements SphericalRenderInfo,
        PanoramaViewHelper.MetadataLoadingListener,
        SingleContentItemObserver.SingleMediaItemObserver {
    private static final String TAG = "SphericalViewer";

    // The sphere of PanoramaRenderer has radius 1.
    private static final float SPHERE_RADIUS = 1f;

    private SphericalPositionProvider mPositionProvider;
    private final List<SensorController> mSensorControllers = new ArrayList<SensorController>();
    private GestureHandlerView mView;
    private PanoramaRenderer mRenderer;
    private SingleContentItemObserver mItemObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mPositionProvider = new SphericalPositionProvider(SPHERE_RADIUS);
        mView = new GestureHandlerView(this, mPositionProvider);
        mSensorControllers.add(new SensorController(this, mPositionProvider, mView));
        mRenderer = new PanoramaRenderer(mView, this);
        mView.setRenderer(mRenderer);
        // GLSurfaceView needs the renderer set before the render mode; WHEN_DIRTY draws only on
        // requestRender, which the gesture and sensor code call after each change.
        mView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        setContentView(mView);

        Uri uri = getIntent().getData();
        // A missing data Uri skips loading and ends the same way as a photo that cannot be set.
        MediaItem item = (uri == null) ? null : PanoramaViewHelper.setImagePreferTile(
                (GalleryApp) getApplication(), uri, mRenderer, PanoramaViewHelper.NO_LIMITATION,
                this);
        if (item == null) {
            Log.w(TAG, "cannot show " + uri);
            finish();
            // Returning early leaves mItemObserver null, which is why onResume and onPause check
            // it.
            return;
        }
        mItemObserver = new SingleContentItemObserver(this, item);
        mItemObserver.registerObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mView.onResume();
        mRenderer.resume();
        if (mItemObserver != null) {
            mItemObserver.startListening();
        }
    }

    @Override
    protected void onPause() {
        // Stopping runs in the reverse order of onResume, with the view paused before
        // super.onPause.
        if (mItemObserver != null) {
            mItemObserver.stopListening();
        }
        mRenderer.pause();
        mView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mRenderer.destroy();
        super.onDestroy();
    }

    @Override
    public List<SensorController> getSensorControllers() {
        return mSensorControllers;
    }

    @Override
    public SphericalPositionProvider getPositionProvider() {
        return mPositionProvider;
    }

    @Override
    public void onLoadingFinished(boolean is360, final boolean success) {
        Log.d(TAG, "loaded : 360 = " + is360 + ", success = " + success);
        if (!success) {
            // The loading listener may be called off the main thread, so finish is posted to it; a
            // successful load keeps the viewer open whatever is360 says.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    @Override
    public void onRemoved(MediaItem item) {
        // A deleted photo closes the viewer, while onChanged ignores edits to it.
        finish();
    }

    @Override
    public void onChanged(MediaItem item) {
    }
}
