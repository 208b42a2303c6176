/*
 * Applies a requested screen orientation to the app's activities as they are created, resumed,
 * paused and destroyed, but only while the manager is activated. With an Application context it
 * registers lifecycle callbacks that drive the private onCreate, onResume, onPause and onDestroy
 * handlers, and each tracked activity gets a RotationEntry in mRotationMap. requestScreenRotation
 * maps the class's SCREEN_ROTATION_* states to ActivityInfo orientations on mActivity, the most
 * recently created tracked activity. While an activity is resumed, an auto-rotate setting observer
 * and a split-mode listener re-apply or reset the orientation. setActivation and
 * setRequestRotationState must be called before an activity is created for it to be tracked with
 * that request.
 */
package com.lge.gallery.sys;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import java.util.HashMap;

public class ScreenRotationManager {

    private static final String TAG = "ScreenRotationManager";

    /**
     * Initial value of mCurrentRotationState; restoreRotation treats it as nothing to restore.
     */
    public static final int SCREEN_ROTATION_INIT = -1;

    /**
     * These are the manager's own states, turned into ActivityInfo orientations only in
     * requestScreenRotation, where any value outside 1 to 7 falls to unspecified.
     */
    public static final int SCREEN_ROTATION_UNSPECIFIED = 0;

    public static final int SCREEN_ROTATION_PORTRAIT = 1;

    public static final int SCREEN_ROTATION_LANDSCAPE = 2;

    public static final int SCREEN_ROTATION_REVERSE_PORTRAIT = 3;

    public static final int SCREEN_ROTATION_REVERSE_LANDSCAPE = 4;

    public static final int SCREEN_ROTATION_SENSOR_PORTRAIT = 5;

    public static final int SCREEN_ROTATION_SENSOR_LANDSCAPE = 6;

    public static final int SCREEN_ROTATION_FULL_SENSOR = 7;

    public static final int SCREEN_ROTATION_UNKNOWN = -2;

    /**
     * Same text literals that parseRotationState accepts.
     */
    public static final String ROTATION_STATE_PORTRAIT = "portrait";

    public static final String ROTATION_STATE_LANDSCAPE = "landscape";

    public static final String ROTATION_STATE_REVERSE_PORTRAIT = "reversePortrait";

    public static final String ROTATION_STATE_REVERSE_LANDSCAPE = "reverseLandscape";

    public static final String ROTATION_STATE_SENSOR_PORTRAIT = "sensorPortrait";

    public static final String ROTATION_STATE_SENSOR_LANDSCAPE = "sensorLandscape";

    public static final String ROTATION_STATE_FULL_SENSOR = "fullSensor";

    /**
     * The portrait range wraps past zero, covering 340 to 360 and 0 to 20; the other three ranges
     * do not wrap.
     */
    public static final int DEGREES_PORTRAIT_FROM = 340;

    public static final int DEGREES_PORTRAIT_TO = 20;

    public static final int DEGREES_REVERSE_PORTRAIT_FROM = 160;

    public static final int DEGREES_REVERSE_PORTRAIT_TO = 200;

    public static final int DEGREES_LANDSCAPE_FROM = 250;

    public static final int DEGREES_LANDSCAPE_TO = 290;

    public static final int DEGREES_REVERSE_LANDSCAPE_FROM = 70;

    public static final int DEGREES_REVERSE_LANDSCAPE_TO = 110;

    public static final int DEGREES_UNKNOWN = -1;

    public static final String EXTRA_SCREEN_ORIENTATION = "screen-orientation";

    /**
     * The initializer is always overwritten by the static block: with the platform ActivityInfo
     * field of the same name when reflection finds it, otherwise with a fixed fallback.
     */
    public static int SCREEN_ORIENTATION_REVERSE_PORTRAIT_LOCKED = 88;
    static {
        try {
            SCREEN_ORIENTATION_REVERSE_PORTRAIT_LOCKED = ActivityInfo.class
                    .getField("SCREEN_ORIENTATION_REVERSE_PORTRAIT_LOCKED").getInt(null);
        } catch (Exception e) {
            SCREEN_ORIENTATION_REVERSE_PORTRAIT_LOCKED = 9;
        }
    }

