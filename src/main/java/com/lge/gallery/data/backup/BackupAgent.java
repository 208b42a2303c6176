/*
 * Adapts the vendor backup framework's agent to the gallery. The constructor captures the
 * application context and package name. onBackup hands the framework binder to a new
 * BackupManager, which collects, zips and reports the files, while onRestore only logs the version
 * details it receives.
 */
package com.lge.gallery.data.backup;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lge.bnr.framework.IBNRFrameworkAPI;
import com.lge.bnr.framework.LGBackupAgent;

import java.util.ArrayList;

public class BackupAgent extends LGBackupAgent {

	private static final String TAG = "BackupAgent";

	private Context mContext = null;
	public String mPkgName;

	/**
	 * Constructor Please call LGBackupAgent constructor
	 * 
	 * @param context
	 * @param backupDetail
	 */
	public BackupAgent(Context context, Intent backupDetail) {
		super(context, backupDetail);
		// The application context lets BackupManager.doBackup's instanceof Application check pass,
		// so its usage log is sent.
		mContext = context.getApplicationContext();
		mPkgName = mContext.getPackageName();
	}

	/**
	 * Set the flag that checks for cancelled backup
	 * 
	 */
	@Override
	public void onBackupCancel(IBNRFrameworkAPI backupBinder) {
		Log.v(TAG, "SampleBackupAgent.java onBackupCancle()");
		isCancle = true;
	}

	/**
	 * To operate the backup feature
	 * 
	 */
	@Override
	public void onBackup(IBNRFrameworkAPI backupBinder) {
		Log.v(TAG, "onBackup " + mPkgName);

		BackupManager bm = new BackupManager(mPkgName);
		// Passes this agent so BackupManager can call its writeZip; doBackup reports completion to
		// the binder itself.
		bm.doBackup(mContext, backupBinder, this);
	}

	/**
	 * To operate the restore feature
	 * 
	 */
	@Override
	public void onRestore(IBNRFrameworkAPI backupBinder, int versionCode,
			String versionName, String productInfo) {

		Log.v(TAG, "onRestore");
		Log.i(TAG, "VersionCode: " + versionCode + " VersionName: "
				+ versionName + " ProductInfo: " + productInfo);
	}

	@Override
	public void onRestoreOld(IBNRFrameworkAPI backupBinder, ArrayList<String> fileList) {
	}
}
