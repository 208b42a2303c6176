/*
 * Shows the items of one media set in a grid and routes taps to selection, to returning items to a
 * calling application, or to the photo page. onCreate reads the picking flags first, then
 * initializeData normalizes the path, picks the body view, view provider and data adapter from the
 * path, the set's class and the activity's storage type, and attaches the adapter to the provider.
 * The photo page is started for result under REQUEST_PHOTO. The index it reports back is stored by
 * onStateResult and applied in onResume; ActivityState.resume delivers the result before it calls
 * onResume. Every picking path ends by setting the activity's result and finishing it.
 */
package com.android.gallery3d.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;

import com.lge.gallery.R;
import com.lge.gallery.app.AlbumDataAdapter;
import com.lge.gallery.app.AlbumViewProvider;
import com.lge.gallery.app.PhotoCollageActivity;
import com.lge.gallery.app.CollectionsViewProvider;
import com.lge.gallery.app.NormalAlbumViewProvider;
import com.lge.gallery.app.TimestampAllFilesViewProvider;
import com.lge.gallery.app.VideoDataAdapter;
import com.lge.gallery.app.VideoViewProvider;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.LocalVideoAlbum;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.Path;
import com.lge.gallery.ui.DataModel;
import com.lge.gallery.ui.SlotRectPositionProvider;
import com.lge.gallery.ui.SlotView;
import com.lge.gallery.ui.TransitionManager;
import com.lge.gallery.sys.ActivityHelper;
import com.lge.gallery.ui.ViewProvider;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The items of one album (or of all files, or of a timeline day level). A tap opens the photo
 * page on the item. Started to pick content for another application ("get-content"), a tap
 * returns the item, or, when several may be picked ("lge-get-multiple"), selects it for the
 * "done" of the selection.
 */
public class AlbumPage extends BodyPage {
    /**
     * Request code for the photo page, matched in onStateResult to read back the index the photo
     * page ended on.
     */
    private static final int REQUEST_PHOTO = 2;
    /**
     * Paths starting with this prefix get the timestamp body view. getAlbumPath maps the device's
     * top sets onto it.
     */
    private static final String ALL_FILES_PATH = "/local/allfiles";
    private static final String KEY_BURST_SHARE_SELECT = "lge-burst-share-select";
    private static final String KEY_SHOW_ALBUMSET_VIEW = "show-albumset-view";

    protected AlbumDataAdapter mDataAdapter;
    protected AlbumViewProvider mViewProvider;
    /**
     * Defaults to 1. Above 1 while picking means multi-pick: taps toggle selection and the
     * selection manager is capped at this count.
     */
    private int mMaxPickCount;
    /** Started by the burst shot player to choose the frames to share. */
    private boolean mIsBurstShare;
    /**
     * -1 means no pending scroll target. It is set from the photo page's result and consumed once
     * in onResume.
     */
    private int mFocusIndex = -1;

    @Override
    protected void onCreate(Bundle data, Bundle storedState) {
        super.onCreate(data, storedState);
        // These flags must be read before initializeData, which uses mIsPicking and mMaxPickCount
        // to cap the selection.
        mIsPicking = data.getBoolean(Gallery.KEY_GET_CONTENT, false);
        mMaxPickCount = data.getInt(Gallery.KEY_GET_CONTENT_MAX_NUM, 1);
        mIsBurstShare = data.getBoolean(KEY_BURST_SHARE_SELECT, false);
        initializeData(data);
        updateHintIndex(data);
    }

    @Override
    protected void initializeData(Bundle data) {
        // The path is normalized before the lookup, so "/local/all" resolves to the all-files set
        // rather than the set of sets.
        mMediaPath = getAlbumPath(data.getString(KEY_MEDIA_PATH));
        mMediaSet = mActivity.getDataManager().getMediaSet(mMediaPath);
        initializeSelection(false);
        if (mIsPicking && mMaxPickCount > 1) {
            mSelectionManager.setSelectableNum(mMaxPickCount, 0);
        }

        AlbumBodyView body;
        // The body view depends only on the path. The provider also depends on the set being a
        // video album, or on the storage type being Integer.MIN_VALUE.
        if (mMediaPath.startsWith(ALL_FILES_PATH)) {
            body = new TimestampAllFilesBodyView(mActivity, mSelectionManager, mActionModeHandler);
            mViewProvider = new TimestampAllFilesViewProvider(mActivity);
        } else {
            body = new AlbumBodyView(mActivity, mSelectionManager, mActionModeHandler);
            if (mMediaSet instanceof LocalVideoAlbum) {
                mViewProvider = new VideoViewProvider(mActivity);
            } else if (mActivity.getStorageType() == Integer.MIN_VALUE) {
                mViewProvider = new CollectionsViewProvider(mActivity);
            } else {
                mViewProvider = new NormalAlbumViewProvider(mActivity);
            }
        }
        // The adapter choice only checks for a video album, so an all-files path still gets a
        // plain AlbumDataAdapter unless its set is a LocalVideoAlbum.
        mDataAdapter = (mMediaSet instanceof LocalVideoAlbum)
                ? new VideoDataAdapter(mActivity, mMediaSet)
                : new AlbumDataAdapter(mActivity, mMediaSet);
        mDataAdapter.setLoadingListener(this);
        // Views are generated and laid out for the current orientation, the body is installed and
        // given its scroll bar, and only then is the adapter attached as the model.
        body.generateViews(mViewProvider);
        mViewProvider.requestLayout(ViewUtils.isLandscape(mActivity.getActivity()));
        setBodyView(body);
        mBodyView.addQuickScrollBar(false, 0, false);
        mViewProvider.setModel(mDataAdapter);
    }

