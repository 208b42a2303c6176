/*
 * Loads cloud account records from the account content provider and exposes each row as a
 * read-only value object. Every query method opens a cursor on a CloudHubMediaStore.AccountInfo
 * Uri, hands it to read for row-to-object conversion, and closes it in a finally block. Any
 * exception is printed and turned into an empty list, a null account or false. The filtering
 * getList overloads and getUploadableAccounts build on the unfiltered list and narrow it by the
 * ProviderInfo attached to each account.
 */
package com.lge.cloudhub.helper;

import android.content.Context;
import android.database.Cursor;

import com.lge.cloudhub.iface.CloudHubMediaStore;

import java.util.ArrayList;
import java.util.List;

public class AccountInfo {

	private long accountId = 0;

	private String userId = null;
	private String userName = null;
	private String displayName = null;
	private String description = null;

	private long storageQuota = 0;
	private long storageUsed = 0;
	private long storageShared = 0;
	private long storageAvailable = 0;

	/**
	 * Flag columns are kept as raw ints; the matching boolean getters return true only when the
	 * stored value is exactly 1, so 0 or any other value reads as false.
	 */
	private int showAtGallery = 0;
	private int showAtMusic = 0;
	private int showAtVideos = 0;
	private int showAtFileManager = 0;
	private int showAtOffice = 0;

	private long syncedDateImages = 0;
	private long syncedDateAudio = 0;
	private long syncedDateVideo = 0;
	private long syncedDateDocument = 0;
	private long syncedDateFile = 0;

	private int onlySyncingOnWifi = 0;
	private int onlyStreamingOnWifi = 0;
	private int onlyDownloadOnWifi = 0;
	private int onlyUploadOnWifi = 0;

	private long authUpdatedDate = 0;

	/**
	 * Resolved from the row's provider_code through ProviderInfo.get when the row is read; the
	 * upload check and the content-type and feature filters all depend on it.
	 */
	private ProviderInfo providerInfo = null;

	/**
	 * Converts every row of cursor into an AccountInfo, starting from the first row; an empty
	 * cursor yields an empty list. It neither closes the cursor nor catches errors: the null
	 * checks throw NullPointerException and a missing column can fail in the cursor getters, and
	 * the callers catch these and close the cursor themselves.
	 */
	private static List<AccountInfo> read(Context context, Cursor cursor) throws Exception {
		List<AccountInfo> accounts = new ArrayList<AccountInfo>();
		if(context == null) {
			throw new NullPointerException("Invalid context");
		}
		if(cursor == null) {
			throw new NullPointerException("Invalid cursor");
		}

		cursor.moveToFirst();
		while(cursor.isAfterLast() == false) {
			AccountInfo account = new AccountInfo();
			account.accountId = cursor.getLong(cursor.getColumnIndex("_account_id"));
			account.userId = cursor.getString(cursor.getColumnIndex("user_id"));
			account.userName = cursor.getString(cursor.getColumnIndex("user_name"));
			account.displayName = cursor.getString(cursor.getColumnIndex("display_name"));
			account.description = cursor.getString(cursor.getColumnIndex("description"));

			account.storageQuota = cursor.getLong(cursor.getColumnIndex("storage_quota"));
			account.storageUsed = cursor.getLong(cursor.getColumnIndex("storage_used"));
			account.storageShared = cursor.getLong(cursor.getColumnIndex("storage_shared"));
			account.storageAvailable = cursor.getLong(cursor.getColumnIndex("storage_available"));

			account.showAtGallery = cursor.getInt(cursor.getColumnIndex("show_at_gallery"));
			account.showAtMusic = cursor.getInt(cursor.getColumnIndex("show_at_music"));
			account.showAtVideos = cursor.getInt(cursor.getColumnIndex("show_at_videos"));
			account.showAtFileManager = cursor.getInt(cursor.getColumnIndex("show_at_filemanager"));
			account.showAtOffice = cursor.getInt(cursor.getColumnIndex("show_at_office"));

			account.syncedDateImages = cursor.getLong(cursor.getColumnIndex("synced_date_images"));
			account.syncedDateAudio = cursor.getLong(cursor.getColumnIndex("synced_date_audio"));
			account.syncedDateVideo = cursor.getLong(cursor.getColumnIndex("synced_date_video"));
			account.syncedDateDocument = cursor.getLong(cursor.getColumnIndex("synced_date_document"));
			account.syncedDateFile = cursor.getLong(cursor.getColumnIndex("synced_date_file"));

			account.onlySyncingOnWifi = cursor.getInt(cursor.getColumnIndex("only_syncing_on_wifi"));
			account.onlyStreamingOnWifi = cursor.getInt(cursor.getColumnIndex("only_streaming_on_wifi"));
			account.onlyDownloadOnWifi = cursor.getInt(cursor.getColumnIndex("only_download_on_wifi"));
			account.onlyUploadOnWifi = cursor.getInt(cursor.getColumnIndex("only_upload_on_wifi"));

			account.authUpdatedDate = cursor.getLong(cursor.getColumnIndex("auth_updated_date"));

			account.providerInfo = ProviderInfo.get(context, cursor.getInt(cursor.getColumnIndex("provider_code")));

			accounts.add(account);

			cursor.moveToNext();
		}

		return accounts;
	}

