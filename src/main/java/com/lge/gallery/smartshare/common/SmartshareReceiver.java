/*
 * A broadcast receiver that an Activity registers for SmartShare server broadcasts, turning them
 * into content-change notifications on provider URIs so that observers reload. Of the six
 * registered actions, only add, remove and sync.update reach a handler. Add notifies the server
 * URI. Remove notifies the image and video URIs, then the server URI, then shows a toast naming
 * the disconnected device. The server-type extra 0 selects the smartshare prefix (1024); any other
 * value selects homecloud (32768). The context casts assume registration through
 * SmartShareRegisterReceiver on an Activity.
 */
package com.lge.gallery.smartshare.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.lge.gallery.R;

public class SmartshareReceiver extends BroadcastReceiver {
	private static final String TAG = "SmartshareReceiver";

	public void SmartShareRegisterReceiver(Activity activity) {
		IntentFilter filter = new IntentFilter();

		filter.addAction("com.lge.smartshare.intent.action.add");
		filter.addAction("com.lge.smartshare.intent.action.remove");
		filter.addAction("com.lge.smartshare.intent.action.sync.start");
		filter.addAction("com.lge.smartshare.intent.action.sync.update");
		filter.addAction("com.lge.smartshare.intent.action.sync.end");
		filter.addAction("com.lge.smartshare.intent.action.response.urgent.collecting");

		// Pair this with SmartShareUnregisterReceiver on the same Activity; Android throws
		// IllegalArgumentException when unregistering a receiver that is not registered.
		activity.registerReceiver(this, filter);
	}

	public void SmartShareUnregisterReceiver(Activity activity) {
		activity.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String strAction = intent.getAction();
			long id = -1;
			String deviceName = null;

			Log.d(TAG, "[TRACERT]onReceive action : " + strAction);
			// A missing extra defaults to 0, which selects the smartshare prefix.
			int type = intent.getIntExtra("com.lge.smartshare.intent.extra.server.type",
					0);
			Log.d(TAG, "[TRACERT]Service type : " + type);
			if ("com.lge.smartshare.intent.action.add".equals(strAction)) {
				syncRemoteBuckets((Activity) context, type);
			} else if ("com.lge.smartshare.intent.action.remove".equals(strAction)) {
				id = intent
						.getLongExtra("com.lge.smartshare.intent.extra.server.id", -1L);
				deviceName = intent
						.getStringExtra("com.lge.smartshare.intent.extra.server.name");
				// The image and video URIs are notified first, then the server URI, then the toast
				// is shown.
				removedRemoteBuckets((Activity) context, id, type);
				syncRemoteBuckets((Activity) context, type);
				// deviceName stays null if the extra is absent, and is passed to the format as it
				// is.
				showDisconnectedToast(context, deviceName);
			} else if ("com.lge.smartshare.intent.action.sync.start".equals(strAction)) {

			} else if ("com.lge.smartshare.intent.action.sync.update".equals(strAction)) {
				id = intent
						.getLongExtra("com.lge.smartshare.intent.extra.server.id", -1L);
				updatedRemoteBuckets((Activity) context, id, type);
			} else if ("com.lge.smartshare.intent.action.sync.end".equals(strAction)) {

			} else if ("com.lge.smartshare.intent.action.response.urgent.collecting"
					.equals(strAction)) {

			}
		}
	}

	// Service type 0 maps to the smartshare (DLNA) source, anything else to homecloud.
	private void syncRemoteBuckets(Activity activity, int type) {
		Uri targetUri;
		if (type == 0) {
			targetUri = SmartShareUtil
					.getServerURI(1024);
		} else {
			targetUri = SmartShareUtil
					.getServerURI(32768);
		}
		// A null observer means every observer registered for this URI is notified.
		activity.getContentResolver().notifyChange(targetUri, null);
	}

	private void updatedRemoteBuckets(Activity activity, long id, int type) {

	}

	private void removedRemoteBuckets(Activity activity, long id, int type) {

		int albumPurpose;
		if (type == 0) {
			// 1024 equals SmartShareUtil's DLNA album type, and 32768 is simply not 1024, so it
			// resolves to homecloud.
			albumPurpose = 1024;
		} else {
			albumPurpose = 32768;
		}
		activity.getContentResolver().notifyChange(
				SmartShareUtil.getImagesURI(albumPurpose), null);
		activity.getContentResolver().notifyChange(
				SmartShareUtil.getVideosURI(albumPurpose), null);
	}

	public void showDisconnectedToast(Context context, String deviceName) {
		// The localized message is filled in with the device name through String.format.
		String text = String.format(context.getResources().getString(
				R.string.sp_ssb_deviceDisconn_NORMAL), deviceName);
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
