/*
 * Draws each item slot of an album grid from the entry that an AlbumSlidingWindow holds for the
 * slot index. renderSlot picks the entry and applies the selection animation inside a saved canvas
 * state. It then draws the content, either directly or through an active TransitionManager that
 * calls back renderTransitionContent, followed by the overlays and icons. After restoring the
 * canvas it draws the frame, check box, focus and hover marks. Each step returns flag bits that
 * are ORed together, and RENDER_MORE_FRAME asks the slot view to keep redrawing while a fade-in or
 * selection animation runs. Until setDataWindow is called every slot shows the placeholder.
 */
package com.lge.gallery.ui;

import android.content.Context;

import com.lge.gallery.R;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.Path;

/**
 * Draws the items of an album grid from an album sliding window: the thumbnail, fading in once
 * loaded, the video and camera mode overlays, the DRM and location icons, and the selection look.
 */
public class GridAlbumSlotRenderer extends AbstractSlotRenderer implements TransitionRender {
    /** Flag value asking the slot view for another frame. */
    protected static final int RENDER_MORE_FRAME = 2;

    /** Media type of a video. */
    private static final int MEDIA_TYPE_VIDEO = 4;

    /**
     * Icons drawn by renderIcons when an entry carries the DRM or location flag.
     */
    protected final ResourceTexture mDrmContentsIcon;
    protected final ResourceTexture mLocation;

    protected AlbumSlidingWindow mDataWindow;
    protected int mSlotHeight;

    public GridAlbumSlotRenderer(Context context) {
        super(context);
        mDrmContentsIcon = new ResourceTexture(context, R.drawable.ic_drm_contents);
        mLocation = new ResourceTexture(context, R.drawable.ic_geo_tag);
        // mIconOffset is inherited and is the inset drawIcon uses for both bottom icons.
        mIconOffset = context.getResources().getDimensionPixelSize(R.dimen.lgalbumset_icon_offset);
    }

    public void setDataWindow(AlbumSlidingWindow window) {
        mDataWindow = window;
    }

    @Override
    public void onSlotSizeChanged(int width, int height) {
        // Keeps the slot height given by the slot view; the width is not stored.
        mSlotHeight = height;
    }

