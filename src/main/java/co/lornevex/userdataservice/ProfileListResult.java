/*
 * Returns a BaseResult together with a list of Profile objects across Binder. The base goes into
 * the Parcel first, then the profiles as a typed list, and the Parcel constructor reads them back
 * in the same order.
 */
package co.lornevex.userdataservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Result containing a list of profiles
 */
public class ProfileListResult implements Parcelable {
    public BaseResult base;
    public List<Profile> profiles;
    
    public ProfileListResult() {
        base = new BaseResult();
        // Starts with an empty list rather than null, so callers can add profiles directly.
        profiles = new ArrayList<>();
    }
    
    protected ProfileListResult(Parcel in) {
        base = in.readParcelable(BaseResult.class.getClassLoader());
        profiles = in.createTypedArrayList(Profile.CREATOR);
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(base, flags);
        // writeTypedList writes each Profile without its class name, so the reader must name
        // Profile.CREATOR, as the Parcel constructor does.
        dest.writeTypedList(profiles);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public static final Creator<ProfileListResult> CREATOR = new Creator<ProfileListResult>() {
        @Override
        public ProfileListResult createFromParcel(Parcel in) {
            return new ProfileListResult(in);
        }
        
        @Override
        public ProfileListResult[] newArray(int size) {
            return new ProfileListResult[size];
        }
    };
}
