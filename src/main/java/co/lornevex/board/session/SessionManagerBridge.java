/*
 * Forwards player-session requests to the SessionManager supplied by BoardNativePlugin and reports
 * player-selector outcomes back to native code through onPlayerSelectorResult. Each session method
 * fetches the manager through ensureSessionManager, then turns a missing manager or any thrown
 * exception into a log entry and a neutral result: an empty array, 0, null or false. Selector
 * requests carry a callbackId; when the selector cannot be shown the bridge answers that id at
 * once with null. A completed selection arrives through notifyPlayerSelectorResult, which informs
 * an optional Java listener before native code. Termination and the profile switcher go to the
 * overlay service and BoardNativePlugin rather than the manager.
 */
package co.lornevex.board.session;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import co.lornevex.board.core.BoardNativePlugin;
import co.lornevex.board.util.BoardPlayer;
import co.lornevex.overlayservice.ISystemOverlayService;

/**
 * JNI Bridge for SessionManager operations
 * This class provides static methods that native code can call directly
 * and manages the bridge to SessionManager operations.
 */
public class SessionManagerBridge {
    private static final String TAG = "BoardNativePlugin-SessionManagerBridge";

    /**
     * One Binder created at class load and handed out unchanged, so every caller of
     * getSystemOverlayToken gets the same object for the life of the process.
     */
    private static final Binder systemOverlayToken = new Binder();

    public static IBinder getSystemOverlayToken() {
        return systemOverlayToken;
    }

    /**
     * Cached reference, filled by the first call that finds a manager; it is only read and written
     * inside the synchronized ensureSessionManager.
     */
    private static SessionManager sessionManager;

    /**
     * Synchronized so that concurrent first calls fetch and store the manager once; a null from
     * BoardNativePlugin is not cached, so each later call tries again until one is available.
     */
    private static synchronized SessionManager ensureSessionManager() {
        if (sessionManager == null) {
            sessionManager = BoardNativePlugin.getSessionManager();
            if (sessionManager == null) {
                Log.e(TAG, "SessionManager not available from BoardNativePlugin");
            }
        }
        return sessionManager;
    }

    public static void initialize() {
        SessionManager manager = ensureSessionManager();
        if (manager != null) {
            manager.initialize();
        } else {
            Log.e(TAG, "Failed to initialize - SessionManager not available");
        }
    }

    public static BoardPlayer[] getPlayers() {
        SessionManager manager = ensureSessionManager();
        if (manager == null) {
            Log.e(TAG, "Cannot get players - SessionManager not available");
            // A fresh empty array rather than null, so callers can iterate the result without a
            // null check; the same holds when the manager throws.
            return new BoardPlayer[0];
        }

        try {
            return manager.getPlayers();
        } catch (Exception e) {
            Log.e(TAG, "Exception getting current players", e);
            return new BoardPlayer[0];
        }
    }

    public static int getPlayerCount() {
        SessionManager manager = ensureSessionManager();
        if (manager == null) {
            Log.e(TAG, "Cannot get player count - SessionManager not available");
            return 0;
        }

        try {
            return manager.getPlayerCount();
        } catch (Exception e) {
            Log.e(TAG, "Exception getting player count", e);
            return 0;
        }
    }

    public static BoardPlayer getActiveProfile() {
        SessionManager manager = ensureSessionManager();
        if (manager == null) {
            Log.e(TAG, "Cannot get active profile - SessionManager not available");
            return null;
        }

        try {
            return manager.getActiveProfile();
        } catch (Exception e) {
            Log.e(TAG, "Exception getting active profile", e);
            return null;
        }
    }

    public static void setAIPlayerTypes(String[] aiTypeNames, String[] aiTypeDescriptions) {
        SessionManager manager = ensureSessionManager();
        if (manager == null) {
            Log.e(TAG, "Cannot set AI player types - SessionManager not available");
            return;
        }

        try {
            manager.setAIPlayerTypes(aiTypeNames, aiTypeDescriptions);
        } catch (Exception e) {
            Log.e(TAG, "Exception setting AI player types", e);
        }
    }


    /**
     * Delegates with null aiTypeIndices; what null means is decided by presentPlayerSelectorAdd.
     */
    public static void showAddPlayerSelector(int callbackId) {
        showAddPlayerSelector(callbackId, null);
    }