    /**
     * mDefaultRotation is the ActivityInfo orientation the activity had requested when created;
     * mRequestRotation is the validated manager state, overwritten with mCurrentRotationState on
     * pause.
     */
    private static class RotationEntry {
        int mDefaultRotation;

        int mRequestRotation;

        RotationEntry(int defaultRotation, int requestRotation) {
            this.mDefaultRotation = defaultRotation;
            this.mRequestRotation = requestRotation;
        }
    }

    /**
     * Activities whose component class name equals an entry here are never tracked or rotated.
     */
    private static final String[] sExcludeClasses = {
        "com.lge.gallery.app.PhotoCollageActivity"
    };

    private Context mContext;

    /**
     * Target of every requestScreenRotation; set by onCreate and cleared on any activity's
     * destroy.
     */
    private Activity mActivity;

    /**
     * Checked by every lifecycle handler except onDestroy and by the split and setting callbacks;
     * false until setActivation(true).
     */
    private boolean mActivated;

    private int mCurrentRotationState;

    /**
     * Request used for activities created after it is set; onCreate validates a copy and never
     * changes this field.
     */
    private int mRequestRotationState;

    /**
     * Keyed by activity instance; entries are added in onCreate and removed in onDestroy.
     */
    private final HashMap<Activity, RotationEntry> mRotationMap = new HashMap<Activity, RotationEntry>();

    private ContentObserver mRotationSettingChangeObserver;

    private RotationSettingListener mRotationSettingListener;

    private ZdiSplitWindowManagerAdapter mSplitWindowManager;

    public ScreenRotationManager(Context context) {
        mContext = context;
        mActivity = null;
        mActivated = false;
        mCurrentRotationState = SCREEN_ROTATION_INIT;
        mRequestRotationState = SCREEN_ROTATION_UNSPECIFIED;

        // Always constructed, so onResume and onPause call it without null checks.
        mSplitWindowManager = new ZdiSplitWindowManagerAdapter(context);
        // Lifecycle tracking happens only for an Application context; otherwise the private
        // handlers are never called.
        if (mContext instanceof Application) {
            Application app = (Application) mContext;
            Application.ActivityLifecycleCallbacks callbacks = createActivityLifecycleCallbacks(app);
            app.registerActivityLifecycleCallbacks(callbacks);
        }
    }

    private void onCreate(Activity activity) {
        onCreate(activity, mRequestRotationState);
    }

    /**
     * Records the activity's declared orientation and the validated request, then makes this
     * activity the target and re-applies the state when auto-rotate is on.
     */
    private void onCreate(Activity activity, int requestRotation) {
        if (!mActivated) {
            return;
        }

        String clsName = activity.getComponentName().getClassName();
        for (String exclude: sExcludeClasses) {
            // excluded activities keep their own orientation handling
            if (exclude.equals(clsName)) {
                return;
            }
        }

        // Read before any request is made, so the entry keeps the orientation the activity
        // declared itself.
        int appDefaultRotation = activity.getRequestedOrientation();

        // For an activity declared landscape, a portrait request becomes
        // SCREEN_ROTATION_LANDSCAPE.
        requestRotation = validateRotationState(activity, requestRotation);

        RotationEntry rotationEntry = new RotationEntry(appDefaultRotation, requestRotation);
        mRotationMap.put(activity, rotationEntry);

        requestScreenRotation(requestRotation);

        rotationEntry = mRotationMap.get(activity);
        if (rotationEntry != null) {
            mCurrentRotationState = rotationEntry.mRequestRotation;
            mActivity = activity;

            // Re-applies only while auto-rotate is on; with it off, onResume does the restore.
            if (!isRotationSettingOff()) {
                restoreRotation();
            }
        }
    }

