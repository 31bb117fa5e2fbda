/*
 * Maps an obligation name, made of a string ID and a non-null name, to an ORMLite table and to
 * JSON under identical keys.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import static com.j256.ormlite.field.DataType.*;

@DatabaseTable(tableName = ObligationName.TABLE_NAME)
public class ObligationName
{
    public static final String TABLE_NAME = "ObligationName";
    private static final String COL_OBLIGATION_NAME_ID = "ObligationNameID";
    private static final String COL_NAME = "Name";

    /**
     * The caller-supplied string primary key; ORMLite does not generate it.
     */
    @DatabaseField(id = true, columnName = COL_OBLIGATION_NAME_ID, dataType = STRING, canBeNull = false)
    @SerializedName(COL_OBLIGATION_NAME_ID)
    public String obligationNameID;

    @DatabaseField(columnName = COL_NAME, dataType = STRING, canBeNull = false)
    @SerializedName(COL_NAME)
    public String name;
}
