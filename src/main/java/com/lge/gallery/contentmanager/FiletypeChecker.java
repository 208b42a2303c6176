package com.lge.gallery.contentmanager;

import android.net.Uri;

import com.lge.gallery.util.GalleryUtils;

/** M:
 * checks file location type(image,video content type), file name
 *
 *
 */
public final class FiletypeChecker {

	public static final int TYPE_IMAGE = 0;
	public static final int TYPE_VIDEO = 1;
	public static final int TYPE_OTHER = 2;
	public static final int TYPE_LOCKIMAGE = 3;
    public static final int TYPE_LOCKVIDEO = 4;


	/**
	 * checks whether the content is Image or video or other type based on the uri 
	 * @param contentUri
	 *              --uri info of the content, whether it's an image, video, or any other file
	 */
	public static final int getFileType(Uri contentUri) {
		// A null URI is passed on as null and so gives TYPE_OTHER.
		return getFileType(contentUri == null ? null : contentUri.toString());
	}


	/**
	 * checks whether the content is Image or video or other type based on the uri 
	 * @param uriString
	 *              --uri info of the content, whether it's an image, video, or any other file in string format
	 */
	public static final int getFileType(String uriString) {
		if (uriString == null) 
			return TYPE_OTHER;
		
		// Prefix matching on the string form, so any URI under a base URI counts as that type.
		// Order matters if one base is a prefix of another: the first match wins.
		if (uriString.startsWith(DBUtil.BASE_URI_IMAGE.toString())) {
			return TYPE_IMAGE;
		} else if (uriString.startsWith(DBUtil.BASE_URI_VIDEO.toString())) {
			return TYPE_VIDEO;
		} else if (uriString.startsWith(GalleryUtils.LOCKLOCAL_IMAGES_URI.toString())){
            return TYPE_LOCKIMAGE;
        } else if (uriString.startsWith(GalleryUtils.LOCKLOCAL_VIDEO_URI.toString())){
            return TYPE_LOCKVIDEO;
        } else {
		    return TYPE_OTHER;
		}
	}

	/** M:
	 * checks whether the content is Image or video or other type based on the file name
	 * @param path
	 *              --location of content
	 * @return the type for the mentioned content, image, video, or other type of file
	 */
	public static final int getFileTypeByNmae(String path) {
		// Always TYPE_OTHER; the path is not examined.
		return TYPE_OTHER;
	}

}
