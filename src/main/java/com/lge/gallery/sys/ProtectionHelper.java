/*
 * Maps a media MIME type to a protection category code. DrmType lists the recognised protected
 * MIME types with their category and file extensions. getProtectionFromMimeType looks the type up
 * and returns its category, falling back to UNPROTECTED.
 */
package com.lge.gallery.sys;

public class ProtectionHelper {


    public final static class Type {
        public static final int UNPROTECTED = 0;
        public static final int LG_DRM = 1;
        public static final int DMB = 2;
        public static final int LOCK = 3;
        public static final int DIVX_DRM = 100;
    }

    private enum DrmType {

        /**
         * Fallback for unknown or null MIME types. Its extension array is empty, so getMimeType
         * never matches it.
         */
        NO_DRM(Type.UNPROTECTED, "", new String[0]),

        /**
         * DCI images and DMB video share the Type.DMB category.
         */
        DCI(Type.DMB, "image/dci", new String[] {
            "dci"
        }), DMB(Type.DMB, "video/dmb", new String[] {
            "dmb"
        }),

        OMA_DRM_DM(
                Type.LG_DRM, "application/vnd.oma.drm.message",
                new String[] {
                    "cm"
                }),

        OMA_DRM_DCF(
                Type.LG_DRM, "application/vnd.oma.drm.content",
                new String[] {
                    "dcf"
                }),

        OMA_DRM_ODF(
                Type.LG_DRM, "application/vnd.oma.drm.dcf",
                new String[] {
                        "odf", "o4v", "o4a"
                });

        final int format;
        final String mimeType;
        final String[] extensions;

        DrmType(int format,String mimeType, String[] extensions) {
            this.format = format;
            this.mimeType = mimeType;
            this.extensions = extensions;
        }

        /**
         * Exact, case-sensitive match on mimeType in declaration order; null or unknown input
         * gives NO_DRM. Example: application/vnd.oma.drm.content returns OMA_DRM_DCF, whose format
         * is LG_DRM (1).
         */
        static DrmType get(String mime) {

            if (mime != null) {
                for (DrmType type: values()) {
                    if (mime.equals(type.mimeType)) {
                        return type;
                    }
                }
            }

            return NO_DRM;
        }

        /**
         * Reverse lookup by a case-insensitive extension match. It returns the first matching
         * type's mimeType, or null when nothing matches. Example: O4V matches OMA_DRM_ODF and
         * returns application/vnd.oma.drm.dcf.
         */
        static String getMimeType(String extension) {

            if (extension != null) {
                for (DrmType type: values()) {
                    String[] extensions = type.extensions;

                    for (int i = 0, m = extensions.length; i < m; ++i) {
                        if (extension.equalsIgnoreCase(extensions[i])) {
                            return type.mimeType;
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Never fails; an unrecognised or null type maps to UNPROTECTED.
     */
    public static int getProtectionFromMimeType(String mimetype){
        return DrmType.get(mimetype).format;
    }
}
