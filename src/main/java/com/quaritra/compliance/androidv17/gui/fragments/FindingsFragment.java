/*
 * Shows findings in a list with a loading indicator, risk column tags, and menu actions for
 * filtering, creating findings and toggling the org-unit and entity columns. Static factories
 * build it either in pick mode, with excluded finding ids in its arguments, or in default mode.
 * Default mode can also stage a one-shot request in static fields, which the next onCreate turns
 * into launching FindingActivity. onCreateView reads the arguments, applies the mode, seeds the
 * DataBundle and dates, then calls updateFindings, which builds a FindingsAdapter once off the
 * main thread and refreshes it.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.RequestCodes;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.AuditeeType;
import com.quaritra.compliance.androidv17.database.entities.Company;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.entities.Reference;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeTypeHelper;
import com.quaritra.compliance.androidv17.database.helpers.GroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.NCActionHelper;
import com.quaritra.compliance.androidv17.database.types.ReferenceTypeCode;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.events.ObjectInsertedEvent;
import com.quaritra.compliance.androidv17.gui.activities.FilterActivity;
import com.quaritra.compliance.androidv17.gui.activities.FindingActivity;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.adapters.FindingsAdapter;
import com.quaritra.compliance.androidv17.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.androidv17.gui.utils.Activities;
import com.quaritra.compliance.androidv17.gui.utils.CanAutoClose;
import com.quaritra.compliance.androidv17.gui.utils.DateTimeUtils;
import com.quaritra.compliance.androidv17.gui.utils.Fragments;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jactiveresource.Inflector;

public class FindingsFragment extends RegisteredFragment {
    public static final String TAG = FindingsFragment.class.getSimpleName();

    /**
     * Argument keys written by prepareFragmentForSelectReference and read back in readArguments,
     * so both sides depend on these constants.
     */
    private static final String KEY_MODE_ID = "findingFragmentModeId";
    private static final String KEY_CUSTOM_TITLE = "findingFragmentCustomTitle";
    private static final String KEY_EXCLUDED_FINDING_ID_LIST = "findingFragmentExcludedFindingIdList";

    private ViewHolder viewHolder;
    /**
     * Ids of findings passed to the adapter as excluded. This stays null unless the arguments
     * carried a non-empty list.
     */
    private List<String> excludedFindingIdList;
    private FindingsAdapter findingsAdapter;
    private DataBundle dataBundle;
    /**
     * Extras last returned by FilterActivity, passed back to it on each filter request. It is
     * created empty the first time.
     */
    private Bundle filterDataBundle;
    /**
     * Date range passed to the adapter on every refresh. It starts at far-past and far-future
     * defaults, and filter results change these Calendars in place.
     */
    private Calendar fromDate;
    private Calendar toDate;
    /**
     * Both flags start true and only applyMode clears them, in pick mode. canCreateFinding also
     * decides whether the new-finding menu item is kept.
     */
    private boolean canCreateFinding = true;
    private boolean canDeleteFinding = true;
    private Mode mode = Mode.DEFAULT;
    private String customTitle;

    /**
     * Column flags passed to the adapter. After a popup choice, true goes with the matching header
     * set to GONE and false with it set to VISIBLE.
     */
    private boolean orgUnitOnBool = true;
    private boolean entityOnBool = true;

    /**
     * Context kept from onAttach, used to build the adapter and to start FindingActivity when a
     * row is opened.
     */
    private Context context;

    /**
     * Builds a pick-mode fragment titled customTitle. Its arguments also carry the ids of findings
     * the audit question already references, which the adapter receives as excluded ids.
     */
    public static FindingsFragment prepareFragmentForSelectReference(String customTitle, AuditBundle auditBundle, String auditQuestionId) {
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_MODE_ID, Mode.PICK.getId());
        arguments.putString(KEY_CUSTOM_TITLE, customTitle);

        FindingsFragment fragment = new FindingsFragment();
        prepareFindingsExcludedIdList(arguments, auditBundle, auditQuestionId);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Collects dependentGuidId from each non-deleted reference of the question whose dependent
     * type is FINDING. Example: references A (a finding), B (a deleted finding) and C (another
     * type) yield only A's id. The list is stored only when non-empty, so an empty result leaves
     * the key absent and readArguments gets null.
     */
    private static void prepareFindingsExcludedIdList(Bundle arguments, AuditBundle auditBundle, String auditQuestionId) {
        ArrayList<String> excludedFindingIdList = new ArrayList<>();
        List<Reference> referenceList = auditBundle.getReferencesByAuditQuestionId(auditQuestionId, true);
        for (Reference reference : referenceList) {
            if (!reference.isDeleted && reference.dependentReferenceTypeCode == ReferenceTypeCode.FINDING.getId())
                excludedFindingIdList.add(reference.dependentGuidId);
        }
        if (!excludedFindingIdList.isEmpty()) arguments.putStringArrayList(KEY_EXCLUDED_FINDING_ID_LIST, excludedFindingIdList);
    }


    /**
     * Shows a default-mode fragment in the container, added to the back stack under TAG. No
     * arguments are set, so readArguments returns early.
     */
    public static void replaceWithFragment(FragmentManager fragmentManager, int containerResourceId) {
        Fragment fragment = new FindingsFragment();
        Fragments.replaceAddingToBackStack(fragmentManager, containerResourceId, fragment, TAG);
    }

    /**
     * Static, so every instance shares it. A replaceWithFragment overload sets it, and the next
     * onCreate reads it and resets it.
     */
    private static boolean canAutoLaunchFindingActivity = false;

    /**
     * Tracks an auto-launched FindingActivity: INIT after the launch, YES after the following
     * onStart, and NO once a create result comes back OK. It stays null when nothing was launched.
     */
    private CanAutoClose canAutoClose;

    /**
     * Static category id staged for the next onCreate, which opens FindingActivity with it and
     * then sets it to null. If the auto-launch flag is also set, that flag wins and the id stays
     * staged.
     */
    private static Long findingCategoryID = null;

    /**
     * Besides showing the fragment, this stores the category id statically. The launch happens
     * only when an instance runs onCreate.
     */
    public static void replaceWithFragment(FragmentManager fragmentManager, int containerResourceId, Long findingCategoryID) {
        Fragment fragment = new FindingsFragment();
        Fragments.replaceAddingToBackStack(fragmentManager, containerResourceId, fragment, TAG);

        FindingsFragment.findingCategoryID = findingCategoryID ;
    }

    /**
     * Stores the flag statically. When it is true, the next onCreate starts FindingActivity for a
     * new finding.
     */
    public static void replaceWithFragment(FragmentManager fragmentManager, int containerResourceId, boolean needLaunchFindingActivity) {
        Fragment fragment = new FindingsFragment();
        Fragments.replaceAddingToBackStack(fragmentManager, containerResourceId, fragment, TAG);

        canAutoLaunchFindingActivity = needLaunchFindingActivity;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The holder binds the views, so it must exist before any later step touches viewHolder.
        View fragmentView = inflater.inflate(R.layout.fragment_findings, container, false);
        viewHolder = new ViewHolder(fragmentView);

        // The first column header shows the plural of the finding custom name.
        viewHolder.findingColumnName.setText(Inflector.pluralize(CustomNames.FINDING.toString()));

        dataBundle = new DataBundle();

        // Order matters. The mode must be read before applyMode uses it, and the bundle defaults
        // and dates must be set before updateFindings hands them to the adapter.
        readArguments();
        applyMode();
        setDefaultValueToDataBundle();
        updateFindings();
        setRiskVisibility();

        return fragmentView;
    }

    /**
     * Starts with all three tags visible so each call reflects the current settings. Intrinsic
     * risk follows riskMatrix from the NC action settings, while target and residual risk also
     * need their company flags. Example: riskMatrix true, isShowTargetRisk false and
     * isShowResidualRisk true hide only the target tag. INVISIBLE keeps each tag's space in the
     * layout.
     */
    private void setRiskVisibility() {
        viewHolder.intrinsicRiskTag.setVisibility(View.VISIBLE);
        viewHolder.targetRiskTag.setVisibility(View.VISIBLE);
        viewHolder.residualRiskTag.setVisibility(View.VISIBLE);

        CmoApplication app = CmoApplication.getInstance();
        Company company = app.getCompany();
        boolean showIntrinsicRisk = NCActionHelper.getInstance().select().riskMatrix;

        if (!showIntrinsicRisk) viewHolder.intrinsicRiskTag.setVisibility(View.INVISIBLE);

        if (!showIntrinsicRisk || !company.isShowTargetRisk)
            viewHolder.targetRiskTag.setVisibility(View.INVISIBLE);

        if (!showIntrinsicRisk || !company.isShowResidualRisk)
            viewHolder.residualRiskTag.setVisibility(View.INVISIBLE);
    }

    /**
     * Pick mode turns off creating and deleting findings; default mode keeps both flags as they
     * were initialized.
     */
    private void applyMode() {
        if (mode == Mode.PICK) {
            canCreateFinding = false;
            canDeleteFinding = false;
        }
    }

    /**
     * With no arguments the fields keep their defaults: DEFAULT mode, no title and no exclusions.
     * A missing mode key falls back to DEFAULT's id, while an unknown id makes getModeById throw.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) return;

        mode = Mode.getModeById(arguments.getInt(KEY_MODE_ID, Mode.DEFAULT.getId()));
        customTitle = arguments.getString(KEY_CUSTOM_TITLE);
        excludedFindingIdList = arguments.getStringArrayList(KEY_EXCLUDED_FINDING_ID_LIST);
    }

    /**
     * Puts a placeholder group, auditee and auditee type into the data bundle. Each has a fixed id
     * and a name built from the all string plus the plural custom name. The date range is widened
     * to far past through far future for the first refresh.
     */
    private void setDefaultValueToDataBundle() {
        CustomNameFormatter customNameFormatter = new CustomNameFormatter(getResources());

        Group group = new Group();
        group.groupId = -2L;
        group.groupName = customNameFormatter.formatPlural(R.string.all, CustomNames.GROUP);
        GroupHelper.putObjectToBundle(dataBundle, group);

        Auditee auditee = new Auditee();
        auditee.auditeeId = "7743cf90-dd11-4be9-b915-41cc047bc062";
        auditee.auditeeName = customNameFormatter.formatPlural(R.string.all, CustomNames.AUDITEE);
        AuditeeHelper.putObjectToBundle(dataBundle, auditee);

        AuditeeType auditeeType = new AuditeeType();
        auditeeType.auditeeTypeId = -1L;
        auditeeType.auditeeTypeName = customNameFormatter.formatPlural(R.string.all, CustomNames.AUDITEE_TYPE);
        AuditeeTypeHelper.putObjectToBundle(dataBundle, auditeeType);

        fromDate = DateTimeUtils.getFarPastCalendarInstance();
        toDate = DateTimeUtils.getFarFutureCalendarInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The auto-launch flag is checked first and reset before launching, so the request fires
        // once. In that branch a staged category id is left for a later onCreate.
        if (canAutoLaunchFindingActivity) {
            canAutoLaunchFindingActivity = false;

                FindingActivity.Builder builder = new FindingActivity.Builder();
                startActivityForResult(builder.buildIntent(requireActivity()), RequestCodes.FINDING_CREATE);
                // INIT lets onStart tell this fragment's first start apart from the start that
                // follows a return from FindingActivity.
                canAutoClose = CanAutoClose.INIT;
        } else if(findingCategoryID != null){
            FindingActivity.Builder builder = new FindingActivity.Builder()
                    .setFindingCategoryID(findingCategoryID);

            startActivityForResult(builder.buildIntent(requireContext()), RequestCodes.FINDING_CREATE);
            findingCategoryID = null;
            canAutoClose = CanAutoClose.INIT;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without an activity, the action bar, title and options menu are left as they are.
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        Activities.showActionBar(activity);

        if (customTitle == null)
            activity.setTitle(Inflector.pluralize(CustomNames.FINDING.toString()));
        else
            activity.setTitle(customTitle);

        // Turns on onCreateOptionsMenu and onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        // A null or NO state leaves the screen open. Only YES reaches the pop.
        super.onStart();

        // Close this screen when returning from an auto-launched finding that was not saved
        if (canAutoClose == CanAutoClose.INIT)
            canAutoClose = CanAutoClose.YES;
        else if (canAutoClose == CanAutoClose.YES)
            getParentFragmentManager().popBackStack();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so on first display the list refreshes twice: once from
        // onCreateView and once here.
        updateFindings();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.findings_menu, menu);

        // In pick mode the new-finding item is removed outright.
        if (!canCreateFinding)
            menu.removeItem(R.id.newFinding);

        MenuItem optionsMenuItem = menu.findItem(R.id.options);
        CmoApplication app = CmoApplication.getInstance();
        // The options popup is offered only when the reported screen dimension is above 6.8. For
        // example, 7.0 shows it and exactly 6.8 hides it.
        double screenDimension = app.getScreenDimension(requireActivity());
        if (screenDimension > 6.8D)
            optionsMenuItem.setVisible(true);
        else
            optionsMenuItem.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.filter:
                // The same Bundle is reused on later requests, so FilterActivity gets the extras
                // it returned before.
                if (filterDataBundle == null)
                    filterDataBundle = new Bundle();

                FilterActivity.startActivity(this, requireActivity(), FilterActivity.FINDING, filterDataBundle);
                return true;
            case R.id.newFinding:
                // Permission is checked against the logged-in user; without AllowCreateFinding a
                // toast is shown instead. The activity here starts without a request code, so no
                // FINDING_CREATE result comes back to this fragment.
                if (CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowCreateFinding")) {
                    if (!canCreateFinding)
                        super.onOptionsItemSelected(item);

                    FindingActivity.Builder builder = new FindingActivity.Builder();
                    requireActivity().startActivity(builder.buildIntent(requireActivity()));
                } else {
                    Toast.makeText(requireContext(),requireActivity().getString(R.string.cannotCreateFinding,CustomNames.FINDING),Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.options:
                // The popup is anchored to the options toolbar view and themed with the PopupMenu
                // style.
                final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(requireActivity(), R.style.PopupMenu);
                View optionsMenuItem = requireActivity().findViewById(R.id.options);
                PopupMenu popupMenu = new PopupMenu(contextThemeWrapper, optionsMenuItem);
                popupMenu.inflate(R.menu.action_options_menu);


                // Each pair shows one item depending on its flag. A true flag shows the item whose
                // id ends in On, titled with the toggle-off text; false shows the Off item, titled
                // with the toggle-on text.
                MenuItem orgUnitToggleOffMenuItem = popupMenu.getMenu().findItem(R.id.orgUnitOn);
                MenuItem orgUnitToggleOnMenuItem = popupMenu.getMenu().findItem(R.id.orgUnitOff);

                MenuItem entityToggleOffMenuItem = popupMenu.getMenu().findItem(R.id.entityOn);
                MenuItem entityToggleOnMenuItem = popupMenu.getMenu().findItem(R.id.entityOff);

                orgUnitToggleOffMenuItem.setTitle(getString(R.string.actionsScreenOptionsToggleOff, CustomNames.GROUP.toString()));
                orgUnitToggleOnMenuItem.setTitle(getString(R.string.actionsScreenOptionsToggleOn, CustomNames.GROUP.toString()));

                entityToggleOffMenuItem.setTitle(getString(R.string.actionsScreenOptionsToggleOff, CustomNames.AUDITEE.toString()));
                entityToggleOnMenuItem.setTitle(getString(R.string.actionsScreenOptionsToggleOn, CustomNames.AUDITEE.toString()));


                if (orgUnitOnBool) {
                    orgUnitToggleOffMenuItem.setVisible(true);
                    orgUnitToggleOnMenuItem.setVisible(false);
                } else {
                    orgUnitToggleOffMenuItem.setVisible(false);
                    orgUnitToggleOnMenuItem.setVisible(true);
                }


                if (entityOnBool) {
                    entityToggleOffMenuItem.setVisible(true);
                    entityToggleOnMenuItem.setVisible(false);
                } else {
                    entityToggleOffMenuItem.setVisible(false);
                    entityToggleOnMenuItem.setVisible(true);
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Choosing an On item clears the flag and shows the header. An Off item
                        // sets the flag and removes the header with GONE. In both cases the
                        // adapter is refreshed with the new flags.
                        switch (item.getItemId()) {
                            case R.id.orgUnitOn:
                                orgUnitOnBool = false;
                                viewHolder.orgUnitColumnName.setVisibility(View.VISIBLE);
                                break;
                            case R.id.orgUnitOff:
                                orgUnitOnBool = true;
                                viewHolder.orgUnitColumnName.setVisibility(View.GONE);
                                break;
                            case R.id.entityOn:
                                entityOnBool = false;
                                viewHolder.entityColumnName.setVisibility(View.VISIBLE);
                                break;
                            case R.id.entityOff:
                                entityOnBool = true;
                                viewHolder.entityColumnName.setVisibility(View.GONE);
                                break;
                        }
                        updateFindings();
                        return true;
                    }
                });

                popupMenu.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Subscribe
    public void onObjectInserted(ObjectInsertedEvent objectInsertedEvent) {
        // Guava event bus handler: only Action insertions redraw the list, and the adapter is
        // notified rather than reloaded.
        if (objectInsertedEvent.getCls() == Action.class) {
            findingsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    /**
     * Runs on the application's background executor. First the list is disabled and the progress
     * bar shown. The background step only creates the adapter, and only once. The UI-thread step
     * then passes the current dates and column flags to update, installs the adapter and click
     * listener on the first load only, notifies the adapter, and re-enables the list.
     */
    private void updateFindings() {
        AsyncTask<Void, Void, Void> updateFindingsAsyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                viewHolder.list.setEnabled(false);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                if (findingsAdapter == null)
                    findingsAdapter = new FindingsAdapter(FindingsFragment.this, dataBundle, excludedFindingIdList,context);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                findingsAdapter.update(fromDate, toDate, orgUnitOnBool, entityOnBool);

                if (viewHolder.list.getAdapter() == null) {
                    viewHolder.list.setAdapter(findingsAdapter);
                    // Each row view carries its Finding as the tag, which the handler casts.
                    // Without AllowViewFinding a toast appears instead.
                    viewHolder.list.setOnItemClickListener((parent, view, position, id) -> {
                        if(CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowViewFinding")){
                            onFindingRowClicked((Finding)view.getTag());
                        }else{
                            Toast.makeText(requireActivity(), requireActivity().getString(R.string.cannotViewFinding,CustomNames.FINDING.toString()), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                findingsAdapter.notifyDataSetChanged();
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.list.setEnabled(true);
            }
        };

        CmoApplication app = CmoApplication.getInstance();
        updateFindingsAsyncTask.executeOnExecutor(app.getBackgroundExecutor());
    }

    /**
     * A filter result replaces the group tree, selected group, auditee, auditee type and dates in
     * the data bundle, then reloads. An OK create result sets canAutoClose to NO, so onStart keeps
     * the screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RequestCodes.FINDING_FILTER:
                if (resultCode == Activity.RESULT_OK) {
                    filterDataBundle = data.getExtras();

                    // The group hierarchy is rebuilt from all stored groups each time a filter
                    // result arrives.
                    List<Group> groupList = GroupHelper.getInstance().queryForAll();
                    BushTree bushTree = new BushTree(groupList);
                    GroupHelper.putBushTreeToBundle(dataBundle, bushTree);

                    Group selectedGroup = data.getParcelableExtra("group");
                    GroupHelper.putObjectToBundle(dataBundle, selectedGroup);

                    Auditee selectedAuditee = data.getParcelableExtra("auditee");
                    AuditeeHelper.putObjectToBundle(dataBundle, selectedAuditee);

                    AuditeeType auditeeType = data.getParcelableExtra("auditeeType");
                    AuditeeTypeHelper.putObjectToBundle(dataBundle, auditeeType);

                    // Missing date extras fall back to the far-past and far-future defaults, and
                    // the existing Calendar objects are updated in place.
                    long date = data.getLongExtra("FromDate", DateTimeUtils.getFarPastCalendarInstance().getTimeInMillis());
                    Date fromDate = new Date(date);
                    FindingsFragment.this.fromDate.setTime(fromDate);

                    date = data.getLongExtra("ToDate", DateTimeUtils.getFarFutureCalendarInstance().getTimeInMillis());
                    Date toDate = new Date(date);
                    FindingsFragment.this.toDate.setTime(toDate);

                    updateFindings();
                }
                break;
            case RequestCodes.FINDING_CREATE:
                if (resultCode == Activity.RESULT_OK)
                    canAutoClose = CanAutoClose.NO;
                break;
        }
    }

    /**
     * Pick mode requires the hosting activity to be HomeActivity: it receives the finding id, and
     * this screen is popped off the back stack. Default mode opens the finding.
     */
    private void onFindingRowClicked(Finding finding) {
        if (mode == Mode.PICK) {
            ((HomeActivity) requireActivity()).onFindingPicked(finding.findingId);
            requireActivity().getSupportFragmentManager().popBackStack();
        } else {
            openFinding(finding);
        }
    }

    /**
     * Starts FindingActivity for the finding's id, audit question and question from the attached
     * context, without waiting for a result.
     */
    private void openFinding(Finding finding) {
        FindingActivity.Builder builder = new FindingActivity.Builder();
        builder.setFindingId(finding.findingId)
                .setAuditQuestionId(finding.auditQuestionId)
                .setQuestionId(finding.questionId);
        context.startActivity(builder.buildIntent(context));
    }
    /**
     * The arguments Bundle stores these ids: DEFAULT is 0 and PICK is 1.
     */
    public enum Mode {
        DEFAULT(0), PICK(1);

        private int id;

        Mode(int id) {
            this.id = id;
        }

        /**
         * Searches the values in order. An id that matches no mode, such as 2, throws
         * IllegalArgumentException.
         */
        public static Mode getModeById(int id) {
            for (Mode mode : values()) {
                if (id == mode.id) return mode;
            }
            throw new IllegalArgumentException("unknown mode");
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Butter Knife fills each annotated field from the inflated view inside the constructor.
     */
    public class ViewHolder {
        @BindView(R.id.findingsList)
        public ListView list;

        @BindView(R.id.progressBar)
        public ProgressBar progressBar;

        @BindView(R.id.findingColumnName)
        public TextView findingColumnName;

        @BindView(R.id.orgUnitColumnName)
        public TextView orgUnitColumnName;

        @BindView(R.id.entityColumnName)
        public TextView entityColumnName;

        @BindView(R.id.intrinsicRiskTag)
        public TextView intrinsicRiskTag;

        @BindView(R.id.targetRiskTag)
        public TextView targetRiskTag;

        @BindView(R.id.residualRiskTag)
        public TextView residualRiskTag;


        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
