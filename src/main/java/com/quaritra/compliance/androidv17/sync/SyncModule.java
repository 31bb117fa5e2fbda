/*
 * Describes each area of data that is synced with the server and, for every area, supplies the
 * server request paths, the JSON body of sync parameters, the classes used to read the server's
 * replies, and the local entity classes the area owns. All per-area data lives in switch
 * statements keyed on the constant rather than in fields, so the enum holds no mutable state, only
 * the shared EMPTY_LIST constant. The modules for which isPerObjectSync returns true are exactly
 * the ones getPerObjectRequestString and getModuleDTOClass accept; all of them except
 * QTEMPLATE_MISSING also have an available-items path, a parameters JSON and a short-model array
 * class. Unsupported module and method pairs mostly throw IllegalArgumentException, while
 * getUpdatedItemRequests returns null or throws IllegalStateException instead. isAccesible gates
 * modules on the stored ModuleAccessibility record.
 */
package com.quaritra.compliance.androidv17.sync;

import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.ActionAttachment;
import com.quaritra.compliance.androidv17.database.entities.ActionCategory;
import com.quaritra.compliance.androidv17.database.entities.ActionCategoryRoleRestriction;
import com.quaritra.compliance.androidv17.database.entities.ActionComments;
import com.quaritra.compliance.androidv17.database.entities.ActionCustomField;
import com.quaritra.compliance.androidv17.database.entities.ActionHyperlink;
import com.quaritra.compliance.androidv17.database.entities.ActionPriority;
import com.quaritra.compliance.androidv17.database.entities.ActionStatus;
import com.quaritra.compliance.androidv17.database.entities.ActionStatusFilter;
import com.quaritra.compliance.androidv17.database.entities.ActionStatusFilterItem;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflow;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowRule;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowRuleActionCategory;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowRuleActionPriority;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowRuleAuditee;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowRuleFindingCategory;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowRuleGroup;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowRuleHoursType;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowRuleQTemplate;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowRuleQTemplateCategory;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowRuleQTemplateClass;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowStep;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowStepMapping;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowTransition;
import com.quaritra.compliance.androidv17.database.entities.Answer;
import com.quaritra.compliance.androidv17.database.entities.AnswerClassCategory;
import com.quaritra.compliance.androidv17.database.entities.AnswerDefaultAction;
import com.quaritra.compliance.androidv17.database.entities.AnswerDefaultFinding;
import com.quaritra.compliance.androidv17.database.entities.AnswerExcludedRole;
import com.quaritra.compliance.androidv17.database.entities.AnswerLeadingAnswer;
import com.quaritra.compliance.androidv17.database.entities.ApiLibraryCall;
import com.quaritra.compliance.androidv17.database.entities.ApiLibraryCallHttpHeader;
import com.quaritra.compliance.androidv17.database.entities.ApiLibraryCallParam;
import com.quaritra.compliance.androidv17.database.entities.AttachmentPinpoint;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswer;
import com.quaritra.compliance.androidv17.database.entities.AuditAttachment;
import com.quaritra.compliance.androidv17.database.entities.AuditClassCategory;
import com.quaritra.compliance.androidv17.database.entities.AuditConfidentialUser;
import com.quaritra.compliance.androidv17.database.entities.AuditCustomField;
import com.quaritra.compliance.androidv17.database.entities.AuditFilterStatus;
import com.quaritra.compliance.androidv17.database.entities.AuditHyperlink;
import com.quaritra.compliance.androidv17.database.entities.AuditLostTime;
import com.quaritra.compliance.androidv17.database.entities.AuditPartyInvolved;
import com.quaritra.compliance.androidv17.database.entities.AuditQCategory;
import com.quaritra.compliance.androidv17.database.entities.AuditQSection;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestionGroupClassCategory;
import com.quaritra.compliance.androidv17.database.entities.AuditWorkflowClassCategory;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.AuditeeAuditeeType;
import com.quaritra.compliance.androidv17.database.entities.AuditeeCustomField;
import com.quaritra.compliance.androidv17.database.entities.AuditeeGroup;
import com.quaritra.compliance.androidv17.database.entities.AuditeeHoursWorked;
import com.quaritra.compliance.androidv17.database.entities.AuditeeJobTitleDefaultUser;
import com.quaritra.compliance.androidv17.database.entities.AuditeeQTemplate;
import com.quaritra.compliance.androidv17.database.entities.AuditeeRoleDefaultUser;
import com.quaritra.compliance.androidv17.database.entities.AuditeeType;
import com.quaritra.compliance.androidv17.database.entities.AuditeeTypeQTemplate;
import com.quaritra.compliance.androidv17.database.entities.AuditeeUserGroup;
import com.quaritra.compliance.androidv17.database.entities.AuditorQSectionAuditQSection;
import com.quaritra.compliance.androidv17.database.entities.AutoSyncSettings;
import com.quaritra.compliance.androidv17.database.entities.Bulletin;
import com.quaritra.compliance.androidv17.database.entities.Company;
import com.quaritra.compliance.androidv17.database.entities.CompanyAlerts;
import com.quaritra.compliance.androidv17.database.entities.CompanyEmailRecipientRole;
import com.quaritra.compliance.androidv17.database.entities.CompanyRiskLevel;
import com.quaritra.compliance.androidv17.database.entities.Competence;
import com.quaritra.compliance.androidv17.database.entities.CompetenceCategory;
import com.quaritra.compliance.androidv17.database.entities.Consequence;
import com.quaritra.compliance.androidv17.database.entities.Country;
import com.quaritra.compliance.androidv17.database.entities.CustomDashboard;
import com.quaritra.compliance.androidv17.database.entities.CustomDashboardWidget;
import com.quaritra.compliance.androidv17.database.entities.CustomField;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldAvailableRole;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldAvailableValue;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItem;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItemActionCategory;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItemAuditQTemplate;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItemAuditeeType;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItemControl;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItemEditByRole;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItemFindingCategory;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItemObligationTopic;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItemOption;
import com.quaritra.compliance.androidv17.database.entities.CustomName;
import com.quaritra.compliance.androidv17.database.entities.DefaultAction;
import com.quaritra.compliance.androidv17.database.entities.Document;
import com.quaritra.compliance.androidv17.database.entities.DocumentFolder;
import com.quaritra.compliance.androidv17.database.entities.DocumentType;
import com.quaritra.compliance.androidv17.database.entities.EventTemplate;
import com.quaritra.compliance.androidv17.database.entities.EventTemplateCBI;
import com.quaritra.compliance.androidv17.database.entities.EventTemplateQTemplate;
import com.quaritra.compliance.androidv17.database.entities.EventTemplateRiskLevel;
import com.quaritra.compliance.androidv17.database.entities.EventTemplateStage;
import com.quaritra.compliance.androidv17.database.entities.EventTemplateStageQTemplateProjection;
import com.quaritra.compliance.androidv17.database.entities.EventTemplateStep;
import com.quaritra.compliance.androidv17.database.entities.EventTemplateZeroStageQTemplateProjection;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.entities.FindingAttachment;
import com.quaritra.compliance.androidv17.database.entities.FindingCategory;
import com.quaritra.compliance.androidv17.database.entities.FindingCategoryRoleRestriction;
import com.quaritra.compliance.androidv17.database.entities.FindingComments;
import com.quaritra.compliance.androidv17.database.entities.FindingConfidentialUser;
import com.quaritra.compliance.androidv17.database.entities.FindingCustomField;
import com.quaritra.compliance.androidv17.database.entities.FindingHyperlink;
import com.quaritra.compliance.androidv17.database.entities.FindingRecommendation;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.entities.GroupQTemplate;
import com.quaritra.compliance.androidv17.database.entities.GroupSubGroups;
import com.quaritra.compliance.androidv17.database.entities.HoursType;
import com.quaritra.compliance.androidv17.database.entities.IncidentLossTypeRisk;
import com.quaritra.compliance.androidv17.database.entities.InvolvementType;
import com.quaritra.compliance.androidv17.database.entities.JobTitle;
import com.quaritra.compliance.androidv17.database.entities.JobTitleCompetence;
import com.quaritra.compliance.androidv17.database.entities.LicenseArea;
import com.quaritra.compliance.androidv17.database.entities.LicenseAttachments;
import com.quaritra.compliance.androidv17.database.entities.LicenseAuthority;
import com.quaritra.compliance.androidv17.database.entities.LicenseComments;
import com.quaritra.compliance.androidv17.database.entities.LicenseCustomFields;
import com.quaritra.compliance.androidv17.database.entities.LicenseHyperlinks;
import com.quaritra.compliance.androidv17.database.entities.LicenseObligation;
import com.quaritra.compliance.androidv17.database.entities.LicenseType;
import com.quaritra.compliance.androidv17.database.entities.LicenseTypeRoleRestriction;
import com.quaritra.compliance.androidv17.database.entities.Licenses;
import com.quaritra.compliance.androidv17.database.entities.Likelihood;
import com.quaritra.compliance.androidv17.database.entities.LossType;
import com.quaritra.compliance.androidv17.database.entities.ModuleAccessibility;
import com.quaritra.compliance.androidv17.database.entities.NCAction;
import com.quaritra.compliance.androidv17.database.entities.NonCompliance;
import com.quaritra.compliance.androidv17.database.entities.Obligation;
import com.quaritra.compliance.androidv17.database.entities.ObligationApplicability;
import com.quaritra.compliance.androidv17.database.entities.ObligationAttachments;
import com.quaritra.compliance.androidv17.database.entities.ObligationComments;
import com.quaritra.compliance.androidv17.database.entities.ObligationCustomFields;
import com.quaritra.compliance.androidv17.database.entities.ObligationHyperlinks;
import com.quaritra.compliance.androidv17.database.entities.ObligationJobTitle;
import com.quaritra.compliance.androidv17.database.entities.ObligationName;
import com.quaritra.compliance.androidv17.database.entities.ObligationNameObligation;
import com.quaritra.compliance.androidv17.database.entities.ObligationObligationTopic;
import com.quaritra.compliance.androidv17.database.entities.ObligationSpecificRole;
import com.quaritra.compliance.androidv17.database.entities.ObligationTopic;
import com.quaritra.compliance.androidv17.database.entities.ObligationTopicObligationType;
import com.quaritra.compliance.androidv17.database.entities.ObligationType;
import com.quaritra.compliance.androidv17.database.entities.ObligationTypeRoleRestriction;
import com.quaritra.compliance.androidv17.database.entities.OnlineDocumentSection;
import com.quaritra.compliance.androidv17.database.entities.QCategory;
import com.quaritra.compliance.androidv17.database.entities.QSection;
import com.quaritra.compliance.androidv17.database.entities.QSectionQTemplateCategory;
import com.quaritra.compliance.androidv17.database.entities.QSectionQTemplateClass;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.entities.QTemplateActionCategory;
import com.quaritra.compliance.androidv17.database.entities.QTemplateCategory;
import com.quaritra.compliance.androidv17.database.entities.QTemplateCategoryEventTemplate;
import com.quaritra.compliance.androidv17.database.entities.QTemplateClass;
import com.quaritra.compliance.androidv17.database.entities.QTemplateClassCategory;
import com.quaritra.compliance.androidv17.database.entities.QTemplateFindingCategory;
import com.quaritra.compliance.androidv17.database.entities.QTemplateProjection;
import com.quaritra.compliance.androidv17.database.entities.QTemplateProjectionQSectionRestriction;
import com.quaritra.compliance.androidv17.database.entities.QTemplateProjectionQuestionRestriction;
import com.quaritra.compliance.androidv17.database.entities.QTemplateQTemplateCategory;
import com.quaritra.compliance.androidv17.database.entities.QTemplateQTemplateClass;
import com.quaritra.compliance.androidv17.database.entities.QTemplateResponsibleRolesToAction;
import com.quaritra.compliance.androidv17.database.entities.QTemplateRolesPermissions;
import com.quaritra.compliance.androidv17.database.entities.QTemplateUser;
import com.quaritra.compliance.androidv17.database.entities.Question;
import com.quaritra.compliance.androidv17.database.entities.QuestionActionCategory;
import com.quaritra.compliance.androidv17.database.entities.QuestionAuditeeType;
import com.quaritra.compliance.androidv17.database.entities.QuestionComments;
import com.quaritra.compliance.androidv17.database.entities.QuestionDocument;
import com.quaritra.compliance.androidv17.database.entities.QuestionFindingCategory;
import com.quaritra.compliance.androidv17.database.entities.QuestionGroupClassCategory;
import com.quaritra.compliance.androidv17.database.entities.QuestionLeadingQuestion;
import com.quaritra.compliance.androidv17.database.entities.QuestionQCategory;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControl;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlAttachment;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlCategory;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlCustomField;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlHyperlink;
import com.quaritra.compliance.androidv17.database.entities.Reference;
import com.quaritra.compliance.androidv17.database.entities.Report;
import com.quaritra.compliance.androidv17.database.entities.ResponsibleActionCategory;
import com.quaritra.compliance.androidv17.database.entities.ResponsibleActionCategoryByJobTitle;
import com.quaritra.compliance.androidv17.database.entities.ResponsibleActionCategoryByRole;
import com.quaritra.compliance.androidv17.database.entities.RestrictActionCategoryByJobTitle;
import com.quaritra.compliance.androidv17.database.entities.RestrictActionCategoryByRole;
import com.quaritra.compliance.androidv17.database.entities.RestrictActionCategoryByUser;
import com.quaritra.compliance.androidv17.database.entities.RiskLevel;
import com.quaritra.compliance.androidv17.database.entities.RiskScore;
import com.quaritra.compliance.androidv17.database.entities.RoleSetItem;
import com.quaritra.compliance.androidv17.database.entities.Severity;
import com.quaritra.compliance.androidv17.database.entities.SpecificAuditStatus;
import com.quaritra.compliance.androidv17.database.entities.SpecificFindingStatus;
import com.quaritra.compliance.androidv17.database.entities.SpecificRole;
import com.quaritra.compliance.androidv17.database.entities.StandAloneDefaultFinding;
import com.quaritra.compliance.androidv17.database.entities.StandaloneDefaultAction;
import com.quaritra.compliance.androidv17.database.entities.State;
import com.quaritra.compliance.androidv17.database.entities.SystemLanguage;
import com.quaritra.compliance.androidv17.database.entities.TestSample;
import com.quaritra.compliance.androidv17.database.entities.TestType;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.entities.UserCompetence;
import com.quaritra.compliance.androidv17.database.entities.UserJobTitle;
import com.quaritra.compliance.androidv17.database.entities.UserRole;
import com.quaritra.compliance.androidv17.database.entities.UserUserGroup;
import com.quaritra.compliance.androidv17.database.helpers.ModuleAccessibilityHelper;
import com.quaritra.compliance.androidv17.dto.BaseItemRequest;
import com.quaritra.compliance.androidv17.dto.BaseShortModel;
import com.quaritra.compliance.androidv17.dto.SyncUpParameters;
import com.quaritra.compliance.androidv17.dto.actionModule.ActionModuleDTO;
import com.quaritra.compliance.androidv17.dto.actionModule.ActionShortModel;
import com.quaritra.compliance.androidv17.dto.actionModule.ActionSyncParameters;
import com.quaritra.compliance.androidv17.dto.auditModule.AuditModuleDTO;
import com.quaritra.compliance.androidv17.dto.auditModule.AuditShortModel;
import com.quaritra.compliance.androidv17.dto.auditModule.AuditSyncParameters;
import com.quaritra.compliance.androidv17.dto.documentModule.DocumentFolderDTO;
import com.quaritra.compliance.androidv17.dto.documentModule.DocumentFolderShortModel;
import com.quaritra.compliance.androidv17.dto.documentModule.DocumentModuleDTO;
import com.quaritra.compliance.androidv17.dto.documentModule.DocumentShortModel;
import com.quaritra.compliance.androidv17.dto.documentModule.DocumentSyncParameters;
import com.quaritra.compliance.androidv17.dto.findingModule.FindingModuleDTO;
import com.quaritra.compliance.androidv17.dto.findingModule.FindingShortModel;
import com.quaritra.compliance.androidv17.dto.findingModule.FindingSyncParameters;
import com.quaritra.compliance.androidv17.dto.qtemplateModule.QTemplateModuleDto;
import com.quaritra.compliance.androidv17.dto.qtemplateModule.QTemplateShortModel;
import com.quaritra.compliance.androidv17.dto.qtemplateModule.QTemplateSyncParameters;
import com.quaritra.compliance.androidv17.dto.reduceRiskControlModule.ReduceRiskControlModuleDTO;
import com.quaritra.compliance.androidv17.dto.reduceRiskControlModule.ReduceRiskControlShortModel;
import com.quaritra.compliance.androidv17.dto.reduceRiskControlModule.ReduceRiskControlsSyncParameters;
import com.quaritra.compliance.androidv17.gui.fragments.DocumentService;
import com.quaritra.compliance.androidv17.json.CMOGsonBuilder;
import com.quaritra.compliance.androidv17.services.ActionService;
import com.quaritra.compliance.androidv17.services.AuditService;
import com.quaritra.compliance.androidv17.services.FindingService;
import com.quaritra.compliance.androidv17.services.QTemplateService;
import com.quaritra.compliance.androidv17.services.ReduceRiskControlService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The constants carry no constructor data, and every per-module value is chosen in the switches
 * below. A new constant therefore needs a case in each switch whose default throws, or calls for
 * it fail at run time rather than at compile time.
 */
