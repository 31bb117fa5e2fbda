/*
 * Maps one row of the ActionWorkflowRuleHoursType table through ORMLite, pairing a workflow rule
 * ID string with an hours-type ID string. The integer key is generated by the database on insert,
 * so callers leave id unset.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ActionWorkflowRuleHoursType.TABLE_NAME)
public class ActionWorkflowRuleHoursType
{
	public static final String TABLE_NAME = "ActionWorkflowRuleHoursType";

	@DatabaseField(dataType = DataType.INTEGER, canBeNull = false, columnName = "id", generatedId = true)
	public int id;

	@DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = "ActionWorkflowRuleID")
	public String actionWorkflowRuleID;

	/**
	 * Both string columns are declared non-null, so a row cannot be created without a rule and an
	 * hours type.
	 */
	@DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = "HoursTypeID")
	public String hoursTypeId;
}
