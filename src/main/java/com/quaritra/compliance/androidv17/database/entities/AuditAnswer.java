/*
 * Stores one audit answer as an ORMLite row in the AuditAnswer table, with Gson names on the key
 * fields and shared column-name constants. The answer itself lives in answerValue, and
 * setAnswerValue stamps modifiedDateTime whenever that value changes; reset and the Attachable
 * server-path setter both go through it. As an Attachable, answerValue doubles as the attachment's
 * server path while localPath marks a local image. equals and hashCode cover the same fields,
 * modifiedDateTime among them, so changing the value changes both.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.quaritra.compliance.androidv17.database.providers.SignatureProvider;
import com.quaritra.compliance.androidv17.database.types.AnswerType;
import com.quaritra.compliance.androidv17.database.types.AttachmentType;
import com.quaritra.compliance.androidv17.database.utils.Attachable;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * The index = true flags on auditId, auditQuestionId and answerId ask ORMLite to create indexes on
 * those three columns when it creates the table.
 */
@DatabaseTable(tableName = AuditAnswer.TABLE_NAME)
public class AuditAnswer extends EntityWithIndexes implements Attachable {

	public static final String TABLE_NAME = "AuditAnswer";

	/**
	 * COL_ANSWER_VALUE, COL_UNIQUE_ID and COL_TEST_SAMPLE hold the same text as the literals in
	 * their fields' annotations, so renaming a column means changing both places.
	 */
	public static final String COL_ID = "AuditAnswerID";
	public static final String COL_ANSWER = "AnswerID";
	public static final String COL_ANSWER_TYPE_CODE = "AnswerTypeCode";
	public static final String COL_ANSWER_VALUE = "AnswerValue";
	public static final String COL_AUDIT = "AuditID";
	public static final String COL_AUDIT_QUESTION = "AuditQuestionID";
	public static final String COL_UNIQUE_ID = "UniqueID";
  public static final String COL_TEST_SAMPLE = "TestSampleID";

	/**
	 * String primary key that cannot be null; equals and hashCode call methods on it directly, so
	 * it must be set before either is used.
	 */
	@SerializedName("AuditAnswerID")
	@DatabaseField(columnName = COL_ID, dataType = DataType.STRING, canBeNull = false, id = true)
	public String auditAnswerId;

	@DatabaseField(columnName = "AnswerText", dataType = DataType.STRING, canBeNull = false)
	public String answerText;

	@DatabaseField(columnName = "AdvancedSettings", dataType = DataType.STRING, canBeNull = true)
	public String advancedSettings;

	@DatabaseField(columnName = "AnswerValues", dataType = DataType.STRING)
	public String answerValues;

	@SerializedName("AuditID")
	@DatabaseField(columnName = COL_AUDIT, dataType = DataType.STRING, canBeNull = false, index = true)
	public String auditId;

	@SerializedName("AuditQuestionID")
	@DatabaseField(columnName = COL_AUDIT_QUESTION, dataType = DataType.STRING, canBeNull = false, index = true)
	public String auditQuestionId;

	@DatabaseField(columnName = "EmailSettings", dataType = DataType.STRING)
	public String emailSettings;

	@DatabaseField(columnName = "LocalPath", dataType = DataType.STRING)
	public String localPath;

	/**
	 * Primitive long, so when JSON has no AnswerID, Gson leaves it at 0 rather than null.
	 */
	@SerializedName("AnswerID")
	@DatabaseField(columnName = COL_ANSWER, dataType = DataType.LONG, canBeNull = false, index = true)
	public long answerId;

	@DatabaseField(columnName = "AnswerScore", dataType = DataType.FLOAT, canBeNull = false)
	public float answerScore;

	@SerializedName("AnswerTypeCode")
	@DatabaseField(columnName = COL_ANSWER_TYPE_CODE, dataType = DataType.INTEGER, canBeNull = false)
	public int answerTypeCode;

	@DatabaseField(columnName = "Seq", dataType = DataType.LONG, canBeNull = false)
	public long seq;

	/**
	 * Boxed so the column can hold null; equals and hashCode treat null as a value of its own.
	 */
	@DatabaseField(columnName = "ReferenceType", dataType = DataType.LONG_OBJ)
	public Long referenceType;

	@DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
	public Date createdDateTime;

	/**
	 * The column is non-null, but in this class only setAnswerValue assigns the field. A new
	 * object keeps null until its first value change, e.g. setAnswerValue("x") on a fresh answer
	 * stamps it because "" differs from "x".
	 */
	@DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
	public Date modifiedDateTime;

