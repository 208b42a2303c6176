/*
 * Binder plumbing for two calls that take no arguments and return no results. asInterface hands
 * back the local object when one is attached in this process, and otherwise wraps the binder in a
 * Proxy. Each Proxy method sends its transaction code behind the interface token and rethrows any
 * reported exception. On the receiving side, onTransact checks that token before running
 * StartBackup or BackupCancle, and passes unknown codes to Binder.
 */
package com.lge.bnr.remote;

/**
 * Stand-in for the binder interface (AIDL) through which the LG Backup app's remote backup
 * service calls an app's backup agent: to start the backup, or to cancel it. Written as the AIDL
 * tool writes it.
 */
public interface IRemoteBackupCallback extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements IRemoteBackupCallback {
        private static final java.lang.String DESCRIPTOR = "com.lge.bnr.remote.IRemoteBackupCallback";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IRemoteBackupCallback interface, generating a proxy if needed.
         */
        public static IRemoteBackupCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IRemoteBackupCallback))) {
                return ((IRemoteBackupCallback) iin);
            }
            return new IRemoteBackupCallback.Stub.Proxy(obj);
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
                case TRANSACTION_StartBackup: {
                    data.enforceInterface(descriptor);
                    this.StartBackup();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_BackupCancle: {
                    data.enforceInterface(descriptor);
                    this.BackupCancle();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IRemoteBackupCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void StartBackup() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_StartBackup, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void BackupCancle() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_BackupCancle, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_StartBackup = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_BackupCancle = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    void StartBackup() throws android.os.RemoteException;

    void BackupCancle() throws android.os.RemoteException;
}
