/*
 * Represents one cloud image whose metadata comes from provider cursor rows and whose pixels are
 * downloaded from screennail or thumbnail URLs. Constructors fill fields from a cursor or load
 * them by id, and updateFromCursor reports whether a refresh changed anything. requestImage
 * returns a job that picks a URL by request type, appends the current session id, downloads in
 * network mode and decodes in CPU mode. Screennails go through a temporary file and are scaled to
 * 640; thumbnails are decoded in memory, optionally cached, and cropped to 200.
 */
package com.lge.gallery.webalbum.uplusbox;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.common.BitmapUtils;
import com.lge.gallery.data.DecodeUtils;
import com.lge.gallery.data.DownloadUtils;
import com.lge.gallery.data.ImageCacheService;
import com.lge.gallery.data.MediaDetails;
import com.lge.gallery.data.Path;
import com.lge.gallery.util.ThreadPool;
import com.lge.gallery.util.UpdateHelper;
import com.lge.gallery.webalbum.common.CloudInfo;
import com.lge.gallery.webalbum.common.CloudMediaItem;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * U+Box Image
 */
public class UplusBoxImage extends CloudMediaItem {

    private static final String TAG = "UplusBoxImage";

    /**
     * Indices follow PROJECTION_EXT; the first six (0 to 5) also match PROJECTION, so the basic
     * loaders read no index above 5.
     */
    private static final int INDEX_CAPTION = 2;
    private static final int INDEX_DATE_TAKEN = 3;
    private static final int INDEX_SCREENNAIL_URL = 4;
    private static final int INDEX_THUMBNAIL_URL = 5;
    private static final int INDEX_SIZE_ID = 6;
    private static final int INDEX_MIME_TYPE = 7;
    private static final int INDEX_DATE_ADDED = 8;
    private static final int INDEX_DATE_MODIFIED = 9;
    private static final int INDEX_ORIENTATION = 10;
    private static final int INDEX_HEIGHT = 11;
    private static final int INDEX_WIDTH = 12;
    private static final int INDEX_CONTENT_URL = 13;
    private static final int INDEX_CONTENT_ID = 14;
    private static final int INDEX_DATA = 15;

    /**
     * Six columns only, enough for the fields loadFromCursor and updateFromCursor read.
     */
    public static final String[] PROJECTION = {
            "_id",
            "item_id",
            "title",
            "date_taken",
            "screennail_url",
            "thumbnail_url"
    };

    /**
     * Index 9 is date_edited, read into dateModifiedInSec, and index 10 is rotation, read through
     * INDEX_ORIENTATION.
     */
    public static final String[] PROJECTION_EXT = {
            "_id",
            "item_id",
            "title",
            "date_taken",
            "screennail_url",
            "thumbnail_url",
            "size",
            "mime_type",
            "date_added",
            "date_edited",
            "rotation",
            "height",
            "width",
            "content_url",
            "content_id",
            "_data"
    };

    public UplusBoxImage(Path path, GalleryApp application,
            String uristr, Cursor cursor, CloudInfo cinfo) {
        // Media type 2 marks this as an image, which decodeBitmap checks before honoring the
        // requested type.
        super(path, nextVersionNumber(), application, 2, cinfo);
        mUristr = uristr;
        loadFromCursor(cursor);
    }

    public UplusBoxImage(Path path, GalleryApp application, String uristr, int id, CloudInfo cinfo) {
        super(path, nextVersionNumber(), application, 2, cinfo);
        mUristr = uristr;
        updateMediaDataFromId(PROJECTION, id);
    }

    protected void loadFromCursor(Cursor cursor) {

        if (cursor != null) {
            // The id comes from the path suffix, not the cursor; a non-numeric suffix throws
            // NumberFormatException.
            id = Integer.parseInt(mPath.getSuffix());
            caption = cursor.getString(INDEX_CAPTION);
            dateTakenInMs = cursor.getLong(INDEX_DATE_TAKEN);

            // The content URI is the base URI plus the id, for example base + "/42" for id 42.
            contentUri = mUristr + "/" + id;
            screennailUrl = cursor.getString(INDEX_SCREENNAIL_URL);
            thumbnailUrl = cursor.getString(INDEX_THUMBNAIL_URL);
        }
    }

    @Override
    protected boolean updateFromCursor(Cursor cursor) {
        if (null == cursor)
            return false;

        // UpdateHelper records whether any new value differs, so the method returns true only when
        // a field actually changed.
        UpdateHelper uh = new UpdateHelper();
        id = Integer.parseInt(mPath.getSuffix());
        caption = uh.update(caption, cursor.getString(INDEX_CAPTION));
        dateTakenInMs = uh.update(dateTakenInMs, cursor.getLong(INDEX_DATE_TAKEN));

        contentUri = mUristr + "/" + id;
        screennailUrl = uh.update(screennailUrl, cursor.getString(INDEX_SCREENNAIL_URL));
        thumbnailUrl = uh.update(thumbnailUrl, cursor.getString(INDEX_THUMBNAIL_URL));
        return uh.isUpdated();
    }

