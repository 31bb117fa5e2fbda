/*
 * Maps one row of the Actions table to a plain object through ORMLite annotations and, for fields
 * carrying @SerializedName, pins their JSON keys for Gson. Only fields marked @DatabaseField are
 * stored as columns; the audit class and category arrays, classification, template and finding
 * category fields live only in memory and JSON, and the two transient counters are by default left
 * out of both. Apart from field storage, the only behaviour is isStandalone, which tests whether
 * the action hangs off an audit question.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * The tableName here repeats TABLE_NAME, so both must change together or queries built from the
 * constant will target a different table than the one ORMLite creates.
 */
@DatabaseTable(tableName = "Actions")
public class Action extends EntityWithIndexes{
    public static final String TABLE_NAME = "Actions";
    /**
     * Column-name constants are used by the annotations below, and the public ones also let other
     * classes name columns in queries without repeating the strings; the private ones can only be
     * used inside this class.
     */
    public static final String COL_ID = "ActionID";
    public static final String COL_AUDIT_QUESTION_ID = "AuditQuestionID";
    public static final String COL_ACTION_TEXT = "ActionText";
    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";
    private static final String COL_COMPANY = "CompanyID";
    public static final String COL_AUDITEE = "AuditeeID";
    private static final String COL_SCHEDULE_TASK = "ScheduleTaskID";
    public static final String COL_GROUP = "GroupID";
    public static final String COL_EVENTID = "EventID";
    public static final String COL_IS_DELETED = "IsDeleted";
    public static final String COL_IS_DEFAULT = "IsDefault";
    public static final String COL_PARENT_ACTION = "ParentActionID";
    private static final String COL_REQUEST_EXTENSION_BY_USER = "RequestExtensionByUserID";
    public static final String COL_ACCEPTED_REQUEST_EXTENSION = "IsAcceptedRequestExtension";
    public static final String COL_REJECT_REQUEST_EXTENSION = "IsRejectedRequestExtension ";
    public static final String COL_IS_NEW = "IsNew";
    public static final String COL_DEFAULT_ACTION_ID = "DefaultActionID";
    public static final String COL_QUESTION = "QuestionID";
    public static final String COL_OBLIGATION = "ObligationID";
    public static final String COL_IS_AUTO_RAISED = "IsAutoRaised";
    public static final String COL_FINDING = "AuditQuestionNCID";
    public static final String COL_ACTION_CATEGORY = "ActionCategoryID";
    public static final String COL_CAN_COMPLETE_ACTION_BY_WORK_FLOW_CRITERIA = "CanCompleteActionByWorkflowCriteria";
    private static final String COL_CREATED_BY_USER = "CreatedByUserID";
    private static final String COL_APPROVED_BY_USER = "ApprovedByUserID";
    private static final String COL_VERIFIED_BY_USER = "VerifiedByUserID";
    private static final String COL_COMPLETED_BY_USER = "CompletedByUserID";
    private static final String COL_REQUEST_TRANSITION_BY_USER = "RequestTransitionByUserID";
    private static final String COL_RESPONSIBLE_USER = "ResponsibleUserID";
    private static final String COL_PREV_RESPONSIBLE_USER = "PrevResponsibleUserID";
    private static final String COL_ACTION_WORKFLOW = "ActionWorkflowID";
    private static final String COL_REQUEST_TRANSITION = "RequestTransitionID";
    private static final String COL_RESPONSIBLE_COMPANY = "ResponsibleCompanyID";
    private static final String COL_ACTION_CLIENT_UNIQ_ID = "ActionClientUniqueID";
    private static final String COL_ACTION_PRIORITY = "ActionPriorityID";
    private static final String COL_RESPONSIBLE_FILTER_SPECIFIC_ROLE = "ResponsibleFilterSpecificRoleID";
    private static final String COL_RESPONSIBLE_FILTER_JOB_TITLE = "ResponsibleFilterJobTitleID";
    private static final String COL_LICENSE = "LicenseID";
    private static final String COL_RESIDUAL_RISK_CODE = "ResidualRiskCode";
    private static final String COL_RR_CONSEQUENCE_CODE = "RRConsequenceCode";
    private static final String COL_RR_LIKELIHOOD_CODE = "RRLikelihoodCode";



