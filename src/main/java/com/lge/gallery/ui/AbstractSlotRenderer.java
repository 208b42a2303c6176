/*
 * Base renderer for gallery grid slots. It draws thumbnails rotated, cropped or fitted into a
 * square, and adds video, camera-mode and check box icons and pressed, selected, hover and focus
 * frames, mirroring horizontal placement for right-to-left layouts. Selection state is read from a
 * SelectionManager once per frame in prepareDrawing and cached in fields that the drawing helpers
 * consult, so prepareDrawing must run before a frame's slots are drawn. Live thumbnails for burst
 * shots and videos run as a per-slot state machine on a LiveSlotEntry, advanced one step per
 * drawLiveContent call and timed with SystemClock.uptimeMillis. A LiveThumbHelper grants the play
 * right, and taking it resets the entry of the slot that held it before.
 */
package com.lge.gallery.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;

import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.Path;
import com.lge.gallery.sys.LanguageHelper;
import com.lge.gallery.ui.LiveSlotEntry.LiveThumbState;

public abstract class AbstractSlotRenderer implements SlotView.SlotRenderer {
    protected static final float OVERLAY_RATIO = 0.375f;
    protected static final int PLACEHOLDER_COLOR = 0xffeef0f3;
    protected static final int SELECTION_BG_COLOR = 0xffeef0f3;
    protected static final float ALPHA_FOCUSED = 0.4f;
    /**
     * Pressed overlay alpha depends on the 12-key keypad feature: 0.4 with it, 0.1 otherwise;
     * drawPressedFrame applies it over mPressedColor.
     */
    protected static final float ALPHA_PRESSED = LGConfig.Feature.KEYPAD_12KEY? 0.4f : 0.1f;
    protected static final float ALPHA_HIDE = 0.7f;

    protected TransitionManager mTransitionManager;
    /**
     * Shared by every drawRect call, which overwrites its color each time, so it carries no state
     * between calls.
     */
    private GLPaint mDefaultBorderPaint = new GLPaint();

    /**
     * Play icon side is the slot dimension divided by this ratio, computed separately for width
     * and height.
     */
    private final float PLAY_ICON_IMAGE_RATIO = 2.5f;
    /**
     * The single-offset drawIcon draws icons at a quarter of the slot's width and height, and END
     * and BOTTOM alignment reserve that same quarter, so the two must stay in step.
     */
    private final int SDCARD_ICON_IMAGE_RATIO = 4;

    private final ResourceTexture mVideoPlayIcon;
    private final ResourceTexture mVideoPlayIconDimmed;
    private final ResourceTexture mMultiViewIcon;
    private final ResourceTexture mVideoSloMoIcon;
    private final ResourceTexture mVideoSnapMovieIcon;
    private final ResourceTexture mVideoTimeLapseIcon;
    private final ResourceTexture mImagePanoramaIcon;
    private final ResourceTexture mVRPanoramaIcon;
    private final ResourceTexture mPopoutIcon;
    private final NinePatchTexture mPanoramaBorder;
    private final ResourceTexture mCheckBox;
    private final ResourceTexture mCheckedBox;
    private final ResourceTexture mCheckBoxPressed;
    private final ResourceTexture mCheckedBoxPressed;
    protected final ResourceTexture mGridChecked;

    /**
     * Frames drawn around hovered and focused slots.
     */
    private final NinePatchTexture mHoverFrame;
    private final ResizableTexture mFocusedFrame;

    private final NinePatchTexture mLableBackground;
    private final ColorTexture mWaitLoadingTexture;

    /**
     * Always true, so getFadeInTexture builds a new FadeInTexture on every call.
     */
    private static final boolean USE_FADE_IN_TEXTURE = true;
    /**
     * Only honored while the ALBUM_CLEAN_VIEW feature is on; see isCleanSlot.
     */
    private boolean mIsCleanSlot = false;

    /**
     * Cached in prepareDrawing, but only refreshed while in selection mode, so after selection
     * ends it keeps the last mode seen.
     */
    private int mSelectionMode = 0;
    private boolean mInSelectionMode = false;
    private boolean mInDirectSelectionMode;
    private boolean mInExtSelectionMode;
    /**
     * Starts at -1 and changes only through setFocusedIndex.
     */
    protected int mFocusedIndex = -1;
    protected SelectionManager mSelectionManager;
    /**
     * Same padding on all four sides, read from lgalbum_hover_frame_padding; both hover and focus
     * frames grow outward by it.
     */
    protected Rect mHoverFramePadding;
    protected final boolean mR2L;

    /** Icon alignment mode. */
    protected static final int ICON_ALIGN_TOP = 1;          // 0b00000001;
    /**
     * Vertical flags use the low three bits (TOP, MIDDLE, BOTTOM) and horizontal flags the next
     * three (START, CENTER, END), so one flag from each group can be OR-ed together;
     * getIconPosition masks each group separately.
     */
    protected static final int ICON_ALIGN_MIDDLE = 2;       // 0b00000010;
    protected static final int ICON_ALIGN_BOTTOM = 4;       // 0b00000100;
    protected static final int ICON_ALIGN_CENTER = 16;      // 0b00010000;
    protected static final int ICON_ALIGN_START = 8;        // 0b00001000;
    protected static final int ICON_ALIGN_END = 32;         // 0b00100000;
    /**
     * Inset for camera-mode icons; this class never assigns it, so it keeps the field default of
     * 0.
     */
    protected int mIconOffset;
    private int mPressedColor;
    /**
     * Check box inset from albumset_checkbox_offset; the shorter drawSelectingCheckBox overloads
     * use it for both x and y.
     */
    protected int mCheckBoxOffset;

