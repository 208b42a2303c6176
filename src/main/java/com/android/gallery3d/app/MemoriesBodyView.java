package com.android.gallery3d.app;

import android.graphics.Rect;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.sys.LanguageHelper;
import com.lge.gallery.ui.ActionModeHandler;
import com.lge.gallery.ui.ButtonView;
import com.lge.gallery.ui.SelectionManager;
import com.lge.gallery.ui.SlotView;
import com.lge.gallery.ui.ViewProvider;
import com.lge.gallery.util.TimestampConstants.DateFormat;
import com.lge.gallery.util.ViewUtils;

/**
 * The album part of a memories album page: the highlight slideshow (portrait) over the grid of
 * the album's items, in one scroll. In portrait the save-video button of the highlight rides on
 * the slideshow as it scrolls.
 */
public class MemoriesBodyView extends TimestampBodyView {

    private ButtonView mEncodingButton;
    private final int mSaveButtonMargin;

    public MemoriesBodyView(GalleryActivity activity, SelectionManager selectionManager,
            ActionModeHandler actionModeHandler, DateFormat dateFormat, int maxLiveThumb) {
        super(activity, selectionManager, actionModeHandler, dateFormat, maxLiveThumb);
        mSaveButtonMargin = activity.getResources()
                .getDimensionPixelSize(R.dimen.memories_save_video_margin);
    }

    public void setViewProvider(ViewProvider provider) {
        generateViews(provider);
    }

    /**
     * The save-video button; it belongs to the parent view, this view only places it.
     */
    public void setEncodingButton(ButtonView button) {
        mEncodingButton = button;
    }

    /**
     * The map takes the place of the highlight at the top: the album goes back to its top.
     */
    public void onMapToggled() {
        setScrollPosition(0);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateEncodingButton(getScrollPosition());
    }

    @Override
    public void onScrollChanged(int scrollPos) {
        updateEncodingButton(scrollPos);
    }

    /**
     * In portrait the button sits at the bottom corner of the slideshow, the first view.
     */
    private void updateEncodingButton(int scrollPos) {
        ButtonView button = mEncodingButton;
        if (button == null || mBodyViews.isEmpty()
                || ViewUtils.isLandscape(mActivity.getActivity())) {
            return;
        }
        SlotView slideshow = mBodyViews.get(0);
        Rect rect = slideshow.bounds();
        int margin = mSaveButtonMargin;
        int offsetX = bounds().left;
        int bottom = bounds().top + rect.bottom - scrollPos - margin;
        if (LanguageHelper.getLanguageDirection() == 2) {
            int right = offsetX + rect.right - margin;
            button.layout(right - button.getWidth(), bottom - button.getHeight(), right, bottom);
        } else {
            int left = offsetX + rect.left + margin;
            button.layout(left, bottom - button.getHeight(), left + button.getWidth(), bottom);
        }
    }
}
