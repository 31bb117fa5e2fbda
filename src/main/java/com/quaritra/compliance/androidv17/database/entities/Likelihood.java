/*
 * Describes one likelihood level, with a string id, a name, an integer code and a modification
 * time. It is stored through ORMLite and passed between Android components as a Parcelable.
 * writeToParcel and the private Parcel constructor must handle the fields in the same order (name,
 * id, code, then date), or values land in the wrong fields.
 */
package com.quaritra.compliance.androidv17.database.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "Likelihood")
public class Likelihood implements Parcelable {

    public final static String COL_ID = "LikelihoodID";
    public final static String COL_CODE = "Code";

    @DatabaseField(
            id = true,
            columnName = COL_ID,
            canBeNull = false,
            dataType = DataType.STRING)
    public String likelihoodId;

    @DatabaseField(
            columnName = "Name",
            canBeNull = false,
            dataType = DataType.STRING)
    public String name;

    @DatabaseField(
            columnName = COL_CODE,
            canBeNull = false,
            dataType = DataType.INTEGER)
    public int code;

    @DatabaseField(
            columnName = "ModifiedDateTime",
            canBeNull = false,
            dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    /**
     * ORMLite builds rows through this no-argument constructor, because the other constructor is
     * private and needs a Parcel.
     */
    public Likelihood() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(likelihoodId);
        dest.writeInt(code);
        // The Date goes through Java serialization, and the cast to Date in the Parcel constructor
        // relies on this value being a Date.
        dest.writeSerializable(modifiedDateTime);
    }

    private Likelihood(Parcel in) {
        name = in.readString();
        likelihoodId = in.readString();
        code = in.readInt();
        modifiedDateTime = (Date) in.readSerializable();
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances from a
     * Parcel.
     */
    public static final Parcelable.Creator<Likelihood> CREATOR = new Parcelable.Creator<Likelihood>() {
        public Likelihood createFromParcel(Parcel in) {
            return new Likelihood(in);
        }

        public Likelihood[] newArray(int size) {
            return new Likelihood[size];
        }
    };
}