    /**
     * Loads every icon and frame texture once per renderer, plus the frame padding, pressed color
     * and check box inset. The layout direction is sampled only here, so a direction change needs
     * a new renderer.
     */
    protected AbstractSlotRenderer(Context context) {
        mVideoPlayIcon = new ResourceTexture(context, R.drawable.ic_gallery_play);
        mVideoPlayIconDimmed = new ResourceTexture(context, R.drawable.ic_gallery_play_dim);
        mMultiViewIcon = new ResourceTexture(context, R.drawable.ic_multiview);
        mVideoSloMoIcon = new ResourceTexture(context, R.drawable.ic_slomo);
        mVideoSnapMovieIcon = new ResourceTexture(context, R.drawable.ic_snapmovie);
        mVideoTimeLapseIcon = new ResourceTexture(context, R.drawable.ic_timelapse);
        mImagePanoramaIcon = new ResourceTexture(context, R.drawable.ic_panorama);
        mVRPanoramaIcon = new ResourceTexture(context, R.drawable.ic_vr_panorama);
        mPopoutIcon = new ResourceTexture(context, R.drawable.ic_popout);
        mPanoramaBorder = new NinePatchTexture(context, R.drawable.ic_pan_thumb);
        mCheckBox = new ResourceTexture(context, R.drawable.btn_check_off);
        mCheckedBox = new ResourceTexture(context, R.drawable.btn_check_on);
        mCheckBoxPressed = new ResourceTexture(context, R.drawable.btn_check_off_pressed);
        mCheckedBoxPressed = new ResourceTexture(context, R.drawable.btn_check_on_pressed);
        mGridChecked = new ResourceTexture(context, R.drawable.ic_grid_check);
        mHoverFrame = new NinePatchTexture(context, R.drawable.lge_hover_focused);
        mFocusedFrame = new ResizableTexture(context.getDrawable(R.drawable.focus_frame));
        mLableBackground = new NinePatchTexture(context, R.drawable.gallery_thumbnail_fade_out);
        mWaitLoadingTexture = new ColorTexture(PLACEHOLDER_COLOR);

        int padding = context.getResources().getDimensionPixelSize(R.dimen.lgalbum_hover_frame_padding);
        mHoverFramePadding = new Rect(padding, padding, padding, padding);
        // direction 2 is right-to-left
        mR2L = LanguageHelper.getLanguageDirection() == 2;
        mPressedColor = context.getResources().getColor(R.color.pressed_background);
        mCheckBoxOffset = context.getResources().getDimensionPixelSize(R.dimen.albumset_checkbox_offset);
    }

    @Override
    public void prepareDrawing(TransitionManager transitionManager) {
        if (mSelectionManager != null) {
            mInSelectionMode = mSelectionManager.inSelectionMode();
            mInDirectSelectionMode = mSelectionManager.isDirectSelection();
            if (mInSelectionMode) {
                mSelectionMode = mSelectionManager.getSelectionMode();
            }

            mInExtSelectionMode = mSelectionManager.isInExtMode();
        }

        mTransitionManager = transitionManager;
    }

    @Override
    public void addTransitionItems(int visibleStart, int visibleEnd, TransitionManager transitionManager,
            int leftOffset, int topOffset) {
    }

    @Override
    public void setFocusedIndex(int index) {
        mFocusedIndex = index;
    }

    /**
     * False whenever ALBUM_CLEAN_VIEW is off, whatever setCleanSlot stored.
     */
    protected boolean isCleanSlot() {
        return LGConfig.Feature.ALBUM_CLEAN_VIEW ? mIsCleanSlot : false;
    }

    /**
     * Returns false when no manager is set, even if a flag was cached earlier; inSelectionExtMode
     * follows the same rule.
     */
    protected boolean inSelectionMode() {
        return mSelectionManager == null ? false : mInSelectionMode;
    }

    protected boolean inSelectionExtMode() {
        return mSelectionManager == null ? false : mInExtSelectionMode;
    }

    /**
     * A null path or missing manager yields false without calling the manager; isSelectingPath
     * works the same way.
     */
    protected boolean isPressedPath(Path path) {
        return mSelectionManager != null && path != null ? mSelectionManager.isPressedPath(path) : false;
    }

    protected boolean isSelectingPath(Path path) {
        return mSelectionManager != null && path != null ? mSelectionManager.isSelectingPath(path) : false;
    }

    /**
     * Unlike isPressedPath this also needs the cached selection-mode flag, so it reflects state as
     * of the last prepareDrawing.
     */
    protected boolean isSelectedPath(Path path) {
        return mSelectionManager != null && path != null && mInSelectionMode
                ? mSelectionManager.isItemSelected(path) : false;
    }

    /**
     * Queries the manager directly instead of the cached flags. Returns -1 unless the manager is
     * in extended mode with ext mode 2, and unlike the other path helpers it passes a null path
     * through.
     */
    protected int getSelectedIndex(Path path) {
        return mSelectionManager != null && mSelectionManager.isInExtMode() &&
                mSelectionManager.getExtMode() == 2 ?
                mSelectionManager.getSelectedIndex(path) : -1;
    }

