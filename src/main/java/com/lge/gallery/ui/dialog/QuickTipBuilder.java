/*
 * Builds and shows quick tips by key. show() maps each handled QuickTipKey to a factory that fills
 * a ThemeQuickTip or SimpleQuickTip config with title, picture and message resources, then
 * attaches the listener and shows the tip, logging failures instead of throwing. showIfNeeded()
 * first adds the key's supported-and-enabled check, and test() cycles through a fixed key list on
 * non-user builds. Keys without a case, and the slide-view tip when its property is off, yield
 * null and show nothing.
 */
package com.lge.gallery.ui.dialog;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.util.GalleryUtils;

public class QuickTipBuilder {
	/**
	 * Order used by test(); RANGE_SELECTION_MENU is not in this list.
	 */
	private static final QuickTipKey[] QUICK_TIP_KEYS = {
	        QuickTipKey.SMART_SHARE_ERROR,
	                QuickTipKey.DSDR,
	                QuickTipKey.CHANGE_VIEW_VZW,
	                QuickTipKey.STREAMING_NOTIFY,
	                QuickTipKey.ISAI_MOTION,
	                QuickTipKey.SELECTION_MENU_12KEY,
	};

	private static final String TAG = "QuickTipBuilder";
	/**
	 * Index of the next key test() shows; it is shared by all callers and kept only in memory.
	 */
	private static int sCount = 0;

	public static QuickTip test(Activity context) {
		QuickTip tip = null;
		if (!LGConfig.BuildType.IS_USER_BUILD) {
			// Wrapping before indexing keeps the index in range; with six keys, the seventh call
			// shows SMART_SHARE_ERROR again.
			sCount %= QUICK_TIP_KEYS.length;
			tip = show(context, QUICK_TIP_KEYS[sCount], null);
			++sCount;
		}
		return tip;
	}

	public static QuickTip showIfNeeded(Activity context, QuickTipKey key) {
		return showIfNeeded(context, key, null);
	}

	public static QuickTip showIfNeeded(Activity context, QuickTipKey key, QuickTip.Listener listener) {
		return key.needToShow(context) ? show(context, key, listener) : null;
	}

	/**
	 * Shows the tip without checking needToShow, so it appears even after being disabled; only
	 * showIfNeeded applies that check.
	 */
	public static QuickTip show(Activity context, QuickTipKey key, QuickTip.Listener listener) {
		QuickTip quick = null;

		switch (key) {
			case SMART_SHARE_ERROR:
				quick = createNearbyDevicesError(context, key);
				break;
			case SELECTION_MENU_12KEY:
				quick = createSelectionMenu(context, key);
				break;
			case RANGE_SELECTION_MENU:
				quick = createRangeSelectionMenu(context, key);
				break;
			case CHANGE_VIEW_VZW:
				if (LGConfig.BooleanProperty.VZW_SLIDE_VIEW_QUICK_TIP.get(context)) {
					quick = createSlideView(context, key);
				} else {
					return null;
				}
				break;
			case DSDR:
				quick = createDsdr(context, key);
				break;
			case ISAI_MOTION:
				quick = createIsaiMotion(context, key);
				break;
			case STREAMING_NOTIFY:
				quick = createSimpleQuickTip(context, key);
				break;
			default:
				// Keys such as PANNING or INVALID have no factory, so they return null without
				// showing anything.
				return quick;
		}

		showQuickTip(quick, listener);
		return quick;
	}

	private static void showQuickTip(QuickTip quick, QuickTip.Listener listener) {
		if (quick != null) {
			quick.setListener(listener);

			try {
				quick.show();
			} catch (WindowManager.BadTokenException t) {
				Log.e(TAG, "fail to show quick tip(bad token) : ", t);
			} catch (Throwable t) {
				Log.e(TAG, "fail to show quick tip : ", t);
			}
		}
	}

	private static QuickTip createNearbyDevicesError(Activity context, QuickTipKey key) {
		final ThemeQuickTip.Config config = new ThemeQuickTip.Config(key, false);

		config.customTitleResId = R.string.no_connected_devices;
		config.customDrawableResId = R.drawable.smartshare_control_help_popup_02;
		config.customMessageResId = R.string.sp_smartshare_no_devices_found_NORMAL;

		return new ThemeQuickTip(context, config);
	}

