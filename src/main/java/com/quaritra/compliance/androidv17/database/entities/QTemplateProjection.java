/*
 * Records a projection ID against a template. The integer Id is generated on insert and is the
 * only unique column, so the same template and projection pair can be stored as several rows. Only
 * the template column is indexed.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@SuppressWarnings("CanBeFinal")
@DatabaseTable(tableName = "QTemplateProjection")
public class QTemplateProjection {
    public static final String TABLE_NAME = "QTemplateProjection";

    @DatabaseField(columnName = "Id", dataType = DataType.INTEGER, canBeNull = false, generatedId = true)
    public int id;

    /**
     * Not a key here: the same projection ID may appear in many rows, once per template it applies
     * to.
     */
    @DatabaseField(columnName = "QTemplateProjectionID", dataType = DataType.LONG, canBeNull = false)
    public long qTemplateProjectionID;

    public static final String COL_QTEMPLATE = "QTemplateID";
    @DatabaseField(columnName = COL_QTEMPLATE, dataType = DataType.LONG, index = true, canBeNull = false)
    public long qTemplateId;
}
