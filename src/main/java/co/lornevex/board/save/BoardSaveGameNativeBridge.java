package co.lornevex.board.save;

import android.util.Log;

import co.lornevex.board.core.BoardNativePlugin;
import co.lornevex.board.util.BoardSaveGameData;
import co.lornevex.board.util.BoardSaveGamePlayerInfoData;
import co.lornevex.userdataservice.SaveGameMetadata;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

/**
 * Static bridge class that exposes BoardSaveGameManager operations
 * through static methods.
 *
 * Results are delivered asynchronously through native callback methods,
 * identified by the caller-supplied callback ID.
 */
public class BoardSaveGameNativeBridge {
    private static final String TAG = "BoardNativePlugin-SaveGameNativeBridge";

    // Manager obtained from BoardNativePlugin in initialize()
    private static BoardSaveGameManager saveGameManager = null;

    /**
     * Extracts an error message from a throwable, checking both direct message and cause.
     * This is necessary because CompletableFuture exceptions often wrap the actual error.
     */
    private static String extractErrorMessage(Throwable throwable) {
        // Only one level of cause is inspected. If both the throwable and its direct cause have
        // null messages this returns null, and every caller then substitutes its own default text.
        String errorMessage = throwable.getMessage();
        if (errorMessage == null && throwable.getCause() != null) {
            errorMessage = throwable.getCause().getMessage();
        }
        return errorMessage;
    }

