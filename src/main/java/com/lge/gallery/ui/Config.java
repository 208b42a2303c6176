/*
 * Builds the layout and label specs each gallery view reads, taking sizes from dimension and
 * integer resources and colors from constants or color resources. Each nested class keeps one
 * lazily made instance behind a synchronized get, so the Context of the first call decides the
 * values until the process ends. Shared helpers make the three kinds of spec in use: a grid with
 * column ranges, a single slot across the view, and a cover or timeline label. Subclasses run the
 * parent constructor and then overwrite or adjust the fields it set.
 */
package com.lge.gallery.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;

import com.lge.gallery.LGConfig;
import com.lge.gallery.R;

/**
 * Slot and label specs of each slot view, built once per process from the resources. Views that
 * rescale their slots change the shared specs, so a rescaled grid comes back at its last size.
 */
public final class Config {
    private static final int TITLE_COLOR = Color.WHITE;
    /**
     * White with an alpha of 0xCC out of 0xFF, about 80 percent opaque.
     */
    private static final int COUNT_COLOR = 0xCCFFFFFF;
    static final int TIMELINE_TITLE_COLOR = 0xFF212121;
    static final int TIMELINE_COUNT_COLOR = 0xFF757575;
    /**
     * Given in dp and turned into pixels through dp() at build time, so they scale with the
     * display density.
     */
    private static final int LABEL_MARGIN_DP = 16;
    private static final int LIST_MARGIN_DP = 12;

