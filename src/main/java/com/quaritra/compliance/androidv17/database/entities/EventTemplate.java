package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Uses a string primary key supplied by the data. GroupID is the only indexed column, so index
 * toggling yields one drop and one create statement.
 */
@DatabaseTable(tableName = EventTemplate.TABLE_NAME)
public class EventTemplate extends EntityWithIndexes {

    public static final String TABLE_NAME = "EventTemplate";
    public static final String COL_ID = "EventTemplateID";
    public static final String COL_GROUP_ID = "GroupID";

    /* Columns
     * ============
     */

    /**
     * The event template's id.
     */
    @DatabaseField(dataType = DataType.STRING, id = true, canBeNull = false, columnName = COL_ID)
    public String eventTemplateId;

    /**
     * The group's id where the event template belongs to.
     */
    @DatabaseField(dataType = DataType.LONG_OBJ, index = true, columnName = COL_GROUP_ID)
    public Long groupId;

    /**
     * The event template's name.
     */
    @DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = "Name")
    public String name;

    /**
     * The event template's priority.
     */
    @DatabaseField(dataType = DataType.LONG, canBeNull = false, columnName = "Priority")
    public long priority;

    /**
     * A description of how the answers on non compliance selections templates get to the corresponding roles.
     */
    @DatabaseField(dataType = DataType.STRING, columnName = "AnswersAssignment")
    public String answersAssignment;

    /**
     * Whether restricted by the classification categroy severity.
     */
    @DatabaseField(dataType = DataType.BOOLEAN, columnName = "RestrictedByClassCategorySeverity", canBeNull = false)
    public boolean restrictedByClassCategorySeverity;

    /**
     * Not null, like the other flags. Every row must state whether the restriction applies.
     */
    @DatabaseField(dataType = DataType.BOOLEAN, columnName = "RestrictedByRiskLevel", canBeNull = false)
    public boolean restrictedByRiskLevel;

    @DatabaseField(dataType = DataType.BOOLEAN, columnName = "AutoInitForTypeCategory", canBeNull = false)
    public boolean autoInitForTypeCategory;

    /**
     * Nullable free text.
     */
    @DatabaseField(dataType = DataType.STRING, columnName = "Note")
    public String note;

    /**
     * Not null. DATE_LONG stores epoch milliseconds.
     */
    @DatabaseField(dataType = DataType.DATE_LONG, canBeNull = false, columnName = "ModifiedDateTime")
    public Date modifiedDateTime;

    /**
     * Flag 'Ignore Default Users' from the workflow settings.
     */
    @DatabaseField(dataType = DataType.BOOLEAN, canBeNull = false, columnName = "IgnoreDefaultUsers")
    public boolean ignoreDefaultUsers;

}