public enum SyncModule {

    /**
     * AUDIT is shown as "Events" by toString, yet its request paths use "Audits". The display
     * label and the endpoint name differ, so neither can be derived from the other.
     */
    AUDIT,
    ACTION,
    AUDITEE,
    FINDINGS,
    BULLETIN,
    COMPETENCE,
    DOCUMENT,
    DOCUMENT_FOLDER,
    OBLIGATION,
    QTEMPLATE,
    /**
     * QTEMPLATE_MISSING shares the "QTemplates/Get" and "QTemplates/GetById" paths and
     * QTemplateModuleDto with QTEMPLATE. It has no available-items path, no parameters JSON and no
     * short-model class, and it owns no entities. getUpdatedItemRequests throws for it.
     */
    QTEMPLATE_MISSING,
    REDUCE_RISK_CONTROL,
    /**
     * USER_SHIFT and GROUPS only have a module-wide request path. entities() gives them the shared
     * empty list, isPerObjectSync is false for them, and getUpdatedItemRequests returns null for
     * them.
     */
    USER_SHIFT,
    DICTIONARY,
    GROUPS,
    SETTINGS;

    /**
     * Shared by every module that owns no entity classes: USER_SHIFT, GROUPS and QTEMPLATE_MISSING
     * all receive this one instance. Because it is unmodifiable, a caller cannot add to it; add
     * throws UnsupportedOperationException.
     */
    private static final List<Class<?>> EMPTY_LIST = Collections.unmodifiableList(new ArrayList<>());

