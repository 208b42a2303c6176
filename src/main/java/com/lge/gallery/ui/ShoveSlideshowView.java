/*
 * Runs a photo slideshow on a GL canvas that moves recent pictures between three layouts: one
 * full-size centered picture, two half-size pictures side by side, or a half-size picture beside
 * two stacked quarters. next() picks the next layout state from the current one and the pictures'
 * quarter-turn parity. It then shifts the texture slots so slot 0 holds the newest picture, crops
 * the new bitmap, builds the slot animations through createAnimation, and starts them. render()
 * draws blurred backdrops and then sharp textures in slot order inside a centered 16:9 clip.
 * mTextures, mBluredTextures and both animation arrays share the same slot indexes.
 */
package com.lge.gallery.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.lge.gallery.common.BitmapUtils;
import com.lge.gallery.common.Utils;

import javax.microedition.khronos.opengles.GL11;

public class ShoveSlideshowView extends SlideshowViewBase {
    /**
     * Layout presets handed to UniversalSlideshowAnimation in pairs. The IN_* presets keep their
     * first value inside 0..1, while the OUT_* presets put it below 0 or above 1, e.g.
     * OUT_RIGHT_ONE at 1.5 and OUT_LEFT_QUATER1 at -0.75. The _KEEP_Y variants add a fourth value
     * of 1.0 and are used only for blurred backdrops.
     */
    private static final UniversalSlideshowAnimation.AnimationInfo IN_CENTER_ONE = new UniversalSlideshowAnimation.AnimationInfo(0.5d, 0.5d, 1.0d);
    private static final UniversalSlideshowAnimation.AnimationInfo IN_LEFT_SAMLL_HALF = new UniversalSlideshowAnimation.AnimationInfo(0.25d, 0.5d, 0.5d);
    private static final UniversalSlideshowAnimation.AnimationInfo IN_LEFT_SAMLL_HALF_KEEP_Y = new UniversalSlideshowAnimation.AnimationInfo(0.25d, 0.5d, 0.5d, 1.0d);
    private static final UniversalSlideshowAnimation.AnimationInfo IN_LEFT_QUATER1 = new UniversalSlideshowAnimation.AnimationInfo(0.25d, 0.25d, 0.5d);
    private static final UniversalSlideshowAnimation.AnimationInfo IN_LEFT_QUATER2 = new UniversalSlideshowAnimation.AnimationInfo(0.25d, 0.75d, 0.5d);
    private static final UniversalSlideshowAnimation.AnimationInfo IN_RIGHT_SAMLL_HALF = new UniversalSlideshowAnimation.AnimationInfo(0.75d, 0.5d, 0.5d);
    private static final UniversalSlideshowAnimation.AnimationInfo IN_RIGHT_SAMLL_HALF_KEEP_Y = new UniversalSlideshowAnimation.AnimationInfo(0.75d, 0.5d, 0.5d, 1.0d);
    private static final UniversalSlideshowAnimation.AnimationInfo OUT_LEFT_LEFT_SAMLL_HALF = new UniversalSlideshowAnimation.AnimationInfo(-0.75d, 0.5d, 0.5d);
    private static final UniversalSlideshowAnimation.AnimationInfo OUT_LEFT_LEFT_SAMLL_HALF_KEEP_Y = new UniversalSlideshowAnimation.AnimationInfo(-0.75d, 0.5d, 0.5d, 1.0d);
    private static final UniversalSlideshowAnimation.AnimationInfo OUT_LEFT_ONE = new UniversalSlideshowAnimation.AnimationInfo(-0.5d, 0.5d, 1.0d);
    private static final UniversalSlideshowAnimation.AnimationInfo OUT_LEFT_QUATER1 = new UniversalSlideshowAnimation.AnimationInfo(-0.75d, 0.25d, 0.5d);
    private static final UniversalSlideshowAnimation.AnimationInfo OUT_LEFT_QUATER2 = new UniversalSlideshowAnimation.AnimationInfo(-0.75d, 0.75d, 0.5d);
    private static final UniversalSlideshowAnimation.AnimationInfo OUT_LEFT_SAMLL_HALF = new UniversalSlideshowAnimation.AnimationInfo(-0.25d, 0.5d, 0.5d);
    private static final UniversalSlideshowAnimation.AnimationInfo OUT_LEFT_SAMLL_HALF_KEEP_Y = new UniversalSlideshowAnimation.AnimationInfo(-0.25d, 0.5d, 0.5d, 1.0d);
    private static final UniversalSlideshowAnimation.AnimationInfo OUT_RIGHT_HALF = new UniversalSlideshowAnimation.AnimationInfo(1.25d, 0.5d, 0.5d);
    private static final UniversalSlideshowAnimation.AnimationInfo OUT_RIGHT_ONE = new UniversalSlideshowAnimation.AnimationInfo(1.5d, 0.5d, 1.0d);
    /**
     * Matches the length of every per-slot array; clearAnimation and startAnimation assert this.
     */
    private static final int COUNT = 4;
    public static final int DEFAULT_DELAY = 2000;
    /**
     * mAnimationSet[i] animates mTextures[i] and mAnimationSetForBlur[i] animates
     * mBluredTextures[i]; render() draws a slot only when both its texture and its animation are
     * non-null.
     */
    private SlideshowAnimationBase[] mAnimationSet = new SlideshowAnimationBase[4];
    private SlideshowAnimationBase[] mAnimationSetForBlur = new SlideshowAnimationBase[4];
    /**
     * A backdrop is set only for a picture that arrived with an odd quarter-turn orientation;
     * getTargetBitmap fills slot 0 and moveTexture shifts backdrops together with mTextures.
     */
    private BitmapTexture[] mBluredTextures = new BitmapTexture[4];
    /**
     * mState is the layout being shown (-1 before the first picture); mNextState is the target
     * chosen by the latest next() call and read by the create*Animation methods.
     */
    private int mState = -1;
    private int mNextState = -1;
    private BitmapTexture[] mTextures = new BitmapTexture[4];

