package com.lge.bnr.framework;

import com.lge.bnr.model.BNRFailItem;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the LG backup framework's IBNRFrameworkAPI: what an app's backup agent offers
 * the app's backup and restore code, to report progress and results to the LG Backup app and to
 * hand it the backup data.
 */
public interface IBNRFrameworkAPI {
    void setBackupProgress(String packageName, int accumulateProgress);

    void setRestoreProgress(String packageName, int accumulateProgress);

    void setBackupComplete(String packageName, BNRFailItem failItem);

    void setRestoreComplete(String packageName, BNRFailItem failItem);

    void setEnableBackup(String packageName, int totalFileCount);

    void setEnableRestore(String packageName);

    /**
     * Reports a file that failed; returns the item reported.
     */
    BNRFailItem setFailItem(String packageName, BNRFailItem failItem);

    void copyBackupFile(String packageName, File srcPathAndFile, File destPathAndFile);

    void transferBackupFile(String packageName, File srcPathAndFile);

    void transferByteArray(String packageName, String fakeFileName, byte[] buf, int len)
            throws IOException;
}
