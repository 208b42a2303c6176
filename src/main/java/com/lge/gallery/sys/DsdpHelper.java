/*
 * Reports whether a second-screen mode can run, and tells a listener when displays or external
 * connections change. The static block does its reflective lookups once, at class load, and sets
 * SUPPORTED. getDsdrStatus combines that flag with the chosen display, a VR property, the RTSP
 * state from WfdManager and a status property to pick one status constant. Each instance owns two
 * registrations: a DisplayManager listener that reports DSDR_STATUS_CONNECTED or
 * DSDR_STATUS_DISCONNECTED, and a broadcast receiver that maps WFD, HDMI and dock intents to
 * CONNECT_STATUS values. Both forward to the single listener set by setDsdrStatusChangeListener
 * and drop events while it is null.
 */
package com.lge.gallery.sys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.lge.systemservice.core.LGContext;
import com.lge.systemservice.core.WfdManager;

import java.lang.reflect.Method;

public class DsdpHelper {
    private static final String TAG = "DsdpHelper";
    private static final boolean DEBUG = true;

    // DSDR status
    public static final int DSDR_STATUS_UNKNOWN = -1;
    /**
     * Of these status values, getDsdrStatus returns only DISABLED, READY_TO_RUN and VISIBLE.
     * CONNECTED and DISCONNECTED come only from the display listener.
     */
    public static final int DSDR_STATUS_DISABLED = 0;
    public static final int DSDR_STATUS_NOT_READY = 1;
    public static final int DSDR_STATUS_READY_TO_RUN = 2;
    public static final int DSDR_STATUS_ACTIVATED = 3;
    public static final int DSDR_STATUS_VISIBLE = 4;
    public static final int DSDR_STATUS_CONNECTED = 5;
    public static final int DSDR_STATUS_DISCONNECTED = 6;

    public static final int DSDR_ENABLE = 1;
    public static final String KEY_DSDR_ENABLED = "Enable";
    public static final String KEY_DSDR_STATUS = "Status";

    // request code
    public static final int REQUEST_SLIDESHOW = 1;
    public static final int REQUEST_LAUNCH_INTERNAL_GUIDE = 2;

    public static final String SLIDESHOW_REPEAT_STATE = "repeat_state";
    public static final String ACTION_SHOW_INTERNAL_DSDR_GUIDE = "com.lge.gallery.app.action.SHOW_INTERNAL_DSDR_GUIDE";
    public static final String ACTION_FINISH_DSDR_SLIDE_SHOW = "com.lge.mhl.action.MIRROR_MODE";

    public static final String KEY_DSDR_HOME_GUIDE_SHOW_AGAIN = "dsdr-home-guide-show-again";

    // receiver type
    public static final int RECEIVER_TYPE_CONNECT = 1;
    /**
     * Receiver types are bit flags tested with &. Only RECEIVER_TYPE_CONNECT is tested in this
     * class.
     */
    public static final int RECEIVER_TYPE_STATUS = 2;

    // connect status
    public static final int CONNECT_STATUS_DISCONNECTED = 0;
    /**
     * Values passed to onConnectStatusChanged: MHL when an HDMI or dock broadcast reports a cable,
     * MIRACAST when the WFD state is paired.
     */
    public static final int CONNECT_STATUS_CONNECTED_MHL = 1;
    public static final int CONNECT_STATUS_CONNECTED_MIRACAST = 2;

    public static final String ACTION_HDMI_PLUGGED = "android.intent.action.HDMI_PLUGGED";
    public static final String ACTION_DOCK_EVENT = "android.intent.action.DOCK_EVENT";
    public static final String ACTION_WFD_STATE_CHANGED = "com.lge.systemservice.core.wfdmanager.WFD_STATE_CHANGED";
    public static final String KEY_EXTRA_WFD_STATE = "wfd_state";
    /**
     * A WFD_STATE_CHANGED broadcast with this wfd_state counts as a Miracast connection. Any other
     * value, including a missing extra read as 0, counts as disconnected.
     */
    public static final int WFD_STATE_WFD_PAIRED = 5;


    /**
     * False when any reflective lookup in the static block threw. getDsdrStatus, setDsdrActivated
     * and collapseStatusBar all check it first.
     */
    private static final boolean SUPPORTED;

    private static final Method METHOD_COLLAPSE;
    private static final Method METHOD_SET_DSDR_ACTIVATED;

