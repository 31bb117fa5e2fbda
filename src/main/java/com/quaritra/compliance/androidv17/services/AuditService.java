/*
 * Checks whether an audit may move past a section or be completed, reports any blockers as events
 * on the application EventBus, and marks a completed audit for upload. It also groups local search
 * results by template. During sync it compares server and local modified times to decide which
 * audits to request again, deleting the stale local copy and its dependent rows first. The static
 * predicates choose which sections, questions and answers take part in the mandatory checks.
 * getNotAnsweredMandatoryQuestions returns the blocking questions and also gathers every scanned
 * answer into a caller-supplied list for the later response check.
 */
package com.quaritra.compliance.androidv17.services;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditAttachment;
import com.quaritra.compliance.androidv17.database.entities.AuditQSection;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.entities.SpecificAuditStatus;
import com.quaritra.compliance.androidv17.database.helpers.AttachmentPinpointHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditAnswerHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditAttachmentHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditClassCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditConfidentialUserHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditCustomFieldHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditHyperlinkHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditLostTimeHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditPartyInvolvedHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditQCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditQSectionHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditWorkflowClassCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditorQSectionAuditQSectionHelper;
import com.quaritra.compliance.androidv17.database.helpers.IncidentLossTypeRiskHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReferenceHelper;
import com.quaritra.compliance.androidv17.database.helpers.SpecificAuditStatusHelper;
import com.quaritra.compliance.androidv17.database.types.SyncStatusCode;
import com.quaritra.compliance.androidv17.dto.BaseItemRequest;
import com.quaritra.compliance.androidv17.dto.BaseShortModel;
import com.quaritra.compliance.androidv17.dto.auditModule.AuditItemRequest;
import com.quaritra.compliance.androidv17.dto.auditModule.AuditShortModel;
import com.quaritra.compliance.androidv17.events.MandatoryQuestionsNotAnsweredEvent;
import com.quaritra.compliance.androidv17.events.MandatoryResponsesNotAnsweredEvent;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.eventbus.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;

public class AuditService {
    private static AuditService instance;

    /**
     * Creates the instance on the first call and returns the same one afterwards; the other
     * members are static and do not use it.
     */
    public static AuditService getInstance() {
        if(instance == null) instance = new AuditService();
        return instance;
    }

    /**
     * formIsComplete is unboxed, so it must not be null. Unanswered mandatory visible questions
     * block the move and post one MandatoryQuestionsNotAnsweredEvent listing them. When
     * formIsComplete is true the move is allowed even so. Mandatory responses are not checked
     * here.
     */
    public static boolean canMoveToNextSection(AuditBundle bundle, AuditQSection section, Boolean formIsComplete) {
        boolean canMoveToNextSection = false;

        ArrayList<AuditAnswerWrapper> answerWrappers = new ArrayList<AuditAnswerWrapper>();

        Collection<AuditQuestion> questionsWithUnansweredMandatory =
                getNotAnsweredMandatoryQuestions(Collections2.filter(
                        bundle.getQuestions(section),
                        ACTIVE_QUESTION),
                        answerWrappers, bundle);


        Collection<AuditQuestion> unansweredMandatoryQuestions = new ArrayList<AuditQuestion>(questionsWithUnansweredMandatory);
        EventBus eventBus = CmoApplication.getInstance().getEventBus();

        if (unansweredMandatoryQuestions.size() > 0 && !formIsComplete) {
            eventBus.post(new MandatoryQuestionsNotAnsweredEvent(unansweredMandatoryQuestions));
        } else {
            canMoveToNextSection = true;
        }

        return canMoveToNextSection;
    }
    /**
     * A null bundle cannot be completed. Unanswered mandatory questions across all visible
     * sections are checked first. Only when there are none are the collected answers checked for
     * unanswered mandatory responses, so at most one of the two events is posted per call.
     */
    public static boolean canBeCompleted(AuditBundle bundle) {
        boolean canBeCompleted = true;
        if (bundle == null) return false;
        Collection<AuditQSection> sections = Collections2.filter(bundle.getAuditSectionsList(), ACTIVE_SECTION);

        Collection<AuditQuestion> notAnsweredQuestions = new ArrayList<AuditQuestion>();
        List<AuditAnswerWrapper> answerList = new ArrayList<AuditAnswerWrapper>();
        for (AuditQSection section : sections) {
            Collection<AuditQuestion> questionsWithUnansweredMandatory =
                    getNotAnsweredMandatoryQuestions(Collections2.filter(
                            bundle.getQuestions(section),
                            ACTIVE_QUESTION),
                            answerList, bundle);
            // answerList fills with the answers of every visible question in every visible
            // section, not only mandatory ones, for the response check below.
            notAnsweredQuestions.addAll(questionsWithUnansweredMandatory);
        }
        EventBus eventBus = CmoApplication.getInstance().getEventBus();
        if (notAnsweredQuestions.size() > 0) {
            canBeCompleted = false;

            eventBus.post(new MandatoryQuestionsNotAnsweredEvent(notAnsweredQuestions));
        } else {
            // Check if responses are answered
            Collection<AuditAnswerWrapper> answerWrappers = Collections2.filter(answerList, NOT_ANSWERED_MANDATORY_RESPONSE);
            if (answerWrappers.size() > 0) {
                eventBus.post(new MandatoryResponsesNotAnsweredEvent(answerWrappers));
                canBeCompleted = false;
            }
        }

        return canBeCompleted;
    }

