/*
 * Shows the sets under one media path and turns each tap into one of four outcomes: opening an
 * album, opening a nested set page, toggling a selection, or copying or moving handed-over files
 * into the album tapped. onCreate reads the picking and show/hide flags before initializeData
 * runs, because createBodyView and the tap handlers branch on them. initializeData builds the data
 * adapter, then the body with its view provider, and gives the adapter to the provider or, when
 * there is none, to the body. New album, rename, copy and move all run through one
 * FileManagerServerAdapter, made lazily together with the handler that brings completion callbacks
 * back, so the lifecycle hooks check it for null. Hiding saves a list of directories and then
 * notifies the media store URIs so that loaded sets list again.
 */
package com.android.gallery3d.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;

import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.app.AlbumSetDataAdapter;
import com.lge.gallery.app.AlbumSetViewProvider;
import com.lge.gallery.app.CameraViewProvider;
import com.lge.gallery.app.CollectionsSetViewProvider;
import com.lge.gallery.app.MemoriesAlbumSetViewProvider;
import com.lge.gallery.app.NormalAlbumSetViewProvider;
import com.lge.gallery.app.OperationManager;
import com.lge.gallery.app.VideoSetViewProvider;
import com.lge.gallery.contentmanager.DataStateAdapter;
import com.lge.gallery.contentmanager.FileManagerBase;
import com.lge.gallery.contentmanager.FileManagerFactory;
import com.lge.gallery.contentmanager.FileManagerServerAdapter;
import com.lge.gallery.contentmanager.FileOperationCompleteListener;
import com.lge.gallery.contentmanager.NewFolderManager;
import com.lge.gallery.contentmanager.UiStateAdapter;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.MemoriesMergeAlbum;
import com.lge.gallery.data.Path;
import com.lge.gallery.data.PreferredAlbumManager;
import com.lge.gallery.ui.DataModel;
import com.lge.gallery.ui.SlotRectPositionProvider;
import com.lge.gallery.ui.SynchronizedHandler;
import com.lge.gallery.ui.ViewProvider;
import com.lge.gallery.util.AllFolderManager;
import com.lge.gallery.util.ShowHideModeManager;
import com.lge.gallery.util.ViewUtils;
import com.lge.gallery.util.TimestampConstants;

import java.util.ArrayList;

/**
 * The sets of a storage type (albums, videos, camera-mode collections, memories, USB, nearby
 * devices, clouds) or of a set that holds sets. A tap opens a set: an album in AlbumPage, a set
 * of sets in another AlbumSetPage. Started for a copy or move ("select_album"), a tap copies or
 * moves the given files into the album tapped.
 */
public class AlbumSetPage extends BodyPage {
    /**
     * Cache size given to every AlbumSetDataAdapter this page creates, including through
     * subclasses that override createDataAdapter.
     */
    protected static final int DATA_CACHE_SIZE = 256;

    /**
     * These key strings must match the literals that BodyPage.startAlbumPicker writes
     * ("select_album", "operate_mode", "list_uris", "list_strs"), or a picker opens with no flag
     * and no files.
     */
    private static final String KEY_SELECT_ALBUM = "select_album";
    private static final String KEY_DRAWER_SELECTED = "drawer_selected";
    /** The page lists every album, the hidden ones selected, to choose those to hide. */
    private static final String KEY_SHOW_HIDE = "show-hide";
    private static final String KEY_OPERATE_MODE = "operate_mode";
    private static final String KEY_LIST_URIS = "list_uris";
    private static final String KEY_LIST_STRS = "list_strs";
    private static final String KEY_OPERATION_FINISHED = "operation_finished";
    /**
     * Equals BodyPage.REQUEST_MOVE, which startAlbumPicker stores as "operate_mode". Any other
     * value, the copy code included, leads to a copy.
     */
    private static final int OPERATE_MODE_MOVE = 8292;
    /** Bits of "operation_finished": the operation ran to its end, and changed files. */
    private static final int OPERATION_DONE = 1;
    /**
     * The bits are ORed together: an operation without error that changed files reports 3, one
     * that failed after changing files reports 2.
     */
    private static final int OPERATION_CHANGED = 2;

