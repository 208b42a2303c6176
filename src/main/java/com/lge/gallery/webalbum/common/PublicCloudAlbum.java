/*
 * Builds one cloud album's content query (base URI, selection, sort order and projection) from the
 * account's CloudInfo and from whether the account supports albums. Bucket ids -1 and -2 are
 * pseudo albums: they query the whole file URI and filter only by media type. Other buckets filter
 * by album_id, or by folder_id when albums are not supported. updateCloudInfo repoints the URIs
 * and resets the cached count and cover when the account changes. loadOrUpdateItem turns each
 * cursor row into a CloudMediaItem and reuses one already registered for its path.
 */
package com.lge.gallery.webalbum.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.Path;
import com.lge.gallery.ui.CloudIconTexture;
import com.lge.gallery.ui.ResourceTexture;

public class PublicCloudAlbum extends CloudAlbum {
    protected boolean mSupportAlbum;
    private ResourceTexture mCoverIconTexture = null;

    public PublicCloudAlbum(Path path, GalleryApp application, int bucketId,
            boolean isImage, String name, CloudInfo cinfo) {
        super(path, application, bucketId, isImage, name, cinfo);

        mItemIdIndex = 0;

        // Check Public Cloud Supports FeatureAlbum
        mSupportAlbum = CloudHubHelper.isSupportFeatureAlbum(cinfo);

        // The album-support flag is fixed here from the constructor's CloudInfo; updateCloudInfo
        // reads it but never recomputes it.
        if (mSupportAlbum) {
            /*** Support Albums ***/
            mStrFolderId = "album_id";

            // Example: bucket -1 with isImage gives the selection "media_type = 1" on the file
            // URI, while bucket 7 gives "album_id = 7 and media_type = 1" on the album-member URI.
            if (mBucketId == -1 || mBucketId == -2) {
                // pseudo album
                mBaseUri = Uri.parse(cinfo.mUriStrFile);
                if (isImage) {
                    mSelection = "media_type = 1";

                } else {
                    // Video queries also exclude rows whose mime type is caption/smi.
                    mSelection = "media_type = 4"
                            + " and not " + "mime_type = 'caption/smi'";
                }
            } else {
                mBaseUri = Uri.parse(cinfo.mUriStrAlbumMember);
                if (isImage) {
                    mSelection = mStrFolderId + " = " + String.valueOf(mBucketId)
                            + " and media_type = 1";

                } else {
                    mSelection = mStrFolderId
                            + " = "
                            + String.valueOf(mBucketId)
                            + " and media_type = 4"
                            + " and not " + "mime_type = 'caption/smi'";
                }
            }
        } else {
            /*** Not Support Albums ***/
            mStrFolderId = "folder_id";
            // Folder mode filters only by folder id: no media type condition is added, and the
            // base URI is not set in this constructor.
            mSelection = mStrFolderId + " = " + String.valueOf(mBucketId);
        }
        mSelectionArgs = null;
        // Ties on modification time are broken by display name in the same direction.
        mOrderClauseASC = "date_modified ASC,display_name ASC";
        mOrderClauseDESC = "date_modified DESC,display_name DESC";

        // set content projection
        if (isImage) {
            mProjection = CloudMediaItem.IMAGE_PROJECTION;
        } else {
            mProjection = CloudMediaItem.VIDEO_PROJECTION;
        }
    }

    @Override
    protected MediaItem loadOrUpdateItem(Path path, Cursor cursor, GalleryApp application, boolean isImage) {
        MediaItem item = null;
        if (cursor != null) {
            // Locking on Path.class makes the peek-then-create step atomic against other code
            // holding the same lock, so two such threads cannot both build an item for one path.
            synchronized (Path.class) {
                item = (CloudMediaItem) mDataManager.peekMediaObject(path);
                // An existing item receives the current row through updateContent instead of being
                // replaced, so references already held stay the same object.
                if (item == null) {
                    item = new CloudMediaItem(path, mApplication, cursor, mCloudInfo, isImage);
                } else {
                    ((CloudMediaItem) item).updateContent(cursor);
                }
            }
        }
        // Returns null when the cursor is null.
        return item;
    }

    @Override
    public int getSupportedOperations() {
        // The same fixed mask, with one more bit ORed on top, is returned for every album
        // regardless of state.
        int operation = 132096;
        return operation | 0x20000000;
    }

    @Override
    public int getLGESupportedOperations() {
        // Only real albums of an album-supporting account report 0; pseudo albums (-1, -2) and
        // folder-mode albums report 2.
        if (mSupportAlbum
                && !(this.mBucketId == -1 || this.mBucketId == -2)) {
            return 0;
        } else {
            return 2;
        }
    }

    @Override
    public void updateCloudInfo(CloudInfo cinfo) {
        mCloudInfo = cinfo;
        // The count and cover are reset so values computed for the previous account are not
        // reused; with a null cinfo nothing else changes.
        mCachedCount = -1;
        mCoverItem = null;
        if (cinfo != null) {
            if (mSupportAlbum) {
                /*** Support Albums ***/
                if (this.mBucketId == -1 || this.mBucketId == -2) {
                    // pseudo album
                    mBaseUri = Uri.parse(mCloudInfo.mUriStrFile);
                } else {
                    mBaseUri = Uri.parse(cinfo.mUriStrAlbumMember);
                }
            } else {
                /*** Not Support Albums ***/
                if (mIsImage) {
                    mBaseUri = Uri.parse(mCloudInfo.mUriStrImage);
                    mItemPath = Path.fromString("/" + mCloudInfo.mPrefix + "/image/item");
                } else {
                    // Without a video URI, the previous base URI and item path stay in place.
                    if (mCloudInfo.mUriStrVideo != null) {
                        mBaseUri = Uri.parse(mCloudInfo.mUriStrVideo);
                        mItemPath = Path.fromString("/" + mCloudInfo.mPrefix + "/video/item");
                    }
                }
            }
        }
    }

    @Override
    public boolean isAvailable(Context context) {
        // Without CloudInfo there is no account id to check, so the answer is false.
        return mCloudInfo == null ? false : CloudAccountHelper.isAvailable(context, mCloudInfo.mAccountId);
    }

    @Override
    public ResourceTexture getCoverIcon(Context context) {
        if (mCoverIconTexture == null) {
            // The icon is built once from the account id on first use and reused afterwards.
            mCoverIconTexture = new CloudIconTexture(context, (int) mCloudInfo.mAccountId);
        }
        return mCoverIconTexture;
    }
}
