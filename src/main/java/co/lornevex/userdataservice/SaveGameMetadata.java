/*
 * Describes one save game, covering its identity, owning app, linked profiles, sessions and
 * players, timestamps and sizes, file locations, cloud-sync state and checksums, and carries it
 * across Binder as a Parcelable. writeToParcel and the Parcel constructor walk the fields in the
 * same order, so any new field must be added to both at the same position. The nullable
 * lastCloudSync is the only field written with a presence byte; strings and arrays rely on
 * Parcel's own encoding. toString prints every field, including array contents, for logging.
 */
package co.lornevex.userdataservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Metadata for a save game that can be passed via AIDL
 */
public class SaveGameMetadata implements Parcelable {
    public String id;                 // Unique identifier
    public String description;        // Description
    public String appId;              // Application identifier
    public String[] associatedProfileIds; // Associated profile IDs
    public int[] associatedSessionIds; // Associated session IDs
    public String[] playerNames;       // Player names
    public int[] playerAvatarIds;      // Player avatar IDs
    public long createdAt;            // Creation timestamp
    public long updatedAt;            // Last update timestamp
    public long playedTime;           // Total time played
    public long fileSize;             // Size of the save file
    public int storageLocation;       // Storage location
    public String blobPath;           // Path to the save blob
    public String gameVersion;        // Game version when saved
    public String coverImagePath;     // Path to cover image
    
    // Cloud synchronization fields
    public String cloudSaveId;        // Cloud save ID
    public String cloudSyncStatus;    // Cloud sync status
    /**
     * A boxed Long so that it can be absent (null); the other timestamps are primitive longs and
     * always hold a number.
     */
    public Long lastCloudSync;        // Timestamp of last sync
    public int conflictVersion;       // Version number for conflict resolution

    // File checksums
    public String blobChecksum;       // Checksum for save blob
    public String coverImageChecksum; // Checksum for cover image
    
    // Default constructor
    public SaveGameMetadata() {
    }
    
    // Full constructor
    public SaveGameMetadata(String id, String description, String appId, 
                           String[] associatedProfileIds, int[] associatedSessionIds,
                           String[] playerNames, int[] playerAvatarIds,
                           long createdAt, long updatedAt, long playedTime, 
                           long fileSize, int storageLocation, String blobPath, 
                           String gameVersion, String coverImagePath,
                           String cloudSaveId, String cloudSyncStatus, 
                           Long lastCloudSync, int conflictVersion,
                           String blobChecksum, String coverImageChecksum) {
        // Stores the caller's arrays as the same references without copying, so later changes the
        // caller makes to those arrays show in this object.
        this.id = id;
        this.description = description;
        this.appId = appId;
        this.associatedProfileIds = associatedProfileIds;
        this.associatedSessionIds = associatedSessionIds;
        this.playerNames = playerNames;
        this.playerAvatarIds = playerAvatarIds;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.playedTime = playedTime;
        this.fileSize = fileSize;
        this.storageLocation = storageLocation;
        this.blobPath = blobPath;
        this.gameVersion = gameVersion;
        this.coverImagePath = coverImagePath;
        this.cloudSaveId = cloudSaveId;
        this.cloudSyncStatus = cloudSyncStatus;
        this.lastCloudSync = lastCloudSync;
        this.conflictVersion = conflictVersion;
        this.blobChecksum = blobChecksum;
        this.coverImageChecksum = coverImageChecksum;
    }
    
    protected SaveGameMetadata(Parcel in) {
        id = in.readString();
        description = in.readString();
        appId = in.readString();
        // Arrays come back with the length that was written, so this array has as many entries as
        // the sender's.
        associatedProfileIds = in.createStringArray();
        associatedSessionIds = in.createIntArray();
        playerNames = in.createStringArray();
        playerAvatarIds = in.createIntArray();
        createdAt = in.readLong();
        updatedAt = in.readLong();
        playedTime = in.readLong();
        fileSize = in.readLong();
        storageLocation = in.readInt();
        blobPath = in.readString();
        gameVersion = in.readString();
        coverImagePath = in.readString();
        cloudSaveId = in.readString();
        cloudSyncStatus = in.readString();
        // Presence byte: 0 means no value follows and the field stays null; any other value is
        // followed by the long. For example, null writes only byte 0, while 1234 writes byte 1
        // followed by 1234.
        if (in.readByte() == 0) {
            lastCloudSync = null;
        } else {
            lastCloudSync = in.readLong();
        }
        // Read after the optional long, so if the presence handling disagrees with writeToParcel,
        // this and every later field is misread.
        conflictVersion = in.readInt();
        blobChecksum = in.readString();
        coverImageChecksum = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(description);
        dest.writeString(appId);
        // writeStringArray and writeIntArray write the length before the elements, and the create
        // readers on the other side rely on it.
        dest.writeStringArray(associatedProfileIds);
        dest.writeIntArray(associatedSessionIds);
        dest.writeStringArray(playerNames);
        dest.writeIntArray(playerAvatarIds);
        dest.writeLong(createdAt);
        dest.writeLong(updatedAt);
        dest.writeLong(playedTime);
        dest.writeLong(fileSize);
        dest.writeInt(storageLocation);
        dest.writeString(blobPath);
        dest.writeString(gameVersion);
        dest.writeString(coverImagePath);
        dest.writeString(cloudSaveId);
        dest.writeString(cloudSyncStatus);
        // Writing the long only when present keeps the Parcel in step with the reader's presence
        // check; passing a null Long to writeLong would throw NullPointerException on unboxing.
        if (lastCloudSync == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(lastCloudSync);
        }
        dest.writeInt(conflictVersion);
        dest.writeString(blobChecksum);
        dest.writeString(coverImageChecksum);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public String toString() {
        // Arrays.toString prints array contents, or "null" for a null array, instead of the
        // array's identity.
        return "SaveGameMetadata{" +
                "id='" + id + '\'' +
                ", description='" + description + '\'' +
                ", appId='" + appId + '\'' +
                ", associatedProfileIds=" + Arrays.toString(associatedProfileIds) +
                ", associatedSessionIds=" + Arrays.toString(associatedSessionIds) +
                ", playerNames=" + Arrays.toString(playerNames) +
                ", playerAvatarIds=" + Arrays.toString(playerAvatarIds) +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                ", playedTime=" + playedTime +
                ", fileSize=" + fileSize +
                ", storageLocation=" + storageLocation +
                ", blobPath='" + blobPath + '\'' +
                ", gameVersion='" + gameVersion + '\'' +
                ", coverImagePath='" + coverImagePath + '\'' +
                ", cloudSaveId='" + cloudSaveId + '\'' +
                ", cloudSyncStatus='" + cloudSyncStatus + '\'' +
                ", lastCloudSync=" + lastCloudSync +
                ", conflictVersion=" + conflictVersion +
                ", blobChecksum='" + blobChecksum + '\'' +
                ", coverImageChecksum='" + coverImageChecksum + '\'' +
                '}';
    }
    
    /**
     * Rebuilds entries for Parcel and for typed-list readers such as the one in
     * SaveGameListResult; newArray returns an array of nulls of the requested size.
     */
    public static final Creator<SaveGameMetadata> CREATOR = new Creator<SaveGameMetadata>() {
        @Override
        public SaveGameMetadata createFromParcel(Parcel in) {
            return new SaveGameMetadata(in);
        }

        @Override
        public SaveGameMetadata[] newArray(int size) {
            return new SaveGameMetadata[size];
        }
    };
}
