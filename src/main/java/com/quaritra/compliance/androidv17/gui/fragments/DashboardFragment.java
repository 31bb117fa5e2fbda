/*
 * Shows a configurable dashboard. It picks a dashboard id, loads that dashboard's widget rows from
 * the database and sorts them by column and then by position. It keeps the rows whose widget type
 * is known and later builds one list view per row on the main thread in createDashboardTask. The
 * id comes, from strongest to weakest, from the static dashboardId set by replaceWithFragment,
 * then a role's landing dashboard, then the last visited id in shared preferences, then the first
 * stored dashboard. The inflated view is kept for the life of the instance, so a later
 * onCreateView refreshes the event and action widgets instead of rebuilding them.
 */
package com.quaritra.compliance.androidv17.gui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.CustomDashboard;
import com.quaritra.compliance.androidv17.database.entities.CustomDashboardWidget;
import com.quaritra.compliance.androidv17.database.entities.ModuleAccessibility;
import com.quaritra.compliance.androidv17.database.entities.SpecificRole;
import com.quaritra.compliance.androidv17.database.helpers.CustomDashboardHelper;
import com.quaritra.compliance.androidv17.database.helpers.CustomDashboardWidgetHelper;
import com.quaritra.compliance.androidv17.database.helpers.ModuleAccessibilityHelper;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.utils.Activities;
import com.quaritra.compliance.androidv17.gui.utils.DashboardWidgetTypes;
import com.quaritra.compliance.androidv17.gui.utils.Fragments;
import com.quaritra.compliance.androidv17.gui.views.widget.NewEventFindingActionListView;
import com.quaritra.compliance.androidv17.gui.views.widget.NewEventFormListView;
import com.quaritra.compliance.androidv17.gui.views.widget.WidgetActionListView;
import com.quaritra.compliance.androidv17.gui.views.widget.WidgetDocumentListView;
import com.quaritra.compliance.androidv17.gui.views.widget.WidgetEventListView;
import com.google.common.base.Strings;
import com.google.common.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class DashboardFragment extends RegisteredFragment {

    private static final String TAG = DashboardFragment.class.getSimpleName();
    /**
     * Key under which the id of the last shown dashboard is saved in the LAST_VISITED_DASHBOARD
     * preferences file.
     */
    private static final String DASHBOARD_ID_TAG = "CustomDashboardId";
    private static final String LAST_VISITED_DASHBOARD = "LastVisitedDashboard";

    /**
     * Static, so it is shared by every instance. It is set by replaceWithFragment and cleared in
     * onDetach. A non-empty value also switches the title to the dashboard's name and makes onStop
     * reset the nav icon.
     */
    private static String dashboardId;
    private Activity activity;
    private SharedPreferences sharedPref;
    private String dashBoardName;
    /**
     * Kept after the first inflate, so returning to this instance reuses the same widgets rather
     * than building them again.
     */
    private View view;

    private EventBus eventBus = CmoApplication.getInstance().getEventBus();
    /**
     * Only event and action widgets are recorded here, because they are the only ones refreshList
     * and a reused view refresh.
     */
    private List<WidgetEventListView> widgetEventListViews = new ArrayList<>();
    private List<WidgetActionListView> widgetActionListViews = new ArrayList<>();
    /**
     * Filled only on the first onCreateView of an instance, already sorted, and read by
     * createDashboardTask in that order.
     */
    private List<CustomDashboardWidget> supportedCustomWidgets = new ArrayList<>();

    public static synchronized void replaceWithFragment(
            FragmentManager fragmentManager, @IdRes int layoutId, @Nullable String dashboardId){

        Fragments.replaceAddingToBackStack(fragmentManager, layoutId, new DashboardFragment(), TAG);
        // Read later by loadSupportedCustomWidgets and onActivityCreated, so it must stay set until
        // the new fragment builds its view.
        DashboardFragment.dashboardId = dashboardId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Mode 0 is Context.MODE_PRIVATE. This must run before loadSupportedCustomWidgets, which
        // reads the last visited id from sharedPref and writes it back.
        sharedPref =
                requireContext().getSharedPreferences(LAST_VISITED_DASHBOARD, 0);

        // A null view means this instance has never built its widgets; otherwise the existing
        // widgets only reload their data.
        if(view == null) {
            view = inflater.inflate(R.layout.fragment_dashboard, container, false);
            loadSupportedCustomWidgets();
            initViews(view);
        } else {
            refreshEventListWidget();
            refreshActionListWidget();
        }

        return view;
    }

    private void loadSupportedCustomWidgets(){
        // Copied into a new list because getDashboardIdFromRole sorts it in place.
        List   <SpecificRole> specificRoles = new ArrayList<>(CmoApplication.getInstance().getLoggedInUser().getUsersSpecificRoles().values());
        String customDashboardId            = "";

        if (specificRoles.size() > 0) {
            // Returns null when no role qualifies, and the fallbacks below then apply.
            customDashboardId = getDashboardIdFromRole(specificRoles);
        }

        // An id passed to replaceWithFragment wins over the role's landing dashboard.
        if (!Strings.isNullOrEmpty(dashboardId)) {
            customDashboardId = dashboardId;
        }

        if (Strings.isNullOrEmpty(customDashboardId)) {
            customDashboardId = getDashboardId();
        }

        if (!Strings.isNullOrEmpty(customDashboardId)) {

            List<CustomDashboard> dashboards = CustomDashboardHelper.getInstance()
                    .getCustomDashboardById(customDashboardId);

            // The name and the last visited id are stored only when the dashboard row exists. If
            // it is missing, dashBoardName stays null but its widgets are still queried.
            if(dashboards.size() > 0) {
                dashBoardName = dashboards.get(0).dashboardName;

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(DASHBOARD_ID_TAG, dashboards.get(0).customDashboardId);
                editor.apply();
            }

            List<CustomDashboardWidget> widgets = CustomDashboardWidgetHelper.getInstance()
                    .getCustomDashboardWidgetById(customDashboardId);

            // Orders by column, then by position within a column. For example (column 1, position
            // 2), (0, 5) and (1, 0) become (0, 5), (1, 0), (1, 2).
            Collections.sort(widgets, (o1, o2) -> (int) ((o1.column == o2.column) ? o1.position - o2.position : o1.column - o2.column));

            for(CustomDashboardWidget customDashboardWidget : widgets){
                DashboardWidgetTypes types = DashboardWidgetTypes.getByWidgetType((int) customDashboardWidget.widgetType);

                // getByWidgetType gives null for a type it doesn't know, and such widgets are
                // dropped here.
                if(types != null){
                    supportedCustomWidgets.add(customDashboardWidget);
                }
            }
        }
    }

    /**
     * Sorts the roles by ascending landingDashboardPriority and returns the custom dashboard id of
     * the first one with landing page code 13 and a non-empty id. For example, with priority 2
     * pointing to "A" and priority 1 pointing to "B", both code 13, it returns "B". Returns null
     * when no role matches.
     */
    private String getDashboardIdFromRole(List<SpecificRole> specificRoles) {
        Collections.sort(specificRoles,
                (o1, o2) -> (int) (o1.landingDashboardPriority - o2.landingDashboardPriority));

        for (SpecificRole specificRole : specificRoles) {
            if (specificRole.landingPageCode == 13 &&
                    !Strings.isNullOrEmpty(specificRole.landingCustomDashboardID)) {
                return specificRole.landingCustomDashboardID;
            }
        }
        return null;
    }

    /**
     * Falls back first to the saved last visited id and then to the first row of
     * getAllCustomDashboard. Returns null when there is neither.
     */
    private String getDashboardId(){
        String dashboardId = sharedPref.getString(DASHBOARD_ID_TAG, "");

        if(!Strings.isNullOrEmpty(dashboardId)){
            return dashboardId;
        }

        List<CustomDashboard> customDashboardList = CustomDashboardHelper
                .getInstance()
                .getAllCustomDashboard();

        if(customDashboardList.size() > 0){
            return customDashboardList.get(0).customDashboardId;
        }

        return null;
    }

    private void initViews(View view) {

        if(requireActivity() instanceof HomeActivity){
            activity = requireActivity();
        }

        LinearLayout linearLayout = view.findViewById(R.id.dashboardContainer);

        // The task shows the progress bar now and adds the widgets in its onPostExecute.
        new createDashboardTask(linearLayout).execute();
    }

    /**
     * Returns null when the widget's type matches no branch or the user lacks access to its
     * module; createDashboardTask then skips it. Event and action widgets are also recorded for
     * later refreshes.
     */
    private LinearLayout getWidgetView(CustomDashboardWidget customDashboardWidget){

        LinearLayout linearLayout = null;
        final DashboardWidgetTypes widgetType = DashboardWidgetTypes.getByWidgetType((int) customDashboardWidget.widgetType);
        final String widgetId = customDashboardWidget.customDashboardWidgetId;
        // The widgets open screens in R.id.container, so they take the activity's manager: this
        // page's own manager may be the tabs screen's child manager.
        final FragmentManager manager = requireActivity().getSupportFragmentManager();

        // A combined new event, finding and action widget is shown if any of its modules is
        // accessible, hence the "all" check.
        if(widgetType == DashboardWidgetTypes.NEW_EVENT_FINDING_ACTION && canDashboardBeDisplayed("all")){
            NewEventFindingActionListView listView = new NewEventFindingActionListView(requireActivity(), manager, widgetId);

            linearLayout = (LinearLayout) listView.getView();

        } else if(widgetType == DashboardWidgetTypes.NEW_EVENT && canDashboardBeDisplayed(CustomNames.AUDIT.toString())) {
            NewEventFormListView listView = new NewEventFormListView(requireActivity(), manager, widgetId);
            linearLayout = (LinearLayout) listView.getView();

        } else if(widgetType == DashboardWidgetTypes.EVENT && canDashboardBeDisplayed(CustomNames.AUDIT.toString())) {

            WidgetEventListView eventListView = new WidgetEventListView(requireActivity(), manager, widgetId);
            widgetEventListViews.add(eventListView);

            linearLayout = (LinearLayout) eventListView.getView();

        } else if(widgetType == DashboardWidgetTypes.ACTION && canDashboardBeDisplayed(CustomNames.ACTION.toString())) {

            WidgetActionListView widgetActionListView = new WidgetActionListView(requireActivity(), manager, widgetId);

            widgetActionListViews.add(widgetActionListView);

            linearLayout = (LinearLayout) widgetActionListView.getView();

        } else if(widgetType == DashboardWidgetTypes.DOCUMENT && canDashboardBeDisplayed(CustomNames.DOCUMENT.toString())) {
            WidgetDocumentListView documentListView = new WidgetDocumentListView(requireActivity(), manager, widgetId);

            linearLayout = (LinearLayout) documentListView.getView();
        }

        return linearLayout;
    }


    /**
     * "all" is true if events are shown and the user may be an auditor, or self-assessments are
     * allowed, or the actions or risk tab is shown. AUDIT covers just the first two of these
     * conditions, while ACTION and DOCUMENT each map to one flag. Any other name gives false.
     */
    private boolean canDashboardBeDisplayed(String name){
        ModuleAccessibility moduleAccessibility = ModuleAccessibilityHelper.getInstance().get();

        if(name.equals("all")){
            boolean result = moduleAccessibility.isShowEventTab
                    && CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowToBeAuditor");
            result = result || CmoApplication.getInstance().getLoggedInUser().selfAssessmentsOnPda;
            return result || moduleAccessibility.isShowActionsTab || moduleAccessibility.isShowRiskTab;

        } else if(name.equals(CustomNames.AUDIT.toString())) {
            boolean result = moduleAccessibility.isShowEventTab
                    && CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowToBeAuditor");

            return result || CmoApplication.getInstance().getLoggedInUser().selfAssessmentsOnPda;

        } else if(name.equals(CustomNames.ACTION.toString())) {
            return  moduleAccessibility.isShowActionsTab;

        } else if(name.equals(CustomNames.DOCUMENT.toString())) {
            return moduleAccessibility.isShowDocuments;
        }

        return false;
    }

    private void refreshEventListWidget(){
        if(!widgetEventListViews.isEmpty()){
            for(WidgetEventListView widgetEventListView : widgetEventListViews){
                widgetEventListView.refreshList();
            }
        }
    }

    private void refreshActionListWidget() {
        if(!widgetActionListViews.isEmpty()){
            for(WidgetActionListView widgetActionListView : widgetActionListViews){
                widgetActionListView.refreshList();
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context passed to onAttach is the host activity, so the cast holds for that host.
        this.activity = (Activity) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        this.activity = activity;

        if (activity != null) {
            Activities.showActionBar(activity);
            // dashBoardName was set by loadSupportedCustomWidgets during onCreateView, which runs
            // before this callback. requireNonNull throws if the framework action bar is absent.
            if (!Strings.isNullOrEmpty(dashboardId)){
                activity.setTitle(dashBoardName);
                Objects.requireNonNull(activity.getActionBar()).setHomeAsUpIndicator(0);

            } else {
                activity.setTitle(getString(R.string.commonDashboard));
            }
            setHasOptionsMenu(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a dashboard opened with a given id resets the nav icon. The cast throws if the host
        // is not a HomeActivity.
        if(!Strings.isNullOrEmpty(dashboardId)){
            ((HomeActivity)requireActivity()).setNavIcon();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers with the shared event bus on each resume.
        eventBus.register(this);
    }

    @Override
    public synchronized void onDetach() {
        super.onDetach();
        // Clears the shared id, so the next instance opened without one picks its dashboard from
        // roles or preferences.
        dashboardId = null;
    }

    /**
     * Called by DashboardTabsFragment.onResume through the pager adapter's static field.
     */
    protected void refreshList() {
        refreshEventListWidget();
        refreshActionListWidget();
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    /**
     * Builds the widget views and adds them to the container in onPostExecute, on the main thread,
     * in the sorted order of supportedCustomWidgets. The progress bar stays visible until the views
     * are added.
     */
    private class createDashboardTask extends AsyncTask<Void, Void, Void> {

        private LinearLayout dashboardLayout;
        private List<LinearLayout> dashboardsViews = new ArrayList<>();
        private ProgressBar progressBar;

        private createDashboardTask(LinearLayout dashboardLayout) {
            this.dashboardLayout = dashboardLayout;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Looks the bar up in the fragment's kept view, which onCreateView has set before
            // initViews starts this task.
            progressBar = view.findViewById(R.id.dashboardProgressBar);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... nothing) {
            // No background work is done; all view building happens in onPostExecute on the main
            // thread.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A fragment detached meanwhile has no activity to build the widgets with.
            if (getActivity() == null) {
                return;
            }
            if(!supportedCustomWidgets.isEmpty()){
                for(CustomDashboardWidget customDashboardWidget : supportedCustomWidgets){
                    LinearLayout widgetLinearLayout = getWidgetView(customDashboardWidget);

                    if(widgetLinearLayout != null){
                        dashboardsViews.add(widgetLinearLayout);
                    }
                }
            }

            if(dashboardsViews.size() > 0) {
                for(LinearLayout linearLayout : dashboardsViews){
                    dashboardLayout.addView(linearLayout);
                }
            }
            // Hidden even when no widget was added, so an empty dashboard shows an empty
            // container.
            progressBar.setVisibility(View.GONE);
        }
    }

}
