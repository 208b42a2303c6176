/*
 * Bucket name constants for a download folder and an imported folder.
 */
package com.lge.gallery.util;

public class BucketNames {
    public static final String DOWNLOAD = "download";
    public static final String IMPORTED = "Imported";

}
