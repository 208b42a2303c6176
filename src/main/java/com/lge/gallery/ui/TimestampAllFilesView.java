/*
 * Album grid view that paints a date header above the slots, showing the date of the item at the
 * view's top-left point. It also scrolls a remembered hint slot into place once slots exist. The
 * header texture is rebuilt only when that item's date differs from the cached mIndexerDateTime,
 * and resetTopOverlayTitle zeroes the cache to force a rebuild. setHintIndex stores the slot,
 * offset and centring mode. The scroll then happens at once, or when setSlotCount next reports a
 * non-empty grid, after which the hint is cleared.
 */
package com.lge.gallery.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.common.Utils;
import com.lge.gallery.sys.LanguageHelper;
import com.lge.gallery.util.GalleryDateUtils;

public class TimestampAllFilesView extends AlbumView {

    /**
     * -1 means no hint is pending; setSlotCount consumes the hint and sets it back to -1.
     */
    private int mHintIndex = -1;
    private int mHintOffset = 0;
    private StringTexture mIndexer;
    /**
     * Date of the texture held in mIndexer; zero after resetTopOverlayTitle, which forces a
     * rebuild on the next draw.
     */
    private long mIndexerDateTime;

    private int mIndexMaxWidth;
    private int mIndexFontSize;
    private boolean mHintFocusToCenterY;
    private boolean mR2L;

    public TimestampAllFilesView(GalleryActivity activity,
            SlotLayoutSpec spec, ScalableSlotProvider slotProvider,
            int cacheThumbSize) {
        super(activity, spec, cacheThumbSize, slotProvider, null);
        Resources r = activity.getResources();
        mIndexMaxWidth = r.getDimensionPixelSize(R.dimen.timestamp_title_max_width);
        mIndexFontSize = r.getDimensionPixelSize(R.dimen.timestamp_title_font_size);
        mR2L = LanguageHelper
                .getLanguageDirection() == 2;
    }

    @Override
    protected int renderTopOverlayTitle(GLCanvas canvas, int index, int pass, boolean paperActive,
            boolean sizeChanged) {
        // No header is drawn for an empty grid; the method returns 0 in both cases.
        if (mSlotProvider.getSlotCount() > 0) {
            canvas.save(4);
            canvas.translate(0, -mSlotProvider.getStartOffset());
            renderTopOverlayTitle(canvas);
            canvas.restore();
        }
        return 0;
    }

    @Override
    public void renderTopOverlayTitle(GLCanvas canvas) {
        int y = mSlotProvider.getStartOffset() - mTopOverlayTitleHeight;
        int width = getWidth();

        canvas.fillRect(0, y, width, mTopOverlayTitleHeight,
                mTopOverlayTitleBackgroundColor);
        Config.Timestamp config = Config.Timestamp.get((Context) mActivity);
        AlbumLabelMaker.LabelSpec spec = config.labelSpec;

        int leftMargin = spec.leftMargin;

        // The slot at point (0,0) supplies the date. With no slot or no loaded item, the previous
        // texture stays and another frame is requested.
        int index = getSlotIndexByPosition(0, 0);
        AlbumSlidingWindow.AlbumEntry entry = index != -1 ? get(index) : null;
        if (entry != null && entry.item != null) {
            long dateInMs = entry.item.getDateInMs();
            // The label texture is rebuilt only on a date change, so a new texture is not created
            // every frame.
            if (mIndexerDateTime != dateInMs) {
                String startDate = GalleryDateUtils
                        .formatDateTime(mActivity.getAndroidContext(), entry.item.getDateInMs(),
                                524292);
                mIndexer = StringTexture.newInstance(startDate,
                        mIndexFontSize, spec.titleColor, mIndexMaxWidth, true,
                        true);
                mIndexerDateTime = dateInMs;
            }
        } else {
            invalidate();
        }
        if (mIndexer != null) {
            // In right-to-left layouts the label is right-aligned with the same margin; vertically
            // it is centred in the header strip.
            int x = mR2L ? width - leftMargin - mIndexer.getWidth() : leftMargin;
            y += (mTopOverlayTitleHeight - mIndexer.getHeight()) / 2;
            mIndexer.draw(canvas, x, y);
        }
    }

    @Override
    public void resetTopOverlayTitle() {
        mIndexerDateTime = 0;
    }

    /**
     * Shorthand that centres the hint slot vertically rather than aligning its top.
     */
    public void setHintIndex(int index, int overlayHeight, boolean needMove) {
        setHintIndex(index, overlayHeight, true, needMove);
    }
    
    public void setHintIndex(int index, int overlayHeight, boolean positionToCenterY,boolean needMove) {
        mHintIndex = index;
        mHintOffset = overlayHeight;
        mHintFocusToCenterY = positionToCenterY;
        // Without needMove the hint waits for setSlotCount, which applies it once slots exist.
        if (needMove) {
            setHintPositionToCenter();
        }
    }

    public void setHintPositionToCenter() {
        ScalableSlotProvider slotProvider = mSlotProvider;

        // The target is the slot's centre or top, moved up by the overlay offset and down by the
        // header height. Example: centre 1500, offset 300 and header 100 give 1300, which is then
        // clamped to the range 0 to the scroll limit.
        Rect prect = getSlotRect(mHintIndex);
        int requestPosition = mHintFocusToCenterY ? prect.centerY() : prect.top;
        requestPosition = requestPosition - mHintOffset
                + mTopOverlayTitleHeight;
        requestPosition = Utils
                .clamp(requestPosition, 0, getScrollLimit());
        slotProvider.setScrollPosition(requestPosition);
        // The visible range is refreshed right after scrolling so slots at the new position load,
        // and the listener then gets the final position.
        updateVisibleRange(getVisibleStart(), getVisibleEnd());
        if (mListener != null) {
            mListener.onSetScrollPosition(requestPosition);
        }
    }

    @Override
    public boolean setSlotCount(int slotCount) {
        boolean result = super.setSlotCount(slotCount);
        // An empty count keeps the hint pending. Otherwise the hint is applied once and cleared,
        // so later count changes do not scroll again.
        if (slotCount > 0) {
            if (mHintIndex != -1) {
                setHintPositionToCenter();
                mHintIndex = -1;
            }
        }
        return result;
    }

}
