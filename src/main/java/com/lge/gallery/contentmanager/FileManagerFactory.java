package com.lge.gallery.contentmanager;

import android.app.Activity;

/**
 * Factory class for creating objects of abstract class {@link FileManagerBase}
 * used to handle copy/move/rename functionality of files.
 */
public class FileManagerFactory {

    public static final int MODE_COPY = 0;
    public static final int MODE_MOVE = 1;
    public static final int MODE_RENAME = 2;

    /** M: Creates a FileManagerBase object for specified operation mode. */
    public static FileManagerBase getManager(int mode, Activity activity, UiStateAdapter adapter,
            DataStateAdapter dAdapter, FileOperationCompleteListener l) {
        // Stays null for an unknown mode, which the caller must check.
        FileManagerBase mFileManager = null;
        switch (mode) {
            case MODE_COPY:
                mFileManager = new CopyManager(activity, adapter, dAdapter, l);
                break;
            case MODE_MOVE:
                mFileManager = new MoveManager(activity, adapter, dAdapter, l);
                break;
            case MODE_RENAME:
                mFileManager = new RenameManager(activity, adapter, dAdapter, l);
                break;
        }
        return mFileManager;
    }

}
