/*
 * Carries out each forwarded request: modes 1 to 3 go to a BackupAgent built from the intent, and
 * mode 4 runs BackupManager.doRestore on a new thread because that restore blocks while polling.
 */
package com.lge.gallery.data.backup;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/*
 * Backup/Restore service
 */
public class BackupWorkService extends Service {

	private static final String TAG = "BackupWorkService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent == null) {
			stopSelf();
		} else {

			int bnrMode = intent.getExtras().getInt("BNR_MODE");
			Log.d(TAG, "onStartCommand bnrMode: " + bnrMode);

			if (bnrMode == 1) {
				BackupAgent bnr = new BackupAgent(this, intent);
				bnr.startBackup();
			} else if (bnrMode == 2 || bnrMode == 3) {
				BackupAgent bnr = new BackupAgent(this, intent);
				bnr.startRestore();
			} else if (bnrMode == BackupReceiver.GALLERY_RESTORE_MODE) {
				final Service service = this;
				final String dir = intent.getStringExtra("LBF_PATH_AND_NAME");
				new Thread(new Runnable() {
					@Override
					public void run() {
						BackupManager bm = new BackupManager(null);
						bm.doRestore(service, dir);
					}
				}).start();
			}
		}
		// Not sticky: if the process is killed, the system does not restart the service until a
		// new request arrives.
		return START_NOT_STICKY;
	}
}
