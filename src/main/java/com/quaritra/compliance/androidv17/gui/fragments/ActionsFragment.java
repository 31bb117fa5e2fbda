/*
 * Shows actions in an expandable list, lets the user filter them and toggle two display options,
 * and either opens a tapped action in EditActionActivity or, in PICK mode, hands its id to
 * HomeActivity and leaves. Factory and replaceWithFragment methods pass settings either as
 * fragment arguments or as static one-shot fields, which onCreate reads and clears to open the
 * editor automatically. Filter state lives in dataBundle, fromDate and toDate. onCreateView seeds
 * this state and onActivityResult overwrites it. Every reload goes through updateActions, whose
 * AsyncTask builds the adapter once and then calls its update with the dates and both toggles, so
 * onCreateView must have run first. A CanAutoClose value, set only when onCreate opens the editor
 * for a result, lets a later onStart pop this fragment off the back stack unless a create result
 * set it to NO.
 */
package com.quaritra.compliance.androidv17.gui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.RequestCodes;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.ActionStatusFilter;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowTransition;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.entities.Reference;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionStatusFilterHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.GroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.UserHelper;
import com.quaritra.compliance.androidv17.database.types.ReferenceTypeCode;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.events.ActionStepChangedEvent;
import com.quaritra.compliance.androidv17.events.ObjectInsertedEvent;
import com.quaritra.compliance.androidv17.gui.activities.EditActionActivity;
import com.quaritra.compliance.androidv17.gui.activities.FilterActivity;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.adapters.ActionsAdapter;
import com.quaritra.compliance.androidv17.gui.dialogs.ActionTransitionDialog;
import com.quaritra.compliance.androidv17.gui.utils.Activities;
import com.quaritra.compliance.androidv17.gui.utils.CanAutoClose;
import com.quaritra.compliance.androidv17.gui.utils.DateTimeUtils;
import com.quaritra.compliance.androidv17.gui.utils.Fragments;
import com.quaritra.compliance.androidv17.services.ActionManagementProcessService;
import com.quaritra.compliance.androidv17.services.ActionsListItemService;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.google.common.base.Strings;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jactiveresource.Inflector;

import timber.log.Timber;

public class ActionsFragment extends RegisteredFragment
{
    /**
     * Used as the back-stack tag in every replaceWithFragment overload and returned by
     * getFragmentTag.
     */
    public static final String TAG = ActionsFragment.class.getSimpleName();

    /**
     * Argument keys read by readArguments. The excluded-id key is written only when at least one
     * id was found.
     */
    public static final String KEY_MODE_ID = "actionsFragmentModeId";
    public static final String KEY_CUSTOM_TITLE = "actionsFragmentCustomTitle";
    public static final String KEY_EXCLUDED_ACTION_ID_LIST = "actionsFragmentExcludedActionsIdList";

    /**
     * DEFAULT opens a tapped action for editing. PICK hides creation and options and reports the
     * tapped action's id to HomeActivity. The int ids are what the argument bundle stores.
     */
    public static enum Mode
    {
        DEFAULT(0), PICK(1);

        private int id;

        private Mode(int id)
        {
            this.id = id;
        }

        /**
         * Linear scan over the two values. Any id other than 0 or 1 throws, so arguments must hold
         * one of those ids or omit the key; readArguments maps a missing key to DEFAULT.
         */
        public static Mode getModeById(int id)
        {
            for (Mode mode : Mode.values())
            {
                if (id == mode.getId())
                {
                    return mode;
                }
            }

            throw new IllegalArgumentException("unknown mode");
        }

        public int getId()
        {
            return id;
        }
    }

    /**
     * Both start true and are cleared only by applyMode in PICK. canSeeOptions reaches the adapter
     * only through its constructor, which runs once per adapter.
     */
    private boolean canCreateAction = true;
    private boolean canSeeOptions = true;

    private Mode mode = Mode.DEFAULT;
    /**
     * Flipped by the options popup and passed to the adapter's update on every reload. Both start
     * true, so both toggles start in their "on" state.
     */
    private boolean orgUnitOnBool = true;
    private boolean entityOnBool = true;
    /**
     * Seeded in setDefaultValueToDataBundle and changed in place by onActivityResult, so both must
     * already exist before a filter result arrives.
     */
    private Calendar fromDate;
    private Calendar toDate;

