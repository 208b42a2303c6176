/*
 * Describes one storage provider as read from the CloudHubMediaStore provider table: its code,
 * names, description, feature and content-type bit masks, and account count. Static lookups query
 * the content resolver, and each turns every row into an object through read before the cursor is
 * closed in finally. Callers therefore get detached objects, or an empty list or null on any
 * failure. Filtering methods build on getList and then test the masks through Feature, ContentType
 * and AppInfo.
 */
package com.lge.cloudhub.helper;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lge.cloudhub.iface.CloudHubMediaStore;

import java.util.ArrayList;
import java.util.List;

public class ProviderInfo {

	private long code = 0;
	private String name = null;
	private String displayName = null;
	private String description = null;
	/**
	 * Bit mask of Feature values, expanded by getSupportedFeatures.
	 */
	private int supportedFeatures = 0;
	/**
	 * Bit mask of content-type values, tested by the isSupportedContentType overloads.
	 */
	private int supportedContentTypes = 0;
	private int accountNum = 0;

	/**
	 * Copies every row into a new ProviderInfo. Columns are looked up by name, so the caller's
	 * projection must include all seven columns that are read here.
	 */
	private static List<ProviderInfo> read(Context context, Cursor cursor) throws Exception {

		List<ProviderInfo> providers = new ArrayList<ProviderInfo>();

		if (context == null) {
			throw new NullPointerException("Invalid context");
		}

		if (cursor == null) {
			throw new NullPointerException("Invalid cursor");
		}

		// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();

		while(!cursor.isAfterLast()) {

			ProviderInfo provider = new ProviderInfo();

			provider.code = cursor.getLong(cursor.getColumnIndex("_code"));
			provider.name = cursor.getString(cursor.getColumnIndex("name"));
			provider.displayName  = cursor.getString(cursor.getColumnIndex("display_name"));
			provider.description = cursor.getString(cursor.getColumnIndex("description"));
			provider.supportedFeatures = cursor.getInt(cursor.getColumnIndex("supported_features"));
			provider.supportedContentTypes = cursor.getInt(cursor.getColumnIndex("supported_content_types"));
			provider.accountNum = cursor.getInt(cursor.getColumnIndex("account_num"));

			providers.add(provider);

			cursor.moveToNext();
		}

		return providers;
	}

