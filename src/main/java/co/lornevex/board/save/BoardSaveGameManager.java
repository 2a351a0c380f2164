package co.lornevex.board.save;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import co.lornevex.board.core.BoardNativePlugin;
import co.lornevex.board.core.ServiceConnector;
import co.lornevex.board.session.SessionManager;
import co.lornevex.board.util.BoardPlayer;
import co.lornevex.board.util.BoardSaveGameData;
import co.lornevex.board.util.ErrorDataParser;
import co.lornevex.board.util.SaveGameException;
import co.lornevex.board.util.SaveGamePlayerInfo;
import co.lornevex.board.util.UserDataServiceHelper;
import co.lornevex.userdataservice.ISaveGameCallback;
import co.lornevex.userdataservice.ISaveGameCoverImageCallback;
import co.lornevex.userdataservice.ISaveGameDataCallback;
import co.lornevex.userdataservice.IUserDataService;
import co.lornevex.userdataservice.OperationResult;
import co.lornevex.userdataservice.Profile;
import co.lornevex.userdataservice.SaveGameMetadata;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * Internal manager for save game operations.
 */
public class BoardSaveGameManager {
    
    private static final String TAG = "BoardNativePlugin-SaveGameManager";
    
    // Metadata keys for V2 API
    private static final String KEY_DESCRIPTION = "description";
    /**
     * Bundle keys for the V2 create and update calls. A checksum key is added only when that
     * checksum is non-null.
     */
    private static final String KEY_PLAYED_TIME = "playedTime";
    private static final String KEY_GAME_VERSION = "gameVersion";
    private static final String KEY_BLOB_CHECKSUM = "blobChecksum";
    private static final String KEY_COVER_IMAGE_CHECKSUM = "coverImageChecksum";
    
    // Minimum API version required for V2 features
    private static final int API_VERSION_V2 = 2;
    
    // Storage limits - initialized from UDS service at startup
    private static int MAX_SAVE_DESCRIPTION_LENGTH = 0;
    /**
     * Zero means the limit has not been fetched. These fields are shared by every instance, and
     * whichever fetch succeeds last overwrites them.
     */
    private static long MAX_SAVE_DATA_SIZE = 0;
    private static long MAX_APP_STORAGE_SIZE = 0;
    
    // Initialize storage limits from UDS service
    static {
        // This runs once, at class load. If the plugin has no connector or the service is not
        // bound yet, all three limits stay zero. They are then fetched later by the getters or by
        // the constructor.
        updateStorageLimitsFromUDS();
    }
    
    private final ServiceConnector serviceConnector;
    private final SessionManager sessionManager;
    /**
     * -1 means the service has not been asked yet. Any value stored here is kept for the life of
     * this instance, including the fallback of 1, so a service that connects later is not asked
     * again.
     */
    private int cachedApiVersion = -1;

    /**
     * The constructor also refreshes the class-wide storage limits through this instance's
     * connector, which replaces values fetched by any other instance.
     */
    public BoardSaveGameManager(ServiceConnector serviceConnector, SessionManager sessionManager) {
        this.serviceConnector = serviceConnector;
        this.sessionManager = sessionManager;
        
        // Update storage limits from UDS service
        updateStorageLimitsFromService();
    }
    
    /**
     * Get the API version from the UDS service, caching the result.
     * @return The API version, or 1 if service is unavailable
     */
    private int getApiVersion() {
        if (cachedApiVersion < 0) {
            try {
                IUserDataService udsService = serviceConnector.getUserDataService();
                if (udsService != null) {
                    cachedApiVersion = udsService.getApiVersion();
                } else {
                    cachedApiVersion = 1; // Default to V1 if service not available
                }
            } catch (RemoteException e) {
                Log.w(TAG, "Failed to get API version, defaulting to V1", e);
                cachedApiVersion = 1;
            }
        }
        return cachedApiVersion;
    }
    
    /**
     * Check if the connected UDS service supports V2 features.
     * @return true if V2 APIs are available
     */
    private boolean supportsV2Api() {
        return getApiVersion() >= API_VERSION_V2;
    }
    
    // ========================================================================
    // Storage Limits API
    // ========================================================================
    
    /**
     * Get the maximum allowed length for save game descriptions.
     * Updates from UDS service if not yet initialized.
     * @return Max description length
     */
    public static int getMaxSaveDescriptionLength() {
        // A service that reports zero cannot be told apart from an unfetched value, so in that
        // case every call repeats the fetch. The getter can still return 0 when the service is
        // unavailable. The other two getters follow the same rule.
        if (MAX_SAVE_DESCRIPTION_LENGTH == 0) {
            Log.w(TAG, "MAX_SAVE_DESCRIPTION_LENGTH not initialized from UDS, attempting to update");
            updateStorageLimitsFromUDS();
        }
        return MAX_SAVE_DESCRIPTION_LENGTH;
    }
    
