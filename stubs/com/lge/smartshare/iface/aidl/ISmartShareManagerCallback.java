/*
 * Carries callback calls across a binder connection: a Proxy writes each call into a Parcel, led
 * by the interface token, and sends it under a code from FIRST_CALL_TRANSACTION + 0 to + 24.
 * Stub.onTransact checks that token, reads the arguments back in the same order they were written,
 * and calls the matching abstract method on the receiving object. Each Parcelable argument is
 * preceded by an int flag: 1 means the object follows, and 0 means it arrives as null. asInterface
 * returns the local object when the binder answers queryLocalInterface with this interface, and
 * otherwise wraps the binder in a Proxy. Proxy calls pass flags 0 and then call readException, so
 * each one waits for the reply and throws any exception the receiver reported.
 */
package com.lge.smartshare.iface.aidl;

import android.graphics.Bitmap;

/**
 * Stand-in for the binder interface (AIDL) through which the LG SmartShare app's manager service
 * reports to a client: renderers and Wi-Fi Display devices coming and going, and the results of
 * play, volume and refresh requests. Written as the AIDL tool writes it, for the methods the
 * gallery's client implements.
 */
public interface ISmartShareManagerCallback extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements ISmartShareManagerCallback {
        private static final java.lang.String DESCRIPTOR = "com.lge.smartshare.iface.aidl.ISmartShareManagerCallback";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ISmartShareManagerCallback interface, generating a proxy if needed.
         */
        public static ISmartShareManagerCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISmartShareManagerCallback))) {
                return ((ISmartShareManagerCallback) iin);
            }
            return new ISmartShareManagerCallback.Stub.Proxy(obj);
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
                case TRANSACTION_onCheckSupprotContent: {
                    data.enforceInterface(descriptor);
                    boolean _arg0 = (0 != data.readInt());
                    this.onCheckSupprotContent(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onReceiveRendererIcon: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    Bitmap _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = Bitmap.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.onReceiveRendererIcon(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPlay: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    this.onPlay(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onStop: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    this.onStop(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPause: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    this.onPause(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSeek: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    this.onSeek(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onGetVolume: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    DataVolumeInfo _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = DataVolumeInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.onGetVolume(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSetVolume: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    this.onSetVolume(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onReady: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    this.onReady(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRendererAdded: {
                    data.enforceInterface(descriptor);
                    DataRenderer _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = DataRenderer.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onRendererAdded(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRendererRemoved: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    this.onRendererRemoved(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLostSelectedRenderer: {
                    data.enforceInterface(descriptor);
                    this.onLostSelectedRenderer();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPlayerStatusUpdate: {
                    data.enforceInterface(descriptor);
                    DataPlayerStatus _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = DataPlayerStatus.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onPlayerStatusUpdate(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCompletion: {
                    data.enforceInterface(descriptor);
                    this.onCompletion();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onBadConnection: {
                    data.enforceInterface(descriptor);
                    this.onBadConnection();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onGetBuaKeyStart: {
                    data.enforceInterface(descriptor);
                    this.onGetBuaKeyStart();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onGetBuaKeyEnd: {
                    data.enforceInterface(descriptor);
                    this.onGetBuaKeyEnd();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onWFDAdded: {
                    data.enforceInterface(descriptor);
                    DataWFDDevice _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = DataWFDDevice.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onWFDAdded(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onWFDRemoved: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    this.onWFDRemoved(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onWFDInitCompleted: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    this.onWFDInitCompleted(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRendererUsageChanged: {
                    data.enforceInterface(descriptor);
                    DataRendererUsageInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = DataRendererUsageInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onRendererUsageChanged(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRefreshStart: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    this.onRefreshStart(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRefreshEnd: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    this.onRefreshEnd(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSetMute: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    this.onSetMute(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onGetMute: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    boolean _arg1 = (0 != data.readInt());
                    this.onGetMute(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ISmartShareManagerCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onCheckSupprotContent(boolean isSupported) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt((isSupported) ? (1) : (0));
                    mRemote.transact(Stub.TRANSACTION_onCheckSupprotContent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onReceiveRendererIcon(String id, Bitmap icon) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    if ((icon != null)) {
                        _data.writeInt(1);
                        icon.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onReceiveRendererIcon, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPlay(int rstCode) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(rstCode);
                    mRemote.transact(Stub.TRANSACTION_onPlay, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onStop(int rstCode) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(rstCode);
                    mRemote.transact(Stub.TRANSACTION_onStop, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPause(int rstCode) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(rstCode);
                    mRemote.transact(Stub.TRANSACTION_onPause, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSeek(int rstCode) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(rstCode);
                    mRemote.transact(Stub.TRANSACTION_onSeek, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onGetVolume(int rstCode, DataVolumeInfo volumeInfo) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(rstCode);
                    if ((volumeInfo != null)) {
                        _data.writeInt(1);
                        volumeInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onGetVolume, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSetVolume(int rstCode) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(rstCode);
                    mRemote.transact(Stub.TRANSACTION_onSetVolume, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onReady(int readyCode, int rstCode) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(readyCode);
                    _data.writeInt(rstCode);
                    mRemote.transact(Stub.TRANSACTION_onReady, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onRendererAdded(DataRenderer renderer) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((renderer != null)) {
                        _data.writeInt(1);
                        renderer.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onRendererAdded, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onRendererRemoved(String id) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    mRemote.transact(Stub.TRANSACTION_onRendererRemoved, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onLostSelectedRenderer() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onLostSelectedRenderer, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPlayerStatusUpdate(DataPlayerStatus playerStatus) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((playerStatus != null)) {
                        _data.writeInt(1);
                        playerStatus.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onPlayerStatusUpdate, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCompletion() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onCompletion, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onBadConnection() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onBadConnection, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onGetBuaKeyStart() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onGetBuaKeyStart, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onGetBuaKeyEnd() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onGetBuaKeyEnd, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onWFDAdded(DataWFDDevice info) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((info != null)) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onWFDAdded, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onWFDRemoved(String id) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    mRemote.transact(Stub.TRANSACTION_onWFDRemoved, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onWFDInitCompleted(int rstCode) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(rstCode);
                    mRemote.transact(Stub.TRANSACTION_onWFDInitCompleted, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onRendererUsageChanged(DataRendererUsageInfo rdInfo) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((rdInfo != null)) {
                        _data.writeInt(1);
                        rdInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onRendererUsageChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onRefreshStart(int deviceType, int rstCode) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(deviceType);
                    _data.writeInt(rstCode);
                    mRemote.transact(Stub.TRANSACTION_onRefreshStart, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onRefreshEnd(int deviceType, int rstCode) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(deviceType);
                    _data.writeInt(rstCode);
                    mRemote.transact(Stub.TRANSACTION_onRefreshEnd, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSetMute(int rstCode) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(rstCode);
                    mRemote.transact(Stub.TRANSACTION_onSetMute, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onGetMute(int rstCode, boolean isMute) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(rstCode);
                    _data.writeInt((isMute) ? (1) : (0));
                    mRemote.transact(Stub.TRANSACTION_onGetMute, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_onCheckSupprotContent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onReceiveRendererIcon = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onPlay = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onStop = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onPause = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onSeek = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_onGetVolume = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_onSetVolume = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_onReady = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_onRendererAdded = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_onRendererRemoved = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_onLostSelectedRenderer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_onPlayerStatusUpdate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_onCompletion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_onBadConnection = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_onGetBuaKeyStart = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_onGetBuaKeyEnd = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_onWFDAdded = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_onWFDRemoved = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_onWFDInitCompleted = (android.os.IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_onRendererUsageChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_onRefreshStart = (android.os.IBinder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_onRefreshEnd = (android.os.IBinder.FIRST_CALL_TRANSACTION + 22);
        static final int TRANSACTION_onSetMute = (android.os.IBinder.FIRST_CALL_TRANSACTION + 23);
        static final int TRANSACTION_onGetMute = (android.os.IBinder.FIRST_CALL_TRANSACTION + 24);
    }

    void onCheckSupprotContent(boolean isSupported) throws android.os.RemoteException;

    void onReceiveRendererIcon(String id, Bitmap icon) throws android.os.RemoteException;

    void onPlay(int rstCode) throws android.os.RemoteException;

    void onStop(int rstCode) throws android.os.RemoteException;

    void onPause(int rstCode) throws android.os.RemoteException;

    void onSeek(int rstCode) throws android.os.RemoteException;

    void onGetVolume(int rstCode, DataVolumeInfo volumeInfo) throws android.os.RemoteException;

    void onSetVolume(int rstCode) throws android.os.RemoteException;

    void onReady(int readyCode, int rstCode) throws android.os.RemoteException;

    void onRendererAdded(DataRenderer renderer) throws android.os.RemoteException;

    void onRendererRemoved(String id) throws android.os.RemoteException;

    void onLostSelectedRenderer() throws android.os.RemoteException;

    void onPlayerStatusUpdate(DataPlayerStatus playerStatus) throws android.os.RemoteException;

    void onCompletion() throws android.os.RemoteException;

    void onBadConnection() throws android.os.RemoteException;

    void onGetBuaKeyStart() throws android.os.RemoteException;

    void onGetBuaKeyEnd() throws android.os.RemoteException;

    void onWFDAdded(DataWFDDevice info) throws android.os.RemoteException;

    void onWFDRemoved(String id) throws android.os.RemoteException;

    void onWFDInitCompleted(int rstCode) throws android.os.RemoteException;

    void onRendererUsageChanged(DataRendererUsageInfo rdInfo) throws android.os.RemoteException;

    void onRefreshStart(int deviceType, int rstCode) throws android.os.RemoteException;

    void onRefreshEnd(int deviceType, int rstCode) throws android.os.RemoteException;

    void onSetMute(int rstCode) throws android.os.RemoteException;

    void onGetMute(int rstCode, boolean isMute) throws android.os.RemoteException;
}
