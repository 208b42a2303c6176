/*
 * The view draws the current picture through a TileImageView placed by a PositionController, and
 * draws the neighbours from their screen nails, turned by their image rotation. Touch goes first
 * to a ScaleGestureDetector and then to a GestureDetector. Their listeners turn pinches, scrolls,
 * flings and taps into controller moves, film-mode changes, picture switches, and share or delete
 * requests to the Listener. The Model holds the items around the current one. switchToPicture only
 * asks the model to move, and the view catches up when the model calls notifyDataChange, which
 * picks a slide, a delete slide or a reset. A handler message times the undo bar, whose expiry
 * commits the deletion through the Listener.
 */
package com.lge.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.lge.gallery.LGConfig;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.Path;
import com.lge.gallery.gesture.GestureKeyCode;
import com.lge.gallery.gesture.PanningManager;
import com.lge.gallery.gesture.TappingManager;

/**
 * The photo page's picture view: the current picture, which can be zoomed and panned (with tiles
 * of the full image when zoomed in), and its neighbours, which slide in when the user swipes.
 * It also runs the film mode (all pictures shrunk side by side), the 2D panorama play, the
 * delete undo bar and the swipe-up share and swipe-down delete gestures.
 */
public class PhotoView extends GLView {
    /** How many pictures on each side of the current one a model keeps. */
    public static final int SCREEN_NAIL_MAX = 3;

    /**
     * The only message the handler accepts; any other what throws AssertionError.
     */
    private static final int MSG_UNDO_BAR_TIMEOUT = 1;
    /**
     * Milliseconds the undo bar stays before hideUndoBar commits the deletion.
     */
    private static final int UNDO_BAR_TIMEOUT = 3000;

    /**
     * A vertical fling must be faster than this many pixels per second, and more than twice its
     * horizontal speed, to count as share or delete.
     */
    private static final float VERTICAL_GESTURE_VELOCITY = 2500f;
    /**
     * A pinch that ends below 0.8 times the minimal scale enters film mode; with a minimal scale
     * of 0.5, the scale must end under 0.4.
     */
    private static final float FILM_MODE_ENTER_RATIO = 0.8f;
    /**
     * In film mode, a pinch whose scale factor exceeds 1.2 leaves film mode.
     */
    private static final float FILM_MODE_EXIT_RATIO = 1.2f;
    /**
     * Each zoom-key press multiplies or divides the scale by 1.5, clamped to the controller's
     * limits.
     */
    private static final float KEY_ZOOM_STEP = 1.5f;
    private static final int PANORAMA_SPEED = 200; // pixels per second on the view
    /**
     * Offsets within ±2 are drawn in film mode, and a new current item that came from within ±2
     * slides in rather than resetting.
     */
    private static final int FILM_MODE_NEIGHBOURS = 2;

    /** What the photo view shows; the current picture is at offset 0. */
    public interface Model extends TileImageView.Model {
        public int getCurrentIndex();

        /** Makes the item at index the current one. */
        public void moveTo(int index);

        /**
         * May be null; every caller here checks before drawing.
         */
        public ScreenNail getScreenNail(int offset);

        /** The rotation (0, 90, 180 or 270) the picture at offset is shown with. */
        public int getImageRotation(int offset);

        /**
         * Null where no item exists; hasPicture relies on this.
         */
        public MediaItem getMediaItem(int offset);

        /** 0 while loading, 1 when the screen nail is loaded, 2 when it failed. */
        public int getLoadingState(int offset);

        /** The screen nail of tiles covering the picture at offset, or null. */
        public ScreenNail getLargeScreenNail(int offset);

        /** True for the camera preview a camera app hands over. */
        public boolean isCamera(int offset);

        /**
         * While true, render draws nothing and touch is swallowed.
         */
        public boolean isEmpty();

        /** The item of the path becomes current when it shows up in the set again. */
        public void setFocusHintPath(Path path);
    }

    /** What the photo view tells its page. */
    public interface Listener {
        public void onSingleTapUp(int x, int y);

        public void lockOrientation();

        public void unlockOrientation();

        public void onFullScreenChanged(boolean full);

        public void onActionBarAllowed(boolean allowed);

        public void onActionBarWanted();

        public void onCurrentImageUpdated();

        /**
         * This view always passes offset 0, the current picture.
         */
        public void onDeleteImage(Path path, int offset);

        public void onUndoDeleteImage();

        public void onCommitDeleteImage();

        public void onShareImage(Path path, int offset);

        public void onTouch(MotionEvent event);

        /** The user touched the view while a burst shot plays. */
        public void onPlayInterrupt();

        /** Zooming with the keys reached the largest or the smallest scale, or neither. */
        public void onZoomMaxMin(boolean isZoomMax, boolean isZoomMin);
    }