    /**
     * Primary key: a required string that ORMLite matches in queryForId and createOrUpdate, with
     * the JSON key pinned to ActionID so it matches the column name.
     */
    @SerializedName("ActionID")
    @DatabaseField(columnName = COL_ID, dataType = DataType.STRING, id = true, canBeNull = false)
    public String actionId;

    /**
     * Boxed Long, Double and Integer fields map to nullable columns, so null means not set rather
     * than zero; primitive fields such as progress always hold a value and start at 0 on a new
     * object.
     */
    @DatabaseField(columnName = "ActionStatusCode", dataType = DataType.LONG_OBJ)
    public Long actionStatusCode;

    @DatabaseField(columnName = "ActionValue", dataType = DataType.DOUBLE_OBJ)
    public Double actionValue;

    @DatabaseField(columnName = COL_ACTION_TEXT, dataType = DataType.STRING, canBeNull = false)
    public String actionText;

    @DatabaseField(columnName = "AttachmentRequered", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean attachmentRequered;

    @DatabaseField(columnName = "CarbonCopyEmail", dataType = DataType.STRING)
    public String carbonCopyEmail;

    @DatabaseField(columnName = "Changes", dataType = DataType.STRING)
    public String changes;

    /**
     * DATE_LONG stores each Date as milliseconds since the epoch in a numeric column, so ordering
     * and range comparisons on these columns are numeric.
     */
    @DatabaseField(columnName = "CompletedDateTime", dataType = DataType.DATE_LONG)
    public Date completedDateTime;

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = "RequestExtensionDateTime", dataType = DataType.DATE_LONG)
    public Date requestExtensionDateTime;

    @DatabaseField(columnName = "ApprovedDateTime", dataType = DataType.DATE_LONG)
    public Date approvedDateTime;

    @DatabaseField(columnName = "VerifiedDateTime", dataType = DataType.DATE_LONG)
    public Date verifiedDateTime;

    @DatabaseField(columnName = "RequestTransitionData", dataType = DataType.STRING)
    public String requestTransitionData;

    /**
     * Coordinates and the local timezone offset are independent nullable doubles; no range is
     * checked here.
     */
    @DatabaseField(columnName = "Longitude", dataType = DataType.DOUBLE_OBJ)
    public Double longitude;

    @DatabaseField(columnName = "Latitude", dataType = DataType.DOUBLE_OBJ)
    public Double latitude;

    @DatabaseField(columnName = "X", dataType = DataType.DOUBLE_OBJ)
    public Double x;

    @DatabaseField(columnName = "Y", dataType = DataType.DOUBLE_OBJ)
    public Double y;

    @DatabaseField(columnName = "Z", dataType = DataType.DOUBLE_OBJ)
    public Double z;

    @DatabaseField(columnName = "LocalTimezoneOffset", dataType = DataType.DOUBLE_OBJ)
    public Double localTimezoneOffset;

    @DatabaseField(columnName = "Pending", dataType = DataType.INTEGER_OBJ)
    public Integer pending;

    @DatabaseField(canBeNull = false, columnName = "IsConfidential", dataType = DataType.BOOLEAN)
    public boolean isConfidential;

    public transient int attachmentsCount;

    public transient int commentsCount;

    @DatabaseField(columnName = "Progress", dataType = DataType.INTEGER, canBeNull = false)
    public int progress;


    @DatabaseField(columnName = "ObligationComplianceStatus", dataType = DataType.INTEGER,canBeNull = false)
    public int obligationComplianceStatus;

    /**
     * Required: the column is created NOT NULL, so an insert or update with a null date is refused
     * and callers must set it before saving.
     */
    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;

    /**
     * Primitive long, so an action with no default action still stores 0 rather than null.
     */
    @DatabaseField(columnName = COL_DEFAULT_ACTION_ID, dataType = DataType.LONG)
    @SerializedName(COL_DEFAULT_ACTION_ID)
    public long defaultActionId;

    /**
     * Indexed, and its null-ness decides isStandalone: null means the action is not attached to an
     * audit question.
     */
    @DatabaseField(columnName = COL_AUDIT_QUESTION_ID, dataType = DataType.STRING, index = true)
    @SerializedName(COL_AUDIT_QUESTION_ID)
    public String auditQuestionId;

    @DatabaseField(columnName = COL_QUESTION, dataType = DataType.LONG_OBJ)
    @SerializedName(COL_QUESTION)
    public Long questionId;

