/*
 * Maps one rule row that links a following question to the leading question and answer it depends
 * on. All three IDs are nullable Longs, and only the following question's column is indexed.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = QuestionLeadingQuestion.TABLE_NAME)
public class QuestionLeadingQuestion extends EntityWithIndexes {
    //region constants
    public static final String TABLE_NAME = "QuestionLeadingQuestion";

    public static final String COL_LEADING_ANSWER_ID = "LeadingAnswerID";
    public static final String COL_LEADING_QUESTION_ID = "LeadingQuestionID";
    /**
     * COL_QUESTION names the following question's column, not the leading one.
     */
    public static final String COL_QUESTION = "QuestionID";
    //endregion

    @SuppressWarnings("unused")
    @DatabaseField(columnName = "id", generatedId = true, dataType = DataType.INTEGER, canBeNull = false)
    public int id;

    @SuppressWarnings("unused")
    @DatabaseField(columnName = "QuestionID", dataType = DataType.LONG_OBJ, index = true)
    @SerializedName("QuestionID")
    public Long questionId;

    @SuppressWarnings("unused")
    @DatabaseField(columnName = "LeadingQuestionID", dataType = DataType.LONG_OBJ)
    @SerializedName("LeadingQuestionID")
    public Long leadingQuestionId;

    @SuppressWarnings("unused")
    @DatabaseField(columnName = "LeadingAnswerID", dataType = DataType.LONG_OBJ)
    @SerializedName("LeadingAnswerID")
    public Long leadingAnswerId;

    @Override
    public String toString () {
        // Example: leading question 5, answer 9 and following question 12 print as "leading[q5:a9]
        // following[q12]"; a null ID prints as "null".
        return "leading[q"+this.leadingQuestionId+":a"+this.leadingAnswerId+"] following[q"+this.questionId+"]";
    }
}
