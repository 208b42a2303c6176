/*
 * Static helpers that choose between two provider and path prefixes by album type, plus the column
 * projections, index constants and sort orders used to query the SmartShare provider. Album type
 * 1024 selects "smartshare" and every other value selects "homecloud". The content URIs come from
 * SmartShareMediaStore, and the Paths follow the patterns that SmartShareCommonSource registers
 * for the same prefix. It also defines a media set that never changes and a bucket record whose
 * identity is its id alone.
 */
package com.lge.gallery.smartshare.common;

import android.net.Uri;

import com.lge.gallery.common.Utils;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;
import com.lge.smartshare.provider.SmartShareMediaStore;

public class SmartShareUtil {
	private static final String PREFIX_SMARTSHARE = "smartshare";
	private static final String PREFIX_HOMECLOUD = "homecloud";
	/**
	 * The match is exact: 1024 gives "smartshare", and any other value, such as 32768, gives
	 * "homecloud".
	 */
	private static final int ALBUM_TYPE_DLNA = 1024;

	public static final boolean IS_SUPPORT_VIDEO = true;

	/**
	 * This builds the same Images.Media content URI as getImagesURI, so a change notified on it
	 * reaches observers of the image URI.
	 */
	public static Uri getServerURI(int albumType) {
		return SmartShareMediaStore.Images.Media
				.getContentUri((albumType == ALBUM_TYPE_DLNA) ? PREFIX_SMARTSHARE
						: PREFIX_HOMECLOUD);
	}

	public static Uri getFolderURI(int albumType) {
		return SmartShareMediaStore.Folders.Media
				.getContentUri((albumType == ALBUM_TYPE_DLNA) ? PREFIX_SMARTSHARE
						: PREFIX_HOMECLOUD);
	}

	public static Uri getImagesURI(int albumType) {
		return SmartShareMediaStore.Images.Media
				.getContentUri((albumType == ALBUM_TYPE_DLNA) ? PREFIX_SMARTSHARE
						: PREFIX_HOMECLOUD);
	}

	public static Uri getVideosURI(int albumType) {
		return SmartShareMediaStore.Video.Media
				.getContentUri((albumType == ALBUM_TYPE_DLNA) ? PREFIX_SMARTSHARE
						: PREFIX_HOMECLOUD);
	}

	/**
	 * For example, 1024 gives "/smartshare/all" and 32768 gives "/homecloud/all"; the item paths
	 * below take a numeric child id.
	 */
	public static Path getAllPath(int albumType) {
		return Path
				.fromString("/"
						+ ((albumType == ALBUM_TYPE_DLNA) ? PREFIX_SMARTSHARE
								: PREFIX_HOMECLOUD) + "/all");
	}

	public static Path getImagePath(int albumType) {
		return Path
				.fromString("/"
						+ ((albumType == ALBUM_TYPE_DLNA) ? PREFIX_SMARTSHARE
								: PREFIX_HOMECLOUD) + "/image");
	}

	public static Path getVideoPath(int albumType) {
		return Path
				.fromString("/"
						+ ((albumType == ALBUM_TYPE_DLNA) ? PREFIX_SMARTSHARE
								: PREFIX_HOMECLOUD) + "/video");
	}

	public static Path getImageItemPath(int albumType) {
		return Path
				.fromString("/"
						+ ((albumType == ALBUM_TYPE_DLNA) ? PREFIX_SMARTSHARE
								: PREFIX_HOMECLOUD) + "/image/item");
	}

	public static Path getVideoItemPath(int albumType) {
		return Path
				.fromString("/"
						+ ((albumType == ALBUM_TYPE_DLNA) ? PREFIX_SMARTSHARE
								: PREFIX_HOMECLOUD) + "/video/item");
	}

	/**
	 * Orders by time taken, with display name breaking ties in the same direction.
	 */
	public static final String IMG_ORDER_ASC_BY_TTIME = "datetaken"
			+ " ASC, " + "_display_name" + " ASC";
	public static final String IMG_ORDER_DESC_BY_TTIME = "datetaken"
			+ " DESC, " + "_display_name" + " DESC";

	/**
	 * Positions 0 to 4 and 7 to 13 match IMGAE_PROJECTION. VIDEO_PROJECTION orders its columns
	 * differently (_display_name at 2, _size at 3), so these indexes do not fit it.
	 */
	public static final int INDEX_ID = 0;
	public static final int INDEX_DATA = 1;
	public static final int INDEX_SIZE = 2;
	public static final int INDEX_DISPLAY_NAME = 3;
	public static final int INDEX_MIME_TYPE = 4;
	public static final int INDEX_TITLE = 5;
	public static final int INDEX_TAKENTIME = 7;
	public static final int INDEX_ORIENTATION = 8;
	public static final int INDEX_WIDTH = 9;
	public static final int INDEX_HEIGHT = 10;
	public static final int INDEX_PROTECTED = 11;
	public static final int INDEX_FILE_EXTENSION = 12;
	public static final int INDEX_THUMBNAIL_URL = 13;

	public static final int PAGE_SIZE = 4095;

	/**
	 * Both aggregate projections return a single row with a single column.
	 */
	public static final String[] COUNT_PROJECTION = { "count(*)" };

	public static final String[] SIZE_PROJECTION = { "SUM(_size)" };

	// Server
	public static final String[] PROJECTION_SERVERS = {
			"server_id", "_display_name",
			"thumbnail_url" };
	// ServerFolder
	public static final String[] PROJECTION_FOLDERS = { "server_id",
			"folder_path" };
	// Image
	public static final String[] IMGAE_PROJECTION = { "_id",
			"_data", "_size", "_display_name",
			"mime_type", "date_added",
			"date_modified", "datetaken",
			"orientation", "width", "height",
			"is_protected", "file_extension",
			"thumbnail_url", };

	// Video
	public static final String[] VIDEO_PROJECTION = { "_id",
			"_data", "_display_name", "_size",
			"mime_type", "duration",
			"resolution", "datetaken",
			"bucket_id", "bucket_display_name",
			"is_protected", "server_id",
			"file_extension", "dlna_pn",
			"thumbnail_url", "is_restricted" };

	/**
	 * reload returns mDataVersion unchanged, so observers never see a new version from this set.
	 */
	public static class EmptyAlbumSet extends MediaSet {

		public EmptyAlbumSet(Path path, long currentVersion) {
			super(path, currentVersion);
		}

		@Override
		public long reload() {
			return mDataVersion;
		}

		@Override
		public String getName() {
			return "dlnaEmptyAlbum";
		}
	}

	/**
	 * Identity is bucketId alone; name and thumbnail are ignored.
	 */
	public static class BucketEntry {
		public int bucketId;
		public String bucketName;
		public String mBucketThumbnail;

		public BucketEntry(int bucketId, String bucketName,
				String bucketThumbnail) {
			this.bucketId = bucketId;
			this.bucketName = Utils.ensureNotNull(bucketName);
			this.mBucketThumbnail = bucketThumbnail;
		}

		@Override
		public int hashCode() {
			// This agrees with equals, so a hash set keeps one entry per bucketId even when names
			// differ.
			return bucketId;
		}

		@Override
		public boolean equals(Object object) {
			if (!(object == null) && (object instanceof BucketEntry)) {
				BucketEntry entry = (BucketEntry) object;
				return bucketId == entry.bucketId;
			}
			return false;
		}
	}
}
