/*
 * Decides how audit answers behave within an audit bundle: whether they count as answered or
 * active, which class and category pairs they add to or remove from the bundle, and whether role
 * exclusions or a custom field setting allow an answer. A lazily created singleton registers
 * itself on the application event bus and caches excluded roles from the first template it looks
 * up. A full or initial sync unregisters it and drops the instance, so the next getInstance builds
 * a fresh service with an empty cache. The static helpers work on AuditAnswerWrapper lists and on
 * the bundle's class and category collections, and they persist audit class categories through
 * AuditClassCategoryHelper.
 */
package com.quaritra.compliance.androidv17.services;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.Answer;
import com.quaritra.compliance.androidv17.database.entities.AnswerClassCategory;
import com.quaritra.compliance.androidv17.database.entities.AnswerExcludedRole;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswer;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditClassCategory;
import com.quaritra.compliance.androidv17.database.entities.AuditWorkflowClassCategory;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItem;
import com.quaritra.compliance.androidv17.database.entities.Question;
import com.quaritra.compliance.androidv17.database.entities.SpecificRole;
import com.quaritra.compliance.androidv17.database.helpers.AnswerClassCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.AnswerExcludedRoleHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditAnswerHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditClassCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.CustomFieldItemHelper;
import com.quaritra.compliance.androidv17.database.helpers.QuestionHelper;
import com.quaritra.compliance.androidv17.database.types.AnswerType;
import com.quaritra.compliance.androidv17.events.SyncLaunchedEvent;
import com.quaritra.compliance.androidv17.sync.SyncType;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class AuditAnswerService {

    public static final String TAG = AuditAnswerService.class.getSimpleName();

    /**
     * Set back to null by onSyncLaunched, which makes the next getInstance build a new service.
     */
    private static AuditAnswerService instance;
    private final EventBus eventBus = CmoApplication.getInstance().getEventBus();

    /**
     * Loaded once per instance from the template of the first answer checked. Later answers,
     * including those from other templates, reuse this list until a sync resets the instance.
     */
    private List<AnswerExcludedRole> answerExcludedRoles;

    private final AuditAnswerHelper auditAnswerHelper;

    public AuditAnswerService() {
        // Registration lets the instance receive SyncLaunchedEvent, which is how it clears itself.
        eventBus.register(this);
        auditAnswerHelper = AuditAnswerHelper.getInstance();
    }

    public static AuditAnswerService getInstance() {
        if (instance == null) {
            instance = new AuditAnswerService();
        }
        return instance;
    }

    public List<AuditAnswer> select(int answerTypeCode) {
        return auditAnswerHelper.getByAnswerType(answerTypeCode);
    }

    /**
     * An answer counts as answered when its value is non-empty. If the value contains "|", only
     * the text before the first "|" counts, so "|x" is unanswered while "yes|" is answered.
     */
    public static final Predicate<AuditAnswer> IS_ANSWERED = new Predicate<AuditAnswer>() {
        @Override
        public boolean apply(AuditAnswer auditAnswer) {
            boolean isAnswered = !Strings.isNullOrEmpty(auditAnswer.getAnswerValue());
            if (auditAnswer.getAnswerValue() != null && auditAnswer.getAnswerValue().contains("|")) {
                String answer = auditAnswer.getAnswerValue().substring(0, auditAnswer.getAnswerValue().indexOf("|"));
                isAnswered = answer.length() > 0;
            }
            return isAnswered;
        }
    };

    public static final Predicate<AuditAnswer> IS_COMPLETE_FORM = new Predicate<AuditAnswer>() {
        @Override
        public boolean apply(AuditAnswer auditAnswer) {
            return auditAnswer.answerTypeCode == AnswerType.COMPLETE_FORM_WORKFLOW;
        }
    };

    public static final Predicate<AuditAnswerWrapper> IS_VISIBLE = new Predicate<AuditAnswerWrapper>() {
        @Override
        public boolean apply(AuditAnswerWrapper auditAnswerWrapper) {
            return auditAnswerWrapper.isVisible(true);
        }
    };

    /**
     * An answer with no leading answers is always active; otherwise at least one leading answer
     * must pass IS_ANSWERED. The leading list must be filled in beforehand, and a null list throws
     * NullPointerException.
     */
    public static boolean isActive(AuditAnswerWrapper theAnswerWrapper) {
        if (theAnswerWrapper.getLeadingAuditAnswers() == null) {
            throw new NullPointerException("Fill leadingAuditAnswers collection");
        }

        return theAnswerWrapper.getLeadingAuditAnswers().size() == 0
                || Iterables.any(theAnswerWrapper.getLeadingAuditAnswers(), IS_ANSWERED);
    }

    /**
     * Returns a new list that keeps the source order and leaves the source list unchanged.
     */
    public static List<AuditAnswerWrapper> getAnswersByTypeCode(List<AuditAnswerWrapper> theSource, int theCode) {
        List<AuditAnswerWrapper> theResult = new ArrayList<AuditAnswerWrapper>();
        for (AuditAnswerWrapper theAnswerWrapper : theSource) {
            if (theAnswerWrapper.answerTypeCode == theCode)
                theResult.add(theAnswerWrapper);
        }
        return theResult;
    }

    public static void addAuditClassCategories(AuditAnswerWrapper auditAnswerWrapper, AuditBundle auditBundle) {
        // Makes sure the wrapper's list is non-null before it is cleared below; the returned flag
        // is not used.
        hasTypeCategory(auditAnswerWrapper, auditBundle);
        List<AnswerClassCategory> answerClassCategories = AnswerClassCategoryHelper.getInstance().getByAnswer(auditAnswerWrapper.answerId);
        auditAnswerWrapper.getClassesCategories().clear();
        auditAnswerWrapper.getClassesCategories().addAll(answerClassCategories);
        // ADD NEW AUDIT CLASS AND AUDIT CATEGORY
        for (AnswerClassCategory answerClassCategory : auditAnswerWrapper.getClassesCategories()) {
            // A workflow-only entry is added to the bundle's workflow list only when both ids are
            // set and positive and the entry is not already there. This branch saves nothing.
            if (answerClassCategory.forWorkflowOnly) {
                AuditWorkflowClassCategory auditWorkflowClassCategory = new AuditWorkflowClassCategory(auditBundle.getAudit().auditId, answerClassCategory.qTemplateClassId, answerClassCategory.qTemplateCategoryId, answerClassCategory.severityId);
                if (!auditBundle.getAuditWorkflowClassCategories().contains(auditWorkflowClassCategory)
                        && answerClassCategory.qTemplateClassId != null
                        && answerClassCategory.qTemplateCategoryId != null
                        && answerClassCategory.qTemplateClassId > 0
                        && answerClassCategory.qTemplateCategoryId > 0)
                    auditBundle.getAuditWorkflowClassCategories().add(auditWorkflowClassCategory);
            } else {
                // AuditClassCategory takes the category id before the class id, while
                // AuditWorkflowClassCategory takes the class id first.
                AuditClassCategory auditClassCategory = new AuditClassCategory(auditBundle.getAudit().auditId, auditAnswerWrapper.auditAnswerId, answerClassCategory.qTemplateCategoryId, answerClassCategory.qTemplateClassId, answerClassCategory.severityId);
                // The contains check keeps repeated calls for the same answer from adding
                // duplicates, as long as AuditClassCategory equality compares these fields.
                if (!auditBundle.getAuditClassCategories().contains(auditClassCategory))
                    auditBundle.getAuditClassCategories().add(auditClassCategory);

                // Saves the bundle's entire class-category list after each non-workflow entry,
                // including entries added earlier.
                AuditClassCategoryHelper.getInstance().createOrUpdateDatas(auditBundle.getAuditClassCategories());
            }
        }
    }

    public static void removeAuditClassCategories(AuditAnswerWrapper auditAnswerWrapper, AuditBundle auditBundle) {
        // As in addAuditClassCategories, this only ensures the list is non-null before it is
        // replaced.
        hasTypeCategory(auditAnswerWrapper, auditBundle);
        List<AnswerClassCategory> answerClassCategories = AnswerClassCategoryHelper.getInstance().getByAnswer(auditAnswerWrapper.answerId);
        // The wrapper's list is replaced with every stored entry for the answer.
        auditAnswerWrapper.getClassesCategories().clear();
        auditAnswerWrapper.getClassesCategories().addAll(answerClassCategories);
        // REMOVE AUDIT CLASS AND AUDIT CATEGORY
        for (AnswerClassCategory answerClassCategory : auditAnswerWrapper.getClassesCategories()) {
            if (answerClassCategory.forWorkflowOnly) {
                AuditWorkflowClassCategory auditWorkflowClassCategory = new AuditWorkflowClassCategory(auditBundle.getAudit().auditId, answerClassCategory.qTemplateClassId, answerClassCategory.qTemplateCategoryId, answerClassCategory.severityId);
                // A workflow entry is removed from the bundle only, and only if an equal entry is
                // present.
                auditBundle.getAuditWorkflowClassCategories().remove(auditWorkflowClassCategory);
            } else {
                AuditClassCategory auditClassCategory = new AuditClassCategory(auditBundle.getAudit().auditId, auditAnswerWrapper.auditAnswerId, answerClassCategory.qTemplateCategoryId, answerClassCategory.qTemplateClassId, answerClassCategory.severityId);
                // Stored class categories for the whole audit are cleared, then the save below
                // writes back the bundle's remaining list, so storage ends up matching the bundle.
                AuditClassCategoryHelper.getInstance().clearForAudit(auditClassCategory.auditId);
                auditBundle.getAuditClassCategories().remove(auditClassCategory);
            }
            // This save runs for every entry, workflow-only ones included, and for none when the
            // answer has no stored entries.
            AuditClassCategoryHelper.getInstance().createOrUpdateDatas(auditBundle.getAuditClassCategories());
        }
    }

    /**
     * Fills the list only when it is null, then reports whether it holds any entries.
     */
    private static boolean hasTypeCategory(AuditAnswerWrapper auditAnswerWrapper, AuditBundle auditBundle) {
        if (auditAnswerWrapper.getClassesCategories() == null)
            fillAnswerClassesCategories(auditAnswerWrapper, auditBundle);
        return !auditAnswerWrapper.getClassesCategories().isEmpty();
    }

    /**
     * Returns true when the cached template has no exclusions, and otherwise only when the
     * logged-in user holds at least one specific role not excluded for this answer. For example,
     * if the user has roles {1, 2} and the answer excludes 2, then {1} remains and the result is
     * true; if it excludes both, the result is false.
     */
    public boolean checkAnswerByRoleRestricition(Answer answer) {
        if (answerExcludedRoles == null) {
            fillAnswersExcludedRoles(answer);
        }

        if (answerExcludedRoles.isEmpty()) {
            return true;
        }

        List<Long> userRoles;
        List<Long> excludedRoles = new ArrayList<>();

        for (AnswerExcludedRole answerExcludedRole : answerExcludedRoles) {
            if (answerExcludedRole.answerId == answer.answerId) {
                excludedRoles.add(Long.valueOf(answerExcludedRole.roleCode));
            }
        }

        Map<Long, SpecificRole> usersSpecificRoles = CmoApplication.getInstance().getLoggedInUser().getUsersSpecificRoles();
        userRoles = new ArrayList<>(usersSpecificRoles.keySet());
        // Excluded role codes are subtracted from the user's role keys; what remains are the roles
        // that still allow the answer.
        userRoles.removeAll(excludedRoles);

        return !userRoles.isEmpty();
    }

    private void fillAnswersExcludedRoles(Answer answer) {
        QuestionHelper questionHelper = QuestionHelper.getInstance();
        Question question = questionHelper.queryForId(answer.questionId);
        AnswerExcludedRoleHelper answerExcludedRoleHelper = AnswerExcludedRoleHelper.getInstance();
        answerExcludedRoles = answerExcludedRoleHelper.getByTemplateId(question.qTemplateId);
        // A null result from the helper becomes an empty list, which the check above treats as no
        // exclusions.
        if (answerExcludedRoles == null) {
            answerExcludedRoles = new ArrayList<>();
        }
    }

    @Subscribe
    public void onSyncLaunched(SyncLaunchedEvent event) {
        // Any other sync type leaves the instance and its cached roles in place.
        if (event.getSyncType() == SyncType.FULL || event.getSyncType() == SyncType.INIT) {
            eventBus.unregister(this);
            instance = null;
        }
    }

    /**
     * Returns true when the answer has no advanced settings or they are not a number. Otherwise it
     * returns true only when a custom field item with that parsed id exists locally. For example,
     * "42" passes only if item 42 is stored.
     */
    public boolean checkAnswerByCustomField(Answer answer, Long customFieldItemId) {
        if (answer.advancedSettings == null) {
            return true;
        }
        long customFieldItemIdFromAnswer;
        try {
            customFieldItemIdFromAnswer = Long.parseLong(answer.advancedSettings);
        } catch (NumberFormatException e) {
            Timber.e("Cannot parse custom field id from answer advanced settings", e);
            return true;
        }
        CustomFieldItemHelper customFieldItemHelper = CustomFieldItemHelper.getInstance();
        CustomFieldItem customFieldItem = customFieldItemHelper.queryForId(customFieldItemIdFromAnswer);
        return customFieldItem != null;
    }

    /**
     * Keeps only the stored entries whose ids appear among the bundle's template categories and
     * template types, then sets that filtered list on the wrapper. Existing entries on the wrapper
     * are replaced.
     */
    public static void fillAnswerClassesCategories(AuditAnswerWrapper auditAnswerWrapper, AuditBundle auditBundle) {
        List<AnswerClassCategory> tempAnswerClassCategories = AnswerClassCategoryHelper.getInstance().getByAnswer(auditAnswerWrapper.answerId);
        List<AnswerClassCategory> answerClassCategories = new ArrayList<>();

        for (AnswerClassCategory tempAnswerClassCategory : tempAnswerClassCategories) {
            Boolean hasCategory = false;
            Boolean hasClass = false;

            // Entries that have neither a category id nor a class id are dropped.
            if (tempAnswerClassCategory.qTemplateCategoryId == null && tempAnswerClassCategory.qTemplateClassId == null)
                continue;

            // If the Category is filled in, check to see if it's valid
            if (tempAnswerClassCategory.qTemplateCategoryId != null || tempAnswerClassCategory.qTemplateClassId == null) {
                for (Long qTemplateCategoryId : auditBundle.getQTemplateCategories()) {
                    if (qTemplateCategoryId.equals(tempAnswerClassCategory.qTemplateCategoryId)) {
                        hasCategory = true;
                        break;
                    }
                }
            } else {
                hasCategory = true;
            }

            // If the Class is filled in, check to see if it's valid
            if (tempAnswerClassCategory.qTemplateClassId != null || tempAnswerClassCategory.qTemplateCategoryId == null) {
                for (Long qTemplateTypeId : auditBundle.getQTemplateTypes()) {
                    if (qTemplateTypeId.equals(tempAnswerClassCategory.qTemplateClassId)) {
                        hasClass = true;
                        break;
                    }
                }
            } else {
                hasClass = true;
            }

            // If they're both valid, add it to the list
            if (hasCategory && hasClass)
                answerClassCategories.add(tempAnswerClassCategory);
        }

        auditAnswerWrapper.setClassesCategories(answerClassCategories);
    }

}
