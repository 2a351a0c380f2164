/*
 * Binder contract through which a client drives the system overlay. A client gets an
 * ISystemOverlayService from asInterface and calls it like a local object. Each Proxy method
 * writes the interface token and its arguments into a data Parcel, sends a blocking transaction
 * and reads the reply, rethrowing any exception the service reported. On the service side a Stub
 * subclass implements the methods; onTransact reads the arguments in the same order, wraps
 * callback binders with the callback interfaces' own asInterface, runs the method and writes the
 * reply. Unlike the callback interfaces, every call here is two-way.
 */
package co.lornevex.overlayservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;

/**
 * Binder contract of the system overlay service: the system menu and profile switcher
 * buttons, the player selector, the pause screen and ending the app.
 */
public interface ISystemOverlayService extends IInterface {
    /**
     * Answered with a reply that holds the no-exception marker and then the int, which the Proxy
     * reads in that order.
     */
    int getApiVersion() throws RemoteException;

    /**
     * The token travels as a binder reference, written with writeStrongBinder and read with
     * readStrongBinder, not as parceled data.
     */
    void showSystemMenuButton(IBinder token) throws RemoteException;

    void hideSystemMenuButton(IBinder token) throws RemoteException;

    void showProfileSwitcherButton(IBinder token) throws RemoteException;

    void hideProfileSwitcherButton(IBinder token) throws RemoteException;

    /**
     * availablePlayers is sent as a string list and the callback as its binder, last; a null
     * callback is sent as a null binder and arrives as null.
     */
    void showPlayerSelectorAdd(String title, String backgroundTintColorHex, String fontColorStyle, List<String> availablePlayers, IPlayerSelectorCallback callback) throws RemoteException;

    /**
     * The write order of these nine arguments in the Proxy and their read order in the Stub must
     * match exactly. The two ints sit between strings and the list, and a mismatch shifts every
     * later value.
     */
    void showPlayerSelectorReplace(String title, String backgroundTintColorHex, String fontColorStyle, String currentPlayerId, String currentPlayerName, int currentPlayerAvatar, List<String> availablePlayers, int activeProfilePlayerCount, IPlayerSelectorCallback callback) throws RemoteException;

    /**
     * The V2 selector takes its settings in one Bundle, preceded on the wire by a presence flag,
     * and answers through IPlayerSelectorResultCallback.
     */
    void showPlayerSelectorV2(Bundle config, IPlayerSelectorResultCallback callback) throws RemoteException;

    /**
     * The pause context Bundle uses the same flag-then-Bundle encoding, and the pause screen's
     * result comes back later, one way, through the callback.
     */
    void setPauseContext(Bundle pauseContext, IPauseResultCallback callback) throws RemoteException;

    void clearPauseContext() throws RemoteException;

    void terminateApp() throws RemoteException;

    abstract class Stub extends Binder implements ISystemOverlayService {
        /**
         * Every Proxy call writes this token first, and enforceInterface in onTransact checks it
         * before any argument is read.
         */
        private static final String DESCRIPTOR = "co.lornevex.overlayservice.ISystemOverlayService";

        /**
         * Codes are consecutive from FIRST_CALL_TRANSACTION in declaration order, eleven in all,
         * ending at FIRST_CALL_TRANSACTION + 10. Adding a method anywhere but at the end renumbers
         * the rest, and the code then no longer matches a service built with the other numbering.
         */
        static final int TRANSACTION_getApiVersion = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_showSystemMenuButton = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_hideSystemMenuButton = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_showProfileSwitcherButton = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_hideProfileSwitcherButton = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_showPlayerSelectorAdd = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_showPlayerSelectorReplace = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_showPlayerSelectorV2 = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setPauseContext = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_clearPauseContext = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_terminateApp = IBinder.FIRST_CALL_TRANSACTION + 10;

