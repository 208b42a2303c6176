/*
 * A scrollable GL view that lays out slots through a ScalableSlotProvider, turns touch, hover,
 * generic-motion and fling input into scroll positions and slot-indexed Listener callbacks, and
 * draws every visible slot through a pluggable SlotRenderer. Scroll state moves from the
 * ScrollerHelper into updateScrollPosition, which mirrors it into mScrollX or mScrollY and the
 * provider and then reports it to the Listener. Each render call advances the scroller, the
 * overscroll Paper, the transition and slot animations and the provider's own animation, draws the
 * visible slots in reverse order, repeats passes for slots that ask for them, and invalidates
 * again while any of these report more work. Subclasses supply the DataModel and override hooks
 * such as onLayoutChanged, updateVisibleRange and playNextAnimation.
 */
package com.lge.gallery.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.lge.gallery.LGConfig;
import com.lge.gallery.anim.Animation;
import com.lge.gallery.anim.ease.BaseEase;
import com.lge.gallery.anim.ease.ExpoEaseOut;
import com.lge.gallery.app.TalkBackHelper;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.common.Utils;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.Path;
import com.lge.gallery.util.LGSmoothingTouch;
import com.lge.gallery.util.SortingOrderManager;
import com.lge.gallery.util.TimestampConstants;

/**
 * The mWide flag picks the scroll axis: most position math below reads and writes the X side
 * (mScrollX, rect.left/right, width) when it is set and the Y side otherwise.
 */
public abstract class SlotView extends GLView implements SlotRectPositionProvider {

    /**
     * Kinds accepted by startTransition(int, int[]): RISING and SINKING build a RisingAnimation
     * with opposite z signs, SCATTERING needs a reference point, and FLOATING is handed to the
     * activity's TransitionManager instead of a slot animation.
     */
    public static final int ANIMATION_KIND_RISING = 0;
    public static final int ANIMATION_KIND_SINKING = 1;
    public static final int ANIMATION_KIND_SCATTERING = 2;
    public static final int ANIMATION_KIND_FLOATING = 3;

    /**
     * Callbacks raised from gesture, hover and scroll handling; every index is a slot index from
     * the provider's hit test, and onDown is raised only once the press is shown over a slot,
     * paired with onUp.
     */
    public interface Listener {
        void onDown(SlotRectPositionProvider slotRectProvider, DataModel model, int index);
        void onUp();

        void onSingleTapUp(SlotRectPositionProvider slotRectProvider, DataModel model, int index);
        void onLongTap(SlotRectPositionProvider slotRectProvider, DataModel model, int index);

        void onScrollPositionChanged(SlotRectPositionProvider slotRectProvider, int position, int total);
        MediaObject getMediaObject(SlotRectPositionProvider slotRectProvider, DataModel model, int index);

        void onHoverFocus(SlotRectPositionProvider slotRectProvider, DataModel model, boolean isChanged, int index, boolean isMouse);

        void onSetScrollPosition(int onSetScrollPosition);

        void onButtonSelected(int i);

        void onDateFormatChanged(TimestampConstants.DateFormat format, int center_position);

        int getStartOffset();
        LiveThumbHelper getLiveThumbHelper();
    }

    /**
     * No-op Listener base; getMediaObject returns null, so SlotView.getMediaObject(x, y) yields
     * null through it, and getLiveThumbHelper returns null, which setLiveThumbHelper forwards to
     * the renderer unchanged.
     */
    public static class SimpleListener implements Listener {
        @Override
        public void onDown(SlotRectPositionProvider slotRectProvider, DataModel model, int index) {
        }

        @Override
        public void onUp() {
        }

        @Override
        public void onSingleTapUp(SlotRectPositionProvider slotRectProvider, DataModel model, int index) {
        }

        @Override
        public void onLongTap(SlotRectPositionProvider slotRectProvider, DataModel model, int index) {
        }

        @Override
        public void onScrollPositionChanged(SlotRectPositionProvider slotRectProvider, int position, int total) {
        }

        @Override
        public MediaObject getMediaObject(SlotRectPositionProvider slotRectProvider, DataModel model, int index) {
            return null;
        }

        @Override
        public void onHoverFocus(SlotRectPositionProvider slotRectProvider, DataModel model, boolean isChanged, int index, boolean isMouse) {
        }

        @Override
        public void onSetScrollPosition(int onSetScrollPosition) {
        }

        @Override
        public void onButtonSelected(int id) {
        }

        @Override
        public void onDateFormatChanged(TimestampConstants.DateFormat format, int center_offset) {
        }

        @Override
        public int getStartOffset() {
            return 0;
        }

        @Override
        public LiveThumbHelper getLiveThumbHelper() {
            return null;
        }
    }

    /**
     * Draws single slots for render; renderSlot and renderTitle return a bit set of
     * RENDER_MORE_PASS and RENDER_MORE_FRAME that render combines to schedule extra passes and
     * frames.
     */
    public interface SlotRenderer {
        void prepareDrawing(TransitionManager transition);

        int renderSlot(GLCanvas canvas, int index, int pass, int width, int height, boolean needToLoad,
                boolean isFocus, boolean isHovered);

        int renderTitle(GLCanvas canvas, int index, int pass, int width, int height, boolean needToLoad,
                boolean isFocus, boolean isHovered);

        void onSlotSizeChanged(int width, int height);
        void setSelectionManager(SelectionManager selectionManager);

        void setCleanSlot(boolean mIsShareMode);

        void setFocusedIndex(int index);

        public void setLiveThumbHelper(LiveThumbHelper helper);

		void setScaleState(boolean scale);

		void addTransitionItems(int center, int left, TransitionManager transition, int reservedIndex, int leftOffset);
		BasicTexture getTexture(int idx);
		int getRotation(int idx);
    }

    private static final String TAG = "SlotView";

    /**
     * Returned by provider hit tests when a point is over no slot, and used by mStartIndex to mean
     * no pending start index.
     */
    public static final int INDEX_NONE = -1;

    /**
     * OVERSCROLL_3D bends mPaper when the scroll reaches an edge, OVERSCROLL_SYSTEM turns on
     * overfling in the scroller, OVERSCROLL_3D_BY_BODY runs mPaper from offsets given to
     * paperEdgeReached, and OVERSCROLL_NONE uses neither.
     */
    public static final int OVERSCROLL_3D = 0;
    public static final int OVERSCROLL_SYSTEM = 1;
    public static final int OVERSCROLL_NONE = 2;
    public static final int OVERSCROLL_3D_BY_BODY = 3;

    /**
     * Bits of a renderSlot result: MORE_PASS asks render to draw that slot again with the next
     * pass number this frame, MORE_FRAME asks for another frame.
     */
    public static final int RENDER_MORE_PASS = 1;
    public static final int RENDER_MORE_FRAME = 2;

    /**
     * Progress above these values is snapped to 1.0 in apply, so the animations end exactly at
     * their resting transform.
     */
    private static final float RISING_ANIMATION_THRESHOLD = 0.99f;
    public static final float SCATTERING_ANIMATION_THRESHOLD = 0.995f;

    protected Listener mListener;
    protected SlotRenderer mRenderer;

    protected final boolean mWide;
    /**
     * When set, fling and scroll gestures are consumed without moving the content.
     */
    private final boolean mBlockScroll;

    private final MyGestureListener mGestureListener;

    private final GestureDetector mGestureDetector;
    private final ScrollerHelper mScroller;
    private final Paper mPaper = new Paper();
    /**
     * Last generic-motion event; onScroll(MotionEvent) measures its distance against this one's
     * coordinates.
     */
    private MotionEvent mPreviousEvent = null;
    /**
     * True when ACTION_DOWN arrived while a scroll was still moving; that touch then only stops
     * the scroll, and the tap or long press it ends is ignored.
     */
    private boolean mDownInScrolling;
    /**
     * The previous frame's "more" result; a frame that ends with no more work after one that had
     * it fires onUserInteractionEnd once.
     */
    private boolean mMoreAnimation = false;
    private Handler mHandler;
    private MyAnimation mAnimation = null;

    protected ScalableSlotProvider mSlotProvider;

    /**
     * When a ScrollPositionProvider is set, onScrollPositionChanged stops reporting to the
     * Listener and setSlotCount skips its own start-index and clamping steps.
     */
    private boolean mUseScrollPositionProvider;

