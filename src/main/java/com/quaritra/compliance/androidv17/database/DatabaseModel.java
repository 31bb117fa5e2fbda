/*
 * Builds, once per class load, a fixed registry that maps each entity name, as reported by
 * EntityDescriptor, to the entity class that carries it, and exposes it read-only as ENTITIES. The
 * static block first sets the shared ISO_FULL_DATE_FORMAT formatter in Constants to UTC. It then
 * passes 217 entity classes one at a time to addEntity, which wraps each in an EntityDescriptor
 * and stores the class under the descriptor's name in the package-visible entities map. ENTITIES
 * is declared after the block, so it wraps the map only once the block has run, and a lookup of an
 * unregistered name through it returns null.
 */
package com.quaritra.compliance.androidv17.database;

import com.quaritra.compliance.androidv17.Constants;
import com.quaritra.compliance.androidv17.annotations.EntityDescriptor;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.ActionAttachment;
import com.quaritra.compliance.androidv17.database.entities.ActionCategory;
import com.quaritra.compliance.androidv17.database.entities.ActionCategoryRoleRestriction;
import com.quaritra.compliance.androidv17.database.entities.ActionComments;
import com.quaritra.compliance.androidv17.database.entities.ActionCustomField;
import com.quaritra.compliance.androidv17.database.entities.ActionHyperlink;
import com.quaritra.compliance.androidv17.database.entities.ActionNumberHistory;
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
import com.quaritra.compliance.androidv17.database.entities.AuditAnswers;
import com.quaritra.compliance.androidv17.database.entities.AuditAttachment;
import com.quaritra.compliance.androidv17.database.entities.AuditClassCategory;
import com.quaritra.compliance.androidv17.database.entities.AuditConfidentialUser;
import com.quaritra.compliance.androidv17.database.entities.AuditCustomField;
import com.quaritra.compliance.androidv17.database.entities.AuditFilterStatus;
import com.quaritra.compliance.androidv17.database.entities.AuditFormNumberHistory;
import com.quaritra.compliance.androidv17.database.entities.AuditHyperlink;
import com.quaritra.compliance.androidv17.database.entities.AuditLostTime;
import com.quaritra.compliance.androidv17.database.entities.AuditPartyInvolved;
import com.quaritra.compliance.androidv17.database.entities.AuditQCategory;
import com.quaritra.compliance.androidv17.database.entities.AuditQSection;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestionCount;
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
import com.quaritra.compliance.androidv17.database.entities.History;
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
import com.quaritra.compliance.androidv17.database.entities.NotificationTemplate;
import com.quaritra.compliance.androidv17.database.entities.NotificationTemplateAssignment;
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
import com.quaritra.compliance.androidv17.database.entities.OnlineDocumentSectionImage;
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
import com.quaritra.compliance.androidv17.database.entities.ScheduleTask;
import com.quaritra.compliance.androidv17.database.entities.SchemaInfo;
import com.quaritra.compliance.androidv17.database.entities.Severity;
import com.quaritra.compliance.androidv17.database.entities.SpecificAuditStatus;
import com.quaritra.compliance.androidv17.database.entities.SpecificFindingStatus;
import com.quaritra.compliance.androidv17.database.entities.SpecificRole;
import com.quaritra.compliance.androidv17.database.entities.StandAloneDefaultFinding;
import com.quaritra.compliance.androidv17.database.entities.StandaloneDefaultAction;
import com.quaritra.compliance.androidv17.database.entities.State;
import com.quaritra.compliance.androidv17.database.entities.SystemLanguage;
import com.quaritra.compliance.androidv17.database.entities.TemplateAuditFilterStatus;
import com.quaritra.compliance.androidv17.database.entities.TestSample;
import com.quaritra.compliance.androidv17.database.entities.TestType;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.entities.UserCompetence;
import com.quaritra.compliance.androidv17.database.entities.UserJobTitle;
import com.quaritra.compliance.androidv17.database.entities.UserRole;
import com.quaritra.compliance.androidv17.database.entities.UserUserGroup;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Holds only static state, so nothing here needs an instance. The first access to ENTITIES or
 * entities from elsewhere triggers class initialization, which runs the static initializers top to
 * bottom: the entities field, then the static block, then ENTITIES. If EntityDescriptor throws for
 * any class during that run, the first access fails with ExceptionInInitializerError and later
 * accesses fail with NoClassDefFoundError, so one failing registration makes the whole registry
 * unusable.
 */
public class DatabaseModel {

