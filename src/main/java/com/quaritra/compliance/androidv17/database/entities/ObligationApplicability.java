/*
 * Maps one applicability record, which links an obligation ID to a group, an auditee, a status and
 * the time it was last assessed, to an ORMLite table and to JSON under identical names. Deleted
 * and new state are held as non-null boolean flags.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import static com.j256.ormlite.field.DataType.*;

@DatabaseTable(tableName = ObligationApplicability.TABLE_NAME)
public class ObligationApplicability
{
    public static final String TABLE_NAME = "ObligationApplicability";

    private static final String COL_OBLIGATION_APPLICABILITY_ID = "ObligationApplicabilityID";
    private static final String COL_OBLIGATION_ID = "ObligationID";
    private static final String COL_GROUP_ID = "GroupID";
    private static final String COL_LAST_ASSESSED_DATE_TIME = "LastAssessedDateTime";
    private static final String COL_AUDITEE_ID = "AuditeeID";
    private static final String COL_STATUS = "Status";
    private static final String COL_IS_DELETED = "IsDeleted";
    private static final String COL_IS_NEW = "IsNew";

    /**
     * An int key supplied by the caller rather than generated; rows sharing a value overwrite one
     * another on an update.
     */
    @DatabaseField(columnName = COL_OBLIGATION_APPLICABILITY_ID, dataType = INTEGER, id = true, canBeNull = false)
    @SerializedName(COL_OBLIGATION_APPLICABILITY_ID)
    public int obligationApplicabilityID;

    @DatabaseField(columnName = COL_OBLIGATION_ID, dataType = STRING, canBeNull = false)
    @SerializedName(COL_OBLIGATION_ID)
    public String obligationID;

    /**
     * Primitive, so an absent group reads as 0 and is never null in Java.
     */
    @DatabaseField(columnName = COL_GROUP_ID, dataType = INTEGER)
    @SerializedName(COL_GROUP_ID)
    public int groupID;

    @DatabaseField(columnName = COL_LAST_ASSESSED_DATE_TIME, dataType = DATE_LONG, canBeNull = false)
    @SerializedName(COL_LAST_ASSESSED_DATE_TIME)
    public Date lastAssessedDateTime;

    @DatabaseField(columnName = COL_AUDITEE_ID, dataType = STRING)
    @SerializedName(COL_AUDITEE_ID)
    public String auditeeID;

    @DatabaseField(columnName = COL_STATUS, dataType = INTEGER, canBeNull = false)
    @SerializedName(COL_STATUS)
    public int status;

    /**
     * The "0" default goes into the table definition for rows inserted without this column. A Java
     * object starts as false either way.
     */
    @DatabaseField(columnName = COL_IS_DELETED, dataType = BOOLEAN, canBeNull = false, defaultValue = "0")
    @SerializedName(COL_IS_DELETED)
    public boolean isDeleted;

    @DatabaseField(columnName = COL_IS_NEW, dataType = BOOLEAN, canBeNull = false)
    @SerializedName(COL_IS_NEW)
    public boolean isNew;
}
