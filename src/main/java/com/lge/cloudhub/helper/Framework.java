/*
 * Static helpers around the com.lge.cloudhub package: whether it is installed and enabled, its
 * version code, and two settings stored in the CloudHubMediaStore profile table under ids 103 and
 * 101. Getters query a profile URI and read the first row, and setters update the same URI with a
 * "value" column. No method lets an exception escape: getters fall back to false, 0 or -1, and the
 * settings methods print the stack trace first.
 */
package com.lge.cloudhub.helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.lge.cloudhub.iface.CloudHubMediaStore;

public class Framework {

	/**
	 * Returns true only when the package's enabled setting is DEFAULT or ENABLED. A disabled state
	 * gives false, and so does an unknown package, because PackageManager throws for it and the
	 * catch returns false.
	 */
	public static boolean isAvailable(Context context) {

		boolean available = false;

		try {
			

			if (context == null) {
				throw new NullPointerException("context is null");
			}

			PackageManager pm = context.getPackageManager();
			int state = pm.getApplicationEnabledSetting("com.lge.cloudhub");
			if( state==PackageManager.COMPONENT_ENABLED_STATE_DEFAULT ||
					state==PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
				available = true;
			}
		} catch(Exception e) {
			return false;
		}
		return available;
	}

	/**
	 * Ignores its argument and always reports 0.
	 */
	@Deprecated
	public static int getClientVersionCode(Context context) {
		return 0;
	}

	/**
	 * Yields 0 when the context is null or the package is not installed, because the exception is
	 * swallowed and the initial value stays.
	 */
	public static int getFrameworkVersionCode(Context context) {
		int versionCode = 0;

		try {

			if (context == null) {
				throw new NullPointerException("context is null");
			}

			PackageManager pm = context.getPackageManager();
			PackageInfo pkgInfo = pm.getPackageInfo("com.lge.cloudhub", 0);

			versionCode = pkgInfo.versionCode;
		} catch (Exception e) {
		}

		return versionCode;
	}

	public static boolean getUseMobileNetwork(Context context) {
		Cursor cursor = null;

		try {

			if (context == null) {
				throw new Exception("Invalid context");
			}

			Uri uri = CloudHubMediaStore.Profile.getContentUri(103L);
			cursor = context.getContentResolver().query(uri, null, null, null, null);

			// Reads column index 1 of the first row. Only the value 1 means true. An empty or null
			// cursor goes through the thrown exception to the final return false.
			if (cursor != null && cursor.moveToFirst()) {
				int value = cursor.getInt(1);
				return value == 1 ? true : false;
			}
			else {
				throw new Exception("Invalid result");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

	public static void setUseMobileNetwork(Context context, boolean enable) {
		try {

			if (context == null) {
				throw new Exception("Invalid context");
			}

			ContentValues values = new ContentValues();
			// Stores the flag under "value" for profile id 103, the same URI that
			// getUseMobileNetwork queries.
			values.put("value", enable);

			Uri uri = CloudHubMediaStore.Profile.getContentUri(103L);
			context.getContentResolver().update(uri, values, null, null);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getLogLevel(Context context) {
		Cursor cursor = null;

		try {

			if (context == null) {
				throw new Exception("Invalid context");
			}

			Uri uri = CloudHubMediaStore.Profile.getContentUri(101L);
			cursor = context.getContentResolver().query(uri, null, null, null, null);

			// With no row, the thrown exception is caught and the method returns -1, the failure
			// marker it shares with a null context.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(1);
			}
			else {
				throw new Exception("Invalid result");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return -1;
	}

	public static void setLogLevel(Context context, int level) {
		try {

			if (context == null) {
				throw new Exception("Invalid context");
			}

			ContentValues values = new ContentValues();
			// Writes the level to profile id 101, the row that getLogLevel reads.
			values.put("value", level);

			Uri uri = CloudHubMediaStore.Profile.getContentUri(101L);
			context.getContentResolver().update(uri, values, null, null);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
