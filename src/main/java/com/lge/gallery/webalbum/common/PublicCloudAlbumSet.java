/*
 * Lists the albums of one public cloud account by querying its album URI and turning each row into
 * a PublicCloudAlbum or a CloudMergeAlbum. When the account supports albums, "All images" and "All
 * videos" pseudo albums come first. reload polls the account, album, image and video change
 * notifiers that updateAlbumSetNotifiers creates; a dirty account notifier re-fetches CloudInfo
 * and pushes it to every loaded album. Child sets are cached in the data manager by path, so
 * getAlbum reuses them across reloads. initialize, sync and the inner listener connect the set to
 * CloudHubHelper, which broadcasts refresh start and end and shows a toast on certain sync errors.
 */
package com.lge.gallery.webalbum.common;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lge.cloudhub.client.iface.ICloudHubClient;
import com.lge.cloudhub.iface.CloudHubError;
import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.common.Utils;
import com.lge.gallery.data.ChangeNotifier;
import com.lge.gallery.data.DateTakenComparator;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.MediaSetUtils;
import com.lge.gallery.data.Path;
import com.lge.gallery.ui.CloudIconTexture;
import com.lge.gallery.ui.ResourceTexture;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.SortingOrderManager;

import java.util.ArrayList;
import java.util.Comparator;

public class PublicCloudAlbumSet extends CloudAlbumSet {

    private static final String ALBUM_IMAGE_COUNT = "image_count";
    private static final String ALBUM_VIDEO_COUNT = "video_count";
    private static final String FOLDER_IMAGE_COUNT = "image_count";
    private static final String FOLDER_VIDEO_COUNT = "video_count";

    private static final int INDEX_BUCKET_ID = 0;
    private static final int INDEX_BUCKET_NAME = 1;
    private static final int INDEX_BUCKET_TYPE = 2;
    private static final int INDEX_IMAGE_COUNT = 0;
    private static final int INDEX_VIDEO_COUNT = 1;
    /**
     * Only albums or folders holding at least one image or video are listed.
     */
    private static final String SELECTION_ALBUM = ALBUM_IMAGE_COUNT + " > 0 OR " + ALBUM_VIDEO_COUNT + " > 0";
    private static final String SELECTION_FOLDER = FOLDER_IMAGE_COUNT + " > 0 OR " + FOLDER_VIDEO_COUNT + " > 0";
    private static final String[] PROJECTION_ALBUM = {
            "_id", "album_name", "media_type",
    };
    /**
     * Being a static final string, the order suffix is fixed when the class is initialized.
     */
    private static final String ALBUM_ORDER_BY = "album_name" + GalleryUtils.getOrderByStr();
    private static final String[] PROJECTION_FOLDER = {
            "_id", "folder_name",
    };
    private static final String FOLDER_ORDER_BY = "folder_name" + GalleryUtils.getOrderByStr();

    // for the caller to query for albums all count at once.
    private static final String[] ALBUM_COUNT_PROJECTION = { "SUM(" + ALBUM_IMAGE_COUNT + ")", "SUM(" + ALBUM_VIDEO_COUNT + ")" };

    protected boolean mSupportAlbum;
    private ResourceTexture mCoverIconTexture = null;
    /**
     * Created once per set and handed to CloudHubHelper.initialize on every initialize call.
     */
    private final CloudHubListerner mCloudHubListerner;

    public PublicCloudAlbumSet(Path path, GalleryApp application, CloudInfo cinfo) {
        super(path, application, cinfo);
        mCloudHubListerner = new CloudHubListerner(application.getAndroidContext());
    }

    public PublicCloudAlbumSet(Path path, GalleryApp application, String prefix) {
        super(path, application, prefix);
        mCloudHubListerner = new CloudHubListerner(application.getAndroidContext());
    }

