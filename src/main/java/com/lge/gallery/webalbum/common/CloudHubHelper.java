/*
 * Static glue between the gallery and the cloud hub framework. updateCloudInfo builds a CloudInfo
 * of content URIs for one account, and updateCloudHubAccounts copies the rows of the account
 * provider into the CloudAccountHelper.CloudAccount values. getCloudHubClient turns an account id
 * into a client and returns null for unknown ids; initialize, getContentUrls and
 * CloudHubAsyncWorker rely on it. The feature checks test bits of the provider's supported-feature
 * mask. Error strings become codes and then a dialog posted to the main thread or a toast, and the
 * transfer methods pass straight through to CloudOperation.
 */
package com.lge.gallery.webalbum.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.lge.cloudhub.client.CloudHubClientFactory;
import com.lge.cloudhub.client.iface.ICloudHubClient;
import com.lge.cloudhub.helper.AccountInfo;
import com.lge.cloudhub.helper.Feature;
import com.lge.cloudhub.helper.Framework;
import com.lge.cloudhub.helper.ProviderInfo;
import com.lge.cloudhub.iface.CloudHubMediaStore;
import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.common.Utils;
import com.lge.gallery.util.NetworkHelper;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CloudHubHelper {

    public static final String CLOUDHUB_PACKAGE_NAME = "com.lge.cloudhub";
    public static final int CLOUDHUB_PROVIDERID_DROPBOX = 100000000;
    public static final int CLOUDHUB_PROVIDERID_SUGARSYNC = 200000000;
    public static final int CLOUDHUB_PROVIDERID_BOXNET = 300000000;
    public static final int CLOUDHUB_PROVIDERID_GDRIVE = 400000000;
    public static final int CLOUDHUB_PROVIDERID_NDRIVE = 500000000;
    public static final int CLOUDHUB_PROVIDERID_DAUMCLOUD = 600000000;
    public static final int CLOUDHUB_PROVIDERID_ONEDRIVE = 700000000;

    public static final int CLOUDHUB_PROVIDERID_LGCLOUD = 4000000;
    public static final int CLOUDHUB_PROVIDERID_AUCLOUD = 5000000;
    public static final int CLOUDHUB_PROVIDERID_VIVOSYNC = 8000000;
    public static final int CLOUDHUB_PROVIDERID_LOCKER = 6000000;

    public static final int CLOUDHUB_PROVIDERID_TCLOUD  = 1000000;
    public static final int CLOUDHUB_PROVIDERID_UCLOUD  = 2000000;

    /**
     * These positions follow the column order of PROJECTION; updateCloudHubAccounts reads the same
     * columns by the literal indexes 0 to 3.
     */
    public static final int CURSOR_INDEX_PROVIDER_ID = 0;
    public static final int CURSOR_INDEX_SYNC = 1;
    public static final int CURSOR_INDEX_ACCOUNT_ID = 2;
    public static final int CURSOR_INDEX_USER_ID = 3;
    public static final int CURSOR_INDEX_PROVIDER_ICON = 4;
    public static final String[] PROJECTION = {
            "provider_code", "show_at_gallery", "_account_id", "user_id", "provider_icon"
    };
    public static final String CLOUD_UPLOAD_ACTION_STRING = "upload";
    private static final String TAG = "CloudHubHelper";

    /**
     * The id derived from the prefix is compared with each account's provider code, not its
     * account id, and the loop does not stop at a match, so the last matching account in the list
     * wins.
     */
    public static CloudInfo updateCloudInfo(Context context, String prefix) {
        long targetAccountId = CloudAccountHelper.CloudAccount.getAccountId(prefix);
        List<AccountInfo> infos = AccountInfo.getList(context);
        AccountInfo curAccountInfo = null;

        for (AccountInfo info : infos) {
            ProviderInfo pInfo = info.getProviderInfo();
            if (pInfo != null) {
                if (targetAccountId == pInfo.getCode()) {
                    curAccountInfo = info;
                }
            }
        }
        if (curAccountInfo == null) {
            Log.i(TAG, "Not found any accounts (provider-" + targetAccountId + ")");
            return new CloudInfo(prefix);
        } else {
            CloudInfo cInfo = new CloudInfo(prefix);
            long accountId = curAccountInfo.getAccountId();
            cInfo.mAccountId = accountId;

            Uri uriCont = CloudHubMediaStore.AccountInfo.getContentUri();
            Uri uri = null;
            Uri uriImage;
            Uri uriVideo;
            Uri uriFile;
            Uri uriAlbumMember;
            int supportedFeatureValue = curAccountInfo.getProviderInfo().getSupportedFeatureValue();
            // Album-capable providers use album URIs for albums and album members. Otherwise
            // folders act as albums, and the image URI doubles as the member URI.
            if ((Feature.ALBUM.getValue() & supportedFeatureValue) != 0) {
                uri = CloudHubMediaStore.AlbumInfo.getContentUri(accountId);
                uriAlbumMember = CloudHubMediaStore.AlbumInfo.Members.getContentUri(accountId);
                uriImage = CloudHubMediaStore.Images.getContentUri(accountId);
            } else {
                uriAlbumMember = CloudHubMediaStore.Images.getContentUri(accountId);
                uriImage = uriAlbumMember;
                uri = CloudHubMediaStore.FolderInfo.getContentUri(accountId);
            }
            uriVideo = CloudHubMediaStore.Video.getContentUri(accountId);
            uriFile = CloudHubMediaStore.FileInfo.getContentUri(accountId);

            cInfo.mUriAccount = uriCont.toString();
            // The authority is taken from whichever album or folder URI was chosen above.
            cInfo.mUriAuthority = uri.getAuthority();
            cInfo.mUriStrAlbum = uri.toString();
            cInfo.mUriStrAlbumMember = uriAlbumMember.toString();
            cInfo.mUriStrImage = uriImage.toString();
            cInfo.mUriStrVideo = uriVideo.toString();
            cInfo.mUriStrFile = uriFile.toString();
            cInfo.mSupportedFeatures = supportedFeatureValue;
            Log.i(TAG, "Get " + cInfo.mPrefix + " uri info / Authority-" + cInfo.mUriStrAlbumMember
                    + " / uri-" + cInfo.mUriStrAlbum + " / uriImage-" + cInfo.mUriStrImage);
            return cInfo;
        }
    }

    /**
     * Matches on account id, unlike updateCloudInfo, and returns null when the list is null or has
     * no match.
     */
    private static AccountInfo getAccountInfo(Context context, long targetAccountId) {
        List<AccountInfo> infos = AccountInfo.getList(context);
        if (infos != null) {
            for (AccountInfo info : infos) {
                if (targetAccountId == info.getAccountId()) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the thumbnail stream cannot be opened or cannot be decoded; the stream is
     * closed in every case.
     */
    public static Bitmap getThumbnailFromCloud(Context context, long accountId, long contentId) {
        Bitmap bm = null;
        Uri uri = CloudHubMediaStore.FileInfo.getThumbnailUri(accountId, contentId);
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            bm = BitmapFactory.decodeStream(is);
        } catch (FileNotFoundException e) {
            Log.w(TAG, "Cannot fint to open stream from uri");
        } finally {
            Utils.closeSilently(is);
        }
        return bm;
    }

    /**
     * Returns null for an account id that is not registered, so every caller must check before
     * use.
     */
    public static ICloudHubClient getCloudHubClient(Context context, long targetAccountId) {
        AccountInfo info = getAccountInfo(context, targetAccountId);
        if (info == null) {
            return null;
        }
        return CloudHubClientFactory.getClient(context, info.getAccountId());
    }

    /**
     * Pending operations are terminated before the new listener is registered; the refresh is
     * requested only while some network is connected, otherwise only the listener is set.
     */
    public static void initialize(Context context, long accountId, ICloudHubClient.OnSyncedListener listener) {
        terminateAccounts(context);
        // get the client & register listener
        ICloudHubClient client = CloudHubHelper.getCloudHubClient(context, accountId);
        if (client != null) {
            client.setOnSyncedListener(listener);
            // refresh options
            if (NetworkHelper.isConnectedAny(context)) {
                int syncFlag = 5;
                int requestCode = 0;
                client.requestRefresh(syncFlag, requestCode);
            }
        }
    }

    public static void showNetworkUnavailableToast(Context context) {
        // Devices that support mobile data get the general network message; the rest get the Wi-Fi
        // message.
        if (NetworkHelper.isSupportMobile(context)) {
            CloudUtil.showToastWithStringRes(context, R.string.sp_network_unabailable_toast_NORMAL);

        } else {
            CloudUtil.showToastWithStringRes(context, R.string.sp_wifi_connection_unavailable_NORMAL);
        }
    }

    public static void terminateAccounts(Context context) {
        CloudOperation.terminate();
    }

    public static boolean isAvailableCloudHub(Context context) {
        return Framework.isAvailable(context);
    }

    /**
     * Updates only the CloudAccount entries whose provider code appears in the cursor; entries
     * with no row keep their previous values. Query failures are logged and swallowed, and the
     * cursor is closed in every case.
     */
    public static void updateCloudHubAccounts(Context context) {
        if (!isAvailableCloudHub(context)) {
            return;
        }
        // registration state data
        Cursor cur = null;
        try {
            // Per account
            Uri uri = CloudHubMediaStore.AccountInfo.getContentUri();
            cur = context.getContentResolver().query(uri, PROJECTION, null, null, null);
            if (cur == null) return;

            while (cur.moveToNext()) {
                int providerId    = cur.getInt(0);
                int sync          = cur.getInt(1);
                int accountId     = cur.getInt(2);
                String accountName = cur.getString(3);

                boolean syncEnabled = false;
                // Any non-zero value in the show_at_gallery column counts as enabled.
                if (sync != 0) syncEnabled = true;

                // set data to CloudAccount
                for (CloudAccountHelper.CloudAccount account : CloudAccountHelper.CloudAccount.values()) {
                    if (account.mProviderId == providerId) {
                        account.mAccountId = accountId;
                        account.mAccountName = accountName;
                        account.mRegistered = true;
                        // An operator-bound cloud of a different operator is registered but never
                        // synced at the gallery, whatever the stored flag says.
                        if (account.mIsOperatorCloud && LGConfig.Operator.CURRENT != account.mOperatorId) {
                            account.mSyncAtGallery = false;
                        } else {
                            account.mSyncAtGallery = syncEnabled;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "update CloudHub Accounts fail: " + e);
        } finally {
            if (cur != null) cur.close();
        }
    }

    /*
     * if Network available: return true
     */
    public static boolean isNetworkAvailable(Context context) {
        // When this returns false, it also shows the network-unavailable toast, so callers should
        // not show their own.
        if (NetworkHelper.isConnectedAny(context)) {
            return true;

        } else {
            showNetworkUnavailableToast(context);
            return false;
        }
    }

    /**
     * Converts the account id to a provider code first; returns null when no provider matches that
     * code.
     */
    public static String getProviderName(Context context, int accountId) {
        long code = CloudHubMediaStore.Provider.Code.getCode(accountId);
        ProviderInfo info = ProviderInfo.get(context, code);
        return info != null ? info.getDisplayName() : null;
    }

    public static Drawable getIcon(Context context, int accountId) {
        long code = CloudHubMediaStore.Provider.Code.getCode(accountId);
        Bitmap bitmap = ProviderInfo.getIcon(context, code);
        return new BitmapDrawable(bitmap);
    }

    /**
     * Each feature check returns false for a null CloudInfo and otherwise tests one bit of the
     * stored mask.
     */
    public static boolean isSupportFeatureAlbum(CloudInfo cInfo) {
        return (cInfo != null && (cInfo.mSupportedFeatures & Feature.ALBUM.getValue()) != 0);
    }

    public static boolean isSupportFeatureVideoThumbnail(CloudInfo cInfo) {
        return (cInfo != null && (cInfo.mSupportedFeatures & Feature.THUMBNAIL_VIDEO.getValue()) != 0);
    }

    public static boolean isSupportFeatureURLLink(CloudInfo cInfo) {
        return (cInfo != null && (cInfo.mSupportedFeatures & Feature.FILE_SHARE.getValue()) != 0);
    }

    public static boolean isSupportFeatureUpload(CloudInfo cInfo) {
        return (cInfo != null && (cInfo.mSupportedFeatures & Feature.UPLOAD.getValue()) != 0);
    }

    /**
     * Looks up the account each time instead of using a cached CloudInfo; returns false when the
     * account is not found.
     */
    public static boolean isSupportFeatureUpload(Context context, long accountId) {
        boolean ret = false;
        int supportedFeatureValue = 0;
        AccountInfo info = getAccountInfo(context, accountId);
        if (info == null) {
            Log.d(TAG, "account info is null");
        } else {
            supportedFeatureValue = info.getProviderInfo().getSupportedFeatureValue();
            if ((Feature.UPLOAD.getValue() & supportedFeatureValue) != 0) {
                ret = true;
            }
        }
        return ret;
    }

    public static void createCloudHubScheduler(Context context) {
        if (isAvailableCloudHub(context)) {
            CloudHubClientFactory.createScheduler();
        }
    }

    public static void destoryCloudHubScheduler(Context context) {
        if (isAvailableCloudHub(context)) {
            CloudHubClientFactory.destroyScheduler();
        }
    }

    /**
     * Posting to the main looper lets this run from any thread; an exception thrown while showing
     * the dialog is logged, not rethrown.
     */
    private static void showExceptionDialog(final Context context, final int errorCode, final int action) {
        Handler handler = new Handler(Looper.getMainLooper());
        final long delay = 0;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Dialog di = CloudPopup.create(context, errorCode, action);
                try {
                    if (di != null) di.show();
                } catch(Exception e) {
                    Log.d(TAG, "Show Exception Dialog Fail, errorCode = "
                            + errorCode + ", Exception Meessage = " + e.toString());
                }
            }
        }, delay);
    }

    /**
     * Codes 1, 4 and 5 raise a dialog, codes 6 and 7 a server-not-connected toast, and any other
     * code is ignored.
     */
    public static void workExceptionCase(Context context, String errStr, int action) {
        int errorCode = CloudUtil.getErrorCode(errStr);
        switch (errorCode) {
            case 1:
            case 4:
            case 5:
                showExceptionDialog(context, errorCode, action);
                break;
            case 6:
            case 7:
                CloudUtil.showToastWithStringRes(context, R.string.sp_server_not_connected_NORMAL);
                break;
            default:
                break;
        }
    }

    /**
     * Returns null when there is no client, no URL set or no caption; otherwise the caption string
     * parsed as a Uri.
     */
    public static Uri getSubTitlefromUri(Context context, long accountId, Uri uri) {
        ICloudHubClient.URLs urls = getContentUrls(context, accountId, uri);
        if (urls != null) {
            if (urls.caption != null) {
                return Uri.parse(urls.caption);
            }
        }
        return null;
    }

    public static ICloudHubClient.URLs getContentUrls(Context context, long accountId, Uri uri) {
        ICloudHubClient.URLs urls = null;
        if (uri != null) {
            ICloudHubClient cloudClient = CloudHubHelper.getCloudHubClient(context, accountId);
            if (cloudClient != null) {
                urls = cloudClient.getContentUrls(uri);
            }
        }
        return urls;
    }

    /**
     * Returns null when the framework is unavailable; the caller owns a non-null cursor and must
     * close it.
     */
    public static Cursor getCloudHubAccounts(Context context) throws Exception {
        Cursor cursor = null;
        if (isAvailableCloudHub(context)) {
            Uri uri = CloudHubMediaStore.AccountInfo.getContentUri();
            cursor = context.getContentResolver().query(uri, PROJECTION, null, null, null);
        }
        return cursor;
    }

    public static void refresh(Context context, long accountId, boolean isMenuCalled) {
        CloudOperation.refresh(context, accountId, isMenuCalled);
    }
    public static void download(Context context, long accountId, List<Uri> uriList, boolean hasSubtitle) {
        CloudOperation.download(context, accountId, uriList, hasSubtitle);
    }
    /**
     * Same as the five-argument form with isUploadHere false and no target album.
     */
    public static void upload(Activity context, ArrayList<Uri> uriList, CloudInfo cInfo) {
        CloudOperation.upload(context, uriList, cInfo, false, null);
    }
    public static void upload(Activity context, ArrayList<Uri> uriList, CloudInfo cInfo, boolean isUploadHere, Uri targetAlbumUri) {
        CloudOperation.upload(context, uriList, cInfo, isUploadHere, targetAlbumUri);
    }
    public static void playVideo(Activity context, Intent intent) throws ActivityNotFoundException {
        CloudOperation.playVideo(context, intent);
    }

    /**
     * The query asks for at most one row with a constant column, so any row means true; a null
     * cursor or a failed query gives false, and the elapsed time is logged in every case.
     */
    public static boolean isExistAnyUploadableAccounts(Context context) {
        long start = SystemClock.uptimeMillis();
        Cursor cursor = null;
        try {
            Uri uriCont = CloudHubMediaStore.AccountInfo.getContentUri();
            cursor = context.getContentResolver()
                    .query(uriCont.buildUpon().appendQueryParameter("limit", "1").build()
                            , new String[] {"1"}, null, null, null);

            if (cursor == null)
                return false;

            if (cursor.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            Log.d(TAG, "query failed on isExistAnyUploadableAccounts()" + e.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            long finished = SystemClock.uptimeMillis();
            Log.d(TAG, "isExistAnyUploadableAccounts:" + (finished - start));
        }
        return false;
    }
    
    /**
     * Returns the raw bitmap through ProviderInfo.getCode, whereas getIcon wraps it in a drawable.
     */
    public static Bitmap getCloudIcon(Context context, int accountId) {
    	return ProviderInfo.getIcon(context, ProviderInfo.getCode(accountId));
    }
}
