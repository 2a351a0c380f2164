/*
 * Declares a Binder IPC contract for a user-data service that covers accounts, profiles with
 * parental controls, game saves, storage queries, avatars and change notifications, and lets one
 * process call that service in another process. A client turns an IBinder into an IUserDataService
 * with Stub.asInterface. It gets the object itself when the service lives in the same process, and
 * a Proxy otherwise. The Proxy writes the interface token and each argument into a Parcel in a
 * fixed order and sends it with a transaction code. On the service side, Stub.onTransact reads the
 * arguments back in the same order, calls the abstract method and writes any result into the
 * reply. If a remote side does not handle a code, the Proxy falls back to a process-wide default
 * implementation set once through Stub.setDefaultImpl. Void methods that take a result callback
 * travel one-way and report back through that callback, while the rest block until the reply
 * arrives.
 */
package co.lornevex.userdataservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Serves as both the client-facing API and the contract the service implements. The nested Stub,
 * Proxy and Default classes give the receiving side, the sending side and a do-nothing fallback,
 * so any change to a signature here must be matched in all three and in the Stub's parcel reading
 * order.
 */
public interface IUserDataService extends IInterface {
    /**
     * Answered synchronously: the Proxy reads a single int from the reply. The Default fallback
     * returns 0, which a caller can use to tell that no real service answered.
     */
    int getApiVersion() throws RemoteException;

    /**
     * The reply is read with createLongArray, so the array length travels with the data and a null
     * array from the service arrives as null on the client side. The meaning of each slot is
     * defined by the implementation, not by this contract.
     */
    long[] getSaveGameStorageLimits() throws RemoteException;

    /**
     * A synchronous call with no arguments. The reply is a single string that may be null, and the
     * Default fallback always returns null.
     */
    String generateGuestId() throws RemoteException;

    /**
     * Sent one-way, so the Proxy returns as soon as the parcel is queued and any outcome must
     * arrive through the callback. A RemoteException can still be thrown for transport failures,
     * but not for errors raised inside the service.
     */
    void login(String email, String password, IUserDataCallback callback)
            throws RemoteException;

    /**
     * The three date parts are sent as separate ints in day, month, year order and are not checked
     * here. For example, day 31 and month 2 reach the service unchanged, so range checks belong to
     * the implementation.
     */
    void register(
            String email,
            String password,
            int dob_day,
            int dob_month,
            int dob_year,
            IUserDataCallback callback
    ) throws RemoteException;

    /**
     * One-way like login. Only the email string and the callback binder are written, and the
     * result is delivered through the callback.
     */
    void forgotPassword(String email, IUserDataCallback callback)
            throws RemoteException;

    /**
     * One-way, so the check result cannot be a return value. The implementation reports whether
     * the password matched through the callback.
     */
    void validateUserPassword(
            String password,
            IUserDataCallback callback
    ) throws RemoteException;

    /**
     * One-way. The new password is written as a plain string and the outcome comes back through
     * the callback.
     */
    void updateUserPassword(String password, IUserDataCallback callback)
            throws RemoteException;

    /**
     * One-way with the same shape as updateUserPassword: one string, then the callback binder.
     */
    void updateUserEmail(String email, IUserDataCallback callback)
            throws RemoteException;

    /**
     * Synchronous. The reply carries a presence int followed by the parcelable, so a null return
     * from the service reaches the client as null rather than as an empty object.
     */
    UserAccountResult getActiveUser() throws RemoteException;

    /**
     * Synchronous, and returns an OperationResult that may be null when the service returned null.
     */
    OperationResult logout() throws RemoteException;

    /**
     * One of the few calls whose callback is an IProfileCallback rather than an IUserDataCallback.
     * It is one-way, and the name, avatar and pin are written in that order.
     */
    void createProfile(
            String profile_name,
            int avatar,
            String pin,
            IProfileCallback callback
    ) throws RemoteException;

    /**
     * Uses an IUserDataCallback even though it changes a profile, unlike setProfileAvatar and
     * setProfilePin, which use IProfileCallback. Implementations must reply through the matching
     * callback type.
     */
    void updateProfileName(
            String profileId,
            String newName,
            IUserDataCallback callback
    ) throws RemoteException;

    /**
     * Synchronous, with a nullable ProfileListResult in the reply.
     */
    ProfileListResult getProfiles() throws RemoteException;

    /**
     * One-way. The avatar is passed as an int id and is not validated here.
     */
    void setProfileAvatar(
            String profile_id,
            int avatar,
            IProfileCallback callback
    ) throws RemoteException;

    /**
     * One-way, with the new pin as a string. The profile callback receives the outcome.
     */
    void setProfilePin(
            String profile_id,
            String pin,
            IProfileCallback callback
    ) throws RemoteException;

    /**
     * One-way. The boolean travels as int 1 or 0, and the Stub reads any nonzero value as true.
     */
    void setProfileIsAdmin(
            String profile_id,
            boolean is_admin,
            IProfileCallback callback
    ) throws RemoteException;

    /**
     * Unlike setProfileIsAdmin, this flag change is synchronous and returns the updated or
     * resulting ProfileResult directly, with no callback.
     */
    ProfileResult setProfileIsOwner(
            String profile_id,
            boolean is_owner
    ) throws RemoteException;

    /**
     * Synchronous. The boolean is encoded as 1 or 0 and the reply may be null.
     */
    ProfileResult setProfileAllowPurchases(
            String profile_id,
            boolean allow_purchases
    ) throws RemoteException;

    /**
     * Arguments are written in order: id, enabled flag, minute limit, then period string. The Stub
     * must read them back in exactly this order, or an int would be read where a string is
     * expected.
     */
    ProfileResult setProfilePlayTimeLimits(
            String profile_id,
            boolean enabled,
            int limit_minutes,
            String period
    ) throws RemoteException;

    /**
     * The days selection travels as one string. Start and end are separate ints, and nothing here
     * checks that start is before end or that either falls within a day.
     */
    ProfileResult setProfilePlayTimeWindows(
            String profile_id,
            boolean enabled,
            String days,
            int start_minutes,
            int end_minutes
    ) throws RemoteException;

    /**
     * Synchronous. The minute count is sent as a signed int, so negative values pass through the
     * transport unchanged.
     */
    OperationResult incrementPlayTime(
            String profile_id,
            int minutes_to_add
    ) throws RemoteException;

    /**
     * One-way. The deletion outcome arrives through the IUserDataCallback.
     */
    void deleteProfile(
            String profile_id,
            IUserDataCallback callback
    ) throws RemoteException;

    /**
     * Synchronous lookup by id. A missing result is encoded as presence 0 and returned as null.
     */
    ProfileResult getProfile(String profile_id) throws RemoteException;

    /**
     * Synchronous. It returns an OperationResult rather than the profile, and getActiveProfile
     * reads the active profile back.
     */
    OperationResult setActiveProfile(String profileId) throws RemoteException;

    /**
     * Synchronous, with no arguments. The reply may decode to null.
     */
    ProfileResult getActiveProfile() throws RemoteException;

    /**
     * Synchronous, unlike validateUserPassword, so the caller gets the OperationResult directly
     * instead of through a callback.
     */
    OperationResult validateProfilePin(
            String profile_id,
            String pin
    ) throws RemoteException;

    /**
     * One-way. The two file descriptors hand over the save data and the cover image as open files
     * instead of copying their bytes into the parcel. Either may be null, and a presence int
     * before each one tells the receiver whether a descriptor follows.
     */
    void createSaveGame(
            String[] profileIds,
            int[] sessionIds,
            String[] playerNames,
            int[] playerAvatarIds,
            String appId,
            ParcelFileDescriptor saveDataFd,
            String description,
            ParcelFileDescriptor coverImageFd,
            long playedTime,
            String gameVersion,
            ISaveGameCallback callback
    ) throws RemoteException;

    /**
     * The profile id array is written with its length, so a null array arrives as null and an
     * empty array as empty. What either means is up to the implementation.
     */
    SaveGameListResult getSaveGames(
            String[] profileIds,
            String appId
    ) throws RemoteException;

    /**
     * One-way. Only the save id and the callback are sent, and the save data comes back through
     * ISaveGameDataCallback.
     */
    void loadSaveGame(String saveId, ISaveGameDataCallback callback)
            throws RemoteException;

    /**
     * One-way. The image comes back through its own callback type, separate from the save data.
     */
    void loadSaveGameCoverImage(
            String saveId,
            ISaveGameCoverImageCallback callback
    ) throws RemoteException;

    /**
     * Keeps the same field order as createSaveGame minus the player arrays and app id, with saveId
     * first. Either descriptor may be null.
     */
    void updateSaveGameData(
            String saveId,
            ParcelFileDescriptor saveDataFd,
            String description,
            ParcelFileDescriptor coverImageFd,
            long playedTime,
            String gameVersion,
            ISaveGameCallback callback
    ) throws RemoteException;

    /**
     * Synchronous. It takes one save id and a string array of profile ids, which may be null or
     * empty on the wire.
     */
    OperationResult removeProfilesFromSaveGame(
            String saveId,
            String[] profileIds
    ) throws RemoteException;

    /**
     * The storage location is an int whose values are defined by the implementation. This contract
     * passes it through without checking.
     */
    OperationResult moveSaveGame(
            String saveId,
            int targetStorageLocation
    ) throws RemoteException;

