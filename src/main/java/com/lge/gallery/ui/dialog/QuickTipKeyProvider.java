/*
 * Decides whether a quick tip is supported and reads or stores its enabled flag.
 */
package com.lge.gallery.ui.dialog;

import android.content.Context;

public interface QuickTipKeyProvider {
	boolean isSupported(Context context);

	boolean isEnabled(Context context);

	void setEnabled(Context context, boolean value);
}
