/*
 * A finding as stored by ORMLite in the Findings table and exchanged through Gson, where most
 * columns also carry a @SerializedName with the same wire name. The six likelihood and consequence
 * codes are private and change through setters that, when the value actually differs, copy the
 * previous value into the matching Old field, writing -1 in place of 0. The constructor starts
 * every Old field at -1 and moves both RR codes to -1, while the trailing score, color, name and
 * confidential-user fields are not table columns. toString labels the finding by its text and
 * category name.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Represents a finding.
 */
@DatabaseTable(tableName = Finding.TABLE_NAME)
public class Finding {
    /**
     * Name of the table holding the Finding entity.
     */
    public static final String TABLE_NAME = "Findings";
    /**
     * Column-name constants; several repeat literals that the annotations below spell out directly
     * instead (IsDeleted, IsNew, DefaultFindingID, IsAutoRaised, IsDefault), so renaming such a
     * column means changing both places.
     */
    public static final String COL_ID = "FindingID";
    public static final String COLUMN_AUDIT_QUESTION = "AuditQuestionID";
    public static final String COL_FINDING_CATEGORY = "NonComplianceCategoryID";
    public static final String COL_IS_DELETED = "IsDeleted";
    public static final String COL_GROUP_ID = "GroupID";
    public static final String COL_QUESTION = "QuestionID";
    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";
    public static final String COL_NC_ID = "NonComplianceID";
    public static final String COL_IS_NEW = "IsNew";
    public static final String COL_IS_AUTO_RAISED = "IsAutoRaised";
    public static final String COL_IS_DEFAULT = "IsDefault";
    public static final String COL_DEFAULT_FINDING_ID = "DefaultFindingID";
    public static final String COL_NON_COMPLIANCE_TEXT = "NonComplianceText";
    public static final String COL_DEFAULT_ACTION_TEXT = "DefaultActionText";
    public static final String COL_NON_COMPLIANCE_DATE = "NonComplianceDate";
    public static final String COL_AUDITEE_ID = "AuditeeID";
    public static final String COL_USER = "UserID";

    /**
     * Each new instance gets a fresh random UUID as its key; when ORMLite or Gson build an
     * instance through the no-argument constructor and then fill fields from a row or JSON, the
     * stored FindingID replaces it.
     */
    @SerializedName("FindingID")
    @DatabaseField(id = true, columnName = COL_ID, canBeNull = false,
            dataType = DataType.STRING)
    public String findingId = UUID.randomUUID().toString();

    @SerializedName("StatusCode")
    @DatabaseField(canBeNull = false, columnName = "StatusCode", dataType = DataType.INTEGER)
    public int statusCode;

    @SerializedName("NonComplianceText")
    @DatabaseField(columnName = COL_NON_COMPLIANCE_TEXT, dataType = DataType.STRING)
    public String findingText;
    /**
     * DATE_LONG keeps the date as epoch milliseconds in a numeric column, as do the created and
     * modified timestamps below.
     */
    @SerializedName("NonComplianceDate")
    @DatabaseField(columnName = COL_NON_COMPLIANCE_DATE, dataType = DataType.DATE_LONG)
    public Date findingDate;
    @SerializedName("NonComplianceCategoryID")
    @DatabaseField(columnName = COL_FINDING_CATEGORY, dataType = DataType.LONG_OBJ)
    public Long findingCategoryId;

    @DatabaseField(columnName = "NonComplianceRiskCode", dataType = DataType.LONG_OBJ)
    public Long findingRiskCode;

    @SerializedName("CompanyID")
    @DatabaseField(canBeNull = false, columnName = "CompanyID", dataType = DataType.LONG)
    public long companyId;

    @SerializedName("IsDeleted")
    @DatabaseField(canBeNull = false, columnName = "IsDeleted", dataType = DataType.BOOLEAN)
    public boolean isDeleted;

    @DatabaseField(canBeNull = false, columnName = "IsNew", dataType = DataType.BOOLEAN)
    public boolean isNew;

