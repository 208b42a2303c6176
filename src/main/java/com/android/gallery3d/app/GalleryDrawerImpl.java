/*
 * Builds and runs the gallery's navigation drawer, a list of storage and view actions grouped
 * under section headers, shown in a DrawerLayout and driven by an ActionBarDrawerToggle. The
 * constructor only wires up the toggle. The list, its adapter and the action-to-runner map are
 * built lazily by initializeListAndData on the first drawer state change, open or reload. The
 * inherited mClusterItems holds every item, hidden ones included. The adapter's reload copies only
 * the visible ones into mItems, which list positions and mCurrentIndex index into. Clicking a row
 * runs that item's StorageRunner while the GL render thread is locked. Cloud, OTG, smart share and
 * operator-gated items have their visibility recomputed from account, mount and package checks,
 * and each change is followed by a reload.
 */
package com.android.gallery3d.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.appinterface.GalleryDrawer;
import com.lge.gallery.sys.LanguageHelper;
import com.lge.gallery.sys.MltHelper;
import com.lge.gallery.sys.PackageHelper;
import com.lge.gallery.ui.common.IndexedListAdapter;
import com.lge.gallery.util.CommonDefine;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.StorageStateManager;
import com.lge.gallery.util.ViewUtils;
import com.lge.gallery.webalbum.common.CloudAccountHelper;
import com.lge.gallery.webalbum.common.CloudApi;
import com.lge.gallery.webalbum.common.CloudHubHelper;
import com.lge.gallery.webalbum.common.CloudUtil;
import com.lge.smartshare.iface.client.SmartShareManagerClient;

import java.util.ArrayList;
import java.util.HashMap;

class GalleryDrawerImpl extends AbstractActionItemProvider implements GalleryDrawer {
    private static final String TAG = "GalleryDrawerImpl";

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Last slide offset reported by the DrawerLayout, from 0 for closed to 1 for fully open.
     * isDrawerSliding reads it. It starts at 0, so the drawer does not count as sliding before any
     * movement.
     */
    private float mDrawerSlideOffset = 0;
    /**
     * Set only as the last step of initializeListAndData. Until then mClusterAdapter is null and
     * mStorageMap is empty, and isDrawerOpen reports false without touching the layout.
     */
    private boolean mIsInitialized = false;
    private NavigationClusterAdapter mClusterAdapter;
    /**
     * Toggled by onSplitModePrepared and onSplitModeCanceled. In split mode updateListTopMargin
     * drops the status bar top padding and passes the flag to the navigation bar size helpers.
     */
    boolean mIsSplitMode;

    private GalleryActivity mActivity;
    /**
     * These three flags are filled by syncCloud, which runs only at the start of
     * initializeServices. They describe the state when the items were built and are not refreshed
     * afterwards.
     */
    protected boolean mIsSupportSmartShare = false;
    protected boolean mIsHomeCloudEnabled = false;
    protected boolean mIsAvailableCloudHub = false;
    /**
     * Holds only the visible items, in display order, so array index equals list position. It
     * starts empty so getCount returns 0 before the first reload, and reload replaces it with a
     * new array each time.
     */
    private AbstractActionItemProvider.ActionItem[] mItems = new AbstractActionItemProvider.ActionItem[0];
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, AbstractActionItemProvider.StorageRunner> mStorageMap = new HashMap<Integer, AbstractActionItemProvider.StorageRunner>();
    /**
     * Fixed at construction: true only when the launching intent's action is ACTION_MAIN. It gates
     * both the toggle indicator and unlockDrawer.
     */
    private boolean mCanShowDrawer;

    /**
     * Casts the GalleryActivity to Activity to read the launching intent. The toggle is built here
     * so that onPostCreate and onConfigurationChanged always find a non-null mDrawerToggle.
     */
    GalleryDrawerImpl(GalleryActivity activity) {
        super(activity.getActivity());
        mActivity = activity;
        mCanShowDrawer = Intent.ACTION_MAIN.equals(((Activity) mActivity).getIntent().getAction());
        initializeToggleLayout();
    }

    private void syncCloud() {
        mIsSupportSmartShare = HelpManager.isSupportSmartShare(mActivity);
        // The cloud hub counts as available when either the CloudHubHelper check or the CloudApi
        // support check returns true.
        mIsAvailableCloudHub = CloudHubHelper.isAvailableCloudHub((Context) mActivity)
                || CloudApi.getInstance((Context) mActivity).IsSupportUplusBox();
        mIsHomeCloudEnabled = SmartShareManagerClient.isHomeCloudEnabled((Context) mActivity);
    }

    @Override
    public void syncDrawerState() {
        if (mDrawerToggle != null)
            mDrawerToggle.syncState();
    }

