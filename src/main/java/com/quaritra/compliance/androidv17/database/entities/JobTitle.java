/*
 * Maps a JobTitle row and makes it Parcelable so it can be passed between Android components;
 * toString returns the name.
 */
package com.quaritra.compliance.androidv17.database.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = JobTitle.TABLE_NAME)
public class JobTitle implements Parcelable {
    public static final String TABLE_NAME = "JobTitle";

    @DatabaseField(columnName = "JobTitleID", canBeNull = false, dataType = DataType.STRING, id = true)
    public String jobTitleId;
    @DatabaseField(columnName = "Name", canBeNull = false, dataType = DataType.STRING)
    public String name;
    /**
     * Company id of the title; as a primitive long, an unset value is 0.
     */
    @DatabaseField(columnName = "CompanyID", canBeNull = false, dataType = DataType.LONG)
    public long companyID;

    public JobTitle() { }

    /**
     * Reads the name, the id and then the company id, the same order writeToParcel writes them;
     * changing one method without the other would assign values to the wrong fields.
     */
    protected JobTitle(Parcel in) {
        name = in.readString();
        jobTitleId = in.readString();
        companyID = in.readLong();
    }

    /**
     * Android looks up this static field by the name CREATOR when it unparcels a JobTitle.
     */
    public static final Creator<JobTitle> CREATOR = new Creator<JobTitle>() {
        @Override
        public JobTitle createFromParcel(Parcel in) {
            return new JobTitle(in);
        }

        @Override
        public JobTitle[] newArray(int size) {
            return new JobTitle[size];
        }
    };

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(jobTitleId);
        dest.writeLong(companyID);
    }
}
