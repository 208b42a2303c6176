/*
 * Keeps one manager per Context, keyed by the context's hashCode in a pool guarded by a shared
 * lock, and sends every hide-list query and update to the single ShowHidePrefAccessor instance.
 * getInstance creates and pools a manager the first time a key is requested, and removeInstance
 * drops a pooled entry. setForegroundContext records which key getInstanceIfPossilbe looks up, so
 * it must be called before that lookup can return anything. The hide-list methods return null,
 * return false or do nothing while the accessor is unset.
 */
package com.lge.gallery.util;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;

public class ShowHideModeManager {

    private static final String TAG = "ShowHideModeManager";
    
    /**
     * The pool is keyed by Context.hashCode(), and the initial capacity of 3 only presizes the
     * array.
     */
    private static SparseArray<ShowHideModeManager> mPool = new SparseArray<ShowHideModeManager>(3);
    /**
     * This field is static, so it is shared by every pooled manager, and each constructor call
     * reassigns it to whatever ShowHidePrefAccessor.getInstance returns.
     */
    private static ShowHidePrefAccessor mAccessor = null;
    
    private static final Object lock = new Object();
    
    /**
     * Holds the key of the context last passed to setForegroundContext, and is zero until that
     * first call.
     */
    private static int mLatestKey;
    
    private boolean mInMode;
    
    private ShowHideModeManager() {}
    
    private ShowHideModeManager(Context context) {
        mAccessor = ShowHidePrefAccessor.getInstance(context);
    }
    
    public static ShowHideModeManager getInstance(Context context) {
        synchronized (lock) {
            // Two contexts with equal hash codes share one manager.
            int key = context.hashCode();
            ShowHideModeManager manager = mPool.get(key);
            if (manager == null) {
                manager = new ShowHideModeManager(context);
                Log.i(TAG, "New showHidemanager is created. " + key);
                mPool.put(key, manager);
            }
            Log.i(TAG, "ShowHideManager returns. " + mPool.size());
            return manager;
        }
    }
    
    public static ShowHideModeManager getInstanceIfPossilbe() {
        synchronized (lock) {
            // Returns null if the foreground key was never pooled or has since been removed.
            return mPool.get(mLatestKey);
        }
    }
    
    public void setForegroundContext(Context context) {
        synchronized (lock) {
            mLatestKey = context.hashCode();
        }
    }
    
    public static void removeInstance(Context context) {
        synchronized (lock) {
            int key = context.hashCode();
            mPool.remove(key);
        }
    }
    
    @Deprecated
    public boolean isInShowHideMode() {
        return mInMode;
    }
    
    @Deprecated
    public void enterMode() {
        mInMode = true;
    }
    
    @Deprecated
    public void leaveMode() {
        mInMode = false;
    }
    
    public void saveHideList(ArrayList<String> hideList) {
        if (mAccessor != null) mAccessor.saveHideList(hideList);
    }
    
    public ArrayList<String> getHideList() {
        return (mAccessor != null) ? mAccessor.getHideList() : null;
    }
    
    public ArrayList<Integer> getHideBucketList() {
        return (mAccessor != null) ? mAccessor.getHideBucketList() : null;
    }
    
    public boolean isHiddenPath(String path) {
        return (mAccessor != null) ? mAccessor.isHiddenPath(path) : false;
    }
    
    public void updateStroage(Context context) {
        if (mAccessor != null) mAccessor.updateStorage(context);
    }
}
