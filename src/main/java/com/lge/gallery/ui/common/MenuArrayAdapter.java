/*
 * Shows MenuItem objects, setting each row's title and, when the item has one, its icon. The
 * subtitle view is not used, and load() does nothing.
 */
package com.lge.gallery.ui.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

public class MenuArrayAdapter extends SimpleArrayAdapter<MenuItem> {

    public MenuArrayAdapter(Context context, Config config) {
        super(context, config);
    }

    protected void load() {
    }

    @Override
    protected boolean setViewData(MenuItem item, ImageView iconView, TextView titleView,
            TextView subTitleView) {
        // False for a null item or a missing icon or title view makes SimpleArrayAdapter.getView()
        // hide the row.
        boolean result = false;
        if (item != null && iconView != null && titleView != null) {
            Drawable icon = item.getIcon();
            if (icon != null) {
                iconView.setImageDrawable(icon);
            }
            titleView.setText(item.getTitle());
            result = true;
        }
        return result;
    }
}
