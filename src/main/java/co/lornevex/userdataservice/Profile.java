/*
 * Holds one user profile, including PIN and purchase settings, play-time limits and play-time
 * windows, and moves it across Binder as a Parcelable. writeToParcel writes the sixteen fields in
 * a fixed order and the Parcel constructor reads them in exactly that order, so the two must
 * change together. Booleans travel as single bytes, and toString prints every field for logging.
 */
package co.lornevex.userdataservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents a user profile
 */
public class Profile implements Parcelable {
    public String id;                   // Profile UID
    public String name;                 // Profile name
    public int avatar;                  // Avatar ID
    public boolean isAdmin;             // Admin access
    public boolean isOwner;             // Owner profile
    public boolean isPinProtected;      // PIN protected
    public boolean allowPurchases;      // Allow purchases
    
    // Play time limits
    public boolean playTimeLimitsEnabled;       // Whether play time limits are enabled
    public int playTimeLimitMinutes;           // Limit in minutes
    public String playTimeLimitPeriod;         // Period the limit applies to
    public int playTimeUsedMinutes;            // Minutes used in current period
    public long playTimePeriodStart;           // Start of the current period
    
    // Play time windows
    public boolean playTimeWindowsEnabled;      // Whether time windows are enabled
    public String playTimeWindowDays;           // Days the windows apply to
    public int playTimeWindowStart;             // Window start
    public int playTimeWindowEnd;               // Window end
    
    /**
     * Sets every field from its argument without checks, so nulls and out-of-range values are kept
     * as given.
     */
    public Profile(String id, String name, int avatar, boolean isAdmin, boolean isOwner, 
                  boolean isPinProtected, boolean allowPurchases,
                  boolean playTimeLimitsEnabled, int playTimeLimitMinutes, String playTimeLimitPeriod,
                  int playTimeUsedMinutes, long playTimePeriodStart,
                  boolean playTimeWindowsEnabled, String playTimeWindowDays, 
                  int playTimeWindowStart, int playTimeWindowEnd) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.isAdmin = isAdmin;
        this.isOwner = isOwner;
        this.isPinProtected = isPinProtected;
        this.allowPurchases = allowPurchases;
        this.playTimeLimitsEnabled = playTimeLimitsEnabled;
        this.playTimeLimitMinutes = playTimeLimitMinutes;
        this.playTimeLimitPeriod = playTimeLimitPeriod;
        this.playTimeUsedMinutes = playTimeUsedMinutes;
        this.playTimePeriodStart = playTimePeriodStart;
        this.playTimeWindowsEnabled = playTimeWindowsEnabled;
        this.playTimeWindowDays = playTimeWindowDays;
        this.playTimeWindowStart = playTimeWindowStart;
        this.playTimeWindowEnd = playTimeWindowEnd;
    }
    
    protected Profile(Parcel in) {
        id = in.readString();
        name = in.readString();
        avatar = in.readInt();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        isAdmin = in.readByte() != 0;
        isOwner = in.readByte() != 0;
        isPinProtected = in.readByte() != 0;
        allowPurchases = in.readByte() != 0;
        playTimeLimitsEnabled = in.readByte() != 0;
        playTimeLimitMinutes = in.readInt();
        playTimeLimitPeriod = in.readString();
        playTimeUsedMinutes = in.readInt();
        // The period start is a long read with readLong to match writeLong; reading it with a
        // narrower method would shift every later field.
        playTimePeriodStart = in.readLong();
        playTimeWindowsEnabled = in.readByte() != 0;
        playTimeWindowDays = in.readString();
        playTimeWindowStart = in.readInt();
        playTimeWindowEnd = in.readInt();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(avatar);
        // Booleans are encoded as 1 for true and 0 for false; for example, isAdmin true writes
        // byte 1.
        dest.writeByte((byte) (isAdmin ? 1 : 0));
        dest.writeByte((byte) (isOwner ? 1 : 0));
        dest.writeByte((byte) (isPinProtected ? 1 : 0));
        dest.writeByte((byte) (allowPurchases ? 1 : 0));
        dest.writeByte((byte) (playTimeLimitsEnabled ? 1 : 0));
        dest.writeInt(playTimeLimitMinutes);
        // Strings may be null, because writeString and readString carry null through.
        dest.writeString(playTimeLimitPeriod);
        dest.writeInt(playTimeUsedMinutes);
        dest.writeLong(playTimePeriodStart);
        dest.writeByte((byte) (playTimeWindowsEnabled ? 1 : 0));
        dest.writeString(playTimeWindowDays);
        dest.writeInt(playTimeWindowStart);
        dest.writeInt(playTimeWindowEnd);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public String toString() {
        return "Profile{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", avatar=" + avatar +
                ", isAdmin=" + isAdmin +
                ", isOwner=" + isOwner +
                ", isPinProtected=" + isPinProtected +
                ", allowPurchases=" + allowPurchases +
                ", playTimeLimitsEnabled=" + playTimeLimitsEnabled +
                ", playTimeLimitMinutes=" + playTimeLimitMinutes +
                ", playTimeLimitPeriod='" + playTimeLimitPeriod + '\'' +
                ", playTimeUsedMinutes=" + playTimeUsedMinutes +
                ", playTimePeriodStart=" + playTimePeriodStart +
                ", playTimeWindowsEnabled=" + playTimeWindowsEnabled +
                ", playTimeWindowDays='" + playTimeWindowDays + '\'' +
                ", playTimeWindowStart=" + playTimeWindowStart +
                ", playTimeWindowEnd=" + playTimeWindowEnd +
                '}';
    }
    
    /**
     * Used by Parcel and by list readers such as createTypedArrayList to rebuild a Profile;
     * newArray returns an array of nulls of the requested size.
     */
    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }
        
        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };
}