    public ShoveSlideshowView() {
        this.mState = -1;
        this.mNextState = -1;
    }

    /**
     * Nulls every slot animation, so any slot that a transition does not animate is skipped by
     * render() instead of replaying an old animation.
     */
    private void clearAnimation() {
        Utils.assertTrue(this.mAnimationSet.length == COUNT && this.mAnimationSetForBlur.length == COUNT);
        for (int index = 0; index < COUNT; index++) {
            this.mAnimationSet[index] = null;
            this.mAnimationSetForBlur[index] = null;
        }
    }

    private void startAnimation() {
        Utils.assertTrue(this.mAnimationSet.length == COUNT && this.mAnimationSetForBlur.length == COUNT);
        for (int index = 0; index < COUNT; ++index) {
            if (this.mAnimationSet[index] != null) {
                this.mAnimationSet[index].start();
            }
            if (this.mAnimationSetForBlur[index] != null) {
                this.mAnimationSetForBlur[index].start();
            }
        }
    }

    /**
     * Computes the displayed width and height of slots 0 to 2, swapping them for textures with an
     * odd quarter-turn rotation (a 4000x3000 texture with rotation 1 is passed as 3000x4000). It
     * then picks the transition from the old mState and records mNextState as current.
     * mTextures[0] must be non-null here. The shared transition uses accelerate-decelerate easing
     * over 300 ms.
     */
    @Override
    protected void createAnimation(int rotation) {
        clearAnimation();
        int width1 = this.mTextures[0].getWidth();
        int height1 = this.mTextures[0].getHeight();
        int width2 = this.mTextures[1] != null ? this.mTextures[1].getWidth() : 0;
        int height2 = this.mTextures[1] != null ? this.mTextures[1].getHeight() : 0;
        int width3 = this.mTextures[2] != null ? this.mTextures[2].getWidth() : 0;
        int height3 = this.mTextures[2] != null ? this.mTextures[2].getHeight() : 0;
        if ((this.mTextures[0].getRotation() & 1) != 0) {
            width1 = this.mTextures[0].getHeight();
            height1 = this.mTextures[0].getWidth();
        }
        if (this.mTextures[1] != null && (this.mTextures[1].getRotation() & 1) != 0) {
            width2 = this.mTextures[1].getHeight();
            height2 = this.mTextures[1].getWidth();
        }
        if (this.mTextures[2] != null && (this.mTextures[2].getRotation() & 1) != 0) {
            width3 = this.mTextures[2].getHeight();
            height3 = this.mTextures[2].getWidth();
        }
        // Captured before the switch, because the create*Animation methods must still see the old
        // state in mState.
        int mCurrentstate = this.mNextState;
        switchCreateAnimation(width1, height1, width2, height2, width3, height3, rotation);
        this.mState = mCurrentstate;
        this.mTransitionAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        this.mTransitionAnimation.setDuration(300);
    }

