/*
 * Maps one question of a template. Its ID is supplied by the application, and it belongs to a
 * template and a section, both indexed for lookup. It carries a sequence number, an optional
 * leading question, a score, mandatory and attachment flags, not-applicable handling and display
 * text. Only the ID columns and the question text have Gson names; the other fields are matched to
 * JSON by their field names, which differ in case from the column names.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Question")
public class Question extends EntityWithIndexes {
    public static final String TABLE_NAME = "Question";

    public static final String COL_ID = "QuestionID";
    @SerializedName("QuestionID")
    @DatabaseField(columnName = COL_ID, dataType = DataType.LONG, canBeNull = false, id = true)
    public long questionId;

    public static final String COL_QTEMPLATE = "QTemplateID";
    @SerializedName("QTemplateID")
    @DatabaseField(columnName = COL_QTEMPLATE, dataType = DataType.LONG, index = true, canBeNull = false)
    public long qTemplateId;

    public static final String COL_QSECTION = "QSectionID";
    @SerializedName("QSectionID")
    @DatabaseField(columnName = COL_QSECTION, dataType = DataType.LONG, index = true, canBeNull = false)
    public long qSectionId;

    /**
     * A required sequence number for the question; nothing here sets or checks it, so callers must
     * fill it before insert.
     */
    @DatabaseField(columnName = "Seq", dataType = DataType.LONG, canBeNull = false)
    public long seq;

    public static final String COL_LEADING_QUESTION = "LeadingQuestionID";
    @SerializedName("LeadingQuestionID")
    @DatabaseField(columnName = COL_LEADING_QUESTION, dataType = DataType.LONG_OBJ, canBeNull = true)
    public Long leadingQuestionId;

    @DatabaseField(columnName = "QuestionScore", dataType = DataType.LONG, canBeNull = false)
    public long questionScore;

    @DatabaseField(columnName = "QuestionTypeCode", dataType = DataType.LONG, canBeNull = true)
    public long questionTypeCode;

    @DatabaseField(columnName = "IsMandatory", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isMandatory;

    /**
     * Nullable Long; callers must check for null before unboxing.
     */
    @DatabaseField(columnName = "QuestionSpace", dataType = DataType.LONG_OBJ, canBeNull = true)
    public Long questionSpace;

    @DatabaseField(columnName = "GuidanceNotes", dataType = DataType.STRING, canBeNull = true)
    public String guidanceNotes;

    @DatabaseField(columnName = "BarcodeText", dataType = DataType.STRING, canBeNull = true)
    public String barcodeText;

    @DatabaseField(columnName = "IsShowResponder", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isShowResponder;

    @DatabaseField(columnName = "IsRestrictAction", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isRestrictAction;

    @DatabaseField(columnName = "DefTab", dataType = DataType.LONG, canBeNull = false)
    public long defTab;

    @DatabaseField(columnName = "AttachmentMandatory", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean attachmentMandatory;

    @DatabaseField(columnName = "NotApplicableText", dataType = DataType.STRING, canBeNull = true)
    public String notApplicableText;

    /**
     * Boolean object with three states: null when the column is empty, or true or false when a
     * value is stored.
     */
    @DatabaseField(columnName = "MayBeNotApplicable", dataType = DataType.BOOLEAN_OBJ, canBeNull = true)
    public Boolean mayBeNotApplicable;

    public static final String COL_QUESTION_TEXT = "QuestionText";
    /**
     * Nullable, so a question can be stored without text; callers showing it must handle null.
     */
    @SerializedName("QuestionText")
    @DatabaseField(columnName = COL_QUESTION_TEXT, dataType = DataType.STRING, canBeNull = true)
    public String questionText;
}
