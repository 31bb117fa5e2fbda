/*
 * Maps one obligation attachment record to an ORMLite table and to JSON. It holds the owning
 * obligation ID, the uploading user, the original file name, the uploaded file ID, timestamps, and
 * deleted and new markers. A single field without annotations stays outside the table.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import static com.j256.ormlite.field.DataType.*;

@DatabaseTable(tableName = ObligationAttachments.TABLE_NAME)
public class ObligationAttachments {
    public static final String TABLE_NAME = "ObligationAttachments";
    public static final String COL_OBLIGATION = "ObligationID";
    private static final String COL_USER_ID = "UserID";
    private static final String COL_ORIGINAL_FILE_NAME = "OriginalFileName";
    private static final String COL_IS_DELETED = "IsDeleted";
    private static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";
    private static final String COL_CREATED_DATE_TIME = "CreatedDateTime";
    private static final String COL_IS_NEW = "IsNew";
    private static final String COL_UPLOADED_FILE_ID = "UploadedFileID";
    public static final String COL_OBLIGATION_ATTACHMENT = "ObligationAttachmentID";

    /**
     * The string primary key must be set before the row is created, because ORMLite does not
     * generate it.
     */
    @DatabaseField(id = true, columnName = COL_OBLIGATION_ATTACHMENT, dataType = STRING, canBeNull = false)
    @SerializedName(COL_OBLIGATION_ATTACHMENT)
    public String obligationAttachmentId;

    @DatabaseField(columnName = COL_USER_ID, dataType = LONG, canBeNull = false)
    @SerializedName(COL_USER_ID)
    public long userId;

    @DatabaseField(columnName = COL_OBLIGATION, dataType = STRING)
    @SerializedName(COL_OBLIGATION)
    public String obligationId;

    @DatabaseField(columnName = COL_ORIGINAL_FILE_NAME, dataType = STRING)
    @SerializedName(COL_ORIGINAL_FILE_NAME)
    public String originalFileName;

    @DatabaseField(columnName = COL_IS_DELETED, dataType = BOOLEAN, canBeNull = false)
    @SerializedName(COL_IS_DELETED)
    public boolean isDeleted;

    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DATE_LONG)
    @SerializedName(COL_MODIFIED_DATE_TIME)
    public Date modifiedDateTime;

    @DatabaseField(columnName = COL_CREATED_DATE_TIME, dataType = DATE_LONG)
    @SerializedName(COL_CREATED_DATE_TIME)
    public Date createdDateTime;

    /**
     * Kept as an int in an INTEGER column rather than as a boolean, so it can hold values other
     * than 0 and 1.
     */
    @DatabaseField(columnName = COL_IS_NEW, dataType = INTEGER)
    @SerializedName(COL_IS_NEW)
    public int IsNew;

    @DatabaseField(columnName = COL_UPLOADED_FILE_ID, dataType = STRING)
    @SerializedName(COL_UPLOADED_FILE_ID)
    public String uploadedFileID;

    public int attachmentTypeCode;
}