    /**
     * Guards the display listener, so repeated registerReceivers calls add it once and
     * unregisterReceivers removes it once.
     */
    private boolean mRegisterReceiver = false;
    /**
     * Incremented once per action added to the connect filter and decremented on each broadcast
     * received. It is reset to 0 on unregister and is otherwise only logged.
     */
    private int mAvoidStickyReceiverCount = 0;

    private DisplayManager mDisplayManger;

    static {
        Method collapse = null;
        Method setDsdrActivated = null;
        boolean supported = true;

        try {
            Class<?> clazz = Class.forName("android.app.StatusBarManager");
            // the collapse method name depends on the API level
            collapse = (SdkConstant.VERSION_2 <= 16) ? clazz.getMethod("collapse")
                    : clazz.getMethod("collapsePanels");
            // setDsdrActivated is looked up only on API 18 or lower; on newer levels it stays null
            // and setDsdrActivated(Context) does nothing. If either lookup throws, SUPPORTED
            // becomes false even when collapse was already found, which also turns
            // collapseStatusBar into a no-op.
            if (SdkConstant.VERSION_2 <= 18) {
                setDsdrActivated = Display.class.getMethod("setDsdrActivated", int.class);
            }
        } catch (Exception e) {
            supported = false;
            Log.w(TAG, "fail to initialize : ", e);
        } catch (Throwable t) {
            supported = false;
            Log.w(TAG, "fail to initialize : ", t);
        }

        SUPPORTED = supported;
        METHOD_COLLAPSE = collapse;
        METHOD_SET_DSDR_ACTIVATED = setDsdrActivated;
    }

    private final Context mContext;

    private DsdrStatusChangeListener mListener;

    public DsdpHelper(Context context) {
        // Keeping the application context means the helper does not hold the caller's Activity.
        // Receivers are registered and unregistered on this same context.
        mContext = context.getApplicationContext();
        mDisplayManger = (DisplayManager) mContext
                .getSystemService(Context.DISPLAY_SERVICE);
    }

    public int getDsdrStatus() {
        return getDsdrStatus(mContext);
    }

    public interface DsdrStatusChangeListener {
        public void onDsdrStatusChanged(int dsdrStatus);

        public void onConnectStatusChanged(int connectStatus);
    }

    /**
     * receiverType is only logged; the display listener is registered whatever its value. A null
     * handler makes the callbacks run on the calling thread's looper.
     */
    public void registerReceivers(int receiverType) {
        if (!mRegisterReceiver) {
            if (DEBUG) {
                Log.i(TAG, "[registerReceivers] type : " + receiverType);
            }
            mDisplayManger.registerDisplayListener(mDisplayListener, null);
            mRegisterReceiver = true;
        }

    }

    public void unregisterReceivers(int receiverType) {
        if (mRegisterReceiver) {
            if (DEBUG) {
                Log.i(TAG, "[unregisterReceivers] type : " + receiverType);
            }
            mDisplayManger.unregisterDisplayListener(mDisplayListener);
            mRegisterReceiver = false;
        }
    }

    /**
     * Registers for WFD state, dock and HDMI broadcasts only when the RECEIVER_TYPE_CONNECT bit is
     * set. For example, a type of 3 registers and a type of 2 does not.
     */
    public void registerConnectReceiver(int receiverType) {
        // Need to avoid sticky intent
        if ((receiverType & RECEIVER_TYPE_CONNECT) != 0) {
            IntentFilter connectIntentFilter = new IntentFilter();
            connectIntentFilter.addAction(ACTION_WFD_STATE_CHANGED);
            mAvoidStickyReceiverCount++;
            connectIntentFilter.addAction(ACTION_DOCK_EVENT);
            mAvoidStickyReceiverCount++;
            connectIntentFilter.addAction(ACTION_HDMI_PLUGGED);
            mAvoidStickyReceiverCount++;
            mContext.registerReceiver(mConnectStatusReceiver,
                    connectIntentFilter);
            if (DEBUG) {
                Log.i(TAG, "[registerReceivers] RECEIVER_TYPE_CONNECT, "
                        + "mAvoidStickyReceiverCount : "
                        + mAvoidStickyReceiverCount);
            }
        }
    }

