/*
 * Maps a row of the AuditConfidentialUser table that pairs an audit with a user ID, together with
 * creation and modification times and a soft-delete flag. Gson reads the same key names that serve
 * as column names.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = AuditConfidentialUser.TABLE_NAME)
public class AuditConfidentialUser {
    public static final String TABLE_NAME = "AuditConfidentialUser";
    public static final String COL_AUDIT = "AuditID";
    public static final String COL_USER = "UserID";

    /**
     * This field is not static, but as a final field with a constant initializer it is still a
     * compile-time constant, so the annotations below may use it.
     */
    public final String COL_ID = "AuditConfidentialUserID";

    @SerializedName(value = COL_ID)
    @DatabaseField(columnName = COL_ID, dataType = DataType.STRING, id = true, canBeNull = false)
    public String auditConfidentialUserId;

    @SerializedName(value = COL_AUDIT)
    @DatabaseField(columnName = COL_AUDIT, dataType = DataType.STRING, canBeNull = false)
    public String auditId;

    @SerializedName(value = "UserID")
    @DatabaseField(columnName = COL_USER, dataType = DataType.LONG, canBeNull = false)
    public long userId;

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date createdDateTime;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;

    /**
     * The column is declared non-null with no default, so every insert must write a value. The
     * primitive boolean always supplies one, which is false unless set.
     */
    @DatabaseField(columnName = "IsDeleted", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isDeleted;

    public AuditConfidentialUser() {
    }
}
