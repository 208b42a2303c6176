/*
 * Gathers static helpers for the cloud gallery: translating error names to codes and back,
 * building the standard Paths under a CloudInfo prefix, and looking up an album title with a
 * content query. It also covers network checks and toasts, per-operator choices of cloud path,
 * title and icon, and stack-trace strings for logs. The error table and bucket projection are
 * fixed in the static initialiser.
 */
package com.lge.gallery.webalbum.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.data.Path;
import com.lge.gallery.util.MapUtils;

public class CloudUtil {
    public static String TAG = "CloudUtil";
    public static final String CLOUD_ALBUM_ID = "album_id";
    public static final String CLOUD_ALBUM_TITLE = "album_title";
    public static final String CLOUD_CUSTOM_ACTION_ALBUMSETCLEAR = "cloud.custom.action.AlbumSetClear";

    private static final String[] CLUODHUB_ERROR_STRING;
    /**
     * Position of album_title in PROJECTION_BUCKET.
     */
    protected static final int INDEX_BUCKET_NAME = 1;

    protected static final String[] PROJECTION_BUCKET;

    static {
        CLUODHUB_ERROR_STRING = new String[]{"SUCCESS", "FAILURE", "DUPULICATED_BIND", "SERVICE_STOPPED", "NOT_SUPPORTED_CONTENT", "NOT_SUPPORTED_FEATURE", "NETWORK_TIMEOUT", "NETWORK_FAILED", "AUTH_ACCESS_EXPIRED", "AUTH_LOGIN_FAILED"};
        PROJECTION_BUCKET = new String[]{CLOUD_ALBUM_ID, CLOUD_ALBUM_TITLE};
    }

    /**
     * Returns the position of errorMsg in the table, so "NETWORK_TIMEOUT" gives 6; an unknown or
     * null name gives 1, the FAILURE entry.
     */
    public static int getErrorCode(String errorMsg) {
        int index = 0;
        for (String item : CLUODHUB_ERROR_STRING) {
            if (item.equals(errorMsg)) {
                return index;
            }
            index += 1;
        }
        return 1;
    }

    /**
     * Inverse of getErrorCode inside the table's bounds; any other index gives "UNKNOWN_ERROR".
     */
    public static String getErrorMessage(int index) {
        if (index < 0 || index >= CLUODHUB_ERROR_STRING.length) {
            return "UNKNOWN_ERROR";
        }
        return CLUODHUB_ERROR_STRING[index];
    }

    public static int getCloudType(String prefix) {
        return 0;
    }

