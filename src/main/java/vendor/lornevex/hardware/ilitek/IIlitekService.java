/*
 * Binder contract for the touch panel HAL. A client asks for the API version, loads a model by
 * passing an open file descriptor plus a token binder, gets the frame queue's descriptor together
 * with an array of longs the service fills, and starts or stops streaming. Proxy turns each call
 * into a transaction that carries the interface token and the call's arguments. Stub.onTransact
 * checks the token, reads the same arguments in the same order, calls the implementation and
 * writes the reply. Both sides must agree on the transaction numbers and on each call's argument
 * and reply layout.
 */
package vendor.lornevex.hardware.ilitek;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder contract of the touch panel's HAL service: model loading by descriptor and frame
 * streaming through a fast message queue.
 */
public interface IIlitekService extends IInterface {
    int getApiVersion() throws RemoteException;

    void startStreaming() throws RemoteException;

    void stopStreaming() throws RemoteException;

    ParcelFileDescriptor getFmqFd(long[] info) throws RemoteException;

    int loadModelFromFd(ParcelFileDescriptor modelFd, IBinder clientToken) throws RemoteException;

    int loadNeuronModelFromFd(ParcelFileDescriptor modelFd, IBinder clientToken) throws RemoteException;

    abstract class Stub extends Binder implements IIlitekService {
        /**
         * Written first into every request and checked by enforceInterface on receipt; the same
         * string answers INTERFACE_TRANSACTION, so both sides must use it unchanged.
         */
        private static final String DESCRIPTOR = "vendor.lornevex.hardware.ilitek.IIlitekService";

        /**
         * Call numbers count up from FIRST_CALL_TRANSACTION in declaration order. A peer in
         * another process dispatches by these numbers, so renumbering or reordering them sends its
         * calls to the wrong method.
         */
        static final int TRANSACTION_getApiVersion = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_startStreaming = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_stopStreaming = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getFmqFd = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_loadModelFromFd = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_loadNeuronModelFromFd = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the implementation itself when it lives in this process,
         * and otherwise a Proxy that marshals every call across the binder.
         */
        public static IIlitekService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IIlitekService) {
                return (IIlitekService) iin;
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
                case TRANSACTION_getApiVersion: {
                    // enforceInterface reads the token the proxy wrote first and throws a
                    // SecurityException when it is not this descriptor, so a request meant for
                    // another interface never reaches the implementation.
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getApiVersion();
                    // writeNoException comes before the result because the proxy calls
                    // readException before it reads the int.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_startStreaming: {
                    data.enforceInterface(DESCRIPTOR);
                    this.startStreaming();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopStreaming: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stopStreaming();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getFmqFd: {
                    data.enforceInterface(DESCRIPTOR);
                    // Only the array's length crosses in the request; the service allocates a
                    // zeroed array of that size for the implementation to fill, and sends it back
                    // after the descriptor.
                    long[] info = new long[data.readInt()];
                    ParcelFileDescriptor _result = this.getFmqFd(info);
                    reply.writeNoException();
                    // A leading 1 or 0 marks whether a descriptor follows, so a null result
                    // reaches the proxy as null.
                    if (_result != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE makes ParcelFileDescriptor close this
                        // side's descriptor once it is written, since the returned copy now
                        // belongs to the caller.
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    reply.writeLongArray(info);
                    return true;
                }
                case TRANSACTION_loadModelFromFd: {
                    data.enforceInterface(DESCRIPTOR);
                    // The 1 or 0 flag written by the proxy decides whether a descriptor follows;
                    // with 0 the implementation receives a null modelFd.
                    ParcelFileDescriptor modelFd = data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                    // clientToken is read as a strong binder and is null when the caller passed
                    // none.
                    IBinder clientToken = data.readStrongBinder();
                    int _result = this.loadModelFromFd(modelFd, clientToken);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_loadNeuronModelFromFd: {
                    data.enforceInterface(DESCRIPTOR);
                    ParcelFileDescriptor modelFd = data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                    IBinder clientToken = data.readStrongBinder();
                    int _result = this.loadNeuronModelFromFd(modelFd, clientToken);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IIlitekService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int getApiVersion() throws RemoteException {
                // Every proxy method takes request and reply parcels from the pool and recycles
                // both in finally, so they go back even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes a synchronous call, so transact returns only once the service
                    // has written the reply.
                    mRemote.transact(TRANSACTION_getApiVersion, data, reply, 0);
                    // readException rethrows an exception the service reported through the reply;
                    // otherwise the reply's next value is the result.
                    reply.readException();
                    int _result = reply.readInt();
                    return _result;
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }

            @Override
            public void startStreaming() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_startStreaming, data, reply, 0);
                    reply.readException();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }

            @Override
            public void stopStreaming() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_stopStreaming, data, reply, 0);
                    reply.readException();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }

            @Override
            public ParcelFileDescriptor getFmqFd(long[] info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // info must be non-null, since its length is read here; only that length is
                    // sent, and the service fills an array of that size.
                    data.writeInt(info.length);
                    mRemote.transact(TRANSACTION_getFmqFd, data, reply, 0);
                    reply.readException();
                    ParcelFileDescriptor _result = reply.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(reply) : null;
                    // readLongArray copies the service's values into the caller's own array, so
                    // info acts as an output; it throws when the returned length differs from
                    // info.length.
                    reply.readLongArray(info);
                    return _result;
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }

            @Override
            public int loadModelFromFd(ParcelFileDescriptor modelFd, IBinder clientToken) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A flag of 1 followed by the descriptor, or just 0 for null, matches what
                    // onTransact reads.
                    if (modelFd != null) {
                        data.writeInt(1);
                        // With flags 0 the caller's descriptor stays open after writing, so
                        // closing it remains the caller's job.
                        modelFd.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // writeStrongBinder accepts null, which the stub reads back as a null token.
                    data.writeStrongBinder(clientToken);
                    mRemote.transact(TRANSACTION_loadModelFromFd, data, reply, 0);
                    reply.readException();
                    int _result = reply.readInt();
                    return _result;
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }

            @Override
            public int loadNeuronModelFromFd(ParcelFileDescriptor modelFd, IBinder clientToken) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (modelFd != null) {
                        data.writeInt(1);
                        modelFd.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(clientToken);
                    mRemote.transact(TRANSACTION_loadNeuronModelFromFd, data, reply, 0);
                    reply.readException();
                    int _result = reply.readInt();
                    return _result;
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }
        }
    }
}
