/*
 * Maps one rule of an action workflow, tied to its workflow by actionWorkflowId. Each rule has a
 * name, an integer priority and three flags for matching all event categories, classes and hours
 * types. The action category, action priority, auditee, finding category and group link tables
 * each point back to a rule through an ActionWorkflowRuleID column.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ActionWorkflowRule.TABLE_NAME)
public class ActionWorkflowRule {
    public static final String TABLE_NAME = "ActionWorkflowRule";

    /**
     * Public so callers can sort or filter rules by the priority column through this constant.
     */
    public static final String COL_PRIORITY = "Priority";

    @DatabaseField(id = true, dataType = DataType.STRING, columnName = "ActionWorkflowRuleID", canBeNull = false)
    public String actionWorkflowRuleId;

    @DatabaseField(
            dataType = DataType.STRING,
            columnName = "ActionWorkflowID",
            canBeNull = false)
    public String actionWorkflowId;

    @DatabaseField(
            dataType = DataType.STRING,
            columnName = "Name",
            canBeNull = false)
    public String name;

    @DatabaseField(
            dataType = DataType.INTEGER,
            columnName = COL_PRIORITY,
            canBeNull = false)
    public int priority;

    @DatabaseField(
            dataType = DataType.BOOLEAN,
            columnName = "MatchAllEventCategories",
            canBeNull = false)
    public boolean matchAllEventCategories;

    @DatabaseField(
            dataType = DataType.BOOLEAN,
            columnName = "MatchAllEventClasses",
            canBeNull = false)
    public boolean matchAllEventClasses;

    @DatabaseField(
            dataType = DataType.BOOLEAN,
            columnName = "MatchAllEventHoursTypes",
            canBeNull = false)
    public boolean matchAllEventHoursTypes;
}
