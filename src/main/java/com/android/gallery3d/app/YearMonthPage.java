/*
 * Shows one level of the timeline as a grid of groups. initializeData picks the level from the
 * media path, and the data adapter, the body view and its view provider are all built with that
 * level. A tap outside selection mode asks the body view for the tapped group's data and switches
 * to the next finer level with it.
 */
package com.android.gallery3d.app;

import android.os.Bundle;

import com.lge.gallery.app.AlbumSetDataAdapter;
import com.lge.gallery.app.TimestampViewProvider;
import com.lge.gallery.ui.DataModel;
import com.lge.gallery.ui.SlotRectPositionProvider;
import com.lge.gallery.util.TimestampConstants;
import com.lge.gallery.util.TimestampConstants.DateFormat;
import com.lge.gallery.util.ViewUtils;

/**
 * A timeline level of groups: the years or the months of the media, each with the thumbnails of
 * its items. A tap goes down one level (year to month, month to day) at the group tapped.
 */
public class YearMonthPage extends AlbumSetPage {
    private DateFormat mDateFormat;

    @Override
    protected void onCreate(Bundle data, Bundle storedState) {
        super.onCreate(data, storedState);
        updateHintIndex(data);
    }

    @Override
    protected void initializeData(Bundle data) {
        // Set before super.initializeData runs, since createDataAdapter and createBodyView both
        // read mDateFormat.
        mDateFormat = getDateFormat(data.getString(KEY_MEDIA_PATH));
        super.initializeData(data);
    }

    /**
     * The level whose set the path is.
     */
    private static DateFormat getDateFormat(String path) {
        // Returns the first level whose timestamp path equals the path; a null or unknown path
        // matches none and falls back to YEAR.
        for (DateFormat format : DateFormat.values()) {
            if (TimestampConstants.getTimestampPath(format).equals(path)) {
                return format;
            }
        }
        return DateFormat.YEAR;
    }

    @Override
    protected AlbumSetDataAdapter createDataAdapter() {
        return new AlbumSetDataAdapter(mActivity, mMediaSet, DATA_CACHE_SIZE,
                mDateFormat.isBulkThumbMode);
    }

    @Override
    protected CompositionView createBodyView() {
        TimestampBodyView body = new TimestampBodyView(mActivity, mSelectionManager,
                mActionModeHandler, mDateFormat);
        mViewProvider = new TimestampViewProvider(mActivity, mDateFormat);
        body.generateViews(mViewProvider);
        mViewProvider.requestLayout(ViewUtils.isLandscape(mActivity.getActivity()));
        return body;
    }

    @Override
    protected void onSingleTapUp(SlotRectPositionProvider provider, DataModel model, int index) {
        // In selection mode a tap keeps the parent's behaviour instead of changing level.
        if (mSelectionManager.inSelectionMode()) {
            super.onSingleTapUp(provider, model, index);
            return;
        }
        // A null hint, meaning no group data was found at the touch, leaves the page as it is;
        // otherwise YEAR goes to MONTH and every other level goes to DAY.
        Bundle hint = mBodyView.getTimestampBundleDataByTouch(provider, index);
        if (hint != null) {
            switchTimestampLevel(mDateFormat == DateFormat.YEAR ? DateFormat.MONTH
                    : DateFormat.DAY, hint);
        }
    }
}
