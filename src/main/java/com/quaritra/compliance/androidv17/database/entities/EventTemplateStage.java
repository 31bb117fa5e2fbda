package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Stage ids and event template ids are strings from the data. EventTemplateID has no index.
 */
@DatabaseTable(tableName = EventTemplateStage.TABLE_NAME)
public class EventTemplateStage {

    public static final String TABLE_NAME = "EventTemplateStage";
    public static final String COL_ID = "EventTemplateStageID";
    public static final String COL_EVENT_TEMPLATE_ID = "EventTemplateID";
    /**
     * Position is a non-null int. The table does not enforce unique positions within one event
     * template.
     */
    public static final String COL_POSITION = "Position";


    /* Columns
     * ============
     */

    /**
     * The event template stage's id.
     */
    @DatabaseField(dataType = DataType.STRING, id = true, canBeNull = false, columnName = COL_ID)
    public String eventTemplateStageID;

    /**
     * The id of the event template the stage belongs to.
     */
    @DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = COL_EVENT_TEMPLATE_ID)
    public String eventTemplateID;

    /**
     * The stage's position.
     */
    @DatabaseField(dataType = DataType.INTEGER, canBeNull = false, columnName = COL_POSITION)
    public int position;

    /**
     * The id of the reverse stage.
     */
    @DatabaseField(dataType = DataType.STRING, canBeNull = true, columnName = "ReverseStageID")
    public String reverseStageId;

    /**
     * Whether the stage is reversible.
     */
    @DatabaseField(dataType = DataType.BOOLEAN, canBeNull = false, columnName = "IsReversible")
    public boolean isReversible;
}
