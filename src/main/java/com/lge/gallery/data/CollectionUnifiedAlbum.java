/*
 * Builds the selection, selection arguments and projection that the inherited unified-album query
 * runs, and picks the filters from the camera mode passed to the constructor. Each mode adds a set
 * number of camera_mode placeholders in getWhere, and getWhereArgs returns an array with one value
 * per placeholder, so the two methods must change together. With burst shots enabled, the
 * selection also carries a GROUP BY and, in burst mode, a HAVING clause. The name, details and
 * cover also follow the mode.
 */
package com.lge.gallery.data;

import com.lge.gallery.LGConfig;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.util.StorageStateManager;

import java.util.Comparator;

public class CollectionUnifiedAlbum extends LocalUnifiedAlbum {

    /**
     * A shallow copy of the merged projection, so writes to this array leave
     * LocalMediaProjection's array unchanged.
     */
    public static final String[] PROJECTION = LocalMediaProjection.MERGED_PROJECTION.clone();

    private static final String WHERE = "(media_type = ? OR media_type = ? ) AND "
            + StorageStateManager.getStorageTypeBaseFilter();
    /**
     * The text opens with ')' and ends with an open '(', so it forms valid SQL only when whatever
     * consumes the selection wraps it in parentheses; the wrapper's closing ')' then ends the
     * grouping.
     */
    private static final String GROUP_BY = LGConfig.Feature.USE_BURSTSHOT ? ") GROUP BY bucket_id, (burst_id" : "";
    private static final String UNION_CAMERA_MODE_PHRASE = " AND (camera_mode = ? OR camera_mode = ? ) ";
    private static final String NORMAL_CAMERA_MODE_PHRASE = " AND camera_mode = ?";
    private static final String UNION_CAMERA_MODE_POPOUT_PHRASE = " AND (camera_mode = ? OR camera_mode = ? OR camera_mode = ? ) ";
    /**
     * The same mode is also given to the superclass; getWhere, getWhereArgs, getName and
     * getDetails all branch on it.
     */
    private int mCameraMode;
    private boolean mIsBurstShotMode;

    public CollectionUnifiedAlbum(GalleryApp application, int mode, Path path,
            Comparator<MediaItem> comparator, MediaSet[] sets, String root) {
        super(application, mode, path, comparator, sets, root);
        mCameraMode = mode;
        // Burst mode is set only when the burst feature is on and the mode is -2; otherwise the
        // field keeps its default false.
        if (LGConfig.Feature.USE_BURSTSHOT && mode == -2) {
            mIsBurstShotMode = true;
        }
    }

    @Override
    protected String getWhere() {

        StringBuilder where = new StringBuilder(WHERE);

        // -4 adds three camera_mode placeholders, -1 and -3 add two, and every other mode, -2
        // included, adds one.
        if (mCameraMode == -4) {
            where.append(UNION_CAMERA_MODE_POPOUT_PHRASE);
        } else if (mCameraMode != -1
                && mCameraMode != -3) {
            where.append(NORMAL_CAMERA_MODE_PHRASE);
        } else {
            where.append(UNION_CAMERA_MODE_PHRASE);
        }

        // [File Lock] Filter secret items
        where.append(IS_LOCK_FIELD_EXIST ? " AND is_lock = 0" : "");
        where.append(GROUP_BY);
        // Burst shot collections only keep groups with more than one shot
        if (mIsBurstShotMode) {
            where.append(") having (")
                    .append("count(")
                    .append("burst_id")
                    .append(") > 1");
        }
        return where.toString();
    }

    @Override
    protected String[] getWhereArgs() {
        String[] whereArgs = null;
        // Array lengths match the placeholders from getWhere: two media_type values, then -1 and
        // -3 give two camera_mode values (4 in all), -4 gives three (5), and any other mode gives
        // one (3).
        if (mCameraMode == -1) {
            whereArgs = new String[]{
                    String.valueOf(1),
                    String.valueOf(3),
                    String.valueOf(2),
                    String.valueOf(13)
            };
        } else if (mCameraMode == -3) {
            whereArgs = new String[]{
                    String.valueOf(1),
                    String.valueOf(3),
                    String.valueOf(100),
                    String.valueOf(101)
            };
        } else if (mCameraMode == -4) {
            whereArgs = new String[]{
                    String.valueOf(1),
                    String.valueOf(3),
                    String.valueOf(3),
                    String.valueOf(14),
                    String.valueOf(15)
            };
        } else {
            // In burst mode (-2) camera_mode is compared with 0; in every other mode here it is
            // compared with the inherited mBucketId.
            whereArgs = new String[]{
                    String.valueOf(1),
                    String.valueOf(3),
                    String.valueOf(((mCameraMode != -2) ? mBucketId
                            : 0))
            };
        }
        return whereArgs;
    }

    @Override
    protected String[] getProjection() {
        return PROJECTION;
    }

    @Override
    public String getName() {
        return LocalAlbumUtils.getCollectionName(mApplication.getAndroidContext(), mCameraMode);
    }

    @Override
    public MediaDetails getDetails() {
        // Holds only two entries: the name from getName and the total item count.
        MediaDetails details = new MediaDetails();
        details.addDetail(1, getName());
        details.addDetail(16, getTotalMediaItemCount());
        return details;
    }

    @Override
    public int getSupportedOperations() {
        int operations = super.getSupportedOperations();
        // Keeps every operation the parent allows except the 0x4000 bit.
        operations &= ~0x4000;

        return operations;
    }

    @Override
    public boolean hasCachedCover() {
        // In burst mode, cover caching is decided by mImageMediaSet when it is set; otherwise the
        // superclass decides.
        if (mIsBurstShotMode && mImageMediaSet != null) {
            return mImageMediaSet.hasCachedCover();
        }
        return super.hasCachedCover();
    }

    public int getCameraMode() {
        return mCameraMode;
    }

}
