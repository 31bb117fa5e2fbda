/*
 * Link row that assigns a section to a template category. Both ID columns are indexed so rows can
 * be found from either side. The generated long id is the only key, so nothing here stops one pair
 * appearing twice. The COL_ constants give query code the matching column names.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = QSectionQTemplateCategory.TABLE_NAME)
public class QSectionQTemplateCategory extends EntityWithIndexes {

    public static final String TABLE_NAME = "QSectionQTemplateCategory";
    public static final String COL_ID = "id";
    public static final String COL_QSECTION = "QSectionID";
    public static final String COL_CATEGORY = "QTemplateCategoryID";

    @DatabaseField(columnName = "id", dataType = DataType.LONG, generatedId = true, canBeNull = false)
    public long id;

    @SerializedName("QSectionID")
    @DatabaseField(columnName = "QSectionID", dataType = DataType.LONG, index = true, canBeNull = false)
    public long qSectionId;

    @SerializedName("QTemplateCategoryID")
    @DatabaseField(columnName = "QTemplateCategoryID", dataType = DataType.LONG, index = true, canBeNull = false)
    public long qTemplateCategoryId;

}