    /**
     * Get the maximum allowed size for a single save game file.
     * Updates from UDS service if not yet initialized.
     * @return Max save data size
     */
    public static long getMaxSaveDataSize() {
        if (MAX_SAVE_DATA_SIZE == 0) {
            Log.w(TAG, "MAX_SAVE_DATA_SIZE not initialized from UDS, attempting to update");
            updateStorageLimitsFromUDS();
        }
        return MAX_SAVE_DATA_SIZE;
    }
    
    /**
     * Get the maximum allowed total storage size for save games in this app.
     * Updates from UDS service if not yet initialized.
     * @return Max total app storage size
     */
    public static long getMaxAppStorageSize() {
        if (MAX_APP_STORAGE_SIZE == 0) {
            Log.w(TAG, "MAX_APP_STORAGE_SIZE not initialized from UDS, attempting to update");
            updateStorageLimitsFromUDS();
        }
        return MAX_APP_STORAGE_SIZE;
    }
    
    /**
     * Update storage limits from the UDS service.
     * This is a static initialization method that doesn't require a BoardSaveGameManager instance.
     */
    private static void updateStorageLimitsFromUDS() {
        try {
            // Get service connector from BoardNativePlugin
            // The connector is reached statically because this can run before any instance exists.
            ServiceConnector connector = BoardNativePlugin.getServiceConnector();
            if (connector == null) {
                return;
            }
            
            IUserDataService udsService = connector.getUserDataService();
            if (udsService == null) {
                return;
            }
            
            long[] limits = udsService.getSaveGameStorageLimits();
            // The expected order is description length, then single save size, then total app
            // storage. A null array or one shorter than three leaves all three values unchanged.
            if (limits != null && limits.length >= 3) {
                // The narrowing cast keeps only the low 32 bits of the long.
                MAX_SAVE_DESCRIPTION_LENGTH = (int) limits[0];
                MAX_SAVE_DATA_SIZE = limits[1];
                MAX_APP_STORAGE_SIZE = limits[2];
            }
            
        } catch (Exception e) {
            // This catches every Exception, not only RemoteException, because the method also runs
            // from the static initializer. An exception escaping there would fail class
            // initialization.
            Log.w(TAG, "Failed to update storage limits from UDS, using defaults", e);
        }
    }
    
    /**
     * Update storage limits from the UDS service.
     * Called during initialization and can be called to refresh limits.
     */
    private void updateStorageLimitsFromService() {
        try {
            IUserDataService udsService = serviceConnector.getUserDataService();
            if (udsService == null) {
                return;
            }
            
            long[] limits = udsService.getSaveGameStorageLimits();
            if (limits != null && limits.length >= 3) {
                MAX_SAVE_DESCRIPTION_LENGTH = (int) limits[0];
                MAX_SAVE_DATA_SIZE = limits[1];
                MAX_APP_STORAGE_SIZE = limits[2];
            }
            
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to update storage limits from service, using current values", e);
        }
    }

    public void createSaveGame(byte[] saveData, String description,
                               byte[] coverImage, long playedTime, String gameVersion, 
                               CompletableFuture<SaveGameMetadata> result) {
        // With no checksums, this always selects the V1 service call.
        createSaveGame(saveData, description, coverImage, playedTime, gameVersion, null, null, result);
    }
    
