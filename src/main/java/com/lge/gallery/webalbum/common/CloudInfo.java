/*
 * Plain holder for one cloud account's content URI strings, account id and supported-feature
 * bitmask. CloudHubHelper.updateCloudInfo fills it, and the isSupportFeature checks read the mask.
 */
package com.lge.gallery.webalbum.common;

public class CloudInfo {
    public String mUriAccount;
    public String mUriAuthority;
    public String mUriStrAlbum;
    public String mUriStrAlbumMember;
    public String mUriStrImage;
    public String mUriStrVideo;
    public String mUriStrFile;
    public String mPrefix;
    public long mAccountId;
    public int mSupportedFeatures;

    public CloudInfo(String prefix) {
    	mUriAccount = "content://";
        mUriAuthority = "content://";
        mUriStrAlbum = "content://";
        mUriStrAlbumMember = "content://";
        mUriStrImage = "content://";
        mUriStrVideo = "content://";
        mUriStrFile = "content://";
        mPrefix = prefix;
    }

    public CloudInfo(String prefix, String uriStrAuthority, String uriStr, String uriStrImage) {
        mUriAccount = "content://";
        mUriAuthority = uriStrAuthority;
        mUriStrAlbum = uriStr;
        mUriStrAlbumMember = "content://";
        mUriStrImage = uriStrImage;
        mUriStrVideo = "content://";
        mUriStrFile = "content://";

        mPrefix = prefix;
        mAccountId = 0;
    }

}