    protected int getSelectionMode() {
        return mSelectionMode;
    }

    /**
     * Returns null while an uploaded texture is still uploading, so callers can skip or substitute
     * it; other texture types pass through unchanged.
     */
    protected static Texture checkLabelTexture(Texture texture) {
        return ((texture instanceof UploadedTexture)
                && ((UploadedTexture) texture).isUploading()) ? null : texture;
    }

    /**
     * Same test as checkLabelTexture, applied to slot content.
     */
    protected static Texture checkContentTexture(Texture texture) {
        return ((texture instanceof UploadedTexture)
                && ((UploadedTexture) texture).isUploading()) ? null : texture;
    }

    /**
     * Fits content into a square whose side is the shorter slot dimension, keeping aspect ratio.
     * Example: width 120, height 100 gives side 100, and a 200x150 texture scales by min(0.5,
     * 0.667) = 0.5 to 100x75. Right-to-left layouts shift the square right by width - side (20
     * here).
     */
    protected void drawSquareContent(GLCanvas canvas, Texture content, int width, int height, int rotation) {
        canvas.save(4);
        int side = Math.min(width, height);
        // Rotation pivots on the center of the square, not of the whole slot.
        if (rotation != 0) {
            canvas.translate(side / 2, side / 2);
            canvas.rotate(rotation, 0, 0, 1);
            canvas.translate(-side / 2, -side / 2);
        }
        float scale = Math.min((float) side / content.getWidth(), (float) side / content.getHeight());
        if (mR2L) {
            canvas.translate(width-side, 0);
        }
        canvas.scale(scale, scale, 1);
        content.draw(canvas, 0, 0);
        canvas.restore();
    }

    /**
     * Like the overload above, but offsets the square: by (marginX, marginY) left-to-right, and
     * horizontally to width - side - marginX right-to-left, where the vertical position is left
     * unchanged.
     */
    protected void drawSquareContent(GLCanvas canvas, Texture content, int width, int height, int rotation, int marginX, int marginY) {
        canvas.save(4);
        int side = Math.min(width, height);
        if (rotation != 0) {
            canvas.translate(side / 2, side / 2);
            canvas.rotate(rotation, 0, 0, 1);
            canvas.translate(-side / 2, -side / 2);
        }
        float scale = Math.min((float) side / content.getWidth(), (float) side / content.getHeight());
        if (mR2L) {
            canvas.translate(width-side-marginX, 0);
        } else {
            canvas.translate(marginX, marginY);
        }
        canvas.scale(scale, scale, 1);
        content.draw(canvas, 0, 0);
        canvas.restore();
    }

    /**
     * Mirrors leftMargin for right-to-left layouts: a 40-wide texture with leftMargin 10 in a
     * 300-wide slot lands at x 250 instead of x 10.
     */
    protected void drawForR2L(GLCanvas canvas, Texture texture, int leftMargin,
            int topMargin, int width) {
        if (mR2L) {
            texture.draw(canvas, width - (texture.getWidth() + leftMargin), topMargin);
        } else {
            texture.draw(canvas, leftMargin, topMargin);
        }
    }

    /**
     * An exact scale of 1.0 falls back to drawForR2L at natural size. Otherwise the size is
     * truncated after scaling, e.g. 40 wide at 1.5 gives 60, placed at x 10, or right-to-left in a
     * 300-wide slot at 300 - (10 + 60) = 230.
     */
    protected void drawScaleForR2L(GLCanvas canvas, Texture texture, int leftMargin,
            int topMargin, int width, float scale) {
        if (Float.compare(scale, 1.0f) == 0) {
            drawForR2L(canvas, texture, leftMargin, topMargin, width);
        } else {
            int drawWidth = (int)(texture.getWidth()*scale);
            int drawHeight = (int)(texture.getHeight()*scale);
            int left = mR2L ? width - (leftMargin + drawWidth) : leftMargin;
            texture.draw(canvas, left, topMargin, drawWidth, drawHeight);
        }
    }

    /**
     * Stretches content over the whole slot; for quarter turns the draw size is swapped so it
     * fills the slot after rotating. Example: a 100x60 slot at rotation 90 gives w 60 and h 100,
     * the origin moves to (50, 30), rotates, then shifts by (-30, -50), centering the 60x100 draw
     * on the slot.
     */
    protected void drawContent(GLCanvas canvas, Texture content, int width, int height, int rotation) {
        canvas.save(4);
        int w = width, h = height;
        if (rotation % 180 != 0) {
            w = height;
            h = width;
        }
        if (rotation != 0) {
            canvas.translate(width / 2, height / 2);
            canvas.rotate(rotation, 0, 0, 1);
            canvas.translate(-w / 2, -h / 2);
        }
        content.draw(canvas, 0, 0, w, h);
        canvas.restore();
    }

