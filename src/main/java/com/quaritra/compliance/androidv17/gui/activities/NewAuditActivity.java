/*
 * Runs the screen that creates a new audit. The user picks a group, auditee type, auditee, form
 * template, optional types or categories, dates, title, recipients and custom fields, and the
 * result is saved as an Audit with its related rows. Every selection lives in one shared
 * DataBundle that the adapters, dialogs, CustomFieldsInflater and DataStructure all read and
 * write, and ChainedAdapters refreshes the dependent lists whenever an upstream choice changes.
 * With the auto-create extra, onCreate fills the bundle from extras alone and runs
 * CreateNewAuditTask at once; otherwise LoadDataInBackground binds the views, reads the extras and
 * builds the adapter chain before the user submits. CreateNewAuditTask validates on the main
 * thread, then writes the audit and its child rows, starts the workflow and posts
 * AuditCreatedEvent. The nested Builder produces the launching Intent with the extras the activity
 * reads back.
 */
package com.quaritra.compliance.androidv17.gui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.quaritra.compliance.androidv17.ApplicationSettings;
import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.Constants;
import com.quaritra.compliance.androidv17.GpsLocationProvider;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.RequestCodes;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswer;
import com.quaritra.compliance.androidv17.database.entities.AuditClassCategory;
import com.quaritra.compliance.androidv17.database.entities.AuditCustomField;
import com.quaritra.compliance.androidv17.database.entities.AuditPartyInvolved;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.AuditeeType;
import com.quaritra.compliance.androidv17.database.entities.Company;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItem;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.entities.QSection;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.entities.QTemplateCategory;
import com.quaritra.compliance.androidv17.database.entities.QTemplateClass;
import com.quaritra.compliance.androidv17.database.entities.QTemplateClassCategory;
import com.quaritra.compliance.androidv17.database.entities.SpecificAuditStatus;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.helpers.AuditAnswerHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditClassCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditCustomFieldHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditPartyInvolvedHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeTypeHelper;
import com.quaritra.compliance.androidv17.database.helpers.CustomFieldItemHelper;
import com.quaritra.compliance.androidv17.database.helpers.GroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.QSectionHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateClassCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateClassHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateHelper;
import com.quaritra.compliance.androidv17.database.helpers.SpecificAuditStatusHelper;
import com.quaritra.compliance.androidv17.database.helpers.UserHelper;
import com.quaritra.compliance.androidv17.database.types.SyncStatusCode;
import com.quaritra.compliance.androidv17.database.updaters.AuditeeUpdater;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.events.AuditCreatedEvent;
import com.quaritra.compliance.androidv17.gui.adapters.AuditeeTypesAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.ChainedAdapters;
import com.quaritra.compliance.androidv17.gui.adapters.EmailToMultiChoiceAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.GroupsAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.PartyInvolvedMultiChoiceAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.QTemplateClassTypeAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.QTemplatesAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.SingleLineTextAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.UsersMultiChoiceAdapter;
import com.quaritra.compliance.androidv17.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.androidv17.gui.dialogs.CategoryClassDialog;
import com.quaritra.compliance.androidv17.gui.dialogs.DatePickerDialogFragment;
import com.quaritra.compliance.androidv17.gui.dialogs.FilterDialog;
import com.quaritra.compliance.androidv17.gui.dialogs.LoadingProgressDialog;
import com.quaritra.compliance.androidv17.gui.dialogs.TimePickerDialogFragment;
import com.quaritra.compliance.androidv17.gui.dialogs.UsersMultiChoiceDialog;
import com.quaritra.compliance.androidv17.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.androidv17.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.androidv17.gui.listeners.OnDialogDismissListener;
import com.quaritra.compliance.androidv17.gui.utils.Activities;
import com.quaritra.compliance.androidv17.gui.utils.CustomFieldsInflater;
import com.quaritra.compliance.androidv17.gui.utils.Toasts;
import com.quaritra.compliance.androidv17.gui.views.answers.FormAnswerView;
import com.quaritra.compliance.androidv17.gui.views.customfields.CustomFieldView;
import com.quaritra.compliance.androidv17.services.AuditWorkflowService;
import com.quaritra.compliance.androidv17.services.CustomFieldService;
import com.quaritra.compliance.androidv17.structures.ClassCategorySeverities;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.quaritra.compliance.androidv17.utils.GpsToLambertConverter;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Implements OnAdaptersUpdatedListener so that ChainedAdapters can call onAdaptersUpdated after
 * each refresh; that callback re-reads every selection from the bundle and redraws the row values.
 */
