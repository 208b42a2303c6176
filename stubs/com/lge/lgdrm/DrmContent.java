package com.lge.lgdrm;

import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Stand-in for the LG DRM library's DrmContent: the content inside a DRM file. Its media type
 * and extension come from the file: the locked form of DrmFileLockClient records those of the
 * original file; an OMA DRM file tells them by the name before its DRM extension
 * ("song.mp3.dcf"), or by the .o4a (audio) and .o4v (video) extensions.
 */
public class DrmContent {
    /** getContentInfo: the extension of the content inside the DRM file. */
    private static final int CONTENT_INFO_EXTENSION = 2;

    // media types of the content, the values of the gallery's DrmHelper.ContentsType
    private static final int MEDIA_UNKNOWN = 0;
    private static final int MEDIA_IMAGE = 1;
    private static final int MEDIA_AUDIO = 2;
    private static final int MEDIA_VIDEO = 3;

    private final int mDrmType;
    private final String mMimeType;
    private final String mExtension;

    DrmContent(String filePath, int drmType) {
        mDrmType = drmType;
        String mimeType = null;
        String extension = null;
        if (drmType == DrmManager.DRM_TYPE_FLLCK) {
            String[] original = DrmFileLockClient.readOriginalType(new File(filePath));
            if (original != null) {
                mimeType = original[0];
                extension = original[1];
            }
        } else {
            String name = new File(filePath).getName();
            int dot = name.lastIndexOf('.');
            String inner = dot < 0 ? name : name.substring(0, dot);
            extension = DrmManager.extensionOf(inner);
            if (extension != null) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            String drmExtension = DrmManager.extensionOf(name);
            if (mimeType == null && "o4a".equals(drmExtension)) {
                mimeType = "audio/*";
            } else if (mimeType == null && "o4v".equals(drmExtension)) {
                mimeType = "video/*";
            }
        }
        mMimeType = mimeType;
        mExtension = extension;
    }

    /**
     * Information on the content of a DRM file; for CONTENT_INFO_EXTENSION its extension. Null
     * when the file is not DRM content or does not tell.
     */
    public static String getContentInfo(String filePath, int what) {
        int drmType = DrmManager.isDRM(filePath);
        if (drmType == DrmManager.DRM_TYPE_NOTDRM || what != CONTENT_INFO_EXTENSION) {
            return null;
        }
        return new DrmContent(filePath, drmType).mExtension;
    }

    /**
     * This device marks no right state on forward-lock files.
     */
    public static boolean isForwardlockIconVisible() {
        return false;
    }

    public int getDrmContentType() {
        return mDrmType;
    }

    /**
     * The media type of the content (image, audio, video), MEDIA_UNKNOWN when the file does not
     * tell.
     */
    public int getContentType() {
        String mimeType = mMimeType;
        if (mimeType == null) {
            return MEDIA_UNKNOWN;
        } else if (mimeType.startsWith("image/")) {
            return MEDIA_IMAGE;
        } else if (mimeType.startsWith("audio/")) {
            return MEDIA_AUDIO;
        } else if (mimeType.startsWith("video/")) {
            return MEDIA_VIDEO;
        }
        return MEDIA_UNKNOWN;
    }

    /**
     * The DRM files here carry no metadata (title, copyright...) to read, so there is none.
     */
    public DrmContentMetaData getMetaData() {
        return null;
    }
}