    /**
     * Centers the play icon at slot size / 2.5, using the dimmed variant while the cached
     * selection flag is set. A 200x150 slot gets an 80x60 icon at ((200 - 80) / 2, (150 - 60) / 2)
     * = (60, 45).
     */
    protected void drawVideoOverlay(GLCanvas canvas, int width, int height) {
        if (mInSelectionMode) {
            ResourceTexture t = mVideoPlayIconDimmed;
            t.draw(canvas, (width - (int)(width / PLAY_ICON_IMAGE_RATIO)) / 2,
                    (height - (int)(height / PLAY_ICON_IMAGE_RATIO)) / 2,
                    (int)(width / PLAY_ICON_IMAGE_RATIO), (int)(height / PLAY_ICON_IMAGE_RATIO));
        } else {
            ResourceTexture t = mVideoPlayIcon;
            t.draw(canvas, (width - (int)(width / PLAY_ICON_IMAGE_RATIO)) / 2,
                    (height - (int)(height / PLAY_ICON_IMAGE_RATIO)) / 2,
                    (int)(width / PLAY_ICON_IMAGE_RATIO), (int)(height / PLAY_ICON_IMAGE_RATIO));
        }
    }

    /**
     * Picks one icon by the item's camera mode and draws it at the top end corner at a quarter of
     * slot size. Modes that share an icon fall through together, the VR panorama icon also needs
     * the VR_PANORAMA feature, and any other mode draws nothing.
     */
    protected void drawCameraModeOverlay(GLCanvas canvas, MediaItem item, int width, int height) {
        switch (item.getCameraMode()) {
            case 1:
                drawIcon(canvas, ICON_ALIGN_END | ICON_ALIGN_TOP, mIconOffset, width, height, mImagePanoramaIcon);
                break;
            case 2:
            case 13:
                drawIcon(canvas, ICON_ALIGN_END | ICON_ALIGN_TOP, mIconOffset, width, height, mMultiViewIcon);
                break;
            case 3:
            case 14:
            case 15:
                drawIcon(canvas, ICON_ALIGN_END | ICON_ALIGN_TOP, mIconOffset, width, height, mPopoutIcon);
                break;
            case 10:
                drawIcon(canvas, ICON_ALIGN_END | ICON_ALIGN_TOP, mIconOffset, width, height, mVideoSnapMovieIcon);
                break;
            case 11:
                drawIcon(canvas, ICON_ALIGN_END | ICON_ALIGN_TOP, mIconOffset, width, height, mVideoTimeLapseIcon);
                break;
            case 12:
                drawIcon(canvas, ICON_ALIGN_END | ICON_ALIGN_TOP, mIconOffset, width, height, mVideoSloMoIcon);
                break;
            case 100:
            case 101:
                if(LGConfig.Feature.VR_PANORAMA){
                    drawIcon(canvas, ICON_ALIGN_END | ICON_ALIGN_TOP, mIconOffset, width, height, mVRPanoramaIcon);
                }
                break;
            default:
                break;
        }
    }

    protected void drawPanoramaIcon(GLCanvas canvas, int width, int height) {
    }

    /**
     * Anchors the label background to the slot bottom at its own height, stretched to full width;
     * a 24-pixel texture in a 100-high slot covers y 76 to 100.
     */
    protected void drawLableBackground(GLCanvas canvas, int width, int height) {
        int h = mLableBackground.getHeight();
        mLableBackground.draw(canvas, 0, height - h, width, h);
    }

    /**
     * Always true here, and drawPressedUpFrame draws nothing, so this class never has a release
     * frame pending.
     */
    protected boolean isPressedUpFrameFinished() {
        return true;
    }

    protected void drawPressedUpFrame(GLCanvas canvas, int width, int height) {
    }

    protected void drawPressedFrame(GLCanvas canvas, int width, int height) {
        drawOverlayRect(canvas, width, height, ALPHA_PRESSED, mPressedColor);
    }

    protected void drawSelectedFrame(GLCanvas canvas, int width, int height) {
        drawOverlayRect(canvas, width, height, ALPHA_FOCUSED, 0xFF000000);
    }

    /**
     * Grows the frame outward by the padding on each side: padding 4 around a 100x80 slot draws at
     * (-4, -4) with size 108x88.
     */
    protected static void drawFrame(GLCanvas canvas, Rect padding, Texture frame, int x, int y, int width, int height) {
        frame.draw(canvas, x - padding.left, y - padding.top, padding.left + width + padding.right,
                padding.top + height + padding.bottom);
    }

    /**
     * Uses the nine-patch's own paddings instead of a passed Rect, and draws nothing when they are
     * null.
     */
    public static void drawFrame(GLCanvas canvas, NinePatchTexture frame, int x, int y, int width, int height) {
        Rect p = frame.getPaddings();
        if (p != null) frame.draw(canvas, x - p.left, y - p.top, p.left + width + p.right,
                p.top + height + p.bottom);
    }

    protected Texture getFadeInTexture(BasicTexture texture) {
        if (USE_FADE_IN_TEXTURE) {
            FadeInTexture fadeInTexture = new FadeInTexture(PLACEHOLDER_COLOR, texture);
            return fadeInTexture;
        }

        return texture;
    }

    /**
     * One placeholder per renderer, with the same color that FadeInTexture starts from.
     */
    protected ColorTexture getWaitLoadingTexture() {
        return mWaitLoadingTexture;
    }

