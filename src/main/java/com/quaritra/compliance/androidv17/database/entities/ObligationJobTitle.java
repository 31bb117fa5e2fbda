/*
 * Maps one pairing of an obligation ID with a job title ID to an ORMLite table. Each row gets its
 * own database-generated integer key. That key is not annotated for JSON, unlike the two ID
 * fields.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import static com.j256.ormlite.field.DataType.*;

@DatabaseTable(tableName = ObligationJobTitle.TABLE_NAME)
public class ObligationJobTitle {
    public static final String TABLE_NAME = "ObligationJobTitle";

    private static final String COL_OBLIGATION_ID = "ObligationID";
    private static final String COL_JOB_TITLE_ID = "JobTitleID";

    /**
     * generatedId makes the database assign this value on insert, so new rows leave it at 0.
     */
    @DatabaseField(canBeNull = false, dataType = INTEGER, columnName = "id", generatedId = true)
    public int id;

    @DatabaseField(columnName = COL_OBLIGATION_ID, dataType = STRING)
    @SerializedName(COL_OBLIGATION_ID)
    public String obligationID;

    @DatabaseField(columnName = COL_JOB_TITLE_ID, dataType = STRING)
    @SerializedName(COL_JOB_TITLE_ID)
    public String jobTitleID;
}
