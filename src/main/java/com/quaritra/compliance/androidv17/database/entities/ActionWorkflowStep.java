/*
 * Maps one workflow step row keyed by a caller-supplied string ID, with its status, its workflow
 * and a JSON text of operations. The nested Operation and Condition types mirror the shape of one
 * element of that JSON, as in the example on Operation. getId exposes the key through
 * Identifiable, and toString returns the same key.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.quaritra.compliance.androidv17.utils.Identifiable;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ActionWorkflowStep.TABLE_NAME)
public class ActionWorkflowStep extends EntityWithIndexes implements Identifiable
{
	public static final String TABLE_NAME = "ActionWorkflowStep";

	public static final String COL_ACTION_STATUS_ID = "ActionStatusID";
	public static final String COL_ACTION_WORKFLOW = "ActionWorkflowID";
	public static final String COL_ID =  "ActionWorkflowStepID";

	@DatabaseField(dataType = DataType.STRING, canBeNull = false, id = true, columnName = COL_ID)
	public String actionWorkflowStepId;

	/**
	 * uniqueCombo on this column and on actionWorkflowID makes ORMLite build one UNIQUE constraint
	 * over both, so a second step with the same status in the same workflow fails on insert.
	 */
	@DatabaseField(dataType = DataType.LONG, canBeNull = false, columnName = COL_ACTION_STATUS_ID, uniqueCombo = true)
	public long actionStatusId;

	@DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = COL_ACTION_WORKFLOW, uniqueCombo = true)
	public String actionWorkflowID;

	@DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = "Operations")
	public String operations;

	@Override
	public Object getId()
	{
		return actionWorkflowStepId;
	}

	@Override
	public String toString() {
		return actionWorkflowStepId;
	}

	/**
	 * {"OperationID":"de043035-e821-4b89-8218-9acd41ca6a3c",
	 * "Condition":{"Roles":[3801201],"SuperiorOfResponsible":false,"Responsible":true,"Owner":true,"AllRoles":false}}
	 */
	public static class Operation
	{
		/**
		 * Field names match the capitalised JSON keys exactly, so renaming them breaks name-based
		 * JSON mapping.
		 */
		public String OperationID;
		public Condition Condition;

		public static class Condition
		{
			/**
			 * Role codes held as primitive longs; an absent Roles key leaves the array null, not
			 * empty.
			 */
			public long[] Roles;
			public boolean SuperiorOfResponsible;
			public boolean Responsible;
			public boolean Owner;
			public boolean AllRoles;
		}

	}
}
