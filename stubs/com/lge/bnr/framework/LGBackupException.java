package com.lge.bnr.framework;

/**
 * Stand-in for the LG backup framework's LGBackupException: a backup or restore that failed, with
 * the error code to report.
 */
public class LGBackupException extends Exception {
    private final LGBackupErrorCode mErrorCode;

    public LGBackupException(LGBackupErrorCode errorCode) {
        this(errorCode, errorCode.name());
    }

    public LGBackupException(LGBackupErrorCode errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public LGBackupErrorCode getErrorCode() {
        return mErrorCode;
    }
}