    public static void completeAudit(AuditBundle bundle) {
        // The bundle's structure is saved before the audit row is marked complete and flagged for
        // upload.
        AuditStructureService.getInstance().saveAuditStructureToDb(bundle);

        Date utcModifiedDateTime = new Date();
        Audit audit = bundle.getAudit();
        audit.completedDateTime = utcModifiedDateTime;
        // A status row with the COMPLETE code must exist, because its id is read directly from the
        // lookup result.
        audit.specificStatusID = SpecificAuditStatusHelper.getInstance().getStatusByCode(SpecificAuditStatus.COMPLETE).specificAuditStatusId;
        audit.syncStatusCode = SyncStatusCode.SYNC_TO_SERVER;

        AuditHelper.getInstance().createOrUpdate(audit);
    }

    /**
     * Elements must be non-null, because requireNonNull throws NullPointerException on a null
     * question; the same holds for the two predicates below.
     */
    private static final Predicate<AuditQuestion> ACTIVE_QUESTION = new Predicate<AuditQuestion>() {
        public boolean apply(AuditQuestion question) {
            return Objects.requireNonNull(question).isVisible(true);
        }
    };

    private static final Predicate<AuditQSection> ACTIVE_SECTION = new Predicate<AuditQSection>() {
        public boolean apply(AuditQSection section) {
            return Objects.requireNonNull(section).isVisible();
        }
    };
    /**
     * Matches an answer that is mandatory, visible, not answered and not a completed form. If any
     * one of these conditions fails, the answer is not counted as blocking.
     */
    public static final Predicate<AuditAnswerWrapper> NOT_ANSWERED_MANDATORY_RESPONSE = new Predicate<AuditAnswerWrapper>() {
        public boolean apply(AuditAnswerWrapper answer) {
            return Objects.requireNonNull(answer).isMandatory
                    && AuditAnswerService.IS_VISIBLE.apply(answer)
                    && !AuditAnswerService.IS_ANSWERED.apply(answer)
                    && !AuditAnswerService.IS_COMPLETE_FORM.apply(answer);
        }
    };

    /**
     * A mandatory question is reported only when none of its answers is answered or a completed
     * form, so a mandatory question with no answers at all is reported. Example: answers
     * [unanswered, answered] clear the question. Every question's answers, mandatory or not, are
     * appended to answerList, so the caller must pass a mutable collection.
     */
    public static Collection<AuditQuestion> getNotAnsweredMandatoryQuestions(
            Collection<AuditQuestion> questions,
            Collection<AuditAnswerWrapper> answerList,
            AuditBundle bundle)
    {
        Collection<AuditQuestion> selectionList = new ArrayList<AuditQuestion>();
        for (AuditQuestion question : questions) {
            List<AuditAnswerWrapper> answers  = bundle.getAnswers(question);
            if (question.isMandatory
                    && !Iterables.any(answers, AuditAnswerService.IS_ANSWERED)
                    && !Iterables.any(answers, AuditAnswerService.IS_COMPLETE_FORM)) {
                selectionList.add(question);
            }
            answerList.addAll(answers);
        }
        return selectionList;
    }

