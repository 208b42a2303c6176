/*
 * Connects a gallery Activity to an external sharing package and its remote media servers. Static
 * checks read the installed package's versionCode to pick a feature tier, and the instance
 * lifecycle runs create, then paired resume and pause, then destory. create starts the client on
 * an AsyncTask, resume and pause register and unregister receivers and the home-cloud listener,
 * and destory tears these down. Download requests for remote items go to the platform
 * DownloadManager, either from a background task or directly on the caller's thread. A main-looper
 * Handler runs the delayed refresh spinner and polls the error quick tip, and HomeCloudManager
 * keeps the last home-cloud result code that its listener callbacks update.
 */
package com.lge.gallery.smartshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;
import com.lge.gallery.smartshare.common.DlnaMediaItem;
import com.lge.gallery.smartshare.common.SmartShareUtil;
import com.lge.gallery.smartshare.common.SmartshareReceiver;
import com.lge.gallery.smartshare.dmp.SmartshareAlbumSet;
import com.lge.gallery.smartshare.dmp.SmartshareMergeAlbum;
import com.lge.gallery.smartshare.push.ExternalOnGoingNotifiactionManager;
import com.lge.gallery.sys.ActivityHelper;
import com.lge.gallery.ui.SelectionManager;
import com.lge.gallery.ui.dialog.QuickTip;
import com.lge.gallery.ui.dialog.QuickTipBuilder;
import com.lge.gallery.ui.dialog.QuickTipKey;
import com.lge.gallery.util.Future;
import com.lge.gallery.util.FutureListener;
import com.lge.gallery.util.NetworkHelper;
import com.lge.gallery.util.ThreadPool;
import com.lge.leap.app.BasicProgressDialog;
import com.lge.smartshare.iface.client.ISmartShareManagerClient;
import com.lge.smartshare.iface.client.SmartShareManagerClient;

import java.io.File;
import java.util.ArrayList;

/**
 * Each instance serves a single Activity. The handler and several methods cast it to
 * GalleryActivity, so those paths need an activity that implements that interface.
 */
public class SmartShareHelper {

    /**
     * Compared against the installed package's versionCode. The invalid value is what
     * getSmartShareVersionCode returns when the package is missing, so every tier check built on
     * these thresholds is false in that case.
     */
    public static final int SMARTSHARE_INVALID_VER = -1;
    public static final int SMARTSHARE_SUPPORT_DMC_VER = 205000;
    public static final int SMARTSHARE_SUPPORT_DMP_VER = 206000;
    /**
     * Home-cloud result codes: zero is success and the negative values are failure states.
     * HomeCloudManager.mErrorCode holds one of these or whatever code a result intent or
     * disconnect callback supplies.
     */
    public static final int HOME_CLOUD_BEING_CONNECTING = -103;
    public static final int HOME_CLOUD_LOGIN_FAIL = -104;
    public static final int HOME_CLOUD_SERVER_DISCONNECT = -152;
    public static final int HOME_CLOUD_SUCCESS = 0;
    public static final int HOME_CLOUD_NETWORK_FAIL = -150;
    public static final int HOME_CLOUD_LOCAL_NETWORK_FAIL = -151;
    public static final int HOME_CLOUD_NOT_SUPPORTED_COUNTRY = -102;
    public static final int HOME_CLOUD_USE_MOBILE_NETWORK = -105;

    public static final int REQUEST_HOMECLOUD_LOGIN_ACTIVITY_RESULT = 200901;
    /**
     * Private preferences file and boolean key. The key tells whether the one-time home-cloud
     * download warning dialog still needs to be shown.
     */
    private static final String HOMECLOUD_PREFERENCES = "CarrierWebalbumPreferences";
    private static final String SHARED_PREFERENCES_KEY_HOMECLOUD_DOWNLOAD_FIRST = "HomeCloudDownloadFirst";
    /**
     * Int extra read by HomeCloudManager.setResultCode(Intent). A missing extra reads as 0.
     */
    public static final String HOME_CLOUD_REULT = "com.lge.smartshare.homecloud.result.activity";

    public static final String SMARTSHARE_SERVER_NAME = "com.lge.smartshare.intent.extra.server.name";
    public static final String CONNECTION_WIZARD_PACKAGE_NAME = "com.lge.smartshare.conn_wizard";
    public static final String SMARTSHARE_PUSH_PACKAGE_NAME = "com.lge.smartsharepush";

    /**
     * Extras and action for the legacy share intent built by setIntentForSmartShare for package
     * versions below the DMC threshold.
     */
    private static final String SMARTSHARE_GALLERY = "Gallery";
    private static final String SMARTSHARE_ISPICASA = "smartshare.ispicasa";
    private static final String SMARTSHARE_CURRENT_CONTENT_INDEX = "smartshare.current_content_index";
    private static final String SMARTSHARE_PACKAGE_NAME = "smartshare.package.name";
    private static final String GALLERY_PACKAGE_NAME = "com.android.gallery3d";
    private static final String SMARTSHARE_ACTION = "android.intent.action.LGSMARTSHARE";
    private static final String SMARTSHARE_TYPE = "smartshare.type";

    private static final int LOG_LEVEL = 1;
    private static final String TAG = "SmartShareHelper";

    public static final String SMARTSHARE_PACKAGE = "com.lge.smartshare";
    private static final String DOWNLOADED_FOLDER_NAME = "Download";

    public static final boolean USE_EXTERNAL_PUSH_NOTIFICATION = true;

    /**
     * What-codes handled by mHandler. Any other code reaches the default branch and throws
     * AssertionError.
     */
    private static final int MSG_DOWNLOAD_COMPLETE = 0;
    private static final int MSG_REFRESH_SMARTSHARE = 1;
    private static final int MSG_CHECK_QUICKTIP_STATUS = 2;
    
