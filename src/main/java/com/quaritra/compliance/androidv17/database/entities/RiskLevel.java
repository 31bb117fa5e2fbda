/*
 * Maps a named risk level, with a high and a low numeric bound and two integer colours, to an
 * ORMLite row. It implements Parcelable, so instances can travel through Android Parcels, for
 * example in Intents or Bundles. writeToParcel and the private Parcel constructor must handle the
 * fields in the same order and with the same types, or every value after the first mismatch is
 * read wrongly.
 */
package com.quaritra.compliance.androidv17.database.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "RiskLevel")
public class RiskLevel implements Parcelable {

    /**
     * Column-name constants for the two bounds, so queries can reference them without repeating
     * the literals.
     */
    public static final String COL_HIGH_VALUE = "HighValue";
    public static final String COL_LOW_VALUE = "LowValue";

    @DatabaseField(columnName = "RiskLevelName", canBeNull = false, dataType = DataType.STRING)
    public String riskLevelName;

    /**
     * A string primary key with no generator, so it must be set before a save.
     */
    @DatabaseField(
                   columnName = "RiskLevelID",
                   canBeNull = false,
                   id = true,
                   dataType = DataType.STRING)
    public String riskLevelId;

    @DatabaseField(columnName = "HighValue", canBeNull = false, dataType = DataType.LONG)
    public long highValue;

    @DatabaseField(columnName = "LowValue", canBeNull = false, dataType = DataType.LONG)
    public long lowValue;

    @DatabaseField(columnName = "RiskLevelColor", canBeNull = false, dataType = DataType.INTEGER)
    public int riskLevelColor;

    @DatabaseField(columnName = "RiskLevelTextColor", canBeNull = false, dataType = DataType.INTEGER)
    public int riskLevelTextColor;

    @DatabaseField(
                   columnName = "ModifiedDateTime",
                   canBeNull = false,
                   dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    public RiskLevel() {}

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(riskLevelName);
        dest.writeString(riskLevelId);
        dest.writeLong(highValue);
        dest.writeLong(lowValue);
        dest.writeInt(riskLevelColor);
        dest.writeInt(riskLevelTextColor);
        // The Date goes through writeSerializable, which also accepts null; readSerializable then
        // returns null.
        dest.writeSerializable(modifiedDateTime);
    }

    /**
     * Android looks up a static field named CREATOR to rebuild Parcelable objects, so this name
     * cannot change.
     */
    public static final Parcelable.Creator<RiskLevel> CREATOR =
        new Parcelable.Creator<RiskLevel>() {
            public RiskLevel createFromParcel(Parcel in) {
                return new RiskLevel(in);
            }

            public RiskLevel[] newArray(int size) {
                // Returns an array of nulls of the requested size, as Parcelable.Creator requires.
                return new RiskLevel[size];
            }
        };

    /**
     * Reads in the same order writeToParcel writes: name, id, high, low, colour, text colour, date.
     */
    private RiskLevel(Parcel in) {
        riskLevelName = in.readString();
        riskLevelId = in.readString();
        highValue = in.readLong();
        lowValue = in.readLong();
        riskLevelColor = in.readInt();
        riskLevelTextColor = in.readInt();
        // The cast matches the Date written by writeSerializable; a different object at this
        // position throws ClassCastException.
        modifiedDateTime = (Date) in.readSerializable();
    }
}
