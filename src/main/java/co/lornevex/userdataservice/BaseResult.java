/*
 * Carries a call's success flag and error details across a Binder boundary as a Parcelable. The
 * parcel constructor and writeToParcel must read and write the same four fields in the same order.
 * CREATOR is how Binder code rebuilds instances on the receiving side.
 */
package co.lornevex.userdataservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome shared by every result of the user data service: whether the call succeeded and, when
 * it did not, the service's error code, message and JSON error data.
 */
public class BaseResult implements Parcelable {
    public boolean success;
    public int errorCode;
    public String errorMessage;
    public String errorData;

    public BaseResult() {
    }

    protected BaseResult(Parcel in) {
        // The boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        success = in.readByte() != 0;
        errorCode = in.readInt();
        errorMessage = in.readString();
        errorData = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeInt(errorCode);
        dest.writeString(errorMessage);
        dest.writeString(errorData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BaseResult> CREATOR = new Creator<BaseResult>() {
        @Override
        public BaseResult createFromParcel(Parcel in) {
            return new BaseResult(in);
        }

        @Override
        public BaseResult[] newArray(int size) {
            return new BaseResult[size];
        }
    };
}
