/*
 * Stores one classification entry for an audit, optionally tied to an audit answer, as a row of
 * the AuditClassCategory table. Each instance gets a random UUID key when constructed. Equality
 * and hashing ignore that key and both timestamps and compare only audit, answer, severity,
 * template category and template class. Two rows with different keys that describe the same
 * classification therefore count as one element in lists and sets.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

/**
 * Represents AuditClassCategory table from local (SQLite) database.
 */
@DatabaseTable(tableName = AuditClassCategory.TABLE_NAME)
public class AuditClassCategory extends EntityWithIndexes {
    public static final String TABLE_NAME = "AuditClassCategory";
    public static final String COL_AUDIT = "AuditID";
    public static final String COL_AUDIT_CLASS_CATEGORY = "AuditClassCategoryID";
    public static final String COL_AUDIT_ANSWER = "AuditAnswerID";
    public static final String COL_QTEMPLATE_CATEGORY = "QTemplateCategoryID";
    public static final String COL_QTEMPLATE_CLASS = "QTemplateClassID";
    public static final String COL_SEVERITY = "SeverityID";

    @SerializedName(value = "AuditClassCategoryID")
    @DatabaseField(columnName = COL_AUDIT_CLASS_CATEGORY, dataType = DataType.STRING, canBeNull = false, id = true)
    public String auditClassCategoryId = UUID.randomUUID().toString();

    @SerializedName(value = "AuditID")
    @DatabaseField(columnName = COL_AUDIT, dataType = DataType.STRING, index = true, canBeNull = false)
    public String auditId;

    /**
     * CreatedDateTime is nullable and the five-argument constructor leaves it null. That
     * constructor sets only modifiedDateTime, which the column requires.
     */
    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;

    @SerializedName(value = "AuditAnswerID")
    @DatabaseField(columnName = COL_AUDIT_ANSWER, dataType = DataType.STRING, index = true)
    public String auditAnswerId;

    @SerializedName(value = "QTemplateCategoryID")
    @DatabaseField(columnName = COL_QTEMPLATE_CATEGORY, dataType = DataType.LONG_OBJ, index = true)
    public Long qTemplateCategoryId;

    @SerializedName(value = "QTemplateClassID")
    @DatabaseField(columnName = COL_QTEMPLATE_CLASS, dataType = DataType.LONG_OBJ, index = true)
    public Long qTemplateClassId;

    @SerializedName(value = "SeverityID")
    @DatabaseField(columnName = COL_SEVERITY, dataType = DataType.STRING, index = true)
    public String severityId;

    public AuditClassCategory() {
    }

    /**
     * The boxed Long arguments may be null, and the LONG_OBJ columns store that as NULL.
     */
    public AuditClassCategory(String auditId, String auditAnswerId, Long qTemplateCategoryId, Long qTemplateClassId, String severityId) {
        this.auditId = auditId;
        this.auditAnswerId = auditAnswerId;
        this.qTemplateCategoryId = qTemplateCategoryId;
        this.qTemplateClassId = qTemplateClassId;
        this.severityId = severityId;
        modifiedDateTime = new Date();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AuditClassCategory that = (AuditClassCategory) o;

        // auditId is compared without a null check, in line with its non-null column. The four
        // remaining fields each treat two nulls as equal.
        if (!auditId.equals(that.auditId)) return false;
        if (auditAnswerId != null ? !auditAnswerId.equals(that.auditAnswerId) : that.auditAnswerId != null)
            return false;
        if (severityId != null ? !severityId.equals(that.severityId) : that.severityId != null)
            return false;
        if (qTemplateCategoryId != null ? !qTemplateCategoryId.equals(that.qTemplateCategoryId) : that.qTemplateCategoryId != null)
            return false;
        return qTemplateClassId != null ? qTemplateClassId.equals(that.qTemplateClassId) : that.qTemplateClassId == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, using a chain of 31 multipliers in
        // which a null field adds 0. For example, auditId hash h with the other four fields null
        // gives 31*31*31*31*h, with int overflow wrapping, so equal objects always hash alike.
        int result = auditId.hashCode();
        result = 31 * result + (auditAnswerId != null ? auditAnswerId.hashCode() : 0);
        result = 31 * result + (severityId != null ? severityId.hashCode() : 0);
        result = 31 * result + (qTemplateCategoryId != null ? qTemplateCategoryId.hashCode() : 0);
        result = 31 * result + (qTemplateClassId != null ? qTemplateClassId.hashCode() : 0);
        return result;
    }
}
