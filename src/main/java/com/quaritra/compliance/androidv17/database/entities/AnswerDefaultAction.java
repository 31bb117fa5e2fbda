/*
 * Maps one ORMLite row that links an answer ID to a default action ID, with a database-generated
 * integer key.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = AnswerDefaultAction.TABLE_NAME)
public class AnswerDefaultAction extends EntityWithIndexes
{
    public static final String TABLE_NAME = "AnswerDefaultAction";

    public static final String COL_ANSWER = "AnswerID";
    public static final String COL_DEFAULT_ACTION = "DefaultActionID";

    /**
     * Generated on insert, so a new row leaves answerDefaultActionId at 0 until ORMLite fills it.
     */
    @DatabaseField(dataType = DataType.INTEGER, canBeNull = false, columnName = "AnswerDefaultActionID", generatedId = true)
    public int answerDefaultActionId;

    @SerializedName(COL_ANSWER)
    @DatabaseField(dataType = DataType.LONG, canBeNull = false, columnName = COL_ANSWER, index = true)
    public long answerId;

    @SerializedName(COL_DEFAULT_ACTION)
    @DatabaseField(dataType = DataType.LONG, canBeNull = false, columnName = COL_DEFAULT_ACTION, index = true)
    public long defaultActionId;
}
