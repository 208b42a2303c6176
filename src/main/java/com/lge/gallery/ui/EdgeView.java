package com.lge.gallery.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

/**
 * Shows that the content was pulled past one of its ends: a glow of the theme's edge effect
 * color grows along that edge of the view with the pull, and fades away once released.
 */
public class EdgeView extends GLView {
    public static final int TOP = 0;
    public static final int LEFT = 1;
    public static final int BOTTOM = 2;
    public static final int RIGHT = 3;

    private static final int EDGE_COUNT = 4;
    private static final int RELEASE_DURATION = 600; // ms
    // At full pull the glow is this part of the view deep and this opaque.
    private static final float MAX_GLOW_SIZE = 0.25f;
    private static final float MAX_GLOW_ALPHA = 0.5f;
    private static final long NOT_RELEASING = -1;

    private final int mColor;
    // How far each edge is pulled, from 0 to 1, and since when it is fading.
    private final float[] mPull = new float[EDGE_COUNT];
    private final long[] mReleaseStart = new long[EDGE_COUNT];

    public EdgeView(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorEdgeEffect});
        mColor = a.getColor(0, Color.GRAY);
        a.recycle();
        for (int i = 0; i < EDGE_COUNT; ++i) {
            mReleaseStart[i] = NOT_RELEASING;
        }
    }

    private int getEdgeLength(int direction) {
        return (direction == TOP || direction == BOTTOM) ? getHeight() : getWidth();
    }

    /**
     * Pulls the edge by offset pixels (its sign does not matter).
     */
    public void onPull(int offset, int direction) {
        int length = getEdgeLength(direction);
        if (length <= 0) {
            return;
        }
        mPull[direction] = Math.min(1f, getPull(direction, AnimationTime.get())
                + (float) Math.abs(offset) / length);
        mReleaseStart[direction] = NOT_RELEASING;
        invalidate();
    }

    public void onRelease() {
        long now = AnimationTime.get();
        for (int i = 0; i < EDGE_COUNT; ++i) {
            if (mPull[i] > 0 && mReleaseStart[i] == NOT_RELEASING) {
                mReleaseStart[i] = now;
            }
        }
        invalidate();
    }

    // The pull of the edge at the given time, fading out after a release.
    private float getPull(int direction, long now) {
        long start = mReleaseStart[direction];
        if (start == NOT_RELEASING) {
            return mPull[direction];
        }
        float t = (float) (now - start) / RELEASE_DURATION;
        if (t >= 1f) {
            mPull[direction] = 0f;
            mReleaseStart[direction] = NOT_RELEASING;
            return 0f;
        }
        float remaining = 1f - Math.max(t, 0f);
        return mPull[direction] * remaining * remaining;
    }

    @Override
    protected void render(GLCanvas canvas) {
        super.render(canvas);
        long now = canvas.currentAnimationTimeMillis();
        int width = getWidth();
        int height = getHeight();
        boolean more = false;
        for (int i = 0; i < EDGE_COUNT; ++i) {
            float pull = getPull(i, now);
            if (pull <= 0f) {
                continue;
            }
            more |= mReleaseStart[i] != NOT_RELEASING;
            float depth = pull * MAX_GLOW_SIZE * getEdgeLength(i);
            int alpha = Math.round((mColor >>> 24) * pull * MAX_GLOW_ALPHA);
            int color = (alpha << 24) | (mColor & 0xFFFFFF);
            switch (i) {
                case TOP:
                    canvas.fillRect(0, 0, width, depth, color);
                    break;
                case LEFT:
                    canvas.fillRect(0, 0, depth, height, color);
                    break;
                case BOTTOM:
                    canvas.fillRect(0, height - depth, width, depth, color);
                    break;
                case RIGHT:
                    canvas.fillRect(width - depth, 0, depth, height, color);
                    break;
            }
        }
        if (more) {
            invalidate();
        }
    }
}
