/*
 * Marshals each manager call across Binder: the Proxy writes the interface token, then the
 * arguments in a fixed order, with a 1 or 0 flag ahead of each single parcelable argument or
 * result that may be null, and sends them under a code counted from FIRST_CALL_TRANSACTION, then
 * reads back any exception before the result; Stub.onTransact checks the token and reads the same
 * fields in the same order before calling the local method, so codes and field order must stay in
 * step on both sides.
 */
package com.lge.smartshare.iface.aidl;

import android.graphics.Bitmap;

/**
 * Stand-in for the binder interface (AIDL) of the LG SmartShare app's manager service, which
 * finds DLNA renderers, servers and Wi-Fi Display devices and plays content on them. Written as
 * the AIDL tool writes it, for the methods the gallery calls; the parcelables it carries are the
 * gallery's own Data* classes.
 */
public interface ISmartShareManager extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements ISmartShareManager {
        private static final java.lang.String DESCRIPTOR = "com.lge.smartshare.iface.aidl.ISmartShareManager";

        /**
         * Cast an IBinder object into an ISmartShareManager interface, generating a proxy if needed.
         */
        public static ISmartShareManager asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISmartShareManager))) {
                return ((ISmartShareManager) iin);
            }
            return new ISmartShareManager.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_register: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    ISmartShareManagerCallback _arg1 = ISmartShareManagerCallback.Stub.asInterface(data.readStrongBinder());
                    this.register(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregister: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    this.unregister(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterWithCallback: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    ISmartShareManagerCallback _arg1 = ISmartShareManagerCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterWithCallback(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getManagerVersionCode: {
                    data.enforceInterface(descriptor);
                    int _result = this.getManagerVersionCode();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getRenderers: {
                    data.enforceInterface(descriptor);
                    DataRenderer[] _result = this.getRenderers();
                    reply.writeNoException();
                    reply.writeTypedArray(_result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getPlayerId: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    int _result = this.getPlayerId(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getRendererUsageInfo: {
                    data.enforceInterface(descriptor);
                    DataRendererUsageInfo[] _result = this.getRendererUsageInfo();
                    reply.writeNoException();
                    reply.writeTypedArray(_result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_refreshRenderer: {
                    data.enforceInterface(descriptor);
                    boolean _arg0 = (0 != data.readInt());
                    int _result = this.refreshRenderer(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_startRenderer: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    DataContentInfo _arg2;
                    if ((0 != data.readInt())) {
                        _arg2 = DataContentInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    int _arg3 = data.readInt();
                    int _result = this.startRenderer(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_startRendererWithSubtitle: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    DataContentInfo _arg2;
                    if ((0 != data.readInt())) {
                        _arg2 = DataContentInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    int _arg3 = data.readInt();
                    String _arg4 = data.readString();
                    int _result = this.startRendererWithSubtitle(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_selectRenderer: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    int _result = this.selectRenderer(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_stopRenderer: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    int _result = this.stopRenderer(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getRendererIcon: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    Bitmap _result = this.getRendererIcon(_arg0);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_play: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    DataContentInfo _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = DataContentInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    int _arg2 = data.readInt();
                    int _result = this.play(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_playWithSubtitle: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    DataContentInfo _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = DataContentInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    int _arg2 = data.readInt();
                    String _arg3 = data.readString();
                    int _result = this.playWithSubtitle(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    int _result = this.stop(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_pause: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    int _result = this.pause(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_resume: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    int _result = this.resume(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_seek: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    int _result = this.seek(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setVolume: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    int _result = this.setVolume(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getVolume: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    int _result = this.getVolume(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setMute: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    boolean _arg1 = (0 != data.readInt());
                    int _result = this.setMute(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getMute: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    int _result = this.getMute(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getPlayerStatus: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    DataPlayerStatus _result = this.getPlayerStatus(_arg0);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getSelectedRenderer: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    DataRenderer _result = this.getSelectedRenderer(_arg0);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getPushMode: {
                    data.enforceInterface(descriptor);
                    int _result = this.getPushMode();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_refreshServer: {
                    data.enforceInterface(descriptor);
                    boolean _arg0 = (0 != data.readInt());
                    int _result = this.refreshServer(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isConnectedWifiInterface: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isConnectedWifiInterface();
                    reply.writeNoException();
                    reply.writeInt((_result) ? (1) : (0));
                    return true;
                }
                case TRANSACTION_isConnectedWifiDirectInterface: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isConnectedWifiDirectInterface();
                    reply.writeNoException();
                    reply.writeInt((_result) ? (1) : (0));
                    return true;
                }
                case TRANSACTION_isConnectedMobileInterface: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isConnectedMobileInterface();
                    reply.writeNoException();
                    reply.writeInt((_result) ? (1) : (0));
                    return true;
                }
                case TRANSACTION_isAllServersCollected: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isAllServersCollected();
                    reply.writeNoException();
                    reply.writeInt((_result) ? (1) : (0));
                    return true;
                }
                case TRANSACTION_isServerCollected: {
                    data.enforceInterface(descriptor);
                    long _arg0 = data.readLong();
                    boolean _result = this.isServerCollected(_arg0);
                    reply.writeNoException();
                    reply.writeInt((_result) ? (1) : (0));
                    return true;
                }
                case TRANSACTION_getWFDDevices: {
                    data.enforceInterface(descriptor);
                    DataWFDDevice[] _result = this.getWFDDevices();
                    reply.writeNoException();
                    reply.writeTypedArray(_result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_refreshWFDDevice: {
                    data.enforceInterface(descriptor);
                    boolean _arg0 = (0 != data.readInt());
                    int _result = this.refreshWFDDevice(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_initWFD: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    String _arg3 = data.readString();
                    int _result = this.initWFD(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getDeviceNetworkType: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    int _result = this.getDeviceNetworkType(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getDeviceIpAddress: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    String _result = this.getDeviceIpAddress(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_isHomecloudLogin: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isHomecloudLogin();
                    reply.writeNoException();
                    reply.writeInt((_result) ? (1) : (0));
                    return true;
                }
                case TRANSACTION_getHomecloudRAServerCnt: {
                    data.enforceInterface(descriptor);
                    int _result = this.getHomecloudRAServerCnt();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isAllHomecloudServersCollected: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isAllHomecloudServersCollected();
                    reply.writeNoException();
                    reply.writeInt((_result) ? (1) : (0));
                    return true;
                }
                case TRANSACTION_isHomecloudServerCollected: {
                    data.enforceInterface(descriptor);
                    long _arg0 = data.readLong();
                    boolean _result = this.isHomecloudServerCollected(_arg0);
                    reply.writeNoException();
                    reply.writeInt((_result) ? (1) : (0));
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ISmartShareManager {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void register(String packageName, ISmartShareManagerCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_register, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregister(String packageName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_unregister, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterWithCallback(String packageName, ISmartShareManagerCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_unregisterWithCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getManagerVersionCode() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getManagerVersionCode, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public DataRenderer[] getRenderers() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                DataRenderer[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getRenderers, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArray(DataRenderer.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getPlayerId(String packageName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_getPlayerId, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public DataRendererUsageInfo[] getRendererUsageInfo() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                DataRendererUsageInfo[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getRendererUsageInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArray(DataRendererUsageInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int refreshRenderer(boolean isForce) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt((isForce) ? (1) : (0));
                    mRemote.transact(Stub.TRANSACTION_refreshRenderer, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int startRenderer(int playerId, String rendererId, DataContentInfo contentInfo, int pos) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerId);
                    _data.writeString(rendererId);
                    if ((contentInfo != null)) {
                        _data.writeInt(1);
                        contentInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(pos);
                    mRemote.transact(Stub.TRANSACTION_startRenderer, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int startRendererWithSubtitle(int playerId, String rendererId, DataContentInfo contentInfo, int pos, String subtitle) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerId);
                    _data.writeString(rendererId);
                    if ((contentInfo != null)) {
                        _data.writeInt(1);
                        contentInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(pos);
                    _data.writeString(subtitle);
                    mRemote.transact(Stub.TRANSACTION_startRendererWithSubtitle, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int selectRenderer(int playerId, String rendererId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerId);
                    _data.writeString(rendererId);
                    mRemote.transact(Stub.TRANSACTION_selectRenderer, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int stopRenderer(int playerId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerId);
                    mRemote.transact(Stub.TRANSACTION_stopRenderer, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Bitmap getRendererIcon(String rendererId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                Bitmap _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(rendererId);
                    mRemote.transact(Stub.TRANSACTION_getRendererIcon, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = Bitmap.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int play(int playerId, DataContentInfo contentInfo, int pos) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerId);
                    if ((contentInfo != null)) {
                        _data.writeInt(1);
                        contentInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(pos);
                    mRemote.transact(Stub.TRANSACTION_play, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int playWithSubtitle(int playerId, DataContentInfo contentInfo, int pos, String subtitle) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerId);
                    if ((contentInfo != null)) {
                        _data.writeInt(1);
                        contentInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(pos);
                    _data.writeString(subtitle);
                    mRemote.transact(Stub.TRANSACTION_playWithSubtitle, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int stop(int playerId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerId);
                    mRemote.transact(Stub.TRANSACTION_stop, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int pause(int playerId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerId);
                    mRemote.transact(Stub.TRANSACTION_pause, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int resume(int playerId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerId);
                    mRemote.transact(Stub.TRANSACTION_resume, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int seek(int playerId, int pos) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerId);
                    _data.writeInt(pos);
                    mRemote.transact(Stub.TRANSACTION_seek, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int setVolume(int playerId, int volume) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerId);
                    _data.writeInt(volume);
                    mRemote.transact(Stub.TRANSACTION_setVolume, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getVolume(int playerId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerId);
                    mRemote.transact(Stub.TRANSACTION_getVolume, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int setMute(int playerId, boolean mute) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerId);
                    _data.writeInt((mute) ? (1) : (0));
                    mRemote.transact(Stub.TRANSACTION_setMute, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getMute(int playerId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerId);
                    mRemote.transact(Stub.TRANSACTION_getMute, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public DataPlayerStatus getPlayerStatus(int playerId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                DataPlayerStatus _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerId);
                    mRemote.transact(Stub.TRANSACTION_getPlayerStatus, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = DataPlayerStatus.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public DataRenderer getSelectedRenderer(int playerId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                DataRenderer _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerId);
                    mRemote.transact(Stub.TRANSACTION_getSelectedRenderer, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = DataRenderer.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getPushMode() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPushMode, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int refreshServer(boolean isForce) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt((isForce) ? (1) : (0));
                    mRemote.transact(Stub.TRANSACTION_refreshServer, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isConnectedWifiInterface() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isConnectedWifiInterface, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isConnectedWifiDirectInterface() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isConnectedWifiDirectInterface, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isConnectedMobileInterface() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isConnectedMobileInterface, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isAllServersCollected() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isAllServersCollected, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isServerCollected(long id) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(id);
                    mRemote.transact(Stub.TRANSACTION_isServerCollected, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public DataWFDDevice[] getWFDDevices() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                DataWFDDevice[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getWFDDevices, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArray(DataWFDDevice.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int refreshWFDDevice(boolean isForce) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt((isForce) ? (1) : (0));
                    mRemote.transact(Stub.TRANSACTION_refreshWFDDevice, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int initWFD(int playerId, String id, String rtspSessionUri, String deviceFriendlyName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerId);
                    _data.writeString(id);
                    _data.writeString(rtspSessionUri);
                    _data.writeString(deviceFriendlyName);
                    mRemote.transact(Stub.TRANSACTION_initWFD, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getDeviceNetworkType(String id) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    mRemote.transact(Stub.TRANSACTION_getDeviceNetworkType, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getDeviceIpAddress(String id) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    mRemote.transact(Stub.TRANSACTION_getDeviceIpAddress, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isHomecloudLogin() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isHomecloudLogin, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getHomecloudRAServerCnt() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getHomecloudRAServerCnt, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isAllHomecloudServersCollected() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isAllHomecloudServersCollected, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isHomecloudServerCollected(long serverId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(serverId);
                    mRemote.transact(Stub.TRANSACTION_isHomecloudServerCollected, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        static final int TRANSACTION_register = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregister = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_unregisterWithCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getManagerVersionCode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getRenderers = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getPlayerId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getRendererUsageInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_refreshRenderer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_startRenderer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_startRendererWithSubtitle = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_selectRenderer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_stopRenderer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_getRendererIcon = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_play = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_playWithSubtitle = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_stop = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_pause = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_resume = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_seek = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_setVolume = (android.os.IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_getVolume = (android.os.IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_setMute = (android.os.IBinder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_getMute = (android.os.IBinder.FIRST_CALL_TRANSACTION + 22);
        static final int TRANSACTION_getPlayerStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 23);
        static final int TRANSACTION_getSelectedRenderer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 24);
        static final int TRANSACTION_getPushMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 25);
        static final int TRANSACTION_refreshServer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 26);
        static final int TRANSACTION_isConnectedWifiInterface = (android.os.IBinder.FIRST_CALL_TRANSACTION + 27);
        static final int TRANSACTION_isConnectedWifiDirectInterface = (android.os.IBinder.FIRST_CALL_TRANSACTION + 28);
        static final int TRANSACTION_isConnectedMobileInterface = (android.os.IBinder.FIRST_CALL_TRANSACTION + 29);
        static final int TRANSACTION_isAllServersCollected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 30);
        static final int TRANSACTION_isServerCollected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 31);
        static final int TRANSACTION_getWFDDevices = (android.os.IBinder.FIRST_CALL_TRANSACTION + 32);
        static final int TRANSACTION_refreshWFDDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 33);
        static final int TRANSACTION_initWFD = (android.os.IBinder.FIRST_CALL_TRANSACTION + 34);
        static final int TRANSACTION_getDeviceNetworkType = (android.os.IBinder.FIRST_CALL_TRANSACTION + 35);
        static final int TRANSACTION_getDeviceIpAddress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 36);
        static final int TRANSACTION_isHomecloudLogin = (android.os.IBinder.FIRST_CALL_TRANSACTION + 37);
        static final int TRANSACTION_getHomecloudRAServerCnt = (android.os.IBinder.FIRST_CALL_TRANSACTION + 38);
        static final int TRANSACTION_isAllHomecloudServersCollected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 39);
        static final int TRANSACTION_isHomecloudServerCollected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 40);
    }

    void register(String packageName, ISmartShareManagerCallback callback) throws android.os.RemoteException;

    void unregister(String packageName) throws android.os.RemoteException;

    void unregisterWithCallback(String packageName, ISmartShareManagerCallback callback) throws android.os.RemoteException;

    int getManagerVersionCode() throws android.os.RemoteException;

    DataRenderer[] getRenderers() throws android.os.RemoteException;

    int getPlayerId(String packageName) throws android.os.RemoteException;

    DataRendererUsageInfo[] getRendererUsageInfo() throws android.os.RemoteException;

    int refreshRenderer(boolean isForce) throws android.os.RemoteException;

    int startRenderer(int playerId, String rendererId, DataContentInfo contentInfo, int pos) throws android.os.RemoteException;

    int startRendererWithSubtitle(int playerId, String rendererId, DataContentInfo contentInfo, int pos, String subtitle) throws android.os.RemoteException;

    int selectRenderer(int playerId, String rendererId) throws android.os.RemoteException;

    int stopRenderer(int playerId) throws android.os.RemoteException;

    Bitmap getRendererIcon(String rendererId) throws android.os.RemoteException;

    int play(int playerId, DataContentInfo contentInfo, int pos) throws android.os.RemoteException;

    int playWithSubtitle(int playerId, DataContentInfo contentInfo, int pos, String subtitle) throws android.os.RemoteException;

    int stop(int playerId) throws android.os.RemoteException;

    int pause(int playerId) throws android.os.RemoteException;

    int resume(int playerId) throws android.os.RemoteException;

    int seek(int playerId, int pos) throws android.os.RemoteException;

    int setVolume(int playerId, int volume) throws android.os.RemoteException;

    int getVolume(int playerId) throws android.os.RemoteException;

    int setMute(int playerId, boolean mute) throws android.os.RemoteException;

    int getMute(int playerId) throws android.os.RemoteException;

    DataPlayerStatus getPlayerStatus(int playerId) throws android.os.RemoteException;

    DataRenderer getSelectedRenderer(int playerId) throws android.os.RemoteException;

    int getPushMode() throws android.os.RemoteException;

    int refreshServer(boolean isForce) throws android.os.RemoteException;

    boolean isConnectedWifiInterface() throws android.os.RemoteException;

    boolean isConnectedWifiDirectInterface() throws android.os.RemoteException;

    boolean isConnectedMobileInterface() throws android.os.RemoteException;

    boolean isAllServersCollected() throws android.os.RemoteException;

    boolean isServerCollected(long id) throws android.os.RemoteException;

    DataWFDDevice[] getWFDDevices() throws android.os.RemoteException;

    int refreshWFDDevice(boolean isForce) throws android.os.RemoteException;

    int initWFD(int playerId, String id, String rtspSessionUri, String deviceFriendlyName) throws android.os.RemoteException;

    int getDeviceNetworkType(String id) throws android.os.RemoteException;

    String getDeviceIpAddress(String id) throws android.os.RemoteException;

    boolean isHomecloudLogin() throws android.os.RemoteException;

    int getHomecloudRAServerCnt() throws android.os.RemoteException;

    boolean isAllHomecloudServersCollected() throws android.os.RemoteException;

    boolean isHomecloudServerCollected(long serverId) throws android.os.RemoteException;
}
