/*
 * Exercises PositionController with a 1000x500 view and a 2000x1000 image, recording in
 * mSwitchedTo the offset passed to onSwitchPicture. The listener always reports a next picture,
 * and reports a previous one only while mHasPrevious is true, so a test can block swiping
 * backwards. scrollBy and up model a drag and its release. skipAnimation brings the positions to
 * their end state so they can be asserted at once.
 */
package com.lge.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The photo view's swipe and zoom rules: when a swipe switches pictures, and how a zoomed
 * picture pans before its neighbour comes in.
 */
@RunWith(RobolectricTestRunner.class)
public class PositionControllerTest {
    private PositionController mController;
    private int mSwitchedTo;
    /**
     * Starts true, so both neighbours exist. The first test clears it to check a fling toward a
     * missing previous picture.
     */
    private boolean mHasPrevious = true;

    @Before
    public void setUp() {
        mController = new PositionController(RuntimeEnvironment.getApplication(),
                new PositionController.Listener() {
                    @Override
                    public void invalidate() {
                    }

                    @Override
                    public void onSwitchPicture(int offset) {
                        mSwitchedTo = offset;
                    }

                    @Override
                    public boolean hasPicture(int offset) {
                        // Positive offsets, the pictures that follow, always exist.
                        return offset > 0 || mHasPrevious;
                    }
                });
        mController.setViewSize(1000, 500);
        // The image is twice the view in each direction, so fitting it gives a minimal scale of
        // 1000 / 2000 = 500 / 1000 = 0.5.
        mController.setImageSize(2000, 1000);
    }

    @Test
    public void swipesSwitchPastHalfTheViewOrWhenFlungAndSpringBackOtherwise() {
        assertEquals(0.5f, mController.getMinimalScale(), 0f);
        // A 400 pixel drag to the left with zero fling velocity is less than half the 1000 pixel
        // view, so no switch happens and the strip springs back to offset 0.
        mController.scrollBy(-400, 0);
        mController.up(0, 0, true);
        assertEquals(0, mSwitchedTo);
        mController.skipAnimation();
        assertEquals(0f, mController.getOffsetX(), 0f);

        // A 600 pixel drag passes half the view width, so the next picture (offset 1) is chosen
        // even without any velocity.
        mController.scrollBy(-600, 0);
        mController.up(0, 0, true);
        assertEquals(1, mSwitchedTo);

        mSwitchedTo = 0;
        mController.resetToFullView();
        mController.scrollBy(100, 0);
        // The drag is only 100 pixels to the right, but a fling velocity of 3000 switches to the
        // previous picture, offset -1.
        mController.up(3000, 0, true);
        assertEquals(-1, mSwitchedTo);

        // no swiping while it is disabled, and no previous picture to swipe to
        mSwitchedTo = 0;
        mController.up(3000, 0, false);
        mHasPrevious = false;
        mController.up(3000, 0, true);
        assertEquals(0, mSwitchedTo);
    }

    @Test
    public void aZoomedPicturePansToItsEdgeBeforeTheStripMoves() {
        // Zooming to scale 1 about the view centre (500, 250) shows the image at its natural size,
        // centred on image x 1000 of 2000.
        mController.zoomIn(500, 250, 1f);
        mController.skipAnimation();
        assertEquals(1f, mController.getScale(), 0f);
        assertEquals(1000f, mController.getCenterX(), 0f);

        // 500 pixels to the right edge of the picture, the other 100 move the strip
        mController.scrollBy(-600, 0);
        assertEquals(1500f, mController.getCenterX(), 0f);
        assertEquals(-100f, mController.getOffsetX(), 0f);
        // Picture 1's rect, at its 2000x1000 size, now starts inside the 1000 pixel view, so the
        // next picture is partly visible.
        assertTrue(mController.getPhotoRect(1, 2000, 1000).left < 1000);

        // Releasing with no velocity after only 100 pixels of strip movement springs back. The
        // strip offset returns to 0, but the pan inside the zoomed picture, centre 1500, is kept.
        mController.up(0, 0, true);
        assertEquals(0, mSwitchedTo);
        mController.skipAnimation();
        assertEquals(0f, mController.getOffsetX(), 0f);
        assertEquals(1500f, mController.getCenterX(), 0f);
    }
}