    /**
     * Synchronous. It returns a nullable OperationResult.
     */
    OperationResult deleteSaveGame(String saveId) throws RemoteException;

    /**
     * Synchronous, with no arguments.
     */
    StorageInfoResult getStorageInfo() throws RemoteException;

    /**
     * Synchronous. The app id is passed as a string and the result is a nullable StorageResult.
     */
    StorageResult getAppUsedStorage(String appId) throws RemoteException;

    /**
     * One-way. The avatar id is an int, and the image arrives through IAvatarCallback.
     */
    void loadAvatarPng(int avatarId, IAvatarCallback callback)
            throws RemoteException;

    /**
     * Sent as a two-way call with an empty reply rather than one-way, so the caller blocks until
     * the service has handled the registration and any exception it raised is rethrown to the
     * caller.
     */
    void registerActiveProfileCallback(IActiveProfileCallback callback)
            throws RemoteException;

    /**
     * Two-way like registerActiveProfileCallback. The same callback binder must be passed for the
     * service to match it, since only the binder is written.
     */
    void unregisterActiveProfileCallback(IActiveProfileCallback callback)
            throws RemoteException;

    /**
     * Two-way with an empty reply. The observer is passed as a strong binder, so the service side
     * receives a proxy to it.
     */
    void registerUserDataObserver(IUserDataObserver observer)
            throws RemoteException;

    /**
     * Mirrors registerUserDataObserver: two-way, with no payload in the reply.
     */
    void unregisterUserDataObserver(IUserDataObserver observer)
            throws RemoteException;

    /**
     * The extras Bundle is optional. A presence int precedes it, so null arrives as null rather
     * than as an empty Bundle.
     */
    OperationResult checkProfilePlayTimeViolation(
            String profileId,
            Bundle contextExtras
    ) throws RemoteException;

    /**
     * Synchronous. It takes only a pin and no profile id.
     */
    OperationResult validateAnyAdminPin(String pin) throws RemoteException;

    /**
     * Synchronous. It takes only a profile id and returns a nullable OperationResult.
     */
    OperationResult grantPlayTimeExtension(String profileId)
            throws RemoteException;

    /**
     * Same shape as grantPlayTimeExtension: one string in, a nullable OperationResult out.
     */
    OperationResult setPlayTimeLimitsBypass(String profileId)
            throws RemoteException;

    /**
     * The single boolean is written as int 1 or 0, and the reply may be null.
     */
    OperationResult setUserSendErrorData(boolean sendErrorData)
            throws RemoteException;

    /**
     * Replaces createSaveGame's description, playedTime and gameVersion arguments with one
     * optional Bundle. Its keys are not defined by this contract. It is one-way and reports
     * through ISaveGameCallback.
     */
    void createSaveGameV2(
            String[] profileIds,
            int[] sessionIds,
            String[] playerNames,
            int[] playerAvatarIds,
            String appId,
            ParcelFileDescriptor saveDataFd,
            ParcelFileDescriptor coverImageFd,
            Bundle params,
            ISaveGameCallback callback
    ) throws RemoteException;

    /**
     * Bundle-based counterpart of updateSaveGameData. The descriptors and the Bundle are each
     * preceded by a presence int, and the call is one-way.
     */
    void updateSaveGameDataV2(
            String saveId,
            ParcelFileDescriptor saveDataFd,
            ParcelFileDescriptor coverImageFd,
            Bundle params,
            ISaveGameCallback callback
    ) throws RemoteException;

    /**
     * Receiving side of the contract. A service subclasses Stub and implements the methods, and
     * the Binder runtime delivers each incoming transaction to onTransact, which decodes the
     * arguments and calls those methods. Stub also hosts the static asInterface factory and the
     * default-implementation slot used by Proxy.
     */
    abstract class Stub extends Binder implements IUserDataService {
        /**
         * Interface token written first in every outgoing parcel and checked by enforceInterface
         * on arrival. Proxy, Stub and attachInterface must all use this same string, or calls fail
         * the check or the local lookup misses.
         */
        private static final String DESCRIPTOR =
                "co.lornevex.userdataservice.IUserDataService";
        /**
         * Transaction codes shared by Proxy and Stub. Each Proxy method sends its code and
         * onTransact selects the matching case. The two sides must agree on every number, or a
         * call would be decoded as a different method with a different argument layout.
         */
        static final int TRANSACTION_getApiVersion = 1;
        static final int TRANSACTION_getSaveGameStorageLimits = 2;
        static final int TRANSACTION_generateGuestId = 3;
        static final int TRANSACTION_login = 4;
        static final int TRANSACTION_register = 5;
        static final int TRANSACTION_forgotPassword = 6;
        static final int TRANSACTION_validateUserPassword = 7;
        static final int TRANSACTION_updateUserPassword = 8;
        static final int TRANSACTION_updateUserEmail = 9;
        static final int TRANSACTION_getActiveUser = 10;
        static final int TRANSACTION_logout = 11;
        static final int TRANSACTION_createProfile = 12;
        static final int TRANSACTION_updateProfileName = 13;
        static final int TRANSACTION_getProfiles = 14;
        static final int TRANSACTION_setProfileAvatar = 15;
        static final int TRANSACTION_setProfilePin = 16;
        static final int TRANSACTION_setProfileIsAdmin = 17;
        static final int TRANSACTION_setProfileIsOwner = 18;
        static final int TRANSACTION_setProfileAllowPurchases = 19;
        static final int TRANSACTION_setProfilePlayTimeLimits = 20;
        static final int TRANSACTION_setProfilePlayTimeWindows = 21;
        static final int TRANSACTION_incrementPlayTime = 22;
        static final int TRANSACTION_deleteProfile = 23;
        static final int TRANSACTION_getProfile = 24;
        static final int TRANSACTION_setActiveProfile = 25;
        static final int TRANSACTION_getActiveProfile = 26;
        static final int TRANSACTION_validateProfilePin = 27;
        static final int TRANSACTION_createSaveGame = 28;
        static final int TRANSACTION_getSaveGames = 29;
        static final int TRANSACTION_loadSaveGame = 30;
        static final int TRANSACTION_loadSaveGameCoverImage = 31;
        static final int TRANSACTION_updateSaveGameData = 32;
        static final int TRANSACTION_removeProfilesFromSaveGame = 33;
        static final int TRANSACTION_moveSaveGame = 34;
        static final int TRANSACTION_deleteSaveGame = 35;
        static final int TRANSACTION_getStorageInfo = 36;
        static final int TRANSACTION_getAppUsedStorage = 37;
        static final int TRANSACTION_loadAvatarPng = 38;
        static final int TRANSACTION_registerActiveProfileCallback = 39;
        static final int TRANSACTION_unregisterActiveProfileCallback = 40;
        static final int TRANSACTION_registerUserDataObserver = 41;
        static final int TRANSACTION_unregisterUserDataObserver = 42;
        static final int TRANSACTION_checkProfilePlayTimeViolation = 43;
        static final int TRANSACTION_validateAnyAdminPin = 44;
        static final int TRANSACTION_grantPlayTimeExtension = 45;
        static final int TRANSACTION_setPlayTimeLimitsBypass = 46;
        static final int TRANSACTION_setUserSendErrorData = 47;
        /**
         * The V2 save calls take the next free codes after setUserSendErrorData. Renumbering any
         * earlier code would shift what both sides expect.
         */
        static final int TRANSACTION_createSaveGameV2 = 48;
        static final int TRANSACTION_updateSaveGameDataV2 = 49;