    /**
     * A primitive long with no canBeNull limit, so an instance that never had it set holds 0
     * rather than null, unlike the boxed ID fields around it.
     */
    @SerializedName("DefaultFindingID")
    @DatabaseField(columnName = "DefaultFindingID", dataType = DataType.LONG)
    public long defaultFindingID;

    /**
     * Indexed, so queries filtering findings by group can avoid a full table scan.
     */
    @SerializedName("GroupID")
    @DatabaseField(columnName = COL_GROUP_ID, index = true, dataType = DataType.LONG_OBJ)
    public Long groupId;

    @SerializedName("AuditQuestionID")
    @DatabaseField(columnName = COLUMN_AUDIT_QUESTION, dataType = DataType.STRING)
    public String auditQuestionId;

    @SerializedName("QuestionID")
    @DatabaseField(columnName = COL_QUESTION, dataType = DataType.LONG_OBJ)
    public Long questionId;

    @SerializedName("CreatedDateTime")
    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @SerializedName("ModifiedDateTime")
    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    @SerializedName("Latitude")
    @DatabaseField(columnName = "Latitude", dataType = DataType.DOUBLE_OBJ)
    public Double latitude;

    @SerializedName("Longitude")
    @DatabaseField(columnName = "Longitude", dataType = DataType.DOUBLE_OBJ)
    public Double longitude;

    @SerializedName("X")
    @DatabaseField(columnName = "X", dataType = DataType.DOUBLE_OBJ)
    public Double x;

    @SerializedName("Y")
    @DatabaseField(columnName = "Y", dataType = DataType.DOUBLE_OBJ)
    public Double y;

    @SerializedName("Z")
    @DatabaseField(columnName = "Z", dataType = DataType.DOUBLE_OBJ)
    public Double z;

    @SerializedName("DefaultActionText")
    @DatabaseField(columnName = COL_DEFAULT_ACTION_TEXT, dataType = DataType.STRING)
    public String defaultActionText;

    /**
     * Private, so callers change it only through setLikelihoodCode, which records the old value;
     * ORMLite and Gson set private fields by reflection, so values loaded from a row or JSON land
     * without touching the Old fields.
     */
    @SerializedName("LikelihoodCode")
    @DatabaseField(canBeNull = false, columnName = "LikelihoodCode", dataType = DataType.INTEGER)
    private int likelihoodCode;

    @SerializedName("ConsequenceCode")
    @DatabaseField(canBeNull = false, columnName = "ConsequenceCode", dataType = DataType.INTEGER)
    private int consequenceCode;

    @SerializedName("IsConfidential")
    @DatabaseField(canBeNull = false, columnName = "IsConfidential", dataType = DataType.BOOLEAN)
    public boolean isConfidential;

    @SerializedName("TargetLikelihoodCode")
    @DatabaseField(canBeNull = false, columnName = "TargetLikelihoodCode", dataType = DataType.INTEGER)
    private int targetLikelihoodCode;

    @SerializedName("TargetConsequenceCode")
    @DatabaseField(canBeNull = false, columnName = "TargetConsequenceCode", dataType = DataType.INTEGER)
    private int targetConsequenceCode;

    /**
     * -1 marks that no earlier value is recorded; the field initializers and resetOldValues both
     * set it, so a fresh instance starts at -1 even though the column cannot be null.
     */
    @SerializedName("OldTargetLikelihoodCode")
    @DatabaseField(canBeNull = false, columnName = "OldTargetLikelihoodCode", dataType = DataType.INTEGER)
    private int oldTargetLikelihoodCode = -1;

    @SerializedName("OldTargetConsequenceCode")
    @DatabaseField(canBeNull = false, columnName = "OldTargetConsequenceCode", dataType = DataType.INTEGER)
    private int oldTargetConsequenceCode = -1;

    @SerializedName("RRLikelihoodCode")
    @DatabaseField(canBeNull = false, columnName = "RRLikelihoodCode", dataType = DataType.INTEGER)
    private int RRLikelihoodCode;

