/*
 * Maps one ORMLite row that attaches an answer ID to an optional template category, optional
 * template class and optional severity ID string, with a workflow-only flag and a soft-delete
 * flag. Each of the four link columns is indexed, and the row key is generated by the database, so
 * one answer can have many such rows.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = AnswerClassCategory.TABLE_NAME)
public class AnswerClassCategory extends EntityWithIndexes
{

    public static final String TABLE_NAME = "AnswerClassCategory";

    public static final String COL_ANSWER_ID = "AnswerID";
    public static final String COL_QTEMPLATE_CATEGORY_ID = "QTemplateCategoryID";
    public static final String COL_QTEMPLATE_CLASS_ID = "QTemplateClassID";
    public static final String COL_SEVERITY = "SeverityID";

    @SerializedName(COL_ANSWER_ID)
    @DatabaseField(dataType = DataType.LONG, canBeNull = false, columnName = COL_ANSWER_ID, index = true)
    public long answerId;

    @SerializedName(COL_QTEMPLATE_CATEGORY_ID)
    @DatabaseField(dataType = DataType.LONG_OBJ, columnName = COL_QTEMPLATE_CATEGORY_ID, index = true)
    public Long qTemplateCategoryId;

    @SerializedName(COL_QTEMPLATE_CLASS_ID)
    @DatabaseField(dataType = DataType.LONG_OBJ, columnName = COL_QTEMPLATE_CLASS_ID, index = true)
    public Long qTemplateClassId;

    @SerializedName(COL_SEVERITY)
    @DatabaseField(dataType = DataType.STRING, columnName = COL_SEVERITY, index = true)
    public String severityId; //ActionValueID (e.g. Critical, Major, Minor...)

    @DatabaseField(dataType = DataType.BOOLEAN, canBeNull = false, columnName = "ForWorkflowOnly")
    public boolean forWorkflowOnly;

    /**
     * The default of 0 applies in the table definition, so rows inserted without this column count
     * as not deleted.
     */
    @DatabaseField(columnName = "IsDeleted", dataType = DataType.BOOLEAN, defaultValue = "0")
    public boolean isDeleted;

    /**
     * No dataType is given, so ORMLite takes the column type from the long field; it is generated
     * on insert and must not be set by hand.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    public long id;

}