public class NewAuditActivity extends FragmentActivity
        implements ChainedAdapters.OnAdaptersUpdatedListener {

    public static final String TAG = NewAuditActivity.class.getSimpleName();

    //region Extras
    public static final String EXTRA_AUTO_CREATE_EVENT = "AutoCreateEvent";
    /**
     * Id extras are read with getLongExtra or getStringExtra, using ABSENT_ID_EXTRA or an empty
     * check as the marker for "not supplied".
     */
    private static final String EXTRA_QTEMPLATE = "com.quaritra.compliance.androidv17.intent.extra.qTemplate";
    /**
     * Holds an ArrayList of QTemplateClassCategory JSON strings, which readExtraClassesCategories
     * parses. This is separate from the single JSON array string under
     * ClassCategorySeverities.CATEGORY_SEVERITIES, which readCategorySeverity parses.
     */
    private static final String EXTRA_CLASSES_CATEGORIES = "com.quaritra.compliance.androidv17.intent.extra.classes_categories_severities";
    private static final String EXTRA_AUDITEE_TYPE = "com.quaritra.compliance.androidv17.intent.extra.auditee_type_id";
    private static final String EXTRA_AUDITEE = "com.quaritra.compliance.androidv17.intent.extra.auditee_id";
    private static final String EXTRA_GROUP = "com.quaritra.compliance.androidv17.intent.extra.group_id";
    /**
     * Read with a default of true. When false, setListeners leaves the prefilled rows without
     * click listeners and fillInfoFromExtras disables their values.
     */
    private static final String EXTRA_ALLOW_MODIFY_PREFILLED = "com.quaritra.compliance.androidv17.intent.extra.prefilled_readonly";
    private static final String EXTRA_FROM_FORM_RESPONSE = "com.quaritra.compliance.androidv17.intent.extra.from_form_response";
    private static final String EXTRA_CREATE_AUDIT_AUTOMATICALLY = "com.quaritra.compliance.androidv17.intent.extra.create_automatically";
    //endregion

    private static final String EXTRA_IS_CALLED_FROM_DASHBOARD = "IsCalledFromDashboard";

    /**
     * Bundle keys for the User lists of email recipients and involved parties. The multi-choice
     * adapters are built with the same keys, so their selections land where showUsersFromBundle
     * and DataStructure.build read them.
     */
    private static final String KEY_EMAIL_TO = "emailTo";
    private static final String KEY_PARTIES_INVOLVED = "parties";

    /**
     * Default passed to getLongExtra. An id extra equal to -100 is treated exactly like a missing
     * extra, so no record with that id can be preselected.
     */
    private final long ABSENT_ID_EXTRA = -100;
    /**
     * Limit for titles built by createAuditTitleBasedOnQTemplate and createAuditTitleBasedOnGroup;
     * constructTitleForDirectEvent uses its own limit of 100.
     */
    private final int MAX_CHARS_ON_AUDIT_TITLE = 200;
    /**
     * Makes onTitleTextChanged ignore its first call, so that first change never marks the title
     * as user-edited.
     */
    boolean firstTimeTexChanged = true;
    /**
     * Colour for headers whose field is filled; Color.RED marks a missing required field. It is
     * set in LoadDataInBackground.onPreExecute and stays 0 until then.
     */
    public int blueTextColor;
    private ViewHolder viewHolder;
    private Group group;
    private Company company;
    /**
     * Last template passed to setQTemplate. The default due date is recomputed only when a
     * different template is chosen, so picking the same one again keeps a due date the user has
     * set.
     */
    private QTemplate prevQTemplate;
    /**
     * Both maps start empty and are replaced from a background thread by loadQTemplateCategories.
     * A template id found in the category map gets the category dialog; one found only in the
     * class map gets the class-type dialog.
     */
    private Map<Long, List<QTemplateCategory>> qTemplateCategoriesByQTemplateId = new HashMap<>();
    private Map<Long, List<QTemplateClass>> qTemplateClassesByQTemplateId = new HashMap<>();
    private DataBundle dataBundle;
    private ChainedAdapters chainedAdapters;
    private GroupsAdapter groupsAdapter;
    private AuditeeTypesAdapter auditeeTypesAdapter;
    private SingleLineTextAdapter auditeeAdapter;
    private QTemplatesAdapter qTemplatesAdapter;
    private UsersMultiChoiceAdapter partyInvolvedAdapter;
    private UsersMultiChoiceAdapter emailToAdapter;
    private Menu menu;
    /**
     * Last title the code generated. onTitleTextChanged compares the current text against it to
     * tell user edits from programmatic setText calls.
     */
    private String createdTitle;
    /**
     * structure and state pass the result of main-thread validation in
     * CreateNewAuditTask.onPreExecute to its doInBackground.
     */
    private DataStructure structure;
    private ValidationState state;
    private GpsLocationProvider locationProvider;
    /**
     * Mirror of the bundle's QTemplateClassCategory list, refreshed by updateCategoryTypeValue,
     * clearCategoryType and loadQTemplateCategories. The mandatory type/category checks in
     * DataStructure read this field, not the bundle.
     */
    private List<QTemplateClassCategory> classCategories;
    private boolean createAuditAutomatically = false;
    private boolean allowModifyPrefilledFields = true;//by default field may be changed
    private List<QSection> listQTemplateSections;
    private String text;
    /**
     * Addresses typed in through addNewEmail. LoadEmailsDataAsync re-adds them after each reload
     * of the recipient list, so they survive a change of group or auditee.
     */
    private List<User> newEmails;
    private CustomFieldsInflater customFieldsInflater;
    /**
     * Custom field items shared by every template, loaded once by the first RefreshCustomFields
     * run and reused on each later template change.
     */
    private List<CustomFieldItem> customFieldItemsForAllAudits;
    private CustomNameFormatter formatter;
    /**
     * Cleared when a prefilled auditee is locked, so onAdaptersUpdated keeps the auditee type row
     * hidden after every refresh.
     */
    private boolean auditeeRowIsVisible = true;
    /**
     * Once true, automatic title regeneration stops in setQTemplate, onAdaptersUpdated and the
     * date setters.
     */
    private boolean customTitleUsed = false;
    /**
     * Copied from the selected template by showOrHideDateRows. When true, confirming a date in a
     * picker also opens a time picker.
     */
    private boolean schedulingByTime = false;
    private LoadingProgressDialog loadingProgressDialog;
    /**
     * Read from EXTRA_AUTO_CREATE_EVENT. When true, CreateNewAuditTask skips the progress-bar
     * toggling and DataStructure.build skips validation.
     */
    private boolean canEventAutoCreate = false;
    private boolean fromDashboard = false;

    /**
     * All three start at the current time in the logged-in user's time zone. DataStructure.build
     * maps them to startAuditDate, startDate and auditDate, in that order.
     */
    private Calendar eventDate;
    private Calendar eventStartDate;
    private Calendar eventDueDate;

    /**
     * Launches with no extras, so the form path runs with every selection at its default.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, NewAuditActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newEmails = new ArrayList<>();
        setContentView(R.layout.activity_new_audit);
        // Binds the @OnClick and @OnCheckedChanged handlers declared on the activity. The
        // ViewHolder fields are bound separately in LoadDataInBackground.onPreExecute.
        ButterKnife.bind(this);
        // Obtained before either path starts so that onDestroy can always check and stop it.
        loadingProgressDialog = LoadingProgressDialog.getInstance();

        canEventAutoCreate = getIntent().getBooleanExtra(EXTRA_AUTO_CREATE_EVENT, false);

        // The auto-create path never creates viewHolder, so code shared with it checks
        // canEventAutoCreate or viewHolder before touching views.
        if (canEventAutoCreate) {
            initWithExtras();
            // Runs on the application's background executor rather than AsyncTask's default serial
            // executor.
            new CreateNewAuditTask()
                    .executeOnExecutor(CmoApplication.getInstance().getBackgroundExecutor());
        } else {
            // execute() starts onPreExecute synchronously and runs doInBackground on AsyncTask's
            // serial executor. So viewHolder and dataBundle exist before RefreshCustomFields is
            // created, and its doInBackground runs only after LoadDataInBackground's
            // doInBackground has finished.
            new LoadDataInBackground().execute();
            new RefreshCustomFields(false).execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared loader so it does not stay on screen after the activity is gone.
        if (loadingProgressDialog.isLoaderShowing()) {
            loadingProgressDialog.stopLoading();
        }
        // The provider is stopped only if it reports success; otherwise the reference is kept as
        // it is.
        if (locationProvider != null && locationProvider.isSuccess()) {
            locationProvider.stop();
            locationProvider = null;
        }
    }

    /**
     * Builds the bundle from extras alone; used directly by auto-create and from
     * LoadDataInBackground. Each selection falls back to a default: group -1, type -2, the fixed
     * default auditee id, template -1. An id extra equal to ABSENT_ID_EXTRA counts as absent.
     */
    private void initWithExtras() {
        // The form path has already filled the bundle with readExtras; only auto-create starts it here.
        dataBundle = dataBundle == null ? new DataBundle() : dataBundle;
        // DataStructure.build reads company for companyId and scoreCalculatorCode, so it must be
        // set even on the auto-create path, where LoadDataInBackground never runs.
        company = CmoApplication.getInstance().getCompany();

        //initialize dates
        Calendar calendar = new GregorianCalendar(CmoApplication.getInstance().getLoggedInUser().getTimeZone());
        eventDate = (Calendar) calendar.clone();
        eventStartDate = (Calendar) calendar.clone();
        eventDueDate = (Calendar) calendar.clone();

        //init participants. We have no UI to set users for the first time

        dataBundle.putList(KEY_PARTIES_INVOLVED, new ArrayList<>());
        dataBundle.putList(KEY_EMAIL_TO, new ArrayList<>());


        //chose a group
        if (getIntent().getLongExtra(EXTRA_GROUP, ABSENT_ID_EXTRA) != ABSENT_ID_EXTRA) {
            long idGroup = getIntent().getLongExtra(EXTRA_GROUP, ABSENT_ID_EXTRA);
            Group group = GroupHelper.getInstance().queryForId(idGroup);
            if (group == null) {
                group = new Group();
                group.groupId = -1;
            }
            GroupHelper.putObjectToBundle(dataBundle, group);
        } else {
            Group group = new Group();
            group.groupId = -1;
            GroupHelper.putObjectToBundle(dataBundle, group);
        }

        //chose a auditeeType
        if (getIntent().getLongExtra(EXTRA_AUDITEE_TYPE, ABSENT_ID_EXTRA) != ABSENT_ID_EXTRA) {
            long idAuditeeType = getIntent().getLongExtra(EXTRA_AUDITEE_TYPE, ABSENT_ID_EXTRA);
            AuditeeType auditeeType = AuditeeTypeHelper.getInstance().queryForId(idAuditeeType);
            AuditeeTypeHelper.putObjectToBundle(dataBundle, auditeeType);
        } else {
            AuditeeType auditeeType = new AuditeeType();
            auditeeType.auditeeTypeId = -2;
            AuditeeTypeHelper.putObjectToBundle(dataBundle, auditeeType);
        }

        //chose an auditee
        if (!Strings.isNullOrEmpty(getIntent().getStringExtra(EXTRA_AUDITEE))) {
            String idAuditee = getIntent().getStringExtra(EXTRA_AUDITEE);
            Auditee auditee = AuditeeHelper.getInstance().queryForId(idAuditee);
            AuditeeHelper.putObjectToBundle(dataBundle, auditee);
        } else {
            Auditee auditee = new Auditee();
            auditee.auditeeId = "238976ce-684e-486d-afe8-2075d6ee9366";
            AuditeeHelper.putObjectToBundle(dataBundle, auditee);

        }

        //chose a Qtemplate
        if (getIntent().getLongExtra(EXTRA_QTEMPLATE, ABSENT_ID_EXTRA) != ABSENT_ID_EXTRA) {
            long idQtemplate = getIntent().getLongExtra(EXTRA_QTEMPLATE, ABSENT_ID_EXTRA);
            QTemplate qTemplate = QTemplateHelper.getInstance().queryForId(idQtemplate);
            QTemplateHelper.putObjectToBundle(dataBundle, qTemplate);
        } else {
            QTemplate qTemplate = new QTemplate();
            qTemplate.qTemplateId = -1;
            QTemplateHelper.putObjectToBundle(dataBundle, qTemplate);
        }

        //set QtemplateClassCategory(Type-Category)
        readCategorySeverity();

    }

    /**
     * Parses the JSON array string under CATEGORY_SEVERITIES into QTemplateClassCategory objects.
     * Each element's category id, class id and severityID are copied, and the modified time is set
     * to now. For example, a two-element array stores a list of two. A missing or null extra does
     * nothing. Malformed JSON prints a stack trace and leaves the bundle unchanged, because the
     * list is stored only after the loop completes.
     */
    private void readCategorySeverity() {
        if (!getIntent().hasExtra(ClassCategorySeverities.CATEGORY_SEVERITIES)) {
            return;
        }
        String jsonString = getIntent().getStringExtra(ClassCategorySeverities.CATEGORY_SEVERITIES);
        if (jsonString == null) {
            return;
        }

        Gson gson = new GsonBuilder().create();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            List<QTemplateClassCategory> classCategories = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is turned back into a string so that Gson can map it onto
                // ClassCategorySeverities; org.json only supplies the array walk.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String jsonClassCategory = jsonObject.toString();

                ClassCategorySeverities classCategorySeverities = gson.fromJson(jsonClassCategory, ClassCategorySeverities.class);
                QTemplateClassCategory qTemplateClassCategory = new QTemplateClassCategory();
                qTemplateClassCategory.qTemplateCategoryId = classCategorySeverities.qTemplateCategoryId;
                qTemplateClassCategory.qTemplateClassId = classCategorySeverities.qTemplateClassId;
                qTemplateClassCategory.severityId = classCategorySeverities.severityID;
                qTemplateClassCategory.modifiedDateTime = new Date();
                classCategories.add(qTemplateClassCategory);
            }
            // An empty array leaves the existing bundle list untouched instead of storing an empty
            // one.
            if (!classCategories.isEmpty()) {
                QTemplateClassCategoryHelper.putListToBundle(dataBundle, classCategories);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefixes a header with the mandatory symbol when the company setting makes that field
     * required; the auditee and form headers always get it. The shared text field is reused as
     * scratch space for each label.
     */
    public void initViews() {
        text = (company.isHideAllGroups ? getString(R.string.mandatorySymbol) : "") + CustomNames.GROUP.toString();
        viewHolder.groupHeader.setText(text);
        text = (company.isAuditeeTypeMandatory ? getString(R.string.mandatorySymbol) : "") + CustomNames.AUDITEE_TYPE.toString();
        viewHolder.auditeeTypeHeader.setText(text);
        text = getString(R.string.mandatorySymbol) + CustomNames.AUDITEE.toString();
        viewHolder.auditeeHeader.setText(text);
        text = getString(R.string.mandatorySymbol) + CustomNames.FORM_NAME.toString();
        viewHolder.qTemplateHeader.setText(text);

        text = (company.isAuditTitleMandatory ? getString(R.string.mandatorySymbol) : "") + CustomNames.AUDIT_TITLE.toString();
        viewHolder.titleHeader.setText(text);


        viewHolder.eventDueDate.setText(CustomNames.EVENT_DUE_DATE.toString());

        viewHolder.eventDate.setText(CustomNames.EVENT_DATE.toString());

        // Dates are shown as "MMM dd, yyyy" and times as "H:mm", without a leading zero on the
        // hour: 9:05 shows as "9:05", 14:05 as "14:05".
        Calendar calendar = new GregorianCalendar(CmoApplication.getInstance().getLoggedInUser().getTimeZone());
        eventDate = (Calendar) calendar.clone();
        eventStartDate = (Calendar) calendar.clone();
        eventDueDate = (Calendar) calendar.clone();
        DateFormat dateFormat = DateTimeFormatter.getUserTZDateFormat("MMM dd, yyyy");
        viewHolder.eventDateValue.setText(dateFormat.format(eventDate.getTime()));
        viewHolder.eventStartDateValue.setText(dateFormat.format(eventStartDate.getTime()));
        viewHolder.eventDueDateValue.setText(dateFormat.format(eventDueDate.getTime()));
        DateFormat timeFormat = DateTimeFormatter.getUserTZDateFormat("H:mm");
        viewHolder.eventDateTimeValue.setText(timeFormat.format(eventDate.getTime()));
        viewHolder.eventStartDateTimeValue.setText(timeFormat.format(eventStartDate.getTime()));
        viewHolder.eventDueDateTimeValue.setText(timeFormat.format(eventDueDate.getTime()));

        // The title row is only ever made visible here; when the setting is off, the row keeps its
        // layout visibility.
        if (company.isTitleVisible) {
            viewHolder.titleRow.setVisibility(View.VISIBLE);
        }

        // The listener is attached only when the row is shown. When the dialog closes, the row
        // text is rebuilt from the bundle list that the adapter wrote.
        if (company.isShowPartiesInvolved) {
            viewHolder.partyInvolvedRow.setVisibility(View.VISIBLE);
            viewHolder.partyInvolvedRow.setOnClickListener(view -> {
                UsersMultiChoiceDialog.show(NewAuditActivity.this, partyInvolvedAdapter,
                        dialog -> showUsersFromBundle(KEY_PARTIES_INVOLVED, viewHolder.partyInvolvedValue));
            });
        }
    }

    /**
     * Auto-submit returns at once, so no row becomes clickable. Otherwise each row gets its picker
     * unless its extra was supplied and prefilled fields are locked. An auditee extra also locks
     * the group and auditee type rows. Example: EXTRA_AUDITEE present with
     * allowModifyPrefilledFields false leaves the group, type and auditee rows inert, while the
     * template row stays clickable if no template extra was given.
     */
    private void setListeners() {
        if (createAuditAutomatically) {
            return;
        }
        //OrgUnit
        if (!(getIntent().hasExtra(EXTRA_GROUP) || getIntent().hasExtra(EXTRA_AUDITEE)) || allowModifyPrefilledFields) {
            setGroupClickListener();
        }
        //AuditeeType
        if (!getIntent().hasExtra(EXTRA_AUDITEE) || allowModifyPrefilledFields) {
            setAuditeeTypeClickListener();
        }
        //Auditee
        if (!getIntent().hasExtra(EXTRA_AUDITEE) || allowModifyPrefilledFields) {
            setAuditeeClickListener();
        }
        //Qtemplate - Form Name
        if (!getIntent().hasExtra(EXTRA_QTEMPLATE) || allowModifyPrefilledFields) {
            setQTemplateClickListener();
        }
        //Set Type - Category
        if (!getIntent().hasExtra(EXTRA_CLASSES_CATEGORIES) || allowModifyPrefilledFields) {
            setCategoryTypeClickListener();
        }

    }

    /**
     * setGroup resets the recipient lists and refreshes every adapter that depends on the group.
     */
    private void setGroupClickListener() {
        viewHolder.groupRow.setOnClickListener(view -> {
            FilterDialog.show(NewAuditActivity.this, groupsAdapter,
                    (adapterView, view1, position, l) -> {
                        setGroup((Group) groupsAdapter.getItem(position));
                    });
        });
    }

    /**
     * An empty adapter means no auditee matches the current group and type, so a warning naming
     * those three fields is shown instead of an empty list.
     */
    private void setAuditeeClickListener() {
        viewHolder.auditeeRow.setOnClickListener(view -> {
            if (auditeeAdapter.isEmpty()) {
                String message = getString(R.string.combination_not_available,
                        CustomNames.GROUP, CustomNames.AUDITEE_TYPE, CustomNames.AUDITEE);
                new AlertDialog.Builder(this)
                        .setTitle(R.string.warning)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .create()
                        .show();
            } else {
                FilterDialog.show(NewAuditActivity.this, auditeeAdapter,
                        (adapterView, view1, position, l) -> {
                            setAuditee((Auditee) auditeeAdapter.getItem(position));
                        });
            }
        });
    }

    /**
     * Repeats setAuditeeType's bundle write and colouring, and also refreshes the dependent
     * adapters before the header is recoloured.
     */
    private void setAuditeeTypeClickListener() {
        viewHolder.auditeeTypeRow.setOnClickListener(view -> {
            FilterDialog.show(NewAuditActivity.this, auditeeTypesAdapter,
                    (adapterView, view1, position, l) -> {
                        AuditeeType type = (AuditeeType) auditeeTypesAdapter.getItem(position);
                        AuditeeTypeHelper.putObjectToBundle(dataBundle, type);
                        chainedAdapters.updateDependentAdapters(auditeeTypesAdapter);

                        viewHolder.auditeeTypeValue.setText(type.auditeeTypeName);
                        //color auditeeTypeHeader
                        int color;
                        color = company.isAuditeeTypeMandatory && (type == null || type.auditeeTypeId == -1) ? Color.RED : blueTextColor;
                        viewHolder.auditeeTypeHeader.setTextColor(color);

                    });
        });
    }

    /**
     * Recipients are reloaded on every tap, so the list reflects the group and auditee selected at
     * that moment.
     */
    @OnClick(R.id.emailToRow)
    void onEmailToClick() {
        new LoadEmailsDataAsync().execute();
    }

    /**
     * Fields are filled by ButterKnife.bind(viewHolder, activity) in
     * LoadDataInBackground.onPreExecute and stay null on the auto-create path.
     */
    class ViewHolder {
        @BindView(R.id.newAuditWrapper)
        ViewGroup root;
        @BindView(R.id.categoryTypeRow)
        LinearLayout categoryTypeRow;
        @BindView(R.id.progressBar)
        ProgressBar progressBar;
        @BindView(R.id.notifyCompletionswitch)
        Switch notifyCompletionswitch;

        @BindView(R.id.groupValue)
        TextView groupValue;
        @BindView(R.id.groupRow)
        LinearLayout groupRow;
        @BindView(R.id.groupHeader)
        TextView groupHeader;

        @BindView(R.id.qTemplateValue)
        TextView qTemplateValue;
        @BindView(R.id.qTemplateRow)
        LinearLayout qTemplateRow;
        @BindView(R.id.qTemplateHeader)
        TextView qTemplateHeader;

        @BindView(R.id.auditeeValue)
        TextView auditeeValue;
        @BindView(R.id.auditeeRow)
        LinearLayout auditeeRow;
        @BindView(R.id.auditeeHeader)
        TextView auditeeHeader;

        @BindView(R.id.auditeeTypeValue)
        TextView auditeeTypeValue;
        @BindView(R.id.auditeeTypeRow)
        LinearLayout auditeeTypeRow;
        @BindView(R.id.auditeeTypeHeader)
        TextView auditeeTypeHeader;

        @BindView(R.id.additionalInfoValue)
        TextView additionalInfoValue;
        @BindView(R.id.additionalInfoRow)
        LinearLayout additionalInfoRow;

        @BindView(R.id.partiesInvolvedRow)
        LinearLayout partyInvolvedRow;
        @BindView(R.id.partiesInvolvedValue)
        TextView partyInvolvedValue;

        @BindView(R.id.emailToRow)
        LinearLayout emailToRow;
        @BindView(R.id.emailToValue)
        TextView emailToValue;

        @BindView(R.id.categoryTypeValue)
        TextView categoryTypeValue;
        @BindView(R.id.categoryTypeHeader)
        TextView categoryTypeHeader;


        @BindView(R.id.eventDateValue)
        TextView eventDateValue;
        @BindView(R.id.eventDateRow)
        LinearLayout eventDateRow;

        @BindView(R.id.eventDueDateValue)
        TextView eventDueDateValue;
        @BindView(R.id.eventDueDateRow)
        LinearLayout eventDueDateRow;

        @BindView(R.id.eventDate)
        TextView eventDate;
        @BindView(R.id.eventDueDate)
        TextView eventDueDate;

        @BindView(R.id.titleValue)
        EditText titleValue;
        @BindView(R.id.titleRow)
        LinearLayout titleRow;
        @BindView(R.id.titleHeader)
        TextView titleHeader;

        @BindView(R.id.gps)
        Switch gps;

        @BindView(R.id.eventDateTimeValue)
        TextView eventDateTimeValue;

        @BindView(R.id.eventStartDateRow)
        LinearLayout eventStartDateRow;

        @BindView(R.id.eventStartDateValue)
        TextView eventStartDateValue;
        @BindView(R.id.eventStartDateTimeValue)
        TextView eventStartDateTimeValue;

        @BindView(R.id.eventDueDateTimeValue)
        TextView eventDueDateTimeValue;

    }

    /**
     * clearCategoryType runs after setQTemplate, so types and categories picked for the previous
     * template are dropped.
     */
    private void setQTemplateClickListener() {
        viewHolder.qTemplateRow.setOnClickListener(view -> {
            FilterDialog.show(NewAuditActivity.this, qTemplatesAdapter,
                    (adapterView, view12, position, l) -> {
                        QTemplate qTemplate = (QTemplate) qTemplatesAdapter.getItem(position);
                        setQTemplate(qTemplate);
                        clearCategoryType();
                    });
        });
    }

    /**
     * Reads the current template from the bundle. If the template has categories, they are stored
     * and CategoryClassDialog edits the bundle, after which CategoryTypeUpdated refreshes the
     * label. If it has only classes, the class-type list dialog opens. A template in neither map
     * makes the tap do nothing.
     */
    private void setCategoryTypeClickListener() {
        viewHolder.categoryTypeRow.setOnClickListener(view -> {
            QTemplate qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);
            if (qTemplateCategoriesByQTemplateId.containsKey(qTemplate.qTemplateId)) {
                QTemplateCategoryHelper.putListToBundle(dataBundle, qTemplateCategoriesByQTemplateId.get(qTemplate.qTemplateId));
                CategoryClassDialog.show(NewAuditActivity.this, dataBundle, new CategoryTypeUpdated());
            } else if (qTemplateClassesByQTemplateId.containsKey(qTemplate.qTemplateId)) {
                // The classes are seeded from the cached map only when the bundle holds none yet,
                // so check marks from an earlier opening of the dialog are shown again.
                List<QTemplateClass> classes = QTemplateClassHelper.getListFromBundle(dataBundle);
                if (classes == null || classes.size() == 0) {
                    QTemplateClassHelper.putMapToBundle(dataBundle, qTemplateClassesByQTemplateId.get(qTemplate.qTemplateId));
                }
                QTemplateClassTypeAdapter adapter = new QTemplateClassTypeAdapter(this,
                        QTemplateClassHelper.getListFromBundle(dataBundle));
                showClassTypeDialog(adapter, qTemplate);
            }
        });
    }

    /**
     * Only the OK button writes to the bundle: it stores the adapter's class list and builds one
     * QTemplateClassCategory per checked class, with only the class id set. Cancel leaves the
     * bundle as it was. Example: three classes with two checked give a list of two, and the label
     * then uses the plural string for 2.
     */
    private void showClassTypeDialog(QTemplateClassTypeAdapter adapter, QTemplate qTemplate) {

        ListView dialogLayout = new ListView(getApplicationContext());
        dialogLayout.setAdapter(adapter);
        dialogLayout.setDivider(new ColorDrawable(ContextCompat.getColor(this, R.color.signature_background)));
        dialogLayout.setDividerHeight(2);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogLayout);
        builder.setTitle(getString(R.string.selectTypes));
        builder.setPositiveButton(getString(R.string.commonOk), (dialogInterface, which) -> {
            List<QTemplateClass> qTemplateClasses = adapter.getCloneQTemplateClassList();
            QTemplateClassHelper.putMapToBundle(dataBundle, qTemplateClasses);
            List<QTemplateClassCategory> qTemplateClassCategories = new ArrayList<>();
            for (QTemplateClass qtc : qTemplateClasses) {
                if (qtc.isChecked()) {
                    QTemplateClassCategory qTemplateClassCategory = new QTemplateClassCategory();
                    qTemplateClassCategory.qTemplateClassId = qtc.qTemplateClassId;
                    qTemplateClassCategories.add(qTemplateClassCategory);
                }
            }

            QTemplateClassCategoryHelper.putListToBundle(dataBundle, qTemplateClassCategories);

            // Red when the template requires a type or category, any template has categories or
            // classes loaded, and nothing is checked. updateCategoryTypeValue then sets the header
            // colour again from the stored list.
            if (qTemplate.isCategoryMandatory || qTemplate.isClassMandatory) {
                int color = (qTemplateCategoriesByQTemplateId.size() != 0 || qTemplateClassesByQTemplateId.size() != 0)
                        && qTemplateClassCategories.size() == 0 ?
                        Color.RED : blueTextColor;
                viewHolder.categoryTypeHeader.setTextColor(color);
            }

            updateCategoryTypeValue();
        });
        builder.setNeutralButton(android.R.string.cancel, null);
        builder.create().show();
    }

    /**
     * The template goes into the bundle first, because the row-visibility code,
     * RefreshCustomFields, the date rows and constructAuditTitle all read it from there.
     * RefreshCustomFields(true) shows the loader while the template-specific fields are fetched.
     */
    private void setQTemplate(QTemplate qTemplate) {
        QTemplateHelper.putObjectToBundle(dataBundle, qTemplate);
        viewHolder.qTemplateValue.setText(qTemplate.qTemplateName);
        showOrHideCategoryTypeRow();
        new RefreshCustomFields(true).execute();
        showOrHideDateRows();
        // Uses QTemplate.equals, so reselecting an equal template keeps the current due date.
        if (prevQTemplate == null || !prevQTemplate.equals(qTemplate)) {
            checkForDefaultDueDate(qTemplate);
        }
        prevQTemplate = qTemplate;
        //color qTemplateHeader
        int color;
        color = qTemplate != null && qTemplate.qTemplateId > 0 ? blueTextColor : Color.RED;
        viewHolder.qTemplateHeader.setTextColor(color);


        // constructAuditTitle stores createdTitle before setText runs, so the resulting text
        // change matches createdTitle and is not taken as a user edit.
        if (company.isTitleVisible && company.autoCreateAuditTitle && !customTitleUsed) {
            viewHolder.titleValue.setText(constructAuditTitle());
            customTitleUsed = false;
        }

        // The section list is fetched synchronously on the main thread. performAudit refuses to
        // submit when this list is empty but not null.
        listQTemplateSections = QSectionHelper.getInstance().getByQtemplate(qTemplate.qTemplateId);
    }

    /**
     * Sets the due date to now plus defaultDueDays whole days, keeping the current time of day.
     * For example, 7 days adds 7 × 86,400,000 = 604,800,000 ms. A null or zero value leaves the
     * due date as it was. On the auto-create path viewHolder is null, so only the calendar
     * changes.
     */
    private void checkForDefaultDueDate(QTemplate qTemplate) {
        if (qTemplate == null) return;
        if (qTemplate.defaultDueDays == null || qTemplate.defaultDueDays == 0) return;
        Long today = new GregorianCalendar(CmoApplication.getInstance().getLoggedInUser().getTimeZone()).getTimeInMillis();
        Long millis = TimeUnit.DAYS.toMillis(qTemplate.defaultDueDays);
        eventDueDate.setTimeInMillis(today + millis);

        if (viewHolder != null) {
            DateFormat dateFormat = DateTimeFormatter.getUserTZDateFormat("MMM dd, yyyy");
            viewHolder.eventDueDateValue.setText(dateFormat.format(eventDueDate.getTime()));
            DateFormat timeFormat = DateTimeFormatter.getUserTZDateFormat("H:mm");
            viewHolder.eventDueDateTimeValue.setText(timeFormat.format(eventDueDate.getTime()));
        }
    }

    private void setGroup(Group group) {
        GroupHelper.putObjectToBundle(dataBundle, group);

        //here we remove selected recepients for the case they are from different group
        dataBundle.putList(KEY_PARTIES_INVOLVED, new ArrayList<>());
        dataBundle.putList(KEY_EMAIL_TO, new ArrayList<>());

        // Skipped while the chain is not yet built, so the bundle and label still update.
        if (chainedAdapters != null) {
            chainedAdapters.updateDependentAdapters(groupsAdapter);
        }

        viewHolder.groupValue.setText(group.groupName);

        //color groupHeader
        int color;
        // Red only when the company hides the "all groups" choice and no real group is chosen
        // (null, -1 or -2).
        color = company.isHideAllGroups && (group == null || group.groupId == -2 || group.groupId == -1) ? Color.RED : blueTextColor;
        viewHolder.groupHeader.setTextColor(color);

    }

    /**
     * Clears both recipient lists for the same reason setGroup does, then refreshes the adapters
     * that depend on the auditee; the header turns red when there is no auditee id.
     */
    private void setAuditee(Auditee auditee) {
        AuditeeHelper.putObjectToBundle(dataBundle, auditee);

        //here we remove selected recepients for the case they are from different auditee
        dataBundle.putList(KEY_PARTIES_INVOLVED, new ArrayList<>());
        dataBundle.putList(KEY_EMAIL_TO, new ArrayList<>());

        if (chainedAdapters != null) {
            chainedAdapters.updateDependentAdapters(auditeeAdapter);
        }

        viewHolder.auditeeValue.setText(auditee.auditeeName);
        //color auditeeHeader
        int color;
        color = auditee != null && auditee.auditeeId != null ? blueTextColor : Color.RED;
        viewHolder.auditeeHeader.setTextColor(color);
    }

    /**
     * Unlike the picker listener, this does not refresh dependent adapters; it is called from
     * fillInfoFromExtras after the chain update in onPostExecute.
     */
    private void setAuditeeType(AuditeeType auditeeType) {
        AuditeeTypeHelper.putObjectToBundle(dataBundle, auditeeType);
        viewHolder.auditeeTypeValue.setText(auditeeType.auditeeTypeName);
        //color auditeeTypeHeader
        int color;
        color = company.isAuditeeTypeMandatory && (auditeeType == null || auditeeType.auditeeTypeId == -1) ? Color.RED : blueTextColor;
        viewHolder.auditeeTypeHeader.setTextColor(color);

    }

    /**
     * The time picker opens only after a date is confirmed, and starts from the calendar that
     * already has the new date.
     */
    @OnClick(R.id.eventDueDateRow)
    void onDueDateClick() {
        DatePickerDialogFragment datePicker = new DatePickerDialogFragment();
        datePicker.setInitialDate(eventDueDate);
        datePicker.setDateSetListener((view, year, month, day) -> {
            onDueDateSet(year, month, day);
            if (schedulingByTime) {
                TimePickerDialogFragment timePicker = new TimePickerDialogFragment();
                timePicker.setInitialTime(eventDueDate);
                timePicker.setOnTimeSetListener((timePicker1, hourOfDay, minute) -> onDueDateTimeSet(hourOfDay, minute));
                timePicker.show(getSupportFragmentManager(), "time_picker_dialog");
            }
        });
        datePicker.show(getSupportFragmentManager(), "date_picker_dialog");
    }

    @OnClick(R.id.eventStartDateRow)
    void onStartDateClick() {
        DatePickerDialogFragment datePicker = new DatePickerDialogFragment();
        datePicker.setInitialDate(eventStartDate);
        datePicker.setDateSetListener((view, year, month, day) -> {
            onStartDateSet(year, month, day);
            if (schedulingByTime) {
                TimePickerDialogFragment timePicker = new TimePickerDialogFragment();
                timePicker.setInitialTime(eventStartDate);
                timePicker.setOnTimeSetListener((timePicker1, hourOfDay, minute) -> onEventStartDateTimeSet(hourOfDay, minute));
                timePicker.show(getSupportFragmentManager(), "time_picker_dialog");
            }
        });
        datePicker.show(getSupportFragmentManager(), "date_picker_dialog");
    }

    @OnClick(R.id.eventDateRow)
    void onEventDateClick() {
        DatePickerDialogFragment eventDatePicker = new DatePickerDialogFragment();
        eventDatePicker.setInitialDate(eventDate);
        eventDatePicker.setDateSetListener((view, year, month, day) -> {
            onEventDateSet(year, month, day);
            if (schedulingByTime) {
                TimePickerDialogFragment timePicker = new TimePickerDialogFragment();
                timePicker.setInitialTime(eventDate);
                timePicker.setOnTimeSetListener((timePicker1, hourOfDay, minute) -> onEventDateTimeSet(hourOfDay, minute));
                timePicker.show(getSupportFragmentManager(), "time_picker_dialog");
            }
        });
        eventDatePicker.show(getSupportFragmentManager(), "date_picker_dialog");
    }

    /**
     * Regenerates the title only when neither the due date nor the start date is enabled, since
     * either wins over it as the title date.
     */
    private void onEventDateSet(int year, int month, int day) {
        // setDateToCalendar changes the calendar in place, so the time part set earlier is kept.
        eventDate = setDateToCalendar(eventDate, year, month, day);
        DateFormat dateFormat = DateTimeFormatter.getUserTZDateFormat("MMM dd, yyyy");
        viewHolder.eventDateValue.setText(dateFormat.format(eventDate.getTime()));

        QTemplate qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);

        if (company.isTitleVisible && company.autoCreateAuditTitle && !customTitleUsed &&
                qTemplate != null && qTemplate.qTemplateId != -1 && qTemplate.qTemplateId != -2 &&
                !qTemplate.isStartDateEnabled && !qTemplate.isAuditDueDateEnabled) {
            viewHolder.titleValue.setText(constructAuditTitle(qTemplate, eventDate));
        }
    }

    /**
     * Regenerates only when the due date is not enabled, so a title built from it is not
     * overwritten.
     */
    private void onStartDateSet(int year, int month, int day) {
        eventStartDate = setDateToCalendar(eventStartDate, year, month, day);
        DateFormat dateFormat = DateTimeFormatter.getUserTZDateFormat("MMM dd, yyyy");
        viewHolder.eventStartDateValue.setText(dateFormat.format(eventStartDate.getTime()));

        QTemplate qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);

        if (company.isTitleVisible && company.autoCreateAuditTitle && !customTitleUsed &&
                qTemplate != null && qTemplate.qTemplateId != -1 && qTemplate.qTemplateId != -2 &&
                !qTemplate.isAuditDueDateEnabled) {
            viewHolder.titleValue.setText(constructAuditTitle(qTemplate, eventStartDate));
        }
    }

    /**
     * The due date comes first when choosing a title date, so any change to it regenerates the
     * title when auto titles apply and the template is real (not -1 or -2).
     */
    private void onDueDateSet(int year, int month, int day) {
        eventDueDate = setDateToCalendar(eventDueDate, year, month, day);
        DateFormat dateFormat = DateTimeFormatter.getUserTZDateFormat("MMM dd, yyyy");
        viewHolder.eventDueDateValue.setText(dateFormat.format(eventDueDate.getTime()));

        QTemplate qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);

        if (company.isTitleVisible && company.autoCreateAuditTitle && !customTitleUsed &&
                qTemplate != null && qTemplate.qTemplateId != -1 && qTemplate.qTemplateId != -2) {
            viewHolder.titleValue.setText(constructAuditTitle(qTemplate, eventDueDate));
        }
    }

    /**
     * Direct time edits go through setTimeToCalendar and never regenerate the title, because the
     * title shows only the date.
     */
    @OnClick(R.id.eventDueDateTimeValue)
    void onDueDateTimeClick() {
        TimePickerDialogFragment timePicker = new TimePickerDialogFragment();
        timePicker.setInitialTime(eventDueDate);
        timePicker.setOnTimeSetListener((view, hourOfDay, minute) -> onDueDateTimeSet(hourOfDay, minute));
        timePicker.show(getSupportFragmentManager(), "time_picker_dialog");
    }

    @OnClick(R.id.eventDateTimeValue)
    void onEventDateTimeClick() {
        TimePickerDialogFragment timePicker = new TimePickerDialogFragment();
        timePicker.setInitialTime(eventDate);
        timePicker.setOnTimeSetListener((view, hourOfDay, minute) -> onEventDateTimeSet(hourOfDay, minute));
        timePicker.show(getSupportFragmentManager(), "time_picker_dialog");
    }

    @OnClick(R.id.eventStartDateTimeValue)
    void onStartDateTimeClick() {
        TimePickerDialogFragment timePicker = new TimePickerDialogFragment();
        timePicker.setInitialTime(eventStartDate);
        timePicker.setOnTimeSetListener((view, hourOfDay, minute) -> onEventStartDateTimeSet(hourOfDay, minute));
        timePicker.show(getSupportFragmentManager(), "time_picker_dialog");
    }

    /**
     * setTimeToCalendar zeroes the seconds; for example, 14:05 shows as "14:05".
     */
    private void onDueDateTimeSet(int hourOfDay, int minute) {
        eventDueDate = setTimeToCalendar(eventDueDate, hourOfDay, minute);
        DateFormat timeFormat = DateTimeFormatter.getUserTZDateFormat("H:mm");
        viewHolder.eventDueDateTimeValue.setText(timeFormat.format(eventDueDate.getTime()));
    }

    private void onEventDateTimeSet(int hourOfDay, int minute) {
        eventDate = setTimeToCalendar(eventDate, hourOfDay, minute);
        DateFormat timeFormat = DateTimeFormatter.getUserTZDateFormat("H:mm");
        viewHolder.eventDateTimeValue.setText(timeFormat.format(eventDate.getTime()));
    }

    private void onEventStartDateTimeSet(int hourOfDay, int minute) {
        eventStartDate = setTimeToCalendar(eventStartDate, hourOfDay, minute);
        DateFormat timeFormat = DateTimeFormatter.getUserTZDateFormat("H:mm");
        viewHolder.eventStartDateTimeValue.setText(timeFormat.format(eventStartDate.getTime()));
    }

    /**
     * Defaults when an extra is missing: fields editable, no auto-submit, not from the dashboard.
     * Runs after dataBundle is created and before initViews and setListeners, which read these
     * flags.
     */
    private void readExtras() {
        allowModifyPrefilledFields = getIntent().getBooleanExtra(EXTRA_ALLOW_MODIFY_PREFILLED, true);
        createAuditAutomatically = getIntent().getBooleanExtra(EXTRA_CREATE_AUDIT_AUTOMATICALLY, false);
        fromDashboard = getIntent().getBooleanExtra(EXTRA_IS_CALLED_FROM_DASHBOARD, false);
        readExtraClassesCategories();
    }

    /**
     * Each string is parsed by Gson directly into a QTemplateClassCategory, with no field mapping.
     * A missing or empty list does nothing. A non-empty array under CATEGORY_SEVERITIES later
     * replaces this list during initWithExtras.
     */
    private void readExtraClassesCategories() {
        if (!getIntent().hasExtra(EXTRA_CLASSES_CATEGORIES)) {
            return;
        }
        ArrayList<String> classCategories = (ArrayList<String>) getIntent().getExtras().get(EXTRA_CLASSES_CATEGORIES);
        if (classCategories == null || classCategories.size() == 0) {
            return;
        }
        Gson gson = new Gson();
        List<QTemplateClassCategory> qTemplateClassCategories = new ArrayList<>();
        for (String json : classCategories) {
            qTemplateClassCategories.add(gson.fromJson(json, QTemplateClassCategory.class));
        }
        QTemplateClassCategoryHelper.putListToBundle(dataBundle, qTemplateClassCategories);
        // Runs inside LoadDataInBackground.onPreExecute, after viewHolder is bound; with a
        // non-empty list it only sets the count label and colour.
        updateCategoryTypeValue();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_audit_menu, menu);
        // Kept so that performAudit and hideProgressBar can re-enable the perform item later.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        switch (itemId) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.perform:
                // The item is disabled at once to block double submission. It is enabled again by
                // performAudit when the template has no sections, or by hideProgressBar(true)
                // after the task finishes.
                item.setEnabled(false);
                performAudit();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by ChainedAdapters after the adapters are refreshed. A null auditee or template shows
     * a "select" prompt. The auditee type row is hidden when the company hides types, when a
     * locked auditee hid it, or when the refresh produced no types. Recipient labels are redrawn
     * because a group or auditee change may have emptied them. The loader started in
     * LoadDataInBackground is stopped here.
     */
    @Override
    public void onAdaptersUpdated() {
        Group group = GroupHelper.getObjectFromBundle(dataBundle);
        viewHolder.groupValue.setText(group.groupName);
        Auditee auditee = AuditeeHelper.getObjectFromBundle(dataBundle);
        String auditeeText = auditee == null ?
                formatter.format(R.string.select, CustomNames.AUDITEE) :
                auditee.auditeeName;
        viewHolder.auditeeValue.setText(auditeeText);
        QTemplate qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);
        String qTemplateText = qTemplate == null ?
                formatter.format(R.string.select, CustomNames.FORM_NAME) :
                qTemplate.qTemplateName;

        viewHolder.qTemplateValue.setText(qTemplateText);
        if (CmoApplication.getInstance().getCompany().isShowAuditeeType) {
            List<AuditeeType> types = AuditeeTypeHelper.getListFromBundle(dataBundle);
            if (!auditeeRowIsVisible || types.size() == 0) {
                viewHolder.auditeeTypeRow.setVisibility(View.GONE);
            } else {
                AuditeeType auditeeType = AuditeeTypeHelper.getObjectFromBundle(dataBundle);
                viewHolder.auditeeTypeRow.setVisibility(View.VISIBLE);
                viewHolder.auditeeTypeValue.setText(auditeeType.auditeeTypeName);
            }
        } else {
            viewHolder.auditeeTypeRow.setVisibility(View.GONE);
        }

        showOrHideCategoryTypeRow();

        if (company.isTitleVisible && company.autoCreateAuditTitle && !customTitleUsed) {
            viewHolder.titleValue.setText(constructAuditTitle());
            customTitleUsed = false;
        }

        showUsersFromBundle(KEY_EMAIL_TO, viewHolder.emailToValue);
        showUsersFromBundle(KEY_PARTIES_INVOLVED, viewHolder.partyInvolvedValue);

        loadingProgressDialog.stopLoading();
    }

    /**
     * Both maps are built on the background executor and replace the field references when done.
     * The listener then runs on the same executor, reads the bundle's class list, and posts the
     * reconciliation to the main thread.
     */
    private void loadQTemplateCategories() {
        final ListeningExecutorService bgExecutor = CmoApplication.getInstance().getBackgroundExecutor();

        bgExecutor
                .submit(() -> {
                    qTemplateCategoriesByQTemplateId = QTemplateCategoryHelper.getInstance().getQTemplateCategoriesByQTemplateId();

                    qTemplateClassesByQTemplateId = QTemplateClassHelper.getInstance().getQTemplateClassesByQTemplateId();

                    // Taken on the background thread; later main-thread calls to
                    // updateCategoryTypeValue or clearCategoryType overwrite it.
                    classCategories = QTemplateClassCategoryHelper.getListFromBundle(dataBundle);

                })
                .addListener(() -> {
                    List<QTemplateClass> classes = QTemplateClassHelper.getListFromBundle(dataBundle);
                    //If we start engine with for predefined qTemplate, than we should refresh dataBundle
                    CmoApplication.getInstance().getMainThreadExecutor().execute(() -> {
                        // Keeps only the class/category entries whose class id appears in the
                        // bundle's class list. Example: entries with class ids 0, 5 and 9 against
                        // classes {5}: 0 becomes -1, then only the entry with 5 passes the filter.
                        // The copy is shallow, so the -1 rewrite also changes the objects still in
                        // the bundle's list. An empty result leaves the bundle unchanged.
                        if (classes != null) {
                            List<QTemplateClassCategory> list = QTemplateClassCategoryHelper.getListFromBundle(dataBundle);

                            if (list == null) {
                                return;
                            }

                            //an empty class id is marked as -1
                            List<QTemplateClassCategory> cloneList = new ArrayList<>(list);
                            for (QTemplateClassCategory qtcc : cloneList) {
                                if (qtcc.qTemplateClassId == 0) {
                                    qtcc.qTemplateClassId = -1L;
                                }
                            }

                            cloneList = cloneList.stream()
                                    .filter(v -> {
                                        for (QTemplateClass qtc : classes) {
                                            if (Objects.equals(v.qTemplateClassId, qtc.qTemplateClassId)) {
                                                return true;
                                            }
                                        }
                                        return false;
                                    }).collect(Collectors.toList());

                            if (cloneList != null && cloneList.size() != 0) {
                                QTemplateClassCategoryHelper.putListToBundle(dataBundle, cloneList);
                                updateCategoryTypeValue();
                            }
                        }

                    });
                }, bgExecutor);

    }

    /**
     * Builds "<template name> <date as ddMMMyyyy>". When that exceeds 200 characters, the name is
     * cut so that name, "..." and date together fill exactly 200. With a 9-character date, a
     * 250-character name gives 260, so the name is cut to 200 − 9 − 3 = 188 characters. The
     * shortened form has no space before the date.
     */
    private String createAuditTitleBasedOnQTemplate(QTemplate qTemplate, Calendar calendar) {
        String title;
        DateFormat dateFormat = DateTimeFormatter.getUserTZDateFormat("ddMMMyyyy");
        title = qTemplate.qTemplateName + " " + dateFormat.format(calendar.getTime());
        if (title.length() > MAX_CHARS_ON_AUDIT_TITLE) {
            int subStringEnd = MAX_CHARS_ON_AUDIT_TITLE - dateFormat.format(calendar.getTime()).length() - 3;
            title = qTemplate.qTemplateName.substring(0, subStringEnd)
                    + "..." + dateFormat.format(calendar.getTime());
        }
        return title;
    }

    /**
     * Returns null for no group (null, -1 or -2), so setText shows an empty title. Names longer
     * than 200 characters keep their first 200.
     */
    private String createAuditTitleBasedOnGroup() {
        String title;
        Group g = GroupHelper.getObjectFromBundle(dataBundle);
        if (g == null || g.groupId == -2 || g.groupId == -1) {
            title = null;
        } else if (g.groupName.length() > MAX_CHARS_ON_AUDIT_TITLE) {
            title = g.groupName.substring(0, MAX_CHARS_ON_AUDIT_TITLE);
        } else {
            title = g.groupName;
        }
        return title;
    }

    /**
     * Used by the date setters, which pass the calendar just edited. It records createdTitle like
     * the no-argument overload does.
     */
    private String constructAuditTitle(QTemplate qTemplate, Calendar calendar) {
        String title = null;
        if (qTemplate.eventTitleBasedOnGroup) {
            title = createAuditTitleBasedOnGroup();
            createdTitle = title;
        } else {
            title = createAuditTitleBasedOnQTemplate(qTemplate, calendar);
            createdTitle = title;
        }
        return title;
    }

    /**
     * Returns null for a missing or placeholder template. Otherwise the title date is the due date
     * if enabled, then the start date, then the event date. When none is enabled, it is a new
     * GregorianCalendar in the device's default zone, formatted in the user's zone.
     */
    private String constructAuditTitle() {
        String title = null;
        QTemplate qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);
        if (qTemplate == null || qTemplate.qTemplateId == -1 || qTemplate.qTemplateId == -2) {
            return null;
        }
        if (qTemplate.eventTitleBasedOnGroup) {
            title = createAuditTitleBasedOnGroup();
            createdTitle = title;
        } else {
            Calendar calendar = new GregorianCalendar();
            if (qTemplate.isAuditDueDateEnabled && eventDueDate != null) {
                calendar = eventDueDate;
            } else if (qTemplate.isStartDateEnabled && eventStartDate != null) {
                calendar = eventStartDate;
            } else if (qTemplate.isAuditStartDateEnabled && eventDate != null) {
                calendar = eventDate;
            }

            title = createAuditTitleBasedOnQTemplate(qTemplate, calendar);
            createdTitle = title;
        }

        return title;
    }

    /**
     * Hidden when there is no real template or the template does not show type/category.
     * Categories win over classes: a template in the category map gets the "category/type" label,
     * one only in the class map gets the "type" label. Each label is prefixed with the mandatory
     * symbol when required. A template in neither map leaves the row's visibility unchanged.
     */
    final void showOrHideCategoryTypeRow() {
        QTemplate qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);
        if (qTemplate == null || qTemplate.qTemplateId == -1 || !qTemplate.isShowTypeCategoryOnWorkflowDashboard) {
            viewHolder.categoryTypeRow.setVisibility(View.GONE);
        } else if (qTemplateCategoriesByQTemplateId.containsKey(qTemplate.qTemplateId)) {
            viewHolder.categoryTypeRow.setVisibility(View.VISIBLE);
            if (qTemplate.isCategoryMandatory || qTemplate.isClassMandatory) {
                text = getString(R.string.mandatorySymbol) + getString(R.string.newAuditScreenCategoryType);
                viewHolder.categoryTypeHeader.setText(text);
            } else {
                viewHolder.categoryTypeHeader.setText(getString(R.string.newAuditScreenCategoryType));
            }
            updateCategoryTypeValue();
        } else if (qTemplateClassesByQTemplateId.containsKey(qTemplate.qTemplateId)) {
            viewHolder.categoryTypeRow.setVisibility(View.VISIBLE);

            if (qTemplate.isClassMandatory) {
                text = getString(R.string.mandatorySymbol) + getString(R.string.newAuditScreenType);
                viewHolder.categoryTypeHeader.setText(text);
            } else {
                viewHolder.categoryTypeHeader.setText(getString(R.string.newAuditScreenType));
            }

            updateCategoryTypeValue();
        }
    }

    /**
     * For each of the three date rows, the template's flag shows the row and schedulingByTime
     * additionally shows its time field. Example: due date enabled without time scheduling gives a
     * visible due-date row with its time hidden. A placeholder template hides everything and
     * leaves schedulingByTime unchanged.
     */
    private void showOrHideDateRows() {
        QTemplate qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);
        if (qTemplate == null || qTemplate.qTemplateId == -1) {
            viewHolder.eventDateRow.setVisibility(View.GONE);
            viewHolder.eventDueDateRow.setVisibility(View.GONE);
            viewHolder.eventStartDateRow.setVisibility(View.GONE);
            viewHolder.eventDateTimeValue.setVisibility(View.GONE);
            viewHolder.eventStartDateTimeValue.setVisibility(View.GONE);
            viewHolder.eventDueDateTimeValue.setVisibility(View.GONE);
        } else {
            schedulingByTime = qTemplate.schedulingByTime;

            if (qTemplate.isAuditStartDateEnabled && schedulingByTime) {
                viewHolder.eventDateRow.setVisibility(View.VISIBLE);
                viewHolder.eventDateTimeValue.setVisibility(View.VISIBLE);
            } else if (qTemplate.isAuditStartDateEnabled && !schedulingByTime) {
                viewHolder.eventDateRow.setVisibility(View.VISIBLE);
                viewHolder.eventDateTimeValue.setVisibility(View.GONE);
            } else {
                viewHolder.eventDateRow.setVisibility(View.GONE);
                viewHolder.eventDateTimeValue.setVisibility(View.GONE);
            }

            if (qTemplate.isStartDateEnabled && schedulingByTime) {
                viewHolder.eventStartDateRow.setVisibility(View.VISIBLE);
                viewHolder.eventStartDateTimeValue.setVisibility(View.VISIBLE);
            } else if (qTemplate.isStartDateEnabled && !schedulingByTime) {
                viewHolder.eventStartDateRow.setVisibility(View.VISIBLE);
                viewHolder.eventStartDateTimeValue.setVisibility(View.GONE);
            } else {
                viewHolder.eventStartDateRow.setVisibility(View.GONE);
                viewHolder.eventStartDateTimeValue.setVisibility(View.GONE);
            }

            if (qTemplate.isAuditDueDateEnabled && schedulingByTime) {
                viewHolder.eventDueDateRow.setVisibility(View.VISIBLE);
                viewHolder.eventDueDateTimeValue.setVisibility(View.VISIBLE);
            } else if (qTemplate.isAuditDueDateEnabled && !schedulingByTime) {
                viewHolder.eventDueDateRow.setVisibility(View.VISIBLE);
                viewHolder.eventDueDateTimeValue.setVisibility(View.GONE);
            } else {
                viewHolder.eventDueDateRow.setVisibility(View.GONE);
                viewHolder.eventDueDateTimeValue.setVisibility(View.GONE);
            }

        }
    }

    /**
     * An empty or missing list shows the "select users" prompt. Parties are joined with ", " using
     * User.toString; email recipients are joined with ", " using getNameOrEmail. Any other key
     * leaves the view unchanged.
     */
    private void showUsersFromBundle(String key, TextView view) {

        List<User> users = dataBundle.getList(key);

        if (users == null || users.size() == 0) {
            String text = getString(R.string.newAuditScreenSelectUsers);
            view.setText(text);
            return;
        }
        Iterator<User> iterator = users.iterator();
        if (key.equals(KEY_PARTIES_INVOLVED)) {
            StringBuilder builder = new StringBuilder();
            User user = iterator.next();
            builder.append(user.toString());
            while (iterator.hasNext()) {
                builder.append(", ");
                builder.append(iterator.next().toString());
            }
            view.setText(builder.toString());
        } else if (key.equals(KEY_EMAIL_TO)) {
            User user = iterator.next();
            StringBuilder builder = getNameOrEmail(user);

            while (iterator.hasNext()) {
                user = iterator.next();
                builder.append(", ");
                builder.append(getNameOrEmail(user));
            }

            view.setText(builder);
        }
    }

    /**
     * A name that is null, empty or a single space counts as missing. The result is "first last",
     * whichever name exists alone, or the email when both are missing. Example: first name set and
     * last name " " gives just the first name.
     */
    public StringBuilder getNameOrEmail(User user) {
        StringBuilder builder;
        if (Strings.isNullOrEmpty(user.firstName) || user.firstName.equals(" ")) {
            if (Strings.isNullOrEmpty(user.lastName) || user.lastName.equals(" ")) {
                builder = new StringBuilder();
                builder.append(user.email);
            } else {
                builder = new StringBuilder();
                builder.append(user.lastName);
            }

        } else if (Strings.isNullOrEmpty(user.lastName) || user.lastName.equals(" ")) {
            builder = new StringBuilder();
            builder.append(user.firstName);
        } else {
            builder = new StringBuilder();
            builder.append(user.firstName)
                    .append(" ")
                    .append(user.lastName);
        }
        return builder;
    }

    private void showToast(final String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null section list, meaning no template was picked through setQTemplate, still submits and
     * lets validation decide. Only an empty list blocks submission, with a toast and the perform
     * item re-enabled.
     */
    private void performAudit() {
        if (listQTemplateSections != null && listQTemplateSections.size() == 0) {
            Toasts.showToastShort(getApplicationContext(), R.string.message_no_sections);
            if (menu != null) {
                Activities.setMenuItemEnabled(menu, R.id.perform, true);
            }
        } else {
            new CreateNewAuditTask()
                    .executeOnExecutor(CmoApplication.getInstance().getBackgroundExecutor());
        }
    }

    /**
     * After the first call, any text that differs from the last generated title marks the title as
     * custom. While createdTitle is null, edits do not mark it.
     */
    void onTitleTextChanged(CharSequence text) {
        if (firstTimeTexChanged) {
            firstTimeTexChanged = false;
        } else if (createdTitle != null && !createdTitle.contentEquals(text)) {
            customTitleUsed = true;
        }
    }

    /**
     * Turning the switch on creates a provider and passes a callback that turns the switch back
     * off. Turning it off stops the provider only if it reports success.
     */
    @OnCheckedChanged(R.id.gps)
    void setOnCheckedChangedGPSListener(boolean isChecked) {
        if (isChecked) {
            final GpsLocationProvider.OnGpsLocationProviderInitListener listener = () -> viewHolder.gps.setChecked(false);
            locationProvider = new GpsLocationProvider(this, listener);
        } else {
            if (locationProvider != null && locationProvider.isSuccess()) {
                locationProvider.stop();
                locationProvider = null;
            }
        }
    }

    /**
     * Validation runs in onPreExecute on the main thread because it reads views and colours
     * headers; the database writes run in doInBackground only when state is SUCCESS.
     */
    private class CreateNewAuditTask extends AsyncTask<Void, Void, ValidationState> {

        @Override
        protected void onPreExecute() {

            // Only the form path has a bound viewHolder, so only it shows the progress bar and
            // disables the rows.
            if (!canEventAutoCreate) {
                hideProgressBar(false);
            }

            // An invalid GPS custom field value stops creation before DataStructure is built, so
            // none of the structure's data exists for doInBackground.
            if (customFieldsInflater != null && !customFieldsInflater.isGpsValueValid()) {
                state = ValidationState.FAILURE;
                return;
            }
            structure = new DataStructure(dataBundle);

            state = structure.build();

            // build returns FAILURE only when neither an OPEN nor a TENTATIVE audit status is
            // stored, which matches the alert text.
            if (state == ValidationState.FAILURE) {
                new AlertDialogs()
                        .showWarningAlertDialog(getResources().getString(R.string.error),
                                getResources().getString(R.string.auditStatusNotFound), NewAuditActivity.this, null);
            }
        }

        @Override
        protected ValidationState doInBackground(Void... voids) {
            // The audit row is written first, then the class/category, party and custom-field rows
            // that carry its auditId, then the workflow and the optional form-answer link. An
            // IllegalStateException is logged and rethrown wrapped. The event is posted and finish
            // is called only after every write has returned.
            if (state == ValidationState.SUCCESS) {
                Audit audit = structure.getAudit();

                AuditHelper ah = AuditHelper.getInstance();

                AuditClassCategoryHelper clasCatHelper = AuditClassCategoryHelper.getInstance();
                AuditPartyInvolvedHelper partyHelper = AuditPartyInvolvedHelper.getInstance();
                AuditCustomFieldHelper customFieldHelper = AuditCustomFieldHelper.getInstance();
                try {
                    ah.createOrUpdate(audit);
                    if (structure.getAuditClassCategoryList() != null) {
                        for (AuditClassCategory classCategory : structure.getAuditClassCategoryList()) {
                            clasCatHelper.createOrUpdate(classCategory);
                        }
                    }
                    if (structure.getAuditPartyInvolvedList() != null) {
                        for (AuditPartyInvolved auditPartyInvolved : structure.getAuditPartyInvolvedList()) {
                            partyHelper.createOrUpdate(auditPartyInvolved);
                        }
                    }
                    // Existing custom-field rows for this audit are removed before the new ones
                    // are written, so a field left empty leaves no stale row.
                    AuditCustomFieldHelper.getInstance().clearByAudit(audit);
                    if (structure.getAuditCustomFieldsList() != null) {
                        for (AuditCustomField item : structure.getAuditCustomFieldsList()) {
                            customFieldHelper.createOrUpdate(item);
                        }
                    }

                    AuditWorkflowService.getInstance().createAuditWorkflow(audit);

                    //if audit performed from form answer - than we should save audit
                    Intent intent = getIntent();
                    if (intent.hasExtra(EXTRA_FROM_FORM_RESPONSE)) {
                        saveToFormResponse(audit);
                    }
                } catch (IllegalStateException e) {
                    Timber.e(CmoApplication.TAG, "unable to create new audit", e);
                    throw new IllegalStateException("cannot create audit", e);
                }
                CmoApplication.getInstance().getEventBus().post(new AuditCreatedEvent(audit));
                finish();
            }
            return state;
        }

        //here we save created audit.auditId to formAnswer.answerValue
        private void saveToFormResponse(Audit audit) {
            // A missing extra or an unknown answer id is skipped without error; the audit is still
            // created.
            String auditAnswerID = getIntent().getStringExtra(EXTRA_FROM_FORM_RESPONSE);
            if (Strings.isNullOrEmpty(auditAnswerID)) {
                return;
            }
            AuditAnswer answer = AuditAnswerHelper.getInstance().queryForId(auditAnswerID);
            if (answer == null) {
                return;
            }
            answer.setAnswerValue(audit.auditId);
            AuditAnswerHelper.getInstance().update(answer);
        }

        @Override
        protected void onPostExecute(ValidationState validationState) {

            // Only the two mandatory-field states produce a toast; SUCCESS and FAILURE fall
            // through silently.
            switch (validationState) {
                case MANDATORY_NOT_SELECTED:
                    showToast(getString(R.string.toastFillAllMandatoryFields));
                    break;
                case ADDITIONAL_MANDATORY_FIELD_NOT_FILLED:
                    showToast(getString(R.string.toastFillAllMandatoryFieldsInAdditionalInfo));
                    break;
            }

            if (!canEventAutoCreate)
                hideProgressBar(true);
        }

        /**
         * The parameter reads inverted: false shows the progress bar and disables the rows, the
         * title and the perform item, and true hides the bar and enables them again.
         */
        private void hideProgressBar(boolean visibility) {
            viewHolder.progressBar.setVisibility(visibility ? View.GONE : View.VISIBLE);
            viewHolder.groupRow.setEnabled(visibility);
            viewHolder.auditeeTypeRow.setEnabled(visibility);
            viewHolder.auditeeRow.setEnabled(visibility);
            viewHolder.qTemplateRow.setEnabled(visibility);
            viewHolder.categoryTypeRow.setEnabled(visibility);
            viewHolder.eventDateRow.setEnabled(visibility);
            viewHolder.titleValue.setEnabled(visibility);
            viewHolder.partyInvolvedRow.setEnabled(visibility);
            viewHolder.emailToRow.setEnabled(visibility);
            viewHolder.additionalInfoRow.setEnabled(visibility);
            viewHolder.gps.setEnabled(visibility);
            if (menu != null) {
                Activities.setMenuItemEnabled(menu, R.id.perform, visibility);
            }
        }
    }

    /**
     * Turns the bundle into the entities to be saved. The constructor writes the activity's group
     * field, which build and the validation helpers then read. A class map in the bundle takes
     * precedence over the class/category list. When the list is used, class -1 and category 0
     * become null; for example, {class -1, category 7, severity 2} gives class null, category 7,
     * severity 2.
     */
    private class DataStructure {
        private Audit audit;
        private List<AuditClassCategory> auditClassCategoryList;
        private List<AuditPartyInvolved> auditPartyInvolvedList;
        private List<AuditCustomField> auditCustomFieldsList;
        private AuditeeType auditeeType;
        private Auditee auditee;
        private QTemplate qTemplate;

        DataStructure(DataBundle dataBundle) {
            // Assigns the outer activity's field, not one of this class.
            group = GroupHelper.getObjectFromBundle(dataBundle);
            auditeeType = AuditeeTypeHelper.getObjectFromBundle(dataBundle);
            auditee = AuditeeHelper.getObjectFromBundle(dataBundle);
            qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);
            Map<Long, QTemplateClass> mapClasses = QTemplateClassHelper.getMapFromBundle(dataBundle);
            List<QTemplateClassCategory> qTemplateClassCategories = QTemplateClassCategoryHelper.getListFromBundle(dataBundle);

            // Each class yields a row with only its class id; no category or severity is set on
            // this path.
            if (mapClasses != null) {
                auditClassCategoryList = new ArrayList<>(mapClasses.size());
                for (QTemplateClass qtc : mapClasses.values()) {
                    AuditClassCategory auditClassCategory = new AuditClassCategory();
                    auditClassCategory.qTemplateClassId = qtc.qTemplateClassId;
                    auditClassCategoryList.add(auditClassCategory);
                }
            } else if (qTemplateClassCategories != null) {
                auditClassCategoryList = new ArrayList<>(qTemplateClassCategories.size());

                for (QTemplateClassCategory qTemplateClassCategory : qTemplateClassCategories) {
                    AuditClassCategory auditClassCategory = new AuditClassCategory();
                    if (qTemplateClassCategory.qTemplateClassId == -1) {
                        auditClassCategory.qTemplateClassId = null;
                    } else {
                        auditClassCategory.qTemplateClassId = qTemplateClassCategory.qTemplateClassId;
                    }
                    if (qTemplateClassCategory.qTemplateCategoryId == 0) {
                        auditClassCategory.qTemplateCategoryId = null;
                    } else {
                        auditClassCategory.qTemplateCategoryId = qTemplateClassCategory.qTemplateCategoryId;
                    }
                    auditClassCategory.severityId = qTemplateClassCategory.severityId;
                    auditClassCategoryList.add(auditClassCategory);
                }
            }
        }

        /**
         * The auto-create path skips isValid. The creator and auditor are the first involved party
         * when the reporter setting is on and a party exists. Iterables.getFirst returns
         * currentUser for an empty list, so with no parties the logged-in user is used.
         */
        public ValidationState build() {
            ValidationState state = canEventAutoCreate ? ValidationState.SUCCESS : isValid();
            if (state == ValidationState.SUCCESS) {
                Date currentTime = new Date();
                ApplicationSettings appSettings = ApplicationSettings.getInstance(NewAuditActivity.this);
                User currentUser = CmoApplication.getInstance().getLoggedInUser();
                long userId;
                // initWithExtras, setGroup and setAuditee always store a list under this key,
                // which getFirst and the later size() call depend on.
                List<User> parties = dataBundle.getList(KEY_PARTIES_INVOLVED);
                User firstUser = Iterables.getFirst(parties, currentUser);
                if (appSettings.isInvolvedPartIsReporter() && firstUser != null) {
                    userId = firstUser.userId;
                } else {
                    userId = currentUser.userId;
                }

                audit = new Audit();

                audit.companyId = company.companyId;
                audit.scoreCalculatorCode = company.scoreCalculatorCode;
                audit.createdByUserId = userId;
                audit.auditorUserId = userId;
                audit.availableOnHandheld = true;
                audit.syncStatusCode = SyncStatusCode.ON_MOBILE;

                audit.groupId = Constants.getSpecialValue(Long.valueOf(group.groupId));
                audit.auditeeTypeId = Constants.getSpecialValue(Long.valueOf(auditeeType.auditeeTypeId));
                audit.auditeeId = Constants.getSpecialValue(auditee.auditeeId);
                audit.qTemplateId = qTemplate.qTemplateId;
                audit.qTemplateName = qTemplate.qTemplateName;

                // The default due date is applied before the title is built, because
                // constructTitleForDirectEvent formats eventDueDate.
                if (canEventAutoCreate) {
                    checkForDefaultDueDate(qTemplate);
                    audit.auditName = constructTitleForDirectEvent();
                } else {
                    audit.auditName = viewHolder.titleValue.getText().toString();
                }

                audit.startAuditDate = eventDate.getTime();
                audit.startDate = eventStartDate.getTime();
                audit.auditDate = eventDueDate.getTime();
                audit.createdDateTime = currentTime;
                audit.modifiedDateTime = currentTime;
                audit.isBarcodeValidated = qTemplate.isBarcodeValidated;
                audit.isDefects = qTemplate.isDefects;
                audit.isIntrinsicRisk = qTemplate.isIntrinsicRisk;
                audit.isJSA = qTemplate.isJSA;
                audit.isResidualRisk = qTemplate.isResidualRisk;
                audit.isReverseAuditScore = qTemplate.isReverseAuditScore;
                audit.isTargetRisk = qTemplate.isTargetRisk;
                audit.isNew = true;
                audit.riskAssessment = qTemplate.riskAssessment;
                audit.isIncidentWithLossTypes = qTemplate.isIncidentWithLossTypes;
                audit.showMultipleQuestions = qTemplate.showMultipleQuestions;

                // On the auto-create path the completion report flag is always set, since there is
                // no switch to read.
                if (canEventAutoCreate) {
                    audit.isCompleteReportSent = true;
                } else {
                    audit.isCompleteReportSent = viewHolder.notifyCompletionswitch.isChecked();
                }

                // OPEN is tried first, then TENTATIVE; if neither exists, the audit is built but
                // FAILURE is returned and nothing is saved.
                SpecificAuditStatusHelper statusHelper = SpecificAuditStatusHelper.getInstance();
                SpecificAuditStatus status = statusHelper.getStatusByCode(SpecificAuditStatus.OPEN);
                if (status == null) {
                    status = statusHelper.getStatusByCode(SpecificAuditStatus.TENTATIVE);
                }
                if (status == null) {
                    return ValidationState.FAILURE;
                } else if (status != null) {
                    audit.specificStatusID = status.specificAuditStatusId;
                }


                // Coordinates are taken only when the switch started a provider that succeeded and
                // has a fix; the provider is stopped before the location is read. With Lambert
                // coordinates on, the converted values go into both latitude/longitude and x/y;
                // the altitude always comes from the raw location.
                if (locationProvider != null && locationProvider.isSuccess() && locationProvider.getLocation() != null) {
                    locationProvider.stop();
                    Location location = locationProvider.getLocation();
                    if (appSettings.isUseLambertCoordinates()) {
                        Location lambertLocation = GpsToLambertConverter.ConverterToLambert(
                                location);
                        audit.latitude = lambertLocation.getLatitude();
                        audit.longitude = lambertLocation.getLongitude();
                        audit.x = lambertLocation.getLatitude();
                        audit.y = lambertLocation.getLongitude();
                    } else {
                        audit.latitude = location.getLatitude();
                        audit.longitude = location.getLongitude();
                        audit.x = location.getLatitude();
                        audit.y = location.getLongitude();
                    }
                    audit.altitude = location.getAltitude();
                    audit.z = location.getAltitude();
                    audit.showOnMap = true;
                }

                // The finished audit is placed in the bundle before the custom fields are
                // collected from it at the end of this method.
                AuditHelper.putObjectToBundle(dataBundle, audit);

                //AuditClassCategory
                if (auditClassCategoryList != null) {
                    for (AuditClassCategory classCategory : auditClassCategoryList) {
                        classCategory.auditId = audit.auditId;
                        classCategory.modifiedDateTime = currentTime;
                    }
                }

                //AuditPartyInvolved
                if (!appSettings.isInvolvedPartIsReporter()) {
                    auditPartyInvolvedList = new ArrayList<>(parties.size());
                    for (User userInvolved : parties) {
                        AuditPartyInvolved auditPartyInvolved = new AuditPartyInvolved();
                        auditPartyInvolved.auditId = audit.auditId;
                        auditPartyInvolved.userId = userInvolved.userId;
                        auditPartyInvolved.modifiedDateTime = currentTime;
                        auditPartyInvolved.createdDateTime = currentTime;
                        auditPartyInvolvedList.add(auditPartyInvolved);
                    }
                }
                //AuditEmailTo
                List<User> emailList = dataBundle.getList(KEY_EMAIL_TO);
                if (emailList.size() > 0) {
                    ListIterator<User> iterator = emailList.listIterator();
                    StringBuilder emailStringBuilder = new StringBuilder();
                    emailStringBuilder.append(iterator.next().email);
                    while (iterator.hasNext()) {
                        emailStringBuilder.append(", ");
                        emailStringBuilder.append(iterator.next().email);
                    }
                    audit.uponCompleteEmailTo = emailStringBuilder.toString();
                }

                //CustomFields
                auditCustomFieldsList = CustomFieldService.getAuditCustomFields(dataBundle);
            }
            return state;
        }

        //region Getters
        public Audit getAudit() {
            return audit;
        }

        public List<AuditClassCategory> getAuditClassCategoryList() {
            return auditClassCategoryList;
        }

        public List<AuditPartyInvolved> getAuditPartyInvolvedList() {
            return auditPartyInvolvedList;
        }

        public List<AuditCustomField> getAuditCustomFieldsList() {
            return auditCustomFieldsList;
        }

        //endregion

        //region Validation
        private boolean isMandatoryFieldAnswered() {
            String title = viewHolder.titleValue.getText().toString();

            if (company.isHideAllGroups &&
                    (group == null || group.groupId == -2 || group.groupId == -1)) {
                return false;
            } else if (viewHolder.auditeeTypeRow.getVisibility() == View.VISIBLE
                    && company.isAuditeeTypeMandatory
                    && (auditeeType == null || auditeeType.auditeeTypeId == -1)) {
                return false;
            } else if (company.isAuditTitleMandatory && (title == null || title.isEmpty())) {
                return false;
            } else if (auditee == null) {
                return false;
            } else if (qTemplate == null || qTemplate.qTemplateId <= 0) {
                return false;
            } else if (!CustomFieldService.isMandatoryCustomFieldsAnswered(customFieldsInflater, dataBundle)) {
                return false;
            } else if (qTemplate.isCategoryMandatory || qTemplate.isClassMandatory) {
                //check if category or class is selected
                if (!qTemplate.isShowTypeCategoryOnWorkflowDashboard) {
                    return true;
                }
                if ((qTemplateCategoriesByQTemplateId.size() != 0 || qTemplateClassesByQTemplateId.size() != 0) && (classCategories == null || classCategories.size() == 0)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Called after a failed check; it recolours every header, not just the first failing one,
         * so the user sees all missing fields at once. The title header is touched only when a
         * title is required.
         */
        private void markMandatoryFields() {
            String title;
            if (company.isAuditTitleMandatory) {
                title = viewHolder.titleValue.getText().toString();
                //set color to title
                int color;
                color = title != null && !viewHolder.titleValue.getText().toString().isEmpty() ? blueTextColor : Color.RED;
                viewHolder.titleHeader.setTextColor(color);
            }

            //color auditeeHeader
            int color;
            color = auditee != null && auditee.auditeeId != null ? blueTextColor : Color.RED;
            viewHolder.auditeeHeader.setTextColor(color);
            //color groupHeader
            color = company.isHideAllGroups && (group == null || group.groupId == -2 || group.groupId == -1) ? Color.RED : blueTextColor;
            viewHolder.groupHeader.setTextColor(color);

            if (qTemplate != null) {
                //color qTemplateHeader
                color = qTemplate.qTemplateId <= 0 ? Color.RED : blueTextColor;
                viewHolder.qTemplateHeader.setTextColor(color);

                //color categoryTypeHeader
                if (qTemplate.isCategoryMandatory || qTemplate.isClassMandatory) {
                    color = ((qTemplateCategoriesByQTemplateId.size() != 0 || qTemplateClassesByQTemplateId.size() != 0) && (classCategories == null || classCategories.size() == 0)) ? Color.RED : blueTextColor;
                    viewHolder.categoryTypeHeader.setTextColor(color);
                }
            }

            //color auditeeTypeHeader
            color = company.isAuditeeTypeMandatory && (auditeeType == null || auditeeType.auditeeTypeId == -1) ? Color.RED : blueTextColor;
            viewHolder.auditeeTypeHeader.setTextColor(color);

            CustomFieldService.markEmptyMandatoryCustomFields(customFieldsInflater.getCustomFieldsViews(), dataBundle);
        }

        /**
         * Returns only SUCCESS or MANDATORY_NOT_SELECTED, and colours the headers before reporting
         * a miss.
         */
        private ValidationState isValid() {

            if (!isMandatoryFieldAnswered()) {
                markMandatoryFields();
                return ValidationState.MANDATORY_NOT_SELECTED;
            }

            return ValidationState.SUCCESS;
        }

        /**
         * Title for the auto-create path. It uses the auditee's name, or the template's name when
         * the auditee is null or has the fixed default id, followed by the due date as ddMMMyyyy.
         * The limit is 100 characters: a 120-character name with a 9-character date is cut to 100
         * − 9 − 3 = 88 characters plus "..." and the date. With no usable name, the title is the
         * empty string.
         */
        private String constructTitleForDirectEvent() {

            String auditeeName = "";
            if (auditee == null || auditee.auditeeId.equals("238976ce-684e-486d-afe8-2075d6ee9366")) {
                if (qTemplate != null && qTemplate.qTemplateId != -1 && qTemplate.qTemplateId != -2) {
                    auditeeName = qTemplate.qTemplateName;
                }
            } else {
                auditeeName = auditee.auditeeName;
            }

            if (Strings.isNullOrEmpty(auditeeName)) {
                return auditeeName;
            } else {
                String dateAsString;
                DateFormat dateFormat = DateTimeFormatter.getUserTZDateFormat("ddMMMyyyy");
                dateAsString = dateFormat.format(eventDueDate.getTime());

                String auditTitle = auditeeName + " " + dateAsString;

                if (auditTitle.length() > 100) {
                    int subStringEnd = 100 - dateAsString.length() - 3;
                    auditTitle = auditeeName.substring(0, subStringEnd)
                            + "..." + dateAsString;
                }
                return auditTitle;
            }
        }
    }

    /**
     * Refreshes the count label whenever the category dialog closes, whether or not the selection
     * changed.
     */
    private class CategoryTypeUpdated implements OnDialogDismissListener {
        @Override
        public void onDismiss(Dialog dialog) {
            updateCategoryTypeValue();
        }
    }

    /**
     * Clears, in place, the list the bundle returns and points classCategories at that now-empty
     * list. The header colour is not changed here.
     */
    private void clearCategoryType() {
        List<QTemplateClassCategory> list = QTemplateClassCategoryHelper.getListFromBundle(dataBundle);
        classCategories = list;
        if (list == null || list.size() == 0) {
            return;
        } else {
            list.clear();//here we clear classCategory and Classes_Id (for qTemplates without categories)
            viewHolder.categoryTypeValue.setText(R.string.newAuditScreenCategoryTypeSelect);
        }
    }

    /**
     * Syncs classCategories with the bundle. An empty list shows the prompt and turns the header
     * red when the template requires a type or category, which reads the template from the bundle.
     * Otherwise the label uses the plural resource with the count, for example the form for 3.
     */
    private void updateCategoryTypeValue() {
        List<QTemplateClassCategory> qTemplateClassCategories = QTemplateClassCategoryHelper.getListFromBundle(dataBundle);
        classCategories = qTemplateClassCategories;
        if (qTemplateClassCategories == null || qTemplateClassCategories.size() == 0) {
            viewHolder.categoryTypeValue.setText(R.string.newAuditScreenCategoryTypeSelect);
            QTemplate qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);
            int color = qTemplate.isCategoryMandatory || qTemplate.isClassMandatory ? Color.RED : blueTextColor;
            viewHolder.categoryTypeHeader.setTextColor(color);
        } else {
            viewHolder.categoryTypeValue.setText(getResources().getQuantityString(R.plurals.newAuditScreenSelectedNCategoryType, classCategories.size(), classCategories.size()));
            viewHolder.categoryTypeHeader.setTextColor(blueTextColor);
        }
    }

    /**
     * Loads the recipient count and the page at offset 0, replaces the adapter's users, and then
     * re-adds any typed addresses. The dialog's load-more callback steps the offset by 100 while
     * the count is greater than the current offset. With 250 users, pages are requested at offsets
     * 100, 200 and 300, and then loading stops.
     */
    private class LoadEmailsDataAsync extends AsyncTask<Void, Void, Void> {

        private Group groupToGetUsers;
        private Auditee auditee;
        private int totalCount = 0;
        private int offset = 0;
        private ArrayList<User> usersList = new ArrayList<>();
        private UsersMultiChoiceDialog usersMultiChoiceDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingProgressDialog.showLoading(NewAuditActivity.this, getString(R.string.message_loading_data));
            groupToGetUsers = GroupHelper.getObjectFromBundle(dataBundle);
            auditee = AuditeeHelper.getObjectFromBundle(dataBundle);
            // With no auditee chosen, the fixed default auditee id is passed to the user queries.
            if (auditee == null || Strings.isNullOrEmpty(auditee.auditeeId)) {
                auditee = new Auditee();
                auditee.auditeeId = "238976ce-684e-486d-afe8-2075d6ee9366";
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            totalCount = (int) UserHelper.getInstance().getEmailableUsersCount(groupToGetUsers.groupId, auditee.auditeeId);
            usersList = (ArrayList<User>) UserHelper.getInstance().getEmailableUsers(offset, groupToGetUsers.groupId, auditee.auditeeId);
            emailToAdapter.setUsers(usersList);
            if (!newEmails.isEmpty()) {
                emailToAdapter.updateUsers(newEmails);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadingProgressDialog.stopLoading();
            usersMultiChoiceDialog = UsersMultiChoiceDialog.show(NewAuditActivity.this, emailToAdapter,
                    dialog -> showUsersFromBundle(KEY_EMAIL_TO, viewHolder.emailToValue),
                    () -> {
                        if (totalCount > offset) {
                            usersMultiChoiceDialog.showProgressBar();
                            offset += 100;
                            new LoadMoreEmailsDataAsync(offset, usersMultiChoiceDialog).execute();
                        }
                    });
        }
    }

    /**
     * Keeps the address in newEmails as well as in the adapter, so LoadEmailsDataAsync can restore
     * it after a reload.
     */
    public void addNewEmail(String email) {
        User user = new User();
        user.email = email;
        newEmails.add(user);
        emailToAdapter.addNewUser(user);
    }

    /**
     * Reads the group and auditee again when it starts, appends one more page to the adapter, and
     * hides the dialog's progress indicator.
     */
    private class LoadMoreEmailsDataAsync extends AsyncTask<Void, Void, ArrayList<User>> {

        private Group groupToGetUsers;
        private Auditee auditee;
        private int offset;
        private ArrayList<User> usersList = new ArrayList<>();
        private UsersMultiChoiceDialog usersMultiChoiceDialog;

        private LoadMoreEmailsDataAsync(int offset, UsersMultiChoiceDialog usersMultiChoiceDialog) {
            this.offset = offset;
            this.usersMultiChoiceDialog = usersMultiChoiceDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            groupToGetUsers = GroupHelper.getObjectFromBundle(dataBundle);
            auditee = AuditeeHelper.getObjectFromBundle(dataBundle);
            if (auditee == null || Strings.isNullOrEmpty(auditee.auditeeId)) {
                auditee = new Auditee();
                auditee.auditeeId = "238976ce-684e-486d-afe8-2075d6ee9366";
            }
        }

        @Override
        protected ArrayList<User> doInBackground(Void... params) {
            usersList = (ArrayList<User>) UserHelper.getInstance().getEmailableUsers(offset, groupToGetUsers.groupId, auditee.auditeeId);
            return usersList;
        }

        @Override
        protected void onPostExecute(ArrayList<User> usersList) {
            emailToAdapter.updateUsers(usersList);
            usersMultiChoiceDialog.hideProgressBar();
        }
    }

    /**
     * onPreExecute order matters: viewHolder is bound and dataBundle is created before readExtras
     * writes to them, company is set before initViews reads its flags, and the flags from
     * readExtras are set before setListeners checks them. The formatter is created here, before
     * onAdaptersUpdated first uses it.
     */
    private class LoadDataInBackground extends AsyncTask<Void, String, Void> {
        @Override
        protected void onPreExecute() {
            setTitle(getString(R.string.newAuditScreenName, CustomNames.FORM_NAME.toString()));
            loadingProgressDialog.showLoading(NewAuditActivity.this, getString(R.string.message_loading_data));
            company = CmoApplication.getInstance().getCompany();
            final CmoApplication APP = CmoApplication.getInstance();
            company = APP.getCompany();
            blueTextColor = APP.getBaseContext().getResources().getColor(R.color.text_highlighted);
            viewHolder = new ViewHolder();
            ButterKnife.bind(viewHolder, NewAuditActivity.this);
            dataBundle = new DataBundle();

            readExtras();

            NewAuditActivity.this.initViews();

            setListeners();

            loadQTemplateCategories();
            formatter = new CustomNameFormatter(getResources());

        }

        @Override
        protected Void doInBackground(Void... params) {

            // initWithExtras writes these same four keys again right after, from the extras or
            // with the same default values.
            Group initGroup = new Group();
            initGroup.groupId = -1;
            GroupHelper.putObjectToBundle(dataBundle, initGroup);

            AuditeeType auditeeType = new AuditeeType();
            auditeeType.auditeeTypeId = -2;
            AuditeeTypeHelper.putObjectToBundle(dataBundle, auditeeType);

            // fill default value
            Auditee auditee = new Auditee();
            auditee.auditeeId = "238976ce-684e-486d-afe8-2075d6ee9366";
            AuditeeHelper.putObjectToBundle(dataBundle, auditee);

            QTemplate qTemplate = new QTemplate();
            qTemplate.qTemplateId = -1;
            QTemplateHelper.putObjectToBundle(dataBundle, qTemplate);

            // read arguments
            initWithExtras();

            User user = CmoApplication.getInstance().getLoggedInUser();

            UserHelper.putObjectToBundle(dataBundle, user);

            // Every adapter shares dataBundle; the party and email adapters store their selections
            // under their keys, where showUsersFromBundle reads them.
            groupsAdapter = new GroupsAdapter(NewAuditActivity.this, dataBundle, fromDashboard, company.isHideAllGroups);
            auditeeTypesAdapter = new AuditeeTypesAdapter(NewAuditActivity.this, dataBundle, fromDashboard);
            auditeeAdapter = new SingleLineTextAdapter(NewAuditActivity.this, dataBundle, new AuditeeUpdater(fromDashboard));
            qTemplatesAdapter = new QTemplatesAdapter(NewAuditActivity.this, dataBundle);
            partyInvolvedAdapter = new PartyInvolvedMultiChoiceAdapter(NewAuditActivity.this, dataBundle, KEY_PARTIES_INVOLVED);
            emailToAdapter = new EmailToMultiChoiceAdapter(NewAuditActivity.this, dataBundle, KEY_EMAIL_TO);

            groupsAdapter.setResourceId(android.R.layout.simple_list_item_1);
            auditeeTypesAdapter.setResourceId(android.R.layout.simple_list_item_1);
            auditeeAdapter.setResourceId(android.R.layout.simple_list_item_1);
            qTemplatesAdapter.setResourceId(android.R.layout.simple_list_item_1);

            // Only the group list is loaded directly; the other lists are filled through the chain
            // in onPostExecute.
            groupsAdapter.update();

            // Group and auditee type are the main adapters. A new group refreshes the auditee,
            // type, template, party and email lists; a new auditee refreshes the type, template,
            // party and email lists; a new type refreshes the auditee and template lists. After
            // each refresh the chain calls onAdaptersUpdated.
            chainedAdapters = new ChainedAdapters.Builder()
                    .addMainAdapter(groupsAdapter)
                    .addMainAdapter(auditeeTypesAdapter)
                    .addDependentAdapter(auditeeAdapter, groupsAdapter)
                    .addDependentAdapter(auditeeAdapter, auditeeTypesAdapter)
                    .addDependentAdapter(auditeeTypesAdapter, groupsAdapter)
                    .addDependentAdapter(auditeeTypesAdapter, auditeeAdapter)
                    .addDependentAdapter(qTemplatesAdapter, groupsAdapter)
                    .addDependentAdapter(qTemplatesAdapter, auditeeTypesAdapter)
                    .addDependentAdapter(qTemplatesAdapter, auditeeAdapter)
                    .addDependentAdapter(partyInvolvedAdapter, groupsAdapter)
                    .addDependentAdapter(partyInvolvedAdapter, auditeeAdapter)
                    .addDependentAdapter(emailToAdapter, groupsAdapter)
                    .addDependentAdapter(emailToAdapter, auditeeAdapter)
                    .setOnAdaptersUpdatedListener(NewAuditActivity.this)
                    .build();

            return null;
        }

        /**
         * With exactly two entries, the entry at position 1 is selected automatically through
         * setGroup.
         */
        private void checkForSingleOrgUnit() {
            if (groupsAdapter.getCount() == 2) {
                Group singleOrgUnit = (Group) groupsAdapter.getItem(1);
                setGroup(singleOrgUnit);
            }
        }

        /**
         * The chain fills the lists first. Then a single group is auto-selected, the extras
         * overwrite the selections, and auto-submit runs last so the audit uses the final values.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            chainedAdapters.updateAdapters(groupsAdapter, auditeeTypesAdapter);

            checkForSingleOrgUnit();
            fillInfoFromExtras();

            groupsAdapter.setFilter();
            auditeeTypesAdapter.setFilter();
            auditeeAdapter.update();
            Activities.showHome(NewAuditActivity.this);

            if (createAuditAutomatically) {
                performAudit();
            }
        }
    }

    /**
     * Each setter returns true only when its record exists. Order matters: a locked auditee hides
     * the type and group rows, and then a locked group makes the group row visible again but
     * disabled. Example: auditee and group extras with locking leave the group row shown but inert
     * and the type row hidden.
     */
    public void fillInfoFromExtras() {
        if (setAuditeeTypeFromExtra()) {
            viewHolder.auditeeTypeValue.setEnabled(allowModifyPrefilledFields);
            if (!allowModifyPrefilledFields) {
                viewHolder.auditeeTypeRow.setVisibility(View.GONE);
            }
        }
        if (setAuditeeFromExtra()) {
            viewHolder.auditeeValue.setEnabled(allowModifyPrefilledFields);
            if (!allowModifyPrefilledFields) {
                viewHolder.auditeeTypeRow.setVisibility(View.GONE);
                auditeeRowIsVisible = false;
                viewHolder.groupRow.setVisibility(View.GONE);
            }
        }
        if (setGroupFromExtra()) {
            viewHolder.groupValue.setEnabled(allowModifyPrefilledFields);
            if (!allowModifyPrefilledFields) {
                viewHolder.groupRow.setEnabled(allowModifyPrefilledFields);
                viewHolder.groupRow.setVisibility(View.VISIBLE);
            }
        }
        if (setQTemplateFromExtra()) {
            viewHolder.qTemplateValue.setEnabled(allowModifyPrefilledFields);
        }

        if (getIntent().hasExtra(EXTRA_CLASSES_CATEGORIES)) {
            viewHolder.categoryTypeValue.setEnabled(allowModifyPrefilledFields);
        }
    }

    /**
     * Returns false when the extra is absent, equals ABSENT_ID_EXTRA or names no stored template;
     * the field's enabled state is then left untouched.
     */
    private boolean setQTemplateFromExtra() {
        if (!getIntent().hasExtra(EXTRA_QTEMPLATE)) {
            return false;
        }
        long idQtemplate = getIntent().getLongExtra(EXTRA_QTEMPLATE, ABSENT_ID_EXTRA);
        if (idQtemplate == ABSENT_ID_EXTRA) {
            return false;
        }
        QTemplate qTemplate = QTemplateHelper.getInstance().queryForId(idQtemplate);
        if (qTemplate == null) {
            return false;
        }
        setQTemplate(qTemplate);
        return true;
    }

    /**
     * Same rule as for the template; a found group goes through setGroup, which also clears the
     * recipient lists.
     */
    private boolean setGroupFromExtra() {
        if (!getIntent().hasExtra(EXTRA_GROUP)) {
            return false;
        }
        long idGroup = getIntent().getLongExtra(EXTRA_GROUP, ABSENT_ID_EXTRA);
        if (idGroup == ABSENT_ID_EXTRA) {
            return false;
        }
        Group group = GroupHelper.getInstance().queryForId(idGroup);
        if (group == null) {
            return false;
        }
        setGroup(group);
        return true;
    }

    /**
     * An empty or unknown auditee id returns false; a found one goes through setAuditee.
     */
    private boolean setAuditeeFromExtra() {
        if (!getIntent().hasExtra(EXTRA_AUDITEE)) {
            return false;
        }
        String idAuditee = getIntent().getStringExtra(EXTRA_AUDITEE);
        if (Strings.isNullOrEmpty(idAuditee)) {
            return false;
        }
        Auditee auditee = AuditeeHelper.getInstance().queryForId(idAuditee);
        if (auditee == null) {
            return false;
        }
        setAuditee(auditee);
        return true;
    }

    /**
     * Same rule for the auditee type; a found type goes through setAuditeeType without a dependent
     * refresh.
     */
    private boolean setAuditeeTypeFromExtra() {
        if (!getIntent().hasExtra(EXTRA_AUDITEE_TYPE)) {
            return false;
        }
        long idAuditeeType = getIntent().getLongExtra(EXTRA_AUDITEE_TYPE, ABSENT_ID_EXTRA);
        if (idAuditeeType == ABSENT_ID_EXTRA) {
            return false;
        }
        AuditeeType auditeeType = AuditeeTypeHelper.getInstance().queryForId(idAuditeeType);
        if (auditeeType == null) {
            return false;
        }
        setAuditeeType(auditeeType);
        return true;
    }

    /**
     * SUCCESS lets doInBackground save; the two mandatory states produce toasts in onPostExecute;
     * FAILURE covers a missing status or an invalid GPS field.
     */
    private enum ValidationState {
        SUCCESS,
        ADDITIONAL_MANDATORY_FIELD_NOT_FILLED,
        MANDATORY_NOT_SELECTED,
        FAILURE
    }

    /**
     * Returns the current instant in the user's zone. When the company does not schedule by time,
     * it moves that to 23:59:59.999 of the same day.
     */
    private Calendar prepareInitialDateTime() {
        Calendar calendar = new GregorianCalendar(CmoApplication.getInstance().getLoggedInUser().getTimeZone());
        calendar.setTimeInMillis(Calendar.getInstance().getTimeInMillis());
        if (!company.schedulingByTime) {
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
        }
        return calendar;
    }

    /**
     * Changes and returns the same calendar, keeping its time part. The month is stored as given,
     * so it must be zero-based, as Calendar expects.
     */
    private Calendar setDateToCalendar(Calendar calendar, int year, int month, int day) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar;
    }

    /**
     * Seconds are set to 0 while milliseconds keep their old value.
     */
    private Calendar setTimeToCalendar(Calendar calendar, int hourOfDay, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    /**
     * The inflater is created on the first run and kept. Each run merges the cached all-template
     * items with the items for the selected template's uniqueTemplateId and sorts them with the
     * service comparator. The views are placed in onPostExecute on the main thread. The loader is
     * shown only for runs triggered by a template change.
     */
    private class RefreshCustomFields extends AsyncTask<Void, Void, List<CustomFieldItem>> {
        boolean isShowLoader;

        RefreshCustomFields(boolean isShowLoader) {
            this.isShowLoader = isShowLoader;
        }

        @Override
        protected void onPreExecute() {
            if (isShowLoader) {
                loadingProgressDialog.showLoading(NewAuditActivity.this, getString(R.string.message_loading));
            }
        }

        @Override
        protected List<CustomFieldItem> doInBackground(Void... voids) {
            if (customFieldsInflater == null) {
                customFieldsInflater = new CustomFieldsInflater(viewHolder.root, NewAuditActivity.this, dataBundle, CustomFieldView.CustomFieldViewType.LINEAR_LAYOUT_VIEW_TYPE);
            }
            if (customFieldItemsForAllAudits == null) {
                customFieldItemsForAllAudits = CustomFieldItemHelper.getInstance().getForAllQtemplates();
            }

            List<CustomFieldItem> customFieldItemList = new ArrayList<>(customFieldItemsForAllAudits);
            QTemplate qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);
            // A template without a uniqueTemplateId gets only the items shared by all templates.
            if (qTemplate != null && qTemplate.uniqueTemplateId != null) {
                customFieldItemList.addAll(CustomFieldItemHelper.getInstance().getByUniqueQTemplateId(qTemplate.uniqueTemplateId));
            }

            Collections.sort(customFieldItemList, CustomFieldService.customFieldItemComparator);
            return customFieldItemList;
        }

        @Override
        protected void onPostExecute(List<CustomFieldItem> list) {
            customFieldsInflater.placeCustomFields(list);
            if (isShowLoader) {
                loadingProgressDialog.stopLoading();
            }
        }
    }

    /**
     * setEventAutoCreate, setFromDashboard, setFromFormResponse and setAuditClassCategoryJSONs
     * return void, so they cannot be chained and must be called as separate statements.
     */
    public static class Builder {

        private String auditeeId;
        private Long groupId;
        private Long auditeeTypeID;
        private boolean isEventAutoCreate = false;
        private Long qTemplate;
        private String categorySeveritiesJsonString;
        private boolean fromDashboard = false;
        private Integer formResponseTransitionCode;
        private String fromFormResponse;
        private ArrayList<String> auditClassCategoryJSONs;

        public Builder() {
        }

        public Builder setAuditeeId(String auditeeId) {
            this.auditeeId = auditeeId;
            return this;
        }

        public Builder setGroupId(Long groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder setAuditeeTypeID(Long auditeeTypeID) {
            this.auditeeTypeID = auditeeTypeID;
            return this;
        }

        public void setEventAutoCreate(boolean eventAutoCreate) {
            isEventAutoCreate = eventAutoCreate;
        }

        public Builder setQTemplate(Long qTemplate) {
            this.qTemplate = qTemplate;
            return this;
        }

        public Builder setCategorySeveritiesString(String categorySeveritiesJsonString) {
            this.categorySeveritiesJsonString = categorySeveritiesJsonString;
            return this;
        }

        public void setFromDashboard(boolean fromDashboard) {
            this.fromDashboard = fromDashboard;
        }

        public Builder setFormResponseTransitionCode(Integer formResponseTransitionCode) {
            this.formResponseTransitionCode = formResponseTransitionCode;
            return this;
        }

        public void setFromFormResponse(String fromFormResponse) {
            this.fromFormResponse = fromFormResponse;
        }

        public void setAuditClassCategoryJSONs(ArrayList<String> auditClassCategoryJSONs) {
            this.auditClassCategoryJSONs = auditClassCategoryJSONs;
        }

        /**
         * Only non-null ids and strings are written, so the activity's "absent" defaults apply to
         * the rest. The auto-create and dashboard flags are always written. A null context throws
         * a NullPointerException.
         */
        public Intent build(Context context) {
            if (context == null) {
                throw new NullPointerException("specify context");
            }

            Intent intent = new Intent(context, NewAuditActivity.class);
            if (auditeeId != null) {
                intent.putExtra(EXTRA_AUDITEE, auditeeId);
            }
            if (auditeeTypeID != null) {
                intent.putExtra(EXTRA_AUDITEE_TYPE, auditeeTypeID);
            }
            if (groupId != null) {
                intent.putExtra(EXTRA_GROUP, groupId);
            }
            if (qTemplate != null) {
                intent.putExtra(EXTRA_QTEMPLATE, qTemplate);
            }
            if (categorySeveritiesJsonString != null) {
                // The severities string goes under the ClassCategorySeverities key, which
                // readCategorySeverity reads, not under EXTRA_CLASSES_CATEGORIES.
                intent.putExtra(ClassCategorySeverities.CATEGORY_SEVERITIES, categorySeveritiesJsonString);
            }
            intent.putExtra(EXTRA_AUTO_CREATE_EVENT, isEventAutoCreate);
            intent.putExtra(EXTRA_IS_CALLED_FROM_DASHBOARD, fromDashboard);


            // Adds the lock and auto-submit extras only when a transition code was set.
            readTransitionSettings(intent);

            if (!Strings.isNullOrEmpty(fromFormResponse)) {
                intent.putExtra(EXTRA_FROM_FORM_RESPONSE, fromFormResponse);
            }

            // An empty list is not written, so readExtraClassesCategories sees no extra.
            if (auditClassCategoryJSONs != null && !auditClassCategoryJSONs.isEmpty()) {
                intent.putStringArrayListExtra(EXTRA_CLASSES_CATEGORIES, auditClassCategoryJSONs);
            }

            return intent;
        }

        /**
         * AUTO means prefilled fields are locked and the form submits itself; SIMPLE means locked
         * but manual; any other code means editable and manual. Null writes neither extra, so
         * readExtras' defaults apply (editable, manual).
         */
        private void readTransitionSettings(Intent intent) {
            if (formResponseTransitionCode != null) {
                if (formResponseTransitionCode == FormAnswerView.FormTranstionCodes.AUTO) {
                    intent.putExtra(EXTRA_ALLOW_MODIFY_PREFILLED, false);
                    intent.putExtra(EXTRA_CREATE_AUDIT_AUTOMATICALLY, true);
                } else if (formResponseTransitionCode == FormAnswerView.FormTranstionCodes.SIMPLE) {
                    intent.putExtra(EXTRA_ALLOW_MODIFY_PREFILLED, false);
                    intent.putExtra(EXTRA_CREATE_AUDIT_AUTOMATICALLY, false);
                } else {
                    intent.putExtra(EXTRA_ALLOW_MODIFY_PREFILLED, true);
                    intent.putExtra(EXTRA_CREATE_AUDIT_AUTOMATICALLY, false);
                }
            }
        }
    }

    /**
     * Results are forwarded only while a provider exists and the code is one of the three GPS
     * request codes; all other results go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //location permission results are handed to the location provider
        if (locationProvider == null
                || !((requestCode == RequestCodes.GPS_GET_LAST_KNOWN_LOCATION)
                || (requestCode == RequestCodes.GPS_REMOVE_UPDATES)
                || (requestCode == RequestCodes.GPS_REQUEST_LOCATION_UPDATES))) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            locationProvider.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