    @SerializedName("RRConsequenceCode")
    @DatabaseField(canBeNull = false, columnName = "RRConsequenceCode", dataType = DataType.INTEGER)
    private int RRConsequenceCode;

    @SerializedName("OldRRLikelihoodCode")
    @DatabaseField(canBeNull = false, columnName = "OldRRLikelihoodCode", dataType = DataType.INTEGER)
    private int oldRRLikelihoodCode = -1;

    @SerializedName("OldRRConsequenceCode")
    @DatabaseField(canBeNull = false, columnName = "OldRRConsequenceCode", dataType = DataType.INTEGER)
    private int oldRRConsequenceCode = -1;

    @SerializedName("OldLikelihoodCode")
    @DatabaseField(canBeNull = false, columnName = "OldLikelihoodCode", dataType = DataType.INTEGER)
    private int oldLikelihoodCode = -1;

    @SerializedName("OldConsequenceCode")
    @DatabaseField(canBeNull = false, columnName = "OldConsequenceCode", dataType = DataType.INTEGER)
    private int oldConsequenceCode = -1;

    @SerializedName("PotentialLoss")
    @DatabaseField(columnName = "PotentialLoss", dataType = DataType.DOUBLE_OBJ)
    public Double potentialLoss;

    /**
     * defaultValue gives the column a default of 0 (false) in the table definition; in memory the
     * primitive already starts false.
     */
    @SerializedName("IsAutoRaised")
    @DatabaseField(columnName = "IsAutoRaised", dataType = DataType.BOOLEAN, defaultValue = "0")
    public boolean isAutoRaised;

    @SerializedName("IsDefault")
    @DatabaseField(columnName = "IsDefault", dataType = DataType.BOOLEAN, defaultValue = "0")
    public boolean isDefault;

    @SerializedName("Comment")
    @DatabaseField(columnName = "Comment", dataType = DataType.STRING)
    public String comment;

    @SerializedName("AuditeeID")
    @DatabaseField(columnName = COL_AUDITEE_ID, dataType = DataType.STRING)
    public String auditeeId;

    @DatabaseField(columnName = "JobStep", dataType = DataType.STRING)
    public String jobStep;

    @SerializedName("UserID")
    @DatabaseField(columnName = COL_USER, dataType = DataType.LONG_OBJ)
    public Long userId;

    @SerializedName("NonComplianceID")
    @DatabaseField(columnName = COL_NC_ID, dataType = DataType.LONG_OBJ)
    public Long nonComplianceId;

    @SerializedName("NonComplianceClientIndex")
    @DatabaseField(columnName = "NonComplianceClientIndex", dataType = DataType.STRING)
    public String findingClientIndex;

    public Integer rrRiskScore;
    public Integer rrRiskColor;
    public Integer targetRiskScore;
    public Integer targetRiskColor;
    public Integer simpleRiskScore;
    public Integer simpleRiskColor;
    public String auditeeName;
    public String groupName;
    public String categoryName;
    /**
     * Not a column; stays null until setConfidentialUsers is called, and the getter returns the
     * same list reference that was set.
     */
    private List<FindingConfidentialUser> confidentialUsers;

    /**
     * Resetting the Old fields repeats their initializers. The RR setters then run with current
     * value 0 and argument -1: the values differ, so oldRRLikelihoodCode becomes -1 (0 maps to -1)
     * and RRLikelihoodCode becomes -1, likewise for consequence. The other four codes remain 0.
     */
    public Finding() {
        resetOldValues();

        setRRLikelihoodCode(-1);
        setRRConsequenceCode(-1);
    }

    /**
     * Puts all six Old fields back to -1; the constructor calls it before the RR setters run.
     */
    private void resetOldValues() {
        oldTargetLikelihoodCode = -1;
        oldTargetConsequenceCode = -1;
        oldRRConsequenceCode = -1;
        oldRRLikelihoodCode = -1;
        oldLikelihoodCode = -1;
        oldConsequenceCode = -1;
    }