    /**
     * Gives a display label for each module. A module whose label is not its name in title case
     * plus "s" gets an explicit case, and the rest fall to default. Since toString is overridden,
     * valueOf(toString()) does not round-trip: "Events" is not a constant name. Use name() for
     * anything stored or parsed.
     */
    @Override
    public String toString() {
        switch (this) {
            case AUDIT:
                return "Events";
            case AUDITEE:
                return "Entities";
            case FINDINGS:
                return "Findings";
            case ACTION:
                return "Actions";
            case GROUPS:
                return "Groups";
            case REDUCE_RISK_CONTROL:
                return "Controls";
            case USER_SHIFT:
                return "UserShifts";
            case QTEMPLATE_MISSING:
                return "QTemplates_missing";
            case DOCUMENT_FOLDER:
                return "Document Folders";
            case QTEMPLATE:
                return "Forms";
            case DICTIONARY:
                return "Dictionaries";
            case SETTINGS:
                return "Settings";
            default:
                // Title-cases the constant name and appends "s". For example, BULLETIN becomes "B"
                // + "ulletin" + "s" = "Bulletins", and the same rule gives "Competences",
                // "Documents" and "Obligations". Multiword constants such as DOCUMENT_FOLDER have
                // explicit cases above; through this branch DOCUMENT_FOLDER would come out as
                // "Document_folders".
                return name().substring(0, 1).toUpperCase() + name().substring(1).toLowerCase() + "s";
        }
    }

