package com.lge.gallery.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.lge.gallery.common.Utils;
import com.lge.gallery.util.ThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads of remote images, into memory or into temporary files, that stop when their job is
 * cancelled.
 */
public class DownloadUtils {
    private static final String TAG = "DownloadUtils";
    private static final int BUFFER_SIZE = 4096;

    /**
     * Where files the user downloads are saved.
     */
    public static final File DOWNLOAD_BUCKET =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    /**
     * The content at the URL, or null when it cannot be read or the job is cancelled.
     */
    public static byte[] requestDownload(ThreadPool.JobContext jc, URL url) {
        InputStream is = null;
        try {
            is = url.openStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            dump(jc, is, baos);
            return baos.toByteArray();
        } catch (Throwable t) {
            Log.w(TAG, "fail to download: " + url, t);
            return null;
        } finally {
            Utils.closeSilently(is);
        }
    }

    /**
     * Downloads the URL into a new cache file, which the caller deletes when done. Null when the
     * download fails or the job is cancelled; no partial file is left then.
     */
    public static File bitmapDownload(Context context, ThreadPool.JobContext jc, URL url) {
        File file = createCacheFile(context, jc);
        if (file == null) {
            return null;
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            is = url.openStream();
            os = new FileOutputStream(file);
            dump(jc, is, os);
            return file;
        } catch (Throwable t) {
            Log.w(TAG, "fail to download: " + url, t);
            file.delete();
            return null;
        } finally {
            Utils.closeSilently(is);
            Utils.closeSilently(os);
        }
    }

    /**
     * A new empty file in the app's cache directory, or null if the job is cancelled or no file
     * can be made.
     */
    public static File createCacheFile(Context context, ThreadPool.JobContext jc) {
        if (jc.isCancelled()) {
            return null;
        }
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        try {
            return File.createTempFile("download", ".tmp", dir);
        } catch (IOException e) {
            Log.w(TAG, "fail to create cache file in " + dir, e);
            return null;
        }
    }

    /**
     * Decodes the image file scaled down to targetSize on its longer side, in ARGB_8888 when
     * highQuality is set, else in RGB_565. Null for a null or undecodable file.
     */
    public static Bitmap getBitmapFromFile(ThreadPool.JobContext jc, File file, int targetSize,
            boolean highQuality) {
        if (file == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = highQuality ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        return DecodeUtils.requestDecode(jc, file.getAbsolutePath(), options, targetSize);
    }

    /**
     * Copies the stream to the end. A cancelled job stops the copy with InterruptedIOException.
     */
    public static void dump(ThreadPool.JobContext jc, InputStream is, OutputStream os)
            throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int rc = is.read(buffer, 0, buffer.length);
        while (rc > 0) {
            if (jc.isCancelled()) {
                throw new InterruptedIOException();
            }
            os.write(buffer, 0, rc);
            rc = is.read(buffer, 0, buffer.length);
        }
    }
}
