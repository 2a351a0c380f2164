/*
 * Pairs a BaseResult with the UserAccount it describes so both cross a Parcel together. The
 * default constructor fills base but leaves account null. writeParcelable records that null and
 * readParcelable returns null for it, so receivers must check account before using it.
 */
package co.lornevex.userdataservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result with UserAccount data.
 */
public class UserAccountResult implements Parcelable {
    public BaseResult base;
    public UserAccount account;

    public UserAccountResult() {
        this.base = new BaseResult();
    }

    /**
     * Reads base, then account, the same order writeToParcel uses.
     */
    protected UserAccountResult(Parcel in) {
        base = in.readParcelable(BaseResult.class.getClassLoader());
        account = in.readParcelable(UserAccount.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(base, flags);
        dest.writeParcelable(account, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserAccountResult> CREATOR = new Creator<UserAccountResult>() {
        @Override
        public UserAccountResult createFromParcel(Parcel in) {
            return new UserAccountResult(in);
        }

        @Override
        public UserAccountResult[] newArray(int size) {
            return new UserAccountResult[size];
        }
    };
}
