/*
 * Links a template to a template class, although the table and its class column are named for a
 * type. Queries should use TABLE_NAME and COL_CLASS rather than the class and field names. Only
 * the template column is indexed.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "QTemplate_QTemplateType")
public class QTemplateQTemplateClass extends EntityWithIndexes {
    public static final String TABLE_NAME = "QTemplate_QTemplateType";

    /**
     * Generated by the database on insert; a value set before creation is replaced.
     */
    @DatabaseField(columnName = "id", dataType = DataType.LONG, generatedId = true)
    public long id;

    public static final String COL_CLASS = "QTemplateTypeID";
    @SerializedName("QTemplateTypeID")
    @DatabaseField(columnName = COL_CLASS, dataType = DataType.LONG, canBeNull = false)
    public long qTemplateTypeId;

    public static final String COL_QTEMPLATE = "QTemplateID";
    @SerializedName("QTemplateID")
    @DatabaseField(columnName = COL_QTEMPLATE, dataType = DataType.LONG, canBeNull = false, index = true)
    public long qTemplateId;
}
