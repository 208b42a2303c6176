/*
 * Creates the media objects for one public cloud account prefix by matching each Path against
 * mMatcher and building what it names: the album set, image or video albums, single items or
 * merged albums. CloudInfo is fetched lazily on the first request and passed to every object
 * created afterwards. Album sets created here report each CloudInfo update back to this source, so
 * both stay on the same account. getCloudItem builds items from cursor rows with the current
 * CloudInfo.
 */
package com.lge.gallery.webalbum.common;

import android.database.Cursor;

import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.data.DateTakenComparator;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;

import java.util.Comparator;

public class PublicCloudSource extends CloudSource {
    private static String TAG = "PublicCloudSource";

    public PublicCloudSource(GalleryApp application, String prefix) {
        super(application, prefix);
        mImageProjection = CloudMediaItem.IMAGE_PROJECTION;
        mVideoProjection = CloudMediaItem.VIDEO_PROJECTION;

        mItemIdIndex = 0;
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        // If CloudInfo has not been once inquired, inquire now.
        if (mCloudInfo == null) {
            // The fetch happens only while no info is held, so later requests reuse the held info
            // until an album set reports a change.
            CloudInfo cinfo = CloudHubHelper.updateCloudInfo(
                    mApplication.getAndroidContext(), path.getPrefix());
            updateCloudInfo(cinfo);
        }

        switch (mMatcher.match(path)) {
        case 0:
        case 1:
        case 6:
            // The prefix constructor is used when no account info could be fetched; both variants
            // forward every notifier update to this source's updateCloudInfo after applying it
            // themselves.
            return mCloudInfo == null ? new PublicCloudAlbumSet(path, mApplication, getPrefix()) {
                @Override
                protected void updateAlbumSetNotifiers(CloudInfo cinfo) {
                    super.updateAlbumSetNotifiers(cinfo);
                    PublicCloudSource.this.updateCloudInfo(cinfo);
                }
            } :
                new PublicCloudAlbumSet(path, mApplication, mCloudInfo) {
                @Override
                protected void updateAlbumSetNotifiers(CloudInfo cinfo) {
                    super.updateAlbumSetNotifiers(cinfo);
                    PublicCloudSource.this.updateCloudInfo(cinfo);
                }
            };
        case 2: {
            // The bucket id comes from the path's first integer variable, and the name is looked
            // up from the album URI.
            int bucketId = mMatcher.getIntVar(0);
            return new PublicCloudAlbum(path,
                    mApplication, bucketId, true,
                    CloudUtil.getBucketName(mApplication.getContentResolver(), mCloudInfo.mUriStrAlbum, bucketId), mCloudInfo);
        }
        case 3: {
            int bucketId = mMatcher.getIntVar(0);
            return new PublicCloudAlbum(path,
                    mApplication, bucketId, false, CloudUtil.getBucketName(mApplication.getContentResolver(),
                            mCloudInfo.mUriStrAlbum, bucketId), mCloudInfo);
        }
        case 4: {
            int _id = mMatcher.getIntVar(0);
            // The item is created from its id alone, without a cursor row.
            return new CloudMediaItem(path,
                    mApplication,  _id, mCloudInfo, true);
        }
        case 5: {
            int _id = mMatcher.getIntVar(0);
            return new CloudMediaItem(path,
                    mApplication,  _id, mCloudInfo, false);
        }
        // The merged album reuses the image and video albums for the same bucket via
        // getMediaObject; the video side joins only with video-thumbnail support.
        case 7: {
            int bucketId = mMatcher.getIntVar(0);
            MediaSet imageAlbum = (MediaSet) getMediaObject(
                    Path.fromString("/" + path.getPrefix() + "/image")
                    .getChild(bucketId));
            MediaSet videoAlbum = (MediaSet) getMediaObject(
                    Path.fromString("/" + path.getPrefix() + "/video")
                    .getChild(bucketId));
            Comparator<MediaItem> comp = DateTakenComparator.getInstance(mApplication.getAndroidContext());
            if (CloudHubHelper.isSupportFeatureVideoThumbnail(mCloudInfo)) {
                return new CloudMergeAlbum(path, comp, new MediaSet[] { imageAlbum, videoAlbum });
            } else {
                return new CloudMergeAlbum(path, comp, new MediaSet[] { imageAlbum });
            }
        }
        default:
            // Paths matching no known pattern fail, with the path in the message.
            throw new RuntimeException("bad path: " + path);
        }
    }

    @Override
    protected CloudMediaItem getCloudItem(Path path, Cursor cursor,
            boolean isImage) {
        // Each call builds a new item; unlike PublicCloudAlbum.loadOrUpdateItem, it does not look
        // up an existing one.
        return new CloudMediaItem(path, mApplication, cursor, mCloudInfo, isImage);
    }
}
