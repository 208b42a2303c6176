package com.lge.gallery.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A quick tip as a plain alert: title, icon, message and an OK button.
 */
public class SimpleQuickTip extends QuickTip {

	static class Config extends QuickTip.Config {
		Config(QuickTipKey key) {
			super(key);
		}

		/**
		 * A cancelable tip with an OK button; the caller sets title, icon and message.
		 */
		static Config createDefault(QuickTipKey key) {
			final Config config = new Config(key);
			config.cancelable = true;
			config.positiveResId = android.R.string.ok;
			return config;
		}
	}

	public SimpleQuickTip(Activity context, Config config) {
		super(context, config);
	}

	@Override
	protected AlertDialog.Builder createBuilder() {
		final AlertDialog.Builder builder = super.createBuilder();
		// The icon is a theme attribute (such as android.R.attr.alertDialogIcon).
		if (mConfig.iconResId != 0) {
			builder.setIconAttribute(mConfig.iconResId);
		}
		return builder;
	}
}
