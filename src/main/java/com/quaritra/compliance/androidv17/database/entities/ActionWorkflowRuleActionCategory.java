/*
 * Maps one link between a workflow rule and an action category, so a rule can list many categories
 * as separate rows. The database generates the integer ID, so the field holds 0 until the row is
 * inserted.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ActionWorkflowRuleActionCategory.TABLE_NAME)
public class ActionWorkflowRuleActionCategory {
    public static final String TABLE_NAME = "ActionWorkflowRuleActionCategory";
    public static final String COL_ACTION_WORKFLOW_RULE = "ActionWorkflowRuleID";

    @DatabaseField(generatedId = true, dataType = DataType.INTEGER, columnName = "ID", canBeNull = false)
    public int id;

    @DatabaseField(
            dataType = DataType.STRING,
            columnName = COL_ACTION_WORKFLOW_RULE,
            canBeNull = false)
    public String actionWorkflowRuleId;

    @DatabaseField(
            dataType = DataType.LONG,
            columnName = "ActionCategoryID",
            canBeNull = false)
    public long actionCategoryId;
}
