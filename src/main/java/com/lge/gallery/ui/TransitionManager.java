/*
 * Drives the GL animation that carries a bitmap between a slot rectangle and a target rectangle,
 * with a cross-fade to a second texture, a fading background and a thumb-to-thumb gathering of
 * several items. Callers bind the start texture and rect with set, give the target rect, then call
 * startTransition. On each frame the slot renderers call applyTransition for every slot; it
 * advances the FloatingAnimation, draws the bound slot itself and otherwise hands off to the
 * TransitionRender. The fade starts once the slot animation passes POINT_OF_FADE, and the clear
 * methods recycle textures depending on whether the transition and the fade have finished. Every
 * call to translate overwrites mRotation, which later fade drawing reads.
 */
package com.lge.gallery.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.lge.gallery.LGConfig;
import com.lge.gallery.anim.FloatAnimation;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.Path;
import com.lge.gallery.performance.TestManager;
import com.lge.gallery.ui.AlbumSetSlidingWindow.AlbumSetEntry;
import com.lge.gallery.ui.AlbumSetSlidingWindow.CoverEntry;
import com.lge.gallery.ui.AlbumSlidingWindow.AlbumEntry;
import com.lge.gallery.ui.TransitionAnimations.FadeMotionAnimation;
import com.lge.gallery.ui.TransitionAnimations.FloatingAnimation;
import com.lge.gallery.ui.TransitionAnimations.GatheringAnimation;
import com.lge.gallery.ui.TransitionAnimations.MotionAnimation;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class TransitionManager {
    /**
     * Called from clearTransition each time the transition state is reset, including when the slot
     * animation ends during a frame.
     */
    public interface StateListener {
        void onClear();
    }

    /**
     * Kinds stored in mKind: THUMB_TO_SCREEN requests a fade, SCREEN_TO_THUMB reverses the alpha
     * direction and uses the squared fade over a black fill, and THUMB_TO_THUMB disables the fade
     * and makes isTargetView compare against the gathering view.
     */
    public static final int TRANS_THUMB_TO_SCREEN = 0;
    public static final int TRANS_SCREEN_TO_THUMB = 1;
    public static final int TRANS_THUMB_TO_THUMB = 2;

    private Rect mStartRect;
    private Rect mTargetRect;
    private BasicTexture mTexture;
    private BasicTexture mToTexture;
    private FloatAnimation mFadeAnimation;
    private FloatingAnimation mSlotAnimation;
    private BasicTexture mBackgroundTexture;
    private MotionAnimation mMotionFadeAnimation;
    private MotionAnimation mFocusMotionFadeAnimation;

    /**
     * -1 means no slot is bound; isValid and the slot checks compare against it, and
     * clearTransition resets it.
     */
    private int mIndex = -1;
    /**
     * Cover position within an album-set entry; album entries use 0.
     */
    private int mSubIndex = 0;
    private int mKind;
    private int mImageWidth;
    private int mImageHeight;
    private int mRotation;
    /**
     * These flags decide ownership in the clear methods: clearTransition keeps mTexture while a
     * fade is pending or running, and clearFade recycles both textures only once the transition
     * has finished, otherwise promoting mToTexture to mTexture.
     */
    private boolean mNeedFadeAnimation;
    private boolean mFinishTransition;
    private boolean mFinishFadeAnimation;

    /**
     * Path whose slot texture must not become the fade destination; applyTransition resets it when
     * the slot animation ends.
     */
    private Path mExceptionPath;

    private SlotView mTargetView;
    private StateListener mStateListener;

    /**
     * Items drawn by the thumb-to-thumb gathering; the last one added becomes the focus in
     * setFocusTransitionItem.
     */
    private ArrayList<TransitionItem> mGatheringItems = new ArrayList<TransitionItem>();
    private GatheringAnimation mGatheringAnimation;
    private SlotView mTransitionView;
    private int mTransitionIndex;
    private String mTransitionItem;

    /**
     * Binds a new start slot. Any previous transition and fade are cleared first, which may
     * recycle the old textures, then the bitmap is wrapped in a new texture. The Rect is kept by
     * reference, so offset moves the caller's object.
     */
    public void set(int index, Bitmap bitmap, Rect r) {
        clearTransition();
        clearFade();
        this.mIndex = index;
        this.mSubIndex = 0;
        this.mTexture = new BitmapTexture(bitmap);
        this.mStartRect = r;
    }
    /**
     * Also records the image size and rotation that getTargetRect and applyTransition(GLCanvas)
     * use.
     */
    public void set(int index, Bitmap bitmap, Rect r, int imageWidth, int imageHeight, int rotation) {
        set(index, bitmap, r);
        this.mImageWidth = imageWidth;
        this.mImageHeight = imageHeight;
        this.mRotation = rotation;
    }

    public void offset(int dx, int dy) {
        if (mStartRect != null) {
            this.mStartRect.offset(dx, dy);
        }
    }

    public void setIndex(int index, int subIndex) {
        this.mIndex = index;
        this.mSubIndex = subIndex;
    }

    public void setTargetRect(Rect r) {
        this.mTargetRect = r;
    }

    /**
     * The previous destination texture is recycled before it is replaced.
     */
    public void setToTexture(Bitmap bitmap) {
        recycle(mToTexture);
        this.mToTexture = new BitmapTexture(bitmap);
    }

    public int getIndex() {
        return this.mIndex;
    }

    /**
     * A transition can start only when a slot index, a start texture and a start rect are all
     * present.
     */
    public boolean isValid() {
        return this.mIndex != -1 && this.mTexture != null && this.mStartRect != null;
    }

    public void clear() {
        clearTransition();
        clearFade();
    }

    private void clearTransition() {
        this.mIndex = -1;
        this.mSubIndex = 0;
        this.mStartRect = null;
        this.mTargetView = null;

        // The start texture survives while a fade is pending or running, because applyFade and
        // clearFade still need it; it is freed here only when no fade is outstanding.
        if (!mNeedFadeAnimation && mFinishFadeAnimation) {
            recycle(this.mTexture);
            this.mTexture = null;
            this.mTargetRect = null;
        }
        this.mImageWidth = 0;
        this.mImageHeight = 0;
        // Dropping the slot animation makes isActive false, so later frames hand off to the
        // renderer.
        this.mSlotAnimation = null;
        this.mFinishTransition = true;
        if (this.mStateListener != null) {
            mStateListener.onClear();
        }
    }

    private void clearFade() {
        if (mFinishTransition) {
            recycle(this.mTexture);
            this.mTexture = null;
            recycle(this.mToTexture);
            this.mToTexture = null;
            this.mTargetRect = null;
        } else {
            recycle(mTexture);
            this.mTexture = mToTexture;
        }
        this.mNeedFadeAnimation = false;
        this.mFadeAnimation = null;
        this.mFinishFadeAnimation = true;
    }

    private void recycle(BasicTexture texture) {
        if (texture != null) {
            texture.recycle();
        }
    }

    /**
     * Called for each slot in each render pass. Returns 0 when the slot is skipped (a later pass
     * at the bound index with another subIndex, or no item), 1 for the bound slot on pass 0, and 2
     * when the transition drew the bound slot on a later pass. Otherwise it returns the renderer's
     * result.
     */
    public int applyTransition(GLCanvas canvas,
            int index, int subIndex, int pass,
            int width, int height, AlbumEntry entry, TransitionRender render) {
        if (isActive()) {
            // A finished animation is cleared before any check, which resets the bound index, so
            // the checks below normally stop matching the old slot.
            if (!mSlotAnimation.calculate(AnimationTime.get())) {
                clearTransition();
                mExceptionPath = null;
            }
            if (isSkip(pass, index, subIndex)) {
                return 0;
            }
            if (isPass(pass, index, subIndex)) {
                return 1;
            }
            if (isApply(pass, index, subIndex)) {
                if (entry.item == null) {
                    return 0;
                }
                // The first call adopts the slot's texture as the fade destination; later calls
                // start the fade once the motion is far enough along.
                startFadeIfNeeded(entry.bitmapTexture, entry.item.getPath());
                if (isActive() && apply(canvas, width, height, entry.rotation)) {
                    return 2;
                }
            }
        }
        return render.renderTransitionContent(canvas, entry, width, height);
    }

    private void startFadeIfNeeded(BasicTexture bitmapTexture, Path path) {
        if (mKind == TRANS_THUMB_TO_THUMB) {
            return;
        } else if (mToTexture == null && bitmapTexture != null) {
            // The texture for the excepted path is never adopted, so no fade runs for it.
            if (mExceptionPath != null && mExceptionPath.equals(path)) {
                return;
            }
            this.mToTexture = bitmapTexture;
            mNeedFadeAnimation = true;
        } else if (mToTexture != null && !isFading() && mNeedFadeAnimation) {
            if (mSlotAnimation != null
                    && Float.compare(mSlotAnimation.getProgress(),TransitionAnimations.POINT_OF_FADE) >= 0) {
                startFade();
            }
        }
    }

    /**
     * Album-set variant. The bound cover is picked by subIndex, and an index past the cover array,
     * a null cover or a null item yields 0. Rotation comes from the item rather than the entry.
     */
    public int applyTransition(GLCanvas canvas,
            int index, int subIndex, int pass,
            int width, int height, AlbumSetEntry entry, boolean isFullInScreen, TransitionRender render) {
        if (isActive()) {
            if (!mSlotAnimation.calculate(AnimationTime.get())) {
                clearTransition();
                mExceptionPath = null;
            }
            if (isSkip(pass, index, subIndex)) {
                return 0;
            }
            if (isPass(pass, index, subIndex)) {
                return 1;
            }
            if (isApply(pass, index, subIndex)) {
                int arraySize = entry.covers.length;
                if (arraySize <= subIndex) {
                    return 0;
                }
                CoverEntry coverEntry = entry.covers[subIndex];
            	if (coverEntry == null) {
            		return 0;
            	}
            	MediaItem item = coverEntry.item;
                if (item == null) {
                    return 0;
                }
                startFadeIfNeeded(coverEntry.bitmapTexture, item.getPath());
                if (isActive() && apply(canvas, width, height, item.getRotation())) {
                    return 2;
                }
            }
        }
        return render.renderTransitionContent(canvas, entry, width, height, subIndex);
    }

    /**
     * Draws the transition at the target rect, apart from any slot, using the stored image
     * rotation. It always reports 2, even when nothing is bound.
     */
    public int applyTransition(GLCanvas canvas) {
        // When the animation ends the transition is cleared, but mTargetRect may survive a pending
        // fade, so drawing can still happen.
        if (mSlotAnimation != null && !mSlotAnimation.calculate(AnimationTime.get())) {
            clearTransition();
        }
        Rect boundRect = mTargetRect;
        if (boundRect != null) {
            canvas.save();
            canvas.translate(boundRect.left, boundRect.top);
            apply(canvas, boundRect.width(), boundRect.height(), this.mRotation);
            canvas.restore();
        }
        return 2;
    }

    /**
     * Applies the slot animation's transform before drawing; false makes applyTransition fall back
     * to the renderer.
     */
    private boolean apply(GLCanvas canvas, int width, int height, int rotation) {
        FloatingAnimation animation = mSlotAnimation;
        if (mTexture == null || animation == null) {
            return false;
        }
        animation.apply(canvas);
        return render(canvas, width, height, rotation);
    }

    /**
     * Draws the cross-fade at the target rect with additive blending and a slot alpha of 0.
     * Returns true only when renderFade drew something.
     */
    public boolean applyFade(GLCanvas canvas) {
        boolean ret = false;
        Rect rect = mTargetRect;
        GL11 gl = canvas.getGLInstance();
        if (canvas != null && gl != null && rect != null) {
            // Additive blending for this draw; the usual ONE, ONE_MINUS_SRC_ALPHA blend is
            // restored afterwards.
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
            canvas.save(6);
            int[] translateInfo = this.translate(canvas, rect.left, rect.top, rect.width(), rect.height(), mRotation);

            int flag = renderFade(canvas, 0, 0, translateInfo[0], translateInfo[1], 0.0f);

            canvas.restore();
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
            ret = flag == 2;
        }
        return ret;
    }

    /**
     * Translates to (x, y) and, for a non-zero rotation, rotates around the centre of the width by
     * height box. It returns the drawing size, with the sides swapped for 90 or 270 degrees:
     * 200x100 at 90 gives w 100, h 200 via translate(100, 50), rotate 90, translate(-50, -100). It
     * also stores the rotation in mRotation.
     */
    private int[] translate(GLCanvas canvas, int x, int y, int width, int height, int rotation) {
        canvas.translate(x, y);
        int w = width;
        int h = height;
        if ((rotation % 180) != 0) {
            w = height;
            h = width;
        }
        if (rotation != 0) {
            canvas.translate(width/2, height/2);
            canvas.rotate(rotation, 0, 0, 1);
            canvas.translate(-w/2, -h/2);
        }
        mRotation = rotation;
        return new int[] {w, h};
    }

    /**
     * All three slot checks require the bound index. Pass 0 gives isPass on the bound subIndex;
     * later passes give isApply on it and isSkip on the other subIndexes.
     */
    public boolean isPass(int backStack, int index, int subIndex) {
        return backStack == 0 && index == this.mIndex && subIndex == this.mSubIndex;
    }

    public boolean isApply(int backStack, int index, int subIndex) {
        return backStack != 0 && index == this.mIndex && subIndex == this.mSubIndex;
    }

    public boolean isSkip(int backStack, int index, int subIndex) {
        return backStack != 0 && index == this.mIndex && subIndex != this.mSubIndex;
    }

    public boolean isActive() {
        return mSlotAnimation != null && mSlotAnimation.isActive();
    }

    public boolean isFading() {
        return mFadeAnimation != null && mFadeAnimation.isActive();
    }

    /**
     * True when a fade was requested but startFade has not yet run.
     */
    public boolean isNeedFadeAnmaion() {
        return mNeedFadeAnimation && mFadeAnimation == null;
    }

    private boolean render(GLCanvas canvas, int width, int height, int rotation) {
        boolean ret = false;
        GL11 gl = canvas.getGLInstance();
        BasicTexture texture = this.mTexture;
        FloatingAnimation animation = mSlotAnimation;
        if (canvas != null && gl != null && texture != null && animation != null) {
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
            canvas.save(4);
            int[] translateInfo = this.translate(canvas, 0, 0, width, height, rotation);
    
            int w = translateInfo[0];
            int h = translateInfo[1];

            // Screen-to-thumb alpha follows the animation value and other kinds use its
            // complement, so the two directions fade opposite ways.
            float alpha = mKind == TRANS_SCREEN_TO_THUMB ? animation.getValue() :
                    1.0f - animation.getValue();

            // During the fade the start and destination textures are blended instead of drawing
            // the start texture alone.
            if (isFading()) {
                renderFade(canvas, 0, 0, w, h, alpha);
            } else {
                texture.drawToSquare(canvas, 0, 0, w, h, alpha, 1.0f);
            }
            canvas.restore();
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
            ret = true;
        }
        return ret;
    }

    /**
     * Returns 2 when it drew something and 0 otherwise. It advances the fade animation and clears
     * the fade once it ends.
     */
    private int renderFade(GLCanvas canvas, int x, int y, int width, int height, float alpha) {
        BasicTexture to = this.mToTexture;
        BasicTexture from = this.mTexture;
        FloatAnimation animation = this.mFadeAnimation;
        int flag = 0;
        if (animation != null && from != null && to != null) {
            float fadeValue = animation.get();
            if (mKind == TRANS_SCREEN_TO_THUMB) {
                // Squaring slows the destination's early appearance: halfway through the fade it
                // is weighted 0.25 and the start image 0.75.
                fadeValue *= fadeValue;
                canvas.fillRect(0, 0, width, height, Color.BLACK);
                from.drawToSquare(canvas, 0, 0, width, height, alpha, 1.0f -fadeValue);
                canvas.save(4);
                // The destination gets the slot animation's square translation and scale for the
                // current rotation, so it lines up with the moving slot.
                if (mSlotAnimation != null) {
                    canvas.translate(mSlotAnimation.getTransitionXForSquare(mRotation),
                            mSlotAnimation.getTransitionYForSquare(mRotation));
                    canvas.scale(mSlotAnimation.getScaleXForSquare(mRotation),
                            mSlotAnimation.getScaleYForSquare(mRotation), 0f);
                }
                to.drawToSquare(canvas, 0, 0, width, height, alpha, fadeValue);
                canvas.restore();
            } else {
                from.drawToSquare(canvas, 0, 0, width, height, alpha, 1.0f - fadeValue);
                to.drawToSquare(canvas, 0, 0, width, height, alpha, fadeValue);
            }
            flag = 2;
        } else if (from != null) {
            from.drawToSquare(canvas, 0, 0, width, height, alpha, 1.0f);
            flag = 2;
            TestManager.getTestBot().onItemDisplayed(3, 1);
        }
        // The fade is advanced after drawing, so this frame is still drawn before clearFade
        // recycles textures.
        if (animation != null && !animation.calculate(canvas.currentAnimationTimeMillis())) {
            clearFade();
        }
        return flag;
    }

    /**
     * Returns false and does nothing more when the advanced detail animation feature is off. mKind
     * and the fade request are set before validation, so they change even when no animation
     * starts.
     */
    public boolean startTransition(int kind) {
        if (!LGConfig.Feature.ADVANCED_ANIMATION_FOR_DETAIL) {
            return false;
        }
        this.mKind = kind;
        this.mNeedFadeAnimation = kind == TRANS_THUMB_TO_SCREEN;
        Rect to = mTargetRect;
        Rect from = mStartRect;
        if (isValid() && to != null && from != null) {
            FloatingAnimation animation = new FloatingAnimation(kind, from, to);
            animation.start();
            this.mSlotAnimation = animation;
            this.mFinishTransition = false;
            return true;
        }
        return false;
    }

    /**
     * Swaps image width and height for 90 or 270 degree rotations before asking the controller, so
     * a 4000x3000 image at rotation 90 is passed as 3000x4000.
     */
    public Rect getTargetRect(PositionController controller, boolean isSlotZoomBitmap) {
        boolean isRot90 = (mRotation % 180) != 0;
        int width = isRot90 ? mImageHeight : mImageWidth;
        int height = isRot90 ? mImageWidth : mImageHeight;

        return controller.getTransitionRect(width, height, isSlotZoomBitmap);
    }

    /**
     * The fade runs from 0 to 1 over FADE_DURATION. Clearing mNeedFadeAnimation stops
     * startFadeIfNeeded from starting it again.
     */
    public void startFade() {
        FloatAnimation animation = new FloatAnimation(0.0f, 1.0f, TransitionAnimations.FADE_DURATION);
        animation.start();
        mFadeAnimation = animation;
        mNeedFadeAnimation = false;
        mFinishFadeAnimation = false;
    }

    public void setTargetView(SlotView slotView) {
        this.mTargetView = slotView;
    }

    /**
     * Thumb-to-thumb transitions target the view chosen by isSetTransitionAnimation; other kinds
     * target the view from setTargetView.
     */
    public boolean isTargetView(SlotView slotView) {
        return mKind == TRANS_THUMB_TO_THUMB ?
                mTransitionView == slotView : mTargetView == slotView;
    }

    public void setExceptPath(Path path) {
        this.mExceptionPath = path;
    }

    public void setBackground(BasicTexture bitmapTexture) {
        this.mBackgroundTexture = bitmapTexture;
    }

    /**
     * Returns true whenever a background texture is held, even if nothing was drawn this frame.
     * The first call starts the fade; each frame draws the background with alpha 1 minus its
     * value, and when the fade ends the texture is recycled.
     */
    public boolean renderBackground(GLCanvas canvas) {
        boolean ret = false;
        if (mBackgroundTexture != null) {
            MotionAnimation animation = getBackgroundAnimation();
            if (animation != null && animation.isActive()) {
                if (animation.calculate(canvas.currentAnimationTimeMillis())) {
                    canvas.save(2);
                    canvas.setAlpha(1.0f - animation.get());
                    mBackgroundTexture.draw(canvas, 0, 0);
                    canvas.restore();
                } else {
                    clearBackgroundAnimation();
                }
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Lazily created. mMotionFadeAnimation is shared with the gathering animation, so
     * clearGatheringAnimation also resets it and a gathering start replaces it.
     */
    private MotionAnimation getBackgroundAnimation() {
        if (mMotionFadeAnimation == null) {
            mMotionFadeAnimation = new FadeMotionAnimation(400);
            mMotionFadeAnimation.start();
        }
        return mMotionFadeAnimation;
    }

    public void clearBackgroundAnimation() {
        recycle(mBackgroundTexture);
        this.mBackgroundTexture = null;
        mMotionFadeAnimation = null;
    }

    public void addTransitionItem(TransitionItem item) {
        this.mGatheringItems.add(item);
    }

    /**
     * Returns false, drawing nothing, when no gathering animation can be built or it has ended; in
     * the second case all items are also cleared.
     */
    public boolean renderTransitionItems(GLCanvas canvas, int backStack) {
        GatheringAnimation animation = getGatheringAnimation();
        if (animation == null) {
            return false;
        }
        if (!animation.calculate(canvas.currentAnimationTimeMillis())) {
            clearGatheringAnimation();
            return false;
        }
        ArrayList<TransitionItem> items = mGatheringItems;
        // getAlpha returns 1 when its fade is missing or finished, which makes these alphas 0, so
        // the items are skipped.
        float focusedAlpha = 1.0f - getAlpha(canvas, true);
        float normalAlpha = 1.0f - getAlpha(canvas, false);

        for (TransitionItem item : items) {
            float alpha = item.isFocus ? focusedAlpha : normalAlpha;
            // Items below 0.05 alpha are not drawn at all.
            if (Float.compare(alpha, 0.05f) < 0) {
                continue;
            }
            canvas.save(6);
            canvas.setAlpha(alpha);
            animation.apply(canvas, item.r);
            int[] translateInfo = this.translate(canvas, 0, 0,
                    animation.getWidth(), animation.getHeight(), item.rotation);
            if (item.texture != null) {
                if (animation.isSquare()) {
                    item.texture.draw(canvas, 0, 0, translateInfo[0], translateInfo[1]);
                } else {
                    if (item.isFocus) {
                        // In non-square mode the focused item crops in by half the animation
                        // value, for example 0.3 at value 0.6. Below 0.05 the full texture is
                        // drawn instead.
                        float cropRatio = 0.5f * animation.get();
                        if (Float.compare(cropRatio, 0.05f) < 0) {
                            item.texture.draw(canvas, 0, 0, translateInfo[0], translateInfo[1]);
                        } else {
                            item.texture.drawCropped(
                                    canvas, 0, 0, translateInfo[0], translateInfo[1], cropRatio, cropRatio, 1.0f);
                        }
                    } else {
                        item.texture.draw(canvas, 0, 0, translateInfo[0], translateInfo[1]);
                    }
                }
            }
            canvas.restore();
        }
        return true;
    }

    /**
     * Marks the most recently added item as the focus and gives it the slot's texture and
     * rotation. Nothing happens with no items or a null texture.
     */
    private void setFocusTransitionItem(BasicTexture texture, int rotation) {
        ArrayList<TransitionItem> items = mGatheringItems;
        if (items.isEmpty() || texture == null) {
            return;
        }
        TransitionItem item = items.get(items.size() - 1);
        item.texture = texture;
        item.rotation = rotation;
        item.isFocus = true;
    }

    /**
     * Recycles every item texture and resets the gathering animation, its fades, the transition
     * view and index, and mKind to -1.
     */
    public void clearGatheringAnimation() {
        ArrayList<TransitionItem> items = mGatheringItems;
        for (TransitionItem item : items) {
            recycle(item.texture);
        }
        mGatheringItems = new ArrayList<TransitionItem>();
        mGatheringAnimation = null;
        mMotionFadeAnimation = null;
        mFocusMotionFadeAnimation = null;
        mTransitionView = null;
        mTransitionIndex = -1;
        mKind = -1;
    }

    /**
     * Needs queued items, a transition view and an index. The animation is built once, centred on
     * the slot rect shifted by the view's top offset minus its scroll position, and starts the
     * normal and focused fade animations with it.
     */
    private GatheringAnimation getGatheringAnimation() {
        ArrayList<TransitionItem> items = this.mGatheringItems;
        SlotView slotView = this.mTransitionView;
        int transitionIndex = this.mTransitionIndex;
        if (!items.isEmpty() && slotView != null && transitionIndex != -1) {
            if (mGatheringAnimation == null) {
                Rect rect = slotView.getSlotRect(transitionIndex);
                RelativePosition position =  new RelativePosition();
                position.setAbsolutePosition(rect.centerX(),
                        (rect.centerY() + slotView.getTopOffset() - slotView.getScrollPos()));
                mGatheringAnimation = new GatheringAnimation(position, rect.width(), rect.height());
                mGatheringAnimation.start();

                mMotionFadeAnimation = new FadeMotionAnimation(1, 400);
                mMotionFadeAnimation.start();

                mFocusMotionFadeAnimation = new FadeMotionAnimation(0, 400);
                mFocusMotionFadeAnimation.start();
            }
            return mGatheringAnimation;
        }
        return null;
    }

    public float getAlpha(GLCanvas canvas, boolean isFoucs) {
        float alpha = 1.0f;
        MotionAnimation animation = isFoucs ? mFocusMotionFadeAnimation : mMotionFadeAnimation;
        if (animation != null && animation.isActive()) {
            if (animation.calculate(canvas.currentAnimationTimeMillis())) {
                alpha = animation.get();
            }
        }
        return alpha;
    }

    /**
     * Only the slot being gathered into fades; every other index draws at full alpha.
     */
    public float getAlpha(GLCanvas canvas, int index) {
        return index == mTransitionIndex ? getAlpha(canvas, false) : 1.0f;
    }

    /**
     * True while thumb-to-thumb items are queued but the gathering animation has not been built
     * yet.
     */
    public boolean isSkipRender() {
        return mKind == TRANS_THUMB_TO_THUMB && !mGatheringItems.isEmpty() && mGatheringAnimation == null;
    }

    public void setItem(String item) {
        this.mTransitionItem = item;
    }

    /**
     * Looks up the slot holding mTransitionItem in the given view and returns false when nothing
     * is queued or the item is absent. A new view or index refocuses the last item and drops the
     * gathering animation so it is rebuilt from the new slot rect.
     */
    public boolean isSetTransitionAnimation(SlotView slotView) {
        if (mGatheringItems.isEmpty()) {
            return false;
        }
        int index = slotView.getTransitionItemIndex(mTransitionItem);
        if (index == -1) {
            return false;
        }
        if (mTransitionView != slotView || mTransitionIndex != index) {
            this.mTransitionView = slotView;
            this.mTransitionIndex = index;
            setFocusTransitionItem(slotView.getTexture(index), slotView.getRotation(index));
            if (mGatheringAnimation != null) {
                mGatheringAnimation = null;
            }
        }
        this.mKind = TRANS_THUMB_TO_THUMB;
        return true;
    }

    public void setStateListener(StateListener listener) {
        this.mStateListener = listener;
    }

    /**
     * One gathered item: clearGatheringAnimation recycles its texture, r is the rect the gathering
     * animation applies from, and isFocus selects the focused alpha and cropping.
     */
    public static class TransitionItem {
        public BasicTexture texture;
        public Rect r;
        public int rotation;
        public boolean isFocus;

        public TransitionItem(BasicTexture texture, Rect r, int rotation, boolean isFocus) {
            this.texture = texture;
            this.r = r;
            this.rotation = rotation;
            this.isFocus = isFocus;
        }
    }
}