	@DatabaseField(columnName = "IsActionMandatory", dataType = DataType.BOOLEAN, canBeNull = false)
	public boolean isActionMandatory;

	@DatabaseField(columnName = "IsColumn", dataType = DataType.BOOLEAN, canBeNull = false)
	public boolean isColumn;

	@DatabaseField(columnName = "IsJumpToReference", dataType = DataType.BOOLEAN, canBeNull = false)
	public boolean isJumpToReference;

	@DatabaseField(columnName = "IsMandatory", dataType = DataType.BOOLEAN, canBeNull = false)
	public boolean isMandatory;

	@DatabaseField(columnName = "IsNonCompliance", dataType = DataType.BOOLEAN, canBeNull = false)
	public boolean isNonCompliance;

	@DatabaseField(columnName = "JumpToAddAttachment", dataType = DataType.BOOLEAN, canBeNull = false)
	public boolean jumpToAddAttachment;

	@DatabaseField(columnName = "JumpToAction", dataType = DataType.BOOLEAN, canBeNull = false)
	public boolean jumpToAction;

	@DatabaseField(columnName = "JumpToComment", dataType = DataType.BOOLEAN, canBeNull = false)
	public boolean jumpToComment;

	@DatabaseField(columnName = "JumpToNextQuestion", dataType = DataType.BOOLEAN, canBeNull = false)
	public boolean jumpToNextQuestion;

	@DatabaseField(columnName = "ShowFollowingQuestion", dataType = DataType.BOOLEAN, canBeNull = false)
	public boolean showFollowingQuestion;

	@DatabaseField(columnName = "ShowInResponseSummaryReport", dataType = DataType.BOOLEAN, canBeNull = false)
	public boolean showInResponseSummaryReport;

	@DatabaseField(columnName = "IsEmail", dataType = DataType.BOOLEAN, canBeNull = false)
	public boolean isEmail;

	@DatabaseField(columnName = "DefaultValue", dataType = DataType.STRING)
	public String defaultValue;

	@DatabaseField(columnName = "GuidanceInfo", dataType = DataType.STRING, canBeNull = false)
	public String guidanceInfo;

	@DatabaseField(columnName = "UniqueID", dataType = DataType.STRING)
	public String uniqueID;

	@SerializedName("TestSampleID")
	@DatabaseField(columnName = "TestSampleID", dataType = DataType.STRING, canBeNull = true)
	public String testSampleID;

	/**
	 * The column default "0" stores false for rows inserted without this value.
	 */
	@DatabaseField(columnName = "IsDeleted", dataType = DataType.BOOLEAN, defaultValue = "0")
	public boolean isDeleted;

	@DatabaseField(columnName = "ConditionalSettings", dataType = DataType.STRING)
	public String conditionalSettings;

	@DatabaseField(columnName = "ComplyValueSettings", dataType = DataType.STRING)
	public String complyValueSettings;

  @DatabaseField(columnName = "GetDefaultValueFromAnswerID", dataType = DataType.STRING)
  public String getDefaultValueFromAnswerID;

  /**
   * Starts as "" so setAnswerValue("") on a fresh object leaves modifiedDateTime untouched. It is
   * protected and read through getAnswerValue and getServerPath.
   */
  @DatabaseField(columnName = "AnswerValue", dataType = DataType.STRING)
  protected String answerValue = "";

  public AuditAnswer() {

  }

  /**
   * Shallow copy: strings and both Date objects are shared with the source. modifiedDateTime,
   * uniqueID and getDefaultValueFromAnswerID are not copied and keep their defaults, and
   * answerValue is assigned directly, so no timestamp is set here.
   */
  public AuditAnswer(AuditAnswer answer) {
    auditAnswerId = answer.auditAnswerId;
    answerText = answer.answerText;
    advancedSettings = answer.advancedSettings;
    answerValue = answer.answerValue;
    answerValues = answer.answerValues;
    auditId = answer.auditId;
    auditQuestionId = answer.auditQuestionId;
    emailSettings = answer.emailSettings;
    localPath = answer.localPath;
    answerId = answer.answerId;
    answerScore = answer.answerScore;
    answerTypeCode = answer.answerTypeCode;
    seq = answer.seq;
    referenceType = answer.referenceType;
    createdDateTime = answer.createdDateTime;
    isActionMandatory = answer.isActionMandatory;
    isColumn = answer.isColumn;
    isJumpToReference = answer.isJumpToReference;
    isMandatory = answer.isMandatory;
    isNonCompliance = answer.isNonCompliance;
    jumpToAddAttachment = answer.jumpToAddAttachment;
    jumpToAction = answer.jumpToAction;
    jumpToComment = answer.jumpToComment;
    jumpToNextQuestion = answer.jumpToNextQuestion;
    showFollowingQuestion = answer.showFollowingQuestion;
    showInResponseSummaryReport = answer.showInResponseSummaryReport;
    isEmail = answer.isEmail;
    defaultValue = answer.defaultValue;
    guidanceInfo = answer.guidanceInfo;
    testSampleID = answer.testSampleID;
    isDeleted = answer.isDeleted;
    conditionalSettings = answer.conditionalSettings;
    complyValueSettings = answer.complyValueSettings;
  }