    /**
     * Chooses among four check box textures, the pressed variant when pressed and the checked one
     * when selected, drawn at the top start corner at a quarter of slot size.
     */
    protected void drawCheckBoxIcon(GLCanvas canvas, int width, int height, boolean pressed, boolean selected) {
        if (pressed) {
            if (selected) {
                drawIcon(canvas, ICON_ALIGN_START | ICON_ALIGN_TOP, mCheckBoxOffset, width, height, mCheckedBoxPressed);
            } else {
                drawIcon(canvas, ICON_ALIGN_START | ICON_ALIGN_TOP, mCheckBoxOffset, width, height, mCheckBoxPressed);
            }
        } else {
            if (selected) {
                drawIcon(canvas, ICON_ALIGN_START | ICON_ALIGN_TOP, mCheckBoxOffset, width, height, mCheckedBox);
            } else {
                drawIcon(canvas, ICON_ALIGN_START | ICON_ALIGN_TOP, mCheckBoxOffset, width, height, mCheckBox);
            }
        }
    }

    /**
     * Same choice as above, but with separate x and y insets and the icon drawn at its natural
     * size.
     */
    protected void drawCheckBoxIcon(GLCanvas canvas, int xOffset, int yOffset, int width, int height, boolean pressed, boolean selected) {
        if (pressed) {
            if (selected) {
                drawIcon(canvas, ICON_ALIGN_START | ICON_ALIGN_TOP, xOffset, yOffset, width, height, mCheckedBoxPressed);
            } else {
                drawIcon(canvas, ICON_ALIGN_START | ICON_ALIGN_TOP, xOffset, yOffset, width, height, mCheckBoxPressed);
            }
        } else {
            if (selected) {
                drawIcon(canvas, ICON_ALIGN_START | ICON_ALIGN_TOP, xOffset, yOffset, width, height, mCheckedBox);
            } else {
                drawIcon(canvas, ICON_ALIGN_START | ICON_ALIGN_TOP, xOffset, yOffset, width, height, mCheckBox);
            }
        }
    }

    /**
     * Draws nothing in direct selection mode, as cached by prepareDrawing; focused picks the
     * pressed-looking variants.
     */
    protected void drawGridCheckBoxIcon(GLCanvas canvas, int xOffset, int yOffset, int width, int height, boolean selected, boolean focused) {
        if (!mInDirectSelectionMode) {
            UploadedTexture checkboxTexture = focused ?  (selected ? mCheckedBoxPressed : mCheckBoxPressed) : (selected ? mCheckedBox : mCheckBox);
            drawIcon(canvas, ICON_ALIGN_START | ICON_ALIGN_TOP, xOffset, yOffset, width, height, checkboxTexture);
        }
    }

    protected void drawFrame(GLCanvas canvas, int width, int height, boolean pressed, boolean selected) {
        drawFrame(canvas, width, height, pressed, selected, false);
    }

    /**
     * Pressed takes priority over selected, so a pressed selected slot shows only the pressed
     * overlay; drawRect adds an opaque black outline on top either way.
     */
    protected void drawFrame(GLCanvas canvas, int width, int height, boolean pressed, boolean selected, boolean drawRect) {
        if (pressed) {
            drawPressedFrame(canvas, width, height);
        } else if (selected) {
            drawSelectedFrame(canvas, width, height);
        }

        if (drawRect) {
            drawRect(canvas, width, height, 1.0f, 0xFF000000);
        }
    }

    /**
     * Restores the previous canvas alpha so later drawing in the slot is not dimmed.
     */
    protected void drawOverlayRect(GLCanvas canvas, int width, int height, float alpha, int color) {
        float oldAlpha = canvas.getAlpha();
        canvas.setAlpha(alpha);
        canvas.fillRect(0, 0, width, height, color);
        canvas.setAlpha(oldAlpha);
    }

    protected void drawRect(GLCanvas canvas, int width, int height, float alpha, int color) {
        mDefaultBorderPaint.setColor(color);
        float oldAlpha = canvas.getAlpha();
        canvas.setAlpha(alpha);
        canvas.drawRect(0, 0, width, height, mDefaultBorderPaint);
        canvas.setAlpha(oldAlpha);
    }

    /**
     * Uses the same inset on both axes and draws at width/4 by height/4, e.g. a 200x160 slot gets
     * a 50x40 icon.
     */
    protected void drawIcon(GLCanvas canvas, int align, int offset, int width, int height, UploadedTexture icon) {
        Position p = getIconPosition(icon, align, offset, offset, width, height);
        icon.draw(canvas, p.x, p.y, width / SDCARD_ICON_IMAGE_RATIO, height / SDCARD_ICON_IMAGE_RATIO);
    }

    protected void drawIcon(GLCanvas canvas, int align, int offsetX, int offsetY, int width, int height, UploadedTexture icon) {
        Position p = getIconPosition(icon, align, offsetX, offsetY, width, height);
        icon.draw(canvas, p.x, p.y);
    }

