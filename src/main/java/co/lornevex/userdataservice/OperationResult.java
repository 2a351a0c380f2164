/*
 * Wraps a BaseResult together with an operation ID and carries both across Binder as a Parcelable.
 * The Parcel holds the base first and the ID second, and the Parcel constructor reads them back in
 * that order.
 */
package co.lornevex.userdataservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of an operation
 */
public class OperationResult implements Parcelable {
    public BaseResult base;
    public String operationId; // ID of the operation
    
    /**
     * A new result gets an empty BaseResult and a null operationId.
     */
    public OperationResult() {
        base = new BaseResult();
    }
    
    protected OperationResult(Parcel in) {
        base = in.readParcelable(BaseResult.class.getClassLoader());
        operationId = in.readString();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable also records the class name, which is why the reading side passes
        // BaseResult's class loader.
        dest.writeParcelable(base, flags);
        dest.writeString(operationId);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public static final Creator<OperationResult> CREATOR = new Creator<OperationResult>() {
        @Override
        public OperationResult createFromParcel(Parcel in) {
            return new OperationResult(in);
        }
        
        @Override
        public OperationResult[] newArray(int size) {
            return new OperationResult[size];
        }
    };
}