	private static QuickTip createSelectionMenu(Activity context, QuickTipKey key) {
		final ThemeQuickTip.Config config = new ThemeQuickTip.Config(key, true);

		config.customTitleResId = R.string.sp_tip_SHORT;
		config.customDrawableResId = R.drawable.gallery_help_img_popup_multi;
		config.customMessageResId = R.string.sp_recent_long_press_NORMAL;

		return new ThemeQuickTip(context, config);
	}

	private static QuickTip createRangeSelectionMenu(Activity context, QuickTipKey key) {
		final ThemeQuickTip.Config config = new ThemeQuickTip.Config(key, true);

		config.customTitleResId = R.string.sp_select_group_SHORT;
		config.customDrawableResId = R.drawable.help_dialogs_help_multi_sel;
		config.customMessageResId = R.string.sp_selection_guide_NORMAL;

		return new ThemeQuickTip(context, config);
	}

	private static QuickTip createSlideView(Activity context, QuickTipKey key) {
		final ThemeQuickTip.Config config = new ThemeQuickTip.Config(key, true);

		config.customTitleResId = R.string.sp_tip_SHORT;
		config.customDrawableResId = R.drawable.slide_view_animation;
		config.customMessageResId = R.string.sp_pinch_view_type_NORMAL;

		return new ThemeQuickTip(context, config);
	}

	private static QuickTip createDsdr(Activity context, QuickTipKey key) {
		final ThemeQuickTip.Config config = new ThemeQuickTip.Config(key, true);
		config.customTitleResId = R.string.sp_dualplay_NORMAL;
		config.customDrawableResId = R.drawable.screensharing_help_dialog_dualplay;

		// With dual audio, the message stays unset and the anonymous subclass inflates an extra
		// guide layout into the custom view's root, passing its two text views through
		// copyMessageViewStyle.
		if (LGConfig.Feature.DSDR_DUAL_AUDIO && GalleryUtils.isAvailableDualAudio()) {
			return new ThemeQuickTip(context, config) {
				@Override
				protected void updateCustomView(View view) {
					super.updateCustomView(view);

					if (view instanceof ViewGroup) {
						final ViewGroup root = (ViewGroup) view;
						// Inflating with a root attaches the guide views to it, so they can be
						// found by id right after.
						View.inflate(mContext, R.layout.quick_tip_dsdr_home_guide_custom, root);

						TextView text;
						text = (TextView) root.findViewById(R.id.quick_tip_dsdr_home_guide_text1);
						copyMessageViewStyle(text);
						text = (TextView) root.findViewById(R.id.quick_tip_dsdr_home_guide_text2);
						copyMessageViewStyle(text);
					}
				}
			};
		}
		config.customMessageResId = R.string.sp_dualplay_guide1_NORMAL;
		return new ThemeQuickTip(context, config);

	}

	private static QuickTip createIsaiMotion(Activity context, QuickTipKey key) {
		final ThemeQuickTip.Config config = new ThemeQuickTip.Config(key, true);
		config.customTitleResId = R.string.sp_isai_motion_shake_guide_title;
		config.customDrawableResId = R.drawable.gallery_help_img_popup;
		config.customMessageResId = R.string.sp_isai_motion_shake_guide_description;

		return new ThemeQuickTip(context, config);

	}

	private static QuickTip createSimpleQuickTip(Activity context, QuickTipKey key) {
		final SimpleQuickTip tip;
		final SimpleQuickTip.Config config = SimpleQuickTip.Config.createDefault(key);

		switch (key) {
			case STREAMING_NOTIFY:
				config.titleResId = R.string.sp_notification_SHORT;
				// Stores an attribute id, not a drawable id, as the icon.
				config.iconResId = android.R.attr.alertDialogIcon;
				config.messageResId = R.string.sp_HomeCloud_Recommend_Popup_Msg;
				tip = new SimpleQuickTip(context, config);
				break;
			// Any other key yields null, which showQuickTip ignores.
			default:
				tip = null;
				break;
		}

		return tip;
	}
}
