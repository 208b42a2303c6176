/*
 * Shows one media item as a single slot that fills the width, through a sliding window of one
 * entry, drawn by a nested renderer. The renderer crops the picture to the slot and lays a colored
 * band over its bottom edge. On that band it draws the item's title and, for a LocalVideo only,
 * its duration. It keeps the two text textures of the last labeled item and rebuilds them only
 * when a different item object comes in. onDestroyView closes the model when it is a
 * RecentlyPlayedItemAdapter, then detaches it.
 */
package com.lge.gallery.ui;

import android.content.Context;

import com.lge.gallery.app.RecentlyPlayedItemAdapter;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.LocalVideo;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.util.GalleryUtils;

/**
 * The last played video across the top of the video albums: one slot filling the view width,
 * with its title and duration on a band over its bottom.
 */
public class VideoRecentlyView extends AlbumView {
    private static final int CACHE_SIZE = 1;

    public VideoRecentlyView(GalleryActivity activity, SlotLayoutSpec spec,
            VideoView.LabelSpec labelSpec) {
        super(activity, spec, CACHE_SIZE, new FitToSideSlotLayout(activity.getActivity()),
                new RecentlySlotRenderer(activity.getAndroidContext(), labelSpec));
    }

    /**
     * Stops following the played videos.
     */
    public void onDestroyView() {
        DataModel model = getDataModel();
        // Only this adapter type is closed; any other model is just detached by the setModel(null)
        // below.
        if (model instanceof RecentlyPlayedItemAdapter) {
            ((RecentlyPlayedItemAdapter) model).close();
        }
        setModel(null);
    }

    private static class RecentlySlotRenderer extends GridAlbumSlotRenderer {
        private final Context mContext;
        private final VideoView.LabelSpec mLabelSpec;
        /**
         * The item the two textures below were built for, compared by identity in updateLabel.
         */
        private MediaItem mLabelItem;
        private StringTexture mTitle;
        private StringTexture mDuration;

        RecentlySlotRenderer(Context context, VideoView.LabelSpec labelSpec) {
            super(context);
            mContext = context;
            mLabelSpec = labelSpec;
        }

        @Override
        protected int renderContent(GLCanvas canvas, AlbumSlidingWindow.AlbumEntry entry,
                int width, int height) {
            // The content texture is drawn cropped to the slot, and needToMoreRender's answer on
            // it is returned as the render flags.
            Texture content = setContentandEntry(entry, checkContentTexture(entry.content));
            drawCroppedContent(canvas, content, width, height, entry.rotation);
            return needToMoreRender(content);
        }

        @Override
        protected int renderIcons(GLCanvas canvas, AlbumSlidingWindow.AlbumEntry entry,
                int width, int height) {
            VideoView.LabelSpec.RecentlyLabel spec = mLabelSpec.recentSpec;
            // The band hugs the bottom edge: a 400-pixel slot with a backgroundHeight of 80 puts
            // the band at y = 320, and the title at 320 + topMargin.
            int top = height - spec.backgroundHeight;
            canvas.fillRect(0, top, width, spec.backgroundHeight, spec.backgroundColor);
            // The text limit leaves leftMargin free on both sides; a width of 1080 with a
            // leftMargin of 40 gives 1000.
            updateLabel(entry.item, width - spec.leftMargin * 2);
            int y = top + spec.topMargin;
            drawForR2L(canvas, mTitle, spec.leftMargin, y, width);
            // mDuration is null for items that are not a LocalVideo, so only the title is drawn
            // for them.
            if (mDuration != null) {
                // The duration text is placed so its bottom edge sits bottomMargin above the
                // slot's bottom.
                y = height - spec.bottomMargin - mDuration.getHeight();
                drawForR2L(canvas, mDuration, spec.leftMargin, y, width);
            }
            // The base renderer's icons are drawn last, over the band.
            return super.renderIcons(canvas, entry, width, height);
        }

        private void updateLabel(MediaItem item, int limit) {
            // The same item object keeps its textures, so an unchanged slot doesn't rebuild text
            // every frame.
            if (item == mLabelItem) return;
            mLabelItem = item;
            VideoView.LabelSpec.RecentlyLabel spec = mLabelSpec.recentSpec;
            VideoView.LabelSpec.ContentLabel sizes = mLabelSpec.contentSpec;
            String name = item.getName();
            // A null name gives an empty title rather than failing.
            mTitle = StringTexture.newInstance(name == null ? "" : name, sizes.titleFontsize,
                    spec.titleFontColor, limit, true);
            // The duration field is divided by 1000 before formatting, so 125000 becomes 125.
            mDuration = (item instanceof LocalVideo) ? StringTexture.newInstance(
                    GalleryUtils.formatDuration(mContext,
                            (int) (((LocalVideo) item).duration / 1000)),
                    sizes.durationFontsize, spec.durationFontColor, limit, false) : null;
        }
    }
}
