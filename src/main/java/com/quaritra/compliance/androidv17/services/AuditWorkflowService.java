/*
 * Picks the event template that drives an audit's workflow, rebuilds the audit's serialized stage
 * list when that template changes, works out the current workflow step and the users it
 * auto-assigns, and flags audits for workflow initiation or reversal. Template choice runs through
 * getAllowEventTemplate. Candidates linked to the audit's question template and group are split
 * into unrestricted and restricted ones. Restricted ones are admitted only when the audit's
 * class/category/severity or risk level matches them, and the lowest priority value wins.
 * createAuditWorkflow, updateWorkflowIfNeeded and checkWorkflow all use that choice but differ in
 * whether they rebuild stages and persist the audit. State is shared through fields on Audit, and
 * changeAuditStages must run while audit.eventTemplateId still holds the old template id.
 */
package com.quaritra.compliance.androidv17.services;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswer;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditClassCategory;
import com.quaritra.compliance.androidv17.database.entities.AuditWorkflowClassCategory;
import com.quaritra.compliance.androidv17.database.entities.ClassCategorySeverityTriple;
import com.quaritra.compliance.androidv17.database.entities.Company;
import com.quaritra.compliance.androidv17.database.entities.EventTemplate;
import com.quaritra.compliance.androidv17.database.entities.EventTemplateQTemplate;
import com.quaritra.compliance.androidv17.database.entities.EventTemplateRiskLevel;
import com.quaritra.compliance.androidv17.database.entities.EventTemplateStage;
import com.quaritra.compliance.androidv17.database.entities.EventWorkflowStageView;
import com.quaritra.compliance.androidv17.database.entities.EventWorkflowStepView;
import com.quaritra.compliance.androidv17.database.entities.IncidentLossTypeRisk;
import com.quaritra.compliance.androidv17.database.entities.QTemplateCategoryEventTemplate;
import com.quaritra.compliance.androidv17.database.entities.RiskLevel;
import com.quaritra.compliance.androidv17.database.entities.RiskScore;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.helpers.AuditAnswerHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditClassCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditWorkflowClassCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.EventTemplateHelper;
import com.quaritra.compliance.androidv17.database.helpers.EventTemplateQTemplateHelper;
import com.quaritra.compliance.androidv17.database.helpers.EventTemplateRiskLevelHelper;
import com.quaritra.compliance.androidv17.database.helpers.EventTemplateStageHelper;
import com.quaritra.compliance.androidv17.database.helpers.EventTemplateStepHelper;
import com.quaritra.compliance.androidv17.database.helpers.GroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.IncidentLossTypeRiskHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateCategoryEventTemplateHelper;
import com.quaritra.compliance.androidv17.database.helpers.RiskLevelHelper;
import com.quaritra.compliance.androidv17.database.helpers.SpecificRoleHelper;
import com.quaritra.compliance.androidv17.database.helpers.UserHelper;
import com.quaritra.compliance.androidv17.database.types.AnswerType;
import com.quaritra.compliance.androidv17.database.types.EventStepAutoAssignType;
import com.quaritra.compliance.androidv17.database.types.SyncStatusCode;
import com.quaritra.compliance.androidv17.exceptions.AuditWorkflowException;
import com.quaritra.compliance.androidv17.json.entities.EventTemplateStep;
import com.quaritra.compliance.androidv17.json.entities.EventWorkflowStage;
import com.quaritra.compliance.androidv17.utils.Calendars;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

import timber.log.Timber;

/**
 * Holds no per-audit state of its own: every method works on the Audit or AuditBundle it is given
 * and on the database helpers, so results follow whatever those helpers return at call time.
 */
public class AuditWorkflowService {
    public static final String TAG = AuditWorkflowService.class.getSimpleName();

    /**
     * Answer value written into the workflow answer when a stage is reversed, and returned when no
     * workflow stage has started yet; the literal returned for an empty stage list carries the
     * same text.
     */
    private static final String WORKFLOW_INITIATED = "Initiated";
    private static AuditWorkflowService instance;

    private AuditWorkflowService() {

    }

    /**
     * Created on the first call and reused afterwards; the private constructor leaves this as the
     * only way to obtain the service.
     */
    public static AuditWorkflowService getInstance() {
        if (instance == null) {
            instance = new AuditWorkflowService();
        }

        return instance;
    }

    /**
     * Builds one id set from three sources: templates linked to the audit's question template,
     * auto-initiated templates limited to the audit's group, and templates matched by the workflow
     * class categories. Because the result is a HashSet, an id found by more than one source
     * appears once.
     */
    private static Set<String> getEventTemplateIdsByClassesCategories(Audit audit, List<AuditWorkflowClassCategory> workflowClassCategories) {
        // The set returned here is freshly created, so adding the other two sources to it changes
        // no shared collection.
        Set<String> idsWithNoTemplateRestrictions = getEventTemplateIdsByQTemplate(audit);

        // Auto-initiated templates limited by the audit's group
        idsWithNoTemplateRestrictions.addAll(getAutoInitiatedEventTemplatesIdsLimitedByGroup(audit));

        // Audit Class Category Restrictions
        idsWithNoTemplateRestrictions.addAll(QTemplateCategoryEventTemplateHelper.getInstance()
                .getEventTemplatesIdsByClassCategories(workflowClassCategories, audit));
        return idsWithNoTemplateRestrictions;
    }

    /**
     * The company flag automaticallySelectWorkflowOnlyWithAutoInitiate is passed straight to the
     * helper, so the same question template can yield different links depending on company
     * settings; only the event template ids of the links are kept.
     */
    private static Set<String> getEventTemplateIdsByQTemplate(Audit audit) {
        Company company = CmoApplication.getInstance().getCompany();
        List<EventTemplateQTemplate> filteredEventTemplatesByQTemplate = EventTemplateQTemplateHelper.getInstance()
                .getByQtemplate(audit.qTemplateId,
                        company.automaticallySelectWorkflowOnlyWithAutoInitiate);

        Set<String> idsWithNoTemplateRestrictions = new HashSet<>();
        for(EventTemplateQTemplate eventTemplateQTemplate : filteredEventTemplatesByQTemplate) {
            idsWithNoTemplateRestrictions.add(eventTemplateQTemplate.eventTemplateId);
        }
        return idsWithNoTemplateRestrictions;
    }