    public static final String KEY_HELP_SETTINGS_NEARBY_DEVICE_GUIDE = "help_settings_nearby_device_tips";
    public static final String KEY_HELP_SETTINGS_SMARTSHARE_GUIDE = "help_settings_smartshare_apps_tips";

    /**
     * destory calls stopRenderer on the instance passed to setManager, if one was set.
     */
    public static interface Manager {
        public void stopRenderer();

    };

    /**
     * Singleton client fetched in the constructor. ClientLoadingTask initializes it off the main
     * thread, and ClientLoadingTask.release terminates it.
     */
    private SmartShareManagerClient mSmartShareManagerClient;

    private HomeCloudManager mHomeCloudManager;
    private Manager mPushManager;
    private Activity mActivity;
    /**
     * When true (the isSelection constructor with true), create and destory skip all their work,
     * so a selection-mode helper never starts the client or the notification manager.
     */
    private boolean mIsInitialize = false;
    /**
     * Makes resume and pause idempotent: receivers are registered at most once per resume and only
     * unregistered after a resume.
     */
    private boolean mIsResumed = false;

    /**
     * A null value means no card is playing; isPlayingMode tests exactly this.
     */
    private String mPlayingCardId;
    public String mSmartShareLastRenderId = null;

    private ClientLoadingTask mClientLoadingTask;
    private OnGoingNotifiactionManager mOnGoingNotiManager;
    private SmartshareReceiver mSmartshareReceiver;
    private QuickTip mSmartshareQuickTip = null;

    /**
     * Wi-Fi Direct peer identity kept for callers. These are the values checkP2PAlbum compares
     * against the provider's server table.
     */
    private String mP2PUuid = null;
    private long mP2PServerId = 0;

    /**
     * The download-complete message shows its toast only while this list is empty.
     */
    private ArrayList<String> mTaskList = new ArrayList<String>();

    /**
     * Bound to the main looper, so messages posted from any thread run on the UI thread, where the
     * Toast, progress bar and quick-tip calls must happen.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOAD_COMPLETE:
                    if (mTaskList.size() == 0) {
                        Toast.makeText(mActivity, mActivity.getResources()
                                .getString(R.string.sp_downloaded_NORMAL),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Arrives 3 seconds after showRefreshLoadingSpinner, with the mix type in arg1. It
                // always hides the spinner. For any arg1 other than 32768 it checks whether a
                // server exists, and if none does it shows the error quick tip and starts the
                // 3-second polling below.
                case MSG_REFRESH_SMARTSHARE:
                    mActivity.setProgressBarIndeterminateVisibility(false);
                    
                    if (msg.arg1 != 32768) {
                        DataManager dm = ((GalleryActivity) mActivity).getDataManager();
                        if (dm != null) {
                            MediaSet smartshareAllSet = (MediaSet)dm.getMediaSet("/smartshare/all");
                            if (smartshareAllSet instanceof SmartshareAlbumSet) {
                                SmartshareAlbumSet smartshareset = (SmartshareAlbumSet)smartshareAllSet;
                                if (!smartshareset.isDMSExist()) {
                                    launchSmartShareQuickTip(QuickTipKey.SMART_SHARE_ERROR);
                                    mHandler.sendEmptyMessageDelayed(MSG_CHECK_QUICKTIP_STATUS, 3*1000);
                                }
                            }
                        }
                    }
                    break;
                    
                // Polling loop. While the tip is showing, it rechecks every 3 seconds and
                // dismisses the tip once a server appears. If the tip is gone, pending polls are
                // removed and the reference is cleared. A null DataManager or a
                // non-SmartshareAlbumSet leaves nothing scheduled, which also ends the loop.
                case MSG_CHECK_QUICKTIP_STATUS:
                    DataManager dm = ((GalleryActivity) mActivity).getDataManager();
                    if (dm != null) {
                        MediaSet smartshareAllSet = (MediaSet)dm.getMediaSet("/smartshare/all");
                        if (smartshareAllSet instanceof SmartshareAlbumSet) {
                            if (mSmartshareQuickTip != null && mSmartshareQuickTip.isShowing()) {
                                SmartshareAlbumSet smartshareset = (SmartshareAlbumSet)smartshareAllSet;
                                if (smartshareset.isDMSExist()) {
                                    if (mSmartshareQuickTip != null) {
                                        mSmartshareQuickTip.dismiss();
                                    }
                                    // Leaves the switch without rescheduling, so the poll stops
                                    // after the dismissal.
                                    break;
                                } else {
                                    mHandler.sendEmptyMessageDelayed(MSG_CHECK_QUICKTIP_STATUS, 3*1000);
                                }
                            } else {
                                // The tip was closed elsewhere. Clearing the reference lets
                                // launchSmartShareQuickTip build a new one next time.
                                mHandler.removeMessages(MSG_CHECK_QUICKTIP_STATUS);
                                mSmartshareQuickTip = null;
                            }
                        }
                    }
                    break;

                default:
                    throw new AssertionError(msg.what);
            }
        }
    };

    /**
     * True only for an installed package older than the DMC tier. For example 204999 gives true,
     * while 205000 and a missing package (-1) give false.
     */
    public static boolean isShowShareList(Context context) {
        int version = getSmartShareVersionCode(context);
        return (version > 0 && version < SMARTSHARE_SUPPORT_DMC_VER);
    }
    
    /**
     * Example: a versionCode of 205500 passes this check but fails isDmpSupported, which needs
     * 206000.
     */
    public static boolean isDmcSupported(Context context){
    	int smartshareVer = getSmartShareVersionCode(context);
        return (smartshareVer >= SMARTSHARE_SUPPORT_DMC_VER);
    }

    public static boolean isDmpSupported(Context context){
        int smartshareVer = getSmartShareVersionCode(context);
        return (smartshareVer >= SMARTSHARE_SUPPORT_DMP_VER);
    }

