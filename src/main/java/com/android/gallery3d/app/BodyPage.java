package com.android.gallery3d.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.android.gallery3d.settings.GallerySettings;
import com.lge.gallery.R;
import com.lge.gallery.app.LoadingListener;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;
import com.lge.gallery.sys.ActivityHelper;
import com.lge.gallery.ui.ActionModeHandler;
import com.lge.gallery.ui.DataModel;
import com.lge.gallery.ui.GLView;
import com.lge.gallery.ui.MenuExecutor;
import com.lge.gallery.ui.NoMediaLayout;
import com.lge.gallery.ui.SelectionManager;
import com.lge.gallery.ui.SlotRectPositionProvider;
import com.lge.gallery.ui.SlotView;
import com.lge.gallery.ui.ViewProvider;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.TimestampConstants;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * What the album-set and album pages share: a body view of slot views over the set of
 * "media-path", taps and long taps on its slots, the selection mode with its action bar of
 * operations, the "no media" view, and the menu of the page.
 */
abstract class BodyPage extends ActivityState implements LoadingListener {
    protected static final String KEY_MEDIA_PATH = "media-path";
    protected static final String KEY_PARENT_MEDIA_PATH = "parent-media-path";
    /** The album picker's request codes (its "operate_mode"), as the photo page starts it. */
    private static final int REQUEST_COPY = 4196;
    private static final int REQUEST_MOVE = 8292;

    protected String mMediaPath;
    protected MediaSet mMediaSet;
    protected SelectionManager mSelectionManager;
    protected ActionModeHandler mActionModeHandler;
    protected MenuExecutor mMenuExecutor;
    protected CompositionView mBodyView;
    protected boolean mIsActive;
    /** The page picks for a caller (content for another app, an album to copy to). */
    protected boolean mIsPicking;

    private NoMediaLayout mNoMediaLayout;
    private boolean mLoadingFinished;

