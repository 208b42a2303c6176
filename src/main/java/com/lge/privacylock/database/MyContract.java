/*
 * Static helpers read and write four tables of one content provider, each nested class holding a
 * path and a content URI built from AUTHORITY_URI. Three of the tables are kept as a single row:
 * writers delete every row and then insert one, and readers take only the first row a query
 * returns. AuthFailureCount instead keeps one row per key made from the lock kind and a package
 * name. Each helper catches SQLiteException and prints it, so a failed call looks like an empty
 * table: the readers return false, null or 0.
 */
package com.lge.privacylock.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

public final class MyContract {
	public static final String AUTHORITY = "com.lge.privacylock";
	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

	public static final class ExternalLock {
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lge.privacylock.external_lock";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lge.privacylock.external_lock";
		public static final String PATH = "external_lock";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH);

		/**
		 * Deleting all rows before the insert keeps one row for isAvailableAllFpsAtContentLock to
		 * read; true is stored as 1 and false as 0. A null context returns without writing. If the
		 * insert fails after the delete, the table is left empty and the reader reports false.
		 */
		public static void setAvailableAllFpsAtContentLock(Context context, boolean available) {
			if (context == null) {
				return;
			}

			ContentResolver cr = context.getContentResolver();
			try {
				cr.delete(CONTENT_URI, null, null);
				ContentValues value = new ContentValues();
				value.put("external_lock_available", available ? 1 : 0);
				cr.insert(CONTENT_URI, value);
			} catch (SQLiteException sqle) {
				sqle.printStackTrace();
			}
		}

		/**
		 * Returns true only when the first row's value is exactly 1. A null context, a null or
		 * empty cursor, or a SQLiteException all give false.
		 */
		public static boolean isAvailableAllFpsAtContentLock(Context context) {
			boolean available = false;
			if (context == null) {
				return available;
			}

			ContentResolver cr = context.getContentResolver();
			Cursor cursor = null;
			try {
				cursor = cr.query(CONTENT_URI, new String[] { "external_lock_available" }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					available = cursor.getInt(0) == 1;
				}
			} catch (SQLiteException sqle) {
				sqle.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return available;
		}
	}

	public static final class SetLock {
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lge.privacylock.set_lock";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lge.privacylock.set_lock";
		public static final String PATH = "set_lock";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH);

		/**
		 * A null lockType returns before the delete, so the value saved earlier stays in place.
		 * Otherwise every row is replaced by one row holding lockType.
		 */
		public static void saveSetLock(Context context, String lockType) {
			if (lockType == null) {
				return;
			}

			ContentResolver cr = context.getContentResolver();
			try {
				cr.delete(CONTENT_URI, null, null);
				ContentValues value = new ContentValues();
				value.put("lock_type", lockType);
				cr.insert(CONTENT_URI, value);
			} catch (SQLiteException sqle) {
				sqle.printStackTrace();
			}
		}

		/**
		 * Returns the lock_type of the first row, or null when the table is empty, the cursor is
		 * null or the query throws SQLiteException.
		 */
		public static String loadLock(Context context) {
			String lockType = null;
			ContentResolver cr = context.getContentResolver();
			Cursor cursor = null;
			try {
				cursor = cr.query(CONTENT_URI, new String[] { "lock_type" }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					lockType = cursor.getString(0);
				}
			} catch (SQLiteException sqle) {
				sqle.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return lockType;
		}

		/**
		 * "PIN" gives true, while "None", "" and null give false, because the check excludes both
		 * empty values and the literal "None".
		 */
		public static boolean existLock(Context context) {
			String lockType = loadLock(context);
			return !TextUtils.isEmpty(lockType) && !"None".equals(lockType);
		}
	}

	public static final class AuthFailureCount {
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lge.privacylock.auth_failure_count";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lge.privacylock.auth_failure_count";
		public static final String PATH = "auth_failure_count";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH);

		private static final String INTERNAL_LOCK = "internal_lock";
		private static final String EXTERNAL_LOCK = "external_lock";

		/**
		 * Builds the row key stored in the lock_type column. For example, ("com.example.app",
		 * true) gives "external_lock_com.example.app" and ("com.example.app", false) gives
		 * "internal_lock_com.example.app". This keeps two separate counters for one package.
		 */
		private static String getKey(String packageName, boolean isExternalLock){
			StringBuilder builder = new StringBuilder(isExternalLock ? EXTERNAL_LOCK : INTERNAL_LOCK);
			builder = builder.append("_").append(packageName);
			return builder.toString();
		}

