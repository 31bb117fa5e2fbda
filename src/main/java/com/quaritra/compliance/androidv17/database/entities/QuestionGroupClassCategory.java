/*
 * Maps one row that ties a required question ID to an optional group, template class and template
 * category, each nullable and indexed. ORMLite and Gson use the same names for these four columns,
 * so a parsed JSON object can be stored without remapping.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = QuestionGroupClassCategory.TABLE_NAME)
public class QuestionGroupClassCategory extends EntityWithIndexes {
    //region constants
    public static final String TABLE_NAME = "QuestionGroupClassCategory";

    /**
     * These constants hold the same strings as the columnName values below, so a query built from
     * them hits the indexed columns; rename both together.
     */
    public static final String COL_GROUP = "GroupID";
    public static final String COL_QTEMPLATE_CLASS = "QTemplateClassID";
    public static final String COL_QTEMPLATE_CATEGORY = "QTemplateCategoryID";
    public static final String COL_QUESTION = "QuestionID";
    //endregion

    @SuppressWarnings("unused")
    @DatabaseField(columnName = "id", generatedId = true, dataType = DataType.INTEGER, canBeNull = false)
    public int id;

    /**
     * This is a primitive long with canBeNull false, so it is never null; a JSON object without
     * QuestionID leaves 0 here.
     */
    @SuppressWarnings("unused")
    @DatabaseField(columnName = "QuestionID", dataType = DataType.LONG, canBeNull = false, index = true)
    @SerializedName("QuestionID")
    public long questionId;

    /**
     * A boxed Long, so a missing group stays null in the database rather than becoming 0.
     */
    @SuppressWarnings("unused")
    @DatabaseField(columnName = "GroupID", dataType = DataType.LONG_OBJ, index = true)
    @SerializedName("GroupID")
    public Long groupId;

    @SuppressWarnings("unused")
    @DatabaseField(columnName = "QTemplateClassID", dataType = DataType.LONG_OBJ, index = true)
    @SerializedName("QTemplateClassID")
    public Long qTemplateClassId;

    @SuppressWarnings("unused")
    @DatabaseField(columnName = "QTemplateCategoryID", dataType = DataType.LONG_OBJ, index = true)
    @SerializedName("QTemplateCategoryID")
    public Long qTemplateCategoryId;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
}
