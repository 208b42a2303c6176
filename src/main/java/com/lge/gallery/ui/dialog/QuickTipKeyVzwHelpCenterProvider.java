package com.lge.gallery.ui.dialog;

import com.lge.gallery.LGConfig;

/**
 * The tips of the Verizon builds (operator 2), whose guides the operator's help center also
 * gives: supported only on those builds, each keeps its own on/off flag.
 */
class QuickTipKeyVzwHelpCenterProvider extends QuickTipKeyDefaultProvider {
	private static final int OPERATOR_VZW = 2;

	static final QuickTipKeyVzwHelpCenterProvider CHANGE_VIEW_VZW =
	        new QuickTipKeyVzwHelpCenterProvider("QuickTipChangeViewVzw");
	static final QuickTipKeyVzwHelpCenterProvider DSDR_VZW =
	        new QuickTipKeyVzwHelpCenterProvider("QuickTipDsdrVzw");
	static final QuickTipKeyVzwHelpCenterProvider SMART_SHARE_PUSH_VZW =
	        new QuickTipKeyVzwHelpCenterProvider("QuickTipSmartSharePushVzw");
	static final QuickTipKeyVzwHelpCenterProvider SMART_SHARE_PULL_VZW =
	        new QuickTipKeyVzwHelpCenterProvider("QuickTipSmartSharePullVzw");

	QuickTipKeyVzwHelpCenterProvider(String id) {
		super(id, LGConfig.Operator.CURRENT == OPERATOR_VZW);
	}
}