    /**
     * Creates a save game with optional pre-computed checksums for integrity verification.
     * 
     * <p>Checksums are only used when the UDS service supports API version 2+.
     * On older services, the checksums are ignored.</p>
     * 
     * @param saveData The save game binary data
     * @param description Human-readable save description
     * @param coverImage Optional cover image bytes
     * @param playedTime Play time
     * @param gameVersion Game version string
     * @param blobChecksum Optional checksum of saveData
     * @param coverChecksum Optional checksum of coverImage
     * @param result The CompletableFuture to complete with the save game metadata
     */
    public void createSaveGame(byte[] saveData, String description,
                               byte[] coverImage, long playedTime, String gameVersion, 
                               String blobChecksum, String coverChecksum,
                               CompletableFuture<SaveGameMetadata> result) {
        // These checks come first so that no temp files are written when the app ID or the service
        // is missing. Both failures complete result exceptionally instead of throwing.
        String appId = BoardNativePlugin.getAppId();
        if (appId == null) {
            result.completeExceptionally(new IllegalStateException("App ID not set"));
            return;
        }

        IUserDataService udsService = serviceConnector.getUserDataService();
        if (udsService == null) {
            result.completeExceptionally(new IllegalStateException("UserDataService not available"));
            return;
        }

        // Get active players - both profile IDs and session IDs
        BoardPlayer[] players = sessionManager.getPlayers();
        // These four arrays are parallel: index i describes the same session player in each of
        // them.
        String[] profileIds = Arrays.stream(players)
            .map(p -> p.profileId)
            .toArray(String[]::new);
        int[] sessionIds = new int[players.length];
        String[] playerNames = new String[players.length];
        int[] playerAvatarIds = new int[players.length];
        for (int i = 0; i < players.length; i++) {
            sessionIds[i] = players[i].sessionId;
            playerNames[i] = players[i].name;
            // avatarId must parse as a decimal int. Otherwise a NumberFormatException propagates
            // out of this method instead of completing result.
            playerAvatarIds[i] = Integer.parseInt(players[i].avatarId);
        }

        // Create temporary files for the save data
        Context context = BoardNativePlugin.getApplicationContext();
        File tempSaveFile = null;
        File tempCoverFile = null;
        ParcelFileDescriptor saveDataPfd = null;
        ParcelFileDescriptor coverImagePfd = null;
        ParcelFileDescriptor finalDupSaveDataPfd = null;
        ParcelFileDescriptor finalDupCoverImagePfd = null;
        
        // The service receives file descriptors, not byte arrays. The bytes are first written to
        // files in the app cache directory, and those files are then opened read-only.
        try {
            // Create temp file for save data
            tempSaveFile = File.createTempFile("save_", ".dat", context.getCacheDir());
            try (FileOutputStream fos = new FileOutputStream(tempSaveFile)) {
                fos.write(saveData);
                fos.flush();
            }
            saveDataPfd = ParcelFileDescriptor.open(tempSaveFile, ParcelFileDescriptor.MODE_READ_ONLY);
            
            // Create temp file for cover image if provided
            if (coverImage != null && coverImage.length > 0) {
                // A null cover image and a zero-length one are both sent as a null descriptor.
                tempCoverFile = File.createTempFile("cover_", ".png", context.getCacheDir());
                try (FileOutputStream fos = new FileOutputStream(tempCoverFile)) {
                    fos.write(coverImage);
                    fos.flush();
                }
                coverImagePfd = ParcelFileDescriptor.open(tempCoverFile, ParcelFileDescriptor.MODE_READ_ONLY);
            }
            
            // Prepare for callback
            final File finalTempSaveFile = tempSaveFile;
            // These are captured for the callback. On both success and error, the callback owns
            // deleting the files and closing the descriptors.
            final File finalTempCoverFile = tempCoverFile;
            final ParcelFileDescriptor finalSaveDataPfd = saveDataPfd;
            final ParcelFileDescriptor finalCoverImagePfd = coverImagePfd;
            
            // Create dup'd file descriptors to hand to the service
            try {
                // The service is given duplicates of the descriptors, so the originals stay open
                // in this process until the callback runs. Cleanup then closes both the originals
                // and the duplicates.
                finalDupSaveDataPfd = saveDataPfd.dup();
                finalDupCoverImagePfd = coverImagePfd != null ? coverImagePfd.dup() : null;
            } catch (IOException e) {
                Log.e(TAG, "Failed to dup file descriptors", e);
                // The exception is rethrown into the outer IOException handler. That handler
                // deletes the temp files and closes the original descriptors.
                throw e;
            }
            
            final ParcelFileDescriptor dupSaveDataPfd = finalDupSaveDataPfd;
            final ParcelFileDescriptor dupCoverImagePfd = finalDupCoverImagePfd;
            
            // Create service callback
            ISaveGameCallback.Stub callback = new ISaveGameCallback.Stub() {
                // Service callbacks arrive on a binder thread. The result future is completed
                // there, so dependent stages that are not async also run on that thread.
                @Override
                public void onSuccess(SaveGameMetadata metadata) {
                    // Log success
                    Log.i(TAG, String.format("Save game created - id: %s, size: %d bytes", 
                        metadata.id, metadata.fileSize));
                    // Clean up temp files and close both original and dup'd file descriptors
                    cleanupTempFiles(finalTempSaveFile, finalTempCoverFile, 
                        finalSaveDataPfd, finalCoverImagePfd, dupSaveDataPfd, dupCoverImagePfd);
                    // Cleanup runs before completion, so the temp files are already deleted when a
                    // caller observes the result.
                    result.complete(metadata);
                }
                
                @Override
                public void onError(int errorCode, String errorMessage, String errorData) {
                    String enhancedErrorMessage = ErrorDataParser.createEnhancedErrorMessage(errorMessage, errorData);
                    Log.e(TAG, String.format("Save game creation failed - code: %d, message: %s", 
                        errorCode, enhancedErrorMessage));
                    cleanupTempFiles(finalTempSaveFile, finalTempCoverFile, 
                        finalSaveDataPfd, finalCoverImagePfd, dupSaveDataPfd, dupCoverImagePfd);
                    // Create typed exception based on error code
                    SaveGameException ex = SaveGameException.fromErrorCode(errorCode, enhancedErrorMessage, errorData, "create");
                    result.completeExceptionally(ex);
                }
            };
            
            // Make the IPC call with checksum support if available
            if (supportsV2Api() && (blobChecksum != null || coverChecksum != null)) {
                // Use V2 API with checksums
                Bundle options = new Bundle();
                // V2 is used only when the service reports version 2 or above and at least one
                // checksum is given. A V2 service receiving no checksums still gets the V1 call.
                // Description, played time and game version then travel inside the Bundle instead
                // of as separate arguments.
                options.putString(KEY_DESCRIPTION, description);
                options.putLong(KEY_PLAYED_TIME, playedTime);
                options.putString(KEY_GAME_VERSION, gameVersion);
                if (blobChecksum != null) {
                    options.putString(KEY_BLOB_CHECKSUM, blobChecksum);
                }
                if (coverChecksum != null) {
                    options.putString(KEY_COVER_IMAGE_CHECKSUM, coverChecksum);
                }
                
                udsService.createSaveGameV2(
                    profileIds, sessionIds, playerNames, playerAvatarIds, appId,
                    dupSaveDataPfd, dupCoverImagePfd, options, callback);
            } else {
                // Use V1 API (no checksum verification)
                udsService.createSaveGame(
                    profileIds, sessionIds, playerNames, playerAvatarIds, appId,
                    dupSaveDataPfd, description, dupCoverImagePfd, playedTime, gameVersion, callback);
            }
            
        } catch (IOException e) {
            // This handles a failure while writing, opening or duplicating, before any IPC call is
            // made. No callback will run in this case, so the cleanup happens here.
            Log.e(TAG, "Failed to create temp files for save data", e);
            // Clean up any created temp files on error
            if (tempSaveFile != null) {
                tempSaveFile.delete();
            }
            if (tempCoverFile != null) {
                tempCoverFile.delete();
            }
            try {
                if (saveDataPfd != null) saveDataPfd.close();
                if (coverImagePfd != null) coverImagePfd.close();
            } catch (IOException closeEx) {
                Log.w(TAG, "Error closing ParcelFileDescriptors", closeEx);
            }
            // Error code 1 marks a local preparation failure, as opposed to a code returned by the
            // service.
            result.completeExceptionally(new SaveGameException(1,
                "Failed to prepare save data: " + e.getMessage(), null));
        } catch (RemoteException e) {
            // No callback will run after a failed call either, so the cleanup happens here. The
            // remote exception is passed through unchanged rather than being wrapped as a
            // SaveGameException.
            cleanupTempFiles(tempSaveFile, tempCoverFile, saveDataPfd, coverImagePfd,
                finalDupSaveDataPfd, finalDupCoverImagePfd);
            result.completeExceptionally(e);
        }
    }

