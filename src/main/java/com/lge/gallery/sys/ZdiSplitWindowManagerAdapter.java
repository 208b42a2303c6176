/*
 * Wraps a split-window manager class that may be missing at runtime, and reaches it only through
 * reflection so the app still loads without it. A static check sets ENABLED once, and the
 * constructor then builds the manager from a Context. isSplitMode and both listener setters return
 * early or report false if either step failed. Listener registration builds a dynamic proxy for
 * the manager's nested listener interface, passes it to the manager's setter, and routes the
 * proxy's calls to the app callback stored here. Method lookups are cached in static fields shared
 * by all instances, while proxies and callbacks belong to each instance.
 */
package com.lge.gallery.sys;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class ZdiSplitWindowManagerAdapter {
    private static final String TAG = "ZdiSplitWindowManagerAdapter";

    /**
     * Loaded with Class.forName. The listener and method names below are matched against the
     * loaded class by exact string, so they must follow that class's API.
     */
    private static final String CLS_NAME = "com.lge.zdi.splitwindow.ZdiSplitWindowManager";
    private static final String CHANGE_LISTENER_NAME = "OnSplitModeChangedListener";
    private static final String MTD_NAME_SET_SPLIT_LISTENER = "setSplitModeChangedListener";
    private static final String MTD_NAME_IS_SPLIT = "isSplitView";
    private static final String MTD_NAME_ON_SPLITMODE_PREPARED = "onSplitModePrepared";
    private static final String MTD_NAME_ON_SPLITMODE_CANCELED = "onSplitModeCanceled";

    private static final String SCREEN_INFO_CHANGED_LISTENER_NAME = "OnScreenInfoChangedListener";
    private static final String MTD_NAME_SET_CHNAGED_LISTENER = "setScreenInfoChangedListener";
    private static final String MTD_NAME_ON_SCREEN_INFO_CHANGED = "onScreenInfoChanged";

    /**
     * Strings passed to OnScreenInfoChangedListener.onScreenInfoChanged. They come from
     * Enum.name() of the manager's event argument, so they match only when its constants have the
     * same spelling.
     */
    public static final String SCREEN_CHANGED_EVENT_ORIENTATION_CHANGED = "EVENT_ORIENTATION_CHANGED";
    public static final String SCREEN_CHANGED_EVENT_STATE_CHANGED = "EVENT_STATE_CHANGED";
    public static final String SCREEN_CHANGED_EVENT_SIZE_CHANGED = "EVENT_SIZE_CHANGED";
    public static final String SCREEN_CHANGED_EVENT_SCREEN_SWITCHED = "EVENT_SCREEN_SWITCHED";
    public static final String SCREEN_CHANGED_EVENT_FULL_TO_SPLIT_VIEW = "EVENT_FULL_TO_SPLIT_VIEW";
    public static final String SCREEN_CHANGED_EVENT_SPLIT_TO_FULL_VIEW = "EVENT_SPLIT_TO_FULL_VIEW";

    /**
     * True only if the manager class could be loaded when this class was initialized, and it does
     * not change afterwards.
     */
    public static final boolean ENABLED;

    /**
     * Reflected methods are cached on the first successful lookup and reused by every instance.
     * Null means the method has not been looked up yet or the lookup failed, so the next call
     * looks it up again.
     */
    private static Method sMethodSetSplitModeChangedListener;
    private static Method sMethodSetScreenInfoChangedListener;
    private static Method sMethodIsSplitView;

    /**
     * Proxies implementing the manager's nested listener interfaces. Each is created lazily, once
     * per adapter, and reused on later registrations.
     */
    private Object mOnSplitChangedListener;
    private Object mProxyOnScreenInfoChangedListener;
    /**
     * Stays null if ENABLED is false, the context was null, or the constructor threw.
     */
    private Object mSplitManager;
    private Context mContext;

    static {
        boolean available;
        try {
            Class.forName(CLS_NAME);
            available = true;
        } catch (Exception e) {
            available = false;
        }

        ENABLED = available;
    }

    public interface OnSplitModeChangedListener {
        public void onSplitModePrepared();

        public void onSplitModeCanceled();
    }

    private OnSplitModeChangedListener mOnModeChangedListener;

    /**
     * Receives every call made on the split-mode proxy and dispatches it by method name. Calls
     * that arrive while no app callback is stored are dropped, and every call returns null.
     */
    private class ProxyOnSplitModeChangedListener implements
            InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            if (mOnModeChangedListener != null) {
                String methodName = method.getName();

                if (MTD_NAME_ON_SPLITMODE_PREPARED.equals(methodName)) {
                    mOnModeChangedListener.onSplitModePrepared();
                    // Only the prepared event also sends the log through sendMlt, which depends on
                    // mContext set by the constructor.
                    sendMlt();
                } else if (MTD_NAME_ON_SPLITMODE_CANCELED.equals(methodName)) {
                    mOnModeChangedListener.onSplitModeCanceled();
                }
            }
            return null;
        }
    }

    public interface OnScreenInfoChangedListener {
        public void onScreenInfoChanged(String event);
    }

    private OnScreenInfoChangedListener mOnScreenInfoChangedListener;

    /**
     * Turns the manager's screen-info callback into a String event for the app callback.
     */
    private class ProxyOnScreenInfoChangedListener implements
            InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            if (mOnScreenInfoChangedListener != null) {
                String methodName = method.getName();
                if (MTD_NAME_ON_SCREEN_INFO_CHANGED.equals(methodName)) {
                    // The event is forwarded only when at least two arguments arrive and the first
                    // is an enum constant. Its name(), for example EVENT_SIZE_CHANGED, becomes the
                    // string passed on, and any other argument shape is ignored.
                    if (args != null && args.length > 1) {
                        if (args[0].getClass().isEnum()) {
                            String event = ((Enum<?>) args[0]).name();
                            mOnScreenInfoChangedListener.onScreenInfoChanged(event);
                        }
                    }
                }
            }

            return null;
        }

    }

    /**
     * Builds the manager through its public (Context) constructor. mContext is stored whenever
     * ENABLED is true and the context is non-null, even if construction failed, so sendMlt can
     * still run without a manager.
     */
    public ZdiSplitWindowManagerAdapter(Context context) {
        if (ENABLED && context != null) {
            try {
                Class<?> classServiceName = Class.forName(CLS_NAME);
                Constructor<?> ctorServiceName = classServiceName
                        .getConstructor(Context.class);
                mSplitManager = ctorServiceName.newInstance(context);
            } catch (Exception e) {
                Log.w(TAG, "No split classes are exist.");
            }
            mContext = context;
        }
    }

    public boolean isSplitMode() {
        if (!ENABLED || mSplitManager == null)
            return false;

        // The no-argument isSplitView method is resolved once. If it is missing, the call reports
        // false and the lookup is tried again next time.
        if (sMethodIsSplitView == null) {
            Class<?> cls = mSplitManager.getClass();
            try {
                sMethodIsSplitView = cls.getMethod(MTD_NAME_IS_SPLIT,
                        (Class<?>[]) null);
            } catch (Exception e) {
                Log.w(TAG, "No split method : isSplitMode()");
                return false;
            }
        }

        boolean isSplitMode = false;
        try {
            // Any invocation failure is caught and reported as not split, including a null result
            // that throws when unboxed to boolean.
            isSplitMode = (Boolean) sMethodIsSplitView.invoke(mSplitManager,
                    (Object[]) null);
        } catch (Exception e) {
            Log.w(TAG, "Failed to invoke split method.", e);
        }

        return isSplitMode;
    }

    public void setSplitModeChangedListener(
            OnSplitModeChangedListener onModeChangedListener) {
        if (!ENABLED || mSplitManager == null)
            return;

        // The proxy is created with the nested interface's own class loader. If the nested class
        // is not found, no proxy exists and the registration below is skipped.
        if (mOnSplitChangedListener == null) {
            Class<?> listenerClz = ReflectionHelper.getInnerClasses(
                    mSplitManager.getClass(), CHANGE_LISTENER_NAME);
            if (listenerClz != null) {
                mOnSplitChangedListener = Proxy.newProxyInstance(
                        listenerClz.getClassLoader(),
                        new Class<?>[] { listenerClz },
                        new ProxyOnSplitModeChangedListener());
            }
        }

        if (sMethodSetSplitModeChangedListener == null) {
            sMethodSetSplitModeChangedListener = ReflectionHelper.findMethod(
                    mSplitManager.getClass(), MTD_NAME_SET_SPLIT_LISTENER);
        }

        // The app callback is stored only when both a proxy and a setter exist. It is stored even
        // if the invoke throws, and in that case the manager has no proxy to call back.
        if (mOnSplitChangedListener != null && sMethodSetSplitModeChangedListener != null) {
            try {
                sMethodSetSplitModeChangedListener.invoke(mSplitManager,
                        mOnSplitChangedListener);
            } catch (Exception e) {
                Log.w(TAG, "Cannot set SplitModeChangedListener.");
            }
            mOnModeChangedListener = onModeChangedListener;
        }
    }

    /**
     * Does nothing unless the constructor stored a ContextWrapper, such as an Activity.
     */
    public void sendMlt() {
        if (mContext instanceof ContextWrapper) {
            MltHelper.sendMltLog((ContextWrapper) mContext,
                    MltHelper.Feature.SINGLE_OPERATIONS,
                    "In_Dual_Window_Mode");
        }
    }

    public void setScreenInfoChangedListener(
            OnScreenInfoChangedListener onScreenInfoChangedListener) {
        if (!ENABLED || mSplitManager == null)
            return;

        // Follows the same steps as setSplitModeChangedListener: create the proxy lazily, cache
        // the setter, then store the callback only when both exist.
        if (mProxyOnScreenInfoChangedListener == null) {
            Class<?> listenerClz = ReflectionHelper.getInnerClasses(
                    mSplitManager.getClass(), SCREEN_INFO_CHANGED_LISTENER_NAME);
            if (listenerClz != null) {
                mProxyOnScreenInfoChangedListener = Proxy.newProxyInstance(
                        listenerClz.getClassLoader(),
                        new Class<?>[] { listenerClz },
                        new ProxyOnScreenInfoChangedListener());
            }
        }

        if (sMethodSetScreenInfoChangedListener == null) {
            sMethodSetScreenInfoChangedListener = ReflectionHelper.findMethod(
                    mSplitManager.getClass(), MTD_NAME_SET_CHNAGED_LISTENER);

        }

        if (mProxyOnScreenInfoChangedListener != null
                && sMethodSetScreenInfoChangedListener != null) {
            try {
                sMethodSetScreenInfoChangedListener.invoke(mSplitManager,
                        mProxyOnScreenInfoChangedListener);
            } catch (Exception e) {
                Log.w(TAG, "Cannot set ScreenInfoChangedListener.");
            }
            mOnScreenInfoChangedListener = onScreenInfoChangedListener;
        }
    }
}