    /**
     * Slot to center on at the next setSlotCount; reset to INDEX_NONE after use.
     */
    private int mStartIndex = INDEX_NONE;
    private int mOverscrollEffect = OVERSCROLL_NONE;
    private int mWidth;
    private int mHeight;
    private int mScrollDirection = 0;
    /**
     * One-shot request, consumed by setSlotCount, to jump to the end of the content.
     */
    private boolean mNeedFocusLatestImage = false;
    public int mSlotColumnsCount = 0;

    protected int mParentHeight;
    protected int mParentWidth;
    private final boolean mFocusToLastImage;
    private GalleryActivity mActivity;
    private SortingOrderManager mManager;
    
    protected int mTopOverlayTitleHeight;
    protected int mTopOverlayTitleBackgroundColor;
    protected int mTopOverlayTitleDividerHeight;
    protected int mTopOverlayTitleDividerColor;
    
    protected boolean mIsInScreen = true;
    private UserInteractionListener mUIListener;
    
    protected SlotAnimation mSlotAnimation = null;
    protected int mTopOffset;

    private boolean mShowTopOverlayTitle = false;
    protected boolean mIsActive;
    protected boolean mIsInitialized;
    private int mPreviousTop;
    /**
     * May be null; mUseScaleFade is true only when it exists and reports the scale-fade effect,
     * and every use of it below is guarded by that flag.
     */
    private final ScalableSlotProvider.ScalableSlotFadeProvider mScaleFadeProvider;
    private boolean mUseScaleFade = false;
    
    /**
     * Body scroll offsets stored by paperEdgeReached and used for the paper transform in
     * OVERSCROLL_3D_BY_BODY mode instead of the view's own scroll.
     */
    private int mBodyScrollX;
	private int mBodyScrollY;
	private boolean mIsHoverEnabled = false;
	/**
	 * -1 means no hovered slot; the hover highlight is drawn only while mIsHoverEnabled is set by
	 * touch exploration.
	 */
	private int mHoverIndex = -1;
    private int mFocusedIndex = -1;
	/**
	 * Slot width seen at the last render outside scale state; a change makes that frame pass
	 * needToLoad to the renderer.
	 */
	protected int mCurrentWidth;
    
    private QuickScrollBarImpl mQuickScrollBar;
    private OnScaleChangedListener mScaleListener;
    /**
     * Reused buffer of slot indexes that asked for another render pass; sized for the visible
     * range through expandIntArray.
     */
    private int[] mRequestRenderSlots = new int[16];

    /**
     * The context is cast to GalleryActivity, so any other context throws ClassCastException; the
     * main-looper Handler posts onUserInteractionEnd outside render.
     */
    public SlotView(Context context, boolean wide, boolean focusToLast, ScalableSlotProvider slotProvider,
            boolean blockScroll) {
        mWide = wide;
        mBlockScroll = blockScroll;
        mGestureListener = new MyGestureListener();
        mGestureDetector = new GestureDetector(context, mGestureListener);
        mScroller = new ScrollerHelper(context);
        mHandler = new Handler(context.getMainLooper());
        mActivity = (GalleryActivity) context;
        mManager = SortingOrderManager.getInstance(context);
        mFocusToLastImage = focusToLast;
        mSlotProvider = slotProvider;
        // Callbacks from the provider while it scales or relays out the slots.
        mSlotProvider.setScaleLayoutListener(new ScaleLayoutListener() {
            @Override
            public void onUpdateSlotLayout(int focusIndex, int focusOffset) {
                // Keeps the focused slot at its touch offset, then forces the scroll update even
                // when the position is unchanged so the content length mirrors and the Listener
                // see the new layout, and finally informs the subclass and the scale listener.
                SlotView.this.setCenterIndex(focusIndex, focusOffset);
                SlotView.this.updateScrollPosition(mSlotProvider.getScrollPosition(), true);
                SlotView.this.onScaleChanged();
                OnScaleChangedListener listener = mScaleListener;
                if (listener != null) {
                    listener.onScale(SlotView.this, SlotView.this.getScrollPosition());
                }
            }

            @Override
            public void onSlotScaleChanged(int slotWidth, int slotHeight) {
                // Scaled slot sizes are passed on only while this view is visible.
                if (SlotView.this.getVisibility() == GLView.VISIBLE) {
                    SlotView.this.updateSlotScale(slotWidth, slotHeight);
                }
            }

            @Override
            public void onUpdateVisibleSlotRange() {
                // Keeps the quick scroll bar in step with the provider's visible range, limit and
                // content length.
                if (mQuickScrollBar != null) {
                    mQuickScrollBar.onScrollPositionChanged(mSlotProvider.getScrollPosition(),
                            SlotView.this.getScrollLimit(), mSlotProvider.getContentLength());
                }
            }

            @Override
            public void onSlotSizeChanged(int width, int height) {
                if (mRenderer != null) {
                    mRenderer.onSlotSizeChanged(width, height);
                }
            }
        });
        // Whether the scale-fade effect is used is read once here and not re-read later.
        mScaleFadeProvider = mSlotProvider.getScaleFadeProvider();
        if (mScaleFadeProvider != null) {
            mUseScaleFade = mScaleFadeProvider.isUsingScaleFadeEffect();
        }
    }

    public SlotView(Context context, boolean wide, boolean focusToLast, ScalableSlotProvider slotProvider) {
        this(context, wide, focusToLast, slotProvider, false);
    }
    
    public static interface OnScaleChangedListener {
    	public abstract void onScale(SlotView v, int scrollPos);
    }

    public void updateSlotScale(int width, int height) {}

    public void onScaleChanged() {}
    
    public boolean isScaleState() {
        return mSlotProvider.isScaleState();
	}

    public void setScaleChangedListener(OnScaleChangedListener listener) {
	    mScaleListener = listener;
	}

    public void setScrollPositionProvider(ScrollPositionProvider provider) {
        mUseScrollPositionProvider = provider != null;
        mSlotProvider.setScrollPositionProvider(provider);
    }

    /**
     * Pushes slot 0's current size and the live thumb helper to the new renderer; setListener also
     * calls setLiveThumbHelper, so the two setters work in either order.
     */
    public void setSlotRenderer(SlotRenderer slotDrawer) {
        mRenderer = slotDrawer;
        if (mRenderer != null) {
            mRenderer.onSlotSizeChanged(mSlotProvider.getSlotWidth(0), mSlotProvider.getSlotHeight(0));
            setLiveThumbHelper();
        }
    }

    /**
     * Needs both a renderer and a listener; until both are set nothing is forwarded.
     */
    private void setLiveThumbHelper() {
		if (mRenderer != null && mListener != null) {
	        mRenderer.setLiveThumbHelper(mListener.getLiveThumbHelper());
		}
	}

	/**
	 * Scrolls so the slot's midpoint sits at the middle of the view: a vertical slot with top 1000
	 * and bottom 1200 in a view 800 tall gives (2200 - 800) / 2 = 700, so its center 1100 lands
	 * 400 px down. Out-of-range indexes are ignored, and setScrollPosition(int) ignores the call
	 * during scale state.
	 */
	public void setCenterIndex(int index) {
        int slotCount = mSlotProvider.getSlotCount();
        if (index < 0 || index >= slotCount) return;
        Rect rect = mSlotProvider.getSlotRect(index);
        int position = mWide ? (rect.left + rect.right - getWidth()) / 2
                : (rect.top + rect.bottom - getHeight()) / 2;
        setScrollPosition(position);
    }

    /**
     * Scrolls so the slot's center lies touchOffset px from the view's start: centerY 1100 with
     * offset 300 gives 800. The scale-fade path uses the provider's adjusted rect and passes the
     * scale state, so it still moves while scaling, unlike the plain path.
     */
    public void setCenterIndex(int index, int touchOffset) {
        int slotCount = mSlotProvider.getSlotCount();
        if (index < 0 || index >= slotCount) return;
		if (mUseScaleFade) {
			Rect rect = mScaleFadeProvider.getSlotRectAdjustTouchOffset(index);
			int position = mWide ? rect.centerX() - touchOffset : rect.centerY() - touchOffset;
			setScrollPosition(position, isScaleState());
		} else {
			Rect rect = mSlotProvider.getSlotRect(index);
	        int position = mWide ? rect.centerX() - touchOffset : rect.centerY() - touchOffset;
	        setScrollPosition(position);
		}
	}

