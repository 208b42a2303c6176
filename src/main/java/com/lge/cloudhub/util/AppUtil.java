/*
 * Static helpers for showing UI feedback and querying the package manager. Progress wraps one
 * dialog, either a spinner ProgressDialog or a bare transparent dialog holding a progress bar, and
 * can close it after a timeout through a CountDownTimer; its listener gets cancel and timeout
 * events. Toast helpers build the text on the main thread, posting there when called from another
 * thread. Popup and dialog helpers build AlertDialogs, and the dialog helpers report button
 * presses to a DialogListener. Package queries catch every exception and return fallback values
 * instead of throwing.
 */
package com.lge.cloudhub.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Application utility
 * 
 */
public class AppUtil {

	// Dialog(popup) control listener
	public interface DialogListener {
		public void onClickOk(DialogInterface dialog);

		public void onClickCancel(DialogInterface dialog);
	}

	// Progress control listener
	public interface ProgressListener {
		/**
		 * Runs when the dialog is cancelled, which is only possible after setCancelable(true).
		 */
		public void onCancel();

		/**
		 * Runs after show(long) reaches its timeout, once the dialog has been closed.
		 */
		public void onTimeout();
	}

	// Progress dialog wrapper
	public static class Progress {
		public static final int STYLE_DIALOG = 0;
		public static final int STYLE_SPINNER = 1;

		private Dialog dialog = null;
		private CountDownTimer timer = null;
		private ProgressListener listener = null;
		/**
		 * Reads the listener field when the event happens, so a listener set after create still
		 * receives cancels.
		 */
		private OnCancelListener onCancel = new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		};

		private Progress(Dialog dialog) {
			this.dialog = dialog;
			// Progress starts out not cancelable, so neither back nor an outside touch closes it
			// until setCancelable(true) is called.
			this.dialog.setCancelable(false);
			this.dialog.setOnCancelListener(onCancel);
		}

		/**
		 * Style STYLE_DIALOG gives a ProgressDialog that supports setMessage. STYLE_SPINNER gives
		 * an untitled dialog with a centred, indeterminate bar on a transparent background, where
		 * setMessage does nothing. Any other value throws IllegalArgumentException.
		 */
		public static Progress create(Context context, int style) {
			Dialog dialog = null;
			if (style == STYLE_DIALOG) {
				ProgressDialog pd = new ProgressDialog(context);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog = pd;
			}
			else if (style == STYLE_SPINNER) {
				ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
				progressBar.setIndeterminate(true);
				progressBar.setVisibility(View.VISIBLE);

				RelativeLayout layout = new RelativeLayout(context);
				layout.setGravity(Gravity.CENTER);
				layout.addView(progressBar);

				dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.setContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
			}
			else {
				throw new IllegalArgumentException();
			}
			return new Progress(dialog);
		}

