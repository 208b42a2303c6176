/*
 * Binds to a remote font service by explicit component, keeps its interface proxy and forwards
 * calls to it. connect() starts the bind and queues FONT_SERVER_TIMEOUT on the caller's handler
 * after 5000 ms. onServiceConnected() stores the proxy, posts FONT_SERVER_CONNECTED and removes
 * the pending timeouts. Each forwarding method returns 0, null or nothing when there is no proxy,
 * and logs instead of throwing when the remote call fails.
 */
package com.lge.gallery.ui.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.hy.system.fontserver.IFontServerRemoteService;

class GalleryFontServerConnection implements ServiceConnection {

    private static final String FONT_SERVER_PACKAGE = "com.hy.system.fontserver";
    private static final String SYSTEM_FONTSERVER_BIND_ACTION =
        "android.intent.action.SYSTEM_FONTSERVER_BIND_ACTION";
    private static final String TAG = "HyFontServerConnection";

    /**
     * Appended to FONT_SERVER_PACKAGE to form the service's full class name for setClassName.
     */
    private static final String FONT_SERVER_CLASS = ".FontServer";
    public static final int FONT_SERVER_CONNECTED = 1010;
    public static final int FONT_SERVER_TIMEOUT = 1011;

    /**
     * Null until onServiceConnected, and null again after onServiceDisconnected or disconnect();
     * the forwarding methods treat null as not connected.
     */
    private IFontServerRemoteService mService = null;

    private final Context mContext;

    private final Handler mHandler;

