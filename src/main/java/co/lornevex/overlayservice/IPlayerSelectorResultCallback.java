/*
 * Binder plumbing for the one-way callback that carries the V2 player selector's answer as
 * Bundles, one for a result and one for an error. The Proxy writes each Bundle behind an int
 * presence flag and sends it with FLAG_ONEWAY. Stub.onTransact reads the flag, rebuilds the Bundle
 * through Bundle.CREATOR or passes null, and calls the receiver's method. asInterface picks the
 * local Stub when one is attached, and otherwise a Proxy.
 */
package co.lornevex.overlayservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Answer of the system overlay's V2 player selector, as a Bundle.
 */
public interface IPlayerSelectorResultCallback extends IInterface {
    void onResult(Bundle result) throws RemoteException;

    void onError(Bundle error) throws RemoteException;

    abstract class Stub extends Binder implements IPlayerSelectorResultCallback {
        private static final String DESCRIPTOR = "co.lornevex.overlayservice.IPlayerSelectorResultCallback";

        /**
         * onResult takes the first call code and onError the next, and the remote side must use
         * the same numbering.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under DESCRIPTOR so asInterface on its own binder returns it
            // directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPlayerSelectorResultCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPlayerSelectorResultCallback) {
                return (IPlayerSelectorResultCallback) iin;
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
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    // A 0 flag delivers null to onResult, so receivers must accept a null Bundle.
                    Bundle result = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.onResult(result);
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    // Uses the same flag-then-Bundle reading as onResult, since the Proxy writes
                    // the error the same way.
                    Bundle error = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.onError(error);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPlayerSelectorResultCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResult(Bundle result) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null Bundle is sent as the single int 0; otherwise 1 is written, followed
                    // by the Bundle's parceled contents.
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Sent one way with no reply parcel, so this returns without waiting for the
                    // receiver.
                    mRemote.transact(TRANSACTION_onResult, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onError(Bundle error) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (error != null) {
                        data.writeInt(1);
                        error.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onError, data, null, FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the parcel is released even if transact throws
                    // RemoteException.
                    data.recycle();
                }
            }
        }
    }
}