    private void switchCreateAnimation(int width1, int height1, int width2, int height2, int width3, int height3, int rotation) {
        // Dispatches on the state being left; the target state is read from mNextState. States 5
        // and 6 have no case here and leave every slot animation null.
        switch (this.mState) {
            case -1:
                createNoneStateAnimation(width1, height1);
                return;
            case 1:
                createInitialAnimation(width1, height1, width2, height2);
                return;
            case 2:
                createTwoSceneStateAnimation(width1, height1, width2, height2, width3, height3, rotation);
                return;
            case 3:
                createOneSceneStateAnimation(width1, height1, width2, height2, rotation);
                return;
            case 4:
                createThreeSceneStateAnimation(width1, height1, width2, height2, width3, height3, rotation);
                return;
            default:
                return;
        }
    }

    /**
     * Leaving the three-picture layout. The newest picture in slot 0 gets IN_CENTER_ONE as its
     * second preset, while the right half (slot 1) and the two left quarters (slots 3 and 2) get
     * OUT_* presets. Slot 3's size is swapped for an odd rotation like the others. Only slot 0's
     * backdrop is animated. Nothing is built unless the target is STATE_ONE_SCENE, which
     * decideNextState always returns from state 4.
     */
    private void createThreeSceneStateAnimation(int width1, int height1, int width2, int height2, int width3, int height3, int rotation) {
        int widthnextnext = this.mTextures[3] != null ? this.mTextures[3].getWidth() : 0;
        int heightnextnext = this.mTextures[3] != null ? this.mTextures[3].getHeight() : 0;
        if (!(this.mTextures[3] == null || (this.mTextures[3].getRotation() & 1) == 0)) {
            widthnextnext = this.mTextures[3].getHeight();
            heightnextnext = this.mTextures[3].getWidth();
        }
        if (this.mNextState == 3) {
            this.mAnimationSet[3] = new UniversalSlideshowAnimation(widthnextnext, heightnextnext, IN_LEFT_QUATER1, OUT_LEFT_QUATER1, null, 9000);
            this.mAnimationSet[2] = new UniversalSlideshowAnimation(width3, height3, IN_LEFT_QUATER2, OUT_LEFT_QUATER2, null, 9000);
            this.mAnimationSet[1] = new UniversalSlideshowAnimation(width2, height2, IN_RIGHT_SAMLL_HALF, OUT_LEFT_SAMLL_HALF, null, 9000);
            this.mAnimationSet[0] = new UniversalSlideshowAnimation(width1, height1, OUT_RIGHT_ONE, IN_CENTER_ONE, null, 9000);
            if (this.mBluredTextures[0] != null) {
                this.mAnimationSetForBlur[0] = new UniversalSlideshowAnimation(this.mBluredTextures[0].getWidth(), this.mBluredTextures[0].getHeight(), OUT_RIGHT_ONE, IN_CENTER_ONE, null, 9000);
            }
        }
    }

