/*
 * Join row linking an event template zero stage, named by its string ID, to a QTemplate and a
 * QTemplate projection by long ID, laid out like the stage mapping except for the stage column.
 * Its integer key is generated on insert, so duplicate links are not prevented here.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Maps EventTemplateZeroStage to QTemplateProjection
 */
@DatabaseTable(tableName = EventTemplateZeroStageQTemplateProjection.TABLE_NAME)
public class EventTemplateZeroStageQTemplateProjection {
    public static final String TABLE_NAME = "EventTemplateZeroStage_QTemplateProjection";
    public static final String COL_EVENT_TEMPLATE_ZERO_STAGE_ID = "EventTemplateZeroStageID";
    public static final String COL_QTEMPLATE = "QTemplateID";

    @DatabaseField(columnName = "Id", generatedId = true,
            canBeNull = false, dataType = DataType.INTEGER)
    public int id;

    @DatabaseField(columnName = COL_EVENT_TEMPLATE_ZERO_STAGE_ID, canBeNull = false,
            dataType = DataType.STRING)
    public String eventTemplateZeroStageID;

    /**
     * Indexed for lookups by QTemplate ID; the zero-stage column has no index.
     */
    @DatabaseField(columnName =COL_QTEMPLATE, canBeNull = false, index= true,
            dataType = DataType.LONG)
    public long qTemplateId;

    @DatabaseField(columnName ="QTemplateProjectionID", canBeNull = false,
            dataType = DataType.LONG)
    public long qTemplateProjectionID;
}
