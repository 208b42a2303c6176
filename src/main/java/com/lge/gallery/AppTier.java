/*
 * Resolves the device tier once, when the class is first loaded, from the system string resource
 * config_app_tier in the com.lge package, and exposes its level as CURRENT. A name that matches a
 * Tier constant, ignoring case, gives that level, from LOW (0) to HIGH (4). A missing, empty or
 * unknown value gives NOT_DEFINED (-1).
 */
package com.lge.gallery;

import android.content.res.Resources;
import android.util.Log;

class AppTier {
	private static final String TAG = "AppTier";
	public static final int LOW = 0;
	public static final int NOT_DEFINED = -1;
	public static final int HIGH = 4;
	public static final int MID = 2;
	public static final int MID_HIGH = 3;
	public static final int MID_LOW = 1;
	static final String LGE_DEF_PACKAGE_TYPE = "com.lge";
	static final String STRING_DEF_TYPE = "string";
	static final String CONFIG_APP_TIER = "config_app_tier";
	public static final int CURRENT = getLevel();
	public static final boolean IS_NOT_DEFINED = CURRENT == NOT_DEFINED;

	static int getLevel() {
		final String config = getConfig();
		Log.i(TAG, "App Tier : " + config);
		if (config == null || config.isEmpty()) {
			return NOT_DEFINED;
		}
		for (Tier t : Tier.values()) {
			// The match ignores case, so "mid_high" yields 3. "NOT_DEF" matches NOT_DEFINED and
			// gives -1, the same as no match.
			if (t.mName.equalsIgnoreCase(config)) {
				return t.mLevel;
			}
		}
		return NOT_DEFINED;
	}

	private static String getConfig() {
		try {
			final Resources res = Resources.getSystem();
			final int resId = res.getIdentifier(CONFIG_APP_TIER,
					STRING_DEF_TYPE, LGE_DEF_PACKAGE_TYPE);
			// getIdentifier returns 0 when no such resource exists, so that case also ends in
			// null.
			if (resId != 0) {
				return res.getString(resId);
			}
		} catch (Resources.NotFoundException e) {
			Log.w(TAG, "fail to get app tier : not found");
		} catch (Throwable t) {
			Log.w(TAG, "fail to get app tier : " + t);
		}
		return null;
	}

	enum Tier {
		LOW("LOW", AppTier.LOW),
		MID_LOW("MID_LOW", AppTier.MID_LOW),
		MID("MID", AppTier.MID),
		MID_HIGH("MID_HIGH", AppTier.MID_HIGH),
		HIGH("HIGH", AppTier.HIGH),
		NOT_DEFINED("NOT_DEF", AppTier.NOT_DEFINED),
		;

		final String mName;
		final int mLevel;

		Tier(String name, int level) {
			mName = name;
			mLevel = level;
		}
	}
}
