/*
 * Draws each album slot of an album-set grid from the entry that an AlbumSetSlidingWindow holds
 * for the slot index. renderSlot checks the selection state for the album path and applies the
 * selection animation inside a saved canvas state. It then draws the first cover through
 * renderContent and, unless the slot is clean, the overlay, the label band, the title and count
 * (renderLabel) and the source icon, before restoring the canvas and drawing the frame, check box,
 * focus and hover marks. Each step returns flag bits that are ORed together, and RENDER_MORE_FRAME
 * keeps the slot view redrawing while an animation runs. Until setDataWindow is called every slot
 * shows the wait-loading placeholder.
 */
package com.lge.gallery.ui;

import android.content.Context;
import android.util.SparseArray;

import com.lge.gallery.R;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;

/**
 * Draws the albums of an album-set grid from an album-set sliding window: the first cover, its
 * overlays, the album's source icon, the title and item count over a fading band at the bottom,
 * and the selection look of the album.
 */
public class GridAlbumSetSlotRenderer extends AbstractSlotRenderer {
    /** Flag value asking the slot view for another frame. */
    protected static final int RENDER_MORE_FRAME = 2;

    /** Media type of a video. */
    private static final int MEDIA_TYPE_VIDEO = 4;

    protected final Context mContext;
    protected final AlbumLabelMaker.LabelSpec mLabelSpec;
    protected AlbumSetSlidingWindow mDataWindow;

    /**
     * Source icons cached by album source type, filled lazily in renderSlot and shared by all
     * albums of the same type.
     */
    private final SparseArray<ResourceTexture> mCoverIcons = new SparseArray<ResourceTexture>();

    public GridAlbumSetSlotRenderer(Context context, AlbumLabelMaker.LabelSpec labelSpec) {
        super(context);
        mContext = context;
        mLabelSpec = labelSpec;
        // mIconOffset is inherited and used by drawIcon as the inset of the source icon from the
        // slot's top end corner.
        mIconOffset = context.getResources().getDimensionPixelSize(R.dimen.lgalbumset_icon_offset);
    }

    public void setDataWindow(AlbumSetSlidingWindow window) {
        mDataWindow = window;
    }

    /**
     * For renderers that animate the parts of a slot; a grid slot is animated as a whole by its
     * slot view.
     */
    public void setSlotAnimation(SlotView.SlotAnimation slotAnimation) {
    }

    @Override
    public void onSlotSizeChanged(int width, int height) {
    }

    @Override
    public int renderSlot(GLCanvas canvas, int index, int pass, int width, int height,
            boolean needToLoad, boolean isFocus, boolean isHovered) {
        // Reads the field once so the null check and the get below use the same window.
        AlbumSetSlidingWindow window = mDataWindow;
        AlbumSetSlidingWindow.AlbumSetEntry entry = (window == null) ? null : window.get(index);
        // An index outside the window or an album not loaded yet gets the placeholder and no
        // further drawing, so no flags are returned.
        if (entry == null || entry.album == null) {
            getWaitLoadingTexture().draw(canvas, 0, 0, width, height);
            return 0;
        }

        int flags = 0;
        MediaSet album = entry.album;
        Path path = album.getPath();
        boolean inSelectionMode = inSelectionMode();
        // A path only counts as selected while selection mode is on, but selecting is checked
        // regardless, so a selecting animation still plays outside selection mode.
        boolean selected = inSelectionMode && isSelectedPath(path);
        boolean selecting = isSelectingPath(path);

        // Everything drawn until the matching restore is affected by the selection animation's
        // canvas changes.
        canvas.save(4);
        if (selected || selecting) {
            applySelectionAnimation(canvas, width, height, selecting);
        }
        flags |= renderContent(canvas, entry, width, height, 0);
        // A clean slot shows only the cover: no overlay, label band, text or source icon.
        if (!isCleanSlot()) {
            flags |= renderOverlay(canvas, entry, width, height, 0);
            drawLableBackground(canvas, width, height);
            flags |= renderLabel(canvas, entry, width, height, needToLoad);
            int type = album.getSourceType();
            // indexOfKey is used rather than a null get, so a type whose getCoverIcon returned
            // null is stored once and not asked again on every frame.
            if (mCoverIcons.indexOfKey(type) < 0) {
                mCoverIcons.put(type, album.getCoverIcon(mContext));
            }
            // Looked up through the overridable getCoverIcon, which here ignores path and returns
            // the cached icon; null means no icon is drawn.
            ResourceTexture icon = getCoverIcon(type, path);
            if (icon != null) {
                drawIcon(canvas, ICON_ALIGN_END | ICON_ALIGN_TOP, mIconOffset, width, height,
                        icon);
            }
        }
        // Restores before the frame and marks so these are drawn at the slot's normal size and
        // place, not transformed by the selection animation.
        canvas.restore();

        // While the selecting animation runs the slot view must keep drawing frames or the
        // animation would stop midway.
        if (selecting) {
            flags |= RENDER_MORE_FRAME;
        }
        drawFrame(canvas, width, height, isPressedPath(path), false);
        if (inSelectionMode) {
            drawSelectingCheckBox(canvas, width, height, selected, selecting);
        }
        if (isFocus) {
            drawFocusedFrame(canvas, width, height);
        }
        if (isHovered) {
            drawHoverFrame(canvas, width, height);
        }
        return flags;
    }

    /**
     * Icon of the source the album comes from, or null for local albums.
     */
    protected ResourceTexture getCoverIcon(int type, Path path) {
        return mCoverIcons.get(type);
    }

    /**
     * Group titles stay in the slots: a plain grid draws no overlay title.
     */
    @Override
    public int renderTitle(GLCanvas canvas, int index, int pass, int width, int height,
            boolean needToLoad, boolean isFocus, boolean isHovered) {
        return 0;
    }

