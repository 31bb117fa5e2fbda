/*
 * Maps one row of the "QTemplate" table through ORMLite annotations and lets the same object be
 * sent through an Android Parcel. Fields marked @SerializedName also take fixed JSON names for
 * Gson. writeToParcel writes every field in a fixed order, and the protected Parcel constructor
 * reads them back in that same order; CREATOR calls that constructor. equals and hashCode use the
 * same subset of fields, so two templates that differ only in dates, colour, scheduling or the
 * later-added private fields still count as equal.
 */
package com.quaritra.compliance.androidv17.database.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.quaritra.compliance.androidv17.database.persisters.DateConverter;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * The table name comes from TABLE_NAME, and several columns use the COL_ constants below, so the
 * name in a query and in the mapping is kept in one place. Columns without a constant use string
 * literals in their annotations.
 */
@DatabaseTable(tableName = QTemplate.TABLE_NAME)
public class QTemplate extends EntityWithIndexes implements Parcelable {

    public static final String TABLE_NAME = "QTemplate";
    public static final String COL_ID = "QTemplateID";
    public static final String COL_GROUP = "GroupID";
    public static final String COL_UNIQUE = "UniqueID";
    public static final String COL_REVISION_STATE = "RevisionState";
    public static final String COL_REVISION_NUMBER = "RevisionNumber";
    public static final String COL_UPDATED_DATE_TIME = "UpdatedDateTime";
    public static final String COL_ALLOW_SUB_GROUPS = "AllowSubGroups";
    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";
    public static final String COL_QTEMPLATE_TYPE_CODE = "QTemplateTypeCode";
    public static final String COL_IS_FULL = "IsFull";
    public static final String COL_IS_AVAILABLE_FOR_SCHEDULING = "IsAvailableForScheduling";
    public static final String COL_IS_OBLIGATION_ASSESSMENT = "IsObligationAssessment";
    public static final String COL_SELF_ASSESSMENTS = "SelfAssessments";
    public static final String COL_UNIQUE_TEMPLATE = "UniqueTemplateID";

    /**
     * Primary key, marked id = true, so ORMLite uses this value as the row identity rather than
     * generating one. The column is non-null and also carries a named index.
     */
    @SerializedName("QTemplateID")
    @DatabaseField(id = true, columnName = COL_ID, dataType = DataType.LONG, canBeNull = false, index = true, indexName = "qtemplate_idx_qtemplateid")
    public long qTemplateId;

    /**
     * Declared non-null in the table. toString returns it, and equals and hashCode call methods on
     * it, so it must be set before an instance is compared, hashed or put in a hash-based
     * collection.
     */
    @DatabaseField(columnName = "QTemplateName", dataType = DataType.STRING, canBeNull = false)
    public String qTemplateName;

    /**
     * LONG_OBJ lets a SQL NULL arrive as a null Long. equals, hashCode and the parcel format each
     * handle the null case separately for this field.
     */
    @SerializedName("GroupID")
    @DatabaseField(columnName = COL_GROUP, dataType = DataType.LONG_OBJ, index = true, indexName = "qtemplate_idx_groupid")
    public Long groupId;

    @SerializedName("QTemplateTypeCode")
    @DatabaseField(columnName = COL_QTEMPLATE_TYPE_CODE, dataType = DataType.LONG_OBJ, index = true, indexName = "qtemplate_idx_qtemplatetypecode")
    public Long qTemplateTypeCode;

