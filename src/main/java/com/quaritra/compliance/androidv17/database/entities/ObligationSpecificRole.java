/*
 * Maps one pairing of an obligation ID with a numeric specific role ID to an ORMLite table, using
 * a database-generated row key. Both IDs are declared non-null.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import static com.j256.ormlite.field.DataType.*;

@DatabaseTable(tableName = ObligationSpecificRole.TABLE_NAME)
public class ObligationSpecificRole {
    public static final String TABLE_NAME = "ObligationSpecificRole";

    private static final String COL_OBLIGATION_ID = "ObligationID";
    private static final String COL_SPECIFIC_ROLE_ID = "SpecificRoleID";

    /**
     * Generated by the database on insert and not part of the JSON mapping, so a deserialized
     * object holds 0 here.
     */
    @DatabaseField(canBeNull = false, dataType = INTEGER, columnName = "id", generatedId = true)
    public int id;

    @DatabaseField(columnName = COL_OBLIGATION_ID, canBeNull = false, dataType = STRING)
    @SerializedName(COL_OBLIGATION_ID)
    public String obligationID;

    /**
     * A primitive long, so a role ID missing from the JSON becomes 0 rather than failing the
     * non-null constraint.
     */
    @DatabaseField(columnName = COL_SPECIFIC_ROLE_ID, canBeNull = false, dataType = LONG)
    @SerializedName(COL_SPECIFIC_ROLE_ID)
    public long specificRoleID;
}
