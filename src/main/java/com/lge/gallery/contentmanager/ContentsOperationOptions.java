/*
 * Mutable cancel flag that is passed into file operations such as copyToPath.
 */
package com.lge.gallery.contentmanager;

public class ContentsOperationOptions {
    public boolean mCancel = false;

    public void requestCancel() {
        mCancel = true;
    }
}