    /**
     * Two-step lookup: first the templates available to the audit's groups, then only their
     * auto-initiated question-template links; the ids of those links form the result, and
     * duplicates collapse in the set.
     */
    private static Set<String> getAutoInitiatedEventTemplatesIdsLimitedByGroup(Audit audit) {
        List<EventTemplate> templates = EventTemplateHelper.getInstance().getEventTemplatesByAuditGroups(audit);
        List<EventTemplateQTemplate> filtered = EventTemplateQTemplateHelper.getInstance().getAutoInitiatedForTemplateList(templates);

        Set<String> eventTemplatesId = new HashSet<>();
        for (EventTemplateQTemplate eventTemplateQTemplate: filtered) {
            eventTemplatesId.add(eventTemplateQTemplate.eventTemplateId);
        }
        return eventTemplatesId;
    }

    /**
     * Returns the template with the smallest priority value, or null when the list is empty. The
     * input is copied before sorting so the caller's list keeps its order. Example: priorities 3.0
     * and 1.5 give the 1.5 template; with equal priorities, ids "B" and "a" compare as "\"a\"" and
     * "\"B\"" ignoring case, so "a" wins.
     */
    private static EventTemplate getEventTemplateByPriority(List<EventTemplate> candidates) {
        List<EventTemplate> sortedTemplates = new ArrayList<>(candidates);

        // Sort by priority and for templates with same priority sort by event ID ascending
        Collections.sort(sortedTemplates, new Comparator<EventTemplate>() {
            @Override
            public int compare(EventTemplate o1, EventTemplate o2) {
                int res = Double.compare(o1.priority, o2.priority);

                if (res == 0) {
                    // Each id is wrapped in double quotes before the case-insensitive compare; a
                    // null id therefore becomes the text "\"null\"" rather than throwing.
                    res = ("\"" + o1.eventTemplateId + "\"")
                            .compareToIgnoreCase("\"" + o2.eventTemplateId + "\"");
                }

                return res;
            }
        });

        return Iterables.getFirst(sortedTemplates, null);
    }

    /**
     * Finds the single highest risk score among the incident's loss-type risks and returns the
     * templates tied to the risk level of that score. Risks missing either potential consequence
     * or likelihood are skipped.
     */
    private static Set<String> getEventTemplateIdsByRiskLevel(List<IncidentLossTypeRisk> incidentLossTypeRisks) {
        RiskScore maxRiskScore = null;

        for (IncidentLossTypeRisk risk : incidentLossTypeRisks) {
            if (risk == null
                    || risk.potentialConsequence == null
                    || risk.potentialLikelihood == null) {
                continue;
            }

            RiskScore current = RiskService.getRiskScoreByConsequenceAndLikelihoodCodes(risk.potentialConsequence, risk.potentialLikelihood);

            // The strict greater-than keeps the first risk when scores tie. Example: scores 6, 12,
            // 12 keep the first 12.
            if (current != null
                    && (maxRiskScore == null
                    || current.score > maxRiskScore.score)) {
                maxRiskScore = current;
            }
        }

        // An empty set comes back when no risk produced a score or when the top score maps to no
        // risk level, so callers never receive null.
        if (maxRiskScore == null) {
            return new HashSet<>();
        }

        RiskLevel maxLevelOfRisk = RiskLevelHelper.getInstance().getLevelForScore(maxRiskScore);

        if (maxLevelOfRisk == null) {
            return new HashSet<>();
        }

        return getEventTemplateIdsByRiskLevelId(maxLevelOfRisk.riskLevelId);
    }

    /**
     * Maps one risk level id to the ids of its linked event templates; a null or empty helper
     * result gives an empty set.
     */
    private static Set<String> getEventTemplateIdsByRiskLevelId(String id) {
        List<EventTemplateRiskLevel> eventTemplateRiskLevels = EventTemplateRiskLevelHelper.getInstance().getEventTemplatesByRiskLevelId(id);
        Set<String> result = new HashSet<>();

        if (eventTemplateRiskLevels != null
                && !eventTemplateRiskLevels.isEmpty()) {
            for (EventTemplateRiskLevel templateRiskLevel : eventTemplateRiskLevels) {
                result.add(templateRiskLevel.eventTemplateID);
            }
        }

        return result;
    }

    /**
     * Requires a template id on the audit; an audit without one raises AuditWorkflowException
     * carrying a string resource. A JSONException from parsing is turned into the same exception
     * type with a different message. A template id that finds no template surfaces as the
     * NullPointerException thrown by getEventTemplateStages, which is not converted here.
     */
    public EventTemplateStep getCurrentStep(AuditBundle auditBundle) {
        if (auditBundle.getAudit().eventTemplateId == null) {
            throw new AuditWorkflowException(R.string.auditWorkflowServiceAuditHasNotWorkflowWarning);
        }

        try {
            return parseCurrentStep(auditBundle);
        } catch (JSONException jex) {
            throw new AuditWorkflowException(R.string.auditWorkflowServiceMalformedEventTemplateWorkflowStages);
        }
    }

    /**
     * Returns null, not an empty list, when no current step can be found; otherwise the users that
     * step auto-assigns, which may be empty.
     */
    public List<User> getUsers(AuditBundle auditBundle) throws AuditWorkflowException {
        EventTemplateStep currentStep = getCurrentStep(auditBundle);
        if (currentStep == null) {
            return null;
        }

        return getUsers(auditBundle.getAudit(), currentStep);
    }

    /**
     * Chooses the template for the audit using the class categories stored in the database, and
     * only acts when that choice differs from the audit's current template id. In that case it
     * rebuilds the stages, sets the creation flag, stores the new id and saves the audit.
     */
    public void createAuditWorkflow(Audit audit) {
        Company company = CmoApplication.getInstance().getCompany();

        List<AuditClassCategory> auditClassCategories = AuditClassCategoryHelper.getInstance().getByAudit(audit);
        List<AuditWorkflowClassCategory> workflowClassCategories = AuditWorkflowClassCategoryHelper.getInstance().getByAudit(audit);

        EventTemplate allowedTemplate = getAllowEventTemplate(audit,
                company.isIgnoreTypeAndCategoryForWorkflowInitiation,
                company.automaticallySelectWorkflowOnlyWithAutoInitiate,
                auditClassCategories, workflowClassCategories);

        if(allowedTemplate != null && !allowedTemplate.eventTemplateId.equals(audit.eventTemplateId)) {
            // Called while audit.eventTemplateId still holds the old id. changeAuditStages only
            // rebuilds stages when there is such an old id.
            changeAuditStages(audit, allowedTemplate.eventTemplateId);
            // Evaluated before the next line overwrites eventTemplateId, so it tests the old id.
            // Example: an audit that is not new and had no template gets false; one that already
            // had a template gets true.
            audit.needToCreateWorkflow = (audit.isNew || !Strings.isNullOrEmpty(audit.eventTemplateId));
            audit.eventTemplateId = allowedTemplate.eventTemplateId;
            AuditHelper.getInstance().update(audit);
        }
    }