    /**
     * Registers a fresh observer on every resume, re-applies the current state when auto-rotate is
     * off, and replaces the split-mode listener.
     */
    private void onResume(Activity activity) {
        if (mActivated) {
            registerRotationSettingChangeObserver();
            if (isRotationSettingOff()) {
                restoreRotation();
            }
            mSplitWindowManager.setSplitModeChangedListener(createSplitModeChangedListener());
        }
    }

    private void onPause(Activity activity) {
        if (mActivated) {
            // Only activities with an entry, meaning not excluded and created while activated,
            // save state and release the observer and split listener.
            RotationEntry rotationEntry = mRotationMap.get(activity);
            if (rotationEntry != null) {
                rotationEntry.mRequestRotation = mCurrentRotationState;
                unregisterRotationSettingChangeObserver();
                mSplitWindowManager.setSplitModeChangedListener(null);
            }
        }
    }

    /**
     * Runs even when deactivated, so entries do not outlive their activity; mActivity is cleared
     * whichever activity is destroyed, stopping requests until the next tracked onCreate.
     */
    private void onDestroy(Activity activity) {
        mRotationMap.remove(activity);
        mActivity = null;
    }

    /**
     * With auto-rotate off, split preparation drops back to the activity's default orientation.
     */
    public void onSplitModePrepared() {
        if (mActivated && isRotationSettingOff()) {
            resetRotationToDefault();
        }
    }

    /**
     * Re-applies the current state when split mode is canceled, again only with auto-rotate off.
     */
    public void onSplitModeCanceled() {
        if (mActivated && isRotationSettingOff()) {
            requestScreenRotation(mCurrentRotationState);
        }
    }

    private void restoreRotation() {
        if (mCurrentRotationState != SCREEN_ROTATION_INIT) {
            requestScreenRotation(mCurrentRotationState);
        }
    }

    /**
     * Uses the default recorded for mActivity; with no entry, such as after a destroy cleared
     * mActivity, it requests unspecified, which requestScreenRotation ignores for a null activity.
     */
    private void resetRotationToDefault() {
        RotationEntry rotationEntry = mRotationMap.get(mActivity);
        if (rotationEntry == null) {
            requestScreenRotation(SCREEN_ROTATION_UNSPECIFIED);
        } else {
            requestScreenRotation(rotationEntry.mDefaultRotation);
        }
    }

    public void setRotationSettingListener(RotationSettingListener listener) {
        mRotationSettingListener = listener;
    }

