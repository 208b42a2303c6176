/*
 * Caching listener that ignores start and progress callbacks and, whenever loading finishes, asks
 * the ActivityManager to kill background processes of the package named by GALLERY_PKG_NAME.
 */
package com.lge.gallery.data.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class KillMySelfCachingListener implements CachingListener {

    private static final String TAG = "KillMySelfCachingListener";
    private static final String GALLERY_PKG_NAME = "com.android.gallery3d";

    private ActivityManager mActivityManager;

    public KillMySelfCachingListener(Context context) {
        mActivityManager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
    }

    @Override
    public void onLoadingStarted() {
    }

    @Override
    public void onProgressUpdated() {
    }

    @Override
    public void onLoadingFinished(boolean isChanged) {
        killGalleryProcess();
    }

    /**
     * The method is looked up by reflection on the ActivityManager's runtime class each time. The
     * listed lookup and invocation failures are logged and swallowed, so the finish callback
     * returns without rethrowing them.
     */
    private void killGalleryProcess() {
        Log.d(TAG, "Try to finish Gallery in background.");
        try {
            Method method = mActivityManager.getClass()
                    .getMethod("killBackgroundProcesses", String.class);
            method.invoke(mActivityManager, GALLERY_PKG_NAME);
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "No method.");
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Failed to handle event.");
        } catch (IllegalAccessException e) {
            Log.w(TAG, "Failed to handle event.");
        } catch (InvocationTargetException e) {
            Log.w(TAG, "Failed to handle event.");
        }
    }
}
