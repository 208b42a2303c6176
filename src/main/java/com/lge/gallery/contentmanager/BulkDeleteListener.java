/*
 * Callback contract for bulk deletes: handles each uri and path pair, and exposes the queued file
 * paths and accumulated provider operations.
 */
package com.lge.gallery.contentmanager;

import android.content.ContentProviderOperation;
import android.net.Uri;

import java.util.ArrayDeque;
import java.util.ArrayList;

public interface BulkDeleteListener {
    boolean onDelete(final Uri uri, final String path);
    ArrayDeque<String> getFilesShouldBeDeleted();
    ArrayList<ContentProviderOperation> getOperations();
}
