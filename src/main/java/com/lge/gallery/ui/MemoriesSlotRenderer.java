/*
 * Renders memory album slots as cover images cropped according to where the slot currently sits on
 * screen, with a filter texture drawn over each loaded cover and two text lines. renderSlot stores
 * the crop ratios in fields, and renderContent reads and may swap them during the same
 * super.renderSlot call. renderContent returns 2 while a fade-in runs, and renderLabel returns 2
 * when a title or date string is empty.
 */
package com.lge.gallery.ui;

import android.content.Context;
import android.content.res.Resources;

import com.lge.gallery.R;
import com.lge.gallery.data.MediaItem;

public class MemoriesSlotRenderer extends SpecificRatioSlotRenderer {

    /**
     * Drawn over each cover only after its content has loaded.
     */
    private final ResourceTexture mMemoriesAlbumFilter;
    private float mCropRatioX;
    private float mCropRatioY;
    /**
     * Never changed here, so it is passed to drawCroppedContent as 1.
     */
    private float mScaleUp = 1f;
    private boolean mIsRotated;

    /**
     * Supplies each slot rectangle, the scroll position and the viewport height that the crop
     * ratio is computed from.
     */
    private ScalableSquareSlotLayout mProvider;

    public MemoriesSlotRenderer(Context context, AlbumLabelMaker.LabelSpec labelSpec, ScalableSquareSlotLayout provider) {
        super(context, labelSpec);
        mMemoriesAlbumFilter = new ResourceTexture(context, R.drawable.memory_album_filter);

        mProvider = provider;
        
        Resources res = context.getResources();
        mCountFontSize = res.getDimensionPixelSize(R.dimen.camera_albumset_title_font_size);
        mTitleFontSize = res.getDimensionPixelSize(R.dimen.camera_albumset_count_font_size);
    }

    @Override
    public int renderSlot(GLCanvas canvas, int index, int pass, int width, int height,
            boolean placeholder, boolean focusing, boolean hovering) {

        // y is the slot centre in screen space, and ratio is its fraction of the viewport height.
        // For example, centre 900, scroll 500 and height 800 give y 400 and ratio 0.5. The ratio
        // is not clamped, so it can fall outside 0 to 1 near the edges.
        float y = mProvider.getSlotRect(index).centerY() - mProvider.getScrollPosition();
        float ratio = y / (float) mProvider.getHeight();

        mCropRatioX = 0.5f;
        mCropRatioY = ratio;
        // Reset on every slot, because renderContent may have swapped the ratios for a rotated
        // cover.
        mIsRotated = false;

        return super.renderSlot(canvas, index, pass, width, height, placeholder, focusing, hovering);
    }

    @Override
    protected int renderContent(GLCanvas canvas, AlbumSetSlidingWindow.AlbumSetEntry entry, int width, int height,
            int renderIndex) {

        if (entry.covers == null || width == 0 || height == 0 || entry.covers.length <= renderIndex) {
            return 0;
        }

        AlbumSetSlidingWindow.CoverEntry cover = entry.covers[renderIndex];
        if (cover == null || cover.item == null) {
            return 0;
        }

        MediaItem item = cover.item;
        int rotation = item.getRotation();
        // A rotation of 90 or 270 counts as rotated; 0 or 180 does not.
        mIsRotated = (rotation % 180 != 0);

        // A quarter-turn swaps the image axes, so the screen-position ratio moves to the x crop
        // and y is centred.
        if (mIsRotated) {
            mCropRatioX = mCropRatioY;
            mCropRatioY = 0.5f;
        }

        Texture content = checkContentTexture(cover.content);
        int complete = 0;

        // Until a texture exists, the wait-loading texture is drawn and the entry is flagged, so
        // the next loaded texture is swapped for a fade-in.
        if (content == null) {
            content = getWaitLoadingTexture();
            drawContent(canvas, content, width, height, rotation);
            entry.isWaitLoadingDisplayed = true;
            canvas.translate(0, 0, 0);
        } else {
            if (entry.isWaitLoadingDisplayed) {
                entry.isWaitLoadingDisplayed = false;
                // The fade-in texture is stored back on the cover, so later frames keep using it.
                content = getFadeInTexture(cover.bitmapTexture);
                cover.content = content;
            }

            if (content instanceof FadeInTexture) {
                if (((FadeInTexture) content).isAnimating()) {
                    complete = 2;
                }
            }

            drawCroppedContent(canvas, content, width, height, rotation, mCropRatioX, mCropRatioY, mScaleUp);
            mMemoriesAlbumFilter.draw(canvas, 0, 0, width, height);
        }

        return complete;
    }

    @Override
    protected int renderLabel(GLCanvas canvas, AlbumSetSlidingWindow.AlbumSetEntry entry,
            int width, int height, boolean placeholder) {

        if (entry == null) {
            return 0;
        }

        // Get the texture.
        AlbumLabelMaker.LabelSpec labelSpec = mLabelSpec;
        // Label textures are rebuilt when missing, marked changed, or built for a different width.
        Texture content = checkLabelTexture(entry.lableEntry.title);
        if (content == null || entry.isLableChanged || entry.labelWidth != width) {
            // An empty title or date skips building and drawing and returns 2. A null string does
            // not match this test.
            if("".equals(entry.title) || "".equals(entry.date)){
                return 2;
            }else{
                updateLabelTexture(entry, width, height);
                entry.isLableChanged = false;
                entry.labelWidth = width;
            }
        }

        // Draw the text.
        if ((entry.lableEntry.title != null) && (entry.lableEntry.counter != null)) {
            int x = labelSpec.leftMargin;
            // The date texture sits at the bottom above countOffset, and the title texture is
            // drawn directly above it.
            int y = height - entry.lableEntry.title.getHeight() - labelSpec.countOffset;

            drawForR2L(canvas, entry.lableEntry.title, x, y, width);

            y -= entry.lableEntry.counter.getHeight();
            drawForR2L(canvas, entry.lableEntry.counter, x, y, width);
        }

        return 0;
    }

    @Override
    protected void updateLabelTexture(AlbumSetSlidingWindow.AlbumSetEntry entry, int width, int height) {
        AlbumLabelMaker.LabelSpec s = mLabelSpec;
        // The counter texture holds the entry title and the title texture holds the date, each
        // limited to the width minus both side margins.
        entry.lableEntry.counter = StringTexture.newInstance(entry.title, mCountFontSize,
                s.titleColor, width - s.leftMargin * 2, false);
        entry.lableEntry.title = StringTexture.newInstance(entry.date, mTitleFontSize,
                s.countColor, width - s.leftMargin * 2, false);
    }
}