  /**
   * The signature provider is called before the value is cleared, so it receives the answer with
   * answerValue still holding its old contents. Clearing goes through the setter, which stamps
   * modifiedDateTime unless the value was already "".
   */
  public void reset() {
    // answer type 7 keeps a stored signature that has to be removed as well
    if(answerTypeCode == AnswerType.SIGNATURE)
      SignatureProvider.delete(this);

    setAnswerValue("");
  }

  @Override
	public String getServerPath() {
		// The server path is stored in the same column as the answer value, so reading one reads
		// the other.
		return answerValue;
	}

	@Override
	public void setServerPath(String serverPath) {
		// Routed through setAnswerValue so a new server path also stamps modifiedDateTime.
		setAnswerValue(serverPath);
	}

	@Override
	public int getAttachmentType() {
		// Any non-null localPath counts as an image, even an empty string; null gives UNKNOWN.
		return localPath == null ? AttachmentType.UNKNOWN : AttachmentType.IMAGE;
	}

  @Override
  public String getLocalPath() {
    return localPath;
  }

  @Override
  public void setLocalPath(String localPath) {
    this.localPath = localPath;
  }

  public String getAnswerValue() {
    return answerValue;
  }

  public void setAnswerValue(String answerValue) {
    // A null current value always stamps, even when the new value is also null. Otherwise it
    // stamps only on a real difference: "a" to "a" does not, while "a" to null does, because
    // "a".equals(null) is false.
    if(this.answerValue == null || !this.answerValue.equals(answerValue))
      this.modifiedDateTime = new Date();
    this.answerValue = answerValue;
  }

  public Date getModifiedDateTime() {
    return this.modifiedDateTime;
  }

  @Override
  public String toString() {
    // Prints only answerText and answerValue, not the ids.
    return "AuditAnswer{" +
        "answerText='" + answerText + '\'' +
        ", answerValue='" + answerValue + '\'' +
        '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    AuditAnswer that = (AuditAnswer) o;

    // Primitive fields are compared first, then objects with null-aware checks. uniqueID,
    // conditionalSettings, complyValueSettings and getDefaultValueFromAnswerID are not compared,
    // matching hashCode.
    if (answerId != that.answerId) return false;
    // Plain float comparison, so 0.0f and -0.0f count as equal, and a NaN score never equals
    // anything, including the same NaN in another object.
    if (answerScore != that.answerScore) return false;
    if (answerTypeCode != that.answerTypeCode) return false;
    if (seq != that.seq) return false;
    if (isActionMandatory != that.isActionMandatory) return false;
    if (isColumn != that.isColumn) return false;
    if (isJumpToReference != that.isJumpToReference) return false;
    if (isMandatory != that.isMandatory) return false;
    if (isNonCompliance != that.isNonCompliance) return false;
    if (jumpToAddAttachment != that.jumpToAddAttachment) return false;
    if (jumpToAction != that.jumpToAction) return false;
    if (jumpToComment != that.jumpToComment) return false;
    if (jumpToNextQuestion != that.jumpToNextQuestion) return false;
    if (showFollowingQuestion != that.showFollowingQuestion) return false;
    if (showInResponseSummaryReport != that.showInResponseSummaryReport) return false;
    if (isEmail != that.isEmail) return false;
    if (isDeleted != that.isDeleted) return false;
    // Called without a null check, so this.auditAnswerId must be non-null here.
    if (!auditAnswerId.equals(that.auditAnswerId)) return false;
    if (answerText != null ? !answerText.equals(that.answerText) : that.answerText != null)
      return false;
    if (advancedSettings != null ? !advancedSettings.equals(that.advancedSettings) : that.advancedSettings != null)
      return false;
    if (answerValue != null ? !answerValue.equals(that.answerValue) : that.answerValue != null)
      return false;
    if (answerValues != null ? !answerValues.equals(that.answerValues) : that.answerValues != null)
      return false;
    if (auditId != null ? !auditId.equals(that.auditId) : that.auditId != null) return false;
    if (auditQuestionId != null ? !auditQuestionId.equals(that.auditQuestionId) : that.auditQuestionId != null)
      return false;
    if (emailSettings != null ? !emailSettings.equals(that.emailSettings) : that.emailSettings != null)
      return false;
    if (localPath != null ? !localPath.equals(that.localPath) : that.localPath != null)
      return false;
    if (referenceType != null ? !referenceType.equals(that.referenceType) : that.referenceType != null)
      return false;
    if (createdDateTime != null ? !createdDateTime.equals(that.createdDateTime) : that.createdDateTime != null)
      return false;
    // Including the timestamp means two copies with the same answer differ once either has its
    // value changed through the setter. Mutating an answer changes its hash, so it should not be
    // changed while it sits in a hash-based set or map.
    if (modifiedDateTime != null ? !modifiedDateTime.equals(that.modifiedDateTime) : that.modifiedDateTime != null)
      return false;
    if (defaultValue != null ? !defaultValue.equals(that.defaultValue) : that.defaultValue != null)
      return false;
    if (guidanceInfo != null ? !guidanceInfo.equals(that.guidanceInfo) : that.guidanceInfo != null)
      return false;
    return testSampleID != null ? testSampleID.equals(that.testSampleID) : that.testSampleID == null;

  }

