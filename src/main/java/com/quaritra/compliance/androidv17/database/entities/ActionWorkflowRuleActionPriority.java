/*
 * Links a workflow rule to an action priority by storing both string IDs, one row per pair, under
 * an integer key generated by the database. The priority ID is a string, matching the string
 * primary key of ActionPriority.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ActionWorkflowRuleActionPriority.TABLE_NAME)
public class ActionWorkflowRuleActionPriority {
    public static final String TABLE_NAME = "ActionWorkflowRuleActionPriority";

    public static final String COL_ACTION_WORKFLOW_RULE = "ActionWorkflowRuleID";

    @DatabaseField(generatedId = true, dataType = DataType.INTEGER, columnName = "ID", canBeNull = false)
    public int id;

    @DatabaseField(
            dataType = DataType.STRING,
            columnName = COL_ACTION_WORKFLOW_RULE,
            canBeNull = false)
    public String actionWorkflowRuleID;

    @DatabaseField(
            dataType = DataType.STRING,
            columnName = "ActionPriorityID",
            canBeNull = false)
    public String actionPriorityID;
}
