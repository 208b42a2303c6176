/*
 * Shows albums as a date-grouped TimestampView, grouped by the DateFormat passed in. The
 * constructor builds the slot layout spec and slot layout before generateViews, which needs both.
 * The model's sub adapter from getSubDataAdapter(0, -1) then feeds the view, and orientation
 * changes go through the spec.
 */
package com.lge.gallery.app;

import android.content.Context;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.ui.Config;
import com.lge.gallery.ui.TimestampSlotLayout;
import com.lge.gallery.ui.TimestampSlotLayoutSpec;
import com.lge.gallery.ui.TimestampView;
import com.lge.gallery.util.TimestampConstants;

public class TimestampViewProvider extends AlbumSetViewProvider {

    private TimestampSlotLayoutSpec mSpec;
    private TimestampSlotLayout mSlotLayout;
    private TimestampView mTimestampView;

    public TimestampViewProvider(GalleryActivity activity, TimestampConstants.DateFormat dateFormat) {
        super(activity);
        mSpec = new TimestampSlotLayoutSpec(activity, dateFormat);
        mSlotLayout = new TimestampSlotLayout(activity.getActivity());
        generateViews();
    }

    private void generateViews() {
        Config.Timestamp config = Config.Timestamp.get((Context)mActivity);
        // The final flag is true only for the DAY date format.
        mTimestampView = new TimestampView(mActivity, mSpec, config.labelSpec,
                mSlotLayout, mSpec.getDateFormat() == TimestampConstants.DateFormat.DAY ? true : false);
        mViews.add(mTimestampView);
    }

    @Override
    protected void onSetModel() {
        if (mModel != null) {
            mTimestampView.setModel(mModel.getSubDataAdapter(0, -1));
        }
    }

    @Override
    public void requestLayout(boolean isLandscape) {
        // The view is relaid out only when setIsPortrait returns true for the new orientation.
        if (mSpec.setIsPortrait(!isLandscape)) {
            mTimestampView.changedLayout();
        }
    }

    @Override
    public void setHintIndex(int hitIndex, int offset, boolean setHintPositionToCenter) {
        mTimestampView.setHintIndex(hitIndex, offset, setHintPositionToCenter);
    }

    @Override
    public void setHintIndex(int hitIndex, int offset, boolean focusToCenterY, boolean setHintPositionToCenter) {
        mTimestampView.setHintIndex(hitIndex, offset, focusToCenterY, setHintPositionToCenter);
    }
}
