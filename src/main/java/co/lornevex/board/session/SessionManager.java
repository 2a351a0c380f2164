package co.lornevex.board.session;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import co.lornevex.board.core.BoardNativePlugin;
import co.lornevex.board.core.ServiceConnector;
import co.lornevex.board.util.BoardPlayer;
import co.lornevex.board.util.BoardPlayerType;
import co.lornevex.overlayservice.IPlayerSelectorCallback;
import co.lornevex.overlayservice.IPlayerSelectorResultCallback;
import co.lornevex.overlayservice.ISystemOverlayService;
import co.lornevex.userdataservice.IActiveProfileCallback;
import co.lornevex.userdataservice.IUserDataService;
import co.lornevex.userdataservice.Profile;
import co.lornevex.userdataservice.ProfileListResult;
import co.lornevex.userdataservice.ProfileResult;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * SessionManager handles user session management including adding/removing players
 * from sessions, maintaining the players array, and managing player selector results.
 */
public class SessionManager {

    private static final String TAG = "BoardNativePlugin-SessionManager";

    // Avatar IDs available for guest players
    private static final int[] AVAILABLE_AVATARS = {1, 2, 3, 4, 5, 6, 7, 8};
    private static final int AI_AVATAR_MIN = 9;
    private static final int AI_AVATAR_MAX = 16;

    // Random number generator for tie-breaking
    private static final Random random = new Random();

    // Thread-safe list of players in the current session
    private final List<BoardPlayer> players = new CopyOnWriteArrayList<>();
    private final ServiceConnector serviceConnector;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean initialized = false;
    private String appId = null;
    private String guestPrefix = "Player";

    // Active profile tracking
    private String currentActiveProfileId = null;
    private boolean callbackRegistered = false;

    private String[] aiTypeNames = null;
    private String[] aiTypeDescriptions = null;

    public SessionManager(ServiceConnector serviceConnector) {
        this.serviceConnector = serviceConnector;
    }

