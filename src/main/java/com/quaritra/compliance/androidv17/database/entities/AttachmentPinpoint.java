/*
 * Maps a pinpoint on an audit attachment, saved through ORMLite and read or written as JSON by
 * Gson. Each row must name its AuditAttachmentID and may also carry a FindingID or an ActionID.
 * The attachment and action columns are indexed so rows can be found quickly by either ID.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = AttachmentPinpoint.TABLE_NAME)
public class AttachmentPinpoint extends EntityWithIndexes{
    public static final String TABLE_NAME = "AttachmentPinpoint";

    public static final String COL_ID = "AttachmentPinpointID";
    public static final String COL_ATTACHMENT = "AuditAttachmentID";
    public static final String COL_FINDING = "FindingID";
    public static final String COL_ACTION = "ActionID";

    @SerializedName("AttachmentPinpointID")
    @DatabaseField(columnName = COL_ID, canBeNull = false, id = true, dataType = DataType.STRING)
    public String attachmentPinpointId;

    @SerializedName("FindingID")
    @DatabaseField(columnName = COL_FINDING, dataType = DataType.STRING)
    public String findingId;

    @SerializedName("ActionID")
    @DatabaseField(columnName = COL_ACTION, dataType = DataType.STRING, index = true)
    public String actionId;

    @SerializedName("AuditAttachmentID")
    @DatabaseField(columnName = COL_ATTACHMENT, canBeNull = false, dataType = DataType.STRING, index = true)
    public String auditAttachmentId;

    /**
     * No SerializedName here or on the two dates, so Gson uses the field names position,
     * modifiedDateTime and createdDateTime as JSON keys while the table keeps the capitalised
     * column names.
     */
    @DatabaseField(columnName = "Position", canBeNull = false, dataType = DataType.STRING)
    public String position;

    /**
     * Required and stored as epoch milliseconds; a row with this left null cannot be saved.
     */
    @DatabaseField(columnName = "ModifiedDateTime", canBeNull = false, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;
}
