/*
 * Lazily resolves the G key code from the target model: the two listed models get 214, others keep
 * -1, so the model check repeats each call.
 */
package com.lge.gallery.gesture;

import com.lge.gallery.sys.SystemHelper;

public class GestureKeyCode {

	private final static int INVALID = -1;
	private static final int G_KEY_FOR_KU5900 = 214;

	private static int G_KEY = INVALID;

	public static final int getGKeyCode() {

		if (G_KEY == INVALID) {
			String model = SystemHelper.getTargetModel();
			if (model.equals("LG-KU5900") || "LG-LU6500".equals(model)) {
				G_KEY = G_KEY_FOR_KU5900;
			}
		}
		return G_KEY;
	}
}