    private ViewHolder viewHolder;
    /**
     * Holds the current filter selections and the group tree. It is the bundle given to
     * ActionsAdapter's constructor, and it is recreated with defaults each time the view is
     * created.
     */
    private DataBundle dataBundle;
    private ActionsAdapter actionsAdapter;
    /**
     * Extras from the last successful filter result, handed back to FilterActivity the next time
     * it opens. It stays null until the filter item is first chosen.
     */
    private Bundle filterDataBundle;
    private Activity activity;
    private String customTitle;
    /**
     * Null unless the arguments carried the excluded-id key. It is passed unchanged to the
     * adapter's constructor.
     */
    private List<String> excludedActionIdList;

    /**
     * These static fields are shared by all instances. They are set by the replaceWithFragment
     * overloads and read and cleared in onCreate, so each request applies to the next instance
     * created.
     */
    private static boolean canAutoLaunchEditAction = false;

    private static String autoLaunchActionId = null;
    private static Long actionCategoryId;

    /**
     * Stays null unless onCreate opened the editor for a result. INIT means the editor was just
     * launched, YES means the next onStart pops this fragment, and NO means it stays.
     */
    private CanAutoClose canAutoClose;

    /**
     * Builds a PICK-mode fragment with a custom title. The actions already referenced by the given
     * audit question go into the arguments as the excluded-id list.
     */
    public static ActionsFragment prepareFragmentForSelectReference(String customTitle, AuditBundle auditBundle, String auditQuestionId)
    {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CUSTOM_TITLE, customTitle);
        bundle.putInt(KEY_MODE_ID, Mode.PICK.getId());
        prepareActionsExcludedIdList(bundle, auditBundle, auditQuestionId);

        ActionsFragment fragment = new ActionsFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    private static void prepareActionsExcludedIdList(Bundle bundle, AuditBundle auditBundle, String auditQuestionId)
    {
        List<String> actionIds = new ArrayList<>();
        List<Reference> references = auditBundle.getReferencesByAuditQuestionId(auditQuestionId, true);
        for (Reference reference : references)
        {
            // Only references that are not deleted and whose dependent type is ACTION contribute
            // their dependentGuidId. Duplicate ids are kept as they appear.
            if (!reference.isDeleted && reference.dependentReferenceTypeCode == ReferenceTypeCode.ACTION.getId())
            {
                actionIds.add(reference.dependentGuidId);
            }
        }

        // Leaving the key out when nothing matched makes readArguments yield null rather than an
        // empty list.
        if (!actionIds.isEmpty())
        {
            bundle.putStringArrayList(KEY_EXCLUDED_ACTION_ID_LIST, new ArrayList<>(actionIds));
        }
    }

    /**
     * Touches none of the static launch fields, so a request left by an earlier call still applies
     * to this instance.
     */
    public static void replaceWithFragment(FragmentManager fragmentManager, int containerId)
    {
        Fragments.replaceAddingToBackStack(fragmentManager, containerId, new ActionsFragment(), TAG);
    }

    /**
     * The flag is set right after the replacement call. onCreate of the new instance reads it and
     * resets it to false.
     */
    public static synchronized void replaceWithFragment(FragmentManager fragmentManager, int containerId, boolean canAutoLaunchEditAction)
    {
        Fragments.replaceAddingToBackStack(fragmentManager, containerId, new ActionsFragment(), TAG);
        ActionsFragment.canAutoLaunchEditAction = canAutoLaunchEditAction;
    }

    /**
     * onCreate prefers the action id when it is non-null and then clears both fields. A category
     * given with a null action id instead opens a new action in that category.
     */
    public static synchronized void replaceWithFragment(FragmentManager fragmentManager, int containerId, String actionId, Long actionCategoryId)
    {
        Fragments.replaceAddingToBackStack(fragmentManager, containerId, new ActionsFragment(), TAG);
        autoLaunchActionId = actionId;
        ActionsFragment.actionCategoryId = actionCategoryId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Arguments must be read and the mode applied before any reload, because the adapter built
        // in the first reload takes canSeeOptions and excludedActionIdList.
        readArguments();
        applyMode();

        viewHolder = new ViewHolder(inflater.inflate(R.layout.fragment_actions, container, false));
        viewHolder.initViews();

        // Recreating the view resets the selections to the defaults below, and it also resets
        // fromDate and toDate.
        dataBundle = new DataBundle();
        setDefaultValueToDataBundle();

        return viewHolder.root;
    }

