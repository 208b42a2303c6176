/*
 * Stores each tip's enabled flag as a boolean in SharedPreferences under its id. The stored value
 * equals the enabled flag when the default is true and is its inverse when the default is false,
 * so a missing entry always reads as enabled. Support is a fixed constructor flag.
 */
package com.lge.gallery.ui.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

class QuickTipKeyDefaultProvider implements QuickTipKeyProvider {
	private static final String TAG = "QuickTipKeyDefaultProvider";
	private static final String QUICK_TIP_PREFERENCE_NAME = "QuickTipGallery";

	static final QuickTipKeyDefaultProvider PANNING = new QuickTipKeyDefaultProvider(
	        "QuickTipPanning");
	static final QuickTipKeyDefaultProvider TAPPING = new QuickTipKeyDefaultProvider(
	        "QuickTipTapping");
	static final QuickTipKeyDefaultProvider SMART_SHARE_PUSH = new QuickTipKeyDefaultProvider(
	        "QuickTipSmartSharePush");
	static final QuickTipKeyDefaultProvider SMART_SHARE_PULL = new QuickTipKeyDefaultProvider(
	        "QuickTipSmartSharePull");
	/**
	 * Uses a different preference file and a true default, so its stored value is the enabled flag
	 * itself.
	 */
	static final QuickTipKeyDefaultProvider DSDR = new QuickTipKeyDefaultProvider(
	        "dsdr-home-guide-show-again", true, "com.android.gallery3d_preferences", true);
	static final QuickTipKeyDefaultProvider STREAMING_NOTIFY = new QuickTipKeyDefaultProvider(
	        "QuickTipStreamingNotify");
	static final QuickTipKeyDefaultProvider ISAI_MOTION = new QuickTipKeyDefaultProvider(
	        "QuickTipIsaiMotionShake");
	static final QuickTipKeyDefaultProvider SELECTION_MENU = new QuickTipKeyDefaultProvider(
	        "QuickTipSelectionMenu");
	static final QuickTipKeyDefaultProvider RANGE_SELECTION_MENU = new QuickTipKeyDefaultProvider(
			"QuickTipRangeSelectionMenu");

	final String mId;
	final String mName;
	final boolean mDefaultValue;
	final boolean mIsSupported;

	QuickTipKeyDefaultProvider(String id) {
		this(id, true, QUICK_TIP_PREFERENCE_NAME, false);
	}

	QuickTipKeyDefaultProvider(String id, boolean supported) {
		this(id, supported, QUICK_TIP_PREFERENCE_NAME, false);
	}

	QuickTipKeyDefaultProvider(String id, boolean supported, String preferenceName,
	        boolean defaultValue) {
		mId = id;
		mName = preferenceName;
		mDefaultValue = defaultValue;
		mIsSupported = supported;
	}

	@Override
	public boolean isSupported(Context context) {
		return mIsSupported;
	}

	/**
	 * Example for PANNING: with no entry the read gives false, which is inverted to enabled; after
	 * setEnabled(false) the entry holds true, which reads back as disabled.
	 */
	@Override
	public boolean isEnabled(Context context) {
		boolean result = getPreferenceValue(context);
		if (!mDefaultValue) {
			result = !result;
		}

		return result;
	}

	@Override
	public void setEnabled(Context context, boolean enable) {
		setPreferenceValue(context, (mDefaultValue ? enable : !enable));
	}

	/**
	 * A null name selects the default shared preferences; on any failure the default value is
	 * returned, which isEnabled turns into enabled.
	 */
	protected boolean getPreferenceValue(Context context) {
		final String name = mName;
		boolean value = mDefaultValue;

		try {
			final SharedPreferences preferences;

			if (name != null) {
				preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
			} else {
				preferences = PreferenceManager.getDefaultSharedPreferences(context);
			}

			value = preferences.getBoolean(mId, mDefaultValue);
		} catch (Throwable t) {
			Log.e(TAG, "fail to get preference(" + name + ")");
		}

		return value;
	}

	protected void setPreferenceValue(Context context, boolean value) {
		final String name = mName;

		try {
			final SharedPreferences preferences;

			Log.i(TAG, "store preference(" + value + ")");
			if (name != null) {
				preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
			} else {
				preferences = PreferenceManager.getDefaultSharedPreferences(context);
			}

			// commit() writes to storage before returning, and any failure is only logged.
			preferences.edit().putBoolean(mId, value).commit();
		} catch (Throwable t) {
			Log.e(TAG, "fail to store preference(" + name + ", " + value + ")");
		}
	}
}