    public static void showAddPlayerSelector(int callbackId, int[] aiTypeIndices) {
        SessionManager manager = ensureSessionManager();
        if (manager == null) {
            Log.e(TAG, "Cannot show player selector - SessionManager not available");
            // Answering with null here means the native side still receives a result for
            // callbackId even though no selector was started.
            onPlayerSelectorResult(callbackId, null);
            return;
        }

        try {
            boolean started = manager.presentPlayerSelectorAdd(callbackId, aiTypeIndices);
            // A false return is handled like a failure: the callback is completed at once with
            // null sessionIds.
            if (!started) {
                onPlayerSelectorResult(callbackId, null);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception showing player selector", e);
            onPlayerSelectorResult(callbackId, null);
        }
    }

    public static void showPlayerSelectorReplace(int replaceSessionId, int callbackId) {
        showPlayerSelectorReplace(replaceSessionId, callbackId, null);
    }

    public static void showPlayerSelectorReplace(int replaceSessionId, int callbackId, int[] aiTypeIndices) {
        SessionManager manager = ensureSessionManager();
        if (manager == null) {
            Log.e(TAG, "Cannot show player selector replace - SessionManager not available");
            onPlayerSelectorResult(callbackId, null);
            return;
        }

        try {
            // Same contract as the add flow, with replaceSessionId passed through unchanged; every
            // failure path answers callbackId with null.
            boolean started = manager.presentPlayerSelectorReplace(replaceSessionId, callbackId, aiTypeIndices);
            if (!started) {
                onPlayerSelectorResult(callbackId, null);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception showing player selector replace", e);
            onPlayerSelectorResult(callbackId, null);
        }
    }

    public static boolean resetPlayers() {
        SessionManager manager = ensureSessionManager();
        if (manager == null) {
            Log.e(TAG, "Cannot reset players - SessionManager not available");
            return false;
        }

        try {
            return manager.resetPlayers();
        } catch (Exception e) {
            Log.e(TAG, "Exception resetting players", e);
            return false;
        }
    }

    /**
     * Asks the overlay service, not SessionManager, to end the app; a missing service is only
     * logged and the call returns normally.
     */
    public static void terminateApplication() {
        try {
            // If getServiceConnector returns null, the resulting NullPointerException is caught by
            // the general Exception handler below and logged.
            ISystemOverlayService service = BoardNativePlugin.getServiceConnector().getOverlayService();
            if (service == null) {
                Log.e(TAG, "SystemOverlayService not available - cannot terminate app");
                return;
            }

            service.terminateApp();
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException calling terminateApp", e);
        } catch (Exception e) {
            Log.e(TAG, "Exception calling terminateApp", e);
        }
    }

    public static void showProfileSwitcher() {
        BoardNativePlugin.showProfileSwitcherButton();
    }

    public static void hideProfileSwitcher() {
        BoardNativePlugin.hideProfileSwitcherButton();
    }



    public interface PlayerSelectorListener {
        void onResult(int callbackId, boolean playerChanged);
    }

    public interface PlayersChangedListener {
        void onPlayersChanged();
    }

    /**
     * Volatile so a listener set on one thread is seen by the thread delivering results; both
     * notify methods copy the field into a local first, so a concurrent reset to null between the
     * check and the call cannot cause a NullPointerException.
     */
    private static volatile PlayerSelectorListener playerSelectorListener;
    private static volatile PlayersChangedListener playersChangedListener;

    public static void notifyPlayerSelectorResult(int callbackId, String[] sessionIds) {
        PlayerSelectorListener listener = playerSelectorListener;
        if (listener != null) {
            // Exceptions from the listener are logged and swallowed so that onPlayerSelectorResult
            // still runs for this callbackId.
            try {
                // playerChanged is true only when there is at least one id: {"a"} gives true,
                // while null or an empty array gives false.
                boolean playerChanged = sessionIds != null && sessionIds.length > 0;
                listener.onResult(callbackId, playerChanged);
            } catch (Throwable t) {
                Log.e(TAG, "PlayerSelectorListener threw", t);
            }
        }
        // Native code is notified whether or not a listener is set, always with the original
        // sessionIds array.
        onPlayerSelectorResult(callbackId, sessionIds);
    }

    public static void firePlayersChangedListener() {
        PlayersChangedListener listener = playersChangedListener;
        if (listener != null) {
            try {
                listener.onPlayersChanged();
            } catch (Throwable t) {
                Log.e(TAG, "PlayersChangedListener threw", t);
            }
        }
    }

    public static void setPlayerSelectorListener(PlayerSelectorListener listener) {
        playerSelectorListener = listener;
    }

    public static void setPlayersChangedListener(PlayersChangedListener listener) {
        playersChangedListener = listener;
    }

    /**
     * Implemented in native code; a null sessionIds is what this class sends whenever no selection
     * took place.
     */
    private static native void onPlayerSelectorResult(int callbackId, String[] sessionIds);
}
