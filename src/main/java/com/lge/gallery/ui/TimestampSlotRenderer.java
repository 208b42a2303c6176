/*
 * Draws each date group of the timestamp view onto a GL canvas: a label band with a title and an
 * optional photo/video count, then either one thumbnail per item in its own cell or a stack of
 * cover bands that fill the group. renderSlot picks the mode from the album's
 * isSupportedFocusingSubItem, and both paths go through renderContent. updateTexture swaps a
 * placeholder colour for a fade-in texture once a bitmap arrives. Geometry comes from the
 * TimestampSlotLayout passed in as the slot provider, and render methods return flags in which 2
 * asks for another frame while an animation runs.
 */
package com.lge.gallery.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;

import com.lge.gallery.R;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.Path;

public class TimestampSlotRenderer extends GridAlbumSetSlotRenderer {

    protected static final boolean ENABLE_FADEINTEXTURE = true;

    protected final ResourceTexture mDrmContentsIcon;
    private final ResourceTexture mLocation;
    private final ResourceTexture mBurstShot;

    /**
     * Source of label height, unit width, visibility and sub-slot geometry for every render path.
     */
    private TimestampSlotLayout mSlotProvider;

    private ColorTexture mWaitLoadingTexture;

    protected int mIndexFontSize;

    /**
     * Gates the counter text in both updateLabelTexture and renderLabel.
     */
    protected boolean mDisplayCount;
    /**
     * Maximum width of the title texture.
     */
    private int mLabelWidth;
    protected int mIconOffset;

    /**
     * Colour of the wait-loading texture and the starting colour of every fade-in texture, so a
     * loaded image fades in from the colour the placeholder showed.
     */
    private int mPlaceHolderColor;

    /**
     * Format patterns for the counter, chosen by singular or plural count and filled in with
     * String.format.
     */
    private String mSinglePhoto;
    private String mMultiplePhotos;
    private String mSingleVideo;
    private String mMultipleVideos;

    protected TimestampSlotRenderer(Context context, AlbumLabelMaker.LabelSpec labelSpec,
            ScalableSlotProvider slotProvider, boolean useDefaultPlaceHolder) {
        super(context, labelSpec);

        Resources res = context.getResources();

        // The cast throws ClassCastException unless the provider is a TimestampSlotLayout.
        mSlotProvider = (TimestampSlotLayout) slotProvider;
        // Light gray placeholder when the default one is requested, otherwise the background color.
        mPlaceHolderColor = (useDefaultPlaceHolder) ? 0xffeef0f3 : res.getColor(R.color.color_background);
        // One placeholder texture shared by every cover that is still loading.
        mWaitLoadingTexture = new ColorTexture(mPlaceHolderColor);

        mBurstShot = new ResourceTexture(context, R.drawable.ic_burstshot);
        mDrmContentsIcon = new ResourceTexture(context, R.drawable.ic_drm_contents);
        mLocation = new ResourceTexture(context, R.drawable.ic_geo_tag);

        mIconOffset = res.getDimensionPixelSize(R.dimen.lgalbumset_icon_offset);

        mSinglePhoto = res.getString(R.string.sp_Photo_single_item_NORMAL);
        mMultiplePhotos = res.getString(R.string.sp_Photo_multiple_items_NORMAL);
        mSingleVideo = res.getString(R.string.sp_Video_single_item_NORMAL);
        mMultipleVideos = res.getString(R.string.sp_Video_multiple_items_NORMAL);
        mLabelWidth = res.getDimensionPixelSize(R.dimen.timestamp_title_max_width);
        mIndexFontSize = res.getDimensionPixelSize(R.dimen.timestamp_title_font_size);
    }

    /**
     * Returns 0 without drawing when there is no data window, or when the entry or its album is
     * not loaded yet. The label is drawn first, then the body in per-item or group mode, and the
     * flags from both are combined.
     */
    @Override
    public int renderSlot(GLCanvas canvas, int index, int pass, int width, int height, boolean sizeChanged, boolean focused,
            boolean hovering) {
        int renderRequestFlags = 0;
        if (mDataWindow != null) {
            AlbumSetSlidingWindow.AlbumSetEntry entry = mDataWindow.get(index);
            if (entry == null || entry.album == null) return 0;
            renderRequestFlags |= renderLabel(canvas, entry, width, height, sizeChanged);
            if (entry.album.isSupportedFocusingSubItem()) {
                renderRequestFlags |= renderSlotEachSubSlot(canvas, entry, index, focused, hovering);
            } else {
                renderRequestFlags |= renderSlotGroupSlot(canvas, entry, index, width, height, focused, hovering);
            }
        }

        return renderRequestFlags;
    }

