/*
 * Maps a LicenseAttachments row, linking a license id to an uploaded file id with an integer
 * attachment type code; the column constants double as Gson keys.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = LicenseAttachments.TABLE_NAME)
public class LicenseAttachments {

    public static final String TABLE_NAME = "LicenseAttachments";
    /**
     * Public, unlike the other column constants, so other classes can name this column, for
     * example to filter attachments by license.
     */
    public static final String COL_LICENSE = "LicenseID";

    private static final String COL_UPLOADED_FILE_ID = "UploadFileID";
    private static final String COL_ATTACHMENT_TYPE_CODE = "AttachmentTypeCode";

    /**
     * Database-generated surrogate key, so one license can have many attachment rows.
     */
    @DatabaseField(dataType = DataType.INTEGER, generatedId = true, canBeNull = false, columnName = "id")
    public int id;
    @DatabaseField(columnName = COL_LICENSE, dataType = DataType.STRING, canBeNull = false)
    @SerializedName(COL_LICENSE)
    public String licenseId;
    @DatabaseField(columnName = COL_UPLOADED_FILE_ID, dataType = DataType.STRING, canBeNull = false)
    @SerializedName(COL_UPLOADED_FILE_ID)
    public String UploadFileID;
    @DatabaseField(columnName = COL_ATTACHMENT_TYPE_CODE, dataType = DataType.INTEGER, canBeNull = false)
    @SerializedName(COL_ATTACHMENT_TYPE_CODE)
    public int attachmentTypeCode;
}
