/*
 * Opens an image from a content Uri in the panorama renderer. The Uri is resolved to a MediaItem,
 * and only media type 2 in camera mode 100 is accepted. VR metadata is then loaded asynchronously.
 * The callback gives the renderer either a tiled VrImage for 360 content or a whole decoded
 * bitmap, and reports the outcome through MetadataLoadingListener. The pixel budget chosen up
 * front travels with the request to both decoding paths.
 */
package com.lge.gallery.vr.viewer.data;

import android.net.Uri;
import android.util.Log;

import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.VRMetadataLoader;
import com.lge.gallery.data.core.vr.PhotoSphereMetadata;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.vr.viewer.renderer.Renderer;

public class PanoramaViewHelper {
    private static final int MIN_HEAP_FOR_RUNNING = 96;
    // Heap megabytes left beyond MIN_HEAP_FOR_RUNNING, scaled by 2^17 pixels per megabyte
    public static final int MAX_PIXELS = (int)
            (GalleryUtils.getApplicationHeapSizeInMbytes() - MIN_HEAP_FOR_RUNNING)
            << 17;
    public static final int NO_LIMITATION = 0;
    private static final String TAG = "PanoramaViewHelper";

    /**
     * Returns the item as soon as metadata loading has been started, or null when the Uri cannot
     * be resolved or the item is not an accepted image. The listener is called later, from the
     * metadata callback.
     */
    public static MediaItem setImagePreferTile(final GalleryApp app, final Uri uri,
            final Renderer renderer, int maxSize, final MetadataLoadingListener listener) {

        final DataManager manager = app.getDataManager();
        final int maxPixels;
        // With NO_LIMITATION the heap-derived MAX_PIXELS is used; for example, a 512 MB heap gives
        // (512 - 96) << 17 = 54,525,952 pixels. Any other maxSize can only lower that budget, so a
        // maxSize of 20,000,000 yields 20,000,000.
        if (maxSize == NO_LIMITATION) {
            maxPixels = MAX_PIXELS;
        } else {
            maxPixels = Math.min(MAX_PIXELS, maxSize);
        }
        Log.d(TAG, "Max supported width = " + Math.sqrt(maxPixels) + ", " + maxPixels);

        MediaItem item = null;
        try {
            item = (MediaItem) manager.getMediaObject(manager.findPathByUri(uri));
        } catch (Exception e) {
            Log.d(TAG, "Cannot access the item : " + uri);
        }
        // Only images (media type 2) taken in camera mode 100 are shown
        if (item == null || item.getMediaType() != 2
                || item.getCameraMode() != 100) {
            Log.d(TAG, "Cannot show the file : " + item);
            return null;
        }

        loadXmp(app, item, renderer, maxPixels, true, listener);
        return item;
    }

    /**
     * force360 decides what happens to images without 360 metadata. When true, they are decoded
     * whole and reported as a success; when false, only a failure is reported. The one caller here
     * passes true.
     */
    private static void loadXmp(final GalleryApp app, final MediaItem item, final Renderer renderer,
            final int maxPixels, final boolean force360, final MetadataLoadingListener listener) {

        item.loadVRMetadata(app, new VRMetadataLoader.VRMetadataListener() {
            @Override
            public void onMetadataLoaded(MediaItem item, boolean is360, PhotoSphereMetadata metadata) {
                Log.d(TAG, "VR Metadata loaded. : " + is360);
                if (is360) {
                    renderer.setVrImage(new VrImage(app.getAndroidContext(),
                            app.getThreadPool(),
                            item, metadata,
                            maxPixels));
                    listener.onLoadingFinished(true, true);
                } else if (force360) {
                    // The whole image is decoded inside the metadata callback before the listener
                    // is told, and success is reported whatever decodeBitmap returns.
                    renderer.setBitmap(DecodingHelper.decodeBitmap(app.getAndroidContext(),
                            item, maxPixels));
                    listener.onLoadingFinished(false, true);
                } else {
                    listener.onLoadingFinished(false, false);
                }
            }
        });
    }

    public interface MetadataLoadingListener {
        void onLoadingFinished(boolean is360, boolean success);
    }

}
