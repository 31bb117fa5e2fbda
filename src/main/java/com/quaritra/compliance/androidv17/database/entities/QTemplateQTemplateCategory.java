/*
 * Links templates to template categories, one pair per row. Both foreign IDs are indexed, so the
 * link can be followed in either direction. Gson keys match the column names, so JSON records can
 * be stored without renaming.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "QTemplate_QTemplateCategory")
public class QTemplateQTemplateCategory extends EntityWithIndexes {
    public static final String TABLE_NAME = "QTemplate_QTemplateCategory";

    public static final String COL_QTEMPLATE_QTEMPLATE_CATEGORY = "QTemplateQTemplateCategoryID";
    /**
     * Generated on insert, and allowGeneratedIdInsert is not set, so any value read from this JSON
     * key is replaced by the database's own value when the row is created.
     */
    @SerializedName("QTemplateQTemplateCategoryID")
    @DatabaseField(columnName = COL_QTEMPLATE_QTEMPLATE_CATEGORY, dataType = DataType.INTEGER, generatedId = true, canBeNull = false)
    public int qTemplateQTemplateCategoryId;

    public static final String COL_CATEGORY = "QTemplateCategoryID";
    @SerializedName("QTemplateCategoryID")
    @DatabaseField(columnName = COL_CATEGORY, dataType = DataType.LONG, canBeNull = false, index = true)
    public long qTemplateCategoryId;

    public static final String COL_QTEMPLATE = "QTemplateID";
    @SerializedName("QTemplateID")
    @DatabaseField(columnName = COL_QTEMPLATE, dataType = DataType.LONG, canBeNull = false, index = true)
    public long qTemplateId;
}