    @Override
    public int renderSlot(GLCanvas canvas, int index, int pass, int width, int height,
            boolean needToLoad, boolean isFocus, boolean isHovered) {
        AlbumSlidingWindow window = mDataWindow;
        AlbumSlidingWindow.AlbumEntry entry = (window == null) ? null : window.get(index);
        // A slot whose entry or item is not loaded gets the placeholder only, with no overlays,
        // marks or flags.
        if (entry == null || entry.item == null) {
            getWaitLoadingTexture().draw(canvas, 0, 0, width, height);
            return 0;
        }

        int flags = 0;
        Path path = entry.item.getPath();
        boolean inSelectionMode = inSelectionMode();
        // Selected needs selection mode; selecting is checked either way so its animation can
        // play.
        boolean selected = inSelectionMode && isSelectedPath(path);
        boolean selecting = isSelectingPath(path);

        // The selection animation's canvas changes apply to the content, overlays and icons until
        // the restore below.
        canvas.save(4);
        if (selected || selecting) {
            applySelectionAnimation(canvas, width, height, selecting);
        }
        TransitionManager transition = mTransitionManager;
        // While a transition is active it draws the content itself, passing this renderer so it
        // can call renderTransitionContent for the item.
        if (transition != null && transition.isActive()) {
            flags |= transition.applyTransition(canvas, index, 0, pass, width, height, entry, this);
        } else {
            flags |= renderContent(canvas, entry, width, height);
        }
        // A clean slot skips the overlays and icons but still gets the frame and marks.
        if (!isCleanSlot()) {
            flags |= renderOverlay(canvas, entry, width, height);
            flags |= renderIcons(canvas, entry, width, height);
        }
        // Frame, check box, focus and hover are drawn after the restore, so the selection
        // animation does not move them.
        canvas.restore();

        // Keeps frames coming until the selecting animation ends.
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

    @Override
    public int renderTitle(GLCanvas canvas, int index, int pass, int width, int height,
            boolean needToLoad, boolean isFocus, boolean isHovered) {
        return 0;
    }

    protected int renderContent(GLCanvas canvas, AlbumSlidingWindow.AlbumEntry entry,
            int width, int height) {
        // Content is chosen before drawing so the placeholder-to-fade swap happens on the frame
        // the thumbnail first becomes available.
        Texture content = setContentandEntry(entry, checkContentTexture(entry.content));
        drawContent(canvas, content, width, height, entry.rotation);
        return needToMoreRender(content);
    }

    /**
     * The texture to draw for entry: a placeholder until the thumbnail is loaded, then the
     * thumbnail fading in, once, over the placeholder.
     */
    protected Texture setContentandEntry(AlbumSlidingWindow.AlbumEntry entry, Texture content) {
        if (content == null) {
            entry.isWaitLoadingDisplayed = true;
            return getWaitLoadingTexture();
        }
        // The fade-in happens once: clearing the flag and storing it in entry.content makes later
        // frames reuse the same texture; a thumbnail ready before the placeholder was ever shown
        // is drawn directly.
        if (entry.isWaitLoadingDisplayed && entry.bitmapTexture != null) {
            entry.isWaitLoadingDisplayed = false;
            content = getFadeInTexture(entry.bitmapTexture);
            entry.content = content;
        }
        return content;
    }

    protected int needToMoreRender(Texture content) {
        // Returns RENDER_MORE_FRAME only while a fade-in is still running, otherwise 0.
        return (content instanceof FadeInTexture && ((FadeInTexture) content).isAnimating())
                ? RENDER_MORE_FRAME : 0;
    }

    protected int renderOverlay(GLCanvas canvas, AlbumSlidingWindow.AlbumEntry entry,
            int width, int height) {
        MediaItem item = entry.item;
        // Videos get the video overlay; other items get the camera mode overlay unless they are
        // burst shots, which get no overlay here.
        if (item.getMediaType() == MEDIA_TYPE_VIDEO) {
            drawVideoOverlay(canvas, width, height);
        } else if (!entry.isBurstshot) {
            drawCameraModeOverlay(canvas, item, width, height);
        }
        return 0;
    }

    protected int renderIcons(GLCanvas canvas, AlbumSlidingWindow.AlbumEntry entry,
            int width, int height) {
        // The flag bits come from AlbumSetSlidingWindow; DRM goes to the bottom end corner and
        // location to the bottom start corner, so both can show at once.
        if ((entry.flag & AlbumSetSlidingWindow.FLAG_DRM) != 0) {
            drawIcon(canvas, ICON_ALIGN_END | ICON_ALIGN_BOTTOM, mIconOffset, width, height,
                    mDrmContentsIcon);
        }
        if ((entry.flag & AlbumSetSlidingWindow.FLAG_LOCATION) != 0) {
            drawIcon(canvas, ICON_ALIGN_START | ICON_ALIGN_BOTTOM, mIconOffset, width, height,
                    mLocation);
        }
        return 0;
    }

    @Override
    public int renderTransitionContent(GLCanvas canvas, AlbumSlidingWindow.AlbumEntry entry,
            int width, int height) {
        // Called back by the TransitionManager so a transition draws the same content, with the
        // same fade-in handling, as a normal frame.
        return renderContent(canvas, entry, width, height);
    }

    @Override
    public int renderTransitionContent(GLCanvas canvas, AlbumSetSlidingWindow.AlbumSetEntry entry,
            int width, int height, int subIndex) {
        // Album-set entries never appear in this grid, so this overload draws nothing.
        return 0;
    }

    @Override
    public BasicTexture getTexture(int index) {
        // Gives the loaded bitmap, or null when the window, entry or bitmap is missing.
        AlbumSlidingWindow.AlbumEntry entry = mDataWindow == null ? null : mDataWindow.get(index);
        return entry == null ? null : entry.bitmapTexture;
    }

    @Override
    public int getRotation(int index) {
        AlbumSlidingWindow.AlbumEntry entry = mDataWindow == null ? null : mDataWindow.get(index);
        return entry == null ? 0 : entry.rotation;
    }
}
