package com.lge.gallery.ui.dialog;

import android.content.Context;

/**
 * For tips that store no on/off state: a supported tip is shown every time it is asked for, and
 * turning it off has no effect.
 */
class QuickTipNoKeyProvider implements QuickTipKeyProvider {
	private final boolean mIsSupported;

	QuickTipNoKeyProvider(boolean supported) {
		mIsSupported = supported;
	}

	@Override
	public boolean isSupported(Context context) {
		return mIsSupported;
	}

	@Override
	public boolean isEnabled(Context context) {
		return true;
	}

	@Override
	public void setEnabled(Context context, boolean value) {
	}
}
