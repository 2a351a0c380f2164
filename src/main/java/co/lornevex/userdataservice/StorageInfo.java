/*
 * Holds available and total space for internal and external storage as four longs and carries them
 * across Binder as a Parcelable. They are written in the order internalAvailable,
 * externalAvailable, internalTotal, externalTotal, and the Parcel constructor reads them back in
 * that order. Units are whatever the producer supplies, because nothing here converts or checks
 * them.
 */
package co.lornevex.userdataservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Storage information that can be passed via AIDL
 */
public class StorageInfo implements Parcelable {
    /**
     * With the default constructor all four fields stay 0.
     */
    public long internalAvailable;
    public long externalAvailable;
    public long internalTotal;
    public long externalTotal;
    
    // Default constructor
    public StorageInfo() {
    }
    
    // Constructor
    public StorageInfo(long internalAvailable, long externalAvailable, 
                      long internalTotal, long externalTotal) {
        // No check that available space is at most the total; values are kept as passed.
        this.internalAvailable = internalAvailable;
        this.externalAvailable = externalAvailable;
        this.internalTotal = internalTotal;
        this.externalTotal = externalTotal;
    }
    
    protected StorageInfo(Parcel in) {
        // Read order must mirror writeToParcel; since all four are longs, a mismatch would not
        // fail but would silently swap values.
        internalAvailable = in.readLong();
        externalAvailable = in.readLong();
        internalTotal = in.readLong();
        externalTotal = in.readLong();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(internalAvailable);
        dest.writeLong(externalAvailable);
        dest.writeLong(internalTotal);
        dest.writeLong(externalTotal);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public String toString() {
        // Prints the raw numbers as stored, with no unit conversion.
        return "StorageInfo{" +
                "internalAvailable=" + internalAvailable +
                ", externalAvailable=" + externalAvailable +
                ", internalTotal=" + internalTotal +
                ", externalTotal=" + externalTotal +
                '}';
    }
    
    public static final Creator<StorageInfo> CREATOR = new Creator<StorageInfo>() {
        @Override
        public StorageInfo createFromParcel(Parcel in) {
            return new StorageInfo(in);
        }
        
        @Override
        public StorageInfo[] newArray(int size) {
            return new StorageInfo[size];
        }
    };
}