    /**
     * Completes with the whole save held in memory.
     */
    public void loadSaveGame(String saveId, CompletableFuture<byte[]> result) {
        IUserDataService udsService = serviceConnector.getUserDataService();
        if (udsService == null) {
            result.completeExceptionally(new IllegalStateException("UserDataService not available"));
            return;
        }

        try {
            // Create service callback
            ISaveGameDataCallback.Stub callback = new ISaveGameDataCallback.Stub() {
                @Override
                public void onSuccess(ParcelFileDescriptor saveDataFd, SaveGameMetadata metadata) {
                    // A success without a descriptor is reported as a storage error rather than as
                    // empty data.
                    if (saveDataFd == null) {
                        Log.e(TAG, "Received null ParcelFileDescriptor for save game: " + saveId);
                        result.completeExceptionally(new SaveGameException.StorageException("Received null file descriptor",
                            String.format("{\"saveId\": \"%s\"}", saveId)));
                        return;
                    }
                    
                    // Read data from ParcelFileDescriptor, closing it when the read ends
                    try (ParcelFileDescriptor.AutoCloseInputStream inputStream = 
                            new ParcelFileDescriptor.AutoCloseInputStream(saveDataFd)) {
                        
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // Data is read to the end of the stream in 16 KB chunks. The buffer limits
                        // each read, not the size of the save.
                        byte[] buffer = new byte[16384]; // 16KB buffer
                        int read;
                        
                        while ((read = inputStream.read(buffer, 0, buffer.length)) != -1) {
                            bos.write(buffer, 0, read);
                        }
                        
                        byte[] saveData = bos.toByteArray();
                        
                        // Associate the loaded profiles with the current session
                        if (metadata != null && metadata.associatedProfileIds != null && metadata.associatedSessionIds != null) {
                            // Players are activated only after the whole file has been read, and
                            // only when the metadata carries both profile and session ID arrays.
                            // Names and avatar IDs are passed through as given.
                            sessionManager.activatePlayersForSave(
                                metadata.associatedProfileIds, 
                                metadata.associatedSessionIds,
                                metadata.playerNames,
                                metadata.playerAvatarIds
                            );
                        }
                        
                        // Activation happens before completion, so a caller sees the session
                        // already updated when the future completes.
                        result.complete(saveData);
                        
                    } catch (IOException e) {
                        Log.e(TAG, String.format("Failed to read save data from file descriptor for saveId: %s", saveId), e);
                        result.completeExceptionally(new SaveGameException.StorageException("Failed to read save data",
                            String.format("{\"saveId\": \"%s\", \"error\": \"%s\"}", saveId, e.getMessage())));
                    }
                }
                
                @Override
                public void onError(int errorCode, String errorMessage, String errorData) {
                    String enhancedErrorMessage = ErrorDataParser.createEnhancedErrorMessage(errorMessage, errorData);
                    Log.e(TAG, String.format("Save game load failed - saveId: %s, code: %d, message: %s", 
                        saveId, errorCode, enhancedErrorMessage));
                    
                    // Create typed exception based on error code
                    SaveGameException ex = SaveGameException.fromErrorCode(errorCode, enhancedErrorMessage, errorData, "load");
                    result.completeExceptionally(ex);
                }
            };
            
            // Make the IPC call
            udsService.loadSaveGame(saveId, callback);
            
        } catch (RemoteException e) {
            result.completeExceptionally(e);
        }
    }

