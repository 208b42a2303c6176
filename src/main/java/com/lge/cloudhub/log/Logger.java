package com.lge.cloudhub.log;

import android.util.Log;
import android.webkit.ConsoleMessage;

import com.lge.cloudhub.util.PropertyUtil;

import java.util.Locale;

/**
 * System logger
 * <p>
 * Logging is limited to the minimum level unless persist.service.main.enable is non-zero
 * 
 */
public class Logger {
	// Log level
	public static final int LEVEL_NONE = 0;
	public static final int LEVEL_MINIMUM = 1;
	public static final int LEVEL_PARTIAL = 2;
	public static final int LEVEL_ALL = 3;

	// Tag name
	private static String tagName = null;

	// Partial logging types (using bit field)
	private static final int TYPE_VERBOSE = 1;
	private static final int TYPE_DEBUG = 1 << 1;
	private static final int TYPE_INFO = 1 << 2;
	private static final int TYPE_WARN = 1 << 3;
	private static final int TYPE_ERROR = 1 << 4;
	private static final int TYPE_CONSOLE = 1 << 5;

	// Partial logging type by log level
	private static int logTypes = 0;

	static {
		// The tag is set first so that anything logged while the level is being chosen already has
		// a non-null tag.
		setTagName("Logger");
		// When the system property is unset or zero, this still ends at LEVEL_MINIMUM, because
		// setLogLevel overrides the argument.
		setLogLevel(LEVEL_PARTIAL);
	}

	/**
	 * Set tag name
	 * <p>
	 * 
	 * @param tagName
	 */
	public static String setTagName(String tagName) {
		Logger.tagName = (tagName != null) ? tagName : Logger.tagName;
		return Logger.tagName;
	}

	/**
	 * Set log level
	 * <p>
	 * 
	 * @param level
	 * @return log level
	 */
	public static int setLogLevel(int level) {
		// Forced to minimum unless enabled by system property
		if (PropertyUtil.getAsInteger("persist.service.main.enable", 0) == 0) {
			// The override happens before the switch, so the returned level is the one actually
			// applied, not the requested one.
			level = LEVEL_MINIMUM;
		}

		switch (level) {
			case LEVEL_NONE: {
				logTypes = 0;
				break;
			}
			case LEVEL_MINIMUM: {
				// Each TYPE_ flag is a distinct bit, so adding them is the same as OR-ing them; at
				// this level the mask is 16 + 8 = 24.
				logTypes = TYPE_ERROR + TYPE_WARN;
				break;
			}
			case LEVEL_PARTIAL: {
				// At the partial level verbose output is kept but debug and info are not, so
				// isDebuggable() returns false here.
				logTypes = TYPE_ERROR + TYPE_WARN + TYPE_VERBOSE;
				break;
			}
			case LEVEL_ALL: {
				// A level outside 0..3 matches no case and leaves logTypes unchanged, but the
				// unknown value is still returned.
				logTypes = TYPE_ERROR + TYPE_WARN + TYPE_DEBUG + TYPE_INFO + TYPE_VERBOSE + TYPE_CONSOLE;
			}
		}
		return level;
	}

	/**
	 * Return whether current logging type is debuggable (enough)
	 * <p>
	 * 
	 * @return debuggable
	 */
	public static boolean isDebuggable() {
		return isLoggable(TYPE_DEBUG);
	}

	/*-----------------------------------*
	 * TYPE LOGGING
	 *------------------------------------*/
	public static void V(Module mod, String fmt, Object... args) {
		if (isLoggable(TYPE_VERBOSE)) Log.v(tagName, getMessage(fmt, args));
	}

	public static void D(Module mod, String fmt, Object... args) {
		if (isLoggable(TYPE_DEBUG)) Log.d(tagName, getMessage(fmt, args));
	}

	public static void I(Module mod, String fmt, Object... args) {
		if (isLoggable(TYPE_INFO)) Log.i(tagName, getMessage(fmt, args));
	}

	public static void W(Module mod, String fmt, Object... args) {
		if (isLoggable(TYPE_WARN)) Log.w(tagName, getMessage(fmt, args));
	}

	public static void E(Module mod, String fmt, Object... args) {
		if (isLoggable(TYPE_ERROR)) Log.e(tagName, getMessage(fmt, args));
	}

	public static void E(Module mod, Throwable e) {
		if (isLoggable(TYPE_ERROR)) Log.e(tagName, getMessage(e));
	}

