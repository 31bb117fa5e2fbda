/*
 * Holds ordered comment texts for a question. Each row has a generated integer id. The question ID
 * is indexed so all comments of one question can be fetched together, and seq gives their order.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "QuestionComments")
public class QuestionComments extends EntityWithIndexes {
    @DatabaseField(columnName = "id", dataType = DataType.INTEGER, generatedId = true, canBeNull = false)
    public int id;

    public static final String COL_QUESTION = "QuestionID";
    @SerializedName("QuestionID")
    @DatabaseField(columnName = COL_QUESTION, dataType = DataType.LONG, index = true, canBeNull = false)
    public long questionId;

    /**
     * Nullable, so a comment row may exist without text; callers must handle null.
     */
    @DatabaseField(columnName = "CommentText", dataType = DataType.STRING, canBeNull = true)
    public String commentText;

    /**
     * Required, but it has no SerializedName, so Gson fills it only from a JSON key spelled seq.
     */
    @DatabaseField(columnName = "Seq", dataType = DataType.LONG, canBeNull = false)
    public long seq;
}