    /**
     * companyId and auditeeId are required; they, scheduleTaskId, groupId, actionPriorityId,
     * auditQuestionId and findingId carry index = true, so ORMLite creates an index for each when
     * it builds the table.
     */
    @DatabaseField(columnName = COL_COMPANY, dataType = DataType.LONG, canBeNull = false, index = true)
    @SerializedName(COL_COMPANY)
    public long companyId;

    @DatabaseField(columnName = COL_AUDITEE, dataType = DataType.STRING, canBeNull = false, index = true)
    @SerializedName(COL_AUDITEE)
    public String auditeeId;

    @DatabaseField(columnName = COL_SCHEDULE_TASK, dataType = DataType.STRING, index = true)
    @SerializedName(COL_SCHEDULE_TASK)
    public String scheduleTaskId;

    @DatabaseField(columnName = COL_OBLIGATION, dataType = DataType.STRING)
    @SerializedName(COL_OBLIGATION)
    public String obligationId;

    @DatabaseField(columnName = COL_GROUP, dataType = DataType.LONG_OBJ, index = true)
    @SerializedName(COL_GROUP)
    public Long groupId;


    @DatabaseField(columnName = COL_EVENTID, dataType = DataType.STRING, canBeNull = true)
    @SerializedName(COL_EVENTID)
    public String eventId;

    @DatabaseField(columnName = COL_PARENT_ACTION, dataType = DataType.STRING)
    @SerializedName(COL_PARENT_ACTION)
    public String parentActionId;

    /**
     * Each ByUser field holds a user id, or null when that step has not happened; none is declared
     * as an ORMLite foreign field, so no join or cascade is done on load or save.
     */
    @DatabaseField(columnName = COL_REQUEST_TRANSITION_BY_USER, dataType = DataType.LONG_OBJ)
    @SerializedName(COL_REQUEST_TRANSITION_BY_USER)
    public Long requestTransitionByUserId;

    @DatabaseField(columnName = COL_REQUEST_EXTENSION_BY_USER, dataType = DataType.LONG_OBJ)
    @SerializedName(COL_REQUEST_EXTENSION_BY_USER)
    public Long requestExtensionByUserId;

    @DatabaseField(columnName = COL_PREV_RESPONSIBLE_USER, dataType = DataType.LONG_OBJ)
    @SerializedName(COL_PREV_RESPONSIBLE_USER)
    public Long prevResponsibleUserId;

    @DatabaseField(columnName = COL_CREATED_BY_USER, dataType = DataType.LONG_OBJ)
    @SerializedName(COL_CREATED_BY_USER)
    public Long createdByUserId;

    @DatabaseField(columnName = COL_APPROVED_BY_USER, dataType = DataType.LONG_OBJ)
    @SerializedName(COL_APPROVED_BY_USER)
    public Long approvedByUserId;

    @DatabaseField(columnName = COL_VERIFIED_BY_USER, dataType = DataType.LONG_OBJ)
    @SerializedName(COL_VERIFIED_BY_USER)
    public Long verifiedByUserId;

    @DatabaseField(columnName = COL_COMPLETED_BY_USER, dataType = DataType.LONG_OBJ)
    @SerializedName(COL_COMPLETED_BY_USER)
    public Long completedByUserId;

    @DatabaseField(columnName = COL_ACTION_WORKFLOW, dataType = DataType.STRING)
    @SerializedName(COL_ACTION_WORKFLOW)
    public String actionWorkflowId;

    @DatabaseField(columnName = COL_REQUEST_TRANSITION, dataType = DataType.STRING)
    @SerializedName(COL_REQUEST_TRANSITION)
    public String requestTransitionId;

    /**
     * defaultValue = "0" puts a false default into the column definition, which applies to rows
     * inserted without a value for this column.
     */
    @DatabaseField(columnName = COL_IS_DEFAULT, dataType = DataType.BOOLEAN, defaultValue = "0")
    @SerializedName(COL_IS_DEFAULT)
    public boolean isDefault;

    @DatabaseField(columnName = COL_IS_AUTO_RAISED, dataType = DataType.BOOLEAN, defaultValue = "0")
    @SerializedName(COL_IS_AUTO_RAISED)
    public boolean isAutoRaised;