    @Override
    protected void loadFromCursorExtended(Cursor cursor) {

        id = Integer.parseInt(mPath.getSuffix());
        caption = cursor.getString(INDEX_CAPTION);
        dateTakenInMs = cursor.getLong(INDEX_DATE_TAKEN);

        contentUri = mUristr + "/" + id;
        screennailUrl = cursor.getString(INDEX_SCREENNAIL_URL);
        thumbnailUrl = cursor.getString(INDEX_THUMBNAIL_URL);

        fileSize = cursor.getLong(INDEX_SIZE_ID);
        mimeType = cursor.getString(INDEX_MIME_TYPE);
        dateAddedInSec = cursor.getLong(INDEX_DATE_ADDED);
        dateModifiedInSec = cursor.getLong(INDEX_DATE_MODIFIED);
        filePath = cursor.getString(INDEX_DATA);
        rotation = cursor.getInt(INDEX_ORIENTATION);
        width = cursor.getInt(INDEX_WIDTH);
        height = cursor.getInt(INDEX_HEIGHT);
        contentId = cursor.getString(INDEX_CONTENT_ID);
        // filePath and _data are both read from the _data column.
        _data = cursor.getString(INDEX_DATA);
        contentUrl = cursor.getString(INDEX_CONTENT_URL);

    }

    protected class UplusImageRequest extends CloudImageRequest {

        public UplusImageRequest(int type) {
            super(type);
        }

        @Override
        protected Bitmap decodeBitmap(ThreadPool.JobContext jc) {
            URL photoUrl;
            Bitmap bitmap = null;

            // Only images use the requested type; other media types always fetch the thumbnail.
            if (mMediaType == 2) {
                photoUrl = getPhotoUrl(mType);
            } else {
                photoUrl = getPhotoUrl(2);
            }

            // A null URL, for example when no session id is set, makes the job return null.
            if (photoUrl == null) {
                return null;
            }

            // A screennail of an image is downloaded to a temporary file, decoded with 640 as the
            // size limit, and the file deleted afterwards.
            if (mType == 1
                    && mMediaType == 2) {
                File f = DownloadUtils.bitmapDownload (mContext, jc, photoUrl);
                bitmap = DownloadUtils.getBitmapFromFile(jc, f, 640, true);
                if (f != null) {
                    f.delete();
                }
            } else {
                bitmap = decodebitmapMicroThumbnail(jc, photoUrl);
            }

            return bitmap;
        }

        /**
         * Downloads the bytes in network mode, then decodes in CPU mode; if either mode switch
         * fails the method returns null without decoding.
         */
        private Bitmap decodebitmapMicroThumbnail(ThreadPool.JobContext jc, URL photoUrl) {
            Bitmap bitmap = null;

            BitmapFactory.Options bo = new BitmapFactory.Options();

            bo.inJustDecodeBounds = false;
            bo.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // download in network mode, then decode in CPU mode
            if (jc.setMode(2)) {
                byte[] array = DownloadUtils.requestDownload(jc, photoUrl);

                if (jc.setMode(1)) {
                    if (array == null) {
                        Log.d(TAG, "decode failed");
                    } else {
                        Bitmap original = DecodeUtils.requestDecode(jc, array, bo);

                        // A job cancelled during decode frees the decoded bitmap and returns null.
                        if (jc.isCancelled()) {
                            clearBitmapIfNeeded(original);
                        } else {
                            if (original == null) {
                                Log.w(TAG, "Image Decode fail");
                            } else if (mType == 2) {
                                // When enabled, the full decoded image is compressed and cached
                                // for the entering transition before it is cropped.
                                if (UplusBoxImage.this.isEnteringTransitionEffectCacheEnabled()) {
                                    ImageCacheService imageCacheService =
                                        UplusBoxImage.this.mApplication.getImageCacheService();
                                    imageCacheService.putCloudImageDataEx(UplusBoxImage.this.mPath,
                                        mType, BitmapUtils.compressBitmap(original), "kar");
                                }

                                // Thumbnails are center-cropped to a 200-pixel square; other types
                                // are scaled by side length to 640.
                                bitmap = BitmapUtils.resizeDownAndCropCenter(original, 200, true);
                            } else {
                                bitmap = BitmapUtils.resizeBySideLength(original, 640, true, true);
                            }
                        }

                    }
                }
            }
            return bitmap;
        }
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        return new UplusImageRequest(type);
    }

    @Override
    public Drawable getIcon(Context context) {
        return (context == null) ? null : context.getResources().getDrawable(R.mipmap.ic_action_title_uplusbox);
    }

    @Override
    public int getSupportedOperations() {
        return 0x2000000 | 0x400 | 0x800;
    }

    /**
     * Appends the session id as a further query parameter with "&", so the stored URL must already
     * carry a query string: "u?a=1" becomes "u?a=1&SESSION_ID=" plus the id.
     */
    private String convert_url(String src){
        return src + "&SESSION_ID=" + UplusBoxApi.getSessionId();
    }
    @Override
    protected URL getPhotoUrl(int type) {
        URL url;

        // No session id means no URL for any type.
        if (UplusBoxApi.getSessionId() == null) {
            url = null;
        } else {
            try {
                switch(type)
                {
                case 1:
                    url= new URL(convert_url(screennailUrl));
                    break;
                case 2:
                    url= new URL(convert_url(thumbnailUrl));
                    break;
                default:
                    // Types other than 1 and 2 throw AssertionError, which the
                    // MalformedURLException catch does not handle.
                    throw new AssertionError();
                }
            } catch (MalformedURLException e) {
                url = null;
            }
        }

        return url;
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        // Detail key 14 carries the orientation built from the stored rotation.
        details.addDetail(14, MediaDetails.getOrientation(rotation));
        return details;
    }

    @Override
    public Uri getUrl() {
        // Type 1, so the shared URL is the session-tagged screennail address.
        URL photoUrl = getPhotoUrl(1);
        if (photoUrl != null) {
            return Uri.parse(photoUrl.toString());
        } else {
            return null;
        }
    }
}