	public static boolean isValid(Context context, long accountId) {
		boolean result = false;
		Cursor cursor = null;

		try {

			if(context == null) {
				throw new NullPointerException("Invalid context");
			}

			String selection = null;

			// Counts rows under the account-specific Uri rather than filtering by a selection, so
			// the result is true when the provider reports at least one row for that account id; a
			// null context, a null cursor or any provider error all end in false.
			cursor = context.getContentResolver().query(CloudHubMediaStore.AccountInfo.getContentUri(accountId), new String[] { "COUNT(*)" }, selection, null, null);
			if(cursor == null) {
				throw new NullPointerException("Invalid cursor for " + accountId);
			}

			cursor.moveToFirst();
			result = cursor.getInt(0)>0;

		} catch(Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	@Deprecated
	public boolean isUploadable(Context context) {
		return context!=null ? isUploadable(context, context.getPackageName()):false;
	}

	/**
	 * An account is uploadable only when its provider supports Feature.UPLOAD and accepts the
	 * content-type bit mask of the calling app found by AppInfo.getApp; for example a gallery
	 * caller passes IMAGES|VIDEO, which is 1|4 = 5. A null callerPackage falls back to the
	 * context's own package name, so context must then be non-null.
	 */
	public boolean isUploadable(Context context, String callerPackage) {
		boolean uploadable = true;
		String packageName = callerPackage!=null ? callerPackage:context.getPackageName();
		AppInfo app = AppInfo.getApp(packageName);

		uploadable = providerInfo.isSupportedFeature(Feature.UPLOAD) && providerInfo.isSupportedContentType(app.getContentTypes());
		return uploadable;
	}

	public static List<AccountInfo> getUploadableAccounts(Context context) {
		return context!=null ? getUploadableAccounts(context, context.getPackageName()):new ArrayList<AccountInfo>();
	}

	/**
	 * Filters the full account list through isUploadable for the resolved package; since getList
	 * returns an empty list on failure, so does this.
	 */
	@Deprecated
	public static List<AccountInfo> getUploadableAccounts(Context context, String callerPackage) {
		String packageName = callerPackage!=null ? callerPackage:context.getPackageName();
		List<AccountInfo> uploadable = new ArrayList<AccountInfo>();
		for(AccountInfo accountInfo : getList(context)) {
			if(accountInfo.isUploadable(context, packageName)) {
				uploadable.add(accountInfo);
			}
		}
		return uploadable;
	}

	public static List<AccountInfo> getList(Context context) {
		List<AccountInfo> accounts = new ArrayList<AccountInfo>();
		Cursor cursor = null;

		try {

			if(context == null) {
				throw new NullPointerException("Invalid context");
			}

			cursor = context.getContentResolver().query(CloudHubMediaStore.AccountInfo.getContentUri(), null, null, null, null);
			accounts = read(context, cursor);

		} catch(Exception e) {
			e.printStackTrace();
			accounts = new ArrayList<AccountInfo>();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}

		return accounts;
	}

	/**
	 * A null contentTypes array returns every account; otherwise an account is kept when its
	 * provider supports at least one of the listed types, and the contains check stops an account
	 * that matches several types from being added twice. An empty array yields an empty list.
	 */
	public static List<AccountInfo> getList(Context context, ContentType[] contentTypes) {
		List<AccountInfo> acountInfos = new ArrayList<AccountInfo>();
		if (null == contentTypes) {
			acountInfos = getList(context);
		} else {
			for (AccountInfo accountInfo : getList(context)) {
				for (ContentType contentType : contentTypes) {
					if (accountInfo.getProviderInfo().isSupportedContentType(contentType)
							&& !acountInfos.contains(accountInfo)) {
						acountInfos.add(accountInfo);
					}
				}
			}
		}
		return acountInfos;
	}
	
	/**
	 * Applies the content-type filter first, then keeps only accounts whose provider supports
	 * feature; a null feature leaves the content-type result as it is.
	 */
	public static List<AccountInfo> getList(Context context, ContentType[] contentTypes, Feature feature) {
		List<AccountInfo> acountInfos = new ArrayList<AccountInfo>();
		if (null == feature) {
			acountInfos = getList(context, contentTypes);
		} else {
			for (AccountInfo accountInfo : getList(context, contentTypes)) {
				if (accountInfo.getProviderInfo().isSupportedFeature(feature)
						&& !acountInfos.contains(accountInfo)) {
					acountInfos.add(accountInfo);
				}
			}
		}
		return acountInfos;
	}

	/**
	 * Same load path as getList(Context) but with a provider_code selection built from the number,
	 * so only that provider's accounts are read.
	 */
	public static List<AccountInfo> getList(Context context, long providerCode) {
		List<AccountInfo> accounts = new ArrayList<AccountInfo>();
		Cursor cursor = null;

		try {

			if(context == null) {
				throw new NullPointerException("Invalid context");
			}

			String selection = "provider_code=" + providerCode;
			cursor = context.getContentResolver().query(CloudHubMediaStore.AccountInfo.getContentUri(), null, selection, null, null);
			accounts = read(context, cursor);

		} catch(Exception e) {
			e.printStackTrace();
			accounts = new ArrayList<AccountInfo>();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}

		return accounts;
	}

	/**
	 * Selects by _account_id and returns the first row read, or null when no row matches or the
	 * query fails.
	 */
	public static AccountInfo get(Context context, long accountId) {
		List<AccountInfo> accounts = new ArrayList<AccountInfo>();
		Cursor cursor = null;

		try {

			if(context == null) {
				throw new NullPointerException("Invalid context");
			}

			String selection = "_account_id=" + accountId;
			cursor = context.getContentResolver().query(CloudHubMediaStore.AccountInfo.getContentUri(), null, selection, null, null);
			accounts = read(context, cursor);

		} catch(Exception e) {
			e.printStackTrace();
			accounts = new ArrayList<AccountInfo>();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}

		return accounts.size() > 0 ? accounts.get(0):null;
	}

	@Deprecated
	public void debug() {
	}

	public long getAccountId() {
		return accountId;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDescription() {
		return description;
	}

	public long getStorageQuota() {
		return storageQuota;
	}

	public long getStorageUsed() {
		return storageUsed;
	}

	public long getStorageShared() {
		return storageShared;
	}

	public long getStorageAvailable() {
		return storageAvailable;
	}

	public boolean showAtGallery() {
		return showAtGallery==1;
	}

	public boolean showAtMusic() {
		return showAtMusic==1;
	}

	public boolean showAtVideos() {
		return showAtVideos==1;
	}

	public boolean showAtFile() {
		return showAtFileManager==1;
	}

	public boolean showAtOffice() {
		return showAtOffice==1;
	}

	public long getSyncedDateImages() {
		return syncedDateImages;
	}

	public long getSyncedDateAudio() {
		return syncedDateAudio;
	}

	public long getSyncedDateVideo() {
		return syncedDateVideo;
	}

	public long getSyncedDateDocument() {
		return syncedDateDocument;
	}

	public long getSyncedDateFile() {
		return syncedDateFile;
	}

	public boolean onlySyncingOnWifi() {
		return onlySyncingOnWifi==1;
	}

	public boolean onlyStreamingOnWifi() {
		return onlyStreamingOnWifi==1;
	}

	public boolean onlyDownloadOnWifi() {
		return onlyDownloadOnWifi==1;
	}

	public boolean onlyUploadOnWifi() {
		return onlyUploadOnWifi==1;
	}

	public long getAuthUpdatedDate() {
		return authUpdatedDate;
	}

	public ProviderInfo getProviderInfo() {
		return providerInfo;
	}

}
