/*
 * Shows the DRM registration dialogs for video playback. showDivXVodDialog reads the activation
 * status from DivxHelper, maps the integer to REGISTRATION_STATE, and opens one of four
 * AlertDialogs: a deregistration question, a deregistration code, a registration code, or a
 * corrupted DRM notice. The dialogs chain through their Yes buttons: question, then deregistration
 * code, then registration code. Message text comes from static fields that the constructor fills
 * from resources, so every instance shares the strings and the context of the last one built. Each
 * code dialog puts its message parts in a different order for Korean, Chinese and all other
 * languages.
 */
package com.lge.divxdrm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.lge.gallery.R;
import com.lge.gallery.sys.DivxHelper;

public class VODActivation {
	private static final String TAG = "VODActivation";

	/**
	 * Replaced by every constructor; the Chinese branch of the deregistration dialog reads a
	 * string through it.
	 */
	private static Context sContext;

	/**
	 * The message fields stay null until an instance has been built with a non-null context.
	 */
	public VODActivation(Context ctx) {
		sContext = ctx;
		loadString();
	}

	/**
	 * Filled by loadString and concatenated into dialog messages.
	 */
	private static String m_NotRegDevice = null;
	private static String m_RegInfo = null;
	private static String m_QuestionAboutDeReg = null;
	private static String m_DeRegCodeMessage = null;
	private static String m_DeRegAtMessage = null;
	private static String m_ReRegMessage = null;
	private static String m_CorruptedDrmMessage = null;
	private static String m_RegAtMessage = null;

	private void loadString() {
		// With a null context nothing is loaded, and strings from an earlier instance stay in
		// place.
		if (sContext != null) {
			m_NotRegDevice = sContext
					.getString(R.string.STR_lgeVideoplayer_DIVXREGISTINFONCODE_MLINE);
			m_RegInfo = sContext
					.getString(R.string.STR_lgeVideoplayer_DIVXREGISTSITEMAP_NORMAL);
			m_RegAtMessage = sContext
					.getString(R.string.STR_lgeVideoplayer_DIVXREGISTERAT_NORMAL);
			m_QuestionAboutDeReg = sContext
					.getString(R.string.STR_lgeVideoplayer_DIVXDEREGISTQUERY_MLINE);
			m_DeRegCodeMessage = sContext
					.getString(R.string.STR_lgeVideoplayer_DIVXDEREGISTCODE_NORMAL);
			m_DeRegAtMessage = sContext
					.getString(R.string.STR_lgeVideoplayer_DIVXDEREGISTERAT_NORMAL);
			m_ReRegMessage = sContext
					.getString(R.string.STR_lgeVideoplayer_DIVXREGISTQUERYCONTD_NORMAL);
			m_CorruptedDrmMessage = sContext
					.getString(R.string.STR_lgeVideoplayer_DVIXDRMCORRUPTED_NORMAL);
		}
	}

	public void showDivXVodDialog(final Context mContext) {
		// The status is read fresh on every call; for example, a raw code of 0 gives REGISTERED
		// and opens the deregistration question.
		REGISTRATION_STATE curState = isRegisteredDevice();
		Log.i(TAG, "IsRegisteredDevice call = " + curState);
		switch (curState) {
		case REGISTERED:
			executeDeRegDeviceQueryDialog(mContext);
			break;

		case NOT_AUTHORIZED:
		case NOT_REGISTERED:
			// A non-empty deregistration code means the device can still be deregistered, so that
			// code is shown instead of a registration code.
			if (CheckForDeRegAvailability()) {
				executeDeRegDeviceDialog(mContext);
			} else {
				executeNotRegDeviceDialog(mContext);
			}
			break;

		case DRM_NEVER_REGISTERED:
			executeNotRegDeviceDialog(mContext);
			break;

		case DRM_RENTAL_EXPIRED:
		// Expired rentals and every unmapped code fall through to the corrupted DRM notice.
		case CORRUPTED_DRM_LIBRARY:
		default:
			executeCorruptedDrmDialog(mContext);
			break;
		}
	}

