/*
 * Maps one ORMLite row that ties an answer in a question to a leading answer ID, under a generated
 * key. The answer and question columns are indexed, and toString labels the answer as the
 * following one.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = AnswerLeadingAnswer.TABLE_NAME)
public class AnswerLeadingAnswer extends EntityWithIndexes
{
	public static final String TABLE_NAME = "AnswerLeadingAnswer";

	public static final String COL_ANSWER = "AnswerID";
	public static final String COL_LEADING_ANSWER = "LeadingAnswerID";
	public static final String COL_QUESTION_ID = "QuestionID";

	@DatabaseField(dataType = DataType.INTEGER, canBeNull = false, columnName = "id", generatedId = true)
	public int id;

	@SerializedName(COL_ANSWER)
	@DatabaseField(dataType = DataType.LONG, canBeNull = false, columnName = COL_ANSWER, index = true)
	public long answerId;

	@SerializedName(COL_QUESTION_ID)
	@DatabaseField(dataType = DataType.LONG, canBeNull = false, columnName = COL_QUESTION_ID, index = true)
	public long questionId;

	@SerializedName(COL_LEADING_ANSWER)
	@DatabaseField(dataType = DataType.LONG, canBeNull = false, columnName = COL_LEADING_ANSWER)
	public long leadingAnswerId;

	@Override
	public String toString()
	{
		// For leadingAnswerId 5, answerId 9 and questionId 2 this returns "leading[5] following[9]
		// question[2]".
		return "leading[" + leadingAnswerId + "] following[" + answerId + "] question[" + questionId + "]";
	}
}