    @DatabaseField(columnName = COL_CAN_COMPLETE_ACTION_BY_WORK_FLOW_CRITERIA, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean canCompleteActionByWorkflowCriteria;

    @DatabaseField(columnName = COL_ACTION_CATEGORY, dataType = DataType.LONG_OBJ)
    @SerializedName(COL_ACTION_CATEGORY)
    public Long actionCategoryId;

    @DatabaseField(columnName = COL_IS_DELETED, dataType = DataType.BOOLEAN, defaultValue = "0")
    public boolean isDeleted;

    @DatabaseField(columnName = COL_IS_NEW, dataType = DataType.BOOLEAN, defaultValue = "0", canBeNull = false)
    public boolean isNew;

    /**
     * Required, so every saved action must carry a due date.
     */
    @DatabaseField(columnName = "DueDate", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date dueDate;

    /**
     * Not a column: these arrays and auditClassification, auditUniqueQTemplateId and
     * findingCategoryId are carried only in memory and JSON, and are empty again after the action
     * is reloaded from the database.
     */
    public long[] auditClasses;

    public long[] auditCategories;

    @DatabaseField(columnName = COL_RESPONSIBLE_USER, dataType = DataType.LONG_OBJ)
    @SerializedName(COL_RESPONSIBLE_USER)
    public Long responsibleUserId;

    @SerializedName(COL_RESPONSIBLE_COMPANY)
    @DatabaseField(columnName = COL_RESPONSIBLE_COMPANY, dataType = DataType.LONG_OBJ)
    public Long responsibleCompanyId;

    @SerializedName(COL_ACTION_CLIENT_UNIQ_ID)
    @DatabaseField(columnName = COL_ACTION_CLIENT_UNIQ_ID, dataType = DataType.STRING)
    public String actionClientUniqueId;

    /**
     * Typed as Object, so Gson fills it with generic maps, lists, strings, numbers or booleans
     * matching whatever JSON shape arrives.
     */
    public Object auditClassification;

    @SerializedName(COL_ACTION_PRIORITY)
    @DatabaseField(columnName = COL_ACTION_PRIORITY, dataType = DataType.STRING, index = true)
    public String actionPriorityId;

    public String auditUniqueQTemplateId;

    public Long findingCategoryId;

    @SerializedName(COL_RESPONSIBLE_FILTER_SPECIFIC_ROLE)
    @DatabaseField(columnName = COL_RESPONSIBLE_FILTER_SPECIFIC_ROLE, dataType = DataType.LONG_OBJ)
    public Long responsibleFilterSpecificRoleId;

    @SerializedName(COL_RESPONSIBLE_FILTER_JOB_TITLE)
    @DatabaseField(columnName = COL_RESPONSIBLE_FILTER_JOB_TITLE, dataType = DataType.STRING)
    public String responsibleFilterJobTitleId;

    @SerializedName(COL_LICENSE)
    @DatabaseField(columnName = COL_LICENSE, dataType = DataType.STRING)
    public String licenseId;

    /**
     * The schema default for these three risk codes is -1, while a newly constructed object holds
     * 0 until a value is assigned; -1 appears only in rows that receive the column default.
     */
    @DatabaseField(columnName = COL_RESIDUAL_RISK_CODE, dataType = DataType.INTEGER, defaultValue = "-1", canBeNull = false)
    public int residualRiskCode;

    @DatabaseField(columnName = COL_RR_CONSEQUENCE_CODE, dataType = DataType.INTEGER, defaultValue = "-1", canBeNull = false)
    public int rRConsequenceCode;

    @DatabaseField(columnName = COL_RR_LIKELIHOOD_CODE, dataType = DataType.INTEGER, defaultValue = "-1", canBeNull = false)
    public int rRLikelihoodCode;

    /**
     * The JSON key FindingId differs from the column name AuditQuestionNCID, so the server field
     * and the local column are renamed independently.
     */
    @SerializedName("FindingId")
    @DatabaseField(columnName = COL_FINDING, dataType = DataType.STRING, index = true)
    public String findingId;

    /**
     * Accepted and rejected extension requests are two separate required flags; this class does
     * not stop both from being set.
     */
    @DatabaseField(columnName = COL_ACCEPTED_REQUEST_EXTENSION, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isAcceptedRequestExtension;

    @DatabaseField(columnName = COL_REJECT_REQUEST_EXTENSION, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isRejectedRequestExtension;

    /**
     * True exactly when auditQuestionId is null; an empty string still counts as attached to a
     * question.
     */
    public boolean isStandalone(){
        return this.auditQuestionId == null;
    }
}