    @Override
    protected void updateAlbumSetNotifiers(CloudInfo cinfo) {
        mCloudInfo = cinfo;
        // With a null cinfo only mCloudInfo is cleared; all URIs, notifiers and query settings
        // keep their previous values.
        if (cinfo != null) {
            mAccountUri = Uri.parse(mCloudInfo.mUriAccount);
            mBaseUri = Uri.parse(mCloudInfo.mUriStrAlbum);
            mWatchUriImage = Uri.parse(mCloudInfo.mUriStrImage);
            mType = getTypeFromPath(mPath);
            mNotifierAccount = new ChangeNotifier(this, mAccountUri, mApplication);
            mNotifierAlbum = new ChangeNotifier(this, mBaseUri, mApplication);
            mNotifierImage = new ChangeNotifier(this, mWatchUriImage, mApplication);
            // Accounts without a video URI get a null video notifier, which reload and the sort
            // observer check before use.
            if (mCloudInfo.mUriStrVideo != null) {
                mWatchUriVideo = Uri.parse(mCloudInfo.mUriStrVideo);
                mNotifierVideo = new ChangeNotifier(this, mWatchUriVideo, mApplication);
            } else {
                mNotifierVideo = null;
            }

            mSupportAlbum = CloudHubHelper.isSupportFeatureAlbum(cinfo);

            if (mSupportAlbum) {
                mBucketProjection = PROJECTION_ALBUM;
                mBucketOrderBy = ALBUM_ORDER_BY;
                mBucketSelection = SELECTION_ALBUM;
            } else {
                mBucketProjection = PROJECTION_FOLDER;
                mBucketOrderBy = FOLDER_ORDER_BY;
                mBucketSelection = SELECTION_FOLDER;
            }

            // A sort order change calls fakeChange on the image, video and album notifiers, the
            // same call reload uses to force the list to be rebuilt, so the albums are reloaded in
            // the new order.
            mSortObserver = new SortingOrderManager.SortingOrderObserver() {
                @Override
                public void sortChanged(SortingOrderManager.SortEvent event, int previousSortOrder, int sortOrder) {
                    if (previousSortOrder != sortOrder) {
                        mNotifierImage.fakeChange();
                        if (mNotifierVideo != null) {
                            mNotifierVideo.fakeChange();
                        }
                        mNotifierAlbum.fakeChange();
                    }
                }
            };
            // A new observer is registered on each call that has non-null info.
            SortingOrderManager.getInstance(mApplication.getAndroidContext()).registerObserver(mSortObserver);
        }
    }

    /**
     * Returns the child set for id under parent, reusing any object the data manager already holds
     * for that path; that object's CloudInfo is updated only when it has none or belongs to
     * another account. Otherwise the set is built by type: types 6, 8 and 16 recurse with 2 or 4
     * to build image and video PublicCloudAlbums under mPathImage and mPathVideo, then wrap them
     * in a CloudMergeAlbum ordered by date taken.
     */
    private MediaSet getAlbum(int type, Path parent, int id, String name) {
        Path itemPath = parent.getChild(id);
        MediaObject object = mApplication.getDataManager().peekMediaObject(itemPath);
        if (object != null) {
            if (object instanceof ICloudAlbum) {
                ICloudAlbum cloudalbum = (ICloudAlbum) object;
                CloudInfo oldCloudInfo = cloudalbum.getCloudInfo();
                if (oldCloudInfo == null || oldCloudInfo.mAccountId != mCloudInfo.mAccountId) {
                    cloudalbum.updateCloudInfo(mCloudInfo);
                }
            }
            return (MediaSet) object;
        }
        Comparator<MediaItem> comp = DateTakenComparator.getInstance(mApplication.getAndroidContext());
        // 6: image and video, 8: image merge, 16: video merge, 2: image only, 4: video only
        switch (type) {
        case 6:
            MediaSet imageAlbum = getAlbum(2, mPathImage, id, name);
            MediaSet videoAlbum = getAlbum(4, mPathVideo, id, name);
            // Example: type 6 without video-thumbnail support still builds the video album, but
            // merges only the image album.
            if (CloudHubHelper.isSupportFeatureVideoThumbnail(mCloudInfo)) {
                object = new CloudMergeAlbum(itemPath, comp, new MediaSet[] { imageAlbum, videoAlbum });
            } else
                object = new CloudMergeAlbum(itemPath, comp, new MediaSet[] { imageAlbum });
            break;
        case 8: {
            MediaSet image = getAlbum(2, mPathImage, id, name);
            object = new CloudMergeAlbum(itemPath, comp, new MediaSet[] { image });
            break;
        }
        case 16:
            MediaSet video = getAlbum(4, mPathVideo, id, name);
            object = new CloudMergeAlbum(itemPath, comp, new MediaSet[] { video });
            break;
        case 2:
            object = new PublicCloudAlbum(itemPath, mApplication,
                    id, true, name, mCloudInfo);
            break;
        case 4:
            object = new PublicCloudAlbum(itemPath, mApplication,
                    id, false, name, mCloudInfo);
            break;
        // Any other type code is rejected, with the code as the message.
        default:
            throw new IllegalArgumentException(String.valueOf(type));
        }
        return (MediaSet) object;
    }