    /**
     * Aligns the slot's leading edge (left or top) with the start of the view; out-of-range
     * indexes are ignored.
     */
    public void setUpsideIndex(int index) {
        int slotCount = mSlotProvider.getSlotCount();
        if (index < 0 || index >= slotCount) return;
        Rect rect = mSlotProvider.getSlotRect(index);
        int position = mWide ? rect.left : rect.top;
        setScrollPosition(position);
    }

    /**
     * Scrolls the least amount that brings the slot fully into view: with the view at 0..800 and a
     * slot at 900..1100, slotEnd passes visibleEnd so the position becomes 1100 - 800 = 300. A
     * slot longer than the view, or one already inside it, leaves the position where it is.
     */
    public void makeSlotVisible(int index) {
        Rect rect = mSlotProvider.getSlotRect(index);
        int visibleBegin = mWide ? mScrollX : mScrollY;
        int visibleLength = mWide ? getWidth() : getHeight();
        int visibleEnd = visibleBegin + visibleLength;
        int slotBegin = mWide ? rect.left : rect.top;
        int slotEnd = mWide ? rect.right : rect.bottom;

        int position;
        if (visibleLength < slotEnd - slotBegin) {
            position = visibleBegin;
        } else if (slotBegin < visibleBegin) {
            position = slotBegin;
        } else if (slotEnd > visibleEnd) {
            position = slotEnd - visibleLength;
        } else {
            position = visibleBegin;
        }
        setScrollPosition(position);
    }

    /**
     * Optionally lets the scale-fade provider adjust both position and limit through the
     * two-element out array, clamps to [0, limit] (limit 500 and position 620 give 500), then
     * moves the scroller first and mirrors that into the view and the provider.
     */
    public void setScrollPosition(int position, boolean isScale) {
        int limit = mSlotProvider.getScrollLimit();
		if(isScale && mUseScaleFade) {
			int[] p = new int[2];
			mScaleFadeProvider.adjustScrollPosition(position, limit, p);
			position = p[0];
			limit = p[1];
		}
		position = Utils.clamp(position, 0, limit);
	    mScroller.setPosition(position);
        updateScrollPosition(position, false);
    }

    /**
     * Ignored while the provider is in scale state, so outside callers such as the quick scroll
     * bar can't move the content mid-scale.
     */
    public void setScrollPosition(int position) {
    	if (!isScaleState()) {
    		setScrollPosition(position, false);
    	}
    }

    /**
     * Overlay title fields are copied only when the spec enables the title; when it is off the old
     * values stay, but getTopOverlayTitleHeight returns 0.
     */
    public void setSlotSpec(SlotLayoutSpec spec) {
    	mSlotProvider.setSlotSpec(spec);
        mShowTopOverlayTitle = spec.topOverlayTitle;
        if(mShowTopOverlayTitle) {
        	mTopOverlayTitleHeight = spec.topOverlayTitleHeight;
        	mTopOverlayTitleBackgroundColor = spec.topOverlayTitleBackgroundColor;
            mTopOverlayTitleDividerHeight = spec.topOverlayTitleDividerHeight;
            mTopOverlayTitleDividerColor = spec.topOverlayTitleDivideColor;
        }
    }

    public void setFocusLatestImage(boolean focus) {
        mNeedFocusLatestImage = focus;
    }

    /**
     * Slots are drawn by the renderer, not by child views, so adding or removing components
     * throws; addQuickScrollBar adds its bar to the parent instead.
     */
    @Override
    public void addComponent(GLView component) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeComponent(GLView component) {
        throw new UnsupportedOperationException();
    }

    /**
     * Skips the work when the size is unchanged unless forced; it samples the visible range before
     * and after resizing the provider and calls updateVisibleRange only when that range moved.
     */
    public void setSize(int width, int height, boolean forceRefresh) {
    	SlotProvider layout = mSlotProvider;
    	if (layout != null && (width != mWidth || height != mHeight || forceRefresh)) {
            mWidth = width;
            mHeight = height;
            int visibleBegin = getVisibleStart();
            int visibleEnd = getVisibleEnd();
            layout.setSize(width, height);
            int newVisibleBegin = getVisibleStart();
            int newVisibleEnd = getVisibleEnd();
            if (visibleBegin != newVisibleBegin || visibleEnd != newVisibleEnd) {
                updateVisibleRange(getVisibleStart(), getVisibleEnd());
            }
        }
    }

    /**
     * Sends only the cross-axis size to the provider, with 1 for the other dimension, and leaves
     * mWidth and mHeight as they are, so a later setSize with real values still counts as a
     * change.
     */
    public void setPrefferedSize(int sizeToSet) {
    	SlotProvider layout = mSlotProvider;
    	if (layout != null) {
			if (mWide) {
				if (mHeight != sizeToSet) {
					layout.setSize(1,sizeToSet);
				}
			}else{
				if (mWidth != sizeToSet) {
					layout.setSize(sizeToSet,1);
				}
			}
        }
    }

    /**
     * Height comes from the provider's layout rather than from the view bounds; setCenterIndex and
     * makeSlotVisible rely on this value.
     */
    @Override
    public int getHeight() {
        return mSlotProvider.getHeight();
    }

    @Override
    public boolean isScrollable(){
    	return true;
    }
    
    /**
     * The layout top becomes the provider's start offset and mTopOffset, which setTransitionItem
     * uses to map slots to the screen; the paper is resized and released only in OVERSCROLL_3D
     * mode.
     */
    @Override
    protected void onLayout(boolean changeSize, int left, int top, int right, int bottom) {
        mTopOffset = top;
        mSlotProvider.setStartOffset(top);
        int width = right - left;
        int height = bottom - top;

        setSize(width, height, false);
        mIsInitialized = true;

        onLayoutChanged(width, height);
        if (mOverscrollEffect == OVERSCROLL_3D) {
            mPaper.setSize(width, height);
            mPaper.onRelease();
        }
        if (mQuickScrollBar != null) {
        	mQuickScrollBar.layout(left, top, right, bottom);
        }
    }

    protected void onLayoutChanged(int width, int height) {
    }

    protected void updateVisibleRange(int visibleBegin, int visibleEnd) {
    }

    /**
     * The previous PositionProvider is not used; this only runs a 1500 ms MyAnimation whose
     * progress keeps render asking for frames until it ends.
     */
    public void startTransition(PositionProvider previous) {
        mAnimation = new MyAnimation();
        mAnimation.start();
        invalidate();
    }

    /**
     * Only empties the repository; nothing is saved into it here.
     */
    public void savePositions(PositionRepository repository) {
        repository.clear();
    }

    /**
     * Without force, a position equal to the current axis scroll does nothing; otherwise it
     * updates the scroll value and the content length mirror, pushes the position to the provider
     * and notifies.
     */
    private void updateScrollPosition(int position, boolean force) {
        if (!force && !(mWide ? position != mScrollX :
                position != mScrollY)) return;
        if (mWide) {
            mScrollX = position;
            mScrollWidth = getContentLength();
        } else {
            mScrollY = position;
            mScrollHeight = getContentLength();
        }
        mSlotProvider.setScrollPosition(position);
        onScrollPositionChanged(position);
    }

    /**
     * The total sent is normally the scroll limit; in scale state a position past the limit is
     * sent as its own total, e.g. limit 500 and position 560 send 560 and 560.
     */
    protected void onScrollPositionChanged(int newPosition) {
        if (!mUseScrollPositionProvider) {
        	int limit = mSlotProvider.getScrollLimit();
        	Listener listener = mListener;
        	if (listener != null) {
				listener.onScrollPositionChanged(this, newPosition, isScaleState() && newPosition > limit ? newPosition : limit);
			}
        }
    }

    public Rect getSlotRect(int slotIndex) {
        return mSlotProvider.getSlotRect(slotIndex);
    }

    @Override
    public Rect getSlotRectOnScreen(int slotIndex) {
    	Rect rect = getSlotRect(slotIndex);
        return getRectOnScreen( rect );
    }

    @Override
    public Rect getHintSlotRectOnScreen(int subIndex, int hint) {
        Rect rect = getHintSlotRect(subIndex, hint);
        return getRectOnScreen( rect );
    }

