/*
 * Link row that allows an action category for a template, indexed on both IDs and keyed by a
 * generated int. The table name appears only as a literal in the annotation, so code naming the
 * table must repeat that exact string.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "QTemplateActionCategory")
public class QTemplateActionCategory extends EntityWithIndexes {

    public static final String COL_QTEMPLATE = "QTemplateID";
    public static final String COL_ACTION_CATEGORY = "ActionCategoryID";

    @DatabaseField(columnName = "id", dataType = DataType.INTEGER, generatedId = true, canBeNull = false)
    public int id;

    @SerializedName("QTemplateID")
    @DatabaseField(columnName = "QTemplateID", dataType = DataType.LONG, canBeNull = false, index = true)
    public long qTemplateId;

    @SerializedName("ActionCategoryID")
    @DatabaseField(columnName = "ActionCategoryID", dataType = DataType.LONG, canBeNull = false, index = true)
    public long actionCategoryId;
}