    /**
     * Groups search hits by qTemplateId, keeping search order inside each group, then keys the
     * result by the loaded QTemplate objects. A template id that queryForIds does not return is
     * dropped along with its audits. The result is a HashMap, so group order is unspecified.
     */
    public static Map<QTemplate, List<Audit>> getAuditsByQtemplates(BushTree searchTree, long qtemplateId, String searchKey, SpecificAuditStatus status, Date startDate, Date endDate) {
        List<Audit> searchResult = AuditHelper.getInstance().getAuditsModern(searchTree, qtemplateId, searchKey, status, startDate, endDate);
        Set<Long> qtemplates = new HashSet<Long>();
        Map<Long, List<Audit>> auditQTemplateMap = new HashMap<Long, List<Audit>>();
        for (Audit audit : searchResult) {
            if (!auditQTemplateMap.containsKey(audit.qTemplateId)) {
                auditQTemplateMap.put(audit.qTemplateId, new ArrayList<Audit>());
            }
            auditQTemplateMap.get(audit.qTemplateId).add(audit);
            qtemplates.add(audit.qTemplateId);
        }
        List<QTemplate> groupQtemplates = QTemplateHelper.getInstance().queryForIds(qtemplates);
        Map<QTemplate, List<Audit>> result = new HashMap<QTemplate, List<Audit>>();
        for (QTemplate qTemplate : groupQtemplates) {
            result.put(qTemplate, auditQTemplateMap.get(qTemplate.qTemplateId));
        }
        // Only the intermediate collections are cleared; the per-template lists placed in the
        // result are separate objects and stay intact.
        auditQTemplateMap.clear();
        qtemplates.clear();
        groupQtemplates.clear();
        searchResult.clear();
        return result;
    }

    /**
     * Each key must be an AuditShortModel, or the cast throws. Audits missing locally are
     * requested. A local audit is deleted and requested again when the server copy is newer, or
     * when the local copy is newer but the server copy was still modified after the last sync.
     * Equal times keep the local copy.
     */
    public static BaseItemRequest[] filterToUpdateAndCleanStructures(BaseShortModel[] auditKeys) {
        Map<String, Date> mapAllDBRow = AuditHelper.getInstance().getAllAuditsModifiedDateTime();
        Map<String, Date> auditsMap = new HashMap<String, Date>();
        Date lastSyncTime = null;
        for (BaseShortModel key : auditKeys) {
            AuditShortModel shortModel = (AuditShortModel) key;
            Date dbDate = mapAllDBRow.get(shortModel.auditId);
            lastSyncTime = CmoApplication.getSettings().getLastSyncTime();
            if (dbDate == null) {
                auditsMap.put(shortModel.auditId, shortModel.modifiedDateTime);
            } else {
                // Example: local 10:00 and server 11:00 refetches. Local 11:00 and server 10:00
                // refetches if the last sync was at 09:00, but keeps the local copy if it was at
                // 10:30.
                if (dbDate.before(shortModel.modifiedDateTime)
                        || (dbDate.after(shortModel.modifiedDateTime)
                        && shortModel.modifiedDateTime.after(lastSyncTime))
                        ) {
                    deleteAuditStructure(shortModel.auditId);
                    auditsMap.put(shortModel.auditId, shortModel.modifiedDateTime);
                }
            }
        }
        // Duplicate audit ids collapse into one request. Request order follows the HashMap key
        // order, which is unspecified.
        BaseItemRequest[] auditRequests = new BaseItemRequest[auditsMap.size()];
        int i = 0;
        for (String id : auditsMap.keySet()) {
            auditRequests[i++] = new AuditItemRequest(id);
        }
        return auditRequests;
    }