        /**
         * Registers this object with its descriptor so that queryLocalInterface on the same binder
         * returns it. That is what lets asInterface skip the Proxy for in-process callers.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Otherwise it prefers the local object found under
         * DESCRIPTOR, so in-process calls run directly without parceling. It wraps the binder in a
         * new Proxy only when no local implementation is found.
         */
        public static IUserDataService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // queryLocalInterface returns the attached object only when the binder lives in
                // this process and was registered with the same descriptor. For a remote binder it
                // yields null.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // The instanceof test guards against a local object registered under this
                // descriptor that does not implement IUserDataService. That case also falls back
                // to a Proxy.
                return (iin != null && iin instanceof IUserDataService
                        ? (IUserDataService) iin : new Proxy(obj));
            }
        }

        /**
         * On the service side the Stub is itself the binder, so handing this to the Binder runtime
         * is what exposes the service to other processes.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Decodes one incoming call. It returns true when the code was handled and falls through
         * to Binder's own handling for unknown codes. It reads arguments in the same order the
         * Proxy wrote them. For two-way calls it writes writeNoException before the result so the
         * Proxy's readException finds the status header first.
         */
        public boolean onTransact(
                int code,
                Parcel data,
                Parcel reply,
                int flags
        ) throws RemoteException {
            // Copied into a local once and used for every enforceInterface check and the
            // descriptor query below.
            String descriptor = DESCRIPTOR;
            // The first switch covers the three argument-free synchronous getters and the
            // descriptor query. Any code not matched here drops into the second switch, which
            // handles the rest and finally defers to super.onTransact.
            switch (code) {
                // Every case begins with enforceInterface, which reads the token written by
                // writeInterfaceToken and fails the transaction if it does not match DESCRIPTOR.
                // This stops a parcel meant for another interface from being decoded here.
                case TRANSACTION_getApiVersion:
                    data.enforceInterface(descriptor);
                    int result1 = this.getApiVersion();
                    // writeNoException must come before the payload because the Proxy calls
                    // readException first. Without it, the int result would be misread as an
                    // exception header.
                    reply.writeNoException();
                    reply.writeInt(result1);
                    return true;
                case TRANSACTION_getSaveGameStorageLimits:
                    data.enforceInterface(descriptor);
                    long[] limits = this.getSaveGameStorageLimits();
                    reply.writeNoException();
                    // Written with its length prefix, matching createLongArray on the Proxy side.
                    // A null array is encoded so that it decodes back to null.
                    reply.writeLongArray(limits);
                    return true;
                case TRANSACTION_generateGuestId:
                    data.enforceInterface(descriptor);
                    String result2 = this.generateGuestId();
                    reply.writeNoException();
                    // writeString accepts null, and readString on the other side returns null
                    // again, so a null guest id survives the round trip.
                    reply.writeString(result2);
                    return true;
                // Interface descriptor query
                case 1598968902:
                    // Skips enforceInterface on purpose, since the caller is asking for the
                    // descriptor and cannot supply it in advance. The reply carries only the
                    // string, with no exception header.
                    reply.writeString(descriptor);
                    return true;
            }


            // Holds all remaining codes. Its default branch passes unknown codes to
            // Binder.onTransact, which returns false for codes it does not know. The Proxy treats
            // that false as the cue to use the default implementation.
            switch (code) {
                // One-way case: the caller sent no reply parcel, so nothing is written to reply.
                // Errors inside login cannot reach the caller except through the callback.
                case TRANSACTION_login:
                    data.enforceInterface(descriptor);
                    // Java evaluates arguments left to right, so the two readString calls consume
                    // email then password in the order the Proxy wrote them. The callback binder
                    // is turned into a usable interface, which may be null if the caller sent a
                    // null binder.
                    this.login(
                            data.readString(),
                            data.readString(),
                            IUserDataCallback.Stub.asInterface(data.readStrongBinder())
                    );
                    return true;
                // Reads two strings, then three ints for day, month and year, then the callback
                // binder, which is the exact write order of Proxy.register.
                case TRANSACTION_register:
                    data.enforceInterface(descriptor);
                    // Any change to the argument order here must be mirrored in Proxy.register,
                    // because Parcel reads are positional and carry no field names.
                    this.register(
                            data.readString(),
                            data.readString(),
                            data.readInt(),
                            data.readInt(),
                            data.readInt(),
                            IUserDataCallback.Stub.asInterface(data.readStrongBinder())
                    );
                    return true;
                case TRANSACTION_forgotPassword:
                    data.enforceInterface(descriptor);
                    this.forgotPassword(
                            data.readString(),
                            IUserDataCallback.Stub.asInterface(data.readStrongBinder())
                    );
                    return true;
                case TRANSACTION_validateUserPassword:
                    data.enforceInterface(descriptor);
                    this.validateUserPassword(
                            data.readString(),
                            IUserDataCallback.Stub.asInterface(data.readStrongBinder())
                    );
                    return true;
                case TRANSACTION_updateUserPassword:
                    data.enforceInterface(descriptor);
                    this.updateUserPassword(
                            data.readString(),
                            IUserDataCallback.Stub.asInterface(data.readStrongBinder())
                    );
                    return true;
                case TRANSACTION_updateUserEmail:
                    data.enforceInterface(descriptor);
                    this.updateUserEmail(
                            data.readString(),
                            IUserDataCallback.Stub.asInterface(data.readStrongBinder())
                    );
                    return true;
                case TRANSACTION_getActiveUser:
                    data.enforceInterface(descriptor);
                    // Pattern shared by every nullable parcelable result below: writeNoException,
                    // then a presence int of 1 followed by the object, or a lone 0 when the result
                    // is null.
                    UserAccountResult userResult = this.getActiveUser();
                    reply.writeNoException();
                    if (userResult != null) {
                        reply.writeInt(1);
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which tells the
                        // object it is being written as a return value.
                        userResult.writeToParcel(reply, 1);
                    } else {
                        // A lone 0 lets the Proxy return null without trying to decode an object.
                        // Writing nothing at all would leave the Proxy reading past the end of the
                        // reply.
                        reply.writeInt(0);
                    }

                    return true;
                case TRANSACTION_logout:
                    data.enforceInterface(descriptor);
                    OperationResult result = this.logout();
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case TRANSACTION_createProfile:
                    data.enforceInterface(descriptor);
                    // createProfile reads string, int, string in order: name, avatar id, pin. The
                    // profile callback is decoded last.
                    this.createProfile(
                            data.readString(),
                            data.readInt(),
                            data.readString(),
                            IProfileCallback.Stub.asInterface(data.readStrongBinder())
                    );
                    return true;
                case TRANSACTION_updateProfileName:
                    data.enforceInterface(descriptor);
                    this.updateProfileName(
                            data.readString(),
                            data.readString(),
                            IUserDataCallback.Stub.asInterface(data.readStrongBinder())
                    );
                    return true;
                case TRANSACTION_getProfiles:
                    data.enforceInterface(descriptor);
                    ProfileListResult profileList = this.getProfiles();
                    reply.writeNoException();
                    if (profileList != null) {
                        reply.writeInt(1);
                        profileList.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case TRANSACTION_setProfileAvatar:
                    data.enforceInterface(descriptor);
                    this.setProfileAvatar(
                            data.readString(),
                            data.readInt(),
                            IProfileCallback.Stub.asInterface(data.readStrongBinder())
                    );
                    return true;
                case TRANSACTION_setProfilePin:
                    data.enforceInterface(descriptor);
                    this.setProfilePin(
                            data.readString(),
                            data.readString(),
                            IProfileCallback.Stub.asInterface(data.readStrongBinder())
                    );
                    return true;
                case TRANSACTION_setProfileIsAdmin:
                    data.enforceInterface(descriptor);
                    // Rebuilds the boolean from an int, so any nonzero value counts as true. For
                    // example, a raw 2 in the parcel becomes true.
                    this.setProfileIsAdmin(
                            data.readString(),
                            data.readInt() != 0,
                            IProfileCallback.Stub.asInterface(data.readStrongBinder())
                    );
                    return true;
                case TRANSACTION_setProfileIsOwner:
                    data.enforceInterface(descriptor);
                    // Synchronous, unlike the one-way setProfileIsAdmin just above. The returned
                    // ProfileResult is written into the reply with the usual presence flag.
                    ProfileResult ownerResult = this.setProfileIsOwner(
                            data.readString(),
                            data.readInt() != 0
                    );
                    reply.writeNoException();
                    if (ownerResult != null) {
                        reply.writeInt(1);
                        ownerResult.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case TRANSACTION_setProfileAllowPurchases:
                    data.enforceInterface(descriptor);
                    ProfileResult purchaseResult = this.setProfileAllowPurchases(
                            data.readString(),
                            data.readInt() != 0
                    );
                    reply.writeNoException();
                    if (purchaseResult != null) {
                        reply.writeInt(1);
                        purchaseResult.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case TRANSACTION_setProfilePlayTimeLimits:
                    data.enforceInterface(descriptor);
                    // Reads four values in order: id, enabled from int, the minute limit, then the
                    // period string. The limit int is passed through unchanged, including zero or
                    // negative values.
                    ProfileResult limitsResult = this.setProfilePlayTimeLimits(
                            data.readString(),
                            data.readInt() != 0,
                            data.readInt(),
                            data.readString()
                    );
                    reply.writeNoException();
                    if (limitsResult != null) {
                        reply.writeInt(1);
                        limitsResult.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case TRANSACTION_setProfilePlayTimeWindows:
                    data.enforceInterface(descriptor);
                    // Reads string, int-as-boolean, string, int, int, matching
                    // Proxy.setProfilePlayTimeWindows. Start and end minutes are not compared
                    // here.
                    ProfileResult windowsResult = this.setProfilePlayTimeWindows(
                            data.readString(),
                            data.readInt() != 0,
                            data.readString(),
                            data.readInt(),
                            data.readInt()
                    );
                    reply.writeNoException();
                    if (windowsResult != null) {
                        reply.writeInt(1);
                        windowsResult.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case TRANSACTION_incrementPlayTime:
                    data.enforceInterface(descriptor);
                    // The minute count is read as a plain int and handed to the implementation
                    // unchanged.
                    OperationResult incrementResult = this.incrementPlayTime(
                            data.readString(),
                            data.readInt()
                    );
                    reply.writeNoException();
                    if (incrementResult != null) {
                        reply.writeInt(1);
                        incrementResult.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case TRANSACTION_deleteProfile:
                    data.enforceInterface(descriptor);
                    this.deleteProfile(
                            data.readString(),
                            IUserDataCallback.Stub.asInterface(data.readStrongBinder())
                    );
                    return true;
                case TRANSACTION_getProfile:
                    data.enforceInterface(descriptor);
                    // The profile id is read inline. A null result from the implementation becomes
                    // presence 0 in the reply.
                    ProfileResult profileResult = this.getProfile(data.readString());
                    reply.writeNoException();
                    if (profileResult != null) {
                        reply.writeInt(1);
                        profileResult.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case TRANSACTION_setActiveProfile:
                    data.enforceInterface(descriptor);
                    OperationResult activeResult = this.setActiveProfile(data.readString());
                    reply.writeNoException();
                    if (activeResult != null) {
                        reply.writeInt(1);
                        activeResult.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case TRANSACTION_getActiveProfile:
                    data.enforceInterface(descriptor);
                    ProfileResult activeProfileResult = this.getActiveProfile();
                    reply.writeNoException();
                    if (activeProfileResult != null) {
                        reply.writeInt(1);
                        activeProfileResult.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case TRANSACTION_validateProfilePin:
                    data.enforceInterface(descriptor);
                    OperationResult pinResult = this.validateProfilePin(
                            data.readString(),
                            data.readString()
                    );
                    reply.writeNoException();
                    if (pinResult != null) {
                        reply.writeInt(1);
                        pinResult.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case TRANSACTION_createSaveGame:
                    data.enforceInterface(descriptor);
                    // Reads two string arrays and two int arrays in alternating order, then the
                    // app id. Each array arrives with its own length, so nothing here forces the
                    // arrays to be the same size.
                    this.createSaveGame(
                            data.createStringArray(),
                            data.createIntArray(),
                            data.createStringArray(),
                            data.createIntArray(),
                            data.readString(),
                            data.readInt() != 0
                                    ? ParcelFileDescriptor.CREATOR.createFromParcel(data)
                                    : null,
                            data.readString(),
                            data.readInt() != 0
                                    ? ParcelFileDescriptor.CREATOR.createFromParcel(data)
                                    : null,
                            data.readLong(),
                            data.readString(),
                            ISaveGameCallback.Stub.asInterface(data.readStrongBinder())
                    );
                    return true;
                case TRANSACTION_getSaveGames:
                    data.enforceInterface(descriptor);
                    // The profile id array may decode to null when the Proxy wrote a null array.
                    // The implementation receives it as such.
                    SaveGameListResult saveGamesResult = this.getSaveGames(
                            data.createStringArray(),
                            data.readString()
                    );
                    reply.writeNoException();
                    if (saveGamesResult != null) {
                        reply.writeInt(1);
                        saveGamesResult.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case TRANSACTION_loadSaveGame:
                    data.enforceInterface(descriptor);
                    // One-way: the save id is read, then the data callback, and nothing is written
                    // back.
                    this.loadSaveGame(
                            data.readString(),
                            ISaveGameDataCallback.Stub.asInterface(data.readStrongBinder())
                    );
                    return true;
                case TRANSACTION_loadSaveGameCoverImage:
                    data.enforceInterface(descriptor);
                    this.loadSaveGameCoverImage(
                            data.readString(),
                            ISaveGameCoverImageCallback.Stub.asInterface(data.readStrongBinder())
                    );
                    return true;
                case TRANSACTION_updateSaveGameData:
                    data.enforceInterface(descriptor);
                    // Same decoding as createSaveGame without the leading arrays and app id. The
                    // presence ints keep the two optional descriptors and the description string
                    // from being confused.
                    this.updateSaveGameData(
                            data.readString(),
                            data.readInt() != 0
                                    ? ParcelFileDescriptor.CREATOR.createFromParcel(data)
                                    : null,
                            data.readString(),
                            data.readInt() != 0
                                    ? ParcelFileDescriptor.CREATOR.createFromParcel(data)
                                    : null,
                            data.readLong(),
                            data.readString(),
                            ISaveGameCallback.Stub.asInterface(data.readStrongBinder())
                    );
                    return true;
                case TRANSACTION_removeProfilesFromSaveGame:
                    data.enforceInterface(descriptor);
                    // Reads the save id before the profile array, the reverse of getSaveGames
                    // where the array comes first.
                    OperationResult removeResult = this.removeProfilesFromSaveGame(
                            data.readString(),
                            data.createStringArray()
                    );
                    reply.writeNoException();
                    if (removeResult != null) {
                        reply.writeInt(1);
                        removeResult.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case TRANSACTION_moveSaveGame:
                    data.enforceInterface(descriptor);
                    // The target location int is passed straight to the implementation without
                    // validation.
                    OperationResult moveResult = this.moveSaveGame(
                            data.readString(),
                            data.readInt()
                    );
                    reply.writeNoException();
                    if (moveResult != null) {
                        reply.writeInt(1);
                        moveResult.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case TRANSACTION_deleteSaveGame:
                    data.enforceInterface(descriptor);
                    OperationResult deleteResult = this.deleteSaveGame(data.readString());
                    reply.writeNoException();
                    if (deleteResult != null) {
                        reply.writeInt(1);
                        deleteResult.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case TRANSACTION_getStorageInfo:
                    data.enforceInterface(descriptor);
                    StorageInfoResult storageInfoResult = this.getStorageInfo();
                    reply.writeNoException();
                    if (storageInfoResult != null) {
                        reply.writeInt(1);
                        storageInfoResult.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case TRANSACTION_getAppUsedStorage:
                    data.enforceInterface(descriptor);
                    // The app id string is read inline, and a null StorageResult becomes presence
                    // 0.
                    StorageResult storageResult = this.getAppUsedStorage(data.readString());
                    reply.writeNoException();
                    if (storageResult != null) {
                        reply.writeInt(1);
                        storageResult.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case TRANSACTION_loadAvatarPng:
                    data.enforceInterface(descriptor);
                    // Reads the int avatar id, then the callback. As a one-way call it writes no
                    // reply.
                    this.loadAvatarPng(
                            data.readInt(),
                            IAvatarCallback.Stub.asInterface(data.readStrongBinder())
                    );
                    return true;
                case TRANSACTION_registerActiveProfileCallback:
                    data.enforceInterface(descriptor);
                    // Two-way registration: after the call returns, writeNoException is written
                    // with no payload, so the caller learns that registration finished or sees the
                    // exception.
                    this.registerActiveProfileCallback(
                            IActiveProfileCallback.Stub.asInterface(data.readStrongBinder())
                    );
                    // Written only after the implementation returns. The Proxy's readException
                    // therefore blocks the caller until registration has completed.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterActiveProfileCallback:
                    data.enforceInterface(descriptor);
                    this.unregisterActiveProfileCallback(
                            IActiveProfileCallback.Stub.asInterface(data.readStrongBinder())
                    );
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerUserDataObserver:
                    data.enforceInterface(descriptor);
                    this.registerUserDataObserver(
                            IUserDataObserver.Stub.asInterface(data.readStrongBinder())
                    );
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterUserDataObserver:
                    data.enforceInterface(descriptor);
                    this.unregisterUserDataObserver(
                            IUserDataObserver.Stub.asInterface(data.readStrongBinder())
                    );
                    reply.writeNoException();
                    return true;
                case TRANSACTION_checkProfilePlayTimeViolation:
                    data.enforceInterface(descriptor);
                    // The context Bundle is optional. The presence int decides whether
                    // Bundle.CREATOR consumes the following bytes, and null is passed when it is
                    // absent.
                    OperationResult playTimeCheckResult = this.checkProfilePlayTimeViolation(
                            data.readString(),
                            data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null
                    );
                    reply.writeNoException();
                    if (playTimeCheckResult != null) {
                        reply.writeInt(1);
                        playTimeCheckResult.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case TRANSACTION_validateAnyAdminPin:
                    data.enforceInterface(descriptor);
                    // Only a pin is read, with no profile id. The result travels back as a
                    // nullable OperationResult.
                    OperationResult adminResult = this.validateAnyAdminPin(data.readString());
                    reply.writeNoException();
                    if (adminResult != null) {
                        reply.writeInt(1);
                        adminResult.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case TRANSACTION_grantPlayTimeExtension:
                    data.enforceInterface(descriptor);
                    // Same single-string-in, nullable-result-out shape as validateAnyAdminPin.
                    OperationResult timeExtensionResult =
                            this.grantPlayTimeExtension(data.readString());
                    reply.writeNoException();
                    if (timeExtensionResult != null) {
                        reply.writeInt(1);
                        timeExtensionResult.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case TRANSACTION_setPlayTimeLimitsBypass:
                    data.enforceInterface(descriptor);
                    OperationResult bypassResult =
                            this.setPlayTimeLimitsBypass(data.readString());
                    reply.writeNoException();
                    if (bypassResult != null) {
                        reply.writeInt(1);
                        bypassResult.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case TRANSACTION_setUserSendErrorData:
                    data.enforceInterface(descriptor);
                    // The int is turned back into a boolean, with nonzero meaning true.
                    OperationResult errorDataResult =
                            this.setUserSendErrorData(data.readInt() != 0);
                    reply.writeNoException();
                    if (errorDataResult != null) {
                        reply.writeInt(1);
                        errorDataResult.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case TRANSACTION_createSaveGameV2:
                    data.enforceInterface(descriptor);
                    // Reads the four arrays and app id, then three optional blocks, each behind
                    // its own presence int: save data descriptor, cover image descriptor and
                    // params Bundle. The callback comes last.
                    this.createSaveGameV2(
                            data.createStringArray(),
                            data.createIntArray(),
                            data.createStringArray(),
                            data.createIntArray(),
                            data.readString(),
                            data.readInt() != 0
                                    ? ParcelFileDescriptor.CREATOR.createFromParcel(data)
                                    : null,
                            data.readInt() != 0
                                    ? ParcelFileDescriptor.CREATOR.createFromParcel(data)
                                    : null,
                            data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null,
                            ISaveGameCallback.Stub.asInterface(data.readStrongBinder())
                    );
                    return true;
                case TRANSACTION_updateSaveGameDataV2:
                    data.enforceInterface(descriptor);
                    // Same optional-block decoding as createSaveGameV2, preceded by the save id
                    // instead of the arrays and app id.
                    this.updateSaveGameDataV2(
                            data.readString(),
                            data.readInt() != 0
                                    ? ParcelFileDescriptor.CREATOR.createFromParcel(data)
                                    : null,
                            data.readInt() != 0
                                    ? ParcelFileDescriptor.CREATOR.createFromParcel(data)
                                    : null,
                            data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null,
                            ISaveGameCallback.Stub.asInterface(data.readStrongBinder())
                    );
                    return true;
                default:
                    // Binder.onTransact handles framework-level codes and returns false for
                    // anything else. The caller's transact then reports false, which starts the
                    // Proxy's fallback path.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Installs a process-wide fallback used by Proxy when the remote side does not handle a
         * transaction code. It may be set only once: a second non-null install throws. A null
         * argument is refused with false and leaves the slot empty, so a later call can still
         * succeed.
         */
        public static boolean setDefaultImpl(IUserDataService impl) {
            // The check runs before the null test, so even setDefaultImpl(null) throws once a
            // default is already installed.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            // Reached only when impl is null. Nothing is stored, and the caller learns that no
            // fallback was set.
            return false;
        }

        /**
         * Returns the installed fallback, or null if none was set. Each Proxy method reads this
         * after a failed transact.
         */
        public static IUserDataService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IUserDataService {
            /**
             * Static, so one fallback serves every Proxy instance in the process. It is written
             * only through Stub.setDefaultImpl.
             */
            public static IUserDataService sDefaultImpl;
            /**
             * Binder for the remote service, fixed at construction. Every call goes through it.
             */
            private IBinder mRemote;

            /**
             * Wraps a binder without contacting it. Any failure to reach the service therefore
             * shows up on the first method call, not here.
             */
            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the remote binder rather than this Proxy, so passing the interface on to
             * another process hands over the real service binder.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the local constant without a transaction, so it does not confirm that the
             * remote side actually implements this interface.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Template for the synchronous calls: obtain two parcels, write the token, transact
             * with flag 0 so the call blocks, check the status, read the exception header and then
             * the value. Both parcels are recycled in finally, including on the early-return and
             * exception paths.
             */
            public int getApiVersion() throws RemoteException {
                // Parcel.obtain takes from a shared pool. The recycle calls in finally return both
                // parcels, so none is dropped even when readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int result;
                try {
                    // Must be the first write because Stub.onTransact starts with
                    // enforceInterface, which expects the token at the front of the parcel.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a blocking two-way call. transact returns false when the
                    // remote onTransact did not handle the code.
                    boolean _status = this.mRemote.transact(TRANSACTION_getApiVersion, _data, _reply, 0);
                    // Delegates to the default implementation only when the remote did not handle
                    // the code and a default is installed. If no default is set, execution
                    // continues and readException and readInt run on the unanswered reply.
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        return IUserDataService.Stub.getDefaultImpl().getApiVersion();
                    }

                    // Rethrows any exception the service wrote in place of writeNoException. It
                    // must run before reading the result, since the header comes first in the
                    // reply.
                    _reply.readException();
                    // The result is read after the exception header and before the parcels are
                    // recycled, because recycling clears the reply.
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            /**
             * Same template as getApiVersion, with the result decoded by createLongArray.
             */
            public long[] getSaveGameStorageLimits() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                long[] result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_getSaveGameStorageLimits,
                            _data, _reply, 0);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        return IUserDataService.Stub.getDefaultImpl().getSaveGameStorageLimits();
                    }

                    _reply.readException();
                    // createLongArray reads the length prefix written by writeLongArray and
                    // returns null when the service sent a null array.
                    result = _reply.createLongArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            /**
             * Same synchronous template. The reply holds one possibly null string.
             */
            public String generateGuestId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_generateGuestId, _data,
                            _reply, 0);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        return IUserDataService.Stub.getDefaultImpl().generateGuestId();
                    }

                    _reply.readException();
                    result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            /**
             * Template for one-way calls: only a data parcel is obtained, the reply is null, and
             * transact uses flag 1, which is IBinder.FLAG_ONEWAY, so the call returns without
             * waiting for the service. Nothing comes back except through the callback.
             */
            public void login(String email, String password, IUserDataCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(email);
                    _data.writeString(password);
                    // A null callback is sent as a null binder, and the Stub decodes it back to
                    // null. The implementation must therefore cope with having no callback to
                    // report to.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // With FLAG_ONEWAY and a null reply, the service's return value and exceptions
                    // never reach this caller. Only transport failures surface here as
                    // RemoteException.
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_login, _data, null, 1);
                    // The fallback receives the original arguments, not the parcel, so it runs in
                    // this process with the caller's own callback object.
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        IUserDataService.Stub.getDefaultImpl().login(email, password, callback);
                        return;
                    }
                } finally {
                    // Only the data parcel exists on the one-way path, so only it is recycled.
                    _data.recycle();
                }

            }

            /**
             * One-way template with five values written before the callback. The int order day,
             * month, year must match the Stub's three readInt calls.
             */
            public void register(String email, String password, int dob_day, int dob_month, int dob_year,
                                 IUserDataCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(email);
                    _data.writeString(password);
                    // The date parts are written as raw ints, with no range checks on this side.
                    _data.writeInt(dob_day);
                    _data.writeInt(dob_month);
                    _data.writeInt(dob_year);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_register, _data, null, 1);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        IUserDataService.Stub.getDefaultImpl().register(email, password, dob_day, dob_month,
                                dob_year, callback);
                        return;
                    }
                } finally {
                    _data.recycle();
                }

            }

            /**
             * One-way: the email string, then the callback binder.
             */
            public void forgotPassword(String email, IUserDataCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(email);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_forgotPassword, _data, null, 1);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        IUserDataService.Stub.getDefaultImpl().forgotPassword(email, callback);
                        return;
                    }
                } finally {
                    _data.recycle();
                }

            }

            /**
             * One-way. The password is written as a plain string into the parcel.
             */
            public void validateUserPassword(String password, IUserDataCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(password);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_validateUserPassword, _data, null, 1);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        IUserDataService.Stub.getDefaultImpl().validateUserPassword(password, callback);
                        return;
                    }
                } finally {
                    _data.recycle();
                }

            }

            /**
             * Same one-way shape as validateUserPassword, sent under a different code.
             */
            public void updateUserPassword(String password, IUserDataCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(password);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_updateUserPassword, _data, null, 1);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        IUserDataService.Stub.getDefaultImpl().updateUserPassword(password, callback);
                        return;
                    }
                } finally {
                    _data.recycle();
                }

            }

            /**
             * One-way with the email string and callback.
             */
            public void updateUserEmail(String email, IUserDataCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(email);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_updateUserEmail, _data, null, 1);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        IUserDataService.Stub.getDefaultImpl().updateUserEmail(email, callback);
                        return;
                    }
                } finally {
                    _data.recycle();
                }

            }

            /**
             * Template for nullable parcelable results: after readException, a presence int
             * decides whether CREATOR decodes an object or null is returned.
             */
            public UserAccountResult getActiveUser() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                UserAccountResult result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_getActiveUser, _data, _reply, 0);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        return IUserDataService.Stub.getDefaultImpl().getActiveUser();
                    }

                    _reply.readException();
                    // Reads the presence int written by the Stub. Zero means the service returned
                    // null, and no object bytes follow.
                    if (_reply.readInt() != 0) {
                        result = UserAccountResult.CREATOR.createFromParcel(_reply);
                    } else {
                        result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            /**
             * Same nullable-result template, with no arguments written after the token.
             */
            public OperationResult logout() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                OperationResult result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_logout, _data, _reply, 0);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        return IUserDataService.Stub.getDefaultImpl().logout();
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = OperationResult.CREATOR.createFromParcel(_reply);
                    } else {
                        result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            /**
             * One-way. Writes name, avatar id and pin in that order, then the profile callback.
             */
            public void createProfile(
                    String profile_name,
                    int avatar,
                    String pin,
                    IProfileCallback callback
            ) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(profile_name);
                    _data.writeInt(avatar);
                    _data.writeString(pin);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_createProfile, _data, null, 1);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        IUserDataService.Stub.getDefaultImpl().createProfile(
                                profile_name,
                                avatar,
                                pin,
                                callback
                        );
                        return;
                    }
                } finally {
                    _data.recycle();
                }

            }

            /**
             * One-way. Writes the profile id before the new name, matching the Stub's two
             * readString calls.
             */
            public void updateProfileName(
                    String profileId,
                    String newName,
                    IUserDataCallback callback
            ) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(profileId);
                    _data.writeString(newName);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_updateProfileName, _data, null, 1);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        IUserDataService.Stub.getDefaultImpl().updateProfileName(profileId, newName,
                                callback);
                        return;
                    }
                } finally {
                    _data.recycle();
                }

            }

            /**
             * Synchronous, with no arguments. The reply decodes to a ProfileListResult or null.
             */
            public ProfileListResult getProfiles() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                ProfileListResult result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_getProfiles, _data, _reply, 0);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        return IUserDataService.Stub.getDefaultImpl().getProfiles();
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = ProfileListResult.CREATOR.createFromParcel(_reply);
                    } else {
                        result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            /**
             * One-way. Writes a string id and an int avatar, then the profile callback.
             */
            public void setProfileAvatar(
                    String profile_id,
                    int avatar,
                    IProfileCallback callback
            ) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(profile_id);
                    _data.writeInt(avatar);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_setProfileAvatar, _data, null, 1);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        IUserDataService.Stub.getDefaultImpl().setProfileAvatar(profile_id, avatar,
                                callback);
                        return;
                    }
                } finally {
                    _data.recycle();
                }

            }

            /**
             * One-way. Writes two strings, id then pin, then the callback.
             */
            public void setProfilePin(
                    String profile_id,
                    String pin,
                    IProfileCallback callback
            ) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(profile_id);
                    _data.writeString(pin);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_setProfilePin, _data, null, 1);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        IUserDataService.Stub.getDefaultImpl().setProfilePin(profile_id, pin, callback);
                        return;
                    }
                } finally {
                    _data.recycle();
                }

            }

            /**
             * One-way. The boolean is written as an int because Parcel carries it that way here,
             * and the Stub reverses this with != 0.
             */
            public void setProfileIsAdmin(
                    String profile_id,
                    boolean is_admin,
                    IProfileCallback callback
            ) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(profile_id);
                    // Encodes true as 1 and false as 0.
                    _data.writeInt(is_admin ? 1 : 0);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_setProfileIsAdmin, _data, null, 1);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        IUserDataService.Stub.getDefaultImpl().setProfileIsAdmin(profile_id, is_admin,
                                callback);
                        return;
                    }
                } finally {
                    _data.recycle();
                }

            }

            /**
             * Synchronous counterpart to the one-way flag setters. It waits for the reply and
             * decodes a nullable ProfileResult.
             */
            public ProfileResult setProfileIsOwner(
                    String profile_id,
                    boolean is_owner
            ) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                ProfileResult result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(profile_id);
                    // Same boolean-to-int encoding as the other flag setters.
                    _data.writeInt(is_owner ? 1 : 0);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_setProfileIsOwner, _data, _reply, 0);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        return IUserDataService.Stub.getDefaultImpl().setProfileIsOwner(profile_id,
                                is_owner);
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = ProfileResult.CREATOR.createFromParcel(_reply);
                    } else {
                        result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            /**
             * Synchronous. It writes the id and the flag as 1 or 0 and reads back a nullable
             * ProfileResult.
             */
            public ProfileResult setProfileAllowPurchases(
                    String profile_id,
                    boolean allow_purchases
            ) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                ProfileResult result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(profile_id);
                    _data.writeInt(allow_purchases ? 1 : 0);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_setProfileAllowPurchases, _data, _reply, 0);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        return IUserDataService.Stub.getDefaultImpl().setProfileAllowPurchases(profile_id,
                                allow_purchases);
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = ProfileResult.CREATOR.createFromParcel(_reply);
                    } else {
                        result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            /**
             * Synchronous, with four values written in the order the Stub reads them.
             */
            public ProfileResult setProfilePlayTimeLimits(
                    String profile_id,
                    boolean enabled,
                    int limit_minutes,
                    String period
            ) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                ProfileResult result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(profile_id);
                    _data.writeInt(enabled ? 1 : 0);
                    // The minute limit is written as a plain int, and no bounds are applied before
                    // sending.
                    _data.writeInt(limit_minutes);
                    _data.writeString(period);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_setProfilePlayTimeLimits, _data, _reply, 0);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        return IUserDataService.Stub.getDefaultImpl().setProfilePlayTimeLimits(
                                profile_id,
                                enabled,
                                limit_minutes,
                                period
                        );
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = ProfileResult.CREATOR.createFromParcel(_reply);
                    } else {
                        result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            /**
             * Synchronous, with five values in the order id, enabled, days, start, end.
             */
            public ProfileResult setProfilePlayTimeWindows(
                    String profile_id,
                    boolean enabled,
                    String days,
                    int start_minutes,
                    int end_minutes
            ) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                ProfileResult result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(profile_id);
                    _data.writeInt(enabled ? 1 : 0);
                    // The days string sits between the boolean and the two minute ints, so the
                    // Stub's readString for it must come after the boolean's readInt.
                    _data.writeString(days);
                    _data.writeInt(start_minutes);
                    _data.writeInt(end_minutes);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_setProfilePlayTimeWindows, _data, _reply, 0);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        return IUserDataService.Stub.getDefaultImpl().setProfilePlayTimeWindows(
                                profile_id,
                                enabled,
                                days,
                                start_minutes,
                                end_minutes
                        );
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = ProfileResult.CREATOR.createFromParcel(_reply);
                    } else {
                        result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            /**
             * Synchronous. The minute delta is written as an int, and the reply is a nullable
             * OperationResult.
             */
            public OperationResult incrementPlayTime(String profile_id, int minutes_to_add) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                OperationResult result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(profile_id);
                    _data.writeInt(minutes_to_add);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_incrementPlayTime, _data, _reply, 0);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        return IUserDataService.Stub.getDefaultImpl().incrementPlayTime(profile_id,
                                minutes_to_add);
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = OperationResult.CREATOR.createFromParcel(_reply);
                    } else {
                        result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            /**
             * One-way, with a string id and the callback.
             */
            public void deleteProfile(
                    String profile_id,
                    IUserDataCallback callback
            ) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(profile_id);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_deleteProfile, _data, null, 1);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        IUserDataService.Stub.getDefaultImpl().deleteProfile(profile_id, callback);
                        return;
                    }
                } finally {
                    _data.recycle();
                }

            }

            /**
             * Synchronous lookup. It writes the id and returns null when the reply's presence int
             * is 0.
             */
            public ProfileResult getProfile(String profile_id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                ProfileResult result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(profile_id);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_getProfile, _data, _reply, 0);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        return IUserDataService.Stub.getDefaultImpl().getProfile(profile_id);
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = ProfileResult.CREATOR.createFromParcel(_reply);
                    } else {
                        result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            /**
             * Synchronous. It writes the id and returns the nullable OperationResult.
             */
            public OperationResult setActiveProfile(String profileId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                OperationResult result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(profileId);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_setActiveProfile, _data, _reply, 0);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        return IUserDataService.Stub.getDefaultImpl().setActiveProfile(profileId);
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = OperationResult.CREATOR.createFromParcel(_reply);
                    } else {
                        result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            /**
             * Synchronous, with only the token in the data parcel.
             */
            public ProfileResult getActiveProfile() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                ProfileResult result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_getActiveProfile, _data, _reply, 0);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        return IUserDataService.Stub.getDefaultImpl().getActiveProfile();
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = ProfileResult.CREATOR.createFromParcel(_reply);
                    } else {
                        result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            /**
             * Synchronous. It writes id then pin, and the reply decodes to a nullable
             * OperationResult.
             */
            public OperationResult validateProfilePin(String profile_id, String pin) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                OperationResult result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(profile_id);
                    _data.writeString(pin);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_validateProfilePin, _data, _reply, 0);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        return IUserDataService.Stub.getDefaultImpl().validateProfilePin(profile_id, pin);
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = OperationResult.CREATOR.createFromParcel(_reply);
                    } else {
                        result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            /**
             * One-way, with the widest argument list. Arrays go first, then the app id, the two
             * optional descriptors around the description string, then played time, version and
             * callback. The Stub reads them back in this exact sequence.
             */
            public void createSaveGame(
                    String[] profileIds,
                    int[] sessionIds,
                    String[] playerNames,
                    int[] playerAvatarIds,
                    String appId,
                    ParcelFileDescriptor saveDataFd,
                    String description,
                    ParcelFileDescriptor coverImageFd,
                    long playedTime,
                    String gameVersion,
                    ISaveGameCallback callback
            ) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeStringArray and writeIntArray each prefix their own length, so the four
                    // arrays may differ in size or be null. A null array is written as a length
                    // marker that decodes back to null.
                    _data.writeStringArray(profileIds);
                    _data.writeIntArray(sessionIds);
                    _data.writeStringArray(playerNames);
                    _data.writeIntArray(playerAvatarIds);
                    _data.writeString(appId);
                    // A presence int is written before each optional descriptor. Without it, the
                    // Stub could not tell whether the next bytes are a descriptor or the
                    // description string.
                    if (saveDataFd != null) {
                        _data.writeInt(1);
                        // Flag 0 rather than the return-value flag, so the caller's descriptor is
                        // not closed by writing it. The caller keeps ownership and must close it.
                        saveDataFd.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // The description comes between the two descriptor blocks, so the Stub's
                    // readString for it runs after the first presence check.
                    _data.writeString(description);
                    if (coverImageFd != null) {
                        _data.writeInt(1);
                        coverImageFd.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // played time is the only long in this call, and it must be read with readLong
                    // on the other side to keep the parcel aligned.
                    _data.writeLong(playedTime);
                    _data.writeString(gameVersion);
                    // The callback is the last value written, so the Stub reads it last after
                    // every optional block has been consumed.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Sent one-way, so the descriptors are handed to the service and this call
                    // returns before the service has read any file data.
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_createSaveGame, _data, null, 1);
                    // The fallback gets the caller's descriptor objects directly, not copies
                    // decoded from the parcel.
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        IUserDataService.Stub.getDefaultImpl().createSaveGame(
                                profileIds,
                                sessionIds,
                                playerNames,
                                playerAvatarIds,
                                appId,
                                saveDataFd,
                                description,
                                coverImageFd,
                                playedTime,
                                gameVersion,
                                callback
                        );
                        return;
                    }
                } finally {
                    _data.recycle();
                }

            }

            /**
             * Synchronous. The profile array is written before the app id, and the reply decodes
             * to a nullable SaveGameListResult.
             */
            public SaveGameListResult getSaveGames(String[] profileIds, String appId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                SaveGameListResult result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null or empty profile array is sent as such. Whether it means all profiles
                    // or none is decided by the implementation.
                    _data.writeStringArray(profileIds);
                    _data.writeString(appId);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_getSaveGames, _data, _reply, 0);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        return IUserDataService.Stub.getDefaultImpl().getSaveGames(profileIds, appId);
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = SaveGameListResult.CREATOR.createFromParcel(_reply);
                    } else {
                        result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            /**
             * One-way, with the save id and the data callback.
             */
            public void loadSaveGame(String saveId, ISaveGameDataCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(saveId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_loadSaveGame, _data, null, 1);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        IUserDataService.Stub.getDefaultImpl().loadSaveGame(saveId, callback);
                        return;
                    }
                } finally {
                    _data.recycle();
                }

            }

            /**
             * One-way, with the save id and the cover image callback.
             */
            public void loadSaveGameCoverImage(
                    String saveId,
                    ISaveGameCoverImageCallback callback
            ) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(saveId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_loadSaveGameCoverImage, _data, null, 1);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        IUserDataService.Stub.getDefaultImpl().loadSaveGameCoverImage(saveId, callback);
                        return;
                    }
                } finally {
                    _data.recycle();
                }

            }

            /**
             * One-way. Writes the save id, optional save data descriptor, description, optional
             * cover descriptor, played time, version and callback, in the Stub's read order.
             */
            public void updateSaveGameData(
                    String saveId,
                    ParcelFileDescriptor saveDataFd,
                    String description,
                    ParcelFileDescriptor coverImageFd,
                    long playedTime,
                    String gameVersion,
                    ISaveGameCallback callback
            ) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(saveId);
                    // Same presence-int framing as createSaveGame, so null descriptors are allowed
                    // and decode to null on the service side.
                    if (saveDataFd != null) {
                        _data.writeInt(1);
                        saveDataFd.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    _data.writeString(description);
                    if (coverImageFd != null) {
                        _data.writeInt(1);
                        coverImageFd.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    _data.writeLong(playedTime);
                    _data.writeString(gameVersion);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_updateSaveGameData, _data, null, 1);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        IUserDataService.Stub.getDefaultImpl().updateSaveGameData(
                                saveId,
                                saveDataFd,
                                description,
                                coverImageFd,
                                playedTime,
                                gameVersion,
                                callback
                        );
                        return;
                    }
                } finally {
                    _data.recycle();
                }

            }

            /**
             * Synchronous. It writes the save id, then the string array of profiles to detach.
             */
            public OperationResult removeProfilesFromSaveGame(
                    String saveId,
                    String[] profileIds
            ) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                OperationResult result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(saveId);
                    _data.writeStringArray(profileIds);
                    boolean _status = this.mRemote.transact(TRANSACTION_removeProfilesFromSaveGame, _data,
                            _reply, 0);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        return IUserDataService.Stub.getDefaultImpl().removeProfilesFromSaveGame(saveId,
                                profileIds);
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = OperationResult.CREATOR.createFromParcel(_reply);
                    } else {
                        result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            /**
             * Synchronous. It writes the save id and target location int, and reads a nullable
             * OperationResult.
             */
            public OperationResult moveSaveGame(String saveId, int targetStorageLocation) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                OperationResult result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(saveId);
                    _data.writeInt(targetStorageLocation);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_moveSaveGame, _data, _reply, 0);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        return IUserDataService.Stub.getDefaultImpl().moveSaveGame(saveId,
                                targetStorageLocation);
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = OperationResult.CREATOR.createFromParcel(_reply);
                    } else {
                        result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            /**
             * Synchronous. It writes only the save id.
             */
            public OperationResult deleteSaveGame(String saveId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                OperationResult result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(saveId);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_deleteSaveGame, _data, _reply, 0);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        return IUserDataService.Stub.getDefaultImpl().deleteSaveGame(saveId);
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = OperationResult.CREATOR.createFromParcel(_reply);
                    } else {
                        result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            /**
             * Synchronous, with no arguments. It returns a StorageInfoResult or null.
             */
            public StorageInfoResult getStorageInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                StorageInfoResult result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_getStorageInfo, _data, _reply, 0);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        return IUserDataService.Stub.getDefaultImpl().getStorageInfo();
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = StorageInfoResult.CREATOR.createFromParcel(_reply);
                    } else {
                        result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            /**
             * Synchronous. It writes the app id and decodes a nullable StorageResult.
             */
            public StorageResult getAppUsedStorage(String appId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                StorageResult result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_getAppUsedStorage, _data, _reply, 0);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        return IUserDataService.Stub.getDefaultImpl().getAppUsedStorage(appId);
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = StorageResult.CREATOR.createFromParcel(_reply);
                    } else {
                        result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            /**
             * One-way. Writes the int avatar id and the avatar callback.
             */
            public void loadAvatarPng(int avatarId, IAvatarCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(avatarId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_loadAvatarPng, _data, null, 1);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        IUserDataService.Stub.getDefaultImpl().loadAvatarPng(avatarId, callback);
                        return;
                    }
                } finally {
                    _data.recycle();
                }

            }

            /**
             * Two-way with a reply that holds only the exception header. The condition is the
             * reverse of the other synchronous methods: it reads the reply when the remote handled
             * the call, or when there is no default to fall back to.
             */
            public void registerActiveProfileCallback(IActiveProfileCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_registerActiveProfileCallback,
                            _data, _reply, 0);
                    // Covers both the normal path and a failed transact with no default installed.
                    // In both cases readException runs, so a service-side exception during
                    // registration reaches the caller.
                    if (_status || IUserDataService.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    // Reached only when transact returned false and a default exists. The callback
                    // is then registered with the local fallback instead.
                    IUserDataService.Stub.getDefaultImpl().registerActiveProfileCallback(callback);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Same control flow as registerActiveProfileCallback, under the unregister code.
             */
            public void unregisterActiveProfileCallback(IActiveProfileCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_unregisterActiveProfileCallback,
                            _data, _reply, 0);
                    if (_status || IUserDataService.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    IUserDataService.Stub.getDefaultImpl().unregisterActiveProfileCallback(callback);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Same reply-only two-way pattern as the callback registration pair, passing an
             * observer binder.
             */
            public void registerUserDataObserver(IUserDataObserver observer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_registerUserDataObserver, _data, _reply, 0);
                    if (_status || IUserDataService.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    IUserDataService.Stub.getDefaultImpl().registerUserDataObserver(observer);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Mirror of registerUserDataObserver, using the same control flow.
             */
            public void unregisterUserDataObserver(IUserDataObserver observer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_unregisterUserDataObserver, _data, _reply, 0);
                    if (_status || IUserDataService.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    IUserDataService.Stub.getDefaultImpl().unregisterUserDataObserver(observer);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Synchronous. It writes the profile id, then the optional Bundle behind a presence
             * int.
             */
            public OperationResult checkProfilePlayTimeViolation(
                    String profileId,
                    Bundle contextExtras
            ) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                OperationResult result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(profileId);
                    // A null Bundle is sent as a lone 0, and the Stub passes null to the
                    // implementation.
                    if (contextExtras != null) {
                        _data.writeInt(1);
                        contextExtras.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    boolean _status = this.mRemote.transact(TRANSACTION_checkProfilePlayTimeViolation,
                            _data, _reply, 0);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        return IUserDataService.Stub.getDefaultImpl().checkProfilePlayTimeViolation(
                                profileId,
                                contextExtras
                        );
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = OperationResult.CREATOR.createFromParcel(_reply);
                    } else {
                        result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            /**
             * Synchronous. It writes only the pin string.
             */
            public OperationResult validateAnyAdminPin(String pin) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                OperationResult result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pin);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_validateAnyAdminPin, _data, _reply, 0);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        return IUserDataService.Stub.getDefaultImpl().validateAnyAdminPin(pin);
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = OperationResult.CREATOR.createFromParcel(_reply);
                    } else {
                        result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            /**
             * Synchronous. It writes only the profile id.
             */
            public OperationResult grantPlayTimeExtension(String profileId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                OperationResult result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(profileId);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_grantPlayTimeExtension, _data, _reply, 0);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        return IUserDataService.Stub.getDefaultImpl().grantPlayTimeExtension(profileId);
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = OperationResult.CREATOR.createFromParcel(_reply);
                    } else {
                        result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            /**
             * Same single-id synchronous shape as grantPlayTimeExtension, under its own code.
             */
            public OperationResult setPlayTimeLimitsBypass(String profileId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                OperationResult result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(profileId);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_setPlayTimeLimitsBypass, _data, _reply, 0);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        return IUserDataService.Stub.getDefaultImpl().setPlayTimeLimitsBypass(profileId);
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = OperationResult.CREATOR.createFromParcel(_reply);
                    } else {
                        result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            /**
             * Synchronous. It writes the boolean as 1 or 0.
             */
            public OperationResult setUserSendErrorData(boolean sendErrorData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                OperationResult result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sendErrorData ? 1 : 0);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_setUserSendErrorData, _data, _reply, 0);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        return IUserDataService.Stub.getDefaultImpl().setUserSendErrorData(sendErrorData);
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = OperationResult.CREATOR.createFromParcel(_reply);
                    } else {
                        result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            /**
             * One-way. Writes the four arrays and app id, then three optional blocks with their
             * own presence ints, then the callback, matching the Stub's decoding order.
             */
            public void createSaveGameV2(
                    String[] profileIds,
                    int[] sessionIds,
                    String[] playerNames,
                    int[] playerAvatarIds,
                    String appId,
                    ParcelFileDescriptor saveDataFd,
                    ParcelFileDescriptor coverImageFd,
                    Bundle params,
                    ISaveGameCallback callback
            ) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(profileIds);
                    _data.writeIntArray(sessionIds);
                    _data.writeStringArray(playerNames);
                    _data.writeIntArray(playerAvatarIds);
                    _data.writeString(appId);
                    if (saveDataFd != null) {
                        _data.writeInt(1);
                        saveDataFd.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // Unlike createSaveGame, no description string sits between the two descriptor
                    // blocks, so they are written back to back.
                    if (coverImageFd != null) {
                        _data.writeInt(1);
                        coverImageFd.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // The params Bundle replaces the separate description, played time and version
                    // values of the older call. A null Bundle is framed by a 0.
                    if (params != null) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_createSaveGameV2, _data, null, 1);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        IUserDataService.Stub.getDefaultImpl().createSaveGameV2(
                                profileIds,
                                sessionIds,
                                playerNames,
                                playerAvatarIds,
                                appId,
                                saveDataFd,
                                coverImageFd,
                                params,
                                callback
                        );
                        return;
                    }
                } finally {
                    _data.recycle();
                }

            }

            /**
             * One-way update using the same three optional blocks as createSaveGameV2, preceded by
             * the save id.
             */
            public void updateSaveGameDataV2(
                    String saveId,
                    ParcelFileDescriptor saveDataFd,
                    ParcelFileDescriptor coverImageFd,
                    Bundle params,
                    ISaveGameCallback callback
            ) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(saveId);
                    if (saveDataFd != null) {
                        _data.writeInt(1);
                        saveDataFd.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    if (coverImageFd != null) {
                        _data.writeInt(1);
                        coverImageFd.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    if (params != null) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status =
                            this.mRemote.transact(TRANSACTION_updateSaveGameDataV2, _data, null, 1);
                    if (!_status && IUserDataService.Stub.getDefaultImpl() != null) {
                        IUserDataService.Stub.getDefaultImpl().updateSaveGameDataV2(
                                saveId,
                                saveDataFd,
                                coverImageFd,
                                params,
                                callback
                        );
                        return;
                    }
                } finally {
                    _data.recycle();
                }

            }
        }
    }

    /**
     * Do-nothing implementation: every method returns 0 or null or does nothing, and asBinder
     * returns null. Subclassing it lets code implement only the methods it needs.
     */
    class Default implements IUserDataService {
        /**
         * Returns 0, not a real version number.
         */
        public int getApiVersion() throws RemoteException {
            return 0;
        }

        public long[] getSaveGameStorageLimits() throws RemoteException {
            // Returns null rather than an empty array, so callers must handle both.
            return null;
        }

        public String generateGuestId() throws RemoteException {
            return null;
        }

        /**
         * A no-op: the callback is never invoked, so a caller waiting on it would wait forever.
         */
        public void login(String email, String password, IUserDataCallback callback) throws RemoteException {
        }

        @Override
        public void register(String email, String password, int dob_day, int dob_month, int dob_year, IUserDataCallback callback) throws RemoteException {

        }

        @Override
        public void forgotPassword(String email, IUserDataCallback callback) throws RemoteException {

        }

        @Override
        public void validateUserPassword(String password, IUserDataCallback callback) throws RemoteException {

        }

        @Override
        public void updateUserPassword(String password, IUserDataCallback callback) throws RemoteException {

        }

        @Override
        public void updateUserEmail(String email, IUserDataCallback callback) throws RemoteException {

        }

        /**
         * Returns null, the same value the Proxy yields when the service reports no result.
         */
        @Override
        public UserAccountResult getActiveUser() throws RemoteException {
            return null;
        }

        @Override
        public OperationResult logout() throws RemoteException {
            return null;
        }

        @Override
        public void createProfile(String profile_name, int avatar, String pin, IProfileCallback callback) throws RemoteException {

        }

        @Override
        public void updateProfileName(String profileId, String newName, IUserDataCallback callback) throws RemoteException {

        }

        @Override
        public ProfileListResult getProfiles() throws RemoteException {
            return null;
        }

        @Override
        public void setProfileAvatar(String profile_id, int avatar, IProfileCallback callback) throws RemoteException {

        }

        @Override
        public void setProfilePin(String profile_id, String pin, IProfileCallback callback) throws RemoteException {

        }

        @Override
        public void setProfileIsAdmin(String profile_id, boolean is_admin, IProfileCallback callback) throws RemoteException {

        }

        @Override
        public ProfileResult setProfileIsOwner(String profile_id, boolean is_owner) throws RemoteException {
            return null;
        }

        @Override
        public ProfileResult setProfileAllowPurchases(String profile_id, boolean allow_purchases) throws RemoteException {
            return null;
        }

        @Override
        public ProfileResult setProfilePlayTimeLimits(String profile_id, boolean enabled, int limit_minutes, String period) throws RemoteException {
            return null;
        }

        @Override
        public ProfileResult setProfilePlayTimeWindows(String profile_id, boolean enabled, String days, int start_minutes, int end_minutes) throws RemoteException {
            return null;
        }

        @Override
        public OperationResult incrementPlayTime(String profile_id, int minutes_to_add) throws RemoteException {
            return null;
        }

        @Override
        public void deleteProfile(String profile_id, IUserDataCallback callback) throws RemoteException {

        }

        @Override
        public ProfileResult getProfile(String profile_id) throws RemoteException {
            return null;
        }

        @Override
        public OperationResult setActiveProfile(String profileId) throws RemoteException {
            return null;
        }

        @Override
        public ProfileResult getActiveProfile() throws RemoteException {
            return null;
        }

        @Override
        public OperationResult validateProfilePin(String profile_id, String pin) throws RemoteException {
            return null;
        }

        @Override
        public void createSaveGame(String[] profileIds, int[] sessionIds, String[] playerNames, int[] playerAvatarIds, String appId, ParcelFileDescriptor saveDataFd, String description, ParcelFileDescriptor coverImageFd, long playedTime, String gameVersion, ISaveGameCallback callback) throws RemoteException {

        }

        @Override
        public SaveGameListResult getSaveGames(String[] profileIds, String appId) throws RemoteException {
            return null;
        }

        @Override
        public void loadSaveGame(String saveId, ISaveGameDataCallback callback) throws RemoteException {

        }

        @Override
        public void loadSaveGameCoverImage(String saveId, ISaveGameCoverImageCallback callback) throws RemoteException {

        }

        @Override
        public void updateSaveGameData(String saveId, ParcelFileDescriptor saveDataFd, String description, ParcelFileDescriptor coverImageFd, long playedTime, String gameVersion, ISaveGameCallback callback) throws RemoteException {

        }

        @Override
        public OperationResult removeProfilesFromSaveGame(String saveId, String[] profileIds) throws RemoteException {
            return null;
        }

        @Override
        public OperationResult moveSaveGame(String saveId, int targetStorageLocation) throws RemoteException {
            return null;
        }

        @Override
        public OperationResult deleteSaveGame(String saveId) throws RemoteException {
            return null;
        }

        @Override
        public StorageInfoResult getStorageInfo() throws RemoteException {
            return null;
        }

        @Override
        public StorageResult getAppUsedStorage(String appId) throws RemoteException {
            return null;
        }

        @Override
        public void loadAvatarPng(int avatarId, IAvatarCallback callback) throws RemoteException {

        }

        @Override
        public void registerActiveProfileCallback(IActiveProfileCallback callback) throws RemoteException {

        }

        @Override
        public void unregisterActiveProfileCallback(IActiveProfileCallback callback) throws RemoteException {

        }

        @Override
        public void registerUserDataObserver(IUserDataObserver observer) throws RemoteException {

        }

        @Override
        public void unregisterUserDataObserver(IUserDataObserver observer) throws RemoteException {

        }

        @Override
        public OperationResult checkProfilePlayTimeViolation(String profileId, Bundle contextExtras) throws RemoteException {
            return null;
        }

        @Override
        public OperationResult validateAnyAdminPin(String pin) throws RemoteException {
            return null;
        }

        @Override
        public OperationResult grantPlayTimeExtension(String profileId) throws RemoteException {
            return null;
        }

        @Override
        public OperationResult setPlayTimeLimitsBypass(String profileId) throws RemoteException {
            return null;
        }

        @Override
        public OperationResult setUserSendErrorData(boolean sendErrorData) throws RemoteException {
            return null;
        }

        @Override
        public void createSaveGameV2(String[] profileIds, int[] sessionIds, String[] playerNames, int[] playerAvatarIds, String appId, ParcelFileDescriptor saveDataFd, ParcelFileDescriptor coverImageFd, Bundle params, ISaveGameCallback callback) throws RemoteException {

        }

        @Override
        public void updateSaveGameDataV2(String saveId, ParcelFileDescriptor saveDataFd, ParcelFileDescriptor coverImageFd, Bundle params, ISaveGameCallback callback) throws RemoteException {

        }

        /**
         * Returns null because this object is not backed by a binder. Passing it to another
         * process would send a null binder.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
