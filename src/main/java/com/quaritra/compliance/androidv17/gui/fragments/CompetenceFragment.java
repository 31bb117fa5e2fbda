/*
 * Shows a table of users against competences and lets the user narrow it with five filters: group,
 * auditee, job title, competence category and competence status. onCreateView builds the four list
 * adapters on one shared DataBundle, sets the default selections and calls nextSets. nextSets
 * chains the auditee adapter to the group adapter, sizes the legend and user list, and has
 * CompetenceService load users, competences and their links before the table pager is attached.
 * Each filter pick stores the choice in the bundle and in a *Selected field, then fragmentUpdate
 * rebuilds CompetenceService's static filtering lists from the full lists and redraws the user
 * column and pager.
 */
package com.quaritra.compliance.androidv17.gui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.OnClick;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.CompetenceStatus;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.AuditeeUserGroup;
import com.quaritra.compliance.androidv17.database.entities.Competence;
import com.quaritra.compliance.androidv17.database.entities.CompetenceCategory;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.entities.JobTitle;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.entities.UserCompetence;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.CompetenceCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.GroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.JobTitleHelper;
import com.quaritra.compliance.androidv17.database.helpers.UserHelper;
import com.quaritra.compliance.androidv17.database.updaters.AuditeeUpdater;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.adapters.ChainedAdapters;
import com.quaritra.compliance.androidv17.gui.adapters.CompetenceCategoryAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.GroupsAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.JobTitleAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.SingleLineTextAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.UserColumnAdapter;
import com.quaritra.compliance.androidv17.gui.dialogs.FilterDialog;
import com.quaritra.compliance.androidv17.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.androidv17.gui.utils.Fragments;
import com.quaritra.compliance.androidv17.services.CompetenceService;
import com.quaritra.compliance.androidv17.utils.CompetenceTableManager;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class CompetenceFragment extends RegisteredFragment implements ChainedAdapters.OnAdaptersUpdatedListener {
    public static final String TAG = CompetenceFragment.class.getSimpleName();
    /**
     * Static, so it outlives any one instance; onDestroyView clears it only while it still holds
     * this instance's list view.
     */
    static ListView userListView;
    private DataBundle dataBundle;
    private GroupsAdapter groupsAdapter;
    private SingleLineTextAdapter auditeeAdapter;
    private JobTitleAdapter jobTitleAdapter;
    private CompetenceCategoryAdapter competenceCategoryAdapter;
    private ChainedAdapters chainedAdapters;
    private Group groupSelected;
    private Auditee auditeeSelected;
    private JobTitle jobTitleSelected;
    /**
     * Holds a competence category id, or the same id string used as the default auditee's id after
     * a reset.
     */
    private String competenceCategorySelected;
    /**
     * Holds a label from CompetenceStatus.allStatuses after a pick, or the reset id string from
     * setDefaultValuesForFilter.
     */
    private String competenceStatusSelected;
    /**
     * Index into CompetenceStatus.allStatuses used to label the status row of the filter dialog; 0
     * is "All Statuses" once showFilterDialog has inserted it at the front.
     */
    private int actualStatus = 0;
    private RelativeLayout activityCompetence;

    /**
     * Each call makes a new instance and records the replacement on the back stack under TAG.
     */
    public static void replaceWithFragment(FragmentManager fragmentManager, int layoutId) {
        CompetenceFragment competenceFragment = new CompetenceFragment();
        Fragments.replaceAddingToBackStack(fragmentManager, layoutId, competenceFragment, TAG);
    }

    /**
     * Keeps input order and duplicates; an empty list gives an empty list.
     */
    public List<String> createGroupIdList(List<AuditeeUserGroup> au) {
        List<String> groupIds = new ArrayList<>();
        for (AuditeeUserGroup auditeeUserGroup : au) {
            groupIds.add(auditeeUserGroup.userGroupId);
        }
        return groupIds;
    }

    /**
     * Starting from fresh copies of the full lists means filters never pile up across calls.
     * updateToOrgUnit replaces the user list with a database result instead of narrowing it, so it
     * has to run before the job title and status filters, which narrow whatever list they are
     * given.
     */
    private void fragmentUpdate() {
        CompetenceService.filteringUserList = new ArrayList<>(CompetenceService.userList);

        CompetenceService.filteringCompetenceList = new ArrayList<>(CompetenceService.competenceList);

        if (!groupSelected.equals(groupsAdapter.getDefaultValue())) updateToOrgUnit();
        if (!auditeeSelected.equals(auditeeAdapter.getDefaultValue())) updateToOrgUnit();
        if (!jobTitleSelected.equals(jobTitleAdapter.getDefaultValue())) updateToJobTitle();
        if (!competenceCategorySelected.equals(competenceCategoryAdapter.getDefaultValue())) updateToCompetenceCategory();
        // After a reset this field holds the reset id, which passes this check;
        // updateToCompetenceStatus then keeps the list as it is through its own check on that id.
        if (!competenceStatusSelected.equals("All Statuses")) updateToCompetenceStatus();
        // Only the user list is passed on; the filtered competence list is left in
        // CompetenceService for other code to read.
        update(CompetenceService.filteringUserList);
    }

    /**
     * A new UserColumnAdapter is built on every call, and setTable then rebuilds the pager so the
     * table follows the new user list.
     */
    private void update(List<User> users) {
        LinkedList<String> filteredUserNames = CompetenceService.getUserNames(users);

        UserColumnAdapter columnAdapter = new UserColumnAdapter(requireContext(), filteredUserNames);
        userListView.setAdapter(columnAdapter);
        setTable();
    }

    private void updateToOrgUnit() {
        List<User> filteredUsers = new ArrayList<>();
        // When both the group and auditee selections match their "all" defaults, the current list
        // is kept. Otherwise the list becomes the users the helper returns for the group and
        // auditee id pair.
        if (groupSelected.groupName.equals(groupsAdapter.getDefaultValue()) && auditeeSelected.auditeeId.equals("7743cf90-dd11-4be9-b915-41cc047bc062")) {
            filteredUsers = CompetenceService.filteringUserList;
        } else {
            filteredUsers.addAll(UserHelper.getInstance().getUsersByGroupAndAuditee(groupSelected.groupId, auditeeSelected.auditeeId));
        }
        CompetenceService.filteringUserList = new ArrayList<>(filteredUsers);
    }

    private void updateToJobTitle() {
        List<User> users = new ArrayList<>();
        // The job title "all" default carries the reset id, so this keeps the whole list.
        // Otherwise only users whose jobTitleId matches are kept, users without a job title are
        // skipped, and the contains check drops repeats. Example: A with jt1, B with none and C
        // with jt2, filtered on jt1, gives [A].
        if (!jobTitleSelected.jobTitleId.equals("7743cf90-dd11-4be9-b915-41cc047bc062")) {
            for (User user : CompetenceService.filteringUserList) {
                if (user.jobTitleId != null) {
                    if (jobTitleSelected == null) continue;
                    if (user.jobTitleId.equals(jobTitleSelected.jobTitleId)) {
                        if (!users.contains(user)) {
                            users.add(user);
                        }
                    }
                }
            }
        } else {
            users = CompetenceService.filteringUserList;
        }
        CompetenceService.filteringUserList = new ArrayList<>(users);
    }

    private void updateToCompetenceCategory() {
        List<Competence> competences = new ArrayList<>();
        // Same pattern as the job title filter, but it narrows the competence list by
        // competenceCategoryId and leaves the user list untouched.
        if (!competenceCategorySelected.equals("7743cf90-dd11-4be9-b915-41cc047bc062")) {
            for (Competence competence : CompetenceService.filteringCompetenceList) {
                if (competence.competenceCategoryId.equals(competenceCategorySelected)) {
                    if (!competences.contains(competence)) {
                        competences.add(competence);
                    }
                }
            }
        } else {
            competences = CompetenceService.filteringCompetenceList;
        }
        CompetenceService.filteringCompetenceList = new ArrayList<>(competences);
    }

    private void updateToCompetenceStatus() {
        List<User> users = new ArrayList<>();
        // A user is kept if at least one of their competences in bigMap has the selected status.
        // Every user in the list needs an entry in bigMap, and every competenceId needs a matching
        // Competence, or requireNonNull throws NullPointerException.
        if (!competenceStatusSelected.equals("7743cf90-dd11-4be9-b915-41cc047bc062")) {
            for (User user : CompetenceService.filteringUserList) {
                List<UserCompetence> list = new ArrayList<>(CompetenceService.bigMap.get(user).values());
                for (UserCompetence userCompetence : list) {
                    // Example: a user with three competences, two of them in the selected status,
                    // is added once, because the contains check below skips the second match.
                    if (CompetenceStatus.getUserCompetence(user, Objects.requireNonNull(CompetenceService.getCompetenceByCompetenceId(userCompetence.competenceId))).equals(competenceStatusSelected)) {
                        if (!users.contains(user)) {
                            users.add(user);
                        }
                    }
                }
            }
        } else {
            users = CompetenceService.filteringUserList;
        }
        CompetenceService.filteringUserList = new ArrayList<>(users);
    }

    private void nextSets() {
        // Groups is the main adapter and auditees depend on it, so updating the group adapter also
        // refreshes the auditee choices; showOrgUnitFilterDialog relies on this.
        chainedAdapters = new ChainedAdapters.Builder()
                .addMainAdapter(groupsAdapter)
                .addDependentAdapter(auditeeAdapter, groupsAdapter)
                .setOnAdaptersUpdatedListener(this)
                .build();

        chainedAdapters.updateAdapters(groupsAdapter);

        TableLayout table = activityCompetence.findViewById(R.id.legend);
        userListView = activityCompetence.findViewById(R.id.user_list);

        ViewGroup.LayoutParams lp = table.getLayoutParams();
        DisplayMetrics displaymetrics = requireContext().getResources().getDisplayMetrics();
        int screenWidth = displaymetrics.widthPixels;
        // Adds the remainder of the free width modulo the column width, 70. Example: width 300 on a
        // 1080 px screen gives (1080 - 300) % 70 = 10, so the width becomes 310.
        int adjustedWidth = lp.width + (screenWidth - lp.width) % CompetenceService.columnWidth;
        lp.width = adjustedWidth;

        table.setLayoutParams(lp);
        // The final legend size is kept in CompetenceService static fields, and the user list is
        // given the same width as the legend.
        CompetenceService.legendHight = table.getLayoutParams().height;
        CompetenceService.legendWidth = table.getLayoutParams().width;
        ViewGroup.LayoutParams windowParams = userListView.getLayoutParams();
        windowParams.width = table.getLayoutParams().width;
        userListView.setLayoutParams(windowParams);
        // The user list view is looked up and sized before it is handed to CompetenceService.
        // Users, competences and user competences are all loaded before createCompetenceStructure,
        // and setTable runs last.
        CompetenceService.setAllUsers(getContext(), userListView);
        CompetenceService.setAllCompetences();
        CompetenceService.setAllUserCompetences();
        CompetenceService.createCompetenceStructure();
        setTable();
    }

    private void setTable() {
        // A new CompetencePagerAdapter is set on every call, so the pages are rebuilt from
        // CompetenceService's current state.
        ViewPager viewPager = activityCompetence.findViewById(R.id.table_page);
        viewPager.setAdapter(new CompetencePagerAdapter(getParentFragmentManager(), getContext()));
        // The cast requires the host activity to be HomeActivity, otherwise it throws
        // ClassCastException; each call gives the activity a new manager.
        CompetenceTableManager competenceTableManager = new CompetenceTableManager();
        ((HomeActivity) requireActivity()).setCompetenceTableManager(competenceTableManager);
    }


    //**** Filter & filter dialog *****************************************************************

    private void showFilterDialog() {
        // Row labels show the current selections read back from the shared bundle.
        Group group = GroupHelper.getObjectFromBundle(dataBundle);
        Auditee auditee = AuditeeHelper.getObjectFromBundle(dataBundle);
        JobTitle jobTitle = JobTitleHelper.getObjectFromBundle(dataBundle);
        CompetenceCategory competenceCategory = CompetenceCategoryHelper.getObjectFromBundle(dataBundle);

        // allStatuses is a static list shared across dialogs, and this check keeps the "All
        // Statuses" entry from being inserted again each time the dialog opens.
        if (!CompetenceStatus.allStatuses.contains("All Statuses")) {
            CompetenceStatus.allStatuses.add(0, "All Statuses");
        }

        // Positions map to OnFilterItemClicked cases: 0 group, 1 auditee, 2 job title, 3 category,
        // 4 status.
        final String[] items = {CustomNames.GROUP.toString() + " : " + group.groupName, CustomNames.AUDITEE.toString() + " : " + auditee.auditeeName, "Job Title : " + jobTitle.name,
                "Category : " + competenceCategory.competenceCategoryName, "Status : " + CompetenceStatus.allStatuses.get(actualStatus)};

        // The positive button resets every filter; cancel only closes the dialog.
        new AlertDialog.Builder(getActivity()).setItems(items, new OnFilterItemClicked()).setPositiveButton(
                R.string.clear_filter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface d, final int w) {
                        onFilterDialogOkButtonClicked();
                    }
                }
        ).setNegativeButton(android.R.string.cancel, null).create().show();
    }

    /**
     * The bundle and every *Selected field go back to their defaults, and the status index goes
     * back to 0. The user and competence lists are then recopied in full before redrawing, without
     * running any filter.
     */
    private void onFilterDialogOkButtonClicked() {
        Group group = groupsAdapter.getDefaultValue();
        GroupHelper.putObjectToBundle(dataBundle, group);
        Auditee auditee = (Auditee) auditeeAdapter.getDefaultValue();
        AuditeeHelper.putObjectToBundle(dataBundle, auditee);
        JobTitle jobTitle = jobTitleAdapter.getDefaultValue();
        JobTitleHelper.putObjectToBundle(dataBundle, jobTitle);
        CompetenceCategory competenceCategory = competenceCategoryAdapter.getDefaultValue();
        CompetenceCategoryHelper.putObjectToBundle(dataBundle, competenceCategory);
        actualStatus = 0;
        // fragmentUpdate filters by the *Selected fields, so they are cleared too.
        setDefaultValuesForFilter();
        CompetenceService.filteringUserList = new ArrayList<>(CompetenceService.userList);
        CompetenceService.filteringCompetenceList = new ArrayList<>(CompetenceService.competenceList);
        update(CompetenceService.userList);
    }

    /**
     * Must run after the adapters and the default auditee exist, because it reads their default
     * values. Category and status use the reset id string rather than an adapter default.
     */
    private void setDefaultValuesForFilter() {
        groupSelected = groupsAdapter.getDefaultValue();
        auditeeSelected = (Auditee) auditeeAdapter.getDefaultValue();
        jobTitleSelected = jobTitleAdapter.getDefaultValue();
        competenceCategorySelected = "7743cf90-dd11-4be9-b915-41cc047bc062";
        competenceStatusSelected = "7743cf90-dd11-4be9-b915-41cc047bc062";
    }

    @OnClick(R.id.legend)
    void showLegend() {
        // The click is wired up by CompetenceFragment_ViewBinding; the handler only logs.
        Timber.i("click legend");

    }
    //**** Lifecycle *******************************************************************************

    @Override
    public void onActivityCreated(final Bundle savedState) {
        super.onActivityCreated(savedState);
        // Without this, onCreateOptionsMenu is not called and the filter menu item never shows.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.competence_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the filter item is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.filter:
                showFilterDialog();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All four adapters and the filter code share one DataBundle, which the helpers read and
        // write the selections through.
        activityCompetence = (RelativeLayout) inflater.inflate(R.layout.activity_competence, container, false);
        dataBundle = new DataBundle();
        groupsAdapter = new GroupsAdapter(getActivity(), dataBundle);
        auditeeAdapter = new SingleLineTextAdapter(getActivity(), dataBundle, new AuditeeUpdater());
        jobTitleAdapter = new JobTitleAdapter(getContext(), dataBundle);
        competenceCategoryAdapter = new CompetenceCategoryAdapter(getContext(), dataBundle);

        final CustomNameFormatter formatter = new CustomNameFormatter(getResources());
        // Default auditee built with an instance initializer: the reset id string plus a localized
        // plural "all" name. updateToOrgUnit checks for this id.
        Auditee a = new Auditee() {
            {
                auditeeId = "7743cf90-dd11-4be9-b915-41cc047bc062";
                auditeeName = formatter.formatPlural(R.string.all, CustomNames.AUDITEE);
            }
        };
        auditeeAdapter.setDefaultValue(a);

        groupsAdapter.setResourceId(android.R.layout.simple_list_item_1);
        auditeeAdapter.setResourceId(android.R.layout.simple_list_item_1);
        jobTitleAdapter.setResourceId(android.R.layout.simple_list_item_1);
        competenceCategoryAdapter.setResourceId(android.R.layout.simple_list_item_1);

        // Defaults are set before nextSets, so the selection fields are never null once the view
        // exists.
        setDefaultValuesForFilter();
        nextSets();

        return activityCompetence;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the pager and table manager each time the fragment resumes, on top of the build
        // in nextSets.
        setTable();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Checks identity against this instance's layout, so a newer instance that has already
        // replaced the static list is left alone.
        if (activityCompetence != null && userListView == activityCompetence.findViewById(R.id.user_list)) {
            userListView = null;
        }
    }

    /**
     * Changes in the chained adapters trigger no extra work here; filtering runs from the item
     * click handlers.
     */
    @Override
    public void onAdaptersUpdated() {

    }


    /**
     * Maps the row chosen in the main filter dialog to a second dialog for that filter, using the
     * same row order as the items array.
     */
    private class OnFilterItemClicked implements DialogInterface.OnClickListener {

        public OnFilterItemClicked() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The main dialog is closed before the sub-dialog opens, so only one is on screen.
            dialog.dismiss();
            switch (which) {
                case 0:
                    showOrgUnitFilterDialog();
                    break;

                case 1:
                    showAuditeeFilterDialog();
                    break;

                case 2:
                    showJobTitleFilterDialog();
                    break;

                case 3:
                    showCompetenceCategoryFilterDialog();
                    break;

                case 4:
                    showCompetenceStatusFilterDialog();
            }
        }

        private void showCompetenceStatusFilterDialog() {
            // This dialog is only reached from showFilterDialog, so "All Statuses" is already at
            // index 0 of the copied items.
            final String[] items = new String[CompetenceStatus.allStatuses.size()];

            for (int i = 0; i < CompetenceStatus.allStatuses.size(); i++) {
                items[i] = CompetenceStatus.allStatuses.get(i);
            }

            new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The picked index also labels the status row the next time the main dialog
                    // opens. Picking "All Statuses" stores that label, which fragmentUpdate skips.
                    actualStatus = which;
                    dataBundle.putObject("competenceStatus", items[actualStatus]);
                    competenceStatusSelected = items[actualStatus];
                    fragmentUpdate();
                }
            }).setNegativeButton(android.R.string.cancel, null).create().show();
        }

        private void showCompetenceCategoryFilterDialog() {
            FilterDialog.show(getActivity(), competenceCategoryAdapter, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View v, final int itemAt, final long id) {
                    // The row position indexes the adapter, whose items are CompetenceCategory
                    // objects.
                    CompetenceCategory competenceCategory = (CompetenceCategory) competenceCategoryAdapter.getItem(itemAt);
                    CompetenceCategoryHelper.putObjectToBundle(dataBundle, competenceCategory);
                    competenceCategorySelected = competenceCategory.competenceCategoryId;
                    fragmentUpdate();
                }
            });
        }


        private void showJobTitleFilterDialog() {
            FilterDialog.show(getActivity(), jobTitleAdapter, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View v, final int itemAt, final long id) {
                    JobTitle jobTitle = (JobTitle) jobTitleAdapter.getItem(itemAt);
                    JobTitleHelper.putObjectToBundle(dataBundle, jobTitle);
                    jobTitleSelected = jobTitle;
                    fragmentUpdate();
                }
            });
        }

        private void showAuditeeFilterDialog() {
            FilterDialog.show(getActivity(), auditeeAdapter, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View v, final int itemAt, final long id) {
                    Auditee auditee = (Auditee) auditeeAdapter.getItem(itemAt);
                    AuditeeHelper.putObjectToBundle(dataBundle, auditee);
                    auditeeSelected = auditee;
                    fragmentUpdate();
                }
            });
        }

        private void showOrgUnitFilterDialog() {
            FilterDialog.show(getActivity(), groupsAdapter, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View v, final int itemAt, final long id) {
                    Group group = (Group) groupsAdapter.getItem(itemAt);
                    GroupHelper.putObjectToBundle(dataBundle, group);
                    // The auditee adapter is refreshed right after the new group is stored, so its
                    // choices follow that group; auditeeSelected itself is not changed.
                    chainedAdapters.updateAdapters(auditeeAdapter);
                    groupSelected = group;
                    fragmentUpdate();
                }
            });
        }
    }
}
