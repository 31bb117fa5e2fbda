/*
 * Screen for creating or editing one risk-reduction control. It reads ids from the launching
 * intent, loads the related audit, auditee, group, question, control and category from the
 * database, and lets the user set category, owner, status, control text and custom fields.
 * LoadData inflates and binds the views on the UI thread, fills the shared DataBundle and builds
 * the adapters in the background, then wires the rows on the UI thread. Each category, status or
 * owner pick stamps lastModifiedDateTime, and on exit that stamp is compared with
 * control.modifiedDateTime to decide whether to offer saving. A save writes the custom fields,
 * then the control, and returns the control id as the activity result.
 */
package com.quaritra.compliance.androidv17.gui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditClassCategory;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.CustomField;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItem;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControl;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlCategory;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlCustomField;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.helpers.AuditHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.CustomFieldItemHelper;
import com.quaritra.compliance.androidv17.database.helpers.GroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlCustomFieldHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlHelper;
import com.quaritra.compliance.androidv17.database.types.CustomFieldType;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.database.wrappers.ResponsibleWrapper;
import com.quaritra.compliance.androidv17.gui.adapters.ChainedAdapters;
import com.quaritra.compliance.androidv17.gui.adapters.ControlOwnerAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.ControlStatusAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.ControlsAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.ReduceRiskControlCategoryAdapter;
import com.quaritra.compliance.androidv17.gui.dialogs.FilterDialog;
import com.quaritra.compliance.androidv17.gui.dialogs.LoadingProgressDialog;
import com.quaritra.compliance.androidv17.gui.dialogs.SaveEntityDialog;
import com.quaritra.compliance.androidv17.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.androidv17.gui.utils.Activities;
import com.quaritra.compliance.androidv17.gui.utils.CustomFieldsInflater;
import com.quaritra.compliance.androidv17.gui.views.customfields.CustomFieldView;
import com.quaritra.compliance.androidv17.services.ControlService;
import com.quaritra.compliance.androidv17.services.CustomFieldService;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

/**
 * Implements the chained-adapter listener so the row values are redrawn after the adapters reload.
 * It also implements the save-dialog callbacks, which route the user's answer either to
 * markMandatoryFields or to a cancelled finish.
 */
