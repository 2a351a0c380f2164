/*
 * Binder plumbing for a one-way callback through which the overlay reports the pause screen's
 * outcome. A receiver subclasses Stub and implements the three methods. The sending side gets an
 * IPauseResultCallback through asInterface, which returns the Stub itself in the same process and
 * otherwise a Proxy. The Proxy packs the arguments into a Parcel and sends them with FLAG_ONEWAY,
 * and Stub.onTransact unpacks them by transaction code and calls the matching method.
 */
package co.lornevex.overlayservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Answer of the system overlay's pause screen: the user's action, a dismissal or an error.
 */
public interface IPauseResultCallback extends IInterface {
    void onResult(Bundle result) throws RemoteException;

    void onDismissed() throws RemoteException;

    void onError(String errorMessage) throws RemoteException;

    abstract class Stub extends Binder implements IPauseResultCallback {
        /**
         * Every Proxy call writes this as the interface token and enforceInterface checks it, so
         * both sides must use the same string.
         */
        private static final String DESCRIPTOR = "co.lornevex.overlayservice.IPauseResultCallback";

        /**
         * Codes are positional: both sides must assign the same offsets, and reordering them
         * routes a call to the wrong method.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onDismissed = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // attachInterface lets queryLocalInterface on this binder return the Stub, so
            // in-process callers skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPauseResultCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPauseResultCallback) {
                return (IPauseResultCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * None of the method cases writes to reply, because the Proxy sends these calls one way
         * with a null reply parcel.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    // An int flag precedes the Bundle: 0 means null and anything else means a
                    // Bundle follows, mirroring the Proxy's writes.
                    Bundle result = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.onResult(result);
                    return true;
                }
                case TRANSACTION_onDismissed: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onDismissed();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    String errorMessage = data.readString();
                    this.onError(errorMessage);
                    return true;
                }
                // Codes not listed go to Binder.onTransact, which covers the binder's built-in
                // transactions.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPauseResultCallback {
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
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY makes transact return without waiting for the receiver, so
                    // nothing the receiver does is reported back here.
                    mRemote.transact(TRANSACTION_onResult, data, null, FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the Parcel returns to its pool even when transact
                    // throws.
                    data.recycle();
                }
            }

            @Override
            public void onDismissed() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onDismissed, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onError(String errorMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(errorMessage);
                    mRemote.transact(TRANSACTION_onError, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
