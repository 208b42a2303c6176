/*
 * Supplies a single TimestampAllFilesView to the normal album page in place of the default album
 * view, built from the TimestampDay config and a TimestampAllFilesSlotLayout. Hint positioning is
 * forwarded to that view.
 */
package com.lge.gallery.app;

import android.content.Context;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.ui.Config;
import com.lge.gallery.ui.TimestampAllFilesSlotLayout;
import com.lge.gallery.ui.TimestampAllFilesView;

public class TimestampAllFilesViewProvider extends NormalAlbumViewProvider {

    public TimestampAllFilesViewProvider(GalleryActivity activity) {
        super(activity);
    }

    /**
     * Replaces the parent's view creation. The mAlbumView set here is what both setHintIndex
     * overloads cast, so they depend on this having run.
     */
    @Override
    protected void generateViews() {
        Config.TimestampDay config = Config.TimestampDay.get((Context)mActivity);
        mAlbumView = new TimestampAllFilesView(mActivity, config.slotViewSpec,
                new TimestampAllFilesSlotLayout(mActivity, null), 0);
        mViews.add(mAlbumView);
    }

    @Override
    public void setHintIndex(int hitIndex, int offset, boolean setHintPositionToCenter) {
        TimestampAllFilesView timestampDayView = (TimestampAllFilesView)mAlbumView;
        timestampDayView.setHintIndex(hitIndex, offset, setHintPositionToCenter);
    }

    @Override
    public void setHintIndex(int hitIndex, int offset, boolean focusToCenterY, boolean setHintPositionToCenter) {
        TimestampAllFilesView timestampDayView = (TimestampAllFilesView)mAlbumView;
        timestampDayView.setHintIndex(hitIndex, offset, focusToCenterY, setHintPositionToCenter);
    }

    /**
     * The overlay title is reset before the parent's resume logic runs.
     */
    @Override
    public void onResume() {
        if (mAlbumView != null) {
            mAlbumView.resetTopOverlayTitle();
        }
        super.onResume();
    }
}