        public Stub() {
            // With the interface attached, queryLocalInterface on this binder returns the Stub, so
            // asInterface skips the Proxy in the service's own process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISystemOverlayService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from another process has no local interface, so it is wrapped in a Proxy
            // that forwards calls over transact.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISystemOverlayService) {
                return (ISystemOverlayService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each method case ends with reply.writeNoException, followed by any result, because
            // the Proxy calls readException before reading anything else.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getApiVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getApiVersion();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_showSystemMenuButton: {
                    data.enforceInterface(DESCRIPTOR);
                    // The token is read as a binder; a null token written by the Proxy is read
                    // back as null.
                    IBinder token = data.readStrongBinder();
                    this.showSystemMenuButton(token);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_hideSystemMenuButton: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    this.hideSystemMenuButton(token);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_showProfileSwitcherButton: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    this.showProfileSwitcherButton(token);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_hideProfileSwitcherButton: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    this.hideProfileSwitcherButton(token);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_showPlayerSelectorAdd: {
                    data.enforceInterface(DESCRIPTOR);
                    String title = data.readString();
                    String backgroundTintColorHex = data.readString();
                    String fontColorStyle = data.readString();
                    // createStringArrayList rebuilds the list written by writeStringList, and a
                    // list written as null comes back null.
                    List<String> availablePlayers = data.createStringArrayList();
                    // The callback binder becomes an IPlayerSelectorCallback, either a Proxy for a
                    // remote caller or the caller's own Stub in this process, which the
                    // implementation receives as an ordinary interface.
                    IPlayerSelectorCallback callback = IPlayerSelectorCallback.Stub.asInterface(data.readStrongBinder());
                    this.showPlayerSelectorAdd(title, backgroundTintColorHex, fontColorStyle, availablePlayers, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_showPlayerSelectorReplace: {
                    data.enforceInterface(DESCRIPTOR);
                    String title = data.readString();
                    String backgroundTintColorHex = data.readString();
                    String fontColorStyle = data.readString();
                    String currentPlayerId = data.readString();
                    String currentPlayerName = data.readString();
                    // The avatar int is read between the name and the list, mirroring the Proxy;
                    // moving it on one side only misreads every value after it.
                    int currentPlayerAvatar = data.readInt();
                    List<String> availablePlayers = data.createStringArrayList();
                    int activeProfilePlayerCount = data.readInt();
                    IPlayerSelectorCallback callback = IPlayerSelectorCallback.Stub.asInterface(data.readStrongBinder());
                    this.showPlayerSelectorReplace(title, backgroundTintColorHex, fontColorStyle, currentPlayerId, currentPlayerName, currentPlayerAvatar, availablePlayers, activeProfilePlayerCount, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_showPlayerSelectorV2: {
                    data.enforceInterface(DESCRIPTOR);
                    // A nonzero flag means a Bundle follows, and 0 gives a null config.
                    Bundle config = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    IPlayerSelectorResultCallback callback = IPlayerSelectorResultCallback.Stub.asInterface(data.readStrongBinder());
                    this.showPlayerSelectorV2(config, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPauseContext: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle pauseContext = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    // Wrapped as an IPauseResultCallback; a null binder gives a null callback.
                    IPauseResultCallback callback = IPauseResultCallback.Stub.asInterface(data.readStrongBinder());
                    this.setPauseContext(pauseContext, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearPauseContext: {
                    data.enforceInterface(DESCRIPTOR);
                    this.clearPauseContext();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_terminateApp: {
                    data.enforceInterface(DESCRIPTOR);
                    // Even with no arguments or result, the reply carries the no-exception marker
                    // that the Proxy's readException expects.
                    this.terminateApp();
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes not listed go to Binder.onTransact.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation that forwards each call over mRemote with flag 0, so every
         * method blocks until the service has run and replied.
         */
        private static class Proxy implements ISystemOverlayService {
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
                Parcel data = Parcel.obtain();
                // Every call here obtains a reply parcel, unlike the one-way callbacks, because
                // the Stub always writes at least the no-exception marker.
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a synchronous call: transact returns only after the
                    // service's onTransact has filled reply.
                    mRemote.transact(TRANSACTION_getApiVersion, data, reply, 0);
                    // readException rethrows an exception the service wrote into the reply;
                    // otherwise it consumes the marker so readInt sees the version.
                    reply.readException();
                    int _result = reply.readInt();
                    // _result is read before finally recycles reply, so the returned int no longer
                    // depends on the parcel.
                    return _result;
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    data.recycle();
                    reply.recycle();
                }
            }

            @Override
            public void showSystemMenuButton(IBinder token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeStrongBinder sends the token as a binder reference, which
                    // readStrongBinder on the other side turns back into an IBinder.
                    data.writeStrongBinder(token);
                    mRemote.transact(TRANSACTION_showSystemMenuButton, data, reply, 0);
                    reply.readException();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }

            @Override
            public void hideSystemMenuButton(IBinder token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    mRemote.transact(TRANSACTION_hideSystemMenuButton, data, reply, 0);
                    reply.readException();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }

            @Override
            public void showProfileSwitcherButton(IBinder token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    mRemote.transact(TRANSACTION_showProfileSwitcherButton, data, reply, 0);
                    reply.readException();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }

            @Override
            public void hideProfileSwitcherButton(IBinder token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    mRemote.transact(TRANSACTION_hideProfileSwitcherButton, data, reply, 0);
                    reply.readException();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }

            @Override
            public void showPlayerSelectorAdd(String title, String backgroundTintColorHex, String fontColorStyle, List<String> availablePlayers, IPlayerSelectorCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(title);
                    data.writeString(backgroundTintColorHex);
                    data.writeString(fontColorStyle);
                    // writeStringList writes the count and each string, and encodes a null list so
                    // that the Stub reads back null.
                    data.writeStringList(availablePlayers);
                    // For a Stub, asBinder returns the object itself, so the service gets a
                    // reference through which it can call back into this process.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_showPlayerSelectorAdd, data, reply, 0);
                    reply.readException();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }

            @Override
            public void showPlayerSelectorReplace(String title, String backgroundTintColorHex, String fontColorStyle, String currentPlayerId, String currentPlayerName, int currentPlayerAvatar, List<String> availablePlayers, int activeProfilePlayerCount, IPlayerSelectorCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(title);
                    data.writeString(backgroundTintColorHex);
                    data.writeString(fontColorStyle);
                    data.writeString(currentPlayerId);
                    data.writeString(currentPlayerName);
                    // Written between the name and the list to match the Stub's reads.
                    data.writeInt(currentPlayerAvatar);
                    data.writeStringList(availablePlayers);
                    data.writeInt(activeProfilePlayerCount);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_showPlayerSelectorReplace, data, reply, 0);
                    reply.readException();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }

            @Override
            public void showPlayerSelectorV2(Bundle config, IPlayerSelectorResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes presence flag 1 and then the Bundle, or 0 alone for null, as the
                    // Stub's Bundle.CREATOR read expects.
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_showPlayerSelectorV2, data, reply, 0);
                    reply.readException();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }

            @Override
            public void setPauseContext(Bundle pauseContext, IPauseResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (pauseContext != null) {
                        data.writeInt(1);
                        pauseContext.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The callback binder follows the Bundle, and the Stub reads them in that
                    // order.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_setPauseContext, data, reply, 0);
                    reply.readException();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }

            @Override
            public void clearPauseContext() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Still two-way: the call waits for the service to finish clearing before it
                    // returns.
                    mRemote.transact(TRANSACTION_clearPauseContext, data, reply, 0);
                    reply.readException();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }

            @Override
            public void terminateApp() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Blocks like the other calls until the service replies, and readException
                    // rethrows anything the service reported.
                    mRemote.transact(TRANSACTION_terminateApp, data, reply, 0);
                    reply.readException();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }
        }
    }
}
