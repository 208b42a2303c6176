/*
 * Presents several source media sets, merged by the parent class, as one local album, and adds a
 * directory, rename support, details and group thumbnails on top. The constructor stores the app,
 * resolver, bucket id and an optional starting directory. getDirectory fills that directory lazily
 * from the cover item's file path whenever it is empty, and updateFurtherData clears it after the
 * first update so later reads work it out again. Favorite and preferred flags are written to every
 * source, while the bucket id, column count, item infos, thumbnail support and preferred state are
 * read from mSources[0] alone.
 */
package com.lge.gallery.data;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.util.Log;

import com.lge.gallery.LGConfig;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.util.ThreadPool;

import java.util.ArrayList;
import java.util.Comparator;

public class LocalMergeAlbum extends MergeAlbum implements ContentListener {

    private static final String TAG = "LocalMergeAlbum";

    private static final int PAGE_SIZE = 64;
    /**
     * Evaluates to 0 when the feature is off, so OR-ing it into mSupportedOperation then leaves
     * the operations unchanged.
     */
    private final int OPERATION_SUPPORT_RENAME = LGConfig.Feature.RENAME_ALBUM
            ? 16384 : 0x0;

    protected GalleryApp mApplication;
    protected ContentResolver mResolver;
    protected int mBucketId;
    private String mDirectory;

    public LocalMergeAlbum(GalleryApp application, int bucketId,
            Path path, Comparator<MediaItem> comparator, MediaSet[] mediaSet,
            String directory, boolean useCache) {
        super(path, comparator, mediaSet, useCache);
        mApplication = application;
        mResolver = mApplication.getContentResolver();
        mBucketId = bucketId;
        // A null directory becomes "", which getDirectory treats as unset and derives on first
        // read.
        mDirectory = directory != null ? directory : "";

        // OR keeps whatever operation bits the parent constructor already set.
        mSupportedOperation |= OPERATION_SUPPORT_RENAME;
    }

    public LocalMergeAlbum(GalleryApp application, int bucketId,
            Path path, Comparator<MediaItem> comparator, MediaSet[] mediaSet,
            String directory) {
        this(application, bucketId, path, comparator, mediaSet, directory,
                true);
    }

    @Override
    public int getBucketId() {
        return mSources[0].getBucketId();
    }

    @Override
    protected void updateFurtherData() {
        // A directory passed to the constructor is kept only through the first update; after that
        // it is cleared so getDirectory derives it from the current cover item.
        if (!mIsFirst) {
            // reset directory after the first update
            mDirectory = "";
        }
        // OR-ing the same bit again on every update has no further effect if it is already set.
        mSupportedOperation |= OPERATION_SUPPORT_RENAME;
    }

    @Override
    protected int getCachePageSize() {
        return PAGE_SIZE;
    }

    @Override
    public String getDirectory() {
        // When derivation fails it yields "" again, so every later call retries rather than
        // caching the failure.
        if (mDirectory == null || mDirectory.length() == 0) {
            mDirectory = getDirectory(this);
        }
        return mDirectory;
    }

    @Override
    public ArrayList<String> getEntryFilePaths() {
        // The parent's list is discarded; only LocalAlbum sources contribute, and a source
        // returning null adds nothing.
        super.getEntryFilePaths();

        ArrayList<String> paths = new ArrayList<String>();
        for (MediaSet set : mSources) {
            if (set instanceof LocalAlbum) {
                ArrayList<String> childPaths = set.getEntryFilePaths();
                if (childPaths != null)
                    paths.addAll(childPaths);
            }
        }

        return paths;
    }

    protected boolean checkAlbumSanity(LocalMergeAlbum album) {
        // Rejects an album with no sources or an empty merged index, logging its name.
        if (album.mSources.length == 0 || album.mIndex.size() == 0) {
            Log.w(TAG, "mSources or mIndex has wrong size : " + album.getName());
            return false;
        }

        return true;
    }

    /**
     * Takes the cover item from this album; the album argument is used only for the sanity check
     * and log messages. For "/sdcard/DCIM/a.jpg" the result is "/sdcard/DCIM".
     */
    protected String getDirectory(LocalMergeAlbum album) {
        String directory = "";
        if (!checkAlbumSanity(album))
            return directory;

        // the directory is taken from the cover item's file path
        MediaItem item = getCoverMediaItem();
        if (item instanceof LocalMediaItem) {
            String path = ((LocalMediaItem) item).getFilePath();
            if (path == null) {
                Log.w(TAG, "fail to get directory : " + album.getName());
                return directory;
            }
            // A path without '/' gives -1, skips the return and ends with the warning and "".
            int index = path.lastIndexOf('/');
            if (index >= 0 && index <= path.length())
                return path.substring(0, index);
        }
        Log.w(TAG, "MediaItem is not LocalMediaItem or null : "
                + album.getName());

        return directory;
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        MediaItem item = getCoverMediaItem();
        if (item != null) {
            String filepath = item.getFilePath();
            if (filepath != null) {
                // Keeps the trailing slash: "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM/". With no
                // '/', lastIndexOf returns -1, so the end index is 0 and the result is "".
                String path = filepath.substring(0,
                        (filepath.lastIndexOf("/") + 1));
                details.addDetail(18, path);
            }
        }
        details.addDetail(17, getTotalMediaItemSize());
        // Copies the first source's detail under the same key into the merged details.
        details.addDetail(1, mSources[0].getDetails()
                .getDetail(1));
        return details;
    }

    @Override
    public int getGroupColumnCount(boolean isPortrait) {
        return mSources[0].getGroupColumnCount(isPortrait);
    }

    @Override
    public boolean isGroupThumbnailSupported() {
        return mSources[0].isGroupThumbnailSupported();
    }

    @Override
    public ThreadPool.Job<Bitmap> requestGroupThumbnail(
            ArrayList<MediaItemInfo> mediaItemInfos,
            long version, boolean isPortrait, int minThCount) {

        MediaSet source = mSources[0];
        // Returns null when there is no first source or it cannot build group thumbnails.
        if (source == null || !source.isGroupThumbnailSupported()) {
            return null;
        }

        // The caller's minThCount is ignored; the merged album's total item count is passed
        // instead.
        return source.requestGroupThumbnail(mediaItemInfos, version,
                isPortrait, getTotalMediaItemCount());
    }

    @Override
    public ArrayList<MediaItemInfo> getMediaItemInfos() {
        return mSources[0].getMediaItemInfos();
    }

    /**
     * set favorite for all children
     */
    @Override
    public void updateFavorite(boolean isFavorite) {
        // Each source gets the same favorite state.
        for (MediaSet mediaSet :  mSources) {
            mediaSet.updateFavorite(isFavorite);
        }
    }
    
    @Override
    public void setPreferredAlbum(boolean isPreferred) {
        for (MediaSet mediaSet : mSources) {
            mediaSet.setPreferredAlbum(isPreferred);
        }
    }

    @Override
    public boolean isPreferredAlbum() {
        // Only the first source is consulted, even though setPreferredAlbum writes to all of them.
        return mSources[0].isPreferredAlbum();
    }
}