    /**
     * Initialize the BoardSaveGameNativeBridge.
     *
     * Retrieves the BoardSaveGameManager from BoardNativePlugin, which should
     * have been initialized before this method is called.
     */
    public static void initialize() {
        // Failures are only logged, never thrown. Callers find out through isInitialized() or the
        // "not initialized" reply each operation sends while the manager is null.
        try {
            // Get BoardSaveGameManager from BoardNativePlugin
            saveGameManager = BoardNativePlugin.getSaveGameManager();

            // A null manager is not an exception, so it is logged here separately; the field
            // simply stays null.
            if (saveGameManager == null) {
                Log.e(TAG, "BoardSaveGameManager not available from BoardNativePlugin - cannot initialize bridge");
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to initialize BoardSaveGameNativeBridge", e);
        }
    }

    /**
     * Checks if the bridge is initialized.
     */
    public static boolean isInitialized() {
        return saveGameManager != null;
    }

    /**
     * Creates a new save game (convenience overload with null checksums).
     * Delegates to the full overload with null blob/cover checksums.
     *
     * @param data Save file blob data
     * @param description User-provided description
     * @param coverImagePNG PNG cover image bytes (can be null)
     * @param playedTime Total played time
     * @param gameVersion Game-specific version string
     * @param callbackId Callback ID for the forward call to Unity
     */
    public static void createSaveGame(byte[] data, String description, byte[] coverImagePNG,
                                     long playedTime, String gameVersion, int callbackId) {
        // Both checksums are passed as null, which the full overload accepts.
        createSaveGame(data, description, coverImagePNG, playedTime, gameVersion, null, null, callbackId);
    }

    /**
     * Creates a new save game with optional blob and cover checksums.
     *
     * @param data Save file blob data
     * @param description User-provided description
     * @param coverImagePNG PNG cover image bytes (can be null)
     * @param playedTime Total played time
     * @param gameVersion Game-specific version string
     * @param blobChecksum Optional blob checksum (can be null)
     * @param coverChecksum Optional cover checksum (can be null)
     * @param callbackId Callback ID for the forward call to Unity
     */
    public static void createSaveGame(byte[] data, String description, byte[] coverImagePNG,
                                     long playedTime, String gameVersion,
                                     String blobChecksum, String coverChecksum,
                                     int callbackId) {

        // Each entry point still answers the callback id when the manager is missing, so the Unity
        // side is not left waiting on a call that never started.
        if (saveGameManager == null) {
            onSaveGameCreated(callbackId, null, "BoardSaveGameManager not initialized");
            return;
        }

        // The manager completes this future and the bridge only attaches handlers. The reply runs
        // on whichever thread completes it, or on the calling thread if it is already complete.
        CompletableFuture<SaveGameMetadata> future = new CompletableFuture<>();
        saveGameManager.createSaveGame(data, description, coverImagePNG, playedTime, gameVersion,
                blobChecksum, coverChecksum, future);

        // A null metadata counts as failure even though the future completed normally.
        future.thenAccept(metadata -> {
            try {
                if (metadata != null) {
                    onSaveGameCreated(callbackId, metadata, null);
                } else {
                    // Send callback with error message when save creation fails
                    onSaveGameCreated(callbackId, null, "Failed to create save game");
                }
            } catch (Exception e) {
                // An exception here, for instance from the native callback itself, is turned into
                // an error reply for the same callback id.
                Log.e(TAG, "Exception in save game creation callback", e);
                onSaveGameCreated(callbackId, null, "Exception in callback: " + e.getMessage());
            }
        }).exceptionally(throwable -> {
            // This handler is chained onto the thenAccept stage, so it sees both an exceptional
            // completion from the manager and any exception thrown inside the lambda above.
            Log.e(TAG, "Exception creating save game", throwable);

            String errorMessage = extractErrorMessage(throwable);
            if (errorMessage == null) {
                errorMessage = "Failed to create save game";
            }

            onSaveGameCreated(callbackId, null, errorMessage);
            return null;
        });
    }

    /**
     * Updates an existing save game (convenience overload with null checksums).
     * Delegates to the full overload with null blob/cover checksums.
     *
     * @param saveId The save ID to update
     * @param data Updated blob data
     * @param description Updated description
     * @param coverImagePNG Updated cover image (can be null)
     * @param playedTime Updated played time
     * @param gameVersion Updated game version
     * @param callbackId Callback ID for the forward call to Unity
     */
    public static void updateSaveGame(String saveId, byte[] data, String description, byte[] coverImagePNG,
                                     long playedTime, String gameVersion, int callbackId) {
        // Both checksums are passed as null, which the full overload accepts.
        updateSaveGame(saveId, data, description, coverImagePNG, playedTime, gameVersion, null, null, callbackId);
    }

    /**
     * Updates an existing save game with optional blob and cover checksums.
     *
     * @param saveId The save ID to update
     * @param data Updated blob data
     * @param description Updated description
     * @param coverImagePNG Updated cover image (can be null)
     * @param playedTime Updated played time
     * @param gameVersion Updated game version
     * @param blobChecksum Optional blob checksum (can be null)
     * @param coverChecksum Optional cover checksum (can be null)
     * @param callbackId Callback ID for the forward call to Unity
     */
    public static void updateSaveGame(String saveId, byte[] data, String description, byte[] coverImagePNG,
                                     long playedTime, String gameVersion,
                                     String blobChecksum, String coverChecksum,
                                     int callbackId) {

        if (saveGameManager == null) {
            onSaveGameUpdated(callbackId, null, "BoardSaveGameManager not initialized");
            return;
        }

        CompletableFuture<Void> future = new CompletableFuture<>();
        saveGameManager.updateSaveGame(saveId, data, description, coverImagePNG, playedTime, gameVersion,
                blobChecksum, coverChecksum, future);

        future.thenAccept(v -> {
            // Create basic metadata from the update operation
            SaveGameMetadata basicMetadata = new SaveGameMetadata();
            // The update future carries no data, so the metadata sent back is rebuilt from this
            // call's own arguments. updatedAt is this device's clock when the future completes,
            // and fields not set here keep SaveGameMetadata's defaults.
            basicMetadata.id = saveId;
            basicMetadata.description = description;
            basicMetadata.gameVersion = gameVersion;
            basicMetadata.playedTime = playedTime;
            basicMetadata.updatedAt = System.currentTimeMillis();

            onSaveGameUpdated(callbackId, basicMetadata, null);
        }).exceptionally(throwable -> {
            Log.e(TAG, "Exception updating save game", throwable);

            String errorMessage = extractErrorMessage(throwable);
            if (errorMessage == null) {
                errorMessage = "Failed to update save game";
            }

            onSaveGameUpdated(callbackId, null, errorMessage);
            return null;
        });
    }

    /**
     * Gets all available save games.
     *
     * Initializes the bridge on demand if BoardNativePlugin is already initialized.
     *
     * @param callbackId Callback ID for the forward call to Unity
     */
    public static void getSaveGames(int callbackId) {
        // Unlike the other operations, listing retries initialize() lazily. A first listing
        // request after BoardNativePlugin finishes setup still succeeds even if initialize() was
        // never called.
        if (saveGameManager == null) {
            // Check if Board has been initialized yet
            if (!BoardNativePlugin.isInitialized()) {
                // This case is reported separately so the caller can tell "try again later" apart
                // from a failed manager lookup.
                Log.e(TAG, "Board SDK not yet initialized");
                onSaveGameDataList(callbackId, null, null, "Board SDK not yet initialized - please wait");
                return;
            }

            // Board is initialized but bridge isn't - try to initialize it now
            initialize();

            if (saveGameManager == null) {
                Log.e(TAG, "Failed to initialize BoardSaveGameManager");
                onSaveGameDataList(callbackId, null, null, "BoardSaveGameManager initialization failed");
                return;
            }
        }

        CompletableFuture<BoardSaveGameManager.SaveGameResult> future = new CompletableFuture<>();
        saveGameManager.getSaveGames(future);

        future.thenAccept(result -> {
            // A missing result or a missing saves array is a failure. result.playerInfos is not
            // checked here and is passed straight to the converter.
            if (result == null || result.saves == null) {
                Log.e(TAG, "Failed to retrieve save games");
                onSaveGameDataList(callbackId, null, null, "Failed to get save games");
            } else {
                // Only OutOfMemoryError is caught here. Any other exception from the conversion or
                // the native call escapes to the exceptionally handler below.
                try {
                    // Get app ID from BoardNativePlugin
                    String appId = BoardNativePlugin.getAppId();

                    // Convert SaveGameMetadata to BoardSaveGameData
                    BoardSaveGameData[] saveGameDataArray = BoardSaveGameData.fromSaveGameMetadataList(
                        Arrays.asList(result.saves), appId
                    );

                    // PlayerInfo metadata
                    BoardSaveGamePlayerInfoData[] playerDataArray = BoardSaveGamePlayerInfoData
                        .fromSaveGamePlayerInfoArray(result.playerInfos);

                    // Forward the converted result to Unity
                    onSaveGameDataList(callbackId, saveGameDataArray, playerDataArray, null);

                } catch (OutOfMemoryError e) {
                    Log.e(TAG, "OutOfMemoryError while processing save games - app heap exhausted", e);
                    // An OutOfMemoryError message can be null. A null error would read as success,
                    // so a fixed message stands in for it.
                    onSaveGameDataList(callbackId, null, null,
                        e.getMessage() != null ? e.getMessage() : "Out of memory while processing save games");
                }
            }
        }).exceptionally(throwable -> {
            Log.e(TAG, "Exception getting save games", throwable);

            String errorMessage = extractErrorMessage(throwable);
            if (errorMessage == null) {
                errorMessage = "Failed to get save games";
            }

            onSaveGameDataList(callbackId, null, null, errorMessage);
            return null;
        });
    }

    /**
     * Loads a save game's blob data by ID.
     *
     * @param saveId The save ID
     * @param callbackId Callback ID for the forward call to Unity
     */
    public static void loadSaveGame(String saveId, int callbackId) {
        if (saveGameManager == null) {
            onSaveGameLoaded(callbackId, null, "BoardSaveGameManager not initialized");
            return;
        }

        CompletableFuture<byte[]> future = new CompletableFuture<>();
        saveGameManager.loadSaveGame(saveId, future);

        future.thenAccept(data -> {
            // A null blob is reported as a load failure; an empty array is passed through as
            // success.
            if (data != null) {
                onSaveGameLoaded(callbackId, data, null);
            } else {
                onSaveGameLoaded(callbackId, null, "Failed to load save game");
            }
        }).exceptionally(throwable -> {
            Log.e(TAG, "Exception loading save game", throwable);

            String errorMessage = extractErrorMessage(throwable);
            if (errorMessage == null) {
                errorMessage = "Failed to load save game";
            }

            onSaveGameLoaded(callbackId, null, errorMessage);
            return null;
        });
    }

    /**
     * Removes all players from a save game.
     *
     * @param saveId The save ID
     * @param callbackId Callback ID for the forward call to Unity
     */
    public static void removePlayersFromSaveGame(String saveId, int callbackId) {
        if (saveGameManager == null) {
            onSaveGameRemovePlayers(callbackId, false, "BoardSaveGameManager not initialized");
            return;
        }

        CompletableFuture<Void> future = new CompletableFuture<>();
        saveGameManager.removePlayersFromSaveGame(saveId, future);

        // Removal futures carry no value, so normal completion is the only success signal.
        future.thenAccept(result ->
                onSaveGameRemovePlayers(callbackId, true, null)
        ).exceptionally(throwable -> {
            Log.e(TAG, "Exception removing players from save game", throwable);
            String errorMessage = extractErrorMessage(throwable);
            if (errorMessage == null) errorMessage = "Failed to remove players from save game";
            onSaveGameRemovePlayers(callbackId, false, errorMessage);
            return null;
        });
    }

    /**
     * Removes the active profile from a save game.
     *
     * @param saveId The save ID
     * @param callbackId Callback ID for the forward call to Unity
     */
    public static void removeActiveProfileFromSaveGame(String saveId, int callbackId) {
        if (saveGameManager == null) {
            // This shares the removal callback with removePlayersFromSaveGame, so Unity tells the
            // two apart only by callback id.
            onSaveGameRemovePlayers(callbackId, false, "BoardSaveGameManager not initialized");
            return;
        }

        CompletableFuture<Void> future = new CompletableFuture<>();
        saveGameManager.removeActiveProfileFromSaveGame(saveId, future);

        future.thenAccept(result ->
                onSaveGameRemovePlayers(callbackId, true, null)
        ).exceptionally(throwable -> {
            Log.e(TAG, "Exception removing active profile from save game", throwable);
            String errorMessage = extractErrorMessage(throwable);
            if (errorMessage == null) errorMessage = "Failed to remove active profile from save game";
            onSaveGameRemovePlayers(callbackId, false, errorMessage);
            return null;
        });
    }

    /**
     * Loads only the cover image for a save game.
     *
     * Returns raw byte[] data directly.
     *
     * @param saveId The save ID
     * @param callbackId Callback ID for the forward call to Unity
     */
    public static void loadSaveGameCoverImage(String saveId, int callbackId) {
        if (saveGameManager == null) {
            // Length 0 with a non-null error marks failure; the no-cover success case differs only
            // in the error being null.
            onCoverImageLoaded(callbackId, null, 0, "BoardSaveGameManager not initialized");
            return;
        }

        CompletableFuture<byte[]> future = new CompletableFuture<>();
        saveGameManager.loadSaveGameCoverImage(saveId, future);

        future.thenAccept(imageData -> {
            // Forward the Java raw byte data and length back to Unity
            if (imageData != null && imageData.length > 0) {
                onCoverImageLoaded(callbackId, imageData, imageData.length, null);
            } else {
                // null means no cover image was provided for this save game
                onCoverImageLoaded(callbackId, null, 0, null);
            }
        }).exceptionally(throwable -> {
            Log.e(TAG, "Exception loading cover image", throwable);

            String errorMessage = extractErrorMessage(throwable);
            if (errorMessage == null) {
                errorMessage = "Failed to load cover image";
            }

            onCoverImageLoaded(callbackId, null, 0, errorMessage);
            return null;
        });
    }

    // ====================================================================================
    // Forward methods - native callbacks to Unity with success/failure results
    // ====================================================================================

    /**
     * Native callback that sends the save creation result to Unity.
     *
     * @param callbackId Callback ID for C# lookup
     * @param metadata The created save game metadata (null on failure)
     * @param errorMessage Error message (null on success)
     */
    private static native void onSaveGameCreated(int callbackId, SaveGameMetadata metadata, String errorMessage);

    /**
     * Native callback that sends the save update result to Unity.
     *
     * @param callbackId Callback ID for C# lookup
     * @param metadata Basic metadata for the updated save game (null on failure)
     * @param errorMessage Error message (null on success)
     */
    private static native void onSaveGameUpdated(int callbackId, SaveGameMetadata metadata, String errorMessage);

    /**
     * Native callback that sends loaded save data to Unity.
     *
     * @param callbackId Callback ID for C# lookup
     * @param data The loaded save data (null on failure)
     * @param errorMessage Error message (null on success)
     */
    private static native void onSaveGameLoaded(int callbackId, byte[] data, String errorMessage);

    /**
     * Native callback that sends the save game list with player info to Unity.
     *
     * @param callbackId Callback ID for C# lookup
     * @param saveGames Array of BoardSaveGameData objects (null on failure)
     * @param playerInfos Array of BoardSaveGamePlayerInfoData objects (null on failure)
     * @param errorMessage Error message (null on success)
     */
    private static native void onSaveGameDataList(int callbackId,
                                                   BoardSaveGameData[] saveGames,
                                                   BoardSaveGamePlayerInfoData[] playerInfos,
                                                   String errorMessage);

    /**
     * Native callback that sends the result of a player or active profile removal to Unity.
     *
     * @param callbackId Callback ID for C# lookup
     * @param success true if the removal succeeded
     * @param errorMessage Error message (null on success)
     */
    private static native void onSaveGameRemovePlayers(int callbackId, boolean success, String errorMessage);

    /**
     * Native callback that sends a loaded cover image to Unity.
     *
     * @param callbackId Callback ID for C# lookup
     * @param coverImage PNG image bytes (null if no cover image exists)
     * @param length Length of the cover image data
     * @param errorMessage Error message (null on success or if no cover image exists)
     */
    private static native void onCoverImageLoaded(int callbackId, byte[] coverImage, int length, String errorMessage);
}