    /**
     * Maps a content-space rect to screen space along the scroll axis by subtracting the scroll
     * and adding the bounds origin: top 1000 with mScrollY 700 and mBounds.top 100 becomes 400.
     */
    protected Rect getRectOnScreen(Rect rect) {
        return mWide
                ? new Rect(
                    rect.left - (mScrollX - mBounds.left),
                    rect.top,
                    rect.right - (mScrollX - mBounds.left),
                    rect.bottom)
                : new Rect(
                        rect.left,
                        rect.top - (mScrollY - mBounds.top),
                        rect.right,
                        rect.bottom - (mScrollY - mBounds.top));
    }

    public Rect getRelativeSlotRect(int slotIndex) {
        return mSlotProvider.getRelativeSlotRect(slotIndex);
    }

    public ScalableSlotProvider getLayout() {
        return mSlotProvider;
    }

    /**
     * The gesture detector and the scalable provider see each event before the switch. On
     * ACTION_DOWN isFinished must be read before forceFinished, or mDownInScrolling would be false
     * every time. Returning true keeps the rest of the gesture coming here.
     */
    protected boolean onTouch(MotionEvent event) {
    	if (mUIListener != null) {
			mUIListener.onUserInteraction();
		}
        mGestureDetector.onTouchEvent(event);
   
        if(LGConfig.Feature.SCALABLE_SLOT_LAYOUT){
        	mSlotProvider.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownInScrolling = !mScroller.isFinished();
                mScroller.forceFinished();
                if (null != mQuickScrollBar) {
                	mQuickScrollBar.show();
				}
                break;
            case MotionEvent.ACTION_UP:
                mPaper.onRelease();
                if (null != mQuickScrollBar) {
                	mQuickScrollBar.hideWithDelay();
				}
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Handles generic motion such as a mouse wheel by taking the distance from the previous
     * event's coordinates; the first event is measured from (0, 0), and the previous event,
     * possibly null, is passed as e1, which MyGestureListener.onScroll does not read.
     */
    @Override
    protected boolean onScroll(MotionEvent event) {
        float prevX = 0.0f;
        float prevY = 0.0f;
        if (mPreviousEvent != null) {
            prevX = mPreviousEvent.getX();
            prevY = mPreviousEvent.getY();
        }
        float distanceX = prevX - event.getX();
        float distanceY = prevY - event.getY();
        // Invert the direction for positive vertical scroll axis values.
        if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) > 0) {
            distanceX = -distanceX;
            distanceY = -distanceY;
        }
        mGestureListener.onScroll(mPreviousEvent, event, distanceX, distanceY);
        mPreviousEvent = event;
        mPaper.onRelease();
        return true;
    }

    /**
     * isDown records that onDown was sent to the Listener, so cancelDown sends the matching onUp
     * once and only after an onDown.
     */
    private class MyGestureListener implements GestureDetector.OnGestureListener {
        private boolean isDown;

        @Override
        public void onShowPress(MotionEvent e) {
            // Reports a down only when the press is over a slot; the sub-slot and keypad sub index
            // are set before onDown so the Listener can read them.
            if (!isDown) {
                Log.v(TAG, "[MotionEvent] onShowPress");
                int subSlotIndex = mSlotProvider.getSlotIndexByPosition(e.getX(), e.getY());
                setSubSlotIndex(subSlotIndex);
                if(subSlotIndex != INDEX_NONE) {
                	int hintIndex = mSlotProvider.getSubSlotIndexByPosition(e.getX(), e.getY());
                	Log.d(TAG, "onShowPress subSlotIndex " + hintIndex);
                	setKeypadSubIndex( hintIndex );
                    isDown = true;
                    mListener.onDown(SlotView.this, getDataModel(), subSlotIndex);
                }
            }
        }

        private void cancelDown() {
            if (!isDown) return;
            isDown = false;
            Log.v(TAG, "[MotionEvent] cancelDown");
            mListener.onUp();
        }

