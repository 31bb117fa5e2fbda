/*
 * Decides whether an audit section is shown to the signed-in user, and whether all shown sections
 * have their mandatory answers, from data held in an AuditBundle plus lookups through database
 * helper singletons. Visibility is split into separate checks: auditor assignment, class,
 * category, and workflow stage or CBI permissions. Each check returns true when no restriction
 * applies to the section. The workflow check sends stage restrictions and CBI permissions through
 * one shared role-set evaluation, which also sets the section's editable flag. The class and
 * category checks store the section's linked ids on the section as they run.
 */
package com.quaritra.compliance.androidv17.services;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditClassCategory;
import com.quaritra.compliance.androidv17.database.entities.AuditQSection;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.AuditorQSectionAuditQSection;
import com.quaritra.compliance.androidv17.database.entities.EventTemplate;
import com.quaritra.compliance.androidv17.database.entities.EventTemplateCBI;
import com.quaritra.compliance.androidv17.database.entities.EventTemplateStage;
import com.quaritra.compliance.androidv17.database.entities.QSectionPermissionModel;
import com.quaritra.compliance.androidv17.database.entities.QSectionQTemplateCategory;
import com.quaritra.compliance.androidv17.database.entities.QSectionQTemplateClass;
import com.quaritra.compliance.androidv17.database.entities.QTemplateProjectionQSectionRestriction;
import com.quaritra.compliance.androidv17.database.entities.RoleSetItem;
import com.quaritra.compliance.androidv17.database.entities.SpecificRole;
import com.quaritra.compliance.androidv17.database.helpers.AuditorQSectionAuditQSectionHelper;
import com.quaritra.compliance.androidv17.database.helpers.EventTemplateStageHelper;
import com.quaritra.compliance.androidv17.database.helpers.EventTemplateStageQTemplateProjectionHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateProjectionQSectionRestrictionHelper;
import com.quaritra.compliance.androidv17.json.entities.EventWorkflowStage;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class AuditSectionService {
 /**
  * An audit with no auditor-section rows (null or empty) shows every section. Once any row exists
  * for the audit, only sections whose qSectionId appears in one of those rows stay visible.
  * Example: rows for sections 4 and 9 keep section 9 visible and hide section 5.
  */
 public   static boolean isVisibleByAuditor(AuditQSection section) {
        boolean isVisibleByAuditor = true;
        List<AuditorQSectionAuditQSection> byAuditValues = AuditorQSectionAuditQSectionHelper.getInstance().getByAudit(section.auditId);
        if (byAuditValues != null && !byAuditValues.isEmpty()) {
            isVisibleByAuditor = false;
            for (AuditorQSectionAuditQSection auditorSection : byAuditValues) {
                if (auditorSection.qSectionId == section.qSectionId) {
                    isVisibleByAuditor = true;
                    break;
                }
            }
        }
        return isVisibleByAuditor;
    }



 /**
  * Returns true at the first question of the section that reports isVisible(true). A null question
  * list, or one with no such question, gives false.
  */
 public static boolean doesHaveVisibleQuestions(AuditQSection section, AuditBundle bundle) {
     List<AuditQuestion> questionList = bundle.getQuestions(section);
     if (questionList != null) {
         for (AuditQuestion question : questionList) {
             if (question.isVisible(true)) {
                 return true;
             }
         }
     }
     return false;
 }

    /**
     * Returns true without looking at classes when the bundle has no section-class links.
     * Otherwise a section linked to classes is visible only if one of the audit's class-category
     * rows carries one of those class ids. Rows with a null class id never match.
     */
    public static boolean isVisibleByClass(AuditQSection section, AuditBundle bundle) {
        boolean isVisibleByClass = true;
        List<QSectionQTemplateClass> sectionQTemplateClasses = bundle.getQSectionQTemplateClasses();
        if (!sectionQTemplateClasses.isEmpty()) {
            List<Long> qTemplateClassIds = new ArrayList<>();
            for (QSectionQTemplateClass sectionQTemplateClass : sectionQTemplateClasses) {
                if (sectionQTemplateClass.qSectionId == section.qSectionId) {
                    qTemplateClassIds.add(sectionQTemplateClass.qTemplateClassId);
                }
            }
            // The class ids are stored on the section even when the list is empty, but setClasses
            // is not called at all when the bundle has no section-class links. Example: links
            // (section 3, class 10), (section 3, class 11) and (section 8, class 20) give section
            // 3 the list [10, 11].
            section.setClasses(qTemplateClassIds);
            //Если нет ограничений на класс - разрешаем видимость
            if (!qTemplateClassIds.isEmpty()) {
                isVisibleByClass = false;
                for (AuditClassCategory classCategory : bundle.getAuditClassCategories()) {
                    if (classCategory.qTemplateClassId != null && qTemplateClassIds.contains(classCategory.qTemplateClassId)) {
                        isVisibleByClass = true;
                        break;
                    }
                }
            }
        }
        return isVisibleByClass;
    }

    /**
     * Works like the class check but over category links. The section's category ids are collected
     * from the bundle and stored on the section. A section with at least one linked category is
     * visible only if some audit class-category row carries one of those ids. Example: link
     * (section 3, category 7) with audit rows for categories 5 and 7 keeps section 3 visible,
     * while rows for category 5 alone hide it. An empty link list in the bundle makes every
     * section visible and leaves its categories untouched.
     */
    public static boolean isVisibleByCategory(AuditQSection section, AuditBundle bundle) {
        boolean isVisibleByCategory = true;
        List<QSectionQTemplateCategory> sectionQTemplateCategories = bundle.getQSectionQTemplateCategories();
        if (!sectionQTemplateCategories.isEmpty()) {
            List<Long> qTemplateCategoryIds = new ArrayList<>();
            for (QSectionQTemplateCategory sectionQTemplateCategory : sectionQTemplateCategories) {
                if (section.qSectionId == sectionQTemplateCategory.qSectionId) {
                    qTemplateCategoryIds.add(sectionQTemplateCategory.qTemplateCategoryId);
                }
            }
            section.setCategories(qTemplateCategoryIds);
            //Если нет ограничений на категорию - разрешаем видимость
            if (!qTemplateCategoryIds.isEmpty()) {
                isVisibleByCategory = false;
                for (AuditClassCategory classCategory : bundle.getAuditClassCategories()) {
                    if (qTemplateCategoryIds.contains(classCategory.qTemplateCategoryId)) {
                        isVisibleByCategory = true;
                        break;
                    }
                }
            }
        }
        return isVisibleByCategory;
    }

    /**
     * The checks run in this order. An audit without an event template id is always visible. If
     * the template's steps have responsibles and either workflow stages exist or the workflow is
     * due to auto-initiate, the current stage's projection restrictions decide. Every other case
     * falls through to the CBI section permissions, and the section stays visible when none of
     * them match it.
     */
    public static boolean isVisibleByWorkflow(AuditQSection section, AuditBundle bundle) {
        boolean isVisibleByWorkflow = true;
        Audit audit = bundle.getAudit();
        boolean hasWorkflow = !Strings.isNullOrEmpty(audit.eventTemplateId);
        if(!hasWorkflow) {
            return true;
        }

        boolean haveResponsibles = AuditWorkflowService.getInstance().isStepsHaveResponsible(audit.eventTemplateId);
        // Any workflow stage present in the bundle counts as a completed step here.
        boolean haveCompletedSteps = bundle.getEventWorkflowStages().size() > 0;
        boolean needAutoInit = bundle.isNeedToAutoInitiateWorkflowForAudit();
        if(haveResponsibles && (haveCompletedSteps || needAutoInit)) {
            EventTemplate eventTemplate = bundle.getEventTemplate();
            if(eventTemplate == null) {
                return true;
            }
            List<EventTemplateStage> eventTemplateStages = EventTemplateStageHelper.getInstance().getByEventTemplateId(eventTemplate.eventTemplateId);
            EventWorkflowStage eventWorkflowStage = AuditWorkflowService.getInstance().getLastStage(bundle.getEventWorkflowStages());
            if (eventWorkflowStage != null) {
                // The last workflow stage is mapped to a template stage by its position in the
                // bundle's stage list. This relies on both lists being in the same order and on
                // the template having at least as many stages. For example, a last stage at index
                // 2 selects eventTemplateStages.get(2).
                EventTemplateStage eventTemplateStage = eventTemplateStages.get(bundle.getEventWorkflowStages().indexOf(eventWorkflowStage));
                return isVisibleBasedOnStartedWorkflow(section, bundle, eventTemplateStage);
            } else if(eventWorkflowStage == null && bundle.getEventWorkflowStages().size() > 0) {
                if(bundle.isNeedToAutoInitiateWorkflowForAudit()) {
                    EventTemplateStage eventTemplateStage = eventTemplateStages.get(0);
                    return isVisibleBasedOnStartedWorkflow(section, bundle, eventTemplateStage);
                }
                // не инициализирован еще воркфлоу - нет ограничений по секциям от этапов
            } else {
                // Here the bundle holds no stages, so only the auto-initiate flag could have let
                // control into this block, and the first template stage applies.
                EventTemplateStage eventTemplateStage = eventTemplateStages.get(0);
                return isVisibleBasedOnStartedWorkflow(section, bundle, eventTemplateStage);

            }
        }

        EventTemplateCBI eventTemplate = bundle.getEventTemplateCBI();
        if(eventTemplate != null) {
            // Only permissions whose qSectionID equals this section's id are kept. If none remain,
            // the section stays visible and its editable flag is left unchanged.
            List<QSectionPermissionModel> sectionPermissions = bundle.getQSectionPermissionsCBI(section);
            if(sectionPermissions != null && !sectionPermissions.isEmpty()) {
                List<QSectionPermissionModel> sectionPermissionList = new ArrayList<QSectionPermissionModel>();
                for (QSectionPermissionModel sectionPermission : sectionPermissions) {
                    if (sectionPermission.qSectionID == section.qSectionId) {
                        sectionPermissionList.add(sectionPermission);
                    }
                }
                if(!sectionPermissionList.isEmpty()) {
                    isVisibleByWorkflow = isSectionVisible(section, sectionPermissionList, bundle);
                }
            }
        }
        return isVisibleByWorkflow;
    }

    // Applies the section restrictions of the projections that are linked to the stage and used by the audit
    private static boolean isVisibleBasedOnStartedWorkflow(AuditQSection section, AuditBundle bundle, EventTemplateStage eventTemplateStage) {
        boolean isVisibleByWorkflow = true;
        // Only projections that are linked to the stage and also present on the audit count. For
        // example, stage projections [1, 2, 3] and audit projections [2, 3, 4] leave [2, 3].
        List<Long> stageQTemplateProjectionLinks = EventTemplateStageQTemplateProjectionHelper.getInstance().getByEventTemplateStageId(eventTemplateStage.eventTemplateStageID);
        List<Long> auditQTemplateProjectionLinks = bundle.getQTemplateProjections();
        List<Long> stageApplicableProjectionsForAudit = new ArrayList<>();
        for (Long projection : stageQTemplateProjectionLinks) {
            if(auditQTemplateProjectionLinks.contains(projection)) {
                stageApplicableProjectionsForAudit.add(projection);
            }
        }
        // Restrictions are fetched for the audit's template and this section, then kept only if
        // their projection is in that intersection.
        List<QTemplateProjectionQSectionRestriction> qTemplateProjectionQSectionRestrictions = QTemplateProjectionQSectionRestrictionHelper.getInstance().getQTemplateProjectionQSectionRestriction(bundle.getAudit().qTemplateId, section.qSectionId);
        List<QTemplateProjectionQSectionRestriction> forSectionApplicableRestrictions = new ArrayList<>();
        for (QTemplateProjectionQSectionRestriction restriction: qTemplateProjectionQSectionRestrictions) {
            if(stageApplicableProjectionsForAudit.contains(restriction.qTemplateProjectionID)) {
                forSectionApplicableRestrictions.add(restriction);
            }
        }
        List<QSectionPermissionModel> forSectionApplicableRestrictionsForChecks = new ArrayList<>();
        // Each restriction is copied into a QSectionPermissionModel, so the same role-set
        // evaluation serves stage restrictions and CBI permissions alike. When no restriction
        // applies, visibility is true and the editable flag is not touched.
        for (QTemplateProjectionQSectionRestriction restriction: forSectionApplicableRestrictions) {
            QSectionPermissionModel model = new QSectionPermissionModel();
            model.id = restriction.id;
            model.qSectionID = restriction.qSectionID;
            model.editAllowedRoleSetID = restriction.editAllowedRoleSetID;
            model.viewAllowedRoleSetID = restriction.viewAllowedRoleSetID;
            model.qTemplateProjectionID = restriction.qTemplateProjectionID;
            forSectionApplicableRestrictionsForChecks.add(model);
        }
        if(!forSectionApplicableRestrictionsForChecks.isEmpty()) {
            isVisibleByWorkflow = isSectionVisible(section, forSectionApplicableRestrictionsForChecks, bundle);
        }
        return isVisibleByWorkflow;
    }

    /**
     * The permission list must not be empty, since the first role-set id is read with get(0); both
     * callers pass only non-empty lists. Visibility and editability are each decided from the
     * distinct role-set ids across all models. A null or zero first id decides on its own: null
     * grants access and 0 denies it. Otherwise the user qualifies when one of their specific roles
     * belongs to any listed role set.
     */
    private static boolean isSectionVisible(AuditQSection section, List<QSectionPermissionModel> sectionPermissionModels, AuditBundle bundle) {
        boolean isVisible = true;
        // These are the logged-in user's specific role ids, matched against role-set members
        // below.
        List<SpecificRole> specificRoles = new ArrayList<>(CmoApplication.getInstance().getLoggedInUser().getUsersSpecificRoles().values());
        List<Long> usersSpecifcRoleids = new ArrayList<>();
        for (SpecificRole specificRole : specificRoles) {
            usersSpecifcRoleids.add(specificRole.specificRoleId);
        }

        List<Long> roleSetIdsWhereUserHaveVisibility = new ArrayList<>();
        List<Long> roleSetIdsWhereUserHaveEditability = new ArrayList<>();

        // Ids are kept distinct and in order of first appearance, so get(0) is the id taken from
        // the first model.
        for (QSectionPermissionModel sectionPermissionModel : sectionPermissionModels) {
            if(!roleSetIdsWhereUserHaveVisibility.contains(sectionPermissionModel.viewAllowedRoleSetID)) {
                roleSetIdsWhereUserHaveVisibility.add(sectionPermissionModel.viewAllowedRoleSetID);
            }
            if(!roleSetIdsWhereUserHaveEditability.contains(sectionPermissionModel.editAllowedRoleSetID)) {
                roleSetIdsWhereUserHaveEditability.add(sectionPermissionModel.editAllowedRoleSetID);
            }
        }

        List<RoleSetItem> roleSetItems = bundle.getRoleSetItems();

        List<Long> forUserVisibleSpecificRoles = new ArrayList<>();
        if(roleSetIdsWhereUserHaveVisibility.get(0) == null) {
            isVisible = true;
        } else if (roleSetIdsWhereUserHaveVisibility.get(0) == 0L) {
            isVisible = false;
        } else {
            // Example: view role sets [5], role-set items (5, role 7) and (6, role 8), and user
            // roles {7}. Role 7 is collected, survives retainAll, and the section is visible.
            for (RoleSetItem roleSetItem : roleSetItems) {
                if (roleSetIdsWhereUserHaveVisibility.contains(roleSetItem.roleSetID)) {
                    forUserVisibleSpecificRoles.add(roleSetItem.specificRoleID);
                }
            }
            forUserVisibleSpecificRoles.retainAll(usersSpecifcRoleids);
            isVisible = !forUserVisibleSpecificRoles.isEmpty();
        }

        // Editability is set only for visible sections; a hidden section keeps whatever editable
        // flag it already had.
        if(isVisible) {
            if(roleSetIdsWhereUserHaveEditability.get(0) == null) {
                section.setIsEditable(true);
            } else if(roleSetIdsWhereUserHaveEditability.get(0) == 0L) {
                section.setIsEditable(false);
            } else {
                // The list is rebuilt from the edit role sets, using the same null, zero and
                // membership rules as for visibility.
                forUserVisibleSpecificRoles = new ArrayList<>();
                for (RoleSetItem roleSetItem : roleSetItems) {
                    if (roleSetIdsWhereUserHaveEditability.contains(roleSetItem.roleSetID)) {
                        forUserVisibleSpecificRoles.add(roleSetItem.specificRoleID);
                    }
                }
                forUserVisibleSpecificRoles.retainAll(usersSpecifcRoleids);
                section.setIsEditable(!forUserVisibleSpecificRoles.isEmpty());
            }
        }
        return isVisible;
    }

    /**
     * Uses the bundle's own ACTIVE_SECTION filter. Null sections are skipped, and the first
     * visible section that fails the mandatory check makes the result false.
     */
    public static boolean isAllMandatoryFieldsFilled(AuditBundle bundle) {
        List<AuditQSection> sections = Lists.newArrayList(Iterables.filter(bundle.getAuditSectionsList(), bundle.ACTIVE_SECTION));
        for (AuditQSection section : sections) {
            if (section != null) {
                if (!isAllowMoveToNextSection(section, bundle))
                    return false;
            }
        }
        return true;
    }

    /**
     * Returns true at the first visible question that is neither marked not applicable nor
     * answered according to isAnsweredEx. Whether the question is mandatory plays no part here.
     */
    public static boolean hasUnansweredQuestions(AuditBundle bundle) {
        List<AuditQSection> sections = Lists.newArrayList(Iterables.filter(bundle.getAuditSectionsList(), bundle.ACTIVE_SECTION));
        for (AuditQSection s : sections) {
            List<AuditQuestion> questions = Lists.newArrayList(Iterables.filter(bundle.getQuestions(s), bundle.ACTIVE_QUESTION));
            for (AuditQuestion question : questions) {
                if (!question.isNotApplicable && !question.isAnsweredEx())
                    return true;
            }
        }
        return false;
    }

    private static boolean isAllowMoveToNextSection(AuditQSection section, AuditBundle bundle) {
        boolean isAllowMoveToNextSection = true;
        // When the company allows navigation through mandatory sections, the check passes without
        // looking at any question.
        if (CmoApplication.getInstance().getCompany().isAllowNavigationThroughMandatorySections) return isAllowMoveToNextSection;

        // Otherwise a single visible question without its mandatory answers blocks the move.
        List<AuditQuestion> questions = Lists.newArrayList(Iterables.filter(bundle.getQuestions(section), bundle.ACTIVE_QUESTION));
        for (AuditQuestion question : questions) {
            if (!question.isMandatoryAnswersFilled()) {
                isAllowMoveToNextSection = false;
                break;
            }
        }
        return isAllowMoveToNextSection;
    }


}
