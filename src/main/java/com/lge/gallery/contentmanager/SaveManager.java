/*
 * Runs the inherited copy flow as a "save as" operation. It shows saving titles and done messages,
 * and skips rollback. For each source it picks a destination "SavedImage_<name>(n)<.ext>" in the
 * target folder that does not exist yet. Name selection probes the disk with File.exists.
 */
package com.lge.gallery.contentmanager;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import com.lge.gallery.R;

import java.io.File;

public class SaveManager extends CopyManager {
    private static final String TAG = "SaveManager";
    
    public SaveManager(Activity a, UiStateAdapter ua, DataStateAdapter da,
            FileOperationCompleteListener completeListener) {
        super(a, ua, da, completeListener);
    }
    
    @Override
    protected boolean rollBackSilently(String[] fromPathList, String[] toPathList) {
        return true;
    }
    
    @Override
    protected WorkerWithDialog.JobInformation createJobInfomation(int numOfJob) {
        WorkerWithDialog.JobInformation jobInfo = new WorkerWithDialog.JobInformation();
        jobInfo.title = resource.getString(R.string.sp_saving_progress_title_SHORT);
        // With no custom done message set, the default saved text is used for both the single-item
        // and multi-item cases.
        if(jobDoneMessage == null){
            jobInfo.multiDoneMessage = resource.getString(R.string.sp_saved_NORMAL);
            jobInfo.singleDoneMessage = resource.getString(R.string.sp_saved_NORMAL);
        } else {
            jobInfo.multiDoneMessage = jobDoneMessage;
            jobInfo.singleDoneMessage = jobDoneMessage;
        }
        return jobInfo;
    }
    
    @Override
    protected String getTargetFileName(String targetPath, String destFolderPath) {
        // Probes sequence numbers 0 to 99, where 0 means no suffix, and returns the first path
        // with no existing file. If all are taken, seq ends at 101 and the suffix becomes 101 plus
        // uptime in ms, e.g. 5000 gives "(5101)"; that path is not checked.
        int seq = 0;
        boolean flag = false;
        String res = getTargetFileName(targetPath, destFolderPath, seq++);
        while (seq <= 100) {
            File file = new File(res);
            if(!file.exists()) {
                flag = true;
                break;
            }
            res = getTargetFileName(targetPath, destFolderPath, seq);
            seq++;
        }
        if (!flag) {
            Log.w(TAG, "save image as : too many duplicated files");
            res = getTargetFileName(targetPath, destFolderPath, seq + SystemClock.uptimeMillis());
        }
        Log.i(TAG, "save image as " + res);
        return res;
    }
    
    /**
     * Builds "<dest>/SavedImage_<name>(seq)<.ext>", with no parentheses when seq is 0. For
     * example, source "/a/IMG_Burst01.jpg" with seq 2 gives "<dest>/SavedImage_IMG_01(2).jpg",
     * because "_Burst" and "_Continuous" collapse to "_".
     */
    private String getTargetFileName(String targetPath, String destFolderPath, long seq) {
        StringBuilder sb = new StringBuilder(destFolderPath)
        .append(StringUtil.PATH_SEPERATER)
        .append("SavedImage_");
        String fileName = StringUtil.pickFileName(targetPath);
        if (fileName != null) {
            sb.append(fileName.replace("_Burst", "_").replace("_Continuous", "_"));
        }
        sb.append(seq > 0 ? "(" + String.valueOf(seq) + ")" : "")
        .append(StringUtil.pickEXTName(targetPath));
        return sb.toString();
    }

}
