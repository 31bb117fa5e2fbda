/*
 * Maps a role's settings to one row of the SpecificRole table through ORMLite, with explicit Gson
 * key names on two fields. Most columns are NOT NULL booleans named for permissions on findings,
 * actions, audits, events, controls, obligations, licenses and attachments. A few long, double and
 * string columns hold the landing page, dashboard, sort order, names and modified time. Public
 * constants give column names so queries can refer to columns without retyping strings. The
 * primary key and the action-responsible flag share one composite index.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = SpecificRole.TABLE_NAME)
public class SpecificRole
{
    /**
     * Public so queries can name the table through the constant; the annotation above reads it
     * too.
     */
    public static final String TABLE_NAME = "SpecificRole";

    /**
     * Column-name constants: each one in this group is the columnName of a field below, so
     * renaming one of these columns means changing only its constant.
     */
    public static final String SPECIFIC_ROLE_ID = "SpecificRoleID";
    public static final String LANDING_DASHBOARD_CODE = "LandingDashboardCode";
    public static final String LANDING_CUSTOM_DASHBOARD_ID = "LandingCustomDashboardID";
    public static final String ALLOW_TO_BE_ACTION_RESPONSIBLE = "AllowToBeActionResponsible";
    public static final String SORT_ORDER = "SortOrder";
    public static final String ROLE_CODE = "RoleCode";
    public static final String ROLE_NAME = "RoleName";
    public static final String SHORT_ROLE_NAME = "ShortRoleName";
    public static final String BULLETIN_MODULE_ENABLED = "BulletinModuleEnabled";
    public static final String REMINDERS_MODULE_ENABLED = "RemindersModuleEnabled";

    public static final String ALLOW_CREATE_FINDING = "AllowCreateFinding";
    public static final String ALLOW_DELETE_FINDING = "AllowDeleteFinding";
    public static final String ALLOW_EDIT_FINDING = "AllowEditFinding";
    public static final String ALLOW_ADD_ACTION_FOR_FINDING = "AllowAddActionForFinding";
    public static final String ALLOW_TO_BE_AUDITOR = "AllowToBeAuditor";
    public static final String ALLOW_COMPLETE_AUDIT = "AllowCompleteAudit";
    public static final String ALLOW_REQUEST_EXTENSION_FOR_ACTION = "AllowRequestExtensionForAction";
    public static final String ALLOW_ADD_FOLLOW_ON_ACTION = "AllowAddFollowOnAction";
    public static final String ALLOW_DELETE_ACTION = "AllowDeleteAction";
    public static final String ALLOW_CREATE_ACTION = "AllowCreateAction";
    public static final String ALLOW_EDIT_ACTION = "AllowEditAction";
    public static final String ALLOW_ADD_COMMENT_FOR_ACTION = "AllowAddCommentForAction";
    public static final String ALLOW_CHANGE_FINDING_STATUS = "AllowChangeFindingStatus";
    public static final String LANDING_PAGE_CODE = "LandingPageCode";
    public static final String ACCESS_ONLY_OWN_ACTIONS = "AccessOnlyOwnActions";
    /**
     * The constant name leaves out the word Or, but its value, the column and the Gson key on the
     * field all spell AllowDeleteCompletedOrVerifiedActions.
     */
    public static final String ALLOW_DELETE_COMPLETED_VERIFIED_ACTIONS = "AllowDeleteCompletedOrVerifiedActions";
    public static final String ALLOW_PRINT_ONLINE_DOCUMENT = "AllowPrintOnlineDocument";
    public static final String MODIFIED_DATE_TIME = "ModifiedDateTime";
    public static final String IS_SHOW_ALL_USERS = "IsShowAllUsers";
    public static final String ALLOW_VIEW_AUDITEE = "AllowViewAuditee";
    public static final String ALLOW_EDIT_AUDITEE = "AllowEditAuditee";
    public static final String ALLOW_EDIT_AUDIT_NOTES = "AllowEditAuditNotes";
    public static final String ALLOW_CREATE_USER = "AllowCreateUser";
    public static final String ALLOW_EDIT_OWN_COMMENTS_FOR_ACTION = "AllowEditOwnCommentsForAction";
    public static final String ALLOW_EDIT_OTHERS_COMMENTS_FOR_ACTION = "AllowEditOthersCommentsForAction";
    public static final String ALLOW_VIEW_FINDING = "AllowViewFinding";
    public static final String ALLOW_VIEW_ACTION = "AllowViewAction";

    public static final String ALLOW_PERFORM_EVENT = "AllowPerformEvent";

    public static final String ALLOW_CREATE_EVENT = "AllowCreateEvent";

    public static final String ALLOW_DELETE_EVENT = "AllowDeleteEvent";

    public static final String ALLOW_EDIT_EVENT = "AllowEditEvent";

    public static final String ALLOW_CREATE_CONTROL = "AllowCreateControl";

    public static final String ALLOW_DELETE_CONTROL = "AllowDeleteControl";

    public static final String ALLOW_EDIT_CONTROL = "AllowEditControl";

    /**
     * These two use a COL_ prefix, unlike the constants above, but serve the same purpose as
     * column names.
     */
    public static final String COL_ALLOW_VIEW_OBLIGATION = "AllowViewObligation";
    public static final String COL_ALLOW_MANAGE_DEFAULT_FINDINGS = "AllowManageDefaultFindings";

    public static final String SHOW_ROLE = "ShowRole";
    public static final String IS_MAKE_CONFIDENTIAL = "IsMakeConfidential";
    public static final String IS_SHOW_TYPE_CATEGORY_ON_MOBILE = "IsShowTypeCategoryOnMobile";

    /**
     * Given to both the id column and the action-responsible column. ORMLite puts fields with the
     * same indexName into one composite index covering both columns.
     */
    private static final String INDEX_ALLOWTOBEACTION_SPECIFICROLE_ID = "specificrole_idx_allowtobeaction_specificroleid";

    /**
     * Private, and used both as the column name and as the Gson key of landingDashboardPriority.
     */
    private static final String LANDING_DASHBOARD_PRIORITY = "LandingDashboardPriority";


    /**
     * Primary key taken from the data rather than generated, so the id must be set before a row is
     * created. Creating a row whose id is already stored fails on the primary key, so refreshing a
     * role needs an update or createOrUpdate.
     */
    @DatabaseField(columnName = SpecificRole.SPECIFIC_ROLE_ID, index = true, indexName = INDEX_ALLOWTOBEACTION_SPECIFICROLE_ID, dataType = DataType.LONG, id = true, canBeNull = false)
    public long specificRoleId;

    /**
     * Nullable Long, so a role can have no landing dashboard code; a primitive long would turn a
     * missing value into 0.
     */
    @DatabaseField(columnName = SpecificRole.LANDING_DASHBOARD_CODE, dataType = DataType.LONG_OBJ)
    public Long landingDashboardCode;

    /**
     * Nullable string column, free of the NOT NULL constraint most columns here carry.
     */
    @DatabaseField(columnName = SpecificRole.LANDING_CUSTOM_DASHBOARD_ID, dataType = DataType.STRING)
    public String landingCustomDashboardID;

    /**
     * Second column of the composite index declared with specificRoleId.
     */
    @DatabaseField(columnName = SpecificRole.ALLOW_TO_BE_ACTION_RESPONSIBLE, index = true, indexName = INDEX_ALLOWTOBEACTION_SPECIFICROLE_ID, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowToBeActionResponsible;

    @DatabaseField(columnName = SpecificRole.SORT_ORDER, dataType = DataType.LONG, canBeNull = false)
    public long sortOrder;

    @DatabaseField(columnName = SpecificRole.ROLE_CODE, dataType = DataType.DOUBLE, canBeNull = false)
    public double roleCode;

    /**
     * Both role names are required strings; the NOT NULL constraint rejects a row whose name is
     * null.
     */
    @DatabaseField(columnName = SpecificRole.SHORT_ROLE_NAME, dataType = DataType.STRING, canBeNull = false)
    public String shortRoleName;

    @DatabaseField(columnName = SpecificRole.BULLETIN_MODULE_ENABLED, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean bulletinModuleEnabled;

    @DatabaseField(columnName = SpecificRole.REMINDERS_MODULE_ENABLED, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean remindersModuleEnabled;

    @DatabaseField(columnName = SpecificRole.ROLE_NAME, dataType = DataType.STRING, canBeNull = false)
    public String roleName;

    /**
     * Permission flags are primitive booleans, so a row read back always holds true or false,
     * never null. A freshly constructed role has every flag false and every long 0, and those
     * defaults are what get stored for fields left unset.
     */
    @DatabaseField(columnName = SpecificRole.ALLOW_CREATE_FINDING, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowCreateFinding;
    @DatabaseField(columnName = SpecificRole.ALLOW_DELETE_FINDING, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowDeleteFinding;
    @DatabaseField(columnName = SpecificRole.ALLOW_EDIT_FINDING, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowEditFinding;
    @DatabaseField(columnName = SpecificRole.ALLOW_ADD_ACTION_FOR_FINDING, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowAddActionForFinding;
    @DatabaseField(columnName = SpecificRole.ALLOW_TO_BE_AUDITOR, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowToBeAuditor;
    @DatabaseField(columnName = SpecificRole.ALLOW_COMPLETE_AUDIT, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowCompleteAudit;
    @DatabaseField(columnName = SpecificRole.ALLOW_REQUEST_EXTENSION_FOR_ACTION, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowRequestExtensionForAction;
    @DatabaseField(columnName = SpecificRole.ALLOW_ADD_FOLLOW_ON_ACTION, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowAddFollowOnAction;
    @DatabaseField(columnName = SpecificRole.ALLOW_DELETE_ACTION, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowDeleteAction;
    @DatabaseField(columnName = SpecificRole.ALLOW_CREATE_ACTION, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowCreateAction;
    @DatabaseField(columnName = SpecificRole.ALLOW_EDIT_ACTION, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowEditAction;
    @DatabaseField(columnName = SpecificRole.ALLOW_ADD_COMMENT_FOR_ACTION, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowAddCommentForAction;
    @DatabaseField(columnName = SpecificRole.ALLOW_CHANGE_FINDING_STATUS, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowChangeFindingStatus;
    @DatabaseField(columnName = SpecificRole.LANDING_PAGE_CODE, dataType = DataType.LONG, canBeNull = false)
    public long landingPageCode;
    @DatabaseField(columnName = SpecificRole.ACCESS_ONLY_OWN_ACTIONS, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean accessOnlyOwnActions;
    /**
     * The Gson key is given explicitly and equals the column name. Without it, Gson by default
     * would use the Java field name.
     */
    @SerializedName("AllowDeleteCompletedOrVerifiedActions")
    @DatabaseField(columnName = SpecificRole.ALLOW_DELETE_COMPLETED_VERIFIED_ACTIONS, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowDeleteCompletedOrVerifiedActions;
    @DatabaseField(columnName = SpecificRole.ALLOW_PRINT_ONLINE_DOCUMENT, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowPrintOnlineDocument;
    @DatabaseField(columnName = SpecificRole.IS_SHOW_ALL_USERS, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isShowAllUsers;
    @DatabaseField(columnName = SpecificRole.ALLOW_VIEW_AUDITEE, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowViewAuditee;
    @DatabaseField(columnName = SpecificRole.ALLOW_EDIT_AUDITEE, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowEditAuditee;
    @DatabaseField(columnName = SpecificRole.ALLOW_EDIT_AUDIT_NOTES, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowEditAuditNotes;
    @DatabaseField(columnName = SpecificRole.ALLOW_CREATE_USER, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowCreateUser;
    /**
     * Editing one's own and others' action comments are independent columns, so a role can hold
     * either flag without the other.
     */
    @DatabaseField(columnName = SpecificRole.ALLOW_EDIT_OWN_COMMENTS_FOR_ACTION, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowEditOwnCommentsForAction;
    @DatabaseField(columnName = SpecificRole.ALLOW_EDIT_OTHERS_COMMENTS_FOR_ACTION, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowEditOthersCommentsForAction;
    /**
     * Field order need not match constant order; ORMLite maps each field by its columnName.
     */
    @DatabaseField(columnName = SpecificRole.ALLOW_VIEW_ACTION, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowViewAction;
    @DatabaseField(columnName = SpecificRole.ALLOW_VIEW_FINDING, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowViewFinding;
    @DatabaseField(columnName = SpecificRole.ALLOW_PERFORM_EVENT, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowPerformEvent;
    @DatabaseField(columnName = SpecificRole.ALLOW_CREATE_EVENT, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowCreateEvent;
    @DatabaseField(columnName = SpecificRole.ALLOW_DELETE_EVENT, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowDeleteEvent;
    /**
     * This field name and AllowEditControl below start with a capital letter, unlike their
     * neighbours, so code must use them exactly as spelled.
     */
    @DatabaseField(columnName = SpecificRole.ALLOW_EDIT_EVENT, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean AllowEditEvent;
    @DatabaseField(columnName = SpecificRole.ALLOW_CREATE_CONTROL, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowCreateControl;
    @DatabaseField(columnName = SpecificRole.ALLOW_DELETE_CONTROL, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowDeleteControl;
    @DatabaseField(columnName = SpecificRole.ALLOW_EDIT_CONTROL, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean AllowEditControl;
    /**
     * Both the column and the Gson key come from the private LANDING_DASHBOARD_PRIORITY constant,
     * so they always match.
     */
    @DatabaseField(columnName = SpecificRole.LANDING_DASHBOARD_PRIORITY, dataType = DataType.LONG, canBeNull = false)
    @SerializedName(LANDING_DASHBOARD_PRIORITY)
    public long landingDashboardPriority;
    @DatabaseField(columnName = SpecificRole.SHOW_ROLE, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean showRole;
    @DatabaseField(columnName = SpecificRole.IS_MAKE_CONFIDENTIAL, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isMakeConfidential;
    /**
     * Stored as epoch milliseconds through DATE_LONG, and required, so every row must carry a
     * timestamp.
     */
    @DatabaseField(columnName = SpecificRole.MODIFIED_DATE_TIME, dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;
    @DatabaseField(columnName = SpecificRole.IS_SHOW_TYPE_CATEGORY_ON_MOBILE, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isShowTypeCategoryOnMobile;

    // Obligation related fields
    @DatabaseField(columnName = COL_ALLOW_VIEW_OBLIGATION, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowViewObligation;

    /**
     * Most column names from here on are literals rather than constants, so queries must repeat
     * these strings exactly.
     */
    @DatabaseField(columnName = "EditObligationTypes", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean editObligationTypes;

    @DatabaseField(columnName = "EditObligationTopic", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean editObligationTopic;

    @DatabaseField(columnName = "EditObligationStatus", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean editObligationStatus;

    /**
     * Stored separately from the narrower obligation flags for types, topic, status, role and
     * responsible, so each can be granted or withheld on its own.
     */
    @DatabaseField(columnName = "AllowEditObligations", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowEditObligations;

    @DatabaseField(columnName = "AllowEditObligationRole", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowEditObligationRole;

    @DatabaseField(columnName = "AllowEditObligationResponsible", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowEditObligationResponsible;

    /**
     * Private, unlike most fields here. ORMLite and Gson set fields by reflection, so it is still
     * stored and parsed, but other classes cannot read it directly.
     */
    @DatabaseField(columnName = "AllowAddCommentForObligation", dataType = DataType.BOOLEAN, canBeNull = false)
    private boolean allowAddCommentForObligation;

    @DatabaseField(columnName = "AllowManageAttachmentsForObligation", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowManageAttachmentsForObligation;

    @DatabaseField(columnName = "AllowAddActionForObligation", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowAddActionForObligation;

    @DatabaseField(columnName = "AllowAcceptRejectRequestTransition", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowAcceptRejectRequestTransition;

    /**
     * The field name carries an is prefix that the column AllowManageDefaultFindings does not.
     */
    @DatabaseField(columnName = COL_ALLOW_MANAGE_DEFAULT_FINDINGS, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isAllowManageDefaultFindings;

    /**
     * Private like the license flags below, and mapped by reflection in the same way.
     */
    @DatabaseField(columnName = "ApiLibraryModuleEnabled", dataType = DataType.BOOLEAN, canBeNull = false)
    private boolean apiLibraryModuleEnabled;

    @DatabaseField(columnName = "AllowViewLicense", dataType = DataType.BOOLEAN, canBeNull = false)
    private boolean allowViewLicense;

    @DatabaseField(columnName = "AllowEditLicense", dataType = DataType.BOOLEAN, canBeNull = false)
    private boolean allowEditLicense;

    @DatabaseField(columnName = "AllowAddCommentForLicense", dataType = DataType.BOOLEAN, canBeNull = false)
    private boolean allowAddCommentForLicense;

    @DatabaseField(columnName = "AllowManageAttachmentsForLicense", dataType = DataType.BOOLEAN, canBeNull = false)
    private boolean allowManageAttachmentsForLicense;

    @DatabaseField(columnName = "AllowManageAttachmentsForFinding", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowManageAttachmentsForFinding;

    /**
     * Confidential-attachment flags, one column each for actions, findings, controls and audits,
     * each required like the other flags.
     */
    @DatabaseField(columnName = "AllowManageActionConfidentialAttachments", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowManageActionConfidentialAttachments;

    @DatabaseField(columnName = "AllowManageFindingConfidentialAttachments", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowManageFindingConfidentialAttachments;

    @DatabaseField(columnName = "AllowManageControlConfidentialAttachments", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowManageControlConfidentialAttachments;

    @DatabaseField(columnName = "AllowManageAuditConfidentialAttachments", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowManageAuditConfidentialAttachments;
}
