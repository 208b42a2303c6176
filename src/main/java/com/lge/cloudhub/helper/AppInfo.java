/*
 * Maps known app package names to the content-type bit masks they handle, built by OR-ing
 * ContentType values; for example GALLERY holds IMAGES|VIDEO, 1|4 = 5.
 */
package com.lge.cloudhub.helper;

public enum AppInfo {

	GALLERY("com.android.gallery3d", ContentType.IMAGES.getValue()|ContentType.VIDEO.getValue()),
	MUSIC("com.lge.music", ContentType.AUDIO.getValue()),
	VIDEOS("com.lge.videoplayer", ContentType.VIDEO.getValue()),
	POLARIS_OFFICE("com.infraware", ContentType.DOCUMENT.getValue()),
	UNKNOWN("unknwon", 255);

	private String packageName = null;

	private int contentTypes = 0;

	private AppInfo(String packageName, int contentType) {
		this.packageName = packageName;
		this.contentTypes = contentType;
	}

	public String getPackageName() {
		return this.packageName;
	}

	public int getContentTypes() {
		return this.contentTypes;
	}

	/**
	 * Returns the first constant, in declaration order, whose package string is contained in
	 * packageName, so a longer name that includes one matches too; null or no match gives UNKNOWN.
	 */
	public static AppInfo getApp(String packageName) {
		if(packageName != null) {
			for(AppInfo type : AppInfo.values()) {
				if(packageName.contains(type.packageName)) {
					return type;
				}
			}
		}

		return UNKNOWN;
	}

}
