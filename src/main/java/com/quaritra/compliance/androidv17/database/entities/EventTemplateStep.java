/*
 * One step of an event template stage, stored as an ORMLite row keyed by a string ID and tied to
 * its stage through EventTemplateStageID, with Position ordering it among that stage's steps. The
 * remaining columns hold optional auto-assignment settings plus a required AllSelected flag.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = EventTemplateStep.TABLE_NAME)
public class EventTemplateStep {

    public static final String TABLE_NAME = "EventTemplateStep";
    public static final String COL_ID = "ID";
    public static final String COL_EVENT_TEMPLATE_STAGE_ID = "EventTemplateStageID";
    public static final String COL_POSITION = "Position";

    /**
     * id = true makes this string the primary key, supplied by the caller rather than generated on
     * insert.
     */
    @DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.STRING)
    public String id;

    @DatabaseField(canBeNull = false, columnName = "Name", dataType = DataType.STRING)
    public String name;

    @DatabaseField(canBeNull = false, columnName = COL_POSITION, dataType = DataType.INTEGER)
    public int position;

    @DatabaseField(canBeNull = false, columnName = COL_EVENT_TEMPLATE_STAGE_ID,
            dataType = DataType.STRING)
    public String eventTemplateStageID;

    /**
     * The auto-assign columns use boxed or string types with no canBeNull limit, so an unset
     * setting is stored as NULL rather than 0.
     */
    @DatabaseField(columnName = "AutoAssignAuditCustomFieldID", dataType = DataType.LONG_OBJ)
    public Long autoAssignAuditCustomFieldID;

    @DatabaseField(columnName = "AutoAssignGroupCustomFieldID", dataType = DataType.LONG_OBJ)
    public Long autoAssignGroupCustomFieldID;

    @DatabaseField(columnName = "AutoAssignJobTitleID", dataType = DataType.STRING)
    public String autoAssignJobTitleID;

    @DatabaseField(columnName = "AutoAssignResponsibleID", dataType = DataType.LONG_OBJ)
    public Long autoAssignResponsibleID;

    @DatabaseField(columnName = "AutoAssignRole", dataType = DataType.LONG_OBJ)
    public Long autoAssignRole;

    @DatabaseField(columnName = "AutoAssignType", dataType = DataType.INTEGER_OBJ)
    public Integer autoAssignType;

    @DatabaseField(columnName = "AutoAssignUserGroupID", dataType = DataType.STRING)
    public String autoAssignUserGroupID;

    /**
     * A primitive boolean, so a newly constructed step holds false until set.
     */
    @DatabaseField(canBeNull = false, columnName = "AllSelected", dataType = DataType.BOOLEAN)
    public boolean allSelected;
}