    /**
     * Backing map filled by addEntity: the key is the descriptor's entity name and the value is
     * the registered class. The field is final, so the reference never changes, but the map itself
     * stays writable and, having no access modifier, can be reached from anywhere in this package.
     * Any later put through it shows up in ENTITIES, since that is a view over this same map
     * rather than a copy. HashMap keeps no insertion order, so iterating either map yields entries
     * in an order unrelated to the addEntity calls below.
     */
    static final HashMap<String, Class<?>> entities;

    static {
        // Must be assigned before the first addEntity call, which puts into this map, and before
        // ENTITIES is built further down. Collections.unmodifiableMap throws NullPointerException
        // when given null, so moving the ENTITIES declaration above this block would hit that case
        // during class initialization.
        entities = new HashMap<>();

        // Sets the time zone on the shared formatter held in Constants, so the dates it parses or
        // formats are read and written as UTC rather than in whatever zone it held before. Because
        // this runs inside DatabaseModel's static initializer, the setting only takes effect once
        // this class has been initialized. Code that uses ISO_FULL_DATE_FORMAT before anything
        // touches DatabaseModel still works with the earlier zone. The call changes the shared
        // object in place, so every other user of that constant is affected too.
        // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a mistyped ID here
        // would not raise an error.
        Constants.ISO_FULL_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Each call from here down to History registers one class, 217 calls in all. Registration
        // order does not affect lookups, because entries are keyed by name in a HashMap. Order
        // only matters when two classes report the same entity name: the later call then replaces
        // the earlier mapping without any error, and the map ends with fewer than 217 entries.
        addEntity(Action.class);
        addEntity(ActionCategory.class);
        addEntity(ActionCategoryRoleRestriction.class);
        addEntity(ActionCustomField.class);
        addEntity(ActionComments.class);
        addEntity(ActionHyperlink.class);
        addEntity(ActionNumberHistory.class);
        addEntity(ActionStatus.class);
        addEntity(ActionStatusFilter.class);
        addEntity(ActionStatusFilterItem.class);
        addEntity(ActionPriority.class);
        addEntity(ActionWorkflow.class);
        addEntity(ActionWorkflowStep.class);
        addEntity(ActionWorkflowTransition.class);
        addEntity(ActionWorkflowRule.class);
        addEntity(ActionWorkflowRuleHoursType.class);
        addEntity(ActionWorkflowRuleFindingCategory.class);
        addEntity(ActionWorkflowRuleAuditee.class);
        addEntity(ActionWorkflowRuleGroup.class);
        addEntity(ActionWorkflowRuleQTemplate.class);
        addEntity(ActionWorkflowRuleQTemplateClass.class);
        addEntity(ActionWorkflowRuleQTemplateCategory.class);
        addEntity(ActionWorkflowRuleActionPriority.class);
        addEntity(ActionWorkflowRuleActionCategory.class);
        addEntity(ActionWorkflowStepMapping.class);
        addEntity(Answer.class);
        addEntity(AnswerClassCategory.class);
        addEntity(AnswerDefaultAction.class);
        addEntity(AnswerDefaultFinding.class);
        addEntity(AnswerExcludedRole.class);
        addEntity(AnswerLeadingAnswer.class);
        addEntity(AttachmentPinpoint.class);
        addEntity(Audit.class);
        addEntity(AuditAnswer.class);
        addEntity(AuditAttachment.class);
        addEntity(AuditClassCategory.class);
        addEntity(AuditConfidentialUser.class);
        addEntity(AuditCustomField.class);
        addEntity(Auditee.class);
        addEntity(AuditeeAuditeeType.class);
        addEntity(AuditeeCustomField.class);
        addEntity(AuditeeGroup.class);
        addEntity(AuditeeHoursWorked.class);
        addEntity(AuditeeJobTitleDefaultUser.class);
        addEntity(AuditeeQTemplate.class);
        addEntity(AuditeeTypeQTemplate.class);
        addEntity(AuditeeRoleDefaultUser.class);
        addEntity(AuditeeType.class);
        addEntity(AuditeeUserGroup.class);
        addEntity(AuditFilterStatus.class);
        addEntity(AuditFormNumberHistory.class);
        addEntity(AuditLostTime.class);
        addEntity(AuditorQSectionAuditQSection.class);
        addEntity(AuditPartyInvolved.class);
        addEntity(AuditQCategory.class);
        addEntity(AuditQSection.class);
        addEntity(AuditQuestion.class);
        addEntity(AuditQuestionCount.class);
        addEntity(AuditQuestionGroupClassCategory.class);
        addEntity(AuditHyperlink.class);
        addEntity(AuditWorkflowClassCategory.class);
        addEntity(AutoSyncSettings.class);
        addEntity(Bulletin.class);
        addEntity(Company.class);
        addEntity(CompanyAlerts.class);
        addEntity(CompanyEmailRecipientRole.class);
        addEntity(CompanyRiskLevel.class);
        addEntity(Competence.class);
        addEntity(CompetenceCategory.class);
        addEntity(Consequence.class);
        addEntity(Country.class);
        addEntity(CustomDashboard.class);
        addEntity(CustomDashboardWidget.class);
        addEntity(CustomField.class);
        addEntity(CustomFieldAvailableValue.class);
        addEntity(CustomFieldAvailableRole.class);
        addEntity(CustomFieldItem.class);
        addEntity(CustomFieldItemActionCategory.class);
        addEntity(CustomFieldItemAuditeeType.class);
        addEntity(CustomFieldItemAuditQTemplate.class);
        addEntity(CustomFieldItemEditByRole.class);
        addEntity(CustomFieldItemFindingCategory.class);
        addEntity(CustomFieldItemObligationTopic.class);
        addEntity(CustomFieldItemControl.class);
        addEntity(CustomFieldItemOption.class);
        addEntity(CustomName.class);
        addEntity(DefaultAction.class);
        addEntity(Document.class);
        addEntity(DocumentFolder.class);
        addEntity(DocumentType.class);
        addEntity(EventTemplate.class);
        addEntity(EventTemplateCBI.class);
        addEntity(EventTemplateQTemplate.class);
        addEntity(EventTemplateRiskLevel.class);
        addEntity(EventTemplateStage.class);
        addEntity(EventTemplateStep.class);
        addEntity(EventTemplateStageQTemplateProjection.class);
        addEntity(EventTemplateZeroStageQTemplateProjection.class);
        addEntity(Finding.class);
        addEntity(FindingAttachment.class);
        // This entry sits among the Finding classes, while FindingCategory comes after
        // NonCompliance and ActionAttachment comes among the S entries. None of these placements
        // changes the result, since only the name each descriptor reports decides the key a class
        // is stored under.
        addEntity(StandAloneDefaultFinding.class);
        addEntity(FindingCategoryRoleRestriction.class);
        addEntity(FindingComments.class);
        addEntity(FindingConfidentialUser.class);
        addEntity(FindingCustomField.class);
        addEntity(FindingHyperlink.class);
        addEntity(FindingRecommendation.class);
        addEntity(Group.class);
        addEntity(GroupSubGroups.class);
        addEntity(GroupQTemplate.class);
        addEntity(HoursType.class);
        addEntity(IncidentLossTypeRisk.class);
        addEntity(InvolvementType.class);
        addEntity(JobTitle.class);
        addEntity(JobTitleCompetence.class);
        addEntity(Likelihood.class);
        addEntity(LossType.class);
        addEntity(Licenses.class);
        addEntity(LicenseArea.class);
        addEntity(LicenseAttachments.class);
        addEntity(LicenseAuthority.class);
        addEntity(LicenseComments.class);
        addEntity(LicenseCustomFields.class);
        addEntity(LicenseHyperlinks.class);
        addEntity(LicenseObligation.class);
        addEntity(LicenseType.class);
        addEntity(LicenseTypeRoleRestriction.class);
        addEntity(ModuleAccessibility.class);
        addEntity(NCAction.class);
        addEntity(NonCompliance.class);
        addEntity(FindingCategory.class);
        addEntity(NotificationTemplate.class);
        addEntity(NotificationTemplateAssignment.class);
        addEntity(Obligation.class);
        addEntity(ObligationApplicability.class);
        addEntity(ObligationAttachments.class);
        addEntity(ObligationComments.class);
        addEntity(ObligationCustomFields.class);
        addEntity(ObligationHyperlinks.class);
        addEntity(ObligationJobTitle.class);
        addEntity(ObligationName.class);
        addEntity(ObligationNameObligation.class);
        addEntity(ObligationObligationTopic.class);
        addEntity(ObligationSpecificRole.class);
        addEntity(ObligationTopic.class);
        addEntity(ObligationTopicObligationType.class);
        addEntity(ObligationType.class);
        addEntity(ObligationTypeRoleRestriction.class);
        addEntity(OnlineDocumentSection.class);
        addEntity(OnlineDocumentSectionImage.class);
        addEntity(QCategory.class);
        addEntity(QSection.class);
        addEntity(QSectionQTemplateCategory.class);
        addEntity(QSectionQTemplateClass.class);
        addEntity(QTemplate.class);
        addEntity(QTemplateActionCategory.class);
        addEntity(QTemplateCategory.class);
        addEntity(QTemplateCategoryEventTemplate.class);
        addEntity(QTemplateClass.class);
        addEntity(QTemplateClassCategory.class);
        addEntity(QTemplateFindingCategory.class);
        addEntity(QTemplateQTemplateCategory.class);
        addEntity(QTemplateQTemplateClass.class);
        addEntity(QTemplateProjection.class);
        addEntity(QTemplateProjectionQuestionRestriction.class);
        addEntity(QTemplateProjectionQSectionRestriction.class);
        addEntity(QTemplateResponsibleRolesToAction.class);
        addEntity(QTemplateRolesPermissions.class);
        addEntity(QTemplateUser.class);
        addEntity(Question.class);
        addEntity(QuestionActionCategory.class);
        addEntity(QuestionAuditeeType.class);
        addEntity(QuestionComments.class);
        addEntity(QuestionDocument.class);
        addEntity(QuestionFindingCategory.class);
        addEntity(QuestionGroupClassCategory.class);
        addEntity(QuestionLeadingQuestion.class);
        addEntity(QuestionQCategory.class);
        addEntity(ReduceRiskControl.class);
        addEntity(ReduceRiskControlCategory.class);
        addEntity(ReduceRiskControlCustomField.class);
        addEntity(ReduceRiskControlHyperlink.class);
        addEntity(ReduceRiskControlAttachment.class);
        addEntity(Reference.class);
        addEntity(Report.class);
        addEntity(ResponsibleActionCategory.class);
        addEntity(ResponsibleActionCategoryByJobTitle.class);
        addEntity(ResponsibleActionCategoryByRole.class);
        addEntity(RestrictActionCategoryByJobTitle.class);
        addEntity(RestrictActionCategoryByRole.class);
        addEntity(RestrictActionCategoryByUser.class);
        addEntity(RiskLevel.class);
        addEntity(RiskScore.class);
        addEntity(RoleSetItem.class);
        addEntity(ScheduleTask.class);
        addEntity(SchemaInfo.class);
        addEntity(Severity.class);
        addEntity(SpecificAuditStatus.class);
        addEntity(SpecificFindingStatus.class);
        addEntity(SpecificRole.class);
        addEntity(ActionAttachment.class);
        addEntity(StandaloneDefaultAction.class);
        addEntity(State.class);
        addEntity(TemplateAuditFilterStatus.class);
        addEntity(TestSample.class);
        addEntity(TestType.class);
        addEntity(User.class);
        addEntity(UserCompetence.class);
        addEntity(UserJobTitle.class);
        addEntity(UserRole.class);
        addEntity(UserUserGroup.class);
        addEntity(SystemLanguage.class);
        addEntity(ApiLibraryCall.class);
        addEntity(ApiLibraryCallParam.class);
        addEntity(ApiLibraryCallHttpHeader.class);
        // AuditAnswers is registered separately from AuditAnswer, and both stay in ENTITIES as
        // distinct entries only while their descriptors give them different names. If the two
        // names were equal, this later put would replace the AuditAnswer mapping, and a lookup of
        // that name would return AuditAnswers.
        addEntity(AuditAnswers.class);
        // History is the last registration. A new entity class needs both an import above and a
        // call like this one, otherwise ENTITIES.get with its name returns null.
        addEntity(History.class);

    }