    /**
     * Must only follow a matching registerConnectReceiver, because the platform throws
     * IllegalArgumentException when unregistering a receiver that is not registered.
     */
    public void unRegisterConnectReceiver(int receiverType) {
        if ((receiverType & RECEIVER_TYPE_CONNECT) != 0) {
            mContext.unregisterReceiver(mConnectStatusReceiver);
            mAvoidStickyReceiverCount = 0;
        }
    }

    /**
     * Maps each broadcast to one onConnectStatusChanged call: WFD changes by wfd_state, and HDMI
     * and dock events by the boolean state extra. That extra defaults to false, so an event
     * without it reports disconnected. Other actions produce no callback, and with no listener the
     * broadcast is only logged.
     */
    private final BroadcastReceiver mConnectStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mAvoidStickyReceiverCount --;
            if (DEBUG) {
                Log.i(TAG, "[onReceive] mAvoidStickyReceiverCount : "
                        + mAvoidStickyReceiverCount);
            }
            if (mListener == null) {
                Log.i(TAG, "mConnectStatusReceiver listener is null.");
            } else {
                String action = intent.getAction();
                if (action.equals(ACTION_WFD_STATE_CHANGED)) {
                    int wfdEnabled = intent.getIntExtra(KEY_EXTRA_WFD_STATE, 0);

                    if (DEBUG) {
                        Log.i(TAG,
                                "wfdEnabled is : " + wfdEnabled);
                    }

                    if (wfdEnabled == WFD_STATE_WFD_PAIRED) {
                        mListener.onConnectStatusChanged(CONNECT_STATUS_CONNECTED_MIRACAST);
                    } else {
                        mListener.onConnectStatusChanged(CONNECT_STATUS_DISCONNECTED);
                    }
                } else if (action.equals(ACTION_HDMI_PLUGGED)
                        || action.equals(ACTION_DOCK_EVENT)) {
                    boolean isCableConnected = intent.getBooleanExtra("state",
                            false);

                    if (DEBUG) {
                        Log.i(TAG, "isCableConnected is : " + isCableConnected);
                    }
                    if (isCableConnected) {
                        mListener.onConnectStatusChanged(CONNECT_STATUS_CONNECTED_MHL);
                    } else {
                        mListener.onConnectStatusChanged(CONNECT_STATUS_DISCONNECTED);
                    }
                }
            }
        }
    };


    /**
     * Reports any added display as DSDR_STATUS_CONNECTED and any removed display as
     * DSDR_STATUS_DISCONNECTED, whatever its id. Display changes are only logged.
     */
    private final DisplayManager.DisplayListener mDisplayListener = new DisplayManager.DisplayListener() {

        @Override
        public void onDisplayAdded(int displayId) {
            if (DEBUG) {
                Log.d(TAG, "[onDisplayAdded] mListener : " + mListener + ", displayId  : " + displayId);
            }
            if (mListener != null) {
                mListener
                        .onDsdrStatusChanged(DSDR_STATUS_CONNECTED);
            }
        }

        @Override
        public void onDisplayChanged(int displayId) {
            Log.d(TAG, "Display #" + displayId + " changed.");
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            if (DEBUG) {
                Log.d(TAG, "[onDisplayRemoved] mListener : " + mListener + ", displayId : " + displayId);
            }
            if (mListener != null) {
                mListener
                        .onDsdrStatusChanged(DSDR_STATUS_DISCONNECTED);
            }
        }
    };

    /**
     * Replaces any previous listener. Passing null silences both the display listener and the
     * connect receiver without unregistering either.
     */
    public void setDsdrStatusChangeListener(DsdrStatusChangeListener listener) {
        if (DEBUG) {
            Log.i(TAG, "[setDsdrStatusChangeListener] listener : " + listener);
        }
        mListener = listener;
    }

    /**
     * True only when the VR plugged property is exactly "1"; null or any other value reads as not
     * plugged.
     */
    private static boolean isVRPlugged() {
        String plugged = PropertyHelper
                .getStringValue(PropertyHelper.Key.VR_PLUGGED);
        if (DEBUG) {
            Log.i(TAG, "[isVRPlugged] plugged status : " + plugged);
        }

        if ("1".equals(plugged)) {
            return true;
        }
        return false;
    }

    /**
     * Starts at DISABLED and stays there unless reflection succeeded, a target display exists (API
     * 17 and up) and no VR device is plugged. The target must also have a non-zero id; id 0 is the
     * default display, so a lone default display gives DISABLED. From there, RTSP use gives
     * VISIBLE, a status property of "start" gives VISIBLE, and "stop", null or anything else gives
     * READY_TO_RUN. Example: two displays, no RTSP session and property "stop" return 2.
     */
    public static int getDsdrStatus(Context context) {
        int status = DSDR_STATUS_DISABLED;

        Display taget = getTargetDisplay(context);
        if (SUPPORTED && taget != null && !isVRPlugged()) {
            String dsdrStatus = PropertyHelper
                    .getStringValue(PropertyHelper.Key.DSDR_STATUS);
            if (DEBUG) {
                Log.i(TAG, "[getDsdrStatus] status : " + dsdrStatus);
            }

            int displayId = taget.getDisplayId();
            if (displayId != 0) {
                if (isDlnaUsed(context)) {
                    status = DSDR_STATUS_VISIBLE;
                } else {
                    if (dsdrStatus != null && dsdrStatus.equals("stop")) {
                        status = DSDR_STATUS_READY_TO_RUN;
                    } else if (dsdrStatus != null && dsdrStatus.equals("start")) {
                        status = DSDR_STATUS_VISIBLE;
                    } else {
                        status = DSDR_STATUS_READY_TO_RUN;
                    }
                }
            }
        }
        return status;
    }

    /**
     * Asks WfdManager for the RTSP state and treats only the value 5 as in use. A missing service,
     * or any thrown error including a missing class, gives false.
     */
    private static boolean isDlnaUsed(Context context) {
        boolean dlnaUsed = false;
        try {
            LGContext lgcontext = new LGContext(context.getApplicationContext());

            WfdManager wfdManager = (WfdManager) lgcontext.getLGSystemService("wfdService");
            if(wfdManager != null){
                int rtspState = wfdManager.getRtspState();
                if(DEBUG) {
                    Log.i(TAG, "isDlnaUsed : Rtsp State = " + rtspState);
                }
                if (rtspState == 5) {
                    dlnaUsed = true;
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "fail to get rtsp status : " + t);
        }
        return dlnaUsed;
    }

    /**
     * Calls the reflected Display.setDsdrActivated with 1 on the default display. This happens
     * only on API 18 or lower and only when the lookup succeeded; failures are logged and
     * swallowed.
     */
    public static void setDsdrActivated(Context context) {
        if (SdkConstant.VERSION_2 <= 18 && SUPPORTED && METHOD_SET_DSDR_ACTIVATED != null
                && context != null) {
            try {
                WindowManager wm = (WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();

                Log.d(TAG, "call setDsdrActivated(1)");

                METHOD_SET_DSDR_ACTIVATED.invoke(display, 1);
            } catch (Throwable t) {
                Log.w(TAG, "fail to call setDsdrActivated() : " + t);
            }
        }
    }

    /**
     * Returns the second display when at least two exist, otherwise the first. Below API 17 it
     * returns null, which getDsdrStatus treats as disabled.
     */
    private static Display getTargetDisplay(Context context) {
        if (SdkConstant.VERSION_2 >= 17) {
            DisplayManager manager = (DisplayManager) context
                    .getSystemService(Context.DISPLAY_SERVICE);
            Display[] displays = manager.getDisplays(null);
            Display target = null;
            if (displays.length >= 2) {
                target = displays[1];
            } else {
                target = displays[0];
            }
            target.getDisplayId();

            return target;
        }

        return null;
    }

    /**
     * Builds a launcher home intent in a new task and hands it to
     * ActivityHelper.checkNstartActivity.
     */
    public static void startHomeActivity(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);

        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ActivityHelper.checkNstartActivity(activity, intent);
    }

    /**
     * Invokes the reflected collapse or collapsePanels method on the statusbar system service.
     * Returns true only when that call completes without throwing; it returns false when
     * unsupported, when context is null, or when the call fails.
     */
    public static boolean collapseStatusBar(Context context) {
        boolean result = false;
        if (SUPPORTED && METHOD_COLLAPSE != null && context != null) {
            try {

                Log.d(TAG, "call collapse on statusbar");

                METHOD_COLLAPSE.invoke(context.getSystemService("statusbar"));
                result = true;
            } catch (Throwable t) {
                Log.w(TAG, "fail to call collapse : " + t);
            }
        }
        return result;
    }

}