    /**
     * Stages of the old and new template are paired by list index, and only as many stages as the
     * shorter list holds are produced. Example: an old template with 3 stages and a new one with 5
     * gives 3 stages, all taken from the new template. Each stage takes its id, reversibility and
     * reverse stage id from the new template.
     */
    public void changeAuditStages(Audit audit, String newEventTemplateId) {
        // Stages are rebuilt only for an audit that already has a template and carries serialized
        // stages. Otherwise the method leaves the audit untouched.
        if(Strings.isNullOrEmpty(audit.eventTemplateId)) return;
        if(Strings.isNullOrEmpty(audit.stages)) return;

        List<EventTemplateStage> fromEventTemplatesStages = EventTemplateStageHelper.getInstance().getByEventTemplateId(audit.eventTemplateId);
        List<EventTemplateStage> toEventTemplateStages = EventTemplateStageHelper.getInstance().getByEventTemplateId(newEventTemplateId);

        List<EventWorkflowStageView> eventWorkflowStageViews = new ArrayList<>();

        for (int i = 0; i < Math.min(fromEventTemplatesStages.size(), toEventTemplateStages.size()); i++) {

            EventWorkflowStageView eventWorkflow = new EventWorkflowStageView(
                    toEventTemplateStages.get(i).eventTemplateStageID,
                    toEventTemplateStages.get(i).isReversible,
                    toEventTemplateStages.get(i).reverseStageId);

            List<EventTemplateStep> eventTemplateSteps = new ArrayList<>();
            // The singleton list makes this loop run exactly once, for the new template's stage at
            // index i.
            for (EventTemplateStage eventTemplateStage : Collections.singletonList(toEventTemplateStages.get(i))) {

                // A failure while loading or copying steps is logged and swallowed; steps copied
                // before the failure stay, and the stage is still added to the result.
                try{
                    List<com.quaritra.compliance.androidv17.database.entities.EventTemplateStep> stepList = EventTemplateStepHelper.getInstance().getByEventTemplateStageId(eventTemplateStage.eventTemplateStageID);
                    for (com.quaritra.compliance.androidv17.database.entities.EventTemplateStep step : stepList) {
                        EventTemplateStep eventTemplateStep = new EventTemplateStep();
                        eventTemplateStep.id = step.id;
                        eventTemplateStep.name = step.name;
                        eventTemplateStep.autoAssignJobTitleId = step.autoAssignJobTitleID;
                        eventTemplateStep.autoAssignType = step.autoAssignType;
                        eventTemplateStep.autoAssignResponsibleId = step.autoAssignResponsibleID;
                        eventTemplateStep.autoAssignGroupCustomFieldId = step.autoAssignGroupCustomFieldID;
                        eventTemplateStep.autoAssignAuditCustomFieldID = step.autoAssignAuditCustomFieldID;
                        eventTemplateStep.autoAssignUserGroupID = step.autoAssignUserGroupID;
                        eventTemplateStep.autoAssignRole = step.autoAssignRole;
                        eventTemplateStep.allSelected = step.allSelected;
                        eventTemplateSteps.add(eventTemplateStep);
                    }
                }catch (Exception ex){
                    Timber.i("Exception : "+ex.getMessage());
                }
            }

            // Every rebuilt step starts unassigned: responsible party 0 and no candidate parties,
            // action or custom due date.
            for (EventTemplateStep eventTemplateStep : eventTemplateSteps) {

                EventWorkflowStepView eventWorkflowStepView = new EventWorkflowStepView();
                eventWorkflowStepView.id = eventTemplateStep.id;
                eventWorkflowStepView.name = eventTemplateStep.name;
                eventWorkflowStepView.responsibleParty = 0L;
                eventWorkflowStepView.possibleResponsibleParties = null;
                eventWorkflowStepView.actionId = null;
                eventWorkflowStepView.customDueDate = null;
                eventWorkflow.steps.add(eventWorkflowStepView);
            }

            // The first step's name marks the start step; an empty stage or an empty name leaves
            // startedDateTime untouched below.
            String startStepName = eventWorkflow.steps.size() > 0 ? eventWorkflow.steps.get(0).name : "";

            if (eventTemplateSteps.size() > 0 && !Strings.isNullOrEmpty(startStepName)) {
                // startedDateTime is reassigned on every pass, so the last step in the list
                // decides which of the two date sources supplies the value.
                for (EventTemplateStep eventTemplateStep : eventTemplateSteps) {
                    if (eventTemplateStep.name.equals(startStepName)) {
                        eventWorkflow.startedDateTime = Calendars.getCurrentDate().getTime();
                    } else {
                        eventWorkflow.startedDateTime = new Date();
                    }
                }
            }

            eventWorkflowStageViews.add(eventWorkflow);

        }

        // The stages are serialized as a JSON array string into audit.stages, and the recreate
        // flag tells later processing that the stored stages changed.
        audit.stages = new GsonBuilder().create().toJsonTree(eventWorkflowStageViews).getAsJsonArray().toString();
        audit.needToReCreateWorkflow = true;
    }

    /**
     * Marks the audit closed, flags the workflow for initiation and queues it for upload, then
     * saves the whole bundle structure so those flags reach the database.
     */
    public void initiateAuditWorkflow(AuditBundle auditBundle) {
        Audit audit = auditBundle.getAudit();
        audit.isClosed = true;
        audit.needToInitiateWorkflow = true;
        audit.syncStatusCode = SyncStatusCode.SYNC_TO_SERVER;
        AuditStructureService.getInstance().saveAuditStructureToDb(auditBundle);
    }

