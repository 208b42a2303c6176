/*
 * Video album view on top of AlbumView that works in grid or list mode, fixed when it is built. In
 * list mode, setModel passes the earlier index list to the list slot layout, so setIndexList must
 * be called before setModel. Transition hooks depend on the thumbnail-animation feature flag and
 * the mode. updateSlotScale rescales the list text sizes in the label spec from the slot height.
 */
package com.lge.gallery.ui;

import android.content.res.Resources;

import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryActivity;

import java.util.ArrayList;

public class VideoView extends AlbumView {
    private static final String TAG = "VideoViewGALLERY";
    /**
     * Handed to the list layout on setModel; stays null until setIndexList is called.
     */
    private ArrayList<Integer> mIndexList;
    private final boolean mIsGridLayout;
    /**
     * Title and duration font sizes as fractions of slot height, read from integer resources and
     * divided by 1000, so a resource value of 350 becomes 0.35.
     */
    private float mTitleRatio;
    private float mDruationRatio;
    protected LabelSpec mLabelSpec;

    /**
     * Plain holder of label sizes and colors; updateSlotScale writes its fields directly.
     */
    public static class LabelSpec {
        public Index indexerSpec;
        public RecentlyLabel recentSpec;
        public ContentLabel contentSpec;

        public static class Index {
            public int leftMargin;
            public int backgroundColor;
            public int fontColor;
            public int height;
        }

        public static class RecentlyLabel {
            public int backgroundHeight;
            public int backgroundColor;
            public int leftMargin;
            public int topMargin;
            public int bottomMargin;
            public int recentlyFontColor;
            public int titleFontColor;
            public int durationFontColor;
        }

        public static class ContentLabel {
            public int leftMargin;
            public int rightMargin;
            public int titleFontsize;
            public int durationFontsize;
            public int titleDurationMargin;
            public int titleFontColor;
            public int durationFontColor;
        }
    }

    public VideoView(GalleryActivity activity, SlotLayoutSpec spec,
                     int cachedThumbnailSize, ScalableSlotProvider provider,
                     LabelSpec labelSpec, GridAlbumSlotRenderer renderer,
                     boolean isGridView) {
        super(activity, spec, cachedThumbnailSize, provider, renderer);
        mLabelSpec = labelSpec;
        mIsGridLayout = isGridView;

        Resources res = activity.getResources();
        mTitleRatio = res.getInteger(R.integer.list_first_line_ratio) / 1000.0f;
        mDruationRatio = res.getInteger(R.integer.list_second_line_ratio) / 1000.0f;
    }

    @Override
    public boolean isFocusLastestImage() {
        return false;
    }

    public void setIndexList(ArrayList<Integer> idxlist) {
        mIndexList = idxlist;
    }

    @Override
    public void setModel(AlbumViewModel model) {
        super.setModel(model);
        if (model != null && !mIsGridLayout) {
            // The cast relies on the provider being the list layout whenever the view is not in
            // grid mode.
            ScalableListSlotLayout layout = (ScalableListSlotLayout) mSlotProvider;
            layout.setIndexList(mIndexList);
        }
    }

    @Override
    public void startTransition(int action, int[] position) {
        // The base transition runs unless the feature is on, the action is 2 and the view is in
        // list mode; only that combination is skipped.
        if (!LGConfig.Feature.ADVANCED_ANIMATION_FOR_THUMBNAIL
                || action != 2
                || mIsGridLayout) {
            super.startTransition(action, position);
        }
    }

    @Override
    public void setTransitionItems(int level) {
        if (LGConfig.Feature.ADVANCED_ANIMATION_FOR_THUMBNAIL && mIsGridLayout) {
            super.setTransitionItems(level);
        }
    }

    @Override
    public void updateSlotScale(int slotWidth, int slotHeight) {
        // Heights of 2 or less keep the previous sizes. With a title ratio of 0.35, a 120-pixel
        // slot gives a 42-pixel title. slotWidth is not used.
        if (slotHeight > 2) {
            mLabelSpec.contentSpec.titleFontsize = (int) (slotHeight * mTitleRatio);
            mLabelSpec.contentSpec.durationFontsize = (int) (slotHeight * mDruationRatio);
        }
    }
}
