/*
 * Maps one ORMLite row that pairs a workflow rule ID with a unique template ID string, both
 * required, under a database-generated integer key.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The table name is written out here rather than taken from TABLE_NAME, so renaming the table
 * means editing both places.
 */
@DatabaseTable(tableName = "ActionWorkflowRuleQTemplate")
public class ActionWorkflowRuleQTemplate
{

	public static final String TABLE_NAME = "ActionWorkflowRuleQTemplate";
	/**
	 * Shared by the field annotation below, so queries built with this constant always target the
	 * same column the field is stored in.
	 */
	public static final String COL_ACTION_WORKFLOW_RULE = "ActionWorkflowRuleID";

	@DatabaseField(dataType = DataType.INTEGER, canBeNull = false, columnName = "ID", generatedId = true)
	public int id;

	@DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = "UniqueTemplateID")
	public String uniqueTemplateID;

	@DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = COL_ACTION_WORKFLOW_RULE)
	public String actionWorkflowRuleID;


}
