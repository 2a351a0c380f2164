/*
 * Wraps five blocking service reads in one pattern. Each call accepts the payload only when the
 * result and its base report success. Otherwise it logs the base's error through errorOf and
 * returns a fallback. RemoteException is caught and logged with its stack trace; any other
 * exception reaches the caller.
 */
package co.lornevex.board.util;

import android.os.RemoteException;
import android.util.Log;

import co.lornevex.userdataservice.IUserDataService;
import co.lornevex.userdataservice.Profile;
import co.lornevex.userdataservice.ProfileListResult;
import co.lornevex.userdataservice.ProfileResult;
import co.lornevex.userdataservice.SaveGameListResult;
import co.lornevex.userdataservice.SaveGameMetadata;
import co.lornevex.userdataservice.StorageInfo;
import co.lornevex.userdataservice.StorageInfoResult;
import co.lornevex.userdataservice.StorageResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Synchronous reads from the user data service that turn its result objects into plain values.
 * A failed or unsuccessful call is logged and answered with the empty value each method names.
 */
public final class UserDataServiceHelper {
    private static final String TAG = Constants.LOG_TAG_MAIN + "-UserDataServiceHelper";

    private UserDataServiceHelper() {
    }

    /** The device's profiles; an empty list, never null, when they cannot be read. */
    public static List<Profile> getProfiles(IUserDataService service) {
        // service must not be null, since the resulting NullPointerException is not caught.
        try {
            ProfileListResult result = service.getProfiles();
            // A successful result whose profiles are null still falls through to the warning,
            // which then shows the base's error fields.
            if (result != null && result.base != null && result.base.success && result.profiles != null) {
                return result.profiles;
            }
            Log.w(TAG, "getProfiles failed: " + errorOf(result == null ? null : result.base));
        } catch (RemoteException e) {
            Log.e(TAG, "getProfiles failed", e);
        }
        // A fresh mutable list on each failure, so callers may add to it.
        return new ArrayList<>();
    }

    /** The active profile, or null. */
    public static Profile getActiveProfile(IUserDataService service) {
        try {
            ProfileResult result = service.getActiveProfile();
            if (result != null && result.base != null && result.base.success) {
                // A successful result with no profile set also returns null, so null alone does
                // not tell a failure from having no active profile.
                return result.profile;
            }
            Log.w(TAG, "getActiveProfile failed: " + errorOf(result == null ? null : result.base));
        } catch (RemoteException e) {
            Log.e(TAG, "getActiveProfile failed", e);
        }
        return null;
    }

    /** The app's saves that involve any of the given profiles, or null when the listing failed. */
    public static List<SaveGameMetadata> getSaveGames(IUserDataService service, String[] profileIds, String appId) {
        try {
            SaveGameListResult result = service.getSaveGames(profileIds, appId);
            if (result != null && result.base != null && result.base.success) {
                // Success always yields a list, possibly empty, so the null below means only a
                // failed listing.
                return result.saveGames != null ? result.saveGames : new ArrayList<>();
            }
            Log.w(TAG, "getSaveGames failed: " + errorOf(result == null ? null : result.base));
        } catch (RemoteException e) {
            Log.e(TAG, "getSaveGames failed", e);
        }
        return null;
    }

    /** The device's storage figures, or null. */
    public static StorageInfo getStorageInfo(IUserDataService service) {
        try {
            StorageInfoResult result = service.getStorageInfo();
            if (result != null && result.base != null && result.base.success) {
                return result.storageInfo;
            }
            Log.w(TAG, "getStorageInfo failed: " + errorOf(result == null ? null : result.base));
        } catch (RemoteException e) {
            Log.e(TAG, "getStorageInfo failed", e);
        }
        return null;
    }

    /** Bytes that the app's saves take, or 0. */
    public static long getAppUsedStorage(IUserDataService service, String appId) {
        try {
            StorageResult result = service.getAppUsedStorage(appId);
            if (result != null && result.base != null && result.base.success) {
                // Because failure also gives 0, callers cannot tell it from an app whose saves
                // take no bytes.
                return result.bytesUsed;
            }
            Log.w(TAG, "getAppUsedStorage failed: " + errorOf(result == null ? null : result.base));
        } catch (RemoteException e) {
            Log.e(TAG, "getAppUsedStorage failed", e);
        }
        return 0;
    }

    private static String errorOf(co.lornevex.userdataservice.BaseResult base) {
        // Joins the code and the message with one space; a null base prints "no result".
        return base == null ? "no result" : base.errorCode + " " + base.errorMessage;
    }
}
