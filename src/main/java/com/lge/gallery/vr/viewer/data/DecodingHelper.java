/*
 * Decodes a media item into a Bitmap limited by a pixel budget. DRM-protected files go through a
 * rights-checked DRM session, and other files go straight to BitmapFactory. Both paths return null
 * when the item, path, session, rights check or stream is unavailable.
 */
package com.lge.gallery.vr.viewer.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import com.lge.gallery.common.Utils;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.sys.DrmHelper;
import com.lge.gallery.vr.viewer.util.PanoramaViewerUtils;

import java.io.Closeable;
import java.io.InputStream;

public class DecodingHelper {
    private static final String TAG = "DecodingHelper";

    /**
     * Returns null for a null item or a null file path. Otherwise the pixels argument goes to
     * PanoramaViewerUtils.createDecodingOptions, which builds the options used for the decode.
     */
    static Bitmap decodeBitmap(Context context, MediaItem item, int pixels) {
        Bitmap result = null;
        if (item == null) {
            return result;
        }
        String filePath = item.getFilePath();
        if (filePath == null) {
            return result;
        }
        // Protection type 1 marks DRM-protected content
        if (item.getProtectionType() == 1) {
            result = decodeDrm(context, filePath, pixels);
        } else {
            result = BitmapFactory.decodeFile(item.getFilePath(),
                    PanoramaViewerUtils.createDecodingOptions(filePath, pixels));
        }
        return result;
    }

    static Bitmap decodeDrm(Context context, String filePath, int pixels) {
        Bitmap result = null;
        if (context == null || filePath == null) {
            return result;
        }

        DrmHelper.Session session = DrmHelper.Session.create(filePath, context);
        if (session == null) {
            return result;
        }
        int drmFlag = session.judgeRight();
        // A non-zero rights result means the content may not be shown, so the session is released
        // and null returned without opening a stream.
        if (drmFlag != 0) {
            Utils.closeSilently((Closeable) null);
            if (session != null) {
                session.destroy();
            }
            return result;
        }

        InputStream drmStream = null;
        try {
            drmStream = session.getDrmStream();
            if (drmStream == null) {
                return result;
            }
            BitmapFactory.Options options = PanoramaViewerUtils.createDecodingOptions(
                    drmStream, pixels);
            // The stream used to build the options is closed and a fresh one is fetched from the
            // session, so the real decode reads the data from its start.
            drmStream.close();

            drmStream = session.getDrmStream();
            if (drmStream == null) {
                return null;
            }
            Rect rect = new Rect();
            result = BitmapFactory.decodeStream(drmStream, rect, options);
        } catch (Exception e) {
            Log.w(TAG, "Exception while decoding DRM contents : " + filePath);
        } finally {
            Utils.closeSilently(drmStream);
            if (session != null) {
                session.destroy();
            }
        }

        return result;
    }

}
