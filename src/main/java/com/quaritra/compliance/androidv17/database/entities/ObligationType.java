/*
 * Lookup row that names an obligation type. ORMLite stores it and Gson reads it from JSON keys
 * equal to the column names. The string primary key comes with the data, and neither column
 * accepts null.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ObligationType.TABLE_NAME)
public class ObligationType{
    public static final String TABLE_NAME = "ObligationType";
    private static final String COL_OBLIGATION_TYPE_ID = "ObligationTypeID";
    private static final String COL_TYPE_NAME = "TypeName";

    @SerializedName(COL_OBLIGATION_TYPE_ID)
    @DatabaseField(id = true, columnName = COL_OBLIGATION_TYPE_ID, dataType = DataType.STRING, canBeNull = false)
    public String obligationTypeID;

    @SerializedName(COL_TYPE_NAME)
    @DatabaseField(columnName = COL_TYPE_NAME, dataType = DataType.STRING, canBeNull = false)
    public String typeName;
}
