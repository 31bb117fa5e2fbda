package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Entity which represents the default action of the question.
 */
@DatabaseTable(tableName = "DefaultAction")
public class DefaultAction extends EntityWithIndexes {

    /**
     * Each constant is both the JSON key and the column name. Renaming one changes the stored
     * schema and the parsed payload together.
     */
    public static final String COL_ID = "DefaultActionID";
    public static final String COL_NON_COMPLIANCE = "NonComplianceID";
    public static final String COL_QUESTION = "QuestionID";
    public static final String COL_IS_DELETED = "IsDeleted";
    public static final String COL_CATEGORY = "CategoryID";
    public static final String COL_ACTION_CATEGORY = "ActionCategoryID";
    public static final String COL_RESPONSIBLE_JOB_TITLE = "ResponsibleJobTitleID";
    public static final String COL_RESPONSIBLE_SPECIFIC_ROLE = "ResponsibleSpecificRoleID";


    /* Columns
     * ============
     */

    /**
     * The default action's id.
     */
    @SerializedName(COL_ID)
    @DatabaseField(dataType = DataType.LONG, id = true, canBeNull = false, columnName = COL_ID)
    public long defaultActionId;

    /**
     * The non compliance's id to which the default action is defined.
     */
    @SerializedName(COL_NON_COMPLIANCE)
    @DatabaseField(dataType = DataType.LONG_OBJ, index = true, columnName = COL_NON_COMPLIANCE)
    public Long nonComplianceId;

    /**
     * The question's id to which the default action is defined.
     */
    @SerializedName(COL_QUESTION)
    @DatabaseField(dataType = DataType.LONG, canBeNull = false, index = true, columnName = COL_QUESTION)
    public long questionId;

    /**
     * Indicates whether the default action should be automatically raised or not on
     * non-compliant.
     */
    @DatabaseField(dataType = DataType.BOOLEAN, canBeNull = false, columnName = "AutoRaise")
    public boolean autoRaise;

    /**
     * Define the time to complete the action.
     */
    @DatabaseField(dataType = DataType.INTEGER_OBJ, columnName = "DefaultActionDueDate")
    public Integer defaultActionDueDate;

    /**
     * The default action's text.
     */
    @DatabaseField(dataType = DataType.STRING, columnName = "DefaultActionText")
    public String defaultActionText;

    /**
     * Inform if the default action is deleted or not.
     */
    @SerializedName(COL_IS_DELETED)
    @DatabaseField(dataType = DataType.BOOLEAN, canBeNull = false, defaultValue = "0", columnName = COL_IS_DELETED)
    public boolean isDeleted;

    /**
     * Nullable and indexed, like the other id columns here. Null means no category is stored.
     */
    @SerializedName(COL_CATEGORY)
    @DatabaseField(dataType = DataType.LONG_OBJ, index = true, columnName = COL_CATEGORY)
    public Long categoryId;


    @SerializedName(COL_ACTION_CATEGORY)
    @DatabaseField(dataType = DataType.LONG_OBJ, index = true, columnName = COL_ACTION_CATEGORY)
    public Long actionCategoryId;

    /**
     * Nullable. Null means no responsible type is stored.
     */
    @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "ResponsibleType")
    public Long responsibleType;

    /**
     * Kept as a string, while the specific role id below is a number.
     */
    @SerializedName(COL_RESPONSIBLE_JOB_TITLE)
    @DatabaseField(dataType = DataType.STRING, columnName = COL_RESPONSIBLE_JOB_TITLE)
    public String responsibleJobTitleId;

    /**
     * Primitive and without canBeNull=false. A payload that lacks this key leaves the field at 0,
     * never null.
     */
    @SerializedName(COL_RESPONSIBLE_SPECIFIC_ROLE)
    @DatabaseField(dataType = DataType.LONG, columnName = COL_RESPONSIBLE_SPECIFIC_ROLE)
    public long responsibleSpecificRoleId;

}