    private void readArguments()
    {
        Bundle bundle = getArguments();
        if (bundle == null)
        {
            return;
        }

        customTitle = bundle.getString(KEY_CUSTOM_TITLE);
        mode = Mode.getModeById(bundle.getInt(KEY_MODE_ID, Mode.DEFAULT.getId()));
        excludedActionIdList = bundle.getStringArrayList(KEY_EXCLUDED_ACTION_ID_LIST);
    }

    private void applyMode()
    {
        switch (mode)
        {
            case PICK:
                canCreateAction = false;
                canSeeOptions = false;
                break;
        }
    }

    private void setDefaultValueToDataBundle()
    {
        // Seeds a Group and a User whose id is -2, and an ActionStatusFilter and an Auditee that
        // share one fixed id string. The date range is set from DateTimeUtils' far-past and
        // far-future calendars.
        Group allGroups = new Group();
        allGroups.groupId = -2L;
        GroupHelper.putObjectToBundle(dataBundle, allGroups);

        User allUsers = new User();
        allUsers.userId = -2L;
        UserHelper.putObjectToBundle(dataBundle, allUsers);

        ActionStatusFilter filter = new ActionStatusFilter();
        filter.actionStatusFilterId = "7743cf90-dd11-4be9-b915-41cc047bc062";
        ActionStatusFilterHelper.putObjectToBundle(dataBundle, filter);

        Auditee all = new Auditee();
        all.auditeeId = "7743cf90-dd11-4be9-b915-41cc047bc062";
        AuditeeHelper.putObjectToBundle(dataBundle, all);

        fromDate = DateTimeUtils.getFarPastCalendarInstance();
        toDate = DateTimeUtils.getFarFutureCalendarInstance();
    }