    protected final GLView mRootPane = new GLView() {
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            CompositionView body = mBodyView;
            if (body != null) {
                body.layout(0, 0, right - left, bottom - top);
            }
        }
    };

    /**
     * Sets up the selection of items (false) or of sets (true) of this page.
     */
    protected void initializeSelection(boolean isAlbumSet) {
        mSelectionManager = new SelectionManager(mActivity, isAlbumSet);
        mSelectionManager.setSelectionListener(mSelectionListener);
        mSelectionManager.setSourceMediaSet(mMediaSet);
        mActionModeHandler = new ActionModeHandler(mActivity, mSelectionManager);
        mActionModeHandler.setActionModeListener(mActionModeListener);
        mMenuExecutor = new MenuExecutor(mActivity, mSelectionManager);
    }

    /**
     * Shows the body of slot views, which gets the taps of this page.
     */
    protected void setBodyView(CompositionView bodyView) {
        mBodyView = bodyView;
        bodyView.setTouchListener(mSlotListener);
        mRootPane.addComponent(bodyView);
    }

    /**
     * Shows the set of the data's "media-path": its data adapter, view provider and body.
     */
    protected abstract void initializeData(Bundle data);

    protected abstract ViewProvider getViewProvider();

    /**
     * A kept page started again: a new set replaces the one shown.
     */
    @Override
    protected void onNewData(Bundle data) {
        super.onNewData(data);
        String path = data.getString(KEY_MEDIA_PATH);
        if (path != null && !path.equals(mMediaPath)) {
            releaseData();
            initializeData(data);
        }
    }

    protected void releaseData() {
        mSelectionManager.finishSelectionMode();
        mRootPane.removeComponent(mBodyView);
        mBodyView.destroy();
    }

    /**
     * Scrolls a timeline level to the slot the previous level showed ("time-hint-index" at
     * "time-hint-offset"), once the slots have loaded.
     */
    protected void updateHintIndex(Bundle data) {
        int index = data.getInt(TimestampConstants.KEY_TIME_HINT_INDEX, -1);
        ViewProvider provider = getViewProvider();
        if (index < 0 || provider == null) {
            return;
        }
        provider.setHintIndex(index, data.getInt(TimestampConstants.KEY_TIME_HINT_OFFSET, 0),
                data.getBoolean(TimestampConstants.KEY_TIME_HINT_FOCUS_TO_CENTER_Y, true),
                false);
    }

    /**
     * The title of the page in the action bar: what a picker asks for, the storage type on the
     * bottom page, otherwise the name of the set.
     */
    private String getTitle() {
        Context context = mActivity.getAndroidContext();
        if (mIsPicking) {
            return context.getString(R.string.sp_select_NORMAL);
        }
        GalleryActionBar actionBar = mActivity.getGalleryActionBar();
        if (mActivity.getStateManager().getStateCount() <= 1 && actionBar != null) {
            return context.getString(
                    actionBar.getTitleIdByStorageType(mActivity.getStorageType()));
        }
        return mMediaSet.getName();
    }

    protected abstract void onSingleTapUp(SlotRectPositionProvider provider, DataModel model,
            int index);

    /**
     * The timeline level was changed by the format button or a pinch: the page of that level
     * replaces this one, scrolled to where the pinch was.
     */
    private void onDateFormatChanged(TimestampConstants.DateFormat format, int hintIndex) {
        Bundle hint = mBodyView.getTimestampBundleDataByPinch();
        if (hint == null) {
            hint = new Bundle();
            hint.putInt(TimestampConstants.KEY_TIME_HINT_INDEX, hintIndex);
        }
        switchTimestampLevel(format, hint);
    }

    /**
     * Shows the timeline at another level (year, month or day), which is remembered.
     */
    protected void switchTimestampLevel(TimestampConstants.DateFormat format, Bundle hint) {
        Activity activity = mActivity.getActivity();
        TimestampConstants.saveTimestampFormat(activity, format);
        if (mActivity.getStorageType() != 524288) {
            mActivity.setStorageType(524288);
        }
        hint.putString(KEY_MEDIA_PATH, TimestampConstants.getTimestampPath(format));
        mActivity.getStateManager().switchState(this, TimestampConstants.getStateClass(format),
                hint);
    }

    /**
     * Adds the operations on the selection to the action bar of the selection mode.
     */
    protected abstract void onCreateSelectionMenu(Menu menu);

    /**
     * A long tap starts the selection mode with the item or set tapped.
     */
    protected void onLongTap(DataModel model, int index) {
        MediaObject object = model.getMediaObject(index);
        if (object != null) {
            mSelectionManager.toggle(object.getPath());
            mRootPane.invalidate();
        }
    }

    private final SlotView.Listener mSlotListener = new SlotView.SimpleListener() {
        @Override
        public void onDown(SlotRectPositionProvider provider, DataModel model, int index) {
            MediaObject object = model.getMediaObject(index);
            mSelectionManager.setPressedPath(object == null ? null : object.getPath());
            mRootPane.invalidate();
        }

        @Override
        public void onUp() {
            mSelectionManager.setPressedPath(null);
            mRootPane.invalidate();
        }

        @Override
        public void onSingleTapUp(SlotRectPositionProvider provider, DataModel model,
                int index) {
            if (mIsActive) {
                BodyPage.this.onSingleTapUp(provider, model, index);
            }
        }

        @Override
        public void onLongTap(SlotRectPositionProvider provider, DataModel model, int index) {
            if (mIsActive) {
                BodyPage.this.onLongTap(model, index);
            }
        }

        @Override
        public MediaObject getMediaObject(SlotRectPositionProvider provider, DataModel model,
                int index) {
            return model.getMediaObject(index);
        }

        @Override
        public void onDateFormatChanged(TimestampConstants.DateFormat format, int hintIndex) {
            if (mIsActive) {
                BodyPage.this.onDateFormatChanged(format, hintIndex);
            }
        }

        @Override
        public int getStartOffset() {
            return mBodyView.getStartOffset();
        }
    };

    private final SelectionManager.SelectionListener mSelectionListener =
            new SelectionManager.SelectionListener() {
        @Override
        public void onSelectionModeChange(int mode) {
            switch (mode) {
                case SelectionManager.ENTER_SELECTION_MODE:
                    mActionModeHandler.startActionMode();
                    break;
                case SelectionManager.LEAVE_SELECTION_MODE:
                    mActionModeHandler.finishActionMode();
                    GalleryActionBar actionBar = mActivity.getGalleryActionBar();
                    if (actionBar != null) {
                        actionBar.clearSelectionModeTitle();
                    }
                    onLeaveSelectionMode();
                    break;
                default:
                    updateSelectionTitle();
                    break;
            }
            mBodyView.onSelectionModeChange(mode);
            mRootPane.invalidate();
        }

        @Override
        public void onSelectionChange(Path path, boolean selected) {
            updateSelectionTitle();
            mRootPane.invalidate();
        }

        @Override
        public void onAllItemSelected(boolean isAllSelected,
                HashSet<SelectionManager.SelectionError> errors) {
            updateSelectionTitle();
            mRootPane.invalidate();
        }

        @Override
        public void onSelectionFailed(int category, int errorCode, Path path) {
        }

        @Override
        public void onDirectSelectionMode() {
        }
    };

    private void updateSelectionTitle() {
        mActionModeHandler.updateSelectionMenu();
        GalleryActionBar actionBar = mActivity.getGalleryActionBar();
        if (actionBar != null && mSelectionManager.inSelectionMode()) {
            int total = mBodyView.size();
            actionBar.setSelectionModeTitle(mSelectionManager.getSelectedCount(), total);
        }
    }

    private final ActionModeHandler.ActionModeListener mActionModeListener =
            new ActionModeHandler.ActionModeListener() {
        @Override
        public void onCreateActionModeMenu(ActionMode mode, Menu menu) {
            menu.add(Menu.NONE, R.id.option_item_select_all, Menu.NONE, R.string.select_all);
            onCreateSelectionMenu(menu);
        }

        @Override
        public boolean onActionItemClicked(MenuItem item) {
            if (item.getItemId() == R.id.option_item_select_all) {
                mSelectionManager.selectAll();
                return true;
            }
            // Operations of the page itself come first ("done" of a pick...).
            if (onItemSelected(item)) {
                return true;
            }
            if (mSelectionManager.getSelectedCount() == 0) {
                return true;
            }
            mMenuExecutor.onMenuClicked(item, new MenuExecutor.ProgressListener() {
                @Override
                public void onProgressUpdate(int index) {
                }

                @Override
                public void onProgressComplete(int result) {
                    mSelectionManager.finishSelectionMode();
                }
            });
            return true;
        }

        @Override
        public void onDestroyActionMode() {
            mSelectionManager.finishSelectionMode();
        }
    };

    @Override
    public void onLoadingStarted() {
        mLoadingFinished = false;
    }

    /**
     * An empty set shows the "no media" view once it has loaded.
     */
    @Override
    public void onLoadingFinished() {
        mLoadingFinished = true;
        updateNoMedia();
    }

    private void updateNoMedia() {
        if (!mIsActive || !mLoadingFinished) {
            return;
        }
        boolean isEmpty = mBodyView.isEmpty();
        if (isEmpty) {
            if (mNoMediaLayout == null) {
                mNoMediaLayout = new NoMediaLayout(mActivity, mSplitManager);
            }
            mNoMediaLayout.showCommnadButton(mActivity.getStorageType(), 1, false);
        } else if (mNoMediaLayout != null) {
            mNoMediaLayout.hideCommandButton();
        }
        mBodyView.updateNoMedia(isEmpty);
        mBodyView.loadingFinished(false);
    }

    @Override
    protected void onResume() {
        mIsActive = true;
        setContentPane(mRootPane);
        GalleryActionBar actionBar = mActivity.getGalleryActionBar();
        if (actionBar != null) {
            actionBar.updateTitleBar();
            actionBar.setTitle(getTitle());
        }
        mBodyView.resume();
        updateNoMedia();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsActive = false;
        mBodyView.pause();
        mMenuExecutor.pause();
        if (mNoMediaLayout != null) {
            mNoMediaLayout.hideCommandButton();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseData();
        if (mNoMediaLayout != null) {
            mNoMediaLayout.destroyCommandButton();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        ViewProvider provider = getViewProvider();
        if (provider != null) {
            provider.requestLayout(config.orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
        mBodyView.setOrientationChanged();
    }

    @Override
    protected void onBackPressed() {
        if (mSelectionManager.inSelectionMode()) {
            mSelectionManager.finishSelectionMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                mBodyView.onKeyPadDown(keyCode, mActivity.getStateManager().isShowActionBar());
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        mBodyView.onKeyPadUp(keyCode);
        return false;
    }

    /**
     * The menu every album and album-set page has: the camera and the settings.
     */
    @Override
    protected boolean onCreateActionBar(Menu menu) {
        if (GalleryUtils.isCameraAvailable(mActivity.getAndroidContext())) {
            menu.add(Menu.NONE, R.id.action_camera, Menu.NONE, R.string.sp_camera_NORMAL);
        }
        menu.add(Menu.NONE, R.id.action_settings, Menu.NONE, R.string.settings);
        return true;
    }

    @Override
    protected boolean onItemSelected(MenuItem item) {
        Activity activity = mActivity.getActivity();
        switch (item.getItemId()) {
            case R.id.action_camera:
                GalleryUtils.switchToCamera(activity);
                return true;
            case R.id.action_settings:
                ActivityHelper.checkNstartActivity(activity,
                        new Intent(activity, GallerySettings.class));
                return true;
            case R.id.action_copy:
                startAlbumPicker(REQUEST_COPY);
                return true;
            case R.id.action_move:
                startAlbumPicker(REQUEST_MOVE);
                return true;
            default:
                return false;
        }
    }

    /**
     * Copy and move open the album picker over the files of the selection (the items of the
     * selected albums), as the photo page does for its item; the picker copies or moves them
     * into the album tapped.
     */
    private void startAlbumPicker(int mode) {
        ArrayList<SelectionManager.FileEntry> entries =
                mSelectionManager.getSelectedFileEntries(true);
        if (entries.isEmpty()) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<Uri>();
        ArrayList<String> paths = new ArrayList<String>();
        for (SelectionManager.FileEntry entry : entries) {
            uris.add(entry.mUri);
            paths.add(entry.mFilePath);
        }
        Bundle data = new Bundle();
        data.putBoolean("select_album", true);
        data.putInt("operate_mode", mode);
        data.putSerializable("list_uris", uris);
        data.putSerializable("list_strs", paths);
        data.putString(KEY_MEDIA_PATH, mActivity.getDataManager().getTopSetPath(7));
        mActivity.getStateManager().startStateForResult(AlbumSetPage.class, mode, data);
    }

    @Override
    protected void onStateResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_COPY || requestCode == REQUEST_MOVE) {
            mSelectionManager.finishSelectionMode();
        }
    }

    /**
     * The data of a page started from this one: the set path and this page's set as its parent.
     */
    protected Bundle newChildData(Path path) {
        Bundle data = new Bundle();
        data.putString(KEY_MEDIA_PATH, path.toString());
        data.putString(KEY_PARENT_MEDIA_PATH, mMediaPath);
        putLockedViewKeys(data);
        return data;
    }

    /**
     * A page of locked files hands on that it may show them: the photo page of a locked set
     * closes without it.
     */
    protected void putLockedViewKeys(Bundle data) {
        if (mData.getBoolean(PhotoPage.KEY_LOCKED_VIEW)) {
            data.putBoolean(PhotoPage.KEY_LOCKED_VIEW, true);
            data.putBoolean(PhotoPage.KEY_ALLOW_LOCKED_VIEW,
                    mData.getBoolean(PhotoPage.KEY_ALLOW_LOCKED_VIEW));
        }
    }

    /**
     * Messages for every page: TalkBack's touch exploration turned on or off, the secret mode
     * setting changed (which files may show), the clean view button of the navigation bar.
     */
    @Override
    protected void onReceive(String action) {
        if ("touch_exploration_state_changed".equals(action)) {
            mBodyView.updateTouchExplorationState();
        } else if ("setting_db_changed".equals(action)) {
            mMediaSet.notifyContentChanged();
        } else if ("com.android.gallery3d.actionbar".equals(action) && mIsActive) {
            ActionBar actionBar = mActivity.getActivity().getActionBar();
            if (actionBar != null) {
                boolean clean = actionBar.isShowing();
                if (clean) {
                    actionBar.hide();
                } else {
                    actionBar.show();
                }
                mBodyView.setCleanView(clean);
            }
        }
    }

    /**
     * Called when the selection mode ends.
     */
    protected void onLeaveSelectionMode() {
    }
}
