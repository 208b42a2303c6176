/*
 * Stacks a vertical list of slot grids, supplied by a ViewProvider, and drives one shared scroll
 * position for all of them. Touch drags, flings and mouse-wheel events go through a
 * GestureDetector into MyGestureListener, which moves a ScrollerHelper. Each render frame advances
 * that scroller and hands the position to every child and to the quick scroll bar. The class also
 * serves as the ScrollPositionProvider its children query. Keypad focus is tracked as a focused
 * child plus an index, resolved through a lazily built KeyPadHandler. generateViews must be given
 * a provider before any child exists; until then mBodyViews is empty and render draws only the
 * base content.
 */
package com.android.gallery3d.app;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.common.Utils;
import com.lge.gallery.contentmanager.ScrollPositionNotFoundException;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.Path;
import com.lge.gallery.sys.ZdiSplitWindowManagerAdapter;
import com.lge.gallery.ui.ActionModeHandler;
import com.lge.gallery.ui.DataModel;
import com.lge.gallery.ui.EdgeView;
import com.lge.gallery.ui.GLCanvas;
import com.lge.gallery.ui.GLView;
import com.lge.gallery.ui.KeyPadHandler;
import com.lge.gallery.ui.LiveThumbHelper;
import com.lge.gallery.ui.PositionRepository;
import com.lge.gallery.ui.QuickScrollBar;
import com.lge.gallery.ui.QuickScrollBarImpl;
import com.lge.gallery.ui.ScrollPositionProvider;
import com.lge.gallery.ui.ScrollerHelper;
import com.lge.gallery.ui.SelectionManager;
import com.lge.gallery.ui.SlotLayoutSpec;
import com.lge.gallery.ui.SlotRectPositionProvider;
import com.lge.gallery.ui.SlotView;
import com.lge.gallery.ui.StaticBackground;
import com.lge.gallery.ui.TransitionManager;
import com.lge.gallery.ui.ViewProvider;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.LGSmoothingTouch;
import com.lge.gallery.util.TimestampConstants;
import com.lge.gallery.util.ViewUtils;

import java.util.Vector;

/**
 * Abstract composite that also implements the per-slot ScrollPositionProvider interface. Because
 * it holds no slots of its own, many of those interface methods return fixed values, and per-slot
 * work is delegated to the children in mBodyViews.
 */