    /**
     * Builds a descriptor only to read the entity name from it; the descriptor is dropped once the
     * put is done, so the map stores the class and no descriptor. Any exception from the
     * EntityDescriptor constructor or from getEntityName propagates out of the static block and
     * fails class initialization. The method is private and is called only from the static block,
     * so after initialization nothing in this class adds entries.
     */
    private static void addEntity(Class<?> clazz) {
        // The descriptor is built from the class object alone, and whatever name it produces for
        // that class becomes the map key.
        EntityDescriptor entity = new EntityDescriptor(clazz);
        // HashMap.put returns the previous value for the key, and that value is discarded here, so
        // a duplicate name is not detected and the new class replaces the old one. A null name
        // would also be accepted, since HashMap permits one null key, and that class could then be
        // found only through ENTITIES.get(null).
        entities.put(entity.getEntityName(), clazz);
    }

    /**
     * Read-only view for callers: put, remove and clear through it throw
     * UnsupportedOperationException, while reads pass through to entities. Static initializers run
     * in source order, so all 217 registrations in the static block above have completed before
     * this line wraps the map. For example, ENTITIES.get(name) returns the Class registered under
     * that name, or null for a name no descriptor produced, so callers have to handle a null
     * result.
     */
    public static final Map<String, Class<?>> ENTITIES = Collections.unmodifiableMap(entities);
}
