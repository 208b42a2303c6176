/*
 * Draws memory album slots on a GL canvas. For albums that support focusing sub-items, each cover
 * is drawn in its own sub-rect from MemoriesAlbumSlotLayout, and only while the layout reports it
 * on screen. Such a cover gets selection, live thumbnails, overlays and focus or hover frames;
 * other albums are drawn as stacked horizontal bands. The slot label combines the album name with
 * the activity string of the first on-screen memories item. The same sub-rects feed transition
 * items, and renderTransitionContent draws cover content during transitions. Render methods return
 * OR-ed flags, with 2 added while a cover is pressed or its texture is fading in.
 */
package com.lge.gallery.ui;

import android.content.Context;
import android.graphics.Rect;

import com.lge.gallery.LGConfig;
import com.lge.gallery.data.IMemoriesMediaItem;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;

public class MemoriesAlbumSlotRenderer extends TimestampSlotRenderer
        implements TransitionRender {
    private static final String TAG = "MemoriesAlbumSlotRenderer";

    private MemoriesAlbumSlotLayout mMemoriesSlotProvider;
    private SlotView.SlotAnimation mSlotAnimation;

    public MemoriesAlbumSlotRenderer(Context context,
            AlbumLabelMaker.LabelSpec spec, ScalableSlotProvider provider) {
        super(context, spec, provider, true);
        // The provider must be a MemoriesAlbumSlotLayout; any other type makes this cast throw
        // ClassCastException.
        mMemoriesSlotProvider = (MemoriesAlbumSlotLayout) provider;

        mDisplayCount = true;
    }

    /**
     * A missing entry or a zero-sized slot yields no flags and draws nothing, not even the label.
     */
    @Override
    public int renderSlot(GLCanvas canvas, int index, int pass, int width, int height, boolean wantsLabel,
            boolean isFocus, boolean isHovor) {
        int flags = 0;
        final AlbumSetSlidingWindow.AlbumSetEntry entry = getEntryFromDataWindow(index);
        if (entry == null || width == 0 || height == 0) {
            return flags;
        }

        MemoriesAlbumSlotLayout provider = mMemoriesSlotProvider;
        if (entry.album.isSupportedFocusingSubItem()) {
            if (entry.covers == null) {
                return flags;
            }
            boolean needLabel = true;
            final int count = entry.covers.length;
            for (int i = 0; i < count; i++) {
                // Covers outside the screen are neither drawn nor used for the label.
                if (!provider.isInScreen(index, i)) {
                    continue;
                }
                if (needLabel) {
                    // Label text is refreshed from on-screen covers until one leaves the entry
                    // with a non-empty title; later covers don't touch it.
                    entry.isLableChanged = updateLabelIfNeeded(entry, index, i);
                    if (entry.title != null && entry.title.length() > 0) {
                        needLabel = false;
                    }
                }

                flags |= renderSubItem(canvas, index, i, pass, entry, isFocus, isHovor);
            }

            // When no on-screen cover produced a title, cover 0 is tried so the label isn't left
            // stale.
            if (needLabel) {
                entry.isLableChanged = updateLabelIfNeeded(entry, index, 0);
            }
        } else {
            // Albums without focusable sub-items draw their covers as bands below the label, with
            // one frame around the whole slot.
            int labelSize = provider.getLabelHeight();
            flags = renderContent(canvas, index, width, height, flags, entry, provider, labelSize, entry.album);
            drawFocusFrame(canvas, width, height, isHovor, isFocus);
        }
        // Both branches end by drawing the label over the slot.
        flags |= renderLabel(canvas, entry, width, height, wantsLabel);

        return flags;
    }

    /**
     * Translates to the sub-rect, pushed down by the label height, then draws the cover. An active
     * transition manager takes over drawing. Otherwise live thumbnails are used only when the
     * helper isn't paused and the cell is fully on screen. Focus and hover frames appear only on
     * the sub index the provider reports for keypad or hover. The closing restore balances the
     * save.
     */
    private int renderSubItem(GLCanvas canvas, int slotIndex, int subIndex,
            int pass, AlbumSetSlidingWindow.AlbumSetEntry entry, boolean isFocus, boolean isHovor) {
        int flags = 0;
        MemoriesAlbumSlotLayout provider = mMemoriesSlotProvider;
        int labelSize = provider.getLabelHeight();

        Rect r = provider.getSubSlotRect(slotIndex, subIndex);
        canvas.save(4);
        canvas.translate(r.left, r.top + labelSize);

        if ((mSlotAnimation != null) && mSlotAnimation.isActive()) {
            mSlotAnimation.apply(canvas, slotIndex, r);
        }

        if (mTransitionManager != null && mTransitionManager.isActive()) {
            flags |= mTransitionManager.applyTransition(canvas, slotIndex, subIndex, pass,
                    r.width(), r.height(), entry, provider.isFullInScreen(slotIndex, subIndex), this);
        } else {
            if (mLiveThumbHelper != null && !mLiveThumbHelper.isPaused() &&
                    provider.isFullInScreen(slotIndex, subIndex)) {
                flags |= renderContent(canvas, entry, slotIndex, r.width(), r.height(), subIndex);
            } else {
                flags |= renderContent(canvas, entry, r.width(), r.height(), subIndex);
            }
        }

        drawFocusFrame(canvas, r.width(), r.height(), isHovor && provider.getHoverSubIndex() == subIndex,
                isFocus && provider.getKeypadSubIndex() == subIndex);
        canvas.restore();
        return flags;
    }

    private void drawFocusFrame(GLCanvas canvas, int width, int height, boolean isHovor, boolean isFocus) {
        if (isFocus) {
            drawFocusedFrame(canvas, width, height);
        }
        if (isHovor) {
            drawHoverFrame(canvas, width, height);
        }
    }

    /**
     * The content area is the height minus label and bottom offset. Each band is the unit width
     * times the album's group row count, and the last band takes what remains: 900 of content with
     * 400-high bands and 3 covers gives 400, 400 and 100. currentTop advances even for bands
     * skipped as off screen, so later bands keep their place.
     */
    private int renderContent(GLCanvas canvas, int index, int width, int height,
            int flags, AlbumSetSlidingWindow.AlbumSetEntry entry, TimestampSlotLayout provider,
            int labelSize, MediaSet album) {
        // calculate area to draw content
        final int contentBottomHeight = provider.getBottomOffset();
        int contentAreaHeight = height - labelSize - contentBottomHeight;

        int groupItemHeight = provider.getUnitWidth() *
                album.getGroupLimitedRowCount(provider.isPortrait());
        final int count = entry.coverCount;
        int currentTop = 0;
        for (int i = 0; i < count; ++i) {
            final int rh = (i == count - 1) ? contentAreaHeight - groupItemHeight * i : groupItemHeight;
            if (provider.isInScreen(index, i, rh, groupItemHeight)) {
                canvas.save();
                canvas.translate(0, labelSize + currentTop);
                flags |= renderContent(canvas, entry, width, rh, i);
                canvas.restore();
            }
            currentTop += rh;
        }
        return flags;
    }

    /**
     * Null when the data window, the entry or its album is missing, so callers may use entry.album
     * freely.
     */
    private AlbumSetSlidingWindow.AlbumSetEntry getEntryFromDataWindow(int index) {
        final AlbumSetSlidingWindow.AlbumSetEntry entry = (mDataWindow == null) ? null : mDataWindow.get(index);
        if (entry == null || entry.album == null) {
            return null;
        }

        return entry;
    }

    /**
     * Only acts on memories items in an album with a non-empty name. Returns true when the
     * activity string or the title differs from the stored one. A null activity string counts as a
     * change on every call.
     */
    private boolean updateLabelIfNeeded(AlbumSetSlidingWindow.AlbumSetEntry entry, int index, int idx) {
        boolean updated = false;

        if (entry.covers != null && entry.covers.length > idx) {
            AlbumSetSlidingWindow.CoverEntry coverEntry = entry.covers[idx];
            final IMemoriesMediaItem item = (coverEntry != null &&
                    coverEntry.item instanceof IMemoriesMediaItem)
                    ? (IMemoriesMediaItem) coverEntry.item : null;

            if (item != null) {
                String description = item.getActivityStr();
                String title = entry.album.getName();
                if (title != null && title.length() != 0) {
                    if (description == null || !description.equals(entry.description) || !title.equals(entry.title)) {
                        entry.description = description;
                        entry.title = title;
                        updated = true;
                    }
                }
            }
        }

        return updated;
    }

    /**
     * Returns null when the cover index is out of range or the slot is empty; otherwise the cover
     * entry is cast to LiveSlotEntry.
     */
    @Override
    protected LiveSlotEntry getLiveSlotEntry(int slotIndex, int contentIndex) {
        AlbumSetSlidingWindow.AlbumSetEntry entry = getEntryFromDataWindow(slotIndex);
        if (entry == null || entry.covers == null || entry.covers.length <= contentIndex ||
                entry.covers[contentIndex] == null) {
            return null;
        }

        return (LiveSlotEntry) entry.covers[contentIndex];
    }

    /**
     * Checks the cover bounds before updating its texture. For focusable albums a cover without an
     * item is skipped. Press and selection animation apply only inside the save and restore pair,
     * while the selection mark is drawn afterwards, outside it.
     */
    private int renderContent(GLCanvas canvas, AlbumSetSlidingWindow.AlbumSetEntry entry, int slotIndex, int width,
            int height, int idx) {
        int flags = 0;

        if (entry.covers == null || width == 0 || height == 0) {
            return flags;
        }

        final int count = entry.covers.length;

        if (count <= idx) {
            return flags;
        }

        final AlbumSetSlidingWindow.CoverEntry cover = entry.covers[idx];
        if (cover == null) {
            return flags;
        }

        Texture content = updateTexture(entry, cover);
        if (entry.album.isSupportedFocusingSubItem()) {
            if (cover.item == null) {
                return flags;
            }

            final Path path = cover.item.getPath();
            boolean wantsSelectionMode = inSelectionMode();
            boolean selected = wantsSelectionMode && isSelectedPath(path);
            boolean pressed = isSelectingPath(path);
            canvas.save(4);

            if (selected || pressed) {
                applySelectionAnimation(canvas, width, height, pressed);
            }

            flags |= drawLiveContent(canvas, content, mDataWindow, cover, slotIndex, idx,
                    width, height);

            // Overlay and icons are left out for a clean slot, or for a media-type-4 item whose
            // live thumbnail is AVAILABLE.
            final boolean needToDrawOverlay = (cover.item.getMediaType() == 4
                    && cover.state == LiveSlotEntry.LiveThumbState.AVAILABLE || isCleanSlot()) ? false : true;

            if (needToDrawOverlay) {
                renderOverlay(canvas, entry, width, height, idx);
                renderIcons(canvas, cover, width, height);
            }

            canvas.restore();

            if (pressed) {
                flags |= 2;
            }
            renderSelection(canvas, cover.item.getPath(), width, height);
        } else {
            // Albums without focusable sub-items draw the plain texture with no selection or
            // overlays.
            drawContent(canvas, content, width, height, 0);
        }

        // A fade-in texture still animating adds flag 2, as pressing does.
        if (content instanceof FadeInTexture) {
            if (((FadeInTexture) content).isAnimating()) {
                flags |= 2;
            }
        }

        return flags;
    }

    /**
     * Draws the video overlay for media type 4, and the camera-mode overlay when that feature is
     * on and the cover isn't a burst shot; always returns 0.
     */
    @Override
    protected int renderOverlay(GLCanvas canvas, AlbumSetSlidingWindow.AlbumSetEntry entry, int width, int height,
            int idx) {
        if (entry != null && entry.covers != null) {
            final int count = entry.covers.length;
            if (count > idx) {
                final AlbumSetSlidingWindow.CoverEntry coverEntry = entry.covers[idx];
                final MediaItem item = (coverEntry != null) ? coverEntry.item : null;
                if (item != null) {
                    if (item.getMediaType() == 4) {
                        drawVideoOverlay(canvas, width, height);
                    }

                    if (LGConfig.Feature.CAMERA_MODE && !coverEntry.isBurstshot) {
                        drawCameraModeOverlay(canvas, item, width, height);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * The title may use the width minus two margins. The description gets what is left after the
     * title and three margins: width 1000, margin 20 and a 300-wide title leave 640. A null
     * description clears the counter texture.
     */
    @Override
    protected void updateLabelTexture(AlbumSetSlidingWindow.AlbumSetEntry entry, int rotatedWidth, int rotatedHeight) {
        final AlbumLabelMaker.LabelSpec spec = mLabelSpec;
        final int leftMargin = spec.leftMargin;

        final String title = entry.title;
        entry.lableEntry.title = StringTexture.newInstance(title,
                mIndexFontSize, spec.titleColor, rotatedWidth - leftMargin * 2, true, true);

        if (entry.description != null) {
            int width = rotatedWidth - entry.lableEntry.title.getWidth() - leftMargin * 3;
            entry.lableEntry.counter = StringTexture.newInstance(entry.description,
                    mIndexFontSize, spec.countColor, width, false, true);
        } else {
            entry.lableEntry.counter = null;
        }
    }

    /**
     * Album entries in this view draw nothing during transitions.
     */
    @Override
    public int renderTransitionContent(GLCanvas canvas, AlbumSlidingWindow.AlbumEntry entry, int width, int height) {
        return 0;
    }

    @Override
    public int renderTransitionContent(GLCanvas canvas, AlbumSetSlidingWindow.AlbumSetEntry entry, int width,
            int height, int index) {
        return renderContent(canvas, entry, width, height, index);
    }

    @Override
    public void setSlotAnimation(SlotView.SlotAnimation slotAnimation) {
        mSlotAnimation = slotAnimation;
    }

    /**
     * Walks visible slots from last to first, skipping albums without focusable sub-items. For
     * each on-screen cover with an item, it adds a transition item whose sub-rect is shifted by
     * the padding and by the slot top plus label height, carrying that cover's texture and
     * rotation.
     */
    @Override
    public void addTransitionItems(int visibleStart, int visibleEnd,
            TransitionManager transitionManager, int paddingLeft, int paddingTop) {
        if (transitionManager == null) {
            return;
        }
        final MemoriesAlbumSlotLayout provider = mMemoriesSlotProvider;
        for (int i = visibleEnd - 1; i >= visibleStart; i--) {
            final AlbumSetSlidingWindow.AlbumSetEntry entry = getEntryFromDataWindow(i);
            if (entry == null) {
                continue;
            }
            if (!entry.album.isSupportedFocusingSubItem()) {
                continue;
            }
            if (entry.covers == null) {
                continue;
            }
            final int count = entry.covers.length;
            final int top = provider.getSlotRect(i).top + paddingTop + provider.getLabelHeight();
            for (int k = 0; k < count; k++) {
                if (!provider.isInScreen(i, k)) {
                    continue;
                }
                final AlbumSetSlidingWindow.CoverEntry ce = entry.covers[k];
                if (ce == null || ce.item == null) {
                    continue;
                }
                final Rect r = provider.getSubSlotRect(i, k);
                r.offset(paddingLeft, top);

                transitionManager.addTransitionItem(new TransitionManager.TransitionItem(
                        ce.bitmapTexture, r, ce.item.getRotation(), false));
            }
        }
    }
}