    /**
     * Preconditions, checked in order: the audit has a template id, serialized stages, a started
     * stage, and that stage is reversible with a reverse target. Each failure throws
     * AuditWorkflowException with its own message. Any exception inside the reversal block is
     * rethrown as IllegalStateException, and the bundle is saved only when the block completes.
     */
    public void reverseAuditWorkflow(AuditBundle bundle, AuditAnswerWrapper auditAnswerWrapper) {
        Audit audit = bundle.getAudit();
        if (audit.eventTemplateId == null) {
            throw new AuditWorkflowException(R.string.auditWorkflowServiceAuditHasNotWorkflowWarning);
        }

        if (Strings.isNullOrEmpty(audit.stages)) {
            throw new AuditWorkflowException(R.string.auditWorkflowServiceUnableToReverseWorkflowStage);
        }

        List<EventWorkflowStage> eventWorkflowStages = bundle.getEventWorkflowStages();
        EventWorkflowStage lastStage = getLastStage(eventWorkflowStages);
        if (lastStage == null) {
            throw new AuditWorkflowException(R.string.auditWorkflowServiceUnableToReverseWorkflowStage);
        }

        if (!lastStage.isReversible || lastStage.reverseStageId == null) {
            throw new AuditWorkflowException(R.string.auditWorkflowServicNotMarkedReversible);
        }

        try {
            revertAuditWorkflow(audit);
            // The wrapper's answerValues receives the target stage id, while its displayed answer
            // value is set to the initiated text.
            auditAnswerWrapper.answerValues = lastStage.reverseStageId;
            auditAnswerWrapper.setAnswerValue(WORKFLOW_INITIATED);

            // Index of the last started stage, used as the upper bound when building the
            // transition values to clear.
            int lastStageIndex = eventWorkflowStages.lastIndexOf(lastStage);
            EventWorkflowStage reverseStage = Iterables.find(eventWorkflowStages, new Predicate<EventWorkflowStage>() {
                @Override
                public boolean apply(EventWorkflowStage input) {
                    return input.id.equals(lastStage.reverseStageId);
                }
            }, null);

            // When the reverse target is not in the stage list the index is -1 and no workflow
            // answers are cleared.
            int startStageIndex = reverseStage != null ? eventWorkflowStages.indexOf(reverseStage) : -1;
            if (startStageIndex != -1) {
                // Collects the "from|to" values of every transition from the target stage up to
                // the last started stage, plus the open value of that last stage. Example: stages
                // A, B, C, D with D last started and reverse target B give "B|C", "C|D" and "D|".
                List<String> possibleValuesToSave = new ArrayList<>();
                for(int i = startStageIndex; i < lastStageIndex; i++) {
                    possibleValuesToSave.add(String.format("%1$s|%2$s", eventWorkflowStages.get(i).id, eventWorkflowStages.get(i+1).id));
                }
                possibleValuesToSave.add(String.format("%1$s|", lastStage.id));

                Collection<AuditAnswer> auditAnswers = AuditAnswerHelper.getInstance().getByAuditAndAnswerType(audit, AnswerType.WORKFLOW);
                // Only WORKFLOW answers whose value is one of the collected transitions are
                // blanked and saved; other answers keep their values.
                for (AuditAnswer auditAnswer : auditAnswers) {
                    if (!possibleValuesToSave.contains(auditAnswer.getAnswerValue())) {
                        continue;
                    }

                    auditAnswer.setAnswerValue("");
                    AuditAnswerHelper.getInstance().createOrUpdate(auditAnswer);
                }
            }

        } catch (Exception e) {
            throw new IllegalStateException("Unable to reverse workflow stage", e);
        }

        AuditStructureService.getInstance().saveAuditStructureToDb(bundle);
    }

    /**
     * Returns "last|next" for the last started stage, or "last|" when that stage ends the list.
     * Example: stages A, B, C with B last started give "B|C"; with C last started, "C|". With no
     * stages or no started stage the initiated text is returned.
     */
    public String getAnswerValueForCurrentWorkflowStep(AuditBundle bundle) {
        List<EventWorkflowStage> stages = bundle.getEventWorkflowStages();
        if (stages == null || stages.isEmpty()) {
            return "Initiated";
        }

        EventWorkflowStage last = getLastStage(stages);
        if (last == null) {
            return WORKFLOW_INITIATED;
        }

        // Side effect: when the last started stage is reversible, every REVERSE_WORKFLOW answer of
        // the audit is blanked and saved before the value is returned.
        if (last.isReversible) {
            Collection<AuditAnswer> workflowAnswers = AuditAnswerHelper.getInstance().getByAuditAndAnswerType(bundle.getAudit(), AnswerType.REVERSE_WORKFLOW);
            for (AuditAnswer answer : workflowAnswers) {
                answer.setAnswerValue("");
            }

            for (AuditAnswer answer : workflowAnswers) {
                AuditAnswerHelper.getInstance().createOrUpdate(answer);
            }
        }

        // indexOf finds the first element equal to the last started stage, so the next stage is
        // taken relative to that position.
        int lastIndex = stages.indexOf(last);
        if (lastIndex == stages.size() - 1) {
            return String.format("%1$s|", last.id);
        }

        EventWorkflowStage next = stages.get(lastIndex + 1);
        return String.format("%1$s|%2$s", last.id, next.id);
    }

    /**
     * Sets the same closed and upload flags as initiation but raises the revert flag instead; the
     * caller saves the bundle afterwards.
     */
    private void revertAuditWorkflow(Audit audit) {
        audit.isClosed = true;
        audit.needToRevertWorkflow = true;
        audit.syncStatusCode = SyncStatusCode.SYNC_TO_SERVER;
    }

