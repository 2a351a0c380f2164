/*
 * Lets one process tell another which profile became active, over Binder. A caller wraps an
 * IBinder with Stub.asInterface and gets back either the local Stub or a Proxy. Calling
 * onActiveProfileChanged on the Proxy writes the interface token and the profile ID into a Parcel
 * and sends it one-way. On the receiving side, Stub.onTransact checks the token, reads the ID back
 * in the same order and calls the subclass's onActiveProfileChanged. A process-wide default
 * implementation, which can be set once, is used by the Proxy only when the transaction reports
 * failure.
 */
package co.lornevex.userdataservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface for active profile change callback
 */
public interface IActiveProfileCallback extends IInterface {
    /**
     * Called when the active profile changes
     * @param profileId The ID of the new active profile
     * @throws RemoteException
     */
    void onActiveProfileChanged(String profileId) throws RemoteException;

    /**
     * Receiving side: subclasses supply onActiveProfileChanged, and the constructor registers this
     * object under the descriptor so that queryLocalInterface can find it within the same process.
     */
    abstract class Stub extends Binder implements IActiveProfileCallback {
        private static final String DESCRIPTOR = "co.lornevex.userdataservice.IActiveProfileCallback";
        
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }
        
        public static IActiveProfileCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Returns the Stub itself when the binder lives in this process, so calls skip
            // parceling; a remote binder yields null here and is wrapped in a Proxy instead.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IActiveProfileCallback) {
                return (IActiveProfileCallback) iin;
            }
            return new Proxy(obj);
        }
        
        @Override
        public IBinder asBinder() {
            return this;
        }
        
        /**
         * Proxy and onTransact must both use this code; changing it on one side only would send
         * calls to the default branch of onTransact.
         */
        static final int TRANSACTION_onActiveProfileChanged = IBinder.FIRST_CALL_TRANSACTION;
        
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onActiveProfileChanged:
                    // Throws if the token written by the Proxy does not match this descriptor, so
                    // a Parcel meant for another interface is never read as a profile ID.
                    data.enforceInterface(DESCRIPTOR);
                    String profileId = data.readString();
                    this.onActiveProfileChanged(profileId);
                    return true;
                default:
                    // Unknown codes go to Binder, which handles the framework's own transactions.
                    return super.onTransact(code, data, reply, flags);
            }
        }
        
        private static class Proxy implements IActiveProfileCallback {
            public static IActiveProfileCallback sDefaultImpl;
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
            public void onActiveProfileChanged(String profileId) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(profileId);
                    // One-way: no reply Parcel is passed and the caller does not wait for the
                    // receiver to run.
                    boolean status = mRemote.transact(TRANSACTION_onActiveProfileChanged, data, null, FLAG_ONEWAY);
                    // Only a false result from transact sends the call to the default
                    // implementation, and only if one was set.
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onActiveProfileChanged(profileId);
                    }
                } finally {
                    data.recycle();
                }
            }
        }
        
        /**
         * Can succeed once per process: a call after a non-null impl was stored throws, while
         * passing null returns false and leaves the slot empty for a later call.
         */
        public static boolean setDefaultImpl(IActiveProfileCallback impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
        
        public static IActiveProfileCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }
    
    /**
     * No-op implementation whose asBinder returns null, usable where a callback object is required
     * but no notifications are wanted.
     */
    class Default implements IActiveProfileCallback {
        @Override
        public void onActiveProfileChanged(String profileId) throws RemoteException {
            // Default implementation does nothing
        }
        
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