    /**
     * All deletions run inside one callBatchTasks call, and a SQLException is rethrown as
     * IllegalStateException. Rows keyed by audit id go first, then answers, then questions with
     * their linked rows, then sections, and the audit row itself last.
     */
    public static void deleteAuditStructure(final String id) {
        try {
            AuditHelper.getInstance().callBatchTasks(new Callable() {
                public Object call() throws Exception {
                    AuditorQSectionAuditQSectionHelper.getInstance().deleteByAudit(id);
                    AuditQSectionHelper.getInstance().deleteByAudit(id);
                    AuditAnswerHelper.getInstance().deleteByAudit(id);
                    AuditClassCategoryHelper.getInstance().deleteByAudit(id);
                    AuditConfidentialUserHelper.getInstance().deleteByAudit(id);
                    AuditCustomFieldHelper.getInstance().deleteByAudit(id);
                    AuditWorkflowClassCategoryHelper.getInstance().deleteByAudit(id);
                    AuditPartyInvolvedHelper.getInstance().deleteByAudit(id);
                    AuditQCategoryHelper.getInstance().deleteByAudit(id);
                    IncidentLossTypeRiskHelper.getInstance().deleteByAudit(id);
                    AuditService.deleteAuditAnswerStructure(id);
                    AuditService.deleteAuditQuestionStructure(id);
                    AuditService.deleteAuditQSectionStructure(id);
                    AuditHelper.getInstance().deleteById(id);
                    return null;
                }
            });
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete qTemplate", e);
        }
    }

    /**
     * Question ids are gathered first because the linked hyperlinks, lost time, references and
     * attachments are deleted by question id before the questions themselves. An audit with no
     * questions leaves all of these untouched.
     */
    private static void deleteAuditQuestionStructure(String idAudit) {
        List<AuditQuestion> auditQuestions = AuditQuestionHelper.getInstance().getByAudit(idAudit);
        if (auditQuestions != null && !auditQuestions.isEmpty()) {
            List<String> ids = new ArrayList<String>();
            for (AuditQuestion question : auditQuestions) {
                ids.add(question.auditQuestionId);

            }
            AuditHyperlinkHelper.getInstance().deleteByQuestionIds(ids);
            AuditLostTimeHelper.getInstance().deleteByQuestionIds(ids);
            ReferenceHelper.getInstance().deleteByQuestionIds(ids);
            deleteAttachmentStructure(ids);
            AuditQuestionHelper.getInstance().deleteForAudit(idAudit);

        }

    }

    /**
     * Pinpoints are removed by attachment id before the attachments they belong to. When there are
     * no attachments, nothing is deleted.
     */
    private static void deleteAttachmentStructure(List<String> auditQuestionIds) {
        List<AuditAttachment> attachments = AuditAttachmentHelper.getInstance().getByAuditQuestionIds(auditQuestionIds);
        if (attachments != null && !attachments.isEmpty()) {
            List<String> attachmentIds = new ArrayList<String>();
            for (AuditAttachment attachment : attachments) {
                attachmentIds.add(attachment.auditAttachmentId);
            }
            AttachmentPinpointHelper.getInstance().deleteByAttachmentIds(attachmentIds);
            AuditAttachmentHelper.getInstance().deleteByIds(attachmentIds);
        }

    }

    private static void deleteAuditAnswerStructure(String idAudit) {
        AuditAnswerHelper.getInstance().getByAudit(idAudit);
        AuditAnswerHelper.getInstance().deleteByAudit(idAudit);
    }

    private static void deleteAuditQSectionStructure(String idAudit) {
        List<AuditQSection> auditQSections = AuditQSectionHelper.getInstance().getByAuditId(idAudit);
        if (auditQSections != null && !auditQSections.isEmpty()) {
            List<String> ids = new ArrayList<String>();
            for (AuditQSection auditQSection : auditQSections) {
                ids.add(auditQSection.auditQSectionId);
            }
        }

    }
}