    /**
     * Returns (0, 0) for a null icon, and leaves an axis at 0 when its group has no flag or more
     * than one. START places by the icon's own width, while END reserves width/4, the size the
     * single-offset drawIcon uses: with width 200 and offset 10 an END icon sits at x 140, or at x
     * 10 right-to-left.
     */
    private Position getIconPosition(UploadedTexture icon, int align, int offsetX, int offsetY, int width, int height) {
        Position result = new Position();

        if (icon != null) {
            // Horizontal position.
            switch (align & 0b111000) {
                case ICON_ALIGN_START:
                    if (mR2L) {
                        result.x = width - icon.getWidth() - offsetX;
                    } else {
                        result.x = offsetX;
                    }
                    break;
                case ICON_ALIGN_CENTER:
                    result.x = (width - icon.getWidth()) / 2;
                    break;
                case ICON_ALIGN_END:
                    if (!mR2L) {
                        result.x = width - width / SDCARD_ICON_IMAGE_RATIO - offsetX ;
                    } else {
                        result.x = offsetX;
                    }
                    break;
                default:
                    break;
            }

            // Vertical position.
            switch (align & 0b111) {
                case ICON_ALIGN_TOP:
                    result.y = offsetY;
                    break;
                case ICON_ALIGN_MIDDLE:
                    result.y = (height - icon.getHeight()) / 2;
                    break;
                case ICON_ALIGN_BOTTOM:
                    // Like END, assumes the quarter-size icon: height 160 with offset 8 gives y
                    // 160 - 40 - 8 = 112.
                    result.y = height - height / SDCARD_ICON_IMAGE_RATIO - offsetY;
                    break;
            }
        }

        return result;
    }


    /**
     * Hover and focus frames both use mHoverFramePadding rather than the textures' own paddings.
     */
    protected void drawHoverFrame(GLCanvas canvas, int width, int height) {
        drawFrame(canvas, mHoverFramePadding, mHoverFrame, 0, 0, width, height);
    }

    protected void drawFocusedFrame(GLCanvas canvas, int width, int height) {
        drawFrame(canvas, mHoverFramePadding, mFocusedFrame, 0, 0, width, height);
    }

    @Override
    public void setCleanSlot(boolean clean){
        mIsCleanSlot = clean;
    }

    @Override
    public void setSelectionManager(SelectionManager selectionManager) {
        mSelectionManager = selectionManager;
    }

    protected void drawCroppedContent(GLCanvas canvas, Texture content, int width, int height, int rotation) {
        // Crops around the content center at scale 1.
        drawCroppedContent(canvas, content, width, height, rotation, .5f, .5f, 1f);
    }

    /**
     * Returns without drawing on a null canvas or content. Width and height swap for quarter turns
     * as in drawContent, and the crop ratios and scale go to the texture, so the crop is taken
     * before rotation.
     */
    protected void drawCroppedContent(GLCanvas canvas, Texture content, int width, int height, int rotation, float xRatio, float yRatio, float scale) {
        if (canvas == null || content == null) {
            return;
        }

        canvas.save(6);
        int w = width;
        int h = height;
        if (rotation % 180 != 0) {
            w = height;
            h = width;
        }

        if (rotation != 0) {
            canvas.translate(width / 2, height / 2);
            canvas.rotate(rotation, 0, 0, 1);
            canvas.translate(-w / 2, -h / 2);
        }

        content.drawCropped(canvas, 0, 0, w, h, xRatio, yRatio, scale);
        canvas.restore();
    }

    /**
     * A live thumbnail runs at most 5000 ms from when its slot got the play right; burst frames
     * advance first after 200 ms and then every 300 ms.
     */
    private static final int MAX_LIVETHUMB_PRESENTATION_MSEC = 5000; // 5s
    private static final int BURST_LIVETHUMB_INITIAL_MSEC = 200; // 0.2s
    private static final int BURST_LIVETHUMB_INTERVAL_MSEC = 300; // 0.3s

    protected LiveThumbHelper mLiveThumbHelper;

    @Override
    public void setLiveThumbHelper(LiveThumbHelper liveThumbHelper) {
        mLiveThumbHelper = liveThumbHelper;
    }

    /**
     * Advances the slot's live thumbnail by one step and draws it. Returns 2 while a burst or
     * video entry is handled, and 0 otherwise, including a null entry or item, where nothing is
     * drawn. With no helper set, or for other media, it draws static content with the item's
     * rotation.
     */
    protected int drawLiveContent(GLCanvas canvas, Texture content,
            ILiveThumbSlidingWindow dataWindow,
            LiveSlotEntry liveSlotEntry,
            int uniqueId, int subId,
            int width, int height) {
        int needRedraw = 0;
        if (liveSlotEntry == null || liveSlotEntry.item == null) {
            return needRedraw;
        }

        // live thumbnail for burst shots and videos (media type 4)
        if (mLiveThumbHelper != null
                && (liveSlotEntry.isBurstshot || liveSlotEntry.item.getMediaType() == 4)) {
            long curTimestamp = SystemClock.uptimeMillis();

            /**
             * check authority if need..
             */
            if (liveSlotEntry.state == LiveThumbState.INIT
                    && getRight(curTimestamp, liveSlotEntry.item.getPath().toString(), uniqueId, subId)) {
                // Only an INIT entry asks for the right; startTimestamp set here is what the
                // 5-second limit counts from.
                liveSlotEntry.state = LiveThumbState.PLAY_PERMITTED;
                liveSlotEntry.startTimestamp = curTimestamp;
            }

            // An entry that is both a burst shot and a video is handled as a burst.
            if (liveSlotEntry.isBurstshot) {
                drawBurstContent(canvas, content, dataWindow, liveSlotEntry, uniqueId, subId, width, height,
                        curTimestamp);
            } else if (liveSlotEntry.item.getMediaType() == 4) {
                drawVideoContent(canvas, content, dataWindow, liveSlotEntry, uniqueId, subId, width, height,
                        curTimestamp);
            }

            /**
             * release authority if need..
             */
            if (liveSlotEntry.state == LiveThumbState.DONE) {
                // A timed-out entry is reset in the same call that marked it DONE, so its next
                // draw starts from INIT and may ask for the right again; releaseRight frees the
                // right only if this slot is the helper's current one.
                liveSlotEntry.state = LiveThumbState.INIT;
                liveSlotEntry.index = 0;
                releaseRight(curTimestamp, liveSlotEntry.item.getPath().toString(), uniqueId, subId);
            }

            needRedraw = 2;
        } else {
            drawContent(canvas, content, width, height, liveSlotEntry.item.getRotation());
        }

        return needRedraw;
    }

