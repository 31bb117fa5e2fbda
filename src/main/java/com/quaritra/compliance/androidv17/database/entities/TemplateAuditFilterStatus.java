/*
 * Each row ties one template ID to one filter status string, and Gson and ORMLite use the same
 * names for those two fields, so a parsed JSON object can be stored as is. Nothing here stops a
 * template from having several statuses.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "TemplateAuditFilterStatus")
public class TemplateAuditFilterStatus {
    public static final String TABLE_NAME = "TemplateAuditFilterStatus";

    public static final String COL_ID = "TemplateAuditFilterStatusID";
    public static final String COL_QTEMPLATE = "TemplateID";
    public static final String COL_FILTER_STATUS = "FilterStatusID";


    /**
     * The database assigns this key on insert. It has no Gson name, so JSON maps it by the field
     * name id.
     */
    @DatabaseField(generatedId = true, columnName = "TemplateAuditFilterStatusID", dataType = DataType.LONG, canBeNull = false)
    public long id;

    @SerializedName("TemplateID")
    @DatabaseField(columnName = "TemplateID", dataType = DataType.LONG, canBeNull = false)
    public long templateId;

    @SerializedName("FilterStatusID")
    @DatabaseField(columnName = "FilterStatusID", dataType = DataType.STRING, canBeNull = false)
    public String filterStatusId;

}