    protected AlbumSetDataAdapter mDataAdapter;
    /**
     * Left null for a MemoriesMergeAlbum set, whose body lays itself out, so every use checks for
     * null first.
     */
    protected AlbumSetViewProvider mViewProvider;
    /**
     * Both stay null until getFileAdapter first runs, and it creates them together.
     */
    private FileManagerServerAdapter mFileAdapter;
    private Handler mHandler;
    private boolean mIsShowHide;
    /**
     * Makes selectHiddenAlbums run once, even though onLoadingFinished fires again on each reload.
     */
    private boolean mHiddenSelected;

    @Override
    protected void onCreate(Bundle data, Bundle storedState) {
        super.onCreate(data, storedState);
        // Must be set before initializeData, because createBodyView picks the camera provider only
        // when this page is not picking.
        mIsPicking = data.getBoolean(KEY_SELECT_ALBUM, false);
        mIsShowHide = data.getBoolean(KEY_SHOW_HIDE, false);
        initializeData(data);
        if (data.getBoolean(KEY_DRAWER_SELECTED)) {
            // Comes after initializeData so that mMediaSet has been resolved.
            mMediaSet.onDrawerSelected();
        }
    }

    @Override
    protected void initializeData(Bundle data) {
        mMediaPath = data.getString(KEY_MEDIA_PATH);
        mMediaSet = mActivity.getDataManager().getMediaSet(mMediaPath);
        // Selection is of sets; it needs mMediaSet already set, since initializeSelection passes
        // it as the source set.
        initializeSelection(true);
        mDataAdapter = createDataAdapter();
        // Registers this page for loading callbacks, so onLoadingFinished below runs once the sets
        // have loaded.
        mDataAdapter.setLoadingListener(this);
        setBodyView(createBodyView());
        mBodyView.addQuickScrollBar(false, 0, false);
        // Exactly one of provider and body takes the adapter: the memories body has no provider
        // and gets it directly.
        if (mViewProvider != null) {
            mViewProvider.setModel(mDataAdapter);
        } else {
            mBodyView.setModel(mDataAdapter);
        }
    }

    protected AlbumSetDataAdapter createDataAdapter() {
        return new AlbumSetDataAdapter(mActivity, mMediaSet, DATA_CACHE_SIZE);
    }

    /**
     * The body and view provider that show the sets of this page's storage type.
     */
    protected CompositionView createBodyView() {
        if (mMediaSet instanceof MemoriesMergeAlbum) {
            // One memory: its highlight and its days, laid out by the body itself.
            mViewProvider = null;
            return new MemoriesAlbumBodyView(mActivity, mSelectionManager, mActionModeHandler,
                    TimestampConstants.DateFormat.DAY, 0, mMediaSet);
        }
        AlbumSetBodyView body;
        switch (mActivity.getStorageType()) {
            // Each branch sets both body and mViewProvider, so generateViews and requestLayout
            // below always get a non-null provider.
            case 2097152:
                body = new VideoAlbumSetBodyView(mActivity, mSelectionManager,
                        mActionModeHandler);
                mViewProvider = new VideoSetViewProvider(mActivity);
                break;
            case Integer.MIN_VALUE:
                body = new AlbumSetBodyView(mActivity, mSelectionManager, mActionModeHandler);
                mViewProvider = new CollectionsSetViewProvider(mActivity);
                break;
            case 67108864:
                body = new AlbumSetBodyView(mActivity, mSelectionManager, mActionModeHandler);
                mViewProvider = new MemoriesAlbumSetViewProvider(mActivity);
                break;
            default:
                // A picker, or any non-local prefix, falls to NormalAlbumSetViewProvider, so no
                // camera strip appears while choosing a destination album.
                body = new AlbumSetBodyView(mActivity, mSelectionManager, mActionModeHandler);
                // The camera album heads the albums of the device.
                mViewProvider = "local".equals(mMediaSet.getPath().getPrefix()) && !mIsPicking
                        ? new CameraViewProvider(mActivity)
                        : new NormalAlbumSetViewProvider(mActivity);
                break;
        }
        // Views are generated first and then laid out for the current orientation;
        // BodyPage.onConfigurationChanged repeats the layout on rotation.
        body.generateViews(mViewProvider);
        mViewProvider.requestLayout(ViewUtils.isLandscape(mActivity.getActivity()));
        return body;
    }

