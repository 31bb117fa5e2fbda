/*
 * Maps one ORMLite row that ties a workflow rule ID to a template class ID under a
 * database-generated integer key.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The table name repeats TABLE_NAME as a literal, so the two must be kept in step.
 */
@DatabaseTable(tableName = "ActionWorkflowRuleQTemplateClass")
public class ActionWorkflowRuleQTemplateClass
{

	public static final String TABLE_NAME = "ActionWorkflowRuleQTemplateClass";
	public static final String COL_ACTION_WORKFLOW_RULE = "ActionWorkflowRuleID";

	@DatabaseField(dataType = DataType.INTEGER, canBeNull = false, columnName = "ID", generatedId = true)
	public int id;

	/**
	 * A primitive, non-null long, unlike the nullable category ID in the sibling category table,
	 * so every row must name a class.
	 */
	@DatabaseField(dataType = DataType.LONG, canBeNull = false, columnName = "QTemplateClassID")
	public long qTemplateClassId;

	@DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = COL_ACTION_WORKFLOW_RULE)
	public String actionWorkflowRuleID;


}