    @Override
    public synchronized void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Only one branch runs per onCreate. The create flag is checked first, then the action id,
        // then the category.
        if (canAutoLaunchEditAction)
        {
            // Cleared before launching, so a later onCreate does not open the editor again.
            canAutoLaunchEditAction = false;
            Intent intent = new EditActionActivity.Builder().buildIntent(getContext());
            intent.putExtra("com.quaritra.compliance.androidv17.intent.extra.EXTRA_ACTION_IS_NEW", true);
            startActivityForResult(intent, RequestCodes.ACTION_CREATE);
            canAutoClose = CanAutoClose.INIT;
        }
        else if(autoLaunchActionId != null)
        {
            // Started through the context without a request code, so no ACTION_CREATE result comes
            // back and canAutoClose stays null.
            Intent intent = new EditActionActivity.Builder().setActionId(autoLaunchActionId).buildIntent(getContext());
            intent.putExtra("com.quaritra.compliance.androidv17.intent.extra.EXTRA_IS_EDIT", true);
            requireContext().startActivity(intent);
            autoLaunchActionId = null;
            // The category is cleared here too, so a leftover value cannot start a new action on a
            // later onCreate.
            actionCategoryId = null;
        } else if(actionCategoryId != null) {
            // Opens a new action preset to the stored category and waits for a result, which the
            // ACTION_CREATE branch of onActivityResult handles.
            Intent intent = new EditActionActivity.Builder().setActionCategoryId(actionCategoryId).setIsNew(true).buildIntent(getContext());
            intent.putExtra("com.quaritra.compliance.androidv17.intent.extra.EXTRA_IS_EDIT", true);
            startActivityForResult(intent, RequestCodes.ACTION_CREATE);
            actionCategoryId = null;
            canAutoClose = CanAutoClose.INIT;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        if (activity != null)
        {
            Activities.showActionBar(activity);

            // Without a custom title, the title is the plural of the configured action name.
            if (customTitle == null)
            {
                activity.setTitle(Inflector.pluralize(CustomNames.ACTION.toString()));
            }
            else
            {
                activity.setTitle(customTitle);
            }

            // The options menu is enabled only when an activity is present.
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Kept for the title, toasts and the HomeActivity cast in PICK mode. onActivityCreated
        // sets it again from getActivity.
        activity = (Activity) context;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The first start after an automatic launch moves INIT to YES. A later start still at YES
        // pops this fragment. NO or null leaves the back stack alone.
        if (canAutoClose == CanAutoClose.INIT)
        {
            canAutoClose = CanAutoClose.YES;
        }
        else if (canAutoClose == CanAutoClose.YES)
        {
            getParentFragmentManager().popBackStack();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reloads on every resume, so returning from the editor or the filter screen refreshes the
        // list.
        updateActions();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.actions_menu, menu);

        // Removed in PICK mode, where applyMode cleared canCreateAction.
        if (!canCreateAction)
        {
            menu.removeItem(R.id.newAction);
        }

        MenuItem menuOptions = menu.findItem(R.id.options);

        // the options item is only shown on larger screens
        if(CmoApplication.getInstance().getScreenDimension(requireActivity()) > 6.8)
        {
            menuOptions.setVisible(true);
        }
        else
        {
            menuOptions.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.newAction:
                if (!canCreateAction)
                {
                    super.onOptionsItemSelected(item);
                }

                // Creating requires the logged-in user's "AllowCreateAction" right. Without it, a
                // toast appears and nothing is launched.
                if(CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowCreateAction"))
                {
                    Intent intent = new EditActionActivity.Builder().buildIntent(getContext());
                    intent.putExtra("com.quaritra.compliance.androidv17.intent.extra.EXTRA_ACTION_IS_NEW", true);
                    startActivityForResult(intent, RequestCodes.ACTION_CREATE);
                }
                else
                {
                    Toast.makeText(activity, activity.getString(R.string.cannotCreateAction, CustomNames.ACTION), Toast.LENGTH_SHORT).show();
                }

                return true;
            case R.id.filter:
                // The same bundle is reused after a filter result replaces it, so the filter
                // screen receives the previous choices.
                if (filterDataBundle == null)
                {
                    filterDataBundle = new Bundle();
                }
                FilterActivity.startActivity(this, requireActivity(), FilterActivity.ACTION, filterDataBundle);
                return true;
            case R.id.options:
                // The popup is themed with the PopupMenu style and anchored to the options item's
                // view in the activity.
                ContextThemeWrapper ctw = new ContextThemeWrapper(requireActivity(), R.style.PopupMenu);

                View menuItemView = requireActivity().findViewById(R.id.options);
                PopupMenu popup = new PopupMenu(ctw, menuItemView);
                MenuInflater menuInflater = popup.getMenuInflater();
                menuInflater.inflate(R.menu.action_options_menu, popup.getMenu());

                MenuItem orgUnitOnMenuItem = popup.getMenu().findItem(R.id.orgUnitOn);
                MenuItem orgUnitOffMenuItem = popup.getMenu().findItem(R.id.orgUnitOff);
                MenuItem entityOnMenuItem = popup.getMenu().findItem(R.id.entityOn);
                MenuItem entityOffMenuItem = popup.getMenu().findItem(R.id.entityOff);

                // Each "On" item gets the turn-off label and each "Off" item the turn-on label,
                // since choosing an item flips the matching flag to the opposite state.
                orgUnitOnMenuItem.setTitle(getString(R.string.actionsScreenOptionsToggleOff, CustomNames.GROUP.toString()));
                orgUnitOffMenuItem.setTitle(getString(R.string.actionsScreenOptionsToggleOn, CustomNames.GROUP.toString()));
                entityOnMenuItem.setTitle(getString(R.string.actionsScreenOptionsToggleOff, CustomNames.AUDITEE.toString()));
                entityOffMenuItem.setTitle(getString(R.string.actionsScreenOptionsToggleOn, CustomNames.AUDITEE.toString()));

                // Exactly one item of each pair is visible. For example, with orgUnitOnBool true,
                // only orgUnitOn shows, and choosing it sets the flag false.
                if(orgUnitOnBool)
                {
                    orgUnitOnMenuItem.setVisible(true);
                    orgUnitOffMenuItem.setVisible(false);
                }
                else
                {
                    orgUnitOnMenuItem.setVisible(false);
                    orgUnitOffMenuItem.setVisible(true);
                }

                if(entityOnBool)
                {
                    entityOnMenuItem.setVisible(true);
                    entityOffMenuItem.setVisible(false);
                }
                else
                {
                    entityOnMenuItem.setVisible(false);
                    entityOffMenuItem.setVisible(true);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        // Each choice sets one flag, then the list reloads with the new flags.
                        switch (item.getItemId())
                        {
                            case R.id.orgUnitOn:
                                orgUnitOnBool = false;
                                break;
                            case R.id.orgUnitOff:
                                orgUnitOnBool = true;
                                break;
                            case R.id.entityOn:
                                entityOnBool = false;
                                break;
                            case R.id.entityOff:
                                entityOnBool = true;
                                break;
                        }

                        updateActions();

                        return true;
                    }
                });

                popup.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Subscribe
    public void onObjectInserted(ObjectInsertedEvent event)
    {
        // Only inserts of Action trigger a redraw. This redraws from the adapter's current data
        // and does not run a reload.
        if(event.getCls() == Action.class)
        {
            actionsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String getFragmentTag()
    {
        return TAG;
    }

    private void updateActions()
    {
        updateActionsTask task = new updateActionsTask();
        task.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            // Results other than RESULT_OK leave every filter value unchanged.
            case RequestCodes.ACTION_FILTER:
                switch (resultCode)
                {
                    case Activity.RESULT_OK:
                        filterDataBundle = data.getExtras();
                        // The group tree is rebuilt from all groups on each filter result and
                        // stored alongside the chosen group.
                        List<Group> groupList = GroupHelper.getInstance().queryForAll();
                        BushTree<Group> groupsTree = new BushTree<>(groupList);
                        GroupHelper.putBushTreeToBundle(dataBundle, groupsTree);
                        // The extras "group", "auditee", "user" and "statusFilter" replace the
                        // seeded selections in dataBundle.
                        Group group = data.getParcelableExtra("group");
                        GroupHelper.putObjectToBundle(dataBundle, group);
                        Auditee auditee = data.getParcelableExtra("auditee");
                        AuditeeHelper.putObjectToBundle(dataBundle, auditee);
                        User user = data.getParcelableExtra("user");
                        UserHelper.putObjectToBundle(dataBundle, user);
                        ActionStatusFilter actionStatusFilter = data.getParcelableExtra("statusFilter");
                        ActionStatusFilterHelper.putObjectToBundle(dataBundle, actionStatusFilter);

                        // A missing date extra falls back to far past or far future. For example,
                        // a result without "ToDate" makes the range open-ended again.
                        long farPastMillis = DateTimeUtils.getFarPastCalendarInstance().getTimeInMillis();
                        long fromDateTimeInMillis = data.getLongExtra("FromDate", farPastMillis);
                        Date newFromDate = new Date(fromDateTimeInMillis);
                        fromDate.setTime(newFromDate);

                        long farFutureMillis = DateTimeUtils.getFarFutureCalendarInstance().getTimeInMillis();
                        long toDateTimeInMillis = data.getLongExtra("ToDate", farFutureMillis);
                        Date newToDate = new Date(toDateTimeInMillis);
                        toDate.setTime(newToDate);

                        updateActions();

                        break;
                }
                break;
            case RequestCodes.ACTION_CREATE:
                // A successful create with data sets NO, so a later onStart no longer pops this
                // fragment.
                if (resultCode == Activity.RESULT_OK && data != null)
                {
                    canAutoClose = CanAutoClose.NO;
                    String actionId = data.getStringExtra("com.quaritra.compliance.androidv17.intent.extra.RESULT_ACTION_ID");
                    // The status defaults to 1 when the extra is absent. Only status 2 together
                    // with a non-empty action id goes on to the transition lookup.
                    long actionStatusId = data.getLongExtra("com.quaritra.compliance.androidv17.intent.extra.RESULT_ACTION_STATUS", 1L);
                    if (actionStatusId == 2L && !Strings.isNullOrEmpty(actionId))
                    {
                        Action completedAction = ActionHelper.getInstance().queryForId(actionId);
                        if (completedAction != null)
                        {
                            Map<String, ActionWorkflowTransition> transitions = ActionManagementProcessService.getAvailableTransitions(completedAction, true);
                            ActionWorkflowTransition completedTransition = null;
                            // Takes the first non-null transition with iconCode 2, in the map's
                            // iteration order.
                            for (String key : transitions.keySet())
                            {
                                ActionWorkflowTransition transition = transitions.get(key);
                                if (transition != null && transition.iconCode == 2)
                                {
                                    completedTransition = transition;
                                    break;
                                }
                            }

                            // The service is always built for the found action, but the dialog
                            // opens in Perform mode only when a matching transition exists.
                            ActionsListItemService actionsListItemService = new ActionsListItemService(completedAction, activity, getParentFragmentManager());
                            if (completedTransition != null)
                            {
                                actionsListItemService.showTransitionDialog(completedTransition, ActionTransitionDialog.TransitionDialogMode.Perform);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onActionStepChanged(ActionStepChangedEvent actionStepChangedEvent)
    {
        // Calls onResume directly, which runs super.onResume and reloads the list.
        if (actionStepChangedEvent.isStepChanged())
        {
            onResume();
        }
    }

    /**
     * Holds the inflated layout's list and progress bar. It is created once per onCreateView.
     */
    private class ViewHolder
    {
        public final View root;

        public final ExpandableListView list;
        public final ProgressBar progressBar;

        private ViewHolder(View root)
        {
            this.root = root;
            this.list = this.root.findViewById(R.id.expandableList);
            this.progressBar = this.root.findViewById(R.id.progressBar);
        }

        public void initViews()
        {
            this.list.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
            {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
                {
                    // An action marked new can be opened without the "AllowViewAction" right. Any
                    // other action needs it.
                    boolean canViewAction = CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowViewAction");
                    Action action = (Action) actionsAdapter.getChild(groupPosition, childPosition);
                    if (action.isNew || canViewAction)
                    {
                        // DEFAULT opens the editor without waiting for a result. PICK reports the
                        // id to HomeActivity and pops the back stack.
                        if (mode == Mode.DEFAULT)
                        {
                            Intent intent = new EditActionActivity.Builder().setActionId(action.actionId).buildIntent(getContext());
                            intent.putExtra("com.quaritra.compliance.androidv17.intent.extra.EXTRA_IS_EDIT", true);
                            requireContext().startActivity(intent);
                            return true;
                        }
                        else if (mode == Mode.PICK)
                        {
                            ((HomeActivity) activity).onActionPicked(action.actionId);
                            ((HomeActivity) activity).getSupportFragmentManager().popBackStack();
                            return true;
                        }
                    }
                    else
                    {
                        Toast.makeText(activity, activity.getString(R.string.cannotViewAction, CustomNames.ACTION), Toast.LENGTH_SHORT).show();
                    }

                    // Returns false after the permission toast, so the tap is reported as not
                    // handled.
                    return false;
                }
            });
        }
    }

    /**
     * Creates the adapter off the main thread and reloads it in onPostExecute. The list is disabled
     * and the progress bar shown until onPostExecute runs.
     */
    private class updateActionsTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            Timber.d("updateActions: started to update actions");

            viewHolder.list.setEnabled(false);
            viewHolder.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // The adapter is built only on the first run. Later runs do nothing in the background,
            // and all refreshing happens in onPostExecute.
            if (actionsAdapter == null)
            {
                actionsAdapter = new ActionsAdapter(ActionsFragment.this, dataBundle, canSeeOptions, excludedActionIdList, requireActivity());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void feedback)
        {
            // The adapter's data is replaced on the main thread, where the list reads it.
            actionsAdapter.update(fromDate, toDate, orgUnitOnBool, entityOnBool);

            // The adapter is attached to the list only once. Later reloads rely on
            // notifyDataSetChanged.
            if (viewHolder.list.getExpandableListAdapter() == null)
            {
                viewHolder.list.setAdapter(actionsAdapter);
            }
            actionsAdapter.notifyDataSetChanged();

            // Every group is expanded after each reload, including groups the user had collapsed.
            for (int i = 0; i < actionsAdapter.getGroupCount(); i++)
            {
                viewHolder.list.expandGroup(i);
            }

            // Reverses onPreExecute, hiding the progress bar and enabling the list again.
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.list.setEnabled(true);

            Timber.d("updateActions: finished to update actions");
        }
    }
}