    /**
     * Per-item mode draws each cover in its sub-slot rectangle and skips those isInScreen rejects.
     * Sub-slot rectangles are measured from the top of the content area, so the translation adds
     * the label height. The hover frame goes only on the cover whose index matches
     * getSubSlotIndex.
     */
    private int renderSlotEachSubSlot(GLCanvas canvas, AlbumSetSlidingWindow.AlbumSetEntry entry, int index,
            boolean focused, boolean hovering) {
        int renderRequestFlags = 0;
        if (entry.covers == null) return renderRequestFlags;

        TimestampSlotLayout slotProvider = mSlotProvider;
        int labelHeight  = slotProvider.getLabelHeight();
        int n = entry.covers.length;

        for (int i = 0; i < n; i++) {

            if (slotProvider.isInScreen(index, i, 0, 0)) {
                Rect rect = slotProvider.getSubSlotRect(index, i);
                canvas.save();
                canvas.translate(rect.left, rect.top + labelHeight);
                renderRequestFlags |= renderContent(canvas, entry, rect.width(), rect.height(), i);
                if (slotProvider.getSubSlotIndex() == i && hovering) {
                    drawHoverFrame(canvas, rect.width(), rect.height());
                }
                canvas.restore();
            }

        }

        return renderRequestFlags;
    }

    /**
     * Group mode stacks covers top to bottom, each h tall, where h is the unit width times the
     * album's limited row count, and the last cover takes whatever height is left. E.g.
     * thumbnailHeight 1000, h 540 and two covers give 540 then 1000 - 540 = 460. y adds up every
     * band's height, including bands skipped as off screen, so later bands stay in place.
     */
    private int renderSlotGroupSlot(GLCanvas canvas, AlbumSetSlidingWindow.AlbumSetEntry entry, int index,
            int width, int height, boolean focused, boolean hovering) {

        int renderRequestFlags = 0;

        TimestampSlotLayout slotProvider = mSlotProvider;

        int labelHeight = slotProvider.getLabelHeight();
        int thumbnailHeight = height - labelHeight - slotProvider.getBottomOffset();

        int h = slotProvider.getUnitWidth() * entry.album.getGroupLimitedRowCount(slotProvider.isPortrait());

        int n = entry.coverCount;
        int y = 0;

        for (int i = 0; i < n; i++) {
            int hh = (i == n - 1) ? thumbnailHeight - h * i : h;

            if (slotProvider.isInScreen(index, i, hh, h)) {
                canvas.save();
                canvas.translate(0, labelHeight + y);
                renderRequestFlags |= renderContent(canvas, entry, width, hh, i);
                canvas.restore();
            }

            y = y + hh;
        }

        canvas.save();
        canvas.translate(0, labelHeight);
        // Hover frame around the whole group below the label.
        if (hovering) {
            drawHoverFrame(canvas, width, height - labelHeight);
        }
        canvas.restore();
        return renderRequestFlags;
    }

    /**
     * Draws one cover and returns 2 while its fade-in is animating. An index past the cover array
     * or a null cover draws nothing. In per-item mode drawing goes through renderSubSlot; in group
     * mode the band height is replaced by one that keeps the texture's aspect ratio once a real
     * image is shown.
     */
    @Override
    protected int renderContent(GLCanvas canvas, AlbumSetSlidingWindow.AlbumSetEntry entry, int width, int height, int coverIndex) {
        int renderRequestFlags = 0;
        if (entry.covers != null) {
            int n = entry.covers.length;
            if (n <= coverIndex) return 0;
            AlbumSetSlidingWindow.CoverEntry cover = entry.covers[coverIndex];
            if (cover == null) return 0;
            Texture content = updateTexture(entry, cover);

            if (entry.album.isSupportedFocusingSubItem()) {
                 renderSubSlot(canvas, content, entry, cover, width, height, coverIndex);
            } else {
                // Adjust the height to maintain the aspect ratio
                // of the original image.
                if ((content instanceof BitmapTexture)
                        || (ENABLE_FADEINTEXTURE && (content instanceof FadeInTexture))) {
                    int contentWidth = content.getWidth();
                    int contentHeight = content.getHeight();

                    if (contentWidth != 0) {
                        // E.g. width 1080 and a 400x300 texture give 1080 * 300 / 400 = 810; a
                        // texture width of zero keeps the band height.
                        height = width * contentHeight / contentWidth;
                    }
                }

                drawContent(canvas, content, width, height, 0);
            }

            // Request more frames while a fade-in animation is running.
            if (ENABLE_FADEINTEXTURE && (content instanceof FadeInTexture)) {
                FadeInTexture t = (FadeInTexture) content;
                if (t.isAnimating()) {
                    renderRequestFlags |= 2;
                }
            }
        }
        return renderRequestFlags;
    }

