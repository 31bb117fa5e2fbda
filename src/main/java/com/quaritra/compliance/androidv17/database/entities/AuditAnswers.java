/*
 * Maps one row of the local AuditAnswers table through ORMLite and one JSON record through the
 * @SerializedName keys, linking an audit to an answer ID, a type code and a value. The COL_
 * constants let queries name columns without repeating the strings.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Represents AuditAnswers table from local (SQLite) database.
 */
@DatabaseTable(tableName = AuditAnswers.TABLE_NAME)
public class AuditAnswers extends EntityWithIndexes {
    public static final String TABLE_NAME = "AuditAnswers";
    public static final String COL_ID = "id";
    public static final String COL_AUDIT_ID = "AuditID";
    public static final String COL_ANSWER_ID = "AnswerID";

    /**
     * Local key that the database generates on insert, so it holds nothing meaningful until the
     * row is created. Unlike the other fields it has no JSON key mapping.
     */
    @DatabaseField(columnName = COL_ID, dataType = DataType.INTEGER, generatedId = true, canBeNull = false)
    public int id;

    @SerializedName(value = "AuditID")
    @DatabaseField(columnName = COL_AUDIT_ID, dataType = DataType.STRING)
    public String auditID;

    @SerializedName(value = "AnswerTypeCode")
    @DatabaseField(columnName = "AnswerTypeCode", dataType = DataType.INTEGER)
    public int answerTypeCode;

    @SerializedName(value = "UniqueId")
    @DatabaseField(columnName = "UniqueId", dataType = DataType.STRING)
    public String uniqueId;

    @SerializedName(value = "AnswerValue")
    @DatabaseField(columnName = "AnswerValue", dataType = DataType.STRING)
    public String answerValue;

    @SerializedName(value = "AnswerID")
    @DatabaseField(columnName = COL_ANSWER_ID, dataType = DataType.LONG)
    public long answerID;
}
