/*
 * Process-wide entry point for cloud feature flags and the account, guide and add-account screens.
 * getInstance creates the singleton once and, on that first call only, sets static support flags
 * from the configured operator value; later calls return the same object without checking again.
 * The carrier flag and one bit of supportedLocalOperations are set and cleared together, and both
 * the two-argument check and the force-disable method can only clear them. The static helpers
 * start screens by intent, show an error dialog on the main thread and build the delete
 * confirmation text.
 */
package com.lge.gallery.webalbum.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.sys.PackageHelper;

public class CloudApi {

    private static final String TAG = "CloudApi";

    private static CloudApi mInstance = null;

    private static final String CLOUDHUB_ACTION = "com.lge.cloudhub.action.UPDATE_ACCOUNT";
    private static final String CLOUDHUB_EXTRA_PACKAGENAME = "package.name";
    private static final String CLOUDHUB_EXTRA_ACCOUNTID = "account.id";
    private static final String CLOUDHUB_ACTIVITY_NAME = "com.lge.cloudhub";

    public static final int CLOUDHUB_BUCKET_TYPE_IMAGE = 1;
    public static final int CLOUDHUB_BUCKET_TYPE_VIDEO = 4;
    
    public static final int ALL_IMAGES_PLAYLIST_ALBUM_ID = -1;
    public static final String ALL_IMAGES_PLAYLIST_ALBUM_NAME = "All images";
    
    public static final int ALL_VIDEOS_PLAYLIST_ALBUM_ID = -2;
    public static final String ALL_VIDEOS_PLAYLIST_ALBUM_NAME = "All videos";

    public static final int ROOT_ALBUM_ID = 0;
    public static final String CLOUD_PREFERENCES = "CarrierWebalbumPreferences";

    /**
     * Static, so every caller sees the same value after getInstance or a later downgrade.
     */
    private static boolean sIsSupportCarrierCloud = false;

    public static boolean mIsSupportTcloud = false;

    /**
     * Bit set of local operations; the carrier cloud bit is kept in step with
     * sIsSupportCarrierCloud.
     */
    public static int supportedLocalOperations = 0;

    private CloudApi() {

    }

    public static CloudApi getInstance(Context context) {

        // Only the first call reads the context. Operator values other than the three handled here
        // leave every flag at its default.
        if (mInstance == null) {
            mInstance = new CloudApi();
            switch (LGConfig.Operator.CURRENT) {
                case 2: {
                    PackageManager mPackageManager = context.getPackageManager();
                    // A null PackageManager leaves the carrier flag false.
                    if (mPackageManager != null) {
                        sIsSupportCarrierCloud = mPackageManager
                                .hasSystemFeature("com.lge.cloudservice.enabled");
                    }
                    break;
                }
                case 9: {
                    if (PackageHelper.isPreloadedApp(context, PackageHelper.PackageInfo.UPLUSBOX)) {
                        sIsSupportCarrierCloud = true;
                        supportedLocalOperations |= 0x10000000;
                    } else {
                        sIsSupportCarrierCloud = false;
                        supportedLocalOperations &= ~0x10000000;
                    }
                    break;
                }
                case 13: {
                    mIsSupportTcloud = true;
                    break;
                }
                default:
                    break;
            }
        }
        return mInstance;
    }

    public boolean isSupportCarrierCloud() {
        return sIsSupportCarrierCloud;
    }

    public boolean IsSupportUplusBox() {
        if (sIsSupportCarrierCloud && LGConfig.Operator.CURRENT == 9) {
            return true;
        }
        return false;
    }

    /**
     * Checks availability again. If the flag is on for that operator but the package is not
     * installed, or the provider gives no MIME type for the uri, the flag and its operation bit
     * are cleared for the rest of the process. Returns the flag as it now stands, so it returns
     * false whenever the flag was already off.
     */
    public boolean IsSupportUplusBox(Context context, String uri) {
        if (sIsSupportCarrierCloud && LGConfig.Operator.CURRENT == 9) {
            boolean uplusboxApk = isInstalledApplication("lg.uplusbox", context);
            if (!uplusboxApk || context.getContentResolver().getType(Uri.parse(uri)) == null) {
                sIsSupportCarrierCloud = false;
                supportedLocalOperations &= ~0x10000000;
            }
        }
        return sIsSupportCarrierCloud;
    }

    public void forceDiableUplusBoxFeature () {
        sIsSupportCarrierCloud = false;
        supportedLocalOperations &= ~0x10000000;
    }
    
    /**
     * Tests installation by asking the PackageManager for the package's application info; a
     * NameNotFoundException means the package is absent.
     */
    private boolean isInstalledApplication(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "Not found U+Box agent");
            return false;
        }
        return true;
    }

    public boolean IsSupportTcloud() {
        return mIsSupportTcloud;
    }

    public static boolean runCloudHubAddAccount(Activity activity, int requestCode) {
        return CloudOperation.addAccount(activity, requestCode);
    }

    /**
     * Posting to the main looper with no delay lets callers on any thread show the dialog. The
     * error code is parsed from msg, and nothing is shown when CloudPopup returns null.
     */
    public static void showExceptionDialog(final Context context, String msg) {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = CloudPopup.create(context, CloudUtil.getErrorCode(msg));
                if (dialog != null) {
                    dialog.show();
                }
            }
        }, 0);
    }

    /**
     * The account id is sent as a long extra together with the caller's package name. If no
     * activity handles the action, the failure is only logged.
     */
    public static void runCloudHubAccountSetting(Context context, int accountId) {
        Intent intent = new Intent(CLOUDHUB_ACTION);
        String packagename = context.getPackageName();
        intent.putExtra(CLOUDHUB_EXTRA_PACKAGENAME, packagename);
        intent.putExtra(CLOUDHUB_EXTRA_ACCOUNTID, (long) accountId);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.i(TAG, "Activity not found! " + CLOUDHUB_ACTIVITY_NAME);
        }
    }

    /**
     * Same pattern for the guide screen, without an account id.
     */
    public static void runCloudHubHelpGuide(Activity activity) {
        Intent intent = new Intent("com.lge.cloudhub.action.SHOW_GUIDE");
        String packagename = activity.getPackageName();
        intent.putExtra(CLOUDHUB_EXTRA_PACKAGENAME, packagename);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.i(TAG, "Activity not found! " + CLOUDHUB_ACTIVITY_NAME);
        }
    }

    /**
     * Returns null unless the object is an ICloudObject whose provider supports feature albums and
     * whose provider name is found for its prefix. In that case the name is formatted into the
     * delete dialog text.
     */
    public static String getCloudDeleteMessage(final Context context, final MediaObject obj) {
        String result = null;
        if (obj instanceof ICloudObject) {
            ICloudObject iobj = (ICloudObject) obj;
            CloudInfo cloudInfo = iobj.getCloudInfo();
            if (CloudHubHelper.isSupportFeatureAlbum(cloudInfo)) {
                String cloudName = CloudAccountHelper.getProviderName(context, cloudInfo.mPrefix);
                if (cloudName != null) {
                    result = context.getResources().getString(
                            R.string.sp_cloud_delete_dialog_body_NORMAL, cloudName);
                }
            }
        }
        return result;
    }

}
