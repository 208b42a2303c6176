/*
 * Wraps a remote media-sharing service, bound through AIDL, in a process-wide singleton that apps
 * drive from their activities or services. initialize binds to the service package and registers a
 * Homecloud broadcast listener. Once the service connects, the client registers its callback stub
 * under its package name, caches a player id and checks the manager's version code. Commands
 * forwarded to the manager first check the binding and the proxy, and usually also the ready code,
 * then return error codes, false or null instead of throwing. Events from the service and from
 * Homecloud are packed into Messages and handed to a private looper thread, which delivers them to
 * the registered listeners.
 */
package com.lge.smartshare.iface.client;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.lge.smartshare.homecloud.iface.HomeCloudIF;
import com.lge.smartshare.iface.aidl.DataContentInfo;
import com.lge.smartshare.iface.aidl.DataPlayerStatus;
import com.lge.smartshare.iface.aidl.DataRenderer;
import com.lge.smartshare.iface.aidl.DataRendererUsageInfo;
import com.lge.smartshare.iface.aidl.DataVolumeInfo;
import com.lge.smartshare.iface.aidl.DataWFDDevice;
import com.lge.smartshare.iface.aidl.ISmartShareManager;
import com.lge.smartshare.iface.aidl.ISmartShareManagerCallback;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SmartShareManagerClient {

    /**
     * The bind intent is restricted to this package, and isSupported checks this package's
     * installed version and enabled state.
     */
    private static final String SMARTSHARE_PACKAGE    = "com.lge.smartshare";
    private static final String PROVIDER_AUTHORITY    = "com.lge.smartshare.provider";
    /**
     * isSupported reports false when the installed service package has a versionCode below this
     * value.
     */
    private static final int MIN_SUPPORTED_VERSION_CODE = 205006;

    // 태그명
    private static String TAG = "SmartShareManagerClient";
    private static final String CLASS = "SmartShareManagerClient";

    // 변수
    private static SmartShareManagerClient smartShareManagerClient = new SmartShareManagerClient();
    /**
     * Static and keyed by each listener's hashCode. Registering the same object twice keeps one
     * entry, and two distinct listeners with equal hash codes replace each other. Hashtable's
     * synchronized methods let the dispatcher thread read the table while callers register or
     * unregister from other threads.
     */
    private static Hashtable<Integer, ISmartShareManagerClient> listenerTable = new Hashtable<Integer, ISmartShareManagerClient>();
    /**
     * Remote proxy, set in onServiceConnected and cleared in onServiceDisconnected. Commands test
     * it for null together with isBind, because bindService succeeds before the connection
     * arrives.
     */
    private ISmartShareManager smartShareManager = null;
    /**
     * Set from a successful bindService until unbindService runs; it does not mean the proxy is
     * connected yet.
     */
    private boolean isBind = false;
    /**
     * Taken from the application context and used as the registration key with the remote manager.
     * terminate resets it to null, which alone makes isReady return false.
     */
    private String packageName = null;
    /**
     * Cache filled by getPlayerId, where -1 means no id has been fetched. It is reset on
     * initialize, on each new connection and on terminate.
     */
    private int playerId = -1;
    private Context context = null;
    /**
     * Last ready code reported through onReady. initialize resets it to 3, which isReady does not
     * accept, so calls that need readiness fail until the service reports 1, 4 or 5.
     */
    private int readyCode = 3;
    /**
     * Second argument of the last onReady, returned by getResultCode; initialize resets it to 0.
     */
    private int resultCode = 0;
    /**
     * Created on the dispatcher thread, so it stays null until that thread has prepared its
     * Looper; onDlnaListener checks it under messageLock.
     */
    private ListenerHandler handler = null;
    /**
     * Holds events raised before the handler exists; the dispatcher thread drains it into the
     * handler once the handler is created.
     */
    private BlockingQueue<Message> tempMessageQueue = new LinkedBlockingQueue<Message>();
    /**
     * Guards the handler null test and the queueing in onDlnaListener against the drain on the
     * dispatcher thread, so events queued before the handler existed are moved to it.
     */
    private Object messageLock = new Object();

    /**
     * Version reported by the connected manager. It stays 0 until onServiceConnected reads it, and
     * the subtitle overloads of play and startRenderer compare against it.
     */
    private int managerVersionCode = 0;
    /**
     * One entry per initialize(Activity) or initialize(Service) call, built by getUniqueString.
     * Only the first entry into an empty list binds, and only removing the last entry unbinds.
     */
    private ArrayList<String> duplicationHashListInit = new ArrayList<String>();


    // 콜백 : aidl -> SmartShareManagerClient
    private ISmartShareManagerCallback smartShareManagerCallback = new ISmartShareManagerCallback.Stub(){

        // Each method of this stub runs on a binder thread of this process when the remote manager
        // calls back. None of them calls a listener directly: each posts through onDlnaListener,
        // so listeners run on the dispatcher thread. Arguments are boxed into the varargs array,
        // which the dispatcher unpacks by position and type.
        @Override
        public void onCheckSupprotContent(boolean isSupported) throws RemoteException {
            SmartShareLog.i(TAG, "onCheckSupprotContent isSupported: " + isSupported);
            onDlnaListener(ISmartShareManagerClientId.ON_CHECK_SUPPORT_CONTENT, isSupported);
        }

        @Override
        public void onReceiveRendererIcon(String id, Bitmap icon) throws RemoteException {
            // The event is dropped when either value is missing. A delivered icon is dropped too,
            // so recycling it frees the bitmap at once.
            if(id!=null && icon!=null) {
                SmartShareLog.i(TAG, "onReceiveRendererIcon id: " + id + ", icon: " + icon);
                onDlnaListener(ISmartShareManagerClientId.ON_RECEIVE_RENDERER_ICON, id, icon);
            } else {
                SmartShareLog.e(TAG, "onReceiveRendererIcon null");
                if(icon!=null) {
                    icon.recycle();
                }
            }
        }

        @Override
        public void onPlay(int rstCode) throws RemoteException {
            SmartShareLog.i(TAG, "onPlay: " + rstCode);
            onDlnaListener(ISmartShareManagerClientId.ON_PLAY, rstCode);
        }

        @Override
        public void onStop(int rstCode) throws RemoteException {
            SmartShareLog.i(TAG, "onStop: " + rstCode);
            onDlnaListener(ISmartShareManagerClientId.ON_STOP, rstCode);
        }

        @Override
        public void onPause(int rstCode) throws RemoteException {
            SmartShareLog.i(TAG, "onPause: " + rstCode);
            onDlnaListener(ISmartShareManagerClientId.ON_PAUSE, rstCode);
        }

        @Override
        public void onSeek(int rstCode) throws RemoteException {
            SmartShareLog.i(TAG, "onSeek: " + rstCode);
            onDlnaListener(ISmartShareManagerClientId.ON_SEEK, rstCode);
        }

        @Override
        public void onGetVolume(int rstCode, DataVolumeInfo volumeInfo) throws RemoteException {
            // A null volume info is logged and not dispatched, so listeners never get onGetVolume
            // with null.
            if(volumeInfo==null) {
                SmartShareLog.e(TAG, "onGetVolume null");
            } else {
                SmartShareLog.i(TAG, "onGetVolume: " + rstCode);
                onDlnaListener(ISmartShareManagerClientId.ON_GET_VOLUME, rstCode, volumeInfo);
            }
        }

        @Override
        public void onSetVolume(int rstCode) throws RemoteException {
            SmartShareLog.i(TAG, "onSetVolume: " + rstCode);
            onDlnaListener(ISmartShareManagerClientId.ON_SET_VOLUME, rstCode);
        }

        @Override
        public void onReady(int readyCode, int rstCode) throws RemoteException {
            SmartShareLog.i(TAG, "onReady readyCode: " + readyCode + ", rstCode: " + rstCode);
            // Both codes are stored before dispatch, so isReady, getReadyCode and getResultCode
            // already reflect the new values when listeners handle ON_READY.
            SmartShareManagerClient.this.readyCode = readyCode;
            SmartShareManagerClient.this.resultCode = rstCode;
            onDlnaListener(ISmartShareManagerClientId.ON_READY, readyCode, rstCode);
        }

        @Override
        public void onRendererAdded(DataRenderer renderer) throws RemoteException {
            // Null renderers are logged and dropped, so listeners only see non-null DataRenderer
            // objects.
            if(renderer==null) {
                SmartShareLog.e(TAG, "onRendererAdded null");
            } else {
                SmartShareLog.i(TAG, "onRendererAdded: " + renderer.getId());
                onDlnaListener(ISmartShareManagerClientId.ON_RENDERER_ADDED, renderer);
            }
        }

        @Override
        public void onRendererRemoved(String id) throws RemoteException {
            if(id==null) {
                SmartShareLog.e(TAG, "onRendererRemoved null");
            } else {
                SmartShareLog.i(TAG, "onRendererRemoved: " + id);
                onDlnaListener(ISmartShareManagerClientId.ON_RENDERER_REMOVED, id);
            }
        }

        @Override
        public void onLostSelectedRenderer() throws RemoteException {
            SmartShareLog.i(TAG, "onLostSelectedRenderer");
            onDlnaListener(ISmartShareManagerClientId.ON_LOST_SELECTED_RENDERER);
        }

        @Override
        public void onPlayerStatusUpdate(DataPlayerStatus playerStatus) throws RemoteException {
            if(playerStatus==null) {
                SmartShareLog.e(TAG, "onPlayerStatusUpdate null");
            } else {
                SmartShareLog.i(TAG, "onPlayerStatusUpdate state: " + playerStatus.getState() + ", pos: " + playerStatus.getPosition());
                onDlnaListener(ISmartShareManagerClientId.ON_PLAYER_STATUS_UPDATE, playerStatus);
            }
        }

        @Override
        public void onCompletion() throws RemoteException {
            SmartShareLog.i(TAG, "onCompletion");
            onDlnaListener(ISmartShareManagerClientId.ON_COMPLETE);
        }

        @Override
        public void onBadConnection() throws RemoteException {
            SmartShareLog.i(TAG, "onBadConnection");
            onDlnaListener(ISmartShareManagerClientId.ON_BAD_CONNECTION);
        }

        @Override
        public void onGetBuaKeyStart() throws RemoteException {
            SmartShareLog.i(TAG, "onGetBuaKeyStart");
            onDlnaListener(ISmartShareManagerClientId.ON_GET_BUA_KEY_START);
        }

        @Override
        public void onGetBuaKeyEnd() throws RemoteException {
            SmartShareLog.i(TAG, "onGetBuaKeyEnd");
            onDlnaListener(ISmartShareManagerClientId.ON_GET_BUA_KEY_END);
        }

        @Override
        public void onWFDAdded(DataWFDDevice info) throws RemoteException {
            if(info==null) {
                SmartShareLog.e(TAG, "onWFDAdded null");
            } else {
                SmartShareLog.i(TAG, "onWFDAdded: " + info.getId());
                onDlnaListener(ISmartShareManagerClientId.ON_WFD_ADDED, info);
            }
        }

        @Override
        public void onWFDRemoved(String id) throws RemoteException {
            // A null id is dropped, as in onRendererRemoved, and the event is not forwarded.
            if(id==null) {
                SmartShareLog.e(TAG, "onWFDAdded null");
            } else {
                SmartShareLog.i(TAG, "onWFDAdded: " + id);
                onDlnaListener(ISmartShareManagerClientId.ON_WFD_REMOVED, id);
            }
        }

        @Override
        public void onWFDInitCompleted(int rstCode) throws RemoteException {
            SmartShareLog.i(TAG, "onWFDInitCompleted: " + rstCode);
            onDlnaListener(ISmartShareManagerClientId.ON_WFD_INIT, rstCode);
        }

        @Override
        public void onRendererUsageChanged(DataRendererUsageInfo rdInfo) throws RemoteException {
            // A null usage info is dropped here without any log line.
            if(rdInfo!=null) {
                SmartShareLog.i(TAG, "onRendererUsageChanged: " + rdInfo.rendererName);
                onDlnaListener(ISmartShareManagerClientId.ON_RENDERER_USAGE_CHANGED, rdInfo);
            }
        }

        @Override
        public void onRefreshStart(int deviceType, int rstCode) throws RemoteException {
            SmartShareLog.i(TAG, "onRefreshStart deviceType: " + deviceType + ", rstCode: " + rstCode);
            onDlnaListener(ISmartShareManagerClientId.ON_REFRESH_START, deviceType, rstCode);
        }

        @Override
        public void onRefreshEnd(int deviceType, int rstCode) throws RemoteException {
            SmartShareLog.i(TAG, "onRefreshEnd deviceType: " + deviceType + ", rstCode: " + rstCode);
            onDlnaListener(ISmartShareManagerClientId.ON_REFRESH_END, deviceType, rstCode);
        }

        @Override
        public void onSetMute(int rstCode) throws RemoteException {
            SmartShareLog.i(TAG, "onSetMute rstCode: " + rstCode);
            onDlnaListener(ISmartShareManagerClientId.ON_SET_MUTE, rstCode);
        }

        @Override
        public void onGetMute(int rstCode, boolean isMute) throws RemoteException {
            SmartShareLog.i(TAG, "onGetMute rstCode: " + rstCode + ", isMute: " + isMute);
            onDlnaListener(ISmartShareManagerClientId.ON_GET_MUTE, rstCode, isMute);
        }
    };

    /**
     * Receives the bind result on the main thread. A connection triggers registration, player id
     * setup and the version check, and both methods report to listeners through ON_INITIALIZED or
     * ON_TERMINATED.
     */
    private ServiceConnection serviceConnection = new ServiceConnection(){

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SmartShareLog.i(TAG, "onServiceConnected");
            smartShareManager = ISmartShareManager.Stub.asInterface(service);
            try{
                // Registers this package with the callback stub. A failure is only logged; the
                // player id lookup below then decides whether to continue.
                smartShareManager.register(packageName, smartShareManagerCallback);
            } catch(Exception e) {
                SmartShareLog.e(TAG, "onServiceConnected :" + e.getMessage());
            }
            // Clearing the cache makes getPlayerId ask the newly connected manager rather than
            // reuse an id from an earlier connection.
            playerId = -1;
            // With no valid id, the client reports ON_INITIALIZED with true and tears down through
            // terminate(context). That unbinds but leaves the duplication list untouched, so a
            // later reinitialize with the same activity or service can bind again.
            if(getPlayerId()<0) {
                SmartShareLog.e(TAG, "invalid state: " + packageName);
                onDlnaListener(ISmartShareManagerClientId.ON_INITIALIZED, true);
                terminate(context);
            } else {
            	SmartShareLog.i(TAG, "onServiceConnected playerId: " + playerId);
            	try{
            		// If this call throws, managerVersionCode keeps its previous value, which is 0
            		// on the first connection, and the check below treats that as below 108000.
            		managerVersionCode = smartShareManager.getManagerVersionCode();
            	} catch(Exception e) {
            		Log.e(TAG, "onServiceConnected: "+e.getMessage());
            	}
                // 109005 is also the version this client sends in the bind intent. A different
                // manager version only logs a warning unless it is below 108000. For example,
                // 108500 passes with a warning, while 107999 reports ON_INITIALIZED with true and
                // returns while staying bound.
                if(109005!=managerVersionCode) {
                    SmartShareLog.w(TAG, "onServiceConnected unmatched version client: 109005 ,manager: " + managerVersionCode);
                    if(managerVersionCode<108000) {
                        SmartShareLog.e(TAG, "version matching fail (using not supported api)");
                        onDlnaListener(ISmartShareManagerClientId.ON_INITIALIZED, true);
                        return;
                    }
                } else {
                    SmartShareLog.i(TAG, "onServiceConnected matched version client: 109005 ,manager: " + managerVersionCode);
                }
                // Reached on an exact match or on any version from 108000 up; listeners get
                // ON_INITIALIZED with false.
                onDlnaListener(ISmartShareManagerClientId.ON_INITIALIZED, false);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            SmartShareLog.i(TAG, "onServiceDisconnected");
            // With the proxy dropped, every command fails its null check until a new connection
            // arrives.
            smartShareManager = null;
            // isBind is cleared only by unbindService, so a disconnect while it is still set is
            // one this client did not request, and it is reported with true.
            if(isBind) {
                SmartShareLog.e(TAG, "onServiceDisconnected exceptional case");
                onDlnaListener(ISmartShareManagerClientId.ON_TERMINATED, true);
            } else {
                onDlnaListener(ISmartShareManagerClientId.ON_TERMINATED, false);
            }
        }

    };



    /**
     * Turns Homecloud broadcasts into listener events through the same onDlnaListener path. It is
     * registered in initialize through regiterHomeCloudBroadcast and removed in terminate.
     */
    private HomeCloudIF.IHomecloudListener homecloudReceiver = new HomeCloudIF.IHomecloudListener(){

        @Override
        public void onHomecloudRAServerAdded(String id, String name) {
            SmartShareLog.i(TAG, "onHomecloudRAServerAdded id: " + id + " ,name: " + name);
            onDlnaListener(SmartShareManagerClient.ISmartShareManagerClientId.ON_HOMECLOUD_RA_SERVER_ADDED, id, name);
        }

        @Override
        public void onHomecloudRAServerRemoved(String id) {
            SmartShareLog.i(TAG, "onHomecloudRAServerRemoved id: " + id);
            onDlnaListener(SmartShareManagerClient.ISmartShareManagerClientId.ON_HOMECLOUD_RA_SERVER_REMOVED, id);
        }

        @Override
        public void onHomecloudConnecting() {
            SmartShareLog.i(TAG, "onHomecloudConnecting");
            onDlnaListener(SmartShareManagerClient.ISmartShareManagerClientId.ON_HOMECLOUD_CONNECTING);
        }

        @Override
        public void onHomecloudRAServerConnected(boolean visible) {
            // The visible flag is not forwarded; listeners get ON_HOMECLOUD_CONNECTED without
            // arguments.
            SmartShareLog.i(TAG, "onHomecloudConnected");
            onDlnaListener(SmartShareManagerClient.ISmartShareManagerClientId.ON_HOMECLOUD_CONNECTED);
        }

        @Override
        public void onHomecloudDisconnecting() {
            SmartShareLog.i(TAG, "onHomecloudDisconnecting");
            onDlnaListener(SmartShareManagerClient.ISmartShareManagerClientId.ON_HOMECLOUD_DISCONNECTING);
        }

        @Override
        public void onHomecloudDisconnected(int type) {
            SmartShareLog.i(TAG, "onHomecloudDisconnected");
            onDlnaListener(SmartShareManagerClient.ISmartShareManagerClientId.ON_HOMECLOUD_DISCONNECTED, type);
        }

        @Override
        public void onHomecloudShowInfoChanged(String[] flag) {
            SmartShareLog.i(TAG, "onHomecloudShowInfoChanged");
            // The array is wrapped because a String[] passed alone to the Object varargs would
            // become the args array itself, so args[0] would be a single String. Wrapped, args[0]
            // is the whole String[], which the dispatcher casts back.
            onDlnaListener(SmartShareManagerClient.ISmartShareManagerClientId.ON_HOMECLOUD_SHOW_INFO_CHANGED, new Object[]{flag});
        }

        @Override
        public void onHomecloudUseMobileNetworkChanged(boolean isEnable) {
            SmartShareLog.i(TAG, "onHomecloudUseMobileNetworkChanged");
            onDlnaListener(SmartShareManagerClient.ISmartShareManagerClientId.ON_HOMECLOUD_USE_MOBILE_NETWORK_CHANGED, isEnable);
        }

        @Override
        public void onHomecloudCreateAccount() {
            SmartShareLog.i(TAG, "onHomecloudCreateAccount");
            onDlnaListener(SmartShareManagerClient.ISmartShareManagerClientId.ON_HOMECLOUD_ACCOUNT_CREATED);
        }

        @Override
        public void onHomecloudDeleteAccount() {
            SmartShareLog.i(TAG, "onHomecloudDeleteAccount");
            onDlnaListener(SmartShareManagerClient.ISmartShareManagerClientId.ON_HOMECLOUD_ACCOUNT_DELETED);
        }

    };

    /**
     * Receiver returned by the Homecloud registration, kept so terminate can hand it back; each
     * initialize overwrites it.
     */
    private BroadcastReceiver homecloudBroadcastReceiver = null;


    /**
     * The full listener callback set, grouped like the event ids. The dispatcher calls the same
     * method names on each registered ISmartShareManagerClient, with arguments in the order the
     * service callbacks supply them.
     */
    public interface ISmartShareManagerClientAll {
        // dlna
        void onCheckSupprotContent(boolean isSupport);
        void onReceiveRendererIcon(String id, Bitmap icon);
        void onPlay(int rstCode);
        void onStop(int rstCode);
        void onPause(int rstCode);
        void onSeek(int rstCode);
        void onGetVolume(int rstCode, DataVolumeInfo volumeInfo);
        void onSetVolume(int rstCode);
        void onReady(int readyCode, int rstCode);
        void onRendererAdded(DataRenderer rdInfo);
        void onRendererRemoved(String id);
        void onStartRenderer(int rstCode);
        void onPlayerStatusUpdate(DataPlayerStatus playerStatus);
        void onLostSelectedRenderer();
        void onCompletion();
        void onBadConnection();
        void onGetBuaKeyStart();
        void onGetBuaKeyEnd();
        void onInitialized(boolean isSuccess);
        void onTerminated(boolean isSuccess);
        // wfd
        void onWFDAdded(DataWFDDevice info);
        void onWFDRemoved(String id);
        void onWFDInitCompleted(int resultCode);
        // homecloud
        void onHomecloudRAServerAdded(String id, String name);
        void onHomecloudRAServerRemoved(String id);
        void onHomecloudConnecting();
        void onHomecloudConnected();
        void onHomecloudDisconnecting();
        void onHomecloudDisconnected(int reason);
        void onHomecloudShowInfoChanged(String[] flag);
        void onHomecloudUseMobileNetworkChanged(boolean isEnable);
        void onHomecloudCreateAccount();
        void onHomecloudDeleteAccount();
        public void onRendererUsageChanged(DataRendererUsageInfo rdInfo);
        /**
         * The dispatcher fills the two arguments of onRefreshStart and onRefreshEnd with the
         * callback's deviceType and rstCode, in that order.
         */
        void onRefreshStart(int rendererType, int playerId);
        void onRefreshEnd(int rendererType, int playerId);
        void onSetMute(int rstCode);
        void onGetMute(int rstCode, boolean isMute);
    }

    /**
     * Public level constants for the initialize and reinitialize overloads, mapped onto the five
     * switches of SmartShareConfig.Log.
     */
    public static class LogLevel {
        public static final int NONE = 0;
        public static final int MEDIUM = 1;
        public static final int HIGH = 2;

        /**
         * NONE turns all five switches off, and MEDIUM turns on only the last two. Any other
         * value, HIGH or an out-of-range number such as 7, turns all five on. The setting is
         * static, so it applies across the whole process.
         */
        static void setLogLevel(int logLevel) {
            if(logLevel==NONE) {
                SmartShareConfig.Log.setLogLevel(false, false, false, false, false);
            } else if(logLevel==MEDIUM) {
                SmartShareConfig.Log.setLogLevel(false, false, false, true, true);
            } else {
                SmartShareConfig.Log.setLogLevel(true, true, true, true, true);
            }
        }
    }

    /**
     * Message.what codes for the dispatcher, grouped by hundreds per source. Each value must stay
     * distinct because all of them are case labels in one switch, where a duplicate would not
     * compile.
     */
    private static class ISmartShareManagerClientId {
        // dlna
        static final int ON_CHECK_SUPPORT_CONTENT = 0;
        static final int ON_RECEIVE_RENDERER_ICON = 1;
        static final int ON_PLAY = 2;
        static final int ON_STOP = 3;
        static final int ON_PAUSE = 4;
        static final int ON_SEEK = 5;
        static final int ON_GET_VOLUME = 6;
        static final int ON_SET_VOLUME = 7;
        static final int ON_GET_MUTE = 8;
        static final int ON_SET_MUTE = 9;
        static final int ON_READY = 101;
        static final int ON_RENDERER_ADDED = 102;
        static final int ON_RENDERER_REMOVED = 103;
        static final int ON_LOST_SELECTED_RENDERER = 104;
        static final int ON_PLAYER_STATUS_UPDATE = 105;
        static final int ON_COMPLETE = 106;
        static final int ON_BAD_CONNECTION = 107;
        static final int ON_GET_BUA_KEY_START = 108;
        static final int ON_GET_BUA_KEY_END = 109;
        static final int ON_INITIALIZED = 301;
        static final int ON_TERMINATED = 302;

        // wfd
        static final int ON_WFD_ADDED = 401;
        static final int ON_WFD_REMOVED = 402;
        static final int ON_WFD_INIT = 403;
        // listfactory
        static final int ON_RENDERER_USAGE_CHANGED = 501;
        static final int ON_REFRESH_START = 502;
        static final int ON_REFRESH_END = 503;
        // homecloud
        static final int ON_HOMECLOUD_RA_SERVER_ADDED = 601;
        static final int ON_HOMECLOUD_RA_SERVER_REMOVED = 602;
        static final int ON_HOMECLOUD_CONNECTING = 603;
        static final int ON_HOMECLOUD_CONNECTED = 604;
        static final int ON_HOMECLOUD_DISCONNECTING = 605;
        static final int ON_HOMECLOUD_DISCONNECTED = 606;
        static final int ON_HOMECLOUD_SHOW_INFO_CHANGED = 607;
        static final int ON_HOMECLOUD_USE_MOBILE_NETWORK_CHANGED = 608;
        static final int ON_HOMECLOUD_ACCOUNT_CREATED = 609;
        static final int ON_HOMECLOUD_ACCOUNT_DELETED = 610;
    }




    // 기능 : 스마트쉐어 매니져 클라이언트 생성자
    private SmartShareManagerClient() {
        // The constructor starts a dedicated thread whose Looper keeps running, and creates the
        // handler inside it. As a result, handleMessage and every listener call run there, off the
        // binder and main threads.
        final Thread thread = new Thread() {
            @Override
            public void run() {
                // This must come before the handler is created, because Handler's no-argument
                // constructor binds to the current thread's Looper and throws without one.
                Looper.prepare();
                handler = new ListenerHandler();
                // Moves the events that arrived before the handler existed. The move is done under
                // messageLock, so onDlnaListener cannot add to the queue during the drain.
                synchronized (messageLock) {
                    while (!tempMessageQueue.isEmpty()) {
                        final Message msg = tempMessageQueue.poll();
                        handler.sendMessage(msg);
                    }
                    tempMessageQueue.clear();
                }
                // The thread blocks here, processing messages; no code in this class quits this
                // Looper.
                Looper.loop();
            }
        };
        // The name uses TAG at construction time, before initialize changes TAG, so the thread
        // name has no package suffix.
        thread.setName(TAG + "Thread");
        thread.start();
    }


    // 기능 : 스마트쉐어 매니져 클라이언트 인스터스 리턴
    public static SmartShareManagerClient getInstance() {
        // The instance is created when the class loads, so the first use of the class starts the
        // dispatcher thread even if initialize is never called.
        return smartShareManagerClient;
    }


    // 기능 : 스마트쉐어 매니져 클라이언트 초기화 ( activity context 용)
    // 전달인자 
    //          0. activity : activity context ( context 중복 검사 수행함 )
    //          1. logLevel : 로그레벨  (  LogLevel.NONE=0 ( 아무로그도 찍지 않음 ), LogLevel.MEDIUM=1 ( 중간로그 ), LogLevel.HIGH=2 ( 풀로그 ) )
    public boolean initialize(Activity activity, int logLevel) {
        // Sets the log level and rejects null with a NullPointerException. It then records the
        // activity and binds only if nothing was recorded before. A later caller gets false but
        // stays recorded. For example, activity A binds and returns true, then service S returns
        // false, and both must be terminated before the binding is released.
        boolean result = false;
        // The level is applied before the null check, so even a rejected call changes logging.
        LogLevel.setLogLevel(logLevel);

        // check null
        if(activity==null) {
            SmartShareLog.e(TAG, "initialize activity invalid parameter");
            throw new NullPointerException();
        }
        // check duplication
        if(addCheckDuplicationInit(activity)==false) {
            SmartShareLog.w(TAG, "initialize activity duplicated: " + getUniqueString(activity));
            printCheckDuplicationInit();
        } else {
            SmartShareLog.i(TAG, "initialize activity: " + getUniqueString(activity) + " ,logLevel: " + logLevel);
            // Binds with the application context, so the binding does not depend on this
            // activity's lifetime.
            result = initialize(activity.getApplicationContext(), logLevel);
        }

        return result;
    }


    // 기능 : 스마트쉐어 매니져 클라이언트 초기화 ( service context 용)
    // 전달인자 
    //         0. service : service context (context 중복 검사 수행함)
    //         1. logLevel : 로그레벨  (  LogLevel.NONE=0 ( 아무로그도 찍지 않음 ), LogLevel.MEDIUM=1 ( 중간로그 ), LogLevel.HIGH=2 ( 풀로그 ) )
    public boolean initialize(Service service, int logLevel) {
        // Same flow as the Activity overload, recording the service instance and binding through
        // the service's application context.
        boolean result = false;
        LogLevel.setLogLevel(logLevel);

        // check null
        if(service==null) {
            SmartShareLog.e(TAG, "initialize service invalid parameter");
            throw new NullPointerException();
        }
        // check duplication
        if(addCheckDuplicationInit(service)==false) {
            SmartShareLog.w(TAG, "initialize service duplicated: " + getUniqueString(service));
            printCheckDuplicationInit();
        } else {
            SmartShareLog.i(TAG, "initialize service: " + getUniqueString(service) + " ,logLevel: " + logLevel);
            result = initialize(service.getApplicationContext(), logLevel);
        }

        return result;
    }




    // 기능 : 스마트쉐어 매니져 클라이언트 초기화 ( context 용)
    // 전달인자 
    //      0. context : application context
    //      1. logLevel : 로그레벨  (  LogLevel.NONE=0 ( 아무로그도 찍지 않음 ), LogLevel.MEDIUM=1 ( 중간로그 ), LogLevel.HIGH=2 ( 풀로그 )  )
    // [caution] private
    private boolean initialize(Context context, int logLevel) {
        // Resets the per-connection state before binding, so values left by a previous connection
        // do not carry into the new one.
        this.packageName = context.getPackageName();
        this.playerId = -1;
        this.context = context;
        this.readyCode = 3;
        this.resultCode = 0;

        // Renames the shared static log tag after the last package segment; for example,
        // "com.example.music" gives "SmartShareManagerClient_music". The guard skips the rename
        // when split yields no parts.
        String[] divide = packageName.split("\\.");
        if(divide!=null && divide.length>0) {
            TAG = "SmartShareManagerClient_" + divide[divide.length-1];
        }

        // The Homecloud receiver is registered before binding, so Homecloud events can reach
        // listeners even if bindService fails; the return value reflects only the bind.
        regiterHomeCloudBroadcast(context);
        return bindService(context);
    }




    // 기능 : 스마트쉐어 매니져 클라이언트 재초기화 ( activity context 용)
    // 전달 인자 : activity : activity context (context 중복 검사 수행함)
    public boolean reinitialize(Activity activity, int logLevel) {
        // Binds again only when currently unbound and this activity was already recorded by
        // initialize; it never adds to the duplication list. This fits the cases where the client
        // terminated itself in onServiceConnected, or where unbinding happened while the record
        // survived.
        boolean result = false;
        LogLevel.setLogLevel(logLevel);

        // check null
        if(activity==null) {
            SmartShareLog.e(TAG, "reinitialize activity invalid parameter");
            throw new NullPointerException();
        }
        // check client binding
        if(isBind) {
            SmartShareLog.w(TAG, "already binded context: " + activity.getApplicationContext());
        } else {
            // check duplication
            if(existCheckDuplicationInit(activity)==false) {
                SmartShareLog.w(TAG, "need to initialize for reinitialize: " + getUniqueString(activity));
                printCheckDuplicationInit();
            } else {
                SmartShareLog.i(TAG, "reinitialize activity: " + getUniqueString(activity) + " ,logLevel: " + logLevel);
                result = initialize(activity.getApplicationContext(), logLevel);
            }
        }

        return result;
    }


    // 기능 : 스마트쉐어 매니져 클라이언트 재초기화 (  service context 용)
    // 전달 인자 : service  : service context (context 중복 검사 수행함)
    public boolean reinitialize(Service service, int logLevel) {
        // Same checks as the Activity overload, for a service recorded by initialize(Service).
        boolean result = false;
        LogLevel.setLogLevel(logLevel);

        // check null
        if(service==null) {
            SmartShareLog.e(TAG, "reinitialize activity invalid parameter");
            throw new NullPointerException();
        }
        // check client binding
        if(isBind) {
            SmartShareLog.w(TAG, "already binded context: " + service.getApplicationContext());
        } else {
            // check duplication
            if(existCheckDuplicationInit(service)==false) {
                SmartShareLog.w(TAG, "need to initialize for reinitialize: " + getUniqueString(service));
                printCheckDuplicationInit();
            } else {
                SmartShareLog.i(TAG, "reinitialize service: " + getUniqueString(service) + " ,logLevel: " + logLevel);
                result = initialize(service.getApplicationContext(), logLevel);
            }
        }

        return result;
    }


    // 기능 : 스마트쉐어 매니져 클라이언트 종료 ( activity context 용)
    // 전달 인자 : activity  : activity context (context 중복 검사 수행함)
    public boolean terminate(Activity activity) {
        // Removes this activity's record and releases everything only when the list becomes empty;
        // otherwise it returns false and keeps the binding for the remaining callers. Removing an
        // activity that was never recorded just reports whether the list is empty.
        boolean result = false;

        // check null
        if(activity==null) {
            SmartShareLog.e(TAG, "terminate activity invalid parameter");
            throw new NullPointerException();
        }
        // check duplication
        if(removeCheckDuplicationInit(activity)==false) {
            SmartShareLog.w(TAG, "terminate activity duplicated: " + getUniqueString(activity));
            printCheckDuplicationInit();
        } else {
            SmartShareLog.i(TAG, "terminate activity: " + getUniqueString(activity));
            result = terminate(activity.getApplicationContext());
        }

        return result;
    }


    // 기능 : 스마트쉐어 매니져 클라이언트 종료 ( service context 용)
    // 전달 인자 : service  : service context (context 중복 검사 수행함)
    public boolean terminate(Service service) {
        // Same rule as the Activity overload: only removing the last recorded entry leads to
        // terminate(context).
        boolean result = false;

        // check null
        if(service==null) {
            SmartShareLog.e(TAG, "terminate service invalid parameter");
            throw new NullPointerException();
        }
        // check duplication
        if(removeCheckDuplicationInit(service)==false) {
            SmartShareLog.w(TAG, "terminate service duplicated: " + getUniqueString(service));
            printCheckDuplicationInit();
        } else {
            SmartShareLog.i(TAG, "terminate service: " + getUniqueString(service));
            result = terminate(service.getApplicationContext());
        }

        return result;
    }


    // 기능 : 스마트쉐어 매니져 클라이언트 종료
    // private - 최종 종료
    private boolean terminate(Context context) {
        // Unregisters the Homecloud receiver, unregisters from the manager and unbinds, then
        // clears the identity fields. readyCode is left unchanged, but the null packageName
        // already makes isReady false. It returns true on every path.
        unregiterHomeCloudBroadcast(context);
        unbindService(context);
        packageName = null;
        playerId = -1;
        this.context = null;
        return true;
    }



    // activity, service context의 중복 init 검사를 위한 함수 ( private : initialize, reinitialize 함수에서 사용함 )
    private static String getUniqueString(Context context) {
        // The identity string is pid/simple class name/hashCode, for example
        // "1234/MainActivity/5678". Two instances collide only when both the class name and the
        // hashCode match.
        return String.valueOf(android.os.Process.myPid()) + "/" + context.getClass().getSimpleName() + "/" + context.hashCode();
    }
    /**
     * Returns true only when the list was empty before adding, which tells the caller it is the
     * first user and should bind. Duplicates are added too, so the same activity initialized twice
     * needs two terminate calls before unbinding.
     */
    private boolean addCheckDuplicationInit(Context context) {
        boolean result = duplicationHashListInit.isEmpty();
        duplicationHashListInit.add(getUniqueString(context));
        return result;
    }
    /**
     * ArrayList.remove drops only the first matching entry. The result is true only once no
     * entries remain, including when the list was already empty.
     */
    private boolean removeCheckDuplicationInit(Context context) {
        duplicationHashListInit.remove(getUniqueString(context));
        return duplicationHashListInit.isEmpty();
    }
    /**
     * Linear scan comparing identity strings; returns true when at least one record matches this
     * context.
     */
    private boolean existCheckDuplicationInit(Context context) {
        boolean result = false;
        for(String hash : duplicationHashListInit) {
            if(hash.equals(getUniqueString(context))) {
                result = true;
                break;
            }
        }
        return result;
    }
    /**
     * Logs the count and every recorded identity whenever a call is skipped because of the
     * duplication list.
     */
    private void printCheckDuplicationInit() {
        StringBuffer buf = new StringBuffer("Init Hashlist num: " + duplicationHashListInit.size() + " ");
        for(String hash : duplicationHashListInit) {
            buf.append(hash + " ");
        }
        SmartShareLog.w(TAG, buf.toString());
    }






    // 기능 : 리스너 등록
    // 전달인자 : listener : ISmartShareManagerClient 포함 ISmartShareManagerClientAll의 변수
    public static void registerListener(ISmartShareManagerClient listener) {
        // check null
        if(listener==null) {
            SmartShareLog.e(TAG, "registerListener null parameter");
            throw new NullPointerException();
        }

        // register
        SmartShareLog.i(TAG, "registerListener: " + listener.hashCode());
        // The table is static, so it outlives initialize and terminate, and listeners keep
        // receiving events across bindings until they are unregistered.
        listenerTable.put(listener.hashCode(), listener);
    }


    // 기능 : 리스너 삭제
    // 전달 인자 : listener 전달인자 : ISmartShareManagerClient 포함 ISmartShareManagerClientAll 변수
    public static void unregisterListener(ISmartShareManagerClient listener) {
        // check null
        if(listener==null) {
            SmartShareLog.e(TAG, "unregisterListener null parameter");
            throw new NullPointerException();
        }
        SmartShareLog.i(TAG, "unregisterListener: " + listener.hashCode());

        // unregister
        ISmartShareManagerClient result = listenerTable.remove(listener.hashCode());
        // Removal is by hash code, so it also removes a different listener stored under the same
        // hashCode. A null result means nothing was registered under that code.
        if(result==null) {
            SmartShareLog.w(TAG, "unregisterListener invalid listener: " + listener.hashCode());
        }
    }

    // private func : 콜백 함수 sendMessage
    private void onDlnaListener(int methodName, Object... args) {
        // Called from binder threads, the main thread and the Homecloud receiver. The lock makes
        // the null test and the queueing happen together, without interleaving with the dispatcher
        // thread's drain.
        synchronized(messageLock) {
            if(handler==null) {
                // 핸들러 스레드 준비 전에는 임시 큐에 보관
                final Message msg = new Message();
                msg.what = methodName;
                msg.obj = args;
                tempMessageQueue.add(msg);
                return;
            }
        }
        // Sent outside the lock once the handler exists. obtainMessage stores the varargs array as
        // obj, with the event id as what.
        handler.sendMessage(handler.obtainMessage(methodName, args));
    }

    //private func : 콜백 메세지 처리 함수
    private static void onDlnaListenerMessage(int methodName, Object objList) {
        // Runs on the dispatcher thread. args is the array built by onDlnaListener, so positions
        // and boxed types must match what the sending callback passed; for example,
        // ON_REFRESH_START carries deviceType and rstCode as two Integers.
        final Object[] args = (Object[]) objList;

        // Enumerates the live Hashtable, so the order follows the table's hashing, not the
        // registration order.
        final Enumeration<ISmartShareManagerClient> enumer = listenerTable.elements();
        while(enumer.hasMoreElements()) {
            try {
                ISmartShareManagerClient listener = enumer.nextElement();
                // Each listener receives the same event in turn; ids without a case fall to
                // default and are ignored.
                switch(methodName) {
                    // dlna
                    case ISmartShareManagerClientId.ON_CHECK_SUPPORT_CONTENT:
                        listener.onCheckSupprotContent((Boolean) args[0]);
                        break;
                    case ISmartShareManagerClientId.ON_RECEIVE_RENDERER_ICON:
                        listener.onReceiveRendererIcon((String) args[0], (Bitmap) args[1]);
                        break;
                    case ISmartShareManagerClientId.ON_PLAY:
                        listener.onPlay((Integer) args[0]);
                        break;
                    case ISmartShareManagerClientId.ON_STOP:
                        listener.onStop((Integer) args[0]);
                        break;
                    case ISmartShareManagerClientId.ON_PAUSE:
                        listener.onPause((Integer) args[0]);
                        break;
                    case ISmartShareManagerClientId.ON_SEEK:
                        listener.onSeek((Integer) args[0]);
                        break;
                    case ISmartShareManagerClientId.ON_GET_VOLUME:
                        listener.onGetVolume((Integer) args[0], (DataVolumeInfo) args[1]);
                        break;
                    case ISmartShareManagerClientId.ON_SET_VOLUME:
                        listener.onSetVolume((Integer) args[0]);
                        break;
                    case ISmartShareManagerClientId.ON_READY:
                        listener.onReady((Integer) args[0], (Integer) args[1]);
                        break;
                    case ISmartShareManagerClientId.ON_RENDERER_ADDED:
                        listener.onRendererAdded((DataRenderer) args[0]);
                        break;
                    case ISmartShareManagerClientId.ON_RENDERER_REMOVED:
                        listener.onRendererRemoved((String) args[0]);
                        break;
                    case ISmartShareManagerClientId.ON_LOST_SELECTED_RENDERER:
                        listener.onLostSelectedRenderer();
                        break;
                    case ISmartShareManagerClientId.ON_PLAYER_STATUS_UPDATE:
                        listener.onPlayerStatusUpdate((DataPlayerStatus) args[0]);
                        break;
                    case ISmartShareManagerClientId.ON_COMPLETE:
                        listener.onCompletion();
                        break;
                    case ISmartShareManagerClientId.ON_BAD_CONNECTION:
                        listener.onBadConnection();
                        break;
                    case ISmartShareManagerClientId.ON_INITIALIZED:
                        listener.onInitialized((Boolean) args[0]);
                        break;
                    case ISmartShareManagerClientId.ON_TERMINATED:
                        listener.onTerminated((Boolean) args[0]);
                        break;
                    case ISmartShareManagerClientId.ON_WFD_ADDED:
                        listener.onWFDAdded((DataWFDDevice) args[0]);
                        break;
                    case ISmartShareManagerClientId.ON_WFD_REMOVED:
                        listener.onWFDRemoved((String) args[0]);
                        break;
                    case ISmartShareManagerClientId.ON_WFD_INIT:
                        listener.onWFDInitCompleted((Integer) args[0]);
                        break;
                    case ISmartShareManagerClientId.ON_RENDERER_USAGE_CHANGED:
                        listener.onRendererUsageChanged((DataRendererUsageInfo) args[0]);
                        break;
                    case ISmartShareManagerClientId.ON_REFRESH_START:
                        listener.onRefreshStart((Integer) args[0], (Integer) args[1]);
                        break;
                    case ISmartShareManagerClientId.ON_REFRESH_END:
                        listener.onRefreshEnd((Integer) args[0], (Integer) args[1]);
                        break;
                    case ISmartShareManagerClientId.ON_SET_MUTE:
                        listener.onSetMute((Integer) args[0]);
                        break;
                    case ISmartShareManagerClientId.ON_GET_MUTE:
                        listener.onGetMute((Integer) args[0], (Boolean) args[1]);
                        break;
                    // homecloud
                    case ISmartShareManagerClientId.ON_HOMECLOUD_RA_SERVER_ADDED:
                        listener.onHomecloudRAServerAdded((String) args[0], (String) args[1]);
                        break;
                    case ISmartShareManagerClientId.ON_HOMECLOUD_RA_SERVER_REMOVED:
                        listener.onHomecloudRAServerRemoved((String) args[0]);
                        break;
                    case ISmartShareManagerClientId.ON_HOMECLOUD_CONNECTING:
                        listener.onHomecloudConnecting();
                        break;
                    case ISmartShareManagerClientId.ON_HOMECLOUD_CONNECTED:
                        listener.onHomecloudConnected();
                        break;
                    case ISmartShareManagerClientId.ON_HOMECLOUD_DISCONNECTING:
                        listener.onHomecloudDisconnecting();
                        break;
                    case ISmartShareManagerClientId.ON_HOMECLOUD_DISCONNECTED:
                        listener.onHomecloudDisconnected((Integer) args[0]);
                        break;
                    case ISmartShareManagerClientId.ON_HOMECLOUD_SHOW_INFO_CHANGED:
                        listener.onHomecloudShowInfoChanged((String[]) args[0]);
                        break;
                    case ISmartShareManagerClientId.ON_HOMECLOUD_USE_MOBILE_NETWORK_CHANGED:
                        listener.onHomecloudUseMobileNetworkChanged((Boolean) args[0]);
                        break;
                    case ISmartShareManagerClientId.ON_HOMECLOUD_ACCOUNT_CREATED:
                        listener.onHomecloudCreateAccount();
                        break;
                    case ISmartShareManagerClientId.ON_HOMECLOUD_ACCOUNT_DELETED:
                        listener.onHomecloudDeleteAccount();
                        break;
                    case ISmartShareManagerClientId.ON_GET_BUA_KEY_START:
                        listener.onGetBuaKeyStart();
                        break;
                    case ISmartShareManagerClientId.ON_GET_BUA_KEY_END:
                        listener.onGetBuaKeyEnd();
                        break;
                    default:
                        //skip other call;
                        break;
                }
            } catch(Exception e) {
                // A listener that throws, or an argument that fails its cast, ends the loop, so
                // listeners not yet visited miss this event.
                SmartShareLog.e(TAG, "onDlnaListenerMessage exceptional case: " + e.getMessage());
                // 예외 발생 시 나머지 리스너 호출 중단
                break;
            }
        }
    }

    // private static class : 핸들러
    private static class ListenerHandler extends Handler {
        /**
         * Every id goes to the static dispatcher; the switch has only a default branch.
         */
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                default:
                    SmartShareManagerClient.onDlnaListenerMessage(msg.what, msg.obj);
            }
        }
    }


    // private func : 바인드 서비스
    // context를 이용하여 스마트쉐어 서비스와 바인드
    private boolean bindService(Context context) {
        // Binds using the AIDL interface's class name as the action, limited to the service
        // package and tagged with this client's version 109005. BIND_AUTO_CREATE starts the
        // service if needed. A true result only means the bind was accepted; the proxy arrives
        // later in onServiceConnected, so calls made right after initialize still get -6, false or
        // null.
        boolean result = false;
        if(context==null) {
            SmartShareLog.e(TAG, "bindService invalid parameter");
        } else {
            Intent serviceIntent = new Intent(ISmartShareManager.class.getName());
            serviceIntent.setPackage(SMARTSHARE_PACKAGE);
            serviceIntent.putExtra("com.lge.smartshare.iface.aidl.extra.version", 109005);
            try{
                // Any exception from bindService, such as a SecurityException, leaves result false
                // and isBind cleared.
                result = context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch(Exception e) {
                SmartShareLog.e(TAG, "bindService exceptional case: " + e.getMessage());
            }
            if(result) {
                SmartShareLog.i(TAG, "bindService success context:" + context);
                isBind = true;
            } else {
                SmartShareLog.e(TAG, "bindService fail");
                isBind = false;
            }
        }
        return result;
    }


    // 기능 : context로 스마트쉐어 서비스와 바인드 해체, aidl 핸들러 등록 삭제
    private void unbindService(Context context) {
        // Does nothing unless isBind is set, so a second terminate in a row neither unregisters
        // nor unbinds again.
        if(context==null) {
            SmartShareLog.e(TAG, "unbindService invalid parameter");
        } else {
            SmartShareLog.i(TAG, "unbindService context:" + context);
            if(isBind) {
                if(smartShareManager!=null) {
                    int versionCode = -1;
                    // try get version
                    try {
                        // The version is fetched again rather than reusing managerVersionCode; if
                        // the call fails, -1 selects the plain unregister.
                        versionCode = smartShareManager.getManagerVersionCode();
                    } catch(Exception e) {
                        SmartShareLog.e(TAG, "unbindService :" + e.getMessage());
                    }

                    // Managers from 108010 up take the callback on unregister, while older ones
                    // only take the package name.
                    if(versionCode>=108010){
                        // unregist w/ callback support
                        try{
                            smartShareManager.unregisterWithCallback(packageName, smartShareManagerCallback);
                        } catch(Exception e){
                            SmartShareLog.e(TAG, "unbindService: " + e.getMessage());
                        }
                    } else {
                        // unregister w/o callback
                        try{
                            smartShareManager.unregister(packageName);
                        } catch(Exception e){
                            SmartShareLog.e(TAG, "unbindService exceptional case: " + e.getMessage());
                        }
                    }
                }
                // Runs even when the proxy is null, because a binding can exist without a
                // connection. isBind is cleared afterwards whether or not unbindService threw.
                try{
                    context.unbindService(serviceConnection);
                } catch(Exception e){
                    SmartShareLog.e(TAG, "unbindService exceptional case: " + e.getMessage());
                }
                isBind = false;
            }
        }
    }


    // 기능 : 스마트쉐어 서비스와 바인드 상태 확인
    public boolean isBind() {
        SmartShareLog.i(TAG, "isBind: " + isBind);
        return isBind;
    }


    // 기능 : 스마트쉐어 서비스와 바인드 상태 확인 + dlna만 확인
    public boolean isReady() {
        // Requires a set package name and a ready code of 1, 4 or 5 from the last onReady; the
        // initial 3 and any other code count as not ready. It does not check the binding, so
        // callers test isBind and the proxy separately.
        return packageName==null ? false : (readyCode==1
                || readyCode==5
                || readyCode==4);
    }


    // 기능 : 스마트쉐어 서비스와 바인드 상태 ReadyCode 리턴 + dlna만 리턴
    public int getReadyCode() {
        // Returns the stored code even after terminate, which does not reset it.
        return readyCode;
    }


    // 기능 : 온레디 결과 리턴 + dlna만 결과 리턴
    public int getResultCode() {
        // Not reset by terminate either; only initialize sets it back to 0.
        return resultCode;
    }


    // 기능 : dlna의 스마트쉐어 서비스 관련 실제 함수 콜
    
    // dlna : 모든 DLNA 디바이스 리턴  (기존 렌더러 리턴 + wfd 디바이스 리턴 따로 뺴놓음)
    public DataRenderer[] getRenderers() {
        DataRenderer[] result = null;
        // Returns null both when not ready and when the remote call throws, so the result cannot
        // tell the two apart.
        if(isBind && smartShareManager!=null && isReady()) {
            SmartShareLog.i(TAG, "getRenderers");
            try {
                result = smartShareManager.getRenderers();
            } catch (Exception e) {
                SmartShareLog.e(TAG, "getRenderers: " + e.getMessage());
            }
        } else {
            SmartShareLog.e(TAG, "getRenderers not ready");
        }
        return result;
    }


    // dlna : 플레이어 아이디 추출
    private int getPlayerId() {
        // Returns the cached id when it is positive. Otherwise it asks the manager under this
        // package name and caches whatever comes back, and returns -6 when unbound. If the query
        // throws, the previous cache value, usually -1, is returned. An id of 0 is never served
        // from the cache, so each call queries again, yet callers accept it because they reject
        // only negatives.
        int result = -6;
        if(this.playerId>0) {
            result = this.playerId;
        } else if(isBind && smartShareManager!=null && packageName!=null) {
            SmartShareLog.i(TAG, "getPlayerId");
            try {
                this.playerId = smartShareManager.getPlayerId(packageName);
            } catch (Exception e) {
                SmartShareLog.e(TAG, "getPlayerId: " + e.getMessage());
            }
            result = this.playerId;
        } else {
            SmartShareLog.e(TAG, "getPlayerId not ready");
        }
        return result;
    }


    // dlna : 렌더러언 관련 정보 리턴
    public DataRendererUsageInfo[] getRendererUsageInfo() {
        // Same readiness rule as getRenderers; null means not ready or a failed remote call.
        DataRendererUsageInfo[] result = null;
        if(isBind && smartShareManager!=null && isReady()) {
            SmartShareLog.i(TAG, "getRendererUsageInfo");
            try {
                result = smartShareManager.getRendererUsageInfo();
            } catch (Exception e) {
                SmartShareLog.e(TAG, "getPlayerId exceptional case: " + e.getMessage());
            }
        } else {
            SmartShareLog.e(TAG, "getRendererUsageInfo not ready");
        }
        return result;
    }


    // dlna : 모든 DLNA 디바이스 새로고침  (기존 렌더러 새로고침 + wfd 디바이스 새로고침 따로 뺴놓음)
    public int refreshRenderer() {
        // Non-forced refresh: the manager gets false and playback is left running.
        return refreshRenderer(false);
    }


    // dlna : 모든 DLNA 디바이스 새로고침  (기존 렌더러 새로고침 + wfd 디바이스 새로고침 따로 뺴놓음)
    public int refreshRendererForce() {
        // Forced variant, which stops the current player before refreshing.
        return refreshRenderer(true);
    }

    // dlna : 모든 DLNA 디바이스 새로고침  (기존 렌더러 새로고침 + wfd 디바이스 새로고침 따로 뺴놓음) force 사용여부 포함
    private int refreshRenderer(boolean isForce) {
        // Uses the result codes found throughout this class: -6 when not bound, connected and
        // ready, -1 when the remote call throws, and otherwise the manager's own return value.
        int result = -6;
        if(isBind && smartShareManager!=null && isReady()) {
            SmartShareLog.i(TAG, "refreshRenderer isForce: " + isForce);
            try {
                if(isForce) {
                    // A forced refresh first stops playback using the cached playerId field
                    // directly, without getPlayerId, so before any id has been fetched it passes
                    // -1.
                    smartShareManager.stop(playerId);
                }
                result = smartShareManager.refreshRenderer(isForce);
            } catch (Exception e) {
                SmartShareLog.e(TAG, "refreshRenderer: " + e.getMessage());
                result = -1;
            }
        } else {
            SmartShareLog.e(TAG, "refreshRenderer not ready");
        }
        return result;
    }


    // dlna : 특정 렌더러를 시작하고 content play
    // 전달 인자
    //         0. rendererId : 렌더러 아이디
    //         1. contentInfo : 플레이할 콘텐츠 정보
    //         2. pos : 플레이 위치
    public int startRenderer(String rendererId, DataContentInfo contentInfo, int pos) {
        // Checks run in order: readiness (-6), a player id (-6), then arguments (-3), before the
        // remote call (-1 on exception). Position 0 is accepted, while pos -1 with otherwise valid
        // arguments returns -3.
        int result = -6;
        if(isBind && smartShareManager!=null && isReady()) {
            int playerId = getPlayerId();
            if(playerId<0) {
                SmartShareLog.e(TAG, "startRenderer getPlayerId fail");
            } else if(rendererId==null || contentInfo==null || pos<0) {
                SmartShareLog.e(TAG, "startRenderer bad parameter");
                result = -3;
            } else {
                SmartShareLog.i(TAG, "startRenderer rendererId: " + rendererId + ", contentInfo: " + contentInfo + ", seconds: " + pos);
                try {
                    result = smartShareManager.startRenderer(playerId, rendererId, contentInfo, pos);
                } catch (Exception e) {
                    SmartShareLog.e(TAG, "startRenderer: " + e.getMessage());
                    result = -1;
                }
            }
        } else {
            SmartShareLog.e(TAG, "startRenderer not ready");
        }
        return result;
    }


    // dlna : 특정 렌더러를 시작하고 content play + 자막정보
    // 전달 인자
    //         0. rendererId : 렌더러 아이디
    //         1. contentInfo : 플레이할 콘텐츠 정보
    //         2. pos : 플레이 위치
    //         3. subtitle : 자막 uri 정보
    public int startRenderer(String rendererId, DataContentInfo contentInfo, int pos, String subtitle) {
        // Starts from -3, so a rejected subtitle scheme and bad arguments both return -3, while
        // missing readiness or a missing player id set -6. A null subtitle passes the scheme check
        // and is forwarded as null.
        int result = -3;
        if(isBind && smartShareManager!=null && isReady()) {
            // Only strings beginning with content or file pass. A subtitle beginning with http,
            // for example, returns -3 without contacting the manager.
            if(subtitle!=null && (!subtitle.startsWith("content") && !subtitle.startsWith("file"))) {
                SmartShareLog.e(TAG, "startRenderer subtitle support 'content','file' uri");
            } else {
                int playerId = getPlayerId();
                if(playerId<0) {
                    SmartShareLog.e(TAG, "startRenderer getPlayerId fail");
                    result = -6;
                } else if(rendererId==null || contentInfo==null || pos<0) {
                    SmartShareLog.e(TAG, "startRenderer bad parameter");
                } else {
                    SmartShareLog.i(TAG, "startRenderer rendererId: " + rendererId + ", contentInfo: " + contentInfo + ", seconds: " + pos + ", subtitleUri: " + subtitle);
                    try {
                    	// Managers below 109003 get the plain startRenderer call, and the subtitle
                    	// is dropped with only a warning.
                    	if(managerVersionCode>=109003) {
                            result = smartShareManager.startRendererWithSubtitle(playerId, rendererId, contentInfo, pos, subtitle);
                    	} else {
                    		SmartShareLog.w(TAG, "startRenderer not support subtile managerVersionCode: " + managerVersionCode);
                    		result = smartShareManager.startRenderer(playerId, rendererId, contentInfo, pos);
                    	}
                    } catch (Exception e) {
                        SmartShareLog.e(TAG, "startRenderer: " + e.getMessage());
                        result = -1;
                    }
                }
            }
        } else {
            SmartShareLog.e(TAG, "startRenderer not ready");
            result = -6;
        }
        return result;
    }



    // dlna : 특정 렌더러를 선택하여 셋팅만 ( play 수행 안됨 )
    // 전달 인자 : rendererId : 렌더러 아이디
    public int selectRenderer(String rendererId) {
        // Same check order as startRenderer; the only argument rejected with -3 is a null renderer
        // id.
        int result = -6;
        if(isBind && smartShareManager!=null && isReady()) {
            int playerId = getPlayerId();
            if(playerId<0) {
                SmartShareLog.e(TAG, "selectRenderer getPlayerId fail");
            } else if(rendererId==null) {
                SmartShareLog.e(TAG, "selectRenderer bad parameter");
                result = -3;
            } else {
                SmartShareLog.i(TAG, "selectRenderer rendererId: " + rendererId);
                try {
                    result = smartShareManager.selectRenderer(playerId, rendererId);
                } catch (Exception e) {
                    SmartShareLog.e(TAG, "selectRenderer: " + e.getMessage());
                    result = -1;
                }
            }
        } else {
            SmartShareLog.e(TAG, "selectRenderer not ready");
        }
        return result;
    }


    // dlna : 선택된 렌더러를 재생중인 경우 멈춤
    public int stopRenderer() {
        // Forwards to the manager's stopRenderer, a different remote call from the one stop()
        // makes.
        int result = -6;
        if(isBind && smartShareManager!=null && isReady()) {
            int playerId = getPlayerId();
            if(playerId<0) {
                SmartShareLog.e(TAG, "stopRenderer getPlayerId fail");
            } else {
                SmartShareLog.i(TAG, "stopRenderer");
                try {
                    result = smartShareManager.stopRenderer(playerId);
                } catch (Exception e) {
                    SmartShareLog.e(TAG, "stopRenderer: " + e.getMessage());
                    result = -1;
                }
            }
        } else {
            SmartShareLog.e(TAG, "stopRenderer not ready");
        }
        return result;
    }


    // dlna : 특정 렌더러 아이콘 리턴
    // 전달 인자 : rendererId : 렌더러 아이디
    public Bitmap getRendererIcon(String rendererId) {
        // Unlike most renderer calls, this skips isReady and needs only a bound, connected proxy.
        // It returns null when unbound, for a null id, or when the remote call fails.
        Bitmap result = null;
        if(isBind && smartShareManager!=null) {
            if(rendererId==null) {
                SmartShareLog.e(TAG, "getRendererIcon bad parameter");
            } else {
                SmartShareLog.i(TAG, "getRendererIcon rendererId: " + rendererId);
                try {
                    result = smartShareManager.getRendererIcon(rendererId);
                } catch (Exception e) {
                    SmartShareLog.e(TAG, "getRendererIcon: " + e.getMessage());
                }
            }
        } else {
            SmartShareLog.e(TAG, "getRendererIcon not ready");
        }
        return result;
    }


    // dlna : 선택된 렌더러 플레이어 플레이
    // 전달 인자
    //           0. contentInfo : 재생할 콘텐츠 정보
    //           1. pos : 재생 위치
    public int play(DataContentInfo contentInfo, int pos) {
        // Plays on the currently selected renderer, with the codes of startRenderer: -6 without
        // readiness or a player id, -3 for null content or a negative position, -1 on exception.
        int result = -6;
        if(isBind && smartShareManager!=null && isReady()) {
            int playerId = getPlayerId();
            if(playerId<0) {
                SmartShareLog.e(TAG, "play getPlayerId fail");
            } else if(contentInfo==null || pos<0) {
                SmartShareLog.e(TAG, "play bad parameter");
                result = -3;
            } else {
                SmartShareLog.i(TAG, "play contentInfo: " + contentInfo + ", seconds: " + pos);
                try {
                    result = smartShareManager.play(playerId, contentInfo, pos);
                } catch (Exception e) {
                    SmartShareLog.e(TAG, "play exceptional case: " + e.getMessage());
                    result = -1;
                }
            }
        } else {
            SmartShareLog.e(TAG, "play not ready");
        }
        return result;
    }


    // dlna : 선택된 렌더러 플레이어 플레이 + 자막정보
    // 전달 인자
    //          0. contentInfo : 재생할 콘텐츠 정보
    //          1. pos : 재생 위치
    //          2. subtitle : 자막 uri 정보 ( 현재 file, content 타입만 지원 )
    public int play(DataContentInfo contentInfo, int pos, String subtitle) {
        // Mirrors the subtitle overload of startRenderer: -3 is the default, so a rejected
        // subtitle and bad arguments both return it, and managers below 109003 get plain play
        // without the subtitle.
        int result = -3;
        if(isBind && smartShareManager!=null && isReady()) {
            if(subtitle!=null && (!subtitle.startsWith("content") && !subtitle.startsWith("file"))) {
                SmartShareLog.e(TAG, "startRenderer subtitle support 'content','file' uri");
            } else {
                int playerId = getPlayerId();
                if(playerId<0) {
                    SmartShareLog.e(TAG, "play getPlayerId fail");
                    result = -6;
                } else if(contentInfo==null || pos<0) {
                    SmartShareLog.e(TAG, "play bad parameter");
                } else {
                    SmartShareLog.i(TAG, "play contentInfo: " + contentInfo + ", seconds: " + pos + ", subtitleUri: " + subtitle);
                    try {
                    	if(managerVersionCode>=109003) {
                            result = smartShareManager.playWithSubtitle(playerId, contentInfo, pos, subtitle);
                    	} else {
                    		SmartShareLog.w(TAG, "play not support subtile managerVersionCode: " + managerVersionCode);
                    		result = smartShareManager.play(playerId, contentInfo, pos);
                    	}
                    } catch (Exception e) {
                        SmartShareLog.e(TAG, "play: " + e.getMessage());
                        result = -1;
                    }
                }
            }
        } else {
            SmartShareLog.e(TAG, "play not ready");
            result = -6;
        }
        return result;
    }



    // dlna : 선택된 렌더러 플레이어 플레이 멈춤
    public int stop() {
        // Calls the manager's stop with the current player id; a forced refreshRenderer issues the
        // same call.
        int result = -6;
        if(isBind && smartShareManager!=null && isReady()) {
            int playerId = getPlayerId();
            if(playerId<0) {
                SmartShareLog.e(TAG, "stop getPlayerId fail");
            } else {
                SmartShareLog.i(TAG, "stop");
                try {
                    result = smartShareManager.stop(playerId);
                } catch (Exception e) {
                    SmartShareLog.e(TAG, "stop exceptional case: " + e.getMessage());
                    result = -1;
                }
            }
        } else {
            SmartShareLog.e(TAG, "stop not ready");
        }
        return result;
    }


    // dlna :선택된 렌더러 플레이어 플레이 일시중지
    public int pause() {
        // Pause, resume, seek and the volume and mute calls share one pattern: -6 without
        // readiness or a player id, -1 on a remote exception, otherwise the manager's result.
        int result = -6;
        if(isBind && smartShareManager!=null && isReady()) {
            int playerId = getPlayerId();
            if(playerId<0) {
                SmartShareLog.e(TAG, "pause getPlayerId fail");
            } else {
                SmartShareLog.i(TAG, "pause");
                try {
                    result = smartShareManager.pause(playerId);
                } catch (Exception e) {
                    SmartShareLog.e(TAG, "pause exceptional case: " + e.getMessage());
                    result = -1;
                }
            }
        } else {
            SmartShareLog.e(TAG, "pause not ready");
        }
        return result;
    }


    // dlna : 선택된 렌더러 플레이어 플레이 재시작
    public int resume() {
        // Counterpart to pause, sent for the same cached player id.
        int result = -6;
        if(isBind && smartShareManager!=null && isReady()) {
            int playerId = getPlayerId();
            if(playerId<0) {
                SmartShareLog.e(TAG, "resume getPlayerId fail");
            } else {
                SmartShareLog.i(TAG, "resume");
                try {
                    result = smartShareManager.resume(playerId);
                } catch (Exception e) {
                    SmartShareLog.e(TAG, "resume exceptional case:" + e.getMessage());
                    result = -1;
                }
            }
        } else {
            SmartShareLog.e(TAG, "resume not ready");
        }
        return result;
    }


    // dlna : 선택된 랜더러 플레이어 플레이 시간 이동
    // 전달 인자 : pos : 이동할 위치
    public int seek(int pos) {
        // The position is forwarded as given, with no range check here, unlike play and
        // startRenderer, which reject negatives.
        int result = -6;
        if(isBind && smartShareManager!=null && isReady()) {
            int playerId = getPlayerId();
            if(playerId<0) {
                SmartShareLog.e(TAG, "seek getPlayerId fail");
            } else {
                SmartShareLog.i(TAG, "seek : " + pos);
                try {
                    result = smartShareManager.seek(playerId, pos);
                } catch (Exception e) {
                    SmartShareLog.e(TAG, "seek exceptional case:" + e.getMessage());
                    result = -1;
                }
            }
        } else {
            SmartShareLog.e(TAG, "seek not ready");
        }
        return result;
    }


    // dlna : dlna 볼륨 셋팅
    public int setVolume(int volume) {
        // The volume is forwarded without any range check in this method.
        int result = -6;
        if(isBind && smartShareManager!=null && isReady()) {
            int playerId = getPlayerId();
            if(playerId<0) {
                SmartShareLog.e(TAG, "setVolume getPlayerId fail");
            } else {
                SmartShareLog.i(TAG, "setVolume");
                try {
                    result = smartShareManager.setVolume(playerId, volume);
                } catch (Exception e) {
                    SmartShareLog.e(TAG, "setVolume: " + e.getMessage());
                    result = -1;
                }
            }
        } else {
            SmartShareLog.e(TAG, "setVolume not ready");
        }
        return result;
    }


    // dlna : dlna 볼륨 셋팅값 리턴
    public int getVolume() {
        // The volume itself and the failure codes -6 and -1 share this single int return value.
        int result = -6;
        if(isBind && smartShareManager!=null && isReady()) {
            int playerId = getPlayerId();
            if(playerId<0) {
                SmartShareLog.e(TAG, "getVolume getPlayerId fail");
            } else {
                SmartShareLog.i(TAG, "getVolume");
                try {
                    result = smartShareManager.getVolume(playerId);
                } catch (Exception e) {
                    SmartShareLog.e(TAG, "getVolume: " + e.getMessage());
                    result = -1;
                }
            }
        } else {
            SmartShareLog.e(TAG, "getVolume not ready");
        }
        return result;
    }


    // dlna : dlna 뮤트 셋팅
    public int setMute(boolean mute) {
        // The flag is sent as is; the int result comes straight from the manager.
        int result = -6;
        if(isBind && smartShareManager!=null && isReady()) {
            int playerId = getPlayerId();
            if(playerId<0) {
                SmartShareLog.e(TAG, "setMute getPlayerId fail");
            } else {
                SmartShareLog.i(TAG, "setMute");
                try {
                    result = smartShareManager.setMute(playerId, mute);
                } catch (Exception e) {
                    SmartShareLog.e(TAG, "setMute: " + e.getMessage());
                    result = -1;
                }
            }
        } else {
            SmartShareLog.e(TAG, "setMute not ready");
        }
        return result;
    }


    // dlna : dlna 뮤트 값 리턴
    public int getMute() {
        // As with getVolume, the mute state and the failure codes share one int return.
        int result = -6;
        if(isBind && smartShareManager!=null && isReady()) {
            int playerId = getPlayerId();
            if(playerId<0) {
                SmartShareLog.e(TAG, "getMute getPlayerId fail");
            } else {
                SmartShareLog.i(TAG, "getMute");
                try {
                    result = smartShareManager.getMute(playerId);
                } catch (Exception e) {
                    SmartShareLog.e(TAG, "getMute: " + e.getMessage());
                    result = -1;
                }
            }
        } else {
            SmartShareLog.e(TAG, "getMute not ready");
        }
        return result;
    }

    
    // dlna : dlna player 상태 리턴
    public DataPlayerStatus getPlayerStatus() {
        // Null stands for any failure: not ready, no player id, or a remote exception.
        DataPlayerStatus result = null;
        if(isBind && smartShareManager!=null && isReady()) {
            int playerId = getPlayerId();
            if(playerId<0) {
                SmartShareLog.e(TAG, "getPlayerStatus getPlayerId fail");
            } else {
                SmartShareLog.i(TAG, "getPlayerStatus");
                try {
                    result = smartShareManager.getPlayerStatus(playerId);
                } catch (Exception e) {
                    SmartShareLog.e(TAG, "getPlayerStatus: " + e.getMessage());
                }
            }
        } else {
            SmartShareLog.e(TAG, "getPlayerStatus not ready");
        }
        return result;
    }


    // dlna : 선택된 dlna 렌더러 정보 리턴
    public DataRenderer getSelectedRenderer() {
        // Null on any failure, just as for getPlayerStatus.
        DataRenderer result = null;
        if(isBind && smartShareManager!=null && isReady()) {
            int playerId = getPlayerId();
            if(playerId<0) {
                SmartShareLog.e(TAG, "getSelectedRenderer getPlayerId fail");
            } else {
                SmartShareLog.i(TAG, "getSelectedRenderer");
                try {
                    result = smartShareManager.getSelectedRenderer(playerId);
                } catch (Exception e) {
                    SmartShareLog.e(TAG, "getSelectedRenderer: " + e.getMessage());
                }
            }
        } else {
            SmartShareLog.e(TAG, "getSelectedRenderer not ready");
        }
        return result;
    }


    // 기능 : 프로비저닝 관련 실제 함수 콜
    
    // 프로비저닝 : 와이파이 셋팅 액티비티 시작 화면 콜
    public static void startWifiSettingsActivity(Context context) {
        // Static and independent of the binding. It turns Wi-Fi on when it is off, then opens the
        // system Wi-Fi settings screen with the given context.
        if(context==null) {
            SmartShareLog.e(TAG, "startWifiSettingsActivity invalid parameter");
        } else {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if(wm!=null) {
                if(wm.isWifiEnabled()==false) {
                    wm.setWifiEnabled(true);
                }
            }
            context.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
        }
    }

    // 프로비저닝 : push모드 가져오기
    public int getPushMode() {
        // Needs only a bound, connected proxy, not readiness. Being unbound gives -6, and a remote
        // exception leaves the initial -1.
        int result = -1;
        if(isBind && smartShareManager!=null) {
            SmartShareLog.i(TAG, "getPushMode");
            try {
                result = smartShareManager.getPushMode();
            } catch (Exception e) {
                SmartShareLog.e(TAG, "getPushMode: " + e.getMessage());
            }
        } else {
            SmartShareLog.e(TAG, "getPushMode not ready");
            result = -6;
        }
        return result;
    }


    // 기능 : 프로비저닝 + dlna 관련 실제 함수 콜
    
    // 프로비저닝 : 모든 DLNA 서버 갱신  (기존 서버 새로고침 + wfd 디바이스 새로고침 따로 뺴놓음)
    public int refreshServer() {
        // Non-forced server refresh; see refreshServer(boolean).
        return refreshServer(false);
    }


    // 프로비저닝 : 모든 DLNA 서버 강제 갱신  (기존 서버 새로고침 + wfd 디바이스 새로고침 따로 뺴놓음)
    public int refreshServerForce() {
        // Forced server refresh; unlike refreshRendererForce, nothing is stopped first.
        return refreshServer(true);
    }


    // 프로비저닝 : 모든 DLNA 서버 갱신  (기존 서버 새로고침 + wfd 디바이스 새로고침 따로 뺴놓음) force 사용여부 포함
    private int refreshServer(boolean isForce) {
        // Requires readiness like refreshRenderer, but the force flag is only passed on, with no
        // stop call before it.
        int result = -6;
        if(isBind && smartShareManager!=null && isReady()) {
            SmartShareLog.i(TAG, "refreshServer isForce: " + isForce);
            try {
                result = smartShareManager.refreshServer(isForce);
            } catch (Exception e) {
                SmartShareLog.e(TAG, "refreshServer: " + e.getMessage());
                result = -1;
            }
        } else {
            SmartShareLog.e(TAG, "refreshServer not ready");
        }
        return result;
    }


    // 프로비저닝 : wifi 인터페이스 연결 여부 확인
    public boolean isConnectedWifiInterface() {
        // This check and the following interface and collection checks need only the binding and
        // proxy, not readiness. They answer false on any failure, so false cannot be told apart
        // from not connected.
        boolean result = false;
        if(isBind && smartShareManager!=null) {
            SmartShareLog.i(TAG, "isConnectedWifiInterface");
            try {
                result = smartShareManager.isConnectedWifiInterface();
            } catch (Exception e) {
                SmartShareLog.e(TAG, "isConnectedWifiInterface: " + e.getMessage());
            }
        } else {
            SmartShareLog.e(TAG, "isConnectedWifiInterface not ready");
        }
        return result;
    }


    // 프로비저닝 : wifi direct 인터페이스 연결 여부 확인
    public boolean isConnectedWifiDirectInterface() {
        boolean result = false;
        if(isBind && smartShareManager!=null) {
            SmartShareLog.i(TAG, "isConnectedWifiDirectInterface");
            try {
                result = smartShareManager.isConnectedWifiDirectInterface();
            } catch (Exception e) {
                SmartShareLog.e(TAG, "isConnectedWifiDirectInterface: " + e.getMessage());
            }
        } else {
            SmartShareLog.e(TAG, "isConnectedWifiDirectInterface not ready");
        }
        return result;
    }


    // 프로비저닝 : 모바일 인터페이스 연결 여부 확인
    public boolean isConnectedMobileInterface() {
        boolean result = false;
        if(isBind && smartShareManager!=null) {
            SmartShareLog.i(TAG, "isConnectedMobileInterface");
            try {
                result = smartShareManager.isConnectedMobileInterface();
            } catch (Exception e) {
                SmartShareLog.e(TAG, "isConnectedMobileInterface: " + e.getMessage());
            }
        } else {
            SmartShareLog.e(TAG, "isConnectedMobileInterface not ready");
        }
        return result;
    }


    // 프로비저닝 : 모든 서버가 검색되었는지 확인
    public boolean isAllServersCollected() {
        boolean result = false;
        if(isBind && smartShareManager!=null) {
            SmartShareLog.i(TAG, "isAllServersCollected");
            try {
                result = smartShareManager.isAllServersCollected();
            } catch (Exception e) {
                SmartShareLog.e(TAG, "isAllServersCollected: " + e.getMessage());
            }
        } else {
            SmartShareLog.e(TAG, "isAllServersCollected not ready");
        }
        return result;
    }


    // 프로비저닝 : 특정 서버가 검색되었는지 확인
    public boolean isServerCollected(long id) {
        // The server id is forwarded unchanged; false covers not bound, not collected and a failed
        // call.
        boolean result = false;
        if(isBind && smartShareManager!=null) {
            SmartShareLog.i(TAG, "isServerCollected serverId: " + id);
            try {
                result = smartShareManager.isServerCollected(id);
            } catch (Exception e) {
                SmartShareLog.e(TAG, "isServerCollected: " + e.getMessage());
            }
        } else {
            SmartShareLog.e(TAG, "isServerCollected not ready");
        }
        return result;
    }



    // 기능 : 그외 - 스마트쉐어 패키지 서포트 서비스 여부 확인
    public static boolean isSupported(Context context) {
        // Static check on the installed package: true only if its versionCode is at least
        // MIN_SUPPORTED_VERSION_CODE and its enabled setting is default or enabled. A missing
        // package makes getPackageInfo throw NameNotFoundException, which is caught as not
        // supported. For example, versionCode 205005 gives false, while 205006 in the default
        // state gives true.
        boolean result = false;
        if(context==null) {
            SmartShareLog.e(TAG, "isSupported null parameter");
        } else {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(SMARTSHARE_PACKAGE, 0);
                if(info!=null && info.versionCode>=MIN_SUPPORTED_VERSION_CODE) {
                    SmartShareLog.i(TAG, "smartshare client supported version code: " + info.versionCode);
                    int state = context.getPackageManager().getApplicationEnabledSetting(SMARTSHARE_PACKAGE);
                    if(state==PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || state==PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        SmartShareLog.i(TAG, "smartshare client enabled");
                        result = true;
                    } else {
                        SmartShareLog.d(TAG, "smartshare client not supported");
                    }
                } else {
                    SmartShareLog.d(TAG, "smartshare client not supported");
                }
            } catch(Exception e) {
                SmartShareLog.d(TAG, "smartshare client not supported");
            }
        }
        return result;
    }


    // 기능 : 그외 - 스마트쉐어 패키지 서포트 서비스 프로바이더 여부 확인
    public static boolean isSmartShareProviderEnabled(Context context) {
        // Looks up a package named by PROVIDER_AUTHORITY and applies the same enabled-state test
        // as isSupported, without any version requirement.
        boolean result = false;
        if(context==null) {
            SmartShareLog.e(TAG, "isSmartShareProviderEnabled null parameter");
        } else {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(PROVIDER_AUTHORITY, 0);
                if(info!=null) {
                    int state = context.getPackageManager().getApplicationEnabledSetting(PROVIDER_AUTHORITY);
                    if(state==PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || state==PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        SmartShareLog.i(TAG, "smartshare provider enabled");
                        result = true;
                    } else {
                        SmartShareLog.d(TAG, "smartshare provider disabled");
                    }
                } else {
                    SmartShareLog.d(TAG, "smartshare provider disabled");
                }
            } catch(Exception e) {
                SmartShareLog.d(TAG, "smartshare provider disabled");
            }
        }
        return result;
    }


    // 기능 : 와이파이다이렉트 관련
    
    // wfd device 리스트  리턴
    public DataWFDDevice[] getWFDDevices() {
        // Returns null when not ready or when the remote call fails.
        DataWFDDevice[] result = null;
        if(isBind && smartShareManager!=null && isReady()) {
            SmartShareLog.i(TAG, "getWFDDevices");
            try {
                result = smartShareManager.getWFDDevices();
            } catch (Exception e) {
                SmartShareLog.e(TAG, "getWFDDevices: " + e.getMessage());
            }
        } else {
            SmartShareLog.e(TAG, "getWFDDevices not ready");
        }
        return result;
    }


    // wfd device 리스트에 갱신
    public int refreshWFDDevice() {
        return refreshWFDDevice(false);
    }


    // wfd device 리스트에 강제 갱신
    public int refreshWFDDeviceForce() {
        return refreshWFDDevice(true);
    }


    // wfd device 리스트에 갱신 force 사용 여부 포함
    private int refreshWFDDevice(boolean isForce) {
        // Same codes as refreshRenderer: -6 when not ready, -1 on exception; no stop is issued
        // when forced.
        int result = -6;
        if(isBind && smartShareManager!=null && isReady()) {
            SmartShareLog.i(TAG, "refreshWFDDevice isForce: " + isForce);
            try {
                result = smartShareManager.refreshWFDDevice(isForce);
            } catch (Exception e) {
                SmartShareLog.e(TAG, "refreshWFDDevice: " + e.getMessage());
                result = -1;
            }
        } else {
            SmartShareLog.e(TAG, "refreshWFDDevice not ready");
        }
        return result;
    }


    // 기능 : wfd sink seq 시작
    // 전달 인자
    //         0. id : wfd device 아이디 정보
    //         1. rtspSessionUri : wfd 관련 세션 uri 정보
    //         2. deviceFriendlyName : wfd device의 이름 정보
    public int initWFD(String id, String rtspSessionUri, String deviceFriendlyName) {
        // Only the binding and proxy are checked, not readiness. Null arguments are rejected with
        // -3 before the player id is looked up, so a missing id yields -6 only when all three
        // strings are present.
        int result = -6;
        if(isBind && smartShareManager!=null) {
            if(id==null || rtspSessionUri==null || deviceFriendlyName==null) {
                SmartShareLog.e(TAG, "initWFD null parameter");
                result = -3;
            } else {
                int playerId = getPlayerId();
                if(playerId<0) {
                    SmartShareLog.e(TAG, "initWFD getPlayerId fail");
                } else {
                    SmartShareLog.i(TAG, "initWFD id: " + id + " ,rtspSessionUri: " + rtspSessionUri + " ,deviceFriendlyName: " + deviceFriendlyName);
                    try {
                        result = smartShareManager.initWFD(playerId, id, rtspSessionUri, deviceFriendlyName);
                    } catch (Exception e) {
                        SmartShareLog.e(TAG, "initWFD: " + e.getMessage());
                        result = -1;
                    }
                }
            }
        } else {
            SmartShareLog.e(TAG, "initWFD not ready");
        }
        return result;
    }


    // 기능 : 그외 - 네트워크 정보 추출
    
    // 네트워크 타입 추출
    // 전달 인자 : 아이디
    public int getNetworkType(String id) {
        // Starts from -1, so both not ready and a remote exception return -1, while a null id
        // returns -3. This differs from the -6 that most other calls use for not ready.
        int result = -1;
        if(isBind && smartShareManager!=null && isReady()) {
            if(id==null) {
                SmartShareLog.e(TAG, "getNetworkType bad parameter");
                result = -3;
            } else {
                try {
                    result = smartShareManager.getDeviceNetworkType(id);
                } catch (Exception e) {
                    SmartShareLog.e(TAG, "getNetworkType: " + e.getMessage());
                }

                SmartShareLog.i(TAG, "getNetworkType id: " + id + " ,networkType: " + result);
            }
        } else {
            SmartShareLog.e(TAG, "getNetworkType not ready");
        }
        return result;
    }


    // 디바이스  ip 추출
    // 전달 인자 : 아이디
    public String getDeviceIpAddress(String id) {
        // Returns null when not ready, for a null id, or when the remote call fails.
        String result = null;
        if(isBind && smartShareManager!=null && isReady()) {
            if(id==null) {
                SmartShareLog.e(TAG, "getDeviceIpAddress bad parameter");
            } else {
                try {
                    result = smartShareManager.getDeviceIpAddress(id);
                } catch (Exception e) {
                    SmartShareLog.e(TAG, "getDeviceIpAddress: " + e.getMessage());
                }

                SmartShareLog.i(TAG, "getDeviceIpAddress id: " + id + " ,ipAddress: " + result);
            }
        } else {
            SmartShareLog.e(TAG, "getDeviceIpAddress not ready");
        }
        return result;
    }

    

    // 기능 : 홈클라우드 + dlna 관련 실제 콜 들..
    
    // homecloud 사용  여부 확인
    public static boolean isHomeCloudEnabled(Context context) {
        // This and the static Homecloud helpers after it delegate to HomeCloudIF with the given
        // context, and give false or null for a null context instead of throwing.
        boolean result = false;
        if(context==null) {
            SmartShareLog.e(TAG, "isHomeCloudEnabled null parameter");
        } else {
            result = HomeCloudIF.isEnableHomeCloud(context);
            if(result) {
                SmartShareLog.d(TAG, "HomeCloud enabled");
            }
        }

        return result;
    }


    // homecloud 계정 여부 확인
    public static boolean hasHomeCloudAccount(Context context) {
        boolean result = false;
        if(context==null) {
            SmartShareLog.e(TAG, "hasHomeCloudAccount null parameter");
        } else {
            result = HomeCloudIF.hasHomeCloudAccount(context);
        }
        return result;
    }


    // homecloud 계정 이름 추출
    public static String getHomeCloudAccountName(Context context) {
        String result = null;
        if(context==null) {
            SmartShareLog.e(TAG, "getHomeCloudAccountName null parameter");
        } else {
            result = HomeCloudIF.getHomeCloudAccount(context);
        }
        return result;
    }


    // homecloud 계정 아이콘 추출
    public static Drawable getHomeCloudIcon(Context context) {
        Drawable result = null;
        if(context==null) {
            SmartShareLog.e(TAG, "getHomeCloudAccountName null parameter");
        } else {
            result = HomeCloudIF.getHomeCloudIcon(context);
        }
        return result;
    }


    // homecloud 보이기 여부 확인
    public static boolean isShowHomeCloudAccount(Context context) {
        boolean result = false;
        if(context==null) {
            SmartShareLog.e(TAG, "hasHomeCloudAccount null parameter");
        } else {
            // Picks the Homecloud visibility check by substrings of the caller's package name,
            // tested in this order. A name containing both gallery and music therefore uses the
            // gallery check, and a name matching none returns false.
            if(context.getPackageName().contains("gallery")) {
                result = HomeCloudIF.isShowGallery(context);
            } else if(context.getPackageName().contains("music")) {
                result = HomeCloudIF.isShowMusic(context);
            } else if(context.getPackageName().contains("video") || context.getPackageName().contains("streaming")) {
                result = HomeCloudIF.isShowVideo(context);
            } else if(context.getPackageName().contains("file")) {
                result = HomeCloudIF.isShowFile(context);
            } else if(context.getPackageName().contains("polaris")) {
                result = HomeCloudIF.isShowOffice(context);
            } else {
                SmartShareLog.e(TAG, "not supprot package: " + context.getPackageName());
            }
        }
        return result;
    }


    // homecloud 모바일 사용 여부 확인
    public static boolean isUseMobileHomeCloud(Context context) {
        boolean result = false;
        if(context==null) {
            SmartShareLog.e(TAG, "isUseMobileHomeCloud null parameter");
        } else {
            result = HomeCloudIF.isUseMobileNetwork(context);
        }
        return result;
    }


    // homecloud 로그인 여부 체크
    public boolean isHomecloudLogin() {
        // Needs only the binding and proxy; false covers not logged in, unbound and a failed call.
        boolean result = false;
        if(isBind && smartShareManager!=null) {
            try {
                result = smartShareManager.isHomecloudLogin();
            } catch (Exception e) {
                SmartShareLog.e(TAG, "isHomecloudLogin: " + e.getMessage());
            }
            SmartShareLog.i(TAG, "isHomecloudLogin result: " + result);
        } else {
            SmartShareLog.e(TAG, "isHomecloudLogin not ready");
        }
        return result;
    }


    // homecloud RA 서버 수 리턴
    public int getHomecloudRAServerCnt() {
        // Returns 0 both when unbound and when the remote call fails, the same as a real count of
        // zero.
        int result = 0;
        if(isBind && smartShareManager!=null) {
            try {
                result = smartShareManager.getHomecloudRAServerCnt();
            } catch (Exception e) {
                SmartShareLog.e(TAG, "getHomecloudRAServerCnt: " + e.getMessage());
            }
            SmartShareLog.i(TAG, "getHomecloudRAServerCnt result: " + result);
        } else {
            SmartShareLog.e(TAG, "getHomecloudRAServerCnt not ready");
        }
        return result;
    }


    // homecloud 로그인 액티비티 띄우기 함수
    public static void startHomeCloudLoginActivity(Activity activity, int requestCode) {
        // Static and independent of the binding; a null activity is logged and nothing is started.
        if(activity==null) {
            SmartShareLog.e(TAG, "startHomeCloudLoginActivity bad parameter");
        } else {
            HomeCloudIF.startLoginActivity(activity, requestCode);
        }
    }


    // homecloud 액티비티 결과 intent 가져오기 함수
    public int getHomecloudActivityResult(Intent data) {
        // Reads the result extra from the intent handed back to the activity: -1 when the extra is
        // absent, -3 for a null intent.
        int result = -1;
        if(data==null) {
            SmartShareLog.e(TAG, "getHomecloudActivityResult bad parameter");
            result = -3;
        } else {
            result = data.getIntExtra("com.lge.smartshare.homecloud.result.activity", -1);
            SmartShareLog.i(TAG, "getHomecloudActivityResult result: " + result);
        }
        return result;
    }


    // homecloud 계정 관리 액티비티 띄우기 함수
    public static void startHomeCloudAccountActivity(Activity activity) {
        if(activity==null) {
            SmartShareLog.e(TAG, "startHomeCloudAccountActivity bad parameter");
        } else {
            // The account activity is started with request code 0 on every call.
            HomeCloudIF.startAccountActivity(activity, 0);
        }
    }


    // homecloud 모든 서버가 검색되었는지 확인하는 함수
    public boolean isAllHomecloudServersCollected() {
        // Needs only the binding and proxy; false on any failure.
        boolean result = false;
        if(isBind && smartShareManager!=null) {
            SmartShareLog.i(TAG, "isAllHomecloudServersCollected");
            try {
                result = smartShareManager.isAllHomecloudServersCollected();
            } catch (Exception e) {
                SmartShareLog.e(TAG, "isAllHomecloudServersCollected: " + e.getMessage());
            }
        } else {
            SmartShareLog.e(TAG, "isAllHomecloudServersCollected not ready");
        }
        return result;
    }


    // homecloud 특정 서버가 검색되었는지 확인하는 함수
    public boolean isHomecloudServerCollected(long serverId) {
        // The server id is passed through unchanged; false covers unbound, not collected and a
        // failed call.
        boolean result = false;
        if(isBind && smartShareManager!=null) {
            SmartShareLog.i(TAG, "isHomecloudServerCollected serverId: " + serverId);
            try {
                result = smartShareManager.isHomecloudServerCollected(serverId);
            } catch (Exception e) {
                SmartShareLog.e(TAG, "isAllHomecloudServersCollected: " + e.getMessage());
            }
        } else {
            SmartShareLog.e(TAG, "isHomecloudServerCollected not ready");
        }
        return result;
    }


    // homecloud 방송 receiver 등록 함수
    private void regiterHomeCloudBroadcast(Context context) {
        if(context==null) {
            SmartShareLog.e(TAG, "regiterHomeCloudBroadcast null parameter");
        } else {
            // Keeps the receiver that HomeCloudIF returns, so unregiterHomeCloudBroadcast can pass
            // the same instance back.
            homecloudBroadcastReceiver = HomeCloudIF.regiterHomeCloudBroadcast(context, homecloudReceiver);
        }
    }


    // homecloud 방송 receiver 삭제 함수
    private void unregiterHomeCloudBroadcast(Context context) {
        if(context==null) {
            SmartShareLog.e(TAG, "unregiterHomeCloudBroadcast null parameter");
        } else {
            // Hands back the receiver kept from the most recent registration.
            HomeCloudIF.unregiterHomeCloudBroadcast(context, homecloudBroadcastReceiver);
        }
    }

}