    /**
     * Leaving the two-picture layout. Toward STATE_ONE_SCENE, the newest picture ends at the full
     * center and the old pair ends at OUT_LEFT positions, with backdrop animations for any slot
     * that has a backdrop. Otherwise the target is STATE_THREE_SCENE: the newest picture ends at
     * the right half and the old pair ends in the two left quarters.
     */
    private void createTwoSceneStateAnimation(int width1, int height1, int width2, int height2, int width3, int height3, int rotation) {
        if (this.mNextState == 3) {
            this.mAnimationSet[2] = new UniversalSlideshowAnimation(width3, height3, IN_LEFT_SAMLL_HALF, OUT_LEFT_LEFT_SAMLL_HALF, null, 9000);
            this.mAnimationSet[1] = new UniversalSlideshowAnimation(width2, height2, IN_RIGHT_SAMLL_HALF, OUT_LEFT_SAMLL_HALF, null, 9000);
            this.mAnimationSet[0] = new UniversalSlideshowAnimation(width1, height1, OUT_RIGHT_HALF, IN_CENTER_ONE, null, 9000);
            if (this.mBluredTextures[2] != null) {
                this.mAnimationSetForBlur[2] = new UniversalSlideshowAnimation(this.mBluredTextures[2].getWidth(), this.mBluredTextures[2].getHeight(), IN_LEFT_SAMLL_HALF_KEEP_Y, OUT_LEFT_LEFT_SAMLL_HALF_KEEP_Y, null, 9000);
            }
            if (this.mBluredTextures[1] != null) {
                this.mAnimationSetForBlur[1] = new UniversalSlideshowAnimation(this.mBluredTextures[1].getWidth(), this.mBluredTextures[1].getHeight(), IN_RIGHT_SAMLL_HALF_KEEP_Y, OUT_LEFT_SAMLL_HALF_KEEP_Y, null, 9000);
            }
            if (this.mBluredTextures[0] != null) {
                this.mAnimationSetForBlur[0] = new UniversalSlideshowAnimation(this.mBluredTextures[0].getWidth(), this.mBluredTextures[0].getHeight(), OUT_RIGHT_ONE, IN_CENTER_ONE, null, 9000);
                return;
            }
            return;
        }
        // No backdrop animations are built on this path, so render() skips every backdrop for this
        // transition.
        this.mAnimationSet[2] = new UniversalSlideshowAnimation(width3, height3, IN_LEFT_SAMLL_HALF, IN_LEFT_QUATER1, null, 9000);
        this.mAnimationSet[1] = new UniversalSlideshowAnimation(width2, height2, IN_RIGHT_SAMLL_HALF, IN_LEFT_QUATER2, null, 9000);
        this.mAnimationSet[0] = new UniversalSlideshowAnimation(width1, height1, OUT_RIGHT_HALF, IN_RIGHT_SAMLL_HALF, null, 9000);
    }

    /**
     * Leaving the single-picture layout toward STATE_INITIAL. The old picture in slot 1 is paired
     * IN_CENTER_ONE then OUT_LEFT_ONE, and the newest is paired OUT_RIGHT_ONE then IN_CENTER_ONE.
     * Backdrops use the same pairs.
     */
    private void createOneSceneStateAnimation(int width1, int height1, int width2, int height2, int inDegree) {
        if (this.mNextState == 1) {
            this.mAnimationSet[1] = new UniversalSlideshowAnimation(width2, height2, IN_CENTER_ONE, OUT_LEFT_ONE, null, 9000);
            this.mAnimationSet[0] = new UniversalSlideshowAnimation(width1, height1, OUT_RIGHT_ONE, IN_CENTER_ONE, null, 9000);
            if (this.mBluredTextures[1] != null) {
                this.mAnimationSetForBlur[1] = new UniversalSlideshowAnimation(this.mBluredTextures[1].getWidth(), this.mBluredTextures[1].getHeight(), IN_CENTER_ONE, OUT_LEFT_ONE, null, 9000);
            }
            if (this.mBluredTextures[0] != null) {
                this.mAnimationSetForBlur[0] = new UniversalSlideshowAnimation(this.mBluredTextures[0].getWidth(), this.mBluredTextures[0].getHeight(), OUT_RIGHT_ONE, IN_CENTER_ONE, null, 9000);
            }
        }
    }

