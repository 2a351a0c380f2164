/*
 * Carries operation outcomes from a service back to a client over Binder. Stub.asInterface turns
 * an IBinder into either the local Stub or a Proxy. The Proxy sends onResponse (a result code and
 * message) or onError (a message) as one-way transactions. Stub.onTransact checks the interface
 * token, reads the arguments in the order the Proxy wrote them and calls the subclass's method. A
 * default implementation, set at most once per process, receives a call only when the Proxy's
 * transaction reports false.
 */
package co.lornevex.userdataservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback interface for operation results
 */
public interface IUserDataCallback extends IInterface {
    /**
     * Called when an operation returns a result
     * @param resultCode The result code
     * @param message Optional message
     * @throws RemoteException
     */
    void onResponse(int resultCode, String message) throws RemoteException;
    
    /**
     * Called when an error occurs
     * @param errorMessage The error message
     * @throws RemoteException
     */
    void onError(String errorMessage) throws RemoteException;
    
    /**
     * Subclasses implement both callbacks; the constructor attaches this object under the
     * descriptor so that same-process lookups return it directly.
     */
    abstract class Stub extends Binder implements IUserDataCallback {
        private static final String DESCRIPTOR = "co.lornevex.userdataservice.IUserDataCallback";
        
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }
        
        public static IUserDataCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result means the binder is a local Stub; otherwise the binder is remote
            // and gets a Proxy that parcels each call.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IUserDataCallback) {
                return (IUserDataCallback) iin;
            }
            return new Proxy(obj);
        }
        
        @Override
        public IBinder asBinder() {
            return this;
        }
        
        static final int TRANSACTION_onResponse = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * Codes follow declaration order from FIRST_CALL_TRANSACTION, so onResponse uses that
         * value and onError the next one; Proxy and onTransact share these constants and must stay
         * in step.
         */
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;
        
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers descriptor queries so a remote caller can learn which interface this
                // binder serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onResponse:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the int and then the string, matching the Proxy's write order;
                    // swapping either side would misread the Parcel.
                    int resultCode = data.readInt();
                    String message = data.readString();
                    this.onResponse(resultCode, message);
                    return true;
                case TRANSACTION_onError:
                    // Same token check as onResponse, so an onError Parcel from another interface
                    // is rejected before anything is read.
                    data.enforceInterface(DESCRIPTOR);
                    String errorMessage = data.readString();
                    this.onError(errorMessage);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
        
        private static class Proxy implements IUserDataCallback {
            public static IUserDataCallback sDefaultImpl;
            private IBinder mRemote;
            
            Proxy(IBinder remote) {
                mRemote = remote;
            }
            
            @Override
            public IBinder asBinder() {
                return mRemote;
            }
            
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            
            @Override
            public void onResponse(int resultCode, String message) throws RemoteException {
                // The Parcel comes from the shared pool and is recycled in finally, even when
                // transact throws.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(resultCode);
                    data.writeString(message);
                    // Sent one-way with a null reply, so nothing comes back and the caller does
                    // not block on the receiver.
                    boolean status = mRemote.transact(TRANSACTION_onResponse, data, null, FLAG_ONEWAY);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onResponse(resultCode, message);
                    }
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
                    boolean status = mRemote.transact(TRANSACTION_onError, data, null, FLAG_ONEWAY);
                    // Falls back to the default implementation only when transact returns false
                    // and a default was set.
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onError(errorMessage);
                    }
                } finally {
                    data.recycle();
                }
            }
        }
        
        /**
         * Succeeds once per process: a call after a non-null impl was stored throws, and a null
         * impl returns false without filling the slot.
         */
        public static boolean setDefaultImpl(IUserDataCallback impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
        
        public static IUserDataCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }
    
    /**
     * No-op implementation of both callbacks, with a null binder, for callers that need an
     * instance but ignore results.
     */
    class Default implements IUserDataCallback {
        @Override
        public void onResponse(int resultCode, String message) throws RemoteException {
            // Default implementation does nothing
        }
        
        @Override
        public void onError(String errorMessage) throws RemoteException {
            // Default implementation does nothing
        }
        
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
