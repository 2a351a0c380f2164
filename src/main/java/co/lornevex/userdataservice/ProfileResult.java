/*
 * A parcelable pair of a BaseResult and one Profile, written and read back in the same order
 * through Parcel.
 */
package co.lornevex.userdataservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result containing a single profile
 */
public class ProfileResult implements Parcelable {
    public BaseResult base;
    public Profile profile;

    /**
     * A fresh result always has a base, while profile stays null until set; writeParcelable and
     * readParcelable carry that null across.
     */
    public ProfileResult() {
        base = new BaseResult();
    }

    protected ProfileResult(Parcel in) {
        // Reads must follow writeToParcel's order, base then profile, or each field would be built
        // from the other's bytes.
        base = in.readParcelable(BaseResult.class.getClassLoader());
        profile = in.readParcelable(Profile.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(base, flags);
        dest.writeParcelable(profile, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProfileResult> CREATOR = new Creator<ProfileResult>() {
        @Override
        public ProfileResult createFromParcel(Parcel in) {
            return new ProfileResult(in);
        }

        @Override
        public ProfileResult[] newArray(int size) {
            return new ProfileResult[size];
        }
    };
}