	public static void V(String fmt, Object... args) {
		if (isLoggable(TYPE_VERBOSE)) Log.v(tagName, getMessage(fmt, args));
	}

	public static void D(String fmt, Object... args) {
		if (isLoggable(TYPE_DEBUG)) Log.d(tagName, getMessage(fmt, args));
	}

	public static void I(String fmt, Object... args) {
		if (isLoggable(TYPE_INFO)) Log.i(tagName, getMessage(fmt, args));
	}

	public static void W(String fmt, Object... args) {
		if (isLoggable(TYPE_WARN)) Log.w(tagName, getMessage(fmt, args));
	}

	public static void E(String fmt, Object... args) {
		if (isLoggable(TYPE_ERROR)) Log.e(tagName, getMessage(fmt, args));
	}

	public static void E(Throwable e) {
		if (isLoggable(TYPE_ERROR)) Log.e(tagName, getMessage(e));
	}

	/*-----------------------------------*
	 * WEBVIEW LOGGING (CONSOLE)
	 *------------------------------------*/
	public static void console(String tag, ConsoleMessage cm) {
		// A null message is ignored. Console output needs LEVEL_ALL, since TYPE_CONSOLE is set
		// only there.
		if (isLoggable(TYPE_CONSOLE) && (cm != null)) {
			// [LEVEL][PAGE_NAME:LINE] [MESSAGE]
			String pageName = cm.sourceId();
			int point = (pageName != null) ? pageName.lastIndexOf("/") : -1;
			if (point != -1) {
				pageName = pageName.substring(point + 1);
			}
			String header = String.format(Locale.US, "[CONSOLE][%s:%d]", pageName, cm.lineNumber());
			String msg = header + " " + cm.message();

			// LOG and TIP have no case of their own; LOG goes to verbose and every other unlisted
			// level, TIP included, goes to info.
			if (cm.messageLevel().equals(ConsoleMessage.MessageLevel.LOG)) {
				Log.v(tag, msg);
			}
			else if (cm.messageLevel().equals(ConsoleMessage.MessageLevel.WARNING)) {
				Log.w(tag, msg);
			}
			else if (cm.messageLevel().equals(ConsoleMessage.MessageLevel.ERROR)) {
				Log.e(tag, msg);
			}
			else if (cm.messageLevel().equals(ConsoleMessage.MessageLevel.DEBUG)) {
				Log.d(tag, msg);
			}
			else {
				Log.i(tag, msg);
			}
		}
	}

	/**
	 * Return whether current logging type is supported
	 * <p>
	 * 
	 * @param type
	 *            : TYPE_XXX
	 * @return loggable
	 */
	private static boolean isLoggable(int type) {
		// Returns true when any bit of the given type is present in the current mask.
		return ((logTypes & type) != 0);
	}

	/**
	 * Return caller information (pattern: "[classs|method]")
	 * <p>
	 * 
	 * @return caller information
	 */
	private static String getCaller() {
		StackTraceElement[] elements = new Exception().getStackTrace();
		// Index 3 skips getCaller, getMessage and the public V/D/I/W/E method to reach the user's
		// frame. This only holds if getCaller is always called exactly two frames below a public
		// log method.
		StackTraceElement element = elements[3];
		String className = element.getClassName();
		String methodName = element.getMethodName();
		return String.format("[%s|%s] ", className.substring(className.lastIndexOf(".") + 1), methodName);
	}

	/**
	 * Return logging message (pattern: "[classs|method] message")
	 * <p>
	 * 
	 * @param fmt
	 *            : Message with format specifiers (See {@link String#format(String, Object...)})
	 * @param args
	 *            : Arguments referenced by the format specifiers
	 * @return logging message
	 */
	private static String getMessage(String fmt, Object... args) {
		int count = (args != null) ? args.length : 0;
		// With no arguments, fmt is passed through without formatting, so a literal '%' in an
		// argument-free message is safe. With arguments, a bad format throws from String.format.
		String message = ((fmt != null) && (count != 0) ? String.format(fmt, args) : fmt);
		return getCaller() + (message != null ? message : "");
	}

	/**
	 * Return logging message (pattern: "[classs|method] message")
	 * <p>
	 * 
	 * @param cause
	 *            : Throwable instance
	 * @return logging message
	 */
	private static String getMessage(Throwable cause) {
		// A null throwable logs only the caller prefix.
		return getCaller() + ((cause != null) ? Log.getStackTraceString(cause) : "");
	}
}
