/*
 * Manages a bubble popup of clickable text rows that is built on the first row added and placed
 * above or below a pressed rectangle. Rows are kept in a sparse array keyed by a caller-chosen
 * index. Adding a row with a different media id or version first clears all rows, so the popup
 * shows rows for one media item at a time. show() works only after an add has initialized the
 * window; it computes a position from the visible display frame and the pressed rect. Dismissal,
 * row clicks and touches go to the abstract onDismiss, onClick(int) and onTouch callbacks, and
 * destroy() hides the popup, detaches its listeners and drops its references.
 */
package com.lge.gallery.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lge.gallery.R;

public abstract class FloatablePopupManager implements View.OnClickListener {
    private static final boolean DEBUG = false;
    private static final String TAG = "FloatablePopupManager";
    private Activity mActivity;
    private PopupWindow mWindow;
    private View mParent;
    private ViewGroup mBase;
    private LayoutInflater mLayoutInflater;
    private Resources mResources;
    /**
     * Maps each row index to its inflated row view, so a row can be removed by index and a clicked
     * view can be turned back into its index.
     */
    private SparseArray<View> mListPool = new SparseArray<View>();
    /**
     * Set only at the end of setWindowListener, once the window exists; if the activity is null or
     * inflation yields no view, it stays false and the next add tries to initialize again.
     */
    private boolean mInitialized;
    private int mPosX;
    private int mPosY;
    /**
     * Slot provider from the latest show(), passed back unchanged to onTouch.
     */
    private SlotRectPositionProvider mCurrentSlotInfo;
    private boolean mIsShowing;
    private boolean mIsDestroyed;
    /**
     * Media id and version of the current rows; both start at 0 and are compared on every add.
     */
    private int mMediaId;
    private long mVersion;

    public FloatablePopupManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Does nothing when the activity is null. Inflates the bubble layout, uses its tracks group as
     * the row container and wraps the whole view in a content-sized PopupWindow. A background
     * drawable together with outside-touchable lets touches outside the popup dismiss it.
     */
    private void initialize() {
        if (mActivity == null) {
            return;
        }
        if (mLayoutInflater == null) {
            mLayoutInflater = mActivity.getLayoutInflater();
        }
        mResources = mActivity.getResources();
        View view = mLayoutInflater.inflate(R.layout.bubble_popup, null);
        if (view != null) {
            mParent = view;
            mBase = (ViewGroup) view.findViewById(R.id.tracks);
            view.setBackgroundResource(R.drawable.bubble_popup_window);
            mWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT
                    , WindowManager.LayoutParams.WRAP_CONTENT);
            mWindow.setOutsideTouchable(true);
            mWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        setWindowListener();
    }

    /**
     * Resolves the string resource through mResources, which is assigned only in initialize, so an
     * earlier add must already have initialized the manager.
     */
    public synchronized boolean addTextViewById(int mediaId, long version
            , int index, int id) {
        return addTextViewById(mediaId, version, index
                , mResources.getString(id));
    }

    /**
     * Returns false when there is no row container, for example when the activity was null or
     * after destroy(). Example: adding (5, 1, 0, "A") and then (5, 1, 1, "B") keeps both rows, but
     * a later (6, 1, 0, "C") clears them first.
     */
    public synchronized boolean addTextViewById(int mediaId, long version
            , int index, String text) {
        boolean result = false;
        if (!mInitialized) {
            initialize();
        }
        ViewGroup localBase = mBase;
        LayoutInflater localLayoutInflater = mLayoutInflater;
        if (localBase != null && localLayoutInflater != null) {
            if (mediaId != mMediaId || version != mVersion) {
                clearViews();
                mMediaId = mediaId;
                mVersion = version;
            }
    
            View view = localLayoutInflater.inflate(R.layout.bubble_view, null);
            TextView textView = (TextView) view.findViewById(R.id.bubble_text_view);
            textView.setText(text);
            // Every row sends its clicks to onClick(View), which maps the view back to its index.
            view.setOnClickListener(this);
            localBase.addView(view);
            mListPool.put(index, view);
            result = true;
        }
        return result;
    }

