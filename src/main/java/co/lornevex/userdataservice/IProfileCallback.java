/*
 * Binder interface with no methods of its own, so only the interface's identity crosses processes.
 * Stub registers the descriptor for a local object. asInterface either returns that local object
 * or wraps a remote binder in a Proxy, which can do nothing but hand back the binder. onTransact
 * answers only the interface query and passes every other code to Binder.
 */
package co.lornevex.userdataservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback handed to the user data service's profile calls. The library calls none of them, so
 * it declares no methods of its own.
 */
public interface IProfileCallback extends IInterface {
    abstract class Stub extends Binder implements IProfileCallback {
        private static final String DESCRIPTOR = "co.lornevex.userdataservice.IProfileCallback";


        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A local binder whose queryLocalInterface matches the descriptor is returned directly.
         * Anything else, including a local binder for a different interface, is wrapped in a Proxy
         * without further checks.
         */
        public static IProfileCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IProfileCallback) {
                return (IProfileCallback) iin;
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
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IProfileCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