    /**
     * Leaving STATE_INITIAL. Toward STATE_TWO_SCENE, the previous picture ends at the left half
     * and the newest ends at the right half, and backdrops use the KEEP_Y variants. When
     * decideNextState kept STATE_INITIAL, the two full-size pictures swap with the same pairs as
     * in createOneSceneStateAnimation.
     */
    private void createInitialAnimation(int width1, int height1, int width2, int height2) {
        if (this.mNextState == 2) {
            this.mAnimationSet[1] = new UniversalSlideshowAnimation(width2, height2, IN_CENTER_ONE, IN_LEFT_SAMLL_HALF, null, 9000);
            this.mAnimationSet[0] = new UniversalSlideshowAnimation(width1, height1, OUT_RIGHT_ONE, IN_RIGHT_SAMLL_HALF, null, 9000);
            if (this.mBluredTextures[1] != null) {
                this.mAnimationSetForBlur[1] = new UniversalSlideshowAnimation(this.mBluredTextures[1].getWidth(), this.mBluredTextures[1].getHeight(), IN_CENTER_ONE, IN_LEFT_SAMLL_HALF_KEEP_Y, null, 9000);
            }
            if (this.mBluredTextures[0] != null) {
                this.mAnimationSetForBlur[0] = new UniversalSlideshowAnimation(this.mBluredTextures[0].getWidth(), this.mBluredTextures[0].getHeight(), OUT_RIGHT_ONE, IN_RIGHT_SAMLL_HALF_KEEP_Y, null, 9000);
                return;
            }
            return;
        }
        this.mAnimationSet[1] = new UniversalSlideshowAnimation(width2, height2, IN_CENTER_ONE, OUT_LEFT_ONE, null, 9000);
        this.mAnimationSet[0] = new UniversalSlideshowAnimation(width1, height1, OUT_RIGHT_ONE, IN_CENTER_ONE, null, 9000);
        if (this.mBluredTextures[1] != null) {
            this.mAnimationSetForBlur[1] = new UniversalSlideshowAnimation(this.mBluredTextures[1].getWidth(), this.mBluredTextures[1].getHeight(), IN_CENTER_ONE, OUT_LEFT_ONE, null, 9000);
        }
        if (this.mBluredTextures[0] != null) {
            this.mAnimationSetForBlur[0] = new UniversalSlideshowAnimation(this.mBluredTextures[0].getWidth(), this.mBluredTextures[0].getHeight(), OUT_RIGHT_ONE, IN_CENTER_ONE, null, 9000);
        }
    }

    /**
     * For the first picture, the start and end presets are both IN_CENTER_ONE, so it stays
     * centered at full size.
     */
    private void createNoneStateAnimation(int width1, int height1) {
        this.mAnimationSet[0] = new UniversalSlideshowAnimation(width1, height1, IN_CENTER_ONE, IN_CENTER_ONE, null, 9000);
        if (this.mBluredTextures[0] != null) {
            this.mAnimationSetForBlur[0] = new UniversalSlideshowAnimation(this.mBluredTextures[0].getWidth(), this.mBluredTextures[0].getHeight(), IN_CENTER_ONE, IN_CENTER_ONE, null, 9000);
        }
    }

    /**
     * State machine over the STATE_* values. -1 and 3 lead to 1. State 1 leads to 2 when the shown
     * front picture and the incoming one have the same quarter-turn parity, and otherwise stays 1.
     * State 2 leads to 4 only when the front picture has even parity and the incoming one has odd
     * parity, and otherwise leads to 3. State 4 always leads to 3, and other values return
     * unchanged. mTextures[0] is read before next() replaces it.
     */
    private int decideNextState(int mCurrentState, int rotation) {
        switch (mCurrentState) {
            case -1:
                mCurrentState = 1;
                break;
            case 1:
                // mTextures[0] was built with rotation/90, so both sides are quarter-turn
                // parities; e.g. a front picture at 0 and an incoming 180 give 0 == 0 and form a
                // pair.
                if (this.mTextures[0].getRotation() % 2 == (rotation / 90) % 2) {
                    mCurrentState = 2;
                    break;
                }
                break;
            case 2:
                if (this.mTextures[0].getRotation() % 2 != 0 || (rotation / 90) % 2 != 1) {
                    mCurrentState = 3;
                    break;
                } else {
                    mCurrentState = 4;
                    break;
                }
            case 3:
                mCurrentState = 1;
                break;
            case 4:
                mCurrentState = 3;
                break;
        }
        return mCurrentState;
    }

