package com.lge.cloudhub.util;

/**
 * Assert utility
 * 
 */
public class AssertUtil {

	/**
	 * Break if different type is found
	 * <p>
	 * 
	 * @param object
	 *            : Instance for checking
	 * @param supportedTypes
	 *            : Supported type of instances
	 */
	public static void assertType(Object object, Object... supportedTypes) {
		// The match uses equals on the object, so a null object throws NullPointerException rather
		// than the assertion's exception.
		for (Object supportedType : supportedTypes) {
			if (object.equals(supportedType)) return;
		}
		AssertUtil.assertFail("Not allowed type (" + object + ")");
	}

	/**
	 * Break unconditionally (throws {@link IllegalArgumentException})
	 * <p>
	 */
	public static void assertFail(String message) {
		// This always throws, so callers can treat the call as non-returning.
		throw new IllegalArgumentException(message);
	}
}
