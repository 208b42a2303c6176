/*
 * Picks one of eight pan directions at random when constructed and reports pan progress along x
 * and y as mProgress or 1 - mProgress for that direction. The canvas is only faded here;
 * FadeSlidingSlideshowView reads the progress getters and the stored size to move the zoomed
 * picture.
 */
package com.lge.gallery.ui;

import java.util.Random;

public class FadeSlidingSlideshowAnimation extends SlideshowAnimationBase {

    /**
     * Number of directions, used as the nextInt bound, so mDir is always between 0 and 7.
     */
    private static final int DIR_ALL = 8;
    private static final int DIR_NORTH_WEST = 7;
    private static final int DIR_WEST = 6;
    private static final int DIR_SOUTH_WEST = 5;
    private static final int DIR_SOUTH = 4;
    private static final int DIR_SOUTH_EAST = 3;
    private static final int DIR_EAST = 2;
    private static final int DIR_NORTH_EAST = 1;
    private static final int DIR_NORTH = 0;

    private int mDir;

    public FadeSlidingSlideshowAnimation(int w, int h, Random rand, int period, int rotation) {
        super(w, h, rand, period);
        // rand must not be null here; FadeSlidingSlideshowView always passes a new Random.
        this.mDir = rand.nextInt(DIR_ALL);
        this.setDuration(period);
    }

    @Override
    public int getCanvasSaveFlags() {
        return 6;
    }

	@Override
	public void apply(GLCanvas canvas) {
		// Do nothing
	}

	@Override
	public void applyTransitionEffect(GLCanvas canvas, float f) {
		canvas.setAlpha(f);
	}

	public float getProgressX() {
		float progressX = 0f;

		// Eastward directions move x from 0 to 1, westward ones from 1 to 0, and pure north or
		// south leave x at 0.
		switch (mDir) {
		case DIR_NORTH_EAST:
		case DIR_EAST:
		case DIR_SOUTH_EAST:
			progressX = mProgress;
			break;
		case DIR_NORTH_WEST:
		case DIR_WEST:
		case DIR_SOUTH_WEST:
			progressX = 1f - mProgress;
			break;
		default:
			break;
		}
		return progressX;
	}

	public float getProgressY() {
		float progressY = 0f;

		// Northward directions move y from 1 to 0, southward ones from 0 to 1, and pure east or
		// west leave y at 0.
		switch (mDir) {
		case DIR_NORTH:
		case DIR_NORTH_EAST:
		case DIR_NORTH_WEST:
			progressY = 1f - mProgress;
			break;
		case DIR_SOUTH:
		case DIR_SOUTH_EAST:
		case DIR_SOUTH_WEST:
			progressY =  mProgress;
			break;
		default:
			break;
		}
		return progressY;
	}

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    //horizontal and vertical axis
    public float getProgressForOneDirection() {
        float progress = 0f;
        // Only mDir 0 and 1 give mDir / 2 == 0 and run forward; for example, mDir 5 gives 2 and
        // runs reversed.
        progress = (mDir / 2 == 0) ? mProgress : 1f - mProgress;
        return progress;
    }

}