    private final GalleryActivity mActivity;
    private final UndoBarView mUndoBar;
    /**
     * A burst shot player never enters film mode and ignores the vertical share and delete flings.
     */
    private final boolean mIsBurstShotPlayer;
    private final PositionController mPositionController;
    private final TileImageView mTileView;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private final SynchronizedHandler mHandler;

    private Model mModel;
    private Listener mListener;

    /**
     * Degrees added to the model's rotation for display only, kept in 0..359 and cleared when
     * another item becomes current.
     */
    private int mTempRotation;
    private boolean mAllowFilmMode = true;
    private boolean mFilmMode;
    private boolean mSwipingEnabled = true;
    private boolean mBurstPlayMode;
    private boolean mPanoramaMode;
    private boolean mPanoramaStarted;
    private boolean mFullScreen = true;
    /**
     * Whether the current item was a camera preview at the last notifyCameraChange; leaving the
     * preview asks for the action bar.
     */
    private boolean mWasCamera;
    /**
     * Set once the current picture's screen nail is loaded and the listener was told; cleared on
     * each new model or current item, so onImageShownIfLoaded acts once per picture.
     */
    private boolean mCurrentImageShown;
    /**
     * True while switchWithCaptureAnimation holds the orientation lock; released when the
     * animation settles or on pause.
     */
    private boolean mOrientationLocked;
    /**
     * Makes the next change of current item slide the following picture in; it is used for one
     * change only.
     */
    private boolean mDeleteSlide;
    /**
     * Compared by reference in startDeleteAnimation.
     */
    private Path mDeletePath;
    /**
     * Consumed once: the opening animation starts from it when the current nail is first loaded.
     */
    private Rect mOpenAnimationRect;
    /**
     * When set and the current item is a camera preview, the preview is drawn into this rect,
     * shifted only by the horizontal offset.
     */
    private Rect mCameraRelativeFrame;
    /**
     * Ensures the opening transition is considered once per model, after the view has a width.
     */
    private boolean mTransitionChecked;

    // the gesture in progress
    private boolean mScaling;
    /**
     * Set when a fling became share or delete, so the release does not also call up().
     */
    private boolean mVerticalGestureDone;
    /**
     * The last fling velocity, passed to up() on release; zeroed on ACTION_DOWN, so a release
     * without a fling passes 0.
     */
    private float mFlingVelocityX;
    private float mFlingVelocityY;

    /**
     * Non-null only between startGKeyGesture and stopGKeyGesture; at most one of these two
     * managers exists at a time.
     */
    private PanningManager mPanningManager;
    private TappingManager mTappingManager;

