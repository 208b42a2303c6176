package com.lge.leap.app;

import android.app.Activity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

/**
 * Stand-in for the LG UI library's BasicOptionMenu (com.lge.leap.app): a popup option menu of
 * the activity's window; choosing an item hands it to the listener.
 */
public class BasicOptionMenu {
    public interface OnOptionMenuItemClickListener {
        void onOptionMenuItemClick(MenuItem item);
    }

    private final PopupMenu mPopupMenu;
    private OnOptionMenuItemClickListener mListener;

    public BasicOptionMenu(Activity activity) {
        mPopupMenu = new PopupMenu(activity, activity.getWindow().getDecorView(), Gravity.END);
        mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                OnOptionMenuItemClickListener listener = mListener;
                if (listener != null) {
                    listener.onOptionMenuItemClick(item);
                }
                return true;
            }
        });
    }

    /**
     * Adds an item after the ones added before.
     */
    public void add(int itemId, int titleRes) {
        Menu menu = mPopupMenu.getMenu();
        menu.add(Menu.NONE, itemId, menu.size(), titleRes);
    }

    public void setOnOptionMenuItemClickListener(OnOptionMenuItemClickListener listener) {
        mListener = listener;
    }

    public void show() {
        mPopupMenu.show();
    }
}
