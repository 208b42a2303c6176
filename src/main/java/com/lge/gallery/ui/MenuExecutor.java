/*
 * Runs the gallery's menu commands on the items the SelectionManager holds. onMenuClicked reads
 * the selection, resolves the first path to a MediaItem and dispatches on the action id. File
 * operations (delete, rotate, remove, favourite) build a content manager with fresh UI and data
 * adapters and a CompleteListener, register it with mFileAdapter and start it; their result is
 * posted to the main thread, sent to the ProgressListener and may end selection mode. Other
 * actions start an activity or a chooser and report completion at once, while link sharing and
 * cloud-download sharing finish later through mMainHandler. pause() and clearDownload() drop the
 * dialog, link share and download that depend on the page being shown.
 */
package com.lge.gallery.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.print.PrintHelper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.app.SignatureActivity;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.contentmanager.DataStateAdapter;
import com.lge.gallery.contentmanager.DeleteManager;
import com.lge.gallery.contentmanager.FavoriteUpdateManager;
import com.lge.gallery.contentmanager.FileManagerServerAdapter;
import com.lge.gallery.contentmanager.FileOperationCompleteListener;
import com.lge.gallery.contentmanager.RemoveManager;
import com.lge.gallery.contentmanager.RotationManager;
import com.lge.gallery.contentmanager.ShareForDownloadManager;
import com.lge.gallery.contentmanager.UiStateAdapter;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.Path;
import com.lge.gallery.iface.VideoStudioInterface;
import com.lge.gallery.sys.ActivityHelper;
import com.lge.gallery.util.CommonDefine;
import com.lge.gallery.util.Future;
import com.lge.gallery.util.FutureListener;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.MapUtils;
import com.lge.gallery.util.ThreadPool;
import com.lge.gallery.webalbum.common.CloudAccountHelper;
import com.lge.gallery.webalbum.common.CloudException;
import com.lge.gallery.webalbum.common.CloudHubHelper;
import com.lge.gallery.webalbum.common.CloudInfo;

import java.util.ArrayList;

/**
 * Runs the menu operations of the photo page and the album pages on the items the selection
 * manager holds: the file operations through the content managers (with their progress dialogs),
 * the others by starting the activity that does them.
 */
public class MenuExecutor {
    private static final String TAG = "MenuExecutor";

    /** The photo page's request codes for the activities started here. */
    private static final int REQUEST_EDIT = 4;
    /**
     * Request codes passed with startActivityForResult; the host's onActivityResult must use the
     * same values to pick up the edit and the chosen location.
     */
    private static final int REQUEST_ATTACH_LOCATION = 15;

    /**
     * Through CompleteListener both callbacks arrive on the main thread, update first; actions
     * that complete directly call only onProgressComplete, on the calling thread.
     */
    public interface ProgressListener {
        /** The operation got to the item at index. */
        public void onProgressUpdate(int index);

        /** The operation ended with result (a FileOperationCompleteListener error code). */
        public void onProgressComplete(int result);
    }

    private final GalleryActivity mActivity;
    private final SelectionManager mSelectionManager;
    private final FileManagerServerAdapter mFileAdapter;
    /**
     * Moves callbacks from worker threads and content managers onto the main thread before
     * touching the UI or the listener.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most one cloud download for sharing is held; clearDownload cancels it before a new one
     * replaces it.
     */
    private ShareForDownloadManager mShareForDownload;
    /**
     * Held so pause can dismiss the account picker if it is still open.
     */
    private AlertDialog mAccountDialog;
    /**
     * Volatile so a pause recorded on one thread is seen by the runnable that checks it after the
     * link request.
     */
    private volatile boolean mPaused;

    public MenuExecutor(GalleryActivity activity, SelectionManager selectionManager) {
        mActivity = activity;
        mSelectionManager = selectionManager;
        // Built once; every content-manager operation started here is registered with it before it
        // starts.
        mFileAdapter = new FileManagerServerAdapter(activity.getActivity());
    }

    public SelectionManager getSelectionManager() {
        return mSelectionManager;
    }

    // ---- menu item visibility ----

    public static void setMenuItemVisibility(Menu menu, int itemId, boolean visible) {
        // A menu without the item is skipped, so one method serves menus holding different subsets
        // of items.
        MenuItem item = menu.findItem(itemId);
        if (item != null) item.setVisible(visible);
    }