	private void executeDeRegDeviceQueryDialog(final Context mContext) {
		// Yes moves on to the deregistration code dialog; No only dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.sp_divx_title_NORMAL))
				.setPositiveButton(
						mContext.getString(R.string.sp_yes_NORMAL),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								executeDeRegDeviceDialog(mContext);
							}
						})
				.setNegativeButton(mContext.getString(R.string.sp_no_NORMAL),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});
		builder.setMessage(m_QuestionAboutDeReg);

		AlertDialog dlg = builder.create();
		dlg.show();
	}

	private void executeDeRegDeviceDialog(final Context mContext) {
		// Fetched each time the dialog is built, not cached.
		String deRegCode = DivxHelper.getDeRegCode();
		Log.d(TAG, "getDeRegCode = " + deRegCode);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.sp_divx_title_NORMAL))
				.setPositiveButton(
						mContext.getString(R.string.sp_yes_NORMAL),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Yes continues to the registration code dialog.
								executeNotRegDeviceDialog(mContext);
							}
						})
				.setNegativeButton(mContext.getString(R.string.sp_no_NORMAL),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});
		StringBuilder strBld = new StringBuilder();

		// A null or empty code is shown as "N/A".
		if (deRegCode == null || deRegCode.length() <= 0) {
			deRegCode = "N/A";
		}

		String newline = "\n\n";
		// The UI language of the current configuration picks how the message parts are ordered.
		final String Lang = mContext.getResources().getConfiguration().locale
				.getLanguage();
		// Korean joins RegInfo and DeRegAt directly, Chinese adds a logout string after RegInfo,
		// and other languages put a blank line between every part; with code "AB12" the default
		// reads DeRegCode, blank line, AB12, blank line, DeRegAt, and so on.
		if (Lang.equalsIgnoreCase("ko")) {
			// Korean
			strBld.append(m_DeRegCodeMessage).append(newline).append(deRegCode)
					.append(newline).append(m_RegInfo).append(m_DeRegAtMessage)
					.append(newline).append(m_ReRegMessage);

		} else if (Lang.equalsIgnoreCase("zh")) {
			// Chinese
			strBld.append(m_DeRegCodeMessage).append(" ").append(deRegCode)
					.append(newline).append(m_DeRegAtMessage).append(m_RegInfo)
					.append(sContext.getString(R.string.sp_DivX_logout_NORMAL))
					.append(newline).append(m_ReRegMessage);

		} else {
			// Other languages
			strBld.append(m_DeRegCodeMessage).append(newline).append(deRegCode)
					.append(newline).append(m_DeRegAtMessage).append(newline)
					.append(m_RegInfo).append(newline).append(m_ReRegMessage);
		}

		builder.setMessage(strBld.toString());
		AlertDialog dlg = builder.create();
		dlg.show();
	}

	private void executeNotRegDeviceDialog(final Context mContext) {
		String RegCode = DivxHelper.getRegCode();
		// The registration dialog has only a close button and ends the chain.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.sp_divx_title_NORMAL))
				.setNegativeButton(
						mContext.getString(R.string.close),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});
		StringBuilder strBld = new StringBuilder();

		// A null or empty code is shown as "N/A".
		if (RegCode == null || RegCode.length() <= 0) {
			RegCode = "N/A";
		}

		String newline = "\n\n";
		String space = " ";
		final String Lang = mContext.getResources().getConfiguration().locale
				.getLanguage();
		// Korean puts RegInfo before RegAt, Chinese appends the registration title string, and
		// other languages join RegAt and RegInfo with one space.
		if (Lang.equalsIgnoreCase("ko")) {
			// Korean
			strBld.append(m_NotRegDevice).append(RegCode).append(newline)
					.append(m_RegInfo).append(m_RegAtMessage);

		} else if (Lang.equalsIgnoreCase("zh")) {
			// Chinese
			strBld.append(m_NotRegDevice).append(RegCode).append(newline)
					.append(m_RegAtMessage).append(m_RegInfo)
					.append(mContext.getString(R.string.STR_lgeVideoplayer_DIVXREGISTTITLE_NORMAL));

		} else {
			// Other languages
			strBld.append(m_NotRegDevice).append(RegCode).append(newline)
					.append(m_RegAtMessage).append(space).append(m_RegInfo);
		}

		builder.setMessage(strBld.toString());

		AlertDialog dlg = builder.create();
		dlg.show();
	}

	private void executeCorruptedDrmDialog(final Context mContext) {
		// Shows only the fixed corruption message with a close button.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.sp_divx_title_NORMAL))
				.setPositiveButton(mContext.getString(R.string.close),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

		builder.setMessage(m_CorruptedDrmMessage);
		AlertDialog dlg = builder.create();
		dlg.show();
	}

	/**
	 * States the raw activation code can map to; CORRUPTED_DRM_LIBRARY is also the fallback.
	 */
	private enum REGISTRATION_STATE {
		REGISTERED, NOT_REGISTERED, NOT_AUTHORIZED, DRM_NEVER_REGISTERED, DRM_RENTAL_EXPIRED, CORRUPTED_DRM_LIBRARY
	};

	/**
	 * Mapping: 0 REGISTERED, 1 NOT_AUTHORIZED, 2 NOT_REGISTERED, 3 DRM_RENTAL_EXPIRED, 5
	 * DRM_NEVER_REGISTERED; any other value, such as 4 or -1, stays CORRUPTED_DRM_LIBRARY.
	 */
	private REGISTRATION_STATE mapIntToRegState(int iErrCode) {
		REGISTRATION_STATE status = REGISTRATION_STATE.CORRUPTED_DRM_LIBRARY;
		if (iErrCode == 0) {
			status = REGISTRATION_STATE.REGISTERED;
		} else if (iErrCode == 1) {
			status = REGISTRATION_STATE.NOT_AUTHORIZED;
		} else if (iErrCode == 2) {
			status = REGISTRATION_STATE.NOT_REGISTERED;
		} else if (iErrCode == 3) {
			status = REGISTRATION_STATE.DRM_RENTAL_EXPIRED;
		} else if (iErrCode == 5) {
			status = REGISTRATION_STATE.DRM_NEVER_REGISTERED;
		}

		return status;
	}

	private REGISTRATION_STATE isRegisteredDevice() {
		int iStatus = DivxHelper.getActivationStatus();
		return mapIntToRegState(iStatus);
	}

	private boolean CheckForDeRegAvailability() {
		String deRegCode = DivxHelper.getDeRegCode();
		// True only for a non-null code of at least one character.
		return (deRegCode != null && deRegCode.length() > 0);
	}

}
