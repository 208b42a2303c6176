package com.lge.gallery.smartshare.common;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.common.BitmapUtils;
import com.lge.gallery.data.DecodeUtils;
import com.lge.gallery.data.DownloadUtils;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.Path;
import com.lge.gallery.smartshare.SmartShareMediaStore;
import com.lge.gallery.decoder.GalleryRegionDecoder;
import com.lge.gallery.util.CommonDefine;
import com.lge.gallery.util.ThreadPool;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * An image or video on a media server (DLNA, home cloud), from a row of the SmartShare
 * provider: its _data is the content's URL, thumbnail_url a small picture of it. Columns are read
 * by name, since image and video rows lay them out differently. Whether it is an image is told by
 * its path ("/smartshare/image/item/12").
 */
public class DlnaMediaItem extends MediaItem {
    private final boolean mIsImage;

    private String mFilePath;
    private String mDisplayName;
    private String mMimeType;
    private long mDateTakenInMs;
    private int mRotation;
    private int mWidth;
    private int mHeight;
    private String mFileExtension;
    private String mThumbnailUrl;

    public DlnaMediaItem(Path path, GalleryApp application, Cursor cursor) {
        super(path, nextVersionNumber());
        String[] segments = path.split();
        mIsImage = segments.length > 1 && "image".equals(segments[1]);
        loadFromCursor(cursor);
    }

    /**
     * Takes the values of a new row of the same content; the item gets a new version.
     */
    public void updateContent(Cursor cursor) {
        loadFromCursor(cursor);
        mDataVersion = nextVersionNumber();
    }

    private void loadFromCursor(Cursor cursor) {
        mFilePath = getString(cursor, "_data");
        mDisplayName = getString(cursor, "_display_name");
        mMimeType = getString(cursor, "mime_type");
        mDateTakenInMs = getLong(cursor, "datetaken");
        mRotation = getInt(cursor, "orientation");
        mWidth = getInt(cursor, "width");
        mHeight = getInt(cursor, "height");
        mFileExtension = getString(cursor, "file_extension");
        mThumbnailUrl = getString(cursor, "thumbnail_url");
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    private static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }

    /**
     * Downloads and decodes a picture of the item sized for the type: the server's thumbnail for
     * a micro thumbnail or a video, else the image itself.
     */
    @Override
    public ThreadPool.Job<Bitmap> requestImage(final int type) {
        return new ThreadPool.Job<Bitmap>() {
            @Override
            public Bitmap run(ThreadPool.JobContext jc) {
                String url = (mThumbnailUrl != null && (type == 2 || !mIsImage))
                        ? mThumbnailUrl : mFilePath;
                byte[] data = download(jc, url);
                if (data == null || jc.isCancelled()) {
                    return null;
                }
                int targetSize = getTargetSize(type);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                options.inJustDecodeBounds = false;
                options.inSampleSize = BitmapUtils.computeSampleSizeLarger(options.outWidth,
                        options.outHeight, targetSize);
                Bitmap bitmap = DecodeUtils.requestDecode(jc, data, options);
                if (bitmap == null || jc.isCancelled()) {
                    return null;
                }
                return (type == 2)
                        ? BitmapUtils.resizeDownAndCropCenter(bitmap, targetSize, true)
                        : BitmapUtils.resizeDownBySideLength(bitmap, targetSize, true);
            }
        };
    }

    /**
     * A region decoder over the downloaded image; null for a video.
     */
    @Override
    public ThreadPool.Job<GalleryRegionDecoder> requestLargeImage() {
        if (!mIsImage) {
            return null;
        }
        return new ThreadPool.Job<GalleryRegionDecoder>() {
            @Override
            public GalleryRegionDecoder run(ThreadPool.JobContext jc) {
                byte[] data = download(jc, mFilePath);
                if (data == null || jc.isCancelled()) {
                    return null;
                }
                return DecodeUtils.requestCreateBitmapRegionDecoder(jc, data, 0, data.length,
                        false, mMimeType);
            }
        };
    }

    private static byte[] download(ThreadPool.JobContext jc, String url) {
        if (url == null) {
            return null;
        }
        try {
            return DownloadUtils.requestDownload(jc, new URL(url));
        } catch (MalformedURLException e) {
            return null;
        }
    }

    @Override
    public int getSupportedOperations() {
        int operations = SUPPORT_INFO | SUPPORT_DOWNLOAD;
        return mIsImage ? operations | SUPPORT_FULL_IMAGE : operations | SUPPORT_PLAY;
    }

    @Override
    public int getMediaType() {
        return mIsImage ? MEDIA_TYPE_IMAGE : MEDIA_TYPE_VIDEO;
    }

    @Override
    public Uri getPlayUri() {
        return mFilePath == null ? null : Uri.parse(mFilePath);
    }

    /**
     * A home cloud item or a network media server's.
     */
    @Override
    public int getSourceType() {
        return SmartShareMediaStore.VOLUME_HOMECLOUD.equals(mPath.getPrefix()) ? CommonDefine.SOURCE_TYPE_SMARTSHARE_CLOUD
                : CommonDefine.SOURCE_TYPE_SMARTSHARE_DMP;
    }

    @Override
    public boolean isRemoteSource() {
        return true;
    }

    @Override
    public String getMimeType() {
        return mMimeType;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public String getFilePath() {
        return mFilePath;
    }

    @Override
    public String getName() {
        return mDisplayName;
    }

    @Override
    public long getDateInMs() {
        return mDateTakenInMs;
    }

    @Override
    public int getRotation() {
        return mRotation;
    }

    /**
     * The extension of the content's file on the server, without the dot, e.g. "jpg".
     */
    public String getFileExtension() {
        return mFileExtension;
    }
}
