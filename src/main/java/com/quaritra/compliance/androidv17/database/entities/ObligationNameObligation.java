/*
 * Maps a link between an obligation name ID and an obligation ID to an ORMLite table. Both IDs are
 * non-null. The same pair can occur in more than one row because the key is a separate generated
 * integer.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import static com.j256.ormlite.field.DataType.*;

@DatabaseTable(tableName = ObligationNameObligation.TABLE_NAME)
public class ObligationNameObligation {
    public static final String TABLE_NAME = "ObligationNameObligation";

    private static final String COL_OBLIGATION_NAME_ID = "ObligationNameID";
    private static final String COL_OBLIGATION_ID = "ObligationID";

    /**
     * The database assigns this on insert. It has no JSON name, so incoming objects leave it at 0
     * until stored.
     */
    @DatabaseField(columnName = "id", dataType = INTEGER, canBeNull = false, generatedId = true)
    public int id;

    @DatabaseField(columnName = COL_OBLIGATION_NAME_ID, canBeNull = false, dataType = STRING)
    @SerializedName(COL_OBLIGATION_NAME_ID)
    public String obligationNameID;

    @DatabaseField(columnName = COL_OBLIGATION_ID, dataType = STRING, canBeNull = false)
    @SerializedName(COL_OBLIGATION_ID)
    public String obligationID;
}
