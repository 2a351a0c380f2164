/*
 * Holds one user account record and flattens it to and from an Android Parcel. The record is an
 * id, an email, a date of birth split into day, month and year ints, and two long timestamps.
 * writeToParcel writes the seven fields in a fixed order. The Parcel constructor, reached through
 * CREATOR, reads them back in that same order.
 */
package co.lornevex.userdataservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * User account entity.
 */
public class UserAccount implements Parcelable {
    public String id;
    public String email;
    /**
     * The constructor stores these three values as given with no range check, so a pair such as
     * day 31 and month 2 is kept unchanged.
     */
    public int dobDay;
    public int dobMonth;
    public int dobYear;
    public long createdAt;
    public long updatedAt;

    public UserAccount(String id, String email, int dobDay, int dobMonth,
                       int dobYear, long createdAt, long updatedAt) {
        this.id = id;
        this.email = email;
        this.dobDay = dobDay;
        this.dobMonth = dobMonth;
        this.dobYear = dobYear;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    /**
     * Order must match writeToParcel exactly: two strings, then three ints, then two longs. If one
     * read is moved, every later field is filled from the wrong bytes.
     */
    protected UserAccount(Parcel in) {
        id = in.readString();
        email = in.readString();
        dobDay = in.readInt();
        dobMonth = in.readInt();
        dobYear = in.readInt();
        createdAt = in.readLong();
        updatedAt = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null id or email is written as a null string and read back as null.
        dest.writeString(id);
        dest.writeString(email);
        dest.writeInt(dobDay);
        dest.writeInt(dobMonth);
        dest.writeInt(dobYear);
        dest.writeLong(createdAt);
        dest.writeLong(updatedAt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // String concatenation prints a null id or email as the text null inside the quotes.
        return "UserAccount{" +
                "id='" + id + '\'' +
                ", email='" + email + '\'' +
                ", dobDay=" + dobDay +
                ", dobMonth=" + dobMonth +
                ", dobYear=" + dobYear +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                '}';
    }

    public static final Creator<UserAccount> CREATOR = new Creator<UserAccount>() {
        @Override
        public UserAccount createFromParcel(Parcel in) {
            return new UserAccount(in);
        }

        @Override
        public UserAccount[] newArray(int size) {
            return new UserAccount[size];
        }
    };
}