    /**
     * Two paths produce the current step. If a workflow stage has started, its 1-based position
     * selects the template stage at index position - 1 and the first ordered step of that stage is
     * returned. Otherwise a template stage position is chosen from the stage counts and the
     * auto-initiate setting, and its first step is returned. A position outside the template's
     * stage count throws IndexOutOfBoundsException.
     */
    private EventTemplateStep parseCurrentStep(AuditBundle auditBundle) throws JSONException {
        EventTemplateStep eventTemplateStep = null;
        List<EventTemplateStage> eventTemplateStages = getEventTemplateStages(auditBundle.getAudit());

        if (auditBundle.getEventWorkflowStages() != null && !auditBundle.getEventWorkflowStages().isEmpty()) {
            EventWorkflowStage eventWorkflowStage = getLastStage(auditBundle.getEventWorkflowStages());

            if (eventWorkflowStage != null) {
                EventTemplateStage eventTemplateStage = eventTemplateStages.get(eventWorkflowStage.position - 1);
                List<com.quaritra.compliance.androidv17.database.entities.EventTemplateStep> eventTemplateSteps = EventTemplateStepHelper.getInstance().getOrderedByEventTemplateStageId(eventTemplateStage.eventTemplateStageID);

                com.quaritra.compliance.androidv17.database.entities.EventTemplateStep entityStep = Iterables.getFirst(eventTemplateSteps, null);

                eventTemplateStep = new EventTemplateStep();
                eventTemplateStep.id = entityStep.id;
                eventTemplateStep.name = entityStep.name;
                eventTemplateStep.autoAssignJobTitleId = entityStep.autoAssignJobTitleID;
                eventTemplateStep.autoAssignType = entityStep.autoAssignType;
                eventTemplateStep.autoAssignResponsibleId = entityStep.autoAssignResponsibleID;
                eventTemplateStep.autoAssignGroupCustomFieldId = entityStep.autoAssignGroupCustomFieldID;
                eventTemplateStep.autoAssignAuditCustomFieldID = entityStep.autoAssignAuditCustomFieldID;
                eventTemplateStep.autoAssignUserGroupID = entityStep.autoAssignUserGroupID;
                eventTemplateStep.autoAssignRole = entityStep.autoAssignRole;
                eventTemplateStep.allSelected = entityStep.allSelected;

                return eventTemplateStep;
            }
        }

        // Reached when the bundle has no workflow stages or none has started; a template without
        // stages yields null.
        EventTemplateStage eventTemplateStage = Iterables.getFirst(eventTemplateStages, null);
        if (eventTemplateStage == null) {
            return null;
        }

        // Pick the template stage position whose first step is the current one
        int stageToFind = 0;
        // Chosen position: 0 by default, 1 when the workflow and template stage counts differ, and
        // 2 when auto-initiating either with no workflow stages and differing counts or with
        // workflow stages present and more than one template stage. Example: 3 template stages, no
        // workflow stages and auto-initiate give position 2.
        boolean isStageCountChanged = auditBundle.getEventWorkflowStages().size() !=
                eventTemplateStages.size();
        if (isStageCountChanged) {
            stageToFind = 1;
        }
        if (isStageCountChanged && auditBundle.isNeedToAutoInitiateWorkflowForAudit() && auditBundle.getEventWorkflowStages().isEmpty()) {
            stageToFind = 2;
        }
        if (eventTemplateStages.size() > 1
                && auditBundle.isNeedToAutoInitiateWorkflowForAudit()
                && !auditBundle.getEventWorkflowStages().isEmpty()) {
            stageToFind = 2;
        }

        // Steps of the template's first stage are the fallback; they are kept when no stage has
        // the chosen position, which includes position 0 unless a stage carries that position.
        List<com.quaritra.compliance.androidv17.database.entities.EventTemplateStep> eventTemplateSteps = EventTemplateStepHelper.getInstance().getOrderedByEventTemplateStageId(eventTemplateStage.eventTemplateStageID);

        // A later stage with the same position overwrites an earlier match, so the last matching
        // stage supplies the steps.
        for (int i = 0; i < eventTemplateStages.size(); i++) {
            if (eventTemplateStages.get(i).position == stageToFind) {
                eventTemplateSteps = EventTemplateStepHelper.getInstance().getOrderedByEventTemplateStageId(eventTemplateStages.get(i).eventTemplateStageID);
            }
        }

        // Only the first ordered step is copied; a stage with no steps gives null.
        com.quaritra.compliance.androidv17.database.entities.EventTemplateStep entityStep = Iterables.getFirst(eventTemplateSteps, null);
        if (entityStep == null) {
            return null;
        }

        eventTemplateStep = new EventTemplateStep();
        eventTemplateStep.id = entityStep.id;
        eventTemplateStep.name = entityStep.name;
        eventTemplateStep.autoAssignJobTitleId = entityStep.autoAssignJobTitleID;
        eventTemplateStep.autoAssignType = entityStep.autoAssignType;
        eventTemplateStep.autoAssignResponsibleId = entityStep.autoAssignResponsibleID;
        eventTemplateStep.autoAssignGroupCustomFieldId = entityStep.autoAssignGroupCustomFieldID;
        eventTemplateStep.autoAssignAuditCustomFieldID = entityStep.autoAssignAuditCustomFieldID;
        eventTemplateStep.autoAssignUserGroupID = entityStep.autoAssignUserGroupID;
        eventTemplateStep.autoAssignRole = entityStep.autoAssignRole;
        eventTemplateStep.allSelected = entityStep.allSelected;

        return eventTemplateStep;

    }

    /**
     * Looks the template up by the audit's id and throws NullPointerException with a short message
     * when it is missing, so callers of parseCurrentStep see that exception directly.
     */
    private List<EventTemplateStage> getEventTemplateStages(Audit audit) {
        EventTemplate eventTemplate = EventTemplateHelper.getInstance().queryForId(audit.eventTemplateId);
        if (eventTemplate == null) {
            throw new NullPointerException("audit's event template");
        }

        return EventTemplateStageHelper.getInstance().getByEventTemplateId(eventTemplate.eventTemplateId);
    }

    /**
     * Scans from the end of the list and returns the last stage whose startedDateTime is not the
     * text "null"; unstarted stages carry that text, so every stage needs a non-null
     * startedDateTime. Example: A started, B started, C "null" returns B. Null or empty input, or
     * no started stage, gives null.
     */
    public EventWorkflowStage getLastStage(List<EventWorkflowStage> allStages) {
        if (allStages == null || allStages.isEmpty()) {
            return null;
        }
        List<EventWorkflowStage> reversed = Lists.reverse(allStages);

        return Iterables.find(reversed, new Predicate<EventWorkflowStage>() {
            @Override
            public boolean apply(EventWorkflowStage input) {
                return !input.startedDateTime.equals("null");
            }
        }, null);
    }

