/*
 * Maps a named action status filter with an optional special filter ID, and makes it Parcelable so
 * it can be passed between Android components in an Intent or Bundle. writeToParcel and the
 * private Parcel constructor handle the same three strings in the same order. Changing the order
 * in one without the other would put values into the wrong fields when they are read back.
 */
package com.quaritra.compliance.androidv17.database.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ActionStatusFilter.TABLE_NAME)
public class ActionStatusFilter implements Parcelable {

    /**
     * ORMLite needs this no-argument constructor to build objects from rows. Declaring the private
     * Parcel constructor removes the implicit default one, so this constructor has to stay.
     */
    public ActionStatusFilter(){}

    public static final String TABLE_NAME = "ActionStatusFilter";

    @DatabaseField(
            canBeNull = false,
            dataType = DataType.STRING,
            columnName = "ActionStatusFilterID",
            id = true)
    public String actionStatusFilterId;

    @DatabaseField(canBeNull = false, dataType = DataType.STRING, columnName = "Name")
    public String name;

    @DatabaseField(
            canBeNull = true,
            dataType = DataType.STRING,
            columnName = "SpecialFilterID")
    public String specialFilterId;

    private ActionStatusFilter(Parcel in) {
        actionStatusFilterId = in.readString();
        name = in.readString();
        specialFilterId = in.readString();
    }

    /**
     * Android finds this static CREATOR field by name when unparcelling. newArray only allocates
     * an empty array of the requested size.
     */
    public static final Creator<ActionStatusFilter> CREATOR = new Creator<ActionStatusFilter>() {
        @Override
        public ActionStatusFilter createFromParcel(Parcel in) {
            return new ActionStatusFilter(in);
        }

        @Override
        public ActionStatusFilter[] newArray(int size) {
            return new ActionStatusFilter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(actionStatusFilterId);
        dest.writeString(name);
        dest.writeString(specialFilterId);
    }
}