        @Override
        public boolean onDown(MotionEvent e) {
            Log.v(TAG, "[MotionEvent] onDown");
            // Re-pins the scroller to its current position when a finger lands, then redraws.
            mScroller.setPosition(mScroller.getPosition());
            invalidate();
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            cancelDown();
            Log.v(TAG, "[MotionEvent] onFling : vx = " + velocityX + ", vy = " + velocityY + ", block = " + mBlockScroll);
            if (mBlockScroll) return true;
            // A zero scroll limit means there is nowhere to move, so the fling is refused; the
            // velocity is negated because content scrolls opposite to the finger's motion.
            int sl = mSlotProvider.getScrollLimit();
            if (sl == 0) return false;
            float velocity = mWide ? velocityX : velocityY;
            mScroller.fling((int) -velocity, 0, sl);
            if (mUIListener != null) {
				mUIListener.onUserInteractionBegin();
			}
            invalidate();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            cancelDown();
            if(mBlockScroll) {
            	return true;
            }
            // Movement is applied only when LGSmoothingTouch.onScroll returns false, using the
            // deltas it leaves in mDx and mDy. startScroll returns how far the move went past the
            // limits, and in OVERSCROLL_3D mode that amount bends the paper.
            if (!LGSmoothingTouch.onScroll(distanceX, distanceY)) {
            	float dx = LGSmoothingTouch.mDx;
            	float dy = LGSmoothingTouch.mDy;
                float distance = (mWide ? dx : dy);
                int overDistance = mScroller.startScroll(Math.round(distance), 0, mSlotProvider.getScrollLimit());
                if (mOverscrollEffect == OVERSCROLL_3D && overDistance != 0) {
                    mPaper.overScroll(overDistance);
                }
                invalidate();
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap that ends a touch which stopped a running scroll is ignored; otherwise the hit
            // slot and its sub index are set before onSingleTapUp is raised.
            cancelDown();
            Log.v(TAG, "[MotionEvent] onSingleTapUp : downInScrolling = " + mDownInScrolling);
            if (mDownInScrolling) return true;
            int index = mSlotProvider.getSlotIndexByPosition(e.getX(), e.getY());
            setSubSlotIndex(index);
            if (index != INDEX_NONE) {
            	int subIndex = mSlotProvider.getSubSlotIndexByPosition(e.getX(), e.getY());
            	Log.d(TAG, "onSingleTapUp subSlotIndex " + subIndex);
            	setKeypadSubIndex( subIndex );
                mListener.onSingleTapUp(SlotView.this, getDataModel(), index);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            cancelDown();
            Log.v(TAG, "[MotionEvent] onLongPress : downInScrolling = " + mDownInScrolling);
            if (mDownInScrolling) return;
            // The hit test and the onLongTap callback run between lockRendering and
            // unlockRendering, and the finally releases the lock even if the Listener throws.
            lockRendering();
            try {
                int index = mSlotProvider.getSlotIndexByPosition(e.getX(), e.getY());
                setSubSlotIndex(index);
                if (index != INDEX_NONE) {
                	int subIndex = mSlotProvider.getSubSlotIndexByPosition(e.getX(), e.getY());
                	setKeypadSubIndex( subIndex );
                	Log.d(TAG, "onLongPress subSlotIndex " + subIndex);
                    mListener.onLongTap(SlotView.this, getDataModel(), index);
                }
            } finally {
                unlockRendering();
            }
        }
    }

    /**
     * Progress from 0 to 1 over 1500 ms with strong deceleration, exposed in value.
     */
    public static class MyAnimation extends Animation {
        public float value;

        public MyAnimation() {
            setInterpolator(new DecelerateInterpolator(4));
            setDuration(1500);
        }

        @Override
        protected void onCalculate(float progress) {
            value = progress;
        }
    }

    public void setListener(Listener listener) {
        mListener= listener;
        setLiveThumbHelper();
    }

    public void setUserInteractionListener(UserInteractionListener listener) {
        mUIListener = listener;
    }

    /**
     * Only OVERSCROLL_SYSTEM enables the scroller's overfling; the paper modes are handled in
     * render and the gesture listener.
     */
    public void setOverscrollEffect(int kind) {
        mOverscrollEffect = kind;
        mScroller.setOverfling(kind == OVERSCROLL_SYSTEM);
    }

    /**
     * Doubles the length until it reaches capacity and returns a new zero-filled array without
     * copying the old contents: length 16 and capacity 40 give 32 and then 64. An array already
     * large enough, or a capacity of zero or less, is returned as is.
     */
    private static int[] expandIntArray(int array[], int capacity) {
        while (array.length < capacity) {
            array = new int[array.length * 2];
        }
        return array;
    }

    /**
     * Draws one frame. Each early return happens before canvas.save, so there is no state to
     * restore; after the save, everything ends at the single restore at the bottom.
     */
    @Override
    protected void render(GLCanvas canvas) {
        super.render(canvas);
        if (mRenderer == null || mSlotProvider == null || !mSlotProvider.isValid()) return;
        boolean isScaleState = mSlotProvider.isScaleState();
        TransitionManager transitionManager = mActivity.getTransitionManager();
        boolean isSkipRender = transitionManager != null && transitionManager.isSkipRender();
        if (isSkipRender) {
			return;
		}
        // The transition manager is passed to prepareDrawing only when this view is its target;
        // otherwise the renderer gets null.
        mRenderer.prepareDrawing(transitionManager != null && transitionManager.isTargetView(this) ? transitionManager : null);
        canvas.save(6);
        // Slot animations run on AnimationTime, while the scroller, paper and MyAnimation run on
        // the canvas's animation clock.
        long renderTimeAnimation = AnimationTime.get();
        long renderTime = canvas.currentAnimationTimeMillis();
        boolean more = mScroller.advanceAnimation(renderTime);
        int oldX = mScrollX;
        // While scale-fade is rendering, the scroller's position is not pulled in, so the
        // provider's scaling keeps control of the position.
        boolean renderScaleFadeEffect = mUseScaleFade && isScaleState;
        if(!renderScaleFadeEffect) {
        	updateScrollPosition(mScroller.getPosition(), false);
        }
        boolean paperActive = false;
        if (mOverscrollEffect == OVERSCROLL_3D) {
            // Check if an edge is reached and notify mPaper if so.
            int newX = mScrollX;
            int limit = mSlotProvider.getScrollLimit();
            // Detects the frame in which mScrollX arrived at 0 or at the limit, e.g. 30 to 0; the
            // velocity is flipped at the far edge so the paper bends the other way, and a NaN
            // velocity is skipped.
            if (oldX > 0 && newX == 0 || oldX < limit && newX == limit) {
                float v = mScroller.getCurrVelocity();
                if (newX == limit) v = -v;

                // Skip a NaN velocity.
                if (!Float.isNaN(v)) mPaper.edgeReached(v);
            }
            paperActive = mPaper.advanceAnimation();
        } else if (mOverscrollEffect == OVERSCROLL_3D_BY_BODY) {
        	paperActive = mPaper.advanceAnimation();
        }
        more |= paperActive;

        if (mAnimation != null) {
            more |= mAnimation.calculate(renderTime);
        }

        // The provider's animation is advanced here and the scale state is read again afterwards,
        // so the renderer and the needToLoad test below use this frame's state.
        if(LGConfig.Feature.SCALABLE_SLOT_LAYOUT) {
        	more |= mSlotProvider.advanceAnimation(canvas);
        	isScaleState = mSlotProvider.isScaleState();
        	mRenderer.setScaleState(isScaleState);
        }
        
        // A finished slot animation is cleared before playNextAnimation, so a subclass can start
        // the next one in that hook.
        if (mSlotAnimation != null && mSlotAnimation.isActive()) {
            if (mSlotAnimation.calculate(renderTimeAnimation)) {
            	more |= true;
        	} else {
        		mSlotAnimation = null;
                playNextAnimation();
        	}
		}

        // Moves the canvas into content coordinates for the slot loops; the reverse translate
        // below undoes it before the overlay title is drawn.
        if (mWide) {
            canvas.translate(-mScrollX, 0, 0);
        } else {
            canvas.translate(0, -mScrollY, 0);
        }

        int requestCount = 0;
        int visibleStart = mSlotProvider.getVisibleStart();
        int visibleEnd = mSlotProvider.getVisibleEnd();
        
        int[] requestedSlot = expandIntArray(mRequestRenderSlots, visibleEnd - visibleStart);

        int width = mSlotProvider.getSlotWidth(0);
        boolean needToLoad = false;
		// needToLoad is true only on the first frame after the slot width changes outside scale
		// state, since mCurrentWidth is updated at once.
		if (width != mCurrentWidth && !isScaleState) {
			mCurrentWidth = width;
			needToLoad = true;
		}
        
		float alpha = 1.0f;
		// With scale-fade, the current-level slots are drawn at one alpha, then the next-level
		// rects at a second alpha, and the second loop runs only when that alpha is strictly
		// between 0 and 1.
		if(renderScaleFadeEffect) {
    		alpha = mScaleFadeProvider.calculateFadeAlpha(false);
    		canvas.save(2);
    		canvas.setAlpha(alpha);
    	}
        
        // Slots are drawn from the last visible one back to the first; those asking for another
        // pass are queued in requestedSlot.
        for (int i = visibleEnd - 1; i >= visibleStart; --i) {
            int item = renderItem(canvas, i, 0, paperActive, needToLoad);
            if ((item & RENDER_MORE_FRAME) != 0) more = true;
            if ((item & RENDER_MORE_PASS) != 0) requestedSlot[requestCount++] = i;
        }
        
        if(renderScaleFadeEffect) {
	        alpha = mScaleFadeProvider.calculateFadeAlpha(true);
			if (alpha > 0 && alpha < 1) {
				canvas.setAlpha(alpha);
				for (int i = visibleEnd - 1; i >= visibleStart; --i) {
					renderNextItem(canvas, i, 0, paperActive, needToLoad);
				}
			}
			canvas.restore();
		}
        
        // Redraws only the slots that asked again, with pass 1, 2 and so on, compacting the queue
        // in place each round until no slot asks.
        int pass = 1;
        while (requestCount != 0) {
            int newCount = 0;
            for (int i = 0; i < requestCount; ++i) {
                int item = renderItem(canvas, requestedSlot[i], pass,
                        paperActive, false);
                if ((item & RENDER_MORE_FRAME) != 0) more = true;
                if ((item & RENDER_MORE_PASS) != 0) requestedSlot[newCount++] = requestedSlot[i];
            }
            requestCount = newCount;
            pass += 1;
        }
        if (mWide) {
            canvas.translate(mScrollX, 0, 0);
        } else {
            canvas.translate(0, mScrollY, 0);
            // The top overlay title is drawn in screen space after the translate is undone, and
            // only in vertical mode when the spec enables it.
            if(mShowTopOverlayTitle) {
                int item = renderTopOverlayTitle(canvas, visibleStart, 0, paperActive, needToLoad);
                if ((item & RENDER_MORE_FRAME) != 0) more = true;
            }
        }

        if (more) invalidate();

        final UserInteractionListener listener = mUIListener;
        // Fires once when the frame goes from having more work to idle; it is posted to the main
        // handler so the listener runs outside this render call.
        if (mMoreAnimation && !more && null != listener) {
        	mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onUserInteractionEnd();
				}
			});
        }
        mMoreAnimation = more;

