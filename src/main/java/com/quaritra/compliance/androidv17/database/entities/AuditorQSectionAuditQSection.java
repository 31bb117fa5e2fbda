/*
 * Maps a link row that joins an auditor, an audit, a question section and an audit question
 * section. ORMLite and Gson both read and write it under the same column names. The string primary
 * key is a random UUID assigned when the object is built.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

@SuppressWarnings("unused")
@DatabaseTable(tableName = AuditorQSectionAuditQSection.TABLE_NAME)
public class AuditorQSectionAuditQSection {
    //region Constants
    public static final String TABLE_NAME = "AuditorQSectionAuditQSection";
    public static final String COL_ID = "AuditorQSectionAuditQSectionID";
    public static final String COL_AUDIT_QSECTION = "AuditQSectionID";
    public static final String COL_AUDIT = "AuditID";
    public static final String COL_AUDITOR_INFO = "AuditorInfoID";
    public static final String COL_QSECTION = "QSectionID";
    //endregion

    @SerializedName("AuditorQSectionAuditQSectionID")
    @DatabaseField(columnName = COL_ID, canBeNull = false, id = true, dataType = DataType.STRING)
    public String auditorQSectionAuditQSectionId = UUID.randomUUID().toString();

    /**
     * The AuditID, AuditorInfoID and AuditQSectionID columns may be NULL; only QSectionID is
     * required.
     */
    @SerializedName("AuditID")
    @DatabaseField(columnName = COL_AUDIT, dataType = DataType.STRING)
    public String auditId;

    /**
     * This is a primitive long, so a JSON object without QSectionID leaves it at 0 rather than
     * null.
     */
    @SerializedName("QSectionID")
    @DatabaseField(columnName = COL_QSECTION, canBeNull = false, dataType = DataType.LONG)
    public long qSectionId;

    @SerializedName("AuditorInfoID")
    @DatabaseField(columnName = COL_AUDITOR_INFO,dataType = DataType.STRING)
    public String auditorInfoId;

    @SerializedName("AuditQSectionID")
    @DatabaseField(columnName = COL_AUDIT_QSECTION,dataType = DataType.STRING)
    public String auditQSectionId;

    /**
     * Gson uses this no-arg constructor, so a fresh UUID is generated first and replaced only if
     * the JSON carries AuditorQSectionAuditQSectionID.
     */
    public AuditorQSectionAuditQSection() {
    }
}
