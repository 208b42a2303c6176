/*
 * Button view that opens a list popup of items from a subclass adapter and reports the chosen item
 * through onSelectedItem. A click loads the adapter and shows the popup sized to its content. An
 * item click selects the item and dismisses the popup, and a long click shows the button's tag
 * text as a toast. A global layout listener, added when the popup opens, re-shows or dismisses it
 * as this view's visibility changes. Opening and closing are passed by reflection to an optional
 * ActionProvider.
 */
package com.lge.gallery.ui.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Log;
import android.view.ActionProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Toast;

import com.lge.gallery.R;
import com.lge.gallery.sys.LanguageHelper;
import com.lge.gallery.util.GalleryUtils;

import java.lang.reflect.Method;

public abstract class ActionButtonView<T> extends ViewGroup {
    private static final String TAG = "ActionButtonView";

    private final LinearLayout mButton;
    private final ImageView mButtonImage;
    private final Callbacks mCallbacks;
    /**
     * Created lazily by getListPopupWindow. Even isShowingPopup builds it, so getAdapter must
     * already work by the first layout.
     */
    private ListPopupWindow mListPopupWindow;
    /**
     * Popup width limit: the larger of half the screen width and the preferred dialog width, so a
     * 1080-pixel screen allows at least 540 pixels.
     */
    private final int mListPopupMaxWidth;
    private boolean mIsAttachedToWindow;
    private ActionProvider mProvider;
    private OnDismissListener mOnDismissListener;

