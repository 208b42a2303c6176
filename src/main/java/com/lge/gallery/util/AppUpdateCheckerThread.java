/*
 * Background thread that, when run, asks an external service component to check for updates to the
 * hosting activity's package. The activity state and the cancel flag are checked once at the start
 * of run, so a cancel requested after that point does not stop the service start.
 */
package com.lge.gallery.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

public class AppUpdateCheckerThread extends Thread {
    private static final String TAG = "AppUpdateCheckerThread";
    private Activity mActivity;
    private boolean mIsCanceled;

    public AppUpdateCheckerThread(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void run() {
        // A destroyed activity or an earlier requestCancel skips the request and only logs.
        if (!mActivity.isDestroyed() && !mIsCanceled) {
            Log.i(TAG, "Checking App updates is started.");
            Intent intent = new Intent();
            intent.setAction("com.lge.appbox.commonservice.update");
            ComponentName cName =
                    new ComponentName("com.lge.appbox.client",
                            "com.lge.appbox.service.AppBoxCommonService");
            intent.setComponent(cName);
            intent.putExtra("packagename", mActivity.getPackageName());
            intent.putExtra("type", "update");
            intent.putExtra("entry", "onPostResume");
            mActivity.startService(intent);
        } else {
            Log.i(TAG, "Checking App updates is canceled.");
        }
    }

    public void requestCancel() {
        mIsCanceled = true;
    }
}
