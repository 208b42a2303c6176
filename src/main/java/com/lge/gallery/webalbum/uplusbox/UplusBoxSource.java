/*
 * Maps gallery paths for the cloud service to media objects, with image projections only and no
 * video. createMediaObject uses the path matcher's code to choose among the album set, a single
 * album, an image, a merge album wrapping the image album with the same id, or an empty album. The
 * album set is created only when CloudApi reports the service as supported. getCloudItem builds
 * images straight from cursor rows.
 */
package com.lge.gallery.webalbum.uplusbox;

import android.database.Cursor;

import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.data.DateTakenComparator;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;
import com.lge.gallery.webalbum.common.CloudApi;
import com.lge.gallery.webalbum.common.CloudInfo;
import com.lge.gallery.webalbum.common.CloudMediaItem;
import com.lge.gallery.webalbum.common.CloudMergeAlbum;
import com.lge.gallery.webalbum.common.CloudSource;
import com.lge.gallery.webalbum.common.CloudUtil;

import java.util.Comparator;

public class UplusBoxSource extends CloudSource {

    public UplusBoxSource(GalleryApp application, CloudInfo cinfo) {
        super(application, cinfo);
        mImageProjection = UplusBoxImage.PROJECTION;
        // No video projection is set; the service is handled as images only.
        mVideoProjection = null;
        mItemIdIndex = 1;
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        MediaObject obj;
        int id;

        switch (mMatcher.match(path)) {
        case 0:
        case 6:
            // check U+Box support
            if (CloudApi.getInstance(mApplication.getAndroidContext()).IsSupportUplusBox()) {
                obj = new UplusBoxAlbumSet(path, mApplication, mCloudInfo);
            } else {
                obj = new EmptyAlbum(path, 0L);
            }
            break;

        case 2:
            id = mMatcher.getIntVar(0);
            obj = new UplusBoxAlbum(path, mApplication, id, true,
                    CloudUtil.getBucketName(mApplication.getContentResolver(), mCloudInfo.mUriStrAlbum, id),
                    mCloudInfo);
            break;

        case 4:
            id = mMatcher.getIntVar(0);
            obj = new UplusBoxImage(path , mApplication, mCloudInfo.mUriStrImage, id, mCloudInfo);
            break;

        case 7:
            id = mMatcher.getIntVar(0);
            // Builds the sibling image path from the prefix, e.g. prefix "p" and id 5 give
            // "/p/image/5", and wraps that album in a merge album sorted by date taken.
            MediaSet allImageAlbum = (MediaSet) getMediaObject(Path.fromString("/" + path.getPrefix() + "/image").getChild(id));
            Comparator<MediaItem> comp = DateTakenComparator.getInstance(mApplication.getAndroidContext());
            obj = new CloudMergeAlbum(path, comp, new MediaSet[] {allImageAlbum});
            break;

        case 1:
        case 3:
            obj = new EmptyAlbum(path, 0L);
            break;
        default:
            // Any match code not listed throws, naming the path.
            throw new RuntimeException("bad path: " + path);
        }

        return obj;
    }

    @Override
    protected CloudMediaItem getCloudItem(Path path, Cursor c, boolean isImage) {
        // An image is created whatever isImage says, since the service has no video items.
        return new UplusBoxImage(path, mApplication, mCloudInfo.mUriStrImage, c, mCloudInfo);
    }

}
