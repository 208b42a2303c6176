package com.lge.bnr.framework;

/**
 * Stand-in for the LG backup framework's LGBackupErrorCode: why a backup or restore failed, with
 * the code reported to the LG Backup app (0, no code here, is success).
 */
public enum LGBackupErrorCode {
    LBFILEMGR_FILE_NOT_FOUND(1),
    LBFILEMGR_FAIL_TO_READ(2),
    LBFILEMGR_FAIL_TO_WRITE(3),
    ETC_CANCEL_ALL(100),
    ETC_UNKNOWN(999);

    private final int mValue;

    LGBackupErrorCode(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }
}
