/*
 * Forwards the gallery's backup-and-restore broadcast to BackupWorkService with all its extras,
 * but only when BNR_MODE is 1 to 4; other actions and modes are ignored.
 */
package com.lge.gallery.data.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BackupReceiver extends BroadcastReceiver {

	private static final String TAG = "BackupReceiver";

	/**
	 * BackupWorkService handles mode 4 as a restore from an unpacked directory through
	 * BackupManager.doRestore.
	 */
	public static final int GALLERY_RESTORE_MODE = 4; // 1:backup, 2:restore
	private static final String ACTION_GALLERY = "com.lge.bnr.intent.action.REQUEST_com.android.gallery3d";

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d(TAG, "onReceive action: " + intent.getAction());
		String action = intent.getAction();
		if (ACTION_GALLERY.equals(action)) {

			Intent i = new Intent(context, BackupWorkService.class);
			i.setAction(action);
			int bnrMode = intent.getExtras().getInt("BNR_MODE");
			if (bnrMode == 1 || bnrMode == 2
					|| bnrMode == 3 || bnrMode == GALLERY_RESTORE_MODE) {

				Log.d(TAG, "onReceive LBF_PATH_AND_NAME: " + intent.getStringExtra("LBF_PATH_AND_NAME"));
				i.putExtra("BNR_MODE", bnrMode);
				i.putExtras(intent.getExtras());
				context.startService(i);
			}
		}
	}

}
