/*
 * Loads a JSON object from a fixed file into a static key-value table the first time the class is
 * used. Typed getters read that table and return a default or null when a key is absent.
 */
package com.lge.cloudhub.util;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * AVP utility
 * 
 */
public class AvpUtil {

	private static String CONFIG_FILE = "/storage/external_SD/cloudhub.conf";

	private static Hashtable<String, Object> configs = new Hashtable<String, Object>();
	static {
		loadConfiguration();
	}

	/**
	 * Calling this again re-reads the file and overwrites matching keys, but keys no longer in the
	 * file stay in the table. A missing file, or a read or parse error, leaves the table
	 * unchanged, and the error is printed.
	 */
	public static void loadConfiguration() {
		if (FileUtil.exist(CONFIG_FILE)) {
			try {
				String contents = FileUtil.read(CONFIG_FILE);
				JSONObject json = new JSONObject(contents);
				if (json != null) {
					Iterator<String> keys = json.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						Object value = json.get(key);
						configs.put(key, value);
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static String getString(String key) {
		Object value = configs.get(key);
		return (value != null) ? (String) value : null;
	}

	/**
	 * Only an absent key yields the default; a present value is cast directly to the requested
	 * wrapper type without conversion.
	 */
	public static boolean getBoolean(String key, boolean defaultValue) {
		Object value = configs.get(key);
		return (value != null) ? (Boolean) value : defaultValue;
	}

	public static int getInteger(String key, int defaultValue) {
		Object value = configs.get(key);
		return (value != null) ? (Integer) value : defaultValue;
	}

	public static long getLong(String key, long defaultValue) {
		Object value = configs.get(key);
		return (value != null) ? (Long) value : defaultValue;
	}
}