    /**
     * A top set of sets of the device ("/local/all", image or video) is shown as all its files.
     */
    private static String getAlbumPath(String path) {
        // Example: "/local/all" becomes "/local/allfiles", and "/local/video" keeps its "/video"
        // tail to become "/local/allfiles/video". Any other path, null included, is returned
        // unchanged.
        if ("/local/all".equals(path)) {
            return ALL_FILES_PATH;
        } else if ("/local/image".equals(path) || "/local/video".equals(path)) {
            return ALL_FILES_PATH + path.substring("/local".length());
        }
        return path;
    }

    @Override
    protected ViewProvider getViewProvider() {
        return mViewProvider;
    }

    @Override
    protected void onSingleTapUp(SlotRectPositionProvider provider, DataModel model, int index) {
        // Objects that are not MediaItem are ignored, so only items react to a tap.
        MediaObject object = model.getMediaObject(index);
        if (!(object instanceof MediaItem)) {
            return;
        }
        // Selection wins first: in selection mode, or while multi-picking, the tap toggles the
        // item. A single pick returns the item at once; otherwise the photo page opens. The index
        // passed is absolute, e.g. start index 40 plus slot 3 gives 43.
        if (mSelectionManager.inSelectionMode() || (mIsPicking && mMaxPickCount > 1)) {
            mSelectionManager.toggle(object.getPath());
            mRootPane.invalidate();
        } else if (mIsPicking) {
            onGetContent((MediaItem) object);
        } else {
            pickPhoto((MediaItem) object, model.getStartIndex() + index,
                    provider.getSlotRectOnScreen(index), false);
        }
    }

    /**
     * While picking one item, a long tap shows it in the photo page, whose "select" returns it.
     */
    @Override
    protected void onLongTap(DataModel model, int index) {
        MediaObject object = model.getMediaObject(index);
        // Only a single pick opens the select page. Multi-pick and normal browsing fall back to
        // the base long tap.
        if (mIsPicking && mMaxPickCount <= 1 && object instanceof MediaItem) {
            pickPhoto((MediaItem) object, model.getStartIndex() + index, null, true);
        } else {
            super.onLongTap(model, index);
        }
    }

    /**
     * Opens the photo page on the item; it opens from the slot, and tells on return where it
     * ended.
     */
    private void pickPhoto(MediaItem item, int index, Rect slotRect, boolean selectPage) {
        // The select page copies this page's start data, so the photo page also receives the
        // caller's picking extras; a normal open starts from an empty bundle.
        Bundle data = selectPage ? new Bundle(mData) : new Bundle();
        putLockedViewKeys(data);
        if (slotRect != null) {
            // With no slot rect (the long-tap case) no opening animation rect is passed.
            data.putParcelable(PhotoPage.KEY_OPEN_ANIMATION_RECT, slotRect);
        }
        data.putString(PhotoPage.KEY_MEDIA_SET_PATH, mMediaPath);
        data.putString(PhotoPage.KEY_MEDIA_ITEM_PATH, item.getPath().toString());
        data.putInt(PhotoPage.KEY_INDEX_HINT, index);
        data.putInt(PhotoPage.KEY_STORAGE_TYPE, mActivity.getStorageType());
        data.putBoolean("request-ss-page", selectPage);
        mActivity.getStateManager().startStateForResult(PhotoPage.class, REQUEST_PHOTO, data);
    }

