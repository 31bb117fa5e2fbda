/*
 * Maps one answer row keyed by a server-supplied long AnswerID and indexed by its question ID,
 * holding the answer text, score, flags and several JSON-like settings strings. Three fields carry
 * SerializedName with the column name, so JSON with those keys fills them; the other fields map
 * under their Java names. toString shows only the text and sequence.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * each answer will be included with these properties:
 * answerId, answerText, questionId, seq number - in order to maintain the answer order inside the questions.
 */
@DatabaseTable(tableName = Answer.TABLE_NAME)
public class Answer extends EntityWithIndexes
{
    public static final String TABLE_NAME = "Answer";
    public static final String COL_ID = "AnswerID";
    public static final String COL_QUESTION = "QuestionID";
    public static final String COL_ANSWER_TEXT = "AnswerText";
    public static final String COL_TYPE = "AnswerTypeCode";
    public static final String COL_UNIQUE_ID = "UniqueID";

    @SerializedName(COL_ID)
    @DatabaseField(dataType = DataType.LONG, canBeNull = false, columnName = COL_ID, id = true)
    public long answerId;

    @SerializedName(COL_ANSWER_TEXT)
    @DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = COL_ANSWER_TEXT)
    public String answerText;

    @DatabaseField(dataType = DataType.LONG, canBeNull = false, columnName = "Seq")
    public long seq;

    /**
     * Uses a literal column name equal to COL_UNIQUE_ID, so the constant and this annotation must
     * change together; the column may be NULL.
     */
    @DatabaseField(dataType = DataType.STRING, columnName = "UniqueID")
    public String uniqueID;

    /**
     * Indexed so that loading all answers of one question by QuestionID avoids a full table scan.
     */
    @SerializedName(COL_QUESTION)
    @DatabaseField(dataType = DataType.LONG, canBeNull = false, columnName = COL_QUESTION, index = true)
    public long questionId;

    /**
     * The literal matches COL_TYPE, which queries use, so both must change together.
     */
    @DatabaseField(dataType = DataType.INTEGER, canBeNull = false, columnName = "AnswerTypeCode")
    public int answerTypeCode;

    @DatabaseField(dataType = DataType.BOOLEAN, canBeNull = false, columnName = "IsNonCompliance")
    public boolean isNonCompliance;

    @DatabaseField(dataType = DataType.BOOLEAN, canBeNull = false, columnName = "IsActionMandatory")
    public boolean isActionMandatory;

    @DatabaseField(dataType = DataType.BOOLEAN, canBeNull = false, columnName = "IsMandatory")
    public boolean isMandatory;

    @DatabaseField(dataType = DataType.BOOLEAN, canBeNull = false, columnName = "IsColumn")
    public boolean isColumn;

    @DatabaseField(dataType = DataType.BOOLEAN, canBeNull = false, columnName = "IsEmail")
    public boolean isEmail;

    @DatabaseField(dataType = DataType.BOOLEAN, canBeNull = false, columnName = "ShowInResponseSummaryReport")
    public boolean showInResponseSummaryReport;

    /**
     * Stored as FLOAT, so scores lose precision beyond single-precision range.
     */
    @DatabaseField(dataType = DataType.FLOAT, canBeNull = false, columnName = "AnswerScore")
    public float answerScore;

    @DatabaseField(dataType = DataType.BOOLEAN, canBeNull = false, columnName = "JumpToNextQuestion")
    public boolean jumpToNextQuestion;

    @DatabaseField(dataType = DataType.BOOLEAN, canBeNull = false, columnName = "ShowFollowingQuestion")
    public boolean showFollowingQuestion;

    @DatabaseField(dataType = DataType.BOOLEAN, canBeNull = false, columnName = "JumpToAction")
    public boolean jumpToAction;

    @DatabaseField(dataType = DataType.BOOLEAN, canBeNull = false, columnName = "JumpToAddAttachment")
    public boolean jumpToAddAttachment;

    @DatabaseField(dataType = DataType.BOOLEAN, canBeNull = false, columnName = "JumpToComment")
    public boolean jumpToComment;

    @DatabaseField(dataType = DataType.BOOLEAN, canBeNull = false, columnName = "IsJumpToReference")
    public boolean isJumpToReference;

    /**
     * Boxed Long with no canBeNull=false, so a missing reference type reads back as null rather
     * than 0.
     */
    @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "ReferenceType")
    public Long referenceType;

    /**
     * Declared non-null even though it is free text, so an answer without guidance needs a
     * non-null value, such as an empty string, to be stored.
     */
    @DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = "GuidanceInfo")
    public String guidanceInfo;

    @DatabaseField(dataType = DataType.STRING, columnName = "AnswerValues")
    public String answerValues;

    @DatabaseField(dataType = DataType.STRING, columnName = "DefaultValue")
    public String defaultValue;

    /**
     * The column may be NULL in the schema while the field is a primitive boolean, so the Java
     * side cannot express the absent case.
     */
    @DatabaseField(dataType = DataType.BOOLEAN, columnName = "CopyValueFromPrevious")
    public boolean copyValueFromPrevious;

    @DatabaseField(dataType = DataType.STRING, columnName = "GetDefaultValueFromAnswerID")
    public String getDefaultValueFromAnswerID;

    @DatabaseField(dataType = DataType.STRING, columnName = "ComplyValueSettings", canBeNull = true)
    public String complyValueSettings; //"IsComply":1,"ConditionType":4,"ConditionValue:"10"

    @DatabaseField(dataType = DataType.STRING, columnName = "ConditionalSettings", canBeNull = true)
    public String conditionalSettings; //"IsConditional":0,"ConditionType":0,"ConditionValue":null

    @DatabaseField(dataType = DataType.STRING, columnName = "AdvancedSettings", canBeNull = true)
    public String advancedSettings; //"Ticked":0,"Timer:"0

    /**
     * Both local path columns are optional, so an answer without a heat map or marker keeps them
     * null.
     */
    @DatabaseField(dataType = DataType.STRING, columnName = "LocalHeatMapPath")
    public String localHeatMapPath;

    @DatabaseField(dataType = DataType.STRING, columnName = "LocalMarkerPath")
    public String localMarkerPath;

    @Override
    public String toString() {
        return "Answer{" +
                "answerText='" + answerText + '\'' +
                ", seq=" + seq +
                '}';
    }
}
