/*
 * Names each quick tip and binds it to the provider that stores whether it is supported and
 * enabled. Some providers are picked once, when the enum class initializes, depending on whether
 * LGConfig.Operator.CURRENT equals 2. needToShow requires both support and the enabled flag, while
 * isEnabled and setEnabled skip the support check.
 */
package com.lge.gallery.ui.dialog;

import android.content.Context;

import com.lge.gallery.LGConfig;

public enum QuickTipKey {
	PANNING(QuickTipKeyDefaultProvider.PANNING),
	TAPPING(QuickTipKeyDefaultProvider.TAPPING),
	/**
	 * Shares TAPPING's provider, so both keys read and write the same preference.
	 */
	TAPPING_VZW(QuickTipKeyDefaultProvider.TAPPING),
	SMART_SHARE_PUSH(((LGConfig.Operator.CURRENT == 2) ?
	        QuickTipKeyVzwHelpCenterProvider.SMART_SHARE_PUSH_VZW
	        : QuickTipKeyDefaultProvider.SMART_SHARE_PUSH)),
	SMART_SHARE_PULL(((LGConfig.Operator.CURRENT == 2) ?
	        QuickTipKeyVzwHelpCenterProvider.SMART_SHARE_PULL_VZW
	        : QuickTipKeyDefaultProvider.SMART_SHARE_PULL)),
	SMART_SHARE_ERROR(new QuickTipNoKeyProvider(true)),
	CHANGE_VIEW_VZW(QuickTipKeyVzwHelpCenterProvider.CHANGE_VIEW_VZW),
	DSDR((LGConfig.Operator.CURRENT == 2) ?
	QuickTipKeyVzwHelpCenterProvider.DSDR_VZW : QuickTipKeyDefaultProvider.DSDR),
	STREAMING_NOTIFY(QuickTipKeyDefaultProvider.STREAMING_NOTIFY),
	ISAI_MOTION(QuickTipKeyDefaultProvider.ISAI_MOTION),
	SELECTION_MENU_12KEY(QuickTipKeyDefaultProvider.SELECTION_MENU),
	RANGE_SELECTION_MENU(QuickTipKeyDefaultProvider.RANGE_SELECTION_MENU),
	INVALID(new QuickTipNoKeyProvider(false)),
	;

	final QuickTipKeyProvider mQuickTipKeyProvider;

	QuickTipKey(QuickTipKeyProvider provider) {
		mQuickTipKeyProvider = provider;
	}

	public boolean needToShow(Context context) {
		final QuickTipKeyProvider provider = mQuickTipKeyProvider;
		return provider.isSupported(context) ? provider.isEnabled(context) : false;
	}

	public boolean isEnabled(Context context) {
		return mQuickTipKeyProvider.isEnabled(context);
	}

	public void setEnabled(Context context, boolean enable) {
		mQuickTipKeyProvider.setEnabled(context, enable);
	}
}
