package com.lge.gallery.webalbum.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.lge.cloudhub.client.CloudHubClientFactory;
import com.lge.cloudhub.client.iface.ICloudHubClient;
import com.lge.gallery.util.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud operations the gallery asks of CloudHub: adding an account, refreshing, downloading
 * and uploading contents, playing a cloud video, and ending the clients.
 */
public class CloudOperation {
    private static final String TAG = "CloudOperation";

    private static final String CLOUDHUB_ACCOUNT_ACTION = "com.lge.cloudhub.action.UPDATE_ACCOUNT";
    private static final String CLOUDHUB_EXTRA_PACKAGENAME = "package.name";

    // Sync flag of a full refresh, as CloudHubHelper.initialize asks it.
    private static final int REFRESH_SYNC_FLAG = 5;
    private static final int REQUEST_CODE_AUTO = 0;
    private static final int REQUEST_CODE_USER = 1;

    /**
     * Opens CloudHub's account screen without an account id, where a new account is added; the
     * result comes back to the activity with requestCode. False when CloudHub has no such screen.
     */
    public static boolean addAccount(Activity activity, int requestCode) {
        Intent intent = new Intent(CLOUDHUB_ACCOUNT_ACTION);
        intent.putExtra(CLOUDHUB_EXTRA_PACKAGENAME, activity.getPackageName());
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity to add a cloud account");
            return false;
        }
    }

    /**
     * Asks the account's contents again. Without a network nothing is asked, and when the user
     * asked from the menu he is told so.
     */
    public static void refresh(Context context, long accountId, boolean isMenuCalled) {
        if (!NetworkHelper.isConnectedAny(context)) {
            if (isMenuCalled) {
                CloudHubHelper.showNetworkUnavailableToast(context);
            }
            return;
        }
        ICloudHubClient client = CloudHubHelper.getCloudHubClient(context, accountId);
        if (client != null) {
            client.requestRefresh(REFRESH_SYNC_FLAG,
                    isMenuCalled ? REQUEST_CODE_USER : REQUEST_CODE_AUTO);
        }
    }

    /**
     * Downloads the contents to the device, with the subtitle file of each video when asked.
     */
    public static void download(Context context, long accountId, List<Uri> uriList,
            boolean hasSubtitle) {
        ICloudHubClient client = CloudHubHelper.getCloudHubClient(context, accountId);
        if (client == null || uriList == null) {
            return;
        }
        List<Uri> contents = new ArrayList<Uri>(uriList);
        if (hasSubtitle) {
            for (Uri uri : uriList) {
                Uri subtitle = CloudHubHelper.getSubTitlefromUri(context, accountId, uri);
                if (subtitle != null) {
                    contents.add(subtitle);
                }
            }
        }
        client.requestDownload(contents, REQUEST_CODE_USER);
    }

    /**
     * Uploads the local files to the account of cInfo: into targetAlbumUri when isUploadHere is
     * set, else where the cloud puts new files.
     */
    public static void upload(Activity context, ArrayList<Uri> uriList, CloudInfo cInfo,
            boolean isUploadHere, Uri targetAlbumUri) {
        if (cInfo == null || uriList == null) {
            return;
        }
        ICloudHubClient client = CloudHubHelper.getCloudHubClient(context, cInfo.mAccountId);
        if (client == null) {
            return;
        }
        Uri folder = isUploadHere ? targetAlbumUri : null;
        for (Uri uri : uriList) {
            client.startUpload(uri, folder, REQUEST_CODE_USER);
        }
    }

    /**
     * Starts the player the intent names; throws when there is none.
     */
    public static void playVideo(Activity context, Intent intent)
            throws ActivityNotFoundException {
        context.startActivity(intent);
    }

    /**
     * Ends the CloudHub clients the gallery holds.
     */
    public static void terminate() {
        CloudHubClientFactory.destroyScheduler();
    }
}
