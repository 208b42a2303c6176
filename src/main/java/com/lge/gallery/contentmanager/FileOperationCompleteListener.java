package com.lge.gallery.contentmanager;

/** M:
 * Interface to listen error events during file operations like
 * copy/move/private mode/rename
 *
 *
 */
public interface FileOperationCompleteListener {

    /**
     * Values passed as errorCode to FileOperationCompleted; ERROR_NONE (0) means success.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_FILE_NOT_FOUND = 1;
    public static final int ERROR_FILE_EXIST = 2;
    public static final int ERROR_NOT_ENOUGH_SPACE = 3;
    public static final int ERROR_INVALID_FILE = 4;
    public static final int ERROR_DB_OPERATION_FAILED = 5;
    public static final int ERROR_CANCELLED = 6;

    /**
     * This will be called when file operation completes
     * @param isCanceled notifies whether task was canceled, task canceled will not be considered as refreshing UI
     * @param errorCode received while task execution
     * @param duplicateFileCnt number of time
     */
    void FileOperationCompleted(boolean isCanceled, int errorCode, int duplicateFileCnt);
}