    private void setWindowListener() {
        PopupWindow localWindow = mWindow;
        if (localWindow == null) {
            Log.d(TAG, "setWindowListener. window is null.");
            return;
        }
        // Runs on every dismissal, including outside touches and hide(), so mIsShowing stays
        // accurate before the subclass callback runs.
        localWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mIsShowing = false;
                FloatablePopupManager.this.onDismiss();
            }
        });
        // Turns raw screen coordinates into coordinates relative to the visible display frame.
        // Returning false leaves the event to the window's own handling.
        localWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect r = getBaseRect();
                FloatablePopupManager.this.onTouch(mCurrentSlotInfo, (int) event.getRawX() - r.left
                                    , (int) event.getRawY() - r.top);
                return false;
            }
        });
        mInitialized = true;
    }

    /**
     * An index with no view only removes the empty pool entry; without a row container the call
     * does nothing.
     */
    public synchronized void removeTextViewById(int index) {
        ViewGroup localBase = mBase;
        if (localBase != null) {
            View localView = mListPool.get(index);
            if (localView != null) {
                localBase.removeView(localView);
            }
            mListPool.remove(index);
        }
    }

    public synchronized void clearViews() {
        ViewGroup localBase = mBase;
        if (localBase != null) {
            localBase.removeAllViews();
            mListPool.clear();
        }
    }

    /**
     * Hides the popup while mWindow is still set, then clears the listeners so later dismissals
     * reach no callbacks. mInitialized stays true, so later adds return false and show() logs and
     * returns because the window is null.
     */
    public void destroy() {
        mIsDestroyed = true;
        if (mIsShowing) {
            hide();
        }
        PopupWindow localWindow = mWindow;
        if (localWindow != null) {
            localWindow.setOnDismissListener(null);
            localWindow.setTouchInterceptor(null);
        }
        mWindow = null;
        mActivity = null;
        mBase = null;
        mListPool.clear();
    }

    public boolean isDestroyed() {
        return mIsDestroyed;
    }

    /**
     * If the popup is already open, dismissing it first fires the dismiss listener, which calls
     * onDismiss, before the flag is set again below. pressedRect is used without a null check.
     */
    public void show(View parentView, SlotRectPositionProvider slotInfo
            , Rect pressedRect) {
        if (!mInitialized) {
            Log.d(TAG, "show() layout is not initialized.");
            return;
        }

        PopupWindow localWindow = mWindow;
        if (localWindow != null && parentView != null && slotInfo != null) {
            if (mIsShowing) {
                localWindow.dismiss();
            }
        } else {
            Log.d(TAG, "show window : " + localWindow + ", view : "
                      + parentView + ", slotInfo : " + slotInfo);
            return;
        }

        mIsShowing = true;
        mCurrentSlotInfo = slotInfo;

        computePosition(parentView, pressedRect);
        localWindow.showAtLocation(parentView, Gravity.NO_GRAVITY
                                        , mPosX, mPosY);
    }

    public void hide() {
        mIsShowing = false;
        PopupWindow localWindow = mWindow;
        if (localWindow != null) {
            localWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public int getCurrentMediaId() {
        return mMediaId;
    }

    public long getCurrentVersion() {
        return mVersion;
    }

    /**
     * Returns an all-zero rect when the activity is null, so touch coordinates are then passed
     * through unshifted.
     */
    private Rect getBaseRect() {
        Activity localActivity = mActivity;
        Rect rect = new Rect();
        if (localActivity != null) {
            Window window = localActivity.getWindow();
            View view = window.getDecorView();
            view.getWindowVisibleDisplayFrame(rect);
        }
        return rect;
    }

    /**
     * If any needed reference is null, the method returns early and the previous mPosX and mPosY
     * are used.
     */
    private void computePosition(View parentView, Rect pressedRect) {
        Activity localActivity = mActivity;
        PopupWindow localWindow = mWindow;
        ViewGroup localBase = mBase;
        View localParent = mParent;
        if (localActivity == null || localWindow == null
                || localBase == null || localParent == null) {
            return;
        }

        Rect rect = new Rect();
        Window window = localActivity.getWindow();
        View view = window.getDecorView();
        view.getWindowVisibleDisplayFrame(rect);

        // A measure spec of 0 means unspecified with size 0, so the container measures to its
        // content size.
        localBase.measure(0, 0);
        int windowWidth = localBase.getMeasuredWidth();
        int windowHeight = localBase.getMeasuredHeight();

        // Centers the popup on the pressed rect, shifted by the start padding. Example: left 100,
        // width 80, padding 10, popup width 200 gives 100 - 10 + 40 - 100 = 30.
        int posX = pressedRect.left - localParent.getPaddingStart()
                     + (pressedRect.width() / 2) - (windowWidth / 2);
        int posY;

        // Clamps the right edge to the frame width minus both paddings. Example: frame 720,
        // paddings 10 and 10, width 200 caps posX at 500; a negative result then becomes 0.
        if (posX + windowWidth > (rect.width() - localParent.getPaddingStart()
                - localParent.getPaddingEnd())) {
            posX = rect.width() - localParent.getPaddingStart()
                    - localParent.getPaddingEnd() - windowWidth;
        }
        if (posX < 0) {
            posX = 0;
        }

        int actionBarHeight = localActivity.getResources().
                    getDimensionPixelSize(R.dimen.action_bar_default_height);

        int parentPaddingTop = localParent.getPaddingTop();
        // Places the popup below the pressed rect when placing it above would start inside the
        // action bar height. Example: bar 100, pressed top 250, popup height 200 gives 50 < 100,
        // so it goes below. If it would then run past the frame bottom, it is pulled up to end
        // there.
        if (actionBarHeight > pressedRect.top - windowHeight) {
            posY = pressedRect.bottom - parentPaddingTop;
            if (rect.top + posY + windowHeight + parentPaddingTop
                            > rect.bottom) {
                posY = rect.bottom - rect.top - windowHeight
                            - parentPaddingTop;
            }
        } else {
            posY = pressedRect.top - windowHeight
                        - parentPaddingTop;
        }

        mPosX = posX;
        mPosY = posY;
    }

    /**
     * Hides the popup before dispatching. indexOfValue compares views by identity, and keyAt
     * returns the index passed to addTextViewById; views not in the pool are ignored.
     */
    @Override
    public void onClick(View view) {
        hide();
        int index = mListPool.indexOfValue(view);
        if (index >= 0) {
            int id = mListPool.keyAt(index);
            onClick(id);
        }
    }

    public abstract void onClick(int id);
    public abstract void onDismiss();
    /**
     * Receives the slot from the latest show() and touch coordinates relative to the visible
     * display frame.
     */
    public abstract void onTouch(SlotRectPositionProvider slotInfo
                    , int posX, int posY);
}
