/*
 * Writes edited bitmaps to storage and registers them with MediaStore. saveLocalImage takes the
 * folder and base name from the source file and gets a format from determineCompressFormat.
 * saveMedia then maps that format to an extension, creates the file and compresses into it through
 * saveBitmapToOutputStream. After that, saveLocalImage copies EXIF and inserts a MediaStore row. A
 * "PNG" format becomes extension "png", CompressFormat.PNG and "image/png"; anything else becomes
 * JPEG. A JobContext cancel listener stops a running write, and failures return null.
 */
package com.lge.gallery.data;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.util.Log;

import com.lge.gallery.common.Utils;
import com.lge.gallery.contentmanager.SaveFileUtils;
import com.lge.gallery.sys.DrmHelper;
import com.lge.gallery.util.InterruptableOutputStream;
import com.lge.gallery.util.MapUtils;
import com.lge.gallery.util.NotEnoughSpaceException;
import com.lge.gallery.util.StorageStateManager;
import com.lge.gallery.util.ThreadPool.CancelListener;
import com.lge.gallery.util.ThreadPool.JobContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DataUtils {

    private static final String TAG = "DataUtils";

    private static final int DEFAULT_COMPRESS_QUALITY = 90;

    private static final String[] EXIF_TAGS = ExifInfo.EXIF_TAGS;

    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";

    /**
     * "PNG" only for a MediaItem whose MIME type contains "png" or "gif", so GIF sources are saved
     * as PNG; any other object or a null MIME type gives "JPEG".
     */
    public static String determineCompressFormat(MediaObject obj) {
        if (obj instanceof MediaItem) {
            String mimeType = ((MediaItem) obj).getMimeType();
            if (mimeType != null
                    && (mimeType.contains("png") || mimeType.contains("gif"))) {
                return "PNG";
            }
        }
        return "JPEG";
    }

    public static File saveMedia(Context context, JobContext jc, Bitmap bitmap,
            File directory, String title, String outputFormat) {
        return saveMedia(context, jc, bitmap, directory, title, outputFormat, null);
    }

    /**
     * Returns null when no candidate file is created, writing throws, space runs out, or the job
     * is cancelled, deleting the file in the last three cases. A candidate that is not an existing
     * regular file raises RuntimeException.
     */
    public static File saveMedia(Context context, JobContext jc, Bitmap bitmap,
            File directory, String title, String outputFormat, String extraRegex) {
        outputFormat = getRecommendedFileExtension(outputFormat);
        File candiate = SaveFileUtils.createCandiate(directory, title, outputFormat, extraRegex);
        if (candiate == null) {
            return null;
        }

        if (!candiate.exists() || !candiate.isFile()) {
            throw new RuntimeException("cannot create file: " + title);
        }
        // Passing false for ownerOnly makes the file readable and writable by everyone.
        candiate.setReadable(true, false);
        candiate.setWritable(true, false);

        try {
            FileOutputStream os = new FileOutputStream(candiate);
            try {
                saveBitmapToOutputStream(context, jc, bitmap, convertExtensionToCompressFormat(outputFormat), os,
                        candiate.getAbsolutePath());
            } finally {
                os.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "fail to save image: " + candiate.getAbsolutePath(), e);
            candiate.delete();
            return null;
        } catch (NotEnoughSpaceException e) {
            Log.e(TAG, "Not enough space : " + candiate.getAbsolutePath());
            candiate.delete();
            return null;
        }

        // Checked after the write, so a job cancelled mid-save leaves no file behind.
        if (jc.isCancelled()) {
            candiate.delete();
            return null;
        }

        return candiate;
    }

    public static Uri saveLocalImage(Context context, JobContext jc, MediaItem src, Bitmap bitmap) {
        return saveLocalImage(context, jc, src, bitmap, null);
    }

    /**
     * Saves beside the source with its base name; createCandiate picks the final name. For
     * /sdcard/DCIM/a.png the directory is /sdcard/DCIM, the title is "a", and the format is PNG
     * with extension png. The result is the inserted content URI, or null.
     */
    public static Uri saveLocalImage(Context context, JobContext jc, MediaItem src, Bitmap bitmap, String extraRegex) {
        if (src.getFilePath() == null) {
            Log.w(TAG, "Cannot save to local path : original file path is null");
            return null;
        }

        File srcFile = new File(src.getFilePath());

        File targetDir = new File(srcFile.getParent());

        String fileName = srcFile.getName();

        // Only the last extension is removed: "photo.edit.jpg" becomes "photo.edit", and a name
        // with no dot stays whole.
        int extIndex = fileName.lastIndexOf('.');
        if (extIndex >= 0) {
            fileName = fileName.substring(0, extIndex);
        }

        String outputFormat = determineCompressFormat(src);

        File f = saveMedia(context, jc, bitmap, targetDir, fileName, outputFormat, extraRegex);

        if (f == null) {
            return null;
        }

        // EXIF is written after the image file exists, with the bitmap's size rather than the
        // source's.
        copyExif(srcFile.getAbsolutePath(), f.getAbsolutePath(),
                bitmap.getWidth(), bitmap.getHeight());

        // The added and modified dates use seconds, while DATE_TAKEN keeps the source's
        // millisecond value.
        long mediaDate = System.currentTimeMillis() / 1000;

        ContentValues values = new ContentValues();
        values.put(Images.Media.TITLE, getTitle(f.getName()));
        values.put(Images.Media.DISPLAY_NAME, f.getName());
        values.put(Images.Media.DATE_TAKEN, src.getDateInMs());
        values.put(Images.Media.DATE_MODIFIED, mediaDate);
        values.put(Images.Media.DATE_ADDED, mediaDate);
        values.put(Images.Media.MIME_TYPE, getOutputMimeType(outputFormat));
        // Orientation is stored as 0, in line with copyExif writing an undefined EXIF orientation.
        values.put(Images.Media.ORIENTATION, 0);
        values.put(Images.Media.DATA, f.getAbsolutePath());
        values.put(Images.Media.SIZE, f.length());
        values.put(Images.Media.WIDTH, bitmap.getWidth());
        values.put(Images.Media.HEIGHT, bitmap.getHeight());

        double[] latLng = new double[2];
        src.getLatLong(latLng);
        // Coordinates are stored only when MapUtils accepts the pair; otherwise the row has no
        // location.
        if (MapUtils.isValidLocation(latLng[0], latLng[1])) {
            values.put(Images.Media.LATITUDE, latLng[0]);
            values.put(Images.Media.LONGITUDE, latLng[1]);
        }

        try {
            // When the insert throws, the memory-full check runs and null is returned; the written
            // file stays on disk.
            return context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            StorageStateManager.checkMemFullState(context, true);
            return null;
        }

    }

    /**
     * Case-insensitive: "PNG", "gif" and "GIF" give "png"; every other value, such as "JPEG" or
     * "webp", gives "jpg". A null argument throws NullPointerException.
     */
    public static String getRecommendedFileExtension(String outputFormat) {
        outputFormat = outputFormat.toLowerCase();
        if (outputFormat.equals("png") || outputFormat.equals("gif")) {
            return "png";
        } else {
            return "jpg";
        }
    }

    /**
     * Compresses at quality 90 into a wrapper that the cancel listener can interrupt. Returns true
     * only when compress succeeds and the job was not cancelled. When compress fails, an estimate
     * of byteCount*90/100 is checked against free space: 4,000,000 bytes needs 3,600,000. A
     * shortfall throws NotEnoughSpaceException; otherwise the result is false.
     */
    public static boolean saveBitmapToOutputStream(final Context context, JobContext jc, Bitmap bitmap,
            Bitmap.CompressFormat format, OutputStream os, String targetPath)
            throws NotEnoughSpaceException {

        // The cancel listener interrupts the wrapper the bitmap is compressed into, so a
        // cancelled job stops writing.
        final InterruptableOutputStream ios = new InterruptableOutputStream(os);
        jc.setCancelListener(new CancelListener() {
            @Override
            public void onCancel() {
                ios.interrupt();
            }
        });

        try {
            if (bitmap.compress(format, DEFAULT_COMPRESS_QUALITY, ios)) {
                return !jc.isCancelled();
            }

            // Check available storage space
            final long size = bitmap.getByteCount() * DEFAULT_COMPRESS_QUALITY / 100;
            if (!StorageStateManager.hasAvailableSpaceForSize(context, targetPath, size)) {
                Log.e(TAG, "Not enough space.");
                throw new NotEnoughSpaceException("Not enough space.");
            }

            return false;
        } finally {
            // Clearing the listener keeps a later cancel of the same job from touching this
            // finished stream; os is closed on every path.
            jc.setCancelListener(null);
            Utils.closeSilently(os);
        }
    }

    public static CompressFormat convertExtensionToCompressFormat(
            String extension) {
        // Exact, case-sensitive match: only "png" gives PNG, so "PNG" would give JPEG; saveMedia
        // passes the lower-case result of getRecommendedFileExtension.
        return extension.equals("png") ? CompressFormat.PNG
                : CompressFormat.JPEG;
    }

    public static String getOutputMimeType(String outputFormat) {
        // Case-insensitive, unlike convertExtensionToCompressFormat: "PNG" and "png" both give
        // "image/png".
        return outputFormat.toLowerCase().equals("png") ? "image/png"
                : "image/jpeg";
    }

    /**
     * Writes the new width, height and an undefined orientation, then copies each non-null tag
     * listed in EXIF_TAGS and rewrites the aperture as a fraction. Any Throwable is logged and
     * swallowed, so the save still succeeds without EXIF.
     */
    private static void copyExif(String srcPath, String destPath, int newWidth, int newHeight) {
        if (srcPath == null || destPath == null) {
            Log.w(TAG, "destination or source cannot be null");
            return;
        }
        try {
            ExifInterface exif = new ExifInterface(srcPath);
            ExifInterface newExif = new ExifInterface(destPath);
            newExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(newWidth));
            newExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(newHeight));
            newExif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_UNDEFINED));
            for (String tag : EXIF_TAGS) {
                String value = exif.getAttribute(tag);
                if (value == null) {
                    continue;
                }
                newExif.setAttribute(tag, value);
            }
            String apertureValue = exif.getAttribute(ExifInterface.TAG_APERTURE);
            if (apertureValue != null) {
                try {
                    float aperture = Float.parseFloat(apertureValue);
                    // Rounds to one decimal place over a denominator of 10: 2.2 gives 22.5, stored
                    // as "22/10"; 1.75 gives 18.0, stored as "18/10".
                    int numerator = (int) (aperture * 10 + 0.5f);
                    int denominator = 10;
                    apertureValue = String.valueOf(numerator) + "/" + String.valueOf(denominator);
                    newExif.setAttribute(ExifInterface.TAG_APERTURE, apertureValue);
                } catch (NumberFormatException nfe) {
                    Log.w(TAG, "cannot parse aperture: " + apertureValue);
                }
            }
            newExif.saveAttributes();
        } catch (Throwable t) {
            Log.w(TAG, "cannot copy exif: " + srcPath, t);
        }
    }

    public static String getTitle(String fileName) {
        if (fileName == null) {
            return null;
        }

        // "a.b.jpg" gives "a.b", a name without a dot is returned unchanged, and ".hidden" gives
        // an empty string because the dot is at index 0.
        int extIndex = fileName.lastIndexOf('.');
        return extIndex < 0 ? fileName : fileName.substring(0, extIndex);
    }

    /**
     * True for MIME type "image/gif". Otherwise, for items with protection type 1, DrmHelper is
     * asked for content info of kind 2 for the file, and the item counts as GIF when that equals
     * "gif". Returns false for null.
     */
    public static boolean isGifMediaItem(MediaItem mediaItem) {
        boolean isGif = false;
        if (mediaItem != null) {
            String mimeType = mediaItem.getMimeType();
            if ("image/gif".equals(mimeType)) {
                isGif = true;
            } else if (mediaItem.getProtectionType() == 1) {
                String extension = DrmHelper.getContentInfo(mediaItem.getFilePath(),
                        2);
                if ("gif".equals(extension)) {
                    isGif = true;
                }
            }
        }

        return isGif;
    }
}