    @Override
    public String toString() {
        // Falls back to Object's default text only when both text and category name are null.
        // Example: text "Leak" with category "Safety" gives "Leak [Safety]"; with a null or empty
        // category it gives just "Leak".
        if (this.findingText == null && this.categoryName == null) return super.toString();

        return this.findingText + (Strings.isNullOrEmpty(this.categoryName) ? "" : " [" + this.categoryName + "]");
    }

    /**
     * True exactly when auditQuestionId is not set.
     */
    public boolean isStandalone() {
        // An empty string still counts as set; only null makes the finding standalone.
        return auditQuestionId == null;
    }

    public List<FindingConfidentialUser> getConfidentialUsers() {
        return confidentialUsers;
    }

    public void setConfidentialUsers(List<FindingConfidentialUser> confidentialUsers) {
        this.confidentialUsers = confidentialUsers;
    }

    /**
     * Keeps only the most recent previous value. Example: from 3, setting 5 stores old 3 and code
     * 5; from 0, setting 2 stores old -1; setting the current value again changes nothing, leaving
     * the earlier Old value in place.
     */
    public void setLikelihoodCode(int likelihoodCode) {
        if (this.likelihoodCode != likelihoodCode) {
            oldLikelihoodCode = this.likelihoodCode == 0 ? -1 : this.likelihoodCode;
            this.likelihoodCode = likelihoodCode;
        }
    }

    public void setConsequenceCode(int consequenceCode) {
        if (this.consequenceCode != consequenceCode) {
            oldConsequenceCode = this.consequenceCode == 0 ? -1 : this.consequenceCode;
            this.consequenceCode = consequenceCode;
        }
    }

    /**
     * Takes an Integer but stores an int: the comparison and assignment unbox the argument, so it
     * must not be null or a NullPointerException is thrown. The same old-value rule as
     * setLikelihoodCode applies, and setTargetConsequenceCode below behaves the same way.
     */
    public void setTargetLikelihoodCode(Integer targetLikelihoodCode) {
        if (this.targetLikelihoodCode != targetLikelihoodCode) {
            oldTargetLikelihoodCode = this.targetLikelihoodCode == 0 ? -1 : this.targetLikelihoodCode;
            this.targetLikelihoodCode = targetLikelihoodCode;
        }
    }

    public void setTargetConsequenceCode(Integer targetConsequenceCode) {
        if (this.targetConsequenceCode != targetConsequenceCode) {
            oldTargetConsequenceCode = this.targetConsequenceCode == 0 ? -1 : this.targetConsequenceCode;
            this.targetConsequenceCode = targetConsequenceCode;
        }
    }

    /**
     * Same old-value rule; the constructor relies on it to move the RR codes from 0 to -1 while
     * leaving the Old RR field at -1.
     */
    public void setRRLikelihoodCode(int rrLikelihoodCode) {
        if (this.RRLikelihoodCode != rrLikelihoodCode) {
            oldRRLikelihoodCode = this.RRLikelihoodCode == 0 ? -1 : this.RRLikelihoodCode;
            this.RRLikelihoodCode = rrLikelihoodCode;
        }
    }

    public void setRRConsequenceCode(int rrConsequenceCode) {
        if (this.RRConsequenceCode != rrConsequenceCode) {
            oldRRConsequenceCode = this.RRConsequenceCode == 0 ? -1 : this.RRConsequenceCode;
            this.RRConsequenceCode = rrConsequenceCode;
        }
    }

    public int getLikelihoodCode() {
        return likelihoodCode;
    }

    public int getConsequenceCode() {
        return consequenceCode;
    }

    /**
     * The int field is autoboxed on return, so these Integer getters never return null.
     */
    public Integer getTargetLikelihoodCode() {
        return targetLikelihoodCode;
    }

    public Integer getTargetConsequenceCode() {
        return targetConsequenceCode;
    }

    public int getRRLikelihoodCode() {
        return RRLikelihoodCode;
    }

    public int getRRConsequenceCode() {
        return RRConsequenceCode;
    }
}
