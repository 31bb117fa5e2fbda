/*
 * Link row that pairs an obligation topic ID with an obligation type ID. Neither column is a key,
 * so only the database-generated integer id tells rows apart. Nothing here stops the same pair
 * being stored twice. Gson fills the two ID fields from keys that match their column names.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ObligationTopicObligationType.TABLE_NAME)
public class ObligationTopicObligationType{
    public static final String TABLE_NAME = "ObligationTopicObligationType";
    private static final String COL_OBLIGATION_TOPIC_ID = "ObligationTopicID";
    private static final String COL_OBLIGATION_TYPE_ID = "ObligationTypeID";
    /**
     * The database assigns this on insert, so it stays 0 on an object that has not been created
     * yet.
     */
    @DatabaseField(columnName = "id", dataType = DataType.INTEGER, generatedId = true, canBeNull = false)
    public int id;

    @SerializedName(COL_OBLIGATION_TOPIC_ID)
    @DatabaseField(columnName = COL_OBLIGATION_TOPIC_ID, dataType = DataType.STRING, canBeNull = false)
    public String obligationTopicID;

    @SerializedName(COL_OBLIGATION_TYPE_ID)
    @DatabaseField(columnName = COL_OBLIGATION_TYPE_ID, dataType = DataType.STRING, canBeNull = false)
    public String obligationTypeID;
}