    /**
     * Returns the path of the module-wide request, relative with no leading slash. Every current
     * constant has a case here, so the default branch only guards constants added later. DOCUMENT
     * and DOCUMENT_FOLDER return the same paths as getAvailableToSyncRequestString does.
     */
    public String getRequestString() {
        switch (this) {
            case AUDIT:
                return "Audits/Sync";
            case ACTION:
                return "Actions/Sync";
            case FINDINGS:
                return "Findings/Sync";
            case OBLIGATION:
                return "Obligations/Sync";
            case REDUCE_RISK_CONTROL:
                return "ReduceRiskControls/Sync";
            case QTEMPLATE:
            // QTEMPLATE_MISSING falls through to the same path as QTEMPLATE; the two modules
            // differ only in the other methods.
            case QTEMPLATE_MISSING:
                return "QTemplates/Get";
            case BULLETIN:
                return "Bulletins/Get";
            case SETTINGS:
                return "Settings/SyncSettings";
            case USER_SHIFT:
                return "UserShifts/Get";
            case AUDITEE:
                return "Auditees/Sync";
            case DICTIONARY:
                return "Dictionaries/Get";
            case DOCUMENT:
                return "Documents/GetAvailableDocuments";
            case DOCUMENT_FOLDER:
                return "Documents/GetAvailableDocumentFolders";
            case GROUPS:
                return "Groups/Get";
            case COMPETENCE:
                return "Competences/Sync";
            default:
                throw new IllegalArgumentException(name() + " not implemented");
        }
    }