    /**
     * Looks up the drawer views by id and installs a toggle subclass whose callbacks perform the
     * lazy initialization and the visibility refreshes. If the views are missing, mDrawerList
     * stays null and updateListTopMargin simply returns.
     */
    public void initializeToggleLayout() {
        Activity activity = mActivity.getActivity();
        mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) activity.findViewById(R.id.default_drawer);

        mDrawerToggle = new ActionBarDrawerToggle(activity,
                mDrawerLayout,
                R.string.drawer_open,
                R.string.drawer_close) {
            // The indicator can be shown only for an ACTION_MAIN launch. From any other launch,
            // setDrawerIndicatorEnabled(true) becomes false.
            public void setDrawerIndicatorEnabled(boolean enable) {
                super.setDrawerIndicatorEnabled(mCanShowDrawer && enable);
            }

            // The first state change, for example the user starting to drag the drawer edge,
            // builds the list. The later calls in this method then find mClusterAdapter non-null.
            public void onDrawerStateChanged(int newState) {
                if (!mIsInitialized) {
                    initializeListAndData();
                }

                // Only the dragging and idle states are forwarded to the state manager. The
                // settling state produces no message.
                String drawerMessage = null;
                if (newState == DrawerLayout.STATE_DRAGGING) {
                    drawerMessage = "dragging_drawer";
                } else if (newState == DrawerLayout.STATE_IDLE) {
                    drawerMessage = "idle_drawer";
                }

                if (drawerMessage != null) {
                    mActivity.getStateManager().onReceiveMessage(drawerMessage);
                }
                // When the cloud account initialization returns true, cloud item visibility is
                // recomputed and the adapter is reloaded so the change appears while the drawer
                // moves.
                if (initializeCloudAccounts()) {
                    updateDropdownCloud();
                    mClusterAdapter.reload();
                }
                updateMovieDiary(mActivity.getAndroidContext());
                super.onDrawerStateChanged(newState);
                syncDrawerState();
            }

            public void onDrawerClosed(View view) {
                Log.i(TAG, "Drawer is closed");
                // Invalidating the options menu makes the action bar rebuild its items for the
                // closed-drawer state.
                mActivity.getActivity().invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                Log.i(TAG, "Drawer is opened");
                // The list is rebuilt through reloadAndSetStorage only when updateDropdownCloud
                // reports that some cloud item's visibility changed.
                if (updateDropdownCloud())
                    reloadAndSetStorage(mCurrentIndex);
                updateMovieDiary(mActivity.getAndroidContext());
                mActivity.getActivity().invalidateOptionsMenu(); // creates call
                                                                 // to
                // onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Bringing the drawer view to the front on every slide step keeps it drawn above
                // the content while it moves.
                drawerView.bringToFront();
                mDrawerSlideOffset = slideOffset;
            }
        };

