/*
 * Pairs a BaseResult with a StorageInfo for transfer across Binder. It writes the base first and
 * the storage info second, and reads them back in the same order.
 */
package co.lornevex.userdataservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result containing storage information
 */
public class StorageInfoResult implements Parcelable {
    public BaseResult base;
    public StorageInfo storageInfo;
    
    public StorageInfoResult() {
        // storageInfo starts as null; writeParcelable accepts null and readParcelable returns null
        // for it, so an unfilled result still round-trips.
        base = new BaseResult();
    }
    
    protected StorageInfoResult(Parcel in) {
        base = in.readParcelable(BaseResult.class.getClassLoader());
        storageInfo = in.readParcelable(StorageInfo.class.getClassLoader());
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(base, flags);
        // Written with its class name, so the reader passes StorageInfo's class loader to find the
        // class.
        dest.writeParcelable(storageInfo, flags);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public static final Creator<StorageInfoResult> CREATOR = new Creator<StorageInfoResult>() {
        @Override
        public StorageInfoResult createFromParcel(Parcel in) {
            return new StorageInfoResult(in);
        }
        
        @Override
        public StorageInfoResult[] newArray(int size) {
            return new StorageInfoResult[size];
        }
    };
}