    /**
     * Lists the saves of every device profile for this app, together with deduplicated player
     * info. The active profile's player comes first. Every path shown completes result before the
     * method returns.
     */
    public void getSaveGames(CompletableFuture<SaveGameResult> result) {
        String appId = BoardNativePlugin.getAppId();
        if (appId == null) {
            result.completeExceptionally(new IllegalStateException("App ID not set"));
            return;
        }

        IUserDataService udsService = serviceConnector.getUserDataService();
        if (udsService == null) {
            result.completeExceptionally(new IllegalStateException("UserDataService not available"));
            return;
        }

        // Get all device profiles and the active profile
        List<Profile> deviceProfiles = UserDataServiceHelper.getProfiles(udsService);
        Profile activeProfile = UserDataServiceHelper.getActiveProfile(udsService);
        String activeProfileId = activeProfile != null ? activeProfile.id : null;

        // Get save games associated with the device profiles
        String[] deviceProfileIds = deviceProfiles.stream()
            .map(p -> p.id)
            .toArray(String[]::new);
        
        List<SaveGameMetadata> savesList = UserDataServiceHelper.getSaveGames(udsService, deviceProfileIds, appId);
        if (savesList == null) {
            // -1 marks a failed listing, the same code used below for a null OperationResult.
            SaveGameException ex = SaveGameException.fromErrorCode(-1, "Failed to retrieve save games", null, "list");
            result.completeExceptionally(ex);
            return;
        }

        // Build list of all player infos from all saves
        // Convert device profile IDs to app-specific player IDs
        Set<String> uniquePlayerIds = new HashSet<>();
        List<SaveGamePlayerInfo> playerInfosList = new ArrayList<>();
        
        for (SaveGameMetadata save : savesList) {
            if (save.associatedProfileIds != null) {
                for (int i = 0; i < save.associatedProfileIds.length; i++) {
                    String profileId = save.associatedProfileIds[i];
                    
                    // Convert device profile IDs to player IDs for external consumption
                    String playerId;
                    // Device profile IDs are hashed with the app ID before they leave this method.
                    // Any other ID is taken to be a player ID already.
                    if (BoardSaveGameData.isDeviceProfileId(profileId)) {
                        // Hash device profile ID with app ID for external consumption
                        playerId = BoardSaveGameData.hashProfileIdWithAppId(profileId, appId);
                    } else {
                        // Already a player ID
                        playerId = profileId;
                    }
                    
                    // Skip if we've already added this player
                    if (!uniquePlayerIds.add(playerId)) {
                        // The ID is marked as seen before any info is built. A device profile that
                        // is absent from deviceProfiles therefore yields no entry, and later saves
                        // do not add it either.
                        continue;
                    }
                    
                    // For device profiles, we have the full Profile object
                    // Otherwise we get the info from metadata
                    String avatarId;
                    if (BoardSaveGameData.isDeviceProfileId(profileId)) {
                        // Find the profile from device profiles
                        Profile profile = deviceProfiles.stream()
                            .filter(p -> p.id.equals(profileId))
                            .findFirst()
                            .orElse(null);
                        
                        if (profile != null) {
                            avatarId = String.valueOf(profile.avatar);
                            SaveGamePlayerInfo playerInfo = new SaveGamePlayerInfo(playerId, profile.name, avatarId);
                            playerInfosList.add(playerInfo);
                        }
                    } else {
                        // Use name and avatar ID from metadata arrays
                        String playerName = save.playerNames[i];
                        // This indexes playerNames and playerAvatarIds with the same i used for
                        // associatedProfileIds, so those arrays must be at least as long.
                        avatarId = String.valueOf(save.playerAvatarIds[i]);
                        SaveGamePlayerInfo playerInfo = new SaveGamePlayerInfo(playerId, playerName, avatarId);
                        playerInfosList.add(playerInfo);
                    }
                }
            }
        }
        
        // Sort players to put active profile first
        if (activeProfileId != null) {
            // List.sort is stable, so only the active player's entry moves to the front. The rest
            // keep the order in which the saves listed them. The active profile is compared in
            // hashed form, so it matches entries that were built from device profiles.
            playerInfosList.sort((a, b) -> {
                // Check if either player corresponds to the active profile
                // by comparing their hashed IDs
                String activePlayerId = BoardSaveGameData.hashProfileIdWithAppId(activeProfileId, appId);
                boolean aIsActive = a.playerId.equals(activePlayerId);
                boolean bIsActive = b.playerId.equals(activePlayerId);
                
                if (aIsActive && !bIsActive) return -1;
                if (!aIsActive && bIsActive) return 1;
                return 0;
            });
        }

        // Convert to arrays and complete
        SaveGameMetadata[] savesArray = savesList.toArray(new SaveGameMetadata[0]);
        SaveGamePlayerInfo[] playerInfosArray = playerInfosList.toArray(new SaveGamePlayerInfo[0]);

        SaveGameResult saveGameResult = new SaveGameResult(savesArray, playerInfosArray);
        result.complete(saveGameResult);
    }