    private ArrayList<MediaSet> loadSubMediaSets() {
        // Runs provider queries and album reloads, so it asserts it is off the render thread.
        GalleryUtils.assertNotInRenderThread();
        ArrayList<BucketEntry> buffer = new ArrayList<BucketEntry>();

        // Pseudo entries go in before the query rows so they lead the list.
        loadSupportAlbumMediaSets(buffer);

        Cursor cursor = null;

        Uri uri = Uri.parse(mCloudInfo.mUriStrAlbum);
        try {
            // A failed query is only logged; the list is then built from the pseudo entries alone.
            cursor = mApplication.getContentResolver().query(uri, mBucketProjection, mBucketSelection, null, mBucketOrderBy);
            if (cursor != null)
                loadBucketEntries(buffer, cursor);
        } catch (Exception e) {
            Log.i("CloudAlbumSet", "public cloud query fail! uri-" + uri.toString() + " : " + e.toString());
        }

        BucketEntry[] entries = buffer.toArray(
                new BucketEntry[buffer.size()]);

        // When an entry has id 0, its position is passed to MediaSetUtils.circularShiftRight; when
        // none does, the order stays as queried.
        int index = findBucket(entries, 0);
        if (index != -1) {
            MediaSetUtils.circularShiftRight(entries, 0, index);
        }

        ArrayList<MediaSet> albums = new ArrayList<MediaSet>();
        for (BucketEntry entry : entries) {
            MediaSet album = getAlbum(
                    entry.type, mPath, entry.bucketId, entry.bucketName);
            if (album != null) {
                // A stop request during the loop discards partial results and returns an empty
                // list.
                if (mStopReload) {
                    return new ArrayList<MediaSet>();
                }

                album.reload();
                // With album support, sets whose total count after reload is 0 are dropped;
                // folder-mode sets are kept even when empty.
                if (mSupportAlbum) {
                    int count = album.getTotalMediaItemCount();
                    if (count > 0)
                        albums.add(album);
                } else {
                    albums.add(album);
                }
            }
        }

        return albums;
    }

    private void loadSupportAlbumMediaSets(
            ArrayList<BucketEntry> buffer) {
        // Pseudo entries are added whenever getAlbumItemSize returns an array, which happens
        // unless the provider gives no cursor, even when both totals are 0; "All videos" also
        // needs video-thumbnail support.
        if (mSupportAlbum) {
            int[] size = getAlbumItemSize();
            if (size != null) {
                buffer.add(new BucketEntry(-1, "All images",
                    8));
                if (CloudHubHelper.isSupportFeatureVideoThumbnail(mCloudInfo)) {
                    buffer.add(new BucketEntry(-2, "All videos",
                            16));
                }
            }
        }
    }

