package com.lge.gallery.ui;

import android.app.Activity;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.gallery.appinterface.GalleryActivity;

import java.text.NumberFormat;

/**
 * Action mode of a selection: the bar on top shows how many items are selected, and the command
 * bar along the bottom of the screen holds the operations the page puts in the menu. While the
 * command bar is shown, slot views keep their last row above it.
 */
public class ActionModeHandler implements ActionMode.Callback {

    public interface ActionModeListener {
        /** Fills the menu of operations for the selection. */
        void onCreateActionModeMenu(ActionMode mode, Menu menu);

        boolean onActionItemClicked(MenuItem item);

        void onDestroyActionMode();
    }

    private final Activity mActivity;
    private final SelectionManager mSelectionManager;
    private final TextView mTitleView;
    private final LinearLayout mCommandBar;
    private ActionModeListener mListener;
    private ActionMode mActionMode;

    public ActionModeHandler(GalleryActivity activity, SelectionManager selectionManager) {
        mActivity = activity.getActivity();
        mSelectionManager = selectionManager;
        mTitleView = new TextView(mActivity);
        mCommandBar = new LinearLayout(mActivity);
        mCommandBar.setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setActionModeListener(ActionModeListener listener) {
        mListener = listener;
    }

    public void startActionMode() {
        if (mActionMode == null) {
            mActionMode = mActivity.startActionMode(this);
        }
        updateSelectionMenu();
    }

    public void finishActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * Shows the number of selected items; the operations are offered only when there is one.
     */
    public void updateSelectionMenu() {
        int count = mSelectionManager.getSelectedCount();
        mTitleView.setText(NumberFormat.getIntegerInstance().format(count));
        for (int i = 0, n = mCommandBar.getChildCount(); i < n; i++) {
            mCommandBar.getChildAt(i).setEnabled(count > 0);
        }
    }

    /**
     * Height the command bar covers at the bottom of the screen, 0 when it is not shown.
     */
    public int getCommandBarHeight() {
        return isCommandBarShown() ? mCommandBar.getHeight() : 0;
    }

    /**
     * Top of the command bar in the content view; with no bar shown, nothing is under it.
     */
    public int getTopOfCommandBar() {
        return isCommandBarShown() ? mCommandBar.getTop() : Integer.MAX_VALUE;
    }

    private boolean isCommandBarShown() {
        return mCommandBar.getParent() != null && mCommandBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.setCustomView(mTitleView);
        if (mListener != null) {
            mListener.onCreateActionModeMenu(mode, menu);
        }
        showCommandBar(menu);
        // The operations are in the command bar only.
        menu.clear();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return mListener != null && mListener.onActionItemClicked(item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mActionMode = null;
        hideCommandBar();
        if (mListener != null) {
            mListener.onDestroyActionMode();
        }
    }

    private void showCommandBar(Menu menu) {
        mCommandBar.removeAllViews();
        for (int i = 0, n = menu.size(); i < n; i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) continue;
            Button button = new Button(mActivity, null, android.R.attr.buttonBarButtonStyle);
            button.setText(item.getTitle());
            button.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onActionItemClicked(item);
                    }
                }
            });
            mCommandBar.addView(button, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        if (mCommandBar.getChildCount() == 0 || mCommandBar.getParent() != null) return;
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        content.addView(mCommandBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    private void hideCommandBar() {
        ViewGroup parent = (ViewGroup) mCommandBar.getParent();
        if (parent != null) {
            parent.removeView(mCommandBar);
        }
    }
}
