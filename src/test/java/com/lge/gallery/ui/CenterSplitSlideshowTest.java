/*
 * Drives the center-split slideshow view through a canvas and a GL built as dynamic proxies. The
 * proxies record every translate and glScissor call and report a test-controlled animation time.
 * Two slides are pushed and rendered to start the transition, the records are cleared, and one
 * frame at the transition's midpoint is rendered. The last two translations and scissor boxes are
 * taken as those of the left and right halves. The test checks that each half's x translation lies
 * on its clip's split edge, and that the two clips mirror each other across the view width.
 */
package com.lge.gallery.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

/**
 * The center-split transition of the slideshow: the new slide comes in as two halves, each clipped
 * to its side, whose split edge lies on the clip edge.
 */
@RunWith(RobolectricTestRunner.class)
public class CenterSplitSlideshowTest {
    private static final int WIDTH = 400;
    private static final int HEIGHT = 800;

    /**
     * Each translate record is {x, y}.
     */
    private final ArrayList<float[]> mTranslates = new ArrayList<float[]>();
    /**
     * Each scissor record is {x, width}, the first and third glScissor arguments.
     */
    private final ArrayList<int[]> mScissors = new ArrayList<int[]>();
    /**
     * Returned by the canvas as currentAnimationTimeMillis, so the test steps animation time by
     * hand.
     */
    private long mTime;

    /** A canvas and GL that record the translations and the scissor boxes. */
    private GLCanvas recordingCanvas() {
        // The GL proxy records only glScissor and returns null for every call; the canvas hands it
        // out from getGLInstance.
        final GL11 gl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(),
                new Class<?>[] {GL11.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("glScissor")) {
                            mScissors.add(new int[] {(Integer) args[0], (Integer) args[2]});
                        }
                        return null;
                    }
                });
        return (GLCanvas) Proxy.newProxyInstance(GLCanvas.class.getClassLoader(),
                new Class<?>[] {GLCanvas.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        if (name.equals("getGLInstance")) return gl;
                        if (name.equals("currentAnimationTimeMillis")) return mTime;
                        if (name.equals("translate")) {
                            mTranslates.add(new float[] {(Float) args[0], (Float) args[1]});
                        }
                        // Every other canvas call returns zero or false of its declared primitive
                        // type, since a proxy returning null for a primitive return type would
                        // throw; object returns get null.
                        Class<?> type = method.getReturnType();
                        if (type == boolean.class) return false;
                        if (type == float.class) return 0f;
                        if (type == int.class) return 0;
                        return null;
                    }
                });
    }

    @Test
    public void theHalvesOfTheNewSlideMeetTheirClipEdges() {
        SlideshowViewBase view = (SlideshowViewBase) SlideshowViewFactory.getSlideShowView(
                SlideshowViewFactory.CENTER_SPLIT);
        // Layout gives the view its 400 x 800 size, which the halves and clips are measured
        // against.
        view.layout(0, 0, WIDTH, HEIGHT);
        GLCanvas canvas = recordingCanvas();
        // The first slide is shown and rendered at time 1000; the second next and render then
        // start the transition from that time.
        view.next(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), 0);
        mTime = 1000;
        view.render(canvas);
        view.next(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), 0);
        view.render(canvas); // the transition starts
        mTranslates.clear();
        mScissors.clear();

        mTime += 500; // half way through the one-second transition
        view.render(canvas);

        // The last two moves and clips are those of the left and the right half.
        int n = mTranslates.size();
        int m = mScissors.size();
        // The left half is clipped from x = 0, so leftClip[1] is both its width and its right
        // edge; its translation x must match that edge within 1 pixel.
        float leftCenter = mTranslates.get(n - 2)[0];
        int[] leftClip = mScissors.get(m - 2);
        float rightCenter = mTranslates.get(n - 1)[0];
        int[] rightClip = mScissors.get(m - 1);
        assertEquals(0, leftClip[0]);
        assertEquals(leftClip[1], leftCenter, 1f);
        assertEquals(rightClip[0], rightCenter, 1f);
        // The right clip's width measured from the right edge, WIDTH - rightClip[0], equals the
        // left clip's width, so the split is symmetric about the view's centre at the midpoint.
        assertEquals(WIDTH - rightClip[0], leftClip[1], 1f);
    }
}
