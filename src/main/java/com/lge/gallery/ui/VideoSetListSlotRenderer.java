/*
 * Draws each list row as a square cover whose side is the row height, drawn by the grid album
 * renderer. The text goes into the rest of the row's width. The label inside the square is
 * switched off by returning 0 from renderLabel and drawing no label background. renderRowLabel
 * rebuilds the title and count textures when the title texture is missing, the entry is marked
 * changed, the width differs from the last build, or loading is asked for. It then draws the two
 * lines stacked and centered vertically.
 */
package com.lge.gallery.ui;

import android.content.Context;

/**
 * Draws a row of the video album list: the first cover as a square at the start, then the album
 * title and its item count in the list text colors.
 */
public class VideoSetListSlotRenderer extends GridAlbumSetSlotRenderer {

    public VideoSetListSlotRenderer(Context context, AlbumLabelMaker.LabelSpec labelSpec) {
        super(context, labelSpec);
    }

    @Override
    public int renderSlot(GLCanvas canvas, int index, int pass, int width, int height,
            boolean needToLoad, boolean isFocus, boolean isHovered) {
        // Passing height as the width makes the parent draw the cover as a height-by-height
        // square.
        int flags = super.renderSlot(canvas, index, pass, height, height, needToLoad, isFocus,
                isHovered);
        // With no data window, only the cover's flags are returned and no text is drawn.
        AlbumSetSlidingWindow.AlbumSetEntry entry = mDataWindow == null ? null
                : mDataWindow.get(index);
        if (entry != null && entry.album != null) {
            // Shifting the origin by the square's side makes the text start at x = height; restore
            // undoes the shift for the next slot.
            canvas.save(4);
            canvas.translate(height, 0);
            // A row 1080 wide and 200 high leaves an 880-wide text area.
            renderRowLabel(canvas, entry, width - height, height, needToLoad);
            canvas.restore();
        }
        return flags;
    }

    /**
     * The cover square carries no label; the row text is drawn beside it.
     */
    @Override
    protected int renderLabel(GLCanvas canvas, AlbumSetSlidingWindow.AlbumSetEntry entry,
            int width, int height, boolean needToLoad) {
        return 0;
    }

    @Override
    protected void drawLableBackground(GLCanvas canvas, int width, int height) {
    }

    private void renderRowLabel(GLCanvas canvas, AlbumSetSlidingWindow.AlbumSetEntry entry,
            int width, int height, boolean needToLoad) {
        AlbumSetSlidingWindow.LabelEntry label = entry.lableEntry;
        if (checkLabelTexture(label.title) == null || entry.isLableChanged
                || entry.labelWidth != width || needToLoad) {
            // Without a title, nothing is built or drawn, since the textures below may not exist.
            if (entry.title == null) return;
            updateLabelTexture(entry, width, height);
            entry.isLableChanged = false;
            // Recording the width lets later frames skip the rebuild until the row width changes.
            entry.labelWidth = width;
        }
        int x = mLabelSpec.leftMargin;
        int textHeight = label.title.getHeight() + label.counter.getHeight();
        // Centers both lines together: a row height of 200 with a 50-high title and a 40-high
        // count gives y = 55, and the count at 105.
        int y = (height - textHeight) / 2;
        drawForR2L(canvas, label.title, x, y, width);
        drawForR2L(canvas, label.counter, x, y + label.title.getHeight(), width);
    }

    @Override
    protected void updateLabelTexture(AlbumSetSlidingWindow.AlbumSetEntry entry, int width,
            int height) {
        // The limit stays at least 1 even when the two margins exceed the width.
        int limit = Math.max(1, width - mLabelSpec.leftMargin * 2);
        entry.lableEntry.title = StringTexture.newInstance(entry.title, getTitleFontSize(),
                Config.TIMELINE_TITLE_COLOR, limit, false, true);
        entry.lableEntry.counter = StringTexture.newInstance(String.valueOf(entry.totalCount),
                getCountFontSize(), Config.TIMELINE_COUNT_COLOR, limit, false, true);
    }
}