    /**
     * Until content exists, the shared placeholder is returned and the cover is marked. On the
     * first frame with content after that, the bitmap is wrapped in a fade-in texture and stored
     * in cover.content, and the mark is cleared, so the switch happens once per cover. In per-item
     * mode each fade starts on its own clock.
     */
    protected Texture updateTexture(AlbumSetSlidingWindow.AlbumSetEntry entry, AlbumSetSlidingWindow.CoverEntry cover) {
        Texture content = checkContentTexture(cover.content);
        if (content == null) {
            content = getWaitLoadingTexture();
            cover.isWaitLoadingDisplayed = true;
        } else if (ENABLE_FADEINTEXTURE && cover.isWaitLoadingDisplayed) {
            cover.isWaitLoadingDisplayed = false;
            // There are two cases:
            // (1) entry.drawStartTime == 0
            // In this case, we just start the animation.
            // (2) entry.drawStartTime != 0
            // In this case, the animation for one of the cover is already
            // started. In order to sync the animation, we need to use the
            // same start time.
            if (entry.album.isSupportedFocusingSubItem()) {
                content = getFadeInTexture(cover.bitmapTexture);
                cover.content = content;
            } else {
                if (entry.drawStartTime == 0) entry.drawStartTime = FadeInTexture.now();
                content = getFadeInTexture(cover.bitmapTexture, entry.drawStartTime);
                cover.content = content;
            }
        }
        return content;
    }

    /**
     * Draws the pressed frame, which is never expanded, and in selection mode a check box whose
     * centre state comes from isSelectingPath.
     */
    protected void renderSelection(GLCanvas canvas, Path path, int width, int height) {
        boolean pressed = isPressedPath(path);
        boolean selected = isSelectedPath(path);
        boolean expanded = false;

        drawFrame(canvas, width, height, pressed, expanded);

        if (inSelectionMode()) {
            boolean inCenter = isSelectingPath(path);
            drawSelectingCheckBox(canvas, width, height, selected, inCenter);
        }
    }

    /**
     * Rebuilds the label textures when none exist, when the entry is marked changed, or when the
     * slot width differs from the width they were built for. An empty title returns before the
     * rebuild and leaves the change mark set, so the check repeats on the next frame. Always
     * returns 0.
     */
    @Override
    protected int renderLabel(GLCanvas canvas, AlbumSetSlidingWindow.AlbumSetEntry entry, int width, int height,
            boolean sizeChanged) {

        StringTexture title = entry.lableEntry.title;
        Texture labelTexture = checkLabelTexture(title);
        if (labelTexture == null || entry.isLableChanged || entry.labelWidth != width) {
            if ("".equals(entry.title)) return 0;
            updateLabelTexture(entry, width, height);
            entry.isLableChanged = false;
            entry.labelWidth = width;
        }

        AlbumLabelMaker.LabelSpec s = mLabelSpec;
        title = entry.lableEntry.title;

        if (title != null) {
            // draw title
            int labelHeight = mSlotProvider.getLabelHeight();
            int x = s.leftMargin;
            // Centres the title vertically in the label band at the left margin; e.g. label 100
            // and text 40 give y 30.
            int y = (labelHeight - title.getHeight()) / 2;
            drawForR2L(canvas, title, x, y, width);
    
            if (mDisplayCount && entry.lableEntry.counter != null) {
                // draw photo and video count
                title = entry.lableEntry.counter;
                // Right-aligns the counter so its right edge sits one left margin inside the slot
                // width.
                x = width - s.leftMargin - title.getWidth();
                y = (labelHeight - title.getHeight()) / 2;
                drawForR2L(canvas, title, x, y, width);
            }
        }

        return 0;
    }

