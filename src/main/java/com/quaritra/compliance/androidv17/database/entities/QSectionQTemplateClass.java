/*
 * Link row that assigns a section to a template class, shaped like the category link but with an
 * int generated id. Both foreign IDs are indexed and non-null. The same pair may be stored more
 * than once, since only id is a key.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = QSectionQTemplateClass.TABLE_NAME)
public class QSectionQTemplateClass extends EntityWithIndexes {

    public static final String TABLE_NAME = "QSectionQTemplateClass";
    public static final String COL_ID = "id";
    public static final String COL_QSECTION = "QSectionID";
    public static final String COL_CLASS = "QTemplateClassID";

    /**
     * Unlike the other columns, this leaves out canBeNull=false. The database fills a generated id
     * on insert either way.
     */
    @DatabaseField(columnName = "id", dataType = DataType.INTEGER, generatedId = true)
    public int id;

    @SerializedName("QSectionID")
    @DatabaseField(columnName = "QSectionID", dataType = DataType.LONG, index = true, canBeNull = false)
    public long qSectionId;

    @SerializedName("QTemplateClassID")
    @DatabaseField(columnName = "QTemplateClassID", dataType = DataType.LONG, index = true, canBeNull = false)
    public long qTemplateClassId;

}
