/*
 * Writes an in-memory audit bundle to the local database, removes an audit's stored records, and
 * fills answers in bulk. saveAuditStructureToDb counts answered questions and then walks every
 * section, writing answers, references and questions before their section. It then writes the
 * audit, or hands the bundle to the workflow check, and rebuilds the audit's question categories
 * from its template. Last it rewrites class categories and parties involved, posts an event and
 * checks related actions. The incidentLossTypeRiskList field is shared by saveAuditStructureToDb
 * and saveAnswers: it is emptied before the section loop, filled by saveAnswers, and its size
 * picks the final step. deleteStructure removes dependent rows before the audit row itself,
 * answerComplyResponses and answerNAResponses only change answers held in the bundle, and
 * copyChildren clones a subtree of sections.
 */
package com.quaritra.compliance.androidv17.services;

import android.util.Pair;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswer;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditAttachment;
import com.quaritra.compliance.androidv17.database.entities.AuditClassCategory;
import com.quaritra.compliance.androidv17.database.entities.AuditCustomField;
import com.quaritra.compliance.androidv17.database.entities.AuditPartyInvolved;
import com.quaritra.compliance.androidv17.database.entities.AuditQCategory;
import com.quaritra.compliance.androidv17.database.entities.AuditQSection;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestionCount;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestionGroupClassCategory;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.entities.FindingCustomField;
import com.quaritra.compliance.androidv17.database.entities.IncidentLossTypeRisk;
import com.quaritra.compliance.androidv17.database.entities.QCategory;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.entities.Reference;
import com.quaritra.compliance.androidv17.database.helpers.ActionCustomFieldHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.AttachmentPinpointHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditAnswerHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditAnswersHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditAttachmentHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditClassCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditCustomFieldHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditHyperlinkHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditLostTimeHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditPartyInvolvedHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditQCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditQSectionHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditQuestionCountHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditQuestionGroupClassCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingCustomFieldHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingHelper;
import com.quaritra.compliance.androidv17.database.helpers.IncidentLossTypeRiskHelper;
import com.quaritra.compliance.androidv17.database.helpers.QCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReferenceHelper;
import com.quaritra.compliance.androidv17.database.types.AnswerType;
import com.quaritra.compliance.androidv17.database.wrappers.AttachmentWrapper;
import com.quaritra.compliance.androidv17.events.AuditDeletedEvent;
import com.quaritra.compliance.androidv17.events.IsAnswerValueChangedEvent;
import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Callers reach the one instance through getInstance, so the risk list below is shared by every
 * caller of the save path.
 */
public class AuditStructureService {

    private static AuditStructureService instance;
    /**
     * Holds the loss type risks collected by saveAnswers during one save. Whether it ends up empty
     * decides whether the audit row is written directly or the workflow check runs instead.
     */
    ArrayList<IncidentLossTypeRisk> incidentLossTypeRiskList = new ArrayList<>();

    private AuditStructureService() {

    }

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static AuditStructureService getInstance() {
        if (instance == null) {
            instance = new AuditStructureService();
        }

        return instance;
    }

    /**
     * Drops any attachment backups kept for this bundle as soon as an audit is loaded.
     */
    public void onAuditLoaded(final AuditBundle bundle) {
        AttachmentBackupService.clearAuditBackups(bundle);
    }

