/*
 * Binder plumbing for the one-way callback through which the overlay's V1 player selector reports
 * a pick, a removal, a dismissal or an error. Receivers subclass Stub and implement the four
 * methods. asInterface hands a sender the Stub itself when it lives in the same process, and
 * otherwise a Proxy. Each Proxy method writes the interface token and its arguments, then sends
 * the call with FLAG_ONEWAY. Stub.onTransact checks the token, reads the arguments back in the
 * same order and calls the method.
 */
package co.lornevex.overlayservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Answer of the system overlay's V1 player selector.
 */
public interface IPlayerSelectorCallback extends IInterface {
    void onPlayerSelected(String selectedProfileId) throws RemoteException;

    void onPlayerRemoved(String removedPlayerId) throws RemoteException;

    void onSelectionDismissed() throws RemoteException;

    void onError(int errorCode, String errorMessage) throws RemoteException;

    abstract class Stub extends Binder implements IPlayerSelectorCallback {
        /**
         * Must equal the string the remote side uses, since enforceInterface rejects a call whose
         * token differs.
         */
        private static final String DESCRIPTOR = "co.lornevex.overlayservice.IPlayerSelectorCallback";

        /**
         * The four codes follow declaration order from FIRST_CALL_TRANSACTION, and sender and
         * receiver must agree on them exactly.
         */
        static final int TRANSACTION_onPlayerSelected = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onPlayerRemoved = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onSelectionDismissed = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields a null callback.
         */
        public static IPlayerSelectorCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Found only when obj is a Stub in this process; a binder from another process has no
            // local interface and gets a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPlayerSelectorCallback) {
                return (IPlayerSelectorCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * One-way calls carry no reply parcel, so the method cases leave reply untouched and only
         * INTERFACE_TRANSACTION answers.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onPlayerSelected: {
                    data.enforceInterface(DESCRIPTOR);
                    String selectedProfileId = data.readString();
                    this.onPlayerSelected(selectedProfileId);
                    return true;
                }
                case TRANSACTION_onPlayerRemoved: {
                    data.enforceInterface(DESCRIPTOR);
                    String removedPlayerId = data.readString();
                    this.onPlayerRemoved(removedPlayerId);
                    return true;
                }
                case TRANSACTION_onSelectionDismissed: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onSelectionDismissed();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    // The code is read before the message because the Proxy writes them in that
                    // order; swapping the order on either side misreads both values.
                    int errorCode = data.readInt();
                    String errorMessage = data.readString();
                    this.onError(errorCode, errorMessage);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Holds the remote binder and sends each call one way, so every method returns as soon as
         * the call is handed to the binder.
         */
        private static class Proxy implements IPlayerSelectorCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onPlayerSelected(String selectedProfileId) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null id is written as a null string and arrives as null.
                    data.writeString(selectedProfileId);
                    // With FLAG_ONEWAY the reply argument is null and the call does not wait for
                    // onPlayerSelected to run.
                    mRemote.transact(TRANSACTION_onPlayerSelected, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onPlayerRemoved(String removedPlayerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(removedPlayerId);
                    mRemote.transact(TRANSACTION_onPlayerRemoved, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onSelectionDismissed() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onSelectionDismissed, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    data.writeString(errorMessage);
                    mRemote.transact(TRANSACTION_onError, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
