/*
 * Maps one workflow class/category record of an audit to the table and to JSON: the audit ID, an
 * optional template class and category, a severity ID and a deleted flag. Its identity for
 * equality comes from those four values, not from the generated key, so collections can drop
 * duplicate combinations whatever their keys.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

/**上报/分报格式*/
@DatabaseTable(tableName = AuditWorkflowClassCategory.TABLE_NAME)
 public class AuditWorkflowClassCategory{
    public static final String TABLE_NAME = "AuditWorkflowClassCategory";
    public static final String COL_ID = "AuditWorkflowClassCategoryID";/**节点ID*/
    public static final String COL_AUDIT = "AuditID";
    public static final String COL_QTEMPLATE_CLASS = "QTemplateClassID";
    public static final String COL_QTEMPLATE_CATEGORY = "QTemplateCategoryID";
    public static final String COL_SEVERITY = "SeverityID";

    @SerializedName("AuditWorkflowClassCategoryID")
    @DatabaseField(id = true, columnName = COL_ID, dataType = DataType.STRING)
    public String auditWorkflowClassCategoryId = UUID.randomUUID().toString();

    @SerializedName("AuditID")
    @DatabaseField(columnName = COL_AUDIT, dataType = DataType.STRING, canBeNull = false)
    public String auditId;

    @SerializedName("QTemplateClassID")
    @DatabaseField(columnName = COL_QTEMPLATE_CLASS, dataType = DataType.LONG_OBJ)
    public Long qTemplateClassId;

    @SerializedName("QTemplateCategoryID")
    @DatabaseField(columnName = COL_QTEMPLATE_CATEGORY, dataType = DataType.LONG_OBJ)
    public Long qTemplateCategoryId;

    @SerializedName("SeverityID")
    @DatabaseField(columnName = COL_SEVERITY, dataType = DataType.STRING)
    public String severityID;

    @DatabaseField(columnName = "IsDeleted", dataType = DataType.BOOLEAN)
    public boolean isDeleted;

    public AuditWorkflowClassCategory(){

    }

    /**
     * The key is not a parameter, so it keeps the random UUID set at creation.
     */
    public AuditWorkflowClassCategory(String auditID, Long classId, Long categoryId, String severityID) {
        this.auditId = auditID;
        this.qTemplateClassId = classId;
        this.qTemplateCategoryId = categoryId;
        this.severityID = severityID;
    }

    /**
     * Compares audit ID, class, category and severity, treating two nulls as equal, and ignores
     * the key and isDeleted. auditId must be non-null, since both this and hashCode dereference
     * it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AuditWorkflowClassCategory that = (AuditWorkflowClassCategory) o;

        if (!auditId.equals(that.auditId)) return false;
        if (qTemplateClassId != null ? !qTemplateClassId.equals(that.qTemplateClassId) : that.qTemplateClassId != null)
            return false;
        if (qTemplateCategoryId != null ? !qTemplateCategoryId.equals(that.qTemplateCategoryId) : that.qTemplateCategoryId != null)
            return false;
        return !(severityID != null ? !severityID.equals(that.severityID) : that.severityID != null);

    }

    @Override
    public int hashCode() {
        // Combines the same four fields with multiplier 31, matching equals. For example, two
        // instances built with ("A", 1L, null, "S") are equal and hash alike, so a HashSet keeps
        // one of them.
        int result = auditId.hashCode();
        result = 31 * result + (qTemplateClassId != null ? qTemplateClassId.hashCode() : 0);
        result = 31 * result + (qTemplateCategoryId != null ? qTemplateCategoryId.hashCode() : 0);
        result = 31 * result + (severityID != null ? severityID.hashCode() : 0);
        return result;
    }


}
