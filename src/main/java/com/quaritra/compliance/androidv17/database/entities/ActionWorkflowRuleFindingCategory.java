/*
 * Links a workflow rule to one finding category, stored as a long ID, one row per pair, under an
 * integer key generated by the database. COL_ACTION_WORKFLOW_RULE names the column that groups
 * these rows by rule.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ActionWorkflowRuleFindingCategory.TABLE_NAME)
public class ActionWorkflowRuleFindingCategory {
    public static final String TABLE_NAME = "ActionWorkflowRuleFindingCategory";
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
            columnName = "FindingCategoryID",
            canBeNull = false)
    public long findingCategoryID;
}
