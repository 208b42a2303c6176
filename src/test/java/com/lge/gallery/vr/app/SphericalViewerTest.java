/*
 * Opens SphericalViewer with a VIEW intent on an image row inserted into the provider, once with
 * panorama metadata and once without. insertImage writes a real 64x32 JPEG and a row whose ids
 * come from a counter, and it adds the projection and panorama size columns only in the vr case.
 * open builds the activity through its full start-up. The 360 test then sends a drag to the
 * content view and checks the camera's yaw and pitch. The plain test expects the activity to be
 * finishing.
 */
package com.lge.gallery.vr.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore.Images;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.gallery3d.app.GalleryAppImpl;
import com.android.providers.media.MediaProvider;
import com.lge.gallery.vr.viewer.controller.VirtualCamera;
import com.lge.gallery.vr.viewer.view.GestureHandlerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The 360 viewer, as the photo page starts it on an image of the media provider stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class SphericalViewerTest {
    /**
     * Row ids are set explicitly, starting here and growing with each insert, so rows and file
     * names don't repeat within one run.
     */
    private static int sNextId = 90000;

    @Before
    public void setUp() {
        // Each test gets the provider class registered under the "media" authority before it
        // inserts anything.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** An image row with its file; camera mode 100 and the XMP of a whole sphere when vr. */
    private static Uri insertImage(boolean vr) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "vr" + sNextId + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put("_id", sNextId++);
        values.put("_data", file.getAbsolutePath());
        values.put("datetaken", 1000L);
        if (vr) {
            values.put("camera_mode", 100);
            values.put("projection_type", "equirectangular");
            // The panorama and cropped sizes both equal the 64x32 bitmap, with a zero crop offset,
            // so the cropped area is the entire panorama.
            values.put("full_pano_width_pixels", 64);
            values.put("full_pano_height_pixels", 32);
            values.put("cropped_area_image_width_pixels", 64);
            values.put("cropped_area_image_height_pixels", 32);
            values.put("cropped_area_left_pixels", 0);
            values.put("cropped_area_top_pixels", 0);
        }
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        // Rebuilds the URI from the parsed id, so the intent carries the base content URI plus the
        // id, however the insert URI was formed.
        return ContentUris.withAppendedId(Images.Media.EXTERNAL_CONTENT_URI,
                ContentUris.parseId(uri));
    }

    private static SphericalViewer open(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/jpeg");
        // setup() runs create, start, resume and the rest of start-up, so the viewer has already
        // decided whether to finish.
        return Robolectric.buildActivity(SphericalViewer.class, intent).setup().get();
    }

    private static void touch(View view, int action, float x, float y, long downTime) {
        // The last argument, 0, is the meta state. Every event reuses the gesture's downTime, so
        // all the moves belong to one drag.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y,
                0);
        view.dispatchTouchEvent(event);
        // Recycled after dispatch because obtain takes the event from a shared pool.
        event.recycle();
    }

    @Test
    public void opensOnA360ImageAndTurnsItsCameraOnADrag() throws Exception {
        SphericalViewer viewer = open(insertImage(true));
        // Runs the tasks posted to the main looper during start-up before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(viewer.isFinishing());

        // The first child of the content frame is expected to be the gesture view.
        View view = ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(view instanceof GestureHandlerView);
        VirtualCamera camera = viewer.getPositionProvider().getmCamera();
        float yaw = camera.getYaw();
        float pitch = camera.getPitch();

        // The finger goes left and up: the sphere turns with it.
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, 200, 200, down);
        // Five moves, each 20 pixels left and 10 up and 20 ms apart, end at (100, 150), where the
        // up event lands.
        for (int i = 1; i <= 5; i++) {
            SystemClock.sleep(20);
            touch(view, MotionEvent.ACTION_MOVE, 200 - 20 * i, 200 - 10 * i, down);
        }
        touch(view, MotionEvent.ACTION_UP, 100, 150, down);

        // Both angles are expected to grow for a drag to the left and up.
        assertTrue(camera.getYaw() > yaw);
        assertTrue(camera.getPitch() > pitch);
    }

    @Test
    public void closesOnAnImageThatIsNoPanorama() throws Exception {
        assertTrue(open(insertImage(false)).isFinishing());
    }
}