    private void drawBurstContent(GLCanvas canvas, Texture content,
            ILiveThumbSlidingWindow dataWindow,
            LiveSlotEntry liveSlotEntry,
            int uniqueId, int subId,
            int width, int height,
            long curTimestamp) {

        // The time limit is checked first for any non-INIT state, so it ends the run even
        // mid-PREPARE. PLAY_PERMITTED only starts the clock; e.g. started at t=1000, PREPARE calls
        // loadNext once t passes 1200, then every further 200 ms, and AVAILABLE every 300 ms.
        if (liveSlotEntry.state != LiveThumbState.INIT &&
                curTimestamp > liveSlotEntry.startTimestamp + MAX_LIVETHUMB_PRESENTATION_MSEC) {
            //  live thumbnail terminated due to maximum duration exceeded
            liveSlotEntry.state = LiveThumbState.DONE;
        } else if (liveSlotEntry.state == LiveThumbState.PLAY_PERMITTED) {
            liveSlotEntry.runTimestamp = curTimestamp;
            liveSlotEntry.state = LiveThumbState.PREPARE;
        } else if (liveSlotEntry.state == LiveThumbState.PREPARE) {
            if (curTimestamp > liveSlotEntry.runTimestamp + BURST_LIVETHUMB_INITIAL_MSEC) {
                liveSlotEntry.runTimestamp = curTimestamp;
                dataWindow.loadNext(uniqueId, subId);
            }
        } else if (liveSlotEntry.state == LiveThumbState.AVAILABLE) {
            // The helper's timestamp is refreshed on every AVAILABLE frame, not only when a new
            // frame is requested.
            mLiveThumbHelper.updateTimestamp(curTimestamp);
            if (curTimestamp > liveSlotEntry.runTimestamp + BURST_LIVETHUMB_INTERVAL_MSEC) {
                liveSlotEntry.runTimestamp = curTimestamp;
                dataWindow.loadNext(uniqueId, subId);
            }
        }

        // Static content shows once done or before any burst frame has been decoded; otherwise the
        // burst frame is drawn, with the entry's rotation rather than the item's.
        if (liveSlotEntry.state == LiveThumbState.DONE
                || liveSlotEntry.bitmapTexture == null) {
            drawContent(canvas, content, width, height, liveSlotEntry.rotation);
        } else {
            drawContent(canvas, liveSlotEntry.bitmapTexture, width, height, liveSlotEntry.rotation);
        }
    }

    private void drawVideoContent(GLCanvas canvas, Texture content,
            ILiveThumbSlidingWindow dataWindow,
            LiveSlotEntry liveSlotEntry,
            int uniqueId, int subId,
            int width, int height,
            long curTimestamp) {

        if (liveSlotEntry.state != LiveThumbState.INIT &&
                curTimestamp > liveSlotEntry.startTimestamp + MAX_LIVETHUMB_PRESENTATION_MSEC) {
            // On timeout the player is stopped and released before the entry is marked DONE.
            liveSlotEntry.stopVideo();
            liveSlotEntry.releaseVideo();
            liveSlotEntry.state = LiveThumbState.DONE;
        } else if (liveSlotEntry.state == LiveThumbState.PLAY_PERMITTED) {
            // Creates an external OES texture sized to the slot and tries to bind it at once; a
            // failed bind leaves the entry in BINDING, and it retries on each later draw.
            liveSlotEntry.mExtTexture = new ExternalOesTexture(canvas);
            liveSlotEntry.mExtTexture.setSize(width, height);
            checkBinding(canvas, liveSlotEntry);
        } else if (liveSlotEntry.state == LiveThumbState.BINDING) {
            checkBinding(canvas, liveSlotEntry);
        } else if (liveSlotEntry.state == LiveThumbState.BINDED) {
            // Moves to LOADING before acquiring the surface texture, so the next draw does not
            // acquire it again; this method has no branch for LOADING and only waits there.
            liveSlotEntry.state = LiveThumbState.LOADING;
            liveSlotEntry.acquireSurfaceTexture(canvas, width, height);
        } else if (liveSlotEntry.state == LiveThumbState.PREPARE) {
            liveSlotEntry.startVideo();
        } else if (liveSlotEntry.state == LiveThumbState.AVAILABLE) {
            mLiveThumbHelper.updateTimestamp(curTimestamp);
            liveSlotEntry.drawVideo(canvas, width, height);
        }

        // Until frames are AVAILABLE the static thumbnail is drawn, so the slot is not blank while
        // the player starts.
        if (liveSlotEntry.state != LiveThumbState.AVAILABLE) {
            drawContent(canvas, content, width, height, liveSlotEntry.rotation);
        }
    }