public abstract class BodyCompositionView extends CompositionView
        implements ScrollPositionProvider {

    private static final String TAG = "AlbumSetRootPane";
    /**
     * Pixels per unit of mouse-wheel axis value. A vertical axis value of 1.0 becomes a distance
     * of -300 handed to onScroll.
     */
    private static final float SCROLL_UNIT = 300f;
    /**
     * Offsets added to the view centre when render builds the viewpoint matrix; EYE_Z supplies the
     * depth.
     */
    private static final float EYE_X = 0f;
    private static final float EYE_Y = 0f;
    private static final int INDEX_NONE = -1;
    private static boolean sConditionNotified = false;

    /**
     * Supplies the child views and answers per-index scroll queries such as
     * getScrollPositionToMakeSlotVisible.
     */
    protected ViewProvider mViewProvider;
    /**
     * Stays null until addQuickScrollBar runs, so every use is null-checked.
     */
    protected QuickScrollBarImpl mQuickScrollBar;
    protected GalleryActivity mActivity;
    protected SelectionManager mSelectionManager;
    protected KeyPadHandler mKeyPadHandler;
    /**
     * Receives slot events relayed by mListener. While it is null, the relayed events are dropped.
     */
    protected SlotView.Listener mTouchListener;

    private StaticBackground mStaticBackground;
    private EdgeView mEdgeView;
    private MyGestureListener mGestureListener;
    private GestureDetector mGestureDetector;
    private ScrollerHelper mScroller;

    /**
     * Orientation seen at the last real orientation change. Compared against the current
     * orientation in isOrientationChanged.
     */
    private boolean mIsLandScape;
    /**
     * One-shot flag set by setOrientationChanged and consumed by the next isOrientationChanged
     * call.
     */
    private boolean mIsOrientationChanged;
    /**
     * Whether the scroller was animating on the previous frame. render compares it with the
     * current frame to detect when a fling or scroll ends.
     */
    private boolean mScrollerInAnimation = false;

    /**
     * Scroll position as a fraction of the scroll limit, used to restore the relative position
     * after a resize. Position 500 of limit 2000 gives 0.25; if the new limit is 1600,
     * adjustScrollPosition restores 400.
     */
    private float mScrollRate;
    /**
     * The last position and limit pushed by updateScrollPosition, kept so identical frames can
     * skip the push.
     */
    private int mPrevY;
    private int mPrevScrollLimit;
    /**
     * Top of the slot area, set during onLayout. Children read it through
     * mListener.getStartOffset.
     */
    private int mStartOffset;

    /**
     * Handed to each child in initViews. A value of 3 routes overscroll, release and sizing to the
     * paper* helpers; any other value sends pulls and releases to mEdgeView.
     */
    private int mOverscrollEffect = 2;

    protected SlotView mFocusedView = null;
    /**
     * Keypad focus, mirrored from mKeyPadHandler after each navigation. INDEX_NONE means nothing
     * is focused.
     */
    protected int mFocusedIndex = INDEX_NONE;
    /**
     * Set from the child hover callback in mListener. adjustScrollPosition uses it as a fallback
     * centre when nothing has keypad focus.
     */
    protected int mHoveredIndex = INDEX_NONE;

    /**
     * While true, render calls setFocusLatestImage each frame. It is cleared only once the scroll
     * limit becomes positive.
     */
    private boolean mNeedFocusLatestImage = true;

    protected LiveThumbHelper mLiveThumbHelper = null;

    /**
     * Its command bar height is added to the scroll limit, the bottom offset and the last child's
     * slot bottom offset.
     */
    private ActionModeHandler mActionModeHandler;

    private ZdiSplitWindowManagerAdapter mSplitManager;
    /**
     * Width at the previous layout, used to detect width changes that come without an orientation
     * change.
     */
    private int mPrevWidth;

    /**
     * Slot gap taken from the first child. -1 means not yet cached, and onLayout resets it to -1
     * every time.
     */
    private int mCachedSlotGap = -1;

    /**
     * Sends the layout size to every child's paper effect. onLayout calls it only when
     * mOverscrollEffect is 3.
     */
    private void paperSetSize(int w, int h) {
        for (SlotView v : mBodyViews) {
            v.paperSetSize(w, h);
        }
    }

    /**
     * Called from onScroll with the distance the scroller could not absorb at either end.
     */
    private void paperOverScroll(float amount){
        for (SlotView v: mBodyViews) {
            v.paperOverScroll(amount);
        }
    }

    private void paperEdgeReached(float velocity) {
        for (SlotView v : mBodyViews) {
            v.paperEdgeReached(velocity, mScrollX, mScrollY);
        }
    }

    /**
     * Called on ACTION_UP so each child can settle its paper overscroll.
     */
    private void paperRelease() {
        for (SlotView v : mBodyViews) {
            v.paperRelease();
        }
    }

    /**
     * Builds the background, edge view, gesture detector and scroller. No child slot views exist
     * until generateViews is called. The background is added as a component before the edge view.
     */
    public BodyCompositionView(GalleryActivity activiy, SelectionManager selectionManager,
            ActionModeHandler actionModeHandler) {
        mActivity = activiy;
        mSelectionManager = selectionManager;
        mActionModeHandler = actionModeHandler;
        mGestureListener = new MyGestureListener();

        mStaticBackground = new StaticBackground(activiy.getAndroidContext());
        mSplitManager = new ZdiSplitWindowManagerAdapter(activiy.getAndroidContext());
        addComponent(mStaticBackground);

        // Edge view that shrinks vertically so its drawing ends above the command bar. With height
        // 1000 and bottom offset 200, the scale is 800/1000 = 0.8. Math.max(1, height) keeps the
        // division defined while the height is still 0, and save/restore confines the scale to
        // this draw.
        mEdgeView = new EdgeView(activiy.getAndroidContext()) {
            @Override
            protected void render(GLCanvas canvas) {
                canvas.save(4);
                int bottomOffset = BodyCompositionView.this.getBottomOffset();
                if (bottomOffset > 0) {
                    int height = getHeight();
                    float value = (height - bottomOffset) / (float) Math.max(1, height);
                    canvas.scale(1, value, 1);
                }
                super.render(canvas);
                canvas.restore();
            }
        };
        addComponent(mEdgeView);

        // Fed every event by dispatchTouchEvent before the children see it; its return value is
        // ignored.
        mGestureDetector = new GestureDetector(activiy.getAndroidContext(), mGestureListener);
        mScroller = new ScrollerHelper(activiy.getAndroidContext());
    }

    /**
     * Notified at the end of every onLayout and after every render.
     */
    protected LayoutListener mLayoutListener;

    @Override
    public void setLayoutListener(LayoutListener listener) {
        mLayoutListener = listener;
    }

    /**
     * Creates the bar and adds it as a component right away. Bar drags call setScrollPosition, and
     * the bar's media lookups go through getMediaObject. initViews and generateViews later remove
     * and re-add it, so it stays after the children in component order.
     */
    @Override
    public void addQuickScrollBar(boolean needFullCharacter,
            int pressedQuickScrollIconWitch, boolean bRemoveDathJustDisplayIcon) {
        QuickScrollBarImpl quickScrollBar = new QuickScrollBarImpl(mActivity.getAndroidContext(), this,
                needFullCharacter, pressedQuickScrollIconWitch, bRemoveDathJustDisplayIcon);

        quickScrollBar.setScrollListener(new QuickScrollBarImpl.ScrollBarInterface() {
            @Override
            public void setScrollPosition(int y) {
                BodyCompositionView.this.setScrollPosition(y);
            }

            @Override
            public MediaObject getMediaObjectByPosition(
                    int offsetY, int offset) {
                return BodyCompositionView.this.getMediaObject(offsetY, offset);
            }
        });
        addComponent(quickScrollBar);
        mQuickScrollBar = quickScrollBar;
    }

    /**
     * Lays children out top to bottom. Restricted children get a fixed height and push the next
     * child down; non-restricted children extend to the bottom of the view. Afterwards the scroll
     * position is repaired for orientation or width changes.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children may report a different gap after relayout, so the cached gap is dropped.
        mCachedSlotGap = -1;
        mStaticBackground.layout(l, t, r, b);
        // Called exactly once per layout because it consumes mIsOrientationChanged.
        boolean isOrientationChanged = isOrientationChanged();

        int slotViewTop = getSlotViewTop();
        int slotViewStart = getBoundStartOffset();
        int viewHeight = b - t;
        int viewWidth = r - l;
        // Visible scroll length used by getScrollLimit. With height 1920, slotViewTop 0 and a top
        // margin of 16, it is 1920 - 0 - 32 = 1888.
        mLen = viewHeight - slotViewTop - getGridBoundTopOffset() * 2;

        int top = slotViewTop + getTopPadding();
        setStartOffset(top);

        mEdgeView.layout(slotViewStart, top + getEdgeViewTopOffset(), slotViewStart + viewWidth, viewHeight);
        Log.d(TAG, "onLayout() processed. : " + mBodyViews.size());

        int prevViewHeight = 0;
        int prevTop = 0;
        int gridBoundStartOffset = getGridBoundStartOffset();
        int gridBoundEndOffset = getGridBoundEndOffset();
        int gridBoundTopOffset = getGridBoundTopOffset();
        int scrollbarWidth = mActivity.getResources().getDimensionPixelSize(R.dimen.scrollbar_width);
        // Grid width after the side margins and the scrollbar. Width 1080 with margins 24 and 24
        // and a scrollbar of 8 gives 1024.
        int size = viewWidth - gridBoundStartOffset - gridBoundEndOffset - scrollbarWidth;
        top += gridBoundTopOffset;

        // Each visible child receives the previous child's height and top, which it can use for
        // transitions. top advances only past restricted children.
        for (SlotView v : mBodyViews) {
            if (v.getVisibility() == View.VISIBLE) {
                if (v.getLayout().isRestricted()) {
                    v.getLayout().setStartOffset(top);
                    v.setPrefferedSize(size);
                    // A restricted child takes exactly its restricted size. With top 16, a size of
                    // 300 and a gap of 8, it spans 16 to 316, and the next child starts at 324.
                    int bottom2 = top + v.getLayout().getRestrictedSize();

                    Log.d(TAG, "Restricted Size = " + v.getLayout().getRestrictedSize() + "top = " + top +", my Bottom = " + bottom2);
                    v.setPreviousViewHeight(prevViewHeight);
                    prevViewHeight = bottom2 - top;

                    v.setParentSize(viewWidth, viewHeight);
                    v.setSize(size, bottom2 - top, isOrientationChanged);
                    v.setPreviousTop(prevTop);
                    prevTop = top;
                    v.layout(gridBoundStartOffset, top, size, bottom2);
                    top = bottom2 + v.getSlotGap();
                } else {
                    v.setPreviousViewHeight(prevViewHeight);
                    // A non-restricted child runs to the view bottom, so top is not advanced after
                    // it.
                    prevViewHeight = viewHeight - top;
                    v.setSize(size, viewHeight, isOrientationChanged);
                    v.setPreviousTop(prevTop);
                    prevTop = top;
                    v.layout(slotViewStart + gridBoundStartOffset, top,
                            r - gridBoundEndOffset - scrollbarWidth, viewHeight);
                }
            } else {
                // A hidden child still gets the width, a height of 1 and the orientation flag, but
                // it is not laid out and does not move top.
                v.setSize(size, 1, isOrientationChanged);
            }
        }

        // Records the slot area's origin in the shared PositionRepository for the activity.
        PositionRepository.getInstance(mActivity.getActivity()).setOffset(slotViewStart, slotViewTop);
        if(mQuickScrollBar != null) {
            mQuickScrollBar.layout(0, 0, r, b);
        }
        if (mOverscrollEffect == 3) {
            paperSetSize(r - l, b - t);
        }
        onLayoutOfListener(changed, l, t, r, b);

        // width can be changed with orientation changing.
        int prevWidth = mPrevWidth;
        mPrevWidth = getWidth();
        // mPrevWidth starts at 0, so the first layout with a nonzero width counts as a width
        // change.
        adjustScrollPosition(isOrientationChanged, prevWidth != mPrevWidth);

        setTransitionAnimation(isOrientationChanged);
    }

    private int mLen;

    /**
     * Runs only when the thumbnail animation feature flag is on and setForce is true. It asks the
     * transition manager about each child in order and stops at the first child for which
     * isSetTransitionAnimation returns true.
     */
    private void setTransitionAnimation(boolean setForce) {
        if (LGConfig.Feature.ADVANCED_ANIMATION_FOR_THUMBNAIL) {
            if (setForce) {
                TransitionManager transitionManager = mActivity.getTransitionManager();
                if (transitionManager != null) {
                    for (SlotView v : mBodyViews) {
                        if (transitionManager.isSetTransitionAnimation(v)) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Subclass hook that shifts the edge view down from the slot top; 0 here.
     */
    protected int getEdgeViewTopOffset() {
        return 0;
    }

    /**
     * Top margin from resources. onLayout subtracts it twice from mLen and adds it once to the
     * first child's top.
     */
    private int getGridBoundTopOffset() {
        return mActivity.getResources().getDimensionPixelSize(R.dimen.album_view_margin_top);
    }

    protected int getGridBoundStartOffset() {
        return mActivity.getResources().getDimensionPixelSize(R.dimen.album_view_margin_start);
    }

    protected int getGridBoundEndOffset() {
        return mActivity.getResources().getDimensionPixelSize(R.dimen.album_view_margin_end);
    }

    /**
     * Bottom inset equal to the navigation height, which differs in split-window mode.
     */
    @Override
    protected int getBoundBottomOffset() {
        return ViewUtils.getNavigationHeight(mActivity, mSplitManager.isSplitMode());
    }

    /**
     * Reports a change if setOrientationChanged was called or the landscape state differs from
     * mIsLandScape. The real comparison runs only when children exist. A rotation while empty
     * therefore updates mIsLandScape, and triggers onOrientationChanged, only at the first layout
     * that has children.
     */
    private boolean isOrientationChanged() {
        boolean isChanged = mIsOrientationChanged;
        mIsOrientationChanged = false;

        boolean isLandScape = ViewUtils.isLandscape(mActivity.getActivity());
        if (mIsLandScape != isLandScape && mBodyViews.size() != 0) {
            mIsLandScape = isLandScape;
            onOrientationChanged(mIsLandScape);
            isChanged = true;
        }
        Log.i(TAG,"isOrientationChanged " + isChanged);
        return isChanged;
    }

    @Override
    public void setOrientationChanged() {
        mIsOrientationChanged = true;
    }

    protected int getQuickScrollTopOffset() {
        return 0;
    }

    private void onLayoutOfListener(boolean changed, int left, int top, int right, int bottom) {
        if (mLayoutListener != null) {
            mLayoutListener.onLayout(changed, left, top, right, bottom);
        }
    }

    /**
     * Subclass hook for space reserved above the slot views; 0 here.
     */
    protected int getSlotViewTop() {
        return 0;
    }

    /**
     * After a rotation or width change, priority goes to the keypad-focused index, then the
     * hovered index, then the saved scroll fraction. Otherwise the position is only clamped, for
     * example when content shrank below the current position.
     */
    protected void adjustScrollPosition(boolean isOrientationChanged, boolean isWidthChanged) {
        if (isOrientationChanged || isWidthChanged) {
            if (mFocusedIndex != INDEX_NONE) {
                setCenterIndex(mFocusedIndex);
            } else if (mHoveredIndex != INDEX_NONE) {
                setCenterIndex(mHoveredIndex);
            } else {
                setScrollPosition((int) (getScrollLimit() * mScrollRate));
            }
        } else {
            if (isScrollPositionOverLimit()) {
                setScrollPosition(getScrollLimit());
            }
        }
    }

    protected boolean isScrollPositionOverLimit() {
        return getScrollPosition() > getScrollLimit();
    }

    /**
     * An IllegalStateException from addComponent propagates to initViews, which logs it as the
     * component already being attached.
     */
    private void addScrollBarComponent() throws IllegalStateException {
        if (mQuickScrollBar != null) {
            addComponent(mQuickScrollBar);
        }
    }

    private void removeScollBarComponent() {
        if (mQuickScrollBar != null) {
            removeComponent(mQuickScrollBar);
        }
    }

    /**
     * Children in top-to-bottom order. initViews replaces this reference with the provider's
     * vector rather than changing its contents.
     */
    protected Vector<SlotView> mBodyViews = new Vector<SlotView>();

    /**
     * Wires each child to this composite as its scroll provider and to the shared listeners,
     * selection manager and overscroll effect, then attaches it. The scroll bar is attached after
     * all children. If any attach throws, the remaining children are skipped and the failure is
     * only logged.
     */
    private void initViews() {
        mBodyViews = mViewProvider.getViews();

        try {
            for (SlotView v : mBodyViews) {
                v.setScrollPositionProvider(this);
                v.setScaleChangedListener(mScaleChangedListener);
                v.setListener(mListener);
                v.setSelectionManager(mSelectionManager);
                v.setOverscrollEffect(mOverscrollEffect);
                addComponent(v);
            }
            addScrollBarComponent();
        } catch(IllegalStateException e) {
            Log.d(TAG, "Already attached.");
        }
    }

    /**
     * Detaches the current children and the bar only when the new provider is null or equals the
     * current one. A non-null provider gets a change listener and its views are attached at once.
     */
    protected void generateViews(ViewProvider provider) {
        if (provider == null || (mViewProvider != null && mViewProvider.equals(provider))) {
            for (SlotView v : mBodyViews) {
                removeComponent(v);
            }
            removeScollBarComponent();
        }

        mViewProvider = provider;

        if (provider != null) {
            provider.setListener(
                    new ViewProvider.OnChangedListener() {
                        // Rebuilds the children when the provider's content size changes. The
                        // scroll fraction is clamped to 0..1 and computed before the requested
                        // layout runs. The forced update then pushes the scroller's position to
                        // the new children even if it is unchanged.
                        @Override
                        public void onSizeChanged(int length) {
                            for (GLView v : mBodyViews) {
                                removeComponent(v);
                            }
                            removeScollBarComponent();
                            initViews();
                            requestLayout();
                            mScrollRate = Utils
                                    .clamp((float) getScrollPosition() / getScrollLimit(), 0, 1);
                            updateScrollPosition(mScroller.getPosition(), true);
                        }

                        @Override
                        public void needToReLayout() {
                            requestLayout();
                        }
                    });

            initViews();
        }
    }

    /**
     * Walks the visible children from top to bottom and converts y into each child's space by
     * subtracting the content length of the visible children above it. With a first child 600
     * long, y = 750 is asked of the second child as 150. The first non-null result wins.
     */
    @Override
    public MediaObject getMediaObject(int x, int y) {
        MediaObject mediaObject = null;
        int accumulatedBottom = 0;

        for (SlotView v : mBodyViews) {
            if (v.getVisibility() != View.VISIBLE) {
                continue;
            }

            mediaObject = v.getMediaObject(x, y - accumulatedBottom);
            accumulatedBottom += v.getContentLength();
            if (mediaObject != null) {
                break;
            }
        }
        return mediaObject;
    }

    /**
     * Content length minus visible length, plus room for the command bar, never below 0. Content
     * 5000, mLen 1888 and a bar of 120 give 3232.
     */
    @Override
    public int getScrollLimit() {
        int limit = getContentLength() - mLen;
        limit += mActionModeHandler.getCommandBarHeight();
        if(limit <= 0) {
            return 0;
        } else {
            return limit;
        }
    }

    /**
     * Clamps the position to 0..limit and updates mScrollRate before moving the scroller. The
     * children see the new value on the next render through updateScrollPosition.
     */
    @Override
    public void setScrollPosition(int position) {
        position = Utils.clamp(position, 0, getScrollLimit());
        mScrollRate = (float) position / getScrollLimit();
        mScroller.setPosition(position);
    }

    /**
     * A down event clears keypad focus, stops any fling and shows the bar. An up event releases
     * the overscroll effects and schedules the bar to hide. The event then goes through normal
     * child dispatch.
     */
    @Override
    protected boolean dispatchTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearFocus();
                mScroller.forceFinished();
                if(mQuickScrollBar != null) {
                    mQuickScrollBar.show();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mOverscrollEffect == 3) {
                    paperRelease();
                }
                mEdgeView.onRelease();
                if(mQuickScrollBar != null) {
                    mQuickScrollBar.hideWithDelay();
                }
                invalidate();
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected boolean dispatchMotionEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_SCROLL) {
            return doScroll(event);
        } else {
            return super.dispatchMotionEvent(event);
        }
    }

    /**
     * Wheel axes are negated and scaled, then fed through the same path as a touch drag. onScroll
     * does not read its event arguments, so the null events are not used.
     */
    private boolean doScroll(MotionEvent event) {
        float hScroll = -event.getAxisValue(MotionEvent.AXIS_HSCROLL) * SCROLL_UNIT;
        float vScroll = -event.getAxisValue(MotionEvent.AXIS_VSCROLL) * SCROLL_UNIT;
        mGestureListener.onScroll(null, null, hScroll, vScroll);
        return true;
    }

    /**
     * Turns gestures into scroller moves. Taps and long presses are left to the child views.
     */
    private class MyGestureListener implements GestureDetector.OnGestureListener {

        /**
         * Re-sets the scroller to the position it already holds when a new gesture starts.
         */
        @Override
        public boolean onDown(MotionEvent event) {
            mScroller.setPosition(mScroller.getPosition());
            return false;
        }

        /**
         * Does nothing when there is nothing to scroll. While the quick scroll bar is pressed, the
         * velocity keeps its sign; a content fling negates it, so dragging content downward moves
         * toward position 0.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            final int sg = getScrollLimit();
            if (sg == 0) {
                return false;
            }

            if (mQuickScrollBar != null
                    && (mQuickScrollBar.getState() == QuickScrollBar.State.PRESS_BAR)) {
                mScroller.fling((int)velocityY, 0, sg);
                return true;
            }

            mScroller.fling((int) -velocityY, 0, sg);
            invalidate();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        /**
         * The smoothing-touch helper may swallow the event. Otherwise its smoothed deltas replace
         * the raw ones. startScroll clamps to 0..limit and returns the part it could not apply,
         * which feeds either the paper effect or, when content can scroll, the edge view.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if(LGSmoothingTouch.onScroll(distanceX, distanceY)) {
                return true;
            }

            distanceX = LGSmoothingTouch.mDx;
            distanceY = LGSmoothingTouch.mDy;

            int sg = getScrollLimit();
            int overDistance = mScroller.startScroll(Math.round(distanceY), 0, sg);
            if (mOverscrollEffect == 3 && overDistance != 0) {
                paperOverScroll(overDistance);
            } else if (sg > 0 && overDistance != 0) {
                // 2 pulls the bottom edge, 0 the top edge
                mEdgeView.onPull(overDistance,
                        (overDistance > 0) ? 2 : 0);
            }

            invalidate();
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }

    /**
     * Subclass hook called after each position is pushed to the children.
     */
    public void onScrollChanged(int scrollPos) {

    }

    /**
     * Skips the push when neither the position nor the limit changed, unless force is set. When
     * the limit changed, setScrollPosition re-clamps the scroller. Position 2500 with a new limit
     * of 2000 moves the scroller to 2000.
     */
    private void updateScrollPosition(int position, boolean force) {
        int limit = getScrollLimit();
        if (!force && position == mPrevY && mPrevScrollLimit == limit) {
            return;
        }

        mPrevY = position;
        if (mPrevScrollLimit != limit) {
            setScrollPosition(position);
        }
        mPrevScrollLimit = limit;

        mScrollRate = (float) position / limit;

        for (SlotView v : mBodyViews) {
            v.setScrollPosition(position);
        }

        if(mQuickScrollBar != null) {
            mQuickScrollBar.onScrollPositionChanged(getScrollPosition(), getScrollLimit(), getContentLength());
        }
        onScrollChanged(position);
    }

    /**
     * One frame: optionally jump to the latest image, lay out the viewpoint, advance the scroller,
     * push its position, draw the children and the edge view, then the transition items. Any of
     * these that still animates requests another frame.
     */
    @Override
    protected void render(GLCanvas canvas) {
        if(mBodyViews.size() > 0) {
            if (mNeedFocusLatestImage) {
                setFocusLatestImage();
            }

            // Only the last child reserves room for the command bar at its bottom.
            mBodyViews.get(mBodyViews.size()-1).setSlotBottomOffset(mActionModeHandler.getCommandBarHeight());

            canvas.save(4);
            GalleryUtils.setViewPointMatrix(mMatrix, getWidth() / 2 + EYE_X,
                    getHeight() / 2 + EYE_Y, EYE_Z);
            canvas.multiplyMatrix(mMatrix, 0);
            boolean more = false;
            long now = canvas.currentAnimationTimeMillis();

            more = mScroller.advanceAnimation(now);
            // Fires onScrollFinished once, on the frame the scroller stops animating.
            if (mScrollerInAnimation != more) {
                mScrollerInAnimation = more;
                if (!more) {
                    onScrollFinished();
                }
            }
            updateScrollPosition(mScroller.getPosition(), false);
            super.render(canvas);
            renderChild(canvas, mEdgeView);
            more |= renderTransitionItems(canvas);

            if (more) {
                invalidate();
            }
            canvas.restore();
        } else {
            super.render(canvas);
        }
        if (mLayoutListener != null) {
            mLayoutListener.render(canvas);
        }
    }

    /**
     * Scratch 4x4 matrix rebuilt each frame for the viewpoint. EYE_Z places the eye 0.3 m,
     * converted to pixels, on the negative z side.
     */
    private final float[] mMatrix = new float[16];
    private static final float EYE_Z = -GalleryUtils.meterToPixel(0.3f);

    /**
     * Returns true while the transition manager still has items to draw. It always returns false
     * when the feature flag is off.
     */
    private boolean renderTransitionItems(GLCanvas canvas) {
        boolean more = false;
        if(LGConfig.Feature.ADVANCED_ANIMATION_FOR_THUMBNAIL) {
            TransitionManager transitionManager = mActivity.getTransitionManager();
            if (transitionManager != null) {
                more |= transitionManager.renderTransitionItems(canvas, getStartOffset());
            }
        }
        return more;
    }

    /**
     * This and the other per-slot setters and getters below that return fixed values do nothing
     * for the composite, because the slots live in the children.
     */
    @Override
    public void setSlotSpec(SlotLayoutSpec spec) {

    }

    @Override
    public boolean setSlotCount(int count) {
        return false;
    }

    @Override
    public int getSlotCount() {
        return 0;
    }

    /**
     * Uses the first child's gap and caches it until the next layout. With no children it returns
     * 0 and caches nothing.
     */
    @Override
    public int getSlotGap() {
        int slotGap = 0;
        if(mCachedSlotGap != -1) {
            slotGap = mCachedSlotGap;
        } else {
            if(!mBodyViews.isEmpty()) {
                mCachedSlotGap = mBodyViews.get(0).getSlotGap();
                slotGap = mCachedSlotGap;
            }
        }
        return slotGap;
    }

    @Override
    public int getSlotWidth(int index) {
        return 0;
    }

    @Override
    public int getSlotHeight(int index) {
        return 0;
    }

    @Override
    public Rect getSlotRect(int index) {
        return null;
    }

    @Override
    public int getScrollPositionToMakeSlotVisible(int index, int height) {
        return 0;
    }

    /**
     * The index counts across all children, since size() sums them. Out-of-range indexes are
     * ignored, and the provider computes the position that brings the index into view.
     */
    @Override
    public void setCenterIndex(int index) {
        int slotCount = size();
        if (index < 0 || index >= slotCount) {
            return;
        }

        int position = mViewProvider.getScrollPositionToMakeSlotVisible(index, getHeight());
        setScrollPosition(position);
    }

    public void setHintIndex(int index, int height, boolean isVisible) {
        mViewProvider.setHintIndex(index, height, isVisible);
    }

    /**
     * Returns the first hit among the visible children, in order. Unlike getMediaObject, the
     * coordinates are passed unchanged to each child.
     */
    @Override
    public int getSlotIndexByPosition(float x, float y) {
        int idx = INDEX_NONE;
        int iX = (int) x;
        int iY = (int) y;

        for (SlotView v : mBodyViews) {
            if (v.getVisibility() != View.VISIBLE) {
                continue;
            }
            idx = v.getSlotIndexByPosition(iX, iY);
            if(idx != INDEX_NONE) {
                break;
            }
        }
        return idx;
    }

    /**
     * Same search, but the matching child fills indexInfo and true is returned on the first hit.
     */
    @Override
    public boolean getSlotIndexByPosition(float x, float y, int[] indexInfo) {
        int iX = (int) x;
        int iY = (int) y;

        for (SlotView v : mBodyViews) {
            if (v.getVisibility() != View.VISIBLE) {
                continue;
            }

            if (v.getSlotIndexByPosition(iX, iY, indexInfo)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setBottomOffset(int offset) {

    }

    /**
     * The command bar height. The edge view uses it to stop drawing above the bar.
     */
    @Override
    public int getBottomOffset() {
        return mActionModeHandler.getCommandBarHeight();
    }

    /**
     * Sums the visible children with one gap between each pair. Lengths 600 and 1200 with gap 8
     * give 1808. With no visible child the result is -gap, which getScrollLimit floors to 0.
     */
    @Override
    public int getContentLength() {
        int length = 0;
        int gap = getSlotGap();
        for (SlotView v : mBodyViews) {
            if(v.getVisibility() == View.VISIBLE) {
                length = length + v.getContentLength() + gap;
            }
        }
        return length - gap;
    }

    @Override
    public int getUnitCount() {
        return 0;
    }

    @Override
    public void setSize(int width, int height) {

    }

    @Override
    public int getRestrictedSize() {
        return 0;
    }

    @Override
    public void setPreviousTop(int top) {

    }

    public int getTopPadding() {
        return 0;
    }

    @Override
    public int getVerticalPadding() {
        return 0;
    }

    @Override
    public int getHorizontalPadding() {
        return 0;
    }

    /**
     * The scroller is the single source of the scroll position; children receive copies of it.
     */
    @Override
    public int getScrollPosition() {
        return mScroller.getPosition();
    }

    @Override
    public int getVisibleStart() {
        return 0;
    }

    @Override
    public int getVisibleEnd() {
        return 0;
    }

    @Override
    public int getVisibleStartInScreen() {
        return 0;
    }

    @Override
    public int getVisibleEndInScreen() {
        return 0;
    }

    /**
     * Relays child events to mTouchListener when one is set. Hover always records the hovered
     * index, even with no listener.
     */
    private SlotView.Listener mListener = new SlotView.Listener() {

        @Override
        public void onDown(SlotRectPositionProvider slotView, DataModel dataModel, int subIndex) {
            if (mTouchListener != null) {
                mTouchListener.onDown(slotView, dataModel, subIndex);
            }
        }

        @Override
        public void onUp() {
            if (mTouchListener != null) {
                mTouchListener.onUp();
            }
        }

        @Override
        public void onSingleTapUp(SlotRectPositionProvider slotView, DataModel dataModel,
                int subIndex) {
            if (mTouchListener != null) {
                mTouchListener.onSingleTapUp(slotView, dataModel, subIndex);
            }
        }

        @Override
        public void onLongTap(SlotRectPositionProvider slotView, DataModel dataModel, int subIndex) {
            if (mTouchListener != null) {
                mTouchListener.onLongTap(slotView, dataModel, subIndex);
            }
        }

        @Override
        public void onHoverFocus(SlotRectPositionProvider slotView, DataModel dataModel,
                boolean isSelected, int subIndex, boolean fromMoveEvent) {
            mHoveredIndex = subIndex;
            if (mTouchListener != null) {
                mTouchListener.onHoverFocus(slotView, dataModel,isSelected, subIndex, fromMoveEvent);
            }
        }

        // Any child's scroll report re-syncs every child to the shared position; the child's own
        // value is ignored.
        @Override
        public void onScrollPositionChanged(SlotRectPositionProvider slotView, int scrollPosition, int visibleTop) {
            for (SlotView v : mBodyViews) {
                v.setScrollPosition(BodyCompositionView.this.getScrollPosition());
            }
        }

        @Override
        public MediaObject getMediaObject(SlotRectPositionProvider slotView, DataModel dataModel, int subIndex) {
            if (mTouchListener != null) {
                return mTouchListener.getMediaObject(slotView, dataModel, subIndex);
            }
            return null;
        }

        @Override
        public void onSetScrollPosition(int pos) {
            BodyCompositionView.this.setScrollPosition(pos);
        }

        @Override
        public void onButtonSelected(int index) {
            if (mTouchListener != null) {
                mTouchListener.onButtonSelected(index);
            }
        }

        @Override
        public void onDateFormatChanged(
                TimestampConstants.DateFormat supportedDateFormat, int selectedSlotType) {
            if (mTouchListener != null) {
                mTouchListener.onDateFormatChanged(supportedDateFormat, selectedSlotType);
            }
        }

        @Override
        public int getStartOffset() {
            return mStartOffset;
        }

        @Override
        public LiveThumbHelper getLiveThumbHelper() {
            return mLiveThumbHelper;
        }
    };

    /**
     * After a child rescales, its requested position becomes the shared position.
     */
    protected SlotView.OnScaleChangedListener mScaleChangedListener = new SlotView.OnScaleChangedListener() {
        @Override
        public void onScale(SlotView v, int scrollPosition) {
            setScrollPosition(scrollPosition);
        }
    };

    /**
     * Resumes the children, forces the transition check, then resumes the provider.
     */
    @Override
    public void resume() {
        for (SlotView v : mBodyViews) {
            v.resume();
        }
        setTransitionAnimation(true);

        if (mViewProvider != null) {
            mViewProvider.onResume();
        }
    }

    @Override
    public void pause() {
        for (SlotView v : mBodyViews) {
            v.pause();
        }

        if (mViewProvider != null) {
            mViewProvider.onPause();
        }
    }

    @Override
    public void destroy() {
        for (SlotView v : mBodyViews) {
            v.destroy();
        }

        if (mViewProvider != null) {
            mViewProvider.onDestroy();
        }
    }

    /**
     * Unsupported because the composite is the scroll provider for its children.
     */
    @Override
    public void setScrollPositionProvider(ScrollPositionProvider l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isRestricted() {
        return false;
    }

    @Override
    public void setStartOffset(int offset) {
        mStartOffset = offset;
    }

    @Override
    public int getStartOffset() {
        return mStartOffset;
    }

    @Override
    public void setModel(DataModel source) {

    }

    @Override
    public void setTouchListener(SlotView.Listener listener) {
        mTouchListener = listener;
    }

    /**
     * True when there are no children or every child reports size 0.
     */
    @Override
    public boolean isEmpty() {
        boolean isEmpty = true;
        for (SlotView v : mBodyViews) {
            if(v.size() != 0) {
                isEmpty = false;
                break;
            }
        }
        return isEmpty;
    }

    @Override
    public int size() {
        int size = 0;
        for (SlotView v : mBodyViews) {
            size += v.size();
        }
        return size;
    }

    @Override
    public void savePositions() {

    }

    /**
     * Code 3 goes only to the single view the provider selects from the current scroll position
     * and start offset. Every other code is broadcast to all children.
     */
    @Override
    public void startTransition(int code, int[] positions) {
        if(code != 3) {
            for (SlotView v : mBodyViews) {
                v.startTransition(code, positions);
            }
        } else {
            ViewProvider provider = mViewProvider;
            SlotView v = provider.getTransitionView(code, getScrollPosition(), getStartOffset());
            if (v != null) {
                v.startTransition(code, positions);
            }
        }
    }

    @Override
    public Rect getRelativeSlotRect(int index) {
        return null;
    }

    @Override
    public void setValidState(boolean isValid) {

    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void updateLayout() {

    }

    @Override
    public void setCleanView(boolean clenView) {
        for (SlotView v : mBodyViews) {
            v.setCleanSlot(clenView);
        }
    }

    protected void onScrollFinished() {

    }

    /**
     * Releasing a direction key schedules the bar to hide; other keys are not handled.
     */
    @Override
    public KeyPadHandler.KeyPadHandlerResult onKeyPadUp(int keyCode) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (mQuickScrollBar != null) {
                    mQuickScrollBar.hideWithDelay();
                }
                return KeyPadHandler.KeyPadHandlerResult.SUCCESS;
            default:
                return KeyPadHandler.KeyPadHandlerResult.FAIL;
        }
    }

    @Override
    public KeyPadHandler getKeyPadHandler() {
        return mKeyPadHandler;
    }

    protected void setBackgroundColor(int color) {
        if (mStaticBackground != null) {
            mStaticBackground.setColor(color);
        }
    }

    @Override
    public KeyPadHandler.KeyPadHandlerResult onKeyPadDown(int keyCode) {
        return onKeyPadDown(keyCode, false);
    }

    /**
     * Direction keys move focus through mKeyPadHandler and scroll it into view. Enter, soft-left
     * and centre either activate the focused slot or try to establish focus. The handler is
     * created on first use from the current children.
     */
    @Override
    public KeyPadHandler.KeyPadHandlerResult onKeyPadDown(int keyCode, boolean isActionBarVisible){
        if(mKeyPadHandler == null) {
            mKeyPadHandler = new KeyPadHandler(mBodyViews);
        }

        Path p = null;

        switch(keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                int againIndex, beforeKeyIndex, afterKeyIndex;
                againIndex = beforeKeyIndex = afterKeyIndex = -1;
                if (mQuickScrollBar != null) {
                    mQuickScrollBar.show();
                }

                // Clears the old highlight first; it is set again once the new focus is known.
                if (mFocusedView != null) {
                    mFocusedView.setFocusedIndex(-1);
                    beforeKeyIndex = mFocusedView.getKeypadSubIndex();
                }

                try {
                    p = mKeyPadHandler.getPath(keyCode);
                } catch (KeyPadHandler.KeyPadException e) {
                    // Moving up past the first row while the action bar is shown hands focus to
                    // the action bar and scrolls to the top.
                    if(e.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && isActionBarVisible) {
                        mFocusedIndex = -1;
                        mFocusedView = null;
                        mKeyPadHandler.onLayoutChanged();
                        mScroller.setPosition(0);
                        invalidate();
                        return KeyPadHandler.KeyPadHandlerResult.FOCUS_ON_ACTION_BAR;
                    }

                    // For any other navigation failure, focus is restored from the handler, and
                    // the highlight is shown only if the index is on screen.
                    mFocusedView = mKeyPadHandler.getFoucedView();
                    mFocusedIndex = mKeyPadHandler.getFocusedIndex();
                    if (isIndexInVisibleView(mFocusedView, mFocusedIndex)) {
                        mFocusedView.setFocusedIndex(mFocusedIndex);
                    }
                    invalidate();
                    return KeyPadHandler.KeyPadHandlerResult.FAIL;
                }

                if (p != null) {
                    againIndex = mFocusedIndex;
                    SlotView oldFocusedView = mFocusedView;
                    mFocusedView = mKeyPadHandler.getFoucedView();
                    mFocusedIndex = mKeyPadHandler.getFocusedIndex();

                    if ( mFocusedView != null){
                        mFocusedView.setFocusedIndex(mFocusedIndex);
                        scrollByKeyEvent(keyCode, mFocusedView, mFocusedIndex);
                        afterKeyIndex = mFocusedView.getKeypadSubIndex();
                    }
                    invalidate();
                    // For down and right, an unchanged view, index and sub-index mean focus could
                    // not move, which the caller sees as FAIL.
                    if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN &&
                            oldFocusedView == mFocusedView && againIndex == mFocusedIndex
                            && beforeKeyIndex == afterKeyIndex) {
                        return KeyPadHandler.KeyPadHandlerResult.FAIL;
                    } else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT &&
                                oldFocusedView == mFocusedView && againIndex == mFocusedIndex
                                && beforeKeyIndex == afterKeyIndex) {
                        return KeyPadHandler.KeyPadHandlerResult.FAIL;
                    } else {
                        return KeyPadHandler.KeyPadHandlerResult.SUCCESS;
                    }

                } else {
                    return KeyPadHandler.KeyPadHandlerResult.FAIL;
                }

            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_SOFT_LEFT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // With existing focus, the key acts as a tap on the focused slot, using the
                // handler's current index.
                if (mFocusedView != null && mFocusedIndex != INDEX_NONE) {
                    DataModel model = mFocusedView.getDataModel();
                    if(model == null) {
                        return KeyPadHandler.KeyPadHandlerResult.FAIL;
                    }
                    mFocusedIndex = mKeyPadHandler.getFocusedIndex();
                    mTouchListener.onSingleTapUp(mFocusedView, model,mFocusedIndex);
                    return KeyPadHandler.KeyPadHandlerResult.SUCCESS;
                }

                try {
                    p = mKeyPadHandler.getPath(keyCode);
                } catch (KeyPadHandler.KeyPadException e) {
                    Log.d(TAG, "KeyPadException occured with keycode : " + e.getKeyCode());
                }

                // Without prior focus, a resolved path focuses the slot and plays the key-click
                // sound, but only if the slot is on screen.
                if (p != null) {
                    mFocusedView = mKeyPadHandler.getFoucedView();
                    mFocusedIndex = mKeyPadHandler.getFocusedIndex();
                    if (isIndexInVisibleView(mFocusedView, mFocusedIndex)) {
                        mFocusedView.setFocusedIndex(mFocusedIndex);
                        AudioManager am = (AudioManager) mActivity.getAndroidContext().getSystemService(Context.AUDIO_SERVICE);
                        am.playSoundEffect(AudioManager.FX_KEY_CLICK);
                        return KeyPadHandler.KeyPadHandlerResult.SUCCESS;
                    }
                }

                return KeyPadHandler.KeyPadHandlerResult.FAIL;

        }
        return KeyPadHandler.KeyPadHandlerResult.FAIL;
    }

    /**
     * Scrolls just enough to bring the newly focused slot clear of the action bar at the top, or
     * of the screen bottom and command bar. Example for up: scroll 1000, action bar 150 and title
     * 50 give a limit of 1200; a slot top of 1150 minus a gap of 8 is 1142, so the view scrolls by
     * -58.
     */
    protected void scrollByKeyEvent(int keyCode, SlotView view, int subIndex) {
        Rect rect = new Rect();
        if(!getBoundsOf(view, rect)) {
            return;
        }

        int scrollPos = getScrollPosition();
        int limitPos;
        int pos;

        switch(keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                limitPos = scrollPos
                        + GalleryActionBar.getRealHeight(mActivity.getAndroidContext())
                        + view.getTopOverlayTitleHeight();

                pos = rect.top + view.getSlotRectForScrollByKeyEvent(subIndex).top - view.getSlotGap();
                if(pos < limitPos) {
                    mScroller.startScroll(pos - limitPos, 0, getScrollLimit());
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                limitPos = scrollPos + getHeight();
                pos = rect.top + view.getSlotRectForScrollByKeyEvent(subIndex).bottom + view.getSlotGap() + mActionModeHandler.getCommandBarHeight();
                if(pos > limitPos) {
                    mScroller.startScroll(pos - limitPos, 0, getScrollLimit());
                }
                break;
        }
    }

    /**
     * Runs only with a hardware keypad, and keeps any focus that is still valid. It finds the
     * visible, focusable child whose range contains the global index by adding up the data sizes
     * of visible children. With sizes 10 and 20, index 15 lands in the second child as local index
     * 5.
     */
    @Override
    public void setDefaultFocus(int indexFocused) {
        if (!GalleryUtils.isHardwareKeypadAvailable(mActivity.getAndroidContext())) {
            return;
        }

        if (mFocusedView != null && mFocusedView.getVisibility() == View.VISIBLE && mFocusedIndex != INDEX_NONE) {
            return;
        }

        Log.d(TAG, "setDefaultFocus() is called with index=" + indexFocused);
        int size =  mBodyViews.size();
        int accumulatedCount = 0;

        for(int i = 0 ; i < size ; i++){
            SlotView view = mBodyViews.get(i);
            if(view != null) {
                DataModel dm = view.getDataModel();
                int currentDMSize = dm.size();

                if(view.getVisibility() == View.VISIBLE) {
                    accumulatedCount += currentDMSize;
                }

                if(view.getVisibility() == View.VISIBLE && indexFocused <= accumulatedCount-1 && view.isFocusable()) {
                    if (mKeyPadHandler == null) {
                        mKeyPadHandler = new KeyPadHandler(mBodyViews);
                    }
                    int newIndextoFocusatLast = Math.max(0,indexFocused - (accumulatedCount-currentDMSize));
                    mKeyPadHandler.setViewFocused(newIndextoFocusatLast, view);

                    mFocusedView = mKeyPadHandler.getFoucedView();
                    mFocusedIndex = mKeyPadHandler.getFocusedIndex();
                    if (isIndexInVisibleView(view, mFocusedIndex)) {
                        view.setFocusedIndex(mFocusedIndex);
                        // With several children, the hint slot rect supplies the sub-index used
                        // for keypad and hover.
                        if (size > 1) {
                            int[] indexs = new int[2];
                            view.getHintSlotRect(mFocusedIndex, indexs);
                            view.setKeypadSubIndex(indexs[1]);
                            view.setHoverSubIndex(indexs[1]);
                        }

                        invalidate();
                        Log.d(TAG, "Found View : " + view.getClass().getSimpleName() + ", index : " + mFocusedIndex);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Half-open check: the index must be at least the visible start and below the visible end.
     */
    protected boolean isIndexInVisibleView(SlotView view, int index) {
        if (view == null) {
            return false;
        }

        int viewStart = view.getVisibleStart();
        int viewEnd = view.getVisibleEnd();
        boolean res = (viewStart <= index && index < viewEnd) ? true : false;
        Log.d(TAG, viewStart + " <= " + index + " < " + viewEnd);
        return res;
    }

    /**
     * Focuses the last visible slot of the last visible child. In selection mode, if that slot
     * sits under the command bar, one up-move is applied first. The resulting focus is then read
     * back from the handler.
     */
    @Override
    public void setViewFocusedAtLast() {
        if (mFocusedView != null && mFocusedView.getVisibility() == View.VISIBLE && mFocusedIndex != INDEX_NONE) {
            Log.d(TAG, "setViewFocusedAtLast mFocusedView : " + mFocusedView
                    + ", mFocusedView visibility : " + mFocusedView.getVisibility()
                    + ", mFocusedIndex : " + mFocusedIndex);
            return;
        }

        Log.d(TAG, "setViewFocusedAtLast() is called");
        int size =  mBodyViews.size();

        for(int i = size - 1; i >= 0; i--) {
            SlotView view = mBodyViews.get(i);
            if(view != null && view.getVisibility() == View.VISIBLE) {

                if (mKeyPadHandler == null) {
                    mKeyPadHandler = new KeyPadHandler(mBodyViews);
                }

                int newIndextoFocusatLast = view.getProvider().getVisibleEnd() - 1;
                mKeyPadHandler.setViewFocused(newIndextoFocusatLast, view);


                boolean isNewIndexUnderCommandButton = isViewUnderCmdBtn(view, newIndextoFocusatLast);
                if(isNewIndexUnderCommandButton) {
                    onKeyPadDown(KeyEvent.KEYCODE_DPAD_UP);
                }

                mFocusedView = mKeyPadHandler.getFoucedView();
                mFocusedIndex = mKeyPadHandler.getFocusedIndex();
                if (isIndexInVisibleView(view, mFocusedIndex)) {
                    view.setFocusedIndex(mFocusedIndex);
                    invalidate();
                    Log.d(TAG, "Found View : " + view.getClass().getSimpleName() + ", index : " + mFocusedIndex);
                }

                break;
            }
        }
    }

    /**
     * True only in selection mode when the slot's on-screen top is at or below the command bar's
     * top.
     */
    private boolean isViewUnderCmdBtn(SlotView view, int newIndextoFocusatLast) {
        return mSelectionManager.inSelectionMode() && view.getSlotRectOnScreen(newIndextoFocusatLast).top >= mActionModeHandler.getTopOfCommandBar();
    }

    /**
     * Resets the handler's layout state and removes the highlight; called on every touch down.
     */
    @Override
    public void clearFocus() {
        if(mKeyPadHandler != null){
            mKeyPadHandler.onLayoutChanged();
        }
        if(mFocusedView != null) {
            mFocusedView.setFocusedIndex(INDEX_NONE);
        }
        mFocusedIndex = INDEX_NONE;
        mFocusedView = null;
    }

    /**
     * Splits a global index by the first child's slot count. With 12 slots, index 30 maps to view
     * 2, slot 6. With several children, the hint rect overrides the slot index and the handler's
     * current view is used instead of view 2.
     */
    @Override
    public void setViewFocusedByIndex(int index) {
        int size =  mBodyViews.size();

        if (mKeyPadHandler == null) {
            mKeyPadHandler = new KeyPadHandler(mBodyViews);
        }
        SlotView target = mKeyPadHandler.getFoucedView();
        if(size == 0 || target == null) {
            return;
        }

        int slotCount = mBodyViews.get(0).getSlotCount();
        if(slotCount == 0) {
            return;
        }

        int viewIndex = index / slotCount;
        if(viewIndex >= size) {
            return;
        }
        int slotIndexInView = index % slotCount;
        if(size > 1) {
            int[] indexs = new int[2];
            target.getHintSlotRect(index, indexs);
            slotIndexInView = indexs[0];
            target.setKeypadSubIndex(indexs[1]);
            target.setHoverSubIndex(indexs[1]);
            mKeyPadHandler.setViewFocused(slotIndexInView, target);
        } else {
            SlotView view = mBodyViews.get(viewIndex);
            mKeyPadHandler.setViewFocused(slotIndexInView, view);
        }

        target = mKeyPadHandler.getFoucedView();
        if(target != null) {
            target.setFocusedIndex(slotIndexInView);
        }
    }

    @Override
    public void loadingFinished(boolean loadingFailed) {
        for (SlotView v : mBodyViews) {
            v.loadingFinished(loadingFailed);
        }
    }

    /**
     * Waits until the content overflows, then runs once. Only the last visible child is consulted;
     * if it asks for the latest image, the view jumps to the end and the child's animation
     * reference shifts by -limit.
     */
    private void setFocusLatestImage() {
        int scrollLimit = getScrollLimit();
        if(scrollLimit > 0) {
            mNeedFocusLatestImage = false;
            int size =  mBodyViews.size();

            for(int i = size - 1; i >= 0; i--){
                SlotView view = mBodyViews.get(i);

                if (view.getVisibility() == View.VISIBLE) {
                    if (view.isFocusLastestImage()) {
                        setScrollPosition(scrollLimit);
                        updateScrollPosition(scrollLimit, true);
                        view.setSlotAnimationReferencePosition(0, -scrollLimit);
                    }
                    return;
                }
            }
        }
    }

    public void setNeedFocusLatestImage(boolean needFocus) {
        mNeedFocusLatestImage = needFocus;
    }

    /**
     * Returns 0 for an out-of-range or hidden child. Otherwise it also records the sub-slot under
     * the point before returning the hint index, or 0 when there is none.
     */
    public int getSlotCenterIndex(int slotViewIndex, int x, int y) {
        if (slotViewIndex < 0 || slotViewIndex >= mBodyViews.size()) {
            return 0;
        }

        SlotView slotView = mBodyViews.get(slotViewIndex);
        if (slotView.getVisibility() != View.VISIBLE) {
            return 0;
        }

        int idx = slotView.getSlotIndexByPosition(x, y);

        int newSubIdx = slotView.getSubSlotIndexByPosition(x, y);
        slotView.setSubSlotIndex(newSubIdx);

        int hintSlotIndex = slotView.getHintSlotIndex(idx, 0);
        if (hintSlotIndex != INDEX_NONE) {
            return hintSlotIndex;
        }
        return 0;
    }

    /**
     * Uses the last visible non-restricted child and subtracts its overlay title height. Top 2500
     * and title 60 with a limit of 2000 give 2000. With no such child the result is -1.
     */
    @Override
    public int getScrollPositionByIndex(int slotIndex) {
        int y = -1;
        int size =  mBodyViews.size();

        for(int i = size - 1; i >= 0; i--){
            SlotView view = mBodyViews.get(i);
            if(view.getVisibility() == View.VISIBLE) {
                if(!view.getProvider().isRestricted()) {
                    y = view.getProvider().getSlotRect(slotIndex).top;
                    y -= view.getTopOverlayTitleHeight();
                    break;
                }
            }
        }
        return Utils.clamp(y, -1, getScrollLimit());
    }

    @Override
    public int getScrollPositionByMediaItem(String path) throws ScrollPositionNotFoundException {
        return -1;
    }

    /**
     * Clamps the target, hands it to the scroller and requests a frame so render pushes the new
     * position.
     */
    @Override
    public void scrollToPosition(int scrollPosition) {
        mScroller.scrollTo(Utils.clamp(scrollPosition, 0, getScrollLimit()));
        invalidate();
    }

    @Override
    public void updateTouchExplorationState() {
        for (SlotView view : mBodyViews) {
            view.updateTouchExplorationState();
        }
    }

    /**
     * Clears both pending animation sets before each child registers its items relative to the
     * left bound.
     */
    @Override
    public void setTransitionItems() {
        TransitionManager transitionManager = mActivity.getTransitionManager();
        if (transitionManager != null) {
            transitionManager.clearBackgroundAnimation();
            transitionManager.clearGatheringAnimation();

            for (SlotView view : mBodyViews) {
                view.setTransitionItems(mBounds.left);
            }

        }
    }

    /**
     * Each child whose unit count changed triggers a re-scroll to the focused index. The method
     * always returns true.
     */
    @Override
    public boolean updateUnitCount(boolean isColumnCountUpdate) {
        for (SlotView v : mBodyViews) {
            if(v.updateUnitCount(isColumnCountUpdate)) {
                setScrollPosition(getScrollPositionByIndex(mFocusedIndex));
            }
        }
        return true;
    }
}
