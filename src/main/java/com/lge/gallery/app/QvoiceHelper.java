/*
 * Answers an information-request broadcast with a reply broadcast describing the item currently
 * shown. resume() registers the receiver on the activity and pause() unregisters it, so the two
 * must be called in pairs; Android throws when a receiver that is not registered is unregistered.
 * The subclass decides what the current item is.
 */
package com.lge.gallery.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.lge.gallery.data.MediaItem;

public abstract class QvoiceHelper {

    protected static final String TAG = "QvoiceHelper";

    private static final String QVOICE_REQUEST_INFO_ACTION =
            "com.lge.Qvoice.ACTION_REQEST_GALLERY_INFO";

    private static final String QVOICE_RESPOND_INFO_ACTION =
            "com.lge.Qvoice.ACTION_RESOND_GALLERY_INFO";

    private static final String QVOICE_EXTRA_INFO = "info";

    private static final String QVOICE_EXTRA_ERROR_INFO = "error_info";

    private static final int QVOICE_EXTRA_ERROR_INFO_SUCCESS = 0;

    private static final int QVOICE_EXTRA_ERROR_INFO_FAIL_NORMAL = 1;

    private static final IntentFilter QVOICE_REQUEST_INFO_FILTER = new IntentFilter(
            QVOICE_REQUEST_INFO_ACTION);

    private Activity mActivity;

    /**
     * Only the request action gets a reply; any other action is just logged.
     */
    private final BroadcastReceiver mQVoiceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "Broadcast Receive, QVoice action : " + action);
            if (action.equals(QVOICE_REQUEST_INFO_ACTION)) {
                sendBroadcastShareInfo();
            }
        }
    };

    public QvoiceHelper(Activity activity) {
        super();
        mActivity = activity;
    }

    public void resume() {
        mActivity.registerReceiver(mQVoiceReceiver, QVOICE_REQUEST_INFO_FILTER);
    }

    public void pause() {
        mActivity.unregisterReceiver(mQVoiceReceiver);
    }

    /**
     * With an item, the reply carries its content URI under the info extra and the success code 0;
     * without one it carries only the failure code 1, so receivers must check the error extra
     * before reading info.
     */
    private void sendBroadcastShareInfo() {
        MediaItem mCurrentPhoto = getCurrentMediaItem();
        Intent intent = new Intent(QVOICE_RESPOND_INFO_ACTION);
        if (mCurrentPhoto != null) {
            intent.putExtra(QVOICE_EXTRA_INFO, mCurrentPhoto.getContentUri());
            intent.putExtra(QVOICE_EXTRA_ERROR_INFO, QVOICE_EXTRA_ERROR_INFO_SUCCESS);
        } else {
            intent.putExtra(QVOICE_EXTRA_ERROR_INFO, QVOICE_EXTRA_ERROR_INFO_FAIL_NORMAL);
        }
        mActivity.sendBroadcast(intent);
    }

    /**
     * Called on the receiver's thread each time a request arrives; may return null when nothing is
     * shown.
     */
    public abstract MediaItem getCurrentMediaItem();
}