    public static final int STATE_FADE_SLIDE = 5;
    public static final int STATE_INITIAL = 1;
    public static final int STATE_NONE = -1;
    public static final int STATE_ONE_SCENE = 3;
    public static final int STATE_THREE_SCENE = 4;
    public static final int STATE_TWO_SCENE = 2;
    public static final int STATE_ZOOM = 6;
    /**
     * A null bitmap is ignored. The order of steps matters. The next state is chosen against the
     * old front texture. Slots are shifted before getTargetBitmap writes mBluredTextures[0], so
     * the new backdrop is not moved into slot 1. createAnimation runs while mState still holds the
     * old state.
     */
    @Override
    public void next(Bitmap bitmap, int rotation) {
        if (bitmap != null) {
            this.mTransitionAnimation.start();
            // Textures and animations work in quarter turns; e.g. 270 degrees becomes 3.
            int inDegree = rotation / 90;
            int mCurrentState = this.mState;
            this.mNextState = decideNextState(mCurrentState, rotation);
            switch (mCurrentState) {
                // Shifts slot 1 into 2 and then slot 0 into 1 without recycling. Calling them in
                // this order copies slot 1 before it is overwritten.
                case 2:
                    moveTexture(false, 2);
                    moveTexture(false, 1);
                    break;
                // All three pictures move up one slot, so the outgoing half and quarters can
                // animate out while slot 0 takes the newest picture.
                case 4:
                    if (this.mNextState == 3) {
                        moveTexture(false, 3);
                        moveTexture(false, 2);
                        moveTexture(false, 1);
                        break;
                    }
                    break;
                // Other states keep one previous picture: slots 2 and 3 are recycled, the old slot
                // 1 picture is recycled, and then slot 0 is copied into slot 1.
                default:
                    clearTexture();
                    moveTexture(true, 1);
                    break;
            }
            // Also sets or clears mBluredTextures[0] for the new picture.
            Bitmap resizeBitmap = getTargetBitmap(bitmap, rotation);

            // After the shift, slot 0 still refers to the same texture as slot 1, so it must be
            // replaced here rather than recycled.
            this.mTextures[0] = new BitmapTexture(resizeBitmap, inDegree);
            createAnimation(inDegree);
            this.mState = this.mNextState;
            startAnimation();
            invalidate();
        }
    }

    /**
     * Crops the picture by its orientation. For 0 or 2 it targets 16:9 through
     * BitmapUtils.resizeBitmap and clears the slot 0 backdrop. For 1 or 3 it first builds a
     * blurred backdrop from a copy of the original, then resizes through the local resizeBitmap.
     * Float.compare against 9 chooses whether the width or the height is kept, and an exact match
     * returns src unchanged.
     */
    private Bitmap getTargetBitmap(Bitmap src, int degree) {
        Bitmap resizeBitmap = null;
        if (src != null) {
            resizeBitmap = src;
            int orientation = degree / 90;
            int width = src.getWidth();
            int height = src.getHeight();
            switch (orientation) {
                case 0:
                case 2:
                    this.mBluredTextures[0] = null;
                    // height*16/width equals 9 exactly for 16:9. For example, 2000x1000 gives 8,
                    // which is below 9, so the width is cut to 1000*16/9 = 1777 and the height is
                    // kept.
                    int ratio = Float.compare(height * 16f / width, 9f);
                    if (ratio != 0) {
                        if (ratio <= 0) {
                            resizeBitmap = BitmapUtils.resizeBitmap(src, height * 16 / 9, height, true);
                            break;
                        } else {
                            resizeBitmap = BitmapUtils.resizeBitmap(src, width, (width * 9) / 16, true);
                            break;
                        }
                    }
                    break;
                case 1:
                case 3:
                    // The rotation is passed in degrees (e.g. 90), and createTextureForBlur hands
                    // it straight to Canvas.rotate.
                    this.mBluredTextures[0] = createTextureForBlur(src.copy(src.getConfig(), true), degree);
                    // For example, 900x1200 gives 1200*8/900 = 10.67, which is above 9, so the
                    // width is kept and the height becomes 900*9/8 = 1012; resizeBitmap then draws
                    // from the top, leaving 188 rows off the bottom.
                    int targetRatio = Float.compare(height * 8f / width, 9f);
                    if (targetRatio != 0) {
                        if (targetRatio <= 0) {
                            resizeBitmap = resizeBitmap(src, height * 9 / 8, height, true);
                            break;
                        } else {
                            resizeBitmap = resizeBitmap(src, width, (width * 9) / 8, true);
                            break;
                        }
                    }
                    break;
            }
        }
        return resizeBitmap;
    }

