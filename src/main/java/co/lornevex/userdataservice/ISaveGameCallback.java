/*
 * Binder callback that delivers the result of a save game create or update, either as
 * SaveGameMetadata or as an error triple. The service wraps the caller's binder with asInterface
 * and calls onSuccess or onError on the Proxy. The Proxy parcels the arguments into a one-way
 * transaction. On the caller's side, Stub.onTransact unpacks them in the same order and invokes
 * the caller's implementation. Which method runs is decided only by the transaction code.
 */
package co.lornevex.userdataservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Answer to a save game create or update: the stored metadata, or the service's error.
 */
public interface ISaveGameCallback extends IInterface {
    void onSuccess(SaveGameMetadata metadata) throws RemoteException;

    void onError(int errorCode, String errorMessage, String errorData) throws RemoteException;

    abstract class Stub extends Binder implements ISaveGameCallback {
        private static final String DESCRIPTOR = "co.lornevex.userdataservice.ISaveGameCallback";

        /**
         * onSuccess and onError take the first two codes after FIRST_CALL_TRANSACTION, and both
         * ends must agree on them.
         */
        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the implementation itself for an in-process binder and a Proxy otherwise. A null
         * binder gives null.
         */
        public static ISaveGameCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISaveGameCallback) {
                return (ISaveGameCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onSuccess: {
                    data.enforceInterface(DESCRIPTOR);
                    // Null metadata is sent as a single int 0 and comes back as null. An int of 1
                    // means the metadata's own parcel layout follows, which its CREATOR reads.
                    SaveGameMetadata metadata = data.readInt() != 0 ? SaveGameMetadata.CREATOR.createFromParcel(data) : null;
                    this.onSuccess(metadata);
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    // The error triple is read in the order Proxy.onError wrote it: code, then
                    // message, then data. Either string may be null.
                    int errorCode = data.readInt();
                    String errorMessage = data.readString();
                    String errorData = data.readString();
                    this.onError(errorCode, errorMessage, errorData);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISaveGameCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onSuccess(SaveGameMetadata metadata) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (metadata != null) {
                        data.writeInt(1);
                        metadata.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The call is sent one-way with no reply parcel, so it returns once the
                    // transaction is queued. The receiver's outcome is not reported back.
                    mRemote.transact(TRANSACTION_onSuccess, data, null, FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool on a normal exit and
                    // when RemoteException is thrown.
                    data.recycle();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage, String errorData) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    data.writeString(errorMessage);
                    data.writeString(errorData);
                    mRemote.transact(TRANSACTION_onError, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
