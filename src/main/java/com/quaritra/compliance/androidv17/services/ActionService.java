/*
 * Static operations on compliance actions stored through ORMLite helpers: workflow transitions and
 * transition requests, soft or hard deletion of an action with its attachments, hyperlinks,
 * comments and custom fields, lookup of users or companies that may be made responsible, category
 * permission checks, reconciliation against a server list, and creation or removal of default and
 * auto-raised actions for audit answers. Workflow entry points first apply the transition's
 * JSON-encoded auto operations to the in-memory action, then persist it and post an
 * ActionStepChangedEvent on the application event bus. Many methods read the logged-in user and
 * current company from CmoApplication, so both must be set before these calls. UI entry points
 * open EditActionActivity either directly in new mode or through a picker dialog.
 */
package com.quaritra.compliance.androidv17.services;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.ActionAttachment;
import com.quaritra.compliance.androidv17.database.entities.ActionCategory;
import com.quaritra.compliance.androidv17.database.entities.ActionCategoryRoleRestriction;
import com.quaritra.compliance.androidv17.database.entities.ActionComments;
import com.quaritra.compliance.androidv17.database.entities.ActionCustomField;
import com.quaritra.compliance.androidv17.database.entities.ActionHyperlink;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowTransition;
import com.quaritra.compliance.androidv17.database.entities.AnswerDefaultAction;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditAttachment;
import com.quaritra.compliance.androidv17.database.entities.AuditClassCategory;
import com.quaritra.compliance.androidv17.database.entities.AuditHyperlink;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.AuditeeUserGroup;
import com.quaritra.compliance.androidv17.database.entities.Company;
import com.quaritra.compliance.androidv17.database.entities.DefaultAction;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.entities.QTemplateResponsibleRolesToAction;
import com.quaritra.compliance.androidv17.database.entities.RestrictActionCategoryByJobTitle;
import com.quaritra.compliance.androidv17.database.entities.RestrictActionCategoryByRole;
import com.quaritra.compliance.androidv17.database.entities.RestrictActionCategoryByUser;
import com.quaritra.compliance.androidv17.database.entities.SpecificRole;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.entities.UserJobTitle;
import com.quaritra.compliance.androidv17.database.entities.UserRole;
import com.quaritra.compliance.androidv17.database.entities.UserUserGroup;
import com.quaritra.compliance.androidv17.database.helpers.ActionAttachmentHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionCategoryRoleRestrictionHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionCustomFieldHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionHistoryCommentsHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionHyperlinkHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionWorkflowStepHelper;
import com.quaritra.compliance.androidv17.database.helpers.AnswerDefaultActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditClassCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeJobTitleDefaultUserHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeRoleDefaultUserHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeUserGroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.CompanyHelper;
import com.quaritra.compliance.androidv17.database.helpers.DefaultActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingHelper;
import com.quaritra.compliance.androidv17.database.helpers.GroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateResponsibleRolesToActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.ResponsibleActionCategoryByJobTitleHelper;
import com.quaritra.compliance.androidv17.database.helpers.ResponsibleActionCategoryByRoleHelper;
import com.quaritra.compliance.androidv17.database.helpers.ResponsibleActionCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.RestrictActionCategoryByJobTitleHelper;
import com.quaritra.compliance.androidv17.database.helpers.RestrictActionCategoryByRoleHelper;
import com.quaritra.compliance.androidv17.database.helpers.RestrictActionCategoryByUserHelper;
import com.quaritra.compliance.androidv17.database.helpers.SpecificRoleHelper;
import com.quaritra.compliance.androidv17.database.helpers.UserHelper;
import com.quaritra.compliance.androidv17.database.helpers.UserJobTitleHelper;
import com.quaritra.compliance.androidv17.database.helpers.UserRoleHelper;
import com.quaritra.compliance.androidv17.database.helpers.UserUserGroupHelper;
import com.quaritra.compliance.androidv17.database.mappers.ActionMap;
import com.quaritra.compliance.androidv17.database.types.ActionLibraryResponsibleType;
import com.quaritra.compliance.androidv17.database.types.StatusCode;
import com.quaritra.compliance.androidv17.database.types.amp.ChangeProgressOption;
import com.quaritra.compliance.androidv17.database.types.amp.EditDateAndUserOption;
import com.quaritra.compliance.androidv17.database.types.amp.EditResponsibleOption;
import com.quaritra.compliance.androidv17.database.types.amp.VerifiersCollectionOption;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.database.wrappers.ActionCategoryWrapper;
import com.quaritra.compliance.androidv17.database.wrappers.AttachmentWrapper;
import com.quaritra.compliance.androidv17.database.wrappers.ResponsibleWrapper;
import com.quaritra.compliance.androidv17.dto.BaseItemRequest;
import com.quaritra.compliance.androidv17.dto.BaseShortModel;
import com.quaritra.compliance.androidv17.dto.actionModule.ActionItemRequest;
import com.quaritra.compliance.androidv17.dto.actionModule.ActionShortModel;
import com.quaritra.compliance.androidv17.events.ActionStepChangedEvent;
import com.quaritra.compliance.androidv17.events.ObjectChangedEvent;
import com.quaritra.compliance.androidv17.events.ObjectDeletedEvent;
import com.quaritra.compliance.androidv17.events.ObjectInsertedEvent;
import com.quaritra.compliance.androidv17.gui.activities.EditActionActivity;
import com.quaritra.compliance.androidv17.gui.adapters.ActionsListAdapter;
import com.quaritra.compliance.androidv17.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.androidv17.json.CMOGsonBuilder;
import com.quaritra.compliance.androidv17.json.entities.ActionRequestTransitionData;
import com.quaritra.compliance.androidv17.json.mappers.ActionRequestTransitionDataMapper;
import com.quaritra.compliance.androidv17.utils.Commons;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class ActionService {
    /**
     * Log tag holding the simple class name.
     */
    public static final String TAG = ActionService.class.getSimpleName();

    /**
     * No instances are created; all working members are static, apart from the nested
     * ActionManager.
     */
    private ActionService() {
    }

    /* Action workflow management */

    public static void performTransitionRequest(@NonNull Action action,
                                                @NonNull ActionWorkflowTransition transition,
                                                @Nullable DataBundle dataBundle) {
        // Records a pending request to move the action through the transition instead of
        // performing it. The caller's action receives the auto operations only so that its
        // projected state can be serialized; the stored row keeps its status and fields, and only
        // the modified date and request columns change. One timestamp is shared by the modified
        // date and any date the auto operations set.
        final Date now = new Date();

        // Set on the in-memory object so the serialized request carries the same modification time
        // as the stored row.
        action.modifiedDateTime = now;

        //apply the operations related to this transition
        performTransitionsAutoOperations(action, transition, now);

        //map the action into the request transition data
        ActionRequestTransitionData requestTransitionData = ActionRequestTransitionDataMapper.map(action);

        //extract any custom fields that might be present using the provided data bundle
        List<ActionCustomField> actionCustomFields = ActionCustomFieldHelper.getListFromBundle(dataBundle);
        if (actionCustomFields != null && !actionCustomFields.isEmpty()) {
            requestTransitionData.addCustomFields(actionCustomFields);
        }

        //extract any comment that might be present using the provided data bundle
        ActionComments requestComment = ActionHistoryCommentsHelper.getObjectFromBundle(dataBundle);
        if (requestComment != null) {
            requestTransitionData.requestTransitionComment = requestComment.note;
        }

        //perform the update on a freshly retrieved Action object,
        //so that attributes changed on the given action are not stored
        Action cleanAction = ActionHelper.getInstance().queryForId(action.actionId);
        // The request is stored as JSON, with dates written in the DOT_NET format chosen through
        // CMOGsonBuilder.
        cleanAction.requestTransitionData = new CMOGsonBuilder()
                .setDateType(CMOGsonBuilder.DateSerializerTypes.DOT_NET)
                .build()
                .toJson(requestTransitionData);
        cleanAction.modifiedDateTime = now;
        // The transition id and the requesting user mark the request as pending; performTransition
        // and rejectActionTransitionRequest clear these request fields again.
        cleanAction.requestTransitionId = transition.actionWorkflowTransitionId;
        cleanAction.requestTransitionByUserId = CmoApplication.getInstance().getLoggedInUser().userId;
        ActionHelper.getInstance().update(cleanAction);

        // The true flag is also posted by performTransition, while a rejection posts false.
        CmoApplication.getInstance().getEventBus().post(new ActionStepChangedEvent(true));
    }

    /**
     * Performs the transition directly on the given object: auto operations are applied, the
     * status becomes that of the workflow step linked to the transition, and any pending request
     * is dropped, all saved in one update with the same timestamp.
     */
    public static void performTransition(@NonNull Action action,
                                         @NonNull ActionWorkflowTransition transition) {
        final Date now = new Date();
        action.modifiedDateTime = now;

        //apply the operations related to this transition
        performTransitionsAutoOperations(action, transition, now);

        //change the action status according to transition
        action.actionStatusCode = ActionWorkflowStepHelper.getInstance()
                .getByTransition(transition).actionStatusId;

        //clear any pending transition request
        clearRequestTransitionData(action);
        // The caller's object is written as is, so any other unsaved edits on it are stored too.
        ActionHelper.getInstance().update(action);

        CmoApplication.getInstance().getEventBus().post(new ActionStepChangedEvent(true));
    }

    /**
     * Drops a pending transition request without applying it; apart from the modified date and the
     * three request fields, the object is saved as the caller passed it.
     */
    public static void rejectActionTransitionRequest(@NonNull Action action) {
        final Date now = new Date();
        action.modifiedDateTime = now;

        clearRequestTransitionData(action);
        ActionHelper.getInstance().update(action);

        CmoApplication.getInstance().getEventBus().post(new ActionStepChangedEvent(false));
    }

    /**
     * Nulls the three fields that together describe a pending request; the caller is responsible
     * for saving.
     */
    private static void clearRequestTransitionData(Action action) {
        action.requestTransitionData = null;
        action.requestTransitionId = null;
        action.requestTransitionByUserId = null;
    }

    /**
     * Decodes the transition's operations JSON with a plain Gson instance and applies five
     * operation kinds in a fixed order, changing only the in-memory action. Passing the same now
     * value makes the completed, approved and verified dates these operations set equal the
     * action's modifiedDateTime.
     */
    private static void performTransitionsAutoOperations(@NonNull Action action,
                                                         @NonNull ActionWorkflowTransition transition,
                                                         @NonNull Date now) {
        //extract the operations of this transition
        ActionWorkflowTransition.Operations operations = new Gson().fromJson(
                transition.operations,
                ActionWorkflowTransition.Operations.class);

        // Each operation writes its own group of fields and none reads a field another writes, so
        // their results do not depend on this order.
        applyCompletedDateAndUserAutoOperation(action, operations, now);
        applyApprovedDateAndUserOperation(action, operations, now);
        applyVerifiersCollectionAutoOperation(action, operations, now);
        applyResponsibleAutoOperation(action, operations);
        applyProgressAutoOperation(action, operations);
    }

    /**
     * Use this method to close the finding related to the action
     * when all of the finding's actions are closed.
     */
    public static void closeFindingWhenItsActionsClosed(@NonNull Action action) {
        // Closes the finding once every action linked to it has status code 2; an action without a
        // finding id is ignored. Statuses come from ActionHelper, not from the given object, so
        // the caller must save the action's new status first for it to count. For example, with
        // related codes 2, 2 and 1 the loop stops at the third and the finding stays open; an
        // empty related list closes it.
        if (Strings.isNullOrEmpty(action.findingId)) {
            //NO finding related
            return;
        }

        //find the all actions related the action's finding
        List<Action> relatedActions = ActionHelper.getInstance()
                .getByRelatedFindingsId(action.findingId);

        //check all actions
        boolean findingClosingConditionOk = true;
        for (Action actionItem : relatedActions) {
            boolean isActionNotClosed = actionItem.actionStatusCode != 2L;
            if (isActionNotClosed) {
                findingClosingConditionOk = false;
                break;
            }
        }

        //close the finding in case the action's finding has all related actions as closed
        if (findingClosingConditionOk) {
            // The finding is reloaded by id and skipped if it no longer exists; createOrUpdate
            // then writes it with the closed status.
            Finding actionFinding = FindingHelper.getInstance()
                    .queryForId(action.findingId);
            if (actionFinding != null) {
                actionFinding.statusCode = StatusCode.CLOSED; //closed
                FindingHelper.getInstance()
                        .createOrUpdate(actionFinding);
            }
        }
    }

    /**
     * Applies the completed date-and-user option. SET_CUSTOM_DATE fills both fields only when no
     * completion date exists, SET_CURRENT_DATE overwrites them, CLEAR empties them, and any other
     * value leaves them unchanged. For example, an action completed earlier keeps its old date
     * under SET_CUSTOM_DATE but gets now under SET_CURRENT_DATE.
     */
    private static void applyCompletedDateAndUserAutoOperation(Action action,
                                                               ActionWorkflowTransition.Operations operations,
                                                               Date now) {
        // The user is dereferenced only in the two cases that set a user id.
        User currentUser = CmoApplication.getInstance().getLoggedInUser();
        switch (operations.editCompletedDateAndUser) {
            case EditDateAndUserOption.SET_CUSTOM_DATE: // add completed user and date if null
                // Only the date is checked, so a row with a date but no user keeps its missing
                // user.
                if (action.completedDateTime == null) {
                    action.completedDateTime = now;
                    action.completedByUserId = currentUser.userId;
                }
                break;
            case EditDateAndUserOption.SET_CURRENT_DATE: // force override completed user
                action.completedDateTime = now;
                action.completedByUserId = currentUser.userId;
                break;
            case EditDateAndUserOption.CLEAR: // delete completed user and date
                action.completedDateTime = null;
                action.completedByUserId = null;
                break;
        }
    }

    /**
     * Same three-way rule as the completed operation, applied to the approved date and approving
     * user.
     */
    private static void applyApprovedDateAndUserOperation(Action action,
                                                          ActionWorkflowTransition.Operations operations,
                                                          Date now) {
        User currentUser = CmoApplication.getInstance().getLoggedInUser();
        switch (operations.editApprovedDateAndUser) {
            case EditDateAndUserOption.SET_CUSTOM_DATE: // add approved user and date if null
                if (action.approvedDateTime == null) {
                    action.approvedDateTime = now;
                    action.approvedByUserId = currentUser.userId;
                }
                break;
            case EditDateAndUserOption.SET_CURRENT_DATE: // force override approved user
                action.approvedDateTime = now;
                action.approvedByUserId = currentUser.userId;
                break;
            case EditDateAndUserOption.CLEAR: // delete approved user and date
                action.approvedDateTime = null;
                action.approvedByUserId = null;
                break;
        }
    }

    /**
     * Same rule for the verification fields: ADD_VERIFICATION_ON_CUSTOM_DATE fills only an empty
     * date, ADD_CURRENT_DATE_VERIFICATION overwrites, CLEAR empties. The action holds a single
     * verified date and user, so each option replaces or clears that one pair.
     */
    private static void applyVerifiersCollectionAutoOperation(Action action,
                                                              ActionWorkflowTransition.Operations operations,
                                                              Date now) {
        User currentUser = CmoApplication.getInstance().getLoggedInUser();
        switch (operations.editVerifiersCollection) {
            case VerifiersCollectionOption.ADD_VERIFICATION_ON_CUSTOM_DATE: // add verifier user and date if null
                if (action.verifiedDateTime == null) {
                    action.verifiedDateTime = now;
                    action.verifiedByUserId = currentUser.userId;
                }
                break;
            case VerifiersCollectionOption.ADD_CURRENT_DATE_VERIFICATION: // force override verifier user
                action.verifiedDateTime = now;
                action.verifiedByUserId = currentUser.userId;
                break;
            case VerifiersCollectionOption.CLEAR: // delete verifier user and date
                action.verifiedDateTime = null;
                action.verifiedByUserId = null;
                break;
        }
    }

    /**
     * Reassigns responsibility according to the company's mode: when isUserResponsible is true the
     * user id is assigned and the company id nulled, otherwise the reverse. Options not listed
     * leave both fields as they are.
     */
    private static void applyResponsibleAutoOperation(Action action,
                                                      ActionWorkflowTransition.Operations operations) {
        Company currentCompany = CmoApplication.getInstance().getCompany();
        User currentUser = CmoApplication.getInstance().getLoggedInUser();
        switch (operations.editResponsible) {
            case EditResponsibleOption.SET_TO_CURRENT_USER: // force override responsible with current user
                if (currentCompany.isUserResponsible()) {
                    action.responsibleUserId = currentUser.userId;
                    action.responsibleCompanyId = null;
                } else {
                    action.responsibleUserId = null;
                    action.responsibleCompanyId = currentCompany.companyId;
                }
                break;
            // The owner is the creating user in user mode and the action's own company in company
            // mode.
            case EditResponsibleOption.SET_TO_OWNER: // force override responsible with author
                if (currentCompany.isUserResponsible()) {
                    action.responsibleUserId = action.createdByUserId;
                    action.responsibleCompanyId = null;
                } else {
                    action.responsibleUserId = null;
                    action.responsibleCompanyId = action.companyId;
                }
                break;
            case EditResponsibleOption.SET_TO_PREVIOUS: // force override responsible with previous
                if (currentCompany.isUserResponsible()) {
                    action.responsibleUserId = action.prevResponsibleUserId;
                    action.responsibleCompanyId = null;
                } else {
                    action.responsibleUserId = null;
                    action.responsibleCompanyId = action.prevResponsibleUserId;
                }
                break;
        }
    }

    /**
     * Sets progress to 100 or 0; any other option leaves the current progress.
     */
    private static void applyProgressAutoOperation(Action action,
                                                   ActionWorkflowTransition.Operations operations) {
        switch (operations.changeProgress) {
            case ChangeProgressOption.SET_TO_100: // set progress to hundred
                action.progress = 100;
                break;
            case ChangeProgressOption.SET_TO_0: // set progress to zero
                action.progress = 0;
                break;
        }
    }

    /**
     * Deletes the attachments and hyperlinks corresponding to the given action.
     *
     * @param action
     */
    public static void deleteAttachments(Action action) throws SQLException {
        // A null action is ignored. Attachment rows are first removed by action id through the
        // helper; each attachment still returned afterwards, and each hyperlink of the action, is
        // then deleted through its own delete method.
        if (action == null) {
            return;
        }
        ActionAttachmentHelper.getInstance().deleteByAction(action.actionId);
        List<ActionAttachment> attachments = ActionAttachmentHelper.getInstance().getByAction(action);
        for (ActionAttachment attachment : attachments) {
            attachment.delete();
        }

        List<ActionHyperlink> hyperlinks = ActionHyperlinkHelper.getInstance().getByAction(action);
        for (ActionHyperlink hyperlink : hyperlinks) {
            hyperlink.delete();
        }
    }

    /**
     * Physically removes the history comment rows selected by the action id; unlike
     * markCommentsDeleted, nothing is kept.
     */
    public static void deleteComments(Action action) {
        ActionHistoryCommentsHelper historyHelper = ActionHistoryCommentsHelper.getInstance();
        List<ActionComments> comments = historyHelper.select(action.actionId);
        historyHelper.delete(comments);
    }

    /**
     * Deletes all custom fields related to given action
     *
     * @param action
     */
    private static void deleteActionCustomFieldValues(Action action) {
        // Physical counterpart of markCustomFieldsAsDeleted: the selected custom field rows are
        // removed in one helper call.
        ActionCustomFieldHelper customFieldHelper = ActionCustomFieldHelper.getInstance();
        List<ActionCustomField> customFields = customFieldHelper.select(action);
        customFieldHelper.delete(customFields);
    }

    /**
     * Public deletion entry point; keepStructure is passed as true, so saved actions are only
     * flagged as deleted and new ones are removed.
     */
    public static void deleteAction(Action action) {
        deleteActionAndStructure(action, true);
    }

    /**
     * Chooses soft or hard deletion. An action that is not new, with keepStructure true, is
     * flagged with isDeleted and a shared timestamp, together with its attachments, hyperlinks,
     * comments and custom fields; otherwise the rows are removed. Since deleteAction is the only
     * caller and passes true, the hard branch runs only for actions whose isNew flag is set.
     */
    private static void deleteActionAndStructure(Action action, boolean keepStructure) {
        if (keepStructure && !action.isNew) {
            final Date now = new Date();

            action.modifiedDateTime = now;
            action.isDeleted = true;
            ActionHelper.getInstance().update(action);
            // The child rows get the same now value as the action, so all of them carry one
            // modification time.
            markAttachmentsDeleted(action, now);
            markHyperlinkDeleted(action, now);
            markCommentsDeleted(action, now);
            markCustomFieldsAsDeleted(action, now);
        } else {
            try {
                // A SQLException is rethrown unchecked with its cause; steps finished before the
                // failure are not rolled back here.
                ActionHelper.getInstance().delete(action);
                deleteAttachments(action);
                deleteComments(action);
                deleteActionCustomFieldValues(action);
            } catch (SQLException sqlEx) {
                throw new IllegalStateException("Can't delete action structure", sqlEx);
            }
        }
    }

    /**
     * Soft-deletes each attachment of the action with one update per row, stamping the given time.
     */
    private static void markAttachmentsDeleted(Action action, Date now) {
        ActionAttachmentHelper attachmentHelper = ActionAttachmentHelper.getInstance();
        List<ActionAttachment> actionAttachments = attachmentHelper.getByAction(action);
        for (ActionAttachment attachment : actionAttachments) {
            attachment.modifiedDateTime = now;
            attachment.isDeleted = true;
            attachmentHelper.update(attachment);
        }
    }

    /**
     * Soft-deletes each hyperlink of the action the same way as its attachments.
     */
    private static void markHyperlinkDeleted(Action action, Date now) {
        ActionHyperlinkHelper linkHelper = ActionHyperlinkHelper.getInstance();
        List<ActionHyperlink> actionHyperlinks = linkHelper.getByAction(action);
        for (ActionHyperlink hyperlink : actionHyperlinks) {
            hyperlink.modifiedDateTime = now;
            hyperlink.isDeleted = true;
            linkHelper.update(hyperlink);
        }
    }

    /**
     * Soft-deletes each history comment selected by the action id, one update per comment.
     */
    private static void markCommentsDeleted(Action action, Date now) {
        ActionHistoryCommentsHelper historyHelper = ActionHistoryCommentsHelper.getInstance();
        List<ActionComments> comments = historyHelper.select(action.actionId);
        for (ActionComments comment : comments) {
            comment.isDeleted = true;
            comment.modifiedDateTime = now;
            historyHelper.update(comment);
        }
    }

    /**
     * Soft-deletes each custom field value of the action, one update per field.
     */
    private static void markCustomFieldsAsDeleted(Action action, Date now) {
        ActionCustomFieldHelper customFieldHelper = ActionCustomFieldHelper.getInstance();
        List<ActionCustomField> customFields = customFieldHelper.select(action);
        for (ActionCustomField field : customFields) {
            field.isDeleted = true;
            field.modifiedDateTime = now;
            customFieldHelper.update(field);
        }
    }

    /**
     * Collects the ids of the actions ActionHelper reports as standalone, in the order returned;
     * an empty result gives an empty list, never null.
     */
    @NonNull
    private static List<String> getStandaloneActionIds() {
        List<Action> standaloneActions = ActionHelper.getInstance().getStandaloneActions();
        List<String> ids = new ArrayList<>();
        for (Action action : standaloneActions) {
            ids.add(action.actionId);
        }
        return ids;
    }

    /**
     * Gets a list of all users with the same auditeeID and groupID,
     * and who can be the Responsible for an Action
     */
    @NonNull
    public static List<User> getAllResponsibleUsersWithGroupIDAndAuditeeID(@Nullable DataBundle arguments) {
        // Builds the candidate responsible users with ORMLite subqueries. With no group and no
        // auditee in the bundle it unions three sets and then filters them; otherwise it selects
        // members of user groups linked to the group tree and/or the auditee. Each returned user
        // is flagged fromDatabase.
        Long companyID = CmoApplication.getInstance().getCompany().companyId;
        Long currentUserID = CmoApplication.getInstance().getLoggedInUser().userId;
        Group currentGroup = GroupHelper.getObjectFromBundle(arguments);
        Auditee currentAuditee = AuditeeHelper.getObjectFromBundle(arguments);
        SpecificRole currentSpecificRole = SpecificRoleHelper.getObjectFromBundle(arguments);
        List<User> allResponsibleUsers = null;
        CompanyHelper companyHelper = CompanyHelper.getInstance();
        UserHelper userHelper = UserHelper.getInstance();
        UserRoleHelper userRoleHelper = UserRoleHelper.getInstance();
        SpecificRoleHelper specificRoleHelper = SpecificRoleHelper.getInstance();
        UserUserGroupHelper userUserGroupHelper = UserUserGroupHelper.getInstance();
        AuditeeUserGroupHelper auditeeUserGroupHelper = AuditeeUserGroupHelper.getInstance();
        // Both filters absent: candidates are users visible through a show-all role, users
        // reachable through the current user's auditee groups, and users the current user created.
        if (currentGroup == null && currentAuditee == null) {
            // Select all User with same ParentCompanyID that have permission for all users
            QueryBuilder<Company, Long> parentCompanyQueryBuilder = companyHelper.queryBuilder();
            // Only the id column is selected so the builder can serve as an IN subquery; the other
            // subqueries below follow the same pattern.
            parentCompanyQueryBuilder.selectColumns("CompanyID");
            try {
                // Yields the current company and companies whose parent is the current company;
                // with companies 10 (current), 11 (parent 10) and 12 (parent 11), the subquery
                // gives 10 and 11 only, one level of children.
                Where where = parentCompanyQueryBuilder.where();
                where.or(where.eq("CompanyID", companyID),
                        where.isNotNull("ParentCompanyID")
                                .and()
                                .eq("ParentCompanyID", companyID)
                );
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform parentOrCurrentCompanyIDQuery", e);
            }

            // Role ids held by the current user, reused by both role subqueries below.
            QueryBuilder<UserRole, Long> userRoleQueryBuilder = userRoleHelper.queryBuilder();
            userRoleQueryBuilder.selectColumns("SpecificRoleID");
            try {
                userRoleQueryBuilder
                        .where()
                        .eq("UserID", currentUserID);
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform currentUserRolesQuery", e);
            }

            // Current-user roles with IsShowAllUsers set. This subquery is not tied to the outer
            // user row, so the EXISTS test below keeps all users of those companies when the
            // current user has such a role and none otherwise.
            QueryBuilder<SpecificRole, Long> specificRoleQueryBuilder = specificRoleHelper.queryBuilder();
            try {
                specificRoleQueryBuilder
                        .where()
                        .in("SpecificRoleID", userRoleQueryBuilder)
                        .and().eq("IsShowAllUsers", true);
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform specificRoleBySpecificRoleIDQuery", e);
            }

            QueryBuilder<User, Long> userQueryBuilder = userHelper.queryBuilder();
            List<User> viewAllUsers;
            try {
                viewAllUsers = userQueryBuilder
                        .where()
                        .in("CompanyID", parentCompanyQueryBuilder)
                        .and()
                        .exists(specificRoleQueryBuilder)
                        .query();
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform userSubQuery", e);
            }

            // Select all Users sharing an auditee user group with currentUserID and without a show-all-users role
            QueryBuilder<UserUserGroup, Integer> userUserGroupQueryBuilder = userUserGroupHelper.queryBuilder();
            userUserGroupQueryBuilder.selectColumns("UserGroupID");
            try {
                userUserGroupQueryBuilder
                        .where()
                        .eq("UserID", currentUserID);
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform userGroupIDByCurrentUserIDQuery", e);
            }

            QueryBuilder<AuditeeUserGroup, Long> auditeeUserGroupQueryBuilder = auditeeUserGroupHelper.queryBuilder();
            auditeeUserGroupQueryBuilder.selectColumns("AuditeeID");
            try {
                auditeeUserGroupQueryBuilder
                        .where()
                        .in("UserGroupID", userUserGroupQueryBuilder);
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform auditeeUserGroupByCurrentUserGroupIDQuery", e);
            }

            QueryBuilder<AuditeeUserGroup, Long> auditeeUserGroupIdQueryBuilder = auditeeUserGroupHelper.queryBuilder();
            auditeeUserGroupIdQueryBuilder.selectColumns("UserGroupID");
            try {
                auditeeUserGroupIdQueryBuilder
                        .where()
                        .in("AuditeeID", auditeeUserGroupQueryBuilder);
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform userGroupIDByAuditeeIDQuery", e);
            }

            // The variable now holds a fresh query; the earlier builder stays referenced inside
            // auditeeUserGroupQueryBuilder, so the group-id chain above is unaffected.
            userUserGroupQueryBuilder = userUserGroupHelper.queryBuilder();
            userUserGroupQueryBuilder.selectColumns("UserID");
            try {
                userUserGroupQueryBuilder
                        .where()
                        .in("UserGroupID", auditeeUserGroupIdQueryBuilder);
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform userIDByUserGroupIDQuery", e);
            }

            userQueryBuilder = userHelper.queryBuilder();
            List<User> allUsersInUserInDefaultUserGroupActionResponsibleUsers;
            try {
                // NOT EXISTS on the same show-all subquery means that, for a given data state, at
                // most one of this set and viewAllUsers is non-empty.
                allUsersInUserInDefaultUserGroupActionResponsibleUsers = userQueryBuilder
                        .where()
                        .in("UserID", userUserGroupQueryBuilder)
                        .and()
                        .not()
                        .exists(specificRoleQueryBuilder)
                        .query();
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform userIDByUserIDAndSpecificRoleQuery", e);
            }

            // Select all created Users by currentUserID
            userQueryBuilder = userHelper.queryBuilder();
            List<User> createdUsersByUser;
            try {
                // Users whose CreatedByUserID is the current user, with no role condition.
                createdUsersByUser = userQueryBuilder
                        .where()
                        .eq("CreatedByUserID", currentUserID)
                        .query();
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform createdUsersByCurrentUser", e);
            }

            // Select unique User from all three sets
            Map<Long, User> allCustomResponsibleActionUsersSet = new HashMap<>();
            for (User user : allUsersInUserInDefaultUserGroupActionResponsibleUsers) {
                allCustomResponsibleActionUsersSet.put(user.userId, user);
            }
            for (User user : createdUsersByUser) {
                allCustomResponsibleActionUsersSet.put(user.userId, user);
            }
            for (User user : viewAllUsers) {
                allCustomResponsibleActionUsersSet.put(user.userId, user);
            }

            // Filter Users by AllowToBeActionResponsible
            QueryBuilder<SpecificRole, Long> specificRoleQueryBuilder2 = specificRoleHelper.queryBuilder();
            try {
                specificRoleQueryBuilder2
                        .where()
                        .in("SpecificRoleID", userRoleQueryBuilder)
                        .and()
                        .eq("AllowToBeActionResponsible", true);
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform specificRoleBySpecificRoleIDAndAllowToBeActionResponsibleQuery", e);
            }
            QueryBuilder<User, Long> userQueryBuilder2 = userHelper.queryBuilder();
            try {
                userQueryBuilder2
                        .where()
                        .in("UserID", allCustomResponsibleActionUsersSet.keySet())
                        .and()
                        .eq("CompanyID", companyID)
                        .and()
                        .exists(specificRoleQueryBuilder2)
                        .and()
                        .eq("IsSelfAssessment", false);
                allResponsibleUsers = userQueryBuilder2.query();
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform usersQuery", e);
            }
        } else {
            // A group, an auditee or both were given: candidates are members of the user groups
            // that AuditeeUserGroup links to them through an allowed responsible role.
            QueryBuilder<UserUserGroup, Integer> userUserGroupQueryBuilder = userUserGroupHelper.queryBuilder();

            userUserGroupQueryBuilder.selectColumns("UserID");
            QueryBuilder<AuditeeUserGroup, Long> auditeeUserGroupQueryBuilder = auditeeUserGroupHelper.queryBuilder();
            auditeeUserGroupQueryBuilder.selectColumns("UserGroupID");
            Where<AuditeeUserGroup, Long> where = auditeeUserGroupQueryBuilder.where();
            // All groups are loaded once so that getAllChildren can walk the tree in memory.
            List<Group> allGroups = GroupHelper.getInstance().queryForAll();
            List<Long> allChildren = new ArrayList<>();
            if (currentGroup != null) {
                List<Long> tempGroupID = new ArrayList<>();
                tempGroupID.add(currentGroup.groupId);
                // The group filter covers the chosen group and every descendant: choosing group 1,
                // whose children are 2 and 3, with 4 under 3, gives GroupID IN (1, 2, 3, 4).
                allChildren =  getAllChildren(tempGroupID, allGroups, allChildren);
                try {
                    where.in("GroupID", allChildren);
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
            }
            if (currentAuditee != null) {
                // and() is needed only when the group condition was already added; with just an
                // auditee, the eq starts the where clause.
                if (currentGroup != null)
                    where.and();
                try {
                    where.eq("AuditeeID", currentAuditee.auditeeId);
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
            }
            //only roles allowed to be action responsible
            QueryBuilder<SpecificRole, Long> specificRoleQueryBuilder = specificRoleHelper.queryBuilder();
            specificRoleQueryBuilder.selectColumns("SpecificRoleID");
            try {
                specificRoleQueryBuilder
                        .where()
                        .eq("AllowToBeActionResponsible", true);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }


            // A role from the bundle narrows the link rows to that one role, compared against the
            // SpecificRoleCode column; without one, any role allowed to be action responsible is
            // accepted.
            try {
                if (currentSpecificRole != null) {
                    where.and().eq("SpecificRoleCode", currentSpecificRole.specificRoleId);
                } else {
                    where.and().in("SpecificRoleCode", specificRoleQueryBuilder);
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            try {

                userUserGroupQueryBuilder
                        .where()
                        .in("UserGroupID", auditeeUserGroupQueryBuilder);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            QueryBuilder<User, Long> userQueryBuilder = userHelper.queryBuilder();

            try {
                // Unlike the first branch, no company filter applies here; only self-assessment
                // users are excluded.
                userQueryBuilder
                        .where()
                        .in("UserID", userUserGroupQueryBuilder)
                        .and()
                        .eq("IsSelfAssessment", false);
                allResponsibleUsers = userQueryBuilder.query();
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }

        // The flag is set on each returned user before the list reaches the caller.
        if (allResponsibleUsers != null && !allResponsibleUsers.isEmpty()) {
            //mark all the users as from database.
            for (User user : allResponsibleUsers) {
                user.fromDatabase = true;
            }
        }

        return allResponsibleUsers;
    }

    /**
     * Gets all children of all groups given as parameter recursively and returns the list of all groups's children
     *
     * @param groups,  the list of groups to find children all
     * @param allGroups, all groups from the database
     *
     * @return the list of all children
     */
    @NonNull
    private static List<Long> getAllChildren(List<Long> groups, List<Group> allGroups, List<Long> result) {
        // Breadth-first walk of the group tree: each call appends the current level to result and
        // recurses on the direct children found by parentGroupId, until a level is null or empty.
        // The passed list is filled in place and returned. For example, levels [1], then [2, 3],
        // then [4] give [1, 2, 3, 4].
        if (groups == null || groups.size() == 0) return result;
        result.addAll(groups);
        List<Long> res = new ArrayList<>();
        for(Long group: groups){
            for(Group allGroup: allGroups) {
                if (group.equals(allGroup.parentGroupId)) {
                    res.add(allGroup.groupId);
                }
            }
        }
        return getAllChildren(res, allGroups, result);
    }

    /**
     * True when any of the three responsible tables, by user, by role and by job title, has a row
     * for the category; counts 0, 2 and 0 sum to 2, giving true.
     */
    private static boolean isDisplayResponsibleBasedOnActionCategoryID(long actionCategoryID) {
        ResponsibleActionCategoryHelper responsibleActionCategoryHelper =
                ResponsibleActionCategoryHelper.getInstance();
        ResponsibleActionCategoryByRoleHelper responsibleActionCategoryByRoleHelper =
                ResponsibleActionCategoryByRoleHelper.getInstance();
        ResponsibleActionCategoryByJobTitleHelper responsibleActionCategoryByJobTitleHelper =
                ResponsibleActionCategoryByJobTitleHelper.getInstance();

        long count = 0;
        count += responsibleActionCategoryHelper.getCountByActionCategoryID(actionCategoryID);
        count += responsibleActionCategoryByRoleHelper.getCountByActionCategoryID(actionCategoryID);
        count += responsibleActionCategoryByJobTitleHelper.getCountByActionCategoryID(actionCategoryID);

        return count > 0;
    }

    /**
     * Returns responsibilities based on the current company custom options
     *
     * @param arguments the data bundle holding the auditee, group and action category to filter the users
     *
     * @return the filtered users object wrappers. May be an empty list.
     */
    @NonNull
    public static List<ResponsibleWrapper> getResponsibilities(@Nullable DataBundle arguments) {
        // Wraps the raw-query candidates either as companies or as users, depending on whether the
        // company is in company-responsible mode. The id map only passes distinct user ids to the
        // company lookup; the user-mode branch wraps the list as returned.
        Company company = CmoApplication.getInstance().getCompany();
        List<User> users = ActionService.getAllWithAuditeeIDGroupIDAndCategory(arguments);
        Map<Long, User> uniqueUsers = new HashMap<>();
        if (users != null) {
            for (User user : users) uniqueUsers.put(user.userId, user);
        }
        //map filtered into the new list
        List<ResponsibleWrapper> result;
        if (company.isCompanyResponsible()) {
            CompanyHelper companyHelper = CompanyHelper.getInstance();
            List<Company> companies = companyHelper.selectByUsersID(new ArrayList<Long>(uniqueUsers.keySet()));
            result = ResponsibleWrapper.fromCompaniesList(companies);
        } else {
            result = ResponsibleWrapper.fromUsersList(users);
        }
        return result;
    }

    /**
     * Builds and runs a raw SQL query for users in a user group linked to the auditee, and
     * optionally the group, through a role allowed to be action responsible, then narrowed by the
     * category's responsible configuration. An empty list is returned without querying when the
     * bundle lacks an auditee or a category.
     */
    @Nullable
    private static List<User> getAllWithAuditeeIDGroupIDAndCategory(@Nullable DataBundle arguments) {
        Auditee currentAuditee = AuditeeHelper.getObjectFromBundle(arguments);
        Group currentGroup = GroupHelper.getObjectFromBundle(arguments);
        ActionCategoryWrapper actionCategory = ActionCategoryWrapper.getObjectFromBundle(arguments);

        if (currentAuditee == null || actionCategory == null) {
            return new ArrayList<>();
        }

        String AOGAuditeeID = currentAuditee.auditeeId;

        long responsibleCategoryID = actionCategory.getCategoryId();

        StringBuilder rawQueryBuilder = new StringBuilder();
        rawQueryBuilder.append("SELECT U.* FROM Users As U ");
        rawQueryBuilder.append("INNER JOIN UserUserGroup UR ON UR.UserID = U.UserID ");
        rawQueryBuilder.append("WHERE UR.UserGroupID IN ( ");
        rawQueryBuilder.append("SELECT AUG.UserGroupID FROM AuditeeUserGroup AS AUG ");
        rawQueryBuilder.append("WHERE ");

        // A group id of -2 adds no GroupID condition. Each optional condition ends with AND
        // because the role condition that follows completes the clause.
        if (currentGroup != null && currentGroup.groupId != -2) {
            rawQueryBuilder.append("AUG.GroupID = " + currentGroup.groupId + " AND ");
        }
        // For this one fixed auditee id no auditee condition is added, so link rows of every
        // auditee qualify.
        if (!AOGAuditeeID.equals("7743cf90-dd11-4be9-b915-41cc047bc062")) {
            // escape quotes so the id cannot break out of the SQL string literal
            rawQueryBuilder.append("AUG.AuditeeID = '" + AOGAuditeeID.replace("'", "''") + "' AND ");
        }

        // The role subquery closes with two parentheses: one for the role IN and one for the outer
        // UserGroupID IN opened above.
        rawQueryBuilder.append("AUG.SpecificRoleCode IN ( ");
        rawQueryBuilder.append("SELECT SR.SpecificRoleID FROM SpecificRole AS SR ");
        rawQueryBuilder.append("WHERE SR.AllowToBeActionResponsible = 1 )) ");

        // Category id -2 skips responsible filtering. Otherwise the category's responsible type
        // picks one table, and the filter is added only when that table has rows for the category,
        // so an unconfigured category does not narrow the list to nobody.
        if (actionCategory.getCategoryId() != -2) {
            switch (actionCategory.getResponsibleType()) {
                case ActionCategoryWrapper.ActionCategoryResponsibleTypeUsers: {
                    // ResponsibleUser
                    if (ResponsibleActionCategoryHelper.getInstance().getCountByActionCategoryID(responsibleCategoryID) > 0) {

                        // For category 7 with configured users this appends AND U.UserID IN (
                        // SELECT ResponsibleUserID FROM ResponsibleActionCategory WHERE
                        // ActionCategoryID = 7 ).
                        rawQueryBuilder.append("AND U.UserID IN ( ");
                        rawQueryBuilder.append("SELECT ResponsibleUserID FROM ResponsibleActionCategory ");
                        rawQueryBuilder.append("WHERE ActionCategoryID = " + actionCategory.getCategoryId() + " ) ");
                    }
                    break;
                }
                case ActionCategoryWrapper.ActionCategoryResponsibleTypeJobTitle: {
                    // ResponsibleUser JobTitle
                    if (ResponsibleActionCategoryByJobTitleHelper.getInstance().getCountByActionCategoryID(responsibleCategoryID) > 0) {
                        // Users qualify through any of their job titles listed for the category.
                        rawQueryBuilder.append("AND U.UserID IN ( ");
                        rawQueryBuilder.append("SELECT UserID FROM UserJobTitle ");
                        rawQueryBuilder.append("WHERE JobTitleID IN ( ");
                        rawQueryBuilder.append("SELECT JobTitleID FROM ResponsibleActionCategoryByJobTitle ");
                        rawQueryBuilder.append("WHERE ActionCategoryID = " + actionCategory.getCategoryId() + " )) ");
                    }
                    break;
                }
                case ActionCategoryWrapper.ActionCategoryResponsibleTypeRole: {
                    // Responsible User Role
                    if (ResponsibleActionCategoryByRoleHelper.getInstance().getCountByActionCategoryID(responsibleCategoryID) > 0) {
                        // Users qualify through any of their roles listed for the category.
                        rawQueryBuilder.append("AND U.UserID IN ( ");
                        rawQueryBuilder.append("SELECT UserID FROM UserRole ");
                        rawQueryBuilder.append("WHERE SpecificRoleID IN ( ");
                        rawQueryBuilder.append("SELECT SpecificRoleID FROM ResponsibleActionCategoryByRole ");
                        rawQueryBuilder.append("WHERE ActionCategoryID = " + actionCategory.getCategoryId() + " )) ");
                    }
                    break;
                }
            }
        }

        // The join yields one row per matching group membership, so a user in two qualifying
        // groups would appear twice; grouping by login name keeps one row each, sorted by first
        // then last name.
        rawQueryBuilder.append("GROUP BY U.LoginName ");
        rawQueryBuilder.append("ORDER BY U.FirstName , U.LastName");

        UserHelper usersDaoHelper = UserHelper.getInstance();

        RawRowMapper<User> userMapper = usersDaoHelper.getRawRowMapper();

        List<User> filteredUsers = null;

        try {
            // The helper's raw row mapper turns each row into a User; any failure is rethrown with
            // the full SQL text attached.
            GenericRawResults<User> results = usersDaoHelper
                    .queryRaw(rawQueryBuilder.toString(), userMapper);

            filteredUsers = results.getResults();
        } catch (Exception e) {
            throw new IllegalStateException("cannot get responsible users: \n"
                    + rawQueryBuilder.toString(), e);
        }

        return filteredUsers;
    }



    /**
     * Finds users who, for the given auditee, belong to a user group linked through a role that
     * the template lists as responsible and that may be action responsible. A null or empty
     * auditee id raises NullPointerException before any query.
     */
    @NonNull
    private static List<User> getResposiblesForQTemplateAndAuditee(long qTemplateId,
                                                                    @NonNull String auditeeId) {
        if (Strings.isNullOrEmpty(auditeeId)) {
            throw new NullPointerException("specify auditee");
        }
        //sub -query: select the UserGroupID from AuditeeUserGroup table where
        //AuditeeID= :auditeeId and SpecificRoleCode is a responsible role of the template
        QueryBuilder<QTemplateResponsibleRolesToAction, Long> QTemplateResponsibleRolesToActionQueryBuilder =
                QTemplateResponsibleRolesToActionHelper.getInstance().queryBuilder();
        QTemplateResponsibleRolesToActionQueryBuilder.selectColumns("SpecificRoleID");

        try {
            QTemplateResponsibleRolesToActionQueryBuilder.where().eq("QTemplateID", qTemplateId);
        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }

        // Keeps only template roles whose AllowToBeActionResponsible flag is set.
        QueryBuilder<SpecificRole, Long> specificRolesQueryBuilder = SpecificRoleHelper.getInstance().queryBuilder();
        specificRolesQueryBuilder.selectColumns("SpecificRoleID");

        try {
            specificRolesQueryBuilder
                    .where()
                    .eq("AllowToBeActionResponsible", true)
                    .and()
                    .in("SpecificRoleID", QTemplateResponsibleRolesToActionQueryBuilder);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }

        QueryBuilder<AuditeeUserGroup, Long> AuditeeUserGroupQueryBuilder =
                AuditeeUserGroupHelper.getInstance().queryBuilder();
        AuditeeUserGroupQueryBuilder.selectColumns("UserGroupID");

        try {
            AuditeeUserGroupQueryBuilder
                    .where()
                    .eq("AuditeeID", auditeeId)
                    .and()
                    .in("SpecificRoleCode", specificRolesQueryBuilder);
        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }

        //SELECT U.USERID FROM USERUSERGROUP AS U WHERE U.USERGROUPID IN USERGROUPIDQUERY
        QueryBuilder<UserUserGroup, Integer> userUserGroupQueryBuilder =
                UserUserGroupHelper.getInstance().queryBuilder();

        userUserGroupQueryBuilder.selectColumns("UserID");
        try {
            userUserGroupQueryBuilder
                    .where()
                    .in("UserGroupID", AuditeeUserGroupQueryBuilder);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }

        // The nested subqueries become one SQL statement when query() runs; no intermediate lists
        // are loaded.
        QueryBuilder<User, Long> userQueryBuilder = UserHelper.getInstance().queryBuilder();

        try {
            return userQueryBuilder
                    .where()
                    .in("UserID", userUserGroupQueryBuilder)
                    .query();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }


    /* Audit area */
    public static void showActions(@NonNull AuditQuestion question,
                                   @NonNull AuditBundle auditBundle,
                                   @NonNull Context context) {

        // Opens actions for an audit question. New actions may be created only while the audit is
        // not completed; with no actions and creation allowed, the editor opens straight away in
        // new mode, otherwise a picker lists the question's non-deleted actions.
        boolean canCreateNewAction = !auditBundle.getAudit().isCompleted();

        List<Action> actions = ActionHelper.getInstance()
                .selectActionHavingIsDeletedFalse(question);

        EditActionActivity.Builder editActionBuilder = new EditActionActivity.Builder();

        editActionBuilder.setAuditQuestion(question)
                .setFromAudit(true)
                .setAuditId(auditBundle.getAudit().auditId)
                .setGroupId(auditBundle.getAudit().groupId)
                .setAuditeeId(auditBundle.getAudit().auditeeId)
                .setAuditQuestion(question)
                .setAuditClassCategories(auditBundle.getAuditClassCategories());

        // The template for the audit's qTemplateId must exist, since its uniqueTemplateId is read
        // immediately.
        QTemplate qTemplate = QTemplateHelper.getInstance().queryForId(auditBundle.getAudit().qTemplateId);
        editActionBuilder.setAuditUniqueQTemplateId(qTemplate.uniqueTemplateId);

        // A completed audit without actions still opens the dialog, with an empty list and no New
        // button.
        if (actions.isEmpty() && canCreateNewAction) {
            onNewActionClicked(context,editActionBuilder);
            return;
        }

        showActionsDialog(editActionBuilder, context, canCreateNewAction, actions);
    }

    /* Findings pages area */
    public static void showActions(boolean isFromAudit,
                                   @NonNull Finding finding,
                                   @NonNull Context context) {

        // Opens actions for a finding, prefilling the editor with the finding's auditee, group,
        // question and risk codes. Creation is always allowed here; with no related actions the
        // editor opens directly in new mode.
        EditActionActivity.Builder editActionBuilder = new EditActionActivity.Builder();

        // The flag is only set, never cleared, so false keeps whatever the builder starts with.
        if (isFromAudit) {
            editActionBuilder.setFromAudit(true);
        }

        editActionBuilder.setAuditeeId(finding.auditeeId)
                .setGroupId(finding.groupId)
                .setFindingId(finding.findingId)
                .setQuestionId(finding.questionId)
                .setAuditQuestionId(finding.auditQuestionId)
                .setFindingRRConsequenceCode(finding.getRRConsequenceCode())
                .setFindingRRLikelihoodCode(finding.getRRLikelihoodCode());

        List<Action> actions = ActionHelper.getInstance().getByRelatedFinding(finding);
        if (actions.isEmpty()){
            onNewActionClicked(context,editActionBuilder);
            return;
        }
        showActionsDialog(editActionBuilder,context,true,actions);
    }

    /**
     * Shows the actions in an AlertDialog. Choosing a row sets that action's id on the shared
     * builder and starts the editor; the optional New button reuses the same builder with the new
     * flag, and Cancel just closes the dialog.
     */
    private static void showActionsDialog(EditActionActivity.Builder editActionBuilder,
                                          Context context,
                                          boolean canCreate,
                                          List<Action> actions) {
        CustomNameFormatter customNameFormatter = new CustomNameFormatter(context.getResources());
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setTitle(customNameFormatter.format(R.string.performAuditScreenPickAction, CustomNames.ACTION))
                .setAdapter(new ActionsListAdapter(context, actions), (dialog1, which) -> {
                    // which is the position in actions, matching the adapter built from the same
                    // list.
                    editActionBuilder.setActionId(actions.get(which).actionId);
                    context.startActivity(editActionBuilder.buildIntent(context));
                })
                .setNegativeButton(android.R.string.cancel, null);
        if (canCreate){
            dialog.setPositiveButton(R.string.commonNew, (dialog1, which) ->
                    onNewActionClicked(context,editActionBuilder));
        }
        dialog.show();
    }

    /**
     * Marks the builder as new and starts the editor from the given context.
     */
    private static void onNewActionClicked(Context context,
                                           EditActionActivity.Builder editActionBuilder) {

        Intent newIntent = editActionBuilder.setNew(true)
                .buildIntent(context);

        context.startActivity(newIntent);
    }

    /**
     * Returns the action categories the logged-in user may pick. Candidate ids come from the role
     * restriction helper's allowed list; each loaded category must then pass the check for its own
     * restriction type. A null or empty allowed list returns an empty list without further
     * queries.
     */
    @NonNull
    public static List<ActionCategory> getAvailableActionCategories() {
        ActionCategoryRoleRestrictionHelper restrictionHelper =
                ActionCategoryRoleRestrictionHelper.getInstance();

        List<ActionCategoryRoleRestriction> allowedCategories =
                restrictionHelper.getAllowedActionCategories();

        if (allowedCategories == null || allowedCategories.isEmpty()) {
            return new ArrayList<>();
        }

        List<Long> categoryIds = new ArrayList<>();

        for (ActionCategoryRoleRestriction restriction : allowedCategories) {
            categoryIds.add(restriction.actionCategoryID);
        }

        ActionCategoryHelper categoryHelper = ActionCategoryHelper.getInstance();
        List<ActionCategory> possibleCategories = categoryHelper.getByIdList(categoryIds);
        List<ActionCategory> result = new ArrayList<>();

        // Each check returns false unless the category's restrict type is its own kind, so a
        // category can pass only the check for its type, and one of any other type is left out.
        for (ActionCategory category : possibleCategories) {
            if (isActionCategoryAllowedByRole(category)
                    || isActionCategoryAllowedByUser(category)
                    || isActionCategoryAllowedByJobTitle(category)) {
                result.add(category);
            }
        }

        return result;
    }

    /**
     * Role restriction: a category of this type with no restriction rows is open to everyone;
     * otherwise the logged-in user needs one of the listed roles.
     */
    private static boolean isActionCategoryAllowedByRole(ActionCategory category) {
        if (category.restrictActionCategoryType
                != ActionCategory.RestrictTypes.ByRole.getId()) {

            return false;
        }

        RestrictActionCategoryByRoleHelper helper = RestrictActionCategoryByRoleHelper
                .getInstance();

        List<RestrictActionCategoryByRole> restrictions = helper
                .getByActionCategory(category.actionCategoryId);

        if (restrictions.isEmpty()) {
            return true;
        }

        // The map is keyed by role id, so one lookup per restriction suffices.
        Map<Long, SpecificRole> userRoles = CmoApplication.getInstance().getLoggedInUser().getUsersSpecificRoles();

        for (RestrictActionCategoryByRole restriction : restrictions) {
            if (userRoles.containsKey(restriction.SpecificRoleId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * User restriction: no rows means open to all; otherwise the logged-in user's id must be
     * listed.
     */
    private static boolean isActionCategoryAllowedByUser(ActionCategory category) {
        if(category.restrictActionCategoryType
                != ActionCategory.RestrictTypes.ByUser.getId()){

            return false;
        }

        RestrictActionCategoryByUserHelper helper = RestrictActionCategoryByUserHelper.getInstance();
        List<RestrictActionCategoryByUser> restrictions = helper.getByActionCategory(category.actionCategoryId);

        if(restrictions.isEmpty()){
            return true;
        }

        long currentUserId = CmoApplication.getInstance().getLoggedInUser().userId;
        for(RestrictActionCategoryByUser restriction: restrictions){
            if(restriction.userID == currentUserId){
                return true;
            }
        }

        return false;
    }

    /**
     * Job title restriction: no rows means open to all; otherwise the category is allowed when any
     * listed job title is among the user's job title ids. A user with no job titles is refused as
     * soon as rows exist.
     */
    private static boolean isActionCategoryAllowedByJobTitle(ActionCategory category) {
        if(category.restrictActionCategoryType
                != ActionCategory.RestrictTypes.ByJobTitle.getId()){

            return false;
        }

        RestrictActionCategoryByJobTitleHelper jobTitleHelper = RestrictActionCategoryByJobTitleHelper.getInstance();
        List<RestrictActionCategoryByJobTitle> restrictions = jobTitleHelper.getByActionCategory(category.actionCategoryId);

        if(restrictions.isEmpty()){
            return true;
        }

        long currentUserId = CmoApplication.getInstance().getLoggedInUser().userId;
        UserJobTitleHelper currentUserJobTitleHelper = UserJobTitleHelper.getInstance();
        List<UserJobTitle> currentUserJobTitles = currentUserJobTitleHelper.getByUser(currentUserId);

        if(currentUserJobTitles.isEmpty()){
            return false;
        }

        List<String> currentUserJobTitleIds = new ArrayList<>();
        for(UserJobTitle jobTitle: currentUserJobTitles){
            currentUserJobTitleIds.add(jobTitle.jobTitleId);
        }

        for(RestrictActionCategoryByJobTitle restriction: restrictions){
            if(currentUserJobTitleIds.contains(restriction.jobTitleID)){
                return true;
            }
        }


        return false;
    }

    /**
     * Returns the audit category ids for the action. A null array gives an empty list and a
     * non-empty array is copied in order. Only an empty array falls through: without an
     * auditQuestionId the list is empty, otherwise each class-category row of that question's
     * audit adds its template category id.
     */
    public static List<Long> getRelatedAuditCategories(Action action) {
        List<Long> relatedAuditCategories = new ArrayList<>();

        if (action.auditCategories == null) {
            return relatedAuditCategories;
        } else if (action.auditCategories != null && action.auditCategories.length > 0) {
            for (long categoryId : action.auditCategories) {
                relatedAuditCategories.add(categoryId);
            }

            return relatedAuditCategories;
        }
        // Reached only when the array exists but is empty.
        if (Strings.isNullOrEmpty(action.auditQuestionId)) {
            return relatedAuditCategories;
        }


        // The audit question must exist; its auditId selects the class-category rows.
        AuditQuestion auditQuestion = AuditQuestionHelper.getInstance()
                .queryForId(action.auditQuestionId);
        List<AuditClassCategory> auditClassCategories = AuditClassCategoryHelper.getInstance()
                .getByAudit(auditQuestion.auditId);
        for (AuditClassCategory category : auditClassCategories) {
            relatedAuditCategories.add(category.qTemplateCategoryId);
        }

        return relatedAuditCategories;
    }

    /**
     * Same resolution as getRelatedAuditCategories, returning template class ids instead of
     * category ids.
     */
    public static List<Long> getRelatedAuditClasses(Action action) {
        List<Long> relatedAuditClasses = new ArrayList<>();

        if (action.auditClasses == null) {
            return relatedAuditClasses;
        } else if (action.auditClasses != null && action.auditClasses.length > 0) {
            for (long classId : action.auditClasses) {
                relatedAuditClasses.add(classId);
            }

            return relatedAuditClasses;
        }

        if (Strings.isNullOrEmpty(action.auditQuestionId)) {
            return relatedAuditClasses;
        }

        AuditQuestion auditQuestion = AuditQuestionHelper.getInstance()
                .queryForId(action.auditQuestionId);
        List<AuditClassCategory> auditClasses = AuditClassCategoryHelper.getInstance()
                .getByAudit(auditQuestion.auditId);
        for (AuditClassCategory category : auditClasses) {
            relatedAuditClasses.add(category.qTemplateClassId);
        }

        return relatedAuditClasses;
    }

    /**
     * Runs the workflow check only when needed: if a stored copy exists and its category and
     * priority equal the given action's, nothing happens. A missing stored row or a changed value
     * triggers ActionManagementProcessService. The comparison reads the database, so this must be
     * called before the changed action is saved.
     */
    public static void checkActionWorkflowChangesOnActionUpdate(Action action) {
        Action storedAction = ActionHelper.getInstance().queryForId(action.actionId);
        //the workflow only needs checking when the category or the priority changed
        if (storedAction != null
                && Commons.objectEquals(storedAction.actionCategoryId, action.actionCategoryId)
                && Commons.objectEquals(storedAction.actionPriorityId, action.actionPriorityId)) {
            return;
        }
        ActionManagementProcessService.checkActionWorkflowChanges(action);
    }

    /**
     * Keeps an action's attachmentsCount in step with attachment and hyperlink events; subclasses
     * react through onAttachmentsCountChanged.
     */
    public static abstract class ActionManager {
        /**
         * The tracked action; its attachmentsCount is changed in place.
         */
        private final Action action;

        protected ActionManager(Action action) {
            this.action = action;
        }

        /**
         * Wraps audit or action attachments and hyperlinks in an AttachmentWrapper and ignores
         * other event classes. Only items whose action id equals the tracked action's change the
         * count: an insert adds one, a delete removes one, and any other change event notifies
         * with the count unchanged. For example, a count of 3 plus an ObjectInsertedEvent for a
         * matching hyperlink notifies 4.
         */
        public void onObjectChanged(ObjectChangedEvent event) {
            Object object = event.getValue();

            AttachmentWrapper attachment = null;
            Class<?> objectClass = event.getCls();
            if (objectClass == AuditAttachment.class) {
                attachment = new AttachmentWrapper((AuditAttachment) object);
            } else if (objectClass == AuditHyperlink.class) {
                attachment = new AttachmentWrapper((AuditHyperlink) object);
            } else if (objectClass == ActionAttachment.class) {
                attachment = new AttachmentWrapper((ActionAttachment) object);
            } else if (objectClass == ActionHyperlink.class) {
                attachment = new AttachmentWrapper((ActionHyperlink) object);
            }

            if (attachment != null) {
                // equals is called on the tracked action's id, so that id must not be null.
                if (action.actionId.equals(attachment.getActionId())) {
                    if (event instanceof ObjectInsertedEvent) {
                        action.attachmentsCount++;
                    } else if (event instanceof ObjectDeletedEvent) {
                        action.attachmentsCount--;
                    }
                    onAttachmentsCountChanged(action.attachmentsCount);
                }
            }
        }

        /**
         * Called after each matching event with the current count.
         */
        public abstract void onAttachmentsCountChanged(int attachmentsCount);
    }

    /**
     * Reconciles local actions with a server list of ids and modified times. An action missing
     * locally or whose time differs has its local structure deleted and is queued for download;
     * local actions absent from the list are deleted. For example, local A at t1 and B at t2
     * against server A at t1 and C at t3 deletes B, leaves A, and returns one request for C.
     */
    public static BaseItemRequest[] filterToUpdateAndCleanStructures(BaseShortModel[] items) {
        Map<String, Date> updated = new HashMap<>();
        Map<String, Date> currentActionDateTimes = ActionHelper.getInstance().getAllActionsModifiedDateTime();
        // The ids left in this set after the loop are those the server did not mention.
        Set<String> notMentionedActionIDs = currentActionDateTimes.keySet();
        //compare actual data with the result. If differs - remove all children
        for (BaseShortModel shortModel : items) {
            ActionShortModel item = (ActionShortModel)shortModel;
            Date currentActionDateTime = currentActionDateTimes.get(item.actionId);
            if (currentActionDateTime == null) {
                ActionService.deleteActionStructure(item.actionId);
                updated.put(item.actionId, item.modifiedDateTime);
            } else if (currentActionDateTime.before(item.modifiedDateTime) || currentActionDateTime.after(item.modifiedDateTime)) {
                ActionService.deleteActionStructure(item.actionId);
                updated.put(item.actionId, item.modifiedDateTime);
            }
            // Removed whether or not the item changed, so only unmentioned ids remain.
            notMentionedActionIDs.remove(item.actionId);
        }
        //delete all actions that not mentioned in response
        for (String actionID : notMentionedActionIDs) {
            ActionService.deleteActionStructure(actionID);
        }

        //fill array with actionIds to request
        int index = 0;
        // The array is sized from the map, so each queued id gets exactly one request, in the
        // map's iteration order.
        BaseItemRequest[] resultItems = new BaseItemRequest[updated.size()];
        for (String actionId : updated.keySet()) {
            resultItems[index] = new ActionItemRequest(actionId);
            index++;
        }

        return resultItems;
    }

    /**
     * Hard-deletes an action and its attachments, comments, custom fields and hyperlinks by id
     * inside one ORMLite batch call, child rows before the action row. A SQLException is rethrown
     * unchecked.
     */
    private static void deleteActionStructure(String actionId) {
        try {
            ActionHelper.getInstance().callBatchTasks((Callable<Void>) () -> {
                ActionAttachmentHelper.getInstance().deleteByAction(actionId);
                ActionHistoryCommentsHelper.getInstance().deleteByAction(actionId);
                ActionCustomFieldHelper.getInstance().deleteByAction(actionId);
                ActionHyperlinkHelper.getInstance().deleteByAction(actionId);
                ActionHelper.getInstance().deleteById(actionId);

                return null;
            });
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete qTemplate", e);
        }
    }

    /**
     * Creates or removes the default action tied to an answer. When apply is true, an action
     * mapped from the question, default action and audit is created; when false, actions matched
     * by the default action's text go through deleteAction. An answer without a default action
     * does nothing.
     */
    public static void setAnswerDefaultAction(boolean apply, AuditQuestion question, long newAnswerId, Audit audit) {
        ActionHelper actionHelper = ActionHelper.getInstance();
        AnswerDefaultActionHelper answerDefaultActionHelper = AnswerDefaultActionHelper.getInstance();
        AnswerDefaultAction answerDefaultAction = answerDefaultActionHelper.getDefaultActionByAnswerId(newAnswerId);
        if (answerDefaultAction != null) {
            DefaultActionHelper defaultActionHelper = DefaultActionHelper.getInstance();
            DefaultAction defaultAction = defaultActionHelper.getDefaultActionById(answerDefaultAction);
            if (apply) {
                setDefaultAction(actionHelper, question, defaultAction, audit);
            } else {
                removeDefaultActions(actionHelper, defaultAction);
            }
        }
    }

    /**
     * Maps and inserts one action; no check for an existing action from the same default is made
     * here.
     */
    private static void setDefaultAction(ActionHelper actionHelper, AuditQuestion question, DefaultAction defaultAction, Audit audit) {
        Action action = ActionMap.map(question, defaultAction, audit);
        actionHelper.create(action);
    }
    /**
     * Each action matching the default action's text is soft-deleted, or removed if still new.
     */
    private static void removeDefaultActions(ActionHelper actionHelper, DefaultAction defaultAction) {
        List<Action> actionList = actionHelper.getActionByActionText(defaultAction);
        for (Action action : actionList) {
            deleteAction(action);
        }
    }
    /**
     * Creates an action for each auto-raised default action of the question that has no
     * non-compliance id, and reports whether any was created. For a job-title or user-role
     * responsible type, the default user configured for the audit's auditee becomes the
     * responsible user when one is found; otherwise the mapped value stays. Three defaults, one
     * with a non-compliance id, create two actions and return true.
     */
    public static boolean addAutoRaisedActionsForQuestion(AuditQuestion question) {
        boolean result = false;
        List<DefaultAction> defaultActions = DefaultActionHelper.getInstance().getAllAutoRaisedForQuestionWithID(question.questionId);
        for (DefaultAction defaultAction : defaultActions) {
            if (defaultAction.nonComplianceId == null) {
                Long responsibleUserID = null;
                if (defaultAction.responsibleType == ActionLibraryResponsibleType.JOBTITLE) {
                    //get responsibleUserID for jobtitle
                    AuditeeJobTitleDefaultUserHelper auditeeJobTitleDefaultUserHelper = AuditeeJobTitleDefaultUserHelper.getInstance();
                    // The auditee comes from the audit reached through the question's section
                    // bundle, so the question must belong to a loaded audit.
                    responsibleUserID = auditeeJobTitleDefaultUserHelper.getResponsibleUserIDForJobTitleID(defaultAction.responsibleJobTitleId, question.getSection().getBundle().getAudit().auditeeId);
                } else if (defaultAction.responsibleType == ActionLibraryResponsibleType.USERROLE) {
                    AuditeeRoleDefaultUserHelper auditeeRoleDefaultUserHelper = AuditeeRoleDefaultUserHelper.getInstance();
                    responsibleUserID = auditeeRoleDefaultUserHelper.getResponsibleUserIDForSpecificRoleID(defaultAction.responsibleSpecificRoleId, question.getSection().getBundle().getAudit().auditeeId);
                }
                Action action = ActionMap.map(question, defaultAction, question.getSection().getBundle().getAudit());
                if (responsibleUserID != null) {
                    action.responsibleUserId = responsibleUserID;
                }
                // Fixed initial values mark the action as auto-raised, not confidential, at zero
                // progress, and link it to its default action.
                action.progress = 0;
                action.isConfidential = false;
                action.obligationComplianceStatus = 0;
                action.isAutoRaised = true;
                action.defaultActionId = defaultAction.defaultActionId;
                ActionHelper.getInstance().create(action);
                result = true;
            }
        }
        return result;
    }

    /**
     * Same creation rule as addAutoRaisedActionsForQuestion for the auto-raised defaults of an
     * answer, but the mapped responsible is kept without any default-user lookup.
     */
    public static boolean addDefaultAutoRaiseForAnswer(AuditAnswerWrapper item) {
        boolean result = false;
        List<DefaultAction> defaultActions = DefaultActionHelper.getInstance().getDefaultAutoRaisedForAnswerWithID(item.answerId);
        for (DefaultAction defaultAction : defaultActions) {
            if (defaultAction.nonComplianceId == null) {
                Action action = ActionMap.map(item.getQuestion(), defaultAction, item.getQuestion().getSection().getBundle().getAudit());
                action.progress = 0;
                action.isConfidential = false;
                action.obligationComplianceStatus = 0;
                action.isAutoRaised = true;
                action.defaultActionId = defaultAction.defaultActionId;
                ActionHelper.getInstance().create(action);
                result = true;
            }
        }
        return result;
    }

    /**
     * Deletes each auto-raised action of the question through deleteAction, so saved ones are only
     * flagged as deleted.
     */
    public static void removeAutoRaisedActionsForQuestion(AuditQuestion question) {
        List<Action> autoRaisedActions = ActionHelper.getInstance().getAutoRaisedActionsForQuestion(question.auditQuestionId, question.questionId);
        for (Action action : autoRaisedActions) {
            deleteAction(action);
        }
    }

    /**
     * Answer counterpart: auto-raised actions for the answer and audit question are deleted the
     * same way.
     */
    public static void removeDefaultAutoRaisedActionsForAnswer(AuditAnswerWrapper item) {
        List<Action> autoRaisedActions = ActionHelper.getInstance().getDefaultAutoRaisedActionsForAnswer(item.answerId, item.auditQuestionId);
        for (Action action : autoRaisedActions) {
            deleteAction(action);
        }
    }
}