    /**
     * Keeps an open popup in step with this view: a hidden view dismisses it, and a visible one
     * calls show again so the popup follows layout changes.
     */
    private final OnGlobalLayoutListener mOnGlobalLayoutListener = new OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (!isShowingPopup()) {
                return;
            }
            if (!isShown()) {
                getListPopupWindow().dismiss();
            } else {
                getListPopupWindow().show();
                subUiVisibilityChanged(false);
            }
        }
    };

    private class Callbacks implements AdapterView.OnItemClickListener, View.OnClickListener,
            View.OnLongClickListener, PopupWindow.OnDismissListener {

        @SuppressWarnings("unchecked")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast holds because the popup is built with the adapter from getAdapter.
            SimpleArrayAdapter<T> adapter = (SimpleArrayAdapter<T>) parent.getAdapter();
            onSelectedItem(adapter.getItem(position));
            dismissPopup();
        }

        @Override
        public void onClick(View view) {
            if (view == mButton) {
                showPopupUnchecked();
            }
        }

        @Override
        public boolean onLongClick(View view) {
            Object tag = view.getTag();
            // Only a non-empty CharSequence tag, as set by setTag(int), produces a toast; the long
            // click is consumed either way.
            if ((tag != null) && (tag instanceof CharSequence)) {
                CharSequence text = (CharSequence) tag;
                if (text.length() > 0) {
                    int[] location = new int[2];
                    final Rect r = new Rect();
                    getLocationOnScreen(location);
                    getWindowVisibleDisplayFrame(r);
                    Context context = getContext();
                    int width = getWidth();
                    int height = getHeight();
                    int midy = location[1] + height / 2;
                    Toast cheatSheet = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                    // If the button's vertical center is above the bottom of the visible frame,
                    // the toast sits near the button, offset by the status bar height. Otherwise
                    // it is placed at bottom center, raised by the button height.
                    if (midy < r.bottom) {
                        // Direction value 2 anchors to END half a width past the button's left
                        // edge. Other values anchor to START one and a half widths to the left.
                        if (LanguageHelper.getLanguageDirection() == 2) {
                            cheatSheet.setGravity(Gravity.END | Gravity.TOP, //
                                    location[0] + width / 2,
                                    location[1] + height
                                            - GalleryUtils.getRealStatusBarHeight());
                        } else {
                            cheatSheet.setGravity(Gravity.START | Gravity.TOP, //
                                    location[0] - (width + width / 2),
                                    location[1] + height
                                            - GalleryUtils.getRealStatusBarHeight());
                        }
                    } else {
                        cheatSheet.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, //
                                0, height);
                    }
                    cheatSheet.show();
                }
            }
            return true;
        }

        @Override
        public void onDismiss() {
            // Runs on every dismissal, whether it comes from an item click, dismissPopup or the
            // popup itself.
            notifyOnDismissListener();
            subUiVisibilityChanged(false);
        }

        private void notifyOnDismissListener() {
            if (mOnDismissListener != null) {
                mOnDismissListener.onDismiss();
            }
        }
    }

    public ActionButtonView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.lge_action_button_view, this, true);

        mCallbacks = new Callbacks();

        // Init button
        mButton = (LinearLayout) findViewById(R.id.action_button_view);
        mButton.setOnClickListener(mCallbacks);
        mButton.setOnLongClickListener(mCallbacks);
        mButtonImage = (ImageView) mButton.findViewById(R.id.image);

        Resources resources = context.getResources();
        mListPopupMaxWidth = Math.max(resources.getDisplayMetrics().widthPixels / 2,
                resources.getDimensionPixelSize(R.dimen.config_prefDialogWidth));
    }

    public void setButtonImageResource(int resId) {
        mButtonImage.setImageResource(resId);
    }

    public void setTag(int resourceId) {
        CharSequence text = getContext().getString(resourceId);
        mButton.setTag(text);
    }

    public void setButtonContentDescription(int resourceId) {
        CharSequence text = getContext().getString(resourceId);
        mButtonImage.setContentDescription(text);
        mButton.setContentDescription(text);
    }

    public void setProvider(ActionProvider provider) {
        mProvider = provider;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    public boolean showPopup() {
        // Returns false when the popup is already open or the view is not attached. The click path
        // calls showPopupUnchecked directly and skips these checks.
        if (isShowingPopup() || !mIsAttachedToWindow) {
            return false;
        }
        showPopupUnchecked();
        return true;
    }

    private void showPopupUnchecked() {
        // The adapter reloads on every call, including re-shows from onLayout.
        getAdapter().load();

        getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        ListPopupWindow popup = getListPopupWindow();
        if (!popup.isShowing()) {
            // Measured content width is clamped to the limit: content of 700 with a 540 limit
            // gives 540.
            int contentWidth = Math.min(getAdapter().measureContentWidth(), mListPopupMaxWidth);
            popup.setContentWidth(contentWidth);
            popup.show();
            // The provider is told only when the popup actually opens, not on repeat calls while
            // it is showing.
            subUiVisibilityChanged(true);
        }
    }

    /**
     * Removes the layout listener only when a popup was showing; returns true in every case.
     */
    public boolean dismissPopup() {
        if (isShowingPopup()) {
            getListPopupWindow().dismiss();

            ViewTreeObserver viewTreeObserver = getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            }
        }
        return true;
    }

    public boolean isShowingPopup() {
        return getListPopupWindow().isShowing();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View button = mButton;

        // Height is forced to exactly the given size while width follows the incoming spec; the
        // view then takes the button's measured size.
        measureChild(button, widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec
                .getSize(heightMeasureSpec), MeasureSpec.EXACTLY));

        setMeasuredDimension(button.getMeasuredWidth(), button.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        mButton.layout(0, 0, right - left, bottom - top);

        // While open, calling showPopupUnchecked again refreshes content and width after a layout
        // pass; when closed, dismissPopup does nothing.
        if (getListPopupWindow().isShowing()) {
            showPopupUnchecked();
        } else {
            dismissPopup();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsAttachedToWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The popup is closed and the listener removed before the attached flag is cleared, so
        // showPopup refuses until the view is reattached.
        dismissPopup();

        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
        mIsAttachedToWindow = false;
    }

    private ListPopupWindow getListPopupWindow() {
        if (mListPopupWindow == null) {
            mListPopupWindow = new ListPopupWindow(getContext());
            mListPopupWindow.setAdapter(getAdapter());
            mListPopupWindow.setAnchorView(this);
            mListPopupWindow.setModal(true);
            mListPopupWindow.setOnItemClickListener(mCallbacks);
            mListPopupWindow.setOnDismissListener(mCallbacks);
        }
        return mListPopupWindow;
    }

    private void subUiVisibilityChanged(boolean isVisible) {
        ActionProvider provider = mProvider;
        if (provider != null) {
            try {
                Class<?> clss = provider.getClass();
                // Looked up by name at run time, so any provider class with a public
                // subUiVisibilityChanged(boolean) gets the call; failures are only logged.
                Method method = clss.getMethod("subUiVisibilityChanged", new Class[]{
                        boolean.class
                });
                method.invoke(provider, isVisible);
            } catch (Exception e) {
                Log.w(TAG, "fail to call subUiVisibilityChanged(" + isVisible + ") : "
                        + e.toString());
            }
        }
    }

    protected abstract SimpleArrayAdapter<T> getAdapter();

    protected abstract void onSelectedItem(T item);
}