    @Override
    protected void onSingleTapUp(SlotRectPositionProvider provider, DataModel model, int index) {
        // May be null for an empty slot; the instanceof checks then reject it and the tap is
        // ignored.
        MediaObject object = model.getMediaObject(index);
        // An item tapped during a pick or in selection mode falls through, and since it is not a
        // MediaSet the tap does nothing.
        if (object instanceof MediaItem && !mIsPicking && !mSelectionManager.inSelectionMode()) {
            // An item shown among the sets (a recently played video) opens in its album.
            pickItem((MediaItem) object);
            return;
        }
        if (!(object instanceof MediaSet)) {
            return;
        }
        // Selection mode takes precedence over picking, and picking over opening.
        if (mSelectionManager.inSelectionMode()) {
            mSelectionManager.toggle(object.getPath());
            mRootPane.invalidate();
            // The whole current selection becomes the hide list, so deselecting an album shows it
            // again.
            if (mIsShowHide) {
                // Each album tapped is hidden or shown at once (none selected shows all).
                saveHideList(getSelectedDirectories());
            }
        } else if (mIsPicking) {
            copyOrMoveTo((MediaSet) object);
        } else {
            pickAlbum((MediaSet) object);
        }
    }

    @Override
    protected void onLongTap(DataModel model, int index) {
        // A picker never starts selection mode from a long tap.
        if (!mIsPicking) {
            super.onLongTap(model, index);
        }
    }

    /**
     * Opens a set: an album shows its items, a set of sets (a memory, a folder of a cloud or
     * a device) its sets.
     */
    private void pickAlbum(MediaSet set) {
        Bundle data = newChildData(set.getPath());
        // A set with no sub-sets opens in AlbumPage even when it is not a leaf. A
        // MemoriesMergeAlbum always opens another AlbumSetPage, where createBodyView gives it the
        // memories body.
        boolean showItems = set.isLeafAlbum() || set.getSubMediaSetCount() == 0;
        if (showItems && !(set instanceof MemoriesMergeAlbum)) {
            mActivity.getStateManager().startState(AlbumPage.class, data);
        } else {
            mActivity.getStateManager().startState(AlbumSetPage.class, data);
        }
    }

    private void pickItem(MediaItem item) {
        // An item with no default set is ignored.
        Path setPath = mActivity.getDataManager().getDefaultSetOf(item.getPath());
        if (setPath == null) {
            return;
        }
        Bundle data = new Bundle();
        data.putString(PhotoPage.KEY_MEDIA_SET_PATH, setPath.toString());
        data.putString(PhotoPage.KEY_MEDIA_ITEM_PATH, item.getPath().toString());
        mActivity.getStateManager().startState(PhotoPage.class, data);
    }

