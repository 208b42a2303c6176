/*
 * Base class for media objects: it binds each object to its Path, carries a data version, and
 * answers capability and action queries that subclasses override. Capability queries return empty
 * defaults such as SUPPORT_NONE, MEDIA_TYPE_UNKNOWN, null or false. Most action and cache methods
 * throw UnsupportedOperationException, so an action only works once a subclass overrides it. Data
 * versions come from the process-wide counter in nextVersionNumber. isIgnoreToDecode compares the
 * current version with the one saved when its flag was set, so a version change quietly clears the
 * flag.
 */
package com.lge.gallery.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.lge.gallery.contentmanager.BulkDeleteListener;
import com.lge.gallery.ui.ResourceTexture;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.NotEnoughSpaceException;
import com.lge.gallery.util.SortingOrderManager;
import com.lge.gallery.util.ThreadPool;
import com.lge.gallery.webalbum.common.CloudException;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public abstract class MediaObject {

    private static final String TAG = "MediaObject";

    public static final long INVALID_DATA_VERSION = -1;

    public static final int SUPPORT_NONE               = 0;
    /**
     * Single-bit flags meant to be ORed into the result of getSupportedOperations and tested with
     * (ops & SUPPORT_X) != 0; the bits do not follow declaration order, since upload and purchase
     * take bits 28 to 30 while later entries use 19 to 27.
     */
    public static final int SUPPORT_DELETE             = 1 << 0;
    public static final int SUPPORT_ROTATE             = 1 << 1;
    public static final int SUPPORT_SHARE              = 1 << 2;
    public static final int SUPPORT_CROP               = 1 << 3;
    public static final int SUPPORT_SHOW_ON_MAP        = 1 << 4;
    public static final int SUPPORT_SETAS              = 1 << 5;
    public static final int SUPPORT_FULL_IMAGE         = 1 << 6;
    public static final int SUPPORT_PLAY               = 1 << 7;
    public static final int SUPPORT_CACHE              = 1 << 8;
    public static final int SUPPORT_EDIT               = 1 << 9;
    public static final int SUPPORT_INFO               = 1 << 10;
    public static final int SUPPORT_SLIDESHOW          = 1 << 11;
    public static final int SUPPORT_COPY               = 1 << 12;
    public static final int SUPPORT_MOVE               = 1 << 13;
    public static final int SUPPORT_RENAME             = 1 << 14;
    public static final int SUPPORT_PRINT              = 1 << 15;
    public static final int SUPPORT_FAVORITE           = 1 << 16;
    public static final int SUPPORT_DOWNLOAD           = 1 << 17;
    public static final int SUPPORT_CARRIER_UPLOAD     = 1 << 28;
    public static final int SUPPORT_PUBLICCLOUD_UPLOAD = 1 << 29;
    public static final int SUPPORT_PURCHASE           = 1 << 30;
    public static final int SUPPORT_SHARELINK          = 1 << 19;
    public static final int SUPPORT_TRIM               = 1 << 20;
    public static final int SUPPORT_LOCK               = 1 << 21;
    public static final int SUPPORT_UNLOCK             = 1 << 22;
    public static final int SUPPORT_ADD_LOCATION       = 1 << 23;
    public static final int SUPPORT_EDIT_LOCATION      = 1 << 24;
    public static final int SUPPORT_DOWNLOAD_FOR_SHARE = 1 << 25;
    public static final int SUPPORT_SHOW_HIDE       = 1 << 26;
    public static final int SUPPORT_CREATE_COLLAGE     = 1 << 27;

    /**
     * 0xffffffff is -1 as an int, so every bit is set and (SUPPORT_ALL & flag) is nonzero for any
     * flag above.
     */
    public static final int SUPPORT_ALL                = 0xffffffff;

    // LGE feature
    public static final int LGE_SUPPORT_NONE              = 0;
    /**
     * A separate bit space reported by getLGESupportedOperations; its values overlap the SUPPORT_
     * flags numerically, so the two masks cannot share one int.
     */
    public static final int LGE_SUPPORT_SMARTSHARE        = 1 << 0;
    public static final int LGE_SUPPORT_CLUSTER_TIMESTAMP = 1 << 1;
    public static final int LGE_SUPPORT_CLUSTER_LOCATIONS = 1 << 2;
    public static final int LGE_SUPPORT_CLUSTER_TAG       = 1 << 3;
    public static final int LGE_SUPPORT_CLUSTER_SIZE      = 1 << 4;
    public static final int LGE_SUPPORT_CLUSTER_FACE      = 1 << 5;
    public static final int LGE_SUPPORT_CLUSTER_GEOTAG    = 1 << 6;
    public static final int LGE_SUPPORT_BURST_UNIT_SAVE   = 1 << 7;
    public static final int LGE_SUPPORT_BURST_UNIT_DELETE = 1 << 8;
    public static final int LGE_SUPPORT_SETTINGS          = 1 << 9;
    public static final int LGE_SUPPORT_GALLERY_GUIDE     = 1 << 10;
    public static final int LGE_SUPPORT_ALL               = 0xffffffff;
    // end LGE feature

    public static final int MEDIA_TYPE_UNKNOWN = 1 << 0;
    public static final int MEDIA_TYPE_IMAGE   = 1 << 1;
    public static final int MEDIA_TYPE_VIDEO   = 1 << 2;
    /**
     * Equals 6 (image 2 | video 4); MEDIA_TYPE_UNKNOWN is 1, so masking an unknown type with this
     * value gives 0.
     */
    public static final int MEDIA_TYPE_ALL = MEDIA_TYPE_IMAGE | MEDIA_TYPE_VIDEO;

    /**
     * The CACHE_FLAG_ values and the CACHE_STATUS_ values below are two separate scales: the flags
     * go to cache(), and the statuses come back from getCacheStatus.
     */
    public static final int CACHE_FLAG_NO        = 0;
    public static final int CACHE_FLAG_SCREENNAIL = 1;
    public static final int CACHE_FLAG_FULL = 2;

    public static final int CACHE_STATUS_NOT_CACHED  = 0;
    public static final int CACHE_STATUS_CACHING  = 1;
    public static final int CACHE_STATUS_CACHED_SCREENNAIL  = 2;
    public static final int CACHE_STATUS_CACHED_FULL  = 3;

    public static final int SUPPORT_EXT_NONE             = 0;
    public static final int SUPPORT_EXT_COMBINE_MEMORIES = 1 << 0;
    public static final int SUPPORT_EXT_SET_PREFERRED    = 1 << 1;
    public static final int SUPPORT_EXT_ADD_MEMORIES     = 1 << 2;
    public static final int SUPPORT_EXT_REMOVE           = 1 << 3;
    public static final int SUPPORT_EXT_INSERT_SIGNATURE = 1 << 4;

    /**
     * Receives the amount done and the total as longs; requestDownload takes one.
     */
    public static interface ProgressListener {
        public void onProgress(long current, long total);
    }

    /**
     * Shared by all instances and touched only inside the synchronized nextVersionNumber, so
     * concurrent calls cannot receive the same number.
     */
    private static long sVersionSerial = 0;

    protected final Path mPath;
    /**
     * Protected and mutable so subclasses can change it; isIgnoreToDecode compares it with
     * mPrevVersion.
     */
    protected long mDataVersion;

    public MediaObject(Path path, long version) {
        // The path is updated first, so a null path throws NullPointerException before any field
        // is assigned.
        path.setObject(this);
        mPath = path;
        mDataVersion = version;
    }

    public Path getPath() {
        return mPath;
    }

    /**
     * Returns null rather than an empty list, so callers must check for null before iterating.
     */
    public ArrayList<String> getEntryFilePaths() {
        return null;
    }

    /**
     * Gets the supported operations.
     *
     * @return the supported operations
     */
    public int getSupportedOperations() {
        return SUPPORT_NONE;
    }

    // LGE feature
    public int getLGESupportedOperations() {
        return LGE_SUPPORT_NONE;
    }

    /**
     * Deletes this object; by default the same as {@link #delete()}.
     */
    public void bulkDelete(BulkDeleteListener listener) throws FileNotFoundException,
            NotEnoughSpaceException, CloudException {
        // The listener is ignored here, and delete throws UnsupportedOperationException unless it
        // is overridden, so the default bulkDelete throws as well.
        delete();
    }

    public void delete() throws NotEnoughSpaceException, FileNotFoundException, CloudException {
        throw new UnsupportedOperationException();
    }

    /**
     * Rotate.
     *
     * @param degrees the degrees
     */
    public void rotate(int degrees) {
        throw new UnsupportedOperationException();
    }

    /**
     * Update favorite.
     *
     * @param favorite the favorite
     */
    public void updateFavorite(boolean favorite) {
        throw new UnsupportedOperationException();
    }

    /**
     * Gets the content uri.
     *
     * @return the content uri
     */
    public Uri getContentUri() {
        throw new UnsupportedOperationException();
    }

    /**
     * Gets the play uri.
     *
     * @return the play uri
     */
    public Uri getPlayUri() {
        throw new UnsupportedOperationException();
    }

    /**
     * Gets the media type.
     *
     * @return the media type
     */
    public int getMediaType() {
        return MEDIA_TYPE_UNKNOWN;
    }

    public boolean Import() {
        throw new UnsupportedOperationException();
    }

    /**
     * Gets the details.
     *
     * @return the details
     */
    public MediaDetails getDetails() {
        // A new empty MediaDetails is built on each call, so a caller can modify it without
        // affecting later results.
        MediaDetails details = new MediaDetails();
        return details;
    }

    public long getDataVersion() {
        return mDataVersion;
    }

    public int getCacheFlag() {
        return CACHE_FLAG_NO;
    }

    public int getCacheStatus() {
        throw new UnsupportedOperationException();
    }

    public long getCacheSize() {
        throw new UnsupportedOperationException();
    }

    public void cache(int flag) {
        throw new UnsupportedOperationException();
    }

    public static synchronized long nextVersionNumber() {
        // Pre-increment from 0, so the first number handed out is 1; this keeps results apart from
        // INVALID_DATA_VERSION (-1) and from the 0 that isIgnoreToDecode treats as unset.
        return ++sVersionSerial;
    }

    public MediaObject update() {
        // The base object has nothing to reload, so after the render-thread check it returns
        // itself unchanged.
        GalleryUtils.assertNotInRenderThread();
        return this;
    }

    public ThreadPool.Job<Uri> requestDownload(ProgressListener listener) {
        throw new UnsupportedOperationException();
    }

    public Uri getUrl() {
        throw new UnsupportedOperationException();
    }

    public Uri requestUrl() throws CloudException {
        throw new UnsupportedOperationException();
    }

    public String getDirectory() {
        throw new UnsupportedOperationException();
    }

    public Uri getBaseUri() {
        // mBaseUri is declared below and is never assigned in this class, so this returns null
        // unless a subclass sets it.
        return mBaseUri;
    }

    public void setLocation(double latitude, double longitude) {
        throw new UnsupportedOperationException();
    }

    public Drawable getIcon(Context context) {
        return null;
    }

    public int getSourceType() {
        return 0;
    }

    /**
     * Unlike most actions here, remove and download do nothing instead of throwing.
     */
    public void remove() {
    }

    public void download(Context context, ArrayList<Path> paths) {
    }

    public ResourceTexture getCoverIcon(Context mContext) {
        return null;
    }

    protected SortingOrderManager.SortingOrderObserver mSortObserver;
    protected Uri mBaseUri;

    /**
     * mPrevVersion records the data version at the last setIgnoreToDecode call and stays 0 until
     * that call.
     */
    private boolean mIgnoreToDecode;
    private long mPrevVersion;

    public void setIgnoreToDecode(boolean enable) {
        // Saving the version here lets isIgnoreToDecode drop the flag once the content changes;
        // calling this with false also refreshes the saved version.
        mPrevVersion = mDataVersion;
        mIgnoreToDecode = enable;
    }

    public boolean isIgnoreToDecode() {
        // A data version change since the flag was set clears it
        if (mPrevVersion != 0 && mDataVersion != mPrevVersion) {
            // Example: the flag is set at version 5, so mPrevVersion is 5; once mDataVersion
            // becomes 7, the next call stores 7, clears the flag and returns false. When
            // mPrevVersion is 0, no reset happens.
            mPrevVersion = mDataVersion;
            mIgnoreToDecode = false;
            Log.d(TAG, "version is changed to " + mDataVersion);
        }
        return mIgnoreToDecode;
    }

    public boolean isFavorite() {
        return false;
    }
}
