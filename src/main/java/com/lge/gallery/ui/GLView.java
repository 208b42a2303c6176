package com.lge.gallery.ui;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lge.gallery.anim.CanvasAnimation;
import com.lge.gallery.data.MediaObject;

import java.util.ArrayList;

/**
 * A node of the view tree drawn by a GLRoot. Bounds are relative to the parent; a view draws its
 * children in the order they were added and gives events to them in the reverse order. Every
 * method that changes the tree or reads it for drawing runs under the root's render lock.
 */
public class GLView {
    public static final int VISIBLE = 0;
    public static final int INVISIBLE = 1;

    private static final int FLAG_INVISIBLE = 1;
    private static final int FLAG_SET_MEASURED_SIZE = 2;
    private static final int FLAG_LAYOUT_REQUESTED = 4;

    protected final Rect mBounds = new Rect();
    protected final Rect mPaddings = new Rect();

    private GLRoot mRoot;
    protected GLView mParent;
    private ArrayList<GLView> mComponents;
    private GLView mMotionTarget;
    private GLView mHoverTarget;

    private CanvasAnimation mAnimation;

    private int mViewFlags = 0;

    protected int mMeasuredHeight = 0;

    private int mLastWidthSpec = -1;
    private int mLastHeightSpec = -1;

    protected int mScrollX = 0;
    protected int mScrollY = 0;
    protected int mScrollWidth = 0;
    protected int mScrollHeight = 0;

    protected boolean mIsClickable = false;
    protected boolean mIsFocused = false;

    /**
     * Whether the start and the end edge of this view may move when its container lays out its
     * views along the scroll axis; set by the view providers.
     */
    public boolean mIsStartPoxMovable = false;
    public boolean mIsEndPoxMovable = false;

    /**
     * Starts the animation on this view's drawing from the next frame; null stops the running
     * one. The view must be attached to a root.
     */
    public void startAnimation(CanvasAnimation animation) {
        GLRoot root = getGLRoot();
        if (root == null) {
            throw new IllegalStateException();
        }
        mAnimation = animation;
        if (mAnimation != null) {
            mAnimation.start();
        }
        invalidate();
    }

    public void setVisibility(int visibility) {
        if (visibility == getVisibility()) {
            return;
        }
        if (visibility == VISIBLE) {
            mViewFlags &= ~FLAG_INVISIBLE;
        } else {
            mViewFlags |= FLAG_INVISIBLE;
        }
        invalidate();
    }

    public int getVisibility() {
        return (mViewFlags & FLAG_INVISIBLE) == 0 ? VISIBLE : INVISIBLE;
    }

    public GLRoot getGLRoot() {
        return mRoot;
    }

    public void invalidate() {
        GLRoot root = getGLRoot();
        if (root != null) {
            root.requestRender();
        }
    }

    /**
     * Asks for a new layout of this view and its ancestors; the root lays the tree out again
     * before the next frame.
     */
    public void requestLayout() {
        mViewFlags |= FLAG_LAYOUT_REQUESTED;
        mLastHeightSpec = -1;
        mLastWidthSpec = -1;
        if (mParent != null) {
            mParent.requestLayout();
        } else {
            GLRoot root = getGLRoot();
            if (root != null) {
                root.requestLayoutContentPane();
            }
        }
    }

    public void layout(int left, int top, int right, int bottom) {
        boolean sizeChanged = setBounds(left, top, right, bottom);
        mViewFlags &= ~FLAG_LAYOUT_REQUESTED;
        onLayout(sizeChanged, left, top, right, bottom);
    }

    private boolean setBounds(int left, int top, int right, int bottom) {
        boolean sizeChanged = (right - left) != (mBounds.right - mBounds.left)
                || (bottom - top) != (mBounds.bottom - mBounds.top);
        mBounds.set(left, top, right, bottom);
        return sizeChanged;
    }

    /**
     * Lays out the children; the default gives nothing a place.
     */
    protected void onLayout(boolean changeSize, int left, int top, int right, int bottom) {
    }

