/*
 * Lists controls in a ListView whose rows a ControlsAdapter builds from a DataBundle of filter
 * criteria. onCreateView reads the arguments, applies the mode, builds the view and fills a fresh
 * DataBundle with catch-all defaults. Each onResume then runs an AsyncTask that creates the
 * adapter off the main thread when needed, then reloads and shows it on the main thread. The
 * filter menu item opens FilterActivity, and its result is written back into the same DataBundle
 * before another refresh. Tapping a row opens EditControlsActivity for that control.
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

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.RequestCodes;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControl;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlCategory;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.GroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlHelper;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.events.ActionStepChangedEvent;
import com.quaritra.compliance.androidv17.events.ObjectInsertedEvent;
import com.quaritra.compliance.androidv17.gui.activities.EditControlsActivity;
import com.quaritra.compliance.androidv17.gui.activities.FilterActivity;
import com.quaritra.compliance.androidv17.gui.adapters.ControlsAdapter;
import com.quaritra.compliance.androidv17.gui.utils.Activities;
import com.quaritra.compliance.androidv17.gui.utils.Fragments;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.google.common.eventbus.Subscribe;

import java.util.List;

import org.jactiveresource.Inflector;

public class ControlsFragment extends RegisteredFragment {

    public static final String TAG = ControlsFragment.class.getSimpleName();
    public static final String KEY_CUSTOM_TITLE = "controlsFragmentCustomTitle";
    public static final String KEY_MODE_ID = "controlsFragmentModeId";

    /**
     * Display mode, passed in the arguments under KEY_MODE_ID as its numeric id rather than its
     * name; DEFAULT is also used when the key is absent.
     */
    public enum Mode {
        DEFAULT(0),
        PICK(1);

        private int id;

        Mode(final int id) {
            this.id = id;
        }

        /**
         * Scans the values for a matching id, so any id other than 0 or 1 throws
         * IllegalArgumentException, and readArguments fails on an unknown stored value.
         */
        public static Mode getModeById(final int id) {
            for (Mode m : Mode.values()) {
                if (id == m.id) return m;
            }
            throw new IllegalArgumentException("unknown mode");
        }

        public int getId() {
            return id;
        }
    }

    private ViewHolder viewHolder;
    private Activity activity;
    private ControlsAdapter controlsAdapter;
    /**
     * The bundle the current adapter was built from, compared by reference with dataBundle, so a
     * new adapter is made only when dataBundle is replaced, which happens each time onCreateView
     * runs.
     */
    private DataBundle adapterDataBundle;

    /**
     * Extras from the last accepted filter result, passed back to FilterActivity on the next
     * filter request; created empty on first use.
     */
    private Bundle filterDataBundle;
    /**
     * Filter criteria read by ControlsAdapter; replaced in onCreateView and changed in place by
     * onActivityResult.
     */
    private DataBundle dataBundle;
    /**
     * Both flags are cleared by applyMode in PICK mode; canSeeOptions is passed to each new
     * adapter.
     */
    private boolean canCreateControl = true;
    private String customTitle = null;
    private boolean canSeeOptions = true;

    private Mode mode = Mode.DEFAULT;

    /**
     * Replaces the container's content with a new instance that has no arguments, so it runs with
     * the default title and DEFAULT mode, and adds the transaction to the back stack under TAG.
     */
    public static void replaceWithFragment(final FragmentManager fragmentManager,
                                           final int containerViewId) {
        Fragments.replaceAddingToBackStack(fragmentManager,
                containerViewId,
                new ControlsFragment(),
                TAG);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: applyMode depends on the mode read here, and the DataBundle must hold its
        // defaults before onResume starts the first load.
        readArguments();
        applyMode();
        viewHolder = new ViewHolder(inflater.inflate(R.layout.fragment_controls,
                container,
                false));
        viewHolder.initViews();
        // A new bundle on every view creation resets the filters to their defaults and, being a
        // new reference, makes updateControlsTask build a new adapter.
        dataBundle = new DataBundle();
        setDefaultValueToDataBundle();
        return viewHolder.root;
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) return;
        customTitle = arguments.getString(KEY_CUSTOM_TITLE);
        // A missing key yields DEFAULT's id 0.
        mode = Mode.getModeById(arguments.getInt(KEY_MODE_ID, Mode.DEFAULT.getId()));
    }

    private void applyMode() {
        if (mode == Mode.PICK) {
            canCreateControl = false;
            canSeeOptions = false;
        }
    }

    /**
     * Gives each filter dimension a placeholder object; -2 is the same id onActivityResult writes
     * when the status filter is AllStatuses.
     */
    private void setDefaultValueToDataBundle() {
        // set All Groups for all groups hierarchy
        Group groupDefault = new Group();
        groupDefault.groupId = -2;
        GroupHelper.putObjectToBundle(dataBundle, groupDefault);

        // set All Auditees for all auditees
        Auditee auditeeDefault = new Auditee();
        // Auditee ids are strings, so this catch-all uses a fixed string id instead of -2.
        auditeeDefault.auditeeId = "7743cf90-dd11-4be9-b915-41cc047bc062";
        AuditeeHelper.putObjectToBundle(dataBundle, auditeeDefault);

        // set All Templates for all templates
        QTemplate questionTemplateDefault = new QTemplate();
        questionTemplateDefault.qTemplateId = -2;
        QTemplateHelper.putObjectToBundle(dataBundle, questionTemplateDefault);

        // set default state filter
        ReduceRiskControl controlStatuseDefault = new ReduceRiskControl();
        controlStatuseDefault.statusId = -2;
        ReduceRiskControlHelper.putObjectToBundle(dataBundle, controlStatuseDefault);

        // set default category filter
        ReduceRiskControlCategory controlCategoryDefault = new ReduceRiskControlCategory();
        controlCategoryDefault.categoryId = -2;
        ReduceRiskControlCategoryHelper.putObjectToBundle(dataBundle, controlCategoryDefault);

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is the pluralised custom name for controls unless the arguments supplied
        // KEY_CUSTOM_TITLE.
        activity = getActivity();
        if (activity != null) {
            Activities.showActionBar(activity);
            if (customTitle == null) {
                activity.setTitle(Inflector.pluralize(CustomNames.CONTROL.toString()));
            } else {
                activity.setTitle(customTitle);
            }
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; this reference is later given to
        // each new ControlsAdapter.
        activity = (Activity) context;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list reloads each time the fragment returns to the foreground, for example after
        // FilterActivity or EditControlsActivity closes.
        updateControls();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.controls_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {

            case R.id.filter:


                // Created lazily, so the first filter request sends an empty bundle and later ones
                // send the extras of the last accepted result.
                if (filterDataBundle == null) {
                    filterDataBundle = new Bundle();
                }
                FilterActivity.startActivity(this, requireActivity(), FilterActivity.CONTROL, filterDataBundle);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Guava EventBus handler; an inserted Action only redraws the existing adapter and does not
     * reload it through update().
     */
    @Subscribe
    public void onObjectInserted(final ObjectInsertedEvent event) {
        if (event.getCls() == Action.class) {
            controlsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    private void updateControls() {
        updateControlsTask();
    }

    private void updateControlsTask() {
        // onPreExecute and onPostExecute run on the main thread and wrap the load in a disabled
        // list and a visible progress bar; doInBackground runs on the application's background
        // executor instead of AsyncTask's default one.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                viewHolder.list.setEnabled(false);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(final Void... params) {
                // The adapter is created on the background thread once per data bundle. Later calls
                // reuse it and reload it through update().
                if (controlsAdapter == null || adapterDataBundle != dataBundle) {
                    controlsAdapter = new ControlsAdapter(ControlsFragment.this, dataBundle, canSeeOptions, activity);
                    adapterDataBundle = dataBundle;
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                // update() runs on every refresh, even right after the adapter is created; the
                // adapter is attached only once per ListView, and later refreshes reuse that
                // attachment.
                controlsAdapter.update();
                if (viewHolder.list.getAdapter() == null) {
                    viewHolder.list.setAdapter(controlsAdapter);
                }
                controlsAdapter.notifyDataSetChanged();
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.list.setEnabled(true);
            }
        }.executeOnExecutor(CmoApplication.getInstance().getBackgroundExecutor());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Get parameters and perform filtering
        if (requestCode == RequestCodes.CONTROL_FILTER && resultCode == Activity.RESULT_OK) {
            // The returned extras replace the stored filter bundle, and the individual parcelable
            // extras below are put into dataBundle.
            filterDataBundle = data.getExtras();

            //bushtree for usual reports
            List<Group> inflatedGroups = GroupHelper.getInstance().queryForAll();

            BushTree bushTree = new BushTree(inflatedGroups);
            GroupHelper.putBushTreeToBundle(dataBundle, bushTree);

            // get Group for usual reports
            Group filterGroup = data.getParcelableExtra("group");
            GroupHelper.putObjectToBundle(dataBundle, filterGroup);

            // get Auditee for usual reports
            Auditee auditee = data.getParcelableExtra("auditee");
            AuditeeHelper.putObjectToBundle(dataBundle, auditee);

            // get qtemplate for usual reports
            QTemplate qTemplate = data.getParcelableExtra("qTemplate");
            QTemplateHelper.putObjectToBundle(dataBundle, qTemplate);

            // get category
            ReduceRiskControlCategory category = data.getParcelableExtra("Category");
            ReduceRiskControlCategoryHelper.putObjectToBundle(dataBundle, category);

            //get status
            String controlStatusName = data.getStringExtra("controlStatusFilter");
            // Spaces are removed before lookup, so "All Statuses" becomes "AllStatuses" and takes
            // the catch-all branch below; a null name also takes that branch, giving -2.
            if (controlStatusName != null && controlStatusName.contains(" ")) {
                controlStatusName = controlStatusName.replace(" ", "");
            }
            ReduceRiskControl controlStatus = new ReduceRiskControl();

            if (controlStatusName != null && !controlStatusName.equals("AllStatuses")) {
               controlStatus.statusId = ControlsAdapter.ControlStatus.getIdFromName(controlStatusName);
            } else {
                // All statuses
                controlStatus.statusId = -2;
            }
            ReduceRiskControlHelper.putObjectToBundle(dataBundle, controlStatus);

            // The adapter is reused because dataBundle is the same object, so this refresh reloads
            // it through update().
            updateControls();
        }

    }

    @Subscribe
    public void onActionStepChanged(ActionStepChangedEvent event) {
        // Calls onResume directly to rerun the refresh; only events that report a changed step do
        // this.
        if (event.isStepChanged()) {
            onResume();
        }
    }

    private class ViewHolder {

        public final View root;
        public final ListView list;
        public final ProgressBar progressBar;

        private ViewHolder(final View root) {
            this.root = root;
            list = root.findViewById(R.id.controlsList);
            progressBar = this.root.findViewById(R.id.progressBar);
        }

        public void initViews() {
            // Each row view's tag must hold its ReduceRiskControl; the edit screen opens for that
            // id as an existing control.
            list.setOnItemClickListener((parent, view, position, id) -> {
                Object tag = view.getTag();
                ReduceRiskControl reduceRiskControl = (ReduceRiskControl) tag;
                Intent intent = new EditControlsActivity.Builder()
                        .setControlId(reduceRiskControl.reduceRiskControlId)
                        .setNew(false)
                        .buildIntent(getContext());
                requireContext().startActivity(intent);
            });
        }
    }

}
