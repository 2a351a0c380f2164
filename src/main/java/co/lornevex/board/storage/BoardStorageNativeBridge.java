/*
 * Answers native storage queries from the user data service reached through BoardNativePlugin's
 * ServiceConnector. getStorageInfo reports back through the native onStorageInfoSuccess or
 * onStorageInfoError callbacks keyed by callbackId. It uses ERROR_SERVICE_NOT_AVAILABLE when the
 * service is not connected and ERROR_UNKNOWN for a null result or an exception. getAppStorageUsed
 * returns its answer directly and uses 0 for every failure, so a result of 0 cannot be told apart
 * from an error.
 */
package co.lornevex.board.storage;

import android.util.Log;

import co.lornevex.board.core.BoardNativePlugin;
import co.lornevex.board.core.ServiceConnector;
import co.lornevex.board.util.UserDataServiceHelper;
import co.lornevex.userdataservice.IUserDataService;
import co.lornevex.userdataservice.StorageInfo;

/**
 * Storage Native Bridge
 *
 * Java-to-native JNI bridge for storage operations.
 * Delegates to BoardNativePlugin for service connection management.
 */
public class BoardStorageNativeBridge {

    private static final String TAG = "BoardNativePlugin-StorageNativeBridge";

    // Error codes reported to native code
    public static final int ERROR_SUCCESS = 0;
    public static final int ERROR_UNKNOWN = 1;
    public static final int ERROR_NOT_FOUND = 2;
    public static final int ERROR_SERVICE_NOT_AVAILABLE = -1;
    public static final int ERROR_NOT_AUTHENTICATED = 7;

    /**
     * Get storage info (called from native code)
     * @param callbackId Callback ID to use for response
     */
    public static void getStorageInfo(int callbackId) {
        try {
            ServiceConnector connector = BoardNativePlugin.getServiceConnector();

            if (connector == null || !connector.isUserDataConnected()) {
                onStorageInfoError(callbackId, ERROR_SERVICE_NOT_AVAILABLE, "Service not connected");
                return;
            }

            IUserDataService service = connector.getUserDataService();

            StorageInfo storageInfo = UserDataServiceHelper.getStorageInfo(service);

            if (storageInfo != null) {
                // Totals add the internal and external volumes, and used space is total minus
                // available per volume: internal total 100 with 40 available and external total 50
                // with 50 available give totalBytes 150 and usedBytes 60 + 0 = 60.
                long totalBytes = storageInfo.internalTotal + storageInfo.externalTotal;
                long usedBytes = (storageInfo.internalTotal - storageInfo.internalAvailable) +
                                 (storageInfo.externalTotal - storageInfo.externalAvailable);
                int filesCount = 0;

                onStorageInfoSuccess(callbackId, totalBytes, usedBytes, filesCount);
            } else {
                onStorageInfoError(callbackId, ERROR_UNKNOWN, "Failed to get storage info");
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception getting storage info", e);
            // e.getMessage() can be null and is passed on to native code as is.
            onStorageInfoError(callbackId, ERROR_UNKNOWN, e.getMessage());
        }
    }

    /**
     * Get app storage used (called from native code)
     * @param appId App identifier
     * @return Bytes used by app, 0 if error
     */
    public static long getAppStorageUsed(String appId) {
        // Null or whitespace-only ids are rejected before the service is touched.
        if (appId == null || appId.trim().isEmpty()) {
            Log.e(TAG, "Invalid app ID");
            return 0;
        }

        try {
            ServiceConnector connector = BoardNativePlugin.getServiceConnector();
            if (connector == null || !connector.isUserDataConnected()) {
                // An unconnected service yields 0 without any log entry.
                return 0;
            }

            IUserDataService userDataService = connector.getUserDataService();
            return UserDataServiceHelper.getAppUsedStorage(userDataService, appId);

        } catch (Exception e) {
            Log.e(TAG, "Exception getting app storage", e);
            return 0;
        }
    }

    private static native void onStorageInfoSuccess(
            int callbackId,
            long totalBytes,
            long usedBytes,
            int filesCount
    );

    private static native void onStorageInfoError(
            int callbackId,
            int errorCode,
            String errorMessage
    );
}