    private void checkBinding(GLCanvas canvas, LiveSlotEntry liveSlotEntry) {
        // Called first from PLAY_PERMITTED and then on every draw while BINDING, until the bind
        // succeeds.
        if (liveSlotEntry.mExtTexture.onBind(canvas)) {
            liveSlotEntry.state = LiveThumbState.BINDED;
        } else {
            liveSlotEntry.state = LiveThumbState.BINDING;
        }
    }

    /**
     * Returns null here, so getRight cannot reset the previous slot's entry unless this is
     * overridden.
     */
    protected LiveSlotEntry getLiveSlotEntry(int uniqueId, int subId) {
        return null;
    }

    /**
     * Returns true when the helper grants the right now and false when it refuses. If the right
     * was last held by another slot, that slot's entry is reset to INIT, with its video player
     * released, and this slot is recorded as current.
     */
    private boolean getRight(long curTimestamp, String path, int uniqueId, int subId) {
        boolean needRedraw = false;

        if (mLiveThumbHelper.getRight(curTimestamp)) {
            if (mLiveThumbHelper.isSameSlot(path, uniqueId, subId)) {
                needRedraw = true;
            } else {
                String savedPath = mLiveThumbHelper.getSavedPath();
                if (savedPath != null) {
                    LiveSlotEntry oldLiveSlotEntry = getLiveSlotEntry(mLiveThumbHelper.getSavedIndex(),
                            mLiveThumbHelper.getSavedSubIndex());
                    // The saved path must match the entry's item, so a slot position that now
                    // shows a different item is left alone.
                    if (oldLiveSlotEntry != null
                            && oldLiveSlotEntry.item != null
                            && savedPath.equals(oldLiveSlotEntry.item.getPath().toString())) {
                        if (oldLiveSlotEntry.item.getMediaType() == 4) {
                            // release mediaplayer from old slot
                            oldLiveSlotEntry.releaseVideo();
                        }
                        oldLiveSlotEntry.state = LiveThumbState.INIT;
                        oldLiveSlotEntry.index = 0;
                    }
                }

                mLiveThumbHelper.setCurrentSlot(path, uniqueId, subId);
                needRedraw = true;
            }
        }

        return needRedraw;
    }

    private void releaseRight(long curTimestamp, String path, int uniqueId, int subId) {
        // Only the slot the helper currently records may release the right, so a stale slot
        // finishing cannot free another slot's right.
        if (mLiveThumbHelper.isSameSlot(path, uniqueId, subId)) {
            mLiveThumbHelper.releaseRight(curTimestamp);
        }
    }

    @Override
    public void setScaleState(boolean inScaleState) {
        mInScaleState = inScaleState;
    }

    protected void drawSelectingCheckBox(GLCanvas canvas, int width, int height, boolean selected, boolean selecting) {
        // Uses mCheckBoxOffset as both the x and the y inset.
        drawSelectingCheckBox(canvas, mCheckBoxOffset, mCheckBoxOffset, width, height, selected, selecting);
    }

    protected void drawSelectingCheckBox(GLCanvas canvas, int width, int height, boolean selected, boolean selecting, boolean focused) {
        // Focused slots skip the selecting animation and draw the pressed-looking check box
        // directly.
        if (!focused) {
            drawSelectingCheckBox(canvas, mCheckBoxOffset, mCheckBoxOffset, width, height, selected, selecting);
        } else {
            drawGridCheckBoxIcon(canvas, mCheckBoxOffset, mCheckBoxOffset, width, height, selected, focused);
        }
    }

    protected void drawSelectingCheckBox(GLCanvas canvas, int xOffset, int yOffset, int width, int height, boolean selected, boolean selecting) {
        // While selecting, draws the check box twice under the manager's animation, once in the
        // current state and once inverted, so the manager must be non-null in that case. Each pass
        // has its own save and restore, so neither animation transform leaks into the other.
        if (selecting) {
            // animate the old state out (0) and the new state in (1)
            canvas.save(2);
            mSelectionManager.applySelectionAnimation(canvas, 0, width, height);
            drawGridCheckBoxIcon(canvas, xOffset, yOffset, width, height, selected, false);
            canvas.restore();

            canvas.save(2);
            mSelectionManager.applySelectionAnimation(canvas, 1, width, height);
            drawGridCheckBoxIcon(canvas, xOffset, yOffset, width, height, !selected, false);
            canvas.restore();
        } else {
            drawGridCheckBoxIcon(canvas, xOffset, yOffset, width, height, selected, false);
        }
    }

    protected boolean mInScaleState;

    protected void applySelectionAnimation(GLCanvas canvas, int width, int height, boolean isAnimating) {
        // Fills the slot with the selection background before the manager applies its animation;
        // nothing happens without a manager.
        if (mSelectionManager != null) {
            canvas.fillRect(0, 0, width, height, SELECTION_BG_COLOR);
            int animationDirection = isAnimating ? 3 : 2;
            mSelectionManager.applySelectionAnimation(canvas, animationDirection, width, height);
        }
    }

    protected void clearSelectionAnimation() {
        if (mSelectionManager != null) {
            mSelectionManager.clearSelectionAnimation();
        }
    }

    /**
     * Mutable coordinate pair returned by getIconPosition; both fields default to 0.
     */
    private static class Position {
        public int x;
        public int y;
    }

    /**
     * This class has no per-index texture and reports rotation 0 for every index.
     */
    @Override
    public BasicTexture getTexture(int index) {
        return null;
    }

    @Override
    public int getRotation(int index) {
        return 0;
    }
}
