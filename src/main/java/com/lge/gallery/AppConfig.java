/*
 * Caches the app's feature switches and the device's total memory in static state filled by
 * initialize. Each BooleanProperty is read from a boolean resource and falls back to its own
 * default. Each TierProperty is read from a string resource: an exact "true" or "false" wins, and
 * otherwise the feature is on when AppTier.CURRENT is at least the property's tier level.
 * initialize and getProperty share the class lock. Before initialize runs, getProperty returns the
 * BooleanProperty default or false, and isPhysicalMemoryExceed sees a total of 0.
 */
package com.lge.gallery;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.util.HashMap;

class AppConfig {
	private static final String TAG = "AppConfig";
	/**
	 * Holds an entry for every enum constant once initialize has run, and is empty before that.
	 */
	private static final HashMap<BooleanProperty, Boolean> sBooleanMap = new HashMap<BooleanProperty, Boolean>();
	private static final HashMap<TierProperty, Boolean> sTierMap = new HashMap<TierProperty, Boolean>();

	/**
	 * Calling this again rereads every resource and the memory total, overwriting earlier entries.
	 */
	static synchronized void initialize(Application application) {
		for (BooleanProperty property : BooleanProperty.values()) {
			sBooleanMap.put(property, property.get(application));
		}
		for (TierProperty property : TierProperty.values()) {
			sTierMap.put(property, property.get(application, AppTier.CURRENT));
		}
		sTotalSystemMemory = getTotalMemory(application);
		Log.i(TAG, "Total System Memory = " + sTotalSystemMemory);
	}

	static synchronized boolean getProperty(BooleanProperty property) {
		final Boolean result = sBooleanMap.get(property);
		// A null lookup means initialize has not run yet, so the enum's own default is returned.
		return (result == null) ? property.defaultValue : result;
	}

	static synchronized boolean getProperty(TierProperty property) {
		final Boolean result = sTierMap.get(property);
		// Unlike the boolean map, a missing entry reads as off rather than as a per-feature
		// default.
		return (result == null) ? false : result;
	}

	private static long sTotalSystemMemory = 0;
	/**
	 * 1.5 GiB in bytes: 1.5 × 1024³ = 1610612736.
	 */
	static final long SYSTEM_MEMORY_1_5G = 1610612736L;
	static boolean isPhysicalMemoryExceed(long size){
		// The test is strictly greater, so a device reporting exactly SYSTEM_MEMORY_1_5G bytes
		// gives false for that size.
		return sTotalSystemMemory > size;
	}

	private static long getTotalMemory(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memInfo);
		return memInfo.totalMem;
	}

	enum BooleanProperty {
		VIDEO_LIST_LAUNCH(R.bool.feature_video_list_launch, false),
		KDDI_ALBUM_CLEAN_VIEW(R.bool.feature_kddi_album_clean_view, false),
		KDDI_DATA_STORAGE_MENU(R.bool.feature_kddi_data_storage_menu, true),
		KEYPAD_12KEY(R.bool.feature_keypad_12key, false),
		PREFERRED_ALBUM(R.bool.feature_preferred_album, true),
		DISABLE_STATUS_BAR(R.bool.feature_disable_status_bar, true),
		ADVANCED_ANIMATION_FOR_THUMBNAIL(R.bool.feature_advanced_animation_for_thumbnail, true),
		ADVANCED_ANIMATION_FOR_DETAIL(R.bool.feature_advanced_animation_for_detail, true),
		ACCESSARY_CAMERA(R.bool.feature_accessary_camera, true),
		SHARPNESS_FILTER(R.bool.feature_sharpness_filter, false);

		final int resId;
		final boolean defaultValue;

		BooleanProperty(int resId, boolean defaultValue) {
			this.resId = resId;
			this.defaultValue = defaultValue;
		}

		private boolean get(Context context) {
			boolean result;
			try {
				// A missing resource id throws NotFoundException, which selects the compiled-in
				// default.
				result = context.getResources().getBoolean(resId);
			} catch (Resources.NotFoundException e) {
				result = defaultValue;
			}
			return result;
		}
	}

	enum TierProperty {
		SCALABLE_LAYOUT(AppTier.Tier.MID_LOW, R.string.feature_scalable_layout),
		EDIT_LOCATION(AppTier.Tier.MID_HIGH, R.string.feature_edit_location),
		FAVORITE(AppTier.Tier.MID_LOW, R.string.feature_favorite),
		RECENTLY_VIDEO_LAYOUT( AppTier.Tier.MID_HIGH, R.string.feature_recently_video_layout),
		COLLAGE(AppTier.Tier.MID_HIGH, R.string.feature_collage),
		CAMERA_LAYOUT(AppTier.Tier.MID_HIGH, R.string.feature_camera_layout),
		FILE_LOCK(AppTier.Tier.MID_HIGH, R.string.feature_file_lock),
		SLIDE_SHOW(AppTier.Tier.MID_LOW, R.string.feature_slide_show),
		RENAME_ALBUM(AppTier.Tier.MID_HIGH, R.string.feature_rename_album),
		TIMELINE(AppTier.Tier.MID_HIGH, R.string.feature_timeline),
		TIMELINE_YEAR_AND_MONTH(AppTier.Tier.HIGH, R.string.feature_timeline_year_and_month),
		MEMORIES(AppTier.Tier.MID_HIGH, R.string.feature_memories),
		MEMORIES_MAP_VIEW(AppTier.Tier.HIGH, R.string.feature_memories_mapview),
		COLLECTIONS(AppTier.Tier.HIGH, R.string.feature_collections),
		CAMERA_MODE(AppTier.Tier.MID, R.string.feature_camera_mode_icon),
		VR_PANORAMA(AppTier.Tier.HIGH, R.string.feature_vr_panorama),
		SIGNATURE(AppTier.Tier.HIGH, R.string.feature_signature),
		GOOGLE_APP_INDEXING(AppTier.Tier.HIGH, R.string.feature_google_app_indexing),
        GOOGLE_APP_INDEXING_ON_DEVICE(AppTier.Tier.HIGH, R.string.feature_google_app_indexing_on_device),
		;

		final AppTier.Tier tier;
		final int resId;

		TierProperty(AppTier.Tier tier, int resId) {
			this.tier = tier;
			this.resId = resId;
		}

		// An explicit "true"/"false" resource overrides the tier-based default.
		private boolean get(Context context, int current) {
			// Stays null when the lookup throws, which sends the call to the tier comparison
			// below.
			String value = null;
			try {
				value = context.getResources().getString(resId);
			} catch (Resources.NotFoundException e) {
				Log.e(TAG, "fail to get property : " + resId);
			}
			if (value != null && !value.isEmpty()) {
				Log.i(TAG, "get property : " + name() + ", " + value);
				// Matching is exact and case-sensitive, so "True", an empty string or any other
				// text also falls through to the tier check.
				if ("true".equals(value)) {
					return true;
				} else if ("false".equals(value)) {
					return false;
				}
			}
			// Example: with CURRENT at MID (2), a MID_LOW (1) feature is on and a HIGH (4) one is
			// off. An undefined tier (-1) turns off every feature listed here, since the lowest
			// tier used is MID_LOW.
			return (current >= tier.mLevel);
		}
	}
}
