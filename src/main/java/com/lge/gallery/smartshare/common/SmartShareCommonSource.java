/*
 * Maps SmartShare provider content URIs to gallery Paths under one prefix, and holds a provider
 * client while the source is active. The constructor registers the gallery path patterns in
 * mMatcher and the provider URI patterns in mUriMatcher, using one shared set of codes.
 * findPathByUri turns an item URI into a child of the image or video item path. It turns an album
 * URI into "/prefix/image|video|all/<bucketId>" through getAlbumPath and getMediaPath. resume and
 * pause acquire and release mClient, so each resume should be followed by a pause.
 */
package com.lge.gallery.smartshare.common;

import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;
import android.util.Log;

import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.data.AbstractSortedMediaSource;
import com.lge.gallery.data.Path;
import com.lge.gallery.data.PathMatcher;

public abstract class SmartShareCommonSource extends AbstractSortedMediaSource {

	private static final String TAG = "SmartShareCommonSource";

	public static final String SMARTSHARE_PROVIDER_AUTHORITY = "com.lge.smartshare.provider";

	public static final String KEY_BUCKET_ID = "bucketId";

	protected static final int NO_MATCH = -1;
	public static final int TEMPORARY_PICTURES_BUCKET_ID = Integer.MAX_VALUE;

	/**
	 * These are bit values (image 1, video 4); getMediaType tests a parsed type against the mask
	 * 5.
	 */
	protected static final int MEDIA_TYPE_VIDEO = 4;
	protected static final int MEDIA_TYPE_IMAGE = 1;

	/**
	 * The same codes are used by both matchers: gallery paths in mMatcher and provider URIs in
	 * mUriMatcher.
	 */
	protected static final int SMARTSHARE_IMAGE_ALBUMSET = 0;
	protected static final int SMARTSHARE_VIDEO_ALBUMSET = 1;
	protected static final int SMARTSHARE_IMAGE_ALBUM = 2;
	protected static final int SMARTSHARE_VIDEO_ALBUM = 3;
	protected static final int SMARTSHARE_IMAGE_ITEM = 4;
	protected static final int SMARTSHARE_VIDEO_ITEM = 5;
	protected static final int SMARTSHARE_ALL_ALBUMSET = 6;
	protected static final int SMARTSHARE_ALL_ALBUM = 7;
	/**
	 * The root code is NO_MATCH, so an unregistered URI matches -1 and falls to the default case
	 * in findPathByUri.
	 */
	protected final UriMatcher mUriMatcher = new UriMatcher(NO_MATCH);
	protected GalleryApp mApplication;
	protected PathMatcher mMatcher;

	/**
	 * Set by resume and cleared by pause; it stays null if acquiring the client failed.
	 */
	private ContentProviderClient mClient;

	protected SmartShareCommonSource(GalleryApp application, String prefix) {
		super(prefix);
		mApplication = application;
		mMatcher = new PathMatcher();
		// "*" matches one path segment; with prefix "smartshare", "/smartshare/image/12" gives
		// SMARTSHARE_IMAGE_ALBUM.
		mMatcher.add("/" + prefix + "/image", SMARTSHARE_IMAGE_ALBUMSET);
		mMatcher.add("/" + prefix + "/video", SMARTSHARE_VIDEO_ALBUMSET);
		mMatcher.add("/" + prefix + "/all", SMARTSHARE_ALL_ALBUMSET);
		mMatcher.add("/" + prefix + "/image/*", SMARTSHARE_IMAGE_ALBUM);
		mMatcher.add("/" + prefix + "/video/*", SMARTSHARE_VIDEO_ALBUM);
		mMatcher.add("/" + prefix + "/all/*", SMARTSHARE_ALL_ALBUM);
		mMatcher.add("/" + prefix + "/image/item/*", SMARTSHARE_IMAGE_ITEM);
		mMatcher.add("/" + prefix + "/video/item/*", SMARTSHARE_VIDEO_ITEM);
		// "#" matches only a numeric segment, so "images/<prefix>/37" is an item and
		// "images/<prefix>" with no id is an album; video URIs use the singular "video".
		mUriMatcher.addURI(SMARTSHARE_PROVIDER_AUTHORITY, "images/" + prefix
				+ "/#", SMARTSHARE_IMAGE_ITEM);
		mUriMatcher.addURI(SMARTSHARE_PROVIDER_AUTHORITY, "video/" + prefix
				+ "/#", SMARTSHARE_VIDEO_ITEM);
		mUriMatcher.addURI(SMARTSHARE_PROVIDER_AUTHORITY, "images/" + prefix,
				SMARTSHARE_IMAGE_ALBUM);
		mUriMatcher.addURI(SMARTSHARE_PROVIDER_AUTHORITY, "video/" + prefix,
				SMARTSHARE_VIDEO_ALBUM);
	}

