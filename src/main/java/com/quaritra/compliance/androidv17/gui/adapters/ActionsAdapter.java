/*
 * Shows actions in an expandable list with one group per action category, for the user, group
 * tree, group, auditee and status filter held in a DataBundle. update must run first: it loads the
 * actions map from ActionHelper and builds the sorted categories list that every group and child
 * lookup indexes. Each row is drawn by a ChildViewHolder, which colours the row and labels its
 * status from the due date and company settings. The holder also runs the attachment and overflow
 * actions: accepting or rejecting an extension request writes change entries and saves the action,
 * then asks for a sync. Deleting an action removes it from the same map and list the adapter
 * reads.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.ActionCategory;
import com.quaritra.compliance.androidv17.database.entities.ActionStatus;
import com.quaritra.compliance.androidv17.database.entities.ActionStatusFilter;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowTransition;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.entities.SpecificRole;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.helpers.ActionCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionStatusFilterHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionStatusHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionWorkflowTransitionHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.CompanyHelper;
import com.quaritra.compliance.androidv17.database.helpers.GroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.UserHelper;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.events.ActionStepChangedEvent;
import com.quaritra.compliance.androidv17.gui.activities.AttachmentsActivity;
import com.quaritra.compliance.androidv17.gui.dialogs.ActionRequestExtensionDialog;
import com.quaritra.compliance.androidv17.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.androidv17.gui.fragments.SyncFragment;
import com.quaritra.compliance.androidv17.services.ActionManagementProcessService;
import com.quaritra.compliance.androidv17.services.ActionService;
import com.quaritra.compliance.androidv17.services.ActionsListItemService;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import timber.log.Timber;

public class ActionsAdapter extends BaseExpandableListAdapter {
    private static final String TAG = ActionsAdapter.class.getSimpleName();
    private final LayoutInflater inflater;
    private final Fragment fragment;

    /**
     * update reads the user, bush tree, group, auditee and status filter from this bundle on every
     * call.
     */
    private final DataBundle dataBundle;

    /**
     * Actions keyed by category id, replaced by update. categories holds the same keys as
     * ActionCategory objects in display order, and the two must stay in step because a group's
     * children are found through its category id.
     */
    private Map<Long, List<Action>> actions;

    private List<ActionCategory> categories;
    /**
     * Filled once from the status table when the adapter is built.
     */
    private Map<Long, String> actionStatusesById = new HashMap<>();
    private boolean canSeeOptions; // it's permission to see "overflow button" in action

    private Context context;
    /**
     * Set by each update; true hides the org unit or the entity line on every row.
     */
    private boolean orgUnit = false, entity = false;
    /**
     * historyArray is reused for the change entries of each accept or reject and is cleared before
     * use. excludedActionIdList is passed unchanged to every getActions query.
     */
    private List<String> historyArray = new ArrayList<>(), excludedActionIdList;

    /**
     * History field ids written into the serialized change entries. ActionProgress and
     * AttachmentRequired are the two ids whose values createSerializedData leaves unquoted.
     */
    private int ActionRequestExtensionBy = 150, ActionDueDate = 47, ActionRequestExtensionDateTime = 149;
    /**
     * Passed as CustomData; string concatenation writes a null reference as the text null, so
     * entries carry "CustomData": "null".
     */
    private String nullString = null;
    private int ActionProgress = 165, AttachmentRequired = 145, ActionRequestExtensionState = 1156;


    /**
     * If the fragment has no activity, requireActivity throws, and the constructor only logs this
     * and leaves inflater null.
     */
    public ActionsAdapter(Fragment fragment, DataBundle dataBundle, boolean canSeeOptions, List<String> excludedActionIdList, Context context) {
        this.canSeeOptions = canSeeOptions;
        this.fragment = fragment;
        this.context = context;
        LayoutInflater inflater;
        try {
            inflater = LayoutInflater.from(fragment.requireActivity());
        } catch (Exception e) {
            inflater = null;
            Timber.e("cannot inflate Actions adapter layout.");
        }
        this.inflater = inflater;
        this.dataBundle = dataBundle;
        this.excludedActionIdList = excludedActionIdList;
        // Statuses are read once here, so status rows added later are not picked up by this
        // adapter.
        prepareStatuses();

    }

    private void prepareStatuses() {
        List<ActionStatus> statuses = ActionStatusHelper.getInstance().queryForAll();
        for (ActionStatus status : statuses) {
            actionStatusesById.put(status.actionStatusId, status.name);
        }
    }




    @Override
    public int getGroupCount() {
        // Before the first update, categories is null and the list shows no groups.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // requireNonNull throws when the group's id has no entry in actions. update builds
        // categories from the map's own keys, and deleteAction removes a category from both
        // structures together.
        return Objects.requireNonNull(actions.get(getGroupAtPosition(i).actionCategoryId)).size();
    }

    @Override
    public Object getGroup(int i) {
        return getGroupAtPosition(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return getChildAtPosition(i, i1);
    }

    @Override
    public long getGroupId(int i) {
        ActionCategory actionCategory = categories.get(i);
        return actionCategory == null ? -1 : getGroupAtPosition(i).actionCategoryId;
    }

    @Override
    public long getChildId(int i, int i1) {
        // The id is derived from position, not from the action, which fits hasStableIds returning
        // false. For example, group 1 and child 2 give 31 * (31 + 1) + 2 = 994.
        return com.google.common.base.Objects.hashCode(i, i1);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        ActionCategory category = getGroupAtPosition(i);
        TextView textView = ExpandableListViewCommons.createGroupView(fragment.requireActivity(), inflater, view, viewGroup);
        StringBuilder nameBuilder = new StringBuilder();
        if (category != null) {
            nameBuilder.append(category.categoryName).append(" ");
        }
        // The label is the category name followed by its row count, e.g. "Safety (3)"; a null
        // category shows only "(3)".
        nameBuilder.append("(").append(getChildrenCount(i)).append(")");
        textView.setText(nameBuilder.toString());
        return textView;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        // A new holder is made on every call, even for a recycled view. Its constructor retags the
        // view, so the view always points to its newest holder, and onActionStepChanged checks
        // this.
        ChildViewHolder holder = new ChildViewHolder(i, view, viewGroup);
        holder.initViews(getChildAtPosition(i, i1));
        return holder.root;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    /**
     * Replaces actions and categories, and must run before the list is shown. The user, group and
     * auditee read from the bundle are dereferenced, so all three must be present.
     */
    public void update(Calendar from, Calendar to, boolean orgUnit, boolean entity) {
        this.orgUnit = orgUnit;
        this.entity = entity;
        ActionHelper helper = ActionHelper.getInstance();
        User user = UserHelper.getObjectFromBundle(dataBundle);
        BushTree bushTree = GroupHelper.getBushTreeFromBundle(dataBundle);
        Group group = GroupHelper.getObjectFromBundle(dataBundle);
        Auditee auditee = AuditeeHelper.getObjectFromBundle(dataBundle);
        ActionStatusFilter filter = ActionStatusFilterHelper.getObjectFromBundle(dataBundle);
        actions = helper.getActions(user.userId, bushTree, group.groupId, auditee.auditeeId, from.getTime(), to.getTime(), this.excludedActionIdList, filter);
        Set<ActionCategory> categories = new HashSet<>();
        // Each key becomes one group. NULL_CATEGORY_ID has no row in the category table, so it
        // gets a category built in code.
        for (long categoryId : actions.keySet()) {
            if (categoryId == ActionHelper.NULL_CATEGORY_ID) {
                categories.add(createNullCategory());
            } else {
                categories.add(ActionCategoryHelper.getInstance().queryForId(categoryId));
            }
        }
        this.categories = new ArrayList<>(categories);
        // Groups are ordered by name, ignoring case, e.g. "audit" before "Safety". A null entry,
        // such as one from a failed queryForId, is placed first.
        Collections.sort(this.categories, (actionCategory, t1) -> {
            if (actionCategory == null) {
                return -1;
            }
            if (t1 == null) {
                return 1;
            }
            return actionCategory.categoryName.compareToIgnoreCase(t1.categoryName);
        });
    }

    /**
     * Gives actions stored without a category their own group header and name.
     */
    private ActionCategory createNullCategory() {
        ActionCategory category = new ActionCategory();
        category.actionCategoryId = ActionHelper.NULL_CATEGORY_ID;
        category.categoryName = "Action without category";
        return category;
    }

    private ActionCategory getGroupAtPosition(int i) {
        return categories.get(i);
    }

    private Action getChildAtPosition(int i, int i1) {
        return Objects.requireNonNull(actions.get(categories.get(i).actionCategoryId)).get(i1);
    }

    /**
     * Holds one row's views and the action it shows. It also handles that row's attachment button,
     * overflow menu and step-change events. It reads the adapter's flags and context, and its
     * delete path edits the adapter's actions and categories directly.
     */
    public class ChildViewHolder {
        public final View root;
        /**
         * The group this row was built for; deleteAction uses it to drop that group once it has no
         * actions left.
         */
        private final int groupPosition;

        @BindView(R.id.tvOrgUnit) public TextView tvOrgUnit;
        @BindView(R.id.tvEntity) public TextView tvEntity;
        @BindView(R.id.actionText) public TextView actionText;
        @BindView(R.id.dueDate) public TextView dueDate;
        @BindView(R.id.status) public TextView status;
        @BindView(R.id.attachments) public ImageView attachments;
        @BindView(R.id.attachmentCount) public TextView attachmentCount;
        @BindView(R.id.coloredColumn) public LinearLayout coloredColumn;
        @BindView(R.id.overflowButton) public ImageButton overflowButton;
         Action action;
        /**
         * Rebuilt on each initViews for the current action; it supplies the workflow transition
         * entries of the overflow menu.
         */
        private ActionsListItemService listItemService;

        ChildViewHolder(int groupPosition, View root, ViewGroup parent) {
            // A recycled view is reused as it is; only a null view inflates a new item_action row.
            this.root = root == null ? inflater.inflate(R.layout.item_action, parent, false) : root;
            // The tag is how a stale holder learns, in onActionStepChanged, that the view now
            // belongs to another holder.
            this.root.setTag(this);
            ButterKnife.bind(this, this.root);
            this.groupPosition = groupPosition;
        }

        public void initViews(Action action) {
            this.action = action;

            // initViews can run again for a reloaded action, so the service is recreated to match
            // the action it receives.
            listItemService = new ActionsListItemService(action, fragment.getContext(), fragment.getParentFragmentManager());
            if (!canSeeOptions){
                overflowButton.setVisibility(View.GONE);
            }

            if (!orgUnit) {
                tvOrgUnit.setVisibility(View.VISIBLE);
                String orgUnitName = GroupHelper.getInstance().getGroupNameFromGroupId(action.groupId);
                tvOrgUnit.setText(orgUnitName);
            } else {
                tvOrgUnit.setVisibility(View.GONE);
            }

            if (!entity) {
                tvEntity.setVisibility(View.VISIBLE);
                String auditeeName = AuditeeHelper.getInstance().getAuditeeNameFromAuditeeId(action.auditeeId);
                tvEntity.setText(auditeeName);
            } else {
                tvEntity.setVisibility(View.GONE);
            }

            refreshActionText();
            refreshDateAndStatus();
            // The attachment icon and count show only when the action offers the operation id in
            // attachmentEditorRoleId. INVISIBLE keeps their space, so rows stay aligned whichever
            // way this goes.
            Set<String> availableOperations = ActionManagementProcessService.getAvailableOperations(action);
            String attachmentEditorRoleId = "227d3038-67c5-433e-b63a-13a1b84b2c6d";
            if (!availableOperations.contains(attachmentEditorRoleId)) {
                attachments.setVisibility(View.INVISIBLE);
                attachmentCount.setVisibility(View.INVISIBLE);
            } else {
                refreshAttachmentCounter(action);
                attachments.setVisibility(View.VISIBLE);
                attachmentCount.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Registered in onOverflowButtonClick. It handles one event, reloads the action from the
         * database, redraws the row unless the list has handed the row to a newer holder since
         * (the menu may have been closed without a change), and then unregisters.
         */
        @Subscribe
        public void onActionStepChanged(ActionStepChangedEvent event) {
            if (root.getTag() == this) {
                action = ActionHelper.getInstance().queryForId(action.actionId);
                initViews(action);
            }
            // The holder unregisters even when it is stale, so it handles at most one event per
            // registration.
            CmoApplication.getInstance().getEventBus().unregister(this);
        }




        private void refreshAttachmentCounter(Action action) {
            String counter = "" + action.attachmentsCount;
            attachmentCount.setText(counter);
        }


        private void refreshDateAndStatus() {
            // The column colour also sets the text contrast. A plain block_text column gets black
            // status and date text; any highlighted column gets block_text text.
            int color = getActionColorOnDueDate(action);
            coloredColumn.setBackgroundResource(color);
            dueDate.setText(DateTimeFormatter.getDateMediumFormatInUserTZ().format(action.dueDate));
            String statusName = getActionStatusName(action);

            if (color == R.color.block_text) {
                status.setTextColor(ContextCompat.getColor(context, R.color.black));
                dueDate.setTextColor(ContextCompat.getColor(context, R.color.black));
            } else {
                status.setTextColor(ContextCompat.getColor(context, R.color.block_text));
                dueDate.setTextColor(ContextCompat.getColor(context, R.color.block_text));
            }
            // The status is blank when the action has no status code, even if a name was worked
            // out.
            status.setText(action.actionStatusCode == null ? "" : statusName);
        }


        /**
         * Starts from the name of the overdue-status row for the status code. If that status can
         * be overdue, or no row exists, the first matching rule replaces it: a pending request
         * whose date is still in the future gives "Request Extension"; a past due date gives
         * "OverDue"; and, when the company shows scheduled actions, a due date later than now plus
         * pending days gives "Scheduled". Example: pending 5 with the due date 10 days ahead gives
         * "Scheduled". A request transition that is found by its id overrides all of these with
         * the transition's name.
         */
        private String getActionStatusName(Action action) {
            long actionDueDate = action.dueDate.getTime();
            ActionStatus overdueStatus = ActionStatusHelper.getInstance().getOverdueStatus(action.actionStatusCode);
            String statusName = overdueStatus == null ? "" : overdueStatus.name;
            if (overdueStatus == null || overdueStatus.canBeOverdue) {
                if (action.requestExtensionDateTime != null && action.requestExtensionByUserId != null && (action.requestExtensionDateTime.getTime() > System.currentTimeMillis())) {
                    statusName = "Request Extension";
                } else if (actionDueDate < (System.currentTimeMillis())) {
                    statusName = "OverDue";
                } else if (CompanyHelper.getInstance().getCurrentCompany().showScheduledActions &&
                        action.pending != null && (action.dueDate.getTime() > getDate(action.pending).getTime())) {
                    statusName = "Scheduled";
                }
            }
            if (action.requestTransitionId != null && !action.requestTransitionId.isEmpty()) {
                ActionWorkflowTransition transition = ActionWorkflowTransitionHelper.getInstance().getById(action.requestTransitionId);
                if (transition != null) {
                    statusName = transition.name;
                }
            }
            return statusName;
        }

        /**
         * Follows the same rules as getActionStatusName except the extension case. Past due gives
         * audit_overdue; a due date beyond the pending days gives audit_scheduled; a due date
         * inside the company's amber period gives audit_pending; otherwise block_text. Example:
         * amber period 7 and a due date 3 days ahead, not scheduled, gives audit_pending. A status
         * that cannot be overdue is audit_completed once completed and block_text before that.
         */
        private int getActionColorOnDueDate(Action action) {
            long actionDueDate = action.dueDate.getTime();
            ActionStatus overdueStatus = ActionStatusHelper.getInstance().getOverdueStatus(action.actionStatusCode);
            int color;
            if (overdueStatus == null || overdueStatus.canBeOverdue) {
                if (actionDueDate < (System.currentTimeMillis())) {
                    color = R.color.audit_overdue;
                } else if (CompanyHelper.getInstance().getCurrentCompany().showScheduledActions &&
                        action.pending != null && (action.dueDate.getTime() > getDate(action.pending).getTime())) {
                    color = R.color.audit_scheduled;
                } else if (CompanyHelper.getInstance().getCurrentCompany().actionsAmberPeriod != 0 &&
                        (action.dueDate.getTime() < getDate(CompanyHelper.getInstance().getCurrentCompany().actionsAmberPeriod).getTime())) {
                    color = R.color.audit_pending;
                } else {
                    color = R.color.block_text;
                }
            } else {
                color = action.completedDateTime != null ? R.color.audit_completed : R.color.block_text;
            }
            return color;
        }

        /**
         * Returns now plus the given number of calendar days, keeping the time of day, so
         * comparisons are against the exact current moment shifted. A negative value moves the
         * date back.
         */
        private Date getDate(int days) {
            Date currentDate = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(currentDate);
            cal.add(Calendar.DATE, days);
            Date date = cal.getTime();

            return date;
        }

        private void refreshActionText() {
            actionText.setText(action.actionText);
        }

        @OnClick(R.id.attachments)
        void onAttachmentButtonClick() {
            // Viewing is blocked only for saved actions; a new action opens its attachments even
            // without AllowViewAction.
            boolean actionViewer = CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowViewAction");
            if (!action.isNew && !actionViewer) {
                Toast.makeText(context, context.getString(R.string.cannotViewAction, CustomNames.ACTION), Toast.LENGTH_LONG).show();
            } else {
                boolean actionEditor = CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowEditAction");
                Set<String> availableOperations = ActionManagementProcessService.getAvailableOperations(action);
                String attachmentEditorRoleId = "227d3038-67c5-433e-b63a-13a1b84b2c6d";
                Intent intent = new AttachmentsActivity.Builder()
                        .setEntityID(action.actionId)
                        .setEntityType(AttachmentsActivity.AttachEntityType.ACTION)
                        .setReadOnly(!availableOperations.contains(attachmentEditorRoleId))
                        .setAllowEdit(actionEditor)
                        .buildIntent(context);
                context.startActivity(intent);
            }
        }


        private void addTransitionActions(Menu menu) {
            // Transitions are refreshed first, so the menu reflects the action's current state
            // rather than the state when the row was bound.
            listItemService.refreshAvailableTransitions();
            listItemService.addPerformTransitionsActions(menu);
            listItemService.addRequestTransitionsActions(menu);
            listItemService.addAcceptRejectTransitionsActions(menu);
        }

        @OnClick(R.id.overflowButton)
        void onOverflowButtonClick() {
            // Returns before registering with the event bus, so a refused click leaves no listener
            // waiting.
            if (!canSeeOptions) return;

            // Registered before the menu opens, so an ActionStepChangedEvent posted while the menu
            // is in use reloads and redraws this row. onActionStepChanged unregisters after one
            // event.
            CmoApplication.getInstance().getEventBus().register(this);
            PopupMenu popupMenu = new PopupMenu(fragment.getContext(), overflowButton);
            popupMenu.inflate(R.menu.action_menu);
            Set<String> availableOperations = ActionManagementProcessService.getAvailableOperations(action);
            String rejectAcceptRoleId = "acd1cad6-eba2-4762-bbc2-e77ec0ef565c";
            String actionExtenderId = "569f4973-d488-4d6c-90cc-b534cd3acf1e";
            boolean hasAcceptRejectRole = false;
            // One specific role that allows accept/reject is enough.
            for (SpecificRole role : CmoApplication.getInstance().getLoggedInUser().getUsersSpecificRoles().values()) {
                if (role.allowAcceptRejectRequestTransition) {
                    hasAcceptRejectRole = true;
                    break;
                }
            }
            // Accept and reject are offered either for a request transition with an extension
            // date, when the user has such a role, or for a plain extension request made by a
            // known user. Both cases also need the operation in rejectAcceptRoleId. Item ids 1 to
            // 3 are matched in the click listener below.
            if (action.requestTransitionData != null && action.requestTransitionId != null && action.requestExtensionDateTime != null
                    && hasAcceptRejectRole && availableOperations.contains(rejectAcceptRoleId)) {
                popupMenu.getMenu().add(Menu.FIRST, 2, 2, R.string.acceptRequest);
                popupMenu.getMenu().add(Menu.FIRST, 3, 3, R.string.rejectRequest);
            } else if (action.requestExtensionDateTime != null && action.requestExtensionByUserId != null && availableOperations.contains(rejectAcceptRoleId)) {
                popupMenu.getMenu().add(Menu.FIRST, 2, 2, R.string.acceptRequest);
                popupMenu.getMenu().add(Menu.FIRST, 3, 3, R.string.rejectRequest);
            }
            // Request extension is offered only when no extension date is pending.
            if (action.requestExtensionDateTime == null && availableOperations.contains(actionExtenderId)) {
                popupMenu.getMenu().add(Menu.FIRST, 1, 1, R.string.requestExtension);
            }

            addTransitionActions(popupMenu.getMenu());

            popupMenu.setOnMenuItemClickListener(item -> {

                // Ids 1 to 3 are the items added above, and deleteAction comes from the inflated
                // menu. Any other id returns false, meaning this listener does not consume it.
                switch (item.getItemId()) {
                    case 1:
                        requestExtension(action);
                        return true;
                    case R.id.deleteAction:
                        deleteAction(action);
                        return true;
                    case 2:
                        new AlertDialog.Builder(fragment.requireActivity())
                                .setMessage(context.getString(R.string.actionRequestExtensionDialogRequestedDateTitle) + " : " + action.requestExtensionDateTime)
                                .setPositiveButton(R.string.acceptRequest, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        acceptExtension(action);
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                        return true;
                    case 3:
                        new AlertDialog.Builder(fragment.requireActivity())
                                .setMessage(context.getString(R.string.actionRequestExtensionDialogRequestedDateTitle) + " : " + action.requestExtensionDateTime)
                                .setPositiveButton(R.string.rejectRequest, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        rejectExtension(action);
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                        return true;
                    default:
                        return false;
                }
            });

            popupMenu.show();
        }

        private void requestExtension(Action action) {
            new ActionRequestExtensionDialog();
            ActionRequestExtensionDialog.show(fragment.getFragmentManager(), action);
        }

        /**
         * Moves the requested date into dueDate and clears the request. It records the current
         * user as the one who decided, sets the accepted flag, and resets the three residual-risk
         * codes to -1. It then stores four change entries as action.changes, saves the action and
         * asks for a sync. Each entry is built just before its field is overwritten, because it
         * needs the old value.
         */
        final void acceptExtension(Action action) {
            String ActionDueDateChange = createSerializedData(ActionDueDate,
                    action.dueDate.toString(), action.requestExtensionDateTime.toString(), nullString);
            action.dueDate = action.requestExtensionDateTime;

            String ActionRequestExtensionDateTimeChange = createSerializedData(ActionRequestExtensionDateTime,
                    action.requestExtensionDateTime.toString(), nullString, nullString);
            action.requestExtensionDateTime = null;

            String previousRequestExtensionBy = action.requestExtensionByUserId + "";
            action.requestExtensionByUserId = CmoApplication.getInstance().getLoggedInUser().userId;
            action.modifiedDateTime = new Date();
            action.isAcceptedRequestExtension = true;
            action.isRejectedRequestExtension = false;
            action.rRConsequenceCode = -1;
            action.rRLikelihoodCode = -1;
            action.residualRiskCode = -1;

            String ActionRequestExtensionStateChange = createSerializedData(ActionRequestExtensionState,
                    "Requested", "Accepted", nullString);
            String ActionRequestExtensionByChange = createSerializedData(ActionRequestExtensionBy,
                    previousRequestExtensionBy, (CmoApplication.getInstance().getLoggedInUser().userId + ""), nullString);

            historyArray.clear();
            historyArray.add(ActionRequestExtensionStateChange);
            historyArray.add(ActionRequestExtensionDateTimeChange);
            historyArray.add(ActionRequestExtensionByChange);
            historyArray.add(ActionDueDateChange);
            // List.toString wraps the entries in brackets with ", " between them, giving an array
            // of the objects, e.g. [{ "HistoryFieldID": 1156, ...}, { "HistoryFieldID": 149, ...},
            // ...].
            action.changes = historyArray.toString();

            ActionHelper.getInstance().update(action);
            sync();
        }

        /**
         * Works like acceptExtension, except that the due date is left as it is, the rejected flag
         * is set, and only three entries are written: state, request date and deciding user.
         */
        final void rejectExtension(Action action) {
            String ActionRequestExtensionDateTimeChange = createSerializedData(ActionRequestExtensionDateTime,
                    action.requestExtensionDateTime.toString(), nullString, nullString);
            action.requestExtensionDateTime = null;

            String previousRequestExtensionBy = action.requestExtensionByUserId + "";
            action.requestExtensionByUserId = CmoApplication.getInstance().getLoggedInUser().userId;
            action.modifiedDateTime = new Date();
            action.isAcceptedRequestExtension = false;
            action.isRejectedRequestExtension = true;
            action.rRConsequenceCode = -1;
            action.rRLikelihoodCode = -1;
            action.residualRiskCode = -1;

            String ActionRequestExtensionStateChange = createSerializedData(ActionRequestExtensionState,
                    "Requested", "Rejected", nullString);
            String ActionRequestExtensionByChange = createSerializedData(ActionRequestExtensionBy,
                    previousRequestExtensionBy, (CmoApplication.getInstance().getLoggedInUser().userId + ""), nullString);

            historyArray.clear();
            historyArray.add(ActionRequestExtensionStateChange);
            historyArray.add(ActionRequestExtensionDateTimeChange);
            historyArray.add(ActionRequestExtensionByChange);
            action.changes = historyArray.toString();

            ActionHelper.getInstance().update(action);
            sync();
        }

        /**
         * Builds one JSON-like object by string concatenation, inserting the values as they are.
         * Values for ActionProgress or AttachmentRequired go in unquoted; all others are quoted.
         * Example: (1156, "Requested", "Accepted", null) gives { "HistoryFieldID": 1156,
         * "NewValue": "Accepted", "OldValue": "Requested", "CustomData": "null"}.
         */
        private String createSerializedData(int pHistoryFieldID, String pOldValue, String pNewValue, String pCustomData) {
            int HistoryFieldID = pHistoryFieldID;
            String OldValue = pOldValue;
            String NewValue = pNewValue;
            String CustomData = pCustomData;

            String serializedData = "{ \"HistoryFieldID\": " + HistoryFieldID;
            if (HistoryFieldID == ActionProgress || HistoryFieldID == AttachmentRequired) {
                serializedData = serializedData + ", \"NewValue\": " + NewValue + ", \"OldValue\": " + OldValue + ", \"CustomData\": \"" + CustomData + "\"}";
            } else {
                serializedData = serializedData + ", \"NewValue\": \"" + NewValue + "\", \"OldValue\": \"" + OldValue + "\", \"CustomData\": \"" + CustomData + "\"}";
            }
            return serializedData;
        }

        public void sync() {
            if (fragment.requireActivity() != null) {
                // The prompt cannot be cancelled. OK pops the parent fragment manager's back stack
                // and then starts a quick sync in the container view.
                AlertDialog.Builder adb = new AlertDialog.Builder(fragment.requireActivity())
                        .setMessage(R.string.performAuditScreenRequestPerformSync)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FragmentManager fragmentManager = ActionsAdapter.this.fragment.getParentFragmentManager();
                                fragmentManager.popBackStack();
                                SyncFragment.startQuickSync(fragmentManager, R.id.container);
                            }
                        });
                adb.show();
            }
        }

        private void deleteAction(Action action) {
            boolean actionEditor = CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowDeleteAction");
            boolean actionVEditor = CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowDeleteCompletedOrVerifiedActions");
            // A saved action needs AllowDeleteCompletedOrVerifiedActions if it is completed, and
            // AllowDeleteAction otherwise. A new action skips both checks.
            if (!action.isNew && ((action.completedDateTime != null && !actionVEditor) || (action.completedDateTime == null && !actionEditor))) {
                Toast.makeText(fragment.requireActivity(), fragment.requireActivity().getString(R.string.cannotRemoveAction, CustomNames.ACTION), Toast.LENGTH_LONG).show();
            } else {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.warningRemoveAction)
                        .setPositiveButton(R.string.yes, (dialogInterface, i) -> {
                            // After the service deletes the action, the local copy is pruned so
                            // the list updates without calling update again. Only the first entry
                            // with a matching id is removed.
                            ActionService.deleteAction(action);
                            for (List<Action> categoryActions : actions.values()) {
                                boolean isFound = false;
                                for (Action listAction : categoryActions) {
                                    if (listAction.actionId.equals(action.actionId)) {
                                        // Breaking right after remove stops the for-each loop from
                                        // going on over a list it has just changed.
                                        categoryActions.remove(listAction);
                                        isFound = true;
                                        break;
                                    }
                                }
                                if (isFound) {
                                    break;
                                }
                            }

                            // An emptied group is removed from both actions and categories so they
                            // stay in step. groupPosition is the row's position when it was bound,
                            // which is then used to find the category.
                            if (getChildrenCount(groupPosition) == 0) {
                                ActionCategory category = getGroupAtPosition(groupPosition);
                                ActionsAdapter.this.actions.remove(category.actionCategoryId);
                                categories.remove(category);
                            }

                            notifyDataSetChanged();
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
            }
        }
    }
}
