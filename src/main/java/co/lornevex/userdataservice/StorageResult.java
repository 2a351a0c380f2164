/*
 * Carries the outcome of a storage operation, a nested BaseResult plus a byte count, so it can be
 * passed through an Android Parcel. CREATOR sends unmarshalling to the Parcel constructor, which
 * must read the fields in the order writeToParcel writes them: base, then bytesUsed.
 */
package co.lornevex.userdataservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result for storage operations.
 */
public class StorageResult implements Parcelable {
    public BaseResult base;

    public long bytesUsed;

    public StorageResult() {
        this.base = new BaseResult();
        this.bytesUsed = 0;
    }

    /**
     * Reads base before bytesUsed to mirror writeToParcel; reversing either side would treat the
     * long as parcelable data and corrupt both fields.
     */
    protected StorageResult(Parcel in) {
        base = in.readParcelable(BaseResult.class.getClassLoader());
        bytesUsed = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(base, flags);
        dest.writeLong(bytesUsed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StorageResult> CREATOR = new Creator<StorageResult>() {
        @Override
        public StorageResult createFromParcel(Parcel in) {
            return new StorageResult(in);
        }

        @Override
        public StorageResult[] newArray(int size) {
            return new StorageResult[size];
        }
    };
}
