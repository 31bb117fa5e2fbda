/*
 * Links a workflow rule to one auditee by string ID, one row per pair, under a generated integer
 * key. COL_ACTION_WORKFLOW_RULE names the column that ties these rows back to their rule.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ActionWorkflowRuleAuditee.TABLE_NAME)
public class ActionWorkflowRuleAuditee {
    public static final String TABLE_NAME = "ActionWorkflowRuleAuditee";

    public static final String COL_ACTION_WORKFLOW_RULE = "ActionWorkflowRuleID";

    @DatabaseField(generatedId = true, dataType = DataType.INTEGER, columnName = "ID", canBeNull = false)
    public int id;

    @DatabaseField(
            dataType = DataType.STRING,
            columnName = COL_ACTION_WORKFLOW_RULE,
            canBeNull = false)
    public String actionWorkflowRuleId;

    @DatabaseField(
            dataType = DataType.STRING,
            columnName = "AuditeeID",
            canBeNull = false)
    public String auditeeId;
}
