/*
 * Stand-in for the device's user data service (co.lornevex.userdataservice/.UserDataService), which
 * is another program on the device and can't be had here. It implements the members of
 * IUserDataService that the library calls, and holds real data: profiles and the active profile in
 * memory, save data and covers as files in its own folder with their metadata, and the avatar
 * placeholders of stubs/avatars. The code that drives it creates and removes profiles through
 * plain methods, as the device's user would.
 */
package co.lornevex.userdataservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserDataService extends IUserDataService.Default {
    /** Error codes, as SaveGameException reads them. */
    public static final int ERROR_INVALID_PARAMETER = 4;
    public static final int ERROR_SIZE_LIMIT_EXCEEDED = 201;
    public static final int ERROR_NOT_FOUND = 202;
    public static final int ERROR_STORAGE_FULL = 204;

    private final Binder binder = new Binder();
    private final File folder;
    private final File avatarFolder;
    private final Map<String, Profile> profiles = new LinkedHashMap<>();
    private final Map<String, SaveGameMetadata> saves = new LinkedHashMap<>();
    private final List<IActiveProfileCallback> activeProfileCallbacks = new CopyOnWriteArrayList<>();
    private String activeProfileId;
    private int maxDescriptionLength = 100;
    private long maxSaveSize = 1024 * 1024;
    private long maxAppStorage = 10 * 1024 * 1024;

    /**
     * @param folder where the saves are kept
     * @param avatarFolder where the avatar images are, one N.png per avatar id
     */
    public UserDataService(File folder, File avatarFolder) {
        this.folder = folder;
        this.avatarFolder = avatarFolder;
        folder.mkdirs();
        binder.attachInterface(this, "co.lornevex.userdataservice.IUserDataService");
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    // ---------- The device's user ----------

    /** Creates a profile; returns its new id. */
    public synchronized String addProfile(String name, int avatar) {
        String id = UUID.randomUUID().toString();
        profiles.put(id, new Profile(id, name, avatar, false, profiles.isEmpty(), false, false,
                false, 0, null, 0, 0L, false, null, 0, 0));
        return id;
    }

    public synchronized void removeProfile(String profileId) {
        profiles.remove(profileId);
    }

    /** The service's own limits: description length, size of one save, total of an app's saves. */
    public synchronized void setStorageLimits(int descriptionLength, long saveSize, long appStorage) {
        maxDescriptionLength = descriptionLength;
        maxSaveSize = saveSize;
        maxAppStorage = appStorage;
    }

    // ---------- Profiles ----------

    @Override
    public int getApiVersion() {
        return 2;
    }

    @Override
    public synchronized long[] getSaveGameStorageLimits() {
        return new long[]{maxDescriptionLength, maxSaveSize, maxAppStorage};
    }

    @Override
    public String generateGuestId() {
        return "guest_" + UUID.randomUUID();
    }

    @Override
    public synchronized ProfileListResult getProfiles() {
        ProfileListResult result = new ProfileListResult();
        result.base.success = true;
        result.profiles.addAll(profiles.values());
        return result;
    }

    @Override
    public synchronized ProfileResult getProfile(String profileId) {
        return profileResult(profileId);
    }

    @Override
    public synchronized ProfileResult getActiveProfile() {
        return profileResult(activeProfileId);
    }

    private ProfileResult profileResult(String profileId) {
        ProfileResult result = new ProfileResult();
        result.profile = profileId == null ? null : profiles.get(profileId);
        result.base.success = result.profile != null;
        if (!result.base.success) {
            fail(result.base, ERROR_NOT_FOUND, "Profile not found", profileId, "profileId");
        }
        return result;
    }

    @Override
    public OperationResult setActiveProfile(String profileId) throws RemoteException {
        OperationResult result = new OperationResult();
        synchronized (this) {
            if (!profiles.containsKey(profileId)) {
                fail(result.base, ERROR_NOT_FOUND, "Profile not found", profileId, "profileId");
                return result;
            }
            activeProfileId = profileId;
        }
        for (IActiveProfileCallback callback : activeProfileCallbacks) {
            callback.onActiveProfileChanged(profileId);
        }
        result.base.success = true;
        return result;
    }

    @Override
    public void registerActiveProfileCallback(IActiveProfileCallback callback) {
        activeProfileCallbacks.add(callback);
    }

    @Override
    public void unregisterActiveProfileCallback(IActiveProfileCallback callback) {
        activeProfileCallbacks.remove(callback);
    }

    // ---------- Save games ----------

    @Override
    public void createSaveGame(String[] profileIds, int[] sessionIds, String[] playerNames, int[] playerAvatarIds,
                               String appId, ParcelFileDescriptor saveDataFd, String description,
                               ParcelFileDescriptor coverImageFd, long playedTime, String gameVersion,
                               ISaveGameCallback callback) throws RemoteException {
        SaveGameMetadata m = newSave(profileIds, sessionIds, playerNames, playerAvatarIds, appId);
        store(m, false, saveDataFd, description, coverImageFd, playedTime, gameVersion, null, null, callback);
    }

    @Override
    public void createSaveGameV2(String[] profileIds, int[] sessionIds, String[] playerNames, int[] playerAvatarIds,
                                 String appId, ParcelFileDescriptor saveDataFd, ParcelFileDescriptor coverImageFd,
                                 Bundle params, ISaveGameCallback callback) throws RemoteException {
        SaveGameMetadata m = newSave(profileIds, sessionIds, playerNames, playerAvatarIds, appId);
        store(m, false, saveDataFd, params.getString("description"), coverImageFd, params.getLong("playedTime"),
                params.getString("gameVersion"), params.getString("blobChecksum"),
                params.getString("coverImageChecksum"), callback);
    }

    @Override
    public void updateSaveGameData(String saveId, ParcelFileDescriptor saveDataFd, String description,
                                   ParcelFileDescriptor coverImageFd, long playedTime, String gameVersion,
                                   ISaveGameCallback callback) throws RemoteException {
        SaveGameMetadata m = find(saveId);
        if (m == null) {
            callback.onError(ERROR_NOT_FOUND, "Save game not found", errorData(saveId, "saveId"));
            return;
        }
        store(m, true, saveDataFd, description, coverImageFd, playedTime, gameVersion, null, null, callback);
    }

    @Override
    public void updateSaveGameDataV2(String saveId, ParcelFileDescriptor saveDataFd, ParcelFileDescriptor coverImageFd,
                                     Bundle params, ISaveGameCallback callback) throws RemoteException {
        SaveGameMetadata m = find(saveId);
        if (m == null) {
            callback.onError(ERROR_NOT_FOUND, "Save game not found", errorData(saveId, "saveId"));
            return;
        }
        store(m, true, saveDataFd, params.getString("description"), coverImageFd, params.getLong("playedTime"),
                params.getString("gameVersion"), params.getString("blobChecksum"),
                params.getString("coverImageChecksum"), callback);
    }

    private static SaveGameMetadata newSave(String[] profileIds, int[] sessionIds, String[] playerNames,
                                            int[] playerAvatarIds, String appId) {
        SaveGameMetadata m = new SaveGameMetadata();
        m.id = UUID.randomUUID().toString();
        m.appId = appId;
        m.associatedProfileIds = profileIds;
        m.associatedSessionIds = sessionIds;
        m.playerNames = playerNames;
        m.playerAvatarIds = playerAvatarIds;
        m.createdAt = System.currentTimeMillis();
        return m;
    }

    /** Checks the limits and given checksums, then writes the data and cover and keeps the metadata. */
    private void store(SaveGameMetadata m, boolean existing, ParcelFileDescriptor saveDataFd, String description,
                       ParcelFileDescriptor coverImageFd, long playedTime, String gameVersion,
                       String blobChecksum, String coverChecksum, ISaveGameCallback callback) throws RemoteException {
        byte[] data;
        byte[] cover;
        try {
            data = saveDataFd == null ? null : read(saveDataFd);
            cover = coverImageFd == null ? null : read(coverImageFd);
        } catch (IOException e) {
            callback.onError(200, "Failed to read save data: " + e.getMessage(), errorData(m.id, "saveId"));
            return;
        }
        SaveGameMetadata stored;
        synchronized (this) {
            if (data == null) {
                callback.onError(ERROR_INVALID_PARAMETER, "Save data is missing", errorData(m.id, "saveId"));
                return;
            }
            if (description != null && description.length() > maxDescriptionLength) {
                callback.onError(ERROR_INVALID_PARAMETER, "Description is longer than " + maxDescriptionLength,
                        errorData("description", "validationField"));
                return;
            }
            if (data.length > maxSaveSize) {
                callback.onError(ERROR_SIZE_LIMIT_EXCEEDED, "Save data is larger than " + maxSaveSize,
                        errorData(m.id, "saveId"));
                return;
            }
            long others = appUsedStorage(m.appId) - (existing ? m.fileSize : 0);
            if (others + data.length > maxAppStorage) {
                callback.onError(ERROR_STORAGE_FULL, "App storage limit of " + maxAppStorage + " reached",
                        errorData(m.appId, "appId"));
                return;
            }
            String dataChecksum = sha256(data);
            String coverImageChecksum = cover == null ? m.coverImageChecksum : sha256(cover);
            if ((blobChecksum != null && !blobChecksum.equalsIgnoreCase(dataChecksum))
                    || (coverChecksum != null && !coverChecksum.equalsIgnoreCase(coverImageChecksum))) {
                callback.onError(ERROR_INVALID_PARAMETER, "Checksum mismatch", errorData(m.id, "saveId"));
                return;
            }
            try {
                File blob = new File(folder, m.id + ".dat");
                Files.write(blob.toPath(), data);
                m.blobPath = blob.getAbsolutePath();
                if (cover != null) {
                    File coverFile = new File(folder, m.id + ".png");
                    Files.write(coverFile.toPath(), cover);
                    m.coverImagePath = coverFile.getAbsolutePath();
                }
            } catch (IOException e) {
                callback.onError(200, "Failed to write save data: " + e.getMessage(), errorData(m.id, "saveId"));
                return;
            }
            m.description = description;
            m.playedTime = playedTime;
            m.gameVersion = gameVersion;
            m.fileSize = data.length;
            m.blobChecksum = dataChecksum;
            m.coverImageChecksum = coverImageChecksum;
            m.updatedAt = System.currentTimeMillis();
            saves.put(m.id, m);
            stored = copy(m);
        }
        callback.onSuccess(stored);
    }

    @Override
    public synchronized SaveGameListResult getSaveGames(String[] profileIds, String appId) {
        SaveGameListResult result = new SaveGameListResult();
        List<String> wanted = Arrays.asList(profileIds);
        for (SaveGameMetadata m : saves.values()) {
            if (m.appId != null && m.appId.equals(appId) && m.associatedProfileIds != null
                    && Arrays.stream(m.associatedProfileIds).anyMatch(wanted::contains)) {
                result.saveGames.add(copy(m));
            }
        }
        result.base.success = true;
        return result;
    }

    @Override
    public void loadSaveGame(String saveId, ISaveGameDataCallback callback) throws RemoteException {
        SaveGameMetadata m = find(saveId);
        if (m == null) {
            callback.onError(ERROR_NOT_FOUND, "Save game not found", errorData(saveId, "saveId"));
            return;
        }
        try {
            callback.onSuccess(open(m.blobPath), m);
        } catch (IOException e) {
            callback.onError(200, "Failed to open save data: " + e.getMessage(), errorData(saveId, "saveId"));
        }
    }

    @Override
    public void loadSaveGameCoverImage(String saveId, ISaveGameCoverImageCallback callback) throws RemoteException {
        SaveGameMetadata m = find(saveId);
        if (m == null) {
            callback.onError(ERROR_NOT_FOUND, "Save game not found", errorData(saveId, "saveId"));
            return;
        }
        try {
            callback.onSuccess(m.coverImagePath == null ? null : open(m.coverImagePath));
        } catch (IOException e) {
            callback.onError(200, "Failed to open cover image: " + e.getMessage(), errorData(saveId, "saveId"));
        }
    }

    /** Takes the given profiles off the save, with their session ids, names and avatars. */
    @Override
    public synchronized OperationResult removeProfilesFromSaveGame(String saveId, String[] profileIds) {
        OperationResult result = new OperationResult();
        SaveGameMetadata m = saves.get(saveId);
        if (m == null) {
            fail(result.base, ERROR_NOT_FOUND, "Save game not found", saveId, "saveId");
            return result;
        }
        List<String> removed = Arrays.asList(profileIds);
        List<Integer> keep = new ArrayList<>();
        for (int i = 0; i < m.associatedProfileIds.length; i++) {
            if (!removed.contains(m.associatedProfileIds[i])) {
                keep.add(i);
            }
        }
        m.associatedProfileIds = keep.stream().map(i -> m.associatedProfileIds[i]).toArray(String[]::new);
        m.associatedSessionIds = keep.stream().mapToInt(i -> m.associatedSessionIds[i]).toArray();
        m.playerNames = keep.stream().map(i -> m.playerNames[i]).toArray(String[]::new);
        m.playerAvatarIds = keep.stream().mapToInt(i -> m.playerAvatarIds[i]).toArray();
        m.updatedAt = System.currentTimeMillis();
        result.base.success = true;
        return result;
    }

    @Override
    public StorageInfoResult getStorageInfo() {
        StorageInfoResult result = new StorageInfoResult();
        result.storageInfo = new StorageInfo(folder.getUsableSpace(), 0, folder.getTotalSpace(), 0);
        result.base.success = true;
        return result;
    }

    @Override
    public synchronized StorageResult getAppUsedStorage(String appId) {
        StorageResult result = new StorageResult();
        result.bytesUsed = appUsedStorage(appId);
        result.base.success = true;
        return result;
    }

    private long appUsedStorage(String appId) {
        return saves.values().stream().filter(m -> m.appId != null && m.appId.equals(appId))
                .mapToLong(m -> m.fileSize).sum();
    }

    // ---------- Avatars ----------

    /** A descriptor to the avatar's image, or null when there is no image for that id. */
    @Override
    public void loadAvatarPng(int avatarId, IAvatarCallback callback) throws RemoteException {
        File image = new File(avatarFolder, avatarId + ".png");
        try {
            callback.onSuccess(image.isFile() ? open(image.getPath()) : null);
        } catch (IOException e) {
            callback.onError(200, "Failed to open avatar: " + e.getMessage(), errorData(String.valueOf(avatarId), "avatarId"));
        }
    }

    // ---------- Helpers ----------

    private synchronized SaveGameMetadata find(String saveId) {
        SaveGameMetadata m = saveId == null ? null : saves.get(saveId);
        return m == null ? null : copy(m);
    }

    private static ParcelFileDescriptor open(String path) throws IOException {
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** Reads a descriptor from its start; the descriptor stays open for its owner to close. */
    @SuppressWarnings("resource")
    private static byte[] read(ParcelFileDescriptor fd) throws IOException {
        InputStream in = new FileInputStream(fd.getFileDescriptor());
        return in.readAllBytes();
    }

    private static SaveGameMetadata copy(SaveGameMetadata m) {
        Parcel parcel = Parcel.obtain();
        try {
            m.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return SaveGameMetadata.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private static void fail(BaseResult base, int code, String message, String value, String key) {
        base.success = false;
        base.errorCode = code;
        base.errorMessage = message;
        base.errorData = errorData(value, key);
    }

    private static String errorData(String value, String key) {
        return "{\"" + key + "\": \"" + value + "\"}";
    }

    private static String sha256(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