    private void registerRotationSettingChangeObserver() {
        // Handler() binds to the calling thread's looper, so onChange runs on the thread that
        // called onResume; turning auto-rotate off re-applies the current state, turning it on
        // resets to the default, and the listener then gets the new off flag.
        mRotationSettingChangeObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                if (mActivated) {
                    boolean turnOff = isRotationSettingOff(mContext);
                    if (turnOff) {
                        requestScreenRotation(mCurrentRotationState);
                    } else {
                        resetRotationToDefault();
                    }
                    if (mRotationSettingListener != null) {
                        mRotationSettingListener.onChange(turnOff);
                    }
                }
            }
        };
        // Watches the auto-rotate setting URI, descendants included.
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true,
                mRotationSettingChangeObserver);
    }

    private void unregisterRotationSettingChangeObserver() {
        // Called on pause so the observer registered on resume stops receiving changes.
        mContext.getContentResolver().unregisterContentObserver(mRotationSettingChangeObserver);
        mRotationSettingChangeObserver = null;
    }

    public boolean isRotationSettingOff() {
        return isRotationSettingOff(mContext);
    }

    /**
     * A null context or a missing setting counts as off: the value defaults to 0 and only a
     * nonzero setting means on.
     */
    public static boolean isRotationSettingOff(Context context) {
        boolean turnOff = true;
        if (context != null) {
            int rotationSetting = 0;
            try {
                rotationSetting = Settings.System.getInt(context.getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION);
            } catch (Settings.SettingNotFoundException e) {
            }
            turnOff = (rotationSetting == 0);
        }
        return turnOff;
    }

    /**
     * Does nothing when mActivity is null; the default branch also takes SCREEN_ROTATION_INIT,
     * SCREEN_ROTATION_UNKNOWN and any other value.
     */
    private void requestScreenRotation(int rotationState) {
        if (mActivity != null) {
            switch (rotationState) {
            case SCREEN_ROTATION_PORTRAIT:
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;

            case SCREEN_ROTATION_REVERSE_PORTRAIT:
                // Uses the value resolved in the static block instead of an ActivityInfo constant.
                mActivity.setRequestedOrientation(SCREEN_ORIENTATION_REVERSE_PORTRAIT_LOCKED);
                break;

            case SCREEN_ROTATION_LANDSCAPE:
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;

            case SCREEN_ROTATION_REVERSE_LANDSCAPE:
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;

            case SCREEN_ROTATION_SENSOR_PORTRAIT:
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;

            case SCREEN_ROTATION_SENSOR_LANDSCAPE:
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;

            case SCREEN_ROTATION_FULL_SENSOR:
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                break;

            case SCREEN_ROTATION_UNSPECIFIED:
            default:
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            }
        }
    }

    /**
     * Takes effect for activities created afterwards; nothing is re-applied now.
     */
    public void setRequestRotationState(int rotationState) {
        mRequestRotationState = rotationState;
    }

    public void setRequestRotationState(String rotState) {
        int rotationState = parseRotationState(rotState);
        setRequestRotationState(rotationState);
    }

    /**
     * Only flips the gate; activities created while it was false are not tracked later.
     */
    public void setActivation(boolean activate) {
        mActivated = activate;
    }

    public boolean isActivated() {
        return mActivated;
    }

    /**
     * Matches exact, case-sensitive text, and the degree strings 0, 270, 180 and 90 map to
     * portrait, landscape, reverse portrait and reverse landscape; "270" gives
     * SCREEN_ROTATION_LANDSCAPE, while "Landscape", "45" or null give SCREEN_ROTATION_UNSPECIFIED,
     * since equals is called on the literal.
     */
    public static int parseRotationState(String rotState) {
        int rotationState = ScreenRotationManager.SCREEN_ROTATION_UNSPECIFIED;
        if ("portrait".equals(rotState) || "0".equals(rotState)) {
            rotationState = ScreenRotationManager.SCREEN_ROTATION_PORTRAIT;

        } else if ("landscape".equals(rotState) || "270".equals(rotState)) {
            rotationState = ScreenRotationManager.SCREEN_ROTATION_LANDSCAPE;

        } else if ("reversePortrait".equals(rotState) || "180".equals(rotState)) {
            rotationState = ScreenRotationManager.SCREEN_ROTATION_REVERSE_PORTRAIT;

        } else if ("reverseLandscape".equals(rotState) || "90".equals(rotState)) {
            rotationState = ScreenRotationManager.SCREEN_ROTATION_REVERSE_LANDSCAPE;

        } else if ("sensorPortrait".equals(rotState)) {
            rotationState = ScreenRotationManager.SCREEN_ROTATION_SENSOR_PORTRAIT;

        } else if ("sensorLandscape".equals(rotState)) {
            rotationState = ScreenRotationManager.SCREEN_ROTATION_SENSOR_LANDSCAPE;

        } else if ("fullSensor".equals(rotState)) {
            rotationState = ScreenRotationManager.SCREEN_ROTATION_FULL_SENSOR;
        }
        return rotationState;
    }

    // rotation is a display rotation index (0..3); shifted by one quarter when it does not match the orientation
    public static int convertRotation(int rotationState, boolean isPortrait) {
        // Portrait with 1 gives 2 and with 3 wraps to (3 + 1) % 4 = 0; landscape with 0 gives 1;
        // portrait with 0 or 2, landscape with 1 or 3, and indexes outside 0 to 3 come back
        // unchanged.
        if ((isPortrait && (rotationState == 1 || rotationState == 3))
                || (!isPortrait && (rotationState == 0 || rotationState == 2))) {
            rotationState = (rotationState + 1) % 4;
        }
        return rotationState;
    }

    /**
     * Only created, resumed, paused and destroyed are forwarded; the other callbacks are empty and
     * app is not used.
     */
    private Application.ActivityLifecycleCallbacks createActivityLifecycleCallbacks(Application app) {
        return new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                onCreate(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                onPause(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                onDestroy(activity);
            }
        };
    }

    /**
     * Keeps the request only if it is in the family the activity declared, else substitutes the
     * state matching that declaration: declared SENSOR_PORTRAIT with a LANDSCAPE request gives
     * SCREEN_ROTATION_SENSOR_PORTRAIT, while REVERSE_PORTRAIT stays. Other declared orientations,
     * such as unspecified, pass the request through unchanged.
     */
    private int validateRotationState(Activity activity, int rotationState) {
        switch (activity.getRequestedOrientation()) {
        case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            if (rotationState != SCREEN_ROTATION_PORTRAIT
                    && rotationState != SCREEN_ROTATION_REVERSE_PORTRAIT
                    && rotationState != SCREEN_ROTATION_SENSOR_PORTRAIT) {
                rotationState = SCREEN_ROTATION_PORTRAIT;
            }
            break;

        case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            if (rotationState != SCREEN_ROTATION_PORTRAIT
                    && rotationState != SCREEN_ROTATION_REVERSE_PORTRAIT
                    && rotationState != SCREEN_ROTATION_SENSOR_PORTRAIT) {
                rotationState = SCREEN_ROTATION_REVERSE_PORTRAIT;
            }
            break;

        case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            if (rotationState != SCREEN_ROTATION_LANDSCAPE
                    && rotationState != SCREEN_ROTATION_REVERSE_LANDSCAPE
                    && rotationState != SCREEN_ROTATION_SENSOR_LANDSCAPE) {
                rotationState = SCREEN_ROTATION_LANDSCAPE;
            }
            break;

        case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            if (rotationState != SCREEN_ROTATION_LANDSCAPE
                    && rotationState != SCREEN_ROTATION_REVERSE_LANDSCAPE
                    && rotationState != SCREEN_ROTATION_SENSOR_LANDSCAPE) {
                rotationState = SCREEN_ROTATION_REVERSE_LANDSCAPE;
            }
            break;

        case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            if (rotationState != SCREEN_ROTATION_PORTRAIT
                    && rotationState != SCREEN_ROTATION_REVERSE_PORTRAIT
                    && rotationState != SCREEN_ROTATION_SENSOR_PORTRAIT) {
                rotationState = SCREEN_ROTATION_SENSOR_PORTRAIT;
            }
            break;

        case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            if (rotationState != SCREEN_ROTATION_LANDSCAPE
                    && rotationState != SCREEN_ROTATION_REVERSE_LANDSCAPE
                    && rotationState != SCREEN_ROTATION_SENSOR_LANDSCAPE) {
                rotationState = SCREEN_ROTATION_SENSOR_LANDSCAPE;
            }
            break;
        }
        return rotationState;
    }

    /**
     * Forwards both split events to the public handlers, which check activation and the
     * auto-rotate setting themselves.
     */
    private ZdiSplitWindowManagerAdapter.OnSplitModeChangedListener createSplitModeChangedListener() {
        return new ZdiSplitWindowManagerAdapter.OnSplitModeChangedListener() {
            @Override
            public void onSplitModePrepared() {
                ScreenRotationManager.this.onSplitModePrepared();
            }

            @Override
            public void onSplitModeCanceled() {
                ScreenRotationManager.this.onSplitModeCanceled();
            }
        };
    }

    /**
     * Receives true when auto-rotate has just been turned off and false when turned on, only while
     * the manager is activated.
     */
    public interface RotationSettingListener {
        void onChange(boolean off);
    }
}
