package com.lge.gallery.data;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.common.BitmapUtils;
import com.lge.gallery.common.Utils;
import com.lge.gallery.decoder.GalleryRegionDecoder;
import com.lge.gallery.util.ThreadPool;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Source of images that no other source knows, opened by their URI (a file, or another app's
 * content): "/uri/{encoded uri}/{encoded mime type}".
 */
public class UriSource extends MediaSource {
    private static final String TAG = "UriSource";
    private static final String IMAGE_TYPE_PREFIX = "image/";
    private static final String IMAGE_TYPE_ANY = "image/*";
    private static final String CHARSET_UTF_8 = "utf-8";

    private final GalleryApp mApplication;

    public UriSource(GalleryApp application) {
        super("uri");
        mApplication = application;
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        // The first segment is this source's prefix; the URI and the type are the other two, still
        // encoded.
        String[] segments = path.split();
        if (segments.length != 3) {
            throw new RuntimeException("bad path: " + path);
        }
        try {
            Uri uri = Uri.parse(URLDecoder.decode(segments[1], CHARSET_UTF_8));
            String type = URLDecoder.decode(segments[2], CHARSET_UTF_8);
            return new UriImage(path, mApplication, uri, type);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this cannot happen in
            // practice.
            throw new AssertionError(e);
        }
    }

    /**
     * A path for a URI of an image; null when nothing tells that it is one.
     */
    @Override
    public Path findPathByUri(Uri uri) {
        String type = getMimeType(uri);
        // A null type comes from a provider that reports none or from a failed lookup; either way
        // the URI is refused.
        if (type == null || !type.startsWith(IMAGE_TYPE_PREFIX)) {
            return null;
        }
        try {
            return Path.fromString("/uri/" + URLEncoder.encode(uri.toString(), CHARSET_UTF_8)
                    + "/" + URLEncoder.encode(type, CHARSET_UTF_8));
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The type from a file's extension, else the one its provider gives; "image/*" for a file
     * whose extension is unknown.
     */
    private String getMimeType(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    extension.toLowerCase());
            return type != null ? type : IMAGE_TYPE_ANY;
        }
        try {
            // A provider may throw for a URI it does not serve; that is treated the same as having
            // no type.
            return mApplication.getContentResolver().getType(uri);
        } catch (Exception e) {
            Log.w(TAG, "fail to get the type of " + uri, e);
            return null;
        }
    }

    /**
     * An image read through the content resolver.
     */
    private static class UriImage extends MediaItem {
        private final GalleryApp mApplication;
        private final Uri mUri;
        private final String mMimeType;
        private int mWidth;
        private int mHeight;

        UriImage(Path path, GalleryApp application, Uri uri, String mimeType) {
            super(path, nextVersionNumber());
            mApplication = application;
            mUri = uri;
            mMimeType = mimeType;
        }

        @Override
        public ThreadPool.Job<Bitmap> requestImage(final int type) {
            return new ThreadPool.Job<Bitmap>() {
                @Override
                public Bitmap run(ThreadPool.JobContext jc) {
                    int targetSize = getTargetSize(type);
                    ParcelFileDescriptor pfd = null;
                    try {
                        pfd = mApplication.getContentResolver().openFileDescriptor(mUri, "r");
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap bitmap = DecodeUtils.requestDecode(jc, pfd.getFileDescriptor(),
                                options, targetSize, mApplication.getAndroidContext(), null);
                        // A cancelled job drops its bitmap and leaves the recorded size unchanged.
                        if (bitmap == null || jc.isCancelled()) {
                            return null;
                        }
                        // The size is recorded only after a successful, uncancelled decode, so
                        // getWidth and getHeight return 0 until then.
                        mWidth = options.outWidth;
                        mHeight = options.outHeight;
                        // Type 2 gets a square center crop of side targetSize; every other type
                        // keeps its aspect ratio and is scaled down by side length.
                        return (type == 2)
                                ? BitmapUtils.resizeDownAndCropCenter(bitmap, targetSize, true)
                                : BitmapUtils.resizeDownBySideLength(bitmap, targetSize, true);
                    } catch (Exception e) {
                        // Any failure, from opening the descriptor to decoding, yields null rather
                        // than an exception thrown into the pool.
                        Log.w(TAG, "fail to decode " + mUri, e);
                        return null;
                    } finally {
                        // This runs on every path, so the descriptor is closed after success,
                        // failure and cancellation alike.
                        Utils.closeSilently(pfd);
                    }
                }
            };
        }

        @Override
        public ThreadPool.Job<GalleryRegionDecoder> requestLargeImage() {
            return new ThreadPool.Job<GalleryRegionDecoder>() {
                @Override
                public GalleryRegionDecoder run(ThreadPool.JobContext jc) {
                    return DecodeUtils.requestCreateBitmapRegionDecoder(jc, mUri,
                            mApplication.getContentResolver(), false, mMimeType);
                }
            };
        }

        @Override
        public int getSupportedOperations() {
            int operations = SUPPORT_SHARE | SUPPORT_SETAS | SUPPORT_INFO;
            // Zoomed full view is offered only for types the region decoder can read; share,
            // set-as and info are offered for any type.
            return BitmapUtils.isSupportedByRegionDecoder(mMimeType)
                    ? operations | SUPPORT_FULL_IMAGE : operations;
        }

        @Override
        public int getMediaType() {
            return MEDIA_TYPE_IMAGE;
        }

        @Override
        public Uri getContentUri() {
            return mUri;
        }

        @Override
        public String getMimeType() {
            return mMimeType;
        }

        /**
         * Known once the image was decoded, 0 before.
         */
        @Override
        public int getWidth() {
            return mWidth;
        }

        @Override
        public int getHeight() {
            return mHeight;
        }
    }
}
