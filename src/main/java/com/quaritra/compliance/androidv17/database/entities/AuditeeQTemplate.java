/*
 * Links an auditee to a QTemplate by id and also serves as a Gson target whose JSON keys are
 * AuditeeID and QTemplateID. Unlike its neighbours, it does not extend EntityWithIndexes, and it
 * names its two indexes explicitly.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = AuditeeQTemplate.TABLE_NAME)
public class AuditeeQTemplate {

    public static final String TABLE_NAME = "AuditeeQTemplate";
    public static final String COL_AUDITEE = "AuditeeID";
    public static final String COL_QTEMPLATE = "QTemplateID";

    /**
     * The database assigns this integer key on insert. It has no SerializedName, so JSON parsed
     * into this class leaves it 0 unless the JSON carries an id key.
     */
    @DatabaseField(columnName = "id", generatedId = true, canBeNull = false, dataType = DataType.INTEGER)
    public int id;

    @SerializedName("AuditeeID")
    @DatabaseField(columnName = AuditeeQTemplate.COL_AUDITEE, canBeNull = false, index = true, dataType = DataType.STRING, indexName = "auditeeqtemplate_idx_auditeeid")
    public String auditeeId;

    @SerializedName("QTemplateID")
    @DatabaseField(columnName = AuditeeQTemplate.COL_QTEMPLATE, canBeNull = false, index = true, dataType = DataType.LONG, indexName = "auditeeqtemplate_idx_qtemplateid")
    public long qTemplateID;
}