	/**
	 * Asks the provider-specific URI for COUNT(*) and reports true when it is above zero. A null
	 * context, a null cursor or any query error gives false.
	 */
	public static boolean isValid(Context context, long providerCode) {

		Cursor cursor = null;

		try {

			if (context == null) {
				throw new NullPointerException("Invalid context");
			}

			Uri contentUri = CloudHubMediaStore.ProviderInfo.getContentUri(providerCode);
			String[] projection = {"COUNT(*)"};

			cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
			if (cursor == null) {
				throw new NullPointerException("Invalid cursor for " + providerCode);
			}

			cursor.moveToFirst();

			return (cursor.getInt(0) > 0 ? true : false);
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

	public boolean isUploadable(Context context) {
		return context != null ? isUploadable(context, context.getPackageName()) : false;
	}

	/**
	 * A null package name falls back to the caller's own package. Upload needs both the UPLOAD bit
	 * and support for the content types that AppInfo reports for that package.
	 */
	public boolean isUploadable(Context context, String _packageName) {
		String packageName = _packageName != null ? _packageName : context.getPackageName();

		AppInfo appInfo = AppInfo.getApp(packageName);

		if (!isSupportedFeature(Feature.UPLOAD)) {
			return false;
		}

		if (!isSupportedContentType(appInfo.getContentTypes())) {
			return false;
		}

		return true;
	}

	public static List<ProviderInfo> getUploadableProviders(Context context) {
		return context != null ? getUploadableProviders(context, context.getPackageName()) : new ArrayList<ProviderInfo>();
	}

	/**
	 * Loads the full provider list once and keeps the providers that pass isUploadable for the
	 * given package.
	 */
	public static List<ProviderInfo> getUploadableProviders(Context context, String _packageName) {
		String packageName = _packageName != null ? _packageName : context.getPackageName();

		List<ProviderInfo> providers = new ArrayList<ProviderInfo>();

		for (ProviderInfo provider : ProviderInfo.getList(context)) {

			if (provider.isUploadable(context, packageName)) {
				providers.add(provider);
			}
		}

		return providers;
	}

	/**
	 * Any failure, including a null context, yields an empty list rather than null, so callers can
	 * iterate the result directly.
	 */
	public static List<ProviderInfo> getList(Context context) {

		Cursor cursor = null;

		try {

			String[] projection = {
					"_code",
					"name",
					"display_name",
					"description",
					"supported_features",
					"supported_content_types",
					"account_num"
			};

			if (context == null) {
				throw new NullPointerException("Invalid context");
			}

			cursor = context.getContentResolver().query(CloudHubMediaStore.ProviderInfo.getContentUri(), projection, null, null, null);

			return read(context, cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return new ArrayList<ProviderInfo>();
	}

	/**
	 * 지정한 콘텐츠를 지원하는 Provider 목록을 반환한다.
	 * @param contentTypes contentTypes 값이 null 이면 전체 providers.
	 */
	public static List<ProviderInfo> getList(Context context, ContentType[] contentTypes) {

		List<ProviderInfo> providers = new ArrayList<ProviderInfo>();

		if (contentTypes == null) {
			providers = getList(context);
		} else {

			// A provider that matches several of the requested types is added only once. With
			// types {A, B} and a provider supporting both, the contains check skips the second
			// add, and the order follows getList.
			for (ProviderInfo provider : getList(context)) {
				for (ContentType contentType : contentTypes) {
					if (provider.isSupportedContentType(contentType) && !providers.contains(provider)) {
						providers.add(provider);
					}
				}
			}
		}

		return providers;
	}

	/**
	 * A null feature returns just the content-type filter. Otherwise the result also keeps only
	 * providers whose mask includes the feature.
	 */
	public static List<ProviderInfo> getList(Context context, ContentType[] contentTypes, Feature feature) {

		List<ProviderInfo> providers = new ArrayList<ProviderInfo>();

		if (feature == null) {
			providers = getList(context, contentTypes);
		} else {

			for (ProviderInfo provider : getList(context, contentTypes)) {
				if (provider.isSupportedFeature(feature) && !providers.contains(provider)) {
					providers.add(provider);
				}
			}
		}

		return providers;
	}

	public static ProviderInfo get(Context context, String providerName) {

		Cursor cursor = null;

		try {

			String[] projection = {
					"_code",
					"name",
					"display_name",
					"description",
					"supported_features",
					"supported_content_types",
					"account_num"
			};

			if (context == null) {
				throw new NullPointerException("Invalid context");
			}

			String selection = "name=?";
			// The name is passed as a bound selection argument. The first matching row is
			// returned, or null when nothing matches or the query fails.
			String[] selectionArgs = { providerName };

			cursor = context.getContentResolver().query(CloudHubMediaStore.ProviderInfo.getContentUri(), projection, selection, selectionArgs, null);

			List<ProviderInfo> providers = read(context, cursor);

			return providers.size() > 0 ? providers.get(0) : null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	public static ProviderInfo get(Context context, long providerCode) {

		Cursor cursor = null;

		try {

			String[] projection = {
					"_code",
					"name",
					"display_name",
					"description",
					"supported_features",
					"supported_content_types",
					"account_num"
			};

			if (context == null) {
				throw new NullPointerException("Invalid context");
			}

			// Filters on the numeric code, and like the name lookup returns the first row or null.
			String selection = "_code=" + providerCode;

			cursor = context.getContentResolver().query(CloudHubMediaStore.ProviderInfo.getContentUri(), projection, selection, null, null);

			List<ProviderInfo> providers = read(context, cursor);

			return providers.size() > 0 ? providers.get(0) : null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	public long getCode() {
		return this.code;
	}

	/**
	 * For example, account id 123456789 gives 123456789 / 1000000 = 123, then 123 * 1000000 =
	 * 123000000. Division truncates toward zero, so -1500000 gives -1000000.
	 */
	public static long getCode(long accountId) {
		// Drops the lower six decimal digits of the account id
		long quotient = accountId / 1000000L;
		long providerCode = quotient * 1000000L;
		return providerCode;
	}

	public String getName() {
		return this.name;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public String getDescription() {
		return this.description;
	}

	public List<Feature> getSupportedFeatures() {
		return Feature.parse(supportedFeatures);
	}

	public int getSupportedFeatureValue() {
		return this.supportedFeatures;
	}

	/**
	 * Expands the whole mask into a list and tests membership. For a single feature this gives the
	 * same answer as isSupportedFeature(feature.getValue()).
	 */
	public boolean isSupportedFeature(Feature feature) {
		return getSupportedFeatures().contains(feature);
	}

	/**
	 * True if any bit overlaps. For example, a mask of 9 tested with 10 (8|2) is true because bit
	 * 3 is shared.
	 */
	public boolean isSupportedFeature(int featureValue) {
		return (supportedFeatures & featureValue) != 0;
	}

	public List<ContentType> getSupportedContentTypes() {
		return ContentType.parse(supportedContentTypes);
	}

	public int getSupportedContentTypeValue() {
		return this.supportedContentTypes;
	}

	public boolean isSupportedContentType(ContentType contentType) {
		return getSupportedContentTypes().contains(contentType);
	}

	/**
	 * Same any-bit rule as the feature overload: several types may be OR-ed together, and one
	 * match is enough.
	 */
	public boolean isSupportedContentType(int contentTypeValue) {
		return (supportedContentTypes & contentTypeValue) != 0;
	}

	/**
	 * Reads the icon blob for one code. Zero rows, a null cursor or undecodable bytes all end in
	 * the catch and return null, and a null blob returns null directly.
	 */
	public static Bitmap getIcon(Context context, long providerCode) {

		Cursor cursor = null;
		Bitmap bitmap = null;

		try {

			if (context == null) {
				throw new NullPointerException("Invalid context");
			}

			Uri contentUri = CloudHubMediaStore.ProviderInfo.getContentUri();
			String[] projection = {"icon"};
			String selection = "_code=" + providerCode;

			cursor = context.getContentResolver().query(contentUri, projection, selection, null, null);
			if (cursor == null) {
				throw new NullPointerException("Invalid cursor for " + providerCode);
			}
			else if (cursor.getCount() == 0) {
				throw new NullPointerException("No records for " + providerCode);
			}

			cursor.moveToFirst();

			byte[] blob = cursor.getBlob(0);
			if (blob == null) {
				return null;
			}

			bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
			// DENSITY_NONE keeps the bitmap from being rescaled for the screen density when it is
			// drawn.
			bitmap.setDensity(Bitmap.DENSITY_NONE);

			return bitmap;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {

			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	public int getAccountNum() {
		return this.accountNum;
	}

	/**
	 * Deprecated and does nothing.
	 */
	@Deprecated
	public void debug() {
	}

}