    /**
     * Returns the item to the application that asked for it, through the crop screen when it
     * asked for a crop.
     */
    private void onGetContent(MediaItem item) {
        Activity activity = mActivity.getActivity();
        Uri uri = mActivity.getDataManager().getContentUri(item.getPath());
        // A crop request goes through CropImage with FORWARD_RESULT, so the crop's result reaches
        // the original caller. Inline data is requested only when the caller gave no output URI
        // and is not setting a wallpaper.
        if (mData.getString(Gallery.EXTRA_CROP) != null) {
            Intent intent = new Intent("com.android.camera.action.CROP", uri)
                    .setClass(activity, CropImage.class)
                    .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                    .putExtras(getData());
            if (mData.getParcelable(MediaStore.EXTRA_OUTPUT) == null
                    && !mData.getBoolean("set-as-wallpaper")) {
                intent.putExtra("return-data", true);
            }
            activity.startActivity(intent);
        } else {
            // Read permission is granted on the returned URI so the caller can open it.
            activity.setResult(Activity.RESULT_OK,
                    new Intent(null, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        }
        // The activity finishes on both branches, after starting the crop or after setting the
        // result.
        activity.finish();
    }

    /**
     * Returns the items selected: the first as the data, all of them as clip data.
     */
    private void returnPickedItems() {
        // With nothing selected "done" does nothing and the activity stays open.
        ArrayList<Path> paths = mSelectionManager.getSelected(false);
        if (paths.isEmpty()) {
            return;
        }
        DataManager manager = mActivity.getDataManager();
        Intent result = new Intent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ClipData clip = null;
        // The first URI becomes both the intent data and the first clip item; each later one is
        // appended. Example: three selected paths give data = first and a clip with three items.
        for (Path path : paths) {
            Uri uri = manager.getContentUri(path);
            if (clip == null) {
                result.setData(uri);
                clip = ClipData.newRawUri(null, uri);
            } else {
                clip.addItem(new ClipData.Item(uri));
            }
        }
        result.setClipData(clip);
        Activity activity = mActivity.getActivity();
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    /**
     * Choosing frames to share ends with the selection.
     */
    @Override
    protected void onLeaveSelectionMode() {
        // Only the active page finishes, so a selection mode ended while another page is on top
        // does not pop this one.
        if (mIsBurstShare && mIsActive) {
            mActivity.getStateManager().finishState(this);
        }
    }

    /**
     * An album opened on its own (from a photo's "up", or by its URI) goes back to the sets it
     * belongs to.
     */
    @Override
    protected void onBackPressed() {
        String parentPath = mData.getString(KEY_PARENT_MEDIA_PATH);
        if (parentPath == null && mData.getBoolean(KEY_SHOW_ALBUMSET_VIEW)) {
            parentPath = mActivity.getDataManager().getTopSetPath(3);
        }
        // The normal back applies while selecting, without a parent path, or when other pages lie
        // below. Only a lone album page replaces itself with the set page of its parent.
        if (mSelectionManager.inSelectionMode() || parentPath == null
                || mActivity.getStateManager().getStateCount() > 1) {
            super.onBackPressed();
            return;
        }
        Bundle data = new Bundle();
        data.putString(KEY_MEDIA_PATH, parentPath);
        putLockedViewKeys(data);
        // The storage type is derived from the parent's prefix and changed only when it differs,
        // so the set page opens under the matching type.
        Integer storageType = FilterUtils.getStorageTypefromPrefix(
                Path.fromString(parentPath).getPrefix());
        if (storageType != null && storageType != mActivity.getStorageType()) {
            mActivity.setStorageType(storageType);
        }
        mActivity.getStateManager().switchState(this, AlbumSetPage.class, data);
    }

    @Override
    protected void onCreateSelectionMenu(Menu menu) {
        // Burst share offers only share, picking offers only done, and normal browsing offers the
        // file operations, plus collage when supported.
        if (mIsBurstShare) {
            menu.add(Menu.NONE, R.id.action_share, Menu.NONE, R.string.share);
        } else if (mIsPicking) {
            menu.add(Menu.NONE, R.id.action_fileop_confirm, Menu.NONE, R.string.done);
        } else {
            menu.add(Menu.NONE, R.id.action_share, Menu.NONE, R.string.share);
            menu.add(Menu.NONE, R.id.action_delete, Menu.NONE, R.string.delete);
            menu.add(Menu.NONE, R.id.action_copy, Menu.NONE, R.string.copy);
            menu.add(Menu.NONE, R.id.action_move, Menu.NONE, R.string.move);
            if (GalleryUtils.getSupportPhotoCollage(mActivity.getAndroidContext())) {
                menu.add(Menu.NONE, R.id.action_photo_collage, Menu.NONE,
                        R.string.sp_collage_NORMAL);
            }
        }
    }

    @Override
    protected boolean onCreateActionBar(Menu menu) {
        // While picking, the bar shows only cancel and skips the base items.
        if (mIsPicking) {
            menu.add(Menu.NONE, R.id.action_fileop_cancel, Menu.NONE, R.string.cancel);
            return true;
        }
        menu.add(Menu.NONE, R.id.action_slideshow, Menu.NONE, R.string.slideshow);
        return super.onCreateActionBar(menu);
    }

    @Override
    protected boolean onItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_fileop_confirm:
                returnPickedItems();
                return true;
            case R.id.action_fileop_cancel: {
                Activity activity = mActivity.getActivity();
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return true;
            }
            case R.id.action_slideshow: {
                Bundle data = new Bundle();
                data.putString(SlideshowPage.KEY_SET_PATH, mMediaPath);
                mActivity.getStateManager().startState(SlideshowPage.class, data);
                return true;
            }
            case R.id.action_photo_collage:
                startPhotoCollage();
                return true;
            default:
                return super.onItemSelected(item);
        }
    }

    /**
     * A collage is made of 2 to 9 selected images.
     */
    private void startPhotoCollage() {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        DataManager manager = mActivity.getDataManager();
        for (Path path : mSelectionManager.getSelected(false)) {
            MediaObject object = manager.getMediaObject(path);
            if (object != null && object.getMediaType() == MediaObject.MEDIA_TYPE_IMAGE) {
                uris.add(manager.getContentUri(path));
            }
        }
        // Only image items are counted; outside the collage bounds the call returns and the
        // selection stays.
        if (uris.size() < PhotoCollageActivity.COLLAGE_PHOTO_MIN
                || uris.size() > PhotoCollageActivity.COLLAGE_PHOTO_MAX) {
            return;
        }
        Activity activity = mActivity.getActivity();
        Intent intent = new Intent(activity, PhotoCollageActivity.class);
        intent.putParcelableArrayListExtra(PhotoCollageActivity.COLLAGE_SELECTED_PHOTO_LIST, uris);
        ActivityHelper.checkNstartActivity(activity, intent);
        // Selection mode ends only after the collage activity has been started.
        mSelectionManager.finishSelectionMode();
    }

    /**
     * The photo page tells which item it showed last; the grid scrolls to it.
     */
    @Override
    protected void onStateResult(int requestCode, int resultCode, Intent data) {
        super.onStateResult(requestCode, resultCode, data);
        // Results other than REQUEST_PHOTO, or results without data, are ignored. The locked-view
        // flag is copied into mData only when the photo page returned it.
        if (requestCode == REQUEST_PHOTO && data != null) {
            mFocusIndex = data.getIntExtra(PhotoPage.KEY_INDEX_HINT, -1);
            if (data.hasExtra(PhotoPage.KEY_ALLOW_LOCKED_VIEW)) {
                mData.putBoolean(PhotoPage.KEY_ALLOW_LOCKED_VIEW,
                        data.getBooleanExtra(PhotoPage.KEY_ALLOW_LOCKED_VIEW, false));
            }
        }
    }

    @Override
    protected void onResume() {
        // The adapter resumes before the base page resumes.
        mDataAdapter.resume();
        super.onResume();
        // Burst share re-enters share selection on every resume, since leaving selection finishes
        // this page.
        if (mIsBurstShare && !mSelectionManager.inSelectionMode()) {
            mSelectionManager.setSelectionMode(R.id.action_share);
        }
        // The center index is applied once, then cleared, so later resumes keep the user's scroll
        // position.
        if (mFocusIndex >= 0) {
            mBodyView.setCenterIndex(mFocusIndex);
            mFocusIndex = -1;
        }
        TransitionManager transitionManager = mActivity.getTransitionManager();
        // A floating transition starts only when the activity holds a valid transition.
        if (transitionManager != null && transitionManager.isValid()) {
            mBodyView.startTransition(SlotView.ANIMATION_KIND_FLOATING, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The adapter pauses after the base page pauses, the reverse of onResume.
        mDataAdapter.pause();
    }

    /**
     * The file of a local item when it can be read, null otherwise (items without a file, a
     * missing or unreadable file).
     */
    public static File isFileReadable(Context context, MediaItem item) {
        // Returns null for an item without a file path, or whose path is not a readable regular
        // file; otherwise it returns the File.
        String filePath = item.getFilePath();
        if (filePath == null) {
            return null;
        }
        File file = new File(filePath);
        return file.isFile() && file.canRead() ? file : null;
    }
}