    /**
     * Returns true for the eight modules fetched one object at a time. This set equals the cases
     * of getPerObjectRequestString and getModuleDTOClass, so a true result means neither of those
     * two throws. It does not cover getAvailableToSyncRequestString, getModuleSyncParametersJson
     * or getShortModelArrayClass, all of which throw for QTEMPLATE_MISSING.
     */
    public boolean isPerObjectSync() {
        switch (this) {
            case AUDIT:
            case FINDINGS:
            case ACTION:
            case DOCUMENT:
            case DOCUMENT_FOLDER:
            case REDUCE_RISK_CONTROL:
            case QTEMPLATE_MISSING:
            case QTEMPLATE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the path for fetching one object of a per-object module. The returned string carries
     * no identifier, so the caller must add it. Modules for which isPerObjectSync is false throw.
     */
    public String getPerObjectRequestString() {
        switch (this) {
            case AUDIT:
                return "Audits/GetById";
            case FINDINGS:
                return "Findings/GetById";
            case ACTION:
                return "Actions/GetById";
            case DOCUMENT:
                return "Documents/GetDocumentById";
            case DOCUMENT_FOLDER:
                return "Documents/GetDocumentFolderById";
            case REDUCE_RISK_CONTROL:
                return "ReduceRiskControls/GetById";
            case QTEMPLATE_MISSING:
            case QTEMPLATE:
                return "QTemplates/GetById";
            default:
                throw new IllegalArgumentException(name() + " not implemented");
        }
    }

    /**
     * Only AUDIT supports this. moduleName is appended with no separator, so moduleName "X" gives
     * "Audits/SetupSyncStatusX". String concatenation turns a null moduleName into the text
     * "null". Any other module throws, whatever the argument.
     */
    public String getSetupSyncStatusRequestString(String moduleName) {
        switch (this) {
            case AUDIT:
                return "Audits/SetupSyncStatus" + moduleName;
            default:
                throw new IllegalArgumentException("setup sync status not available for " + name() + " module");
        }
    }

    /**
     * Returns the path that lists what the server offers to sync for a module. Only seven modules
     * have one. QTEMPLATE_MISSING throws here even though it is per-object, and so does every
     * module that is not per-object.
     */
    public String getAvailableToSyncRequestString() {
        switch (this) {
            case AUDIT:
                return "Audits/GetAvailableAudits";
            case FINDINGS:
                return "Findings/GetAvailableFindings";
            case ACTION:
                return "Actions/GetAvailableActions";
            case DOCUMENT:
                return "Documents/GetAvailableDocuments";
            case DOCUMENT_FOLDER:
                return "Documents/GetAvailableDocumentFolders";
            case REDUCE_RISK_CONTROL:
                return "ReduceRiskControls/GetAvailableReduceRiskControls";
            case QTEMPLATE:
                return "QTemplates/GetAvailableTemplates";
            default:
                throw new IllegalArgumentException(name() + " not implemented");
        }
    }

    /**
     * Builds the JSON body sent with a module's sync request. Each call builds a new Gson through
     * buildGson with the builder's ISO date type, so any dates are written in that form. DOCUMENT
     * and DOCUMENT_FOLDER ignore uploadData. The other five modules wrap uploadData in their own
     * parameters class, and modules outside these seven throw.
     */
    public String getModuleSyncParametersJson(SyncUpParameters uploadData) {
        switch (this) {
            case AUDIT:
                return buildGson().toJson(new AuditSyncParameters(uploadData));
            case FINDINGS:
                return buildGson().toJson(new FindingSyncParameters(uploadData));
            case ACTION:
                return buildGson().toJson(new ActionSyncParameters(uploadData));
            case DOCUMENT:
            case DOCUMENT_FOLDER:
                // Both document modules serialize the same parameters object built with no
                // arguments. Their bodies are therefore identical and do not change with
                // uploadData.
                return buildGson().toJson(new DocumentSyncParameters());
            case REDUCE_RISK_CONTROL:
                return buildGson().toJson(new ReduceRiskControlsSyncParameters(uploadData));
            case QTEMPLATE:
                return buildGson().toJson(new QTemplateSyncParameters(uploadData));
            default:
                throw new IllegalArgumentException(name() + " not implemented");
        }
    }
    /**
     * Returns the array class of a module's short model, so a single deserialization call can read
     * a whole JSON array of available items. The return type is a raw Class, which is why the
     * rawtypes warning is suppressed, and callers receive an unchecked type. The same seven
     * modules as getAvailableToSyncRequestString are supported; the rest throw.
     */
    @SuppressWarnings("rawtypes")
    public Class getShortModelArrayClass() {
        switch (this) {
            case AUDIT:
                return AuditShortModel[].class;
            case FINDINGS:
                return FindingShortModel[].class;
            case ACTION:
                return ActionShortModel[].class;
            case DOCUMENT:
                return DocumentShortModel[].class;
            case DOCUMENT_FOLDER:
                return DocumentFolderShortModel[].class;
            case REDUCE_RISK_CONTROL:
                return ReduceRiskControlShortModel[].class;
            case QTEMPLATE:
                return QTemplateShortModel[].class;
            default:
                throw new IllegalArgumentException(name() + " not implemented");
        }
    }

    /**
     * Passes the short models to the matching module service's static method and returns whatever
     * that method produces; this enum neither copies nor inspects the array. Modules without a
     * case here get null instead of an exception: OBLIGATION, BULLETIN, SETTINGS, USER_SHIFT,
     * AUDITEE, DICTIONARY, GROUPS and COMPETENCE. Callers must check for null before using the
     * result.
     */
    @SuppressWarnings("rawtypes")
    public BaseItemRequest[] getUpdatedItemRequests(BaseShortModel[] items) {
        switch (this) {
            case ACTION:
                return ActionService.filterToUpdateAndCleanStructures(items);
            case AUDIT:
                return AuditService.filterToUpdateAndCleanStructures(items);
            case FINDINGS:
                return FindingService.filterToUpdateAndCleanStructures(items);
            case REDUCE_RISK_CONTROL:
                return ReduceRiskControlService.filterToUpdateAndCleanStructures(items);
            case QTEMPLATE:
                return QTemplateService.filterToUpdateAndCleanStructures(items);
            case QTEMPLATE_MISSING:
                // QTEMPLATE_MISSING throws IllegalStateException rather than the
                // IllegalArgumentException used elsewhere in this enum. A caller that catches only
                // IllegalArgumentException will not catch it.
                throw new IllegalStateException("cannot perform cleaning for QTEMPLATE_MISSING module");
            case DOCUMENT:
                // DOCUMENT and DOCUMENT_FOLDER both go to DocumentService, each through a
                // different method.
                return DocumentService.filterToUpdateAndCleanStructures(items);
            case DOCUMENT_FOLDER:
                return DocumentService.filterToUpdateAndCleanDocumentFolderStructures(items);
            default:
                return null;
        }
    }

    /**
     * Returns the class that a per-object reply body is read into. It covers exactly the eight
     * per-object modules, and all others throw. QTEMPLATE and QTEMPLATE_MISSING share
     * QTemplateModuleDto, and DOCUMENT_FOLDER maps to DocumentFolderDTO rather than to a
     * module-named DTO.
     */
    @SuppressWarnings("rawtypes")
    public Class getModuleDTOClass() {
        switch (this) {
            case ACTION:
                return ActionModuleDTO.class;
            case AUDIT:
                return AuditModuleDTO.class;
            case FINDINGS:
                return FindingModuleDTO.class;
            case REDUCE_RISK_CONTROL:
                return ReduceRiskControlModuleDTO.class;
            case QTEMPLATE:
                return QTemplateModuleDto.class;
            case QTEMPLATE_MISSING:
                return QTemplateModuleDto.class;
            case DOCUMENT:
                return DocumentModuleDTO.class;
            case DOCUMENT_FOLDER:
                return DocumentFolderDTO.class;
            default:
                throw new IllegalArgumentException(name() + " not implemented");
        }
    }

    /**
     * Creates a fresh Gson on each call instead of caching one, so no Gson instance is shared
     * between calls. The ISO date type is set before build(), so it applies to every toJson call
     * made with the result.
     */
    private Gson buildGson() {
        return new CMOGsonBuilder().setDateType(CMOGsonBuilder.DateSerializerTypes.ISO).build();
    }

    /**
     * Returns the local entity classes owned by a module. Every current constant has a case, so
     * the default branch is reached by none of them. Populated modules build a new list on each
     * call, while the three empty ones share EMPTY_LIST, and every returned list is unmodifiable.
     * AuditAttachment and AuditHyperlink appear in both the AUDIT and ACTION lists, and
     * QuestionDocument appears in both DOCUMENT and QTEMPLATE. A caller that walks every module's
     * list therefore meets those classes twice.
     */
    @SuppressWarnings("rawtypes")
    public List<Class<?>> entities() {
        switch (this) {
            case AUDIT:
                return createAuditList();
            case ACTION:
                return createActionList();
            case BULLETIN:
                return createBulletinList();
            case SETTINGS:
                return createSettingsList();
            case AUDITEE:
                return createAuditeeList();
            case DICTIONARY:
                return createDictionaryList();
            case DOCUMENT:
                return createDocumentList();
            case DOCUMENT_FOLDER:
                return createDocumentFolderList();
            case FINDINGS:
                return createFindingList();
            case OBLIGATION:
                return createObligationList();
            case REDUCE_RISK_CONTROL:
                return createReduceRiskControlList();
            case QTEMPLATE:
                return createQTemplateList();
            case COMPETENCE:
                return createCompetenceList();
            case USER_SHIFT:
                // USER_SHIFT, GROUPS and QTEMPLATE_MISSING get the same shared instance on every
                // call, unlike the lists built below.
                return EMPTY_LIST;
            case GROUPS:
                return EMPTY_LIST;
            case QTEMPLATE_MISSING:
                return EMPTY_LIST;
            default:
                throw new IllegalArgumentException(name() + " not implemented");
        }
    }

    /**
     * Lists Finding and five child tables. Each call wraps a new ArrayList, so no two callers
     * share a list instance, and insertion order is kept. FindingCategory is in the dictionary
     * list, not here.
     */
    private List<Class<?>> createFindingList() {
        List<Class<?>> list = new ArrayList<>();
        list.add(Finding.class);
        list.add(FindingConfidentialUser.class);
        list.add(FindingAttachment.class);
        list.add(FindingCustomField.class);
        list.add(FindingComments.class);
        list.add(FindingHyperlink.class);
        return Collections.unmodifiableList(list);
    }

    /**
     * SETTINGS owns ModuleAccessibility, the entity type that isAccesible reads through
     * ModuleAccessibilityHelper, along with AutoSyncSettings and Report.
     */
    private List<Class<?>> createSettingsList() {
        List<Class<?>> list = new ArrayList<>();
        list.add(AutoSyncSettings.class);
        list.add(ModuleAccessibility.class);
        list.add(Report.class);
        return Collections.unmodifiableList(list);
    }

    /**
     * Lists nineteen classes: Audit with its answers, sections, questions, attachments and other
     * child rows, plus AttachmentPinpoint, IncidentLossTypeRisk, Reference and TestSample. The
     * list is not alphabetical; AuditHyperlink comes after AuditQuestionGroupClassCategory. Do not
     * rely on sorted order when adding entries.
     */
    private List<Class<?>> createAuditList() {
        List<Class<?>> list = new ArrayList<>();
        list.add(AttachmentPinpoint.class);
        list.add(Audit.class);
        list.add(AuditAnswer.class);
        list.add(AuditAttachment.class);
        list.add(AuditClassCategory.class);
        list.add(AuditConfidentialUser.class);
        list.add(AuditCustomField.class);
        list.add(AuditLostTime.class);
        list.add(AuditorQSectionAuditQSection.class);
        list.add(AuditPartyInvolved.class);
        list.add(AuditQCategory.class);
        list.add(AuditQSection.class);
        list.add(AuditQuestion.class);
        list.add(AuditQuestionGroupClassCategory.class);
        list.add(AuditHyperlink.class);
        list.add(AuditWorkflowClassCategory.class);
        list.add(IncidentLossTypeRisk.class);
        list.add(Reference.class);
        list.add(TestSample.class);
        return Collections.unmodifiableList(list);
    }

    /**
     * Besides Action and its own child tables, this list holds AuditAttachment and AuditHyperlink,
     * which the AUDIT list also holds. ActionAttachment is added separately, at the end.
     */
    private List<Class<?>> createActionList() {
        List<Class<?>> list = new ArrayList<>();
        list.add(Action.class);
        list.add(ActionCustomField.class);
        list.add(ActionComments.class);
        list.add(ActionHyperlink.class);
        list.add(AuditAttachment.class);
        list.add(AuditHyperlink.class);
        list.add(ActionAttachment.class);
        return Collections.unmodifiableList(list);
    }

    /**
     * This is a single-class list, yet it is still a fresh unmodifiable list on each call rather
     * than EMPTY_LIST or a shared instance.
     */
    private List<Class<?>> createBulletinList() {
        List<Class<?>> list = new ArrayList<>();
        list.add(Bulletin.class);
        return Collections.unmodifiableList(list);
    }

    /**
     * Lists Auditee with seven link and child tables. AuditeeType itself is a dictionary entry;
     * only the AuditeeAuditeeType link belongs here.
     */
    private List<Class<?>> createAuditeeList() {
        List<Class<?>> list = new ArrayList<>();
        list.add(Auditee.class);
        list.add(AuditeeAuditeeType.class);
        list.add(AuditeeCustomField.class);
        list.add(AuditeeGroup.class);
        list.add(AuditeeHoursWorked.class);
        list.add(AuditeeJobTitleDefaultUser.class);
        list.add(AuditeeRoleDefaultUser.class);
        list.add(AuditeeUserGroup.class);
        return Collections.unmodifiableList(list);
    }

    /**
     * Lists Competence with its links to job titles and users. CompetenceCategory is loaded under
     * DICTIONARY instead.
     */
    private List<Class<?>> createCompetenceList() {
        List<Class<?>> list = new ArrayList<>();
        list.add(Competence.class);
        list.add(JobTitleCompetence.class);
        list.add(UserCompetence.class);
        return Collections.unmodifiableList(list);
    }


    /**
     * Includes QuestionDocument, which the QTEMPLATE list also holds, so both modules claim that
     * class.
     */
    private List<Class<?>> createDocumentList() {
        List<Class<?>> list = new ArrayList<>();
        list.add(Document.class);
        list.add(QuestionDocument.class);
        list.add(OnlineDocumentSection.class);
        return Collections.unmodifiableList(list);
    }

    /**
     * Holds only DocumentFolder. Folders and documents are separate modules, each with its own
     * request paths and DTO class.
     */
    private List<Class<?>> createDocumentFolderList() {
        List<Class<?>> list = new ArrayList<>();
        list.add(DocumentFolder.class);
        return Collections.unmodifiableList(list);
    }

    /**
     * Lists sixteen classes. License records and their attachments, comments, custom fields and
     * hyperlinks belong to OBLIGATION, while LicenseArea, LicenseAuthority and LicenseType are
     * dictionary entries.
     */
    private List<Class<?>> createObligationList() {
        List<Class<?>> list = new ArrayList<>();
        list.add(Obligation.class);
        list.add(Licenses.class);
        list.add(LicenseAttachments.class);
        list.add(LicenseComments.class);
        list.add(LicenseCustomFields.class);
        list.add(LicenseHyperlinks.class);
        list.add(LicenseObligation.class);
        list.add(ObligationApplicability.class);
        list.add(ObligationAttachments.class);
        list.add(ObligationComments.class);
        list.add(ObligationCustomFields.class);
        list.add(ObligationHyperlinks.class);
        list.add(ObligationJobTitle.class);
        list.add(ObligationNameObligation.class);
        list.add(ObligationObligationTopic.class);
        list.add(ObligationSpecificRole.class);
        return Collections.unmodifiableList(list);
    }

    /**
     * Lists thirty-eight classes for forms: answers, questions, sections and their link tables,
     * projections with their restrictions, and the two event-template stage projections.
     * QTemplateCategory, QTemplateClass, EventTemplate and EventTemplateStage are in the
     * dictionary list; only the rows that tie templates to them are here.
     */
    private List<Class<?>> createQTemplateList() {
        List<Class<?>> list = new ArrayList<>();
        list.add(Answer.class);
        list.add(AnswerClassCategory.class);
        list.add(AnswerDefaultAction.class);
        list.add(AnswerDefaultFinding.class);
        list.add(AnswerExcludedRole.class);
        list.add(AnswerLeadingAnswer.class);
        list.add(AuditeeQTemplate.class);
        list.add(AuditeeTypeQTemplate.class);
        list.add(GroupQTemplate.class);
        list.add(DefaultAction.class);
        list.add(FindingRecommendation.class);
        list.add(NonCompliance.class);
        list.add(QSection.class);
        list.add(QSectionQTemplateCategory.class);
        list.add(QSectionQTemplateClass.class);
        list.add(QTemplate.class);
        list.add(QTemplateActionCategory.class);
        list.add(QTemplateFindingCategory.class);
        list.add(QTemplateQTemplateCategory.class);
        list.add(QTemplateQTemplateClass.class);
        list.add(QTemplateResponsibleRolesToAction.class);
        list.add(QTemplateRolesPermissions.class);
        list.add(QTemplateUser.class);
        list.add(Question.class);
        list.add(QuestionActionCategory.class);
        list.add(QuestionAuditeeType.class);
        list.add(QuestionComments.class);
        list.add(QuestionDocument.class);
        list.add(QuestionFindingCategory.class);
        list.add(QuestionGroupClassCategory.class);
        list.add(QuestionLeadingQuestion.class);
        list.add(QuestionQCategory.class);
        list.add(RoleSetItem.class);
        list.add(QTemplateProjection.class);
        list.add(QTemplateProjectionQSectionRestriction.class);
        list.add(QTemplateProjectionQuestionRestriction.class);
        list.add(EventTemplateZeroStageQTemplateProjection.class);
        list.add(EventTemplateStageQTemplateProjection.class);
        return Collections.unmodifiableList(list);
    }

    /**
     * Lists a control with its custom fields, hyperlinks and attachments.
     * ReduceRiskControlCategory is a dictionary entry.
     */
    private List<Class<?>> createReduceRiskControlList() {
        List<Class<?>> list = new ArrayList<>();
        list.add(ReduceRiskControl.class);
        list.add(ReduceRiskControlCustomField.class);
        list.add(ReduceRiskControlHyperlink.class);
        list.add(ReduceRiskControlAttachment.class);
        return Collections.unmodifiableList(list);
    }

    /**
     * Lists one hundred lookup and reference classes. They include users with their roles, job
     * titles and groups, workflow definitions, custom field definitions and API library calls.
     * isAccesible returns true for DICTIONARY whatever the module flags say.
     */
    private List<Class<?>> createDictionaryList() {
        List<Class<?>> list = new ArrayList<>();

        list.add(ActionCategory.class);
        list.add(ActionCategoryRoleRestriction.class);
        list.add(ActionPriority.class);
        list.add(ActionStatus.class);
        list.add(ActionStatusFilter.class);
        list.add(ActionStatusFilterItem.class);
        list.add(ActionWorkflow.class);
        list.add(ActionWorkflowRule.class);
        list.add(ActionWorkflowRuleActionCategory.class);
        list.add(ActionWorkflowRuleActionPriority.class);
        list.add(ActionWorkflowRuleAuditee.class);
        list.add(ActionWorkflowRuleFindingCategory.class);
        list.add(ActionWorkflowRuleGroup.class);
        list.add(ActionWorkflowRuleHoursType.class);
        list.add(ActionWorkflowRuleQTemplate.class);
        list.add(ActionWorkflowRuleQTemplateCategory.class);
        list.add(ActionWorkflowRuleQTemplateClass.class);
        list.add(ActionWorkflowStep.class);
        list.add(ActionWorkflowStepMapping.class);
        list.add(ActionWorkflowTransition.class);
        list.add(AuditeeType.class);
        list.add(AuditFilterStatus.class);
        list.add(Company.class);
        list.add(CompanyAlerts.class);
        list.add(CompanyEmailRecipientRole.class);
        list.add(CompanyRiskLevel.class);
        list.add(CompetenceCategory.class);
        list.add(Consequence.class);
        list.add(Country.class);
        list.add(CustomDashboard.class);
        list.add(CustomDashboardWidget.class);
        list.add(CustomField.class);
        list.add(CustomFieldAvailableValue.class);
        list.add(CustomFieldAvailableRole.class);
        list.add(CustomFieldItem.class);
        list.add(CustomFieldItemActionCategory.class);
        list.add(CustomFieldItemAuditeeType.class);
        list.add(CustomFieldItemAuditQTemplate.class);
        list.add(CustomFieldItemEditByRole.class);
        list.add(CustomFieldItemFindingCategory.class);
        list.add(CustomFieldItemObligationTopic.class);
        list.add(CustomFieldItemControl.class);
        list.add(CustomFieldItemOption.class);
        list.add(CustomName.class);
        list.add(DocumentType.class);
        list.add(EventTemplate.class);
        list.add(EventTemplateCBI.class);
        list.add(EventTemplateQTemplate.class);
        list.add(EventTemplateRiskLevel.class);
        list.add(EventTemplateStage.class);
        list.add(FindingCategory.class);
        list.add(FindingCategoryRoleRestriction.class);
        list.add(Group.class);
        list.add(HoursType.class);
        list.add(InvolvementType.class);
        list.add(JobTitle.class);
        list.add(LicenseArea.class);
        list.add(LicenseAuthority.class);
        list.add(LicenseType.class);
        list.add(LicenseTypeRoleRestriction.class);
        list.add(Likelihood.class);
        list.add(LossType.class);
        list.add(NCAction.class);
        list.add(ObligationName.class);
        list.add(ObligationTopic.class);
        list.add(ObligationTopicObligationType.class);
        list.add(ObligationType.class);
        list.add(ObligationTypeRoleRestriction.class);
        list.add(QCategory.class);
        list.add(QTemplateCategory.class);
        list.add(QTemplateCategoryEventTemplate.class);
        list.add(QTemplateClass.class);
        list.add(QTemplateClassCategory.class);
        list.add(ReduceRiskControlCategory.class);
        list.add(ResponsibleActionCategory.class);
        list.add(ResponsibleActionCategoryByJobTitle.class);
        list.add(ResponsibleActionCategoryByRole.class);
        list.add(RestrictActionCategoryByJobTitle.class);
        list.add(RestrictActionCategoryByRole.class);
        list.add(RestrictActionCategoryByUser.class);
        list.add(RiskLevel.class);
        list.add(RiskScore.class);
        list.add(Severity.class);
        list.add(SpecificAuditStatus.class);
        list.add(SpecificFindingStatus.class);
        list.add(SpecificRole.class);
        list.add(StandaloneDefaultAction.class);
        list.add(StandAloneDefaultFinding.class);
        list.add(State.class);
        list.add(TestType.class);
        list.add(User.class);
        list.add(UserJobTitle.class);
        list.add(UserRole.class);
        list.add(UserUserGroup.class);
        // GroupSubGroups, SystemLanguage, EventTemplateStep and the API library call classes come
        // after the alphabetical run. The order of this list is insertion order only.
        list.add(GroupSubGroups.class);
        list.add(SystemLanguage.class);
        list.add(EventTemplateStep.class);
        list.add(ApiLibraryCall.class);
        list.add(ApiLibraryCallParam.class);
        list.add(ApiLibraryCallHttpHeader.class);

        return Collections.unmodifiableList(list);
    }

    /**
     * Decides whether a module may be synced under the stored module-visibility flags. DICTIONARY
     * and SETTINGS return true before the record is read, so they never depend on it.
     */
    public boolean isAccesible() {
        if (this == DICTIONARY || this == SETTINGS)
            return true;

        // The record is looked up through the helper on every call; this enum keeps no copy of it.
        ModuleAccessibility moduleAccessibility = ModuleAccessibilityHelper.getInstance().get();
        // With no stored record, every module counts as accessible rather than none.
        if(moduleAccessibility == null)
            return true;
        switch (this) {
            case AUDIT:
                return moduleAccessibility.isShowEventTab;
            case ACTION:
                // ACTION needs either the event tab or the actions tab. For example,
                // isShowEventTab false with isShowActionsTab true gives true for ACTION but false
                // for AUDIT.
                return moduleAccessibility.isShowEventTab || moduleAccessibility.isShowActionsTab;
            case FINDINGS:
                // FINDINGS likewise passes with either the event tab or the risk tab.
                return moduleAccessibility.isShowEventTab || moduleAccessibility.isShowRiskTab;
            case COMPETENCE:
                return moduleAccessibility.isShowCompetence;
            case DOCUMENT:
                // DOCUMENT is gated on isShowDocuments, but DOCUMENT_FOLDER has no case and falls
                // to default, so folders stay accessible even when documents are hidden.
                return moduleAccessibility.isShowDocuments;
            case OBLIGATION:
                return moduleAccessibility.isShowObligation;
            case REDUCE_RISK_CONTROL:
                return moduleAccessibility.isShowControl;
            // BULLETIN, AUDITEE, DOCUMENT_FOLDER, QTEMPLATE, QTEMPLATE_MISSING, USER_SHIFT and
            // GROUPS reach this branch and are accessible whatever the flags say.
            default:
                return true;
        }
    }
}
