package com.lge.gallery.ui;

import android.content.Context;
import android.graphics.Rect;

import com.lge.gallery.anim.FloatAnimation;
import com.lge.gallery.app.SlideshowDataAdapter;
import com.lge.gallery.app.SlideshowSequentialSource;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.SlideshowModel;

/**
 * An album slot that plays a slideshow: the slot shows the album's cover until the first slide,
 * then the slides of a SlideshowSetAlbumSlidingWindow, each sliding slowly across the slot and
 * cross-fading into the next. The window may be shared by several such views (the landscape and
 * the portrait one of the memories album); slides wait while the view is off its screen.
 */
public class SlideShowableView extends AlbumSetView {
    private static final int WINDOW_CACHE_SIZE = 3;

    private final SlideshowModel mSlideshowModel;
    private SlideshowSetAlbumSlidingWindow mSlideshowWindow;
    private boolean mIsLandscape;
    private int mRootHeight;

    /**
     * Plays the items of mediaSet in order from startIndex, over and over (none when it is null).
     */
    public SlideShowableView(GalleryActivity activity, SlotLayoutSpec slotSpec,
            AlbumLabelMaker.LabelSpec labelSpec, int startIndex, MediaSet mediaSet) {
        this(activity, slotSpec, labelSpec, startIndex, mediaSet,
                new SlideshowSequentialSource(mediaSet, true));
    }

    /**
     * Plays the source from startIndex; mediaSet is the set it goes through (no slideshow when it
     * is null).
     */
    public SlideShowableView(GalleryActivity activity, SlotLayoutSpec slotSpec,
            AlbumLabelMaker.LabelSpec labelSpec, int startIndex, MediaSet mediaSet,
            SlideshowSequentialSource source) {
        super(activity, slotSpec, labelSpec, new FitToSideSlotLayout(activity.getActivity()),
                new SlideshowSlotRenderer(activity.getAndroidContext(), labelSpec));
        mSlideshowModel = (mediaSet == null) ? null
                : new SlideshowDataAdapter(activity, source, startIndex, null);
    }

    /**
     * Plays this view's own slideshow in the album of the model.
     */
    @Override
    public void setModel(AlbumSetViewModel model) {
        setModel(model, (model == null) ? null : new SlideshowSetAlbumSlidingWindow(mActivity,
                mLabelSpec, model, WINDOW_CACHE_SIZE, mSlideshowModel));
    }

    /**
     * Shows the album of the model with the slideshow of the window, which other views may show
     * too.
     */
    public void setModel(AlbumSetViewModel model, SlideshowSetAlbumSlidingWindow window) {
        if (mSlideshowWindow != null) {
            mSlideshowWindow.unregisterListener(this);
            setSlotCount(0);
            mSlideshowWindow = null;
            mDataWindow = null;
            mDataModel = EMPTY_MODEL;
            mSlotRender.setDataWindow(null);
        }
        if (model != null && window != null) {
            mDataModel = model;
            mSlideshowWindow = window;
            mDataWindow = window;
            window.registerListener(this, new MyCacheListener());
            window.setOrientationLandscape(mIsLandscape);
            setSlotCount(window.size());
            mSlotRender.setDataWindow(window);
            updateVisibleRange(getVisibleStart(), getVisibleEnd());
        }
    }

    public void setOrientationLandscape(boolean isLandscape) {
        mIsLandscape = isLandscape;
        if (mSlideshowWindow != null) {
            mSlideshowWindow.setOrientationLandscape(isLandscape);
        }
    }

    /**
     * The height of the screen area the view is laid out in; the slides wait while the view is
     * out of it.
     */
    public void setRootHeight(int height) {
        mRootHeight = height;
    }

    public void pauseAnimation() {
        if (mSlideshowWindow != null) {
            mSlideshowWindow.pauseSlideshow();
        }
    }

