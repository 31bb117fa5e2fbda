/*
 * Links a question to a finding category, one pair per row. The key is generated on insert and
 * stored in the QuestionFindingCategoryID column. Only the question column is indexed, so fetching
 * the categories of one question is indexed and searching by category scans the table.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "QuestionFindingCategory")
public class QuestionFindingCategory extends EntityWithIndexes {
    public static final String TABLE_NAME = "QuestionFindingCategory";

    @DatabaseField(columnName = "QuestionFindingCategoryID", dataType = DataType.INTEGER, generatedId = true, canBeNull = false)
    public int id;

    public static final String COL_QUESTION = "QuestionID";
    @SerializedName("QuestionID")
    @DatabaseField(columnName = COL_QUESTION, dataType = DataType.LONG, index = true, canBeNull = false)
    public long questionId;

    public static final String COL_FINDING_CATEGORY = "FindingCategoryID";
    /**
     * Unindexed, unlike questionId, so queries filtering by finding category alone scan the table.
     */
    @SerializedName("FindingCategoryID")
    @DatabaseField(columnName = COL_FINDING_CATEGORY, dataType = DataType.LONG, canBeNull = false)
    public long findingCategoryId;
}
