/*
 * Places a question category into a specific audit as an ORMLite row, copying the category's ID
 * and name and recording its place in a hierarchy through two optional parent columns. The class
 * has no constructor, so the string primary key and the non-null audit ID, category name and
 * modified time must be set before saving. Primitive fields such as qCategoryId and isScoreCheck
 * default to 0 and false.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = AuditQCategory.TABLE_NAME)
public class AuditQCategory extends EntityWithIndexes {
    public static final String TABLE_NAME = "AuditQCategory";
    public static final String COL_AUDIT_QCATEGORY = "AuditQCategoryID";
    public static final String COL_AUDIT = "AuditID";
    public static final String COL_QCATEGORY = "QCategoryID";
    public static final String COL_PARENT_QCATEGORY = "ParentQCategoryID";
    public static final String COL_PARENT_AUDIT_QCATEGORY = "ParentAuditQCategoryID";
    public static final String COL_QCATEGORY_NAME = "QCategoryName";

    @DatabaseField(columnName = "IsDeleted", dataType = DataType.BOOLEAN, defaultValue = "0")
    public boolean isDeleted;

    @SerializedName(COL_AUDIT_QCATEGORY)
    @DatabaseField(columnName = COL_AUDIT_QCATEGORY, id = true, dataType = DataType.STRING, canBeNull = false)
    public String auditQCategoryId;

    @SerializedName(COL_AUDIT)
    @DatabaseField(columnName = COL_AUDIT, dataType = DataType.STRING, canBeNull = false, index = true)
    public String auditId;

    @SerializedName(COL_QCATEGORY)
    @DatabaseField(columnName = COL_QCATEGORY, dataType = DataType.LONG, canBeNull = false, index = true)
    public long qCategoryId;

    @SerializedName(COL_QCATEGORY_NAME)
    @DatabaseField(columnName = COL_QCATEGORY_NAME, dataType = DataType.STRING, canBeNull = false)
    public String qCategoryName;

    /**
     * Long object, so the column can hold NULL when no parent category is recorded.
     */
    @SerializedName(COL_PARENT_QCATEGORY)
    @DatabaseField(columnName = COL_PARENT_QCATEGORY, dataType = DataType.LONG_OBJ)
    public Long parentQCategoryId;

    /**
     * Holds a string ID, the same type as auditQCategoryId, and may also be NULL.
     */
    @SerializedName(COL_PARENT_AUDIT_QCATEGORY)
    @DatabaseField(columnName = COL_PARENT_AUDIT_QCATEGORY, dataType = DataType.STRING)
    public String parentAuditQCategoryId;

    /**
     * Non-null with no default in the table definition, so every insert must supply it; a Java
     * object always does, because the field is primitive.
     */
    @DatabaseField(columnName = "IsScoreCheck", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isScoreCheck;

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;
}
