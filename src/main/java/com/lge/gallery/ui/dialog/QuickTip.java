/*
 * Adds to DialogBase a custom inflated layout and an optional check box whose checked state is
 * carried across rebuilds. show() reads the check box from the current dialog and dismisses it. It
 * then builds a new AlertDialog through createBuilder(), which inflates the layout and lets
 * subclasses fill it via updateCustomView(), and restores the check state. A positive click saves
 * that state into the tip's QuickTipKey, and check box changes are forwarded to a
 * QuickTip.Listener.
 */
package com.lge.gallery.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lge.gallery.LGConfig;

public abstract class QuickTip extends DialogBase implements CompoundButton.OnCheckedChangeListener {
	public static interface Listener extends DialogBase.Listener {
		public void onCheckedChanged(boolean checked);
	}

	/**
	 * No-op implementation, so callers override only the callbacks they need.
	 */
	public static class SimpleListener implements Listener {
		@Override
		public void onCheckedChanged(boolean checked) {
		}

		@Override
		public void onPositiveClick() {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onDismiss() {
		}
	}

	/**
	 * A layoutId of zero means no custom view; mInitCheckedState seeds the check box when no
	 * earlier dialog exists to copy from.
	 */
	static class Config extends DialogBase.Config {
		final QuickTipKey key;
		int layoutId;
		int checkboxId;
		boolean mInitCheckedState = true;

		Config(QuickTipKey key) {
			this.layoutId = 0;
			this.checkboxId = 0;
			this.key = key;
		}
	}

	public QuickTip(Activity context, Config config) {
		super(context, config);
	}

	protected void updateCustomView(View view) {
	}

	@Override
	protected Dialog create() {
		return createBuilder().create();
	}

	@Override
	protected AlertDialog.Builder createBuilder() {
		final AlertDialog.Builder builder = super.createBuilder();
		final Config config = (Config) mConfig;

		final int layoutId = config.layoutId;
		if (layoutId != 0) {
			final View view = View.inflate(mContext, layoutId, null);
			if (view != null) {
				updateCustomView(view);
				builder.setView(view);
			}
		}

		return builder;
	}

	@Override
	protected Dialog createDialog() {
		final Dialog dialog = super.createDialog();
		final Config config = (Config) mConfig;
		final int layoutId = config.layoutId;

		if (layoutId != 0) {
			final View view = View.inflate(mContext, layoutId, null);
			if (view != null) {
				// Content is set only after super.createDialog() has requested its window
				// features, as Android requires; here the view is attached before updateCustomView
				// runs.
				dialog.setContentView(view);
				updateCustomView(view);
			}
		}

		return dialog;
	}

	public final QuickTipKey getKey() {
		final Config config = (Config) mConfig;
		return config.key;
	}

	/**
	 * Overloads rather than overrides the base method, because the parameter type differs; the
	 * base setListener still accepts a plain DialogBase.Listener, which onCheckedChanged then
	 * skips.
	 */
	public final void setListener(Listener listener) {
		super.setListener(listener);
	}

	/**
	 * Example: if the shown tip's box was unchecked, the rebuilt dialog's box is unchecked too.
	 * The listener is attached after setChecked, so restoring the state fires neither
	 * onCheckedChanged nor the click sound.
	 */
	@Override
	public Dialog show() {
		final Config config = (Config) mConfig;
		final CheckBox cb = getCheckBox(mDialog);
		final boolean checked = (cb != null) ? cb.isChecked() : config.mInitCheckedState;

		dismiss();

		final Dialog dialog = super.show();
		final CheckBox cb2 = getCheckBox(dialog);

		if (cb2 != null) {
			cb2.setChecked(checked);
			cb2.setOnCheckedChangeListener(this);
		}

		return dialog;
	}

	/**
	 * With no check box the state counts as checked. A checked box disables the key, so
	 * QuickTipKey.needToShow later returns false, while an unchecked box leaves the stored value
	 * as it was.
	 */
	protected void saveState() {
		boolean checked = true;

		final CheckBox cb = getCheckBox(mDialog);
		if (cb != null) {
			checked = cb.isChecked();
			Log.w(TAG, "saveState from check box : checked = " + checked);
		} else {
			Log.w(TAG, "saveState (no check box)");
		}

		final Config config = (Config) mConfig;
		if (checked) {
			config.key.setEnabled(mContext, !checked);
		}
	}

	protected CheckBox getCheckBox(Dialog dialog) {
		CheckBox checkBox = null;

		if (dialog != null) {
			final Config config = (Config) mConfig;
			checkBox = (CheckBox) dialog.findViewById(config.checkboxId);
		}

		return checkBox;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The base handling runs first, so the listener's onPositiveClick runs before saveState
		// changes the preference.
		super.onClick(dialog, which);
		if (which == DialogInterface.BUTTON_POSITIVE) {
			saveState();
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Log.i(TAG, "onCheckedChanged : " + isChecked);
		if (LGConfig.Sdk.VERSION_2 <= 21) {
			playClickSound(buttonView.getContext());
		}

		final DialogBase.Listener listener = mListener;
		// Only a QuickTip.Listener receives check changes; a listener set through the base
		// setListener is ignored here.
		if (listener instanceof Listener) {
			((Listener) listener).onCheckedChanged(isChecked);
		}
	}
}