    /**
     * Resolves the users that a step auto-assigns, according to its assign type. The group and
     * auditee are placed in the data bundle first because the ROLE case filters by them. A null or
     * NULL assign type gives an empty list, and an unknown type throws AuditWorkflowException.
     */
    private List<User> getUsers(Audit audit, EventTemplateStep eventTemplateStep) {
        UserHelper userHelper = UserHelper.getInstance();

        DataBundle bundle = new DataBundle();

        if (audit.groupId != null) {
            GroupHelper.putObjectToBundle(bundle, GroupHelper.getInstance().queryForId(audit.groupId));
        }

        if (audit.auditeeId != null) {
            AuditeeHelper.putObjectToBundle(bundle, AuditeeHelper.getInstance().queryForId(audit.auditeeId));
        }

        List<User> users = new ArrayList<>();

        if (eventTemplateStep.autoAssignType == null
                || eventTemplateStep.autoAssignType == EventStepAutoAssignType.NULL) {
            return users;
        }

            switch (eventTemplateStep.autoAssignType) {
                case EventStepAutoAssignType.RESPONSIBLE:
                    if (eventTemplateStep.autoAssignResponsibleId != null) {
                        User user = UserHelper.getInstance().queryForId(eventTemplateStep.autoAssignResponsibleId);
                        if (user != null) {
                            users.add(user);
                        }
                    }
                    break;
                case EventStepAutoAssignType.ROLE:
                    // Users holding the role are kept only when they also appear among the
                    // responsible users for the audit's group and auditee, so the intersection
                    // depends on User equality.
                    if (eventTemplateStep.autoAssignRole != null) {
                        List<User> responsibleUsers = userHelper.getUsersBySpecificRole(eventTemplateStep.autoAssignRole);
                        SpecificRoleHelper.putObjectToBundle(bundle,
                                SpecificRoleHelper.getInstance().queryForId(eventTemplateStep.autoAssignRole));
                        responsibleUsers.retainAll(ActionService.getAllResponsibleUsersWithGroupIDAndAuditeeID(bundle));
                        users.addAll(responsibleUsers);
                    }
                    break;
                case EventStepAutoAssignType.JOB_TITLE:
                    if (eventTemplateStep.autoAssignJobTitleId != null) {
                        List<User> jobTitleUsers = userHelper.getUsersByJobTitleAndAuditeeId(eventTemplateStep.autoAssignJobTitleId, audit.auditeeId);
                        if (jobTitleUsers != null) {
                            users.addAll(jobTitleUsers);
                        }
                    }
                    break;
                case EventStepAutoAssignType.ORIGINAL_REPORTER:
                    // The currently logged-in user is added as the original reporter without a
                    // lookup on the audit.
                    User loggedInUser = CmoApplication.getInstance().getLoggedInUser();
                    users.add(loggedInUser);
                    break;
                case EventStepAutoAssignType.CUSTOM_FIELD_GROUP:
                    if (eventTemplateStep.autoAssignGroupCustomFieldId != null) {
                        List<User> autoAssignGroupCustomFieldUsers = userHelper.getUsersFromAudoAssignGroupCustomField(eventTemplateStep.autoAssignGroupCustomFieldId);
                        users.addAll(autoAssignGroupCustomFieldUsers);
                    }
                    break;
                // Uses the same group custom-field lookup as the previous case, passing the audit
                // custom field id instead.
                case EventStepAutoAssignType.CUSTOM_FIELD_AUDIT:
                    if (eventTemplateStep.autoAssignAuditCustomFieldID != null) {
                        List<User> autoAssignAuditCustomFieldUsers = userHelper.getUsersFromAudoAssignGroupCustomField(eventTemplateStep.autoAssignAuditCustomFieldID);
                        users.addAll(autoAssignAuditCustomFieldUsers);
                    }
                    break;
                case EventStepAutoAssignType.USER_GROUP:
                    if (eventTemplateStep.autoAssignUserGroupID != null) {
                        List<User> autoAssignUserGroup = userHelper.getByUserUserGroupId(eventTemplateStep.autoAssignUserGroupID);
                        users.addAll(autoAssignUserGroup);
                    }
                    break;
                default:
                    throw new AuditWorkflowException(R.string.auditWorkflowServiceEventStepUnsupportedAssignType);
            }

        return users;
    }

    /**
     * Uses the class categories held in the bundle rather than the stored ones, so edits not yet
     * saved take part in the choice. When the template changes, stages are rebuilt under the old
     * id, the recreate flag is cleared, the new id is set and the bundle reloads its workflow
     * data. The audit is not saved here; true reports a change.
     */
    public boolean updateWorkflowIfNeeded(AuditBundle auditBundle) {
        Audit audit = auditBundle.getAudit();
        Company company = CmoApplication.getInstance().getCompany();

        List<AuditClassCategory> auditClassCategories = auditBundle.getAuditClassCategories();
        List<AuditWorkflowClassCategory> workflowClassCategories = AuditWorkflowClassCategoryHelper.getInstance().getByAudit(audit);

        EventTemplate allowedTemplate = getAllowEventTemplate(audit,
                company.isIgnoreTypeAndCategoryForWorkflowInitiation,
                company.automaticallySelectWorkflowOnlyWithAutoInitiate,
                auditClassCategories, workflowClassCategories);

        if (allowedTemplate != null && !allowedTemplate.eventTemplateId.equals(audit.eventTemplateId)) {
            changeAuditStages(audit, allowedTemplate.eventTemplateId);
            audit.needToReCreateWorkflow = false;
            audit.eventTemplateId = allowedTemplate.eventTemplateId;
            auditBundle.loadWorkflowData();
            return true;
        }

        return false;
    }

    /**
     * Only switches the template id and raises the recreate flag; unlike the other two entry
     * points it leaves audit.stages as they are. The audit is saved and true returned when the
     * template changed.
     */
    public boolean checkWorkflow(AuditBundle auditBundle) {
        Audit audit = auditBundle.getAudit();
        Company company = CmoApplication.getInstance().getCompany();

        List<AuditClassCategory> auditClassCategories = AuditClassCategoryHelper.getInstance().getByAudit(audit);
        List<AuditWorkflowClassCategory> workflowClassCategories = AuditWorkflowClassCategoryHelper.getInstance().getByAudit(audit);

        EventTemplate allowedTemplate = getAllowEventTemplate(audit,
                company.isIgnoreTypeAndCategoryForWorkflowInitiation,
                company.automaticallySelectWorkflowOnlyWithAutoInitiate,
                auditClassCategories, workflowClassCategories);

        if (allowedTemplate != null && !allowedTemplate.eventTemplateId.equals(audit.eventTemplateId)) {
            audit.needToReCreateWorkflow = true;
            audit.eventTemplateId = allowedTemplate.eventTemplateId;
            AuditHelper.getInstance().update(audit);
            return true;
        }

        return false;
    }

