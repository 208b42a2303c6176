package com.lge.gallery.ui;

/**
 * Holder of the label spec: how the title and the count of an album are drawn over its cover.
 */
public class AlbumLabelMaker {

    /**
     * Sizes, margins and colors of the album labels; a slot view rescales the font sizes and the
     * background height with its slots.
     */
    public static class LabelSpec {
        public int titleFontSize;
        public int countFontSize;
        public int titleColor;
        public int countColor;
        public int leftMargin;
        public int titleOffset;
        public int countOffset;
        public int labelBackgroundHeight;
        public boolean scaleState;
    }
}