    /**
     * Primitive booleans with canBeNull = false always hold true or false, and in the parcel each
     * takes one byte, 1 or 0.
     */
    @DatabaseField(columnName = "RiskAssessment", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean riskAssessment;

    /**
     * Boxed Booleans have three states: null, true and false. The parcel keeps all three by
     * writing 0, 1 or 2, so null is not turned into false on the way back.
     */
    @DatabaseField(columnName = "ResponsibilityBaseOnActions", dataType = DataType.BOOLEAN_OBJ)
    public Boolean responsibilityBaseOnActions;

    @DatabaseField(columnName = "IsBarcodeValidated", dataType = DataType.BOOLEAN_OBJ)
    public Boolean isBarcodeValidated;

    @DatabaseField(columnName = "QTemplateBarcode", dataType = DataType.STRING)
    public String qTemplateBarcode;

    @DatabaseField(columnName = "IsJSA", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isJSA;

    @DatabaseField(columnName = "ShowMultipleQuestions", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean showMultipleQuestions;

    @DatabaseField(columnName = "IsReverseAuditScore", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isReverseAuditScore;

    @DatabaseField(columnName = "JumpToNewActionForm", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean jumpToNewActionForm;

    @SerializedName("AllowSubGroups")
    @DatabaseField(columnName = COL_ALLOW_SUB_GROUPS, dataType = DataType.BOOLEAN, index = true, canBeNull = false)
    public boolean allowSubGroups;

    @DatabaseField(columnName = "IsDefects", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isDefects;

    @DatabaseField(columnName = "ShowScoreByCategory", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean showScoreByCategory;

    /**
     * Stored as a long through DateConverter and required in the table. It is not part of equals
     * or hashCode, and it is parcelled with writeSerializable as the second-to-last item.
     */
    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DataType.DATE_LONG, persisterClass = DateConverter.class, canBeNull = false)
    public Date modifiedDateTime;

    /**
     * Defaults to true only for objects built with the no-arg constructor. Loading from the
     * database or unparcelling replaces the value, and equals ignores it.
     */
    @DatabaseField(columnName = COL_IS_FULL, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isFull = true;

    @DatabaseField(columnName = "IsInductions", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isInductions;

    @DatabaseField(columnName = "IsResidualRisk", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isResidualRisk;

    @DatabaseField(columnName = "IsIntrinsicRisk", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isIntrinsicRisk;

    @DatabaseField(columnName = "IsTargetRisk", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isTargetRisk;

    @DatabaseField(columnName = "IsShowTypeCategoryOnWorkflowDashboard", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isShowTypeCategoryOnWorkflowDashboard;

    @DatabaseField(columnName = "IsClassMandatory", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isClassMandatory;

    @DatabaseField(columnName = "IsCategoryMandatory", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isCategoryMandatory;

    @SerializedName("SelfAssessments")
    @DatabaseField(columnName = COL_SELF_ASSESSMENTS, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean selfAssessments;

    @DatabaseField(columnName = "IncludeSubCategories", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean includeSubCategories;

    @DatabaseField(columnName = "IsExecutiveSummaryRecomindationsEnabled", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isExecutiveSummaryRecomindationsEnabled;

    /**
     * Nullable identifier that takes part in equals and hashCode and is parcelled with a presence
     * byte.
     */
    @SerializedName("UniqueID")
    @DatabaseField(columnName = COL_UNIQUE, dataType = DataType.LONG_OBJ)
    public Long uniqueId;

    /**
     * Indexed along with the revision number. Both are plain longs, compared in equals and written
     * with writeLong in the parcel.
     */
    @DatabaseField(columnName = COL_REVISION_STATE, dataType = DataType.LONG, canBeNull = false, index = true)
    public long revisionState;

    @DatabaseField(columnName = COL_REVISION_NUMBER, dataType = DataType.LONG, canBeNull = false)
    public long revisionNumber;

    /**
     * Unlike modifiedDateTime, this date may be null in the table. It is the last value written to
     * the parcel.
     */
    @DatabaseField(columnName = COL_UPDATED_DATE_TIME, dataType = DataType.DATE_LONG, persisterClass = DateConverter.class)
    public Date updatedDateTime;

    @DatabaseField(columnName = "IsAuditDueDateEnabled", dataType = DataType.BOOLEAN_OBJ)
    public Boolean isAuditDueDateEnabled;

    @DatabaseField(columnName = "IsStartDateEnabled", dataType = DataType.BOOLEAN_OBJ)
    public Boolean isStartDateEnabled;

    @DatabaseField(columnName = "IsAuditStartDateEnabled", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isAuditStartDateEnabled;

    @DatabaseField(columnName = "IsContentEnabled", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isContentEnabled;

    @DatabaseField(columnName = "IsConfidential", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isConfidential;

    @DatabaseField(columnName = "IsIncidentWithLossTypes", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isIncidentWithLossTypes;

    /**
     * Indexed and non-null in the table. equals still compares it null-safely and uses it as its
     * final check.
     */
    @SerializedName("UniqueTemplateID")
    @DatabaseField(columnName = COL_UNIQUE_TEMPLATE, dataType = DataType.STRING, index = true, canBeNull = false)
    public String uniqueTemplateId;

    @SerializedName("IsObligationAssessment")
    @DatabaseField(columnName = COL_IS_OBLIGATION_ASSESSMENT, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isObligationAssessment;

    /**
     * Plain int colour value, parcelled with writeInt. Like useWhiteFontColor, it is not part of
     * equals or hashCode.
     */
    @DatabaseField(columnName = "TemplateColorCode", dataType = DataType.INTEGER, canBeNull = false)
    public int templateColorCode;

    @DatabaseField(columnName = "UseWhiteFontColor", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean useWhiteFontColor;

    @DatabaseField(columnName = "SchedulingByTime", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean schedulingByTime;

    /**
     * Indexed boolean with a fixed JSON name. It is parcelled but left out of equals and hashCode.
     */
    @SerializedName("IsAvailableForScheduling")
    @DatabaseField(columnName = COL_IS_AVAILABLE_FOR_SCHEDULING, dataType = DataType.BOOLEAN, canBeNull = false, index = true)
    public boolean isAvailableForScheduling;

    /**
     * Private fields from here down are persisted and parcelled, but none of them is compared in
     * equals or hashed.
     */
    @DatabaseField(columnName = "AllowFutureDate", dataType = DataType.BOOLEAN, canBeNull = false)
    private boolean allowFutureDate;

    @DatabaseField(columnName = "AuditeeTypeID", dataType = DataType.LONG_OBJ)
    private Long auditeeTypeID;

    @DatabaseField(columnName = "DefaultDueDays", dataType = DataType.LONG_OBJ)
    public Long defaultDueDays;

    @DatabaseField(columnName = "DueDateSpecificStatusID", dataType = DataType.LONG_OBJ)
    private Long dueDateSpecificStatusID;

    @DatabaseField(columnName = "EventTitleBasedOnGroup", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean eventTitleBasedOnGroup;

    @DatabaseField(columnName = "isShortModel", dataType = DataType.BOOLEAN_OBJ)
    private Boolean isShortModel;

    @DatabaseField(columnName = "IsSimplifyHeader", dataType = DataType.BOOLEAN, canBeNull = false)
    private boolean isSimplifyHeader;

    /**
     * ORMLite needs a no-arg constructor to create rows it reads from the table. Field defaults,
     * such as isFull = true, apply only here.
     */
    public QTemplate() {
    }

    /**
     * Returns only the template name, which is null when the name was never set.
     */
    @Override
    public String toString() {

        return this.qTemplateName;
    }

    /**
     * Compares the ID, the name, most feature flags, the revision fields and the nullable
     * identifiers. The dates, isFull, the colour and font fields, the scheduling fields and the
     * private fields are ignored. hashCode uses exactly the same set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass() is used instead of instanceof, so a subclass instance is never equal to a
        // plain QTemplate, even when every field matches.
        if (o == null || getClass() != o.getClass()) return false;

        QTemplate that = (QTemplate) o;

        // Primitive fields are checked first with simple inequality; any difference returns false
        // at once.
        if (qTemplateId != that.qTemplateId) return false;
        if (riskAssessment != that.riskAssessment) return false;
        if (isJSA != that.isJSA) return false;
        if(showMultipleQuestions!=that.showMultipleQuestions) return false;
        if(isReverseAuditScore!=that.isReverseAuditScore) return false;
        if(jumpToNewActionForm!=that.jumpToNewActionForm) return false;
        if(allowSubGroups!=that.allowSubGroups) return false;
        if(isDefects!=that.isDefects) return false;
        if(showScoreByCategory!=that.showScoreByCategory) return false;
        if(isInductions!=that.isInductions) return false;
        if(isResidualRisk!=that.isResidualRisk) return false;
        if(isIntrinsicRisk!=that.isIntrinsicRisk) return false;
        if(isTargetRisk!=that.isTargetRisk) return false;
        if(isShowTypeCategoryOnWorkflowDashboard!=that.isShowTypeCategoryOnWorkflowDashboard) return false;
        if(isClassMandatory!=that.isClassMandatory) return false;
        if(isCategoryMandatory!=that.isCategoryMandatory) return false;
        if(selfAssessments!=that.selfAssessments) return false;
        if(includeSubCategories!=that.includeSubCategories) return false;
        if(isExecutiveSummaryRecomindationsEnabled!=that.isExecutiveSummaryRecomindationsEnabled) return false;
        if(revisionState!=that.revisionState) return false;
        if(revisionNumber!=that.revisionNumber) return false;
        if(isAuditStartDateEnabled!=that.isAuditStartDateEnabled) return false;
        if(isContentEnabled!=that.isContentEnabled) return false;
        if(isConfidential!=that.isConfidential) return false;
        if(isIncidentWithLossTypes!=that.isIncidentWithLossTypes) return false;
        if(isObligationAssessment != that.isObligationAssessment) return false;
        if(eventTitleBasedOnGroup != that.eventTitleBasedOnGroup) return false;
        // Called on this object's name, so a null name here throws. If only the other name is
        // null, the result is false.
        if (!qTemplateName.equals(that.qTemplateName)) return false;
        // Null-safe pattern used for every boxed or reference field: both null counts as equal,
        // and exactly one null counts as unequal.
        if (groupId != null ? !groupId.equals(that.groupId) : that.groupId != null)
            return false;
        if (qTemplateTypeCode != null ? !qTemplateTypeCode.equals(that.qTemplateTypeCode) : that.qTemplateTypeCode != null)
            return false;
        if (responsibilityBaseOnActions != null ? !responsibilityBaseOnActions.equals(that.responsibilityBaseOnActions) : that.responsibilityBaseOnActions != null)
            return false;
        if (isBarcodeValidated != null ? !isBarcodeValidated.equals(that.isBarcodeValidated) : that.isBarcodeValidated != null)
            return false;
        if (qTemplateBarcode != null ? !qTemplateBarcode.equals(that.qTemplateBarcode) : that.qTemplateBarcode != null)
            return false;
        if (uniqueId != null ? !uniqueId.equals(that.uniqueId) : that.uniqueId != null)
            return false;

        if (isAuditDueDateEnabled != null ? !isAuditDueDateEnabled.equals(that.isAuditDueDateEnabled) : that.isAuditDueDateEnabled != null)
            return false;

        if (isStartDateEnabled != null ? !isStartDateEnabled.equals(that.isStartDateEnabled) : that.isStartDateEnabled != null)
            return false;

        // The final field decides the result directly, with the same rule that both null counts as
        // equal.
        return uniqueTemplateId != null ? uniqueTemplateId.equals(that.uniqueTemplateId) : that.uniqueTemplateId == null;
    }

    /**
     * Builds the hash from the same fields equals checks, so equal templates always hash equally.
     * Changing the field set in one method requires the same change in the other.
     */
    @Override
    public int hashCode() {
        // Folds the 64-bit ID into 32 bits by XOR-ing the high and low halves. For example, ID 5
        // gives 5, and ID 4294967297 (high half 1, low half 1) gives 1 ^ 1 = 0.
        int result = (int) (qTemplateId ^ (qTemplateId >>> 32));
        // Each step multiplies the running value by 31 and adds the next field's hash. int
        // overflow wraps silently, which is harmless for hashing. qTemplateName must be non-null
        // here.
        result = 31 * result + qTemplateName.hashCode();
        // Null boxed fields add 0, matching equals, which treats two nulls as equal.
        result = 31 * result + (groupId != null ? groupId.hashCode() : 0);
        result = 31 * result + (qTemplateTypeCode != null ? qTemplateTypeCode.hashCode() : 0);
        // Boolean fields add 1 for true and 0 for false.
        result = 31 * result + (riskAssessment ? 1 : 0);
        result = 31 * result + (responsibilityBaseOnActions != null ? responsibilityBaseOnActions.hashCode() : 0);
        result = 31 * result + (isBarcodeValidated != null ? isBarcodeValidated.hashCode() : 0);
        result = 31 * result + (qTemplateBarcode != null ? qTemplateBarcode.hashCode() : 0);
        result = 31 * result + (isJSA ? 1 : 0);
        result = 31 * result + (showMultipleQuestions ? 1 : 0);
        result = 31 * result + (isReverseAuditScore ? 1 : 0);
        result = 31 * result + (jumpToNewActionForm ? 1 : 0);
        result = 31 * result + (allowSubGroups ? 1 : 0);
        result = 31 * result + (isDefects ? 1 : 0);
        result = 31 * result + (showScoreByCategory ? 1 : 0);
        result = 31 * result + (isInductions? 1 : 0);
        result = 31 * result + (isResidualRisk ? 1 : 0);
        result = 31 * result + (isIntrinsicRisk ? 1 : 0);
        result = 31 * result + (isTargetRisk ? 1 : 0);
        result = 31 * result + (isShowTypeCategoryOnWorkflowDashboard ? 1 : 0);
        result = 31 * result + (isClassMandatory ? 1 : 0);
        result = 31 * result + (isCategoryMandatory ? 1 : 0);
        result = 31 * result + (selfAssessments ? 1 : 0);
        result = 31 * result + (includeSubCategories ? 1 : 0);
        result = 31 * result + (isExecutiveSummaryRecomindationsEnabled ? 1 : 0);
        result = 31 * result + (uniqueId != null ? uniqueId.hashCode() : 0);
        // The revision longs are folded the same way as the ID before being mixed in.
        result = 31 * result + (int) (revisionState ^ (revisionState >>> 32));
        result = 31 * result + (int) (revisionNumber ^ (revisionNumber >>> 32));
        result = 31 * result + (isAuditDueDateEnabled != null ? isAuditDueDateEnabled.hashCode() : 0);
        result = 31 * result + (isStartDateEnabled != null ? isStartDateEnabled.hashCode() : 0);
        result = 31 * result + (isAuditStartDateEnabled ? 1 : 0);
        result = 31 * result + (isContentEnabled ? 1 : 0);
        result = 31 * result + (isConfidential ? 1 : 0);
        result = 31 * result + (isIncidentWithLossTypes ? 1 : 0);
        result = 31 * result + (uniqueTemplateId != null ? uniqueTemplateId.hashCode() : 0);
        result = 31 * result + (isObligationAssessment ? 1 : 0);
        result = 31 * result + (eventTitleBasedOnGroup ? 1 : 0);
        return result;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of writes here is the parcel format itself. The Parcel constructor must read each
     * item at the same position and with the same width, so a new field has to be added at the
     * same point in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ID is written first as a plain long, followed by the name as a possibly-null string.
        dest.writeLong(this.qTemplateId);
        dest.writeString(this.qTemplateName);
        // Nullable Long encoding: a single byte 0 for null, or byte 1 followed by the long. For
        // example, groupId 42 writes 1 then 42, and null writes only 0.
        if (groupId == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(this.groupId);
        }
        if (qTemplateTypeCode == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(this.qTemplateTypeCode);
        }
        // Primitive boolean written as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (riskAssessment ? 1 : 0));
        // possible values 0-null,1-true,2-false
        dest.writeByte((byte) (responsibilityBaseOnActions == null ? 0 : responsibilityBaseOnActions ? 1 : 2));
        // Same three-state encoding as the line above: 0 for null, 1 for true, 2 for false.
        dest.writeByte((byte) (isBarcodeValidated == null ? 0 : isBarcodeValidated ? 1 : 2));
        // writeString accepts null, and the reader's readString returns null in that position.
        dest.writeString(this.qTemplateBarcode);
        dest.writeByte((byte) (isJSA ? 1 : 0));

        dest.writeByte((byte) (showMultipleQuestions ? 1 : 0));
        dest.writeByte((byte) (isReverseAuditScore ? 1 : 0));
        dest.writeByte((byte) (jumpToNewActionForm ? 1 : 0));
        dest.writeByte((byte) (allowSubGroups ? 1 : 0));
        dest.writeByte((byte) (isDefects ? 1 : 0));
        dest.writeByte((byte) (showScoreByCategory ? 1 : 0));
        dest.writeByte((byte) (isInductions ? 1 : 0));
        dest.writeByte((byte) (isResidualRisk ? 1 : 0));

        dest.writeByte((byte) (isIntrinsicRisk ? 1 : 0));
        dest.writeByte((byte) (isTargetRisk ? 1 : 0));
        dest.writeByte((byte) (isShowTypeCategoryOnWorkflowDashboard ? 1 : 0));
        dest.writeByte((byte) (isClassMandatory ? 1 : 0));
        dest.writeByte((byte) (isCategoryMandatory ? 1 : 0));


        dest.writeByte((byte) (selfAssessments ? 1 : 0));
        dest.writeByte((byte) (includeSubCategories ? 1 : 0));
        dest.writeByte((byte) (isExecutiveSummaryRecomindationsEnabled ? 1 : 0));
        // uniqueId uses the presence-byte scheme, and the two revision longs that follow are
        // written unconditionally.
        if (uniqueId == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(this.uniqueId);
        }
        dest.writeLong(this.revisionState);
        dest.writeLong(this.revisionNumber);
        // Three-state Boolean encoding for the two optional date switches.
        dest.writeByte((byte) (isAuditDueDateEnabled == null ? 0 : isAuditDueDateEnabled ? 1 : 2));
        dest.writeByte((byte) (isStartDateEnabled == null ? 0 : isStartDateEnabled ? 1 : 2));
        dest.writeByte((byte) (isAuditStartDateEnabled ? 1 : 0));
        dest.writeByte((byte) (isContentEnabled ? 1 : 0));
        dest.writeByte((byte) (isConfidential ? 1 : 0));
        dest.writeByte((byte) (isIncidentWithLossTypes ? 1 : 0));
        // Written between the flag bytes, so the reader must call readString at exactly this
        // point.
        dest.writeString(this.uniqueTemplateId);
        dest.writeByte((byte) (isObligationAssessment ? 1 : 0));
        // Written as a four-byte int, so the reader must use readInt here and not readByte.
        dest.writeInt(this.templateColorCode);
        dest.writeByte((byte) (useWhiteFontColor ? 1 : 0));
        // isFull is written explicitly, so an unparcelled copy keeps the sender's value instead of
        // the constructor default of true.
        dest.writeByte((byte) (isFull ? 1 : 0));
        dest.writeByte((byte) (schedulingByTime ? 1 : 0));
        dest.writeByte((byte) (isAvailableForScheduling ? 1 : 0));
        dest.writeByte((byte) (allowFutureDate ? 1 : 0));

        // Presence-byte encoding for the three nullable Long fields, in the order auditeeTypeID,
        // defaultDueDays, dueDateSpecificStatusID.
        if (auditeeTypeID == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(this.auditeeTypeID);
        }

        if (defaultDueDays == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(this.defaultDueDays);
        }

        if (dueDateSpecificStatusID == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(this.dueDateSpecificStatusID);
        }
        dest.writeByte((byte) (eventTitleBasedOnGroup ? 1 : 0));
        // isShortModel is the only private field with three states; 2 stands for false.
        dest.writeByte((byte) (isShortModel == null ? 0 : isShortModel ? 1 : 2));
        dest.writeByte((byte) (isSimplifyHeader ? 1 : 0));
        // The two dates are written as Serializable objects at the end. A null date is carried
        // through and read back as null.
        dest.writeSerializable(this.modifiedDateTime);
        dest.writeSerializable(this.updatedDateTime);
    }

    /**
     * Rebuilds an instance by reading values in exactly the order writeToParcel wrote them. A
     * single misplaced read shifts every later value and gives wrong fields or a failed read.
     */
    protected QTemplate(Parcel in) {
        this.qTemplateId = in.readLong();
        this.qTemplateName = in.readString();
        // Presence byte: 0 means null and no long follows; any other value means a long follows.
        if (in.readByte() == 0) {
            this.groupId = null;
        } else {
            this.groupId = in.readLong();
        }
        if (in.readByte() == 0) {
            this.qTemplateTypeCode = null;
        } else {
            this.qTemplateTypeCode = in.readLong();
        }
        // Any non-zero byte reads as true, which matches the writer's 1/0 encoding.
        this.riskAssessment = in.readByte() != 0;
        //possible values 0-null,1-true,2-False
        byte responsibilityBaseOnActionsByte = in.readByte();
        // Decodes the three states: 0 gives null, 1 gives TRUE, and anything else, normally 2,
        // gives FALSE. For example, a byte of 2 yields Boolean.FALSE, not null.
        this.responsibilityBaseOnActions = responsibilityBaseOnActionsByte == 0 ? null : responsibilityBaseOnActionsByte == 1;
        byte isBarcodeValidatedByte = in.readByte();
        this.isBarcodeValidated = isBarcodeValidatedByte == 0 ? null : isBarcodeValidatedByte == 1;
        this.qTemplateBarcode = in.readString();
        this.isJSA = in.readByte() != 0;

        this.showMultipleQuestions = in.readByte() != 0;
        this.isReverseAuditScore = in.readByte() != 0;
        this.jumpToNewActionForm = in.readByte() != 0;
        this.allowSubGroups = in.readByte() != 0;
        this.isDefects = in.readByte() != 0;
        this.showScoreByCategory = in.readByte() != 0;
        this.isInductions = in.readByte() != 0;
        this.isResidualRisk = in.readByte() != 0;
        this.isIntrinsicRisk = in.readByte() != 0;
        this.isTargetRisk = in.readByte() != 0;
        this.isShowTypeCategoryOnWorkflowDashboard = in.readByte() != 0;
        this.isClassMandatory = in.readByte() != 0;
        this.isCategoryMandatory = in.readByte() != 0;
        this.selfAssessments = in.readByte()!=0;
        this.includeSubCategories = in.readByte()!=0;
        this.isExecutiveSummaryRecomindationsEnabled = in.readByte()!=0;
        // Reads uniqueId with its presence byte, then the two revision longs, which are always
        // present.
        if (in.readByte() == 0) {
            this.uniqueId = null;
        } else {
            this.uniqueId = in.readLong();
        }
        this.revisionState = in.readLong();
        this.revisionNumber = in.readLong();
        // Three-state decode for the audit due date and start date switches, same rules as above.
        byte isAuditDueDateEnabledByte = in.readByte();
        this.isAuditDueDateEnabled = isAuditDueDateEnabledByte == 0 ? null : isAuditDueDateEnabledByte == 1;
        byte isStartDateEnabledByte = in.readByte();
        this.isStartDateEnabled = isStartDateEnabledByte == 0 ? null : isStartDateEnabledByte == 1;
        this.isAuditStartDateEnabled = in.readByte() != 0;
        this.isContentEnabled = in.readByte() != 0;
        this.isConfidential = in.readByte() != 0;
        this.isIncidentWithLossTypes = in.readByte() != 0;
        // Returns null when a null string was written at this position.
        this.uniqueTemplateId = in.readString();
        this.isObligationAssessment = in.readByte() != 0;
        // Matches the writer's writeInt; the next item is the font-colour byte.
        this.templateColorCode = in.readInt();
        this.useWhiteFontColor = in.readByte() != 0;
        // Replaces the field default of true with the value that was sent.
        this.isFull = in.readByte() != 0;
        this.schedulingByTime = in.readByte() != 0;
        this.isAvailableForScheduling = in.readByte() != 0;
        this.allowFutureDate = in.readByte() != 0;

        // Nullable Longs are read back in the writer's order: auditeeTypeID, defaultDueDays,
        // dueDateSpecificStatusID.
        if (in.readByte() == 0) {
            auditeeTypeID = null;
        } else {
            auditeeTypeID = in.readLong();
        }

        if (in.readByte() == 0) {
            defaultDueDays = null;
        } else {
            defaultDueDays = in.readLong();
        }

        if (in.readByte() == 0) {
            dueDateSpecificStatusID = null;
        } else {
            dueDateSpecificStatusID = in.readLong();
        }

        this.eventTitleBasedOnGroup = in.readByte() != 0;
        // Three-state decode for isShortModel, followed by the plain isSimplifyHeader byte.
        byte isShortModelByte = in.readByte();
        this.isShortModel = isShortModelByte == 0 ? null : isShortModelByte == 1;
        this.isSimplifyHeader = in.readByte() != 0;
        // readSerializable returns an Object, so it is cast back to Date. These two reads must
        // stay last because they were written last.
        this.modifiedDateTime = (Date) in.readSerializable();
        this.updatedDateTime = (Date) in.readSerializable();
    }

    /**
     * The Parcelable framework looks up this static CREATOR to rebuild QTemplate objects and
     * arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<QTemplate> CREATOR = new Parcelable.Creator<QTemplate>() {
        @Override
        public QTemplate createFromParcel(Parcel source) {
            // Delegates to the protected constructor, which performs every read.
            return new QTemplate(source);
        }

        @Override
        public QTemplate[] newArray(int size) {
            // Returns an array of the requested size with every slot null; the framework fills it
            // afterwards.
            return new QTemplate[size];
        }
    };
}
