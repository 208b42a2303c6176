/*
 * Shares gallery media by NFC touch, using one of two paths chosen by comparing
 * SdkConstant.VERSION_2 with NEXUS_VERSION. At or above that level, resume registers a Beam
 * push-Uris callback. On touch it returns either the subclass's getSharableUris list (multiple
 * mode) or the current item's content Uri. Below that level, setEnable disables multiple mode.
 * updateMediaItem pushes a fixed handover NDEF message for a sendable item and keeps its Uri. A
 * receiver registered in resume then turns the handover result into a Bluetooth send intent. pause
 * undoes what resume set up, and both skip all work when there is no adapter or the helper is
 * disabled.
 */
package com.lge.gallery.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcAdapter.CreateBeamUrisCallback;
import android.nfc.NfcEvent;
import android.util.Log;
import android.widget.Toast;

import com.lge.gallery.data.LocalImage;
import com.lge.gallery.data.LocalMediaItem;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.sys.ActivityHelper;
import com.lge.gallery.sys.SdkConstant;

import java.util.ArrayList;

public abstract class AndroidBeamHelper {

    protected static final String TAG = "AndroidBeamHelper";
    // SDK level from which Beam push Uris callback is available
    private static final int NEXUS_VERSION = 16;
    private static final String NFC_RECORD_TYPE_HANDOVER = "com.lge.handover";
    private static final String ACTION_NFC_HANDOVER_RESULT
            = "android.settings.action.NFC_HANDOVER_RESULT";
    private static final String ACTION_BLUETOOTH_OOB_SEND
            = "com.lge.bluetooth.oob.SEND";
    private static final IntentFilter HANDOVER_FILTER
            = new IntentFilter(ACTION_NFC_HANDOVER_RESULT);
    private static final NdefMessage NFC_HANDOVER_REQUEST = new NdefMessage(
            new NdefRecord[] {
                    new NdefRecord(
                            NdefRecord.TNF_EXTERNAL_TYPE,
                            NFC_RECORD_TYPE_HANDOVER.getBytes(),
                            new byte[0], new byte[] {1})
            });

    private Activity mActivity;
    private NfcAdapter mNfcAdapter;
    /**
     * Uri offered by the legacy handover path. The receiver reads it when the result arrives, and
     * it is null when the current item is not sendable.
     */
    private Uri mCurrentUri = null;
    private boolean mMultipleMode = false;
    private boolean mEnable = true;

    /**
     * setEnable runs before the adapter lookup. A missing adapter is only logged, and resume,
     * pause and updateMediaItem then return early.
     */
    public AndroidBeamHelper(Activity activity, boolean multipleMode) {
        mActivity = activity;
        mMultipleMode = multipleMode;
        setEnable(true);

        // Check for available NFC Adapter
        mNfcAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
        if (mNfcAdapter == null) {
            Log.d(TAG, "NFC is not supported in this device");
        }
    }

    public void setEnable(boolean enable) {
        // The legacy handover path carries a single Uri, so below NEXUS_VERSION multiple mode
        // stays disabled whatever is requested. For example, multipleMode true with VERSION_2 at
        // 15 leaves mEnable false.
        if (mMultipleMode && (SdkConstant.VERSION_2 < NEXUS_VERSION)) {
            mEnable = false;
        } else {
            mEnable = enable;
        }
    }

    public void resume() {
        if (mNfcAdapter == null || !mEnable) {
            return;
        }
        if (SdkConstant.VERSION_2 >= NEXUS_VERSION) {
            // An anonymous wrapper lets the private createBeamUris serve as the adapter's
            // callback.
            setBeamPushUrisCallback(new CreateBeamUrisCallback() {
                @Override
                public Uri[] createBeamUris(NfcEvent event) {
                    return AndroidBeamHelper.this.createBeamUris(event);
                }
            }, mActivity);
        } else {
            // Register callback only if NFC is available
            mActivity.getApplicationContext().registerReceiver(mBluetoothReceiver, HANDOVER_FILTER);

            // The current item is pushed right away, so the handover message matches the
            // subclass's item before any later updateMediaItem call.
            updateMediaItem(getCurrentMediaItem());
        }
    }

    public void pause() {
        if (mNfcAdapter == null || !mEnable) {
            return;
        }

        if (SdkConstant.VERSION_2 >= NEXUS_VERSION) {
            setBeamPushUrisCallback(null, mActivity);
        } else {
            // Disable handover process
            mNfcAdapter.setNdefPushMessage(null, mActivity);

            // This uses the same application context that resume registered the receiver on.
            mActivity.getApplicationContext().unregisterReceiver(mBluetoothReceiver);
        }
    }