    /**
     * Initializes the SessionManager with app ID for player generation.
     */
    public void initialize() {
        // A second call does nothing. cleanup resets the flag, so the manager can be initialized
        // again.
        if (initialized) {
            return;
        }

        try {
            this.appId = BoardNativePlugin.getAppId();
            if (appId == null || appId.trim().isEmpty()) {
                Log.w(TAG, "App ID not available during initialization");
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to get app ID during initialization: " + e.getMessage());
        }

        // Clear players and set flags
        players.clear();
        // The player list is cleared and the flag set before the connector check, so the manager
        // counts as initialized even without a connector.
        initialized = true;

        // Check if service connector is ready
        if (serviceConnector == null) {
            Log.w(TAG, "ServiceConnector is null");
            return;
        }

        // Load the current active profile immediately during initialization
        loadActiveProfile();

        // Register for active profile changes
        registerActiveProfileCallback();
    }

    /**
     * Sets the available AI player types.
     */
    public void setAIPlayerTypes(String[] names, String[] descriptions) {
        // An empty or mismatched pair is rejected, and the previously set AI types stay in place.
        if (names == null || descriptions == null || names.length != descriptions.length || names.length == 0) {
            Log.e(TAG, "Invalid AI player types: names and descriptions must be non-null and equal length");
            return;
        }
        // More than eight names is only logged. All entries are still stored.
        if (names.length > 8) {
            Log.w(TAG, "AI player types capped at 8, received " + names.length);
        }
        // The caller's arrays are kept by reference, not copied.
        this.aiTypeNames = names;
        this.aiTypeDescriptions = descriptions;
    }

    /**
     * Sets up profile change listening and loads the active profile once services are ready.
     * This should be called when UserDataService connection is confirmed.
     */
    public void onServicesReady() {
        if (!initialized) {
            Log.w(TAG, "onServicesReady called but SessionManager not initialized");
            return;
        }

        // This retries only when initialization loaded nothing, so a session that already has
        // players is left unchanged.
        if (currentActiveProfileId == null && players.isEmpty()) {
            // Attempt to load active profile again if it wasn't done during initialization
            loadActiveProfile();

            // registerActiveProfileCallback also guards against repeats. This check only avoids
            // the call.
            if (!callbackRegistered) {
                registerActiveProfileCallback();
            }
        }
    }

    /**
     * Registers callback for active profile changes from UserDataService.
     */
    synchronized private void registerActiveProfileCallback() {
        IUserDataService userDataService = serviceConnector.getUserDataService();
        if (userDataService == null) {
            Log.w(TAG, "UserDataService not available - cannot register active profile callback");
            return;
        }

        if (callbackRegistered) {
            Log.w(TAG, "Active profile callback already registered - skipping duplicate registration");
            return;
        }

        try {
            userDataService.registerActiveProfileCallback(activeProfileCallback);
            // The flag is set only after a successful call, so a failed registration can be
            // retried from onServicesReady.
            callbackRegistered = true;
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to register active profile callback", e);
        }
    }

    /**
     * Unregisters callback for active profile changes.
     */
    private void unregisterActiveProfileCallback() {
        IUserDataService userDataService = serviceConnector.getUserDataService();
        if (userDataService == null) {
            return;
        }

        if (!callbackRegistered) {
            return;
        }

        try {
            userDataService.unregisterActiveProfileCallback(activeProfileCallback);
            callbackRegistered = false;
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to unregister active profile callback", e);
        }
    }

    // Active profile change handler
    private final IActiveProfileCallback.Stub activeProfileCallback = new IActiveProfileCallback.Stub() {
        @Override
        public void onActiveProfileChanged(String profileId) {
            // Binder callbacks arrive on a binder thread. Posting to the main looper runs
            // profile-switch handling, and the changes it makes to currentActiveProfileId and the
            // player list, on the main thread.
            mainHandler.post(() -> handleActiveProfileChanged(profileId));
        }
    };

    /**
     * Handles active profile changes by replacing the previously active profile.
     */
    private void handleActiveProfileChanged(String newActiveProfileId) {
        if (newActiveProfileId == null || newActiveProfileId.trim().isEmpty()) {
            Log.w(TAG, "New active profile ID is null or empty, ignoring");
            return;
        }

        // Handle null previous profile (active profile changed from null to a value)
        if (currentActiveProfileId == null || currentActiveProfileId.equals(newActiveProfileId)) {
            // First time active profile is set or staying the same - just update tracking
            currentActiveProfileId = newActiveProfileId;

            // Active profile changed even when it might be the same ID (e.g., profile data updated)
            notifyActiveProfileChanged();
            return;
        }

        // Only a real change of ID gets here. A first value or a repeat of the same ID returned
        // above after notifying, without touching any player.
        String prevActiveProfileId = currentActiveProfileId;
        currentActiveProfileId = newActiveProfileId;

        // Active profile changed even when it's a different ID (e.g., switching profiles)
        notifyActiveProfileChanged();

        // Find the previously active profile in the current session
        BoardPlayer prevActivePlayer = findPlayerByProfileId(prevActiveProfileId);
        // A replacement happens only when the previous profile holds a seat and the new one does
        // not. Otherwise the session stays as it is.
        if (prevActivePlayer == null) {
            return;
        }

        // Check if the new active profile is already in the session
        BoardPlayer newActivePlayer = findPlayerByProfileId(newActiveProfileId);
        // The old seat is removed without events to free its session ID, so the new profile can
        // take that same seat. The add that follows fires the change events.
        if (newActivePlayer != null) {
            return;
        }

        // Replace the previously active profile in-place
        int sessionIdToReplace = prevActivePlayer.sessionId;

        // Remove the old active profile
        removePlayerInternal(sessionIdToReplace);

        // Add the new active profile in the same session position
        loadAndAddProfile(newActiveProfileId, sessionIdToReplace);
    }

    /**
     * Finds a player by profile ID, returns null if not found.
     */
    private BoardPlayer findPlayerByProfileId(String profileId) {
        if (profileId == null) return null;

        for (BoardPlayer player : players) {
            // Guests and AI players also store their own ID in profileId, so the type check stops
            // them from matching a profile ID.
            if (player.type == BoardPlayerType.Profile &&
                    profileId.equals(player.profileId)) {
                return player;
            }
        }
        return null;
    }

    /**
     * Adds a user profile with predetermined data to the current session.
     */
    synchronized public void addProfile(String profileId, String name, String avatarId, int sessionId) {
        if (!initialized) {
            Log.e(TAG, "Not initialized");
            return;
        }

        if (profileId == null || profileId.trim().isEmpty()) {
            Log.e(TAG, "Profile ID cannot be null or empty");
            return;
        }

        // Check if this profile is already in the session
        for (BoardPlayer existingPlayer : players) {
            // A profile can hold only one seat. A second add is dropped, whatever session ID was
            // asked for.
            if (existingPlayer.type == BoardPlayerType.Profile &&
                    existingPlayer.profileId != null &&
                    existingPlayer.profileId.equals(profileId)) {
                Log.w(TAG, "Profile " + profileId + " already in session - skipping");
                return;
            }
        }

        // The game sees the hashed ID. The raw profile ID is kept beside it for lookups against
        // the user data service.
        String hashedPlayerId = generatePlayerHash(profileId, appId);

        BoardPlayer player = new BoardPlayer(
                profileId,      // profileId (original profile ID)
                hashedPlayerId, // playerId (hashed for game data)
                resolveSessionId(sessionId),
                name,
                BoardPlayerType.Profile,
                avatarId        // Use provided avatar ID
        );

        addPlayerAndNotify(player);
    }

    /**
     * Adds a guest player with random avatar.
     */
    public void addGuest(int sessionId) {
        if (!initialized) {
            Log.e(TAG, "Not initialized");
            return;
        }

        // Guest names follow the seat rather than the guest, so a new guest in a freed seat reuses
        // the earlier name.
        String guestId = generateGuestId();
        int finalSessionId = resolveSessionId(sessionId);
        // Seats are shown 1-based, so session ID 0 gives "Player 1".
        String guestName = guestPrefix + " " + (finalSessionId + 1);
        String guestAvatar = String.valueOf(getRandomLeastUsedAvatar());

        BoardPlayer player = new BoardPlayer(
                guestId,        // profileId (guests use the same ID for both)
                guestId,        // playerId (same as profileId for guests)
                finalSessionId,
                guestName,
                BoardPlayerType.Guest,
                guestAvatar
        );

        addPlayerAndNotify(player);
    }

    /**
     * Adds a guest player with predetermined data.
     */
    public void addGuest(int sessionId, String name, int avatarId) {
        if (!initialized) {
            Log.e(TAG, "Not initialized");
            return;
        }

        String guestId = generateGuestId();

        // The session ID is used unchanged here, with no auto-assignment, unlike the one-argument
        // overload.
        BoardPlayer player = new BoardPlayer(
                guestId,        // profileId (guests use the same ID for both)
                guestId,        // playerId (same as profileId for guests)
                sessionId,
                name,
                BoardPlayerType.Guest,
                String.valueOf(avatarId)
        );

        addPlayerAndNotify(player);
    }

    /**
     * Adds an AI player.
     */
    public void addAIPlayer(int aiTypeIndex, int sessionId, int avatarIdFromSOS) {
        if (!initialized) {
            Log.e(TAG, "Not initialized");
            return;
        }

        String aiName = "AI";
        if (aiTypeNames != null && aiTypeIndex >= 0 && aiTypeIndex < aiTypeNames.length) {
            aiName = aiTypeNames[aiTypeIndex];
        }

        // parseAITypeIndex reads the type back from the second "_"-separated field, so this format
        // must keep the index in that position.
        String aiId = "ai_" + aiTypeIndex + "_" + System.currentTimeMillis();

        // Use avatar from SOS if in valid range (9-16), otherwise generate random
        int aiAvatarId;
        if (avatarIdFromSOS >= AI_AVATAR_MIN && avatarIdFromSOS <= AI_AVATAR_MAX) {
            aiAvatarId = avatarIdFromSOS;
        } else {
            // nextInt(16 - 9 + 1) is nextInt(8), which returns 0..7. The avatar therefore lands in
            // 9..16, a range separate from guest avatars 1..8.
            aiAvatarId = AI_AVATAR_MIN + random.nextInt(AI_AVATAR_MAX - AI_AVATAR_MIN + 1); // Random number between 9-16
        }

        BoardPlayer player = new BoardPlayer(
                aiId,
                aiId, // AI players use the same ID for both
                resolveSessionId(sessionId),
                aiName,
                BoardPlayerType.AI,
                String.valueOf(aiAvatarId),
                aiTypeIndex
        );

        addPlayerAndNotify(player);
    }

    /**
     * Adds an AI player with predetermined data.
     */
    public void addAIPlayer(int aiTypeIndex, int sessionId, String name, int avatarId) {
        if (!initialized) {
            Log.e(TAG, "Not initialized");
            return;
        }

        // The seat keeps the IDs apart when several AI players are added within one millisecond,
        // as a save's players are.
        String aiId = "ai_" + aiTypeIndex + "_" + System.currentTimeMillis() + "_" + sessionId;

        // This overload uses the session ID unchanged. A negative value is not auto-assigned.
        BoardPlayer player = new BoardPlayer(
                aiId,
                aiId, // AI players use the same ID for both
                sessionId,
                name,
                BoardPlayerType.AI,
                String.valueOf(avatarId),
                aiTypeIndex
        );

        addPlayerAndNotify(player);
    }

    /**
     * Adds a player to the session and fires the players changed event.
     */
    private void addPlayerAndNotify(BoardPlayer player) {
        // Re-sorting after every add keeps getPlayers in seat order.
        players.add(player);
        sortPlayersBySessionId();
        // Both the bridge listener and the native side are notified on every add, including each
        // add inside batch loads such as activatePlayersForSave.
        SessionManagerBridge.firePlayersChangedListener();
        notifyPlayersChanged();
    }

    /**
     * Resolves the session ID, using the provided value or finding the lowest available.
     */
    private int resolveSessionId(int sessionId) {
        // Any negative value asks for auto-assignment, not only -1.
        return sessionId >= 0 ? sessionId : findLowestAvailableSessionId();
    }

    /**
     * Removes a player from the current session.
     */
    public void removePlayer(int sessionId) {
        removePlayerInternal(sessionId);
        SessionManagerBridge.firePlayersChangedListener();
        notifyPlayersChanged();
    }

    /**
     * Internal method to remove a player without firing events (for batch operations).
     */
    private void removePlayerInternal(int sessionId) {
        // Every player with this session ID is removed, not only the first.
        players.removeIf(player -> player.sessionId == sessionId);
        sortPlayersBySessionId();
    }

    /**
     * Gets the current players in the session.
     */
    public BoardPlayer[] getPlayers() {
        return players.toArray(new BoardPlayer[0]);
    }

    /**
     * Gets the current number of players in the session.
     */
    public int getPlayerCount() {
        return players.size();
    }

    /**
     * Presents the player selector UI for adding a player.
     */
    public boolean presentPlayerSelectorAdd(int callbackId) {
        return presentPlayerSelectorAdd(callbackId, null);
    }

    /**
     * Presents the player selector UI for adding a player, with optional AI options.
     * Automatically uses V2 if SOS API >= 2 and AI options are provided.
     */
    public boolean presentPlayerSelectorAdd(int callbackId, int[] aiTypeIndices) {
        if (serviceConnector == null) {
            Log.e(TAG, "ServiceConnector is null");
            return false;
        }

        ISystemOverlayService overlay = serviceConnector.getOverlayService();
        if (overlay == null) {
            Log.e(TAG, "SystemOverlayService not available");
            return false;
        }

        try {
            List<String> availableProfiles = getAvailableProfileIds();
            // This is null only when the user data service is missing. A failed fetch gives an
            // empty list and the selector still opens.
            if (availableProfiles == null) {
                return false;
            }

            // Touch state is cleared before the overlay opens. Every path that ends the selector,
            // or fails to open it, resumes touch processing.
            BoardNativePlugin.clearTouchState();

            if (shouldUseV2(overlay, aiTypeIndices)) {
                return presentPlayerSelectorV2(overlay, callbackId, availableProfiles,
                        null, 0, aiTypeIndices, -1);
            }

            IPlayerSelectorCallback callback = new IPlayerSelectorCallback.Stub() {
                @Override
                public void onPlayerSelected(String selectedProfileId) {
                    // "GUEST" is the selector's marker for a new guest, not a profile ID.
                    if ("GUEST".equals(selectedProfileId)) {
                        addGuest(-1);
                    } else {
                        loadAndAddProfile(selectedProfileId);
                    }
                    completePlayerSelector(callbackId, true);
                }

                @Override
                public void onPlayerRemoved(String removedProfileId) {
                }

                @Override
                public void onSelectionDismissed() {
                    completePlayerSelector(callbackId, false);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, String.format("Player selector error - code: %d, message: %s",
                            errorCode, errorMessage));
                    completePlayerSelector(callbackId, false);
                }
            };

            try {
                overlay.showPlayerSelectorAdd("Add Player", "FFFFFF", // Hex color without # for Overlay
                        "LIGHT", availableProfiles, callback);
                return true;
            } catch (Exception e) {
                Log.e(TAG, "Exception in showPlayerSelectorAdd", e);
                BoardNativePlugin.resumeTouchProcessing();
                // A rethrown RemoteException reaches the outer handler, which resumes touch
                // processing a second time and returns false. Unchecked exceptions reach the
                // caller after one resume.
                throw e;
            }

        } catch (RemoteException e) {
            Log.e(TAG, "Failed to present player selector", e);
            BoardNativePlugin.resumeTouchProcessing();
            return false;
        }
    }

