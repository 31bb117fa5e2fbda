/*
 * Maps one ORMLite row that pairs a workflow ID and status ID with a new workflow ID and a new
 * status ID, under a generated integer key. All four values are required.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ActionWorkflowStepMapping.TABLE_NAME)
public class ActionWorkflowStepMapping
{
	public static final String TABLE_NAME = "ActionWorkflowStepMapping";
	public static final String COL_ACTION_WORKFLOW = "ActionWorkflowID";
	public static final String COL_ACTION_STATUS = "ActionStatusID";

	@DatabaseField(dataType = DataType.INTEGER, canBeNull = false, columnName = "ID", generatedId = true)
	public int id;

	/**
	 * No unique constraint covers the source status and workflow, so the database will hold
	 * several mappings for the same pair.
	 */
	@DatabaseField(dataType = DataType.LONG, canBeNull = false, columnName = COL_ACTION_STATUS)
	public long actionStatusId;

	@DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = COL_ACTION_WORKFLOW)
	public String actionWorkflowId;

	@DatabaseField(dataType = DataType.LONG, canBeNull = false, columnName = "NewActionStatusID")
	public long newActionStatusId;

	@DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = "NewActionWorkflowID")
	public String newActionWorkflowId;


}