    /**
     * The prefix string is parsed as the URI to query, with limit=1 appended. Returns album_title
     * of the first row whose album_id equals bucketId, or an empty string when the cursor is null,
     * has no rows or the query throws. The cursor is closed in every case.
     */
    public static String getBucketName(ContentResolver resolver, String prefix, int bucketId) {
        Uri uri = Uri.parse(prefix).buildUpon().appendQueryParameter("limit", "1").build();
        String name = "";
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, PROJECTION_BUCKET, "album_id = ?", new String[]{String.valueOf(bucketId)}, null);
            if (cursor == null) {
                Log.d(TAG, "query fail: " + uri);
            } else if (cursor.moveToNext()) {
                name = cursor.getString(INDEX_BUCKET_NAME);
            }
        } catch (Exception e) {
            // The name stays empty on a failed query
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

    public static Path getAllPath(CloudInfo cinfo) {
        return Path.fromString("/" + cinfo.mPrefix + "/all");
    }

    public static Path getImagePath(CloudInfo cinfo) {
        return Path.fromString("/" + cinfo.mPrefix + "/image/item");
    }

    public static Path getVideoPath(CloudInfo cinfo) {
        return Path.fromString("/" + cinfo.mPrefix + "/video/item");
    }

    public static Path getItemPath(CloudInfo cinfo) {
        return Path.fromString("/" + cinfo.mPrefix + "/image/item");
    }

    /**
     * Calls Toast directly, so it needs a thread with a Looper; showToastWithStringRes suits other
     * threads.
     */
    public static void showNoNetworkToast(Context context) {
        Toast.makeText(context, context.getResources().getString(R.string.sp_no_network_connection_available_NORMAL), Toast.LENGTH_SHORT).show();
    }

    /**
     * The toast appears only when the network is unavailable and showToast is true.
     */
    public static boolean isNetworkAvailable(Context context, boolean showToast) {
        if (MapUtils.isNetworkEnabled(context)) {
            return true;
        }
        if (showToast) {
            showNoNetworkToast(context);
        }
        return false;
    }

    /**
     * Operator codes outside the listed cases keep "/local/all"; the title and icon helpers below
     * branch on the same codes.
     */
    public static String getCarrierCloudPathString() {
        String ret = "/local/all";
        switch (LGConfig.Operator.CURRENT) {
            case 13:
                ret = "/tcloud/all";
                break;
            case 14:
                ret = "/ucloud/all";
                break;
            case 15:
                ret = "/vivosync/all";
                break;
            case 8:
                ret = "/aucloud/all";
                break;
            case 3:
                ret = "/locker/all";
                break;
            case 9:
                ret = "/uplusbox/all";
                break;
        }
        return ret;
    }

    public static int getCarrierCloudTitleId() {
        int ret = R.string.carriercloud;
        switch (LGConfig.Operator.CURRENT) {
            case 13:
                return R.string.tcloud;
            case 14:
                return R.string.ucloud;
            case 15:
                return R.string.vivosync;
            case 8:
                return R.string.aucloud;
            case 3:
                return R.string.locker;
            case 9:
                return R.string.uplusbox;
            default:
                return ret;
        }
    }

    /**
     * Five operators take a drawer icon from CloudAccountHelper; the rest use bundled drawables.
     */
    public static Drawable getCarrierCloudIcon(Context ctx) {
        switch (LGConfig.Operator.CURRENT) {
            case 13:
                return CloudAccountHelper.getCloudDrawerIcon(ctx, CloudAccountHelper.CloudAccount.TCLOUD.mAccountId);
            case 14:
                return CloudAccountHelper.getCloudDrawerIcon(ctx, CloudAccountHelper.CloudAccount.UCLOUD.mAccountId);
            case 15:
                return CloudAccountHelper.getCloudDrawerIcon(ctx, CloudAccountHelper.CloudAccount.VIVOSYNC.mAccountId);
            case 8:
                return CloudAccountHelper.getCloudDrawerIcon(ctx, CloudAccountHelper.CloudAccount.AUCLOUD.mAccountId);
            case 3:
                return CloudAccountHelper.getCloudDrawerIcon(ctx, CloudAccountHelper.CloudAccount.ATNTLOCKER.mAccountId);
            case 9:
                return ctx.getDrawable(R.drawable.drawer_uplusbox_icon);
            default:
                return ctx.getDrawable(R.drawable.ic_drawer_cloud);
        }
    }

    public static final String getCodeLocation() {
        return getCodeLocation(2);
    }

    /**
     * Stack index 0 is this method and 1 is getCodeLocation(), so depth 2 names its caller, as
     * "[File.java:12,method()] ". The result is empty when the stack is too shallow.
     */
    private static final String getCodeLocation(int deepth) {
        String message = "";
        StackTraceElement[] stackTrace = new Exception().getStackTrace();
        if (stackTrace != null && deepth + 1 < stackTrace.length) {
            StackTraceElement element = stackTrace[deepth];
            StringBuffer sb = new StringBuffer();
            sb.append("[").append(element.getFileName()).append(":").append(element.getLineNumber()).append(",").append(element.getMethodName()).append("()] ").append(message);
            message = sb.toString();
        }
        return message;
    }

    /**
     * Skips frame 0, this method, joins frames up to index length-3 as "[file:line,method()] <- ",
     * then ends with the outermost frame.
     */
    public static final String getStackTrace() {
        StackTraceElement[] stackTrace = new Exception().getStackTrace();
        if (stackTrace == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 1; i < stackTrace.length - 2; i++) {
            StackTraceElement frame = stackTrace[i];
            sb.append("[" + frame.getFileName() + ":" + frame.getLineNumber() + "," + frame.getMethodName() + "()] <- ");
        }
        StackTraceElement element = stackTrace[stackTrace.length - 1];
        sb.append("[" + element.getFileName() + ":" + element.getLineNumber() + "," + element.getMethodName() + "()]");
        return sb.toString();
    }

    /**
     * A non-zero date_taken is returned as is; otherwise date_added, or failing that
     * date_modified, is multiplied by 1000, so (1500, 0, 0) gives 1500000.
     */
    public static final long getTakenTime(long date_added, long date_modified, long date_taken) {
        if (date_taken != 0) {
            return date_taken;
        }
        if (date_added != 0) {
            return date_added * 1000;
        }
        return date_modified * 1000;
    }

    /**
     * Posts to the main looper so any thread may call it; the toast shows after this returns.
     */
    public static void showToastWithStringRes(final Context context, final int stringRes) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(context, context.getResources().getString(stringRes), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static boolean isSupportVZWCloudLauncherPoint(Context context) {
        return LGConfig.Property.VZW_MEDIA_MANAGER_MENU.isSupported(context);
    }
}