    /**
     * Presents the player selector UI for replacing a player.
     */
    public boolean presentPlayerSelectorReplace(int sessionId, int callbackId) {
        return presentPlayerSelectorReplace(sessionId, callbackId, null);
    }

    /**
     * Presents the player selector UI for replacing a player, with optional AI options.
     * Automatically uses V2 if SOS API >= 2 and AI options are provided.
     */
    public boolean presentPlayerSelectorReplace(int sessionId, int callbackId, int[] aiTypeIndices) {
        if (serviceConnector == null) {
            Log.e(TAG, "ServiceConnector is null");
            return false;
        }

        ISystemOverlayService overlay = serviceConnector.getOverlayService();
        if (overlay == null) {
            Log.e(TAG, "SystemOverlayService not available");
            return false;
        }

        try {
            BoardPlayer currentPlayer = findPlayerBySessionId(sessionId);
            if (currentPlayer == null) {
                Log.e(TAG, "No player found with session ID: " + sessionId);
                return false;
            }

            List<String> availableProfiles = getAvailableProfileIds();
            if (availableProfiles == null) {
                return false;
            }

            // Stays 0 when the current avatar ID is not numeric.
            int avatarId = 0;
            try {
                avatarId = Integer.parseInt(currentPlayer.avatarId);
            } catch (NumberFormatException e) {
                Log.w(TAG, "Failed to parse avatar ID: " + currentPlayer.avatarId);
            }

            BoardNativePlugin.clearTouchState();

            if (shouldUseV2(overlay, aiTypeIndices)) {
                return presentPlayerSelectorV2(overlay, callbackId, availableProfiles,
                        currentPlayer, avatarId, aiTypeIndices, sessionId);
            }

            // Counted once when the selector opens, not when it returns.
            int activeProfilePlayerCount = (int) players.stream().filter(p -> p.type == BoardPlayerType.Profile).count();

            IPlayerSelectorCallback callback = new IPlayerSelectorCallback.Stub() {
                @Override
                public void onPlayerSelected(String selectedProfileId) {
                    // removePlayer fires the change events and the add fires them again, so
                    // listeners see the seat empty before it is refilled with the same session ID.
                    removePlayer(sessionId);
                    if ("GUEST".equals(selectedProfileId)) {
                        addGuest(sessionId);
                    } else {
                        loadAndAddProfile(selectedProfileId, sessionId);
                    }
                    completePlayerSelector(callbackId, true);
                }

                @Override
                public void onPlayerRemoved(String removedPlayerId) {
                    // The overlay reports the player ID. For profiles that is the hashed ID, not
                    // the profile ID.
                    removePlayerByPlayerId(removedPlayerId);
                    completePlayerSelector(callbackId, true);
                }

                @Override
                public void onSelectionDismissed() {
                    completePlayerSelector(callbackId, false);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, String.format("Player selector error - code: %d, message: %s",
                            errorCode, errorMessage));
                    completePlayerSelector(callbackId, false);
                }
            };

            overlay.showPlayerSelectorReplace("Replace Player", "FFFFFF", "LIGHT", currentPlayer.playerId,
                    currentPlayer.name, avatarId, availableProfiles, activeProfilePlayerCount, callback);
            return true;
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to present player selector for replacement", e);
            BoardNativePlugin.resumeTouchProcessing();
            return false;
        }
    }

    /**
     * Presents the V2 player selector with AI options.
     * Used for both ADD (replaceSessionId &lt; 0) and REPLACE (replaceSessionId >= 0).
     */
    private boolean presentPlayerSelectorV2(ISystemOverlayService overlay, int callbackId,
                                            List<String> availableProfiles, BoardPlayer currentPlayer,
                                            int currentAvatarId, int[] aiTypeIndices, int replaceSessionId) {
        // Any negative replaceSessionId means add mode.
        boolean isReplace = replaceSessionId >= 0;

        Bundle config = new Bundle();
        config.putString("variant", isReplace ? "REPLACE" : "ADD");
        config.putString("title", isReplace ? "Replace Player" : "Add Player");
        config.putString("backgroundTintColorHex", "FFFFFF");
        config.putString("fontColorStyle", "LIGHT");
        config.putStringArray("availablePlayers", availableProfiles.toArray(new String[0]));
        config.putInt("activeProfilePlayerCount", (int) players.stream().filter(p -> p.type == BoardPlayerType.Profile).count());

        if (isReplace && currentPlayer != null) {
            config.putString("currentPlayerId", currentPlayer.playerId);
            config.putString("currentPlayerName", currentPlayer.name);
            config.putInt("currentPlayerAvatar", currentAvatarId);
        }

        // AI data
        if (aiTypeIndices != null && aiTypeNames != null) {
            // Names and descriptions are picked in the order of aiTypeIndices, position by
            // position.
            config.putStringArray("aiTypeNames", filterAITypeArray(aiTypeIndices, aiTypeNames));
            config.putStringArray("aiTypeDescriptions", filterAITypeArray(aiTypeIndices, aiTypeDescriptions));
            config.putIntArray("aiTypeIndices", aiTypeIndices);
        }

        // Existing AI avatar IDs
        int[] existingAIAvatarIds = players.stream()
                .filter(p -> p.type == BoardPlayerType.AI)
                .mapToInt(p -> {
                    try {
                        // Avatar IDs that do not parse map to -1, which the range filter below
                        // drops.
                        return Integer.parseInt(p.avatarId);
                    } catch (NumberFormatException e) {
                        return -1;
                    }
                })
                .filter(id -> id >= AI_AVATAR_MIN && id <= AI_AVATAR_MAX)
                .toArray();
        // The key is left out entirely when no AI player holds an avatar in 9..16.
        if (existingAIAvatarIds.length > 0) {
            config.putIntArray("existingAIAvatarIds", existingAIAvatarIds);
        }

        IPlayerSelectorResultCallback resultCallback = new IPlayerSelectorResultCallback.Stub() {
            @Override
            public void onResult(Bundle result) {
                String action = result.getString("action");
                if ("DISMISSED".equals(action)) {
                    completePlayerSelector(callbackId, false);
                } else if ("REMOVED".equals(action)) {
                    String removedPlayerId = result.getString("playerId");
                    if (removedPlayerId != null) {
                        removePlayerByPlayerId(removedPlayerId);
                    }
                    completePlayerSelector(callbackId, true);
                } else if ("SELECTED".equals(action)) {
                    // A missing playerType reads as 0.
                    int playerType = result.getInt("playerType", 0);
                    String playerId = result.getString("playerId");

                    // For replace mode, remove the old player first
                    if (replaceSessionId >= 0) {
                        // Removing first frees the seat, so the player added below takes the same
                        // session ID.
                        removePlayer(replaceSessionId);
                    }

                    // -1 asks for the lowest free session ID.
                    int targetSessionId = replaceSessionId >= 0 ? replaceSessionId : -1;

                    // AI selections are told apart by player type, not by player ID.
                    if (playerType == BoardPlayerType.AI.getValue()) {
                        int aiTypeIndex = result.getInt("aiTypeIndex", 0);
                        int aiAvatarId = result.getInt("aiAvatarId", -1);
                        // An avatar outside 9..16, including the -1 default, makes addAIPlayer
                        // pick a random one.
                        addAIPlayer(aiTypeIndex, targetSessionId, aiAvatarId);
                    } else if ("GUEST".equals(playerId)) {
                        addGuest(targetSessionId);
                    } else {
                        loadAndAddProfile(playerId, targetSessionId);
                    }
                    completePlayerSelector(callbackId, true);
                }
            }

            @Override
            public void onError(Bundle error) {
                String message = "Unknown error";
                if (error != null) {
                    message = error.getString("message", "Unknown error");
                }
                Log.e(TAG, "V2 player selector error: " + message);
                completePlayerSelector(callbackId, false);
            }
        };

        try {
            overlay.showPlayerSelectorV2(config, resultCallback);
            return true;
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to call showPlayerSelectorV2", e);
            BoardNativePlugin.resumeTouchProcessing();
            return false;
        }
    }

    /**
     * Determines if the V2 API should be used based on SOS version and whether AI options are provided.
     */
    private boolean shouldUseV2(ISystemOverlayService overlay, int[] aiTypeIndices) {
        // V2 needs AI options to be passed, AI names to be configured, and the overlay to report
        // API version 2 or higher. Anything else, including a failed version query, uses V1.
        if (aiTypeIndices == null || aiTypeIndices.length == 0 || aiTypeNames == null) {
            return false;
        }

        try {
            return overlay.getApiVersion() >= 2;
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to check API version, falling back to V1", e);
            return false;
        }
    }

    /**
     * Returns available profile IDs for the player selector, or null if profiles unavailable.
     */
    private List<String> getAvailableProfileIds() {
        IUserDataService userDataService = serviceConnector.getUserDataService();
        if (userDataService == null) {
            Log.e(TAG, "UserDataService not available");
            return null;
        }

        Set<String> activeProfileIds = players.stream()
                .filter(p -> p.type == BoardPlayerType.Profile && p.profileId != null)
                .map(p -> p.profileId)
                .collect(Collectors.toSet());

        List<String> available = new ArrayList<>();
        try {
            ProfileListResult profileResult = userDataService.getProfiles();

            if (profileResult.base.success && profileResult.profiles != null) {
                for (Profile profile : profileResult.profiles) {
                    if (profile.id != null && !profile.id.trim().isEmpty() &&
                            !activeProfileIds.contains(profile.id)) {
                        available.add(profile.id);
                    }
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to get available profiles", e);
        }

        return available;
    }

    /**
     * Finds a player by session ID.
     */
    private BoardPlayer findPlayerBySessionId(int sessionId) {
        for (BoardPlayer player : players) {
            if (player.sessionId == sessionId) {
                return player;
            }
        }
        return null;
    }

    /**
     * Helper method to remove a player by player ID when receiving withdraw callbacks.
     */
    private void removePlayerByPlayerId(String playerId) {
        // Only the first match is used, and its whole seat is then removed.
        Integer sessionId = players.stream().filter(p -> p.playerId.equals(playerId)).map(p -> p.sessionId).findFirst().orElse(null);

        if (sessionId != null) {
            removePlayer(sessionId);
        } else {
            Log.e(TAG, "Could not find session ID for player ID: " + playerId);
        }
    }

    /**
     * Completes the player selector operation by resuming touch processing and notifying callback.
     */
    private void completePlayerSelector(int callbackId, boolean wasSelected) {
        // Touch processing resumes before the result is reported, on every completion path.
        BoardNativePlugin.resumeTouchProcessing();
        notifyPlayerSelectorResult(callbackId, wasSelected);
    }

    /**
     * Filters an AI-related array by the given indices.
     */
    private String[] filterAITypeArray(int[] indices, String[] source) {
        if (source == null) return new String[0];
        // An out-of-range index yields "", keeping the result aligned with indices. For example,
        // indices {2, 5} over three names give {names[2], ""}. A null source gives an empty array
        // instead.
        String[] result = new String[indices.length];
        for (int i = 0; i < indices.length; i++) {
            int idx = indices[i];
            result[i] = (idx >= 0 && idx < source.length) ? source[idx] : "";
        }
        return result;
    }

    /**
     * Gets the UserDataService instance.
     */
    public IUserDataService getUserDataService() {
        return serviceConnector.getUserDataService();
    }

    /**
     * Checks if UserDataService is connected.
     */
    public boolean isReady() {
        return initialized && serviceConnector.isUserDataConnected();
    }

    /**
     * Resets all players to the initial active profile only.
     */
    public boolean resetPlayers() {
        if (!initialized) {
            Log.e(TAG, "Not initialized");
            return false;
        }

        // Listeners hear about the reset only if the active profile is added back. If it cannot be
        // loaded, the session is left empty with no event.
        players.clear();
        loadActiveProfile();
        return true;
    }

    /**
     * Cleanup resources when the plugin is destroyed.
     */
    public void cleanup() {
        // Unregistering is skipped when the service is gone. The flag is cleared anyway, so the
        // next initialize registers with the service again.
        unregisterActiveProfileCallback();
        callbackRegistered = false;
        players.clear();
        initialized = false;
        currentActiveProfileId = null;
    }

    /**
     * Loads profile data and adds the profile to the session.
     */
    private void loadAndAddProfile(String profileId, int sessionId) {
        if (profileId == null || profileId.trim().isEmpty()) {
            Log.e(TAG, "Invalid profile ID provided to loadAndAddProfile");
            return;
        }

        IUserDataService userDataService = serviceConnector.getUserDataService();
        if (userDataService == null) {
            Log.e(TAG, "UserDataService not available for loading profile");
            return;
        }

        try {
            ProfileListResult profileResult = userDataService.getProfiles();

            // An unsuccessful or empty profile list adds nothing and logs nothing.
            if (!profileResult.base.success || profileResult.profiles == null || profileResult.profiles.isEmpty()) {
                return;
            }

            for (Profile profile : profileResult.profiles) {
                // Only the first profile with a matching ID is added. If none matches, nothing is
                // added.
                if (profile != null && profile.id != null && profile.id.equals(profileId)) {
                    String avatarId = String.valueOf(profile.avatar);
                    addProfile(profile.id, profile.name, avatarId, sessionId);
                    break;
                }
            }

        } catch (RemoteException e) {
            Log.e(TAG, String.format("RemoteException while loading profile %s", profileId), e);
        } catch (Exception e) {
            Log.e(TAG, String.format("Unexpected error while loading profile %s", profileId), e);
        }
    }

    /**
     * Overload for loadAndAddProfile that uses default session ID (auto-assign)
     */
    private void loadAndAddProfile(String profileId) {
        loadAndAddProfile(profileId, -1); // -1 means auto-assign session ID
    }


    /**
     * Activates players for save loading by matching player IDs from save data
     * with available profiles from UserDataService using parallel arrays approach.
     */
    public void activatePlayersForSave(String[] playerIds, int[] sessionIds, String[] playerNames, int[] playerAvatarIds) {
        if (!initialized) {
            Log.e(TAG, "Not initialized - cannot activate players for save");
            return;
        }

        // All four arrays are checked before the session is cleared, so invalid input leaves the
        // current players in place.
        if (playerIds == null || playerIds.length == 0) {
            Log.w(TAG, "No player IDs provided for save loading");
            return;
        }

        if (sessionIds == null || sessionIds.length != playerIds.length) {
            Log.e(TAG, "SessionIds array must match playerIds array length");
            return;
        }

        if (playerNames == null || playerNames.length != playerIds.length) {
            Log.e(TAG, "PlayerNames array must match playerIds array length");
            return;
        }

        if (playerAvatarIds == null || playerAvatarIds.length != playerIds.length) {
            Log.e(TAG, "PlayerAvatarIds array must match playerIds array length");
            return;
        }

        // Clear existing players
        players.clear();

        // Get available profiles from UserDataService
        IUserDataService userDataService = serviceConnector.getUserDataService();
        // If the profile list cannot be fetched, this stays null and every profile entry below
        // falls back to a guest.
        List<Profile> availableProfiles = null;
        if (userDataService != null) {
            try {
                var profileResult = userDataService.getProfiles();
                if (profileResult.base.success) {
                    availableProfiles = profileResult.profiles;
                }
            } catch (Exception e) {
                Log.w(TAG, "Failed to get profiles from UserDataService: " + e.getMessage());
            }
        }

        // Process each player individually using parallel arrays
        for (int i = 0; i < playerIds.length; i++) {
            String playerId = playerIds[i];
            int sessionId = sessionIds[i];
            String playerName = playerNames[i];
            int avatarId = playerAvatarIds[i];

            if (playerId == null || playerId.trim().isEmpty()) {
                Log.w(TAG, "Skipping null/empty player ID at index " + i);
                continue;
            }

            // Handle different player types
            if (playerId.startsWith("ai_")) {
                // AI player - parse type and add
                int aiTypeIndex = parseAITypeIndex(playerId);
                // An ID starting with "ai_" is rebuilt as an AI player and one starting with
                // "guest_" as a guest. Any other ID is looked up as a profile ID.
                addAIPlayer(aiTypeIndex, sessionId, playerName, avatarId);
            } else if (playerId.startsWith("guest_")) {
                // Guest player - create with provided data
                addGuest(sessionId, playerName, avatarId);
            } else {
                // Regular profile - find in available profiles
                Profile foundProfile = null;
                if (availableProfiles != null) {
                    for (Profile profile : availableProfiles) {
                        if (profile.id != null && profile.id.equals(playerId)) {
                            foundProfile = profile;
                            break;
                        }
                    }
                }

                // A profile that still exists takes its current name and avatar, not the saved
                // ones. A missing profile becomes a guest named "Guest" with avatar 0 in the same
                // seat.
                if (foundProfile != null) {
                    // Profile exists - add with current data
                    String currentAvatarId = String.valueOf(foundProfile.avatar);
                    addProfile(playerId, foundProfile.name, currentAvatarId, sessionId);
                } else {
                    // Profile deleted - fallback to guest
                    addGuest(sessionId, "Guest", 0);
                    Log.w(TAG, "Profile " + playerId + " deleted, replaced with guest");
                }
            }
        }
    }

    /**
     * Parse AI type index from AI player ID format: "ai_{typeIndex}_{timestamp}", with
     * "_{sessionId}" after it for players restored from a save.
     */
    private int parseAITypeIndex(String aiPlayerId) {
        try {
            String[] parts = aiPlayerId.split("_");
            if (parts.length >= 2) {
                // For example, "ai_2_123" splits into ["ai", "2", "123"] and yields 2. "ai_"
                // splits into ["ai"] alone, because split drops trailing empty strings, and falls
                // through to 0.
                return Integer.parseInt(parts[1]);
            }
        } catch (NumberFormatException e) {
            Log.w(TAG, "Failed to parse AI type index from: " + aiPlayerId);
        }
        return 0; // Default to first AI type if parsing fails
    }

    /**
     * Finds the lowest available session ID starting from 0.
     */
    private int findLowestAvailableSessionId() {
        Set<Integer> usedSessionIds = new HashSet<>();
        for (BoardPlayer player : players) {
            usedSessionIds.add(player.sessionId);
        }

        // Start from 0 and find the first available session ID
        int sessionId = 0;
        // For example, with seats {0, 1, 3} taken this returns 2. An empty session returns 0.
        while (usedSessionIds.contains(sessionId)) {
            sessionId++;
        }
        return sessionId;
    }

    /**
     * Sorts the players list by session ID.
     */
    private void sortPlayersBySessionId() {
        // CopyOnWriteArrayList.sort swaps in the sorted array at once, so a reader on another
        // thread never sees the list emptied and a concurrent add is not overwritten. The sort is
        // stable, so players sharing a session ID keep their insertion order.
        players.sort((p1, p2) -> Integer.compare(p1.sessionId, p2.sessionId));
    }

    private String generateGuestId() {
        IUserDataService service = serviceConnector.getUserDataService();
        if (service != null) {
            try {
                return service.generateGuestId();
            } catch (RemoteException e) {
                Log.w(TAG, "Failed to generate guest ID", e);
            }
        }
        // activatePlayersForSave recognises guests in saved data by this "guest_" prefix.
        return "guest_" + System.currentTimeMillis() + "_" + Thread.currentThread().getId();
    }

    /**
     * Generates a deterministic hash for player ID from profile ID + app ID.
     * Uses SHA-256 and truncates to 32 characters.
     */
    private String generatePlayerHash(String profileId, String appId) {
        try {
            // Substitute defaults for null inputs
            String safeProfileId = profileId == null ? "" : profileId;
            // With no app ID the hashed input is "<profileId>|default". For example, "p1" hashes
            // "p1|default", so IDs made before the app ID is known use that suffix.
            String safeAppId = appId == null ? "default" : appId;

            // SHA-256 gives 32 bytes, which is 64 hex characters. Keeping the first 32 characters
            // keeps the first 16 bytes. The result depends only on the profile ID and the app ID,
            // so a profile gets the same player ID every time in one app and a different one in
            // another app.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            String combined = safeProfileId + "|" + safeAppId;
            byte[] hash = digest.digest(combined.getBytes(StandardCharsets.UTF_8));

            // Convert to hex string
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                String hex = Integer.toHexString(0xff & b);
                // Integer.toHexString drops the leading zero, so byte 0x0a comes back as "a".
                // Padding keeps every byte at two characters, which keeps the full string at 64
                // characters before truncation.
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }

            // Truncate to 32 characters
            return hexString.toString().substring(0, 32);

        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "SHA-256 not available", e);
            throw new RuntimeException("SHA-256 not available", e);
        }
    }

    /**
     * Gets the currently tracked active profile as a BoardPlayer.
     */
    public BoardPlayer getActiveProfile() {
        if (currentActiveProfileId == null) {
            Log.w(TAG, "No active profile tracked");
            return null;
        }

        IUserDataService userDataService = serviceConnector.getUserDataService();
        if (userDataService == null) {
            Log.e(TAG, "UserDataService not available");
            return null;
        }

        try {
            ProfileResult result = userDataService.getProfile(currentActiveProfileId);

            if (result.base.success && result.profile != null) {
                Profile activeProfile = result.profile;
                String hashedPlayerId = generatePlayerHash(activeProfile.id, appId);
                // The returned player has session ID -1 and is not added to the session.
                return new BoardPlayer(
                        activeProfile.id,
                        hashedPlayerId,
                        -1, // Session ID will be assigned by caller
                        activeProfile.name,
                        BoardPlayerType.Profile,
                        String.valueOf(activeProfile.avatar)
                );
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to get active profile", e);
        }

        return null;
    }

    /**
     * Loads the currently active profile from UserDataService and adds it to the session.
     */
    private void loadActiveProfile() {
        try {
            IUserDataService userDataService = serviceConnector.getUserDataService();
            if (userDataService == null) {
                Log.w(TAG, "UserDataService not available - cannot load active profile");
                return;
            }
            ProfileResult result = userDataService.getActiveProfile();

            if (result.base.success) {
                Profile activeProfile = result.profile;
                if (activeProfile != null && activeProfile.id != null && !activeProfile.id.trim().isEmpty()) {
                    // The tracked ID is set even when addProfile then skips the profile as already
                    // seated.
                    currentActiveProfileId = activeProfile.id;
                    String avatarId = String.valueOf(activeProfile.avatar);
                    addProfile(activeProfile.id, activeProfile.name, avatarId, -1); // Auto-assign session ID
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to load active profile: " + e.getMessage());
        }
    }


    /**
     * Notifies the native code that active profile has changed
     */
    private static native void notifyActiveProfileChanged();

    /**
     * Notifies the native code that players have changed
     */
    private static native void notifyPlayersChanged();

    /**
     * Notifies the native code of player selector result.
     */
    private void notifyPlayerSelectorResult(int callbackId, boolean wasSelected) {
        // A dismissed or failed selection is reported as null, not as an empty array.
        SessionManagerBridge.notifyPlayerSelectorResult(callbackId, wasSelected ? new String[]{"selected"} : null);
    }


    /**
     * Gets a random avatar ID from the least used avatars.
     */
    private int getRandomLeastUsedAvatar() {
        // Count current usage of each avatar
        Map<Integer, Integer> avatarUsageCount = new HashMap<>();

        // Initialize all available avatars with 0 usage
        for (int avatarId : AVAILABLE_AVATARS) {
            avatarUsageCount.put(avatarId, 0);
        }

        // Count current usage from existing players
        for (BoardPlayer player : players) {
            String avatarIdStr = player.avatarId;
            if (avatarIdStr != null && !avatarIdStr.isEmpty()) {
                try {
                    int avatarId = Integer.parseInt(avatarIdStr);
                    // Only AVAILABLE_AVATARS are counted, so an AI or profile avatar is never
                    // picked for a guest. The map holds just the eight available avatars and the
                    // least-used list is never empty.
                    avatarUsageCount.computeIfPresent(avatarId, (id, count) -> count + 1);
                } catch (NumberFormatException e) {
                    // Ignore invalid avatar IDs
                }
            }
        }

        // Find the minimum usage count
        int minUsage = Integer.MAX_VALUE;
        for (int count : avatarUsageCount.values()) {
            if (count < minUsage) {
                minUsage = count;
            }
        }

        // Collect all avatars with minimum usage
        List<Integer> leastUsedAvatars = new ArrayList<>();
        // For example, with only avatars 1 and 3 in use, once each, the pick is uniform among 2,
        // 4, 5, 6, 7 and 8.
        for (Map.Entry<Integer, Integer> entry : avatarUsageCount.entrySet()) {
            // minUsage is an int, so the Integer is unboxed and compared by value.
            if (entry.getValue() == minUsage) {
                leastUsedAvatars.add(entry.getKey());
            }
        }

        // Randomly select from least used avatars
        return leastUsedAvatars.get(random.nextInt(leastUsedAvatars.size()));
    }

}