    GalleryFontServerConnection(Context context, Handler hanlder) {
        // The same application context is used for bindService and unbindService, which must
        // match, and no Activity reference is kept.
        mContext = context.getApplicationContext();
        mHandler = hanlder;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d(TAG, "FontServer onServiceConnected.");
        // The proxy is stored before the message is posted, so calls the handler makes into this
        // object already reach the service.
        mService = IFontServerRemoteService.Stub.asInterface(service);
        if (mHandler != null) {
            mHandler.sendEmptyMessage(FONT_SERVER_CONNECTED);
            // removeMessages drops every pending timeout with this code, including ones queued by
            // repeated connect() calls.
            mHandler.removeMessages(FONT_SERVER_TIMEOUT);

        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d(TAG, "FontServer onServiceDisconnected.");
        // Only the proxy is dropped; the binding stays, and the platform may call
        // onServiceConnected again when the service restarts, which posts another
        // FONT_SERVER_CONNECTED.
        mService = null;
    }

    /**
     * Unbinds only when a proxy is held; the local copy lets the field be cleared first.
     */
    public void disconnect() {
        Log.d(TAG, "FontServer disconnect");

        IFontServerRemoteService service = mService;
        mService = null;

        if (service != null) {
            mContext.unbindService(this);
        }
    }

    /**
     * Binding is skipped when a proxy exists, but the timeout is scheduled on every call.
     */
    public void connect() {
        if (mService == null) {
            Intent intent = new Intent(SYSTEM_FONTSERVER_BIND_ACTION);
            intent.setClassName(FONT_SERVER_PACKAGE,
                    FONT_SERVER_PACKAGE + FONT_SERVER_CLASS);
            // A false result only skips the log; the timeout is still queued.
            if (mContext.bindService(intent,
                    this, Context.BIND_AUTO_CREATE)) {
                Log.d(TAG, "FontServer Connecting..");
            }
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(FONT_SERVER_TIMEOUT, 5000);
        }
    }

    // IFontServerRemoteService interface.
    public void updateFontServer() {
        // Reading the field once means a disconnect between the null check and the call can't
        // cause a NullPointerException; every method below does the same.
        IFontServerRemoteService service = mService;
        if (service != null) {
            try {
                service.updateFontServer();
            } catch (Throwable e) {
                Log.w(TAG, "fail to call updateFontServer : ", e);
            }
        }
    }

    public void selectDefaultTypeface(int index) {
        IFontServerRemoteService service = mService;
        if (service != null) {
            try {
                service.selectDefaultTypeface(index);
            } catch (Throwable e) {
                Log.w(TAG, "fail to call selectDefaultTypeface : ", e);
            }
        }
    }

    /**
     * Returns 0 when disconnected or on failure, which callers can't tell from a real index 0.
     */
    public int getDefaultTypefaceIndex() {
        IFontServerRemoteService service = mService;
        if (service != null) {
            try {
                return service.getDefaultTypefaceIndex();
            } catch (Throwable e) {
                Log.w(TAG, "fail to call getDefaultTypefaceIndex : ", e);
            }
        }
        return 0;
    }

    /**
     * Here 0 also stands for an unknown count as well as no fonts.
     */
    public int getNumAllFonts() {
        IFontServerRemoteService service = mService;
        if (service != null) {
            try {
                return service.getNumAllFonts();
            } catch (Throwable e) {
                Log.w(TAG, "fail to call getNumAllFonts : ", e);
            }
        }
        return 0;
    }

    public int getNumEmbeddedFonts() {
        IFontServerRemoteService service = mService;
        if (service != null) {
            try {
                return service.getNumEmbeddedFonts();
            } catch (Throwable e) {
                Log.w(TAG, "fail to call getNumEmbeddedFonts : ", e);
            }
        }
        return 0;
    }

    public String getSummary() {
        IFontServerRemoteService service = mService;
        if (service != null) {
            try {
                return service.getSummary();
            } catch (Throwable e) {
                Log.w(TAG, "fail to call getSummary : ", e);
            }
        }
        return null;
    }

    /**
     * Null when disconnected or on failure; the adapter then adds no server fonts.
     */
    public String[] getAllFontNames() {
        IFontServerRemoteService service = mService;
        if (service != null) {
            try {
                return service.getAllFontNames();
            } catch (Throwable e) {
                Log.w(TAG, "fail to call getAllFontNames : ", e);
            }
        }
        return null;
    }

    public String[] getAllFontWebFaceNames() {
        IFontServerRemoteService service = mService;
        if (service != null) {
            try {
                return service.getAllFontWebFaceNames();
            } catch (Throwable e) {
                Log.w(TAG, "fail to call getAllFontWebFaceNames : ", e);
            }
        }
        return null;
    }

    /**
     * Fetches the whole path array in one remote call, unlike getFontFullPath.
     */
    public String[] getAllFontFullPath() {
        IFontServerRemoteService service = mService;
        if (service != null) {
            try {
                return service.getAllFontFullPath();
            } catch (Throwable e) {
                Log.w(TAG, "fail to call getAllFontFullPath : ", e);
            }
        }
        return null;
    }

    /**
     * The adapter pairs index i with the i-th name from getAllFontNames.
     */
    public String getFontFullPath(int index) {
        IFontServerRemoteService service = mService;
        if (service != null) {
            try {
                return service.getFontFullPath(index);
            } catch (Throwable e) {
                Log.w(TAG, "fail to call getFontFullPath : ", e);
            }
        }
        return null;
    }

    public String getDownloadFontSrcPath() {
        IFontServerRemoteService service = mService;
        if (service != null) {
            try {
                return service.getDownloadFontSrcPath();
            } catch (Throwable e) {
                Log.w(TAG, "fail to call getDownloadFontSrcPath : ", e);
            }
        }
        return null;
    }

    public String getDownloadFontDstPath() {
        IFontServerRemoteService service = mService;
        if (service != null) {
            try {
                return service.getDownloadFontDstPath();
            } catch (Throwable e) {
                Log.w(TAG, "fail to call getDownloadFontDstPath : ", e);
            }
        }
        return null;
    }

    /**
     * Same 0 fallback as getDefaultTypefaceIndex.
     */
    public int getSystemDefaultTypefaceIndex() {
        IFontServerRemoteService service = mService;
        if (service != null) {
            try {
                return service.getSystemDefaultTypefaceIndex();
            } catch (Throwable e) {
                Log.w(TAG, "fail to call getSystemDefaultTypefaceIndex : ", e);
            }
        }
        return 0;
    }

    /**
     * Like the other void calls, a failure shows only in the log.
     */
    public void selectFallback(int index) {
        IFontServerRemoteService service = mService;
        if (service != null) {
            try {
                service.selectFallback(index);
            } catch (Throwable e) {
                Log.w(TAG, "fail to call selectFallback : ", e);
            }
        }
    }

    public String getFallbackSummary() {
        IFontServerRemoteService service = mService;
        if (service != null) {
            try {
                return service.getFallbackSummary();
            } catch (Throwable e) {
                Log.w(TAG, "fail to call getFallbackSummary : ", e);
            }
        }
        return null;
    }

    public int getFallbackIndex() {
        IFontServerRemoteService service = mService;
        if (service != null) {
            try {
                return service.getFallbackIndex();
            } catch (Throwable e) {
                Log.w(TAG, "fail to call getFallbackIndex : ", e);
            }
        }
        return 0;
    }

    public String getFallbackFullPath(int index) {
        IFontServerRemoteService service = mService;
        if (service != null) {
            try {
                return service.getFallbackFullPath(index);
            } catch (Throwable e) {
                Log.w(TAG, "fail to call getFallbackFullPath : ", e);
            }
        }
        return null;
    }

    public String[] getAllFallbackNames() {
        IFontServerRemoteService service = mService;
        if (service != null) {
            try {
                return service.getAllFallbackNames();
            } catch (Throwable e) {
                Log.w(TAG, "fail to call getAllFallbackNames : ", e);
            }
        }
        return null;
    }
}
