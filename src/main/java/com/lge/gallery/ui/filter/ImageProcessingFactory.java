/*
 * Chooses an ImageProcessingManager from a feature flag copied into a static at class load, so the
 * choice is fixed for the process.
 */
package com.lge.gallery.ui.filter;

import android.content.Context;
import android.util.Log;

import com.lge.gallery.LGConfig;

public class ImageProcessingFactory {
    private static final boolean USE_IMAGEPROCESSING;
    private static final String TAG = ImageProcessingFactory.class.getSimpleName();

    static {
        USE_IMAGEPROCESSING = LGConfig.Feature.FEATURE_SHARPEN_FILTER;
    }

   /**
    * Each call builds a new, uninitialised instance, and the sharpening helper only sharpens after
    * its create has run.
    */
   public static synchronized ImageProcessingManager createInstance(Context context) {
      if (USE_IMAGEPROCESSING) {
         Log.d(TAG, "Imagefilter is created.");
         return new ImageSharpenHelper(context);
      }
      return new EmptyImageProcessor();
   }
}
