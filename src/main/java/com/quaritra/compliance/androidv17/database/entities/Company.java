/*
 * Maps one row of the OrmLite table Company to an object that holds a company's settings, which
 * are mostly primitive boolean switches stored in NOT NULL columns, plus a few numeric codes, logo
 * and document references, an email address and an optional parent company id. OrmLite fills and
 * writes the annotated fields by column name, and Gson reads or writes the same fields, with two
 * of them pinned to explicit JSON keys. The interface methods at the end let a company sit in a
 * TreeNode hierarchy by id and parent id. They also let it act as a file folder or attachment
 * whose only stored path is the small logo path, with most other file answers fixed to null or
 * constants.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.quaritra.compliance.androidv17.database.utils.Attachable;
import com.quaritra.compliance.androidv17.interfaces.FileFolder;
import com.quaritra.compliance.androidv17.utils.TreeNode;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = Company.TABLE_NAME)
public class Company extends EntityWithIndexes implements Attachable, FileFolder, TreeNode {

  public static final String TABLE_NAME = "Company";
  /**
   * One string feeds both the column name and the Gson key of hideEmailFeedbackLinkOnMobile, so
   * the database column and the JSON key cannot drift apart.
   */
  private static final String COL_HIDE_EMAIL_FEEDBACK_LINK = "HideEmailFeedbackLinkOnMobile";
  /**
   * Also used by the primary key annotation below, so renaming this string renames the id column.
   */
  public static final String COL_ID = "CompanyID";
  /**
   * The companyName and parentCompanyId annotations use their own literals rather than these
   * constants. Editing a constant alone changes what queries look for but not the column actually
   * mapped, so both must be changed together.
   */
  public static final String COL_COMPANY_NAME = "CompanyName";
  public static final String COL_PARENT_COMPANY_ID = "ParentCompanyID";
  
  /**
   * Boolean wrapper with OrmLite's default nullable column, so a null here means no value was
   * stored. Callers must null-check before unboxing or they get a NullPointerException. The same
   * holds for every Boolean and Long field in this class.
   */
  @DatabaseField(dataType = DataType.BOOLEAN_OBJ, columnName = "SMSCompliance")
  public Boolean sMSCompliance;
  
  @DatabaseField(canBeNull = true, dataType = DataType.BOOLEAN_OBJ, columnName = "IsAuditeeBeforeAuditeeType")
  public Boolean isAuditeeBeforeAuditeeType;
  
  @DatabaseField(canBeNull = true, dataType = DataType.BOOLEAN_OBJ, columnName = "ActionValue")
  public Boolean actionValue;

  /**
   * Primitive boolean fields in NOT NULL columns cannot hold null in Java, so a flag that was
   * never set reads as false.
   */
  @DatabaseField(canBeNull = false, columnName = "IsReferenceAudit", dataType = DataType.BOOLEAN)
  public boolean isReferenceAudit;

  @DatabaseField(canBeNull = false, columnName = "IsReferenceDocument", dataType = DataType.BOOLEAN)
  public boolean isReferenceDocument;

  @DatabaseField(canBeNull = false, columnName = "IsReferenceAuditee", dataType = DataType.BOOLEAN)
  public boolean isReferenceAuditee;

  @DatabaseField(canBeNull = false, columnName = "IsReferenceAction", dataType = DataType.BOOLEAN)
  public boolean isReferenceAction;

  @DatabaseField(canBeNull = false, columnName = "IsReferenceObligation", dataType = DataType.BOOLEAN)
  public boolean isReferenceObligation;

  @DatabaseField(canBeNull = false, columnName = "IsReferenceHazard", dataType = DataType.BOOLEAN)
  public boolean isReferenceHazard;

  /**
   * Private and filled by OrmLite through reflection. defaultValue gives the column a default of
   * false in the table definition.
   */
  @DatabaseField(canBeNull = false, columnName = "ApiResponseCallsEnabled", dataType = DataType.BOOLEAN, defaultValue = "false")
  private boolean apiResponseCallsEnabled;

  /**
   * Pins the JSON key to CloseFindingWhenActionsClosed, so serialization does not depend on the
   * Java field name, which carries an extra "is" prefix.
   */
  @DatabaseField(canBeNull = false, columnName = "CloseFindingWhenActionsClosed", dataType = DataType.BOOLEAN)
  @SerializedName("CloseFindingWhenActionsClosed")
  public boolean isCloseFindingWhenActionsClosed;

  /**
   * Natural key, not generated: the caller must assign companyId before the row is created. getId
   * and the tree code see this value boxed.
   */
  @DatabaseField(canBeNull = false, columnName = COL_ID, dataType = DataType.LONG, id = true)
  public long companyId;

  @DatabaseField(canBeNull = false, columnName = "CompanyName", dataType = DataType.STRING)
  public String companyName;

  @DatabaseField(canBeNull = false, columnName = "CompanyTypeCode", dataType = DataType.LONG)
  public long companyTypeCode;

  @DatabaseField(canBeNull = false, columnName = "ScoreCalculatorCode", dataType = DataType.LONG)
  public long scoreCalculatorCode;

  @DatabaseField(canBeNull = false, columnName = "IsNCRelatedActionEnabled", dataType = DataType.BOOLEAN)
  public boolean isNCRelatedActionEnabled;

  @DatabaseField(canBeNull = false, columnName = "IsAllowReInspection", dataType = DataType.BOOLEAN)
  public boolean isAllowReInspection;

  @DatabaseField(canBeNull = false, columnName = "IsAllowNavigationThroughMandatorySections", dataType = DataType.BOOLEAN)
  public boolean isAllowNavigationThroughMandatorySections;

  @DatabaseField(canBeNull = false, columnName = "IsScoreVisible", dataType = DataType.BOOLEAN)
  public boolean isScoreVisible;

  @DatabaseField(canBeNull = false, columnName = "IsFindingsShown", dataType = DataType.BOOLEAN)
  public boolean isFindingsShown;

  @DatabaseField(columnName = "SmallLogoUploadedFileID", dataType = DataType.STRING)
  public String smallLogoUploadedFileID;

  /**
   * Nullable parent link. getParentId returns it unchanged, so a company with no parent reaches
   * TreeNode code as a null parent id.
   */
  @DatabaseField(columnName = "ParentCompanyID", dataType = DataType.LONG_OBJ)
  public Long parentCompanyId;

  @DatabaseField(canBeNull = false, columnName = "IsTitleVisible", dataType = DataType.BOOLEAN)
  public boolean isTitleVisible;

  @DatabaseField(canBeNull = false, columnName = "IsShowNonComplianceStatus", dataType = DataType.BOOLEAN)
  public boolean isShowNonComplianceStatus;

  @DatabaseField(canBeNull = false, columnName = "IsDeleteNCOnChangeResponse", dataType = DataType.BOOLEAN)
  public boolean isDeleteNCOnChangeResponse;

  @DatabaseField(canBeNull = false, columnName = "RestrictStatusByTemplate", dataType = DataType.BOOLEAN)
  public boolean restrictStatusByTemplate;

  @DatabaseField(canBeNull = false, columnName = "IsToursEnabled", dataType = DataType.BOOLEAN)
  public boolean isToursEnabled;

  @DatabaseField(canBeNull = false, columnName = "AllowBackupAndRestoreOnMobile", dataType = DataType.BOOLEAN)
  public boolean allowBackupAndRestoreOnMobile;

  @DatabaseField(canBeNull = false, columnName = "IsActionPriorityEnabled", dataType = DataType.BOOLEAN)
  public boolean isActionPriorityEnabled;

  @DatabaseField(canBeNull = false, columnName = "IsActionProgressEnabled", dataType = DataType.BOOLEAN)
  public boolean isActionProgressEnabled;

  @DatabaseField(canBeNull = false, columnName = "IsActionPriorityMandatory", dataType = DataType.BOOLEAN)
  public boolean isActionPriorityMandatory;

  @DatabaseField(canBeNull = false, columnName = "IsTransponateRiskMatrixUsed", dataType = DataType.BOOLEAN)
  public boolean isTransponateRiskMatrixUsed;

  @DatabaseField(canBeNull = false, columnName = "RollUpSubSectionScoresToSection", dataType = DataType.BOOLEAN)
  public boolean rollUpSubSectionScoresToSection;

  @DatabaseField(canBeNull = false, columnName = "ScheduleActionBasedOnInterval", dataType = DataType.BOOLEAN)
  public boolean scheduleActionBasedOnInterval;

  @DatabaseField(canBeNull = false, columnName = "ScheduleActionUponPriorCompletion", dataType = DataType.BOOLEAN)
  public boolean scheduleActionUponPriorCompletion;

  @DatabaseField(canBeNull = false, columnName = "ScheduleActionBetweenDefinedDates", dataType = DataType.BOOLEAN)
  public boolean scheduleActionBetweenDefinedDates;

  @DatabaseField(canBeNull = false, columnName = "IsShowResidualRisk", dataType = DataType.BOOLEAN)
  public boolean isShowResidualRisk;

  @DatabaseField(columnName = "IsShowTargetRisk", dataType = DataType.BOOLEAN_OBJ)
  public Boolean isShowTargetRisk;

  @DatabaseField(columnName = "IsManHoursRecordByWeek", dataType = DataType.BOOLEAN_OBJ)
  public Boolean isManHoursRecordByWeek;
  
  /**
   * Free-form text column. This class does not parse it.
   */
  @DatabaseField(columnName = "RowFilterSettings", dataType = DataType.STRING)
  public String rowFilterSettings;

  @DatabaseField(canBeNull = false, columnName = "ShowCommentsFinding", dataType = DataType.BOOLEAN)
  public boolean showCommentsFinding;

  @DatabaseField(canBeNull = false, columnName = "ShowScheduledActions", dataType = DataType.BOOLEAN)
  public boolean showScheduledActions;

  @DatabaseField(canBeNull = false, columnName = "LeaveFailedAuditsOnPDA", dataType = DataType.BOOLEAN)
  public boolean leaveFailedAuditsOnPDA;

  @DatabaseField(columnName = "ScheduleColors", dataType = DataType.BOOLEAN_OBJ, canBeNull = true)
  public Boolean scheduleColors;

  @DatabaseField(canBeNull = false, columnName = "SchedulingByTime", dataType = DataType.BOOLEAN)
  public boolean schedulingByTime;

  @DatabaseField(canBeNull = false, columnName = "ImportingEventsAndActionsAttachToDocumentModule", dataType = DataType.BOOLEAN)
  public boolean importingEventsAndActionsAttachToDocumentModule;

  @DatabaseField(canBeNull = false, columnName = "AutoCreateAuditTitle", dataType = DataType.BOOLEAN)
  public boolean autoCreateAuditTitle;

  @DatabaseField(canBeNull = false, columnName = "IsAuditTitleMandatory", dataType = DataType.BOOLEAN)
  public boolean isAuditTitleMandatory;

  @DatabaseField(canBeNull = false, columnName = "ConfidentialAttachmentsEnabled", dataType = DataType.BOOLEAN)
  public boolean confidentialAttachmentsEnabled;

  /**
   * The "true" default only applies to the column in the table definition. A Company built with
   * new in Java still starts with this field false until it is set or loaded.
   */
  @DatabaseField(canBeNull = false, columnName = "ShowObligationRisk", dataType = DataType.BOOLEAN, defaultValue = "true")
  public boolean showObligationRisk;

  /**
   * DATE_LONG stores the Date as a long of epoch milliseconds. The column is NOT NULL, so the
   * database rejects a row whose date is still null.
   */
  @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
  public Date modifiedDateTime;

  @DatabaseField(columnName = "AppLogoUploadedFileID", dataType = DataType.STRING)
  public String appLogoUploadedFileID;

  @DatabaseField(columnName = "IsShowDateAssessedInNCForm", dataType = DataType.BOOLEAN, canBeNull = false)
  public boolean isShowDateAssessedInNCForm;

  @DatabaseField(columnName = "IsShowScheduledDateColor", dataType = DataType.BOOLEAN, canBeNull = false)
  public boolean isShowScheduledDateColor;

  @DatabaseField(columnName = "IsShowPartiesInvolved", dataType = DataType.BOOLEAN, canBeNull = false)
  public boolean isShowPartiesInvolved;

  @DatabaseField(columnName = "IsAuditeeTypeMandatory", dataType = DataType.BOOLEAN, canBeNull = false)
  public boolean isAuditeeTypeMandatory;

  @DatabaseField(columnName = "IsShowAuditeeType", dataType = DataType.BOOLEAN, canBeNull = false)
  public boolean isShowAuditeeType;

  @DatabaseField(columnName = "FindingCategoryMandatory", dataType = DataType.BOOLEAN, canBeNull = false)
  public boolean isFindingCategoryMandatory;

  @DatabaseField(columnName = "IsHideAllActionCategory", dataType = DataType.BOOLEAN, canBeNull = false)
  public boolean isHideAllActionCategory;

  @DatabaseField(columnName = "IsHideAllGroups", dataType = DataType.BOOLEAN, canBeNull = false)
  public boolean isHideAllGroups;

  @DatabaseField(columnName = "IsShowDueDateForSelfAssestmentDialog", dataType = DataType.BOOLEAN, canBeNull = false)
  public boolean isShowDueDateForSelfAssestmentDialog;

  @DatabaseField(columnName = "IsCapturePotentialLoss", dataType = DataType.BOOLEAN, canBeNull = false)
  public boolean isCapturePotentialLoss;

  @DatabaseField(columnName = "EnableResponsibleTypeFieldinNewActionForm", dataType = DataType.BOOLEAN, canBeNull = false)
  public boolean enableResponsibleTypeFieldinNewActionForm;

  @DatabaseField(columnName = "IsAllowCreateDefaultFindingsInPerform", dataType = DataType.BOOLEAN, canBeNull = false)
  public boolean isAllowCreateDefaultFindingsInPerform;

  @DatabaseField(columnName = "IsAllowCreateDefaultActionsInPerform", dataType = DataType.BOOLEAN, canBeNull = false)
  public boolean isAllowCreateDefaultActionsInPerform;

  /**
   * Nullable code. Null means no code was stored, which is different from any numeric value.
   */
  @DatabaseField(columnName = "NonComplianceRiskCode", dataType = DataType.LONG_OBJ, canBeNull = true)
  public Long nonComplianceRiskCode;

  @DatabaseField(columnName = "IsShowObligationAuthority", dataType = DataType.BOOLEAN, canBeNull = false, defaultValue = "true")
  public boolean isShowObligationAuthority;

  /**
   * Like showObligationRisk, this column defaults to true in the schema while a new Java object
   * starts with false.
   */
  @DatabaseField(columnName = "IsBottomToTopConsequenceOrderUsed", dataType = DataType.BOOLEAN, canBeNull = false, defaultValue = "true")
  public boolean isBottomToTopConsequenceOrderUsed;
  @DatabaseField(columnName = "IsAllowCreateDefaultActionsOnNewActionForm", dataType = DataType.BOOLEAN, canBeNull = false)
  public boolean isAllowCreateDefaultActionsOnNewActionForm;

  @DatabaseField(columnName = "ActionCategoryMandatory", dataType = DataType.BOOLEAN, canBeNull = false)
  public boolean actionCategoryMandatory;

  @DatabaseField(columnName = "AutoSelectNCResponseIfActionAdded", dataType = DataType.BOOLEAN, canBeNull = false)
  public boolean autoSelectNCResponseIfActionAdded;

  /**
   * Plain int in a NOT NULL column, so an unset value reads as 0.
   */
  @DatabaseField(columnName = "ActionsAmberPeriod", dataType = DataType.INTEGER, canBeNull = false)
  public int actionsAmberPeriod;

  @DatabaseField(columnName = "AbilityToSetToFindingConfidential", dataType = DataType.BOOLEAN, canBeNull = false)
  public boolean abilityToSetToFindingConfidential;

  @DatabaseField(columnName = "IsShowCityForAuditee", dataType = DataType.BOOLEAN, canBeNull = false)
  public boolean isShowCityForAuditee;

  @DatabaseField(columnName = "IsShowCountryForAuditee", dataType = DataType.BOOLEAN, canBeNull = false)
  public boolean isShowCountryForAuditee;

  @DatabaseField(columnName = "IsShowPhoneForAuditee", dataType = DataType.BOOLEAN, canBeNull = false)
  public boolean isShowPhoneForAuditee;

  @DatabaseField(columnName = "IsShowPostcodeForAuditee", dataType = DataType.BOOLEAN, canBeNull = false)
  public boolean isShowPostcodeForAuditee;

  @DatabaseField(columnName = "IsShowStateProvinceForAuditee", dataType = DataType.BOOLEAN, canBeNull = false)
  public boolean isShowStateProvinceForAuditee;

  @DatabaseField(columnName = "IsShowStreetAddressForAuditee", dataType = DataType.BOOLEAN, canBeNull = false)
  public boolean isShowStreetAddressForAuditee;

  /**
   * Same constant as the SerializedName below, so the column and the JSON key stay identical.
   */
  @DatabaseField(columnName = COL_HIDE_EMAIL_FEEDBACK_LINK, dataType = DataType.BOOLEAN, canBeNull = false)
  @SerializedName(COL_HIDE_EMAIL_FEEDBACK_LINK)
  public boolean hideEmailFeedbackLinkOnMobile;

  @DatabaseField(columnName = "Email", dataType = DataType.STRING)
  public String email;

  @DatabaseField(columnName = "SameCustomFieldForAllActionCategories", dataType = DataType.BOOLEAN_OBJ)
  public Boolean sameCustomFieldForAllActionCategories;

  @DatabaseField(canBeNull = false, columnName = "TrackObligationStatusByActions", dataType = DataType.BOOLEAN)
  public boolean trackObligationStatusByActions;

  @DatabaseField(columnName = "IsShowAuditStartDate", dataType = DataType.BOOLEAN, canBeNull = false)
  public boolean isShowAuditStartDate;

  @DatabaseField(columnName = "ShowAuditeeTypeForFinding", dataType = DataType.BOOLEAN, canBeNull = false, defaultValue = "false")
  public boolean showAuditeeTypeForFinding;

  @DatabaseField(columnName = "AutomaticallySelectWorkflowOnlyWithAutoInitiate", dataType = DataType.BOOLEAN, canBeNull = false, defaultValue = "false")
  public boolean automaticallySelectWorkflowOnlyWithAutoInitiate;

  @DatabaseField(columnName = "IsIgnoreTypeAndCategoryForWorkflowInitiation", dataType = DataType.BOOLEAN, canBeNull = false, defaultValue = "false")
  public boolean isIgnoreTypeAndCategoryForWorkflowInitiation;

  /**
   * Private, and read only through isInitiateWorkflowDespiteOfIcwsAnswers. OrmLite still fills it
   * by reflection.
   */
  @DatabaseField(canBeNull = false, columnName = "InitiateWorkflowDespiteOfIcwsAnswers", dataType = DataType.BOOLEAN, defaultValue = "false")
  private boolean initiateWorkflowDespiteOfIcwsAnswers;

  @DatabaseField(canBeNull = false, columnName = "RepeatedQuestions", dataType = DataType.BOOLEAN)
  public boolean repeatedQuestions;

  /**
   * Private with a read-only getter below, so nothing outside this class can change it in memory.
   */
  @DatabaseField(canBeNull = false, columnName = "SavePhotosToDeviceGalleryOnMobile", dataType = DataType.BOOLEAN, defaultValue = "false")
  private boolean savePhotosToDeviceGalleryOnMobile;

  /**
   * Stored as a string even though it is an identifier, so callers compare it as text.
   */
  @DatabaseField(columnName = "DefaultActionWorkflowID", dataType = DataType.STRING)
  public String defaultActionWorkflowId;

  @DatabaseField(canBeNull = false, columnName = "IsShowNextButtonInLastSection", dataType = DataType.BOOLEAN)
  public boolean isShowNextButtonInLastSection;

  @DatabaseField(columnName = "UseAltCalclForMonthlyFrequencyRates", dataType = DataType.BOOLEAN_OBJ)
  public Boolean useAltCalclForMonthlyFrequencyRates;

  /**
   * Backs getServerPath and setServerPath, which makes this logo path the object's only persisted
   * file path.
   */
  @DatabaseField(columnName = "SmallLogoPath", dataType = DataType.STRING)
  public String smallLogoPath;

  @DatabaseField(canBeNull = false, columnName = "RegionModuleEnabled", dataType = DataType.BOOLEAN)
  public boolean regionModuleEnabled;

  @DatabaseField(columnName = "IsShowManHoursForAuditee", dataType = DataType.BOOLEAN_OBJ)
  public Boolean isShowManHoursForAuditee;

  @DatabaseField(canBeNull = false, columnName = "IncompleteCanBeOverdue", dataType = DataType.BOOLEAN)
  public boolean incompleteCanBeOverdue;

  @DatabaseField(canBeNull = false, columnName = "IsActionCommentIntoPerformAuditEnabled", dataType = DataType.BOOLEAN)
  public boolean isActionCommentIntoPerformAuditEnabled;

  @DatabaseField(canBeNull = false, columnName = "IsAuditeeBarcodeAvailable", dataType = DataType.BOOLEAN)
  public boolean isAuditeeBarcodeAvailable;

  @DatabaseField(canBeNull = false, columnName = "IsShowAddExecutiveSummaryRecommendations", dataType = DataType.BOOLEAN)
  public boolean isShowAddExecutiveSummaryRecommendations;

  @DatabaseField(canBeNull = false, columnName = "IsShowCategoryColumnInNCList", dataType = DataType.BOOLEAN)
  public boolean isShowCategoryColumnInNCList;

  @DatabaseField(columnName = "RiskMatrixGuidanceDocPath", dataType = DataType.STRING)
  public String riskMatrixGuidanceDocPath;

  /**
   * Read-only access to the private flag. There is no matching setter, so only OrmLite or Gson can
   * change the value.
   */
  public boolean isInitiateWorkflowDespiteOfIcwsAnswers() {
    return initiateWorkflowDespiteOfIcwsAnswers;
  }

  public boolean isSavePhotosToDeviceGalleryOnMobile() {
    return savePhotosToDeviceGalleryOnMobile;
  }

  /**
   * The long is autoboxed to a Long, so callers comparing ids should use equals rather than ==.
   */
  @Override
  public Object getId() {
    return companyId;
  }

  /**
   * Returns the boxed parent id, or null when the company has no parent, for TreeNode to link
   * parents and children.
   */
  @Override
  public Object getParentId() {
    return parentCompanyId;
  }

  /**
   * Anything that renders the object as text, such as String.valueOf, shows the company name. If
   * companyName has not been set, String.valueOf prints "null".
   */
  @Override
  public String toString() {
    return companyName;
  }

  /**
   * Always null, and setLocalPath below discards its argument, so a local path never round-trips
   * through a Company.
   */
  @Override
  public String getLocalPath() {
    return null;
  }

  @Override
  public String getServerPath() {
    return smallLogoPath;
  }

  /**
   * Intentionally ignores the argument, because there is no field to hold a local path.
   */
  @Override
  public void setLocalPath(String localPath) {

  }

  /**
   * Writes into smallLogoPath, so a new server path is stored in the table the next time this
   * entity is updated through OrmLite.
   */
  @Override
  public void setServerPath(String path) {
    smallLogoPath = path;
  }

  /**
   * Always null, so FileFolder callers get neither an id nor a name for a company.
   */
  @Override
  public Long getFileFolderID() {
    return null;
  }

  @Override
  public String getFileFolderName() {
    return null;
  }

  /**
   * Always null, because the company keeps no creation date.
   */
  @Override
  public Date getCreatedDate() {
    return null;
  }

  /**
   * Fixed answers that ignore every stored setting: user-responsible is always true and
   * company-responsible is always false.
   */
  public boolean isUserResponsible() {
    return true;
  }

  public boolean isCompanyResponsible() {
    return false;
  }

  /**
   * Both type codes are the constant 0 for every company, whatever its stored codes are.
   */
  @Override
  public int getAttachmentType() {
    return 0;
  }

  @Override
  public int getType() {
    return 0;
  }

  /**
   * Always null, because the company stores no approval date.
   */
  @Override
  public Date getApprovalDate() {
    return null;
  }
}