        canvas.restore();
    }

    private int renderItem(GLCanvas canvas, int index, int pass, boolean paperActive, boolean needToLoad) {
        Rect rect = mSlotProvider.getSlotRect(index);
        return renderItem(canvas, index, pass, paperActive, needToLoad, rect);
    }
    
    /**
     * Draws a slot at its next-level scale-fade rect only when that rect is non-empty and its
     * bottom is below 0; otherwise it returns 0, so it never requests passes or frames.
     */
    private int renderNextItem(GLCanvas canvas, int index, int pass, boolean paperActive, boolean needToLoad) {
    	if(mUseScaleFade) {
    		Rect nextRect = mScaleFadeProvider.getSlotRectNextLevel(index);
            if(!nextRect.isEmpty() && nextRect.bottom > 0) {
            	return renderItem(canvas, index, pass, paperActive, needToLoad, nextRect);
            }
    	}
        return 0;
    }
    
    /**
     * Positions the canvas for one slot, either with the paper's bend matrix or by a translate to
     * the rect's origin, applies any active slot animation on top, and tells the renderer whether
     * the slot is focused or hovered.
     */
    private int renderItem(GLCanvas canvas, int index, int pass, boolean paperActive, boolean needToLoad ,Rect rect) {
        canvas.save(6);
        if (paperActive) {
            float[] matrix;
            if (mOverscrollEffect == OVERSCROLL_3D_BY_BODY) {
                matrix = mPaper.getTransform(rect, mBodyScrollX, mBodyScrollY, mWide);
                canvas.multiplyMatrix(matrix, 0);
            } else {
                matrix = mPaper.getTransform(rect, mScrollX, mScrollY, mWide);
                canvas.multiplyMatrix(matrix, 0);
            }
        } else {
            canvas.translate(rect.left, rect.top, 0);
        }

        if (mSlotAnimation != null && mSlotAnimation.isActive()) {
        	mSlotAnimation.apply(canvas, index, rect);
        }
        
        int result = mRenderer.renderSlot(canvas, index, pass,
                rect.right - rect.left, rect.bottom - rect.top, needToLoad, mFocusedIndex == index, mHoverIndex == index && mIsHoverEnabled);
        canvas.restore();
        return result;
    }

    /**
     * Pins the title to the top and pushes it up as the first visible slot's bottom scrolls past:
     * height 100, rect.bottom 1050 and mScrollY 1000 give tmpTop 50 and y = min(-50, 0) = -50. The
     * divider is drawn only while it is pushed (y < 0), and a slot already scrolled off returns 0
     * and draws nothing.
     */
    protected int renderTopOverlayTitle(GLCanvas canvas, int index, int pass, boolean paperActive, boolean needToLoad) {
    	ScalableSlotProvider layout = mSlotProvider;
        Rect rect = layout.getSlotRect(index);
        int y = 0;
        int tmpTop = rect.bottom - mScrollY;
        if (tmpTop <= 0) {
            return y;
        }
        y = Math.min( tmpTop - mTopOverlayTitleHeight, 0);
        canvas.save(6);
        canvas.translate(0, y, 0);
        if (mSlotAnimation != null && mSlotAnimation.isActive()) {
            mSlotAnimation.apply(canvas, index, rect);
        }
        canvas.fillRect(0, 0, getWidth() , mTopOverlayTitleHeight, mTopOverlayTitleBackgroundColor);
        if (y < 0) {
	        canvas.fillRect(0, mTopOverlayTitleHeight - mTopOverlayTitleDividerHeight,
	        		getWidth(), mTopOverlayTitleDividerHeight, mTopOverlayTitleDividerColor);
		}
        y = mRenderer.renderTitle(canvas, index, pass,
                rect.right - rect.left, rect.bottom - rect.top, needToLoad, false, false);
        canvas.restore();
        return y;
    }

    public void renderTopOverlayTitle(GLCanvas canvas) {

    }

    public void resetTopOverlayTitle() {
    	
    }
    
    public int getSlotCount() {
        return mSlotProvider.getSlotCount();
    }

    public int getScrollPosition() {
        return mSlotProvider.getScrollPosition();
    }

    public int getContentLength() {
        return mSlotProvider.getContentLength();
    }

    public int getSlotGap() {
        return mSlotProvider.getSlotGap();
    }

    public int getVerticalPadding() {
        return mSlotProvider.getVerticalPadding();
    }

    /**
     * Adds the count of slots visible on screen to the total slot count.
     */
    protected int getVisibleSlotMaxCount() {
    	ScalableSlotProvider layout = mSlotProvider;
		return (layout.getVisibleEndInScreen() - layout.getVisibleStartInScreen())
		    	+ layout.getSlotCount();
    }
    
    /**
     * Only a real change of offset starts a zero-distance scroll against the new limit and
     * redraws; the provider gets the value either way.
     */
    public void setSlotBottomOffset(int bottomOffset) {
    	boolean hasChanged = bottomOffset != mSlotProvider.getBottomOffset();
        mSlotProvider.setBottomOffset(bottomOffset);
        if (hasChanged) {
        	mScroller.startScroll(0, 0, mSlotProvider.getScrollLimit());
        	invalidate();
		}
    }
    
    public void setStartIndex(int index) {
        mStartIndex = index;
    }

    /**
     * With a ScrollPositionProvider, a shrinking count that leaves the position past the new limit
     * is reported as limit/limit. Otherwise a pending start index is centered, the scroller is
     * clamped when the count shrank, and a one-shot request can jump to the end, after which the
     * position is re-sent with force so the Listener sees the new limit.
     */
    public boolean setSlotCount(int slotCount) {
        int oldCount = mSlotProvider.getSlotCount();
        boolean result = mSlotProvider.setSlotCount(slotCount);
        if(mUseScrollPositionProvider) {
        	int limit = getScrollLimit();
        	if(oldCount > slotCount && getScrollPosition() > limit)	{
        		Listener listener = mListener;
        		if(listener != null) {
        			listener.onScrollPositionChanged(this, limit, limit);
        		}
        	}
        } else {
        	if (mStartIndex != INDEX_NONE) {
                setCenterIndex(mStartIndex);
                mStartIndex = INDEX_NONE;
            }
            if (oldCount> slotCount && mScroller.getPosition() > getScrollLimit()) {
                mScroller.setPosition(getScrollLimit());
            }
            if(mNeedFocusLatestImage) {
            	mNeedFocusLatestImage = false;
                if(LGConfig.Feature.FOCUS_LATEST_IMAGE) {
        	        int order = mManager.getSortingOrder();
        	        if(order == 0) {
        	        	if(mFocusToLastImage) {
                            // For sort order 0 with focus-to-last enabled, mScrollY and the
                            // scroller both move to the scroll limit.
                            mScrollY = mSlotProvider.getScrollLimit();
                            mScroller.setPosition(mScrollY);
        	        	}
        	        }
                }
            }
            updateScrollPosition(mWide ? mScrollX : mScrollY, true);
        }
        return result;
    }

    public int getVisibleStart() {
        return mSlotProvider.getVisibleStart();
    }

    public int getVisibleEnd() {
        return mSlotProvider.getVisibleEnd();
    }

    public int getVisibleStartInScreen() {
    	return mSlotProvider.getVisibleStartInScreen();
    }

    public int getVisibleEndInScreen() {
        return mSlotProvider.getVisibleEndInScreen();
    }
    
	public int getScrollX() {
		return mScrollX;
	}
	
	public int getScrollY() {
		return mScrollY;
	}
	
    public ScrollerHelper getScrollObject() {
    	return mScroller;
    }
    
    public int getScrollLimit() {
        return mSlotProvider.getScrollLimit();
    }

    /**
     * Hit-tests the point and asks the Listener for the slot's media object; a miss or a missing
     * listener gives null.
     */
    public MediaObject getMediaObject(int x, int y) {
        int index = mSlotProvider.getSlotIndexByPosition(x, y);
        return index != INDEX_NONE && mListener != null ? mListener.getMediaObject(this, getDataModel(), index) : null;
    }
    
    @Override
    public int getSlotIndexByPosition(int x, int y) {
        return mSlotProvider.getSlotIndexByPosition(x, y);
    }
    
    @Override
    public int getSubSlotIndexByPosition(int x, int y) {
        return mSlotProvider.getSubSlotIndexByPosition(x, y);
    }

    public boolean getSlotIndexByPosition(int x, int y, int[] indice) {
    	return mSlotProvider.getSlotIndexByPosition(x, y, indice);
    }

    public boolean isInScreen() {
    	return mIsInScreen;
    }

    public void setParentSize(int width, int height) {
    	mParentWidth = width;
    	mParentHeight = height;
    }

    public void pause() {
    	mIsActive = false;
        mPaper.onRelease();
        mSlotProvider.pause();
    }

    /**
     * Touch exploration is re-read on each resume, so hover highlighting follows accessibility
     * changes made while paused.
     */
    public void resume() {
    	updateTouchExplorationState();
    	mSlotProvider.resume();
    	mIsActive = true;
    }

    /**
     * Pauses only if still active, so a second destroy, or one after pause, does nothing.
     */
    public void destroy() {
    	if (mIsActive) {
			pause();
		}
    }

    /**
     * Every UP or CANCEL sends onUp to the Listener, even when no onDown was sent, so mListener
     * must be set before touches arrive.
     */
    @Override
	protected boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
                mListener.onUp();
				break;
		}
		return super.dispatchTouchEvent(event);
	}

    public void forceContentChanged(int direction) {
    	
    }
    
    /**
     * Reports a change when either the slot or the provider's hover sub index differs, and stores
     * both only then.
     */
    public boolean updateHoverIndex(int index, int subIndex) {
        boolean changed = (mHoverIndex != index) || (mSlotProvider.getHoverSubIndex() != subIndex);
        if (changed) {
        	mHoverIndex = index;
        	mSlotProvider.setHoverSubIndex(subIndex);
        }
        return changed;
    }

    public boolean updateHoverIndex(int index) {
        boolean changed = (mHoverIndex != index);
        if (changed) {
        	mHoverIndex = index;
        }
        return changed;
    }

    public boolean updateFocusedIndex(int index) {
        boolean changed = (mFocusedIndex != index);
        if (changed) {
        	mFocusedIndex = index;
        }
        return changed;
    }
    
    /**
     * CANCEL clears the hover and returns false. ENTER is always reported as a change with isMouse
     * true, while MOVE reports a change only when the slot or sub index differs. Hovering outside
     * slots leaves the last hover index untouched.
     */
    @Override
    protected boolean onHoverEvent(MotionEvent event) {
        boolean isHandled = true;
        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_CANCEL: {
            	mListener.onHoverFocus(SlotView.this, getDataModel(), updateHoverIndex(-1), -1, false);
            	isHandled = false;
            } break;
            
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_HOVER_ENTER: {
                int index = mSlotProvider.getSlotIndexByPosition(event.getX(), event.getY());
                if (index != INDEX_NONE) {
                	int subIndex = mSlotProvider.getSubSlotIndexByPosition(event.getX(), event.getY());
					setSubSlotIndex(subIndex);
					boolean changed = (action == MotionEvent.ACTION_HOVER_ENTER) ? true : updateHoverIndex(index, subIndex);
                	mListener.onHoverFocus(SlotView.this, getDataModel(), changed, index, action == MotionEvent.ACTION_HOVER_ENTER);
                }
            } break;
        }
        return isHandled;
    }
    
    /**
     * The bar is added to the parent, since this view refuses components, so mParent must be set;
     * it scrolls through setScrollPosition(int), which is ignored in scale state.
     */
    public void addQuickScrollBar(boolean isLayoutReady) {
    	QuickScrollBarImpl quickScrollBarImpl = new QuickScrollBarImpl(mActivity.getAndroidContext(), mSlotProvider, isLayoutReady);
    	quickScrollBarImpl.setScrollListener(new QuickScrollBarImpl.ScrollBarInterface() {
			@Override
			public void setScrollPosition(int position) {
				SlotView.this.setScrollPosition(position);
			}

			@Override
			public MediaObject getMediaObjectByPosition(int x, int y) {
				return getMediaObject(x, y);
			}
		});
        mParent.addComponent(quickScrollBarImpl);
		mQuickScrollBar = quickScrollBarImpl;
	}
    
    public void setCleanSlot(boolean isShareMode) {
		if (mRenderer != null) {
			mRenderer.setCleanSlot(isShareMode);
		}
	}
	
	public void setSelectionManager(SelectionManager mSelectionManager) {
		if (mRenderer != null) {
			mRenderer.setSelectionManager(mSelectionManager);
        }
	}

	public int size() {
		return mSlotProvider == null ? 0 : mSlotProvider.getSlotCount();
	}
	
	/**
	 * These let an outside scroller drive the paper, as OVERSCROLL_3D_BY_BODY needs;
	 * paperEdgeReached also stores the body offsets used by the bend transform.
	 */
	public void paperSetSize(int width, int height) {
		mPaper.setSize(width, height);
	    mPaper.onRelease();
	}
	
	public void paperOverScroll(float delta) {
		mPaper.overScroll(delta);
	}
	
	public void paperEdgeReached(float velocity, int x, int y) {
		mPaper.edgeReached(velocity);
		mBodyScrollX = x;
		mBodyScrollY = y;
	}
	
	public void paperRelease() {
		mPaper.onRelease();
	}

	public ScalableSlotProvider getProvider() {
		return mSlotProvider;
	}

    public boolean isFocusable() {
        return true;
    }

    /**
     * Moves keyboard focus and hover together to the index; mRenderer must already be set, since
     * it is called without a null check.
     */
    public void setFocusedIndex(int index) {
        mRenderer.setFocusedIndex(index);
    	updateFocusedIndex(index);
    	if (mListener != null) {
            mListener.onHoverFocus(this, getDataModel(), updateHoverIndex(index), index, false);
		}
    }
    
	/**
	 * Checks whether the last image should get the focus for the current sort order.
	 * 
	 * @return the focus-to-last setting if the feature is on and the sort order is 0, otherwise false
	 */
    public boolean isFocusLastestImage() {
        if(LGConfig.Feature.FOCUS_LATEST_IMAGE){
	    	int sortingOrder = mManager.getSortingOrder();
	    	if (sortingOrder == 0) {
	    		return mFocusToLastImage;
	    	}
        }
    	return false;
    }

	/**
	 * rp[0] and rp[1] give an absolute reference point for SCATTERING, and a null rp cancels that
	 * kind. Unknown kinds return without touching mSlotAnimation, and a redraw is requested only
	 * when there are slots.
	 */
	public void startTransition(int kind, int[] rp) {
        switch (kind) {
            case ANIMATION_KIND_RISING:
                mSlotAnimation = new RisingAnimation(true);
                break;
            case ANIMATION_KIND_SINKING:
                mSlotAnimation = new RisingAnimation(false);
                break;
            case ANIMATION_KIND_SCATTERING:
            	if (rp != null) {
					RelativePosition position = new RelativePosition();
					position.setAbsolutePosition( rp[0], rp[1]);
	                mSlotAnimation = new ScatteringAnimation( position );
				} else {
				    return;
				}
                break;
            case ANIMATION_KIND_FLOATING:
                TransitionManager transition = mActivity.getTransitionManager();
                if (transition != null) {
                	transition.startTransition(1);
                	if (mSlotProvider.getSlotCount() != 0) {
                		invalidate();
                	}
				}
                return;
            default:
                return;
        }
        mSlotAnimation.start();
        if (mSlotProvider.getSlotCount() != 0) {
			invalidate();
		}
	}
	
	public boolean isSlotAnimating() {
		return mSlotAnimation != null && mSlotAnimation.isActive();
	}
	
	protected void playNextAnimation() {
		
	}
	
    /**
     * Base for per-slot animations: onCalculate stores the interpolated progress, and render calls
     * apply for each slot while the animation is active.
     */
    public static abstract class SlotAnimation extends Animation {
    	protected float mProgress = 0.0f;
        protected int mDirection = CENTER_TO_TARGET;
        public static final int CENTER_TO_TARGET = 0;
        public static final int LEFT_TO_TARGET = 1;
        public static final int TOP_TO_TARGET = 2;
        
        public SlotAnimation(Interpolator interpolator,  int duration) {
        	setInterpolator( interpolator );
        	setDuration( duration );
		}
        
        public SlotAnimation() {
    		this(new DecelerateInterpolator(4), 1500 );
		}
        
        protected void onCalculate(float progress) {
        	mProgress = progress;
        }
        
        public abstract void apply(GLCanvas canvas, int index, Rect rect);
        public void setReferencePosition(int x, int y) {
        	
        }
        
        public void setDirection(int direction) {
            mDirection = direction;
        }
        
    }
    
    /**
     * Offsets each slot by (1 - progress) times its distance from the reference point, so slots
     * gather from that point to their places: center x 500, slot centerX 200 and progress 0.25
     * give a translate of 225. Progress is eased by ExpoEaseOut over 400 ms, with no interpolator
     * set.
     */
    public static class ScatteringAnimation extends SlotAnimation {
    	private static final int DURATION	= 400; 
    	private BaseEase mMotion;
    	private RelativePosition mCenter;
        
        public ScatteringAnimation(RelativePosition position) {
        	super(null, DURATION);
        	mCenter = position;
        	mMotion =  new ExpoEaseOut( DURATION );
		}
        
        @Override
        public void apply(GLCanvas canvas, int index, Rect rect) {
        	mProgress =  mProgress > SCATTERING_ANIMATION_THRESHOLD ? 1.0f : mProgress;
        	float inverseProgress = ( 1.0f - mProgress );
        	if (mDirection == LEFT_TO_TARGET) {
				canvas.translate((mCenter.getX() - rect.centerX()) * inverseProgress, 0, 0);
			} else if (mDirection == TOP_TO_TARGET) {
				canvas.translate(0, (mCenter.getY() - rect.centerY()) * inverseProgress, 0);
			} else {
				canvas.translate((mCenter.getX() - rect.centerX()) * inverseProgress,
						(mCenter.getY() - rect.centerY()) * inverseProgress, 0);
			}
        }
        
        @Override
        protected void onCalculate(float progress) {
        	mProgress = mMotion.evaluate(progress, 0, 1);
        }
        
        public void setReferencePosition(int x, int y) {
        	mCenter.setReferencePosition(x, y);
        }
    }

    /**
     * Shifts every slot along z by (1 - progress) × 1024, positive when rising and negative when
     * sinking: progress 0.5 gives ±512, and 0 once progress passes 0.99.
     */
    public static class RisingAnimation extends SlotAnimation {
    	private static final int RISING_DISTANCE = 1024;
    	private boolean mRising = true;

        public RisingAnimation(boolean rising) {
        	mRising = rising;
		}
        
        @Override
        public void apply(GLCanvas canvas, int index, Rect rect) {
        	mProgress =  mProgress > RISING_ANIMATION_THRESHOLD ? 1.0f : mProgress;
        	float z = mRising ? (1.0f - mProgress) : -(1.0f - mProgress);
        	canvas.translate(0, 0, z * RISING_DISTANCE);
        }
    }
    
    /**
     * Default hooks with no sub-slots: sub and hint indexes map straight to the slot, and the
     * setters do nothing.
     */
    public int getSubSlotIndex(int index) {
        return 0;
    }

    @Override
    public int getHintSlotIndex(int subIndex, int hint) {
        return subIndex;
    }

    public void setSubSlotIndex(int index) {
    	
    }

    public void setKeypadSubIndex(int subIndex) {
    	
    }

    public void setHoverSubIndex(int subIndex) {
    	
    }

    @Override
    public Rect getHintSlotRect(int subIndex, int[] hintTop) {
    	return getSlotRect(subIndex);
    }

    @Override
    public Rect getHintSlotRect(int index, int subIndex) {
    	return getSlotRect(index);
    }

    public void setScrollDirection(int scrollDirection){
    	mScrollDirection = scrollDirection;
    }

    public int getScrollDirection(){
    	return mScrollDirection;
    }
    
    public void loadingFinished(boolean zoomToMax) {
    	
    }
    
    public int getTopOverlayTitleHeight() {
    	return mShowTopOverlayTitle ? mTopOverlayTitleHeight : 0;
    }
    
    public int getTopOverlayTitleBackgroundColor() {
    	return mTopOverlayTitleBackgroundColor;
    }
    
    /**
     * The provider and this view both keep the previous top; getPreviousTop reads the local copy.
     */
    public void setPreviousTop(int previousTop) {
    	mSlotProvider.setPreviousTop(previousTop);
    	mPreviousTop = previousTop;
    }

    public int getPreviousTop() {
    	return mPreviousTop;
    }

    public void setPreviousViewHeight(int previousHeight) {
    	if (mUseScaleFade) {
			mScaleFadeProvider.setPreviousViewHeight(previousHeight);
    	}
    }

    /**
     * Delegate to the renderer, which must already be set.
     */
    public BasicTexture getTexture(int index) {
    	SlotRenderer render = mRenderer;
    	return render.getTexture(index);
    }

    public int getRotation(int index) {
    	SlotRenderer render = mRenderer;
    	return render.getRotation(index);
    }
    
    public abstract DataModel getDataModel();

	public ModelListener getDataWindow() {
		return null;
	}

	public void onScrollFinished() {

	}

	public int getKeypadSubIndex() {
		return -1;
	}

	public Rect getSlotRectForScrollByKeyEvent(int index) {
		return mSlotProvider.getSlotRect(index);
	}

    public void setSlotAnimationReferencePosition(int x, int y) {
    	SlotAnimation animation = mSlotAnimation;
    	if (animation != null && animation.isActive()) {
			animation.setReferencePosition(x, y);
		}
    }

	public void updateKeypadIndexByPosition() {
	}
	
	/**
	 * Gates the hover highlight that renderItem draws.
	 */
	public void updateTouchExplorationState() {
		mIsHoverEnabled = TalkBackHelper.isTouchExplorationEnabled(mActivity.getActivity());
	}
	
	/**
	 * Hands the visible slots to the transition manager. In focus-last mode they go in forward
	 * order, with the last slot flagged latest, and if it is off screen it is added at the last
	 * visible slot's rect. Otherwise they go in reverse order with slot 0 as latest, placed at the
	 * first visible slot's rect when off screen.
	 */
	public void setTransitionItems(int leftOffset) {
		SlotProvider layout = mSlotProvider;
		if (!SlotView.this.isInScreen() || SlotView.this.getVisibility() != GLView.VISIBLE || layout == null) {
			return;
		}
		TransitionManager transitionManager = mActivity.getTransitionManager();
		SlotRenderer render = mRenderer;
		int visibleStart = layout.getVisibleStart();
		int visibleEnd = layout.getVisibleEnd();
		if (SlotView.this.isFocusLastestImage()) {
			int total = layout.getSlotCount();
			int latest = total - 1;
			for (int i = visibleStart; i < visibleEnd ; i++) {
				setTransitionItem(i, leftOffset, i == latest, null, transitionManager, layout, render);
			}
			if (visibleEnd != total) {
				setTransitionItem(latest, leftOffset, true, layout.getSlotRect(visibleEnd - 1), transitionManager, layout, render);
			}
		} else {
			for (int i = visibleEnd - 1; i >= visibleStart ; i--) {
				setTransitionItem(i, leftOffset, i == 0, null, transitionManager, layout, render);
			}
			if (visibleStart != 0) {
				setTransitionItem(0, leftOffset, true, layout.getSlotRect(visibleStart), transitionManager, layout, render);
			}
		}
	}


	/**
	 * Moves the rect to screen space by adding leftOffset and mTopOffset minus the scroll
	 * position: top 1200, mTopOffset 100 and scroll 1000 give 300. Nothing is added unless the
	 * transition manager, renderer and layout are all set.
	 */
	private void setTransitionItem(int index, int leftOffset, boolean isLatest, Rect rect, TransitionManager transition, SlotProvider layout, SlotRenderer render) {
		if (transition != null && render != null && layout != null) {
			BasicTexture texture = render.getTexture(index);
			rect = (rect == null) ? layout.getSlotRect(index) : rect;
			rect.offset(leftOffset, mTopOffset - getScrollPosition());
			int rotation = render.getRotation(index);
			transition.addTransitionItem(new TransitionManager.TransitionItem(texture, rect, rotation, isLatest));
		}
        
	}

	public int getTopOffset() {
		return mTopOffset;
	}

	public int getScrollPos() {
		return getScrollPosition();
	}

	/**
	 * Searches the visible slots from last to first for a media object whose path string equals
	 * hfPath; an empty or null path, a hidden view or a missing model gives -1.
	 */
	public int getTransitionItemIndex(String hfPath) {
		SlotProvider layout = mSlotProvider;
		if (hfPath == null || hfPath.isEmpty() || !isValidViewForTransition() || layout == null) {
			return -1;
		}
		DataModel model = getDataModel();
		if(model == null) {
				return -1;
		}
		int visibleStart = layout.getVisibleStart();
		int visibleEnd = layout.getVisibleEnd();
		for (int i = visibleEnd - 1; i >= visibleStart ; i--) {
			MediaObject object = model.getMediaObject(i);
			if (object != null) {
				Path path = object.getPath();
				if (path != null && path.toString().equals(hfPath)) {
					return i;
				}
			}
		}
		return -1;
	}

	private boolean isValidViewForTransition() {
		return isInScreen() && getVisibility() == GLView.VISIBLE;
	}
	
	/**
	 * Returns false when there is no provider; otherwise it returns what the provider's
	 * updateUnitCount reports.
	 */
	public boolean updateUnitCount(boolean isNextUnitCount) {
        return (null != mSlotProvider) ? mSlotProvider.updateUnitCount(isNextUnitCount) : false;
	}
}
