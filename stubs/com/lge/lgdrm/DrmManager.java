package com.lge.lgdrm;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Stand-in for the LG DRM library's DrmManager. There is no DRM engine here: a file is DRM
 * content by what it is, the locked form written by DrmFileLockClient or an OMA DRM file by its
 * extension (.dm message, .dcf content, .odf / .o4a / .o4v v2 content); sessions on it never
 * hold a right.
 */
public class DrmManager {
    // DRM types, the values of the gallery's DrmHelper.DrmType
    static final int DRM_TYPE_NOTDRM = 0;
    static final int DRM_TYPE_DM = 0x00010;
    static final int DRM_TYPE_DCF = 0x00100;
    static final int DRM_TYPE_ODF = 0x01000;
    static final int DRM_TYPE_PDCF = 0x05000;
    static final int DRM_TYPE_FLLCK = 0x00091;

    /**
     * The DRM type of a file, 0 when it is not DRM content.
     */
    public static int isDRM(String fileName) {
        if (fileName == null) {
            return DRM_TYPE_NOTDRM;
        }
        if (DrmFileLockClient.isLockedForm(new File(fileName))) {
            return DRM_TYPE_FLLCK;
        }
        String extension = extensionOf(fileName);
        if ("dm".equals(extension)) {
            return DRM_TYPE_DM;
        } else if ("dcf".equals(extension)) {
            return DRM_TYPE_DCF;
        } else if ("odf".equals(extension)) {
            return DRM_TYPE_ODF;
        } else if ("o4a".equals(extension) || "o4v".equals(extension)) {
            return DRM_TYPE_PDCF;
        }
        return DRM_TYPE_NOTDRM;
    }

    /**
     * A session on the DRM content of the file; DrmException when the file is not DRM content.
     */
    public static DrmContentSession createContentSession(String filePath, Context context)
            throws DrmException {
        int type = isDRM(filePath);
        if (type == DRM_TYPE_NOTDRM) {
            throw new DrmException("Not DRM content: " + filePath);
        }
        return new DrmContentSession(new DrmContent(filePath, type));
    }

    public static DrmContentManager createContentManager(String filePath) throws DrmException {
        if (isDRM(filePath) == DRM_TYPE_NOTDRM) {
            throw new DrmException("Not DRM content: " + filePath);
        }
        return new DrmContentManager(filePath);
    }

    static String extensionOf(String fileName) {
        String name = new File(fileName).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