    public void loadSaveGameCoverImage(String saveId, CompletableFuture<byte[]> result) {
        IUserDataService udsService = serviceConnector.getUserDataService();
        if (udsService == null) {
            result.completeExceptionally(new IllegalStateException("UserDataService not available"));
            return;
        }

        try {
            // Create service callback
            ISaveGameCoverImageCallback.Stub callback = new ISaveGameCoverImageCallback.Stub() {
                @Override
                public void onSuccess(ParcelFileDescriptor coverImageFd) {
                    if (coverImageFd == null) {
                        // No cover image available - this is not an error
                        result.complete(null);
                        return;
                    }
                    
                    // Read data from ParcelFileDescriptor, closing it when the read ends
                    try (ParcelFileDescriptor.AutoCloseInputStream inputStream = 
                            new ParcelFileDescriptor.AutoCloseInputStream(coverImageFd)) {
                        
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[16384]; // 16KB buffer
                        int read;
                        
                        while ((read = inputStream.read(buffer, 0, buffer.length)) != -1) {
                            bos.write(buffer, 0, read);
                        }
                        
                        byte[] coverImageData = bos.toByteArray();
                        result.complete(coverImageData);
                        
                    } catch (IOException e) {
                        Log.e(TAG, String.format("Failed to read cover image data for saveId: %s", saveId), e);
                        result.completeExceptionally(new SaveGameException.StorageException("Failed to read cover image data",
                            String.format("{\"saveId\": \"%s\", \"error\": \"%s\"}", saveId, e.getMessage())));
                    }
                }
                
                @Override
                public void onError(int errorCode, String errorMessage, String errorData) {
                    String enhancedErrorMessage = ErrorDataParser.createEnhancedErrorMessage(errorMessage, errorData);
                    // The enhanced message goes only into the exception and is not logged.
                    Log.e(TAG, String.format("Cover image load failed - saveId: %s, code: %d", 
                        saveId, errorCode));
                    
                    // Create typed exception based on error code
                    SaveGameException ex = SaveGameException.fromErrorCode(errorCode, enhancedErrorMessage, errorData, "loadCoverImage");
                    result.completeExceptionally(ex);
                }
            };
            
            // Make the IPC call
            udsService.loadSaveGameCoverImage(saveId, callback);
            
        } catch (RemoteException e) {
            result.completeExceptionally(e);
        }
    }


    public void updateSaveGame(String saveId, byte[] saveData,
                              String description, byte[] coverImage, long playedTime, String gameVersion,
                              CompletableFuture<Void> result) {
        // With no checksums, this always takes the V1 call.
        updateSaveGame(saveId, saveData, description, coverImage, playedTime, gameVersion, null, null, result);
    }
    