    /**
     * Copies or moves the files the photo page handed over into the album, then returns to it
     * with the outcome.
     */
    @SuppressWarnings("unchecked")
    private void copyOrMoveTo(MediaSet album) {
        String directory = album.getDirectory();
        // These lists are put by startAlbumPicker. Their URIs and paths are paired by position.
        ArrayList<Uri> uris = (ArrayList<Uri>) mData.getSerializable(KEY_LIST_URIS);
        ArrayList<String> paths = (ArrayList<String>) mData.getSerializable(KEY_LIST_STRS);
        // A set with no directory, or a pick with no files, leaves the page open and ignores the
        // tap.
        if (directory == null || uris == null || paths == null || uris.isEmpty()) {
            return;
        }
        Activity activity = mActivity.getActivity();
        // For example, 8292 gives MODE_MOVE, and BodyPage's copy code 4196 gives MODE_COPY.
        int mode = mData.getInt(KEY_OPERATE_MODE) == OPERATE_MODE_MOVE
                ? FileManagerFactory.MODE_MOVE : FileManagerFactory.MODE_COPY;
        FileManagerBase manager = FileManagerFactory.getManager(mode, activity,
                new UiStateAdapter(mActivity.getGLRoot()), new DataStateAdapter(DataManager.LOCK),
                new FileOperationCompleteListener() {
                    @Override
                    public void FileOperationCompleted(boolean isChanged, int errorCode,
                            int duplicateFileCount) {
                        // For example, errorCode equal to ERROR_NONE with isChanged true gives
                        // OPERATION_DONE | OPERATION_CHANGED = 3.
                        final int finished = (errorCode == ERROR_NONE ? OPERATION_DONE : 0)
                                | (isChanged ? OPERATION_CHANGED : 0);
                        // Told on the worker thread: the page leaves on the main thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The page may have been destroyed while the files were being
                                // copied; then no result is set and no state is finished.
                                if (isDestroyed()) {
                                    return;
                                }
                                // The starter receives this in onStateResult under the request
                                // code it used; BodyPage ends its selection mode there.
                                setStateResult(Activity.RESULT_OK, new Intent()
                                        .putExtra(KEY_OPERATION_FINISHED, finished));
                                mActivity.getStateManager().finishState(AlbumSetPage.this);
                            }
                        });
                    }
                });
        // This call also creates mHandler, so it has to run before doOperation, whose completion
        // posts to mHandler.
        getFileAdapter().addFileOperation(manager);
        manager.doOperation(uris.toArray(new Uri[0]), paths.toArray(new String[0]), directory,
                false);
    }

    /**
     * The work the activity puts off while the albums load (receivers, caching, update check)
     * runs once they have loaded.
     */
    @Override
    public void onLoadingFinished() {
        super.onLoadingFinished();
        OperationManager.getInstance().submit();
        // Only the show/hide page preselects, and only on its first load, so later reloads do not
        // undo the user's toggles.
        if (mIsShowHide && !mHiddenSelected) {
            mHiddenSelected = true;
            selectHiddenAlbums();
        }
    }

    /**
     * Operations on the selected albums: delete, copy and move their files, and where the
     * features are on, rename (one album), hide, set as preferred.
     */
    @Override
    protected void onCreateSelectionMenu(Menu menu) {
        // BodyPage has already added "select all"; the show/hide page adds nothing but "done".
        if (mIsShowHide) {
            menu.add(Menu.NONE, R.id.action_fileop_confirm, Menu.NONE, R.string.done);
            return;
        }
        menu.add(Menu.NONE, R.id.action_delete, Menu.NONE, R.string.delete);
        menu.add(Menu.NONE, R.id.action_copy, Menu.NONE, R.string.copy);
        menu.add(Menu.NONE, R.id.action_move, Menu.NONE, R.string.move);
        if (LGConfig.Feature.RENAME_ALBUM) {
            menu.add(Menu.NONE, R.id.action_rename, Menu.NONE, R.string.sp_rename_SHORT);
        }
        if (LGConfig.Feature.FEATURE_SHOW_HIDE) {
            menu.add(Menu.NONE, R.id.action_hide, Menu.NONE, R.string.hide);
        }
        if (LGConfig.Feature.PREFERRED_ALBUM) {
            menu.add(Menu.NONE, R.id.action_set_preferred_album, Menu.NONE,
                    R.string.set_preferred_album);
        }
    }

    @Override
    protected boolean onCreateActionBar(Menu menu) {
        // A picker gets no action bar items at all, not even camera and settings from BodyPage.
        if (mIsPicking) {
            return true;
        }
        // New album and show/hide are offered only on local sets, and not inside the show/hide
        // page itself.
        if ("local".equals(mMediaSet.getPath().getPrefix()) && !mIsShowHide) {
            menu.add(Menu.NONE, R.id.action_newFolder, Menu.NONE, R.string.sp_new_album_SHORT);
            if (LGConfig.Feature.FEATURE_SHOW_HIDE) {
                menu.add(Menu.NONE, R.id.action_show_hide, Menu.NONE,
                        R.string.sp_select_albums_to_hide_SHORT);
            }
        }
        return super.onCreateActionBar(menu);
    }

    @Override
    protected boolean onItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_newFolder:
                runFileOperation(null);
                return true;
            case R.id.action_rename:
                renameAlbum();
                return true;
            case R.id.action_hide:
                hideAlbums();
                return true;
            case R.id.action_show_hide: {
                // Opens the hide set of the same prefix: for prefix "local" the path is
                // "/local/hide".
                Bundle data = newChildData(Path.fromString(
                        "/" + mMediaSet.getPath().getPrefix() + "/hide"));
                data.putBoolean(KEY_SHOW_HIDE, true);
                mActivity.getStateManager().startState(AlbumSetPage.class, data);
                return true;
            }
            case R.id.action_fileop_confirm:
                // Saves the selection as the whole hide list and closes; outside the show/hide
                // page the item does nothing but is still consumed.
                if (mIsShowHide) {
                    saveHideList(getSelectedDirectories());
                    mActivity.getStateManager().finishState(this);
                }
                return true;
            case R.id.action_set_preferred_album:
                setPreferredAlbums();
                return true;
            default:
                return super.onItemSelected(item);
        }
    }

    /**
     * The one album selected gets the name the user types (its directory is renamed).
     */
    private void renameAlbum() {
        ArrayList<String> directories = getSelectedDirectories();
        // Counts directories, not selected sets: sets without a directory are dropped first, so
        // one album with a directory plus one without still renames.
        if (directories.size() != 1) {
            return;
        }
        runFileOperation(directories.get(0));
    }

    /**
     * The directories of the selected albums join the hidden ones: the albums leave the lists.
     */
    private void hideAlbums() {
        ShowHideModeManager manager = ShowHideModeManager.getInstance(
                mActivity.getAndroidContext());
        // Copies the saved list so it is extended, not replaced. isHiddenPath keeps a directory
        // that is already hidden from being added again.
        ArrayList<String> hideList = new ArrayList<String>(manager.getHideList());
        for (String directory : getSelectedDirectories()) {
            if (!manager.isHiddenPath(directory)) {
                hideList.add(directory);
            }
        }
        saveHideList(hideList);
        mSelectionManager.finishSelectionMode();
    }

    /**
     * The show/hide page starts with the albums hidden so far selected.
     */
    private void selectHiddenAlbums() {
        ShowHideModeManager manager = ShowHideModeManager.getInstance(
                mActivity.getAndroidContext());
        // The mode is set before the toggles; sub-sets that come back null are skipped.
        mSelectionManager.setSelectionMode(R.id.action_show_hide);
        for (int i = 0, n = mMediaSet.getSubMediaSetCount(); i < n; i++) {
            MediaSet set = mMediaSet.getSubMediaSet(i);
            if (set != null && manager.isHiddenPath(set.getDirectory())) {
                mSelectionManager.toggle(set.getPath());
            }
        }
    }

    private void saveHideList(ArrayList<String> hideList) {
        Context context = mActivity.getAndroidContext();
        ShowHideModeManager.getInstance(context).saveHideList(hideList);
        // The all-folder query is rebuilt before the notifications, so sets that reload use the
        // new hide list.
        AllFolderManager.updateAllfolderQueryString(context);
        // Every set of local images and videos lists the albums again.
        ContentResolver resolver = context.getContentResolver();
        resolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        resolver.notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
    }

    private void setPreferredAlbums() {
        PreferredAlbumManager manager = PreferredAlbumManager.getInstance(
                mActivity.getAndroidContext());
        for (String directory : getSelectedDirectories()) {
            // Each directory is stamped with the clock read on its own iteration, and the list is
            // saved once after the loop.
            manager.addPreferredAlbum(directory, System.currentTimeMillis());
        }
        manager.savePreferredAlbum();
        mSelectionManager.finishSelectionMode();
    }

    private ArrayList<String> getSelectedDirectories() {
        ArrayList<String> directories = new ArrayList<String>();
        DataManager manager = mActivity.getDataManager();
        // A selected path that no longer resolves to a set, or resolves to a set with an empty
        // directory, is skipped, so the result can be shorter than the selection count.
        for (Path path : mSelectionManager.getSelected(false)) {
            MediaSet set = manager.getMediaSet(path);
            String directory = set == null ? null : set.getDirectory();
            if (directory != null && directory.length() > 0) {
                directories.add(directory);
            }
        }
        return directories;
    }

    /**
     * Makes a new album (no directory) or renames the album of directory through the managers
     * and their name dialog; the selection mode ends when it is done.
     */
    private void runFileOperation(String directory) {
        Activity activity = mActivity.getActivity();
        // Selection mode ends when the operation completes, whatever the error code; it is posted
        // to mHandler so it runs on the GL root's handler.
        FileOperationCompleteListener listener = new FileOperationCompleteListener() {
            @Override
            public void FileOperationCompleted(boolean isChanged, int errorCode, int count) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSelectionManager.finishSelectionMode();
                    }
                });
            }
        };
        UiStateAdapter ui = new UiStateAdapter(mActivity.getGLRoot());
        DataStateAdapter data = new DataStateAdapter(DataManager.LOCK);
        // A null directory means a new album; any other value means renaming that directory.
        FileManagerBase manager = directory == null
                ? new NewFolderManager(activity, ui, data, listener)
                : FileManagerFactory.getManager(FileManagerFactory.MODE_RENAME, activity, ui,
                        data, listener);
        getFileAdapter().addFileOperation(manager);
        if (directory == null) {
            // A new album has no sources. A rename passes one null URI paired with the directory's
            // path.
            manager.doOperation((Uri[]) null, null, null, false);
        } else {
            manager.doOperation(new Uri[] {null}, new String[] {directory}, null, true);
        }
    }

    private FileManagerServerAdapter getFileAdapter() {
        // The handler is bound to the GL root and made only here, alongside the adapter the file
        // operations use.
        if (mFileAdapter == null) {
            mFileAdapter = new FileManagerServerAdapter(mActivity.getActivity());
            mHandler = new SynchronizedHandler(mActivity.getGLRoot());
        }
        return mFileAdapter;
    }

    @Override
    protected void onResume() {
        // The data adapter resumes before super.onResume resumes the body; onPause reverses this,
        // pausing the body before the adapter.
        mDataAdapter.resume();
        super.onResume();
        if (mFileAdapter != null) {
            mFileAdapter.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDataAdapter.pause();
        if (mFileAdapter != null) {
            mFileAdapter.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFileAdapter != null) {
            // Stops file operations still running; a copy callback that arrives later finds the
            // page destroyed and returns.
            mFileAdapter.stopAndRemoveOperation();
        }
    }

    @Override
    protected ViewProvider getViewProvider() {
        // Null for a memories body; BodyPage's callers check for null before use.
        return mViewProvider;
    }
}
