/*
 * Holds a lazily created, process-wide view of the gallery sort order and the video sort type,
 * read from two SharedPreferences files. It also tracks whether camera shots should be saved to
 * the SD card, read from a system setting. The constructor loads all three values and calls
 * register, which attaches a preference listener to the gallery file and a content observer to the
 * system setting. Changes are pushed to observers held by weak reference, so each caller must keep
 * its own strong reference. A change in the camera storage setting is reported as a synthetic
 * global sort change through fakeChanged.
 */
package com.lge.gallery.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.database.ContentObserver;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.lge.gallery.LGConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class SortingOrderManager {
    private static final String TAG = "SortingOrderManger";

    public static final String KEY_VIDEO_SORT_TYPE = "video_sort_type";

    private static final String GALLERY_PREF = "com.android.gallery3d_preferences";
    private static final String KEY_SORT_OPTION = "sort";

    public static final int VIDEO_SORT_TYPE_DATE = 0;
    public static final int VIDEO_SORT_TYPE_TITLE = 1;
    public static final int VIDEO_SORT_TYPE_SIZE = 2;
    public static final int VIDEO_SORT_TYPE_TYPE = 3;
    
    private static SortingOrderManager mManager = null;  
    private Context mContext = null;
    private SharedPreferences mPreference = null;
    private SharedPreferences mVideoPreference = null;
    private OnSharedPreferenceChangeListener mListener = null;
    /**
     * Observers that have been collected are skipped during notification but are never removed
     * from the list.
     */
    private ArrayList<WeakReference<SortingOrderObserver>> mObserverList 
            = new ArrayList<WeakReference<SortingOrderObserver>>();

    /**
     * prevSortingOrder stays -1 until the first real order change is observed.
     */
    private int currentSortingOrder = -1;
    private int prevSortingOrder = -1;
    private int mCurrentSortingVideoOrder = -1;

    static final String SYSTEM_SETTING_SAVE_CAMERA_IN_SD_CARD = "save_camera_in_sd_card";
    static final int SYSTEM_SETTING_ENABLE = 1;
    static final int SYSTEM_SETTING_DISABLE = 0;

    private boolean mSaveCameraInSdCard = false;

    /**
     * The observer is built with a Handler on the creating thread, so getInstance must first run
     * on a thread with a Looper, and onChange is delivered on that thread.
     */
    private ContentObserver mSaveCameraInSdCardObserver = new ContentObserver(new Handler()) {
        @Override
        public synchronized void onChange(boolean selfChange) {
            if (updateCameraStorageType()) {
                fakeChanged();
            }
        }
    };
    
    private SortingOrderManager(Context context) {
        // Keeping the application context means the singleton holds no reference to the activity
        // that created it.
        mContext = context.getApplicationContext();
        mPreference = mContext.getSharedPreferences(GALLERY_PREF, Context.MODE_PRIVATE);
        currentSortingOrder = mPreference.getInt(KEY_SORT_OPTION, 
                LGConfig.Constant.DEFAULT_ORDER);
        mVideoPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
        mCurrentSortingVideoOrder = getVideoOrderValue();
        updateCameraStorageType();
        register();
    }
    
    public static SortingOrderManager getInstance(Context context) {
        // This check is unsynchronized: the first caller's context initialises the singleton and
        // later contexts are ignored.
        if (mManager == null) {
            mManager = new SortingOrderManager(context);
        }
        return mManager;
    }
    
    /**
     * Returns null until getInstance has run once.
     */
    public static SortingOrderManager getInstanceIfPossible() {
        return mManager;
    }

    public void register() {
        // The mListener guard means repeated calls add only one preference listener.
        if (mPreference != null && mListener == null) {
            mListener = new OnSharedPreferenceChangeListener() {

                @Override
                public void onSharedPreferenceChanged(SharedPreferences pref,
                        String key) {
                    // Only events from the gallery preference file are handled.
                    if (pref != null && pref.equals(mPreference)) {
                        if (KEY_SORT_OPTION.equals(key)) {
                            int order = getOrderValue();
                            // Observers hear only real changes, so writing the same value again
                            // notifies nobody.
                            if (order != currentSortingOrder) {
                                Log.d(TAG, "sorting order is changed.");
                                prevSortingOrder = currentSortingOrder;
                                currentSortingOrder = order;
                                notifyChanged(SortEvent.GLOBAL, 
                                        prevSortingOrder, currentSortingOrder);
                            }
                        } else if (KEY_VIDEO_SORT_TYPE.equals(key)) {
                            // The old value is captured before reloading so that the comparison
                            // can detect the change.
                            int olderOrder = mCurrentSortingVideoOrder;
                            mCurrentSortingVideoOrder = getVideoOrderValue();
                            if (olderOrder != mCurrentSortingVideoOrder) {
                                Log.i(TAG, "Video order type is changed. : current = "
                                        + olderOrder + ", next = "
                                        + mCurrentSortingVideoOrder);
                                notifyChanged(SortEvent.VIDEO_ONLY, olderOrder, currentSortingOrder);
                            }
                        }
                    }
                }
            };
            mPreference.registerOnSharedPreferenceChangeListener(mListener);
        }
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(SYSTEM_SETTING_SAVE_CAMERA_IN_SD_CARD),
                true,
                mSaveCameraInSdCardObserver);
    }

    public void unregister() {
        // Clearing mListener lets a later register call attach the listener again.
        if (mPreference != null && mListener != null) {
            mPreference.unregisterOnSharedPreferenceChangeListener(mListener);
            mListener = null;
        }
        mContext.getContentResolver().unregisterContentObserver(mSaveCameraInSdCardObserver);
    }
    
    public int getSortingOrder() {
        return currentSortingOrder;
    }
    
    public int getSortingVideoOrder() {
        return mCurrentSortingVideoOrder;
    }
    
    private int getOrderValue() {
        return (mPreference != null) ? 
                    mPreference.getInt(KEY_SORT_OPTION, LGConfig.Constant.DEFAULT_ORDER) 
                :
                    -1;
    }
    
    private int getVideoOrderValue() {
        return (mVideoPreference != null) 
                ? mVideoPreference.getInt(KEY_VIDEO_SORT_TYPE, VIDEO_SORT_TYPE_DATE) 
                : VIDEO_SORT_TYPE_DATE;
    }
    
    public static enum SortEvent {
        GLOBAL, VIDEO_ONLY
    }

    public static interface SortingOrderObserver {
        public void sortChanged(SortEvent why, int prev, int current);
    }

    /**
     * Duplicates are allowed, and an observer registered twice receives each event twice.
     */
    public void registerObserver(SortingOrderObserver observer) {
        mObserverList.add(new WeakReference<SortingOrderObserver>(observer));
    }

    public void unregisterObserver(SortingOrderObserver observer) {
        // the list holds weak references, so match on the referenced observer
        Iterator<WeakReference<SortingOrderObserver>> iter = mObserverList.iterator();
        while (iter.hasNext()) {
            // Matching is by identity, and every entry for that observer is removed, duplicates
            // included.
            if (iter.next().get() == observer) {
                iter.remove();
            }
        }
    }

    public void clearObservers() {
        mObserverList.clear();
    }

    /**
     * Forces every observer to react by reporting a GLOBAL change whose prev differs from current:
     * a current order of 0 is reported as 1 to 0, and any other current order as 0 to current.
     */
    public void fakeChanged() {
        int current = getSortingOrder();
        int prev = current == 0 ? 1 : 0; 
        this.notifyChanged(SortEvent.GLOBAL, prev, current);
    }

    private void notifyChanged(SortEvent why, int prev, int current) {
        // This loop iterates the live list, so an observer must not register or unregister from
        // inside sortChanged.
        for (WeakReference<SortingOrderObserver> ref : mObserverList) {
            SortingOrderObserver observer = ref.get();
            if (observer != null) {
                observer.sortChanged(why, prev, current);
            }
        }
    }

    private boolean updateCameraStorageType() {

        boolean changed = false;

        // A missing setting defaults to enabled.
        int value = android.provider.Settings.System.getInt(mContext.getContentResolver(),
                SYSTEM_SETTING_SAVE_CAMERA_IN_SD_CARD, SYSTEM_SETTING_ENABLE);
        boolean isEnable = (value == SYSTEM_SETTING_ENABLE) ? true : false;

        // Returns true only when the flag flips; because the field starts false, the constructor's
        // call reports a change whenever the setting reads enabled, and that result is ignored.
        if (isEnable != mSaveCameraInSdCard) {
            Log.i(TAG, "SaveCameraInSdCard is changed.");
            changed = true;
        }
        mSaveCameraInSdCard = isEnable;
        
        return changed;
    }
    
    public boolean isSaveCameraInSdCard() {
        return mSaveCameraInSdCard;
    }
}
