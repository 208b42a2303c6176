package com.lge.gallery.ui;

import com.lge.gallery.anim.CanvasAnimation;

import java.util.Random;

/**
 * The motion of one slide of a SlideshowViewBase. The animation runs for the time the slide is
 * shown (its progress is in mProgress); before each frame the view hands it the value of the
 * transition between slides through applyTransitionEffect, then apply moves the canvas for the
 * slide, whose size is mWidth x mHeight as shown (after its rotation).
 */
public abstract class SlideshowAnimationBase extends CanvasAnimation {
    protected final int mWidth;
    protected final int mHeight;
    protected float mProgress;

    /**
     * The view the slide is drawn in, set before each apply.
     */
    protected GLView view;

    /**
     * Set once the slide has been replaced by the next one and is leaving the screen.
     */
    protected boolean isPrev;

    /**
     * random is for the subclasses that vary their motion with it (it may be null).
     */
    public SlideshowAnimationBase(int width, int height, Random random, int duration) {
        mWidth = width;
        mHeight = height;
        setDuration(duration);
    }

    @Override
    protected void onCalculate(float progress) {
        mProgress = progress;
    }

    /**
     * Takes the transition value of this frame. SlideshowViewBase hands the incoming slide a value
     * running from 0 to 1 and the leaving slide one running from 1 to 0; a view that renders
     * itself may hand its animations values of its own.
     */
    public abstract void applyTransitionEffect(GLCanvas canvas, float progress);
}