		/**
		 * Selects failure_count from the row whose lock_type equals the key. It returns 0 when
		 * there is no such row, when context or packageName is null, or on SQLiteException.
		 */
		public static int getSavedAuthFailureCount(Context context, String packageName, boolean isExternalLock){
		    int count = 0;
	        if(context == null || packageName == null){
	            return count;
	        }

	        ContentResolver cr = context.getContentResolver();
	        Cursor cursor = null;
	        String where = "lock_type" + "=?";
	        String[] selectionArgs = new String[] {getKey(packageName, isExternalLock)};
	        try {
	            cursor = cr.query(CONTENT_URI, new String[] { "failure_count" }, where, selectionArgs,  null);
	            if(cursor != null && cursor.moveToFirst()){
	                count = cursor.getInt(0);
	            }
	        } catch (SQLiteException sqle) {
	            sqle.printStackTrace();
	        } finally {
	            if (cursor != null) {
	                cursor.close();
	            }
	        }
	        return count;
	    }

	    /**
	     * Only the row matching this key is touched, so the counters for other packages and the
	     * other lock kind stay as they were.
	     */
	    public static void saveAuthFailureCount(Context context, String packageName, boolean isExternalLock, int count){
	        if(context == null || packageName == null){
	            return;
	        }

	        ContentResolver cr = context.getContentResolver();
	        try {
	            ContentValues value = new ContentValues();
	            value.put("lock_type", getKey(packageName, isExternalLock));
	            value.put("failure_count", count);

                String where = "lock_type" + "=?";
                String[] selectionArgs = new String[] {getKey(packageName, isExternalLock)};

	            // Remove the existing row, then update; insert when no row was updated.
                cr.delete(CONTENT_URI, where, selectionArgs);

	            // After the delete above, the update usually matches nothing and returns 0, so the
	            // insert writes a fresh row holding count.
	            int updated = cr.update(CONTENT_URI, value, where, selectionArgs);
	            if(updated <= 0){
	                cr.insert(CONTENT_URI, value);
	            }
	        } catch (SQLiteException sqle) {
	            sqle.printStackTrace();
	        }
	    }

	    /**
	     * Deletes the counters for every package and both lock kinds. After this,
	     * getSavedAuthFailureCount returns 0 for any key until a new count is saved.
	     */
	    public static void resetAllAuthFailureCount(Context context){
	        if(context == null){
	            return;
	        }

	        ContentResolver cr = context.getContentResolver();
	        try {
	            cr.delete(CONTENT_URI, null, null);
	        } catch (SQLiteException sqle) {
	            sqle.printStackTrace();
	        }
	    }

	}

	public static final class BackupAccount {
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lge.privacylock.backup_account";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lge.privacylock.backup_account";
		public static final String PATH = "backup_account";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH);

		/**
		 * A null accountName returns without changes. Otherwise all rows are replaced by one row
		 * holding the name and accountOpt, and accountOpt is stored even when it is null.
		 */
		public static void saveNewBackupAccount(Context context, String accountName, String accountOpt) {
			if (accountName == null) {
				return;
			}

			ContentResolver cr = context.getContentResolver();
			try {
			    cr.delete(CONTENT_URI, null, null);
                ContentValues value = new ContentValues();
                value.put("backup_account", accountName);
                value.put("backup_account_opt", accountOpt);
                cr.insert(CONTENT_URI, value);
			} catch (SQLiteException sqle) {
				sqle.printStackTrace();
			}
		}

		/**
		 * Reads only the backup_account column of the first row, or returns null when there is no
		 * row or on SQLiteException.
		 */
		public static String loadBackupAccount(Context context) {
		    String account = null;
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = null;
            try {
                cursor = cr.query(CONTENT_URI, new String[] { "backup_account" }, null, null,  null);
                if(cursor != null && cursor.moveToFirst()){
                    account = cursor.getString(0);
                }
            } catch (SQLiteException sqle) {
                sqle.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return account;
        }

		/**
		 * Runs its own query for backup_account_opt. The name and the option therefore come from
		 * two separate reads of the same single row.
		 */
		public static String loadBackupAccountOpt(Context context) {
            String accountOpt = null;
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = null;
            try {
                cursor = cr.query(CONTENT_URI, new String[] { "backup_account_opt" }, null, null,  null);
                if(cursor != null && cursor.moveToFirst()){
                    accountOpt = cursor.getString(0);
                }
            } catch (SQLiteException sqle) {
                sqle.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return accountOpt;
        }

		/**
		 * Returns true whenever the delete does not throw SQLiteException, even if there were no
		 * rows to remove.
		 */
		public static boolean clear(Context context) {
		    boolean clear = false;
            ContentResolver cr = context.getContentResolver();
            try {
                cr.delete(CONTENT_URI, null, null);
                clear = true;
            } catch (SQLiteException sqle) {
                sqle.printStackTrace();
            }
            return clear;
        }

		/**
		 * Any non-null name counts as present, including an empty string. This differs from
		 * existLock, which also rejects empty values.
		 */
		public static boolean existBackupAccount(Context context){
			boolean exist = loadBackupAccount(context)!= null;
			return exist;
		}
	}
}
