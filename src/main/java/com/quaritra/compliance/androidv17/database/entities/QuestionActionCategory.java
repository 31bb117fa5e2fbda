/*
 * Links a question to an action category, one pair per row. The key is generated on insert and
 * stored in the QuestionActionCategoryID column. Neither link column is indexed, so lookups by
 * question or by category scan the table.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "QuestionActionCategory")
public class QuestionActionCategory {
    public static final String TABLE_NAME = "QuestionActionCategory";

    @DatabaseField(columnName = "QuestionActionCategoryID", dataType = DataType.LONG, canBeNull = false, generatedId = true)
    public long id;

    /**
     * Repeats the key column's name for queries; the annotation above spells it as a literal, so
     * both must change together.
     */
    public static final String QUESTION_ACTION_CATEGORY_ID = "QuestionActionCategoryID";

    public static final String COL_QUESTION = "QuestionID";
    @SerializedName("QuestionID")
    @DatabaseField(columnName = COL_QUESTION, dataType = DataType.LONG, canBeNull = false)
    public long questionID;

    public static final String COL_ACTION_CATEGORY = "ActionCategoryID";
    @SerializedName("ActionCategoryID")
    @DatabaseField(columnName = COL_ACTION_CATEGORY, dataType = DataType.LONG, canBeNull = false)
    public long actionCategoryID;
}
