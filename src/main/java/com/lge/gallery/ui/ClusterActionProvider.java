/*
 * Provides the action bar "view type" button and the drop-down list of cluster choices (album,
 * location, time) behind it. setMenu inflates the cluster menu and hides every item. It refills a
 * shared adapter with the items whose storage mask matches the given storages, marking the item
 * for the current type. The button reads that same adapter, and a chosen item is passed to the
 * hosting Activity's onOptionsItemSelected.
 */
package com.lge.gallery.ui;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ActionProvider;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.ui.common.ActionButtonView;
import com.lge.gallery.ui.common.MenuArrayAdapter;
import com.lge.gallery.ui.common.SimpleArrayAdapter;

public class ClusterActionProvider extends ActionProvider {
    private static final String TAG = "ClusterActionProvider";
    /**
     * Each entry pairs a menu item id with an action value. Its storage mask is computed once,
     * when the class is initialised.
     */
    private static final MenuData[] MENU_DATA = {
        new MenuData(R.id.action_cluster_album, 1),
        new MenuData(R.id.action_cluster_location, 4),
        new MenuData(R.id.action_cluster_time, 2)
    };

    private final Context mContext;
    private final MenuArrayAdapter mAdapter;

    public ClusterActionProvider(Context context) {
        super(context);
        mContext = context;
        mAdapter = createAdapter();
    }

    @Override
    public View onCreateActionView() {
        ActionButton button = new ActionButton(mContext);
        button.setProvider(this);
        button.setButtonImageResource(R.drawable.ic_menu_view_type);
        button.setTag(R.string.sp_view_type_SHORT);
        button.setButtonContentDescription(R.string.sp_talkback_view_type_dropdown_list_NORMAL);
        return button;
    }

    @Override
    public boolean hasSubMenu() {
        // The adapter starts empty, so this reports false until setMenu has added at least one
        // item.
        return !mAdapter.isEmpty();
    }

    public boolean setMenu(int storages, Menu menu, int type) {
        new MenuInflater(mContext).inflate(R.menu.lge_cluster_by, menu);
        // Clearing and refilling happen under the adapter's lock, so the button never reads a
        // half-filled list.
        synchronized (mAdapter) {
            mAdapter.clear();
            for (MenuData data : MENU_DATA) {
                MenuItem item = menu.findItem(data.id);
                if (item == null)
                    continue;
                // Items are hidden in the menu itself; they are shown only through the adapter's
                // drop-down list.
                item.setVisible(false);
                // A mask of -1 matches any non-zero storages value. The location mask 2816 matches
                // only certain bits: for example, storages 256 gives 2816 & 256 = 256, so the item
                // is added, while 1 gives 0, so it is skipped.
                if ((data.storages & storages) != 0) {
                    item.setIcon(data.action == type ?
                            R.drawable.ind_default : R.drawable.empty);
                    // When the operator setting is 2, titles are replaced with the action-specific
                    // strings from getStringIdForOperator.
                    if (LGConfig.Operator.CURRENT == 2) {
                        item.setTitle(MenuData.getStringIdForOperator(data.action));
                    }
                    mAdapter.add(item);
                }
            }
            return !mAdapter.isEmpty();
        }
    }

    private MenuArrayAdapter createAdapter() {
        SimpleArrayAdapter.Config config = new SimpleArrayAdapter.Config();
        config.layoutId = R.layout.lge_drop_down_radio_list_item;
        config.iconId = R.id.icon;
        config.titleId = R.id.title;
        return new MenuArrayAdapter(mContext, config);
    }

    private class ActionButton extends ActionButtonView<MenuItem> {

        public ActionButton(Context context) {
            super(context);
        }

        @Override
        protected SimpleArrayAdapter<MenuItem> getAdapter() {
            return mAdapter;
        }

        @Override
        protected void onSelectedItem(MenuItem item) {
            Context context = getContext();
            // Without an Activity context the selection cannot be forwarded, so it is logged and
            // dropped.
            if (context == null || !(context instanceof Activity)) {
                Log.w(TAG, "fail to call onOptionsItemSelected : " + item.getTitle());
                return;
            }

            Activity activity = (Activity) context;
            activity.onOptionsItemSelected(item);
        }
    }

    private static class MenuData {
        final int id;
        final int action;
        final int storages;

        MenuData(int id, int action) {
            this.id = id;
            this.action = action;
            this.storages = getSupportedStorages(action);
        }

        /**
         * Action 4 is offered only when the location feature is on, and then only for storages
         * matching mask 2816. Every other action gets -1, which matches any storage.
         */
        private static int getSupportedStorages(int action) {
            switch (action) {
                case 4:
                    return LGConfig.Feature.VIEW_LOCATION ? 2816 : 0;
                default:
                    return -1;
            }
        }

        /**
         * Unknown actions fall back to the albums string.
         */
        private static int getStringIdForOperator(int action) {
            switch (action) {
                case 2:
                    return R.string.sp_by_dates_SHORT;
                case 4:
                    return R.string.sp_by_locations_SHORT;
                default:
                    return R.string.albums;
            }
        }
    }
}
