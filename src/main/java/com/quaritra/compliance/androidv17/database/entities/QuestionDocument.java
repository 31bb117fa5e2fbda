/*
 * Links a question to a document, one pair per row, under an integer id generated on insert. Both
 * IDs are indexed, so the documents of a question and the questions using a document can each be
 * looked up without a table scan.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "QuestionDocument")
public class QuestionDocument extends EntityWithIndexes {
    @DatabaseField(columnName = "id", dataType = DataType.INTEGER, canBeNull = false, generatedId = true)
    public int id;

    public static final String COL_QUESTION = "QuestionID";
    @SerializedName("QuestionID")
    @DatabaseField(columnName = COL_QUESTION, canBeNull = false, dataType = DataType.LONG, index = true)
    public long questionId;

    public static final String COL_DOCUMENT = "DocumentID";
    @SerializedName("DocumentID")
    @DatabaseField(columnName = COL_DOCUMENT, canBeNull = false, dataType = DataType.LONG, index = true)
    public long documentId;
}
