package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ActionWorkflowRuleQTemplateCategory.TABLE_NAME)
public class ActionWorkflowRuleQTemplateCategory
{

    /**
     * Maps one ORMLite row that ties a workflow rule ID to an optional template category ID. The
     * generated integer key lets the same rule appear in many rows, one per category.
     */
    public static final String TABLE_NAME = "ActionWorkflowRuleQTemplateCategory";
    public static final String COL_ACTION_WORKFLOW_RULE = "ActionWorkflowRuleID";

    @DatabaseField(dataType = DataType.INTEGER, canBeNull = false, columnName = "ID", generatedId = true)
    public int id;

    @DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = COL_ACTION_WORKFLOW_RULE)
    public String actionWorkflowRuleId;

    /**
     * LONG_OBJ without canBeNull=false lets the column hold NULL, which reads back as a null Long,
     * so callers must check for null before unboxing.
     */
    @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "QTemplateCategoryID")
    public Long qTemplateCategoryId;


}