    /**
     * Shows the operation items the supported-operation bits allow. The items whose visibility
     * the photo page works out itself (edit, set as, camera, save...) are left alone.
     */
    public static void updateMenuOperation(Menu menu, int supported, MediaItem current) {
        boolean supportShare = (supported & MediaObject.SUPPORT_SHARE) != 0;
        boolean supportRotate = (supported & MediaObject.SUPPORT_ROTATE) != 0;
        boolean supportFavorite = (supported & MediaObject.SUPPORT_FAVORITE) != 0;
        // With no current item favorite is false, so add is offered and remove hidden when the
        // favourite bit is set.
        boolean favorite = current != null && current.isFavorite();
        boolean isImage = current != null
                && current.getMediaType() == MediaObject.MEDIA_TYPE_IMAGE;

        setMenuItemVisibility(menu, R.id.action_delete,
                (supported & MediaObject.SUPPORT_DELETE) != 0);
        setMenuItemVisibility(menu, R.id.action_share, supportShare);
        setMenuItemVisibility(menu, R.id.action_rotate, supportRotate);
        // All three rotate items share the single rotate bit.
        setMenuItemVisibility(menu, R.id.action_rotate_ccw, supportRotate);
        setMenuItemVisibility(menu, R.id.action_rotate_cw, supportRotate);
        setMenuItemVisibility(menu, R.id.action_crop, (supported & MediaObject.SUPPORT_CROP) != 0);
        setMenuItemVisibility(menu, R.id.action_show_on_map,
                (supported & MediaObject.SUPPORT_SHOW_ON_MAP) != 0);
        setMenuItemVisibility(menu, R.id.action_details,
                (supported & MediaObject.SUPPORT_INFO) != 0);
        setMenuItemVisibility(menu, R.id.action_copy, (supported & MediaObject.SUPPORT_COPY) != 0);
        setMenuItemVisibility(menu, R.id.action_move, (supported & MediaObject.SUPPORT_MOVE) != 0);
        setMenuItemVisibility(menu, R.id.action_rename,
                (supported & MediaObject.SUPPORT_RENAME) != 0);
        setMenuItemVisibility(menu, R.id.action_print,
                (supported & MediaObject.SUPPORT_PRINT) != 0);
        setMenuItemVisibility(menu, R.id.action_download,
                (supported & MediaObject.SUPPORT_DOWNLOAD) != 0);
        setMenuItemVisibility(menu, R.id.action_sharelink,
                (supported & MediaObject.SUPPORT_SHARELINK) != 0);
        setMenuItemVisibility(menu, R.id.action_trim, (supported & MediaObject.SUPPORT_TRIM) != 0);
        // Lock and unlock need both the feature switch and their own support bit.
        setMenuItemVisibility(menu, R.id.action_lock, LGConfig.Feature.FILE_LOCK
                && (supported & MediaObject.SUPPORT_LOCK) != 0);
        setMenuItemVisibility(menu, R.id.action_unlock, LGConfig.Feature.FILE_LOCK
                && (supported & MediaObject.SUPPORT_UNLOCK) != 0);
        setMenuItemVisibility(menu, R.id.action_add_location, LGConfig.Feature.EDIT_LOCATION
                && (supported & MediaObject.SUPPORT_ADD_LOCATION) != 0);
        // Editing and removing a location share one condition.
        boolean editLocation = LGConfig.Feature.EDIT_LOCATION
                && (supported & MediaObject.SUPPORT_EDIT_LOCATION) != 0;
        setMenuItemVisibility(menu, R.id.action_edit_location, editLocation);
        setMenuItemVisibility(menu, R.id.action_remove_location, editLocation);
        setMenuItemVisibility(menu, R.id.action_carrier_upload,
                (supported & MediaObject.SUPPORT_CARRIER_UPLOAD) != 0);
        setMenuItemVisibility(menu, R.id.action_local_upload,
                (supported & MediaObject.SUPPORT_PUBLICCLOUD_UPLOAD) != 0);
        // When favourites are supported exactly one of add or remove shows, chosen by the current
        // item's state; without the bit both are hidden.
        setMenuItemVisibility(menu, R.id.action_favorites_add, supportFavorite && !favorite);
        setMenuItemVisibility(menu, R.id.action_favorites_remove, supportFavorite && favorite);
        // The clip tray entry follows the share bit, since it copies the same content.
        setMenuItemVisibility(menu, R.id.action_cliptray,
                LGConfig.Feature.COPY_TO_CLIPTRAY && supportShare);
        // A signature needs the feature, an image and the edit bit; a null current item hides it.
        setMenuItemVisibility(menu, R.id.action_insert_signature, LGConfig.Feature.SIGNATURE
                && isImage && (supported & MediaObject.SUPPORT_EDIT) != 0);
    }

