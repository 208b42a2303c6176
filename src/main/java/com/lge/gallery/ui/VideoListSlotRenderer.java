/*
 * Draws one row of the video list from the base renderer's data window: a square thumbnail from
 * the base class, then the title and duration text beside it. Any height above the layout's row
 * height becomes a header band filled with the indexer color and showing the item's index string.
 * Label textures are cached per item path and made again when the title font size or the text
 * width changes.
 */
package com.lge.gallery.ui;

import android.content.Context;

import com.lge.gallery.data.LocalVideo;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.Path;
import com.lge.gallery.util.GalleryUtils;

import java.util.HashMap;

/**
 * Draws a row of the video list: the thumbnail as a square at the start, then the title and the
 * duration. Rows are as high as the slot size the layout gives; a slot taller than that starts
 * a group, and the band above its row shows the group index of its video.
 */
public class VideoListSlotRenderer extends GridAlbumSlotRenderer {
    /**
     * When the cache reaches this many entries it is emptied at once rather than trimmed.
     */
    private static final int MAX_CACHED_LABELS = 128;

    private final Context mContext;
    private final VideoView.LabelSpec mLabelSpec;
    private final HashMap<Path, RowLabel> mLabels = new HashMap<Path, RowLabel>();

    private static class RowLabel {
        int titleFontSize;
        int width;
        StringTexture title;
        StringTexture duration;
        StringTexture index;
    }

    public VideoListSlotRenderer(Context context, VideoView.LabelSpec labelSpec) {
        super(context);
        mContext = context;
        mLabelSpec = labelSpec;
    }

    @Override
    public int renderSlot(GLCanvas canvas, int index, int pass, int width, int height,
            boolean needToLoad, boolean isFocus, boolean isHovered) {
        // With no data window or no item, the row still draws through the base class, but without
        // text or index.
        AlbumSlidingWindow.AlbumEntry entry = mDataWindow == null ? null : mDataWindow.get(index);
        // For example, height 150 with a slot height of 100 gives a 50 px header and a 100 px row.
        int header = Math.max(0, height - mSlotHeight);
        int rowHeight = height - header;
        // The text gets the width left after the square thumbnail, width minus rowHeight.
        RowLabel label = (entry == null || entry.item == null) ? null
                : getLabel(entry.item, width - rowHeight);

        if (header > 0) {
            VideoView.LabelSpec.Index spec = mLabelSpec.indexerSpec;
            canvas.fillRect(0, 0, width, header, spec.backgroundColor);
            if (label != null && label.index != null) {
                drawForR2L(canvas, label.index, spec.leftMargin,
                        (header - label.index.getHeight()) / 2, width);
            }
        }

        // Paired with the restore below, so the header offset does not carry over to later slots.
        canvas.save(4);
        canvas.translate(0, header);
        // Width and height are both rowHeight, so the thumbnail is drawn as a square at the row's
        // start.
        int flags = super.renderSlot(canvas, index, pass, rowHeight, rowHeight, needToLoad,
                isFocus, isHovered);
        if (label != null) {
            VideoView.LabelSpec.ContentLabel spec = mLabelSpec.contentSpec;
            int x = rowHeight + spec.leftMargin;
            // The title and duration are stacked and centred as a block. With no duration, only
            // the title and the margin count.
            int textHeight = label.title.getHeight() + spec.titleDurationMargin
                    + (label.duration == null ? 0 : label.duration.getHeight());
            int y = (rowHeight - textHeight) / 2;
            drawForR2L(canvas, label.title, x, y, width);
            if (label.duration != null) {
                drawForR2L(canvas, label.duration, x,
                        y + label.title.getHeight() + spec.titleDurationMargin, width);
            }
        }
        canvas.restore();
        return flags;
    }

    /**
     * Label textures of a video, made again when the font size or the text width changed.
     */
    private RowLabel getLabel(MediaItem item, int textWidth) {
        VideoView.LabelSpec.ContentLabel spec = mLabelSpec.contentSpec;
        Path path = item.getPath();
        RowLabel label = mLabels.get(path);
        if (label != null && label.titleFontSize == spec.titleFontsize
                && label.width == textWidth) {
            return label;
        }
        if (mLabels.size() >= MAX_CACHED_LABELS) {
            mLabels.clear();
        }
        label = new RowLabel();
        label.titleFontSize = spec.titleFontsize;
        label.width = textWidth;
        // The text limit is kept at least 1 even when the margins use up the whole width.
        int limit = Math.max(1, textWidth - spec.leftMargin - spec.rightMargin);
        String name = item.getName();
        label.title = StringTexture.newInstance(name == null ? "" : name, spec.titleFontsize,
                spec.titleFontColor, limit, false, true);
        // Items that are not LocalVideo get only a title, so the duration and index stay null and
        // renderSlot skips them.
        if (item instanceof LocalVideo) {
            LocalVideo video = (LocalVideo) item;
            // The item's duration field is divided by 1000 and truncated to an int before it is
            // formatted.
            label.duration = StringTexture.newInstance(
                    GalleryUtils.formatDuration(mContext, (int) (video.duration / 1000)),
                    spec.durationFontsize, spec.durationFontColor, limit, false, true);
            VideoView.LabelSpec.Index index = mLabelSpec.indexerSpec;
            label.index = StringTexture.newInstance(video.getIndexString(mContext),
                    spec.titleFontsize, index.fontColor, limit, true, true);
        }
        mLabels.put(path, label);
        return label;
    }
}