    /**
     * Updates an existing save game with optional pre-computed checksums for integrity verification.
     * 
     * <p>Checksums are only used when the UDS service supports API version 2+.
     * On older services, the checksums are ignored.</p>
     * 
     * @param saveId The save game ID to update
     * @param saveData The new save game binary data
     * @param description Updated description
     * @param coverImage Optional new cover image bytes
     * @param playedTime Play time
     * @param gameVersion Game version string
     * @param blobChecksum Optional checksum of saveData
     * @param coverChecksum Optional checksum of coverImage
     * @param result The CompletableFuture to complete when update is done
     */
    public void updateSaveGame(String saveId, byte[] saveData,
                              String description, byte[] coverImage, long playedTime, String gameVersion,
                              String blobChecksum, String coverChecksum,
                              CompletableFuture<Void> result) {
        // Unlike create, update needs neither an app ID nor the player list. The save is addressed
        // by saveId alone.
        IUserDataService udsService = serviceConnector.getUserDataService();
        if (udsService == null) {
            result.completeExceptionally(new IllegalStateException("UserDataService not available"));
            return;
        }
        
        // Create temporary files for the save data
        Context context = BoardNativePlugin.getApplicationContext();
        File tempSaveFile = null;
        File tempCoverFile = null;
        ParcelFileDescriptor saveDataPfd = null;
        ParcelFileDescriptor coverImagePfd = null;
        
        try {
            // Create temp file for save data
            tempSaveFile = File.createTempFile("save_", ".dat", context.getCacheDir());
            try (FileOutputStream fos = new FileOutputStream(tempSaveFile)) {
                fos.write(saveData);
                fos.flush();
            }
            saveDataPfd = ParcelFileDescriptor.open(tempSaveFile, ParcelFileDescriptor.MODE_READ_ONLY);
            
            // Create temp file for cover image if provided
            if (coverImage != null && coverImage.length > 0) {
                tempCoverFile = File.createTempFile("cover_", ".png", context.getCacheDir());
                try (FileOutputStream fos = new FileOutputStream(tempCoverFile)) {
                    fos.write(coverImage);
                    fos.flush();
                }
                coverImagePfd = ParcelFileDescriptor.open(tempCoverFile, ParcelFileDescriptor.MODE_READ_ONLY);
            }
            
            // Prepare for callback
            final File finalTempSaveFile = tempSaveFile;
            final File finalTempCoverFile = tempCoverFile;
            final ParcelFileDescriptor finalSaveDataPfd = saveDataPfd;
            final ParcelFileDescriptor finalCoverImagePfd = coverImagePfd;
            
            // Create service callback
            ISaveGameCallback.Stub callback = new ISaveGameCallback.Stub() {
                @Override
                public void onSuccess(SaveGameMetadata metadata) {
                    // No duplicates exist on the update path because the original descriptors were
                    // handed to the service. Cleanup therefore closes only the originals, and the
                    // dup arguments are null.
                    cleanupTempFiles(finalTempSaveFile, finalTempCoverFile, 
                        finalSaveDataPfd, finalCoverImagePfd, null, null);
                    // The returned metadata is discarded, and result carries no value.
                    result.complete(null);
                }
                
                @Override
                public void onError(int errorCode, String errorMessage, String errorData) {
                    String enhancedErrorMessage = ErrorDataParser.createEnhancedErrorMessage(errorMessage, errorData);
                    Log.e(TAG, String.format("Save game update failed - saveId: %s, code: %d", saveId, errorCode));
                    cleanupTempFiles(finalTempSaveFile, finalTempCoverFile, 
                        finalSaveDataPfd, finalCoverImagePfd, null, null);
                    // Create typed exception based on error code
                    SaveGameException ex = SaveGameException.fromErrorCode(errorCode, enhancedErrorMessage, errorData, "update");
                    result.completeExceptionally(ex);
                }
            };
            
            // Make the IPC call with checksum support if available
            if (supportsV2Api() && (blobChecksum != null || coverChecksum != null)) {
                // Use V2 API with checksums
                Bundle options = new Bundle();
                options.putString(KEY_DESCRIPTION, description);
                options.putLong(KEY_PLAYED_TIME, playedTime);
                options.putString(KEY_GAME_VERSION, gameVersion);
                if (blobChecksum != null) {
                    options.putString(KEY_BLOB_CHECKSUM, blobChecksum);
                }
                if (coverChecksum != null) {
                    options.putString(KEY_COVER_IMAGE_CHECKSUM, coverChecksum);
                }
                
                // The original descriptors are sent here, not duplicates.
                udsService.updateSaveGameDataV2(
                    saveId, saveDataPfd, coverImagePfd, options, callback);
            } else {
                // Use V1 API (no checksum verification)
                udsService.updateSaveGameData(
                    saveId, saveDataPfd, description, coverImagePfd, playedTime, gameVersion, callback);
            }
            
        } catch (IOException e) {
            Log.e(TAG, "Failed to create temp files for save data", e);
            // Clean up any created temp files on error
            if (tempSaveFile != null) {
                tempSaveFile.delete();
            }
            if (tempCoverFile != null) {
                tempCoverFile.delete();
            }
            try {
                if (saveDataPfd != null) saveDataPfd.close();
                if (coverImagePfd != null) coverImagePfd.close();
            } catch (IOException closeEx) {
                Log.w(TAG, "Error closing ParcelFileDescriptors", closeEx);
            }
            result.completeExceptionally(new SaveGameException(1,
                "Failed to prepare save data: " + e.getMessage(), null));
        } catch (RemoteException e) {
            // No callback will run after a failed call, so the cleanup happens here.
            cleanupTempFiles(tempSaveFile, tempCoverFile, saveDataPfd, coverImagePfd, null, null);
            result.completeExceptionally(e);
        }
    }