        // The indicator starts off; callers turn it on through setDrawerIndicatorEnabled, where it
        // is still subject to mCanShowDrawer.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        updateListTopMargin();
    }

    /**
     * Synchronized and guarded by mIsInitialized, so the body runs at most once. The order
     * matters. mClusterItems is built first, then cloud and smart share visibility are adjusted,
     * and only then does the adapter constructor call reload, so the first display already
     * reflects those adjustments. The flag is set last.
     */
    public synchronized void initializeListAndData() {
        if (!mIsInitialized) {
            Activity activity = mActivity.getActivity();
            mClusterItems = initialize(activity);
            updateDropdownCloud();
            setSmartShareVisibility(mIsSupportSmartShare);

            mClusterAdapter = new NavigationClusterAdapter();
            mDrawerList.setAdapter(mClusterAdapter);
            mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
            // Every item goes into the map, headers and hidden items included, so startStorage can
            // reach a hidden item's runner by its action.
            for (ActionItem item : mClusterItems) {
                mStorageMap.put(item.action, item.storageRunner);
            }

            mDrawerList.setContentDescription(activity.getString(R.string.sp_talkback_no_response));

            updateListTopMargin();
            mIsInitialized = true;
        }
    }

    /**
     * Handles a row tap in three cases: the current storage closes the drawer, a header row only
     * restores the check on mCurrentIndex, and any other row switches storage.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ActivityState activityState = mActivity.getStateManager().getTopState();
            if (activityState != null)
                activityState.moveFocusFromActionBarToGLView();
            // Tapping the row for the storage already shown just closes the drawer, with no page
            // restart.
            if (mItems[position].action == mActivity.getStorageType()) {
                closeDrawer();
            } else if (mItems[position].action == 4194304) {
                mDrawerList.setItemChecked(mCurrentIndex, true);
            } else {
                Log.i(TAG, "Drawer item is clicked : " + position);
                // The GL render thread is locked while the storage changes so it does not render
                // during the switch. The finally block releases it even if logging or the runner
                // throws.
                mActivity.getGLRoot().lockRenderThread();
                try {
                    Activity activity = mActivity.getActivity();
                    int action = mItems[position].action;
                    MltHelper.sendMltStorageLog(
                            activity,
                            MltHelper.Feature.CHANGE_STORAGE,
                            FilterUtils.getMltNameEntryByAction(activity, action));
                    AbstractActionItemProvider.StorageRunner storageRunner = mItems[position].storageRunner;
                    changeStorage(storageRunner);
                } finally {
                    mActivity.getGLRoot().unlockRenderThread();
                }

                // For action 8192 the checked row stays at mCurrentIndex rather than the tapped
                // position. For example, tapping 8192 at position 9 while mCurrentIndex is 1
                // leaves row 1 checked.
                mDrawerList.setItemChecked((mItems[position].action == 8192 ?
                        mCurrentIndex : position), true);
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        }
    }

    /**
     * Adapter over mItems. Header rows (action 4194304) are disabled and use a separate layout,
     * and every other row is a CheckedTextView.
     */
    private class NavigationClusterAdapter extends IndexedListAdapter {
        public NavigationClusterAdapter() {
            super();
            reload();
        }

        @Override
        public void reload() {
            // The capacity of 10 is only initial sizing. The list grows as needed.
            ArrayList<ActionItem> items = new ArrayList<ActionItem>(10);
            for (ActionItem item : mClusterItems) {
                if (item.visible)
                    items.add(item);
            }

            // Keeps mCurrentIndex a valid position after items are hidden. For example, with 5
            // visible items and mCurrentIndex 7, the index resets to 0.
            if (items.size() <= mCurrentIndex) {
                mCurrentIndex = 0;
            }

            mItems = items.toArray(new AbstractActionItemProvider.ActionItem[0]);

            notifyDataSetChanged();
        }

        /**
         * Searches only the visible items and takes the first match. When no visible item has the
         * action, it returns false and leaves mCurrentIndex unchanged.
         */
        boolean setSelectedAction(int type) {
            int count = mItems.length;
            for (int i = 0; i < count; i++) {
                ActionItem item = mItems[i];
                if (item.action == type) {
                    mCurrentIndex = i;
                    return true;
                }
            }

            return false;
        }

        /**
         * Returns false for exactly twelve action values, which getConvertView then forces to the
         * unchecked state. All twelve are actions of items created in initializeServices, and
         * 1073741824 is also used in initializeContent.
         */
        boolean isChecked(Long type) {
            return !(type.longValue() == 4096L
                    || type.longValue() == 8192L
                    || type.longValue() == 16384L
                    || type.longValue() == 32768L
                    || type.longValue() == 65536L
                    || type.longValue() == 131072L
                    || type.longValue() == 16777216L
                    || type.longValue() == 33554432L
                    || type.longValue() == 134217728L
                    || type.longValue() == 268435456L
                    || type.longValue() == 536870912L
                    || type.longValue() == 1073741824L);
        }

        @Override
        public int getCount() {
            return mItems.length;
        }

        @Override
        public Object getItem(int position) {
            return mItems[position];
        }

        @Override
        public long getItemId(int position) {
            // The row id is the item's action. getConvertView compares it with the view tag to
            // decide whether a recycled row can be reused.
            return mItems[position].action;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because header rows report disabled through isEnabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return (mItems[position].action != 4194304);
        }

        /**
         * Inflates a new row only when no view is offered. It picks the header layout for 4194304
         * and tags the view with the action id.
         */
        private View createView(int position, View convertView,
                ViewGroup parent, Long itemId) {
            if (convertView == null) {
                if (itemId.longValue() == 4194304L) {
                    convertView = mInflater.inflate(R.layout.drawer_list_header, parent, false);
                } else {
                    convertView = mInflater.inflate(R.layout.drawer_list_item, parent, false);
                }
                convertView.setTag(itemId);
            }
            return convertView;
        }

        @Override
        public View getConvertView(final int position, View convertView,
                final ViewGroup parent) {
            Long itemId = getItemId(position);
            View view = createView(position, convertView, parent, itemId);
            // The tag is the action, not the layout type, so a recycled row from any other action
            // is re-inflated. For example, a row tagged 512 offered for 2097152 is thrown away.
            Long tag = (Long) view.getTag();
            if (!itemId.equals(tag))
                view = createView(position, null, parent, itemId);
            // Returns the drawer_item TextView rather than the inflated root, and casts it to
            // CheckedTextView, so both layouts must provide that id with that type.
            TextView textView = (TextView) view.findViewById(R.id.drawer_item);
            textView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            textView.setText(mItems[position].spinnerTitle);
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    mItems[position].drawable, null, null, null);
            if (!isChecked(itemId))
                ((CheckedTextView) textView).setChecked(false);
            return textView;
        }

        @Override
        public boolean isIndex(int position) {
            return (mItems[position].action == 4194304);
        }
    }

    @Override
    public void reloadAndSetStorage(int selectedStorage) {
        if (!mIsInitialized)
            initializeListAndData();
        if (mClusterAdapter == null) {
            Log.w(TAG, "mIsInitialized is null.");
        } else {
            mClusterAdapter.reload();
            mClusterAdapter.setSelectedAction(selectedStorage);
            mDrawerList.setItemChecked(mCurrentIndex, true);
        }
    }

    @Override
    public boolean isDrawerOpen() {
        // Before initialization this reports closed without touching the layout.
        return !mIsInitialized ? false : mDrawerLayout.isDrawerOpen(mDrawerList);
    }

    @Override
    public void openDrawer() {
        // Builds the list before opening so the drawer never opens empty.
        if (!mIsInitialized)
            initializeListAndData();
        mDrawerLayout.openDrawer(mDrawerList);
    }

    @Override
    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    public boolean isDrawerFocused() {
        return mDrawerList == null ? false : mDrawerList.isFocused();
    }

    @Override
    public void lockDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void unlockDrawer() {
        // Unlocking applies only when mCanShowDrawer is set. A drawer locked during a
        // non-ACTION_MAIN launch therefore stays locked.
        if (canShowDrawer()) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public boolean canShowDrawer() {
        return mCanShowDrawer;
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    @Override
    public void setDrawerIndicatorEnabled(boolean enable) {
        if (mDrawerToggle != null) {
            mDrawerToggle.setDrawerIndicatorEnabled(enable);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // Syncs the toggle indicator with the restored drawer state once the activity has finished
        // creating.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // After forwarding the new configuration to the toggle, this recomputes the list padding
        // and margin for the new bar sizes and layout direction.
        mDrawerToggle.onConfigurationChanged(config);
        updateListTopMargin();
    }

    @Override
    public boolean isDrawerSliding() {
        // True only strictly between closed (0) and fully open (1), compared exactly. For example,
        // 0.5 gives true, while 1.0 and the initial 0 give false.
        return Float.compare(mDrawerSlideOffset, 1) != 0
                && Float.compare(mDrawerSlideOffset, 0) != 0;
    }

    @Override
    public void onSplitModePrepared() {
        mIsSplitMode = true;
        updateListTopMargin();
    }

    @Override
    public void onSplitModeCanceled() {
        mIsSplitMode = false;
        updateListTopMargin();
    }

    @Override
    public void updateListTopMargin() {
        if (mDrawerList == null) {
            Log.d(TAG, "updateListTopMargin mDrawerList is null. ignore.");
            return;
        }
        boolean isR2L = LanguageHelper.getLanguageDirection() == 2;
        int topPadding = mIsSplitMode ? 0 : GalleryUtils
                .getRealStatusBarHeight(LGConfig.Feature.ENABLE_STATUS_BAR);
        mDrawerList.setPaddingRelative(isR2L ? ViewUtils.getNavigationWidth(mActivity, mIsSplitMode)
                : 0, topPadding, 0,
                ViewUtils.getNavigationHeight(mActivity, mIsSplitMode));

        // The cast requires mDrawerList to be a direct child of the DrawerLayout; otherwise it
        // throws ClassCastException.
        DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
        if (LGConfig.Feature.ALBUM_CLEAN_VIEW && !mActivity.getStateManager().isShowActionBar()) {
            lp.topMargin = 0;
        } else {
            lp.topMargin = GalleryActionBar.getRealHeight(mActivity.getAndroidContext());
        }

        mDrawerList.setLayoutParams(lp);
    }

    @Override
    public void startStorage(int storage) {
        AbstractActionItemProvider.StorageRunner sRunner = mStorageMap
                .get(storage);
        if (sRunner != null) {
            sRunner.startPage();
        }
    }

    /**
     * A null runner is skipped. The toggle is still synced afterwards so the indicator matches the
     * new page.
     */
    public void changeStorage(AbstractActionItemProvider.StorageRunner storageRunner) {
        if (storageRunner != null)
            storageRunner.startPage();

        if (mDrawerToggle != null)
            mDrawerToggle.syncState();
    }

    /**
     * Marks the action as selected in the visible list, then starts its page. Every item runner in
     * this class except the two PackageHelper launchers funnels through here.
     */
    private void startDefaultPage(int storageType) {
        setSelectedAction(storageType);
        GalleryDrawerUtils.startDefaultPage(mActivity, storageType);
    }

    /**
     * Assembles three groups (view types, content, services). Each non-empty group is preceded by
     * a header item with action 4194304 that is visible only if one of its items is visible. For
     * example, with OTG unmounted and every services item hidden, the services header is added but
     * hidden. An empty group adds no header.
     */
    @Override
    protected ActionItem[] initialize(Context context) {
        ArrayList<ActionItem> items = new ArrayList<ActionItem>();

        ArrayList<ActionItem> viewTypeItems = initializeViewType(context);
        if (!viewTypeItems.isEmpty()) {
            ActionItem item = new ActionItem(4194304, true, false,
                    R.string.sp_view_type_SHORT, R.string.sp_view_type_SHORT);
            item.visible = isExistVisibleItem(viewTypeItems);
            items.add(item);
            items.addAll(viewTypeItems);
        }

        ArrayList<ActionItem> contentItems = initializeContent(context);
        if (!contentItems.isEmpty()) {
            ActionItem item = new ActionItem(4194304, true, false,
                    R.string.sp_content_SHORT, R.string.sp_content_SHORT);
            item.visible = isExistVisibleItem(contentItems);
            items.add(item);
            items.addAll(contentItems);
        }

        ArrayList<ActionItem> services = initializeServices(context);
        if (!services.isEmpty()) {
            ActionItem item = new ActionItem(4194304, true, false,
                    R.string.sp_service_SHORT, R.string.sp_service_SHORT);
            item.visible = isExistVisibleItem(services);
            items.add(item);
            items.addAll(services);
        }
        return items.toArray(new ActionItem[0]);
    }

    private ArrayList<ActionItem> initializeViewType(Context context) {
        ArrayList<ActionItem> items = new ArrayList<ActionItem>();

        // The albums and all-files items are always added, and only the timeline item depends on a
        // feature flag. The all-files item has no icon.
        items.add(new ActionItem(512, true, false,
                R.string.albums, R.string.albums,
                context.getDrawable(R.drawable.drawer_albums_icon), 1,
                new StorageRunner() {
                    @Override
                    public void startPage() {
                        GalleryDrawerImpl.this.startDefaultPage(512);
                    };
                }));

        if (LGConfig.Feature.FEATURE_TIMESTAMP) {
            items.add(new ActionItem(524288, true, false,
                    R.string.sp_timeline_SHORT, R.string.sp_timeline_SHORT,
                    context.getDrawable(R.drawable.drawer_timeline_icon),
                    1, new StorageRunner() {
                        @Override
                        public void startPage() {
                            GalleryDrawerImpl.this.startDefaultPage(524288);
                        }
                    }));
        }

        items.add(new ActionItem(262144, true, false,
                R.string.sp_all_files_NORMAL, R.string.sp_all_files_NORMAL, null,
                1, new StorageRunner() {
                    @Override
                    public void startPage() {
                        GalleryDrawerImpl.this.startDefaultPage(262144);
                    }
                }));

        return items;
    }

    /**
     * The videos item is always added. The other content items depend on feature flags or the
     * operator value.
     */
    private ArrayList<ActionItem> initializeContent(Context context) {
        ArrayList<ActionItem> items = new ArrayList<ActionItem>();

        items.add(new ActionItem(2097152, true, false,
                R.string.sp_videos_NORMAL, R.string.sp_videos_NORMAL,
                context.getDrawable(R.drawable.drawer_videos_icon), 1,
                new StorageRunner() {
                    @Override
                    public void startPage() {
                        GalleryDrawerImpl.this.startDefaultPage(2097152);
                    }
                }));

        if (LGConfig.Feature.MEMORIES_ALBUM) {
            items.add(new ActionItem(67108864, true, false,
                    R.string.sp_style_memorizes, R.string.sp_style_memorizes,
                    context.getDrawable(R.drawable.drawer_memories_icon), 2,
                    new StorageRunner() {
                        @Override
                        public void startPage() {
                            GalleryDrawerImpl.this.startDefaultPage(67108864);
                        }
                    }));
        }

        if (LGConfig.Feature.FEATURE_COLLECTIONS) {
            items.add(new ActionItem(Integer.MIN_VALUE, true, false,
                    R.string.sp_camera_mode_SHORT, R.string.sp_camera_mode_SHORT,
                    context.getDrawable(R.drawable.drawer_collections_icon),
                    2, new StorageRunner() {
                        @Override
                        public void startPage() {
                            GalleryDrawerImpl.this.startDefaultPage(Integer.MIN_VALUE);
                        }
                    }));
        }

        // When the operator value is 9, this adds an item whose runner launches an external app
        // through PackageHelper. If no activity is found, it shows the enable-app dialog instead
        // of propagating the exception. Its visibility is refreshed later by updateMovieDiary.
        if (LGConfig.Operator.CURRENT == 9) {
            ActionItem item = new ActionItem(1073741824, true, false,
                    R.string.sp_movie_diary_SHORT, R.string.sp_movie_diary_SHORT,
                    context.getDrawable(R.drawable.drawer_movie_diary_icon),
                    1, new StorageRunner() {
                        @Override
                        public void startPage() {
                            try {
                                PackageHelper.runMovieDiaryForUplus(mActivity.getAndroidContext());
                            } catch (ActivityNotFoundException e) {
                                PackageHelper.showEnableAppDialogIfNeeded(mActivity.getActivity(),
                                        PackageHelper.PackageInfo.UPLUS_CAMERA.getPackageName());
                            }
                        };
                    });
            item.visible = PackageHelper.isMovieDiaryAvailable(mActivity.getAndroidContext());
            items.add(item);
        }
        return items;
    }

    private ArrayList<ActionItem> initializeServices(Context context) {
        // Refreshes the cloud and smart share flags first, since the blocks below decide from them
        // which items to add.
        syncCloud();
        ArrayList<ActionItem> items = new ArrayList<ActionItem>();

        ActionItem item = new ActionItem(8388608, true, false,
                R.string.sp_usb_storage_NORMAL, R.string.sp_usb_storage_NORMAL,
                context.getDrawable(R.drawable.drawer_usb_icon),
                3, new StorageRunner() {
                    @Override
                    public void startPage() {
                        GalleryDrawerImpl.this.startDefaultPage(8388608);
                    }
                });
        // The USB item is always added but is visible only while OTG storage is mounted.
        // onMediaActionReceived flips it on mount and unmount.
        item.visible = StorageStateManager.isOtgMounted(context);
        items.add(item);

        if (mIsSupportSmartShare) {
            items.add(new ActionItem(1024, true, false,
                    R.string.sp_nearby_device_SHORT, R.string.sp_nearby_device_SHORT,
                    context.getDrawable(R.drawable.drawer_nearby_devices_icon),
                    3, new StorageRunner() {
                        @Override
                        public void startPage() {
                            GalleryDrawerImpl.this.startDefaultPage(1024);
                        }
                    }));
        }

        if (LGConfig.Feature.DATA_STORAGE_MENU) {
            // Shares action 1073741824 with the operator-9 content item. Lookups by action, such
            // as setClusterItemVisibility, therefore reach whichever of the two comes first in
            // mClusterItems.
            ActionItem item1 = new ActionItem(1073741824, true, false,
                    R.string.sp_ausmartpass_SHORT, R.string.sp_ausmartpass_SHORT,
                    context.getDrawable(R.drawable.ic_drawer_ausmartpass),
                    3, new StorageRunner() {
                        @Override
                        public void startPage() {
                            try {
                                PackageHelper.runAuSmartPassForKddi(mActivity.getAndroidContext());
                            } catch (ActivityNotFoundException e) {
                                PackageHelper.showEnableAppDialogIfNeeded(mActivity.getActivity(),
                                        PackageHelper.PackageInfo.AU_SMART_PASS.getPackageName());
                            }
                        };
                    });
            item1.visible = PackageHelper.isAppExist(mActivity.getAndroidContext(),
                    PackageHelper.PackageInfo.AU_SMART_PASS);
            items.add(item1);
        }

        // All cloud items are added hidden. updateDropdownCloud later shows the ones with an
        // available account, and shows 4096 and 8192 by their own rules.
        if (mIsAvailableCloudHub) {
            // link only. invisible in drawer
            ActionItem item1 = new ActionItem(4096, true, false,
                    R.string.carriercloud, R.string.carriercloud,
                    null, 3,
                    new StorageRunner() {
                        @Override
                        public void startPage() {
                            GalleryDrawerImpl.this.startDefaultPage(4096);
                        }
                    });
            item1.visible = false;
            items.add(item1);

            ActionItem item2 = new ActionItem(8192, true, false,
                    R.string.sp_cloud_SHORT, R.string.sp_cloud_SHORT,
                    context.getDrawable(R.drawable.drawer_cloud_icon), 3,
                    new StorageRunner() {
                        @Override
                        public void startPage() {
                            GalleryDrawerImpl.this.startDefaultPage(8192);
                        }
                    });
            item2.visible = false;
            items.add(item2);

            ActionItem item3 = new ActionItem(33554432, true, false,
                    R.string.gdrive, R.string.gdrive,
                    null, 3,
                    new StorageRunner() {
                        @Override
                        public void startPage() {
                            GalleryDrawerImpl.this.startDefaultPage(33554432);
                        }
                    });
            item3.visible = false;
            items.add(item3);

            ActionItem item4 = new ActionItem(65536, true, false,
                    R.string.boxnet, R.string.boxnet,
                    null, 3,
                    new StorageRunner() {
                        @Override
                        public void startPage() {
                            GalleryDrawerImpl.this.startDefaultPage(65536);
                        }
                    });
            item4.visible = false;
            items.add(item4);

            ActionItem item5 = new ActionItem(536870912, true, false,
                    R.string.daumcloud, R.string.daumcloud,
                    null, 3,
                    new StorageRunner() {
                        @Override
                        public void startPage() {
                            GalleryDrawerImpl.this.startDefaultPage(536870912);
                        }
                    });
            item5.visible = false;
            items.add(item5);

            ActionItem item6 = new ActionItem(16384, true, false,
                    R.string.dropbox, R.string.dropbox,
                    null, 3,
                    new StorageRunner() {
                        @Override
                        public void startPage() {
                            GalleryDrawerImpl.this.startDefaultPage(16384);
                        }
                    });
            item6.visible = false;
            items.add(item6);

            ActionItem item7 = new ActionItem(131072, true, false,
                    R.string.lgcloud, R.string.lgcloud,
                    null, 3,
                    new StorageRunner() {
                        @Override
                        public void startPage() {
                            GalleryDrawerImpl.this.startDefaultPage(131072);
                        }
                    });
            item7.visible = false;
            items.add(item7);

            ActionItem item8 = new ActionItem(268435456, true, false,
                    R.string.ndrive, R.string.ndrive,
                    null, 3,
                    new StorageRunner() {
                        @Override
                        public void startPage() {
                            GalleryDrawerImpl.this.startDefaultPage(268435456);
                        }
                    });
            item8.visible = false;
            items.add(item8);

            ActionItem item9 = new ActionItem(16777216, true, false,
                    R.string.onedrive, R.string.onedrive,
                    null, 3,
                    new StorageRunner() {
                        @Override
                        public void startPage() {
                            GalleryDrawerImpl.this.startDefaultPage(16777216);
                        }
                    });
            item9.visible = false;
            items.add(item9);

            ActionItem item10 = new ActionItem(134217728, true, false,
                    R.string.sugarsync, R.string.sugarsync,
                    null, 3,
                    new StorageRunner() {
                        @Override
                        public void startPage() {
                            GalleryDrawerImpl.this.startDefaultPage(134217728);
                        }
                    });
            item10.visible = false;
            items.add(item10);
        }

        // The home cloud item is added hidden, and nothing in this class changes its visibility
        // directly.
        if (mIsHomeCloudEnabled) {
            ActionItem item1 = new ActionItem(32768, true, false,
                    R.string.homecloud, R.string.homecloud,
                    null, 3,
                    new StorageRunner() {
                        @Override
                        public void startPage() {
                            GalleryDrawerImpl.this.startDefaultPage(32768);
                        }
                    });
            item1.visible = false;
            items.add(item1);
        }

        return items;
    }

    /**
     * Reports whether any item in the given group list is visible. initialize uses it to set each
     * header's visibility.
     */
    private boolean isExistVisibleItem(ArrayList<ActionItem> actionItems) {
        for (ActionItem item : actionItems) {
            if (item.visible)
                return true;
        }

        return false;
    }

    /**
     * Checks mClusterItems for a visible item whose index field equals the given value. Every
     * services item uses index 3, and so do no items in the other groups.
     */
    private boolean isExistVisibleItem(int index) {
        for (ActionItem item : mClusterItems) {
            if (item.index == index && item.visible) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean setSelectedAction(int type) {
        return mClusterAdapter.setSelectedAction(type);
    }

    @Override
    public final void setClusterItemEnabled(int id, boolean enabled) {
        for (ActionItem item : mClusterItems) {
            if (item.action == id) {
                item.enabled = enabled;
                return;
            }
        }
    }

    @Override
    public final String getClusterByTypeString(Context context, int type) {
        for (ActionItem item : mClusterItems) {
            if (item.action == type) {
                return context.getString(item.clusterBy);
            }
        }

        return null;
    }

    @Override
    public final void setClusterItemVisibility(int id, boolean visible) {
        for (ActionItem item : mClusterItems) {
            if (item.action == id) {
                item.visible = visible;
                return;
            }
        }
    }

    /**
     * Returns false both for a hidden item and for an action that is not present.
     */
    public final boolean getClusterItemVisibility(int id) {
        for (ActionItem item : mClusterItems) {
            if (item.action == id) {
                return item.visible;
            }
        }

        return false;
    }

    @Override
    public final void setClusterItemTitle(int id, int title) {
        for (ActionItem item : mClusterItems) {
            if (item.action == id) {
                item.spinnerTitle = title;
                item.dialogTitle = title;
                item.clusterBy = title;
                return;
            }
        }
    }

    public final void setClusterItemIcon(int id, Drawable drawable) {
        for (ActionItem item : mClusterItems) {
            if (item.action == id) {
                item.drawable = drawable;
                return;
            }
        }
    }

    @Override
    public final void setSmartShareVisibility(boolean visiable) {
        setClusterItemVisibility(1024, visiable);
    }

    @Override
    public boolean initializeCloudAccounts() {
        return CloudAccountHelper.initializeAccounts(mActivity.getAndroidContext().getApplicationContext());
    }

    /**
     * Does anything only when the operator value is 9. It re-reads app availability and reloads,
     * so it needs mClusterAdapter to be set.
     */
    public void updateMovieDiary(Context context) {
        if (LGConfig.Operator.CURRENT == 9) {
            setClusterItemVisibility(1073741824,
                    PackageHelper.isMovieDiaryAvailable(context));
            mClusterAdapter.reload();
        }
    }

    @Override
    public final boolean updateDropdownCloud() {
        Context context = mActivity.getActivity();
        boolean update = false;
        boolean nextVisiable = false;
        Boolean nextVisibleCarrierCloud = null;
        boolean nextVisibleAddCloud = true;
        for (CloudAccountHelper.CloudAccount account : CloudAccountHelper.CloudAccount.values()) {
            nextVisiable = account.isAvailableAccount();
            if (nextVisiable) {
                nextVisibleAddCloud = false;
            }
            if (account.isCarrierCloud()) {
                if (LGConfig.Operator.CURRENT == account.mOperatorId
                        && nextVisibleCarrierCloud == null) {
                    nextVisibleCarrierCloud = nextVisiable;
                }
                continue;
            }
            int storageId = account.getCloudStorageId();
            boolean currnetVisibility = getClusterItemVisibility(storageId);
            if (currnetVisibility != nextVisiable) {
                setClusterItemVisibility(storageId, nextVisiable);
                setClusterItemIcon(storageId,
                        CloudAccountHelper.getCloudDrawerIcon(context, account.getAccountId()));
                update = true;
            }
        }

        boolean currnetVisibility = getClusterItemVisibility(4096);
        // The null check comes before the unboxing comparison to avoid a NullPointerException. If
        // no matching carrier account made the carrier item visible, the CloudApi support check
        // decides instead.
        if (nextVisibleCarrierCloud == null || nextVisibleCarrierCloud != true) {
            nextVisibleCarrierCloud = CloudApi.getInstance(context).IsSupportUplusBox();
        }
        // When the carrier item's visibility changes, its visibility, title and icon are all
        // updated together.
        if (currnetVisibility != nextVisibleCarrierCloud) {
            setClusterItemVisibility(4096, nextVisibleCarrierCloud);
            setClusterItemTitle(4096,
                    CloudUtil.getCarrierCloudTitleId());
            setClusterItemIcon(4096,
                    CloudUtil.getCarrierCloudIcon(context));
            update = true;
        }

        currnetVisibility = getClusterItemVisibility(8192);

        // The 8192 item follows nextVisibleAddCloud, so it shows only when no account is
        // available. It changes only while the cloud hub is available.
        if (CloudHubHelper.isAvailableCloudHub(context)
                && currnetVisibility != nextVisibleAddCloud) {
            setClusterItemVisibility(8192, nextVisibleAddCloud);
            update = true;
        }
        return update;
    }

    @Override
    public int getFirstCloudHubStorage() {

        for (CloudAccountHelper.CloudAccount account : CloudAccountHelper.CloudAccount.values()) {
            if (account.isAvailableAccount())
                return account.getCloudStorageId();
        }

        return 8192;
    }

    @Override
    public void onMediaActionReceived(String action) {
        if (CommonDefine.ACTION_OTG_UNMOUNT.equals(action)) {
            // The storage type is read before the reload so a USB page can be detected. If the
            // current page was USB, the page for action 512 is started after the item is hidden.
            int storageType = mActivity.getStorageType();
            setClusterItemVisibility(8388608, false);
            setClusterItemVisibility(4194304, isExistVisibleItem(3));
            reloadAndSetStorage(storageType);

            // Start default page if current page is usb.
            if (storageType == 8388608) {
                GalleryDrawerUtils.startDefaultPage(mActivity, 512);
            }
        } else if (CommonDefine.ACTION_OTG_MOUNT.equals(action)) {
            setClusterItemVisibility(8388608, true);
            setClusterItemVisibility(4194304, isExistVisibleItem(3));
            reloadAndSetStorage(mActivity.getStorageType());
        }
    }
}