    public void measure(int widthSpec, int heightSpec) {
        if (widthSpec == mLastWidthSpec && heightSpec == mLastHeightSpec
                && (mViewFlags & FLAG_LAYOUT_REQUESTED) == 0) {
            return;
        }
        mLastWidthSpec = widthSpec;
        mLastHeightSpec = heightSpec;
        mViewFlags &= ~FLAG_SET_MEASURED_SIZE;
        onMeasure(widthSpec, heightSpec);
        if ((mViewFlags & FLAG_SET_MEASURED_SIZE) == 0) {
            throw new IllegalStateException(getClass().getName()
                    + " should call setMeasuredSize() in onMeasure()");
        }
    }

    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredSize(0, 0);
    }

    protected void setMeasuredSize(int width, int height) {
        mViewFlags |= FLAG_SET_MEASURED_SIZE;
        mMeasuredHeight = height;
    }

    public int getMeasuredHeight() {
        return mMeasuredHeight;
    }

    public Rect bounds() {
        return mBounds;
    }

    public int getWidth() {
        return mBounds.right - mBounds.left;
    }

    public int getHeight() {
        return mBounds.bottom - mBounds.top;
    }

    /**
     * The space a view keeps free inside its bounds; empty unless a subclass sets it.
     */
    public Rect getPaddings() {
        return mPaddings;
    }

    public void addComponent(GLView component) {
        if (component.mParent != null) {
            throw new IllegalStateException();
        }
        if (mComponents == null) {
            mComponents = new ArrayList<GLView>();
        }
        mComponents.add(component);
        component.mParent = this;
        if (mRoot != null) {
            component.onAttachToRoot(mRoot);
        }
    }

    public boolean removeComponent(GLView component) {
        if (mComponents == null) {
            return false;
        }
        if (mComponents.remove(component)) {
            removeOneComponent(component);
            return true;
        }
        return false;
    }

    private void removeOneComponent(GLView component) {
        if (mMotionTarget == component) {
            long now = SystemClock.uptimeMillis();
            MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            dispatchTouchEvent(cancel, component, false);
            cancel.recycle();
            mMotionTarget = null;
        }
        if (mHoverTarget == component) {
            mHoverTarget = null;
        }
        component.onDetachFromRoot();
        component.mParent = null;
    }

    public int getComponentCount() {
        return mComponents == null ? 0 : mComponents.size();
    }

    public GLView getComponent(int index) {
        if (mComponents == null) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return mComponents.get(index);
    }

    void attachToRoot(GLRoot root) {
        onAttachToRoot(root);
    }

    void detachFromRoot() {
        onDetachFromRoot();
    }

    protected void onAttachToRoot(GLRoot root) {
        mRoot = root;
        for (int i = 0, n = getComponentCount(); i < n; ++i) {
            getComponent(i).onAttachToRoot(root);
        }
    }

    protected void onDetachFromRoot() {
        for (int i = 0, n = getComponentCount(); i < n; ++i) {
            getComponent(i).onDetachFromRoot();
        }
        mRoot = null;
    }

    /**
     * Holds the root's render lock; pair with unlockRendering().
     */
    protected void lockRendering() {
        GLRoot root = getGLRoot();
        if (root != null) {
            root.lockRenderThread();
        }
    }

    protected void unlockRendering() {
        GLRoot root = getGLRoot();
        if (root != null) {
            root.unlockRenderThread();
        }
    }

    protected void render(GLCanvas canvas) {
        renderBackground(canvas);
        for (int i = 0, n = getComponentCount(); i < n; ++i) {
            renderChild(canvas, getComponent(i));
        }
    }

    protected void renderBackground(GLCanvas canvas) {
    }

    /**
     * Draws a child at its place, through its running animation; an invisible child is drawn
     * only while an animation (a fade-out) runs on it.
     */
    protected void renderChild(GLCanvas canvas, GLView component) {
        if (component.getVisibility() != VISIBLE && component.mAnimation == null) {
            return;
        }
        int xoffset = component.mBounds.left - mScrollX;
        int yoffset = component.mBounds.top - mScrollY;

        canvas.translate(xoffset, yoffset);

        CanvasAnimation anim = component.mAnimation;
        if (anim != null) {
            canvas.save(anim.getCanvasSaveFlags());
            if (anim.calculate(canvas.currentAnimationTimeMillis())) {
                invalidate();
            } else {
                component.mAnimation = null;
            }
            anim.apply(canvas);
        }
        component.render(canvas);
        if (anim != null) {
            canvas.restore();
        }
        canvas.translate(-xoffset, -yoffset);
    }

    protected boolean onTouch(MotionEvent event) {
        return false;
    }

    /**
     * A down goes to the topmost visible child under the point that takes it, and the rest of
     * that gesture to the same child; otherwise the view handles the event itself in onTouch.
     */
    protected boolean dispatchTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();
        if (mMotionTarget != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                // The earlier gesture never ended: its target hears a cancel.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                dispatchTouchEvent(cancel, mMotionTarget, false);
                cancel.recycle();
                mMotionTarget = null;
            } else {
                dispatchTouchEvent(event, mMotionTarget, false);
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    mMotionTarget = null;
                }
                return true;
            }
        }
        if (action == MotionEvent.ACTION_DOWN) {
            for (int i = getComponentCount() - 1; i >= 0; --i) {
                GLView component = getComponent(i);
                if (component.getVisibility() != VISIBLE) {
                    continue;
                }
                if (dispatchTouchEvent(event, component, true)) {
                    mMotionTarget = component;
                    return true;
                }
            }
        }
        return onTouch(event);
    }

    private boolean dispatchTouchEvent(MotionEvent event, GLView component,
            boolean checkBounds) {
        Rect rect = component.mBounds;
        int left = rect.left - mScrollX;
        int top = rect.top - mScrollY;
        if (!checkBounds || rect.contains((int) event.getX() + mScrollX,
                (int) event.getY() + mScrollY)) {
            event.offsetLocation(-left, -top);
            boolean handled = component.dispatchTouchEvent(event);
            event.offsetLocation(left, top);
            return handled;
        }
        return false;
    }

    protected boolean onHoverEvent(MotionEvent event) {
        return false;
    }

    /**
     * Hover events go to the topmost visible child under the point; when the hovered child
     * changes, or on a cancel or a hover exit, the one hovered before hears a cancel.
     */
    protected boolean dispatchHoverEvent(MotionEvent event) {
        int action = event.getActionMasked();
        GLView target = null;
        if (action != MotionEvent.ACTION_HOVER_EXIT && action != MotionEvent.ACTION_CANCEL) {
            target = findComponentAt((int) event.getX(), (int) event.getY());
        }
        if (mHoverTarget != null && mHoverTarget != target) {
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            dispatchHoverEvent(cancel, mHoverTarget);
            cancel.recycle();
            mHoverTarget = null;
        }
        if (target != null) {
            mHoverTarget = target;
            if (dispatchHoverEvent(event, target)) {
                return true;
            }
        }
        return onHoverEvent(event);
    }

    private boolean dispatchHoverEvent(MotionEvent event, GLView component) {
        int left = component.mBounds.left - mScrollX;
        int top = component.mBounds.top - mScrollY;
        event.offsetLocation(-left, -top);
        boolean handled = component.dispatchHoverEvent(event);
        event.offsetLocation(left, top);
        return handled;
    }

    protected boolean onScroll(MotionEvent event) {
        return false;
    }

    /**
     * Generic motion events (the mouse wheel) go to the topmost visible child under the pointer;
     * a scroll that no child takes goes to onScroll.
     */
    protected boolean dispatchMotionEvent(MotionEvent event) {
        GLView target = findComponentAt((int) event.getX(), (int) event.getY());
        if (target != null) {
            int left = target.mBounds.left - mScrollX;
            int top = target.mBounds.top - mScrollY;
            event.offsetLocation(-left, -top);
            boolean handled = target.dispatchMotionEvent(event);
            event.offsetLocation(left, top);
            if (handled) {
                return true;
            }
        }
        return event.getActionMasked() == MotionEvent.ACTION_SCROLL && onScroll(event);
    }

    private GLView findComponentAt(int x, int y) {
        for (int i = getComponentCount() - 1; i >= 0; --i) {
            GLView component = getComponent(i);
            if (component.getVisibility() == VISIBLE
                    && component.mBounds.contains(x + mScrollX, y + mScrollY)) {
                return component;
            }
        }
        return null;
    }

    /**
     * The deepest visible view under the point, given in this view's coordinates.
     */
    GLView getViewByPoint(int x, int y) {
        GLView child = findComponentAt(x, y);
        if (child == null) {
            return this;
        }
        return child.getViewByPoint(x + mScrollX - child.mBounds.left,
                y + mScrollY - child.mBounds.top);
    }

    public boolean isScrollable() {
        return false;
    }

    /**
     * The media object shown at the point, in this view's coordinates; views that show none
     * return null.
     */
    public MediaObject getMediaObject(int x, int y) {
        return null;
    }

    public boolean isClickable() {
        return mIsClickable;
    }

    public boolean isFocused() {
        return mIsFocused;
    }

    public void setFocus(boolean focused) {
        if (mIsFocused != focused) {
            mIsFocused = focused;
            invalidate();
        }
    }

    /**
     * Performs the view's click, as a select key on a focused view does; true if it was handled.
     */
    public boolean onClick() {
        return false;
    }
}