    public void removePlayersFromSaveGame(String saveId, CompletableFuture<Void> result) {
        // Get UDS service from connector
        IUserDataService udsService = serviceConnector.getUserDataService();
        if (udsService == null) {
            result.completeExceptionally(new IllegalStateException("UserDataService not available"));
            return;
        }

        // Get current players from session
        BoardPlayer[] players = sessionManager.getPlayers();
        // An empty or null session is rejected here.
        if (players == null || players.length == 0) {
            result.completeExceptionally(new IllegalStateException("No players in session"));
            return;
        }

        // Extract profile IDs
        String[] profileIds = Arrays.stream(players)
            .map(p -> p.profileId)
            .toArray(String[]::new);

        try {
            // This is a synchronous call, so the outcome is known on return and no callback is
            // involved.
            OperationResult opResult = udsService.removeProfilesFromSaveGame(saveId, profileIds);
            if (opResult != null && opResult.base.success) {
                result.complete(null);
            } else {
                // A null OperationResult maps to code -1 with the message "Unknown error".
                int errorCode = opResult != null ? opResult.base.errorCode : -1;
                String errorMessage = opResult != null ? opResult.base.errorMessage : "Unknown error";
                String errorData = opResult != null ? opResult.base.errorData : null;
                String enhancedErrorMessage = ErrorDataParser.createEnhancedErrorMessage(errorMessage, errorData);
                Log.e(TAG, String.format("Failed to remove players - saveId: %s, code: %d", saveId, errorCode));
                SaveGameException ex = SaveGameException.fromErrorCode(errorCode, enhancedErrorMessage, errorData, "remove_players");
                result.completeExceptionally(ex);
            }
        } catch (RemoteException e) {
            result.completeExceptionally(e);
        }
    }
    
    public void removeActiveProfileFromSaveGame(String saveId, CompletableFuture<Void> result) {
        // Get UDS service from connector
        IUserDataService udsService = serviceConnector.getUserDataService();
        if (udsService == null) {
            result.completeExceptionally(new IllegalStateException("UserDataService not available"));
            return;
        }
        
        // Get active profile from session
        BoardPlayer activeProfile = sessionManager.getActiveProfile();
        if (activeProfile == null || activeProfile.profileId == null) {
            result.completeExceptionally(new IllegalStateException("No active profile available"));
            return;
        }
        
        // Only the active profile is removed, passed as a one-element array.
        String[] profileIds = new String[] { activeProfile.profileId };
        
        try {
            OperationResult opResult = udsService.removeProfilesFromSaveGame(saveId, profileIds);
            if (opResult != null && opResult.base.success) {
                result.complete(null);
            } else {
                int errorCode = opResult != null ? opResult.base.errorCode : -1;
                String errorMessage = opResult != null ? opResult.base.errorMessage : "Unknown error";
                String errorData = opResult != null ? opResult.base.errorData : null;
                String enhancedErrorMessage = ErrorDataParser.createEnhancedErrorMessage(errorMessage, errorData);
                Log.e(TAG, String.format("Failed to remove active profile - saveId: %s, code: %d", saveId, errorCode));
                SaveGameException ex = SaveGameException.fromErrorCode(errorCode, enhancedErrorMessage, errorData, "remove_active_profile");
                result.completeExceptionally(ex);
            }
        } catch (RemoteException e) {
            result.completeExceptionally(e);
        }
    }

    /**
     * Both the service connection and the session must be ready.
     */
    public boolean isReady() {
        return serviceConnector.isUserDataConnected() && 
               sessionManager.isReady();
    }
    
    private void cleanupTempFiles(File tempSaveFile, File tempCoverFile, 
                                   ParcelFileDescriptor saveDataPfd, ParcelFileDescriptor coverImagePfd,
                                   ParcelFileDescriptor dupSaveDataPfd, ParcelFileDescriptor dupCoverImagePfd) {
        // Delete temp files
        if (tempSaveFile != null) {
            // The files are deleted before the descriptors are closed. On Android's Linux file
            // system, an open descriptor stays readable after its file has been unlinked.
            tempSaveFile.delete();
        }
        if (tempCoverFile != null) {
            tempCoverFile.delete();
        }
        
        // Close parcel file descriptors
        try {
            // Close original parcel file descriptors
            if (saveDataPfd != null) {
                saveDataPfd.close();
            }
            if (coverImagePfd != null) {
                coverImagePfd.close();
            }
            
            // Close dup'd parcel file descriptors if they were created
            if (dupSaveDataPfd != null) {
                dupSaveDataPfd.close();
            }
            if (dupCoverImagePfd != null) {
                dupCoverImagePfd.close();
            }
        } catch (IOException closeEx) {
            Log.w(TAG, "Error closing ParcelFileDescriptors", closeEx);
        }
    }

    // Result class to return both saves and player info
    public static class SaveGameResult {
        /**
         * The arrays are stored as given, and saves keep the order in which the service returned
         * them.
         */
        public final SaveGameMetadata[] saves;
        public final SaveGamePlayerInfo[] playerInfos;
        
        public SaveGameResult(SaveGameMetadata[] saves, SaveGamePlayerInfo[] playerInfos) {
            this.saves = saves;
            this.playerInfos = playerInfos;
        }
    }
}