    /**
     * Crops or pads without scaling. The source is drawn at its own size onto a new dstWidth x
     * dstHeight bitmap, centered horizontally and aligned to the top, so extra rows fall off the
     * bottom. When the sizes already match, src itself is returned and is not recycled.
     */
    public static Bitmap resizeBitmap(Bitmap src, int dstWidth, int dstHeight, boolean recycle) {
        if (dstWidth == src.getWidth() && dstHeight == src.getHeight()) {
            return src;
        }
        Bitmap b1 = Bitmap.createBitmap(dstWidth, dstHeight, src.getConfig());
        Canvas canvas = new Canvas(b1);
        // Flag value 6 is Paint.FILTER_BITMAP_FLAG combined with Paint.DITHER_FLAG.
        Paint paint = new Paint(6);
        // The unary minus applies before the division. For example, 1200 into 1000 gives -100,
        // cutting 100 pixels off each side. 1000 into 1125 gives 125/2 = 62, shifting the source
        // right to pad both sides.
        canvas.translate(-(src.getWidth() - dstWidth) / 2, 0.0f);
        canvas.drawBitmap(src, 0.0f, 0.0f, paint);
        if (recycle) {
            src.recycle();
        }
        return b1;
    }

    /**
     * Builds a 16:9 backdrop as wide as src (height 0.5625*width, e.g. 1080 gives 607). It draws
     * src rotated by inDegree degrees about src's center and enlarged 2x about the backdrop's
     * center. It returns a texture of the result of blur() with the value 20.
     */
    private BitmapTexture createTextureForBlur(Bitmap src, int inDegree) {
        int width = src.getWidth();
        int height = (int) (0.5625f * ((float) width));

        Bitmap bitmapForblur = Bitmap.createBitmap(width, height, src.getConfig());

        Canvas canvas = new Canvas(bitmapForblur);
        canvas.rotate((float) inDegree, (float) (src.getWidth() / 2), (float) (src.getHeight() / 2));
        canvas.scale(2.0f, 2.0f, (float) (width / 2), (float) (height / 2));
        canvas.drawBitmap(src, 0.0f, 0.0f, new Paint(6));
        return new BitmapTexture(blur(this.mContext, bitmapForblur, 20));
    }

