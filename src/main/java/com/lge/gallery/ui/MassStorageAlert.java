/*
 * Shows a one-button dialog whose message names the app, and finishes the host activity when the
 * user confirms or cancels it. Both paths go through dismissAlertDialog first, which also drops
 * the stored reference.
 */
package com.lge.gallery.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lge.gallery.R;

public class MassStorageAlert {
	private Activity mActivity;
	private AlertDialog mAlertDialog = null;	

	public MassStorageAlert(Activity activity) {
		mActivity = activity;
	}
	
	private AlertDialog createAlertDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
		String title = mActivity.getString(R.string.sp_enable_popup_title_SHORT);
		String appName = mActivity.getString(R.string.app_name);
		// The message resource is a format string that takes the app name as its only argument.
		String message = String.format(mActivity.getString(R.string.sp_mass_storage_popup_message_NORMAL), appName);
		String sPositive = mActivity.getString(R.string.sp_ok_NORMAL);
		
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(sPositive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissAlertDialog();
				mActivity.finish();
			}
		});
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				dismissAlertDialog();
				mActivity.finish();
			}
		});
		return alertDialog.create();
	}
	
	/**
	 * A new dialog is built on every call and becomes the one dismissAlertDialog acts on.
	 */
	public void showAlertDialog() {
		mAlertDialog = createAlertDialog();
		mAlertDialog.show();
	}

	/**
	 * Does nothing when no dialog is held; after the first call the reference is null, so later
	 * calls are no-ops.
	 */
	public void dismissAlertDialog() {
		if (mAlertDialog != null) {
			if (mAlertDialog.isShowing()) {
				mAlertDialog.dismiss();
			}
			mAlertDialog = null;
		}
	}
}
