/*
 * Maps one audit row through ORMLite and also serves as a Gson model, carrying the template it
 * came from, the auditee, the users involved, its timestamps, workflow and risk flags, scoring
 * options and location. A new object gets a random UUID key before it is ever saved. Public
 * column-name constants expose the group, template, auditee, status, sync-code and date columns by
 * name. Dates are stored as epoch milliseconds, boxed fields may be null, and primitive ones fall
 * back to 0 or false. Three small methods turn stored fields into display text, completion state
 * and overdue state.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = Audit.TABLE_NAME)
public class Audit extends EntityWithIndexes {

    public static final String TABLE_NAME = "Audit";

    // Column names
    public static final String COL_ID = "AuditID";
    public static final String COL_GROUP = "GroupID";
    public static final String COL_COMPLETED_DATE_TIME = "CompletedDateTime";
    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";
    public static final String COL_SYNC_STATUS_CODE = "SyncStatusCode";

    public static final String COL_QTEMPLATE = "QTemplateID";
    public static final String COL_AUDITEE = "AuditeeID";
    public static final String COL_AUDITEE_TYPE = "AuditeeTypeID";
    public static final String COL_WORKLFOW_ACTION_RESPONSIBLE_PARTY = "WorkflowActionResponsibleParty";
    public static final String COL_AUDIT_NAME = "AuditName";
    public static final String COL_AUDIT_DATE = "AuditDate";
    public static final String COL_AUTO_RAISED_IDS = "AutoRaisedIDs";
    public static final String COL_SPECIFIC_AUDIT_STATUS = "SpecificStatusID";
    public static final String COL_IS_NEW = "IsNew";

    /**
     * Private, so usable only inside this class; most of them name columns in the annotations
     * below.
     */
    private static final String COL_COMPANY = "CompanyID";
    private static final String COL_CLIENT = "ClientID";
    private static final String COL_AUDITOR_USER = "AuditorUserID";
    private static final String COL_CREATED_BY_USER = "CreatedByUserID";
    private static final String COL_VERIFIED_BY_USER = "VerifiedByUserID";
    private static final String COL_EVENT_TEMPLATE = "EventTemplateID";
    private static final String COL_AUDIT_ACTIVITY_STAGE = "AuditActivityStageID";
    private static final String COL_SELECTED_ACTION_CATEGORY = "SelectedActionCategoryID";

    /**
     * Each new Audit gets a fresh random UUID string, so it already has a key before its first
     * insert. A row loaded by ORMLite, or JSON carrying an AuditID read by Gson, replaces it with
     * the stored value.
     */
    @DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.STRING)
    @SerializedName("AuditID")
    public String auditId = UUID.randomUUID().toString();

    @DatabaseField(columnName = "QTemplateDescription", dataType = DataType.STRING)
    public String qTemplateDescription;

    /**
     * A primitive with canBeNull=false never holds null in Java, so a template ID that was never
     * set is saved as 0 rather than refused. The same holds for every primitive column below.
     */
    @SerializedName("QTemplateID")
    @DatabaseField(columnName = COL_QTEMPLATE, canBeNull = false, dataType = DataType.LONG, index = true)
    public long qTemplateId;

    /**
     * Required: saving an Audit whose template name is null breaks the NOT NULL rule on this
     * column.
     */
    @DatabaseField(columnName = "QTemplateName", canBeNull = false, dataType = DataType.STRING)
    public String qTemplateName;
    @SerializedName("AuditeeID")
    @DatabaseField(columnName = COL_AUDITEE, dataType = DataType.STRING, index = true)
    public String auditeeId;
    /**
     * Boxed, so an audit without an auditee type stores null rather than 0.
     */
    @SerializedName("AuditeeTypeID")
    @DatabaseField(columnName = COL_AUDITEE_TYPE, dataType = DataType.LONG_OBJ)
    public Long auditeeTypeId;
    @SerializedName("WorkflowActionResponsibleParty")
    @DatabaseField(columnName = COL_WORKLFOW_ACTION_RESPONSIBLE_PARTY, dataType = DataType.LONG_OBJ)
    public Long workflowActionResponsibleParty;
    /**
     * Also returned by toString, and required in the table like the template name.
     */
    @DatabaseField(columnName = COL_AUDIT_NAME, canBeNull = false, dataType = DataType.STRING)
    public String auditName;
    /**
     * Nullable; isOverdue treats a missing audit date as never overdue.
     */
    @DatabaseField(columnName = COL_AUDIT_DATE, canBeNull = true, dataType = DataType.DATE_LONG)
    public Date auditDate;
    @DatabaseField(columnName = "StartAuditDate", dataType = DataType.DATE_LONG)
    public Date startAuditDate;
    @DatabaseField(columnName = "UponCompleteEmailTo", dataType = DataType.STRING)
    public String uponCompleteEmailTo;
    @DatabaseField(columnName = "AuditFindings", dataType = DataType.STRING)
    public String auditFindings;
    @DatabaseField(columnName = "AuditRecommendations", dataType = DataType.STRING)
    public String auditRecommendations;
    /**
     * One text column that this class never splits, so any several IDs kept here arrive as a
     * single string.
     */
    @SerializedName("AutoRaisedIDs")
    @DatabaseField(columnName = COL_AUTO_RAISED_IDS, dataType = DataType.STRING)
    public String autoRaisedIDs;
    /**
     * Altitude, Latitude and Longitude are all boxed, so a missing position is stored as null, not
     * as 0.
     */
    @DatabaseField(columnName = "Altitude", dataType = DataType.DOUBLE_OBJ)
    public Double altitude;

    /**
     * Required primitive, so an unset status is saved as 0.
     */
    @SerializedName("SpecificStatusID")
    @DatabaseField(columnName = COL_SPECIFIC_AUDIT_STATUS, canBeNull = false, dataType = DataType.LONG)
    public long specificStatusID;

    @DatabaseField(columnName = "AuditSubStatus", dataType = DataType.LONG_OBJ)
    public Long auditSubStatus;

    /**
     * The column default of 0 gives false to rows whose insert does not supply this value; a new
     * Java object starts false anyway.
     */
    @DatabaseField(columnName = COL_IS_NEW, dataType = DataType.BOOLEAN, defaultValue = "0")
    public boolean isNew;

    @DatabaseField(columnName = "IsDeleted", dataType = DataType.BOOLEAN, defaultValue = "0")
    public boolean isDeleted;

    /**
     * Boxed and indexed, so null means no group and rows can be fetched by group ID.
     */
    @SerializedName("GroupID")
    @DatabaseField(columnName = COL_GROUP, dataType = DataType.LONG_OBJ, index = true)
    public Long groupId;
    /**
     * Like AuditDate, these timestamps are DATE_LONG, stored as epoch milliseconds. Of this run,
     * only ModifiedDateTime is required.
     */
    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;
    @DatabaseField(columnName = "CommencedDateTime", dataType = DataType.DATE_LONG)
    public Date commencedDateTime;
    @DatabaseField(columnName = "InReviewDateTime", dataType = DataType.DATE_LONG)
    public Date inReviewDateTime;
    @DatabaseField(columnName = COL_COMPLETED_DATE_TIME, dataType = DataType.DATE_LONG)
    public Date completedDateTime;
    /**
     * Required: an Audit saved with this left null is rejected by the table.
     */
    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, canBeNull = false, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
    @DatabaseField(columnName = "VerifiedDateTime", dataType = DataType.DATE_LONG)
    public Date verifiedDateTime;
    @DatabaseField(columnName = "StartDate", canBeNull = true, dataType = DataType.DATE_LONG)
    public Date startDate;

    /**
     * Primitive int, so a new Audit starts with sync status code 0.
     */
    @DatabaseField(columnName = COL_SYNC_STATUS_CODE, canBeNull = false, dataType = DataType.INTEGER)
    public int syncStatusCode;
    @DatabaseField(columnName = "SyncDate", dataType = DataType.DATE_LONG)
    public Date syncDate;
    /**
     * Each NOT NULL boolean below is a primitive, so any flag the code never sets is written as
     * false.
     */
    @DatabaseField(columnName = "IsCompleteReportSent", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isCompleteReportSent;
    @DatabaseField(columnName = "IsTentative", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isTentative;
    @DatabaseField(columnName = "AvailableOnHandheld", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean availableOnHandheld;
    @DatabaseField(columnName = "IsJSA", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isJSA;
    @DatabaseField(columnName = "IsClosed", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isClosed;
    @DatabaseField(columnName = "IsIntrinsicRisk", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isIntrinsicRisk;
    @DatabaseField(columnName = "IsResidualRisk", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isResidualRisk;
    @DatabaseField(columnName = "IsTargetRisk", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isTargetRisk;
    @DatabaseField(columnName = "IsConfidential", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isConfidential;
    /**
     * Four separate workflow flags; nothing in this class stops more than one from being true at
     * once.
     */
    @DatabaseField(columnName = "NeedToInitiateWorkflow", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean needToInitiateWorkflow;
    @DatabaseField(columnName = "NeedToCreateWorkflow", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean needToCreateWorkflow;
    @DatabaseField(columnName = "NeedToRevertWorkflow", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean needToRevertWorkflow;
    @DatabaseField(columnName = "NeedToReCreateWorkflow", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean needToReCreateWorkflow;

    /**
     * Boxed Booleans give three states: true, false, or null when never set.
     */
    @DatabaseField(columnName = "IsIncidentWithLossTypes", dataType = DataType.BOOLEAN_OBJ)
    public Boolean isIncidentWithLossTypes;

    @DatabaseField(columnName = "IsBarcodeValidated", dataType = DataType.BOOLEAN_OBJ)
    public Boolean isBarcodeValidated;

    @DatabaseField(columnName = "IsAutoFail", dataType = DataType.BOOLEAN_OBJ)
    public Boolean isAutoFail;

    /**
     * These two lack canBeNull=false, but as primitives they still never hold null.
     */
    @DatabaseField(columnName = "IsDefects", dataType = DataType.BOOLEAN)
    public boolean isDefects;

    @DatabaseField(columnName = "IsDefectTemplate", dataType = DataType.BOOLEAN)
    public boolean isDefectTemplate;

    /**
     * Free text column; nothing here parses it.
     */
    @DatabaseField(columnName = "Stages", dataType = DataType.STRING)
    public String stages;

    @DatabaseField(columnName = "IsCompletedByCompleteAuditWorkflowAnswer", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isCompletedByCompleteAuditWorkflowAnswer;

    /**
     * Required and indexed; left unset, it saves as company 0.
     */
    @DatabaseField(columnName = "CompanyID", canBeNull = false, dataType = DataType.LONG, index = true)
    @SerializedName("CompanyID")
    public long companyId;

    /**
     * Boxed: null when the audit has no client.
     */
    @SerializedName("ClientID")
    @DatabaseField(columnName = COL_CLIENT, dataType = DataType.LONG_OBJ)
    public Long clientId;

    /**
     * Required primitive, unlike the boxed creator and verifier IDs that follow.
     */
    @SerializedName("AuditorUserID")
    @DatabaseField(columnName = COL_AUDITOR_USER, canBeNull = false, dataType = DataType.LONG)
    public long auditorUserId;

    @SerializedName("CreatedByUserID")
    @DatabaseField(columnName = COL_CREATED_BY_USER, dataType = DataType.LONG_OBJ)
    public Long createdByUserId;

    @SerializedName("VerifiedByUserID")
    @DatabaseField(columnName = COL_VERIFIED_BY_USER, dataType = DataType.LONG_OBJ)
    public Long verifiedByUserId;

    /**
     * String ID, indexed so audits can be looked up by event template.
     */
    @SerializedName("EventTemplateID")
    @DatabaseField(columnName = COL_EVENT_TEMPLATE, dataType = DataType.STRING, index = true)
    public String eventTemplateId;

    @SerializedName("AuditActivityStageID")
    @DatabaseField(columnName = COL_AUDIT_ACTIVITY_STAGE, dataType = DataType.STRING)
    public String auditActivityStageId;

    @SerializedName("SelectedActionCategoryID")
    @DatabaseField(columnName = COL_SELECTED_ACTION_CATEGORY, dataType = DataType.LONG_OBJ)
    public Long selectedActionCategoryId;

    @DatabaseField(columnName = "IsReverseAuditScore", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isReverseAuditScore;

    /**
     * A double, so fractional values such as 5.5 are kept; it reads 0 when never set.
     */
    @DatabaseField(columnName = "LocalTimezoneOffset", canBeNull = false, dataType = DataType.DOUBLE)
    public double localTimezoneOffset;

    @DatabaseField(columnName = "Latitude", dataType = DataType.DOUBLE_OBJ)
    public Double latitude;

    /**
     * Required flag kept apart from the boxed coordinates around it, so a position can be stored
     * while this stays false.
     */
    @DatabaseField(columnName = "ShowOnMap", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean showOnMap;

    @DatabaseField(columnName = "Longitude", dataType = DataType.DOUBLE_OBJ)
    public Double longitude;

    /**
     * X, Y and Z are boxed doubles with no index; each may be null on its own.
     */
    @DatabaseField(columnName = "X", dataType = DataType.DOUBLE_OBJ)
    public Double x;

    @DatabaseField(columnName = "Y", dataType = DataType.DOUBLE_OBJ)
    public Double y;

    @DatabaseField(columnName = "Z", dataType = DataType.DOUBLE_OBJ)
    public Double z;

    @DatabaseField(columnName = "ReminderInterval", canBeNull = false, dataType = DataType.LONG)
    public long reminderInterval;

    @DatabaseField(columnName = "ShowMultipleQuestions", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean showMultipleQuestions;

    /**
     * A numeric code stored as a long; this class does not interpret it.
     */
    @DatabaseField(columnName = "ScoreCalculatorCode", canBeNull = false, dataType = DataType.LONG)
    public long scoreCalculatorCode;

    @DatabaseField(columnName = "RiskAssessment", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean riskAssessment;

    @DatabaseField(columnName = "RollUpSubSectionScoresToSection", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean rollUpSubSectionScoresToSection;

    @DatabaseField(columnName = "SelfAssessments", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean selfAssessments;

    /**
     * Shows an Audit by its name alone, so the text is null when auditName is null.
     */
    @Override
    public String toString() {
        return auditName;
    }

    /**
     * Depends only on CompletedDateTime being non-null, whatever the status or flags say, so
     * clearing that field makes the audit count as not complete again.
     */
    public boolean isCompleted() {
        return completedDateTime != null;
    }

    /**
     * Compares epoch milliseconds strictly: with auditDate at 1000 and now at 2000 it returns
     * true, and at equal times false. A null auditDate gives false, while a null now throws
     * NullPointerException once auditDate is set.
     */
    public boolean isOverdue(Date now) {
        return (auditDate != null && auditDate.getTime() < now.getTime());
    }

}
