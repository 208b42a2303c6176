/*
 * Drives the check-box fade and the cell shrink for selecting or deselecting a grid item over 260
 * ms. Each onCalculate step passes the progress to a linear ease for the check alpha (0 to 1) and
 * to a back-ease-out for the scale. SELECTION runs the scale from 1 to 0.8, DESELECTION from 0.8
 * to 1, and other modes hold it at 1. Drawing code calls the four-argument apply with a type that
 * picks fade-in, fade-out or scaling.
 */
package com.lge.gallery.anim;

import com.lge.gallery.anim.ease.BackEaseOut;
import com.lge.gallery.anim.ease.BaseEase;
import com.lge.gallery.anim.ease.Linear;
import com.lge.gallery.ui.GLCanvas;

public class SelectionAnimation extends CanvasAnimation {
	private BaseEase mGridMotion;
	private BaseEase mCheckBoxMotion;
	private float mAlpha = 1f;
	private float mScale = 1f;
	private float mStartValue = 1f;
	private float mEndValue = 1f;
	private int mMode;

	public static final int SELECTION = 0;
	public static final int DESELECTION = 1;
	public static final int SELECTED_GRID = 2;
	public static final int SELECTING_GRID = 3;
	public static final int NONE = -1;
	public static final int APPEAR_CHECK = 0;
	public static final int DISAPPEAR_CHECK = 1;

	public static final int DURATION = 260;
	public static final float SELECTED_SIZE = 0.8f;
	public static final float SELECTED_LARGE_SIZE = 0.88f;

	public SelectionAnimation(int mode) {
		mMode = mode;
		mGridMotion = new BackEaseOut(DURATION);
		mCheckBoxMotion = new Linear(DURATION);

		if (mMode == SELECTION) {
			mEndValue = SELECTED_SIZE;
		} else if (mMode == DESELECTION) {
			mStartValue = SELECTED_SIZE;
		}
	}

	@Override
	public void start() {
		super.start();
		setDuration(DURATION);
	}

	@Override
	protected void onCalculate(float progress) {
		this.mAlpha = mCheckBoxMotion.evaluate(progress, 0f, 1f);
		this.mScale = mGridMotion.evaluate(progress, mStartValue, mEndValue);
	}

	@Override
	public int getCanvasSaveFlags() {
		return 6;
	}

	@Override
	public void apply(GLCanvas canvas) {

	}

	/**
	 * Types 0 and 1 are the check fades and type 3 scales the cell. SELECTED_GRID (2) or any other
	 * value leaves the canvas unchanged.
	 */
	public void apply(GLCanvas canvas, int type, int width, int height) {
		if (type == APPEAR_CHECK) {
			canvas.setAlpha(mAlpha);
		} else if (type == DISAPPEAR_CHECK) {
			canvas.setAlpha(1f - mAlpha);
		} else if (type == SELECTING_GRID) {
			if (isLargeSlot(width, height)) {
				float startValue = 1f;
				float endValue = 1f;
				if (mMode == SELECTION) {
					endValue = SELECTED_LARGE_SIZE;
				} else if (mMode == DESELECTION) {
					startValue = SELECTED_LARGE_SIZE;
				}
				// Wide or tall slots use the milder shrink of 0.88 and ease from the linear alpha
				// value instead of the raw progress.
				scale(
						canvas,
						mGridMotion.evaluate(this.mAlpha, Float
								.valueOf(startValue), Float.valueOf(endValue)
								.floatValue()), width, height);
			} else {
				scale(canvas, mScale, width, height);
			}
		}
	}

	public static boolean isLargeSlot(int width, int height) {
		// Example: 300×100 gives 200 > 50, so the slot is large; 120×100 gives 20 > 50, so it is
		// not.
		return Math.abs(width - height) > (Math.min(width, height) / 2);
	}

	public static void scale(GLCanvas canvas, float scale, int width, int height) {
		// Offsets by half the lost size so the scaled cell stays centred: a width of 100 at scale
		// 0.8 shifts by 10.
		canvas.translate((width - (width * scale)) / 2,
				(height - (height * scale)) / 2);
		canvas.scale(scale, scale, 1);
	}

}