    /**
     * A linear scan that returns the first index whose bucket id matches, or -1.
     */
    private static int findBucket(BucketEntry[] entries, int id) {
        for (int i = 0, n = entries.length; i < n; ++i) {
            if (entries[i].bucketId == id)
                return i;
        }
        return -1;
    }
    /**
     * Returns {image total, video total} from mBaseUri, or null when the provider gives no cursor;
     * when an exception is caught, it returns whatever was filled, with zeros elsewhere.
     */
    public int[] getAlbumItemSize() {
        int[] size = new int[2];
        Cursor cursor = null;
        try {
            cursor = mApplication.getContentResolver().query(mBaseUri,
                    ALBUM_COUNT_PROJECTION, null, null, null);
            if (cursor == null) {
                return null;
            }
            Utils.assertTrue(cursor.moveToNext());
            size[0] = cursor.getInt(0);
            size[1] = cursor.getInt(1);
        } catch (Exception e) {
            Log.w("CloudAlbumSet", "Cannot query the size");
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return size;
    }

    /**
     * Appends one BucketEntry per cursor row to buffer and closes the cursor; the return value is
     * always null.
     */
    private BucketEntry[] loadBucketEntries(
            ArrayList<BucketEntry> buffer, Cursor cursor) {
        if (cursor == null) return null;
        try {
            while (cursor.moveToNext()) {
                // The default type 6 holds in folder mode and for album rows with media type 5.
                // Example: with album support, a row of media type 1 becomes type 8, and media
                // type 4 becomes 16 only with video-thumbnail support; without that support it is
                // skipped, as are all other media types.
                int type = 6;
                if (mSupportAlbum) {
                    switch (cursor.getInt(INDEX_BUCKET_TYPE)) {
                    case 1:
                        type = 8;
                        break;
                    case 4:
                        if (CloudHubHelper.isSupportFeatureVideoThumbnail(mCloudInfo)) {
                            type = 16;
                        } else {
                            continue;
                        }
                        break;
                    case 5:
                        break;
                    default:
                        continue;
                    }
                }
                int id = cursor.getInt(INDEX_BUCKET_ID);
                String name = cursor.getString(INDEX_BUCKET_NAME);
                BucketEntry entry = new BucketEntry(id, name, type);
                // Rows equal to an entry already in buffer, as judged by BucketEntry equality
                // through contains, are not added twice.
                if (!buffer.contains(entry)) {
                    buffer.add(entry);
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    @Override
    public long reload() {
        // Clears any earlier stop request so this load can run to the end.
        mStopReload = false;

        // Check WebAccount.
        boolean isAccountDirty = mNotifierAccount.isDirty();
        // A changed account re-fetches CloudInfo for this prefix before the content checks.
        if (isAccountDirty) {
            final CloudInfo cinfo = CloudHubHelper.updateCloudInfo(
                mApplication.getAndroidContext(), mPath.getPrefix());

            if (cinfo == null) {
                // need to sign-in
                if (mCloudInfo != null) {
                    // On sign-out, the null info clears mCloudInfo and bumps the version once; the
                    // method then returns early without reloading albums.
                    updateAlbumSetNotifiers(cinfo);
                    mDataVersion = nextVersionNumber();
                }
                return mDataVersion;
            }

            // When the account is switched, every loaded album gets the new info, and fakeChange
            // on the album notifier makes the check below reload the list.
            if (mCloudInfo == null || mCloudInfo.mAccountId != cinfo.mAccountId) {
                Log.d("CloudAlbumSet", mPath.getPrefix() + " AlbumSet cloudinfo reload");
                updateCloudInfo(cinfo);
                mNotifierAlbum.fakeChange();
            }
        }

        // All three notifiers are read before the combined test, so none is skipped by
        // short-circuit evaluation.
        boolean isAlbumDirty = mNotifierAlbum.isDirty();
        boolean isImageDirty = mNotifierImage.isDirty();
        boolean isVideoDirty = false;

        if (mNotifierVideo != null) {
            isVideoDirty = mNotifierVideo.isDirty();
        }

        // Any change reloads the full list; otherwise the previous version and albums stay.
        if (isImageDirty || isAlbumDirty || isVideoDirty) {
            mDataVersion = nextVersionNumber();
            mAlbums = loadSubMediaSets();
        }
        return mDataVersion;
    }

    /**
     * Refreshes this set's notifiers, then pushes cinfo to each album from the last load,
     * iterating over an array copy of mAlbums.
     */
    private void updateCloudInfo(CloudInfo cinfo) {
        updateAlbumSetNotifiers(cinfo);
        MediaSet[] albums = mAlbums.toArray(new MediaSet[mAlbums.size()]);
        for (MediaSet album : albums) {
            if (album instanceof ICloudAlbum) {
                ((ICloudAlbum) album).updateCloudInfo(cinfo);
            }
        }
    }

    @Override
    public void initialize(Context context) {
        // Fetches CloudInfo only if none is held yet; CloudHubHelper.initialize below runs on
        // every call.
        if (mCloudInfo == null) {
            CloudInfo cinfo = CloudHubHelper.updateCloudInfo(
                    mApplication.getAndroidContext(), mPath.getPrefix());
            if (cinfo != null) {
                updateCloudInfo(cinfo);
            }
        }
        CloudHubHelper.initialize(context,
                CloudAccountHelper.getAccountId(mPath.getPrefix()), mCloudHubListerner);
    }

    @Override
    public void sync(Context context, boolean isMenuCalled) {
        // Without CloudInfo, no refresh is requested.
        if (mCloudInfo != null) {
            CloudHubHelper.refresh(context,
                    CloudAccountHelper.getAccountId(mPath.getPrefix()), isMenuCalled);
        }
    }

    @Override
    public boolean isAvailable(Context context) {
        boolean isAvailable;
        if (mCloudInfo == null) {
            isAvailable = false;
        } else {
            isAvailable = CloudAccountHelper.isAvailable(context, mCloudInfo.mAccountId);
            // An unavailable account triggers a fresh CloudInfo fetch and a notifier reset, yet
            // this call still returns false.
            if (!isAvailable) {
                CloudInfo cinfo = CloudHubHelper.updateCloudInfo(
                        mApplication.getAndroidContext(), mPath.getPrefix());
                updateAlbumSetNotifiers(cinfo);
            }
        }
        return isAvailable;
    }

    @Override
    public ResourceTexture getCoverIcon(Context context) {
        if (mCoverIconTexture == null) {
            mCoverIconTexture = new CloudIconTexture(context, (int) mCloudInfo.mAccountId);
        }
        return mCoverIconTexture;
    }

    /**
     * Turns CloudHub sync callbacks into gallery broadcasts, one when a sync starts and one when
     * it ends, plus a toast for error codes 1 and 4 through 7; progress updates are ignored.
     */
    private class CloudHubListerner implements ICloudHubClient.OnSyncedListener {
        final Context mContext;

        public CloudHubListerner(Context context) {
            mContext = context;
        }

        @Override
        public void onSyncStarted(long accountId) {
            mContext.sendBroadcast(new Intent("com.lge.gallery3d.refresh_start"));
        }

        @Override
        public void onSyncUpdated(long accountId, int contentType,
                int insertedCount, int deletedCount) {
        }

        @Override
        public void onSyncCompleted(long accountId, CloudHubError error) {
            mContext.sendBroadcast(new Intent("com.lge.gallery3d.refresh_end"));
            // Other codes end the sync with only the end broadcast.
            switch (error.getCode()) {
                case 1:
                case 4:
                case 5:
                case 6:
                case 7:
                    CloudUtil.showToastWithStringRes(mContext, R.string.sp_server_not_connected_NORMAL);
                    break;
                default:
                    break;
            }
        }
    }
}
