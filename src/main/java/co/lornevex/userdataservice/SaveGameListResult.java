/*
 * Returns a BaseResult together with a list of SaveGameMetadata entries across Binder. The base
 * goes into the Parcel first, then the entries as a typed list, and the Parcel constructor reads
 * them back in the same order.
 */
package co.lornevex.userdataservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Result containing a list of save game metadata
 */
public class SaveGameListResult implements Parcelable {
    public BaseResult base;
    public List<SaveGameMetadata> saveGames;
    
    public SaveGameListResult() {
        base = new BaseResult();
        // Starts with an empty list rather than null, so callers can append entries directly.
        saveGames = new ArrayList<>();
    }
    
    protected SaveGameListResult(Parcel in) {
        base = in.readParcelable(BaseResult.class.getClassLoader());
        saveGames = in.createTypedArrayList(SaveGameMetadata.CREATOR);
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(base, flags);
        // Elements are written without their class name, so the reader must supply
        // SaveGameMetadata.CREATOR, as the Parcel constructor does.
        dest.writeTypedList(saveGames);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public static final Creator<SaveGameListResult> CREATOR = new Creator<SaveGameListResult>() {
        @Override
        public SaveGameListResult createFromParcel(Parcel in) {
            return new SaveGameListResult(in);
        }
        
        @Override
        public SaveGameListResult[] newArray(int size) {
            return new SaveGameListResult[size];
        }
    };
}
