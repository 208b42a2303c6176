/*
 * Base class for the set of cloud albums under one account prefix; it exposes the albums held in
 * mAlbums as its sub-sets. The media kind comes from the second path segment. Change notifiers
 * watch the album URI, the image URI and, when one exists, the video URI from CloudInfo, and
 * fakeChange marks all of them dirty at once. The prefix-only constructor builds only the three
 * paths and leaves the CloudInfo and notifiers unset.
 */
package com.lge.gallery.webalbum.common;

import android.content.Context;
import android.net.Uri;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.common.Utils;
import com.lge.gallery.data.ChangeNotifier;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;

import java.util.ArrayList;

public abstract class CloudAlbumSet extends MediaSet implements ICloudAlbumSet {
    protected static final String TAG = CloudAlbumSet.class.getSimpleName();
    protected int mType;
    public static final int MEDIA_TYPE_IMAGE_ONLY_ALBUM = 0x8;
    public static final int MEDIA_TYPE_VIDEO_ONLY_ALBUM = 0x10;
    protected Uri mBaseUri;
    protected Uri mWatchUriImage;
    protected Uri mWatchUriVideo;
    protected Uri mAccountUri;

    /**
     * Paths of the form /prefix/all, /prefix/image and /prefix/video for the same account.
     */
    public final Path mPathImage;
    public final Path mPathVideo;
    public final Path mPathAll;

    protected final GalleryApp mApplication;
    /**
     * getSubMediaSet indexes this list directly, so the index must be below getSubMediaSetCount.
     */
    protected ArrayList<MediaSet> mAlbums = new ArrayList<MediaSet>();
    protected String[] mBucketProjection = new String[] {};
    protected String mBucketSelection = "";
    protected String mBucketOrderBy = "";

    protected CloudInfo mCloudInfo;
    protected ChangeNotifier mNotifierAccount;
    protected ChangeNotifier mNotifierAlbum;
    protected ChangeNotifier mNotifierImage;
    protected ChangeNotifier mNotifierVideo;

    public CloudAlbumSet(Path path, GalleryApp application, CloudInfo cinfo) {
        super(path, nextVersionNumber());
        mApplication = application;
        // Must run before the paths are built, because they read the prefix from the CloudInfo it
        // stores. It also needs mPath from the super call to compute mType.
        updateAlbumSetNotifiers(cinfo);
        mPathAll = Path.fromString("/" + mCloudInfo.mPrefix + "/all");
        mPathImage = Path.fromString("/" + mCloudInfo.mPrefix + "/image");
        mPathVideo = Path.fromString("/" + mCloudInfo.mPrefix + "/video");
    }

    public CloudAlbumSet(Path path, GalleryApp application, String prefix) {
        super(path, nextVersionNumber());
        mApplication = application;
        mPathAll = Path.fromString("/" + prefix + "/all");
        mPathImage = Path.fromString("/" + prefix + "/image");
        mPathVideo = Path.fromString("/" + prefix + "/video");
    }

    @Override
    public CloudNoAlbum getCloudNoAlbum(Context context) {
        CloudNoAlbum album = new CloudNoAlbum(R.string.sp_no_files_SHORT);
        return album;
    }

    /**
     * Stores the info, parses the album and image URIs and creates one notifier for each watched
     * URI. The video notifier is null when the info has no video URI, and fakeChange checks for
     * that.
     */
    protected void updateAlbumSetNotifiers(CloudInfo cinfo) {
        mCloudInfo = cinfo;
        mBaseUri = Uri.parse(mCloudInfo.mUriStrAlbum);
        mWatchUriImage = Uri.parse(mCloudInfo.mUriStrImage);

        mType = getTypeFromPath(mPath);
        mNotifierAlbum = new ChangeNotifier(this, mBaseUri, mApplication);
        mNotifierImage = new ChangeNotifier(this, mWatchUriImage, mApplication);
        if (mCloudInfo.mUriStrVideo != null) {
            mWatchUriVideo = Uri.parse(mCloudInfo.mUriStrVideo);
            mNotifierVideo = new ChangeNotifier(this, mWatchUriVideo, mApplication);
        } else {
            mNotifierVideo = null;
        }
    }

    // Media type from the path: 2 = image, 4 = video, 6 = both.
    protected int getTypeFromPath(Path path) {
        // Uses the second segment; for example, a path split into a prefix and "video" gives 4.
        // Fewer than two segments, or any other word, throws IllegalArgumentException with the
        // path text.
        String[] tmps = path.split();
        if (tmps.length < 2) {
            throw new IllegalArgumentException(path.toString());
        }
        if ("all".equals(tmps[1]))
            return 6;
        else if ("image".equals(tmps[1]))
            return 2;
        else if ("video".equals(tmps[1]))
            return 4;
        else
            throw new IllegalArgumentException(path.toString());
    }

    @Override
    public MediaSet getSubMediaSet(int index) {
        return mAlbums.get(index);
    }

    @Override
    public int getSubMediaSetCount() {
        return mAlbums.size();
    }

    @Override
    public String getName() {
        return mPath.getPrefix();
    }

    /**
     * Marks each existing notifier as changed, the same way CloudAlbum reacts to a sort change;
     * the video notifier is skipped when it is null.
     */
    void fakeChange() {
        mNotifierImage.fakeChange();
        mNotifierAlbum.fakeChange();
        if (mNotifierVideo != null)
            mNotifierVideo.fakeChange();
    }

    @Override
    public int getSourceType() {
        return 2;
    }

    @Override
    public CloudInfo getCloudInfo() {
        return mCloudInfo;
    }

    /**
     * Identifies a provider bucket. Equality and hash use only bucketId, so two entries with the
     * same id but different names or types count as duplicates in a set.
     */
    public class BucketEntry {
        public int bucketId;
        public String bucketName;
        public int type;

        public BucketEntry(int id, String name, int type) {
            bucketId = id;
            bucketName = Utils.ensureNotNull(name);
            this.type = type;
        }

        @Override
        public int hashCode() {
            return bucketId;
        }

        @Override
        public boolean equals(Object object) {
            if (!(object instanceof BucketEntry))
                return false;
            BucketEntry entry = (BucketEntry) object;
            return bucketId == entry.bucketId;
        }
    }
}