		/**
		 * Null-checks both fields so it can be called at any point; cancelling the timer first
		 * stops a later onTimeout after the dialog is gone.
		 */
		public void destroy() {
			if (timer != null) {
				timer.cancel();
			}
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		public void setOnListener(ProgressListener listener) {
			this.listener = listener;
		}

		public void setMessage(String message) {
			if (dialog instanceof ProgressDialog) {
				((ProgressDialog) dialog).setMessage(message);
			}
		}

		public void setCancelable(boolean cancelable) {
			dialog.setCancelable(cancelable);
		}

		/**
		 * If the dialog is already showing, it is first closed through dismiss(), which also stops
		 * any earlier timer. A new timer uses the timeout as both its length and its tick
		 * interval, so the empty onTick does nothing and onFinish fires once. For example,
		 * show(5000) closes the dialog and calls onTimeout after 5 seconds unless dismiss() or
		 * destroy() runs first.
		 */
		public void show(long timeout) {
			if (dialog.isShowing()) {
				dismiss();
			}

			timer = new CountDownTimer(timeout, timeout) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					if (dialog.isShowing()) {
						// Closing the dialog by dismiss does not raise a cancel, so the listener
						// gets only onTimeout here, not onCancel.
						dialog.dismiss();
					}
					if (listener != null) {
						listener.onTimeout();
					}
				}
			};
			dialog.show();
			// The timer starts after the dialog is shown; with a timeout of zero or less it
			// finishes at once, so the dialog closes again straight away.
			timer.start();
		}

		/**
		 * Starts no timer, so the dialog stays open until dismiss, destroy or a cancel closes it.
		 */
		public void show() {
			dialog.show();
		}

		public void dismiss() {
			if (timer != null) {
				timer.cancel();
			}
			dialog.dismiss();
			// The timer is cleared so a later destroy() does not cancel it again.
			timer = null;
		}
	}

	/**
	 * Return package name
	 * <p>
	 * 
	 * @param context
	 * @return package name
	 */
	public static String getPackageName(Context context) {
		return (context != null) ? context.getPackageName() : null;
	}

	/**
	 * Uses the uid of the process behind the current binder call, or this process's own uid
	 * outside one. A shared uid can map to several packages, and only the first is returned; the
	 * result is null when the uid has none.
	 */
	public static String getPackageNameByUid(Context context) {
		int uid = Binder.getCallingUid();
		String[] packages = context.getPackageManager().getPackagesForUid(uid);
		return ((packages != null) && (packages.length > 0)) ? packages[0] : null;
	}

	/**
	 * The text is formatted inside Toast.makeText on the thread that shows it. Off the main
	 * looper, the Runnable is posted to a main-thread Handler, so the toast appears later and the
	 * call returns at once.
	 */
	public static void showToast(final Context context, final int duration, final String fmt, final Object... args) {
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, StringUtil.format(fmt, args), duration).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, StringUtil.format(fmt, args), duration).show();
		}
		else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	public static void showToast(Context context, int messageResId) {
		// Resolving the resource needs a context; with a null context, null text is passed on.
		AppUtil.showToast(context, Toast.LENGTH_SHORT, (context != null) ? context.getString(messageResId) : null);
	}

	public static void showToast(Context context, String fmt, Object... args) {
		AppUtil.showToast(context, Toast.LENGTH_SHORT, fmt, args);
	}

	public static void showToastLong(Context context, int messageResId) {
		AppUtil.showToast(context, Toast.LENGTH_LONG, (context != null) ? context.getString(messageResId) : null);
	}

	public static void showToastLong(Context context, String fmt, Object... args) {
		AppUtil.showToast(context, Toast.LENGTH_LONG, fmt, args);
	}

	public static void showPopup(Context context, String fmt, Object... args) {
		// The message is formatted here, then passed as an already built string to the titled
		// overload with no further arguments.
		showPopup(context, "CloudHub", StringUtil.format(fmt, args));
	}

	public static void showPopup(Context context, String title, String fmt, Object... args) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		OnClickListener onclick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		};
		builder.setTitle(title);
		// Because back and outside touches are blocked, the OK button, whose handler calls
		// cancel(), is the only way for the user to close it.
		builder.setCancelable(false);
		builder.setMessage(StringUtil.format(fmt, args));
		builder.setNegativeButton("OK", onclick);
		builder.create().show();
	}

	/**
	 * OK goes to onClickOk. Both the Cancel button and a cancel by back or outside touch go to
	 * onClickCancel, so the listener cannot tell these two apart. A null listener is allowed and
	 * just ignores every event.
	 */
	public static void showDialog(Context context, String title, String msg, final DialogListener listener) {
		OnClickListener onOk = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onClickOk(dialog);
				}
			}
		};
		OnClickListener onCancel = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onClickCancel(dialog);
				}
			}
		};
		OnCancelListener onCanceled = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onClickCancel(dialog);
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(android.R.string.ok, onOk);
		builder.setNegativeButton(android.R.string.cancel, onCancel);
		builder.setOnCancelListener(onCanceled);
		builder.create().show();
	}

	/**
	 * Return whether package name is available
	 * <p>
	 * 
	 * @param context
	 * @param packageName
	 * @return available
	 */
	public static boolean isAvailable(Context context, String packageName) {
		// Returns false for null arguments, an unknown package (the lookup throws, and that is
		// caught), or any disabled state. Only the default and explicitly enabled states count as
		// available.
		boolean available = false;
		try {
			if ((context == null) || (packageName == null)) throw new NullPointerException("context is null");

			int state = context.getPackageManager().getApplicationEnabledSetting(packageName);
			available = ((state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) || (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return available;
	}

	/**
	 * Get version name by package name
	 * <p>
	 * 
	 * @param context
	 * @param packageName
	 * @return version name
	 */
	public static String getVersionName(Context context, String packageName) {
		// Returns "0" when the arguments are null or the package cannot be found. Otherwise it
		// returns the package's own versionName.
		String versionName = "0";
		try {
			if ((context == null) || (packageName == null)) throw new NullPointerException("context is null");

			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			if (packageInfo != null) versionName = packageInfo.versionName;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Get version code by package name
	 * <p>
	 * 
	 * @param context
	 * @param packageName
	 * @return version code
	 */
	public static int getVersionCode(Context context, String packageName) {
		// Returns -1 when the arguments are null or the package cannot be found, so callers can
		// compare against it.
		int versionCode = -1;
		try {
			if ((context == null) || (packageName == null)) throw new NullPointerException("context is null");

			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			if (packageInfo != null) versionCode = packageInfo.versionCode;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Get declared broadcast receivers by action
	 * <p>
	 * 
	 * @param context
	 * @param action
	 * @return broadcast receivers
	 */
	public static List<ResolveInfo> getReceivers(Context context, String action) {
		// On null arguments or a failed query, returns a new empty list rather than null.
		// Otherwise it returns the package manager's list, queried with no flags.
		List<ResolveInfo> rinfos = null;
		try {
			if ((context == null) || (action == null)) throw new NullPointerException("Invalid arguments");

			rinfos = context.getApplicationContext().getPackageManager().queryBroadcastReceivers(new Intent(action), 0);
		}
		catch (Exception e) {
			e.printStackTrace();
			rinfos = new ArrayList<ResolveInfo>();
		}
		return rinfos;
	}

	/**
	 * Get declared services by action
	 * <p>
	 * 
	 * @param context
	 * @param action
	 * @return services
	 */
	public static List<ResolveInfo> getServices(Context context, String action) {
		// Behaves like getReceivers for services, but passes the flag value 132 to the query; any
		// failure still gives an empty list.
		List<ResolveInfo> rinfos = null;
		try {
			if ((context == null) || (action == null)) throw new NullPointerException("Invalid arguments");

			rinfos = context.getApplicationContext().getPackageManager()
					.queryIntentServices(new Intent(action), 132);
		}
		catch (Exception e) {
			e.printStackTrace();
			rinfos = new ArrayList<ResolveInfo>();
		}
		return rinfos;
	}
}