    /**
     * Returns null for a null audit or when no template qualifies. Unrestricted candidates always
     * qualify. With auto-initiate only, restricted candidates qualify when they also appear among
     * the templates matched by category, severity or risk. Otherwise every matched template
     * qualifies except those listed as unrestricted that are not restricted candidates. The lowest
     * priority value among all qualifying templates is returned.
     */
    public EventTemplate getAllowEventTemplate(Audit audit, boolean isIgnoreTypeAndCategory,
                                               boolean automaticallySelectWorkflowOnlyWithAutoInitiate,
                                               List<AuditClassCategory> auditClassCategories,
                                               List<AuditWorkflowClassCategory> workflowClassCategories) {
        List<EventTemplate> eligibleTemplates = new ArrayList<>();
        List<EventTemplate> templatesWithRestrictions = new ArrayList<>();
        List<EventTemplate> allowedRestrictedAndAutoInitiateTemplates = new ArrayList<>();

        if (audit != null) {
            List<EventTemplate> filteredEventTemplatesByQTemplate = findEventTemplatesByQTemplate(audit.qTemplateId, audit.groupId, automaticallySelectWorkflowOnlyWithAutoInitiate);

            for (EventTemplate eventTemplate : filteredEventTemplatesByQTemplate) {
                if (!eventTemplate.restrictedByClassCategorySeverity
                        && !eventTemplate.restrictedByRiskLevel) {
                    eligibleTemplates.add(eventTemplate);
                }

                // A template with either restriction flag goes to the restricted list, so the two
                // checks split the candidates into disjoint groups.
                if (eventTemplate.restrictedByRiskLevel || eventTemplate.restrictedByClassCategorySeverity) {
                    templatesWithRestrictions.add(eventTemplate);
                }
            }

            List<EventTemplate> allowedEventTemplates = getRestrictedTemplates(audit, isIgnoreTypeAndCategory, auditClassCategories, workflowClassCategories);

            if (automaticallySelectWorkflowOnlyWithAutoInitiate) {
              allowedRestrictedAndAutoInitiateTemplates.addAll(templatesWithRestrictions);
              // retainAll keeps restricted candidates equal to a matched template, relying on
              // EventTemplate equality.
              allowedRestrictedAndAutoInitiateTemplates.retainAll(allowedEventTemplates);
            } else {
                List<EventTemplate> eventTemplates = EventTemplateHelper.getInstance().getEventTemplateWitoutRestrictionsByTemplate();
                List<String> ids = new ArrayList<>();
                for (EventTemplate unrestrictedTemplate : eventTemplates) {
                    ids.add(unrestrictedTemplate.eventTemplateId);
                }

                List<String> templatesWithRestrictionsIds = new ArrayList<>();
                for (EventTemplate restrictedTemplate : templatesWithRestrictions) {
                    templatesWithRestrictionsIds.add(restrictedTemplate.eventTemplateId);
                }

                // Matched templates need not be candidates of this question template. Example:
                // matched T1 and T2, where T1's id is in the unrestricted list and not among
                // restricted candidates; T1 is skipped and T2 is added.
                for (EventTemplate eventTemplate : allowedEventTemplates) {
                  if (ids.contains(eventTemplate.eventTemplateId)
                          && !templatesWithRestrictionsIds.contains(eventTemplate.eventTemplateId)) {
                      continue;
                  }
                  allowedRestrictedAndAutoInitiateTemplates.add(eventTemplate);
                }
            }
        }

        // A template can appear twice in this list; the priority sort still returns a single one.
        eligibleTemplates.addAll(allowedRestrictedAndAutoInitiateTemplates);
        return getEventTemplateByPriority(eligibleTemplates);
    }

    private List<EventTemplate> findEventTemplatesByQTemplate(long qTemplateId, Long auditGroupId,
                                                              boolean automaticallySelectWorkflowOnlyWithAutoInitiate) {
       return EventTemplateHelper.getInstance().getEventTemplatesByAuditGroups(qTemplateId, auditGroupId,
                automaticallySelectWorkflowOnlyWithAutoInitiate);

    }

    /**
     * Combines three independent searches, each limited to the audit's group, into one list
     * without duplicates; order is lost, which is harmless because the priority sort picks the
     * result.
     */
    private List<EventTemplate> getRestrictedTemplates(Audit audit,
                                                       boolean isIgnoreTypeAndCategory,
                                                       List<AuditClassCategory> auditClassCategories,
                                                       List<AuditWorkflowClassCategory> workflowClassCategories) {
        List<EventTemplate> byClassCategory = findEventTemplatesByClassCategory(isIgnoreTypeAndCategory, audit.isIncidentWithLossTypes, auditClassCategories, workflowClassCategories, audit.groupId);
        List<EventTemplate> byRiskLevel = findEventTemplatesByRiskLevel(audit.auditId, audit.isIncidentWithLossTypes, audit.groupId);
        List<EventTemplate> bySeverity = findEventTemplatesBySeverityOnly(isIgnoreTypeAndCategory, audit.isIncidentWithLossTypes, auditClassCategories, workflowClassCategories, audit.groupId);

        return unionEventTemplate(byClassCategory, byRiskLevel, bySeverity);
    }

    /**
     * Skipped only when the ignore flag and loss types are both set, while the class-category
     * search is skipped when either is set. Example: ignore flag on and no loss types still runs
     * this search. Non-empty severity ids from stored and workflow categories are merged without
     * duplicates, and no ids give an empty list.
     */
    private List<EventTemplate> findEventTemplatesBySeverityOnly(boolean isIgnoreTypeAndCategory, boolean isIncidentWithLossTypes, List<AuditClassCategory> auditClassCategories, List<AuditWorkflowClassCategory> workflowClassCategories, Long auditGroupId) {
        if (isIgnoreTypeAndCategory && isIncidentWithLossTypes) {
            return new ArrayList<>();
        }

        List<String> auditSeverityIds = new ArrayList<>();
        for (AuditClassCategory classCategory : auditClassCategories) {
            if (!Strings.isNullOrEmpty(classCategory.severityId)) {
                auditSeverityIds.add(classCategory.severityId);
            }
        }

        List<String> workflowSeverityIds = new ArrayList<>();
        for (AuditWorkflowClassCategory classCategory : workflowClassCategories) {
            if (!Strings.isNullOrEmpty(classCategory.severityID)) {
                workflowSeverityIds.add(classCategory.severityID);
            }
        }

        List<String> uniqueSeverityIds = unionSeverityIds(auditSeverityIds, workflowSeverityIds);
        if (uniqueSeverityIds.isEmpty()) {
            return new ArrayList<>();
        }

        List<QTemplateCategoryEventTemplate> eventTemplates = QTemplateCategoryEventTemplateHelper
                .getInstance().getEventTemplatesIdsBySeverityIds(uniqueSeverityIds);
        Set<String> eventTemplateIds = new HashSet<>();
        for (QTemplateCategoryEventTemplate template: eventTemplates) {
            eventTemplateIds.add(template.eventTemplateId);
        }
        List<EventTemplate> responses = EventTemplateHelper.getInstance().getByIdList(eventTemplateIds, auditGroupId);

        return responses;
    }