    /**
     * Converts dp to pixels with the display's density and rounds to the nearest pixel: at density
     * 2.0, 16 dp gives 32 px and 4.25 dp gives 8.5, which rounds up to 9.
     */
    private static int dp(Resources r, float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                r.getDisplayMetrics()));
    }

    /**
     * A grid whose slots are fitted to the view width, with the given column ranges.
     */
    private static SlotLayoutSpec newGridSpec(Resources r, String name, int colsPortMin,
            int colsPort, int colsPortMax, int colsLandMin, int colsLand, int colsLandMax) {
        SlotLayoutSpec spec = new SlotLayoutSpec(name);
        // Follows a build feature flag; a caller can still clear it afterwards, as the memories
        // album set spec does.
        spec.scalableLayout = LGConfig.Feature.SCALABLE_SLOT_LAYOUT;
        spec.slotGap = r.getDimensionPixelSize(R.dimen.lgalbumset_slot_gap);
        // Three counts per orientation, passed in minimum, starting and maximum order.
        spec.colsPortMin = colsPortMin;
        spec.colsPort = colsPort;
        spec.colsPortMax = colsPortMax;
        spec.colsLandMin = colsLandMin;
        spec.colsLand = colsLand;
        spec.colsLandMax = colsLandMax;
        return spec;
    }

    /**
     * One slot across the view, its height derived from the width. Such specs are laid out by a
     * FitToSideSlotLayout, which reads colsPort as the fixed column count.
     */
    private static SlotLayoutSpec newFitToWidthSpec(Resources r, String name) {
        SlotLayoutSpec spec = new SlotLayoutSpec(name);
        spec.slotWidth = 0;
        // The same gap resource as the grids, so single-slot views and grids space their slots
        // alike.
        spec.slotGap = r.getDimensionPixelSize(R.dimen.lgalbumset_slot_gap);
        spec.colsPort = 1;
        spec.colsLand = 1;
        return spec;
    }

    private static AlbumLabelMaker.LabelSpec newCoverLabelSpec(Resources r, int titleFontSize,
            int countFontSize) {
        AlbumLabelMaker.LabelSpec spec = new AlbumLabelMaker.LabelSpec();
        spec.titleFontSize = titleFontSize;
        spec.countFontSize = countFontSize;
        spec.titleColor = TITLE_COLOR;
        spec.countColor = COUNT_COLOR;
        // The left margin and the count offset share one dimension.
        spec.leftMargin = r.getDimensionPixelSize(R.dimen.lgalbumset_icon_offset);
        spec.countOffset = r.getDimensionPixelSize(R.dimen.lgalbumset_icon_offset);
        // Every cover label, the camera and memories ones included, takes this background height
        // whatever font sizes were passed in.
        spec.labelBackgroundHeight =
                r.getDimensionPixelSize(R.dimen.albumset_label_background_height_max);
        return spec;
    }

    private static AlbumLabelMaker.LabelSpec newTimelineLabelSpec(Resources r) {
        AlbumLabelMaker.LabelSpec spec = new AlbumLabelMaker.LabelSpec();
        spec.titleFontSize = r.getDimensionPixelSize(R.dimen.timestamp_title_font_size);
        // Title and count use one font size resource; only their colors differ.
        spec.countFontSize = r.getDimensionPixelSize(R.dimen.timestamp_title_font_size);
        spec.titleColor = TIMELINE_TITLE_COLOR;
        spec.countColor = TIMELINE_COUNT_COLOR;
        // 16 dp, for example 48 px at density 3.0.
        spec.leftMargin = dp(r, LABEL_MARGIN_DP);
        spec.labelBackgroundHeight = r.getDimensionPixelSize(R.dimen.timestamp_label_height);
        return spec;
    }

    public static class AlbumSetPage {
        private static AlbumSetPage sInstance;

        /**
         * Public and not final: a change made by a view is seen by every later get, since all
         * callers share this instance.
         */
        public SlotLayoutSpec slotViewSpec;
        public AlbumLabelMaker.LabelSpec labelSpec;

        /**
         * Synchronized so two threads asking at once cannot each build an instance; the Context
         * matters only on the first call.
         */
        public static synchronized AlbumSetPage get(Context context) {
            if (sInstance == null) {
                sInstance = new AlbumSetPage(context);
            }
            return sInstance;
        }

        /**
         * Protected so MemoriesAlbumSetViewSpec can run it and then replace its specs.
         */
        protected AlbumSetPage(Context context) {
            Resources r = context.getResources();
            // Portrait runs from 2 to 4 columns starting at 2; landscape from 3 to 6 starting at
            // 4.
            slotViewSpec = newGridSpec(r, "album_set", 2, 2, 4, 3, 4, 6);
            labelSpec = newCoverLabelSpec(r,
                    r.getDimensionPixelSize(R.dimen.albumset_title_font_size_max),
                    r.getDimensionPixelSize(R.dimen.albumset_count_font_size_max));
        }
    }

    /**
     * Memory albums are wide cards, one per row in portrait.
     */
    public static class MemoriesAlbumSetViewSpec extends AlbumSetPage {
        /**
         * Hides the parent's field, so this spec and AlbumSetPage are two separate instances and
         * neither get returns the other.
         */
        private static MemoriesAlbumSetViewSpec sInstance;

        public static synchronized MemoriesAlbumSetViewSpec get(Context context) {
            if (sInstance == null) {
                sInstance = new MemoriesAlbumSetViewSpec(context);
            }
            return sInstance;
        }

        private MemoriesAlbumSetViewSpec(Context context) {
            // The parent builds album set specs first; both are then replaced below, so changes to
            // AlbumSetPage's own instance never reach this one.
            super(context);
            Resources r = context.getResources();
            slotViewSpec = newGridSpec(r, "memories_album_set", 1, 1, 1, 2, 2, 2);
            // Minimum, start and maximum are all 1 in portrait and all 2 in landscape, and the
            // flag is cleared whatever the feature setting is.
            slotViewSpec.scalableLayout = false;
            slotViewSpec.slotRatioPercent = 56;
            labelSpec = newCoverLabelSpec(r,
                    r.getDimensionPixelSize(R.dimen.camera_albumset_title_font_size),
                    r.getDimensionPixelSize(R.dimen.camera_albumset_count_font_size));
        }
    }

    public static class AlbumPage {
        private static AlbumPage sInstance;

        public SlotLayoutSpec slotViewSpec;

        public static synchronized AlbumPage get(Context context) {
            if (sInstance == null) {
                sInstance = new AlbumPage(context);
            }
            return sInstance;
        }

        private AlbumPage(Context context) {
            Resources r = context.getResources();
            // Example: with a minimum of 3 and a maximum of 5, portrait runs 3 to 5 starting at 4
            // and landscape 5 to 8 starting at 6. The division rounds down, so 3 and 6 start at 4.
            int min = r.getInteger(R.integer.lgalbum_cols_port_min);
            int max = r.getInteger(R.integer.lgalbum_cols_port_max);
            slotViewSpec = newGridSpec(r, "album", min, (min + max) / 2, max,
                    max, max + 1, max + 3);
        }
    }

    /**
     * The camera album on top of the album set: one slot across the view.
     */
    public static class CameraViewSpec {
        private static CameraViewSpec sInstance;

        public SlotLayoutSpec slotViewSpec;
        public AlbumLabelMaker.LabelSpec labelSpec;

        public static synchronized CameraViewSpec get(Context context) {
            if (sInstance == null) {
                sInstance = new CameraViewSpec(context);
            }
            return sInstance;
        }

        private CameraViewSpec(Context context) {
            Resources r = context.getResources();
            slotViewSpec = newFitToWidthSpec(r, "camera");
            // The same font size resources as the memories slideshow and memories album set
            // labels.
            labelSpec = newCoverLabelSpec(r,
                    r.getDimensionPixelSize(R.dimen.camera_albumset_title_font_size),
                    r.getDimensionPixelSize(R.dimen.camera_albumset_count_font_size));
        }
    }

    /**
     * Labels of the timeline groups.
     */
    public static class Timestamp {
        private static Timestamp sInstance;

        public AlbumLabelMaker.LabelSpec labelSpec;

        public static synchronized Timestamp get(Context context) {
            if (sInstance == null) {
                sInstance = new Timestamp(context);
            }
            return sInstance;
        }

        private Timestamp(Context context) {
            labelSpec = newTimelineLabelSpec(context.getResources());
        }
    }

    /**
     * The grid of all files by day, under a date band pinned at its top.
     */
    public static class TimestampDay {
        private static TimestampDay sInstance;

        public SlotLayoutSpec slotViewSpec;

        public static synchronized TimestampDay get(Context context) {
            if (sInstance == null) {
                sInstance = new TimestampDay(context);
            }
            return sInstance;
        }

        private TimestampDay(Context context) {
            Resources r = context.getResources();
            // Portrait columns and landscape columns come from separate integers, unlike the album
            // grid, which derives landscape from the portrait maximum.
            int cols = r.getInteger(R.integer.timestamp_day_port_col);
            int colsLand = r.getInteger(R.integer.timestamp_day_land_col);
            // The portrait maximum is never below the starting count: with 4 day columns and an
            // album maximum of 3 it becomes 4. Landscape runs from one below to two above its
            // count, so 6 gives 5 to 8.
            slotViewSpec = newGridSpec(r, "timestamp_day",
                    r.getInteger(R.integer.lgalbum_cols_port_min), cols,
                    Math.max(cols, r.getInteger(R.integer.lgalbum_cols_port_max)),
                    colsLand - 1, colsLand, colsLand + 2);
            slotViewSpec.topOverlayTitle = true;
            // Uses the same height resource as the timeline labels and the video indexer.
            slotViewSpec.topOverlayTitleHeight =
                    r.getDimensionPixelSize(R.dimen.timestamp_label_height);
            slotViewSpec.topOverlayTitleBackgroundColor = r.getColor(R.color.color_background);
            slotViewSpec.topOverlayTitleDividerHeight =
                    r.getDimensionPixelSize(R.dimen.timestamp_label_divider_height);
            slotViewSpec.topOverlayTitleDivideColor = r.getColor(R.color.timestamp_label_divider);
        }
    }

    /**
     * Videos as a grid or a list, under the recently played video.
     */
    public static class VideoViewSpec {
        private static VideoViewSpec sInstance;

        public SlotLayoutSpec slotViewSpec;
        public SlotLayoutSpec listSlotViewSpec;
        public SlotLayoutSpec recentlyViewSpec;
        public VideoView.LabelSpec labelSpec;

        public static synchronized VideoViewSpec get(Context context) {
            if (sInstance == null) {
                sInstance = new VideoViewSpec(context);
            }
            return sInstance;
        }

        private VideoViewSpec(Context context) {
            Resources r = context.getResources();
            int min = r.getInteger(R.integer.lgalbum_cols_port_min);
            int max = r.getInteger(R.integer.lgalbum_cols_port_max);
            // The same column ranges as AlbumPage, from the same integers, but a separate spec
            // object, so changes to one do not reach the other.
            slotViewSpec = newGridSpec(r, "video", min, (min + max) / 2, max, max, max + 1,
                    max + 3);

            // A list row is as high as the smallest thumbnail; two columns in landscape.
            listSlotViewSpec = new SlotLayoutSpec("video_list");
            listSlotViewSpec.slotHeight = r.getDimensionPixelSize(R.dimen.lg_min_thumbnail_size);
            listSlotViewSpec.slotGap = r.getDimensionPixelSize(R.dimen.lgalbumset_slot_gap);
            listSlotViewSpec.colsPort = 1;
            listSlotViewSpec.colsLand = 2;

            // Its own spec object, separate from the camera and slideshow ones, even though it is
            // built the same way.
            recentlyViewSpec = newFitToWidthSpec(r, "video_recently");

            // Example: 12 dp is 36 px at density 3.0, giving top and bottom margins of 18 px and a
            // title-to-duration gap of 12 px.
            int margin = dp(r, LIST_MARGIN_DP);
            labelSpec = new VideoView.LabelSpec();
            labelSpec.indexerSpec = new VideoView.LabelSpec.Index();
            labelSpec.indexerSpec.leftMargin = dp(r, LABEL_MARGIN_DP);
            labelSpec.indexerSpec.backgroundColor = r.getColor(R.color.color_background);
            labelSpec.indexerSpec.fontColor = TIMELINE_TITLE_COLOR;
            labelSpec.indexerSpec.height = r.getDimensionPixelSize(R.dimen.timestamp_label_height);

            labelSpec.recentSpec = new VideoView.LabelSpec.RecentlyLabel();
            labelSpec.recentSpec.backgroundHeight =
                    r.getDimensionPixelSize(R.dimen.albumset_label_background_height_max);
            // Black with an alpha of 0x99 out of 0xFF, 60 percent opaque.
            labelSpec.recentSpec.backgroundColor = 0x99000000;
            labelSpec.recentSpec.leftMargin = margin;
            labelSpec.recentSpec.topMargin = margin / 2;
            labelSpec.recentSpec.bottomMargin = margin / 2;
            labelSpec.recentSpec.recentlyFontColor = COUNT_COLOR;
            labelSpec.recentSpec.titleFontColor = TITLE_COLOR;
            labelSpec.recentSpec.durationFontColor = COUNT_COLOR;

            // Content labels take the timeline colors, while the recent label above takes the
            // cover title and count colors.
            labelSpec.contentSpec = new VideoView.LabelSpec.ContentLabel();
            labelSpec.contentSpec.leftMargin = margin;
            labelSpec.contentSpec.rightMargin = margin;
            labelSpec.contentSpec.titleFontsize =
                    r.getDimensionPixelSize(R.dimen.camera_albumset_title_font_size);
            labelSpec.contentSpec.durationFontsize =
                    r.getDimensionPixelSize(R.dimen.camera_albumset_count_font_size);
            labelSpec.contentSpec.titleDurationMargin = margin / 3;
            labelSpec.contentSpec.titleFontColor = TIMELINE_TITLE_COLOR;
            labelSpec.contentSpec.durationFontColor = TIMELINE_COUNT_COLOR;
        }
    }

    /**
     * Labels of the groups of a memory album.
     */
    public static class MemoriesAlbumViewSpec {
        private static MemoriesAlbumViewSpec sInstance;

        public AlbumLabelMaker.LabelSpec labelSpec;

        public static synchronized MemoriesAlbumViewSpec get(Context context) {
            if (sInstance == null) {
                sInstance = new MemoriesAlbumViewSpec(context);
            }
            return sInstance;
        }

        private MemoriesAlbumViewSpec(Context context) {
            // Built the same way as Timestamp's label spec but as a separate object, so changing
            // one leaves the other as it was.
            labelSpec = newTimelineLabelSpec(context.getResources());
        }
    }

    /**
     * The highlight slideshow over a memory album: one slot across the view.
     */
    public static class MemoriesAlbumSlideViewSpec {
        private static MemoriesAlbumSlideViewSpec sInstance;

        public SlotLayoutSpec slotViewSpec;
        public AlbumLabelMaker.LabelSpec labelSpec;

        public static synchronized MemoriesAlbumSlideViewSpec get(Context context) {
            if (sInstance == null) {
                sInstance = new MemoriesAlbumSlideViewSpec(context);
            }
            return sInstance;
        }

        /**
         * Protected so the landscape subclass can run it before changing the slot size.
         */
        protected MemoriesAlbumSlideViewSpec(Context context) {
            Resources r = context.getResources();
            slotViewSpec = newFitToWidthSpec(r, "memories_slide");
            labelSpec = newCoverLabelSpec(r,
                    r.getDimensionPixelSize(R.dimen.camera_albumset_title_font_size),
                    r.getDimensionPixelSize(R.dimen.camera_albumset_count_font_size));
        }
    }

    /**
     * In landscape the highlight slideshow takes the whole view.
     */
    public static class MemoriesAlbumSlideViewLandSpec extends MemoriesAlbumSlideViewSpec {
        /**
         * Hides the parent's field, so the portrait and landscape specs are separate instances
         * with separate SlotLayoutSpec objects.
         */
        private static MemoriesAlbumSlideViewLandSpec sInstance;

        public static synchronized MemoriesAlbumSlideViewLandSpec get(Context context) {
            if (sInstance == null) {
                sInstance = new MemoriesAlbumSlideViewLandSpec(context);
            }
            return sInstance;
        }

        private MemoriesAlbumSlideViewLandSpec(Context context) {
            // The parent builds a new fit-to-width spec for this instance, so zeroing its sizes
            // below leaves the portrait spec unchanged.
            super(context);
            slotViewSpec.slotWidth = 0;
            slotViewSpec.slotHeight = 0;
        }
    }

    /**
     * The film strip of the photo page shown on an external display.
     */
    public static class MhlPhotoPage {
        private static MhlPhotoPage sInstance;

        public int filmstripTopMargin;
        public int filmstripMidMargin;
        public int filmstripBottomMargin;
        public int filmstripContentSize;
        public int filmstripThumbSize;
        public int filmstripBarSize;
        public int filmstripGripSize;
        public int filmstripGripWidth;

        public static synchronized MhlPhotoPage get(Context context) {
            if (sInstance == null) {
                sInstance = new MhlPhotoPage(context);
            }
            return sInstance;
        }

        private MhlPhotoPage(Context context) {
            Resources r = context.getResources();
            // At density 3.0 these margins are 24, 12 and 24 px.
            filmstripTopMargin = dp(r, 8);
            filmstripMidMargin = dp(r, 4);
            filmstripBottomMargin = dp(r, 8);
            filmstripThumbSize = r.getDimensionPixelSize(R.dimen.timestamp_month_thumbnail_size);
            // The thumbnail size plus 8 dp; at density 3.0, 24 px more than the thumbnail.
            filmstripContentSize = filmstripThumbSize + dp(r, 8);
            // At density 3.0 the bar is 12 px and the grip 72 by 144 px.
            filmstripBarSize = dp(r, 4);
            filmstripGripSize = dp(r, 24);
            filmstripGripWidth = dp(r, 48);
        }
    }
}
