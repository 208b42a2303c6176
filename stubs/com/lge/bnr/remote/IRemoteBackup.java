/*
 * Carries the remote backup calls across a binder. Stub.asInterface returns the local object when
 * the binder lives in this process, and otherwise wraps the binder in a Proxy. Each Proxy method
 * writes the interface token and its arguments into a Parcel and sends them under its own
 * transaction code. On the receiving side, Stub.onTransact checks the token, reads the arguments
 * back in the same order, calls the implementation and writes the exception status, plus the int
 * result for setBackupStreamData and registerCallback. A nullable parcelable argument travels as a
 * 0 or 1 flag, followed by its fields only when the flag is 1. Proxy and onTransact must agree on
 * every transaction code and on the order of the arguments, or a call reaches the wrong method or
 * reads garbled data. Codes that are not listed go to Binder.onTransact.
 */
package com.lge.bnr.remote;

import com.lge.bnr.model.BNRFailItem;
import com.lge.bnr.model.BNRZipByteData;

/**
 * Stand-in for the binder interface (AIDL) of the LG Backup app's remote backup service
 * (action "com.lge.bnr.service.REMOTE_SERVICE"), to which an app's backup agent reports progress,
 * results and backup data. Written as the AIDL tool writes it, for the methods the agent calls.
 */
public interface IRemoteBackup extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements IRemoteBackup {
        private static final java.lang.String DESCRIPTOR = "com.lge.bnr.remote.IRemoteBackup";

        /**
         * Cast an IBinder object into an IRemoteBackup interface, generating a proxy if needed.
         */
        public static IRemoteBackup asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IRemoteBackup))) {
                return ((IRemoteBackup) iin);
            }
            return new IRemoteBackup.Stub.Proxy(obj);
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
                case TRANSACTION_setBackupProgress: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    this.setBackupProgress(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setRestoreProgress: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    this.setRestoreProgress(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setBackupComplete: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    BNRFailItem _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = BNRFailItem.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.setBackupComplete(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setRestoreComplete: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    BNRFailItem _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = BNRFailItem.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.setRestoreComplete(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setEnableBackup: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    this.setEnableBackup(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setEnableRestore: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    this.setEnableRestore(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setFailItem: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    BNRFailItem _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = BNRFailItem.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.setFailItem(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setBackupProgressforCopyFile: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    this.setBackupProgressforCopyFile(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setBackupStreamData: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    BNRZipByteData _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = BNRZipByteData.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    int _result = this.setBackupStreamData(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(descriptor);
                    IRemoteBackupCallback _arg0 = IRemoteBackupCallback.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.registerCallback(_arg0);
                    reply.writeNoException();
                    reply.writeInt((_result) ? (1) : (0));
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(descriptor);
                    IRemoteBackupCallback _arg0 = IRemoteBackupCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IRemoteBackup {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void setBackupProgress(String packageName, int progress) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(progress);
                    mRemote.transact(Stub.TRANSACTION_setBackupProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setRestoreProgress(String packageName, int progress) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(progress);
                    mRemote.transact(Stub.TRANSACTION_setRestoreProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setBackupComplete(String packageName, BNRFailItem failItem) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    if ((failItem != null)) {
                        _data.writeInt(1);
                        failItem.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_setBackupComplete, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setRestoreComplete(String packageName, BNRFailItem failItem) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    if ((failItem != null)) {
                        _data.writeInt(1);
                        failItem.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_setRestoreComplete, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setEnableBackup(String packageName, int totalFileCount) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(totalFileCount);
                    mRemote.transact(Stub.TRANSACTION_setEnableBackup, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setEnableRestore(String packageName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_setEnableRestore, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setFailItem(String packageName, BNRFailItem failItem) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    if ((failItem != null)) {
                        _data.writeInt(1);
                        failItem.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_setFailItem, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setBackupProgressforCopyFile(String packageName, int length) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(length);
                    mRemote.transact(Stub.TRANSACTION_setBackupProgressforCopyFile, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setBackupStreamData(String packageName, BNRZipByteData data) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    if ((data != null)) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_setBackupStreamData, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean registerCallback(IRemoteBackupCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void unregisterCallback(IRemoteBackupCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_setBackupProgress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setRestoreProgress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setBackupComplete = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setRestoreComplete = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_setEnableBackup = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_setEnableRestore = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_setFailItem = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_setBackupProgressforCopyFile = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_setBackupStreamData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    }

    void setBackupProgress(String packageName, int progress) throws android.os.RemoteException;

    void setRestoreProgress(String packageName, int progress) throws android.os.RemoteException;

    void setBackupComplete(String packageName, BNRFailItem failItem) throws android.os.RemoteException;

    void setRestoreComplete(String packageName, BNRFailItem failItem) throws android.os.RemoteException;

    void setEnableBackup(String packageName, int totalFileCount) throws android.os.RemoteException;

    void setEnableRestore(String packageName) throws android.os.RemoteException;

    void setFailItem(String packageName, BNRFailItem failItem) throws android.os.RemoteException;

    void setBackupProgressforCopyFile(String packageName, int length) throws android.os.RemoteException;

    /** Takes a chunk of backup data; returns the bytes taken, negative on failure. */
    int setBackupStreamData(String packageName, BNRZipByteData data) throws android.os.RemoteException;

    /** Returns true when the callback is registered. */
    boolean registerCallback(IRemoteBackupCallback callback) throws android.os.RemoteException;

    void unregisterCallback(IRemoteBackupCallback callback) throws android.os.RemoteException;
}