	@Override
	public Path findPathByUri(Uri uri) {
		Path result = null;
		try {
			int match = mUriMatcher.match(uri);

			switch (match) {
			case SMARTSHARE_IMAGE_ALBUM:
			case SMARTSHARE_VIDEO_ALBUM: {
				// The match code only picks the default media type; a valid "mediaTypes" query
				// parameter overrides it.
				result = getAlbumPath(uri,
						(match == SMARTSHARE_IMAGE_ALBUM) ? MEDIA_TYPE_IMAGE
								: MEDIA_TYPE_VIDEO);
				break;
			}
			case SMARTSHARE_IMAGE_ITEM:
			case SMARTSHARE_VIDEO_ITEM: {
				long id = ContentUris.parseId(uri);
				// A negative id leaves result null, the same as an unmatched URI.
				if (id >= 0) {
					result = ((match == SMARTSHARE_IMAGE_ITEM) ? getImageItemPath()
							.getChild(id) : getVideoItemPath().getChild(id));
				}
				break;
			}
			default:
				break;
			}
		} catch (NumberFormatException e) {
			Log.w(TAG, "uri: " + uri.toString(), e);
		}
		return result;
	}

	// The given type is used only if it contains an image or video bit.
	private static int getMediaType(String type, int defaultType) {
		if (type != null) {
			try {
				int typeBits = Integer.parseInt(type);
				if ((typeBits & (MEDIA_TYPE_IMAGE | MEDIA_TYPE_VIDEO)) != 0) {
					return typeBits;
				}
			} catch (NumberFormatException e) {
				Log.w(TAG, "invalid type: " + type, e);
			}
		}
		return defaultType;
	}

	private Path getAlbumPath(Uri uri, int mediaTypeDefault) {
		int type = getMediaType(
				uri.getQueryParameter("mediaTypes"),
				mediaTypeDefault);
		// If the parameter is missing, it is null, and Integer.parseInt(null) throws
		// NumberFormatException, so the method returns null.
		String bucketIdString = uri.getQueryParameter(KEY_BUCKET_ID);
		int bucketId;
		try {
			bucketId = Integer.parseInt(bucketIdString);
		} catch (NumberFormatException e) {
			Log.w(TAG, "invalid bucket id: " + bucketIdString, e);
			return null;
		}
		return getMediaPath(type, bucketId);
	}

	/**
	 * For example, type 1 and bucket 7 with prefix "smartshare" give "/smartshare/image/7". A
	 * combined value such as 5, or any other value, gives "/smartshare/all/7".
	 */
	protected Path getMediaPath(int mediaType, int bucketId) {
		String prefix = "/" + getPrefix();

		Path result;
		switch (mediaType) {
		case MEDIA_TYPE_IMAGE:
			result = Path.fromString(prefix + "/image").getChild(bucketId);
			break;
		case MEDIA_TYPE_VIDEO:
			result = Path.fromString(prefix + "/video").getChild(bucketId);
			break;
		default:
			result = Path.fromString(prefix + "/all").getChild(bucketId);
		}
		return result;
	}

	@Override
	public void resume() {
		try {
			// acquireContentProviderClient returns null when no provider has this authority;
			// exceptions are logged and leave mClient unset.
			mClient = mApplication.getContentResolver()
					.acquireContentProviderClient(SMARTSHARE_PROVIDER_AUTHORITY);
		} catch (SecurityException e) {
			Log.w(TAG,
					"fail to get content provider client for "
							+ SMARTSHARE_PROVIDER_AUTHORITY
							+ " due to SecurityException");
		} catch (Exception e) {
			Log.w(TAG, "fail to get content provider client for "
					+ SMARTSHARE_PROVIDER_AUTHORITY, e);
		}
	}

	@Override
	public void pause() {
		// This check is needed because resume may have left mClient null.
		if (mClient != null) {
			mClient.release();
			mClient = null;
		}
	}

}