    /**
     * A missing package raises NameNotFoundException, which leaves the result at
     * SMARTSHARE_INVALID_VER.
     */
    public static int getSmartShareVersionCode(Context context) {
        int smartVer = SMARTSHARE_INVALID_VER;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo appInfo = pm.getPackageInfo(SMARTSHARE_PACKAGE, 0);
            smartVer = appInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore
        }
        return smartVer;
    }

    /**
     * Only source types 3 and 4 count; every other source type returns false.
     */
    public static boolean isSmartshareAlbum(MediaObject albumObject) {
        return ((albumObject.getSourceType() == 3) ||
                (albumObject.getSourceType() == 4));
    }

    /**
     * Returns null unless the version is in the legacy range 1 to 204999, so callers must handle
     * null. The intent carries the URI list, a fixed type and package name, content index 0 and a
     * false flag.
     */
    public static Intent setIntentForSmartShare(Context context, ArrayList<Uri> uris) {
        Intent send = null;
        int smartshareVer = getSmartShareVersionCode(context);

        if ((smartshareVer < SMARTSHARE_SUPPORT_DMC_VER) && (smartshareVer > 0)) {
            send = new Intent(SMARTSHARE_ACTION);
            send.putExtra(Intent.EXTRA_STREAM, uris);
            send.putExtra(SMARTSHARE_TYPE, SMARTSHARE_GALLERY);
            send.putExtra(SMARTSHARE_PACKAGE_NAME, GALLERY_PACKAGE_NAME);
            send.putExtra(SMARTSHARE_CURRENT_CONTENT_INDEX, 0);
            send.putExtra(SMARTSHARE_ISPICASA, false);
        }
        return send;
    }

    /**
     * Enqueues one DownloadManager request per selected path on a background thread. It returns 1
     * after the loop, or -1 when the list or the manager is null or anything throws; onPostExecute
     * ignores the result.
     */
    private class DmsDownloadingTask extends AsyncTask<ArrayList<Path>, Integer, Integer> {
        @Override
        protected Integer doInBackground(ArrayList<Path>... params) {
            DownloadManager downloadManager = (DownloadManager) mActivity
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            try {
                long startClock = System.currentTimeMillis();
                if (params[0] != null) {
                    if (downloadManager != null) {
                        // Each object is cast to MediaItem and later to DlnaMediaItem for its
                        // extension. A throw from either cast lands in the Throwable catch, which
                        // ends the loop, while requests already enqueued stay queued.
                        ArrayList<Path> pathList = (ArrayList<Path>) params[0];
                        int size = pathList.size();
                        for (int i = 0; i < size; i++) {
                            Path entryPath = pathList.get(i);
                            MediaObject mediaObj = entryPath.getObject();
                            MediaItem item = (MediaItem) mediaObj;
                            // Paths whose object is null are skipped silently, and the task still
                            // returns 1.
                            if (item != null) {
                                String filePath = item.getFilePath();
                                Uri urlToDownload = Uri.parse(filePath);
                                String itemName = item.getName();

                                DownloadManager.Request requestDownload =
                                        new DownloadManager.Request(urlToDownload);
                                requestDownload.setTitle(itemName);
                                requestDownload.setDescription("");
                                // The saved file name is item name, a dot, then the extension. For
                                // example name "photo" with extension "jpg" is saved as photo.jpg
                                // in the public Downloads directory.
                                requestDownload.setDestinationInExternalPublicDir(
                                        Environment.DIRECTORY_DOWNLOADS,
                                        itemName + "." + ((DlnaMediaItem) item).getFileExtension());
                                // let the media scanner pick up the downloaded file
                                requestDownload.allowScanningByMediaScanner();
                                // show notification with notification
                                // manager
                                requestDownload
                                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                                downloadManager.enqueue(requestDownload);
                            }
                        }
                        long endClock = System.currentTimeMillis();
                        long elapsed = endClock - startClock;
                        Log.d(TAG, "start smartshare elapsed : " + elapsed + " msec");
                        return 1;
                    }
                }
            } catch (Throwable t) {
                Log.w(TAG, "fail to start smartshare", t);
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {

        }

        @Override
        protected void onCancelled(Integer result) {
            super.onCancelled(result);
            // release does nothing in this task, so cancelling only stops the background work.
            release();
        }

        protected void release() {

        }
    }

    /**
     * ThreadPool job form of the bulk download. The constructor runs on the submitting thread and
     * creates the public Downloads directory there, and run enqueues every selected path.
     */
    private class SmartshareDownloadJob implements ThreadPool.Job<Integer>, FutureListener<Integer> {
        private ArrayList<Path> mSelectedPaths;
        private final DlnaMediaItem mItem;
        private DownloadManager.Request mRequestDownload;
        private Future<Integer> mFuture;
        private DownloadManager mDownloadManager;

        public SmartshareDownloadJob(
                DlnaMediaItem item, ArrayList<Path> path) {
            mItem = item;
            mSelectedPaths = path;
            // getSystemService and mkdirs run in the constructor, before the job reaches the pool.
            mDownloadManager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);

            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            storageDir.mkdirs();

        }

        @Override
        public Integer run(ThreadPool.JobContext jc) {
            int ret;
            // A null item returns 0 and enqueues nothing. Otherwise mItem is only this guard: the
            // downloads come from mSelectedPaths.
            if (mItem == null) {
                ret = 0;
            } else {
                // Sets the job context to mode 2 before and after each enqueue and to mode 1 when
                // the loop ends; ThreadPool defines what these modes mean.
                jc.setMode(2);

                if (mSelectedPaths != null) {
                    int size = mSelectedPaths.size();
                    for (int i = 0; i < size; i++) {
                        Path entryPath = mSelectedPaths.get(i);
                        MediaObject mediaObj = entryPath.getObject();
                        MediaItem item = (MediaItem) mediaObj;
                        if (item != null) {
                            String filePath = item.getFilePath();
                            Uri urlToDownload = Uri.parse(filePath);
                            String itemName = item.getName();

                            // Reassigned on every pass, so after the loop the field holds only the
                            // last request.
                            mRequestDownload = new DownloadManager.Request(urlToDownload);
                            mRequestDownload.setTitle(itemName);
                            mRequestDownload.setDescription("");
                            mRequestDownload.setDestinationInExternalPublicDir(
                                    Environment.DIRECTORY_DOWNLOADS,
                                    itemName + "." + ((DlnaMediaItem) item).getFileExtension());
                            // let the media scanner pick up the downloaded file
                            mRequestDownload.allowScanningByMediaScanner();
                            // show notification with notification manager
                            mRequestDownload
                                    .setNotificationVisibility(
                                            DownloadManager.Request.VISIBILITY_VISIBLE);

                            mDownloadManager.enqueue(mRequestDownload);
                            jc.setMode(2);
                        }
                    }
                }
                jc.setMode(1);
                ret = 0;
            }
            // Returns 0 in every branch.
            return ret;
        }

        @Override
        public void onFutureDone(Future<Integer> future) {

        }
    }

    /**
     * Initializes the shared client off the main thread. It returns the client, or null after
     * logging any Throwable.
     */
    private class ClientLoadingTask extends AsyncTask<String, Integer, SmartShareManagerClient> {
        @Override
        protected SmartShareManagerClient doInBackground(String... params) {
            try {
                long startClock = System.currentTimeMillis();
                mSmartShareManagerClient.initialize(mActivity, 1);
                long endClock = System.currentTimeMillis();
                long elapsed = endClock - startClock;
                Log.d(TAG, "start smartshare elapsed : " + elapsed + " msec");
                return mSmartShareManagerClient;
            } catch (Throwable t) {
                Log.w(TAG, "fail to start smartshare", t);
            }
            return null;
        }

        @Override
        protected void onPostExecute(SmartShareManagerClient result) {

        }

        @Override
        protected void onCancelled(SmartShareManagerClient result) {
            super.onCancelled(result);
            // Cancelling the task terminates the client through release.
            release();
        }

        /**
         * Called from onCancelled and also directly by destory right after cancel. Any exception
         * from terminate is logged and swallowed.
         */
        protected void release() {
            try {
                mSmartShareManagerClient.terminate(mActivity);
                Log.d(TAG, "stop smartshare");
            } catch (Throwable t) {
                Log.w(TAG, "fail to stop smartshare", t);
            }
        }
    }

    /**
     * Passing isSelection true turns create and destory into no-ops for this instance.
     */
    public SmartShareHelper(Activity activity, boolean isSelection) {
        this(activity);
        mIsInitialize = isSelection;
    }

    /**
     * Only builds collaborators; nothing is started or registered until create and resume run.
     */
    public SmartShareHelper(Activity activity) {
        mSmartShareManagerClient = SmartShareManagerClient.getInstance();
        mActivity = activity;
        mIsInitialize = false;
        mSmartshareReceiver = new SmartshareReceiver();
        mOnGoingNotiManager = new ExternalOnGoingNotifiactionManager(mActivity);
        mHomeCloudManager = new HomeCloudManager();
    }

    public void setManager(Manager manager) {
        mPushManager = manager;
    }

    /**
     * The client task starts only when the package meets the DMC tier, but the notification
     * manager is initialized at any version. In selection mode neither happens.
     */
    public void create() {
        if (!mIsInitialize) {
            if (getSmartShareVersionCode(mActivity) >= SMARTSHARE_SUPPORT_DMC_VER) {
                mClientLoadingTask = new ClientLoadingTask();
                mClientLoadingTask.execute();
            }
            mOnGoingNotiManager.initialize();
        }
    }

    /**
     * Removes a pending refresh first, so the delayed spinner message cannot touch the activity
     * after teardown. The rest runs only outside selection mode: it destroys the notification
     * manager, dismisses the tip, stops the renderer, then cancels and releases the client task.
     */
    public void destory() {
        mHandler.removeMessages(MSG_REFRESH_SMARTSHARE);
        if (!mIsInitialize) {
            mOnGoingNotiManager.destroy();
            if (mSmartshareQuickTip != null) {
                mSmartshareQuickTip.dismiss();
            }
            // stop push renderer
            if (mPushManager != null) {
                mPushManager.stopRenderer();
            }

            if (mClientLoadingTask != null) {
                mClientLoadingTask.cancel(true);
                mClientLoadingTask.release();
                mClientLoadingTask = null;
            }
        }
    }

    /**
     * mIsResumed becomes true even when the provider is disabled. pause re-reads provider state
     * before it unregisters.
     */
    public void resume() {
        if (!mIsResumed) {
            if (isSupportSmartShareProvider()) {
                mSmartshareReceiver.SmartShareRegisterReceiver(mActivity);
                mHomeCloudManager.registerHomeCloud();
            }
            mIsResumed = true;
        }
    }

    public void pause() {
        if (mIsResumed) {
            if (isSupportSmartShareProvider()) {
                mSmartshareReceiver.SmartShareUnregisterReceiver(mActivity);
                mHomeCloudManager.unregisterHomeCloud();
            }
            mIsResumed = false;
        }
    }

    public boolean isPlayingMode() {
        return (mPlayingCardId != null);
    }
    
    public String getLastPlayedCardId() {
        return mPlayingCardId;
    }

    public void setPlayingCardId(String playingCardId) {
        mPlayingCardId = playingCardId;
    }

    /**
     * A null activity returns false without consulting the client.
     */
    public static boolean isSupportSmartShareProvider(Activity activity) {
        boolean isSupport = false;
        if(activity == null){
            return isSupport;
        }
        isSupport = SmartShareManagerClient.isSmartShareProviderEnabled(activity);
        return isSupport;
    }

    public boolean isSupportSmartShareProvider() {
        return isSupportSmartShareProvider(mActivity);
    }

    public void refreshServer() {
        mSmartShareManagerClient.refreshServer();
    }

    public boolean isConnectedWiFiDirect() {
        return mSmartShareManagerClient.isConnectedWifiDirectInterface();
    }

    /**
     * Removing the earlier message first means repeated calls restart the 3-second timer instead
     * of stacking refreshes. The spinner is shown on mActivity, and the mix type travels in arg1.
     */
    public void showRefreshLoadingSpinner(final GalleryActivity activity, int mixtype) {
        mHandler.removeMessages(MSG_REFRESH_SMARTSHARE);
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_REFRESH_SMARTSHARE;
        msg.arg1 = mixtype;
        mActivity.setProgressBarIndeterminateVisibility(true);
        mHandler.sendMessageDelayed(msg, 3000);
    }

    /**
     * Cancel only closes the dialog. Connect turns Wi-Fi on if needed and opens Wi-Fi settings
     * through startWifiSettingsActivity.
     */
    public void smartshareHelperWiFiAlertPopUp() {
        if (mActivity != null) {
            final Activity activity = mActivity;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
            alertDialog.setMessage(activity.getResources().
                    getString(R.string.sp_search_nearby_dev_msg_NORMAL));
            alertDialog.setNegativeButton(activity.getResources().
                    getString(R.string.sp_cancel_SHORT),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.setPositiveButton(activity.getResources().
                    getString(R.string.sp_btn_connect_NORMAL),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (mSmartShareManagerClient != null) {
                                SmartShareHelper.startWifiSettingsActivity(activity);
                            }
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
    }

    /**
     * Shows a toast with the selected count, then hands the selection to DmsDownloadingTask, so
     * the enqueueing happens off the UI thread.
     */
    public void download(GalleryActivity activity,
            SelectionManager selectionManager, MediaSet mediaset) {
        if (mActivity != null) {
            ArrayList<Path> selectedPaths = selectionManager.getSelected(true);
            if (selectedPaths != null) {
                Toast.makeText(
                        mActivity,
                        mActivity.getResources().getString(
                                R.string.sp_download_contents_NORMAL,
                                selectedPaths.size()), Toast.LENGTH_SHORT).show();
                DmsDownloadingTask downloadingTask = new DmsDownloadingTask();
                if (selectedPaths != null) {
                    downloadingTask.execute(selectedPaths);
                }

            }
        }
    }

    /**
     * displayName and filePath are not read. The item must be a DlnaMediaItem or the cast throws.
     */
    public void download(MediaItem item, String displayName, String filePath) {
        download((DlnaMediaItem) item);
    }

    /**
     * Enqueues a single item synchronously on the caller's thread, using the same
     * name-dot-extension naming as the bulk paths, after a toast with count 1.
     */
    public void download(DlnaMediaItem item) {
        if (mActivity != null) {
            Toast.makeText(
                    mActivity,
                    mActivity.getResources().
                        getString(R.string.sp_download_contents_NORMAL, 1), Toast.LENGTH_SHORT).show();

            Uri urlToDownload = Uri.parse(item.getFilePath());
            DownloadManager mDownloadManager =
                    (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request requestDownload = new DownloadManager.Request(urlToDownload);
            requestDownload.setDescription("");
            // Creates the Download folder first. getExternalStoragePublicDirectory is called a
            // second time to get the directory for mkdirs.
            if (Environment.getExternalStoragePublicDirectory(DOWNLOADED_FOLDER_NAME) != null) {
                Environment.getExternalStoragePublicDirectory(DOWNLOADED_FOLDER_NAME).mkdirs();
            }
            requestDownload.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS
                     , item.getName() + "." + item.getFileExtension());
            // let the media scanner pick up the downloaded file
            requestDownload.allowScanningByMediaScanner();
            // show notification with notification manager
            requestDownload.
                 setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            mDownloadManager.enqueue(requestDownload);
        }
    }
    
    public void SmartShareHelperDoShareCW(Intent send, ArrayList<Path> selectedPathList) {
        if (selectedPathList.size() != 0 && send != null) {
            MediaObject mediaObj;
            ArrayList<Uri> uris = new ArrayList<Uri>();
            DataManager dm = ((GalleryActivity) mActivity).getDataManager();

            for (Path p : selectedPathList) {
                mediaObj = dm.getMediaObject(p);
                if (mediaObj instanceof MediaItem) {
                    MediaItem item = (MediaItem) mediaObj;
                    if (item != null) {
                        // The "path_for_fileshare" extra gets the list even when no path resolved
                        // to a MediaItem, leaving it empty.
                        uris.add(Uri.parse("file://" + item.getFilePath()));
                    }
                }
            }
            send.putExtra("path_for_fileshare", uris);
        }
    }

    /**
     * Maps serverType to a binary flag: 1024 becomes 0 and any other value becomes 1. The
     * broadcast also carries the caller's package name and a media type of 1.
     */
    public void setPriorityGatheringImageContent(Context context, int serverType) {
        int serverTypeValue = 0;
        if (serverType == 1024) {
            serverTypeValue = 0;
        } else {
            serverTypeValue = 1;
        }
        Intent intent = new Intent("com.lge.smartshare.intent.action.set.priority.media");
        intent.putExtra("com.lge.smartshare.intent.extra.server.type",
                serverTypeValue);
        intent.putExtra("com.lge.smartshare.intent.extra.package", context.getPackageName());
        intent.putExtra("com.lge.smartshare.intent.extra.media.type", 1);
        context.sendBroadcast(intent);
    }

    public void sendItemToBluetooth(String btAddr, ArrayList<Uri> uriLists) {
        Intent intent = new Intent("com.lge.smartshare.connect_wizard.SEND_VIA_OPP");
        intent.putExtra("bluetooth_addr", btAddr);
        intent.putExtra(Intent.EXTRA_STREAM, uriLists);
        intent.setType("image/*");

        ActivityHelper.checkNstartActivity(mActivity, intent);
    }

    public OnGoingNotifiactionManager getOnGoingManager() {
        return mOnGoingNotiManager;
    }

    public void setP2PUuid(String uuid) {
        mP2PUuid = uuid;
    }

    public String getP2PUuid() {
        return mP2PUuid;
    }

    public void setServerId(long serverId) {
        mP2PServerId = serverId;
    }

    public long getServerId() {
        return mP2PServerId;
    }

    public boolean isWifiConnected() {
        return NetworkHelper.isConnectedWifi(mActivity);
    }

    /**
     * Does nothing while a tip is already showing. The PUSH key uses showIfNeeded and the ERROR
     * key always shows; any other key leaves the current reference as it is.
     */
    public void launchSmartShareQuickTip(QuickTipKey key) {
        if (mSmartshareQuickTip == null || !mSmartshareQuickTip.isShowing()) {
            final Activity activity = mActivity;
            switch (key) {
                case SMART_SHARE_PUSH:
                    mSmartshareQuickTip = QuickTipBuilder.showIfNeeded(activity, key);
                    break;
                case SMART_SHARE_ERROR:
                    mSmartshareQuickTip = QuickTipBuilder.show(activity, key, null);
                    break;
                default:
                    break;
            }
        }
    }

    public QuickTip getQuickTipInstance() {
        return mSmartshareQuickTip;
    }

    public void onQuickTipConfigurationChanged(Configuration config) {
        if (mSmartshareQuickTip != null) {
            mSmartshareQuickTip.onConfigurationChanged(config);
        }
    }

    /**
     * Turns Wi-Fi on if it is disabled, then opens Wi-Fi settings. WifiManager comes from the
     * application context.
     */
    public static void startWifiSettingsActivity(Activity activity) {
        if (activity != null) {
            WifiManager wm =
                    (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                if (!wm.isWifiEnabled()) {
                    wm.setWifiEnabled(true);
                }
            }
            Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            ActivityHelper.checkNstartActivity(activity, wifiSettingsIntent);
        }
    }
    
    public HomeCloudManager getHomeCloudInstance() {
        return mHomeCloudManager;
    }

    /**
     * Prompts only when all three hold: the type is not 32768, Wi-Fi Direct is not connected, and
     * Wi-Fi has no connection info or an IP of 0. Otherwise, if the provider is enabled, it
     * refreshes servers and starts the spinner. For example a type of 32768 skips the Wi-Fi checks
     * entirely.
     */
    public void doRefreshDMSDevices(int dlnaType) {
        WifiManager wm =
                (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (dlnaType != 32768 && !isConnectedWiFiDirect()
                && (wm.getConnectionInfo() == null || wm.getConnectionInfo().getIpAddress() == 0)) {
            WifiP2pManager p2pManager =
                    (WifiP2pManager) mActivity.getSystemService(Context.WIFI_P2P_SERVICE);
            WifiP2pManager.Channel channel =
                    p2pManager.initialize(mActivity, mActivity.getMainLooper(), null);
            // The channel uses the main looper, so this callback runs on the UI thread, where the
            // alert dialog can be shown.
            p2pManager.requestConnectionInfo(channel, new WifiP2pManager.ConnectionInfoListener() {
                @Override
                public void onConnectionInfoAvailable(WifiP2pInfo info) {
                    // a reachable Wi-Fi Direct group owner means no prompt is needed
                    if (info != null && info.groupOwnerAddress != null) {
                        String ownerAddress = info.groupOwnerAddress.getHostAddress();
                        if (ownerAddress != null && !ownerAddress.equals("")) {
                            return;
                        }
                    }
                    smartshareHelperWiFiAlertPopUp();
                }
            });
        } else if (isSupportSmartShareProvider()) {
            refreshServer();
            showRefreshLoadingSpinner((GalleryActivity) mActivity, dlnaType);
        }
    }

    /**
     * Stores the code from the login result intent. Only the still-connecting code opens the
     * signing-in progress dialog.
     */
    public void onStateResultFromHomeCloudLoginActivity(Intent intent) {
        int errorCode = mHomeCloudManager.setResultCode(intent);
        Log.d(TAG, "Home Cloud Error Code : " + errorCode);
        switch (errorCode) {
            case HOME_CLOUD_BEING_CONNECTING:
                mHomeCloudManager.showHomeCloudSigningProgressDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Tracks home-cloud state in mErrorCode, which starts at SERVER_DISCONNECT. The code changes
     * through result intents, successful login checks, direct sets and listener callbacks.
     */
    public class HomeCloudManager {
        private BasicProgressDialog mProgressDialog;
        private int mErrorCode;

        public HomeCloudManager() {
            mErrorCode = HOME_CLOUD_SERVER_DISCONNECT;
        }

        /**
         * The listener is a per-instance field handed to a static registry, so the same object
         * must be passed to unregisterHomeCloud.
         */
        public void registerHomeCloud() {
            SmartShareManagerClient.registerListener(iSmartShareManagerClientHomeCloud);
        }

        public void unregisterHomeCloud() {
            SmartShareManagerClient.unregisterListener(iSmartShareManagerClientHomeCloud);
        }

        /**
         * True only when home cloud is enabled, an account exists and the client reports the
         * account as shown.
         */
        public boolean isShowHomeCloudAccount(Activity activity) {
            return SmartShareManagerClient.isHomeCloudEnabled(activity) &&
                    SmartShareManagerClient.
                            hasHomeCloudAccount(activity) &&
                            SmartShareManagerClient.
                                    isShowHomeCloudAccount(activity);
        }

        public boolean isSupportedHomeCloud(Activity activity) {
            return SmartShareManagerClient.isHomeCloudEnabled(activity);
        }

        /**
         * Only a successful check writes the code (0). A failed check keeps whatever code was
         * stored earlier.
         */
        public boolean checkLoginStatusHomeCloud() {
            boolean isSuccess = mSmartShareManagerClient.isHomecloudLogin();
            if (isSuccess) {
                mErrorCode = 0;
            }
            return isSuccess;
        }

        public void startHomeCloudLoginActivity(int requestCode) {
            SmartShareManagerClient.
                    startHomeCloudLoginActivity(mActivity, requestCode);
        }

        public int getHomeCloudRAserverCount() {
            return mSmartShareManagerClient.getHomecloudRAServerCnt();
        }

        public int getHomeCloudAccountActivityResult(Intent data_result) {
            int errorCode = mSmartShareManagerClient.getHomecloudActivityResult(data_result);
            return errorCode;
        }

        /**
         * Builds a new dialog on every call and replaces the reference. The dialog cannot be
         * cancelled by touch. Back dismisses it and finishes the activity, and returning false
         * lets the key event keep propagating. Listener callbacks close it on server-added,
         * connected, or a login-fail disconnect.
         */
        public void showHomeCloudSigningProgressDialog() {
            if (mActivity != null) {
                mProgressDialog = new BasicProgressDialog(mActivity);
                String dialogMsg = mActivity.getString(R.string.sp_ssr_raSigningIn_NORMAL);
                mProgressDialog.setMessage(dialogMsg);
                mProgressDialog.setMax(1);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                dissmissSigningPopup();
                                mActivity.finish();
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
                mProgressDialog.show();
            }
        }

        /**
         * A null intent returns the stored code unchanged. Otherwise the extra defaults to 0. When
         * not logged in, a zero code does not overwrite the stored one; when logged in, any value
         * overwrites it. For example, not logged in with a stored -152 and no extra, the result
         * stays -152.
         */
        public int setResultCode(Intent data) {

            if (data != null) {
                int errorCode =
                        data.getIntExtra(HOME_CLOUD_REULT, 0);
                if (!mSmartShareManagerClient.isHomecloudLogin()) {
                    if (errorCode != 0) {
                        mErrorCode = errorCode;
                    }
                } else {
                    mErrorCode = errorCode;
                }
            }
            return mErrorCode;
        }

        public void setResultCode(int errorCode) {
            mErrorCode = errorCode;
        }

        public int getResultCode() {
            return mErrorCode;
        }

        /**
         * True when either the mobile or the Wi-Fi interface is connected.
         */
        public boolean isConnectedNetwork() {
            return (mSmartShareManagerClient.isConnectedMobileInterface() ||
                    mSmartShareManagerClient.isConnectedWifiInterface());
        }

        /**
         * Clearing the field makes repeated calls no-ops, since several callbacks may each try to
         * close the dialog.
         */
        private void dissmissSigningPopup() {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }

        /**
         * Callbacks update mErrorCode and close the signing dialog. They are only delivered
         * between registerHomeCloud and unregisterHomeCloud.
         */
        private ISmartShareManagerClient iSmartShareManagerClientHomeCloud =
                new ISmartShareManagerClient() {
                    @Override
                    public void onHomecloudRAServerAdded(String udn, String name) {
                        Log.d(TAG, "onHomecloudRAServerAdded");
                        dissmissSigningPopup();
                    }

                    @Override
                    public void onHomecloudRAServerRemoved(String udn) {
                        Log.d(TAG, "onHomecloudRAServerRemoved");
                    }

                    @Override
                    public void onHomecloudConnecting() {
                        Log.d(TAG, "onHomecloudConnecting");
                    }

                    @Override
                    public void onHomecloudConnected() {
                        Log.d(TAG, "onHomecloudConnected");
                        dissmissSigningPopup();
                        mErrorCode = HOME_CLOUD_SUCCESS;
                    }

                    @Override
                    public void onHomecloudDisconnecting() {
                        Log.d(TAG, "onHomecloudDisconnecting");
                    }

                    // Stores the reason as the new code. Only HOME_CLOUD_LOGIN_FAIL closes the
                    // dialog. The content resolver is then notified on the images URI for 32768,
                    // so observers of that URI reload.
                    @Override
                    public void onHomecloudDisconnected(int reason) {
                        Log.d(TAG, "onHomecloudDisconnected : " + reason);
                        mErrorCode = reason;
                        if (mErrorCode == HOME_CLOUD_LOGIN_FAIL) {
                            dissmissSigningPopup();
                        }
                        GalleryActivity galActivity =
                                ((GalleryActivity) mActivity);
                        galActivity.getAndroidContext()
                                .getContentResolver().notifyChange(
                                        SmartShareUtil
                                                .getImagesURI(32768),
                                        null);
                    }
                };
    }

    /**
     * Defaults to true, so the warning shows until setHomeCloudDownloadFirst writes false.
     */
    private boolean isHomeCloudDownloadFirst(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                HOMECLOUD_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPref.getBoolean(SHARED_PREFERENCES_KEY_HOMECLOUD_DOWNLOAD_FIRST, true);
    }

    /**
     * commit writes synchronously. Any exception is logged, and the flag then stays true.
     */
    private void setHomeCloudDownloadFirst(Context context) {
        try {
            SharedPreferences sharedPref = context.
                    getSharedPreferences(HOMECLOUD_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();

            editor.putBoolean(SHARED_PREFERENCES_KEY_HOMECLOUD_DOWNLOAD_FIRST,
                    false).commit();

        } catch (Exception e) {
            Log.i(TAG, "put sharedPreference fail: " + e.getMessage());
        }
    }

    /**
     * Always returns a dialog. A null listener gives an OK button that only closes it. Cancel
     * calls cancel on the dialog.
     */
    public Dialog createDialog(Context context, final DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.sp_download_SHORT);
        builder.setMessage(R.string.sp_download_alert_body_NORMAL);

        if (okListener == null) {

            builder.setPositiveButton(R.string.sp_ok_NORMAL,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

        } else {
            builder.setPositiveButton(R.string.sp_ok_NORMAL,
                    okListener);
        }

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        return builder.create();
    }

    /**
     * With mixType 4 and the first-time flag still set, the download waits for the OK button,
     * which also clears the flag. Cancelling keeps the flag, so the dialog appears again next
     * time. Every other case downloads at once.
     */
    public void donwloadDLNAMedia(final GalleryActivity activity,
            final SelectionManager selectionManager, final MediaSet mediaset, int mixType) {
        if (mixType == 4) {
            if (isHomeCloudDownloadFirst(activity.getAndroidContext())) {
                Dialog HomeCloudDialog = createDialog(activity.getAndroidContext(),
                        new DialogInterface.OnClickListener() {


                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                download(activity, selectionManager, mediaset);
                                setHomeCloudDownloadFirst(activity.getAndroidContext());
                            }

                        });
                if (HomeCloudDialog != null) {
                    HomeCloudDialog.show();
                }
            } else {
                download(activity, selectionManager, mediaset);
            }
        } else {

            download(activity, selectionManager, mediaset);
        }
    }

    /**
     * Same gate as the selection overload, but it downloads a single item through
     * download(MediaItem, String, String).
     */
    public void donwloadDLNAMedia(final GalleryActivity activity,
            final MediaItem item, int mixType) {
        if (mixType == 4) {
            if (isHomeCloudDownloadFirst(activity.getAndroidContext())) {
                Dialog HomeCloudDialog = createDialog(activity.getAndroidContext(),
                        new DialogInterface.OnClickListener() {


                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                download(item, null, null);
                                setHomeCloudDownloadFirst(activity.getAndroidContext());
                            }

                        });
                if (HomeCloudDialog != null) {
                    HomeCloudDialog.show();
                }
            } else {
                download(item, null, null);
            }
        } else {
            download(item, null, null);
        }

    }

    /**
     * True for a non-null name that starts with either the push or the connection-wizard package
     * name; null gives false.
     */
    public static boolean isSmartSharePushPackage(String packageName) {
        return (packageName != null && (packageName.startsWith(SMARTSHARE_PUSH_PACKAGE_NAME) ||
                packageName.startsWith(CONNECTION_WIZARD_PACKAGE_NAME)));
    }

    /**
     * Starts the peer multimedia service by explicit class name with the startDmsOnPeer action.
     * startP2PGetSatus uses the same service with the getP2pStatus action.
     */
    public static void startP2PDMSOnPeer(Context context) {
        Log.i(TAG, "[startP2PDMSOnPeer] START_DMS_ON_PEER");
        String p2pPackage = "com.lge.p2p";
        Intent intent = new Intent();
        intent.setClassName(p2pPackage, "com.lge.p2pclients.p2pmultimedia.P2pMultimediaService");
        intent.setAction("startDmsOnPeer");
        context.startService(intent);
    }

    public static void startP2PGetSatus(Context context) {
        String p2pPackage = "com.lge.p2p";
        Intent intent = new Intent();
        intent.setClassName(p2pPackage, "com.lge.p2pclients.p2pmultimedia.P2pMultimediaService");
        intent.setAction("getP2pStatus");
        context.startService(intent);

    }

    /**
     * Only a SmartshareAlbumSet is checked. It looks up server_id for the row whose server_udn
     * equals "uuid:" plus p2pUuid, and compares the first row with serverId; "abc" is looked up as
     * "uuid:abc". No matching row, or any exception, yields false.
     */
    public static boolean checkP2PAlbum(Context context, MediaSet albumSet,
            long serverId, String p2pUuid) {
        boolean isP2P = false;
        if (albumSet instanceof SmartshareAlbumSet) {
            Cursor cursor = null;
            try {
                Uri uri = SmartShareMediaStore.Servers.Media.getContentUri("smartshare");
                String whereCause = "server_udn";
                String[] projection = new String[] {
                        "server_id"
                };

                cursor = context.getContentResolver().query(uri, projection, whereCause + "=?",
                        new String[] {
                                "uuid:" + p2pUuid
                        }, null);

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                    if (serverId == id) {
                        isP2P = true;
                    } else {
                        isP2P = false;
                    }
                }

            } catch (Exception e) {
                Log.w(TAG, "[checkP2PAlbum] query exception! ");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        return isP2P;
    }

    /**
     * The path suffix must be numeric, because it is parsed before the try. The loop scans every
     * server row and stops at the first server_id equal to it. If no row matches, or the query
     * fails and the exception is caught, the result is false.
     */
    public static boolean checkSmartshareAlbum(Context context, MediaSet smartshareAlbum) {
        boolean isSmartShare = false;

        if (smartshareAlbum != null && smartshareAlbum instanceof SmartshareMergeAlbum) {

            Cursor cursor = null;

            int mSetId = Integer.parseInt(smartshareAlbum.getPath().getSuffix());
            try {
                Uri uri = SmartShareMediaStore.Servers.Media.getContentUri("smartshare");
                String[] projection = new String[] {
                        "server_id"
                };
                cursor = context.getContentResolver().query(uri, projection, null, null, null);

                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex(projection[0]));

                    if (mSetId == id) {
                        isSmartShare = true;
                    } else {
                        isSmartShare = false;
                    }
                    if (isSmartShare) {
                        break;
                    }
                }

            } catch (Exception e) {
                Log.w(TAG, "[checkSmartshareAlbum] query exception! ");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return isSmartShare;
    }

    private static final boolean DOWNLOAD_USING_GALLERY_JOB = false;

    /**
     * The constructor supplies ExternalOnGoingNotifiactionManager. create calls initialize and
     * destory calls destroy, both outside selection mode only; getOnGoingManager exposes the other
     * calls to callers.
     */
    public interface OnGoingNotifiactionManager {

        public void initialize();

        public void destroy();

        public void createNotification();

        public void removeNotification(Context c);

        public void startHomeActivity(Activity activity);

        public boolean needToControlHomeKey();

        public boolean isReadToOnGoingNotification();

        public void setReadyToOnGoingNoti(boolean bReady);

        public void initializeSmartShareManager(Manager manager);

        public void removeNotification(Context c, boolean hasExit);

    }

}
