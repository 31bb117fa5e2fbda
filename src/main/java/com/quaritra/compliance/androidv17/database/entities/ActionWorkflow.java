/*
 * Maps an action workflow row: a string key, a required name, and a required numeric default
 * action status ID.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ActionWorkflow.TABLE_NAME)
public class ActionWorkflow extends EntityWithIndexes {

    public static final String TABLE_NAME = "ActionWorkflow";
    public static final String COL_ACTION_WORKFLOW_ID = "ActionWorkflowID";
    public static final String COL_NAME = "Name";

    @DatabaseField(id = true, dataType = DataType.STRING, columnName = COL_ACTION_WORKFLOW_ID, canBeNull = false)
    public String actionWorkflowId;

    @DatabaseField(
            dataType = DataType.STRING,
            columnName = COL_NAME,
            canBeNull = false)
    public String name;

    /**
     * This is a long, the same type ActionStatus uses for actionStatusId. Because the column is
     * NOT NULL and the field is a primitive, an unset value is written as 0.
     */
    @DatabaseField(
            columnName = "DefaultActionStatusID",
            dataType = DataType.LONG,
            canBeNull = false)
    public long defaultActionStatusId;
}
