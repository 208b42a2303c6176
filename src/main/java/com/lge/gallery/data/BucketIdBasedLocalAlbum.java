/*
 * Local album whose items are the media rows sharing one bucket id; the where clause binds that id
 * as its single argument. Unlike the non-bucket albums it keeps hidden albums and refreshes its
 * name from the bucket. It also caches whether its directory is a preferred album. On delete it
 * also removes raw .dng files from the directory when the device supports raw format.
 */
package com.lge.gallery.data;

import android.content.Intent;
import android.net.Uri;

import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.sys.SystemHelper;
import com.lge.gallery.util.NotEnoughSpaceException;

import java.io.File;
import java.io.FileNotFoundException;

public class BucketIdBasedLocalAlbum extends AbstractLocalAlbum {
    private final static String TAG = "BucketIdBasedLocalAlbum";
    private final static boolean PERF_LOG = false;

    public BucketIdBasedLocalAlbum(Path path, GalleryApp application, int bucketId, boolean isImage, String name,
            String directory, int count) {
        // Burst grouping is enabled by default.
        this(path, application, bucketId, isImage, name, directory, count, true);
    }

    public BucketIdBasedLocalAlbum(Path path, GalleryApp application, int bucketId, boolean isImage, String name,
            String directory, int count, boolean useBurstGrouping) {
        super(path, application, isImage, name, directory, count, useBurstGrouping);
        mBucketId = bucketId;
    }

    @Override
    protected boolean isHiddenAlbumFilteredOut() {
        return false;
    }

    @Override
    protected String getWhereStatement(boolean isImage) {
        return "bucket_id = ?";
    }

    @Override
    protected String[] getWhereArgurments(boolean isImage) {
        return new String[] { String.valueOf(mBucketId) };
    }

    @Override
    protected boolean updateAlbumName() {
        mAlbumName = LocalAlbumUtils.getBucketName(mResolver, mBucketId);
        // An empty looked-up name is reported as a failed update.
        return !"".equals(mAlbumName);
    }

    @Override
    public boolean isPreferredAlbum() {
        // The Boolean stays null until first asked, then holds the manager's answer for this
        // directory for the rest of the object's life.
        if (mIsPreferredAlbum == null) {
            mIsPreferredAlbum = PreferredAlbumManager.getInstance(mApplication.getAndroidContext())
                    .isPreferredAlbum(
                            getDirectory());
        }

        return mIsPreferredAlbum;
    }

    /**
     * Also deletes the .dng files of the album directory when raw format is supported.
     *
     * @throws FileNotFoundException
     */
    @Override
    public void delete() throws NotEnoughSpaceException, FileNotFoundException {
        super.delete();
        if (SystemHelper.isRawFormatSupported(mApplication.getAndroidContext())) {
            deleteDngFiles();
        }
    }

    /**
     * Does nothing if the path is not a directory or cannot be listed. Each .dng file is deleted,
     * and a media-scanner scan intent is sent for its Uri so the media index can drop the entry.
     */
    private void deleteDngFiles() {
        File directory = new File(getDirectory());
        if (!directory.isDirectory())
            return;
        String[] names = directory.list();
        if (null == names)
            return;
        for (int i = 0; i < names.length; i++) {
            if (names[i].endsWith(".dng")) {
                File file = new File(directory, names[i]);
                file.delete();
                mApplication.getAndroidContext().sendBroadcast(
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }
        }
    }

}