    /**
     * Every stored and workflow category becomes a class/category/severity triple, null parts
     * included, and the helper matches templates on all three values. Duplicates collapse only as
     * far as the triple's equals and hashCode treat them as equal.
     */
    private List<EventTemplate> findEventTemplatesByClassCategory(boolean isIgnoreTypeAndCategory,
                                                                  boolean isIncidentWithLossTypes,
                                                                  List<AuditClassCategory> auditClassCategories,
                                                                  List<AuditWorkflowClassCategory> workflowClassCategories,
                                                                  Long auditGroupId) {
        if (isIgnoreTypeAndCategory || isIncidentWithLossTypes) {
            return new ArrayList<>();
        }
        List<ClassCategorySeverityTriple> auditClassCategoryTriple = new ArrayList<>();
        for (AuditClassCategory classCategory : auditClassCategories) {
            ClassCategorySeverityTriple triple = new ClassCategorySeverityTriple();
            triple.categoryID = classCategory.qTemplateCategoryId;
            triple.severityID = classCategory.severityId;
            triple.classID = classCategory.qTemplateClassId;
            auditClassCategoryTriple.add(triple);
        }

        List<ClassCategorySeverityTriple> workflowClassCategoryTriple = new ArrayList<>();
        for (AuditWorkflowClassCategory classCategory : workflowClassCategories) {
            ClassCategorySeverityTriple triple = new ClassCategorySeverityTriple();
            triple.categoryID = classCategory.qTemplateCategoryId;
            triple.severityID = classCategory.severityID;
            triple.classID = classCategory.qTemplateClassId;
            workflowClassCategoryTriple.add(triple);
        }

        List<ClassCategorySeverityTriple> uniqueWorkflowCategories = unionClassCategorySeverityTriple(auditClassCategoryTriple, workflowClassCategoryTriple);
        if (uniqueWorkflowCategories.isEmpty()) {
            return new ArrayList<>();
        }

        List<QTemplateCategoryEventTemplate> filteredClassCategoryEventTemplate = QTemplateCategoryEventTemplateHelper
                .getInstance()
                .getEventTemplatesIdsByClassIdCategoryIdSeverityIds(uniqueWorkflowCategories);
        Set<String> eventTemplateByClassCategorySeverity = new HashSet<>();
        for (QTemplateCategoryEventTemplate eventTemplate : filteredClassCategoryEventTemplate) {
            eventTemplateByClassCategorySeverity.add(eventTemplate.eventTemplateId);
        }

        List<EventTemplate> result = EventTemplateHelper.getInstance().getByIdList(eventTemplateByClassCategorySeverity, auditGroupId);
        return result;
    }

    /**
     * Risks are loaded before the flag is checked. Audits without loss types, or with no recorded
     * risks, give an empty list; otherwise the templates for the highest risk level, limited to
     * the group, are returned.
     */
    private List<EventTemplate> findEventTemplatesByRiskLevel(String auditId, boolean auditWithLossTypes, Long auditGroupId) {
        List<IncidentLossTypeRisk> risks = IncidentLossTypeRiskHelper.getInstance().getByAudit(auditId);

        if (!auditWithLossTypes || risks.isEmpty()) {
            return new ArrayList<>();
        }

        Set<String> eventTemplateIdsByRiskLevel = getEventTemplateIdsByRiskLevel(risks);
        if (eventTemplateIdsByRiskLevel.isEmpty()) {
            return new ArrayList<>();
        }
        List<EventTemplate> eventTemplatesByRiskLevel = EventTemplateHelper.getInstance().getByIdList(eventTemplateIdsByRiskLevel, auditGroupId);
        return eventTemplatesByRiskLevel;
    }

    /**
     * Merges both lists through a HashSet, so element order is not kept and duplicates are removed
     * by the triple's equality.
     */
    private List<ClassCategorySeverityTriple> unionClassCategorySeverityTriple(List<ClassCategorySeverityTriple> first, List<ClassCategorySeverityTriple> second) {
        Set<ClassCategorySeverityTriple> union = new HashSet<>();
        union.addAll(first);
        union.addAll(second);
        return new ArrayList<>(union);
    }

    /**
     * Merges severity ids without duplicates; the order of the result is unspecified.
     */
    private List<String> unionSeverityIds(List<String> first, List<String> second) {
        Set<String> union = new HashSet<>();
        union.addAll(first);
        union.addAll(second);
        return new ArrayList<>(union);
    }

    /**
     * Merges the three searches through a HashSet; a template found by several of them appears
     * once if EventTemplate equality matches them.
     */
    private List<EventTemplate> unionEventTemplate(List<EventTemplate> first, List<EventTemplate> second, List<EventTemplate> third) {
        Set<EventTemplate> union = new HashSet<>();
        union.addAll(first);
        union.addAll(second);
        union.addAll(third);
        return new ArrayList<>(union);
    }

    /**
     * True only when the template has stages, at least one step across them, and every step has a
     * non-null assign type. A step whose type is the NULL constant still counts. A template
     * without stages, or whose stages have no steps, returns false.
     */
    public boolean isStepsHaveResponsible(String templateId) {
        List<EventTemplateStage> stages = EventTemplateStageHelper.getInstance().getByEventTemplateId(templateId);
        if (!stages.isEmpty()) {
            ArrayList<String> eventTemplateStageIDs = new ArrayList<>();
            for (EventTemplateStage stage : stages) {
                eventTemplateStageIDs.add(stage.eventTemplateStageID);
            }
            List<com.quaritra.compliance.androidv17.database.entities.EventTemplateStep> list =
                    EventTemplateStepHelper.getInstance().getEventTemplateStep(eventTemplateStageIDs);
            if (list.size() == 0)
                return false;
            for (com.quaritra.compliance.androidv17.database.entities.EventTemplateStep step: list ) {
                if ( step.autoAssignType == null)
                    return false;
            }
            return true;
        }
        return false;
    }
}
