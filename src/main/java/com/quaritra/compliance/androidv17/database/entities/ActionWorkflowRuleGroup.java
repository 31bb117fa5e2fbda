/*
 * Links a workflow rule to a group by numeric ID, one row per pair, under a generated integer key.
 * The required andBelow flag is stored on each link, so two rows for the same rule can set it
 * differently for different groups.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ActionWorkflowRuleGroup.TABLE_NAME)
public class ActionWorkflowRuleGroup {
    public static final String TABLE_NAME = "ActionWorkflowRuleGroup";
    public static final String COL_ACTION_WORKFLOW_RULE = "ActionWorkflowRuleID";

    @DatabaseField(generatedId = true, dataType = DataType.INTEGER, columnName = "ID", canBeNull = false)
    public int id;

    @DatabaseField(
            dataType = DataType.STRING,
            columnName = COL_ACTION_WORKFLOW_RULE,
            canBeNull = false)
    public String actionWorkflowRuleID;

    @DatabaseField(
            dataType = DataType.LONG,
            columnName = "GroupID",
            canBeNull = false)
    public long groupId;

    /**
     * Required on every row; as a primitive it is written as false when never set.
     */
    @DatabaseField(
            dataType = DataType.BOOLEAN,
            columnName = "AndBelow",
            canBeNull = false)
    public boolean andBelow;
}
