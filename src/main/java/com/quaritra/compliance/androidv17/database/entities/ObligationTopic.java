/*
 * Maps one ObligationTopic table row through ORMLite and one JSON object through Gson. Both use
 * the same column-name constants. It also lets Android pass a topic between components as a
 * Parcelable. The parcel constructor and writeToParcel handle the same three strings in the same
 * order: ID, parent ID, then name.
 */
package com.quaritra.compliance.androidv17.database.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ObligationTopic.TABLE_NAME)
public class ObligationTopic extends EntityWithIndexes implements Parcelable {
    public static final String TABLE_NAME = "ObligationTopic";
    /**
     * Each constant names both the database column and the JSON key, so renaming one changes the
     * schema and the expected payload together.
     */
    private static final String COL_OBLIGATION_TOPIC_ID = "ObligationTopicID";
    private static final String COL_PARENT_TOPIC_ID = "ParentTopicID";
    private static final String COL_NAME = "Name";

    /**
     * This primary key comes with the data and is not generated, so ORMLite finds and updates rows
     * by this string.
     */
    @SerializedName(COL_OBLIGATION_TOPIC_ID)
    @DatabaseField(id = true, columnName = COL_OBLIGATION_TOPIC_ID, dataType = DataType.STRING, canBeNull = false)
    public String obligationTopicID;

    @SerializedName(COL_PARENT_TOPIC_ID)
    @DatabaseField(columnName = COL_PARENT_TOPIC_ID, dataType = DataType.STRING)
    public String parentTopicID;

    @SerializedName(COL_NAME)
    @DatabaseField(columnName = COL_NAME, dataType = DataType.STRING)
    public String name;

    public ObligationTopic() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. All three are strings, so
     * swapping two reads would silently put, for example, the parent ID into name.
     */
    protected ObligationTopic(Parcel in) {
        obligationTopicID = in.readString();
        parentTopicID = in.readString();
        name = in.readString();
    }

    /**
     * Android calls this to rebuild topics from a parcel. newArray only allocates, leaving every
     * slot null.
     */
    public static final Creator<ObligationTopic> CREATOR = new Creator<ObligationTopic>() {
        @Override
        public ObligationTopic createFromParcel(Parcel in) {
            return new ObligationTopic(in);
        }

        @Override
        public ObligationTopic[] newArray(int size) {
            return new ObligationTopic[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(obligationTopicID);
        dest.writeString(parentTopicID);
        dest.writeString(name);
    }
}