    /**
     * Advances the transition and every slot animation to the frame time, and keeps invalidating
     * while any of them reports more frames or mIsLast is set. Drawing uses additive blending
     * (GL_ONE, GL_ONE) inside a scissored 16:9 band. GL_ONE, GL_ONE_MINUS_SRC_ALPHA blending is
     * restored before renderLoading.
     */
    @Override
    protected void render(GLCanvas canvas) {
        long time = canvas.currentAnimationTimeMillis();
        boolean more = this.mTransitionAnimation.calculate(time);
        GL11 gl = canvas.getGLInstance();
        gl.glBlendFunc(1, 1);

        // With no previous picture in slot 1 there is nothing to transition from, so the full
        // value 1.0 is used.
        float transition = this.mTextures[1] == null ? 1.0f : this.mTransitionAnimation.get();
        // 3089 is GL_SCISSOR_TEST, which makes clipRect below limit drawing; it is disabled again
        // after the slots are drawn.
        gl.glEnable(3089);
        int viewWidth = getWidth();
        int viewHeight = (int) (0.5625f * ((float) viewWidth));
        // Centers the band vertically; e.g. width 1080 and bounds height 1920 give a band 607
        // high, from 657 to 1263.
        int viewHeightOffset = ((this.mBounds.bottom - this.mBounds.top) / 2) - (viewHeight / 2);
        canvas.clipRect(0, viewHeightOffset, viewWidth, ((this.mBounds.bottom - this.mBounds.top) / 2) + (viewHeight / 2));

        // Backdrops draw before every sharp texture so the sharp pictures end up on top. They are
        // not rotated here, because their rotation was applied when the backdrop bitmap was drawn.
        for (int index = 0; index < this.mBluredTextures.length; index++) {
            if (!(this.mBluredTextures[index] == null || this.mAnimationSetForBlur[index] == null)) {
                more |= this.mAnimationSetForBlur[index].calculate(time);
                canvas.save(6);
                setViewAndApply(this.mAnimationSetForBlur[index], this, canvas,
                        (((float) (index + 1)) * 10.0f) + transition);
                canvas.drawTranslucentTexture(this.mBluredTextures[index], -this.mBluredTextures[index].getWidth() / 2, -this.mBluredTextures[index].getHeight() / 2, this.mBluredTextures[index].getWidth(), this.mBluredTextures[index].getHeight(), 1.0f);
                canvas.restore();
            }
        }
        for (int index = 0; index < this.mTextures.length; index++) {
            if (!(this.mTextures[index] == null || this.mAnimationSet[index] == null)) {
                more |= this.mAnimationSet[index].calculate(time);
                canvas.save(6);
                // (index+1)*10 plus transition keeps each slot in its own band of 10; e.g. slot 2
                // at transition 0.4 gives 30.4.
                float value = ((float) (index + 1)) * 10.0f;
                setViewAndApply(this.mAnimationSet[index], this, canvas, value + transition);
                // Applies the texture's quarter turns in degrees about the z axis after
                // positioning; e.g. rotation 3 gives 270.
                canvas.rotate(((float) this.mTextures[index].getRotation()) * 90.0f, 0.0f, 0.0f, 1.0f);
                drawTexture(this.mTextures[index], canvas, transition);
                canvas.restore();
            }
        }

        // While mIsLast is set, a new frame is requested on every render, whatever the animations
        // report.
        if (this.mIsLast) {
            more = true;
            drawLastTexture(canvas);
        }
        if (more) {
            invalidate();
        }
        gl.glDisable(3089);
        gl.glBlendFunc(1, 771);
        renderLoading(canvas, this.mTextures[0]);
    }

    /**
     * When isMoveOne is true, first recycles the bitmap and texture at index, and its backdrop,
     * then nulls the slot. For index > 0 it then copies slot index-1 into index in both arrays.
     * The source slot is not cleared, so callers must shift from the highest index down and then
     * overwrite slot 0.
     */
    private void moveTexture(boolean isMoveOne, int index) {
        if (index >= 0 && isMoveOne && this.mTextures[index] != null) {
            Bitmap bitmap = this.mTextures[index].getBitmap();
            if (!(bitmap == null || bitmap.isRecycled())) {
                bitmap.recycle();
            }
            this.mTextures[index].recycle();
            this.mTextures[index] = null;
        }
        if (index >= 0 && isMoveOne && this.mBluredTextures[index] != null) {
            Bitmap bitmap = this.mBluredTextures[index].getBitmap();
            if (!(bitmap == null || bitmap.isRecycled())) {
                bitmap.recycle();
            }
            this.mBluredTextures[index].recycle();
            this.mBluredTextures[index] = null;
        }
        if (index > 0) {
            this.mTextures[index] = this.mTextures[index - 1];
            this.mBluredTextures[index] = this.mBluredTextures[index - 1];
        }
    }

    /**
     * Recycles and nulls slots 2 and up, which are slots 2 and 3 with four slots, and leaves slots
     * 0 and 1 for the moveTexture call that follows.
     */
    private void clearTexture() {
        for (int index = 2; index < this.mTextures.length; index++) {
            if (this.mTextures[index] != null) {
                Bitmap bitmap = this.mTextures[index].getBitmap();
                if (!(bitmap == null || bitmap.isRecycled())) {
                    bitmap.recycle();
                }
                this.mTextures[index].recycle();
                this.mTextures[index] = null;
            }
            if (this.mBluredTextures[index] != null) {
                Bitmap bitmap = this.mBluredTextures[index].getBitmap();
                if (!(bitmap == null || bitmap.isRecycled())) {
                    bitmap.recycle();
                }
                this.mBluredTextures[index].recycle();
                this.mBluredTextures[index] = null;
            }
        }
    }
}
