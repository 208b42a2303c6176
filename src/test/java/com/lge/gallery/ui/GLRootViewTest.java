/*
 * Puts a GLRootView in a started, resumed and visible activity, and plays the GL thread's surface
 * callbacks and one frame by hand on the test thread. One test checks that the content pane gets
 * the root's full size on that frame and lays out its children. Another dispatches touch events
 * and checks that only the ButtonView under the point goes down and is selected. The third checks
 * that another thread cannot take the render lock while a SynchronizedHandler message runs, and
 * takes it once the message returns.
 */
package com.lge.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lge.gallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class GLRootViewTest {
    private Activity mActivity;
    private GLRootView mRoot;

    @Before
    public void setUp() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        mActivity = controller.get();
        mRoot = new GLRootView(mActivity);
        mActivity.setContentView(mRoot);
        controller.start().resume().visible();
        // Runs the main-looper messages queued by the lifecycle calls before any test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // What the GL thread does when the surface comes, then one frame.
    private void drawFirstFrame() {
        // Same order as on the GL thread: surface created, then changed to the view's current
        // size, then one frame.
        mRoot.onSurfaceCreated(null, null);
        mRoot.onSurfaceChanged(null, mRoot.getWidth(), mRoot.getHeight());
        mRoot.onDrawFrame(null);
    }

    @Test
    public void contentPaneGetsTheViewSizeAndLaysOutItsChildrenOnTheFrame() {
        final GLView left = new GLView();
        final GLView right = new GLView();
        GLView pane = new GLView() {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                // Splits the pane at its middle; with a width of 1080 the left child spans 0..540
                // and the right child 540..1080.
                int middle = (r - l) / 2;
                left.layout(0, 0, middle, b - t);
                right.layout(middle, 0, r - l, b - t);
            }
        };
        pane.addComponent(left);
        pane.addComponent(right);
        mRoot.setContentPane(pane);
        // Setting the pane does not size it; the size arrives only with the first frame.
        assertEquals(0, pane.getWidth());

        drawFirstFrame();

        int width = mRoot.getWidth();
        int height = mRoot.getHeight();
        assertTrue(width > 0 && height > 0);
        // The pane fills the root from (0,0), and the right child's bounds match the split made in
        // onLayout. A child added before the pane was set is attached to this root too.
        assertEquals(new Rect(0, 0, width, height), pane.bounds());
        assertEquals(new Rect(width / 2, 0, width, height), right.bounds());
        assertEquals(mRoot, right.getGLRoot());
    }

    /**
     * Records each selected button in order and reports every selection as handled; hovering is
     * ignored.
     */
    private static class Clicks implements ButtonView.Listener {
        final List<ButtonView> selected = new ArrayList<ButtonView>();

        @Override
        public boolean onButtonSelected(ButtonView view) {
            selected.add(view);
            return true;
        }

        @Override
        public void onButtonHovered(ButtonView view) {
        }
    }

    /**
     * Sends one single-pointer event at (x, y) through the root's normal touch dispatch, recycles
     * it, and returns whether it was handled.
     */
    private boolean touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean handled = mRoot.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    @Test
    public void tapReachesTheButtonUnderThePointOnly() {
        final ButtonView first = new ButtonView(mActivity, R.drawable.btn_check_off,
                R.drawable.btn_check_on);
        final ButtonView second = new ButtonView(mActivity, R.drawable.btn_check_off,
                R.drawable.btn_check_on);
        Clicks clicks = new Clicks();
        first.setListener(clicks);
        second.setListener(clicks);
        GLView pane = new GLView() {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                // Each button keeps its own measured size. The second starts 10 pixels to the
                // right of the first, leaving a gap that the later touch at the first button's
                // width + 5 lands in.
                int w = first.getWidth();
                int h = first.getHeight();
                first.layout(0, 0, w, h);
                second.layout(w + 10, 0, 2 * w + 10, h);
            }
        };
        pane.addComponent(first);
        pane.addComponent(second);
        mRoot.setContentPane(pane);
        drawFirstFrame();

        Rect target = second.bounds();
        // DOWN at the second button's centre is handled, and only that button's down-up detector
        // sees the press; the selection is reported on UP.
        assertTrue(touch(MotionEvent.ACTION_DOWN, target.centerX(), target.centerY()));
        assertTrue(second.mDownUpDetector.isDown());
        assertFalse(first.mDownUpDetector.isDown());
        touch(MotionEvent.ACTION_UP, target.centerX(), target.centerY());
        assertEquals(1, clicks.selected.size());
        assertEquals(second, clicks.selected.get(0));

        // A touch between the two buttons reaches neither.
        assertFalse(touch(MotionEvent.ACTION_DOWN, first.getWidth() + 5, target.centerY()));
        assertEquals(1, clicks.selected.size());
    }

    @Test
    public void synchronizedHandlerRunsItsMessagesUnderTheRenderLock() throws Exception {
        final AtomicBoolean otherThreadLocked = new AtomicBoolean();
        final boolean[] lockedDuringMessage = new boolean[1];
        final Thread other = new Thread() {
            @Override
            public void run() {
                mRoot.lockRenderThread();
                otherThreadLocked.set(true);
                mRoot.unlockRenderThread();
            }
        };
        SynchronizedHandler handler = new SynchronizedHandler(mRoot) {
            @Override
            public void handleMessage(Message message) {
                // The message starts a thread that tries to take the render lock and waits at most
                // 300 ms for it; the flag is read while still inside handleMessage.
                other.start();
                try {
                    other.join(300);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                lockedDuringMessage[0] = otherThreadLocked.get();
            }
        };
        handler.sendEmptyMessage(1);
        // Idling the looper delivers the message on the main thread, which under Robolectric is
        // the test thread.
        shadowOf(Looper.getMainLooper()).idle();

        // The other thread could not lock while the message ran, so the handler held the render
        // lock. Once handleMessage returns the lock is free, and the thread must finish within 5
        // s.
        assertFalse(lockedDuringMessage[0]);
        other.join(5000);
        assertTrue(otherThreadLocked.get());
    }
}