    /**
     * Only the legacy path uses this. On newer levels, createBeamUris pulls the Uris at touch time
     * instead.
     */
    public void updateMediaItem(MediaItem item) {
        if (mNfcAdapter == null || SdkConstant.VERSION_2 >= NEXUS_VERSION) {
            return;
        }

        if (isSendable(item)) {
            // Enable handover process for the Uri
            mNfcAdapter.setNdefPushMessage(NFC_HANDOVER_REQUEST, mActivity);
            mCurrentUri = item.getContentUri();
        } else {
            // Disable handover process
            mNfcAdapter.setNdefPushMessage(null, mActivity);
            mCurrentUri = null;
        }
    }

    protected void requestShowToast(final int msgid) {
        // Only positive ids are shown. The toast is posted to the UI thread, and any failure is
        // only logged.
        if (msgid > 0) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(mActivity, msgid, Toast.LENGTH_SHORT).show();
                    } catch (Throwable t) {
                        Log.w(TAG, "fail to show toast : " + t.toString());
                    }
                }
            });
        }
    }

    private Uri getSharableContentUri(MediaItem item) {
        return (item != null && isSendable(item) ? item.getContentUri() : null);
    }

    /**
     * Newer levels accept any LocalMediaItem, the legacy path only LocalImage. The item must also
     * have the bit with value 4 set in its supported operations.
     */
    protected boolean isSendable(MediaItem item) {
        boolean type = (SdkConstant.VERSION_2 >= NEXUS_VERSION)
                ? (item instanceof LocalMediaItem) : (item instanceof LocalImage);
        return (item != null && type && (item.getSupportedOperations() & 4)
                != 0);
    }

    private boolean isSendableState() {
        // Sharing is refused while the activity window lacks focus.
        boolean winfocus = mActivity.hasWindowFocus();
        if (!winfocus) {
            Log.w(TAG, "fail to request share : window has not foucs");
        }

        return winfocus;
    }

    @TargetApi(NEXUS_VERSION)
    private void setBeamPushUrisCallback(CreateBeamUrisCallback callback, Activity activity) {
        // Any Throwable from the adapter is logged and swallowed, so resume and pause do not fail
        // here.
        try {
            mNfcAdapter.setBeamPushUrisCallback(callback, activity);
        } catch (Throwable t) {
            Log.d(TAG, "exception has occured : " + t);
        }
    }

    public abstract ArrayList<Uri> getSharableUris();

    public abstract MediaItem getCurrentMediaItem();

    // Callback when requesting share by NFC touch
    private Uri[] createBeamUris(NfcEvent event) {
        // An empty array, never null, is returned when the window lacks focus. The same happens on
        // every failure below, since exceptions leave the list empty.
        if (!isSendableState()) {
            return new Uri[0];
        }

        ArrayList<Uri> shareMedias = new ArrayList<Uri>();
        try {
            if (mMultipleMode) {
                ArrayList<Uri> tempList = getSharableUris();
                // A null list from the subclass leaves the empty default in place.
                if (tempList != null) {
                    shareMedias = tempList;
                }

                if (shareMedias.size() > 0) {
                    Log.i(TAG, "request share : " + shareMedias.size() + " media");
                }
            } else {
                Uri uri = getSharableContentUri(getCurrentMediaItem());

                if (uri != null) {
                    Log.i(TAG, "request share : uri = " + uri);
                    shareMedias.add(uri);
                }
            }

            if (shareMedias.size() <= 0) {
                Log.w(TAG, "fail to get sharable media");
            }

        } catch (Throwable t) {
            Log.w(TAG, "fail to share by direct beam : " + t.toString());
        }

        return shareMedias.toArray(new Uri[] {});
    }

    // Callback when receiving result for after bluetooth paired
    private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                Uri uri = mCurrentUri;

                // Other actions, and results arriving while no Uri is stored, are ignored.
                if (ACTION_NFC_HANDOVER_RESULT.equals(action) && uri != null) {
                    BluetoothDevice btdevice = (BluetoothDevice) intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (btdevice == null) {
                        Log.w(TAG, "fail to get bluetooth device info");
                    } else {
                        Log.w(TAG, "request bluetooth share by beam : uri = " + uri);
                        // The send intent carries the stored Uri and the paired device. NEW_TASK
                        // is set because the receiver's context need not be an activity.
                        Intent shareintent = new Intent(ACTION_BLUETOOTH_OOB_SEND);
                        shareintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareintent.setType("*/*");
                        shareintent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareintent.putExtra(BluetoothDevice.EXTRA_DEVICE, btdevice);

                        ActivityHelper.checkNstartActivity(context, shareintent);
                    }
                }
            } catch (Throwable t) {
                Log.w(TAG, "fail to request bluetooth share", t);
            }
        }
    };
}
