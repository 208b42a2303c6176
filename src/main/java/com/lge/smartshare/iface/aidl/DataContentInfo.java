/*
 * Describes one media item (image, audio or video) and carries it across process boundaries as a
 * Parcelable. A caller starts from the empty constructor and calls one setter: setLocalContent or
 * setThumbnailContent for content: URIs under a few accepted prefixes, setLocalImageContent for a
 * file: URI, or a setRemote* method for an http: URI with metadata. Each setter validates its
 * arguments first and calls reset() and fills the fields only when all checks pass. A rejected
 * call therefore leaves the earlier values untouched and returns false. writeToParcel and
 * readFromParcel must keep the same field order, which CREATOR relies on to rebuild the object.
 */
package com.lge.smartshare.iface.aidl;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class DataContentInfo implements Parcelable {
	private static final String TAG = DataContentInfo.class.getSimpleName();

	/**
	 * Empty default for every string field, so an unset field reads as an empty string rather than
	 * null.
	 */
	private static final String NULL_STRING = "";
	/**
	 * setLocalContent and setThumbnailContent accept only content URIs that start with one of
	 * these prefixes, using a plain string prefix test.
	 */
	private static final String[] SUPPORT_CONTENT_URI = { "content://media/", 
		"content://com.lge.smartshare.provider/",
		"content://com.lge.cloudprovider/" };
	
	public static final int TYPE_IMAGE = 0x00000001;
	public static final int TYPE_AUDIO = 0x00000002;
	public static final int TYPE_VIDEO = 0x00000003;

	/**
	 * These initial values match what reset() restores: local, type -1 meaning no TYPE_* is set,
	 * and zero for every number.
	 */
	public boolean isLocal = true;
	public String uri = NULL_STRING;
	public int type = -1;
	public String title = NULL_STRING;
	public String artist = NULL_STRING;
	public String album = NULL_STRING;
	public String extension = NULL_STRING;
	public String mime = NULL_STRING;
	public long date = 0L;
	public int size = 0;
	public int height = 0;
	public int width = 0;
	public int duration = 0;
	public String thumbnailUrl = NULL_STRING;
	/**
	 * Stored as an int, 0 or 1, rather than a boolean. Only setThumbnailContent sets it to 1.
	 */
	public int isThumbnailPlay = 0;
	
	private static boolean isSupportContentUri(String uri) {
		boolean isSupport = false;
		
		for (String SUPPORT : SUPPORT_CONTENT_URI) {
			if (uri.startsWith(SUPPORT) == true) {
				isSupport = true;
				break;
			}
		}
		
		return isSupport;
	}
	
	public DataContentInfo() {
	}
	
	/**
	 * Used by CREATOR. It reads the fields in the order writeToParcel wrote them.
	 */
	public DataContentInfo(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * Restores every field to its declared default so values from an earlier setter cannot carry
	 * into the new content. Each setter calls it only after validation passes.
	 */
	private void reset() {
		isLocal = true;
		
		type = -1;
		uri = NULL_STRING;
		title = NULL_STRING;
		artist = NULL_STRING;
		album = NULL_STRING;
		extension = NULL_STRING;
		mime = NULL_STRING;
		date = 0L;
		size = 0;
		height = 0;
		width = 0;
		duration = 0;
		thumbnailUrl = NULL_STRING;
		isThumbnailPlay = 0;
	}
	
	/**
	 * Needs a non-null URI whose scheme is exactly content and that starts with a supported
	 * prefix. On success only uri is set, and type stays -1 because no metadata is given.
	 * Otherwise it logs a warning and returns false without touching the fields.
	 */
	public boolean setLocalContent(Uri contentUri) {
		boolean ret = false;
		
		if (contentUri != null &&
				contentUri.getScheme() != null &&
				contentUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
			if (isSupportContentUri(contentUri.toString()) == true) {
				reset();
				
				isLocal = true;
				uri = contentUri.toString();
				isThumbnailPlay = 0;
				
				ret = true;
			} else {
				Log.w(TAG, "setLocalContent not supported url");
			}
		} else {
			Log.w(TAG, "setLocalContent invalid parameter");
		}
		
		return ret;
	}
	
	/**
	 * Uses the same checks as setLocalContent but marks the item with isThumbnailPlay = 1.
	 */
	public boolean setThumbnailContent(Uri contentUri) {
		boolean ret = false;
		
		if (contentUri != null &&
				contentUri.getScheme() != null &&
				contentUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
			if (isSupportContentUri(contentUri.toString()) == true) {
				reset();
				
				isLocal = true;
				uri = contentUri.toString();
				isThumbnailPlay = 1;
	
				ret = true;
			} else {
				Log.w(TAG, "setThumbnailContent not supported url");
			}
		} else {
			Log.w(TAG, "setThumbnailContent invalid parameter");
		}
		
		return ret;
	}
	
	/**
	 * Takes a file: URI plus image metadata. title, extension and mime must be non-null, datetaken
	 * and both dimensions at least 0, and filesize above 0, so a zero-byte file is rejected.
	 * thumbnailUrl may be null, which leaves it empty.
	 */
	public boolean setLocalImageContent(Uri fileUri,
			String title,
			String extension, String mime,
			long datetaken,
			int filesize, int fileheight, int filewidth,
			String thumbnailUrl) {
		boolean ret = true;

		if (fileUri == null ||
				fileUri.getScheme() == null ||
				fileUri.getScheme().equals("file") == false ||
				title == null ||
				extension == null ||
				mime == null ||
				datetaken < 0L ||
				filesize <= 0 ||
				fileheight < 0 ||
				filewidth < 0) {
			ret = false;
		}
	
		if (ret == true) {
			reset();
			
			isLocal = true;
			type = TYPE_IMAGE;
	
			if (fileUri != null) {
				uri = fileUri.toString();
			}
			if (title != null) {
				this.title = title;
			}
			if (extension != null) {
				this.extension = extension;
			}
			if (mime != null) {
				this.mime = mime;
			}
			date = datetaken;
			size = filesize;
			height = fileheight;
			width = filewidth;
	
			if (thumbnailUrl != null) {
				this.thumbnailUrl = thumbnailUrl;
			}
		} else {
			Log.w(TAG, "setLocalImageContent invalid parameter");
		}
	
		return ret;
	}
	
	/**
	 * Applies the same rules as setLocalImageContent but needs the scheme to equal http exactly,
	 * so https is rejected. The item is marked remote.
	 */
	public boolean setRemoteImageContent(Uri httpUri,
			String title,
			String extension, String mime,
			long datetaken,
			int filesize, int fileheight, int filewidth,
			String thumbnailUrl) {
		boolean ret = true;
	
		if (httpUri == null ||
				httpUri.getScheme() == null ||
				httpUri.getScheme().equals("http") == false ||
				title == null ||
				extension == null ||
				mime == null ||
				datetaken < 0L ||
				filesize <= 0 ||
				fileheight < 0 ||
				filewidth < 0) {
			ret = false;
		}
	
		if (ret == true) {
			reset();
	
			isLocal = false;
			type = TYPE_IMAGE;
	
			if (httpUri != null) {
				uri = httpUri.toString();
			}
			if (title != null) {
				this.title = title;
			}
			if (extension != null) {
				this.extension = extension;
			}
			if (mime != null) {
				this.mime = mime;
			}
			date = datetaken;
			size = filesize;
			height = fileheight;
			width = filewidth;
	
			if (thumbnailUrl != null) {
				this.thumbnailUrl = thumbnailUrl;
			}
		} else {
			Log.w(TAG, "setRemoteImageContent invalid parameter");
		}
	
		return ret;
	}

	/**
	 * Checks match the image setters except for the dimensions, which audio does not have. artist,
	 * album and thumbnailUrl may be null, and duration is not range-checked.
	 */
	public boolean setRemoteAudioContent(Uri httpUri,
			String title,
			String artist, String album,
			String extension, String mime,
			long datetaken,
			int filesize, int duration,
			String thumbnailUrl) {
		boolean ret = true;
	
		if (httpUri == null ||
				httpUri.getScheme() == null ||
				httpUri.getScheme().equals("http") == false ||
				title == null ||
				extension == null ||
				mime == null ||
				datetaken < 0L ||
				filesize <= 0) {
			ret = false;
		}
	
		if (ret == true) {
			reset();
			
			isLocal = false;
			type = TYPE_AUDIO;
	
			if (uri != null) {
				uri = httpUri.toString();
			}
			if (title != null) {
				this.title = title;
			}
			if (artist != null) {
				this.artist = artist;
			}
			if (album != null) {
				this.album = album;
			}
			if (extension != null) {
				this.extension = extension;
			}
			if (mime != null) {
				this.mime = mime;
			}
			date = datetaken;
			size = filesize;
			
			this.duration = duration;
			
			if (thumbnailUrl != null) {
				this.thumbnailUrl = thumbnailUrl;
			}
		} else {
			Log.w(TAG, "setRemoteAudioContent invalid parameter");
		}
		
		return ret;
	}

	/**
	 * Combines the image checks with artist and duration, neither of which is validated.
	 */
	public boolean setRemoteVideoContent(Uri httpUri,
			String title,
			String artist,
			String extension, String mime,
			long datetaken,
			int filesize, int fileheight, int filewidth,
			int duration, String thumbnailUrl) {
		boolean ret = true;
	
		if (httpUri == null ||
				httpUri.getScheme() == null ||
				httpUri.getScheme().equals("http") == false ||
				title == null ||
				extension == null ||
				mime == null ||
				datetaken < 0L ||
				filesize <= 0 ||
				fileheight < 0 ||
				filewidth < 0) {
			ret = false;
		}
	
		if (ret == true) {
			reset();
			
			isLocal = false;
			type = TYPE_VIDEO;
	
			if (httpUri != null) {
				uri = httpUri.toString();
			}
			if (title != null) {
				this.title = title;
			}
			if (artist != null) {
				this.artist = artist;
			}
			if (extension != null) {
				this.extension = extension;
			}
			if (mime != null) {
				this.mime = mime;
			}
			date = datetaken;
			size = filesize;
			height = fileheight;
			width = filewidth;
			
			this.duration = duration;
	
			if (thumbnailUrl != null) {
				this.thumbnailUrl = thumbnailUrl;
			}
		} else {
			Log.w(TAG, "setRemoteVideoContent invalid parameter");
		}
		
		return ret;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes 15 values in a fixed order. readFromParcel must read the same types in the same
	 * order, so a new field has to be added to both at the same position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// isLocal travels as the int 1 or 0.
		dest.writeInt((isLocal) ? 1 : 0);
		dest.writeInt(type);
		dest.writeString(uri);
		dest.writeString(title);
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeString(extension);
		dest.writeString(mime);
		dest.writeLong(date);
		dest.writeInt(size);
		dest.writeInt(height);
		dest.writeInt(width);
		dest.writeInt(duration);
		dest.writeString(thumbnailUrl);
		dest.writeInt(isThumbnailPlay);
	}
	
	private void readFromParcel(Parcel in) {
		// Any value other than 1 reads back as false.
		isLocal = (in.readInt() == 1);
		type = in.readInt();
		uri = in.readString();
		title = in.readString();
		artist = in.readString();
		album = in.readString();
		extension = in.readString();
		mime = in.readString();
		date = in.readLong();
		size = in.readInt();
		height = in.readInt();
		width = in.readInt();
		duration = in.readInt();
		thumbnailUrl = in.readString();
		isThumbnailPlay = in.readInt();
	}
	
	/**
	 * Parcelable requires this so the receiving side can rebuild single instances and arrays.
	 */
	public static final Parcelable.Creator<DataContentInfo> CREATOR = new Parcelable.Creator<DataContentInfo>() {
		@Override
		public DataContentInfo createFromParcel(Parcel in) {
			return new DataContentInfo(in);
		}

		@Override
		public DataContentInfo[] newArray(int size) {
			return new DataContentInfo[size];
		}
	};
}
