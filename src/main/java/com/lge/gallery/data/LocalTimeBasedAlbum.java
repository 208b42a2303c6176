/*
 * Local album of the images or videos taken in one date period, matched by formatting each row's
 * datetaken with SQLite strftime in local time and comparing the result with the album name.
 * reload refreshes data through the parent, drops the cached item infos and rebuilds a localized
 * display name. getMediaItemInfos queries MediaStore Files for both images and videos of that
 * period and caches the list until the next reload. The item count is either given up front or
 * taken once from the parent and then held fixed, and each time it is set the portrait and
 * landscape row counts used for layout height are recomputed.
 */
package com.lge.gallery.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.util.GalleryDateUtils;
import com.lge.gallery.util.StorageStateManager;
import com.lge.gallery.util.ThreadPool;
import com.lge.gallery.util.TimestampConstants;

import java.util.ArrayList;
import java.util.Calendar;

public class LocalTimeBasedAlbum extends AbstractNonBucketIdBasedLocalAlbum {

    private static final String TAG = "LocalTimeBasedAlbum";

    private String mWhere;
    private String[] mWhereArgs;

    private String mTargetDate;
    private TimestampConstants.DateFormat mDateFormat;
    private final boolean mIsBulkThumbnailSupported;

    private int mRowsInPortrait;
    private int mRowsInLandscape;

    private ArrayList<MediaItemInfo> mMediaItemInfos;
    private boolean mIsSetItemCount;
    private int mItemCount;

    public LocalTimeBasedAlbum(Path path, GalleryApp application,
            boolean isImage, String name, TimestampConstants.DateFormat dateFormat) {
        super(path, application, isImage, name);

        // datetaken is in milliseconds, so it is divided by 1000 for 'unixepoch'. The album name
        // must match exactly the text that dateFormat.format produces, because the comparison is
        // on strings.
        mWhere = "is_lock = 0"
                + StorageStateManager.WHERE_FOR_LOCAL_STORAGE
                + " AND "
                + "strftime('"
                + dateFormat.format
                + "', "
                + "datetaken"
                + " / 1000, 'unixepoch', 'localtime')"
                + " = " + "?";
        // The name is bound as a parameter rather than spliced into the SQL.
        mWhereArgs = new String[] { name };
        mTargetDate = name;
        mDateFormat = dateFormat;
        mIsBulkThumbnailSupported = dateFormat.isBulkThumbMode;
    }

    public LocalTimeBasedAlbum(Path path, GalleryApp application,
            boolean isImage, String name, TimestampConstants.DateFormat dateFormat, int itemCount) {
        this(path, application, isImage, name, dateFormat);

        mIsSetItemCount = true;
        mItemCount = itemCount;
        // Runs after this(...) has set mDateFormat, which getGroupColumnCount needs to compute the
        // column counts.
        calculateRows(mItemCount);
    }

    /**
     * Assigned only in reload when the parent reports a name update, so getName returns null until
     * then.
     */
    private String mTimeBasedAlbumName;

    private String getLocalizedName(String name) {
        Context context = mApplication.getAndroidContext();
        Calendar calender = Calendar.getInstance();
        try {
            // Strips a leading '-' so the split does not yield an empty first part; for example
            // "-2021-03" becomes "2021-03".
            if (name.startsWith("-") && name.length() > 2) {
                name = name.substring(1);
            }
            // "2021-03" gives year 2021, month 3 and day 1, and "2021" gives January 1. Calendar
            // months are zero-based, hence month - 1. Any non-numeric part throws, and the raw
            // name is returned.
            String[] nameSplit = name.split("-");
            int year = Integer.parseInt(nameSplit[0]);
            int month = nameSplit.length >= 2 ? Integer.parseInt(nameSplit[1])
                    : 1;
            int day = nameSplit.length >= 3 ? Integer.parseInt(nameSplit[2])
                    : 1;
            calender.set(year, month - 1, day);
        } catch (Exception e) {
            Log.w(TAG, "fail to get localized name : " + name + ", " + e);
            return name;
        }
        long dateTaken = calender.getTimeInMillis();

        // DAY shows the year with abbreviated fields, MONTH also drops the day, and every other
        // format shows only the four-digit year followed by the localized year suffix.
        switch (mDateFormat) {
            case DAY:
                return GalleryDateUtils.formatDateTime(context, dateTaken,
                        DateUtils.FORMAT_SHOW_YEAR
                                | DateUtils.FORMAT_ABBREV_ALL);
            case MONTH:
                return GalleryDateUtils.formatDateTime(context, dateTaken,
                        DateUtils.FORMAT_SHOW_YEAR
                                | DateUtils.FORMAT_NO_MONTH_DAY
                                | DateUtils.FORMAT_ABBREV_ALL);
            default:
                return DateFormat.format("yyyy", dateTaken).toString()
                        + mApplication.getAndroidContext().getString(
                                R.string.sp_Gallery_Year_NORMAL);
        }
    }

    @Override
    public String getName() {
        return mTimeBasedAlbumName;
    }

    @Override
    public long reload() {
        // Clears the cache first so that the next getMediaItemInfos call queries again after the
        // reload.
        mMediaItemInfos = null;

        long dataVersion = super.reload();
        if (mIsAlbumNameUpdated) {
            mTimeBasedAlbumName = getLocalizedName(mAlbumName);
        }

        return dataVersion;
    }

    @Override
    protected String getWhereStatement(boolean isImage) {
        return mWhere;
    }

