/*
 * Represents one photo or video stored in a cloud account. Its fields come either from a cursor
 * row supplied by a caller or from querying the account's provider for a single _id. The content
 * URI, the base image or video URI string plus the numeric id, ties the item to that provider, and
 * it is what download, delete, share-URL and streaming requests pass to the cloud helper classes.
 * Bitmaps come from the inner CloudImageRequest job. It first checks the image cache service by
 * path and request type; on a miss it fetches a cloud thumbnail or, for a full-size photo, streams
 * the original into a temporary file, then writes the compressed result back to the cache.
 */
package com.lge.gallery.webalbum.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.lge.cloudhub.client.iface.ICloudHubClient;
import com.lge.cloudhub.iface.CloudHubMediaStore;
import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.common.BitmapUtils;
import com.lge.gallery.common.Utils;
import com.lge.gallery.contentmanager.DownloadTask;
import com.lge.gallery.data.DecodeUtils;
import com.lge.gallery.data.DownloadUtils;
import com.lge.gallery.data.ImageCacheService;
import com.lge.gallery.data.ImageDataPool;
import com.lge.gallery.data.LocalMediaItem;
import com.lge.gallery.data.MediaDetails;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.Path;
import com.lge.gallery.decoder.GalleryRegionDecoder;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.ThreadPool;
import com.lge.gallery.util.UpdateHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class CloudMediaItem extends LocalMediaItem implements ICloudObject {
    private static final String TAG = "CloudMediaItem";
    /**
     * Column order matters: the CURSOR_INDEX constants below read these columns by position, so
     * the image width and height sit at 5 and 6.
     */
    public static final String[] IMAGE_PROJECTION = {
            "_id",
            "display_name",
            "download_url",
            "thumbnail_url",
            "date_added",
            "width",
            "height"
    };

    /**
     * Video rows put caption_url at position 5, which is why CURSOR_INDEX_VIDEO_CAPTION_URL shares
     * the value 5 with the image width index.
     */
    public static final String[] VIDEO_PROJECTION = {
            "_id",
            "display_name",
            "download_url",
            "thumbnail_url",
            "date_added",
            "caption_url"
    };

    /**
     * The first five indices are common to every projection here, so the loaders can read them
     * without knowing which projection produced the row.
     */
    private static final int CURSOR_INDEX_ID = 0;
    private static final int CURSOR_INDEX_CAPTION = 1;
    private static final int CURSOR_INDEX_DOWNLOAD_URL = 2;
    private static final int CURSOR_INDEX_THUMBNAIL_URL = 3;
    private static final int CURSOR_INDEX_DATE_ADDED = 4;
    private static final int CURSOR_INDEX_IMAGE_WIDTH = 5;
    private static final int CURSOR_INDEX_IMAGE_HEIGHT = 6;
    private static final int CURSOR_INDEX_VIDEO_CAPTION_URL = 5;

    // extended image projection, used for the details view
    private static final String[] IMAGE_PROJECTION_EXT = {
            "_id",
            "display_name",
            "download_url",
            "thumbnail_url",
            "date_added",
            "width",
            "height",
            "size"};

    /**
     * Position 7 exists only in IMAGE_PROJECTION_EXT; reading it from a row of the basic image
     * projection would be out of range.
     */
    private static final int CURSOR_INDEX_IMAGE_SIZE = 7;

    // extended video projection, used for the details view
    private static final String[] VIDEO_PROJECTION_EXT = {
            "_id",
            "display_name",
            "download_url",
            "thumbnail_url",
            "date_added",
            "caption_url",
            "width",
            "height",
            "size",
            "duration"};

    /**
     * Indices 6 to 9 exist only in VIDEO_PROJECTION_EXT and are read only by
     * loadFromCursorExtended.
     */
    private static final int CURSOR_INDEX_VIDEO_WIDTH = 6;
    private static final int CURSOR_INDEX_VIDEO_HEIGHT = 7;
    private static final int CURSOR_INDEX_VIDEO_SIZE = 8;
    private static final int CURSOR_INDEX_VIDEO_DURATION = 9;

    public CloudInfo mCloudInfo;
    public int height;
    public int rotation;
    public int width;
    public int durationInSec;
    /**
     * Set from the thumbnail_url column and used by getPhotoUrl for request type 2.
     */
    public String thumbnailUrl = null;
    public String screennailUrl = null;
    /**
     * After every load contentUrl mirrors screennailUrl, the download_url column, and getPlayUri
     * parses it.
     */
    public String contentUrl = null;
    public String contentUri;
    public String objectId = null;
    public String _data = null;
    public String contentId = null;
    /**
     * Cloud-side _id read from column 0, distinct from the id field, which is parsed from the path
     * suffix. The image job passes this value to fetch thumbnails and original streams, and it
     * stays -1 until a row is loaded.
     */
    public long mContentId = -1;
    /**
     * 2 when built with isImage true and 4 otherwise; every image-versus-video branch in this
     * class tests these two values.
     */
    public int mMediaType;
    /**
     * Base provider URI string for images or videos, taken from CloudInfo; getContentUri and
     * updateMediaDataFromId both need it set before use.
     */
    public String mUristr;
    public boolean isProtected;
    protected String mCaptionUrl = null;
    protected GalleryApp mApplication;

    /**
     * Shared base constructor; it neither sets mUristr nor loads data, so the public constructors
     * set mUristr before loading.
     */
    protected CloudMediaItem(Path path, long version, GalleryApp application, int mediaType, CloudInfo cinfo) {
        super(path, version, application.getAndroidContext());
        mApplication = application;
        mMediaType = mediaType;
        mCloudInfo = cinfo;
    }

    /**
     * Builds the item from a row the caller has already positioned; the cursor is neither moved
     * nor closed here.
     */
    public CloudMediaItem(Path path, GalleryApp application, Cursor cursor,
                          CloudInfo cinfo, boolean isImage) {
        this(path, nextVersionNumber(), application,
                isImage ? 2 : 4, cinfo);
        mUristr = isImage ? cinfo.mUriStrImage : cinfo.mUriStrVideo;
        loadFromCursor(cursor);
    }

    /**
     * Builds the item by querying the provider for the given id; if no row matches or the query
     * throws, the fields keep their defaults.
     */
    public CloudMediaItem(Path path, GalleryApp application, int id, CloudInfo cinfo, boolean isImage) {
        this(path, nextVersionNumber(), application,
                isImage ? 2 : 4, cinfo);
        mUristr = isImage ? cinfo.mUriStrImage : cinfo.mUriStrVideo;
        updateMediaDataFromId(isImage ? IMAGE_PROJECTION : VIDEO_PROJECTION, id);
    }

    /**
     * Re-queries the provider with the extended projection on every call, so size, resolution and
     * duration are fresh and overwrite the fields loaded earlier. Optional entries are added only
     * when positive, so a zero size, unknown resolution or zero duration is simply omitted.
     */
    @Override
    public MediaDetails getDetails() {
        if (mMediaType == 4)
            updateMediaDataFromId(VIDEO_PROJECTION_EXT, id, true);
        else updateMediaDataFromId(IMAGE_PROJECTION_EXT, id, true);

        MediaDetails details = new MediaDetails();

        details.addDetail(1, caption);

        DateFormat mDateFormat = android.text.format.DateFormat.getDateFormat(mContext);
        DateFormat mTimeFormat = android.text.format.DateFormat.getTimeFormat(mContext);

        // dateTakenInMs is dateAddedInSec times 1000, so a row added at 1,700,000 seconds is
        // formatted from 1,700,000,000 ms using the device's date and time formats.
        String mDate = mDateFormat.format(dateTakenInMs);
        String mTime = mTimeFormat.format(dateTakenInMs);

        String dateTaken = mDate + " " + mTime;
        details.addDetail(3, dateTaken);

        // mime type
        details.addDetail(6, mimeType);

        // get file size
        if (fileSize > 0) {
            details.addDetail(15, fileSize);
        }

        // get width and height
        if (width > 0 && height > 0) {
            details.addDetail(13, MediaDetails.getResolution(width, height));
        }
        // get duration
        if (durationInSec > 0) {
            details.addDetail(10, GalleryUtils.formatDuration(mContext, durationInSec / 1000));
        }
        return details;
    }

    @Override
    public int getSourceType() {
        return 2;
    }

    /**
     * Returns null when the chosen string cannot be parsed as a URL; any type other than 1 or 2
     * throws AssertionError, which the catch does not intercept.
     */
    protected URL getPhotoUrl(int type) {
        URL url = null;
        try {

            switch (type) {
                case 1: {
                    // prefer the streaming url, fall back to the download url
                    ICloudHubClient.URLs urls = CloudHubHelper.getContentUrls(mContext,
                            mCloudInfo.mAccountId, getContentUri());

                    // Only a null result from getContentUrls triggers the fallback; a non-null
                    // result with an unparsable streaming value yields null rather than the
                    // download URL.
                    if (urls != null) {
                        url = new URL(urls.streaming);
                    } else {
                        url = new URL(screennailUrl);
                    }
                    break;
                }
                case 2:
                    url = new URL(thumbnailUrl);
                    break;
                default:
                    throw new AssertionError();
            }

        } catch (MalformedURLException e) {
            // invalid url, null is returned
        }
        return url;
    }

    /**
     * Pixel sizes for the two cache request types, matching the 640 long side and the 200 crop
     * used when decoding; any other type throws RuntimeException.
     */
    public static int getTargetSize(int type) {
        switch (type) {
            case 1:
                return 640;
            case 2:
                return 200;
            default:
                throw new RuntimeException("should only request thumb/microthumb from cache");
        }
    }

    /**
     * Computes a sample factor: 1 when both sides are under twice the target, otherwise a power of
     * two. With 3000x2000 and target 640, tempsize goes 640, 1280, 2560, 5120 and stops once above
     * 3000, giving 5120 / 2 / 640 = 4. With 1000x1200 both sides are below 1280, so 1 is returned.
     */
    protected int getAdjustedSize(int width, int height, int targetsize) {
        if (width < targetsize * 2 && height < targetsize * 2) {
            return 1;
        }
        int largesize = width > height ? width : height;
        int tempsize = targetsize;
        // smallest power-of-two multiple of targetsize above the larger side
        while (largesize >= tempsize) {
            tempsize *= 2;
        }
        return tempsize / 2 / targetsize;
    }

    /**
     * No region decoder is offered for cloud items, so callers get null instead of a tiled
     * large-image job.
     */
    @Override
    public ThreadPool.Job<GalleryRegionDecoder> requestLargeImage() {
        return null;
    }

    @Override
    public int getRotation() {
        return rotation;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getLGESupportedOperations() {
        return 0;
    }

    @Override
    public int getMediaType() {
        return mMediaType;
    }

    /**
     * Rebuilt on each call from mUristr and the path-derived id, so it matches the contentUri
     * string set during loading.
     */
    @Override
    public Uri getContentUri() {
        return Uri.parse(mUristr + "/" + id);
    }

    /**
     * Only media type 2 gets the photo placeholder; every other type, including an unset one, gets
     * the video placeholder.
     */
    @Override
    public Bitmap getBrokenImage(Activity activity) {
        int resId;
        if (mMediaType == 2) {
            resId = R.drawable.ic_gallery_broken_empty2_thumbnail;
        } else {
            // video type
            resId = R.drawable.ic_gallery_broken_vod_empty2_thumbnail;
        }

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inPreferredConfig = Bitmap.Config.ARGB_8888;

        return BitmapFactory.decodeResource(activity.getResources(), resId, option);
    }

    /**
     * Starts from a fixed base flag set and adds extra flags when isSupportFeatureURLLink reports
     * support for this item's CloudInfo. It then adds one more flag for media type 4 or type 2.
     */
    @Override
    public int getSupportedOperations() {
        int supported = 132097;
        if (CloudHubHelper.isSupportFeatureURLLink(mCloudInfo))
            supported |= 0x2080000;

        int type = getMediaType();
        if (type == 4) {
            supported |= 0x80;
        } else if (type == 2) {
            supported |= 0x800;
        }
        return supported;
    }

    /**
     * For videos, the subtitle URI, when the helper finds one, goes into the list ahead of the
     * content URI, and hasSubtitle tells the helper the list starts with it. The account id comes
     * from the path prefix, not from mCloudInfo.
     */
    @Override
    public void download(Context context, ArrayList<Path> selected) {
        List<Uri> uris = new ArrayList<Uri>();

        Uri uri = this.getContentUri();

        boolean hasSubtitle = false;

        if (this.getMediaType() == 4) {
            Uri suburi = CloudHubHelper.getSubTitlefromUri(mContext, mCloudInfo.mAccountId, uri);
            if (suburi != null) {
                uris.add(suburi);
                hasSubtitle = true;

            }

        }
        uris.add(uri);

        CloudHubHelper.download(context, CloudAccountHelper.getAccountId(mPath.getPrefix()),
                uris, hasSubtitle);

    }

    /**
     * Puts download behind a popup: the download starts only when the dialog's button is clicked,
     * and nothing happens if CloudPopup returns no dialog.
     */
    public void downloadExclusiveStriming(final Context context, final ArrayList<Path> selected) {
        Dialog cloudHubtDialog = CloudPopup.create(context, 10003,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(context, selected);
                    }
                });
        if (cloudHubtDialog != null) {
            cloudHubtDialog.show();
        }
    }

    /**
     * Hands the single content URI to CloudHubAsyncWorker; as in download, the account is resolved
     * from the path prefix.
     */
    @Override
    public void delete() throws CloudException {
        List<Uri> uris = new ArrayList<Uri>();
        uris.add(getContentUri());
        CloudHubAsyncWorker cWorker = new CloudHubAsyncWorker();
        cWorker.doAsyncDelete(mContext, CloudAccountHelper.getAccountId(mPath.getPrefix()), uris);
    }

    /**
     * Fills fields from the current row of a basic projection. id comes from the path suffix, so a
     * non-numeric suffix throws NumberFormatException here. Video rows set only the caption URL
     * and leave width and height untouched, and a null cursor changes nothing.
     */
    private void loadFromCursor(Cursor cursor) {
        if (cursor != null) {
            id = Integer.parseInt(mPath.getSuffix());
            mContentId = cursor.getLong(CURSOR_INDEX_ID);    //mContentId == UniqueID
            caption = cursor.getString(CURSOR_INDEX_CAPTION);
            contentUri = mUristr + "/" + id;
            screennailUrl = cursor.getString(CURSOR_INDEX_DOWNLOAD_URL);
            contentUrl = screennailUrl;
            thumbnailUrl = cursor.getString(CURSOR_INDEX_THUMBNAIL_URL);
            dateAddedInSec = cursor.getLong(CURSOR_INDEX_DATE_ADDED);
            dateModifiedInSec = dateAddedInSec;
            // Only date_added is known, so the modified and taken times are derived from it; for
            // example 1,500,000 seconds gives 1,500,000,000 ms.
            dateTakenInMs = dateAddedInSec * 1000L;
            if (mMediaType == 2) {
                width = cursor.getInt(CURSOR_INDEX_IMAGE_WIDTH);
                height = cursor.getInt(CURSOR_INDEX_IMAGE_HEIGHT);
            } else { // video
                mCaptionUrl = cursor.getString(CURSOR_INDEX_VIDEO_CAPTION_URL);
            }
        }
    }

    /**
     * Reads the same columns as loadFromCursor, but each tracked field passes through UpdateHelper
     * so the return value reports whether any of them changed. id, contentUri, contentUrl and the
     * derived dates are recomputed without being tracked, and a null cursor returns false.
     */
    @Override
    protected boolean updateFromCursor(Cursor cursor) {
        boolean isChange = false;
        if (cursor != null) {
            UpdateHelper uh = new UpdateHelper();
            id = Integer.parseInt(mPath.getSuffix());
            mContentId = uh.update(mContentId, cursor.getLong(CURSOR_INDEX_ID));    //mContentId == UniqueID
            caption = uh.update(caption, cursor.getString(CURSOR_INDEX_CAPTION));
            contentUri = mUristr + "/" + id;
            screennailUrl = uh.update(screennailUrl, cursor.getString(CURSOR_INDEX_DOWNLOAD_URL));
            contentUrl = screennailUrl;
            thumbnailUrl = uh.update(thumbnailUrl, cursor.getString(CURSOR_INDEX_THUMBNAIL_URL));
            dateAddedInSec = uh.update(dateAddedInSec, cursor.getLong(CURSOR_INDEX_DATE_ADDED));
            dateModifiedInSec = dateAddedInSec;
            dateTakenInMs = dateAddedInSec * 1000L;
            if (mMediaType == 2) {
                width = uh.update(width, cursor.getInt(CURSOR_INDEX_IMAGE_WIDTH));
                height = uh.update(height, cursor.getInt(CURSOR_INDEX_IMAGE_HEIGHT));
            } else { // video
                mCaptionUrl = uh.update(mCaptionUrl, cursor.getString(CURSOR_INDEX_VIDEO_CAPTION_URL));
            }
            isChange = uh.isUpdated();
        }
        return isChange;
    }

    /**
     * Reads the extended projections used by getDetails. The cursor must come from
     * IMAGE_PROJECTION_EXT or VIDEO_PROJECTION_EXT to match mMediaType, because the size,
     * dimension and duration indices exist only there. Unlike the basic load, videos also get
     * width and height here.
     */
    protected void loadFromCursorExtended(Cursor cursor) {
        if (cursor != null) {
            id = Integer.parseInt(mPath.getSuffix());
            mContentId = cursor.getLong(CURSOR_INDEX_ID);    //mContentId == UniqueID
            caption = cursor.getString(CURSOR_INDEX_CAPTION);
            contentUri = mUristr + "/" + id;
            screennailUrl = cursor.getString(CURSOR_INDEX_DOWNLOAD_URL);
            contentUrl = screennailUrl;
            thumbnailUrl = cursor.getString(CURSOR_INDEX_THUMBNAIL_URL);
            dateAddedInSec = cursor.getLong(CURSOR_INDEX_DATE_ADDED);
            dateModifiedInSec = dateAddedInSec;
            dateTakenInMs = dateAddedInSec * 1000L;
            if (mMediaType == 2) {
                width = cursor.getInt(CURSOR_INDEX_IMAGE_WIDTH);
                height = cursor.getInt(CURSOR_INDEX_IMAGE_HEIGHT);
                fileSize = cursor.getInt(CURSOR_INDEX_IMAGE_SIZE);

            } else { // video
                mCaptionUrl = cursor.getString(CURSOR_INDEX_VIDEO_CAPTION_URL);
                width = cursor.getInt(CURSOR_INDEX_VIDEO_WIDTH);
                height = cursor.getInt(CURSOR_INDEX_VIDEO_HEIGHT);
                fileSize = cursor.getInt(CURSOR_INDEX_VIDEO_SIZE);
                durationInSec = cursor.getInt(CURSOR_INDEX_VIDEO_DURATION);
            }
        }
    }

    /**
     * Basic-projection form, used by the id constructor.
     */
    protected void updateMediaDataFromId(String []projection, int mediaId){
        updateMediaDataFromId(projection,  mediaId, false);
    }

    /**
     * Queries the base URI with a selection built from the id and loads only the first matching
     * row. Any exception, including a parse failure while loading, is logged and swallowed, so
     * callers cannot tell a missing row from a failure. The cursor is closed in every case.
     */
    protected void updateMediaDataFromId(String []projection, int mediaId, boolean validExtraCol){
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(
                    Uri.parse(mUristr),
                    projection, " _id=" + mediaId,
                    null, null);
            if (cursor != null && cursor.moveToNext()) {
                if(validExtraCol)
                    loadFromCursorExtended(cursor);
                else
                    loadFromCursor(cursor);
            }
        } catch (Exception e) {
            Log.i(TAG, "Not found item / path-" + mPath.toString() + " / id-" + mediaId);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Asks the worker for shareable URIs for this one item and returns the first, or null when the
     * result is null or empty.
     */
    @Override
    public Uri requestUrl() throws CloudException {
        List<Uri> uris = new ArrayList<Uri>();
        uris.add(getContentUri());
        CloudHubAsyncWorker cWorker = new CloudHubAsyncWorker();
        List<Uri> shareuris = cWorker.getAsyncUrl(mContext, CloudAccountHelper.getAccountId(mPath.getPrefix()), uris);

        if (shareuris == null || shareuris.size() == 0)
            return null;
        return shareuris.get(0);
    }

    /**
     * Each call creates a new job; caching happens inside the job by path and type.
     */
    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        return new CloudImageRequest(type);
    }

    /**
     * Uses getPhotoUrl type 1, so the download source is the streaming URL when the helper
     * provides one and the download_url column otherwise.
     */
    @Override
    public ThreadPool.Job<Uri> requestDownload(MediaObject.ProgressListener listener) {
        URL url = getPhotoUrl(1);
        return new DownloadTask(mContext, getName(), url.toString(), getMimeType(), listener);
    }

    /**
     * Loads the bitmap for one request type, 1 for the larger screen-size image or 2 for the
     * thumbnail, matching getTargetSize.
     */
    protected class CloudImageRequest implements ThreadPool.Job<Bitmap> {
        protected final int mType;

        public CloudImageRequest(int type) {
            mType = type;
        }

        /**
         * Used on cancellation so that a freshly decoded bitmap that will not be returned does not
         * keep its pixel memory.
         */
        protected void clearBitmapIfNeeded(Bitmap bitmap) {
            if (bitmap != null && !bitmap.isRecycled())
                bitmap.recycle();
        }

        /**
         * Only a type 1 request for an image downloads the original; videos and thumbnails both
         * take the cloud thumbnail path. The temporary file is deleted right after decoding, so it
         * does not outlive this call.
         */
        protected Bitmap decodeBitmap(ThreadPool.JobContext jc) {
            Bitmap bitmap = null;

            // full image of a picture is decoded from the original stream
            if (mType == 1 && mMediaType == 2) {
                File file = getFileFromStream(mContext, jc, mCloudInfo.mAccountId, mContentId);
                bitmap = DownloadUtils.getBitmapFromFile(jc, file, 640, true);

                if (file != null) {

                    file.delete();
                }


            } else {
                bitmap = decodebitmapMicroThumbnail(mContext, jc, mCloudInfo.mAccountId, mContentId);
            }
            return bitmap;
        }


        /**
         * Steps run in order: cache lookup, decode, compress, store. Cancellation is checked after
         * each costly step and discards the new bitmap. A cache hit is decoded from the stored
         * bytes starting at mOffset and is not written back.
         */
        @Override
        public Bitmap run(ThreadPool.JobContext jc) {
            ImageCacheService cacheService = mApplication.getImageCacheService();
            ImageDataPool.ImageData image = cacheService.getCloudImageData(mPath, mType);


            if (jc.isCancelled())
                return null;

            if (image != null) {
                BitmapFactory.Options decod_option = new BitmapFactory.Options();
                decod_option.inPreferredConfig = Bitmap.Config.ARGB_8888;

                // Get bitmap from cache service
                return DecodeUtils.requestDecode(jc, image.mData, image.mOffset,
                        image.mData.length - image.mOffset, decod_option);
            }

            Bitmap bitmap = decodeBitmap(jc);

            if (jc.isCancelled()) {
                clearBitmapIfNeeded(bitmap);
                return null;
            }
            if (bitmap == null) {
                Log.w(TAG, "Image Decode fail! (file-" + caption + ")");
                return null;
            }
            byte[] bitData = BitmapUtils.compressBitmap(bitmap);
            if (jc.isCancelled()) {
                clearBitmapIfNeeded(bitmap);
                return null;
            }

            // Stores the compressed bytes under the same path and type the lookup above used, so
            // the next request for this item hits the cache.
            cacheService.putCloudImageData(mPath, mType, bitData);

            // also cache a thumbnail made from the full image if none exists yet
            if (mType == 1) {
                ImageDataPool.ImageData data = cacheService.getCloudImageData(mPath, 2);
                if (data == null) {
                    Bitmap bitmap2 = BitmapUtils.resizeDownAndCropCenter(bitmap, getTargetSize(2), false);
                    if (bitmap2 != null) {
                        byte[] data2 = BitmapUtils.compressBitmap(bitmap2);
                        cacheService.putCloudImageData(mPath, 2, data2);

                        // resizeDownAndCropCenter may hand back its input, and recycling that
                        // would destroy the bitmap this method returns.
                        if (bitmap != bitmap2) {
                            bitmap2.recycle();
                        }
                    }
                }
            }
            return bitmap;
        }


        /**
         * Copies the original stream of the cloud content into a new cache file. On every failure
         * path the file is deleted and null is returned, so callers only have to delete a non-null
         * result.
         */
        private File getFileFromStream(Context context, ThreadPool.JobContext jc, long accountId, long contentId) {
            File file = DownloadUtils.createCacheFile(context, jc);
            if (file == null || !file.exists()) {
                Log.d(TAG, "Cache file is null");

                if (file != null)
                    file.delete();
                return null;
            }

            // The stream is opened through the CloudHubMediaStore file URI built from the account
            // and content ids, not through the item's own content URI.
            Uri original = CloudHubMediaStore.FileInfo.getContentUri(accountId, contentId);
            InputStream is = null;
            try {
                is = context.getContentResolver().openInputStream(original);
            } catch (FileNotFoundException e) {
                Log.w(TAG, "Cannot fint to open stream from uri : " + original);
            }
            if (is == null) {
                file.delete();
                return null;
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                DownloadUtils.dump(jc, is, fos);
                return file;
            } catch (Throwable t) {
                if (file != null)
                    file.delete();
                return null;
            } finally {
                Utils.closeSilently(fos);
            }
        }

        /**
         * Fetches the cloud thumbnail and shapes it by request type: type 2 is cropped around the
         * center at size 200, and any other type is scaled by side length to 640. An exception, a
         * cancellation or a null fetch result yields null.
         */
        private Bitmap decodebitmapMicroThumbnail(Context context, ThreadPool.JobContext jc, long accountId, long contentId) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap orgDecodedBmp = null;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try {

                orgDecodedBmp = CloudHubHelper.getThumbnailFromCloud(mContext, mCloudInfo.mAccountId, mContentId);

            } catch (Exception e) {

                clearBitmapIfNeeded(orgDecodedBmp);
                Log.d(TAG, "decode failed");
                return null;
            }
            if (jc.isCancelled()) {
                clearBitmapIfNeeded(orgDecodedBmp);
                return null;
            }
            if (orgDecodedBmp == null) {
                Log.w(TAG, "Image Decode fail! (file-" + caption + ")");
                return null;
            }

            if (mType == 2) {

                // When the entering-transition cache is enabled, the uncropped thumbnail is also
                // stored under the extra key before cropping, so that entry keeps the full frame.
                if (isEnteringTransitionEffectCacheEnabled()) {
                    ImageCacheService cacheService = mApplication.getImageCacheService();
                    cacheService.putCloudImageDataEx(mPath, mType, BitmapUtils.compressBitmap(orgDecodedBmp), "kar");
                }

                return BitmapUtils.resizeDownAndCropCenter(orgDecodedBmp, 200, true);
            } else {
                return BitmapUtils.resizeBySideLength(orgDecodedBmp, 640, true, true);
            }
        }

    }

    /**
     * Plays from contentUrl, the download_url value, not from the streaming URL.
     */
    @Override
    public Uri getPlayUri() {
        return Uri.parse(contentUrl);
    }

    @Override
    public CloudInfo getCloudInfo() {
        return mCloudInfo;
    }

    /**
     * Returns null when there are no streaming URLs. Otherwise the intent targets an explicit
     * player activity, carries the streaming URL as data and the contentUri string as an extra,
     * and adds the subtitle extra only when a caption URL exists.
     */
    public Intent getStreamingIntent(Context context, ICloudHubClient.URLs urls) {

        if (urls == null) return null;

        Intent intent = new Intent();
        intent.setData(Uri.parse(urls.streaming));
        intent.putExtra("cloudHubUri", contentUri);

        intent.setClassName("com.lge.videoplayer", "com.lge.videoplayer.player.StreamingPlayer");

        if (urls.caption != null) {
            intent.putExtra("subtitle", urls.caption);
        }

        return intent;
    }

    /**
     * Resolved from the helper on every call; the result feeds getStreamingIntent, which accepts
     * null.
     */
    public ICloudHubClient.URLs getStreamingUrl(Context context) {
        return CloudHubHelper.getContentUrls(context,
                mCloudInfo.mAccountId, getContentUri());
    }

    /**
     * Set only from video rows; it stays null for images.
     */
    public String getCaptionUri() {
        return mCaptionUrl;
    }
}
