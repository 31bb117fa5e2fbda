/*
 * Stores one link between a template and a finding category. Gson keys match the column names, so
 * a parsed JSON record can be saved directly. The database assigns id when the row is created.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "QTemplateFindingCategory")
public class QTemplateFindingCategory extends EntityWithIndexes {
    public static final String TABLE_NAME = "QTemplateFindingCategory";

    @DatabaseField(dataType = DataType.LONG, generatedId = true, canBeNull = false)
    public long id;

    public static final String COL_CATEGORY = "FindingCategoryID";
    /**
     * Declared with index set to false, so lookups by finding category scan the table, while
     * lookups by template use the index on qTemplateId.
     */
    @SerializedName("FindingCategoryID")
    @DatabaseField(columnName = COL_CATEGORY, dataType = DataType.LONG, index = false, canBeNull = false)
    public long categoryId;

    public static final String COL_QTEMPLATE = "QTemplateID";
    @SerializedName("QTemplateID")
    @DatabaseField(columnName = COL_QTEMPLATE, dataType = DataType.LONG, index = true, canBeNull = false)
    public long qTemplateId;
}
