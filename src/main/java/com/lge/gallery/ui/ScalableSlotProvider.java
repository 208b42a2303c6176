package com.lge.gallery.ui;

import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * The slot provider of a slot view: besides placing the slots, it keeps the sub-slots (items of a
 * group slot) under the keypad and the pointer, moves the keypad focus, and lets the slot size
 * follow a pinch gesture, animating to a whole column count when the gesture ends.
 */
public interface ScalableSlotProvider extends SlotProvider {

    /**
     * Lets a slot view cross-fade the current column level into the next one while scaling.
     */
    interface ScalableSlotFadeProvider {
        boolean isZoomOut();

        boolean isUsingScaleFadeEffect();

        Rect getSlotRectNextLevel(int index);

        Rect getSlotRectAdjustTouchOffset(int index);

        float getScaleOnCurrentLevel();

        void setPreviousViewHeight(int viewHeight);

        void adjustScrollPosition(int scrollPos, int scrollLimit, int[] result);

        float calculateFadeAlpha(boolean isNext);
    }

    void setCoverCount(int coverCount);

    Rect getSubSlotRect(int index, int subIndex);

    int getSubSlotIndex();

    int getKeypadSubIndex();

    int getHoverSubIndex();

    void setHoverSubIndex(int subIndex);

    SlotFinder getFocusedIndex(int keyCode, int focusedIndex);

    int getFocusedIndex(SlotFinder.Direction direction, Rect focusedRect);

    void setScaleLayoutListener(ScaleLayoutListener listener);

    boolean onTouchEvent(MotionEvent event);

    boolean isScaleState();

    boolean advanceAnimation(GLCanvas canvas);

    ScalableSlotFadeProvider getScaleFadeProvider();
}