    public void restartAnimation() {
        if (mSlideshowWindow != null && mSlideshowWindow.isPausedSlideshow()) {
            mSlideshowWindow.restartSlideshow();
        }
    }

    @Override
    protected void render(GLCanvas canvas) {
        if (mSlideshowWindow != null && mRootHeight > 0) {
            Rect bounds = bounds();
            mSlideshowWindow.pendingSlideshow(bounds.bottom <= 0 || bounds.top >= mRootHeight);
        }
        super.render(canvas);
    }

    /**
     * Draws the slideshow in the slot over the album's cover.
     */
    private static class SlideshowSlotRenderer extends GridAlbumSetSlotRenderer {
        // The slides are enlarged over the slot so that they have room to slide.
        private static final float ZOOM = 1.2f;

        SlideshowSlotRenderer(Context context, AlbumLabelMaker.LabelSpec labelSpec) {
            super(context, labelSpec);
        }

        @Override
        protected int renderContent(GLCanvas canvas, AlbumSetSlidingWindow.AlbumSetEntry entry,
                int width, int height, int renderIndex) {
            if (!(mDataWindow instanceof SlideshowSetAlbumSlidingWindow)) {
                return super.renderContent(canvas, entry, width, height, renderIndex);
            }
            SlideshowSetAlbumSlidingWindow window = (SlideshowSetAlbumSlidingWindow) mDataWindow;
            if (window.getTexture(SlideshowSetAlbumSlidingWindow.CURRENT_SLIDE_INDEX) == null) {
                return super.renderContent(canvas, entry, width, height, renderIndex);
            }
            FloatAnimation transition = window.getTranAnimation();
            int flags = transition.calculate(canvas.currentAnimationTimeMillis())
                    ? RENDER_MORE_FRAME : 0;
            float ratio = (window.getTexture(SlideshowSetAlbumSlidingWindow.PREV_SLIDE_INDEX)
                    == null) ? 1f : transition.get();
            if (ratio < 1f) {
                flags |= renderSlide(canvas, window, SlideshowSetAlbumSlidingWindow.PREV_SLIDE_INDEX,
                        1f - ratio, width, height);
            }
            flags |= renderSlide(canvas, window, SlideshowSetAlbumSlidingWindow.CURRENT_SLIDE_INDEX,
                    ratio, width, height);
            return flags;
        }

        /**
         * Draws one slide covering the slot, moved from its center toward a side as its
         * animation goes.
         */
        private int renderSlide(GLCanvas canvas, SlideshowSetAlbumSlidingWindow window, int which,
                float alpha, int width, int height) {
            BitmapTexture texture = window.getTexture(which);
            FadeSlidingSlideshowAnimation animation = window.getAnimation(which);
            if (texture == null || animation == null || animation.getWidth() == 0
                    || animation.getHeight() == 0) {
                return 0;
            }
            int flags = animation.calculate(canvas.currentAnimationTimeMillis())
                    ? RENDER_MORE_FRAME : 0;
            float scale = ZOOM * Math.max((float) width / animation.getWidth(),
                    (float) height / animation.getHeight());
            float x = width / 2f
                    + animation.getProgressX() * (animation.getWidth() * scale - width) / 2f;
            float y = height / 2f
                    + animation.getProgressY() * (animation.getHeight() * scale - height) / 2f;

            canvas.save(GLCanvas.SAVE_FLAG_CLIP | GLCanvas.SAVE_FLAG_ALPHA
                    | GLCanvas.SAVE_FLAG_MATRIX);
            canvas.clipRect(0, 0, width, height);
            canvas.setAlpha(canvas.getAlpha() * alpha);
            canvas.translate(x, y, 0f);
            canvas.rotate(window.getRotation(which), 0f, 0f, 1f);
            canvas.scale(scale, scale, 1f);
            texture.draw(canvas, -texture.getWidth() / 2, -texture.getHeight() / 2);
            canvas.restore();
            return flags;
        }
    }
}
