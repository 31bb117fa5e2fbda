/*
 * Link row that ties an obligation type, by string ID, to a role, by numeric ID. The generated
 * integer id is the only key, so the same type and role pair can appear in more than one row.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ObligationTypeRoleRestriction.TABLE_NAME)
public class ObligationTypeRoleRestriction{
    public static final String TABLE_NAME = "ObligationTypeRoleRestriction";
    private static final String COL_OBLIGATION_TYPE_ID = "ObligationTypeID";
    private static final String COL_SPECIFIC_ROLE_ID = "SpecificRoleID";

    @DatabaseField(columnName = "id", dataType = DataType.INTEGER, generatedId = true, canBeNull = false)
    public int id;

    @SerializedName(COL_OBLIGATION_TYPE_ID)
    @DatabaseField(columnName = COL_OBLIGATION_TYPE_ID, dataType = DataType.STRING, canBeNull = false)
    public String obligationTypeID;

    /**
     * A primitive long, so when Gson reads a payload without this key the field keeps 0 rather
     * than null, and the non-null column accepts it.
     */
    @SerializedName(COL_SPECIFIC_ROLE_ID)
    @DatabaseField(columnName = COL_SPECIFIC_ROLE_ID, dataType = DataType.LONG, canBeNull = false)
    public long specificRoleID;
}