    // ---- running the operations ----

    public void onMenuClicked(MenuItem menuItem, ProgressListener listener) {
        // Uses the menu item's own id as the action to run.
        onMenuClicked(menuItem, listener, menuItem.getItemId());
    }

    /**
     * Runs the operation of actionId (the id of menuItem, or the id to run instead when the menu
     * does not hold that item) on the selected items.
     */
    public void onMenuClicked(MenuItem menuItem, ProgressListener listener, int actionId) {
        // Cleared on each click so a link share started after an earlier pause can still open its
        // chooser.
        mPaused = false;
        Activity activity = mActivity.getActivity();
        ArrayList<Path> selected = mSelectionManager.getSelected(false);
        // With nothing selected no operation runs and the listener is not called.
        if (selected.isEmpty()) {
            Log.w(TAG, "no item for action " + actionId);
            return;
        }
        DataManager manager = mActivity.getDataManager();
        // Single-item actions use only the first selected path; it is null when that path resolves
        // to something other than a MediaItem, and those actions then return without doing
        // anything.
        MediaItem first = getItem(selected.get(0));

        // The delete manager gets the selection and data manager before it is registered and
        // started.
        if (actionId == R.id.action_delete || actionId == R.id.action_delete_overflow) {
            DeleteManager deleteManager = new DeleteManager(activity, getUiAdapter(),
                    getDataAdapter(), new CompleteListener(listener));
            deleteManager.setSelectionManager(mSelectionManager);
            deleteManager.setDataManager(manager);
            mFileAdapter.addFileOperation(deleteManager);
            deleteManager.doOperation((Uri) null, null, null, false);
        } else if (actionId == R.id.action_rotate_ccw) {
            // Counter-clockwise is -90 degrees; clockwise and rotate right are +90.
            rotate(selected, -90, listener);
        } else if (actionId == R.id.action_rotate_cw || actionId == R.id.action_rotate_right) {
            rotate(selected, 90, listener);
        } else if (actionId == R.id.action_remove) {
            RemoveManager removeManager = new RemoveManager(activity, getUiAdapter(),
                    getDataAdapter(), new CompleteListener(listener));
            mFileAdapter.addFileOperation(removeManager);
            removeManager.remove(selected, manager);
        } else if (actionId == R.id.action_favorites_add
                || actionId == R.id.action_favorites_remove) {
            // Reads the selection again itself instead of using the list read here.
            updateFavorite(actionId, listener);
        } else if (actionId == R.id.action_share || actionId == R.id.action_share_overflow) {
            share(selected, listener);
        } else if (actionId == R.id.action_sharelink) {
            shareLink(first, listener);
        } else if (actionId == R.id.action_setas) {
            setAs(first, listener);
        } else if (actionId == R.id.action_show_on_map) {
            showOnMap(first, listener);
        } else if (actionId == R.id.action_edit || actionId == R.id.action_edit_overflow
                || actionId == R.id.action_trim) {
            edit(first, actionId, listener);
        } else if (actionId == R.id.action_add_location
                || actionId == R.id.action_edit_location) {
            attachLocation(first, listener);
        } else if (actionId == R.id.action_local_upload) {
            upload(selected, false, listener);
        } else if (actionId == R.id.action_carrier_upload) {
            upload(selected, true, listener);
        } else if (actionId == R.id.action_cliptray) {
            copyToClipTray(first, listener);
        } else if (actionId == R.id.action_insert_signature) {
            // The signature screen's result is handled by the activity; the listener is told of
            // success as soon as the screen is started.
            startInsertSignature(selected, 17);
            complete(listener, FileOperationCompleteListener.ERROR_NONE);
        } else if (actionId == R.id.action_print) {
            // Printing runs outside this class, so completion is reported straight away.
            doPrint(first);
            complete(listener, FileOperationCompleteListener.ERROR_NONE);
        } else {
            // An unknown id is logged and the listener is never called.
            Log.w(TAG, "unknown action " + actionId);
        }
    }