  @Override
  public int hashCode() {
    // Standard 31-multiplier fold over the same fields equals compares; null objects and false
    // booleans contribute 0, true contributes 1.
    int result = auditAnswerId.hashCode();
    result = 31 * result + (answerText != null ? answerText.hashCode() : 0);
    result = 31 * result + (advancedSettings != null ? advancedSettings.hashCode() : 0);
    result = 31 * result + (answerValue != null ? answerValue.hashCode() : 0);
    result = 31 * result + (answerValues != null ? answerValues.hashCode() : 0);
    result = 31 * result + (auditId != null ? auditId.hashCode() : 0);
    result = 31 * result + (auditQuestionId != null ? auditQuestionId.hashCode() : 0);
    result = 31 * result + (emailSettings != null ? emailSettings.hashCode() : 0);
    result = 31 * result + (localPath != null ? localPath.hashCode() : 0);
    // Folds the high 32 bits into the low 32 before the int cast, e.g. answerId = 4294967297 (2^32
    // + 1) gives 1 ^ 4294967297 = 4294967296, which casts to 0.
    result = 31 * result + (int) (answerId ^ (answerId >>> 32));
    // Zero in either sign hashes to 0: for -0.0f the test -0.0f != +0.0f is false. Without this
    // check, floatToIntBits would give the two zeros different bits even though equals treats them
    // as equal.
    result = 31 * result + (answerScore != +0.0f ? Float.floatToIntBits(answerScore) : 0);
    result = 31 * result + answerTypeCode;
    result = 31 * result + (int) (seq ^ (seq >>> 32));
    result = 31 * result + (referenceType != null ? referenceType.hashCode() : 0);
    result = 31 * result + (createdDateTime != null ? createdDateTime.hashCode() : 0);
    result = 31 * result + (modifiedDateTime != null ? modifiedDateTime.hashCode() : 0);
    result = 31 * result + (isActionMandatory ? 1 : 0);
    result = 31 * result + (isColumn ? 1 : 0);
    result = 31 * result + (isJumpToReference ? 1 : 0);
    result = 31 * result + (isMandatory ? 1 : 0);
    result = 31 * result + (isNonCompliance ? 1 : 0);
    result = 31 * result + (jumpToAddAttachment ? 1 : 0);
    result = 31 * result + (jumpToAction ? 1 : 0);
    result = 31 * result + (jumpToComment ? 1 : 0);
    result = 31 * result + (jumpToNextQuestion ? 1 : 0);
    result = 31 * result + (showFollowingQuestion ? 1 : 0);
    result = 31 * result + (showInResponseSummaryReport ? 1 : 0);
    result = 31 * result + (isEmail ? 1 : 0);
    result = 31 * result + (defaultValue != null ? defaultValue.hashCode() : 0);
    result = 31 * result + (guidanceInfo != null ? guidanceInfo.hashCode() : 0);
    result = 31 * result + (testSampleID != null ? testSampleID.hashCode() : 0);
    result = 31 * result + (isDeleted ? 1 : 0);
    return result;
  }
}
