/*
 * Lets the user pick filter criteria for one of five list types (event, action, finding, control,
 * obligation) and returns them to the calling fragment as result extras. startActivity packs the
 * caller's current filter and a type code into the intent. onCreate then builds an "all" default
 * for every criterion, overrides each default that the intent supplies, and fills the row texts.
 * Each row click opens a FilterDialog, some after loading their adapter on the background
 * executor. The pick is written to the shared result Bundle and usually to the DataBundle as well.
 * Apply returns the Bundle with RESULT_OK, the home button finishes without setting a result, and
 * the clear menu item restores the defaults.
 */
package com.quaritra.compliance.androidv17.gui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.RequestCodes;
import com.quaritra.compliance.androidv17.database.entities.ActionStatusFilter;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.AuditeeType;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.entities.JobTitle;
import com.quaritra.compliance.androidv17.database.entities.ObligationTopic;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlCategory;
import com.quaritra.compliance.androidv17.database.entities.SpecificAuditStatus;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.helpers.ActionStatusFilterHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeTypeHelper;
import com.quaritra.compliance.androidv17.database.helpers.GroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.JobTitleHelper;
import com.quaritra.compliance.androidv17.database.helpers.ObligationTopicHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.SpecificAuditStatusHelper;
import com.quaritra.compliance.androidv17.database.helpers.UserHelper;
import com.quaritra.compliance.androidv17.database.updaters.AuditeeUpdater;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.gui.adapters.ActionStatusFilterAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.AuditeeTypesAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.ControlStatusFilterAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.GroupsAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.JobTitleAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.ObligationTopicAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.QTemplateFilterAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.ReduceRiskControlCategoryFilterAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.SingleLineTextAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.SpecificAuditStatusAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.UsersAdapter;
import com.quaritra.compliance.androidv17.gui.dialogs.FilterDialog;
import com.quaritra.compliance.androidv17.gui.dialogs.LoadingProgressDialog;
import com.quaritra.compliance.androidv17.gui.dialogs.RestrictedDatePickerDialog;
import com.quaritra.compliance.androidv17.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.androidv17.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.androidv17.gui.utils.DateTimeUtils;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class FilterActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Type codes passed to startActivity and stored under TYPE_CODE. Each code selects both a
     * request code for the result and a set of hidden rows in setVisibility.
     */
    public static final int EVENT = 0;
    public static final int ACTION = 1;
    public static final int FINDING = 2;
    public static final int CONTROL = 3;
    public static final int OBLIGATION = 4;

    private LinearLayout groupRow;
    private LinearLayout userRolesRow;
    private LinearLayout topicsRow;
    private LinearLayout userRow;
    private LinearLayout statusRow;
    private LinearLayout auditeeTypeRow;
    private LinearLayout fromDateRow;
    private LinearLayout toDateRow;
    private LinearLayout categoryRow;
    private LinearLayout formsRow;

    private TextView groupHeader;
    private TextView groupValue;
    private TextView userRolesHeader;
    private TextView userRolesValue;
    private TextView topicsHeader;
    private TextView topicsValue;
    private TextView auditeeTypeHeader;
    private TextView auditeeTypeValue;
    private TextView auditeeHeader;
    private TextView auditeeValue;
    private TextView statusHeader;
    private TextView statusValue;
    private TextView fromDateHeader;
    private TextView fromDateText;
    private TextView toDateHeader;
    private TextView toDateText;
    private TextView categoryHeader;
    private TextView categoryValue;
    private TextView usersHeader;
    private TextView usersValue;
    private TextView formsHeader;
    private TextView formsValue;

    private Button applyButton;

    /**
     * Intent extras as received. They hold the caller's current filter and the TYPE_CODE entry,
     * and are read only by initFilterData.
     */
    private Bundle filterDataBundle;
    /**
     * Result being built. It is sent back by the apply button, so every pick must be written here
     * to reach the caller.
     */
    private Bundle bundle;
    /**
     * Current selections in the DataBundle form that the helpers' getObjectFromBundle reads in
     * initDefaultValues. The adapters are also given this object when they are built.
     */
    private DataBundle dataBundle;
    /**
     * Set from the TYPE_CODE extra before any other setup. It is -1 when the extra is absent, and
     * -1 matches no case, so no rows are hidden and no status text is set.
     */
    private int typeCode;

    /**
     * The status pick is kept in one of these three fields, depending on the type: status for
     * EVENT, statusFilter for ACTION and controlStatusFilter for CONTROL. A null value means all
     * statuses.
     */
    private SpecificAuditStatus status;
    private ActionStatusFilter statusFilter;
    private String controlStatusFilter;
    private ReduceRiskControlCategory category;

    /**
     * Bounds used to validate date picks against each other. They start at the far future and far
     * past values from DateTimeUtils, so the first pick on either side passes the check.
     */
    private Calendar toDate;
    private Calendar fromDate;

    /**
     * True while no date has been passed in for that side. initDefaultValues then shows the
     * dateFilter placeholder instead of a formatted date.
     */
    private boolean resetToDate = true;
    private boolean resetFromDate = true;

    /**
     * Adapters built on a background thread and read in onPostExecute and in the selection
     * lambdas. That is why they are fields and not locals.
     */
    private GroupsAdapter groupsAdapter;
    private AuditeeTypesAdapter auditeeTypesAdapter;
    private SingleLineTextAdapter auditeeAdapter;
    private UsersAdapter usersAdapter;
    private QTemplateFilterAdapter qTemplateAdapter;
    private ObligationTopicAdapter obligationTopicAdapter;

    /**
     * Keys shared with the caller. The same key names a criterion in the incoming extras and in
     * the returned result.
     */
    public static final String GROUP = "group";
    public static final String JOB_TITLE = "jobTitle";
    public static final String OBLIGATION_TOPIC = "obligationTopic";
    public static final String AUDITEE_TYPE = "auditeeType";
    public static final String AUDITEE = "auditee";
    public static final String QTEMPLATE = "qTemplate";
    public static final String USER = "user";
    public static final String AUDIT_STATUS = "auditStatus";
    public static final String STATUS_FILTER = "statusFilter";
    public static final String CONTROL_STATUS_FILTER = "controlStatusFilter";
    public static final String FROM_DATE =  "FromDate";
    public static final String TO_DATE = "ToDate";
    public static final String CATEGORY = "Category";
    /**
     * Private key, written only by startActivity and read in onCreate.
     */
    private static final String TYPE_CODE = "TypeCode";

    /**
     * Only the fragment is used to start the activity; the activity argument serves just as the
     * intent's context. The result comes back to the fragment under the request code chosen by
     * typeCode, and an unknown code starts nothing.
     */
    public static void startActivity(Fragment fragment, FragmentActivity activity, int typeCode, Bundle bundle) {
        Intent filterActivity = new Intent(activity, FilterActivity.class);
        filterActivity.putExtras(bundle);
        // Added after putExtras, so this value replaces any TYPE_CODE entry that the caller's
        // bundle might hold.
        filterActivity.putExtra(TYPE_CODE, typeCode);

        switch (typeCode) {
            case EVENT:
                fragment.startActivityForResult(filterActivity, RequestCodes.EVENT_FILTER);
                break;
            case ACTION:
                fragment.startActivityForResult(filterActivity, RequestCodes.ACTION_FILTER);
                break;
            case FINDING:
                fragment.startActivityForResult(filterActivity, RequestCodes.FINDING_FILTER);
                break;
            case CONTROL:
                fragment.startActivityForResult(filterActivity, RequestCodes.CONTROL_FILTER);
                break;
            case OBLIGATION:
                fragment.startActivityForResult(filterActivity, RequestCodes.OBLIGATION_FILTER);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        // Throws if the window has no action bar. The up arrow is handled as android.R.id.home in
        // onOptionsItemSelected.
        Objects.requireNonNull(getActionBar()).setDisplayHomeAsUpEnabled(true);
        bundle = new Bundle();
        dataBundle = new DataBundle();
        // May be null when the intent has no extras at all; initFilterData then keeps every
        // default.
        filterDataBundle = getIntent().getExtras();
        // typeCode has to be read before setDefaultValuesToBundle, because the default auditee
        // type id there depends on it.
        typeCode = getIntent().getIntExtra(TYPE_CODE, -1);
        initViews();
        initListeners();
        // initHeaders also creates the far past and far future calendars, which
        // setDefaultValuesToBundle then creates again.
        initHeaders();
        setVisibility(typeCode);
        setDefaultValuesToBundle();
        // Runs after the defaults so that every criterion found in the extras overrides its
        // default. Any criterion that is missing keeps the "all" value.
        initFilterData();
        // Must come last, because it reads the final state of dataBundle and of the status,
        // category and date fields to set the row texts.
        initDefaultValues();
    }

    /**
     * Binds every row, header and value view. The other init methods assume each of these ids
     * exists in activity_filter.
     */
    private void initViews() {
        groupRow = findViewById(R.id.groupRow);
        groupHeader = findViewById(R.id.groupHeader);
        groupValue = findViewById(R.id.groupValue);

        userRolesRow = findViewById(R.id.userRolesRow);
        userRolesHeader = findViewById(R.id.userRolesHeader);
        userRolesValue = findViewById(R.id.userRolesValue);

        topicsRow = findViewById(R.id.topicsRow);
        topicsHeader = findViewById(R.id.topicsHeader);
        topicsValue = findViewById(R.id.topicsValue);

        auditeeTypeRow = findViewById(R.id.auditeeTypeRow);
        auditeeTypeHeader = findViewById(R.id.auditeeTypeHeader);
        auditeeTypeValue = findViewById(R.id.auditeeTypeValue);

        auditeeHeader = findViewById(R.id.auditeeHeader);
        auditeeValue = findViewById(R.id.auditeeValue);

        statusRow = findViewById(R.id.statusRow);
        statusHeader = findViewById(R.id.statusHeader);
        statusValue = findViewById(R.id.statusValue);

        fromDateRow = findViewById(R.id.fromDateRow);
        fromDateHeader = findViewById(R.id.fromDateHeader);
        fromDateText = findViewById(R.id.fromDateValue);

        toDateRow = findViewById(R.id.toDateRow);
        toDateHeader = findViewById(R.id.toDateHeader);
        toDateText = findViewById(R.id.toDateValue);

        categoryRow = findViewById(R.id.categoryRow);
        categoryHeader = findViewById(R.id.categoryHeader);
        categoryValue = findViewById(R.id.categoryValue);

        userRow = findViewById(R.id.usersRow);
        usersHeader = findViewById(R.id.usersHeader);
        usersValue = findViewById(R.id.usersValue);

        formsRow = findViewById(R.id.formsRow);
        formsHeader = findViewById(R.id.formsHeader);
        formsValue = findViewById(R.id.formsValue);

        applyButton = findViewById(R.id.applyFilterButton);
    }

    /**
     * Hiding a row does not clear its value. The hidden criteria are still written to the result
     * with their default or passed-in values. The auditee row has no row view here, so it stays
     * shown for every type.
     */
    private void setVisibility(int typeCode) {
        /*hide the filter rows that do not apply to the given type*/
        switch (typeCode) {
            case EVENT:
                userRolesRow.setVisibility(View.GONE);
                topicsRow.setVisibility(View.GONE);
                userRow.setVisibility(View.GONE);
                auditeeTypeRow.setVisibility(View.GONE);
                categoryRow.setVisibility(View.GONE);
                formsRow.setVisibility(View.GONE);
                break;
            case ACTION:
                userRolesRow.setVisibility(View.GONE);
                topicsRow.setVisibility(View.GONE);
                auditeeTypeRow.setVisibility(View.GONE);
                categoryRow.setVisibility(View.GONE);
                formsRow.setVisibility(View.GONE);
                break;
            case FINDING:
                userRolesRow.setVisibility(View.GONE);
                topicsRow.setVisibility(View.GONE);
                statusRow.setVisibility(View.GONE);
                userRow.setVisibility(View.GONE);
                categoryRow.setVisibility(View.GONE);
                formsRow.setVisibility(View.GONE);
                break;
            case CONTROL:
                userRolesRow.setVisibility(View.GONE);
                topicsRow.setVisibility(View.GONE);
                auditeeTypeRow.setVisibility(View.GONE);
                toDateRow.setVisibility(View.GONE);
                fromDateRow.setVisibility(View.GONE);
                userRow.setVisibility(View.GONE);
                break;
            case OBLIGATION:
                groupRow.setVisibility(View.GONE);
                statusRow.setVisibility(View.GONE);
                userRow.setVisibility(View.GONE);
                fromDateRow.setVisibility(View.GONE);
                toDateRow.setVisibility(View.GONE);
                categoryRow.setVisibility(View.GONE);
                formsRow.setVisibility(View.GONE);
                // A disabled view does not deliver clicks, so the auditee type and auditee filters
                // for obligations stay at the value from setDefaultValuesToBundle or from the
                // extras.
                auditeeTypeValue.setEnabled(false);
                auditeeValue.setEnabled(false);
                break;

        }
    }

    /**
     * One listener, onClick, handles every value view and the apply button by switching on the
     * view id.
     */
    private void initListeners() {
        groupValue.setOnClickListener(this);
        auditeeTypeValue.setOnClickListener(this);
        auditeeValue.setOnClickListener(this);
        statusValue.setOnClickListener(this);
        fromDateText.setOnClickListener(this);
        toDateText.setOnClickListener(this);
        usersValue.setOnClickListener(this);
        categoryValue.setOnClickListener(this);
        formsValue.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        userRolesValue.setOnClickListener(this);
        topicsValue.setOnClickListener(this);
    }

    /**
     * Header texts come either from CustomNames values or from string resources.
     */
    private void initHeaders() {
        groupHeader.setText(CustomNames.GROUP.toString());
        userRolesHeader.setText(R.string.userRoles);
        topicsHeader.setText(R.string.topics);
        auditeeTypeHeader.setText(CustomNames.AUDITEE_TYPE.toString());
        auditeeHeader.setText(CustomNames.AUDITEE.toString());
        statusHeader.setText(R.string.status);
        fromDateHeader.setText(R.string.commonFrom);
        toDateHeader.setText(R.string.commonTo);
        usersHeader.setText(R.string.actionsScreenFilterUser);
        categoryHeader.setText(R.string.categoryClassDialogCategory);
        formsHeader.setText(R.string.form);

        // These calendars are replaced again by setDefaultValuesToBundle and, when dates are
        // passed in, by initFilterData.
        fromDate = DateTimeUtils.getFarPastCalendarInstance();
        toDate = DateTimeUtils.getFarFutureCalendarInstance();
    }

    /**
     * Writes an "all" value for every criterion into both bundle and dataBundle. It is called from
     * onCreate and again from the clear menu item. Because of that second call, clearing also
     * drops any criteria that the caller passed in, and the screen then needs a fresh
     * initDefaultValues.
     */
    private void setDefaultValuesToBundle() {
        CustomNameFormatter formatter = new CustomNameFormatter(getApplicationContext().getResources());

        // The group default uses id -2L and a plural "all" name built by the formatter.
        Group group = new Group();
        group.groupId = -2L;
        group.groupName = formatter.formatPlural(R.string.all, CustomNames.GROUP);
        List<Group> groups = GroupHelper.getInstance().queryForAll();
        // The full group list is loaded and stored as a BushTree in dataBundle next to the
        // selected group.
        BushTree tree = new BushTree(groups);
        GroupHelper.putBushTreeToBundle(dataBundle, tree);
        GroupHelper.putObjectToBundle(dataBundle, group);
        bundle.putParcelable(GROUP, group);

        JobTitle jobTitle = new JobTitle();
        // The default job title, obligation topic and auditee all share this same fixed id string.
        jobTitle.jobTitleId = "7743cf90-dd11-4be9-b915-41cc047bc062";
        jobTitle.name = getString(R.string.allJobTitles);
        JobTitleHelper.putObjectToBundle(dataBundle, jobTitle);
        bundle.putParcelable(JOB_TITLE, jobTitle);

        ObligationTopic topic = new ObligationTopic();
        topic.obligationTopicID = "7743cf90-dd11-4be9-b915-41cc047bc062";
        topic.name = getString(R.string.allTopics);
        ObligationTopicHelper.putObjectToBundle(dataBundle, topic);
        bundle.putParcelable(OBLIGATION_TOPIC, topic);

        Auditee auditee = new Auditee();
        auditee.auditeeId = "7743cf90-dd11-4be9-b915-41cc047bc062";
        auditee.auditeeName = formatter.formatPlural(R.string.all, CustomNames.AUDITEE);
        AuditeeHelper.putObjectToBundle(dataBundle, auditee);
        bundle.putParcelable(AUDITEE, auditee);

        AuditeeType auditeeType = new AuditeeType();
        // Only findings use -1L as the default auditee type id; every other type uses -2L.
        if (typeCode == FilterActivity.FINDING) {
            auditeeType.auditeeTypeId = -1L;
        } else {
            auditeeType.auditeeTypeId = -2L;
        }
        auditeeType.auditeeTypeName = formatter.formatPlural(R.string.all, CustomNames.AUDITEE_TYPE);
        AuditeeTypeHelper.putObjectToBundle(dataBundle, auditeeType);
        bundle.putParcelable(AUDITEE_TYPE, auditeeType);

        QTemplate qTemplate = new QTemplate();
        qTemplate.qTemplateId = -2L;
        qTemplate.qTemplateName = formatter.formatPlural(R.string.all, CustomNames.FORM_NAME);
        QTemplateHelper.putObjectToBundle(dataBundle, qTemplate);
        bundle.putParcelable(QTEMPLATE, qTemplate);

        // The default user comes from UsersAdapter. initDefaultValues shows the "all users" text
        // whenever this user's firstName is null.
        User user = UsersAdapter.getDefaultUser(this);
        UserHelper.putObjectToBundle(dataBundle, user);
        bundle.putParcelable(USER, user);

        // Null values are still put under their keys. The returned bundle therefore always
        // contains AUDIT_STATUS, STATUS_FILTER, CONTROL_STATUS_FILTER and CATEGORY, even when they
        // hold null.
        status = null;
        bundle.putParcelable(AUDIT_STATUS, status);

        statusFilter = null;
        bundle.putParcelable(STATUS_FILTER, statusFilter);

        controlStatusFilter = null;
        bundle.putString(CONTROL_STATUS_FILTER, controlStatusFilter);

        // Dates are removed rather than defaulted, so a returned bundle holds FROM_DATE or TO_DATE
        // only once a date has been picked or passed in. The fromDate and toDate calendars
        // go back to their far past and far future values.
        resetToDate = true;
        toDate = DateTimeUtils.getFarFutureCalendarInstance();
        bundle.remove(TO_DATE);

        resetFromDate = true;
        fromDate = DateTimeUtils.getFarPastCalendarInstance();
        bundle.remove(FROM_DATE);

        category = null;
        bundle.putParcelable(CATEGORY, category);
    }

    /**
     * Copies each criterion that the extras contain over its default. The object criteria go into
     * both bundles. The status, control status and category values go into their fields and
     * bundle, and the dates go into the calendars.
     */
    private void initFilterData() {
        // Null when the intent carried no extras at all.
        if (filterDataBundle != null) {

            if (filterDataBundle.containsKey(GROUP)) {
                Group group = filterDataBundle.getParcelable(GROUP);
                GroupHelper.putObjectToBundle(dataBundle, group);
                bundle.putParcelable(GROUP, group);
            }

            if (filterDataBundle.containsKey(AUDITEE)) {
                Auditee auditee = filterDataBundle.getParcelable(AUDITEE);
                AuditeeHelper.putObjectToBundle(dataBundle, auditee);
                bundle.putParcelable(AUDITEE, auditee);
            }

            if (filterDataBundle.containsKey(AUDITEE_TYPE)) {
                AuditeeType auditeeType = filterDataBundle.getParcelable(AUDITEE_TYPE);
                AuditeeTypeHelper.putObjectToBundle(dataBundle, auditeeType);
                bundle.putParcelable(AUDITEE_TYPE, auditeeType);
            }

            if (filterDataBundle.containsKey(USER)) {
                User user = filterDataBundle.getParcelable(USER);
                UserHelper.putObjectToBundle(dataBundle, user);
                bundle.putParcelable(USER, user);
            }

            // These status values are not kept in dataBundle. initDefaultValues reads them from
            // the fields instead.
            if (filterDataBundle.containsKey(AUDIT_STATUS)) {
                status = filterDataBundle.getParcelable(AUDIT_STATUS);
                bundle.putParcelable(AUDIT_STATUS, status);
            }

            if (filterDataBundle.containsKey(STATUS_FILTER)) {
                statusFilter = filterDataBundle.getParcelable(STATUS_FILTER);
                bundle.putParcelable(STATUS_FILTER, statusFilter);
            }

            if (filterDataBundle.containsKey(CONTROL_STATUS_FILTER)) {
                controlStatusFilter = filterDataBundle.getString(CONTROL_STATUS_FILTER);
                bundle.putString(CONTROL_STATUS_FILTER, controlStatusFilter);
            }

            // Dates travel as epoch milliseconds. For example, 0L becomes a Calendar set to the
            // epoch in the default time zone, and resetToDate turns false so that the date is
            // shown instead of the placeholder.
            if (filterDataBundle.containsKey(TO_DATE)) {
                Date date = new Date(filterDataBundle.getLong(TO_DATE));
                Calendar c = Calendar.getInstance();
                c.setTime(date);

                this.toDate = c;
                bundle.putLong(TO_DATE, toDate.getTimeInMillis());
                resetToDate = false;
            }

            if (filterDataBundle.containsKey(FROM_DATE)) {
                Date date = new Date(filterDataBundle.getLong(FROM_DATE));
                Calendar c = Calendar.getInstance();
                c.setTime(date);

                this.fromDate = c;
                bundle.putLong(FROM_DATE, fromDate.getTimeInMillis());
                resetFromDate = false;
            }

            if (filterDataBundle.containsKey(CATEGORY)) {
                category = filterDataBundle.getParcelable(CATEGORY);
                bundle.putParcelable(CATEGORY, category);
            }

            if (filterDataBundle.containsKey(QTEMPLATE)) {
                QTemplate qTemplate = filterDataBundle.getParcelable(QTEMPLATE);
                QTemplateHelper.putObjectToBundle(dataBundle, qTemplate);
                bundle.putParcelable(QTEMPLATE, qTemplate);
            }

            if (filterDataBundle.containsKey(JOB_TITLE)) {
                JobTitle jobTitle = filterDataBundle.getParcelable(JOB_TITLE);
                JobTitleHelper.putObjectToBundle(dataBundle, jobTitle);
                bundle.putParcelable(JOB_TITLE, jobTitle);
            }

            if (filterDataBundle.containsKey(OBLIGATION_TOPIC)) {
                ObligationTopic obligationTopic = filterDataBundle.getParcelable(OBLIGATION_TOPIC);
                ObligationTopicHelper.putObjectToBundle(dataBundle, obligationTopic);
                bundle.putParcelable(OBLIGATION_TOPIC, obligationTopic);
            }
        }
    }

    /**
     * Turns the current selections into row texts. Each helper getObjectFromBundle call needs a
     * value stored by setDefaultValuesToBundle or initFilterData, and the fields are read
     * directly.
     */
    private void initDefaultValues() {
        Group group = GroupHelper.getObjectFromBundle(dataBundle);
        groupValue.setText(group.groupName);

        JobTitle jobTitle = JobTitleHelper.getObjectFromBundle(dataBundle);
        userRolesValue.setText(jobTitle.name);

        ObligationTopic obligationTopic = ObligationTopicHelper.getObjectFromBundle(dataBundle);
        // trim needs a non-null topic name, which holds for the default topic and for every topic
        // picked in the dialog before it reaches here.
        topicsValue.setText(obligationTopic.name.trim());

        Auditee auditee = AuditeeHelper.getObjectFromBundle(dataBundle);
        auditeeValue.setText(auditee.auditeeName);

        AuditeeType auditeeType = AuditeeTypeHelper.getObjectFromBundle(dataBundle);
        auditeeTypeValue.setText(auditeeType.auditeeTypeName);

        QTemplate qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);
        formsValue.setText(qTemplate.qTemplateName);

        User user = UserHelper.getObjectFromBundle(dataBundle);
        // A user with no firstName is shown as the "all users" text. Any other user is shown by
        // firstName alone.
        if (user.firstName == null) {
            usersValue.setText(R.string.actionsScreenFilterAllUsers);
        } else {
            usersValue.setText(user.firstName);
        }

        // The status text is set only for EVENT, ACTION and CONTROL; findings and obligations hide
        // the status row anyway.
        if (typeCode == EVENT) {
            if (status == null) {
                statusValue.setText(R.string.auditsScreenAllStatuses);
            } else {
                statusValue.setText(status.auditStatusName);
            }
        } else if (typeCode == ACTION) {
            if (statusFilter == null) {
                statusValue.setText(R.string.auditsScreenAllStatuses);
            } else {
                statusValue.setText(statusFilter.name);
            }
        } else if (typeCode == CONTROL) {
            if (controlStatusFilter == null) {
                statusValue.setText(R.string.auditsScreenAllStatuses);
            } else {
                statusValue.setText(controlStatusFilter);
            }
        }

        // After the clear action both flags are true again, so the placeholder comes back even if
        // a date had been picked.
        if (resetFromDate) {
            fromDateText.setText(R.string.dateFilter);
        } else {
            fromDateText.setText(DateTimeFormatter.getDateMediumFormatInUserTZ().format(fromDate.getTime()));
        }

        if (resetToDate) {
            toDateText.setText(R.string.dateFilter);
        } else {
            toDateText.setText(DateTimeFormatter.getDateMediumFormatInUserTZ().format(toDate.getTime()));
        }

        // A null category stands for "all categories", both after the reset and when no category
        // has been picked.
        if (category == null) {
            categoryValue.setText(R.string.findingDialogAllCategories);
        } else {
            categoryValue.setText(category.categoryName);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter_menu, menu);
        return true;
    }

    /**
     * Returning false for other items passes them on to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing without setResult leaves the result as RESULT_CANCELED, so the caller
                // keeps its current filter.
                finish();
                return true;
            case R.id.clearFilter:
                // Only resets and redraws the screen. The caller sees the cleared filter only
                // after apply.
                setDefaultValuesToBundle();
                initDefaultValues();
                return true;
        }
        return false;
    }

    /**
     * Each value view opens a list dialog. A pick updates bundle (and usually dataBundle) and the
     * row text immediately, so apply returns whatever is selected at that moment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.groupValue:
                // Group loading follows the same pattern as topics, auditee types, auditees, users
                // and forms. onPreExecute shows the loading dialog on the UI thread,
                // doInBackground builds and fills the adapter off it, and onPostExecute hides the
                // dialog and shows the choices. The task runs on the application's background
                // executor.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        LoadingProgressDialog.getInstance().showLoading(FilterActivity.this, getString(R.string.message_loading_data));
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // The adapter is given dataBundle, which holds the BushTree stored by
                        // setDefaultValuesToBundle.
                        groupsAdapter = new GroupsAdapter(getApplicationContext(), dataBundle);
                        groupsAdapter.update();
                        groupsAdapter.setResourceId(android.R.layout.simple_list_item_1);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        LoadingProgressDialog.getInstance().stopLoading();
                        // setFilter runs on the UI thread after loading, just before the dialog is
                        // shown.
                        groupsAdapter.setFilter();
                        // The lambda reads the groupsAdapter field when the item is tapped, so it
                        // uses whichever adapter that field holds at that moment.
                        FilterDialog.show(FilterActivity.this, groupsAdapter, (adapterView, view, i, l) -> {
                            Group group =(Group) groupsAdapter.getItem(i);
                            GroupHelper.putObjectToBundle(dataBundle, group);
                            bundle.putParcelable(GROUP, group);

                            groupValue.setText(group.groupName);
                        });
                    }
                }.executeOnExecutor(CmoApplication.getInstance().getBackgroundExecutor());
                break;
            case R.id.userRolesValue:
                // Built and shown on the UI thread with no loading step. The pick is written only
                // to bundle, and dataBundle keeps the job title stored earlier.
                JobTitleAdapter jobTitleAdapter = new JobTitleAdapter(this,null);
                jobTitleAdapter.setResourceId(android.R.layout.simple_list_item_1);
                FilterDialog.show(FilterActivity.this, jobTitleAdapter, (adapterView, view, i, l) -> {
                    JobTitle jobTitle = (JobTitle) jobTitleAdapter.getItem(i);
                    bundle.putParcelable(JOB_TITLE, jobTitle);

                    userRolesValue.setText(jobTitle.name);
                });
                break;
            case R.id.topicsValue:
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        LoadingProgressDialog.getInstance().showLoading(FilterActivity.this, getString(R.string.message_loading_data));
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Unlike the other loaded adapters, this one gets the activity as its
                        // context and has no update call before the dialog is shown.
                        obligationTopicAdapter = new ObligationTopicAdapter(FilterActivity.this);
                        obligationTopicAdapter.setResourceId(android.R.layout.simple_list_item_1);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        LoadingProgressDialog.getInstance().stopLoading();
                        FilterDialog.show(FilterActivity.this, obligationTopicAdapter, (adapterView, view, i, l) -> {
                            ObligationTopic obligationTopic =(ObligationTopic) obligationTopicAdapter.getItem(i);
                            ObligationTopicHelper.putObjectToBundle(dataBundle, obligationTopic);
                            bundle.putParcelable(OBLIGATION_TOPIC, obligationTopic);

                            topicsValue.setText(obligationTopic.name.trim());
                        });
                    }
                }.executeOnExecutor(CmoApplication.getInstance().getBackgroundExecutor());
                break;
            case R.id.auditeeTypeValue:
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        LoadingProgressDialog.getInstance().showLoading(FilterActivity.this, getString(R.string.message_loading_data));
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Here setResourceId comes before update, the reverse of the group branch.
                        // setFilter is then called in onPostExecute.
                        auditeeTypesAdapter = new AuditeeTypesAdapter(getApplicationContext(), dataBundle);
                        auditeeTypesAdapter.setResourceId(android.R.layout.simple_list_item_1);
                        auditeeTypesAdapter.update();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        LoadingProgressDialog.getInstance().stopLoading();
                        auditeeTypesAdapter.setFilter();
                        FilterDialog.show(FilterActivity.this, auditeeTypesAdapter, (adapterView, view, i, l) -> {
                            AuditeeType auditeeType =(AuditeeType) auditeeTypesAdapter.getItem(i);
                            AuditeeTypeHelper.putObjectToBundle(dataBundle, auditeeType);
                            bundle.putParcelable(AUDITEE_TYPE, auditeeType);

                            auditeeTypeValue.setText(auditeeType.auditeeTypeName);
                        });
                    }
                }.executeOnExecutor(CmoApplication.getInstance().getBackgroundExecutor());
                break;
            case R.id.auditeeValue:
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        LoadingProgressDialog.getInstance().showLoading(FilterActivity.this, getString(R.string.message_loading_data));
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Auditee rows come from a generic single line adapter driven by an
                        // AuditeeUpdater.
                        auditeeAdapter = new SingleLineTextAdapter(getApplicationContext(), dataBundle, new AuditeeUpdater());
                        auditeeAdapter.setResourceId(android.R.layout.simple_list_item_1);
                        auditeeAdapter.update();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        LoadingProgressDialog.getInstance().stopLoading();
                        FilterDialog.show(FilterActivity.this, auditeeAdapter, (adapterView, view, i, l) -> {
                            Auditee auditee =(Auditee) auditeeAdapter.getItem(i);
                            AuditeeHelper.putObjectToBundle(dataBundle, auditee);
                            bundle.putParcelable(AUDITEE, auditee);

                            auditeeValue.setText(auditee.auditeeName);
                        });
                    }
                }.executeOnExecutor(CmoApplication.getInstance().getBackgroundExecutor());
                break;
            case R.id.statusValue:
                // The status row offers a different list for each type. Findings and obligations
                // do nothing on this click, and their status row is hidden.
                if (typeCode == CONTROL) {
                    // Control statuses are these four fixed strings. The picked string is returned
                    // as-is under CONTROL_STATUS_FILTER and also shown as the row text.
                    List<String> items = new ArrayList<>();
                    items.add("Effective");
                    items.add("Ineffective");
                    items.add("In Progress");
                    items.add("Not Tested");

                    ControlStatusFilterAdapter adapter = new ControlStatusFilterAdapter(getApplicationContext(), items);
                    adapter.setResourceId(android.R.layout.simple_list_item_1);
                    FilterDialog.show(this, adapter, (adapterView, view, i, l) -> {
                        controlStatusFilter = (String)adapter.getItem(i);
                        bundle.putString(CONTROL_STATUS_FILTER, controlStatusFilter);

                        statusValue.setText(controlStatusFilter);
                    });
                } else if (typeCode == EVENT) {
                    // The status list is read synchronously on the UI thread, as are the action
                    // status filters and the categories below.
                    List<SpecificAuditStatus> items = SpecificAuditStatusHelper.getInstance().getStatuses();
                    SpecificAuditStatusAdapter specificAuditStatusAdapter = new SpecificAuditStatusAdapter(getApplicationContext(), items);
                    specificAuditStatusAdapter.setResourceId(android.R.layout.simple_list_item_1);
                    FilterDialog.show(this, specificAuditStatusAdapter, (adapterView, view, i, l) -> {
                        status = (SpecificAuditStatus) specificAuditStatusAdapter.getItem(i);
                        bundle.putParcelable(AUDIT_STATUS, status);
                        statusValue.setText(status.auditStatusName);
                    });
                } else if (typeCode == ACTION) {
                    List<ActionStatusFilter> items = ActionStatusFilterHelper.getInstance().getStatusFilters();
                    ActionStatusFilterAdapter actionStatusFilterAdapter = new ActionStatusFilterAdapter(getApplicationContext(), items);
                    actionStatusFilterAdapter.setResourceId(android.R.layout.simple_list_item_1);
                    FilterDialog.show(this, actionStatusFilterAdapter, (adapterView, view, i, l) -> {
                        statusFilter = (ActionStatusFilter)actionStatusFilterAdapter.getItem(i);
                        bundle.putParcelable(STATUS_FILTER, statusFilter);
                        statusValue.setText(statusFilter.name);
                    });
                }
                break;
            case R.id.fromDateValue:
                // The picker always opens on today, whatever the current from date is.
                // selectedDate is taken at the start of the picked day, so a pick on the same day
                // as the to date is not rejected because of the current time of day.
                RestrictedDatePickerDialog.show(getSupportFragmentManager(), Calendar.getInstance(), (view, year, monthOfYear, dayOfMonth) -> {
                    Calendar selectedDate = Calendar.getInstance();
                    selectedDate.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                    selectedDate.set(Calendar.MILLISECOND, 0);
                    if (toDate != null && selectedDate.getTimeInMillis() > toDate.getTimeInMillis()) {
                        Toast.makeText(this, getString(R.string.from_date_higher_than_to_date), Toast.LENGTH_LONG).show();
                    } else {
                        // Only the date fields change, so fromDate keeps its own time of day and
                        // not the midnight used for the check. resetFromDate stays as it was; it
                        // only matters on the next initDefaultValues.
                        fromDate.set(year, monthOfYear, dayOfMonth);
                        fromDateText.setText(DateTimeFormatter.getDateMediumFormatInUserTZ().format(fromDate.getTime()));
                        bundle.putLong(FROM_DATE, fromDate.getTimeInMillis());
                    }
                });
                break;
            case R.id.toDateValue:
                // The picker opens on today here too, whatever the current to date is.
                RestrictedDatePickerDialog.show(getSupportFragmentManager(), Calendar.getInstance(), (view, year, monthOfYear, dayOfMonth) -> {
                    Calendar selectedDate = Calendar.getInstance();
                    // Unlike the from date check, selectedDate keeps the current time of day. For
                    // example, with fromDate on 10 March at 00:00, picking 9 March is rejected
                    // with a toast, while 10 March passes.
                    selectedDate.set(year, monthOfYear, dayOfMonth);
                    if (fromDate != null && selectedDate.getTimeInMillis() < fromDate.getTimeInMillis()) {
                        Toast.makeText(this, getString(R.string.to_date_lower_than_from_date), Toast.LENGTH_LONG).show();
                    } else {
                        // toDate keeps its own time of day and only its date fields change, and
                        // the result stores its epoch milliseconds.
                        toDate.set(year, monthOfYear, dayOfMonth);
                        toDateText.setText(DateTimeFormatter.getDateMediumFormatInUserTZ().format(toDate.getTime()));
                        bundle.putLong(TO_DATE, toDate.getTimeInMillis());
                    }
                });
                break;
            case R.id.categoryValue:
                // The categories come from getCategoriesForFilter. A pick replaces the category
                // field, and a null category in the result means all categories.
                List<ReduceRiskControlCategory> items = ReduceRiskControlCategoryHelper
                        .getInstance()
                        .getCategoriesForFilter();
                final ReduceRiskControlCategoryFilterAdapter reduceRiskControlCategoryAdapter = new ReduceRiskControlCategoryFilterAdapter(getApplicationContext(), items);
                reduceRiskControlCategoryAdapter.setResourceId(android.R.layout.simple_list_item_1);
                FilterDialog.show(this, reduceRiskControlCategoryAdapter, (adapterView, view, i, l) -> {
                    category = (ReduceRiskControlCategory)reduceRiskControlCategoryAdapter.getItem(i);
                    bundle.putParcelable(CATEGORY, category);
                    categoryValue.setText(category.categoryName);
                });
                break;
            case R.id.usersValue:
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        LoadingProgressDialog.getInstance().showLoading(FilterActivity.this, getString(R.string.message_loading_data));
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // The selection lambda writes the picked user to both bundles and shows
                        // only firstName, without the null check that initDefaultValues uses.
                        usersAdapter = new UsersAdapter(getApplicationContext(), dataBundle);
                        usersAdapter.setResourceId(android.R.layout.simple_list_item_1);
                        usersAdapter.update();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        LoadingProgressDialog.getInstance().stopLoading();
                        FilterDialog.show(FilterActivity.this, usersAdapter, (adapterView, view, i, l) -> {
                            User user =(User) usersAdapter.getItem(i);
                            UserHelper.putObjectToBundle(dataBundle, user);
                            bundle.putParcelable(USER, user);
                            usersValue.setText(user.firstName);
                        });
                    }
                }.executeOnExecutor(CmoApplication.getInstance().getBackgroundExecutor());
                break;
            case R.id.formsValue:
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        LoadingProgressDialog.getInstance().showLoading(FilterActivity.this, getString(R.string.message_loading_data));
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Form templates load like users. The pick is stored under QTEMPLATE and
                        // shown by qTemplateName.
                        qTemplateAdapter = new QTemplateFilterAdapter(getApplicationContext(), dataBundle);
                        qTemplateAdapter.setResourceId(android.R.layout.simple_list_item_1);
                        qTemplateAdapter.update();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        LoadingProgressDialog.getInstance().stopLoading();
                        FilterDialog.show(FilterActivity.this, qTemplateAdapter, (adapterView, view, i, l) -> {
                            QTemplate qTemplate =(QTemplate) qTemplateAdapter.getItem(i);
                            QTemplateHelper.putObjectToBundle(dataBundle, qTemplate);
                            bundle.putParcelable(QTEMPLATE, qTemplate);
                            formsValue.setText(qTemplate.qTemplateName);
                        });
                    }
                }.executeOnExecutor(CmoApplication.getInstance().getBackgroundExecutor());
                break;
            case R.id.applyFilterButton:
                // Every criterion in bundle is returned, hidden rows included, and the caller
                // tells the type apart by the request code chosen in startActivity.
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