    private void rotate(ArrayList<Path> paths, int degrees, ProgressListener listener) {
        // Each rotation gets its own manager, registered with mFileAdapter before rotating so the
        // adapter knows of it while it runs.
        RotationManager rotationManager = new RotationManager(mActivity.getActivity(),
                getUiAdapter(), getDataAdapter(), new CompleteListener(listener));
        mFileAdapter.addFileOperation(rotationManager);
        rotationManager.rotate(paths, mActivity.getDataManager(), degrees);
    }

    /** Adds the selected items to (or removes them from) the favourites. */
    public void updateFavorite(int actionId, ProgressListener listener) {
        // Add or remove is decided by the manager from actionId.
        FavoriteUpdateManager favoriteManager = new FavoriteUpdateManager(
                mActivity.getActivity(), getUiAdapter(), getDataAdapter(),
                new CompleteListener(listener));
        mFileAdapter.addFileOperation(favoriteManager);
        favoriteManager.updateFavorite(mSelectionManager.getSelected(false), null,
                mActivity.getDataManager(), actionId);
    }

    private void share(ArrayList<Path> paths, final ProgressListener listener) {
        Activity activity = mActivity.getActivity();
        MediaItem first = getItem(paths.get(0));
        // Only a single selected item that needs downloading before it can be shared takes this
        // path; several items are shared through their content URIs below.
        if (paths.size() == 1 && first != null
                && (first.getSupportedOperations() & MediaObject.SUPPORT_DOWNLOAD_FOR_SHARE) != 0) {
            // a cloud item is downloaded first, then its local copy is shared
            final String mimeType = first.getMimeType();
            // Cancels any earlier download first, so only the latest share request can open a
            // chooser.
            clearDownload();
            mShareForDownload = new ShareForDownloadManager(activity, getUiAdapter(),
                    getDataAdapter(), new ShareForDownloadManager.DownloadListener() {
                        @Override
                        public void onDownloadComplete(final Uri uri) {
                            // The download callback is posted to the main thread; a null URI means
                            // the download failed, so no chooser opens and the listener gets
                            // ERROR_FILE_NOT_FOUND.
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (uri != null) startShare(singleShareIntent(uri, mimeType));
                                    complete(listener, uri != null
                                            ? FileOperationCompleteListener.ERROR_NONE
                                            : FileOperationCompleteListener.ERROR_FILE_NOT_FOUND);
                                }
                            });
                        }
                    });
            mShareForDownload.setSelectionManager(mSelectionManager);
            mShareForDownload.setDataManager(mActivity.getDataManager());
            mShareForDownload.excute(first);
            return;
        }
        // Paths that do not resolve to a MediaItem are skipped, and the MIME type is widened item
        // by item to cover every shared item.
        ArrayList<Uri> uris = new ArrayList<Uri>();
        String mimeType = null;
        for (Path path : paths) {
            MediaItem item = getItem(path);
            if (item == null) continue;
            uris.add(item.getContentUri());
            mimeType = mergeMimeType(mimeType, item.getMimeType());
        }
        // When no selected path was a media item nothing is shared and the listener gets
        // ERROR_FILE_NOT_FOUND.
        if (uris.isEmpty()) {
            complete(listener, FileOperationCompleteListener.ERROR_FILE_NOT_FOUND);
            return;
        }
        Intent intent;
        // One URI goes out with ACTION_SEND; several go with ACTION_SEND_MULTIPLE as a stream
        // list.
        if (uris.size() == 1) {
            intent = singleShareIntent(uris.get(0), mimeType);
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType(mimeType);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        startShare(intent);
        // Completion means the chooser was opened, not that anything was sent.
        complete(listener, FileOperationCompleteListener.ERROR_NONE);
    }

    private static Intent singleShareIntent(Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        return intent;
    }

    private void startShare(Intent intent) {
        Activity activity = mActivity.getActivity();
        // Lets the receiving app read the content URIs it is handed.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The extra naming the gallery as the sender is added only when the config switch is on.
        if (LGConfig.Constant.ADD_EXTRA_FIELD_REQUEST_APPLICATION_GALLERY) {
            intent.putExtra(CommonDefine.KEY_REQUEST_APPLICATION_GALLERY, true);
        }
        GalleryShareActionProvier.startChooser(activity, intent,
                activity.getString(R.string.share));
    }

    /** The MIME type covering both: two image types give "image/*", an image and a video any. */
    private static String mergeMimeType(String current, String next) {
        if (next == null) return current == null ? "*/*" : current;
        if (current == null || current.equals(next)) return next;
        String type = current.substring(0, Math.max(0, current.indexOf('/')));
        String nextType = next.substring(0, Math.max(0, next.indexOf('/')));
        return type.equals(nextType) ? type + "/*" : "*/*";
    }

    /** Asks the cloud for a link to the item (a network call) and shares the link as text. */
    private void shareLink(final MediaItem item, final ProgressListener listener) {
        if (item == null) return;
        // requestUrl is a network call, so it runs on the thread pool; a CloudException becomes a
        // null link.
        mActivity.getThreadPool().submit(new ThreadPool.Job<Uri>() {
            @Override
            public Uri run(ThreadPool.JobContext jc) {
                try {
                    return item.requestUrl();
                } catch (CloudException e) {
                    Log.w(TAG, "no share link for " + item.getPath() + " : " + e.getMessage());
                    return null;
                }
            }
        }, new FutureListener<Uri>() {
            @Override
            public void onFutureDone(Future<Uri> future) {
                // The job catches CloudException and returns null, so a failure reaches here as a
                // null link rather than an exception.
                final Uri link = future.get();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A paused page opens no chooser, but the listener is still completed so
                        // the caller's progress ends.
                        if (link != null && !mPaused) {
                            Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, link.toString());
                            startShare(intent);
                        }
                        complete(listener, link != null ? FileOperationCompleteListener.ERROR_NONE
                                : FileOperationCompleteListener.ERROR_FILE_NOT_FOUND);
                    }
                });
            }
        });
    }

    private void setAs(MediaItem item, ProgressListener listener) {
        if (item == null) return;
        Activity activity = mActivity.getActivity();
        // ACTION_ATTACH_DATA with read permission lets the chosen app read the content URI; the
        // MIME type is also sent as an extra.
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA)
                .setDataAndType(item.getContentUri(), item.getMimeType())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("mimeType", item.getMimeType());
        ActivityHelper.checkNstartActivity(activity, Intent.createChooser(intent,
                activity.getString(R.string.sp_set_image_as_SHORT)));
        complete(listener, FileOperationCompleteListener.ERROR_NONE);
    }

    private void showOnMap(MediaItem item, ProgressListener listener) {
        if (item == null) return;
        // getLatLong fills the two-element array; an invalid location opens no map but still
        // reports success.
        double[] latLong = new double[2];
        item.getLatLong(latLong);
        if (MapUtils.isValidLocation(latLong[0], latLong[1])) {
            GalleryUtils.showOnMap(mActivity.getActivity(), latLong[0], latLong[1]);
        }
        complete(listener, FileOperationCompleteListener.ERROR_NONE);
    }

    /** Opens the map to pick the item's place; the photo page writes it when the map returns. */
    private void attachLocation(MediaItem item, ProgressListener listener) {
        if (item == null) return;
        double[] latLong = new double[2];
        item.getLatLong(latLong);
        // Starts from the item's current coordinates and returns with REQUEST_ATTACH_LOCATION.
        MapUtils.setLocationOnMapForLG(mActivity.getActivity(), latLong, REQUEST_ATTACH_LOCATION);
        complete(listener, FileOperationCompleteListener.ERROR_NONE);
    }

    /**
     * Images go to a photo editor; videos to the video studio, or to the trim tool when only that
     * is installed (and always for trim).
     */
    private void edit(MediaItem item, int actionId, ProgressListener listener) {
        if (item == null) return;
        Activity activity = mActivity.getActivity();
        // Images go to the chooser; other items go to the video studio unless the action is trim
        // or the studio is missing, in which case they go to the trim activity.
        if (item.getMediaType() == MediaObject.MEDIA_TYPE_IMAGE) {
            startEditForImage(activity, item, REQUEST_EDIT);
        } else if (actionId != R.id.action_trim
                && GalleryUtils.isInstalledVideoStudioPackage(activity)) {
            Intent intent = new Intent(Intent.ACTION_EDIT)
                    .setClassName(VideoStudioInterface.VIDEOSTUDIO_PACKAGE_NAME,
                            VideoStudioInterface.VIDEOSTUDIO_CLASS_NAME)
                    .setDataAndType(item.getContentUri(), item.getMimeType())
                    .putExtra(VideoStudioInterface.EXTRA_EDIT_ALL, true)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ActivityHelper.checkNstartActivityForResult(activity, intent, REQUEST_EDIT);
        } else {
            Intent intent = new Intent()
                    .setClassName("com.lge.videotool", "com.lge.videotool.TrimActivity")
                    .setData(item.getContentUri())
                    .putExtra("android.intent.extra.FROM", "GALLERY");
            ActivityHelper.checkNstartActivityForResult(activity, intent, REQUEST_EDIT);
        }
        // Reports success once the editor is started; its result comes back through REQUEST_EDIT.
        complete(listener, FileOperationCompleteListener.ERROR_NONE);
    }

    /** Lets the user pick an image editor for the item; its result comes back with requestCode. */
    public void startEditForImage(Activity activity, MediaItem item, int requestCode) {
        if (item == null) return;
        Intent intent = new Intent(Intent.ACTION_EDIT)
                .setDataAndType(item.getContentUri(), item.getMimeType())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A chooser with a null title lets the user pick any app that handles ACTION_EDIT for the
        // type.
        ActivityHelper.checkNstartActivityForResult(activity,
                Intent.createChooser(intent, null), requestCode);
    }

    /** Starts the signature screen over the items; it returns the signed copy's URI. */
    public void startInsertSignature(ArrayList<Path> paths, int requestCode) {
        Activity activity = mActivity.getActivity();
        DataManager manager = mActivity.getDataManager();
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (Path path : paths) {
            // Paths without a content URI are dropped; when none are left the screen is not
            // started.
            Uri uri = manager.getContentUri(path);
            if (uri != null) uris.add(uri);
        }
        if (uris.isEmpty()) return;
        Intent intent = new Intent(activity, SignatureActivity.class);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        ActivityHelper.checkNstartActivityForResult(activity, intent, requestCode);
    }

    /**
     * Prints the image: through the device's print app when it is installed, otherwise through
     * the Android print framework.
     */
    public void doPrint(MediaItem item) {
        if (item == null) return;
        Activity activity = mActivity.getActivity();
        // The device print app, when present, gets the item's URI, title and type and returns with
        // REQUEST_MOBILE_PRINT.
        if (LGConfig.isLgPrintSupported(activity)) {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            uris.add(item.getContentUri());
            Intent intent = new Intent(CommonDefine.MOBILE_PRINT_ACTION)
                    .setPackage(LGConfig.PRINT_PACKAGE)
                    .setType(item.getMimeType())
                    .putExtra(CommonDefine.MOBLIE_PRINT_EXTRA_TITLE, item.getName())
                    .putExtra(CommonDefine.MOBILE_PRINT_EXTRA_DELETE_FILES, false)
                    .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            ActivityHelper.checkNstartActivityForResult(activity, intent,
                    CommonDefine.REQUEST_MOBILE_PRINT);
            return;
        }
        try {
            PrintHelper printer = new PrintHelper(activity);
            printer.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            // PrintHelper can throw when the URI cannot be opened; any failure is logged and shown
            // as a toast.
            printer.printBitmap(item.getName(), item.getContentUri());
        } catch (Exception e) {
            Log.w(TAG, "fail to print " + item.getPath(), e);
            Toast.makeText(activity, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uploads to a registered cloud account that takes uploads: the carrier's cloud or the public
     * ones; the user picks when there are several.
     */
    private void upload(ArrayList<Path> paths, boolean carrier, final ProgressListener listener) {
        final Activity activity = mActivity.getActivity();
        final ArrayList<Uri> uris = new ArrayList<Uri>();
        // Paths with no content URI are skipped.
        for (Path path : paths) {
            Uri uri = mActivity.getDataManager().getContentUri(path);
            if (uri != null) uris.add(uri);
        }
        final ArrayList<CloudAccountHelper.CloudAccount> accounts =
                new ArrayList<CloudAccountHelper.CloudAccount>();
        // An account qualifies when it is not HOMECLOUD, is registered, matches the requested
        // carrier or public kind and supports upload.
        for (CloudAccountHelper.CloudAccount account : CloudAccountHelper.CloudAccount.values()) {
            if (account != CloudAccountHelper.CloudAccount.HOMECLOUD && account.isRegistered()
                    && account.isCarrierCloud() == carrier
                    && CloudHubHelper.isSupportFeatureUpload(activity, account.getAccountId())) {
                accounts.add(account);
            }
        }
        // No qualifying account or no URI fails with ERROR_FILE_NOT_FOUND.
        if (accounts.isEmpty() || uris.isEmpty()) {
            complete(listener, FileOperationCompleteListener.ERROR_FILE_NOT_FOUND);
            return;
        }
        // A single account is used without asking.
        if (accounts.size() == 1) {
            uploadTo(accounts.get(0), uris);
            complete(listener, FileOperationCompleteListener.ERROR_NONE);
            return;
        }
        // Names are built in account order, so the picker's which index selects from accounts
        // directly.
        String[] names = new String[accounts.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = accounts.get(i).getProviderName(activity);
        }
        mAccountDialog = new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uploadTo(accounts.get(which), uris);
                        complete(listener, FileOperationCompleteListener.ERROR_NONE);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling reports ERROR_CANCELLED.
                        complete(listener, FileOperationCompleteListener.ERROR_CANCELLED);
                    }
                })
                .create();
        mAccountDialog.show();
    }

    private void uploadTo(CloudAccountHelper.CloudAccount account, ArrayList<Uri> uris) {
        // The CloudInfo is named after the enum constant and carries the account id.
        CloudInfo info = new CloudInfo(account.name());
        info.mAccountId = account.getAccountId();
        CloudHubHelper.upload(mActivity.getActivity(), uris, info);
    }

    private void copyToClipTray(MediaItem item, ProgressListener listener) {
        if (item == null) return;
        // A failed copy reports ERROR_INVALID_FILE.
        boolean copied = mActivity.getClipTrayHelper().copyToClipTray(
                mActivity.getAndroidContext(), item.getContentUri(), item.getMimeType());
        complete(listener, copied ? FileOperationCompleteListener.ERROR_NONE
                : FileOperationCompleteListener.ERROR_INVALID_FILE);
    }

    // ---- life cycle ----

    /** Drops the pending work that only makes sense while the page is shown. */
    public void pause() {
        // Pausing dismisses the account picker and blocks a later link chooser; a share download
        // keeps running until clearDownload is called.
        mPaused = true;
        if (mAccountDialog != null) {
            mAccountDialog.dismiss();
            mAccountDialog = null;
        }
    }

    /** Cancels a download started to share a cloud item. */
    public void clearDownload() {
        if (mShareForDownload != null) {
            // forceCancel stops the manager, and dropping the reference lets the next share start
            // a fresh one.
            mShareForDownload.forceCancel();
            mShareForDownload = null;
        }
    }

    // ---- helpers ----

    private MediaItem getItem(Path path) {
        // Albums and other non-item objects map to null.
        MediaObject object = mActivity.getDataManager().getMediaObject(path);
        return (object instanceof MediaItem) ? (MediaItem) object : null;
    }

    private UiStateAdapter getUiAdapter() {
        // A new adapter is made for each operation, bound to the activity's GL root.
        return new UiStateAdapter(mActivity.getGLRoot());
    }

    private static DataStateAdapter getDataAdapter() {
        // All data adapters share DataManager.LOCK.
        return new DataStateAdapter(DataManager.LOCK);
    }

    /**
     * Calls the listener directly on the current thread, unlike CompleteListener.
     */
    private void complete(ProgressListener listener, int result) {
        if (listener != null) listener.onProgressComplete(result);
    }

    /** Hands the result of a content manager's work to the listener on the main thread. */
    private class CompleteListener implements FileOperationCompleteListener {
        /**
         * Wraps the ProgressListener given to one content-manager operation.
         */
        private final ProgressListener mListener;

        CompleteListener(ProgressListener listener) {
            mListener = listener;
        }

        @Override
        public void FileOperationCompleted(final boolean isChanged, final int errorCode,
                final int lastIndex) {
            // Content managers may call back off the main thread, so the listener and selection
            // changes are posted.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        // Update comes before completion, so the listener sees the last index
                        // handled first.
                        mListener.onProgressUpdate(lastIndex);
                        mListener.onProgressComplete(errorCode);
                    }
                    // Selection mode ends after each operation unless the selection manager
                    // auto-closes it itself.
                    if (!mSelectionManager.isAutoCloseOperation()) {
                        mSelectionManager.finishSelectionMode();
                    }
                }
            });
        }
    }
}