    /**
     * Draws cover renderIndex cropped to the slot: a placeholder until its thumbnail is loaded,
     * then the thumbnail fading in over it.
     */
    protected int renderContent(GLCanvas canvas, AlbumSetSlidingWindow.AlbumSetEntry entry,
            int width, int height, int renderIndex) {
        AlbumSetSlidingWindow.CoverEntry[] covers = entry.covers;
        AlbumSetSlidingWindow.CoverEntry cover =
                (covers == null || covers.length <= renderIndex) ? null : covers[renderIndex];
        // A missing covers array or one shorter than renderIndex is treated like a thumbnail that
        // has not loaded yet.
        Texture content = (cover == null) ? null : checkContentTexture(cover.content);
        if (content == null) {
            // Records that the placeholder was on screen, so the thumbnail fades in when it
            // arrives instead of popping in.
            entry.isWaitLoadingDisplayed = true;
            getWaitLoadingTexture().draw(canvas, 0, 0, width, height);
            return 0;
        }
        // The swap happens once: the flag is cleared and the fade-in texture is stored in
        // cover.content, so later frames reuse it instead of restarting the fade; a thumbnail
        // ready before any placeholder was shown is drawn directly with no fade.
        if (entry.isWaitLoadingDisplayed && cover.bitmapTexture != null) {
            entry.isWaitLoadingDisplayed = false;
            content = getFadeInTexture(cover.bitmapTexture);
            cover.content = content;
        }
        drawCroppedContent(canvas, content, width, height, cover.rotation);
        // Asks for another frame only while the fade-in is still animating.
        return (content instanceof FadeInTexture && ((FadeInTexture) content).isAnimating())
                ? RENDER_MORE_FRAME : 0;
    }

    protected int renderOverlay(GLCanvas canvas, AlbumSetSlidingWindow.AlbumSetEntry entry,
            int width, int height, int renderIndex) {
        AlbumSetSlidingWindow.CoverEntry[] covers = entry.covers;
        // Overlays apply only to an existing cover at renderIndex; this method never requests more
        // frames.
        if (covers == null || covers.length <= renderIndex || covers[renderIndex] == null) {
            return 0;
        }
        MediaItem item = covers[renderIndex].item;
        if (item != null && item.getMediaType() == MEDIA_TYPE_VIDEO) {
            drawVideoOverlay(canvas, width, height);
        }
        return 0;
    }

    /**
     * Draws the title and, under it, the item count, rebuilding their textures when the entry or
     * the slot width changed.
     */
    protected int renderLabel(GLCanvas canvas, AlbumSetSlidingWindow.AlbumSetEntry entry,
            int width, int height, boolean needToLoad) {
        AlbumSetSlidingWindow.LabelEntry label = entry.lableEntry;
        // Textures are rebuilt when the title texture is missing, the entry says its label
        // changed, the slot width differs from the width the textures were made for, or the caller
        // asks for loading.
        if (checkLabelTexture(label.title) == null || entry.isLableChanged
                || entry.labelWidth != width || needToLoad) {
            // With no title yet nothing is rebuilt or drawn, and labelWidth stays stale, so the
            // rebuild is retried on a later frame.
            if (entry.title == null) return 0;
            updateLabelTexture(entry, width, height);
            entry.isLableChanged = false;
            entry.labelWidth = width;
        }
        AlbumLabelMaker.LabelSpec s = mLabelSpec;
        // Text is stacked upward from the bottom: with height 200, titleOffset 10, a counter 20
        // high and a title 30 high, the counter is drawn at y 170 and the title at y 140.
        int y = height - s.titleOffset;
        if (label.counter != null) {
            y -= label.counter.getHeight();
            drawForR2L(canvas, label.counter, s.leftMargin, y, width);
        }
        if (label.title != null) {
            y -= label.title.getHeight();
            drawForR2L(canvas, label.title, s.leftMargin, y, width);
        }
        return 0;
    }

    protected void updateLabelTexture(AlbumSetSlidingWindow.AlbumSetEntry entry, int width,
            int height) {
        AlbumLabelMaker.LabelSpec s = mLabelSpec;
        // Both texts get the slot width less a margin on each side: a width of 300 with leftMargin
        // 12 leaves 276 pixels.
        int limit = width - s.leftMargin * 2;
        entry.lableEntry.title = StringTexture.newInstance(entry.title, getTitleFontSize(),
                s.titleColor, limit, true);
        entry.lableEntry.counter = StringTexture.newInstance(String.valueOf(entry.totalCount),
                getCountFontSize(), s.countColor, limit, false);
    }

    protected int getTitleFontSize() {
        return mLabelSpec.titleFontSize;
    }

    protected int getCountFontSize() {
        return mLabelSpec.countFontSize;
    }

    @Override
    public BasicTexture getTexture(int index) {
        AlbumSetSlidingWindow.CoverEntry cover = getFirstCover(index);
        return cover == null ? null : cover.bitmapTexture;
    }

    @Override
    public int getRotation(int index) {
        AlbumSetSlidingWindow.CoverEntry cover = getFirstCover(index);
        return cover == null ? 0 : cover.rotation;
    }

    /**
     * Shared by getTexture and getRotation; returns null for a missing window, entry or covers
     * array, or an empty one.
     */
    private AlbumSetSlidingWindow.CoverEntry getFirstCover(int index) {
        AlbumSetSlidingWindow.AlbumSetEntry entry = mDataWindow == null ? null
                : mDataWindow.get(index);
        return (entry == null || entry.covers == null || entry.covers.length == 0) ? null
                : entry.covers[0];
    }
}