    /**
     * Saves the whole bundle in a fixed order: the question count first, then sections with their
     * questions, then the audit or workflow, then categories and parties. It ends with the event
     * and the action checks, which therefore see the rows already written.
     */
    public void saveAuditStructureToDb(final AuditBundle auditBundle) {

        // saving every answer and qquestions belonging to sections.
        final Audit audit = auditBundle.getAudit();
        // The template is loaded here but is used only later, to fetch the categories the audit's
        // question categories are rebuilt from.
        QTemplate qTemplate = QTemplateHelper.getInstance().queryForId(audit.qTemplateId);


        // One timestamp is reused for every row written in this save, so all of them carry the
        // same created or modified time.
        final Date currentDate = new Date();
        int totalQuestion = 0;
        int questionsAnswered = 0;
        List<AuditQSection> auditSectionList = auditBundle.getAuditSectionsList();
        // This counting pass looks at visible sections only, unlike the saving pass below.
        // Example: a visible section has three questions, one marked N/A, one whose second answer
        // is answered, and one with no answers. That gives totalQuestion 2 and questionsAnswered
        // 1.
        for (AuditQSection auditQSection : auditSectionList) {
            if (auditQSection.isVisible()) {
                List<AuditQuestion> questions = auditBundle.getQuestions(auditQSection);
                for (AuditQuestion question : questions) {
                    // Not-applicable questions are left out of both counts, not just out of the
                    // answered count.
                    if (question.isNotApplicable == true) {
                        continue;
                    }
                    if (question.answers.size() > 0) {
                        for (AuditAnswerWrapper answer : question.answers) {
                            // A default value counts as an answer. The break makes sure a question
                            // with several answered answers adds only 1.
                            if (answer.isAnswered() || answer.defaultValue != null) {
                                questionsAnswered = questionsAnswered + 1;
                                break;
                            }
                        }
                    }

                    totalQuestion = totalQuestion + 1;
                }
            }
        }

        AuditQuestionCount auditQuestionCount = new AuditQuestionCount();
        auditQuestionCount.auditID = audit.auditId;
        auditQuestionCount.questions = totalQuestion;
        auditQuestionCount.questionsanswered = questionsAnswered;
        // The count row is keyed by the audit id and written with createOrUpdate, so each save
        // replaces the previous totals.
        AuditQuestionCountHelper.getInstance().createOrUpdate(auditQuestionCount);

        boolean sectionSaved = false;
        // Emptied before the loop so that risks from an earlier save on this shared instance are
        // not written or counted again.
        incidentLossTypeRiskList.clear();


        // This saving pass covers every section in the list, hidden ones included.
        for (AuditQSection auditQSection : auditSectionList) {
            boolean saveAll = false;
            List<AuditQuestion> questions = auditBundle.getQuestions(auditQSection);
            if (questions != null) {
                for (AuditQuestion question : questions) {
                    boolean modified = false;

                    List<AuditAnswerWrapper> answers = auditBundle.getAnswers(question);
                    if (answers != null) {
                        // A non-null answers list marks both the question and the section for
                        // saving, whatever saveAnswers itself returns.
                        saveAll = true;
                        saveAnswers(currentDate, question, answers);
                        modified = true;

                    }

                    // saveReferences both writes the pending references and reports whether there
                    // were any, so it runs for every question before the save decision.
                    boolean referencesWereSaved = saveReferences(auditBundle, question);


                    boolean hasActions = ActionHelper.getInstance().countActionsOfAuditQuestion(question) > 0;


                    // Hyperlinks are counted only when no attachment is found. Either kind is
                    // enough for the question to be kept.
                    boolean isAttachmentPresent = AuditAttachmentHelper.getInstance().countAttachmentsOfQuestion(question) > 0;
                    if (!isAttachmentPresent) {
                        isAttachmentPresent = AuditHyperlinkHelper.getInstance().countHyperlinkOfQuestion(question.auditQuestionId) > 0;
                    }
                    boolean hasFindings = FindingHelper.getInstance().count(question) > 0;


                    // Because && binds tighter than ||, the last term is (isSaved != null &&
                    // isSaved), which avoids unboxing a null Boolean. Besides the cases listed
                    // below, stored attachments or hyperlinks, findings, the isModify flag or a
                    // true isSaved also force the question to be written.
                    if (modified || hasActions || isAttachmentPresent || referencesWereSaved || question.isModify || hasFindings || question.isSaved != null && question.isSaved) {
                        // question is saved to db when any of:
                        // 1. there is (at least) one answer among the question's answers that needs to be saved (created/modified/deleted).
                        // 2. there are actions associated with the question.
                        // 3. there are references associated with the question.

                        // set the section fk manually
                        question.auditQSectionId = auditQSection.auditQSectionId;
                        // The section id is set just above, so the question row is written linked
                        // to the section it was found in.
                        AuditQuestionHelper.getInstance().createOrUpdate(question, currentDate);

                        question.updateAnswers();
                        saveAll = true;
                    }
                }
            }

            // if any of the section's questions is saved to db, the section itself should be saved to db.
            if (saveAll) {
                // save section
                AuditQSectionHelper.getInstance().createOrUpdate(auditQSection, currentDate);
                sectionSaved = true;
            } else {
                // A section with no saved question is still written when some section in the list
                // names it as parent, or when it is a copy. This way empty parent sections of
                // saved subsections are kept. The scan over the whole list makes this check
                // quadratic in the number of sections.
                boolean hasChildSection = false;
                for (AuditQSection auditQSectionsearched : auditSectionList) {
                    if (auditQSection.auditQSectionId.equals(auditQSectionsearched.auditQSectionParentId)) {
                        hasChildSection = true;
                        break;
                    }
                }
                if (hasChildSection || auditQSection.isCopy) {
                    // save section
                    AuditQSectionHelper.getInstance().createOrUpdate(auditQSection, currentDate);
                    sectionSaved = true;
                }
            }
        }
        // Nothing is written for the audit unless at least one section was written. When risks
        // were collected, checkWorkflow receives the bundle and this method does not write the
        // audit row itself.
        if (sectionSaved) {
            if (incidentLossTypeRiskList != null && incidentLossTypeRiskList.size() != 0) {
                AuditWorkflowService.getInstance().checkWorkflow(auditBundle);
            } else {
                AuditHelper.getInstance().createOrUpdate(audit, currentDate);
            }
        }


        // Audit question categories are rebuilt from the template on every save rather than
        // updated in place.
        Collection<QCategory> qCategories = QCategoryHelper.getInstance().get(qTemplate);

        ArrayList<AuditQCategory> auditQCategories = new ArrayList(qCategories.size());
        // Each pair holds a new audit category id and its template parent's category id. The
        // parent can only be resolved once every category has its new id.
        final ArrayList<Pair<String, Long>> auditQCategoryHasAParentIter = new ArrayList(qCategories.size());

        for (QCategory qCategory : qCategories) {
            AuditQCategory auditQCategory = new AuditQCategory();
            auditQCategory.auditId = audit.auditId;
            // A fresh random id is made on each save, which is why the old rows must be deleted
            // before these are inserted.
            auditQCategory.auditQCategoryId = UUID.randomUUID().toString();
            auditQCategory.isScoreCheck = qCategory.isScoreCheck;
            auditQCategory.createdDateTime = currentDate;
            auditQCategory.modifiedDateTime = currentDate;
            auditQCategory.qCategoryId = qCategory.qCategoryId;
            auditQCategory.parentQCategoryId = qCategory.parentQCategoryId;
            auditQCategory.qCategoryName = qCategory.qCategoryName;
            if (auditQCategory.parentQCategoryId != null) {
                auditQCategoryHasAParentIter.add(Pair.create(auditQCategory.auditQCategoryId, auditQCategory.parentQCategoryId));
            }
            auditQCategories.add(auditQCategory);
        }

        // Links each child to its parent's new id. Example: template categories A (id 1) and B (id
        // 2, parent 1) give B a parentAuditQCategoryId equal to A's new UUID.
        for (final Pair<String, Long> parentAuditQCategory : auditQCategoryHasAParentIter) {
            try {
                AuditQCategory auditQCategory = Iterables.find(auditQCategories, new Predicate<AuditQCategory>() {
                    @Override
                    public boolean apply(AuditQCategory auditQCategory) {
                        // Finds the audit category built from the template category that the pair
                        // names as parent.
                        return auditQCategory.qCategoryId == parentAuditQCategory.second.longValue();
                    }
                });
                AuditQCategory subAuditQCategory = Iterables.find(auditQCategories, new Predicate<AuditQCategory>() {
                    @Override
                    public boolean apply(AuditQCategory anAuditQCategory) {
                        return anAuditQCategory.auditQCategoryId.equalsIgnoreCase(parentAuditQCategory.first);
                    }
                });
                // If either lookup finds nothing, Iterables.find throws. The exception is printed,
                // and that child keeps a null parentAuditQCategoryId.
                subAuditQCategory.parentAuditQCategoryId = auditQCategory.auditQCategoryId;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The existing rows for this audit are removed first. Without this, each save would add
        // another full set under new ids.
        AuditQCategoryHelper.getInstance().deleteForAudit(audit.auditId);
        for (AuditQCategory auditQCategory : auditQCategories) {
            AuditQCategoryHelper.getInstance().createOrUpdate(auditQCategory);
        }

        // Save audit classes categories
        saveAuditClassesCategories(auditBundle);

        // Save parties involved
        savePartyInvolved(auditBundle, currentDate);


        // Posted only after every row above is written, with false as the event's flag.
        CmoApplication.getInstance().getEventBus().post(new IsAnswerValueChangedEvent(false));
        ActionManagementProcessService.checkActionsRelatedToAuditWorkflow(audit.auditId);
    }

    /**
     * Writes the answers flagged for saving and keeps the question's N/A flag in step with its
     * generated answer. It also collects severity risks for loss-type incidents and then writes
     * only the risks this call added to the shared list.
     */
    private Boolean saveAnswers(Date currentDate, AuditQuestion question, List<AuditAnswerWrapper> answers) {
        boolean modified = false;
        // The shared list is emptied at the start of saveAuditStructureToDb. After its loop, it
        // holds the risks gathered for every question whose answers list was non-null.
        int firstRisk = incidentLossTypeRiskList.size();

        for (AuditAnswerWrapper ans : answers) {

            if (ans.isNeedToBeSaved()) {
                // The answer is linked to its question before it is written, so an answer created
                // in memory gets the right foreign key.
                ans.auditQuestionId = question.auditQuestionId;

                AuditAnswerHelper.getInstance().createOrUpdate(ans, currentDate);

                modified = true;
            }

            // A generated answer drives the N/A flag: the value "Checked" sets isNotApplicable,
            // and an empty value clears it. modified changes only when the flag actually flips.
            if (ans.isGenerated()) {
                if (ans.getAnswerValue().equals("Checked")) {
                    if (question.isNotApplicable == false) {
                        question.isNotApplicable = true;
                        modified = true;
                    }
                }
                if (ans.getAnswerValue().isEmpty()) {
                    if (question.isNotApplicable == true) {
                        question.isNotApplicable = false;
                        modified = true;
                    }
                }
            }

            // The audit is reached through the question's section and bundle, so the question must
            // be attached to a section that belongs to a bundle.
            if (question.getSection().getBundle().getAudit().isIncidentWithLossTypes) {
                // answer types 64 and 65 carry a loss type risk
                if (ans.answerTypeCode == AnswerType.ACTUAL_SEVERITY ||
                        ans.answerTypeCode == AnswerType.POTENTIAL_SEVERITY) {

                    IncidentLossTypeRisk riskIncidentNetRisk = RiskService.getIncidentLossTypeRisk(ans);
                    // The risk type id is chosen from the answer type, so one severity answer of
                    // each kind yields at most one actual and one potential risk.
                    if (riskIncidentNetRisk != null) {
                        if (ans.answerTypeCode == AnswerType.ACTUAL_SEVERITY) {
                            riskIncidentNetRisk.riskType = IncidentLossTypeRisk.IncidentRiskType.ActualRisk.getId();
                        } else {
                            riskIncidentNetRisk.riskType = IncidentLossTypeRisk.IncidentRiskType.PotentialRisk.getId();
                        }
                        incidentLossTypeRiskList.add(riskIncidentNetRisk);
                    }
                }
            }
        }
        if (incidentLossTypeRiskList != null) {

            // Starts at firstRisk so that risks from earlier questions in the same save are not
            // written twice. Example: with firstRisk 2 and a list size of 4, only entries 2 and 3
            // are written. An entry reuses the id of a stored row with the same audit id and risk
            // type and is updated; otherwise a new row is created.
            for (int j = firstRisk; j < incidentLossTypeRiskList.size(); j++) {
                IncidentLossTypeRisk lossTypeRisk = IncidentLossTypeRiskHelper.getInstance().getIncidentLossWithAuditIdAndRiskType(incidentLossTypeRiskList.get(j).auditId, incidentLossTypeRiskList.get(j).riskType);
                if (lossTypeRisk != null) {
                    incidentLossTypeRiskList.get(j).incidentLossTypeRiskId = lossTypeRisk.incidentLossTypeRiskId;
                    IncidentLossTypeRiskHelper.getInstance().update(incidentLossTypeRiskList.get(j));
                } else {
                    IncidentLossTypeRiskHelper.getInstance().create(incidentLossTypeRiskList.get(j));
                }
            }
        }

        return modified;
    }


    /**
     * Selects the references whose needsToBeSaved flag is set. It is used as a filter in
     * saveReferences.
     */
    Predicate<Reference> referencesThatNeedToBeSaved = new Predicate<Reference>() {

        public boolean apply(Reference r) {
            return r.needsToBeSaved;
        }
    };

    /**
     * Returns true as soon as any reference of the question is flagged for saving. A reference
     * that is both new and deleted is removed from the database; every other flagged one,
     * including an already stored one marked deleted, goes through createOrUpdate.
     */
    private boolean saveReferences(AuditBundle bundle, AuditQuestion q) {
        boolean modified = false;
        List<Reference> references = bundle.getReferencesByAuditQuestionId(q.auditQuestionId, false);
        if (references != null && !references.isEmpty()) {

            Iterable<Reference> needToBeSavedList = Iterables.filter(references, referencesThatNeedToBeSaved);
            for (Reference r : needToBeSavedList) {

                modified = true;
                if (r.isNew && r.isDeleted) {
                    ReferenceHelper.getInstance().delete(r);

                } else {
                    ReferenceHelper.getInstance().createOrUpdate(r);
                }
            }
        }

        return modified;
    }

    /**
     * Loads every stored risk of the audit and takes out the one the bundle maps to this answer,
     * then deletes all that remain. Example: with stored risks R1 and R2 and the answer mapped to
     * R1, only R2 is deleted. If the answer has no mapping, all are deleted.
     */
    private void saveIncidentLossTypeRisk(AuditAnswerWrapper auditAnswer) {

        AuditBundle auditBundle = auditAnswer.getQuestion().getSection().getBundle();
        List<IncidentLossTypeRisk> incidentLossTypeRiskList = IncidentLossTypeRiskHelper.getInstance().getByAudit(auditBundle.getAudit().auditId);

        if (auditBundle.getIncidentLossTypeRisksByAnswers() != null && auditBundle.getIncidentLossTypeRisksByAnswers().containsKey(auditAnswer.auditAnswerId)) {

            IncidentLossTypeRisk incidentLossTypeRisk = auditBundle.getIncidentLossTypeRisksByAnswers().get(auditAnswer.auditAnswerId);
            incidentLossTypeRiskList.remove(incidentLossTypeRisk);

        }
        if (!incidentLossTypeRiskList.isEmpty()) {
            IncidentLossTypeRiskHelper.getInstance().delete(incidentLossTypeRiskList);
        }

    }

    /**
     * Applies a question's pending attachment and hyperlink removals, reports whether anything was
     * pending, and then empties that question's pending lists.
     */
    private boolean saveAttachments(AuditBundle bundle, AuditQuestion question) {

        List<String> removedHyperlinkIds = null;
        List<String> removedAttachmentIds = null;


        removedHyperlinkIds = bundle.getRemovedHyperlinkIds().get(question.auditQuestionId);
        if (removedHyperlinkIds != null) {
            try {
                AuditHyperlinkHelper.getInstance().deleteIds(removedHyperlinkIds);
            } catch (SQLException ex) {
                // A database failure here is rethrown as an unchecked IllegalStateException, which
                // stops the rest of the method.
                throw new IllegalStateException(ex);
            }
        }

        removedAttachmentIds = bundle.getRemovedAttachmentIds().get(question.auditQuestionId);

        if (removedAttachmentIds != null) {
            for (String attachmentId : removedAttachmentIds) {
                AuditAttachment attachment = AuditAttachmentHelper.getInstance().queryForId(attachmentId);
                AttachmentWrapper wrapper = new AttachmentWrapper(attachment);
                // Removed attachments are deleted through AttachmentWrapper, while hyperlinks are
                // deleted directly by id.
                wrapper.delete();
            }
        }
        // Computed before the lists are cleared below, since otherwise it would always be false.
        // The added checks look at whole maps, so a pending addition for any question makes this
        // true.
        boolean isToSave = (removedHyperlinkIds != null && !removedHyperlinkIds.isEmpty())
                || (removedAttachmentIds != null && !removedAttachmentIds.isEmpty()) ||
                (bundle.getAddedHyperlinkIds() != null && bundle.getAddedHyperlinkIds().size() > 0) ||
                (bundle.getAddedAttachmentIds() != null && bundle.getAddedAttachmentIds().size() > 0);

        // The lists cleared here live inside the bundle's maps, so the same ids are not processed
        // again on the next call.
        if (removedHyperlinkIds != null) removedHyperlinkIds.clear();
        if (removedAttachmentIds != null) removedAttachmentIds.clear();
        if (bundle.getAddedAttachmentIds() != null) {
            List<String> addedAttachmentIds = bundle.getAddedAttachmentIds().get(question.auditQuestionId);
            if (addedAttachmentIds != null && !addedAttachmentIds.isEmpty()) {
                addedAttachmentIds.clear();
            }
        }
        if (bundle.getAddedHyperlinkIds() != null) {
            List<String> addedHyperlinkIds = bundle.getAddedHyperlinkIds().get(question.auditQuestionId);
            if (addedHyperlinkIds != null && !addedHyperlinkIds.isEmpty()) {
                addedHyperlinkIds.clear();
            }
        }


        return isToSave;
    }

    /**
     * New parties are written with createOrUpdate. Deleted parties that were never stored are
     * removed outright, while stored ones get isDeleted set and are updated, so they remain as
     * soft-deleted rows. Objects.requireNonNull throws a NullPointerException if a map key points
     * to a null list.
     */
    private void savePartyInvolved(AuditBundle bundle, Date currentDate) {
        AuditPartyInvolvedHelper helper = AuditPartyInvolvedHelper.getInstance();
        // save all new
        for (AuditAnswerWrapper answer : bundle.getNewAuditPartyInvolvedList().keySet()) {

            for (AuditPartyInvolved newAuditPartyInvolved : Objects.requireNonNull(bundle.getNewAuditPartyInvolvedList().get(answer))) {
                newAuditPartyInvolved.modifiedDateTime = currentDate;
                helper.createOrUpdate(newAuditPartyInvolved);
            }
        }

        for (AuditAnswerWrapper answer : bundle.getDeletedAuditPartyInvolvedList().keySet()) {
            for (AuditPartyInvolved auditPartyInvolved : Objects.requireNonNull(bundle.getDeletedAuditPartyInvolvedList().get(answer))) {
                if (auditPartyInvolved.isNew == true) {
                    helper.delete(auditPartyInvolved);
                } else {
                    auditPartyInvolved.modifiedDateTime = currentDate;
                    auditPartyInvolved.isDeleted = true;
                    helper.update(auditPartyInvolved);
                }
            }
        }
    }

    // Save audit classes categories
    private void saveAuditClassesCategories(AuditBundle bundle) {

        Audit audit = bundle.getAudit();

        // All rows for the audit are cleared first, so categories removed from the bundle do not
        // survive. The bundle's list then becomes the full stored set.
        AuditClassCategoryHelper.getInstance().clearForAudit(audit.auditId);
        for (AuditClassCategory item : bundle.getAuditClassCategories()) {
            AuditClassCategoryHelper.getInstance().createOrUpdate(item);
        }
    }

    /**
     * Undoes pending attachment changes: added hyperlinks and attachments are deleted, and removed
     * ones are marked not deleted again. The bundle's maps are left as they are. A removed
     * attachment that can no longer be found is skipped.
     */
    public void reverseAttachmentsChanges(AuditBundle bundle) {

        for (String entityId : bundle.getAddedHyperlinkIds().keySet()) {
            try {
                AuditHyperlinkHelper.getInstance().deleteIds(bundle.getAddedHyperlinkIds().get(entityId));
            } catch (SQLException ex) {
                // Rethrown unchecked, which aborts the remaining loops, so later groups of changes
                // stay unreversed.
                throw new IllegalStateException(ex);
            }
        }

        for (String entityId : bundle.getRemovedHyperlinkIds().keySet()) {
            for (String id : Objects.requireNonNull(bundle.getRemovedHyperlinkIds().get(entityId))) {
                AttachmentWrapper wrapper = new AttachmentWrapper(AuditHyperlinkHelper.getInstance().queryForId(id));
                wrapper.markAsDeleted(false);
            }

        }

        for (String entityId : bundle.getAddedAttachmentIds().keySet()) {
            for (String id : Objects.requireNonNull(bundle.getAddedAttachmentIds().get(entityId))) {
                AuditAttachment attachment = AuditAttachmentHelper.getInstance().queryForId(id);
                AttachmentWrapper wrapper = new AttachmentWrapper(attachment);
                wrapper.delete();
            }
        }

        for (String entityId : bundle.getRemovedAttachmentIds().keySet()) {
            for (String id : Objects.requireNonNull(bundle.getRemovedAttachmentIds().get(entityId))) {
                AuditAttachment attachment = AuditAttachmentHelper.getInstance().queryForId(id);
                if (attachment != null) {
                    AttachmentWrapper wrapper = new AttachmentWrapper(attachment);
                    wrapper.markAsDeleted(false);
                }
            }
        }

    }


    /**
     * Removes dependents before the audit row itself: sections, miscellaneous records, questions
     * with their attachments, findings and actions, then answers and class categories. The
     * AuditDeletedEvent is posted only after the audit row is deleted.
     */
    public void deleteStructure(Audit audit) {

        clearSections(audit);
        clearMisc(audit);
        clearQuestions(audit);
        clearAnswers(audit);
        AuditClassCategoryHelper.getInstance().clearForAudit(audit.auditId);
        AuditHelper.getInstance().delete(audit);
        CmoApplication.getInstance().getEventBus().post(new AuditDeletedEvent());
    }


    private void clearSections(Audit audit) {

        // Every section stored for the audit is selected and deleted in one call.
        List<AuditQSection> sections = AuditQSectionHelper.getInstance().selectByAudit(audit);
        AuditQSectionHelper.getInstance().delete(sections);
    }

    private void clearAnswers(Audit audit) {

        // Answer entities are deleted first, then the rows AuditAnswersHelper keeps by audit id.
        List<AuditAnswer> answers = AuditAnswerHelper.getInstance().getByAudit(audit);
        AuditAnswerHelper.getInstance().delete(answers);
        AuditAnswersHelper.getInstance().deleteByAudit(audit.auditId);
    }

    /**
     * The question list is read once and used to find every dependent row. Custom fields are
     * deleted before their findings and actions, and the questions go last, after everything that
     * refers to them.
     */
    private void clearQuestions(Audit audit) {
        List<AuditQuestion> auditQuestions = AuditQuestionHelper.getInstance().select(audit);
        List<AuditQuestionGroupClassCategory> questionGroupClassCategories = AuditQuestionGroupClassCategoryHelper.getInstance().selectByQuestionsMap(auditQuestions);
        AuditQuestionGroupClassCategoryHelper.getInstance().delete(questionGroupClassCategories);

        List<AuditAttachment> attachments = AuditAttachmentHelper.getInstance().selectByQuestions(auditQuestions);
        for (AuditAttachment attachment : attachments) {
            // Each attachment is deleted through its own delete method rather than in one batch
            // call.
            attachment.delete();
        }

        AuditHyperlinkHelper.getInstance().delete(AuditHyperlinkHelper.getInstance().selectByQuestionList(auditQuestions));


        List<Finding> findingsList = FindingHelper.getInstance().selectByQuestionList(auditQuestions);
        for (Finding finding : findingsList) {
            List<FindingCustomField> customFields = FindingCustomFieldHelper.getInstance().select(finding);
            FindingCustomFieldHelper.getInstance().delete(customFields);
        }
        FindingHelper.getInstance().delete(findingsList);

        // Actions are selected by the related audit id, not by the question list, so actions of
        // this audit not tied to a question are removed as well.
        List<Action> actionsList = ActionHelper.getInstance().getByRelatedAudit(audit.auditId);
        for (Action action : actionsList) {
            ActionCustomFieldHelper.getInstance().delete(ActionCustomFieldHelper.getInstance().select(action));
        }
        ActionHelper.getInstance().delete(actionsList);

        AuditQuestionHelper.getInstance().delete(auditQuestions);
    }


    /**
     * Removes the audit's remaining records: question categories, class categories, custom fields,
     * parties involved, lost time, attachment pinpoints and incident loss type risks.
     */
    private void clearMisc(Audit audit) {

        AuditQCategoryHelper.getInstance().deleteForAudit(audit.auditId);
        AuditClassCategoryHelper.getInstance().deleteForAudit(audit.auditId);

        List<AuditCustomField> customFields = AuditCustomFieldHelper.getInstance().selectByAudit(audit);
        AuditCustomFieldHelper.getInstance().delete(customFields);

        List<AuditPartyInvolved> auditPartyInvolvedList = AuditPartyInvolvedHelper.getInstance().select(audit);
        AuditPartyInvolvedHelper.getInstance().delete(auditPartyInvolvedList);

        AuditLostTimeHelper lostTimeHelper = AuditLostTimeHelper.getInstance();
        lostTimeHelper.delete(lostTimeHelper.select(audit));

        AttachmentPinpointHelper pinpointHelper = AttachmentPinpointHelper.getInstance();
        pinpointHelper.delete(pinpointHelper.select(audit));

        IncidentLossTypeRiskHelper.getInstance().deleteForAudit(audit.auditId);
    }

    /**
     * Only active questions are used. With onlyEmpty set, questions that already have a filled
     * answer are skipped. Each question's answers go to setToComplyAnswers as a separate list.
     */
    public void answerComplyResponses(List<AuditQSection> selectedSections, AuditBundle bundle, boolean onlyEmpty) {

        // Questions from all selected sections are gathered into one list first, keeping section
        // order, before any answer is changed.
        List<AuditQuestion> questions = new ArrayList<>();
        for (AuditQSection sec : selectedSections) {
            questions.addAll(Lists.newArrayList(Iterables.filter(bundle.getQuestions(sec), bundle.ACTIVE_QUESTION)));
        }
        if (onlyEmpty) {
            for (AuditQuestion groupedQuestion : questions) {
                if (!groupedQuestion.isAnyAnswerFilled()) {
                    // Only the bundle's answer wrappers are changed. Nothing is written until a
                    // later save.
                    setToComplyAnswers(bundle.getAnswers(groupedQuestion));
                }
            }
        } else {
            for (AuditQuestion groupedQuestion : questions) {
                setToComplyAnswers(bundle.getAnswers(groupedQuestion));
            }
        }
    }

    /**
     * Every checkbox answer is checked. Among the radio buttons, only the one with the highest
     * answerScore is checked, and on a tie the first one wins because the comparison is strict.
     * Example: scores 0, 5, 5 check the second answer. Other answer types and an empty list are
     * left alone.
     */
    private void setToComplyAnswers(List<AuditAnswerWrapper> answers) {
        if (!answers.isEmpty()) {
            AuditAnswerWrapper maxAnswer = null;
            for (AuditAnswerWrapper answer : answers) {
                if (answer.answerTypeCode == AnswerType.CHECK_BOX) {
                    answer.setAnswerValue("Checked");
                } else if (answer.answerTypeCode == AnswerType.RADIO_BUTTON) {
                    if (maxAnswer == null || maxAnswer.answerScore < answer.answerScore) {
                        maxAnswer = answer;
                    }
                }
            }
            if (maxAnswer != null) {
                maxAnswer.setAnswerValue("Checked");
            }
        }
    }

    /**
     * answerValues is split on '@' and trimmed, and the first token is dropped. The rest is read
     * as value and score pairs, and the highest score wins, with the first one kept on a tie.
     * Example: "x@Low@1@High@3" yields (Low, 1) and (High, 3), so "High" is set. A score that is
     * not a number makes Integer.parseInt throw.
     */
    private void answerMaxScoreInDropDown(AuditAnswerWrapper answer) {
        if (Strings.isNullOrEmpty(answer.answerValues)) {
            return;
        }

        Iterator<String> rawStringTokens = Splitter.on('@').trimResults().split(answer.answerValues).iterator();
        rawStringTokens.next();

        // A local pair type used only to compare the parsed dropdown entries.
        class DropDownItem {
            String value;
            Integer score;
        }

        List<DropDownItem> items = new ArrayList<DropDownItem>();

        while (rawStringTokens.hasNext()) {
            DropDownItem item = new DropDownItem();
            item.value = rawStringTokens.next();
            item.score = Integer.parseInt(rawStringTokens.next());
            items.add(item);
        }
        if (items.size() > 1) {
            DropDownItem maxItem = items.get(0);

            for (int i = 1; i < items.size(); i++) {
                if (maxItem.score < items.get(i).score) {
                    maxItem = items.get(i);
                }
            }
            answer.setAnswerValue(maxItem.value);
        } else {
            answer.setAnswerValue(items.get(0).value);
        }
    }

    /**
     * Questions that may be N/A get the flag set, are reset, and then have their first generated
     * answer checked. Otherwise the first type 19 answer is checked after a reset. A question with
     * no type 19 answer is reset. With onlyEmpty, a question with any answer filled is left as it
     * is.
     */
    public void answerNAResponses(List<AuditQSection> selectedSections, AuditBundle bundle, boolean onlyEmpty) {

        for (AuditQSection sec : selectedSections) {
            List<AuditQuestion> questions = bundle.getQuestions(sec);

            for (AuditQuestion question : questions) {
                boolean skipForNA = false;
                List<AuditAnswerWrapper> answers = bundle.getAnswers(question);
                // For questions that may be N/A, the flag is set and the answers are reset before
                // the generated answer is checked. This order keeps the reset from clearing the
                // new check.
                if (question.mayBeNotApplicable != null && question.mayBeNotApplicable) {
                    if (onlyEmpty && question.isAnyAnswerFilled()) {
                        continue;
                    } else {
                        question.isNotApplicable = true;
                        resetAnswers(answers);
                        setNAResponseChecked(answers);
                    }
                } else {

                    // Only the first N/A-type answer is used. The break stops the scan, and
                    // skipForNA keeps the reset below from running a second time.
                    for (AuditAnswerWrapper answer : answers) {
                        if (answer.answerTypeCode == AnswerType.NOT_APPLICABLE) {
                            if (onlyEmpty && question.isAnyAnswerFilled()) {
                                skipForNA = true;
                            } else {
                                resetAnswers(answers);
                                answer.setAnswerValue("Checked");
                                skipForNA = true;
                            }
                            break;
                        }
                    }

                    // Reached only when the question has no N/A-type answer. Unlike the branch
                    // above, isNotApplicable is not touched here.
                    if (!skipForNA && !(onlyEmpty && question.isAnyAnswerFilled())) {
                        resetAnswers(answers);
                    }
                }
            }
        }
    }

    /**
     * Checks only the first generated answer. On the next save, saveAnswers reads that "Checked"
     * value and sets the question's isNotApplicable flag.
     */
    private void setNAResponseChecked(List<AuditAnswerWrapper> answers) {

        for (AuditAnswerWrapper answer : answers) {
            if (answer.isGenerated()) {
                answer.setAnswerValue("Checked");
                break;
            }
        }
    }

    /**
     * Calls reset on each wrapper in place. The list itself is not changed.
     */
    private void resetAnswers(List<AuditAnswerWrapper> answers) {
        for (AuditAnswerWrapper answer : answers) {
            answer.reset();
        }
    }

    /**
     * Depth-first copy: each visible section whose parent id matches secToCopy is copied,
     * re-pointed at newSection, added, and then has its own children copied. Example: for A > B >
     * C, copying A as A' adds B' (parent A') and then C' (parent B'), so parents always come
     * before their children. A section missing from visibleSections is not copied, and neither are
     * its descendants.
     */
    public void copyChildren(AuditQSection secToCopy, List<AuditQSection> visibleSections, List<AuditQSection> sectionsToCopy, AuditQSection newSection) {
        for (AuditQSection section : visibleSections) {
            if (secToCopy.auditQSectionId.equals(section.auditQSectionParentId)) {
                AuditQSection newSubsection = new AuditQSection();
                newSubsection.copy(section);
                newSubsection.auditQSectionParentId = newSection.auditQSectionId;
                sectionsToCopy.add(newSubsection);
                copyChildren(section, visibleSections, sectionsToCopy, newSubsection);
            }
        }
    }
}
