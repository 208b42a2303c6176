package com.lge.gallery.ui;

/**
 * Makes the slideshow view of a transition effect. The effect numbers are the values of the
 * transition setting ("transition_type"); the first ones are those RandomSlideshowView picks
 * from.
 */
public class SlideshowViewFactory {
    public static final int PAN_AND_ZOOM = RandomSlideshowView.ZOOM_PANNING;
    public static final int FADE = RandomSlideshowView.FADE_IN_OUT;
    public static final int SLIDING = RandomSlideshowView.SLIDING;
    public static final int RANDOM = RandomSlideshowView.RANDOM;
    public static final int WHEEL = RandomSlideshowView.WHEEL;
    public static final int CENTER_SPLIT = 9;
    public static final int PAN_AND_SCROLL = 10;

    /**
     * An unknown effect gets the fade.
     */
    public static SlideshowView getSlideShowView(int mode) {
        switch (mode) {
            case PAN_AND_ZOOM:
                return new PanAndZoomSlideshowView();
            case SLIDING:
                return new FadeSlidingSlideshowView();
            case RANDOM:
                return new RandomSlideshowView();
            case WHEEL:
                return new WheelSlideshowView();
            case CENTER_SPLIT:
                return new CenterSplitSlideshowView();
            case PAN_AND_SCROLL:
                return new PanAndZoomScrollSlideshowView();
            case FADE:
            default:
                return new FadeSlideshowView();
        }
    }
}
