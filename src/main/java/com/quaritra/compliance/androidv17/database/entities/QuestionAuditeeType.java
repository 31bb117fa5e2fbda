/*
 * Links a question to an auditee type, one pair per row, under an integer id generated on insert.
 * Neither link column is indexed, and nothing prevents duplicate pairs.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "QuestionAuditeeType")
public class QuestionAuditeeType {
    public static final String TABLE_NAME = "QuestionAuditeeType";

    @DatabaseField(columnName = "id", dataType = DataType.INTEGER, generatedId = true, canBeNull = false)
    public int id;

    public static final String COL_QUESTION = "QuestionID";
    /**
     * Gson fills this from the QuestionID key, so a JSON record that lacks it leaves the field at
     * 0.
     */
    @SerializedName("QuestionID")
    @DatabaseField(columnName = COL_QUESTION, dataType = DataType.LONG, canBeNull = false)
    public long questionID;

    public static final String COL_AUDITEE_TYPE = "AuditeeTypeID";
    @SerializedName("AuditeeTypeID")
    @DatabaseField(columnName = COL_AUDITEE_TYPE, dataType = DataType.LONG, canBeNull = false)
    public long auditeeTypeID;
}