    @Override
    protected String[] getWhereArgurments(boolean isImage) {
        return mWhereArgs;
    }

    @Override
    public String getDirectory() {
        return "";
    }

    @Override
    public int getGroupColumnCount(boolean isPortrait) {
        return TimestampConstants.getTimestampColumnCount(mDateFormat,
                isPortrait);
    }

    @Override
    public int getGroupRowCount(boolean isPortrait) {
        return isPortrait ? mRowsInPortrait : mRowsInLandscape;
    }

    @Override
    public int getGroupLimitedRowCount(boolean isPortrait) {
        return TimestampConstants.getTimestampLimitedRowCount(mDateFormat,
                isPortrait);
    }

    @Override
    public boolean isGroupThumbnailSupported() {
        return mIsBulkThumbnailSupported;
    }

    @Override
    public ThreadPool.Job<Bitmap> requestGroupThumbnail(
            ArrayList<MediaItemInfo> mediaItemInfos, long version,
            boolean isPortrait, int minThCount) {
        return new LocalTimestampThumbnailBuilder(mApplication, mPath,
                1, mediaItemInfos, version, isPortrait,
                getGroupColumnCount(isPortrait), minThCount);
    }

    @Override
    public ArrayList<MediaItemInfo> getMediaItemInfos() {
        // The same cached list instance is returned to every caller.
        if (mMediaItemInfos != null) {
            return mMediaItemInfos;
        }

        String[] projection = { "_id",
                "orientation",
                "media_type",
                "datetaken",
                "date_modified",
                "_data",
                "mime_type",
                LocalMediaProjection.KEY_PROTECTION };

        // the grouping clause supplies the closing parenthesis
        String where = "is_lock = 0"
                + StorageStateManager.WHERE_FOR_LOCAL_STORAGE
                + " AND ("
                + "media_type = "
                + "?" + " OR " + "media_type = "
                + "?))" + " AND ("
                + getWhereWithGrouping();

        // The first two values bind the media_type placeholders; 1 and 3 are MediaStore's image
        // and video types. mTargetDate fills a third placeholder, which can only come from the
        // grouping clause, since the text before it holds just two.
        String[] whereArgs = new String[] {
                String.valueOf(1),
                String.valueOf(3), mTargetDate };

        String orderBy = getOrderBy();
        ArrayList<MediaItemInfo> itemList = new ArrayList<MediaItemInfo>();

        Cursor cursor = null;
        try {
            cursor = mApplication.getContentResolver().query(
                    MediaStore.Files.getContentUri("external"), projection,
                    where, whereArgs, orderBy);
            // This empty list is not cached, so the next call queries again.
            if (cursor == null) {
                return itemList;
            }
            while (cursor.moveToNext()) {
                MediaItemInfo mediaItemInfo = new MediaItemInfo();
                // Column indices follow the projection order above.
                mediaItemInfo.mId = cursor.getInt(0);
                mediaItemInfo.mRotation = cursor.getInt(1);
                mediaItemInfo.mIsImage = cursor.getInt(2) == 1;
                mediaItemInfo.mDateTakenInMs = cursor.getLong(3);
                mediaItemInfo.mDateModifiedInSec = cursor.getLong(4);
                mediaItemInfo.mFilePath = cursor.getString(5);
                mediaItemInfo.mMimeType = cursor.getString(6);
                mediaItemInfo.mIsLGDrm = cursor.getInt(7) == 1;

                itemList.add(mediaItemInfo);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Cached only after the whole cursor has been read; if the query throws, the cache stays
        // null.
        mMediaItemInfos = itemList;

        return itemList;
    }

    @Override
    public int getMediaItemCount() {
        // Once set, the count stays fixed; reload does not clear it, and only setMediaItemCount
        // changes it.
        if (mIsSetItemCount) {
            return mItemCount;
        }

        int size = super.getMediaItemCount(); 
        // Caches the parent's count and updates the row counts to match.
        setMediaItemCount(size);

        return size;
    }

    @Override
    public int getTotalMediaItemCount() {
        return this.getMediaItemCount();
    }

    @Override
    public int getVideoItemCount() {
        // An image album reports no videos, and a video album counts all of its items as videos.
        return mIsImage ? 0 : getTotalMediaItemCount();
    }

    @Override
    public int getMediaSetHeight(boolean isPortrait, int width) {
        int colCnt = getGroupColumnCount(isPortrait);
        // Integer division gives a square cell width; for example, 1080 px over 4 columns is 270,
        // and 10 items need 3 rows, for a height of 810.
        int itemWidth = width / colCnt;
        int rows = getGroupRowCount(isPortrait);
        return rows * itemWidth;
    }

    @Override
    public boolean isSupportedFocusingSubItem() {
        // Focusing on single sub-items is offered only when bulk group thumbnails are off.
        return !mIsBulkThumbnailSupported;
    }

    public void setMediaItemCount(int itemCount) {
        mIsSetItemCount = true;
        mItemCount = itemCount;
        calculateRows(mItemCount);
    }

    private void calculateRows(int itemCount) {
        // Dividing as double lets ceil round up: 10 items in 4 columns give 3 rows, and 0 items
        // give 0 rows.
        mRowsInPortrait = (int) Math.ceil((double) itemCount
                / getGroupColumnCount(true));
        mRowsInLandscape = (int) Math.ceil((double) itemCount
                / getGroupColumnCount(false));
    }
}
