/*
 * Runs BackupManager.doBackup on a worker thread against a framework object that records progress
 * and completion, while the test thread plays the part of the memories service. The test polls the
 * shadow application for the service start that the backup issues. It answers with the completion
 * broadcast carrying the same request id, then idles the main looper until the framework reports
 * completion. One five-second deadline covers both waits. The test then checks that completion
 * arrived, that only backup progress was reported, and that it reached 100.
 */
package com.lge.gallery.data.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lge.bnr.framework.IBNRFrameworkAPI;
import com.lge.bnr.model.BNRFailItem;
import com.lge.gallery.LGConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * LG backup (J79): while the memories service prepares its files, the backup reports its
 * progress to the backup framework as backup progress.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest {
    /** The backup framework, recording what the gallery reports to it. */
    private static class RecordingFramework implements IBNRFrameworkAPI {
        /**
         * The lists are written on the backup thread and read on the test thread, hence the
         * concurrent lists and the volatile completion field.
         */
        final List<Integer> mBackupProgress = new CopyOnWriteArrayList<Integer>();
        final List<Integer> mRestoreProgress = new CopyOnWriteArrayList<Integer>();
        volatile BNRFailItem mComplete;

        /**
         * Records every value in the order it is reported.
         */
        public void setBackupProgress(String packageName, int progress) {
            mBackupProgress.add(progress);
        }

        public void setRestoreProgress(String packageName, int progress) {
            mRestoreProgress.add(progress);
        }

        public void setBackupComplete(String packageName, BNRFailItem failItem) {
            mComplete = failItem;
        }

        public void setRestoreComplete(String packageName, BNRFailItem failItem) {
        }

        public void setEnableBackup(String packageName, int totalFileCount) {
        }

        public void setEnableRestore(String packageName) {
        }

        public BNRFailItem setFailItem(String packageName, BNRFailItem failItem) {
            return failItem;
        }

        public void copyBackupFile(String packageName, File src, File dest) {
        }

        public void transferBackupFile(String packageName, File src) {
        }

        public void transferByteArray(String packageName, String name, byte[] buf, int len) {
        }
    }

    @Test
    public void memoriesStepReportsBackupProgress() throws Exception {
        // The test only applies with the memories feature on, and it fails at once otherwise.
        assertTrue(LGConfig.Feature.MEMORIES_ALBUM);
        final Application app = RuntimeEnvironment.getApplication();
        final RecordingFramework framework = new RecordingFramework();
        // doBackup runs on its own thread so that the test thread stays free to answer the service
        // request and to idle the looper.
        Thread backup = new Thread() {
            @Override
            public void run() {
                new BackupManager(app.getPackageName()).doBackup(app, framework, null);
            }
        };
        backup.start();

        // The memories service is asked for its files; it answers with none.
        Intent request = null;
        // This single deadline bounds both the wait for the request and the wait for completion.
        long end = System.currentTimeMillis() + 5000;
        while (request == null && System.currentTimeMillis() < end) {
            // Returns null until the backup has started the service, so the test polls every 10
            // ms.
            request = shadowOf(app).getNextStartedService();
            Thread.sleep(10);
        }
        assertNotNull(request);
        assertEquals("RequestBackup", request.getStringExtra("MSG_TYPE"));
        Thread.sleep(100);
        // The REQUEST_ID is copied from the request, and SOURCE_MSG_TYPE names the message being
        // answered.
        app.sendBroadcast(new Intent("com.lge.cic.eden.service.action.OperationComplete")
                .putExtra("REQUEST_ID", request.getLongExtra("REQUEST_ID", 0))
                .putExtra("SOURCE_MSG_TYPE", "RequestBackup")
                .putExtra("STATE", true));
        while (framework.mComplete == null && System.currentTimeMillis() < end) {
            // Idling the main looper delivers the broadcast and any work posted to it, until
            // completion is reported or the deadline passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The join is bounded, so a backup thread that is still blocked cannot hold the test
        // forever.
        backup.join(5000);

        assertNotNull(framework.mComplete);
        assertTrue(framework.mRestoreProgress.isEmpty());
        assertTrue(framework.mBackupProgress.contains(100));
    }
}