    public PhotoView(GalleryActivity activity, UndoBarView undoBar, boolean isBurstShotPlayer) {
        mActivity = activity;
        mUndoBar = undoBar;
        mIsBurstShotPlayer = isBurstShotPlayer;
        Context context = activity.getAndroidContext();
        mTileView = new TileImageView(activity);
        addComponent(mTileView);
        // The controller asks back through this: to redraw, to move the model by an offset, and to
        // check that a neighbour exists.
        mPositionController = new PositionController(context, new PositionController.Listener() {
            @Override
            public void invalidate() {
                PhotoView.this.invalidate();
            }

            @Override
            public void onSwitchPicture(int offset) {
                switchToPicture(offset);
            }

            @Override
            public boolean hasPicture(int offset) {
                return PhotoView.this.hasPicture(offset);
            }
        });
        mGestureDetector = new GestureDetector(context, new MyGestureListener(), null, true);
        mScaleDetector = new ScaleGestureDetector(context, new MyScaleListener());
        mHandler = new SynchronizedHandler(activity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_UNDO_BAR_TIMEOUT:
                        hideUndoBar();
                        break;
                    default:
                        // Any other message is a programming error.
                        throw new AssertionError(message.what);
                }
            }
        };
        // Starts hidden; showUndoBar makes it visible.
        mUndoBar.setVisibility(GLView.INVISIBLE);
        mUndoBar.setOnClickListener(new UndoBarView.OnClickListener() {
            @Override
            public void onClick(GLView view) {
                // Undo is reported first, then the bar hides without the commit that hideUndoBar
                // would send.
                if (mListener != null) mListener.onUndoDeleteImage();
                hideUndoBarWithoutDeleting();
            }
        });
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setModel(Model model) {
        mModel = model;
        mTileView.setModel(model);
        // Cleared so the new model gets its own onCurrentImageUpdated, opening animation and
        // transition check.
        mCurrentImageShown = false;
        mTransitionChecked = false;
        updateImageSize();
        mPositionController.resetToFullView();
    }

    // ---- model notifications ----

    /**
     * Called by the model when the items around the current one changed. fromIndex holds, for
     * each offset from -SCREEN_NAIL_MAX to SCREEN_NAIL_MAX, the offset the item had before, or
     * Integer.MAX_VALUE for an item that was not there.
     */
    public void notifyDataChange(int[] fromIndex) {
        // Tiles are dropped whatever changed, before the current item is examined.
        mTileView.notifyModelInvalidated();
        // Index SCREEN_NAIL_MAX stands for offset 0 now; its value is the offset the new current
        // item had before.
        int from = fromIndex[SCREEN_NAIL_MAX];
        // Zero means the same item is still current, so only its size may need updating.
        if (from == 0) {
            updateImageSize();
            invalidate();
            return;
        }
        // another item is current now
        mTempRotation = 0;
        mPanoramaMode = false;
        mPanoramaStarted = false;
        mCurrentImageShown = false;
        int[] size = getCurrentImageSize();
        // After a swipe to the next picture, from is 1 and the picture slides; an item that was
        // absent (MAX_VALUE) or more than 2 away either slides in after a delete or resets to full
        // view.
        if (!mBurstPlayMode && from != Integer.MAX_VALUE
                && Math.abs(from) <= FILM_MODE_NEIGHBOURS) {
            mPositionController.onPictureSwitched(from, size[0], size[1]);
        } else if (mDeleteSlide && !mBurstPlayMode) {
            mPositionController.slideInFromNext(size[0], size[1]);
        } else {
            mPositionController.setImageSize(size[0], size[1]);
            mPositionController.resetToFullView();
        }
        // The delete slide is spent on this one change.
        mDeleteSlide = false;
        notifyCameraChange();
        onImageShownIfLoaded();
        invalidate();
    }

    /** Called by the model when the picture at offset got (another) screen nail or size. */
    public void notifyImageChange(int offset) {
        if (offset == 0) {
            mTileView.notifyModelInvalidated();
            updateImageSize();
            onImageShownIfLoaded();
        }
        invalidate();
    }

    private void onImageShownIfLoaded() {
        // Acts once per current picture and needs a model.
        if (mCurrentImageShown || mModel == null) return;
        ScreenNail nail = mModel.getScreenNail(0);
        if (nail != null && nail.isLoaded()) {
            mCurrentImageShown = true;
            if (mOpenAnimationRect != null) {
                // The opening animation waits for the loaded nail, and its rect is used only once.
                mPositionController.startOpeningAnimation(mOpenAnimationRect);
                mOpenAnimationRect = null;
            }
            if (mListener != null) mListener.onCurrentImageUpdated();
        }
    }

    private void notifyCameraChange() {
        if (mModel == null || mListener == null) return;
        boolean camera = mModel.isCamera(0);
        // The action bar is allowed only off the camera preview and outside film mode.
        mListener.onActionBarAllowed(!camera && !mFilmMode);
        // Leaving the camera preview asks for the action bar.
        if (mWasCamera && !camera) mListener.onActionBarWanted();
        mWasCamera = camera;
    }

    private void updateImageSize() {
        int[] size = getCurrentImageSize();
        mPositionController.setImageSize(size[0], size[1]);
    }

    /** The size of the current picture as shown, after its rotation. */
    private int[] getCurrentImageSize() {
        // Without a model the size is 0 by 0; when the model reports no size, the screen nail's
        // size is used, and with no nail it is 0 by 0.
        if (mModel == null) return new int[] {0, 0};
        int width = mModel.getImageWidth();
        int height = mModel.getImageHeight();
        if (width <= 0 || height <= 0) {
            ScreenNail nail = mModel.getScreenNail(0);
            if (nail == null) return new int[] {0, 0};
            width = nail.getWidth();
            height = nail.getHeight();
        }
        // A 90 or 270 turn swaps the sides: 4000 by 3000 becomes {3000, 4000}.
        if (isRotated90(getCurrentRotation())) {
            return new int[] {height, width};
        }
        return new int[] {width, height};
    }

    private int getCurrentRotation() {
        int rotation = mModel == null ? 0 : mModel.getImageRotation(0);
        // Both parts lie in 0..359, so one modulo is enough: 270 plus 180 gives 450 % 360 = 90.
        return (rotation + mTempRotation) % 360;
    }

    private static boolean isRotated90(int rotation) {
        // True for 90 and 270.
        return (rotation % 180) != 0;
    }

    private boolean hasPicture(int offset) {
        return mModel != null && mModel.getMediaItem(offset) != null;
    }

    // ---- layout and drawing ----

    @Override
    protected void onLayout(boolean changeSize, int left, int top, int right, int bottom) {
        // The tile view fills this view, and the controller gets the same size to fit pictures
        // into.
        mTileView.layout(0, 0, right - left, bottom - top);
        mPositionController.setViewSize(right - left, bottom - top);
    }

    @Override
    protected void render(GLCanvas canvas) {
        if (mModel == null || mModel.isEmpty()) return;

        // While the opening transition runs, it replaces normal drawing.
        if (renderTransition(canvas)) return;

        // advanceAnimation reports whether more frames are needed; otherwise the settled-state
        // cleanup runs.
        boolean more = mPositionController.advanceAnimation();
        if (!more) onAnimationSettled();

        // Neighbours are drawn before the current picture so it ends on top.
        int neighbours = mFilmMode ? FILM_MODE_NEIGHBOURS : 1;
        for (int offset = -neighbours; offset <= neighbours; offset++) {
            if (offset != 0) drawNeighbour(canvas, offset);
        }
        drawCurrent(canvas);

        // Full screen means outside film mode with the controller centred; the listener hears only
        // changes, from an initial true.
        boolean full = !mFilmMode && mPositionController.isCenter();
        if (full != mFullScreen) {
            mFullScreen = full;
            if (mListener != null) mListener.onFullScreenChanged(full);
        }
        // Keeps frames coming while the controller animates.
        if (more) invalidate();
    }

    private void onAnimationSettled() {
        // A panorama pan ends when the animation settles; mPanoramaMode stays set until
        // end2DPanoramaPlay.
        if (mPanoramaStarted) {
            mPanoramaStarted = false;
        }
        if (mOrientationLocked) {
            mOrientationLocked = false;
            if (mListener != null) mListener.unlockOrientation();
        }
    }

    /** Plays the opening transition from the thumbnail the album page left, once. */
    private boolean renderTransition(GLCanvas canvas) {
        TransitionManager tm = mActivity.getTransitionManager();
        if (tm == null) return false;
        // Waits for a width because the target rect depends on the laid-out controller.
        if (!mTransitionChecked && getWidth() > 0) {
            mTransitionChecked = true;
            if (tm.isValid()) {
                tm.setTargetRect(tm.getTargetRect(mPositionController, false));
                tm.startTransition(TransitionManager.TRANS_THUMB_TO_SCREEN);
            }
        }
        if (!tm.isActive()) return false;
        tm.applyTransition(canvas);
        // Clears the manager once the transition finishes, and still asks for one more frame so
        // normal drawing takes over.
        if (!tm.isActive()) tm.clear();
        invalidate();
        return true;
    }

    private void drawCurrent(GLCanvas canvas) {
        int rotation = getCurrentRotation();
        float scale = mPositionController.getScale();
        // A camera preview with a frame bypasses the tile view.
        if (mModel.isCamera(0) && mCameraRelativeFrame != null) {
            ScreenNail nail = mModel.getScreenNail(0);
            if (nail != null) {
                Rect r = mCameraRelativeFrame;
                nail.draw(canvas, r.left + Math.round(mPositionController.getOffsetX()), r.top,
                        r.width(), r.height());
            }
            return;
        }
        // the point of the shown (rotated) picture at the middle of the view
        float x = mPositionController.getCenterX() - mPositionController.getOffsetX() / scale;
        float y = mPositionController.getCenterY();
        int[] size = getCurrentImageSize();
        int centerX;
        int centerY;
        // Maps the shown point back into unrotated image coordinates for the tile view; at 90 with
        // a shown width of 3000, the shown point (1000, 500) becomes (500, 2000).
        switch (rotation) {
            case 90:
                centerX = Math.round(y);
                centerY = Math.round(size[0] - x);
                break;
            case 180:
                centerX = Math.round(size[0] - x);
                centerY = Math.round(size[1] - y);
                break;
            case 270:
                centerX = Math.round(size[1] - y);
                centerY = Math.round(x);
                break;
            default:
                centerX = Math.round(x);
                centerY = Math.round(y);
                break;
        }
        mTileView.setPosition(centerX, centerY, scale, rotation);
        renderChild(canvas, mTileView);
    }

    private void drawNeighbour(GLCanvas canvas, int offset) {
        ScreenNail nail = mModel.getScreenNail(offset);
        if (nail == null) return;
        int rotation = mModel.getImageRotation(offset);
        // The image size, falling back to the nail's own size when unknown.
        int width = nail.getImageWidth();
        int height = nail.getImageHeight();
        if (width <= 0 || height <= 0) {
            width = nail.getWidth();
            height = nail.getHeight();
        }
        boolean rotated = isRotated90(rotation);
        // The controller wants the shown, rotated size.
        Rect r = mPositionController.getPhotoRect(offset,
                rotated ? height : width, rotated ? width : height);
        // A picture wholly left or right of the view is not drawn, and the nail is told so.
        if (r.right < 0 || r.left > getWidth()) {
            nail.noDraw();
            return;
        }
        canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
        // Drawn centred on the origin so the rotation turns it about its own centre; w and h are
        // swapped back to the unrotated sides.
        canvas.translate(r.exactCenterX(), r.exactCenterY());
        if (rotation != 0) canvas.rotate(rotation, 0, 0, 1);
        int w = rotated ? r.height() : r.width();
        int h = rotated ? r.width() : r.height();
        nail.draw(canvas, -w / 2, -h / 2, w, h);
        canvas.restore();
        // Keeps frames coming while the nail animates.
        if (nail.isAnimating()) invalidate();
    }

    // ---- touch ----

    @Override
    protected boolean onTouch(MotionEvent event) {
        // The listener sees every event, even during burst play.
        if (mListener != null) mListener.onTouch(event);
        if (mBurstPlayMode) {
            // Burst play swallows all touch, and only the first down interrupts playback.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mListener != null) {
                mListener.onPlayInterrupt();
            }
            return true;
        }
        if (mModel == null || mModel.isEmpty()) return true;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture clears the fling velocity, the vertical-gesture flag and the
            // panorama-started flag.
            mFlingVelocityX = 0;
            mFlingVelocityY = 0;
            mVerticalGestureDone = false;
            mPanoramaStarted = false;
        }
        // The scale detector runs first, so onScroll can already see a pinch in progress.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The release settles the picture through up(), unless a share or delete consumed it
            // or a pinch ran, since onScaleEnd calls up() itself.
            if (!mVerticalGestureDone && !mScaling) {
                mPositionController.up(mFlingVelocityX, mFlingVelocityY, mSwipingEnabled);
            }
            // Cleared on release so the next gesture starts without it.
            mScaling = false;
        }
        return true;
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            if (mScaling || mScaleDetector.isInProgress()) return true;
            // At minimal scale the picture fits, so outside film mode the vertical part is
            // dropped, and with swiping disabled the scroll is ignored.
            boolean swipeOnly = mPositionController.isAtMinimalScale();
            if (!mSwipingEnabled && swipeOnly) return true;
            // onScroll distances are the old position minus the new one, so they are negated to
            // follow the finger.
            mPositionController.scrollBy(-dx, swipeOnly && !mFilmMode ? 0 : -dy);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            if (mScaling) return true;
            // With vx = 1000 and vy = -3000, 3000 exceeds both 2500 and 2000, so this is an upward
            // fling and becomes share; an unhandled fling falls through and keeps its velocity.
            if (!mFilmMode && !mIsBurstShotPlayer && mPositionController.isAtMinimalScale()
                    && Math.abs(velocityY) > VERTICAL_GESTURE_VELOCITY
                    && Math.abs(velocityY) > 2 * Math.abs(velocityX)) {
                mVerticalGestureDone = onVerticalFling(velocityY < 0);
                if (mVerticalGestureDone) return true;
            }
            mFlingVelocityX = velocityX;
            mFlingVelocityY = velocityY;
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Leaves film mode, zooms to max(2 × minimal, 1) at the tap, or zooms out to full
            // view; a minimal scale of 0.4 zooms to 1, and 0.6 zooms to 1.2.
            if (mFilmMode) {
                setFilmMode(false);
            } else if (mPositionController.isAtMinimalScale()) {
                float min = mPositionController.getMinimalScale();
                mPositionController.zoomIn(e.getX(), e.getY(), Math.max(min * 2f, 1f));
            } else {
                mPositionController.zoomOutToFullView();
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mFilmMode) {
                // In film mode a tap switches to the picture under the finger, if one exists, and
                // always leaves film mode.
                int offset = getPictureAt((int) e.getX());
                if (offset != 0 && hasPicture(offset)) switchToPicture(offset);
                setFilmMode(false);
                return true;
            }
            if (mListener != null) mListener.onSingleTapUp((int) e.getX(), (int) e.getY());
            return true;
        }
    }

    private class MyScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Stays true until the release clears it.
            mScaling = true;
            mPanoramaStarted = false;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning false leaves the detector's reference span unchanged, so the factor
            // accumulates over the pinch until it passes 1.2.
            if (mFilmMode) {
                if (detector.getScaleFactor() > FILM_MODE_EXIT_RATIO) {
                    setFilmMode(false);
                    return true;
                }
                return false;
            }
            mPositionController.scaleBy(detector.getScaleFactor(), detector.getFocusX(),
                    detector.getFocusY());
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Shrinking below 80% of the minimal scale enters film mode; otherwise the picture
            // settles back.
            if (!mFilmMode && canEnterFilmMode() && mPositionController.getScale()
                    < mPositionController.getMinimalScale() * FILM_MODE_ENTER_RATIO) {
                setFilmMode(true);
            } else {
                mPositionController.up(0, 0, mSwipingEnabled);
            }
        }
    }

    private boolean canEnterFilmMode() {
        // Film mode is closed to the burst player, to a camera preview, without a model and when
        // disallowed.
        return mAllowFilmMode && !mIsBurstShotPlayer && mModel != null
                && !mModel.isCamera(0);
    }

    /** Share on a swipe up, delete on a swipe down (unless the device prevents it). */
    private boolean onVerticalFling(boolean up) {
        MediaItem item = mModel.getMediaItem(0);
        // Returning false lets the fling act as an ordinary one.
        if (item == null || mListener == null || mModel.isCamera(0)) return false;
        if (up) {
            mListener.onShareImage(item.getPath(), 0);
            // After a share the picture settles back, since the release skips up().
            mPositionController.up(0, 0, mSwipingEnabled);
            return true;
        }
        // Delete is refused by the configuration flag or when the lowest bit of the item's
        // supported operations is clear; the fling then acts as an ordinary one.
        if (LGConfig.Constant.PREVENT_DRAG_DOWN_DELETE
                || (item.getSupportedOperations() & 1) == 0) {
            return false;
        }
        // Makes the next data change slide the following picture in.
        mDeleteSlide = true;
        mListener.onDeleteImage(item.getPath(), 0);
        return true;
    }

    /** The offset of the picture under the view x in film mode. */
    private int getPictureAt(int x) {
        // With a 1080 width, zero offset and a 600 step, x = 900 gives 360 / 600 = 0.6, rounded to
        // offset 1.
        int step = mPositionController.getStep();
        float fromMiddle = x - getWidth() / 2f - mPositionController.getOffsetX();
        return Math.round(fromMiddle / step);
    }

    private void switchToPicture(int offset) {
        if (mModel == null || !hasPicture(offset)) return;
        // Only the model moves here; the view follows when the model calls notifyDataChange.
        mModel.moveTo(mModel.getCurrentIndex() + offset);
    }

    // ---- the page's requests ----

    public boolean jumpTo(int index) {
        // Negative indices are refused; any upper bound is left to the model.
        if (mModel == null || index < 0) return false;
        mModel.moveTo(index);
        return true;
    }

    public void setOpenAnimationRect(Rect rect) {
        mOpenAnimationRect = rect;
    }

    public boolean isNeedTransition() {
        TransitionManager tm = mActivity.getTransitionManager();
        return tm != null && tm.isValid();
    }

    public void setAllowFilmMode(boolean allow) {
        mAllowFilmMode = allow;
        if (!allow && mFilmMode) setFilmMode(false);
    }

    public boolean getFilmMode() {
        return mFilmMode;
    }

    public void setFilmMode(boolean enabled) {
        // Entering is ignored when not allowed, and an unchanged value does nothing, so the
        // listener hears only real changes.
        if (enabled && !canEnterFilmMode()) return;
        if (mFilmMode == enabled) return;
        mFilmMode = enabled;
        mPositionController.setFilmMode(enabled);
        if (mListener != null) mListener.onActionBarAllowed(!enabled);
    }

    public void stopFilmMode() {
        setFilmMode(false);
    }

    public void setBurstPlayMode(boolean playing) {
        mBurstPlayMode = playing;
        // Burst play starts from full view.
        if (playing) mPositionController.resetToFullView();
    }

    public void setSwipingEnabled(boolean enabled) {
        mSwipingEnabled = enabled;
    }

    public void setCameraRelativeFrame(Rect frame) {
        mCameraRelativeFrame = frame;
        invalidate();
    }

    /**
     * Slides to the picture at offset (1 or -1) with the orientation locked until the slide
     * ends; false when there is no picture there.
     */
    public boolean switchWithCaptureAnimation(int offset) {
        // Only the immediate neighbours, 1 and -1, are accepted.
        if (Math.abs(offset) != 1 || !hasPicture(offset)) return false;
        // Locks once; onAnimationSettled or pause unlocks.
        if (mListener != null && !mOrientationLocked) {
            mOrientationLocked = true;
            mListener.lockOrientation();
        }
        switchToPicture(offset);
        return true;
    }

    public void resetToFirstPicture() {
        if (mModel == null) return;
        mModel.moveTo(0);
        mPositionController.resetToFullView();
    }

    public boolean isAtMinimalScale() {
        return mPositionController.isAtMinimalScale();
    }

    public void skipToFinalPosition() {
        mPositionController.skipAnimation();
    }

    public int getCurrentTempRotation() {
        return mTempRotation;
    }

    /** Turns the current picture on screen only; the file keeps its rotation. */
    public void setCurrentTempRotation(int degrees) {
        // Normalised to 0..359: -90 becomes 270 and 450 becomes 90; the size is recomputed because
        // 90 and 270 swap the sides.
        mTempRotation = ((degrees % 360) + 360) % 360;
        int[] size = getCurrentImageSize();
        mPositionController.setImageSize(size[0], size[1]);
        mPositionController.resetToFullView();
    }

    public void resetCurrentZoomLevel() {
        mPositionController.zoomOutToFullView();
    }

    /** One zoom step with the zoom keys; the page hears whether a limit was reached. */
    public void processingZoomInOut(boolean zoomIn) {
        // The listener hears only when the step changed the scale.
        if (zoomStep(zoomIn) && mListener != null) {
            float scale = mPositionController.getScale();
            // The tolerances let float scales just short of a limit count as reaching it.
            mListener.onZoomMaxMin(scale >= mPositionController.getMaximalScale() * 0.9999f,
                    scale <= mPositionController.getMinimalScale() * 1.0001f);
        }
    }

    private boolean zoomStep(boolean zoomIn) {
        float scale = mPositionController.getScale();
        // With scale 1 and a maximum of 2, presses give 1.5, then 2.25 clamped to 2, then 2 again,
        // which returns false.
        float target = zoomIn ? scale * KEY_ZOOM_STEP : scale / KEY_ZOOM_STEP;
        float clamped = Math.max(mPositionController.getMinimalScale(),
                Math.min(mPositionController.getMaximalScale(), target));
        if (clamped == scale) return false;
        mPositionController.zoomIn(getWidth() / 2f, getHeight() / 2f, clamped);
        return true;
    }

    /** Pans the zoomed picture by a quarter of the view in the key's direction. */
    public void moveZoomedRectByDpad(int keyCode) {
        float dx = 0;
        float dy = 0;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // A quarter of the view per press, in view pixels.
                dx = -getWidth() / 4f;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                dx = getWidth() / 4f;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                dy = -getHeight() / 4f;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                dy = getHeight() / 4f;
                break;
            default:
                return;
        }
        mPositionController.moveBy(dx, dy);
    }

    /** Left and right go to the previous and next picture, up and down zoom in and out. */
    public void processingKeyEvent(int keyCode, KeyEvent event) {
        if (mModel == null || mModel.isEmpty()) return;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                switchToPicture(-1);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                switchToPicture(1);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                processingZoomInOut(true);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                processingZoomInOut(false);
                break;
            default:
                break;
        }
    }

    /**
     * The G key: held down on a zoomed picture, tilting the phone pans it; held down on a whole
     * picture, tapping the phone's side goes to the previous or next picture.
     */
    public boolean processGKeyEventIfNeeded(int keyCode, KeyEvent event) {
        // Returning false leaves every other key to the caller.
        if (!LGConfig.Feature.FEATURE_USE_G_KEY || keyCode != GestureKeyCode.getGKeyCode()) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Key repeats are ignored, so holding the key starts one gesture.
            if (event.getRepeatCount() == 0) startGKeyGesture();
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            stopGKeyGesture();
        }
        return true;
    }

    private void startGKeyGesture() {
        // Stops any earlier manager so only one runs.
        stopGKeyGesture();
        // A zoomed picture pans by tilt; at minimal scale, side taps switch pictures.
        if (!mPositionController.isAtMinimalScale()) {
            mPanningManager = new PanningManager(mActivity.getActivity(),
                    new PanningManager.PanningEventListener() {
                        @Override
                        public void onChanged(float x, float y, float z) {
                            // Each controller change runs inside lockRendering and
                            // unlockRendering, which the finally block always releases.
                            lockRendering();
                            try {
                                mPositionController.scrollBy(-x, -y);
                            } finally {
                                unlockRendering();
                            }
                        }
                    });
            mPanningManager.startPanningMode();
        } else {
            mTappingManager = new TappingManager(mActivity.getActivity(),
                    new TappingManager.TappingEventListener() {
                        @Override
                        public void onChanged(int direction) {
                            lockRendering();
                            try {
                                if (direction == TappingManager.DIR_LEFT) {
                                    switchToPicture(-1);
                                } else if (direction == TappingManager.DIR_RIGHT) {
                                    switchToPicture(1);
                                }
                            } finally {
                                unlockRendering();
                            }
                        }
                    });
            mTappingManager.startTappingMode();
        }
    }

    private void stopGKeyGesture() {
        if (mPanningManager != null) {
            mPanningManager.finishPanningMode();
            mPanningManager = null;
        }
        if (mTappingManager != null) {
            mTappingManager.finishTappingMode();
            mTappingManager = null;
        }
    }

    // ---- 2D panorama ----

    /** Starts panning a wide picture across the view, or stops a running pan. */
    public void toggle2DPanoramaPlay() {
        // A second call stops a running pan.
        if (mPanoramaStarted) {
            end2DPanoramaPlay();
            return;
        }
        int[] size = getCurrentImageSize();
        // The pan happens at fill-height scale, and only when the picture is wider than the view
        // at that scale.
        float scale = mPositionController.getFillHeightScale();
        // Half the view width in picture units; the start and end centres keep the view inside the
        // picture.
        float half = getWidth() / 2f / scale;
        if (size[0] * scale <= getWidth()) return;
        mPanoramaMode = true;
        mPanoramaStarted = true;
        // Duration 0 jumps to the left edge; the next call animates to the right edge.
        mPositionController.setPosition(half, size[1] / 2f, scale, 0);
        // A 4000-wide picture at scale 0.5 in a 1080 view gives (2000 - 1080) × 1000 / 200 = 4600
        // ms.
        int duration = Math.round((size[0] * scale - getWidth()) * 1000f / PANORAMA_SPEED);
        mPositionController.setPosition(size[0] - half, size[1] / 2f, scale, duration);
    }

    public boolean is2DPanoramaPlayMode() {
        return mPanoramaMode;
    }

    public boolean is2DPanoramaStarted() {
        return mPanoramaStarted;
    }

    public void end2DPanoramaPlay() {
        mPanoramaMode = false;
        mPanoramaStarted = false;
        mPositionController.resetToFullView();
    }

    // ---- delete and undo ----

    public UndoBarView getUndoBar() {
        return mUndoBar;
    }

    /** Shows the undo bar of a deletion; it goes away (and the deletion is kept) after a while. */
    public void showUndoBar(boolean animate) {
        // Removing first leaves a single pending timeout, restarted on each show.
        mHandler.removeMessages(MSG_UNDO_BAR_TIMEOUT);
        mUndoBar.show(animate);
        mHandler.sendEmptyMessageDelayed(MSG_UNDO_BAR_TIMEOUT, UNDO_BAR_TIMEOUT);
    }

    /** Hides the undo bar; the deletion it offered to undo is committed. */
    public void hideUndoBar() {
        mHandler.removeMessages(MSG_UNDO_BAR_TIMEOUT);
        // Only a visible bar hides and commits, so one deletion is committed once.
        if (mUndoBar.getVisibility() != GLView.VISIBLE) return;
        mUndoBar.hide();
        if (mListener != null) mListener.onCommitDeleteImage();
    }

    public void hideUndoBarWithoutDeleting() {
        mHandler.removeMessages(MSG_UNDO_BAR_TIMEOUT);
        // Hides without telling the listener to commit.
        mUndoBar.hide();
    }

    /** The item about to be deleted through the menu; see startDeleteAnimation. */
    public void setDeletePath(Path path) {
        mDeletePath = path;
    }

    /** The deletion of the item is done: its neighbour slides in when the model drops it. */
    public void startDeleteAnimation(MediaItem item) {
        // A reference match with the path from setDeletePath makes the next data change slide the
        // following picture in.
        if (item != null && item.getPath() == mDeletePath) {
            mDeleteSlide = true;
        }
        mDeletePath = null;
        invalidate();
    }

    // ---- what the page reads ----

    /** The bitmap of the picture at offset, when its screen nail is made of one. */
    public Bitmap getBitmap(int offset) {
        if (mModel == null) return null;
        ScreenNail nail = mModel.getScreenNail(offset);
        // Null for a missing model or nail, or for a nail not made of a bitmap.
        return (nail instanceof BitmapScreenNail) ? ((BitmapScreenNail) nail).getBitmap() : null;
    }

    /** Where the picture at offset is on the view. */
    public Rect getPhotoRect(int offset) {
        if (offset == 0) {
            int[] size = getCurrentImageSize();
            return mPositionController.getPhotoRect(0, size[0], size[1]);
        }
        ScreenNail nail = mModel == null ? null : mModel.getScreenNail(offset);
        // An empty rect when there is no nail.
        if (nail == null) return new Rect();
        boolean rotated = isRotated90(mModel.getImageRotation(offset));
        int width = nail.getImageWidth();
        int height = nail.getImageHeight();
        return mPositionController.getPhotoRect(offset, rotated ? height : width,
                rotated ? width : height);
    }

    public void pause() {
        // Stops the key gesture, finishes animations, frees the tiles and cancels the undo
        // timeout; a visible bar stays up.
        stopGKeyGesture();
        mPositionController.skipAnimation();
        mPanoramaStarted = false;
        mTileView.freeTextures();
        mHandler.removeMessages(MSG_UNDO_BAR_TIMEOUT);
        if (mOrientationLocked) {
            mOrientationLocked = false;
            if (mListener != null) mListener.unlockOrientation();
        }
    }

    public void resume() {
        mTileView.notifyModelInvalidated();
        // A bar still showing gets a full new timeout.
        if (mUndoBar.getVisibility() == GLView.VISIBLE) {
            mHandler.sendEmptyMessageDelayed(MSG_UNDO_BAR_TIMEOUT, UNDO_BAR_TIMEOUT);
        }
        invalidate();
    }
}
