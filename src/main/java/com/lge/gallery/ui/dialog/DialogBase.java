/*
 * Wraps one Android dialog at a time and routes its button, cancel and dismiss callbacks to an
 * optional Listener. Subclasses supply create(), usually through one of the three factory helpers,
 * which all read the shared Config of resource ids, where zero means leave unset. show() builds a
 * new dialog on each call and stores it in mDialog, which dismiss() clears. pause() and resume()
 * hide and re-show that stored dialog, and mCancelled keeps a cancelled dialog from coming back on
 * resume.
 */
package com.lge.gallery.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.lge.leap.app.BasicProgressDialog;

public abstract class DialogBase implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener {
	protected final String TAG = getClass().getSimpleName();

	protected Context mContext;
	protected Listener mListener;
	protected final Config mConfig;
	protected Dialog mDialog;
	/**
	 * Set by onCancel and reset by each show(); resume() checks it so that a dialog the user
	 * cancelled is not shown again.
	 */
	protected boolean mCancelled = false;

	public static interface Listener {
		public void onPositiveClick();

		public void onCancel();

		public void onDismiss();
	}

	/**
	 * Resource ids for the dialog, where the factory helpers skip each id that is zero; cancelable
	 * feeds setCancelable, and the progress and plain dialogs also use it for outside-touch
	 * cancelling.
	 */
	public static class Config {
		public boolean cancelable = true;
		public int themeResId = 0;
		public int titleResId = 0;
		public int messageResId = 0;
		public int iconResId = 0;
		public int negativeResId = 0;
		public int positiveResId = 0;
	}

	public DialogBase(Activity context, Config config) {
		mContext = context;
		mConfig = config;
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	/**
	 * Builds a fresh dialog through create() and overwrites mDialog without dismissing any earlier
	 * one; a null from create() leaves mDialog null and is returned as is.
	 */
	public Dialog show() {
		final Dialog dialog = mDialog = create();
		if (dialog != null) {
			mCancelled = false;
			dialog.show();
		}
		return dialog;
	}

	protected abstract Dialog create();

	public final boolean isCancelled() {
		return mCancelled;
	}

	public final boolean isShowing() {
		return (mDialog != null) ? mDialog.isShowing() : false;
	}

	/**
	 * Clears mDialog before dismissing, so a callback fired during dismissal, such as onCancel
	 * calling dismiss() again, finds nothing left to dismiss; any failure is only logged.
	 */
	public final void dismiss() {
		final Dialog dialog = mDialog;
		mDialog = null;
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Throwable t) {
				Log.w(TAG, "fail to dismiss");
			}
		}
	}

	public final Window getWindow() {
		return (mDialog != null) ? mDialog.getWindow() : null;
	}

	/**
	 * Re-shows the stored dialog after pause() unless the user cancelled it; does nothing when no
	 * dialog has been shown.
	 */
	public void resume() {
		final Dialog dialog = mDialog;
		if (dialog != null) {
			if (!mCancelled) {
				dialog.show();
			}
		}
	}

	public void pause() {
		final Dialog dialog = mDialog;
		if (dialog != null) {
			if (dialog.isShowing()) {
				// hide() leaves the dialog undismissed, so resume() can show the same instance
				// again.
				dialog.hide();
			}
		}
	}

	protected AlertDialog createAlertDialog() {
		return createBuilder().create();
	}

	/**
	 * Applies only the non-zero ids; both buttons call back into onClick and a cancel into
	 * onCancel, while no dismiss listener is registered here.
	 */
	protected AlertDialog.Builder createBuilder() {
		final Config config = mConfig;

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setCancelable(config.cancelable);
		builder.setOnCancelListener(this);

		if (config.titleResId != 0) {
			builder.setTitle(config.titleResId);
		}

		if (config.messageResId != 0) {
			builder.setMessage(config.messageResId);
		}

		if (config.negativeResId != 0) {
			builder.setNegativeButton(config.negativeResId, this);
		}

		if (config.positiveResId != 0) {
			builder.setPositiveButton(config.positiveResId, this);
		}

		return builder;
	}

	protected BasicProgressDialog createProgressDialog() {
		final Context context = mContext;
		final Config config = mConfig;

		BasicProgressDialog dialog = new BasicProgressDialog(context);
		dialog.setCanceledOnTouchOutside(config.cancelable);
		dialog.setCancelable(config.cancelable);
		dialog.setOnCancelListener(this);

		if (config.titleResId != 0) {
			dialog.setTitle(config.titleResId);
		}

		if (config.messageResId != 0) {
			// The message is resolved with getString, while the button labels below use getText.
			final CharSequence message = context.getString(config.messageResId);
			dialog.setMessage(message);
		}

		if (config.negativeResId != 0) {
			final CharSequence text = context.getText(config.negativeResId);
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, this);
		}

		if (config.positiveResId != 0) {
			final CharSequence text = context.getText(config.positiveResId);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, this);
		}

		return dialog;
	}

	/**
	 * Among the three helpers, this is the only one that registers the dismiss listener, so
	 * Listener.onDismiss fires only for dialogs built here.
	 */
	protected Dialog createDialog() {
		final Config config = mConfig;

		final Dialog dialog;
		if (config.themeResId == 0) {
			dialog = new Dialog(mContext);
		} else {
			dialog = new Dialog(mContext, config.themeResId);
		}

		dialog.setCanceledOnTouchOutside(config.cancelable);
		dialog.setCancelable(config.cancelable);
		dialog.setOnCancelListener(this);
		dialog.setOnDismissListener(this);

		if (config.titleResId != 0) {
			dialog.setTitle(config.titleResId);
		} else {
			// Window features must be requested before content is set, so callers add content only
			// after this method returns.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Log.i(TAG, "onCancel()");

		mCancelled = true;

		final Listener listener = mListener;
		if (listener != null) {
			listener.onCancel();
		}
		dismiss();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				Log.i(TAG, "onClick : BUTTON_POSITIVE");
				final Listener listener = mListener;
				if (listener != null) {
					listener.onPositiveClick();
				}
				break;
			default:
				onCancel(dialog);
				break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		final Listener listener = mListener;

		if (listener != null) {
			listener.onDismiss();
		}
	}

	/**
	 * Gets the audio service through the application context; any failure, including a missing
	 * service, is only logged.
	 */
	protected void playClickSound(Context context) {
		try {
			final AudioManager audioManager = (AudioManager) context.getApplicationContext()
			        .getSystemService(Context.AUDIO_SERVICE);
			audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
		} catch (Exception e) {
			Log.w(TAG, "fail to play click sound : " + e);
		}
	}

	/**
	 * Looks up the view by id and prefers its background, falling back to an ImageView's drawable.
	 * Returns null when the dialog is null, the id is zero, the view is absent, or neither
	 * drawable is an AnimationDrawable.
	 */
	protected static AnimationDrawable getAnimationDrawable(Dialog dialog, int id) {
		AnimationDrawable drawable = null;

		if ((dialog != null) && (id != 0)) {
			final View view = dialog.findViewById(id);
			if (view != null) {
				Drawable bg = view.getBackground();
				if (!(bg instanceof AnimationDrawable)) {
					if (view instanceof ImageView) {
						bg = ((ImageView) view).getDrawable();
					}
				}

				if (bg instanceof AnimationDrawable) {
					drawable = (AnimationDrawable) bg;
				}
			}
		}

		return drawable;
	}
}
