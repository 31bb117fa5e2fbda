/*
 * Assigns users to templates, one assignment per row. Both the template ID and the user ID are
 * nullable and indexed, so a row may name only one side and still be found by either. An IsDeleted
 * flag marks a row as deleted while it stays in the table.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "QTemplateUser")
public class QTemplateUser extends EntityWithIndexes {
    public static final String TABLE_NAME = "QTemplateUser";

    public static final String COL_QTEMPLATE_USER = "QTemplateUserID";
    /**
     * Generated on insert; a value read from this JSON key is replaced when the row is created.
     */
    @SerializedName("QTemplateUserID")
    @DatabaseField(columnName = COL_QTEMPLATE_USER, dataType = DataType.LONG, generatedId = true, canBeNull = false)
    public long qTemplateUserId;

    public static final String COL_QTEMPLATE = "QTemplateID";
    @SerializedName("QTemplateID")
    @DatabaseField(columnName = COL_QTEMPLATE, dataType = DataType.LONG_OBJ, index = true, canBeNull = true)
    public Long qTemplateId;

    public static final String COL_USER = "UserID";
    @SerializedName("UserID")
    @DatabaseField(columnName = COL_USER, dataType = DataType.LONG_OBJ, index = true, canBeNull = true)
    public Long userId;

    @SerializedName("IsDeleted")
    @DatabaseField(columnName = "IsDeleted", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isDeleted;
}