public class EditControlsActivity extends FragmentActivity
        implements ChainedAdapters.OnAdaptersUpdatedListener, SaveEntityDialog.ActivityWithAskSavingFunction {

    private static final String TAG = EditControlsActivity.class.getSimpleName();
    /**
     * Public so callers can set the key directly; Builder.setNew writes the same key.
     */
    public static final String EXTRA_CONTROL_IS_NEW = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_CONTROL_IS_NEW";
    private static final String EXTRA_FROM_AUDIT = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_FROM_AUDIT";
    private static final String EXTRA_AUDIT_ID = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_AUDIT_ID";
    private static final String EXTRA_QUESTION_ID = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_QUESTION_ID";
    private static final String EXTRA_AUDIT_QUESTION_ID = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_AUDIT_QUESTION_ID";
    private static final String EXTRA_AUDITEE_ID = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_AUDITEE_ID";
    private static final String EXTRA_GROUP_ID = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_GROUP_ID";
    private static final String EXTRA_CONTROL_ID = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_CONTROL_ID";
    private static final String EXTRA_AUDIT_CLASSES = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_AUDIT_CLASSES";
    private static final String EXTRA_AUDIT_CATEGORIES = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_AUDIT_CATEGORIES";
    private static final String EXTRA_AUDIT_QTEMPLATE_ID = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_AUDIT_QTEMPLATE_ID";
    /**
     * Key under which a successful save hands the saved control's reduceRiskControlId back to the
     * caller.
     */
    public static final String RESULT_CONTROL_ID = "com.quaritra.compliance.androidv17.intent.extra.RESULT_CONTROL_ID";
    /**
     * Scratch value that each init and format method overwrites before setting it on a header or
     * field.
     */
    private String currentText;


    /**
     * Shared state for the whole screen. Helpers and wrappers put and get the current group,
     * audit, control, category, auditee, owner and custom-field values here, and the adapters and
     * the custom-field inflater are given this same instance.
     */
    private DataBundle dataBundle = new DataBundle();
    private ReduceRiskControl control;
    private ReduceRiskControlCategory controlCategory;
    private ReduceRiskControlCategoryAdapter reduceRiskControlCategoryAdapter;
    private ControlOwnerAdapter controlOwnerAdapter;
    private ControlStatusAdapter controlStatusAdapter;
    private int blueTextColor;
    private Audit audit;
    private Group group;
    private Auditee auditee;
    private AuditQuestion auditQuestion;
    private String auditQuestionID;
    private Long questionId;
    /**
     * Checked by onDeleteClicked; when true, deletion is refused with a toast.
     */
    private boolean readonly = false;
    /**
     * Set from EXTRA_CONTROL_IS_NEW in LoadData.onPreExecute, before the background step copies it
     * onto a new control and uses it to decide whether to reset the owner.
     */
    private boolean isNew = false;
    /**
     * When true, a newly built control takes its audit question and question ids from what
     * readExtras found.
     */
    private boolean fromAudit = false;

    private CustomFieldsInflater customFieldsInflater;
    /**
     * Kept across updateCustomFields calls, so the items that apply to all controls are queried at
     * most once per activity instance.
     */
    private List<CustomFieldItem> customFieldItemsForAllControls;

    /**
     * Edit stamp. It starts as the loaded control's modifiedDateTime, or null for a new control,
     * and each category, status or owner pick sets it to now. A value that differs from
     * control.modifiedDateTime counts as unsaved changes when the user leaves.
     */
    private Date lastModifiedDateTime;
    /**
     * Lets the lambdas and inner tasks refer to the activity without qualifying this.
     */
    private final FragmentActivity activity = this;

    /**
     * Widget holder filled by ButterKnife.bind(viewHolder, activity) through the generated
     * ViewHolder_ViewBinding. Every field stays null until LoadData.onPreExecute binds it.
     */
    public class ViewHolder {
        @BindView(R.id.editControlRoot)
        public LinearLayout root;

        @BindView(R.id.viewAllowEdit)
        public View viewAllowEdit;

        @BindView(R.id.controlCategoryRow)
        public LinearLayout controlCategoryRow;

        @BindView(R.id.controlTextRow)
        public LinearLayout controlTextRow;

        @BindView(R.id.responsibleRow)
        public LinearLayout responsibleRow;

        @BindView(R.id.statusRow)
        public LinearLayout statusRow;

        @BindView(R.id.link)
        public TextView controlTextHeader;

        @BindView(R.id.controlCategoryHeader)
        public TextView controlCategoryHeader;

        @BindView(R.id.responsibleHeader)
        public TextView responsibleHeader;

        @BindView(R.id.statusHeader)
        public TextView statusHeader;

        @BindView(R.id.controlTextValue)
        public EditText controlTextValue;

        @BindView(R.id.controlCategoryValue)
        public TextView controlCategoryValue;

        @BindView(R.id.responsibleValue)
        public TextView responsibleValue;

        @BindView(R.id.statusValue)
        public TextView statusValue;

        @BindView(R.id.progressBar)
        public ProgressBar progressBar;
    }

    private ViewHolder viewHolder;
    /**
     * Groups the category and owner adapters. Updating one of them can refresh the others, and
     * once the update completes the chain calls onAdaptersUpdated.
     */
    private ChainedAdapters chainedAdapters;

    @Override
    public void onAdaptersUpdated() {
        // Runs when the chained adapters finish updating. It redraws all four row values from the
        // DataBundle and closes the loading dialog opened in LoadData.onPreExecute.
        formatCategory();
        formatResponsible();
        formatStatus();
        formatControlText();
        LoadingProgressDialog.getInstance().stopLoading();
    }

    /**
     * Three-phase startup: inflation and binding on the UI thread, database reads and adapter
     * construction off it, then listeners, custom fields and the title back on the UI thread. The
     * order matters because the background step relies on isNew read first, and the last phase
     * relies on the adapters built in between.
     */
    class LoadData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            LoadingProgressDialog.getInstance().showLoading(activity, getString(R.string.message_loading_data));
            // Inflating and binding here, on the UI thread, makes viewHolder ready before
            // onPostExecute touches any widget.
            setContentView(R.layout.activity_edit_controls);
            ButterKnife.bind(activity);

            // Read before doInBackground so that initControls sees the right flag.
            isNew = getIntent().getBooleanExtra(EXTRA_CONTROL_IS_NEW, false);
            blueTextColor = ContextCompat.getColor(activity, R.color.text_highlighted);

            viewHolder = new ViewHolder();
            ButterKnife.bind(viewHolder, activity);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Order matters. readExtras loads the entities, initControls builds a control only if
            // none was loaded, initAdapters copies everything into the DataBundle, and
            // fillCustomFields reads the control back out of that bundle.
            readExtras();
            initControls();
            initAdapters(activity);
            fillCustomFields();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Starts the chained refresh. Its completion calls onAdaptersUpdated, which fills the
            // row values and dismisses the loading dialog.
            chainedAdapters.updateAdapters();
            viewHolder.root.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setVisibility(View.GONE);

            viewHolder.controlCategoryRow.setOnClickListener(v -> onControlCategoryRowClicked());
            // The status row is shown and wired here; the category, text and responsible rows are
            // set up by initFormFields below.
            viewHolder.statusRow.setVisibility(View.VISIBLE);
            viewHolder.statusRow.setOnClickListener(v -> onStatusRowClicked());

            initFormFields();
            // The control is read back from the bundle, so it is either the loaded control or the
            // one built by initControls.
            updateCustomFields(ReduceRiskControlHelper.getObjectFromBundle(dataBundle));
            reduceRiskControlCategoryAdapter.setFilter();
            controlOwnerAdapter.update();
            controlStatusAdapter.getFilter();

            Activities.showHome(EditControlsActivity.this);

            if (isNew) {
                setTitle(getString(R.string.commonCreate, CustomNames.CONTROL.toString()));
            } else {
                setTitle(getString(R.string.editActionScreenName, CustomNames.CONTROL.toString()));
            }

            // A tap on viewAllowEdit only shows a cannot-edit toast; whether that view covers the
            // form depends on the layout.
            viewHolder.viewAllowEdit.setOnClickListener(v -> Toast.makeText(activity, activity.getString(R.string.cannotEditAction, CustomNames.CONTROL), Toast.LENGTH_SHORT).show());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup runs in LoadData, so onCreate returns before any data is loaded.
        new LoadData().execute();
    }

    /**
     * Reads extras and load objects from DB.
     */
    private void readExtras() {
        Intent intent = getIntent();
        // Values in the explicit extras take priority over values derived from the audit. The
        // audit supplies the auditee and group only when their own extras are absent, and the
        // explicit extras are read after it.
        fromAudit = intent.getBooleanExtra(EXTRA_FROM_AUDIT, false);
        if (intent.hasExtra(EXTRA_AUDIT_ID)) {
            // queryForId may return null for an unknown id; the audit-derived lookups below are
            // skipped in that case.
            audit = AuditHelper.getInstance().queryForId(intent.getStringExtra(EXTRA_AUDIT_ID));
            if (audit != null && !intent.hasExtra(EXTRA_AUDITEE_ID)) {
                auditee = AuditeeHelper.getInstance().queryForId(audit.auditeeId);
            }
            if (audit != null && !intent.hasExtra(EXTRA_GROUP_ID)) {
                if (audit.groupId != null) {
                    group = GroupHelper.getInstance().queryForId(audit.groupId);
                }
            }
        }

        if (intent.hasExtra(EXTRA_AUDITEE_ID)) {
            auditee = AuditeeHelper.getInstance().queryForId(intent.getStringExtra(EXTRA_AUDITEE_ID));
        }
        if (intent.hasExtra(EXTRA_GROUP_ID)) {
            // The key is known to be present, so the -2 default applies only when the stored value
            // is not a long.
            group = GroupHelper.getInstance().queryForId(intent.getLongExtra(EXTRA_GROUP_ID, -2L));
        }
        if (intent.hasExtra(EXTRA_AUDIT_QUESTION_ID)) {
            auditQuestionID = intent.getStringExtra(EXTRA_AUDIT_QUESTION_ID);
            // An empty id skips the database lookup but is still kept in auditQuestionID, which
            // initControls falls back to.
            if (!Strings.isNullOrEmpty(auditQuestionID)) {
                auditQuestion = AuditQuestionHelper.getInstance().queryForId(auditQuestionID);
            }
            auditQuestionID = intent.getStringExtra(EXTRA_AUDIT_QUESTION_ID);
        }
        // The plain question id is read only when no audit question row was found. A stored -1, or
        // a value that is not a long, ends up as null, so initControls then takes questionID from
        // the audit question if one exists.
        if (auditQuestion == null && intent.hasExtra(EXTRA_QUESTION_ID)) {
            questionId = intent.getLongExtra(EXTRA_QUESTION_ID, -1L);
            if (questionId == -1L) {
                questionId = null;
            }
        }

        if (intent.hasExtra(EXTRA_CONTROL_ID)) {
            String controlID = intent.getStringExtra(EXTRA_CONTROL_ID);
            // Loading a control here makes initControls keep it instead of building a new one. Its
            // modifiedDateTime seeds lastModifiedDateTime, so a screen left unedited compares
            // equal on exit.
            control = ReduceRiskControlHelper.getInstance().queryForId(controlID);
            if (control.categoryId != null) {
                controlCategory = ReduceRiskControlCategoryHelper.getInstance().getCategoriesForControlsWithCategoryId(control.categoryId);
            }
            lastModifiedDateTime = control.modifiedDateTime;
        }

    }

    /**
     * Inits empty control on create.
     */
    private void initControls() {
        // A control loaded by readExtras is kept as it is; everything below applies only to a
        // newly built one.
        if (control != null) {
            return;
        }

        User currenctUser = CmoApplication.getInstance().getLoggedInUser();
        control = new ReduceRiskControl();
        // A random UUID gives the new control its id before any save, so custom fields and the
        // result extra can refer to it.
        control.reduceRiskControlId = UUID.randomUUID().toString();
        control.isNew = this.isNew;
        // A new control starts in the InProgress status, looked up by its enum name.
        control.statusId = ControlsAdapter.ControlStatus.getIdFromName(ControlsAdapter.ControlStatus.InProgress.name());
        if (fromAudit) {
            // Uses the loaded question's id when the row was found and falls back to the raw extra
            // otherwise.
            control.auditQuestionId = (auditQuestion == null) ? auditQuestionID : auditQuestion.auditQuestionId;
            // An explicit question id takes priority over the audit question's own questionId.
            if (questionId != null) {
                control.questionID = questionId;
            } else if (auditQuestion != null) {
                control.questionID = auditQuestion.questionId;
            }
        }

        control.createdByUserId = currenctUser.userId;

        if (isNew) {
            resetResponsible();
        } else {
            // For a control that is not new, an owner already in the bundle sets createdByUserId;
            // with no owner there, the owner is cleared.
            if (ResponsibleWrapper.getObjectFromBundle(dataBundle) != null) {
                control.createdByUserId = (Long) ResponsibleWrapper.getObjectFromBundle(dataBundle).getId();
            } else {
                resetResponsible();
            }
        }
        if (group != null) {
            control.groupId = group.groupId;
        }

        if (auditee != null) {
            control.auditeeId = auditee.auditeeId;
        }
        // The company comes from the audit when there is one, otherwise from the application's
        // current company.
        if (audit == null) {
            control.companyId = CmoApplication.getInstance().getCompany().companyId;
        } else {
            control.companyId = audit.companyId;
        }

        // Runs whether or not fromAudit is set, so a found audit question always sets
        // auditQuestionId.
        if (auditQuestion != null) {
            control.auditQuestionId = auditQuestion.auditQuestionId;
        }
    }

    private void resetResponsible() {
        // Clears the owner on both the control and the bundle, so formatResponsible shows the
        // select-user prompt.
        control.ownerId = null;
        ResponsibleWrapper.putObjectToBundle(dataBundle, null);
    }

    /**
     * Inits adapters.
     */
    private void initAdapters(Activity activity) {
        //If executed in a new thread, creates a Looper.
        if (Looper.myLooper() == null) {
            // The null check is needed because Looper.prepare throws when the thread already has a
            // Looper.
            Looper.prepare();
        }

        // Puts every loaded entity into the shared bundle, nulls included, before the adapters are
        // constructed with it.
        GroupHelper.putObjectToBundle(dataBundle, group);
        AuditHelper.putObjectToBundle(dataBundle, audit);
        ReduceRiskControlHelper.putObjectToBundle(dataBundle, control);
        ReduceRiskControlCategoryHelper.putObjectToBundle(dataBundle, controlCategory);
        AuditeeHelper.putObjectToBundle(dataBundle, auditee);


        reduceRiskControlCategoryAdapter = new ReduceRiskControlCategoryAdapter(activity, dataBundle);
        reduceRiskControlCategoryAdapter.setResourceId(android.R.layout.simple_list_item_1);

        // The status labels are fixed strings. The selection handler strips their spaces, so In
        // Progress is looked up as InProgress.
        ArrayList<String> statuses = new ArrayList<>();
        statuses.add("Effective");
        statuses.add("Ineffective");
        statuses.add("In Progress");
        statuses.add("Not Tested");

        controlStatusAdapter = new ControlStatusAdapter(getApplicationContext(), statuses);
        controlStatusAdapter.setResourceId(android.R.layout.simple_list_item_1);

        controlOwnerAdapter = new ControlOwnerAdapter(activity, dataBundle);
        controlOwnerAdapter.setResourceId(android.R.layout.simple_list_item_1);

        // Only the category and owner adapters join the chain; the status adapter is driven
        // separately.
        chainedAdapters = new ChainedAdapters.Builder().
                addMainAdapter(reduceRiskControlCategoryAdapter).
                addMainAdapter(controlOwnerAdapter).
                setOnAdaptersUpdatedListener(this).
                build();
    }

    /**
     * Fill controls custom fields, this method should be execute only once during creation
     */
    private void fillCustomFields() {
        // Loads the stored values for the current control and matches each one to its custom field
        // item by customFieldId. The value is put into the bundle under that item, so the inflated
        // views show it. A new control has no stored fields, so the method returns at once.
        List<ReduceRiskControlCustomField> customFields = ReduceRiskControlCustomFieldHelper.getInstance().getByControls(ReduceRiskControlHelper.getObjectFromBundle(dataBundle).reduceRiskControlId);
        if (customFields == null || customFields.isEmpty()) {
            return;
        }
        List<CustomFieldItem> customFieldItems = CustomFieldItemHelper.getInstance().getItemsForControlByCustomFields(customFields);
        for (ReduceRiskControlCustomField customField : customFields) {
            boolean itemFound = false;
            // The inner loop stops at the first item with the same customFieldId; a stored value
            // with no matching item is only logged.
            for (CustomFieldItem customFieldItem : customFieldItems) {
                if (customFieldItem.customFieldId == customField.customFieldId) {
                    itemFound = true;
                    CustomFieldItemHelper.putCustomFieldValueToBundle(dataBundle, customFieldItem, customField.customFieldValue);
                    break;
                }

            }
            if (!itemFound) {
                Timber.e("fillCustomFields: have not found custom field item for control custom field id: " + customField.customFieldId);
            }
        }
    }

    private void initFormFields() {
        // Sets the headers and click handlers for the category, text and responsible rows; the row
        // values come from the format methods.
        initControlCategoryRow();
        initControlTextRow();
        initResponsibleRow();

    }

    private void initControlCategoryRow() {
        currentText = CustomNames.CONTROL_CATEGORY.toString();
        viewHolder.controlCategoryHeader.setText(currentText);
        viewHolder.controlCategoryRow.setVisibility(View.VISIBLE);
        viewHolder.controlCategoryRow.setOnClickListener(v -> onControlCategoryRowClicked());
    }

    private void initControlTextRow() {
        // The mandatory symbol marks a rule that is enforced: isMandatoryFieldAnswered rejects an
        // empty control text.
        currentText = getString(R.string.mandatorySymbol) + getString(R.string.control_text);
        viewHolder.controlTextHeader.setText(currentText);

        // Fills the text from the control so the field has content before the adapters finish
        // loading.
        viewHolder.controlTextValue.setText(control == null ? "" : control.controlText);
    }

    private void initResponsibleRow() {
        currentText = getString(R.string.commonResponsible);
        viewHolder.responsibleHeader.setText(currentText);

        viewHolder.responsibleRow.setOnClickListener(v -> onResponsibleRowClicked());
    }

    private void formatCategory() {
        // Shows the selected category's name, or the select-category prompt when the bundle holds
        // none. onSaveClicked compares the row text against this same prompt to tell whether a
        // category was chosen.
        ReduceRiskControlCategory category = ReduceRiskControlCategoryHelper.getObjectFromBundle(dataBundle);
        viewHolder.controlCategoryValue.setText(category == null
                ? getResources().getString(R.string.select, CustomNames.CONTROL_CATEGORY)
                : category.categoryName);
    }

    private void formatResponsible() {
        ResponsibleWrapper responsible = ResponsibleWrapper.getObjectFromBundle(dataBundle);

        // A wrapper whose text is null or empty is shown the same way as no owner.
        if (responsible == null || (Strings.isNullOrEmpty(responsible.toString())))
            viewHolder.responsibleValue.setText(R.string.selectUser);
        else
            viewHolder.responsibleValue.setText(responsible.toString());
    }

    private void formatStatus() {
        ReduceRiskControl control = ReduceRiskControlHelper.getObjectFromBundle(dataBundle);
        // A statusId of -2 shows an empty status; any other id is shown through
        // ControlStatus.getById.
        viewHolder.statusValue.setText(control.statusId == -2L ? "" : ControlsAdapter.ControlStatus.getById(Long.valueOf(control.statusId)));
    }

    private void formatControlText() {
        ReduceRiskControl control = ReduceRiskControlHelper.getObjectFromBundle(dataBundle);
        // A null control text leaves whatever the field already shows, including anything the user
        // has typed.
        if (control.controlText != null) {
            currentText = control.controlText;
            viewHolder.controlTextValue.setText(currentText);
        }
    }

    private void updateCustomFields(ReduceRiskControl control) {

        // The inflater is created once and reused. It adds its views to the root layout and reads
        // and writes values through the shared bundle.
        if (customFieldsInflater == null) {
            customFieldsInflater = new CustomFieldsInflater(viewHolder.root, activity, dataBundle, CustomFieldView.CustomFieldViewType.LINEAR_LAYOUT_VIEW_TYPE);
        }

        // Items for all controls are fetched once. A null result becomes an empty list, so later
        // calls do not query again.
        if (customFieldItemsForAllControls == null) {
            customFieldItemsForAllControls = CustomFieldItemHelper.getInstance().getForAllControls();
            if (customFieldItemsForAllControls == null) {
                customFieldItemsForAllControls = new ArrayList<>();
            }
        }

        // Builds a new list on every call: the shared items plus the items tied to this control.
        List<CustomFieldItem> customFieldItemsForControl = new ArrayList<>();
        if (!customFieldItemsForAllControls.isEmpty()) {
            customFieldItemsForControl.addAll(customFieldItemsForAllControls);
        }

        // For the control whose id equals this fixed value, the per-control items are not added.
        if (!control.reduceRiskControlId.equals("7743cf90-dd11-4be9-b915-41cc047bc062")) {
            customFieldItemsForControl.addAll(CustomFieldItemHelper.getInstance().getByControl(control.reduceRiskControlId));
        }

        // Sorting with CustomFieldService's comparator fixes the order in which the inflater lays
        // out the field views.
        Collections.sort(customFieldItemsForControl, CustomFieldService.customFieldItemComparator);
        customFieldsInflater.updateCustomFields(customFieldItemsForControl);
    }

    private void onControlCategoryRowClicked() {
        // A picked category whose categoryId is -1 clears control.categoryId; any other pick sets
        // it. The picked object goes into the bundle either way. Then the row is redrawn, the edit
        // stamp moves to now so leaving asks about saving, and dependent adapters in the chain are
        // refreshed.
        FilterDialog.show(this, this.reduceRiskControlCategoryAdapter, (parent, view, position, id) -> {
            ReduceRiskControlCategory selectedcategory = (ReduceRiskControlCategory) reduceRiskControlCategoryAdapter.getItem(position);

            if (selectedcategory != null) {
                if (-1L != selectedcategory.categoryId) {
                    control.categoryId = selectedcategory.categoryId;
                } else {
                    control.categoryId = null;
                }
            }

            ReduceRiskControlCategoryHelper.putObjectToBundle(dataBundle, selectedcategory);
            formatCategory();
            lastModifiedDateTime = new Date();
            chainedAdapters.updateDependentAdapters(reduceRiskControlCategoryAdapter);
        }
        );
    }


    private void onResponsibleRowClicked() {
        // The owner list is reloaded off the UI thread before the picker opens; see
        // AsyncResponsibleUser.
        new AsyncResponsibleUser().execute();
    }

    @Override
    public void onSaveConfirmed() {
        // Confirming in the save dialog only highlights missing mandatory fields. It does not call
        // onSaveClicked, so the user stays on the screen.
        markMandatoryFields();
    }

    @Override
    public void onSaveRejected() {
        // Leaving without saving reports RESULT_CANCELED and closes the screen. This also runs
        // when nothing was edited.
        prepareActivityResult(false);
        finish();
    }

    /**
     * Collects launch parameters and turns them into intent extras. Null or empty values are
     * skipped, so the activity's hasExtra checks see only what was set.
     */
    public static class Builder {
        private String controlId;
        private String auditQuestionId;
        private Long questionId;
        private String auditId;
        private Boolean isFromAudit = false;
        private Boolean isNew = false;
        private String auditeeId;
        private Long groupId;
        private List<AuditClassCategory> auditClassCategories;
        private String auditUniqueQTemplateId;

        /**
         * For example, new Builder().setControlId(id).buildIntent(ctx) yields EXTRA_CONTROL_ID
         * plus EXTRA_FROM_AUDIT and EXTRA_CONTROL_IS_NEW, both false. Those two flags default to
         * false and are left out only when explicitly set to null.
         */
        public Intent buildIntent(Context context) {
            Intent intent = new Intent(context, EditControlsActivity.class);

            if (!Strings.isNullOrEmpty(controlId)) {
                intent.putExtra(EXTRA_CONTROL_ID, controlId);
            }
            if (!Strings.isNullOrEmpty(auditQuestionId)) {
                intent.putExtra(EXTRA_AUDIT_QUESTION_ID, auditQuestionId);
            }
            if (questionId != null) {
                intent.putExtra(EXTRA_QUESTION_ID, questionId);
            }
            if (!Strings.isNullOrEmpty(auditId)) {
                intent.putExtra(EXTRA_AUDIT_ID, auditId);
            }
            if (isFromAudit != null) {
                intent.putExtra(EXTRA_FROM_AUDIT, isFromAudit);
            }
            if (isNew != null) {
                intent.putExtra(EXTRA_CONTROL_IS_NEW, isNew);
            }
            if (!Strings.isNullOrEmpty(auditeeId)) {
                intent.putExtra(EXTRA_AUDITEE_ID, auditeeId);
            }
            if (groupId != null) {
                intent.putExtra(EXTRA_GROUP_ID, groupId);
            }
            if (auditClassCategories != null && !auditClassCategories.isEmpty()) {
                putClassesCategories(intent);
            }
            if (auditUniqueQTemplateId != null) {
                intent.putExtra(EXTRA_AUDIT_QTEMPLATE_ID, auditUniqueQTemplateId);
            }
            return intent;
        }

        /**
         * Splits the class-category pairs into separate class and category id lists, dropping null
         * ids. Each list becomes a long-array extra only if it is non-empty. For example, pairs
         * (class 5, category null) and (class null, category 8) give classes [5] and categories
         * [8].
         */
        private void putClassesCategories(Intent intent) {
            List<Long> classes = new ArrayList<>();
            List<Long> categories = new ArrayList<>();

            for (AuditClassCategory aCC : auditClassCategories) {
                if (aCC.qTemplateClassId != null) classes.add(aCC.qTemplateClassId);
                if (aCC.qTemplateCategoryId != null) categories.add(aCC.qTemplateCategoryId);
            }

            long[] classesArray = asLongArray(classes);
            if (classesArray != null) {
                intent.putExtra(EXTRA_AUDIT_CLASSES, classesArray);
            }

            long[] categoriesArray = asLongArray(categories);
            if (categoriesArray != null) {
                intent.putExtra(EXTRA_AUDIT_CATEGORIES, categoriesArray);
            }
        }

        private long[] asLongArray(List<Long> list) {
            // Converts the list to a primitive array for the Intent extra. Null or empty input
            // returns null, so the caller adds no extra.
            if (list == null || list.isEmpty()) return null;

            long[] array = new long[list.size()];
            for (int i = 0; i < list.size(); i++) {
                array[i] = list.get(i);
            }

            return array;
        }

        public Builder setControlId(String controlId) {
            this.controlId = controlId;
            return this;
        }

        public Builder setAuditQuestion(AuditQuestion auditQuestion) {
            // Takes both ids from the audit question. A null argument leaves earlier values
            // unchanged, and later calls to setAuditQuestionId or setQuestionId overwrite these.
            if (auditQuestion != null) {
                this.auditQuestionId = auditQuestion.auditQuestionId;
                this.questionId = auditQuestion.questionId;
            }
            return this;
        }

        public Builder setAuditQuestionId(String auditQuestionId) {
            this.auditQuestionId = auditQuestionId;
            return this;
        }

        public Builder setAuditId(String auditId) {
            this.auditId = auditId;
            return this;
        }

        public Builder setQuestionId(Long questionId) {
            this.questionId = questionId;
            return this;
        }

        public Builder setFromAudit(Boolean fromAudit) {
            this.isFromAudit = fromAudit;
            return this;
        }

        public Builder setNew(Boolean aNew) {
            isNew = aNew;
            return this;
        }

        public Builder setAuditeeId(String auditeeId) {
            this.auditeeId = auditeeId;
            return this;
        }

        public Builder setGroupId(Long groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder setAuditClassCategories(List<AuditClassCategory> auditClassCategories) {
            this.auditClassCategories = auditClassCategories;
            return this;
        }

        public Builder setAuditUniqueQTemplateId(String auditUniqueQTemplateId) {
            this.auditUniqueQTemplateId = auditUniqueQTemplateId;
            return this;
        }
    }


    private void onStatusRowClicked() {
        // Spaces are removed from the picked label before getIdFromName maps it to a status id, so
        // Not Tested is looked up as NotTested. The row is redrawn and the edit stamp moves to
        // now, even when no item was picked.
        FilterDialog.show(this, this.controlStatusAdapter, (parent, view, position, id) -> {
            Object item = this.controlStatusAdapter.getItem(position);
            if (item != null) {
                if (item.toString().contains(" ")) {
                    item = item.toString().replace(" ", "");
                }
                control.statusId = ControlsAdapter.ControlStatus.getIdFromName(item.toString());
            }
            formatStatus();
            lastModifiedDateTime = new Date();
        }
        );
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // The items in this menu (save, delete_control) and the home button are handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.edit_control_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home behaves like back: the save dialog appears only when an edit stamp exists
                // and differs from the control's modifiedDateTime.
                if (lastModifiedDateTime != null && !lastModifiedDateTime.equals(control.modifiedDateTime)) {
                    SaveEntityDialog.showSaveEntityDialog(getSupportFragmentManager(),
                            getString(R.string.saveEntityDialogTitle, CustomNames.CONTROL.toString()));
                } else {
                    onSaveRejected();
                }
                return true;

            case R.id.save:
                try {
                    // Exceptions thrown on this thread while validating or preparing the save are
                    // only logged, and the screen stays open.
                    onSaveClicked();
                } catch (Exception ex) {
                    Timber.e(ex, "cannot save or create action");
                }
                return true;

            case R.id.delete_control:
                onDeleteClicked();
                return true;

            default:
                return false;
        }
    }

    private void onSaveClicked() {
        // A GPS value that the inflater reports as invalid stops the save here, with no toast from
        // this method.
        if (customFieldsInflater != null && !customFieldsInflater.isGpsValueValid()) {
            return;
        }

        if (!isMandatoryFieldAnswered()) {
            markMandatoryFields();
            Toast.makeText(activity, R.string.toastFillAllMandatoryFields, Toast.LENGTH_SHORT).show();
            return;
        }
        Date now = new Date();
        // createdDateTime is set only on the first save, while modifiedDateTime always moves to
        // now. Both use the same instant, so on a first save the two are equal.
        if (control.createdDateTime == null) {
            control.createdDateTime = now;
        }
        control.modifiedDateTime = now;

        // A company id of zero or below is replaced with the application's current company.
        if (control.companyId <= 0) {
            control.companyId = CmoApplication.getInstance().getCompany().companyId;
        }

        // The status is derived again from the row's displayed text rather than taken from the
        // value the picker set.
        control.statusId = ControlsAdapter.ControlStatus.getIdFromName(viewHolder.statusValue.getText().toString());
        String categoryName = viewHolder.controlCategoryValue.getText().toString();
        // The category is looked up by its displayed name unless the row still shows the select
        // prompt built in formatCategory.
        if (!Strings.isNullOrEmpty(categoryName) &&
                !categoryName.equals(getResources().getString(R.string.select, CustomNames.CONTROL_CATEGORY))) {
            control.categoryId = ReduceRiskControlCategoryHelper.getInstance().getIdForCategoryName(categoryName);
        }

        // An owner in the bundle overwrites ownerId; with none there, the ownerId already on the
        // control stays.
        ResponsibleWrapper responsible = ResponsibleWrapper.getObjectFromBundle(dataBundle);
        if (responsible != null) {
            control.ownerId = (Long) responsible.getId();
        }

        Editable editable = viewHolder.controlTextValue.getText();
        if (editable != null) {
            control.controlText = editable.toString();
        }


        // Custom fields are written before the control, both off the UI thread. The result is set
        // and the screen closed only after both writes finish.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                LoadingProgressDialog.getInstance().showLoading(activity, getString(R.string.message_loading_data));
            }

            @Override
            protected Void doInBackground(Void... voids) {
                saveCustomFields();
                ReduceRiskControlHelper.getInstance().createOrUpdate(control);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                LoadingProgressDialog.getInstance().stopLoading();
                prepareActivityResult(true);
                finish();
            }
        }.execute();
    }

    private void prepareActivityResult(boolean hasNewData) {
        // On success the caller receives the control id under RESULT_CONTROL_ID; otherwise only
        // RESULT_CANCELED is set.
        if (hasNewData) {
            Intent data = new Intent();
            data.putExtra(RESULT_CONTROL_ID, control.reduceRiskControlId);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    private boolean isMandatoryFieldAnswered() {
        // The control text is always required. A custom field counts only when CustomFieldService
        // reports its item as mandatory, and without an inflater only the text is checked.
        Editable editable = viewHolder.controlTextValue.getText();
        if (editable == null || Strings.isNullOrEmpty(editable.toString())) {
            return false;
        }

        if (customFieldsInflater == null) {
            return true;
        }


        for (int i = 0; i < customFieldsInflater.getCustomFieldsViews().size(); i++) {
            CustomFieldItem customFieldItem = customFieldsInflater.getCustomFieldsViews().get(i).getCustomFieldItem();

            // Values are read from the bundle under each view's item, so the check sees whatever
            // the views last stored there.
            boolean isEmpty = Strings.isNullOrEmpty(CustomFieldItemHelper.getCustomFieldValueFromBundle(dataBundle, customFieldItem));
            // a field of type 12 holding only "@" counts as empty
            if (customFieldsInflater.getCustomFieldsViews().get(i).getCustomField().customFieldType == CustomFieldType.GPS) {
                if ("@".equals(CustomFieldItemHelper.getCustomFieldValueFromBundle(dataBundle, customFieldItem))) {
                    isEmpty = true;
                }
            }

            // The first mandatory field found empty ends the check with false.
            if (CustomFieldService.isCustomFieldMandatory(customFieldItem) && isEmpty)
                return false;
        }
        return true;
    }

    private void markMandatoryFields() {
        // Colors the control-text header red when the text is empty, otherwise the highlight color
        // read in LoadData. CustomFieldService then marks the empty mandatory custom fields, using
        // the values in the bundle.
        boolean isEmpty = viewHolder.controlTextValue.getText().toString().isEmpty();
        viewHolder.controlTextHeader.setTextColor(isEmpty ? Color.RED : blueTextColor);

        CustomFieldService.markEmptyMandatoryCustomFields(customFieldsInflater.getCustomFieldsViews(), dataBundle);
    }

    private void saveCustomFields() {
        // Builds one row per custom-field view: the stored row for this control and field when
        // found, or a new one with a fresh UUID. All of the control's stored rows are then
        // replaced with that list.
        if (customFieldsInflater == null) {
            return;
        }

        Date now = new Date();
        List<CustomFieldView> customFieldViews = customFieldsInflater.getCustomFieldsViews();
        if (customFieldViews == null || customFieldViews.isEmpty()) {
            return;
        }

        List<ReduceRiskControlCustomField> controlCustomFields = new ArrayList<>();

        for (CustomFieldView customFieldView : customFieldViews) {
            boolean isNewField = false;
            CustomField customField = customFieldView.getCustomField();
            ReduceRiskControlCustomField reduceRiskControlCustomField =
                    ReduceRiskControlCustomFieldHelper.getInstance().getByTmplIdAndControl(
                            customField.customFieldId, control.reduceRiskControlId);
            if (reduceRiskControlCustomField == null) { // we will have reduce risk control custom fields which do not exist in
                // control custom field, but exist in  custom fields
                isNewField = true;
                reduceRiskControlCustomField = new ReduceRiskControlCustomField();
                reduceRiskControlCustomField.customFieldId = customField.customFieldId;
                reduceRiskControlCustomField.reduceRiskControlId = control.reduceRiskControlId;
                reduceRiskControlCustomField.reduceRiskControlCustomFieldId = UUID.randomUUID().toString();
            }

            reduceRiskControlCustomField.modifiedDateTime = now;
            String value = CustomFieldItemHelper.getCustomFieldValueFromBundle(dataBundle, customFieldView.getCustomFieldItem());
            // A calendar value is converted to UTC only when it is non-empty and differs from the
            // stored value. Otherwise the stored value is kept, so an unchanged date is not
            // converted again.
            if (customField.customFieldType == CustomFieldType.CALENDAR) {
                if (!Strings.isNullOrEmpty(value) && !value.equals(reduceRiskControlCustomField.customFieldValue)) {
                    reduceRiskControlCustomField.customFieldValue = DateTimeFormatter.getUTCDateFromDefault(value);
                }
            } else {
                reduceRiskControlCustomField.customFieldValue = value;
            }

            // Existing rows are always kept, even with a null value; new rows are kept only when
            // they received a value.
            if (!isNewField) {
                controlCustomFields.add(reduceRiskControlCustomField);
            } else if (reduceRiskControlCustomField.customFieldValue != null) {
                controlCustomFields.add(reduceRiskControlCustomField);
            }
        }

        // Deleting before recreating makes the list above the complete set for this control. A
        // field whose new row was skipped for lacking a value is left with no stored row.
        ReduceRiskControlCustomFieldHelper.getInstance().delete(control);
        for (ReduceRiskControlCustomField reduceRiskControlCustomField : controlCustomFields) {
            ReduceRiskControlCustomFieldHelper.getInstance().create(reduceRiskControlCustomField);
        }
    }

    private void onDeleteClicked() {
        // Deletion asks for confirmation first. On yes, the control goes to ControlService and the
        // screen finishes without setting a result.
        if (!readonly) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.warningRemoveControl)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        ControlService.deleteControl(control);
                        activity.finish();
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        } else {
            Toast.makeText(this, getString(R.string.cannotRemoveAction, CustomNames.CONTROL), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the home button. For a new control the stamp stays null until a category,
        // status or owner pick, so backing out before any pick cancels without asking. Typing in
        // the text field does not move the stamp.
        if (lastModifiedDateTime != null && !lastModifiedDateTime.equals(control.modifiedDateTime)) {
            SaveEntityDialog.showSaveEntityDialog(getSupportFragmentManager(),
                    getString(R.string.saveEntityDialogTitle, CustomNames.CONTROL.toString()));
        } else {
            onSaveRejected();
        }
    }

    /**
     * Reloads the owner candidates off the UI thread, then opens the picker. setDataFilter runs on
     * the UI thread before update runs in the background.
     */
    private class AsyncResponsibleUser extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingProgressDialog.getInstance().showLoading(activity, getString(R.string.message_loading_users));
            controlOwnerAdapter.setDataFilter();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            controlOwnerAdapter.update();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            LoadingProgressDialog.getInstance().stopLoading();
            FilterDialog.show(activity, controlOwnerAdapter, (parent, view, position, id) -> {
                ResponsibleWrapper selectedUser = (ResponsibleWrapper) controlOwnerAdapter.getItem(position);
                if (selectedUser != null) {
                    // An entry whose user id is -1 clears ownerId. The wrapper goes into the
                    // bundle either way, so formatResponsible and onSaveClicked both see the pick.
                    if (-1L != selectedUser.getUser().userId) {
                        control.ownerId = selectedUser.getUser().userId;
                    } else {
                        control.ownerId = null;
                    }
                }
                ResponsibleWrapper.putObjectToBundle(dataBundle, selectedUser);
                formatResponsible();
                lastModifiedDateTime = new Date();
            });
        }
    }
}
