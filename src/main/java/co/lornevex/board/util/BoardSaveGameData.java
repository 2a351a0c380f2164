/*
 * Converts save-game metadata into mutable, fixed-size byte buffers and numeric fields, one object
 * per save. Strings are written as UTF-8, truncated and zero-terminated by copyStringToByteArray.
 * The list conversion also fills playerIds: each associated profile id in UUID form is replaced by
 * a 32-character hex digest of that id combined with the app id, other ids pass through unchanged,
 * and the results are joined with commas. The array conversion and the single-item conversion
 * leave playerIds all zeros.
 */
package co.lornevex.board.util;

import co.lornevex.userdataservice.SaveGameMetadata;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.regex.Pattern;

public class BoardSaveGameData {
    /**
     * Matches the 8-4-4-4-12 hex layout against the whole string only, in either letter case.
     */
    private static final Pattern UUID_PATTERN = Pattern.compile(
            "^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$",
            Pattern.CASE_INSENSITIVE
    );

    public byte[] saveId;

    public byte[] description;

    public byte[] gameVersion;

    public byte[] playerIds;

    public byte[] blobChecksum;

    public byte[] coverImageChecksum;

    public long createdAt;

    public long updatedAt;

    public long playedTime;

    public int coverImageSize;

    public BoardSaveGameData() {
        this.saveId = new byte[256];
        this.description = new byte[256];
        this.gameVersion = new byte[64];
        // Holds the comma-joined profile ids that only fromSaveGameMetadataList writes.
        this.playerIds = new byte[1024];
        // 65 bytes leaves room for 64 string bytes plus the terminating zero.
        this.blobChecksum = new byte[65];
        this.coverImageChecksum = new byte[65];
    }

    /**
     * A null string or buffer leaves dest untouched. Otherwise dest is cleared first, so a shorter
     * text leaves no bytes from an earlier value, and at most dest.length - 1 bytes are copied;
     * for example, a 300-byte description keeps its first 255 bytes and byte 255 stays 0.
     */
    public static void copyStringToByteArray(String str, byte[] dest) {
        if (str == null || dest == null) return;

        byte[] strBytes = str.getBytes(StandardCharsets.UTF_8);
        int copyLength = Math.min(strBytes.length, dest.length - 1);

        for (int i = 0; i < dest.length; i++) {
            dest[i] = 0;
        }

        System.arraycopy(strBytes, 0, dest, 0, copyLength);
    }

    public static BoardSaveGameData fromSaveGameMetadata(SaveGameMetadata metadata) {
        if (metadata == null) {
            return null;
        }

        BoardSaveGameData data = new BoardSaveGameData();
        copyStringToByteArray(metadata.id, data.saveId);
        copyStringToByteArray(metadata.description, data.description);
        copyStringToByteArray(metadata.gameVersion, data.gameVersion);
        copyStringToByteArray(metadata.blobChecksum, data.blobChecksum);
        copyStringToByteArray(metadata.coverImageChecksum, data.coverImageChecksum);
        data.createdAt = metadata.createdAt;
        data.updatedAt = metadata.updatedAt;
        data.playedTime = metadata.playedTime;
        // Not a byte count: it is 1 when a cover image path is present and non-empty, otherwise 0.
        data.coverImageSize = (metadata.coverImagePath != null && !metadata.coverImagePath.isEmpty()) ? 1 : 0;
        return data;
    }

    public static BoardSaveGameData[] fromSaveGameMetadataList(List<SaveGameMetadata> metadataList, String appId) {
        if (metadataList == null || metadataList.isEmpty()) {
            return new BoardSaveGameData[0];
        }

        try {
            BoardSaveGameData[] dataArray = new BoardSaveGameData[metadataList.size()];
            for (int i = 0; i < metadataList.size(); i++) {
                SaveGameMetadata metadata = metadataList.get(i);
                BoardSaveGameData data = fromSaveGameMetadata(metadata);

                // A save with no associated profile ids keeps playerIds all zeros.
                if (metadata.associatedProfileIds != null && metadata.associatedProfileIds.length > 0) {
                    String[] playerIdsArray = new String[metadata.associatedProfileIds.length];
                    for (int j = 0; j < metadata.associatedProfileIds.length; j++) {
                        String profileId = metadata.associatedProfileIds[j];
                        // An id in UUID form is hashed together with appId; any other id is copied
                        // unchanged.
                        if (isDeviceProfileId(profileId)) {
                            playerIdsArray[j] = hashProfileIdWithAppId(profileId, appId);
                        } else {
                            playerIdsArray[j] = profileId;
                        }
                    }
                    String playerIdsCommaSeparated = String.join(",", playerIdsArray);
                    // Joined ids longer than 1023 bytes are cut to fit the 1024-byte buffer.
                    copyStringToByteArray(playerIdsCommaSeparated, data.playerIds);
                }

                dataArray[i] = data;
            }
            return dataArray;
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryError("Failed to process save game metadata: " + metadataList.size() + " saves. " +
                    "Your app may need android:largeHeap=\"true\" in AndroidManifest.xml. " +
                    "Original error: " + e.getMessage());
        }
    }

    public static boolean isDeviceProfileId(String id) {
        return id != null && UUID_PATTERN.matcher(id).matches();
    }

    /**
     * Computes SHA-256 over profileId, "|" and appId in UTF-8. Each of the 32 digest bytes becomes
     * two lowercase hex digits, with padding so that byte 0x0a gives "0a", and only the first 32
     * of the 64 digits are kept. NoSuchAlgorithmException is rethrown as an unchecked
     * RuntimeException.
     */
    public static String hashProfileIdWithAppId(String profileId, String appId) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            String combined = profileId + "|" + appId;
            byte[] hash = digest.digest(combined.getBytes(StandardCharsets.UTF_8));

            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }

            return hexString.toString().substring(0, 32);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("SHA-256 not available", e);
        }
    }

    /**
     * Converts each entry with fromSaveGameMetadata only, so playerIds stays all zeros and a null
     * entry gives null; a null array gives an empty one.
     */
    public static BoardSaveGameData[] fromSaveGameMetadataArray(SaveGameMetadata[] metadataArray) {
        if (metadataArray == null) {
            return new BoardSaveGameData[0];
        }
        
        BoardSaveGameData[] dataArray = new BoardSaveGameData[metadataArray.length];
        for (int i = 0; i < metadataArray.length; i++) {
            dataArray[i] = fromSaveGameMetadata(metadataArray[i]);
        }
        return dataArray;
    }

    @Override
    public String toString() {
        // trim drops the zero padding; playerIds and both checksums are left out of the text.
        return "BoardSaveGameData{" +
                "saveId='" + new String(saveId, StandardCharsets.UTF_8).trim() + '\'' +
                ", description='" + new String(description, StandardCharsets.UTF_8).trim() + '\'' +
                ", gameVersion='" + new String(gameVersion, StandardCharsets.UTF_8).trim() + '\'' +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                ", playedTime=" + playedTime +
                ", coverImageSize=" + coverImageSize +
                '}';
    }
}