    /**
     * The title is drawn at mIndexFontSize and capped at mLabelWidth. The counter gets the width
     * left after the title and three left margins; e.g. slot 1080, margin 20 and a title 300 wide
     * give 1080 - (40 + 20 + 300) = 720. The photo count is the total minus the videos.
     */
    @Override
    protected void updateLabelTexture(AlbumSetSlidingWindow.AlbumSetEntry entry, int slotWidth, int slotHeight) {
        AlbumLabelMaker.LabelSpec s = mLabelSpec;

        int countWidth;

        countWidth = s.leftMargin * 2;

        String title = entry.title;
        entry.lableEntry.title = StringTexture.newInstance(title, mIndexFontSize, s.titleColor, mLabelWidth, true, true);

        if (mDisplayCount) {
            int videoCount = entry.videoCount;
            int photoCount = entry.totalCount - videoCount;

            String photoString, videoString;
            if (photoCount == 0) {
                photoString = "";
            } else {
                photoString = String.format((photoCount == 1) ? mSinglePhoto : mMultiplePhotos, photoCount);
            }

            if (videoCount == 0) {
                videoString = "";
            } else {
                videoString = String.format((videoCount == 1) ? mSingleVideo : mMultipleVideos, videoCount);
            }

            countWidth += s.leftMargin + entry.lableEntry.title.getWidth();
            int leftWidth = slotWidth - countWidth;
            // The space is added only when there is a photo string, so a videos-only group starts
            // with the video text.
            title = photoString + (photoCount == 0 ? "" : " ") + videoString;

            entry.lableEntry.counter = StringTexture.newInstance(title, s.countFontSize, s.countColor, leftWidth, false, true);
        }
    }

    @Override
    protected FadeInTexture getFadeInTexture(BasicTexture content) {
        return new FadeInTexture(mPlaceHolderColor, content);
    }

    /**
     * A startTime of 0 lets the texture start its own clock; otherwise it joins an animation
     * already begun at that time, which keeps covers in one group in step.
     */
    protected FadeInTexture getFadeInTexture(BasicTexture content, long startTime) {
        return (startTime == 0) ? new FadeInTexture(mPlaceHolderColor, content) : new FadeInTexture(mPlaceHolderColor, content, startTime);
    }

    @Override
    protected ColorTexture getWaitLoadingTexture() {
        return mWaitLoadingTexture;
    }

    /**
     * Picks icons from cover.flag bits: either of the two low bits shows the protected-content
     * icon, bit value 4 the location icon, and isBurstshot the burst icon. All are placed at
     * mIconOffset. Always returns 0.
     */
    protected int renderIcons(GLCanvas canvas, AlbumSetSlidingWindow.CoverEntry cover, int width, int height) {
        int posX = mIconOffset;
        final int f = cover.flag;
        ResourceTexture t = null;

        // Protected content icon.
        if ((f & 3) != 0) {
            t = mDrmContentsIcon;
        }

        if (t != null) {
            drawIcon(canvas, 36, posX, width, height, t);
        }

        // Location icon.
        if ((f & 4) != 0) {
            drawIcon(canvas, 12, posX, width, height, mLocation);
        }

        t = (cover.isBurstshot) ? mBurstShot : null;
        if (t != null) {
            drawIcon(canvas, 33, posX, width, height, t);
        }

        return 0;
    }

    /**
     * Per-item drawing for a cover that has a media item; covers without one draw nothing. Content
     * is drawn with the item's rotation inside a saved canvas state, and the selection animation
     * is applied when the item is hovered, or selected in selection mode. Overlay and icons are
     * skipped for a clean slot.
     */
    private int renderSubSlot(GLCanvas canvas, Texture content, AlbumSetSlidingWindow.AlbumSetEntry entry,
            AlbumSetSlidingWindow.CoverEntry cover, int width, int height, int coverIndex) {
        int renderRequestFlags = 0;
        if (cover.item != null) {
            MediaItem item = cover.item;
            Path path = item.getPath();
            boolean inSelectionMode = inSelectionMode();
            boolean isItemSelected = inSelectionMode && isSelectedPath(path);

            boolean isHoverPath = isSelectingPath(path);

            canvas.save(4);
            if (isHoverPath || isItemSelected) {
                applySelectionAnimation(canvas, width, height, isHoverPath);
            }

            drawContent(canvas, content, width, height, item.getRotation());

            if (!isCleanSlot()) {
                renderOverlay(canvas, entry, width, height, coverIndex);
                renderIcons(canvas, cover, width, height);
            }

            // Restored before renderSelection, so the frame and check box are drawn outside the
            // saved state used for content, overlay and icons.
            canvas.restore();

            // Keep rendering while the selection animation runs.
            if (isHoverPath) {
                renderRequestFlags |= 2;
            }
            renderSelection(canvas, item.getPath(), width, height);
        }
        return renderRequestFlags;
    }
}
