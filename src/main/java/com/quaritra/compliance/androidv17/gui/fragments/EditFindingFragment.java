/*
 * Hosts the screen that creates or edits a single finding. It takes the finding, a shared
 * DataBundle and earlier risk choices from the hosting FindingActivity, lays out rows whose
 * visibility depends on company settings, user permissions and whether an audit or question is
 * involved, and writes each user edit straight into the finding object. Group, auditee, auditee
 * type, category and template lists are linked through ChainedAdapters, so picking a group or
 * category reloads the lists that depend on it. Risk levels, comments and attachments are edited
 * in separate activities whose results return through onActivityResult. Edits stay in memory until
 * Save, which validates mandatory fields, copies the chosen risk cells into the finding and stores
 * templates, confidential users, custom fields and the finding in that order.
 */
package com.quaritra.compliance.androidv17.gui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quaritra.compliance.androidv17.ApplicationSettings;
import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.Constants;
import com.quaritra.compliance.androidv17.GpsLocationProvider;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.RequestCodes;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.AuditeeType;
import com.quaritra.compliance.androidv17.database.entities.Company;
import com.quaritra.compliance.androidv17.database.entities.CustomField;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItem;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.entities.FindingCategory;
import com.quaritra.compliance.androidv17.database.entities.FindingConfidentialUser;
import com.quaritra.compliance.androidv17.database.entities.FindingCustomField;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.entities.NonCompliance;
import com.quaritra.compliance.androidv17.database.entities.QSection;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.entities.Question;
import com.quaritra.compliance.androidv17.database.entities.SpecificFindingStatus;
import com.quaritra.compliance.androidv17.database.entities.StandAloneDefaultFinding;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.helpers.AuditHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeTypeHelper;
import com.quaritra.compliance.androidv17.database.helpers.CustomFieldItemHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingAttachmentHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingConfidentialUserHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingCustomFieldHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingHelper;
import com.quaritra.compliance.androidv17.database.helpers.GroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.NCActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.NonComplianceHelper;
import com.quaritra.compliance.androidv17.database.helpers.QSectionHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateHelper;
import com.quaritra.compliance.androidv17.database.helpers.QuestionHelper;
import com.quaritra.compliance.androidv17.database.helpers.SpecificFindingStatusHelper;
import com.quaritra.compliance.androidv17.database.helpers.StandAloneDefaultFindingHelper;
import com.quaritra.compliance.androidv17.database.types.CustomFieldType;
import com.quaritra.compliance.androidv17.database.types.StatusCode;
import com.quaritra.compliance.androidv17.database.updaters.AuditeeUpdater;
import com.quaritra.compliance.androidv17.database.updaters.DefaultFindingWrapperUpdater;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.database.wrappers.DefaultFindingWrapper;
import com.quaritra.compliance.androidv17.gui.activities.AttachmentsActivity;
import com.quaritra.compliance.androidv17.gui.activities.CommentsActivity;
import com.quaritra.compliance.androidv17.gui.activities.FindingActivity;
import com.quaritra.compliance.androidv17.gui.activities.RiskMatrixActivity;
import com.quaritra.compliance.androidv17.gui.adapters.AuditeeTypesAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.ChainedAdapters;
import com.quaritra.compliance.androidv17.gui.adapters.FindingCategoryAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.GroupsAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.SingleLineTextAdapter;
import com.quaritra.compliance.androidv17.gui.dialogs.BasicUsersMultiChoiceDialogFragment;
import com.quaritra.compliance.androidv17.gui.dialogs.FilterDialog;
import com.quaritra.compliance.androidv17.gui.dialogs.RestrictedDatePickerDialog;
import com.quaritra.compliance.androidv17.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.androidv17.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.androidv17.gui.formatters.RiskFormatter;
import com.quaritra.compliance.androidv17.gui.utils.CustomFieldsInflater;
import com.quaritra.compliance.androidv17.gui.views.customfields.CustomFieldView;
import com.quaritra.compliance.androidv17.interfaces.UniversalComment;
import com.quaritra.compliance.androidv17.services.ActionManagementProcessService;
import com.quaritra.compliance.androidv17.services.ActionService;
import com.quaritra.compliance.androidv17.services.CommentsService;
import com.quaritra.compliance.androidv17.services.CustomFieldService;
import com.quaritra.compliance.androidv17.services.FindingService;
import com.quaritra.compliance.androidv17.structures.RiskMatrix;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.quaritra.compliance.androidv17.utils.GpsToLambertConverter;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * Registered with the chained adapters through setOnAdaptersUpdatedListener, so it can refresh
 * group, auditee and auditee type labels after the lists change.
 */
public class EditFindingFragment extends RegisteredFragment implements ChainedAdapters.OnAdaptersUpdatedListener {

// ------------------------------ FIELDS ------------------------------

    public static final String TAG = EditFindingFragment.class.getSimpleName();

    /**
     * Static, so the value is shared by every instance and holds until readExtras sets it again;
     * it is true when the launching intent carries no finding id.
     */
    public static boolean isNew = false;
    /**
     * The same object as FindingActivity.finding; every edit on this screen mutates it in place,
     * and onSaveClicked persists it.
     */
    public Finding finding;
    /**
     * Built in initAdapters; it links the main adapters to the adapters that must reload when
     * their selection changes.
     */
    private ChainedAdapters chainedAdapters;
    /**
     * Shared key-value store taken from the activity; the selected group, auditee, auditee type,
     * category, finding and custom field values live here, and the adapters read their filters
     * from it.
     */
    private DataBundle dataBundle;

    /**
     * Risk cells chosen on the matrix screen; null means no choice. They are copied into the
     * finding's codes only by calculateRisks on save.
     */
    private RiskMatrix.CellInfo targetCell;
    private RiskMatrix.CellInfo residualCell;
    private RiskMatrix.CellInfo intrinsicCell;
    /**
     * Users who may see a confidential finding; the dialog replaces the whole list, and
     * saveConfidentialUsers writes it out.
     */
    private List<User> confidentialUsers;

    /**
     * The listeners are created once in initListeners and attached to views later in initAdapters,
     * initStatusView and initConfidentialView, so initListeners must run before those.
     */
    private AdapterView.OnItemSelectedListener onStatusItemClickedListener;
    private AdapterView.OnItemSelectedListener categorySelectedListener;
    private CompoundButton.OnCheckedChangeListener confidentialCheckBoxChangedListener;
    private View.OnClickListener confidentialBtnClickedListener;

    private FindingCategoryAdapter categoriesAdapter;
    private SingleLineTextAdapter defaultFindingWrapperAdapter;
    private AuditeeTypesAdapter auditeeTypesAdapter;
    private SingleLineTextAdapter auditeeAdapter;
    private GroupsAdapter groupsAdapter;
    private ViewHolder viewHolder;
    /**
     * Time of the latest user edit; it stays null until something changes, and the Up handler
     * compares it with finding.modifiedDateTime to decide whether to warn.
     */
    private Date lastModifiedDateTime;

    /**
     * Copied from the activity and passed to ActionService when an action is added.
     */
    private boolean isAuditFinding = false;
    /**
     * True when the intent says the screen was opened from an audit; it hides the group, auditee
     * and auditee type rows.
     */
    private boolean isfromAudit = false;
    private FragmentActivity activity;
    /**
     * Scratch string for header and counter texts; each use overwrites it.
     */
    private String          text;
    /**
     * Created in initAdapters and reused by onGroupRowClicked and onCreateOptionsMenu.
     */
    private CustomNameFormatter formatter;

// --------------------------- STATIC METHODS ---------------------------

    public static void startActivity(Activity activity, int requestCode) {
        // Passes the request code both as the awaited result code and as the risk type extra, so
        // one number selects both the matrix type and the result case.
        Intent intent = new Intent(activity, RiskMatrixActivity.class);
        intent.putExtra("com.quaritra.compliance.androidv17.intent.extra.EXTRA_TYPE_ID", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

// -------------------------- INNER CLASSES --------------------------

    public class ViewHolder {
        // [1] job step row
        @BindView(R.id.jobstepRow)
        public LinearLayout jobstepRow;
        @BindView(R.id.jobstepHeader)
        public TextView jobstepHeader;
        @BindView(R.id.jobstepValue)
        public EditText jobstepValue;
        // [2] category row
        @BindView(R.id.categoryRow)
        public LinearLayout categoryRow;
        @BindView(R.id.categoryHeader)
        public TextView categoryHeader;
        @BindView(R.id.categoryValue)
        public Spinner categoryValue;
        // [3] template finding row
        @BindView(R.id.templateFindingRow)
        public LinearLayout templateFindingRow;
        @BindView(R.id.templateFindingHeader)
        public TextView templateFindingHeader;
        @BindView(R.id.templateFindingValue)
        public TextView templateFindingValue;
        // [4] description row
        @BindView(R.id.actionTextRow)
        public LinearLayout descriptionRow;
        @BindView(R.id.descriptionHeader)
        public TextView descriptionHeader;
        @BindView(R.id.actionTextValue)
        public EditText descriptionValue;
        //[5] create default finding value
        @BindView(R.id.createDefaultFindingRow)
        public LinearLayout createDefaultFindingRow;
        @BindView(R.id.checkBoxDefaultFinding)
        public CheckBox checkBoxDefaultFinding;
        @BindView(R.id.createDefaultFindingText)
        public TextView createDefaultFindingText;
        // [6] intrinsic risk row
        @BindView(R.id.intrinsicRiskRow)
        public LinearLayout intrinsicRiskRow;
        @BindView(R.id.intrinsicRiskHeader)
        public TextView intrinsicRiskHeader;
        @BindView(R.id.intrinsicRiskValue)
        public Button intrinsicRiskValue;

        // [8] target risk row
        @BindView(R.id.targetRiskRow)
        public LinearLayout targetRiskRow;
        @BindView(R.id.targetRiskHeader)
        public TextView targetRiskHeader;
        @BindView(R.id.targetRiskValue)
        public Button targetRiskValue;

        // [9] residual risk row
        @BindView(R.id.residualRiskRow)
        public LinearLayout residualRiskRow;
        @BindView(R.id.residualRiskHeader)
        public TextView residualRiskHeader;
        @BindView(R.id.residualRiskValue)
        public Button residualRiskValue;
        // [10] assessed date row
        @BindView(R.id.assessedDateRow)
        public LinearLayout assessedDateRow;
        @BindView(R.id.assessedDateValue)
        public TextView assessedDateValue;
        // [11] status row
        @BindView(R.id.statusRow)
        public LinearLayout statusRow;
        @BindView(R.id.statusValue)
        public Spinner statusValue;
        // [12] confidentiality row
        @BindView(R.id.confidentialRow)
        public LinearLayout confidentialRow;
        @BindView(R.id.confidentialHeader)
        public TextView confidentialHeader;
        @BindView(R.id.confidentialSwitch)
        public CheckBox confidentialSwitch;
        @BindView(R.id.confidentialUserButton)
        public Button confidentialUserButton;
        // [12] comments row
        @BindView(R.id.commentsRow)
        public LinearLayout commentsRow;
        @BindView(R.id.commentsValue)
        public TextView commentsValue;
        @BindView(R.id.commentsButton)
        public ImageButton commentsButton;
        // [13] group row
        @BindView(R.id.groupRow)
        public LinearLayout groupRow;
        @BindView(R.id.groupHeader)
        public TextView groupHeader;
        @BindView(R.id.groupValue)
        public TextView groupValue;
        // [14] auditee row
        @BindView(R.id.auditeeRow)
        public LinearLayout auditeeRow;
        @BindView(R.id.auditeeHeader)
        public TextView auditeeHeader;
        @BindView(R.id.auditeeValue)
        public TextView auditeeValue;
        // [15] Auditee Type row
        @BindView(R.id.auditeeTypeRow)
        public LinearLayout auditeeTypeRow;
        @BindView(R.id.auditeeTypeHeader)
        public TextView auditeeTypeHeader;
        @BindView(R.id.auditeeTypeValue)
        public TextView auditeeTypeValue;
        // [14] attachments row
        @BindView(R.id.attachmentsRow)
        public LinearLayout attachmentsRow;
        @BindView(R.id.attachmentsValue)
        public TextView attachmentsValue;
        @BindView(R.id.attachmentsButton)
        public ImageButton attachmentsButton;

        /**
         * The outer layout, which also hosts the custom field views that CustomFieldsInflater
         * adds.
         */
        @BindView((R.id.editFindingRoot))
        public LinearLayout root;
        /**
         * Overlay shown to users without edit rights; it catches taps and shows a toast instead of
         * letting the form react.
         */
        @BindView(R.id.viewAllowEdit)
        public View viewAllowEdit;

        /**
         * ButterKnife.bind fills every annotated field through the companion binding class; it
         * must run before any viewHolder field is read.
         */
        public ViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }


    /**
     * Spinner adapter over the specific finding statuses; the item id it reports is the status
     * code, which the status listener writes into finding.statusCode.
     */
    private class FindingStatusAdapter extends BaseAdapter implements SpinnerAdapter {
        // -------------------------- OTHER METHODS --------------------------

        List<SpecificFindingStatus> statuses;

        public FindingStatusAdapter(List<SpecificFindingStatus> statusList) {
            statuses = statusList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is offered; otherwise it inflates the platform's
            // simple spinner item, whose root is a TextView, which the cast below relies on.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity)
                        .inflate(android.R.layout.simple_spinner_item, parent, false);
            }
            TextView statusNameView = (TextView) convertView;

            SpecificFindingStatus status = statuses.get(position);
            statusNameView.setText(status.name);

            return convertView;
        }

        @Override
        public int getCount() {
            return statuses.size();
        }

        @Override
        public Object getItem(int position) {
            return statuses.get(position);
        }

        /**
         * Returning findingStatusCode as the id lets onItemSelected receive the status code
         * directly. There is no getDropDownView override, so BaseAdapter's default renders the
         * drop-down rows with getView as well.
         */
        @Override
        public long getItemId(int position) {
            return statuses.get(position).findingStatusCode;
        }
    }

// -------------------------- OTHER METHODS --------------------------

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registers the fragment itself for back-stack change callbacks on the parent manager.
        getParentFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_finding, container, false);
        viewHolder = new ViewHolder(view);

        // readExtras must run first: it sets the activity-derived finding, dataBundle, isNew and
        // the cached risk cells that everything below reads.
        readExtras();

        if (isNew) {
            activity.setTitle(getString(R.string.createFindingScreenName,
                    CustomNames.FINDING.toString()));
        } else {
            activity.setTitle(getString(R.string.editFindingScreenName,
                    CustomNames.FINDING.toString()));

            // For an existing finding and a user without AllowEditFinding, the overlay is shown
            // over the form to intercept taps, and the description cursor is hidden.
            if (!CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowEditFinding")) {
                viewHolder.viewAllowEdit.setVisibility(View.VISIBLE);
                viewHolder.descriptionValue.setCursorVisible(false);
                viewHolder.viewAllowEdit.setOnClickListener(v -> Toast.makeText(activity,
                        activity.getString(R.string.cannotEditFinding, CustomNames.FINDING.toString()), Toast.LENGTH_SHORT).show());
            }
        }

        hideRows();

        // set empty (not null) Auditee Type for finding if none is in the bundle yet; it is replaced by the audit's Auditee Type when there is one
        AuditeeType auditeeType = new AuditeeType();
        auditeeType.auditeeTypeId = -2L;

        // Only fills the bundle when it has no auditee type yet. For a question-linked finding the
        // audit's own type wins; an audit without one, or a finding with no audit question, gets
        // the -2 placeholder.
        if (AuditeeTypeHelper.getObjectFromBundle(dataBundle) == null) {
            AuditHelper auditHelper = AuditHelper.getInstance();
            AuditQuestion auditQuestion = AuditQuestionHelper.getObjectFromBundle(dataBundle);

            if (auditQuestion != null) {
                Audit audit = auditHelper.queryForId(auditQuestion.auditId);

                if (audit.auditeeTypeId != null) {
                    auditeeType = AuditeeTypeHelper.getInstance().queryForId(audit.auditeeTypeId);
                    AuditeeTypeHelper.putObjectToBundle(dataBundle, auditeeType);
                } else {
                    AuditeeTypeHelper.putObjectToBundle(dataBundle, auditeeType);
                }
            } else {
                AuditeeTypeHelper.putObjectToBundle(dataBundle, auditeeType);
            }
        }


        // Order matters: listeners exist before the adapters attach them, the finding's group and
        // auditee are set before the adapters read the bundle, and the adapters are filled before
        // initViews checks their counts for the category and template rows.
        initListeners();
        initFinding();
        initAdapters();
        initViews();
        fillTerminology();
        fillCustomFields();

        // Empty init callback; a location already known to the provider is read synchronously
        // below.
        GpsLocationProvider.OnGpsLocationProviderInitListener listener = () -> {
        };

        locationProvider = new GpsLocationProvider(requireActivity(), listener);

        // When a location is already available, updates stop and its coordinates overwrite those
        // copied from the audit in initFinding. With Lambert enabled the converted location is
        // used, and x and y receive the same values as latitude and longitude; altitude comes from
        // the unconverted location in both branches.
        if (locationProvider != null && locationProvider.isSuccess()) {
            if (locationProvider.getLocation() != null) {
                locationProvider.stop();

                Location location = locationProvider.getLocation();

                if (ApplicationSettings.getInstance(requireActivity()).isUseLambertCoordinates()) {
                    Location locationTemp = GpsToLambertConverter.ConverterToLambert(location);
                    finding.latitude = locationTemp.getLatitude();
                    finding.longitude = locationTemp.getLongitude();
                    finding.x = locationTemp.getLatitude();
                    finding.y = locationTemp.getLongitude();
                } else {
                    finding.latitude = location.getLatitude();
                    finding.longitude = location.getLongitude();
                    finding.x = location.getLatitude();
                    finding.y = location.getLongitude();
                }
                finding.z = location.getAltitude();
            }
        }

        return view;
    }

    private GpsLocationProvider locationProvider;

    /**
     * Permission results for the three GPS request codes go to the location provider, which may
     * now have a location, and the same coordinate copy as in onCreateView runs. Any other request
     * code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {

        // location permission request codes
        if ((locationProvider != null) && ((requestCode == RequestCodes.GPS_GET_LAST_KNOWN_LOCATION)
                || (requestCode == RequestCodes.GPS_REMOVE_UPDATES)
                || (requestCode == RequestCodes.GPS_REQUEST_LOCATION_UPDATES))) {

            locationProvider.onRequestPermissionResult(requestCode, permissions, grantResults);

            if (locationProvider != null && locationProvider.isSuccess()) {
                if (locationProvider.getLocation() != null) {
                    locationProvider.stop();

                    Location location = locationProvider.getLocation();

                    if (ApplicationSettings.getInstance(requireActivity()).isUseLambertCoordinates()) {
                        Location locationTemp = GpsToLambertConverter.ConverterToLambert(location);
                        finding.latitude = locationTemp.getLatitude();
                        finding.longitude = locationTemp.getLongitude();
                        finding.x = locationTemp.getLatitude();
                        finding.y = locationTemp.getLongitude();
                    } else {
                        finding.latitude = location.getLatitude();
                        finding.longitude = location.getLongitude();
                        finding.x = location.getLatitude();
                        finding.y = location.getLongitude();
                    }
                    finding.z = location.getAltitude();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onAdaptersUpdated() {
        // Runs after the chained adapters refresh; the row values show the group and auditee names
        // currently in the bundle.
        viewHolder.groupValue.setText(GroupHelper.getObjectFromBundle(dataBundle).groupName);
        viewHolder.auditeeValue.setText(AuditeeHelper.getObjectFromBundle(dataBundle).auditeeName);
        // The auditee type row is made visible only for findings not tied to an audit question,
        // and only when the company shows the type; opening from an audit hides it regardless,
        // because that check runs last.
        if (CmoApplication.getInstance().getCompany().showAuditeeTypeForFinding) {
            if (finding.auditQuestionId == null) {
                viewHolder.auditeeTypeRow.setVisibility(View.VISIBLE);
            }
            viewHolder.auditeeTypeValue.setText((AuditeeTypeHelper.getObjectFromBundle(dataBundle)).auditeeTypeName);
        } else {
            viewHolder.auditeeTypeRow.setVisibility(View.GONE);
        }
        if (isfromAudit) {
            viewHolder.auditeeTypeRow.setVisibility(View.GONE);
        }

        // The category may have changed through a dependent update, so the custom fields are
        // rebuilt for it.
        FindingCategory category = FindingCategoryHelper.getObjectFromBundle(dataBundle);
        updateCustomFields(category);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // Stops location updates when the view goes away, but only if the provider started
        // successfully.
        if (locationProvider != null && locationProvider.isSuccess()) {
            locationProvider.stop();
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires a FragmentActivity host; readExtras and other methods cast further to
        // FindingActivity.
        activity = (FragmentActivity) context;
    }

    private void initListeners() {

        onStatusItemClickedListener = new AdapterView.OnItemSelectedListener() {
            // The first callback is the spinner's initial selection, so it writes the status but
            // does not count as an edit.
            boolean isFirstTime = true;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position,
                                       long id) {

                // The adapter's item id is the status code (see FindingStatusAdapter.getItemId),
                // narrowed to int.
                finding.statusCode = (int) id;

                if (!isFirstTime) {
                    lastModifiedDateTime = new Date();
                } else {
                    isFirstTime = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };

        categorySelectedListener = new AdapterView.OnItemSelectedListener() {
            boolean isFirstTime = true;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position,
                                       long id) {

                final FindingCategory findingCategory = (FindingCategory) adapterView
                        .getItemAtPosition(position);
                // A categoryId of -1 is the no-category entry and clears the finding's category; a
                // null item leaves the finding unchanged but is still stored in the bundle.
                if (null != findingCategory) {
                    if (-1 != findingCategory.categoryId) {
                        finding.findingCategoryId = findingCategory.categoryId;
                    } else {
                        finding.findingCategoryId = null;
                    }
                }

                FindingCategoryHelper.putObjectToBundle(dataBundle, findingCategory);

                // From the second callback on, the header turns red when the category is null, -1
                // or -2, and back to the activity's blue otherwise.
                if (!isFirstTime) {
                    lastModifiedDateTime = new Date();
                    viewHolder.categoryHeader.setTextColor((finding.findingCategoryId == null
                            || finding.findingCategoryId.equals(-1L)
                            || finding.findingCategoryId == -2)
                            ? Color.RED : ((FindingActivity) activity).blueTextColor);
                } else {
                    isFirstTime = false;
                }

                // Reloads the adapters that depend on categories, such as the default finding
                // templates.
                chainedAdapters.updateDependentAdapters(categoriesAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };

        // Checking the box reveals the button that opens the confidential users dialog; unchecking
        // hides it but keeps the chosen list.
        confidentialCheckBoxChangedListener =
                (button, isChecked) -> {
                    if (isChecked) {
                        viewHolder.confidentialUserButton.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.confidentialUserButton.setVisibility(View.GONE);

                    }
                };

        confidentialBtnClickedListener = v -> onConfidentialUsersButtonClicked();

        // The auditee type row becomes clickable only when the company shows auditee types for
        // findings.
        if (CmoApplication.getInstance().getCompany().showAuditeeTypeForFinding) {
            setAuditeeTypeClickListener();
        }
    }

    private void onConfidentialUsersButtonClicked() {
        BasicUsersMultiChoiceDialogFragment usersDialog = new BasicUsersMultiChoiceDialogFragment();
        // Offers the users responsible under the group and auditee currently in the bundle, and
        // preselects the previous choice when there is one.
        usersDialog.setPossibleUsers(ActionService.getAllResponsibleUsersWithGroupIDAndAuditeeID(dataBundle));

        if (confidentialUsers != null && !confidentialUsers.isEmpty()) {
            usersDialog.setSelectedUserList(confidentialUsers);
        }

        usersDialog.setListener(new BasicUsersMultiChoiceDialogFragment.OnItemsSelectedListener() {
            @Override
            public void onItemsSelected(List<User> list) {
                // A confirmed choice replaces the list and counts as an edit; cancelling leaves
                // both untouched.
                confidentialUsers = list;
                lastModifiedDateTime = new Date();
            }

            @Override
            public void onSelectionCancel(List<User> list) {

            }
        });

        usersDialog.show(activity.getSupportFragmentManager(),
                "Confidential users");
    }

// -------------------------- OTHER METHODS --------------------------

    private void initFinding() {
        Group group = GroupHelper.getObjectFromBundle(dataBundle);
        if (group != null) {
            // The group in the bundle, if any, decides the finding's group id.
            finding.groupId = Constants.getSpecialValue(group.groupId);
        }

        Auditee auditee = AuditeeHelper.getObjectFromBundle(dataBundle);
        if (auditee != null) {
            // The fixed id is the one initAdapters gives the auditee list's all entry; choosing it
            // leaves the finding with no auditee, which fails the mandatory check on save.
            finding.auditeeId = "7743cf90-dd11-4be9-b915-41cc047bc062".equals(auditee.auditeeId) ? null : auditee.auditeeId;
        }

        // An existing finding is stored in the bundle as is; a new one first gets its defaults.
        if (!isNew) {
            FindingHelper.putObjectToBundle(dataBundle, finding);
        } else {
            Audit audit = AuditHelper.getObjectFromBundle(dataBundle);

            finding.isNew = true;

            // New findings start at the audit's coordinates; onCreateView may overwrite them with
            // a GPS location.
            if (audit != null) {
                finding.latitude = audit.latitude;
                finding.longitude = audit.longitude;
                finding.x = audit.x;
                finding.y = audit.y;
                finding.z = audit.z;
            }

            finding.findingDate = new Date();
            finding.statusCode = StatusCode.OPEN;
            //set empty client index
            finding.findingClientIndex = "";

            // -1 marks a risk code that is not yet set; calculateRisks replaces it on save.
            finding.findingRiskCode = -1L;

            finding.userId = CmoApplication.getInstance().getLoggedInUser().userId;

            // A new finding starts with an empty confidential user list, replacing whatever the
            // activity held.
            confidentialUsers = new ArrayList<>();

            // Stored so that fillCustomFields and other readers find the finding in the bundle.
            FindingHelper.putObjectToBundle(dataBundle, finding);
        }
    }

    private void initAdapters() {
        ChainedAdapters.Builder adapterBuilder = new ChainedAdapters.Builder();

        groupsAdapter = new GroupsAdapter(
                activity, dataBundle, CmoApplication.getInstance().getCompany().isHideAllGroups);
        groupsAdapter.update();
        groupsAdapter.setResourceId(android.R.layout.simple_list_item_1);
        groupsAdapter.setFilter();

        auditeeTypesAdapter = new AuditeeTypesAdapter(activity, dataBundle);
        auditeeTypesAdapter.setResourceId(android.R.layout.simple_list_item_1);
        auditeeTypesAdapter.setFilter();

        formatter = new CustomNameFormatter(getResources());

        // The auditee list begins with a synthetic all entry that carries the fixed id which
        // initFinding and the row click handlers map to a null auditeeId.
        auditeeAdapter =
                new SingleLineTextAdapter(activity, dataBundle, new AuditeeUpdater());
        auditeeAdapter.setDefaultValue(new Auditee() {{
            auditeeId = "7743cf90-dd11-4be9-b915-41cc047bc062";
            auditeeName = formatter.formatPlural(R.string.all, CustomNames.AUDITEE);
        }});
        auditeeAdapter.setResourceId(android.R.layout.simple_list_item_1);
        auditeeAdapter.update();

        // The auditee list depends on both group and auditee type, so changing either reloads the
        // auditees.
        adapterBuilder.addMainAdapter(groupsAdapter);
        adapterBuilder.addMainAdapter(auditeeAdapter);
        adapterBuilder.addMainAdapter(auditeeTypesAdapter);
        adapterBuilder.addDependentAdapter(auditeeAdapter, groupsAdapter);
        adapterBuilder.addDependentAdapter(auditeeAdapter, auditeeTypesAdapter);

        categoriesAdapter = new FindingCategoryAdapter(activity, dataBundle);
        categoriesAdapter.update();

        // With one category or none, the listener is never attached, so that spinner never writes
        // finding.findingCategoryId; initCategoryView also disables the spinner when there is
        // exactly one.
        if (categoriesAdapter.getCount() > 1) {
            viewHolder.categoryValue.setOnItemSelectedListener(categorySelectedListener);
        }

        // Custom fields are built for the category already in the bundle before the spinner gets
        // its adapter.
        FindingCategory category = FindingCategoryHelper.getObjectFromBundle(dataBundle);

        updateCustomFields(category);

        viewHolder.categoryValue.setAdapter(categoriesAdapter);

        // Restoring the stored category selects it in the spinner; the listener's first call then
        // only stores it and reloads dependents, without counting as an edit.
        FindingCategory selectedCategory = FindingCategoryHelper.getObjectFromBundle(dataBundle);
        if (selectedCategory != null) {
            viewHolder.categoryValue.setSelection(categoriesAdapter.getItemPosition(selectedCategory));
        }

        defaultFindingWrapperAdapter = new SingleLineTextAdapter(activity, dataBundle, new DefaultFindingWrapperUpdater());
        defaultFindingWrapperAdapter.setResourceId(android.R.layout.simple_list_item_1);
        defaultFindingWrapperAdapter.update();

        adapterBuilder.addMainAdapter(categoriesAdapter);
        adapterBuilder.setOnAdaptersUpdatedListener(this);

        // The templates reload whenever the category changes.
        if (defaultFindingWrapperAdapter != null) {
            adapterBuilder.addDependentAdapter(defaultFindingWrapperAdapter, categoriesAdapter);
        }

        // After building, refreshing from groups and auditee types loads the auditee list for the
        // current selections.
        chainedAdapters = adapterBuilder.build();
        chainedAdapters.updateAdapters(groupsAdapter, auditeeTypesAdapter);
    }

    private void updateCustomFields(FindingCategory category) {
        // The inflater and the list of fields for all findings may come from the activity through
        // readExtras; each is created only when still missing.
        if (customFieldsInflater == null) {
            customFieldsInflater = new CustomFieldsInflater(viewHolder.root,
                    activity,
                    dataBundle,
                    CustomFieldView.CustomFieldViewType.LINEAR_LAYOUT_VIEW_TYPE);
        }

        if (customFieldItemsForAllFindings == null) {
            customFieldItemsForAllFindings = CustomFieldItemHelper.getInstance().getForAllFindings();

            if (customFieldItemsForAllFindings == null) {
                customFieldItemsForAllFindings = new ArrayList<>();
            }
        }

        // Fields common to all findings come first, then those of the selected category unless it
        // is the -1 entry, and the combined list is sorted with the shared comparator. For
        // example, 2 common items and 3 category items yield 5 sorted fields; with category -1
        // only the 2 common ones remain.
        List<CustomFieldItem> customFieldItems = new ArrayList<>();

        if (!customFieldItemsForAllFindings.isEmpty()) {
            customFieldItems.addAll(customFieldItemsForAllFindings);
        }

        if (category.categoryId != -1L) {
            customFieldItems.addAll(CustomFieldItemHelper.getInstance()
                    .getByFindingCategory(category.categoryId));
        }

        Collections.sort(customFieldItems, CustomFieldService.customFieldItemComparator);

        customFieldsInflater.updateCustomFields(customFieldItems);
    }

    private void initJobStepView() {
        // The job step row appears when either the audit or the QTemplate in the bundle is marked
        // JSA; only an existing finding gets its stored text and the activity's read-only state.
        Audit audit = AuditHelper.getObjectFromBundle(dataBundle);
        QTemplate qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);

        if ((audit != null && audit.isJSA) || (qTemplate != null && qTemplate.isJSA)) {
            viewHolder.jobstepRow.setVisibility(View.VISIBLE);

            if (!isNew) {
                viewHolder.jobstepValue.setText(finding.jobStep);
                viewHolder.jobstepValue.setEnabled(!((FindingActivity) activity).isReadOnly);
            }
        } else {
            viewHolder.jobstepRow.setVisibility(View.GONE);
        }
    }

    private void initCategoryView() {
        // Question-linked findings never show the category row; otherwise the row needs the
        // company setting and either no section or a section that shows risk category.
        if (finding.auditQuestionId != null) {
            viewHolder.categoryRow.setVisibility(View.GONE);
        } else if (CmoApplication.getInstance().getCompany().isShowCategoryColumnInNCList) {
            QSection section = QSectionHelper.getObjectFromBundle(dataBundle);
            if (section == null || section.isShowRiskCategory) {
                // A single category leaves the spinner disabled and without the mandatory symbol,
                // even when the company makes the category mandatory; isMandatoryFieldAnswered
                // still checks it.
                if (categoriesAdapter.getCount() == 1) {
                    viewHolder.categoryValue.setEnabled(false);
                } else if (CmoApplication.getInstance().getCompany().isFindingCategoryMandatory) {
                    text =
                            getString(R.string.mandatorySymbol) + viewHolder.categoryHeader.getText();
                    viewHolder.categoryHeader.setText(text);
                }
                viewHolder.categoryRow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.categoryRow.setVisibility(View.GONE);
            }
        } else {
            viewHolder.categoryRow.setVisibility(View.GONE);
        }
    }

    private void initFindingTemplateView() {
        // The template row shows only when the template list has entries; header and value start
        // with the same label until a template is picked.
        if (defaultFindingWrapperAdapter.getCount() != 0) {
            viewHolder.templateFindingHeader.setText(getString(R.string.findingDialogDefault,
                    CustomNames.FINDING.toString()));
            viewHolder.templateFindingValue.setText(getString(R.string.findingDialogDefault,
                    CustomNames.FINDING.toString()));
            viewHolder.templateFindingRow.setVisibility(View.VISIBLE);
            viewHolder.templateFindingRow.setOnClickListener(
                    v -> onDefaultFindingRowClicked());
        } else {
            viewHolder.templateFindingRow.setVisibility(View.GONE);
        }
    }

    private void onDefaultFindingRowClicked() {
        FilterDialog.show(activity,
                defaultFindingWrapperAdapter,
                (parent, view, position, id) -> {
                    // Picking a template overwrites the finding's text, category and intrinsic
                    // likelihood and consequence codes, then recomputes the intrinsic cell so that
                    // the button and the later calculateRisks use it.
                    DefaultFindingWrapper defaultFindingWrapper =
                            (DefaultFindingWrapper) defaultFindingWrapperAdapter.getItem(position);
                    finding.findingText = defaultFindingWrapper.getFindingText();
                    finding.findingCategoryId = defaultFindingWrapper.getFindingCategoryId();
                    finding.setLikelihoodCode(defaultFindingWrapper.getLikelihoodCode());
                    finding.setConsequenceCode(defaultFindingWrapper.getConsequenceCode());

                    viewHolder.descriptionValue.setText(finding.findingText);
                    viewHolder.templateFindingValue.setText(defaultFindingWrapper.getFindingText());

                    lastModifiedDateTime = new Date();

                    intrinsicCell = RiskMatrix.getInstance()
                            .getCellForCodes(finding.getConsequenceCode(),
                                    finding.getLikelihoodCode(),
                                    false);
                    viewHolder.intrinsicRiskValue.setText(RiskFormatter.formatRiskLevel(
                            intrinsicCell));
                    // Only a real category (not null, -1 or -2) is selected in the spinner; when
                    // the category listener is attached, that selection marks the header and
                    // reloads the templates.
                    if (finding.findingCategoryId != null && !finding.findingCategoryId.equals(
                            -1L) && !finding.findingCategoryId.equals(-2L)) {
                        FindingCategory findingCategory = FindingCategoryHelper.getInstance()
                                .queryForId(finding
                                        .findingCategoryId);
                        if (findingCategory != null) {
                            viewHolder.categoryValue.setSelection(categoriesAdapter.getItemPosition(findingCategory));
                        }
                    }
                });
    }

    private void initRiskViews() {
        // For audit findings with the risk matrix enabled, each risk row shows when the bundle has
        // neither audit nor template, or when either of them enables that risk. Example: an audit
        // with isTargetRisk false and no template hides the target row.
        if (((FindingActivity) activity).isAuditFinding
                && NCActionHelper.getInstance().select().riskMatrix) {
            QTemplate qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);
            Audit audit = AuditHelper.getObjectFromBundle(dataBundle);

            boolean isIntrinsicRisk =
                    audit == null && qTemplate == null ||
                            audit != null && audit.isIntrinsicRisk ||
                            qTemplate != null && qTemplate.isIntrinsicRisk;

            boolean isTargetRisk =
                    audit == null && qTemplate == null ||
                            audit != null && audit.isTargetRisk ||
                            qTemplate != null && qTemplate.isTargetRisk;

            boolean isResidualRisk =
                    audit == null && qTemplate == null ||
                            audit != null && audit.isResidualRisk ||
                            qTemplate != null && qTemplate.isResidualRisk;

            if (isIntrinsicRisk) {
                viewHolder.intrinsicRiskRow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.intrinsicRiskRow.setVisibility(View.GONE);
            }

            if (isTargetRisk) {
                viewHolder.targetRiskRow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.targetRiskRow.setVisibility(View.GONE);
            }

            if (isResidualRisk) {
                viewHolder.residualRiskRow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.residualRiskRow.setVisibility(View.GONE);
            }
        } else {
            // Otherwise the intrinsic row follows the risk matrix flag, and the target and
            // residual rows follow company settings.
            Company company = CmoApplication.getInstance().getCompany();

            if (NCActionHelper.getInstance().select().riskMatrix) {
                viewHolder.intrinsicRiskRow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.intrinsicRiskRow.setVisibility(View.GONE);
            }

            if (company.isShowTargetRisk) {
                viewHolder.targetRiskRow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.targetRiskRow.setVisibility(View.GONE);
            }

            if (company.isShowResidualRisk) {
                viewHolder.residualRiskRow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.residualRiskRow.setVisibility(View.GONE);
            }
        }

        // All three buttons share this intent; each click rewrites the type extra before
        // launching, and the request code doubles as the risk type so onActivityResult can tell
        // which result came back.
        final Intent intent = new Intent(activity, RiskMatrixActivity.class);

        if (viewHolder.intrinsicRiskRow.getVisibility() == View.VISIBLE) {
            viewHolder.intrinsicRiskValue.setOnClickListener(v -> {
                intent.putExtra("com.quaritra.compliance.androidv17.intent.extra.EXTRA_TYPE_ID", RiskMatrix.INTRINSIC_TYPE);
                startActivityForResult(intent, RiskMatrix.INTRINSIC_TYPE);
            });

            // A stored value is shown only when both codes are set; -1 marks an unset code.
            if (finding.getLikelihoodCode() != -1 && finding.getConsequenceCode() != -1) {
                intrinsicCell = RiskMatrix.getInstance()
                        .getCellForCodes(finding.getConsequenceCode(),
                                finding.getLikelihoodCode(),
                                false);
                viewHolder.intrinsicRiskValue.setText(RiskFormatter.formatRiskLevel(
                        intrinsicCell));
            }
        }

        if (viewHolder.targetRiskRow.getVisibility() == View.VISIBLE) {
            viewHolder.targetRiskValue.setOnClickListener(v -> {
                intent.putExtra("com.quaritra.compliance.androidv17.intent.extra.EXTRA_TYPE_ID", RiskMatrix.TARGET_TYPE);
                startActivityForResult(intent, RiskMatrix.TARGET_TYPE);
            });

            // Target codes can be null as well as -1, so both are checked.
            if (finding.getTargetConsequenceCode() != null && finding.getTargetConsequenceCode() !=
                    -1
                    && finding.getTargetLikelihoodCode() != null && finding.getTargetLikelihoodCode
                    () != -1) {
                targetCell = RiskMatrix.getInstance()
                        .getCellForCodes(finding.getTargetConsequenceCode(),
                                finding.getTargetLikelihoodCode(),
                                false);
                viewHolder.targetRiskValue.setText(RiskFormatter.formatRiskLevel(targetCell));
            }
        }

        if (viewHolder.residualRiskRow.getVisibility() == View.VISIBLE) {
            viewHolder.residualRiskValue.setOnClickListener(v -> {
                intent.putExtra("com.quaritra.compliance.androidv17.intent.extra.EXTRA_TYPE_ID", RiskMatrix.RESIDUAL_TYPE);
                startActivityForResult(intent, RiskMatrix.RESIDUAL_TYPE);
            });

            if (finding.getRRConsequenceCode() != -1 && finding.getRRLikelihoodCode() != -1) {
                residualCell = RiskMatrix.getInstance()
                        .getCellForCodes(finding.getRRConsequenceCode(),
                                finding.getRRLikelihoodCode(),
                                false);
                viewHolder.residualRiskValue.setText(RiskFormatter.formatRiskLevel(residualCell));
            }
        }
    }

    private TextWatcher getDescriptionTextWatcher() {
        return new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every change copies the whole text into the finding and counts as an edit.
                finding.findingText = s.toString();
                lastModifiedDateTime = new Date();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
    }

    private void onAssessedDateClicked() {
        // The calendar starts from the finding date, or the current time when there is none; only
        // year, month and day are replaced, so the time of day of that starting value is kept.
        final Calendar findingCalendar = Calendar.getInstance();
        if (finding.findingDate != null) {
            findingCalendar.setTime(finding.findingDate);
        }

        RestrictedDatePickerDialog.show(activity.getSupportFragmentManager(),
                findingCalendar,
                (picker, year, month, day) -> {
                    findingCalendar.set(Calendar.YEAR, year);
                    findingCalendar.set(Calendar.MONTH, month);
                    findingCalendar.set(Calendar.DAY_OF_MONTH, day);
                    finding.findingDate = findingCalendar.getTime();
                    viewHolder.assessedDateValue.setText(DateTimeFormatter.getDateMediumFormatInUserTZ()
                            .format(finding.findingDate));
                    lastModifiedDateTime = new Date();
                });
    }

    private void initAssessedDateView() {
        viewHolder.assessedDateRow.setVisibility(View.VISIBLE);
        viewHolder.assessedDateRow.setOnClickListener(v -> onAssessedDateClicked());

        if (finding.findingDate != null) {
            viewHolder.assessedDateValue.setText(DateTimeFormatter.getDateMediumFormatInUserTZ()
                    .format(finding.findingDate));
        }
    }

    private void initStatusView() {
        // The status row appears only when the company shows non-compliance statuses.
        if (CmoApplication.getInstance().getCompany().isShowNonComplianceStatus) {
            List<SpecificFindingStatus> statusList = SpecificFindingStatusHelper
                    .getInstance()
                    .queryForAll();
            viewHolder.statusValue.setAdapter(new FindingStatusAdapter(statusList));
            // Preselects the finding's current status. If none matches, the spinner stays on the
            // first entry, and the listener's first call writes that entry's code into
            // finding.statusCode without counting as an edit.
            for (int i = 0; i < statusList.size(); i++) {
                if (statusList.get(i).findingStatusCode == finding.statusCode) {
                    viewHolder.statusValue.setSelection(i);
                    break;
                }
            }
            viewHolder.statusValue.setOnItemSelectedListener(onStatusItemClickedListener);
            viewHolder.statusRow.setVisibility(View.VISIBLE);
        } else {
            viewHolder.statusRow.setVisibility(View.GONE);
        }
    }

    private void initConfidentialView() {
        // The row is hidden when the finding has no owner user, the company does not allow
        // confidential findings, or the user lacks IsMakeConfidential.
        if (null == finding.userId
                || !CmoApplication.getInstance().getCompany().abilityToSetToFindingConfidential
                || !CmoApplication.getInstance().getLoggedInUser().isAllowTo("IsMakeConfidential")) {
            viewHolder.confidentialRow.setVisibility(View.GONE);
        } else {
            viewHolder.confidentialRow.setVisibility(View.VISIBLE);
            viewHolder.confidentialSwitch.setOnCheckedChangeListener(
                    confidentialCheckBoxChangedListener
            );

            // The checkbox listener is attached before this call, so checking the box for an
            // existing list also reveals the users button.
            if (confidentialUsers != null && !confidentialUsers.isEmpty()) {
                viewHolder.confidentialSwitch.setChecked(true);
            }

            viewHolder.confidentialUserButton.setOnClickListener(confidentialBtnClickedListener);
        }
    }

    private void initCommentsView() {
        // Counts the comments stored for the finding; returning from the comments screen rebuilds
        // this row through onActivityResult.
        List<UniversalComment> commentList = CommentsService.getCommentsByOwnerId(finding.findingId,
                CommentsFragment.CommentsEntityType.FINDING);
        viewHolder.commentsRow.setVisibility(View.VISIBLE);
        viewHolder.commentsButton.setOnClickListener(v -> {
            Intent intent = new CommentsActivity.Builder()
                    .setFindingId(finding.findingId)
                    .setCanAddComment(true)
                    .buildIntent(activity);

            startActivityForResult(intent, RequestCodes.COMMENTS_FROM_FINDING);
        });

        // The plural form and the shown number both follow the comment count, for example 0 or 3
        // comments.
        text = getResources().getQuantityString(R.plurals.commonComments,
                commentList.size(),
                commentList.size());
        viewHolder.commentsValue.setText(text);
    }

    private void onAttachmentsRowClicked() {
        Intent intent = new AttachmentsActivity.Builder()
                .setEntityType(AttachmentsActivity.AttachEntityType.FINDING)
                .setEntityID(finding.findingId)
                .buildIntent(activity);

        startActivityForResult(intent, RequestCodes.ATTACHMENTS_FROM_FINDING);
    }

    // ------------------------ CANONICAL METHODS ------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored; every case then passes through to the
        // superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RequestCodes.ATTACHMENTS_FROM_FINDING:
                    refreshAttachmentsCounter();
                    break;

                case RiskMatrix.INTRINSIC_TYPE:
                    if (data != null) {
                        // The chosen cell arrives as a parcelable keyed by RiskMatrixActivity.TAG;
                        // an intent without extras makes requireNonNull throw.
                        intrinsicCell = (RiskMatrix.CellInfo) Objects.requireNonNull(data.getExtras()).getParcelable(RiskMatrixActivity.TAG);
                        viewHolder.intrinsicRiskValue.setText(RiskFormatter.formatRiskLevel(intrinsicCell));
                    }
                    break;

                case RiskMatrix.RESIDUAL_TYPE:
                    if (data != null) {
                        residualCell = (RiskMatrix.CellInfo) Objects.requireNonNull(data.getExtras()).getParcelable(RiskMatrixActivity.TAG);
                        viewHolder.residualRiskValue.setText(RiskFormatter.formatRiskLevel(residualCell));
                    }
                    break;

                case RiskMatrix.TARGET_TYPE:
                    if (data != null) {
                        targetCell = (RiskMatrix.CellInfo) Objects.requireNonNull(data.getExtras()).getParcelable(RiskMatrixActivity.TAG);
                        viewHolder.targetRiskValue.setText(RiskFormatter.formatRiskLevel(targetCell));
                    }
                    break;

                case RequestCodes.COMMENTS_FROM_FINDING:
                    // Rebuilds the comments row to refresh its count.
                    initCommentsView();

                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initAttachmentsView() {
        viewHolder.attachmentsRow.setVisibility(View.VISIBLE);
        refreshAttachmentsCounter();
        viewHolder.attachmentsButton.setOnClickListener(v -> onAttachmentsRowClicked());

    }


    private void refreshAttachmentsCounter() {
        // The count is read from the database, so attachments added in AttachmentsActivity appear
        // on return.
        int count = FindingHelper.getInstance().countAttachments(finding);

        text = getResources().getQuantityString(
                R.plurals.commonAttachments, count, count);
        viewHolder.attachmentsValue.setText(text);
    }

    private void initViews() {
        initJobStepView();
        initCategoryView();
        initFindingTemplateView();
        initCreateDefaultFindingView();

        // The group header gets the mandatory symbol only when isHideAllGroups is set, the same
        // condition under which isMandatoryFieldAnswered requires a group.
        text = (CmoApplication.getInstance().getCompany().isHideAllGroups ?
                getString(R.string.mandatorySymbol) : "")
                + CustomNames.GROUP.toString();
        viewHolder.groupHeader.setText(text);

        // The auditee header is always marked mandatory, since saving needs a non-null auditeeId.
        text = getString(R.string.mandatorySymbol) + CustomNames.AUDITEE.toString();
        viewHolder.auditeeHeader.setText(text);

        text = (CmoApplication.getInstance().getCompany().isAuditeeTypeMandatory ?
                getString(R.string.mandatorySymbol) : "")
                + CustomNames.AUDITEE_TYPE.toString();
        viewHolder.auditeeTypeHeader.setText(text);

        viewHolder.descriptionRow.setVisibility(View.VISIBLE);

        // Prefixes the symbol to the layout's own header text.
        text = getString(R.string.mandatorySymbol) + viewHolder.descriptionHeader.getText();
        viewHolder.descriptionHeader.setText(text);

        if (!Strings.isNullOrEmpty(finding.findingText)) {
            viewHolder.descriptionValue.setText(finding.findingText);
        }
        // The watcher is added after the initial setText, so filling in the stored text does not
        // count as an edit.
        viewHolder.descriptionValue.addTextChangedListener(getDescriptionTextWatcher());

        initGroup();
        initAuditee();
        initAttachmentsView();
        initRiskViews();
        initAssessedDateView();
        initStatusView();
        initConfidentialView();
        initCommentsView();
    }

    private void onAuditeeRowClicked() {
        FilterDialog.show(activity,
                auditeeAdapter,
                (parent, view, position, id) -> {
                    // Picking an auditee stores it, maps the all entry to no auditee, reloads
                    // dependents, and turns the header red when the finding ends up with no
                    // auditee.
                    Auditee auditee = (Auditee) auditeeAdapter.getItem(position);
                    AuditeeHelper.putObjectToBundle(dataBundle, auditee);
                    finding.auditeeId = "7743cf90-dd11-4be9-b915-41cc047bc062".equals(auditee.auditeeId) ? null : auditee.auditeeId;
                    chainedAdapters.updateDependentAdapters(auditeeAdapter);
                    lastModifiedDateTime = new Date();
                    viewHolder.auditeeHeader.setTextColor(finding.auditeeId == null
                            ? Color.RED : ((FindingActivity) activity).blueTextColor);
                });
    }

    private void initCreateDefaultFindingView() {
        if (isDefaultFindingRowVisible()) {
            viewHolder.createDefaultFindingRow.setVisibility(View.VISIBLE);
            viewHolder.createDefaultFindingText.setText(
                    getString(R.string.defaultFinding, CustomNames.FINDING.toString()));
            // Tapping anywhere on the row toggles the checkbox and mirrors its state into
            // finding.isDefault.
            viewHolder.createDefaultFindingRow.setOnClickListener(v -> {
                viewHolder.checkBoxDefaultFinding.setChecked(!viewHolder.checkBoxDefaultFinding
                        .isChecked());
                finding.isDefault = viewHolder.checkBoxDefaultFinding.isChecked();
            });
        } else {
            viewHolder.createDefaultFindingRow.setVisibility(View.GONE);
        }
    }

    private boolean isDefaultFindingRowVisible() {
        Audit audit = AuditHelper.getObjectFromBundle(dataBundle);
        // Only new findings qualify, for users allowed to manage default findings, and inside an
        // audit only when the company allows creating them during perform.
        return isNew && CmoApplication.getInstance().getLoggedInUser().isAllowTo(
                "AllowManageDefaultFindings") && (audit == null ||
                CmoApplication.getInstance().getCompany().isAllowCreateDefaultFindingsInPerform);
    }

    private void initAuditee() {
        viewHolder.auditeeRow.setOnClickListener(v -> onAuditeeRowClicked());
    }

    private void onGroupRowClicked() {
        FilterDialog.show(activity,
                groupsAdapter,
                (parent, view, position, id) -> {
                    Group group = (Group) groupsAdapter.getItem(position);
                    finding.groupId = Constants.getSpecialValue(group.groupId);
                    GroupHelper.putObjectToBundle(dataBundle, group);

                    // Picking a group resets the auditee to the all entry; since that entry always
                    // carries the fixed id, finding.auditeeId is cleared and the user must pick an
                    // auditee again.
                    Auditee auditee = new Auditee();
                    auditee.auditeeId = "7743cf90-dd11-4be9-b915-41cc047bc062";
                    auditee.auditeeName = formatter.formatPlural(R.string.all, CustomNames.AUDITEE);

                    finding.auditeeId = "7743cf90-dd11-4be9-b915-41cc047bc062".equals(auditee.auditeeId) ? null : finding.auditeeId;
                    AuditeeHelper.putObjectToBundle(dataBundle, auditee);
                    // Reloads the auditee list for the new group.
                    chainedAdapters.updateDependentAdapters(groupsAdapter);
                    lastModifiedDateTime = new Date();
                    viewHolder.groupHeader.setTextColor((finding.groupId == null
                            ? Color.RED : ((FindingActivity) activity).blueTextColor));
                });
    }

    private void initGroup() {
        viewHolder.groupRow.setOnClickListener(v -> onGroupRowClicked());
    }

    private void setAuditeeTypeClickListener() {
        viewHolder.auditeeTypeRow.setOnClickListener(v -> FilterDialog.show(activity,
                auditeeTypesAdapter,
                (parent, view, position, id) -> {
                    // Changing the auditee type only updates the bundle and reloads the auditees;
                    // it sets neither lastModifiedDateTime nor a finding field.
                    AuditeeType auditeeType = (AuditeeType) auditeeTypesAdapter.getItem(position);
                    AuditeeTypeHelper.putObjectToBundle(dataBundle, auditeeType);
                    chainedAdapters.updateDependentAdapters(auditeeTypesAdapter);
                    viewHolder.auditeeTypeValue.setText(auditeeType.auditeeTypeName);
                }));
    }

    private void fillTerminology() {
        // The risk and confidential headers take their text from CustomNames rather than from the
        // layout.
        viewHolder.intrinsicRiskHeader.setText(CustomNames.INTRINSIC_RISK.toString());
        viewHolder.targetRiskHeader.setText(CustomNames.TARGET_RISK.toString());
        viewHolder.residualRiskHeader.setText(CustomNames.RESIDUAL_RISK.toString());
        viewHolder.confidentialHeader.setText(CustomNames.CONFIDENTIAL.toString());
    }

    /**
     * Custom field items shared by every finding; updateCustomFields loads them once unless
     * readExtras took them from the activity.
     */
    private List<CustomFieldItem> customFieldItemsForAllFindings;

    /**
     * Created lazily around viewHolder.root; it holds the custom field views that saveCustomFields
     * reads back.
     */
    private CustomFieldsInflater customFieldsInflater;

    private void fillCustomFields() {
        // Loads the values stored for this finding and seeds the bundle with them so the custom
        // field views show them.
        List<FindingCustomField> finCusFields = FindingCustomFieldHelper.getInstance()
                .getByFinding(FindingHelper.getObjectFromBundle(dataBundle).findingId);

        if (finCusFields != null && !finCusFields.isEmpty()) {
            List<CustomFieldItem> fieldItems = CustomFieldItemHelper.getInstance()
                    .getItemsForFindingByCustomFields(finCusFields);

            for (FindingCustomField fcf : finCusFields) {
                boolean found = false;

                // Each stored value is matched to the first item with the same customFieldId, and
                // the labelled break skips the rest; when no item matches, an error is logged and
                // the value is not shown.
                iCfi:
                for (CustomFieldItem cfi : fieldItems) {
                    if (cfi.customFieldId != fcf.customFieldId) {
                        continue;
                    }

                    CustomFieldItemHelper.putCustomFieldValueToBundle(dataBundle, cfi,
                            fcf.findingCustomFieldValue);
                    found = true;
                    break iCfi;
                }

                if (!found) {
                    Timber.e("fillCustomFields: have not found custom field item for " +
                            "finding custom field id: " + fcf.findingCustomField);
                }
            }
        }
    }

    private void readExtras() {
        FindingActivity findingActivity = (FindingActivity) activity;
        Intent intent = findingActivity.getIntent();

        // A new finding is one opened without EXTRA_FINDING_ID; the activity supplies the finding
        // object in both cases.
        isNew = !intent.hasExtra("com.quaritra.compliance.androidv17.intent.extra.EXTRA_FINDING_ID");
        isfromAudit = intent.getBooleanExtra("com.quaritra.compliance.androidv17.intent.extra.EXTRA_FROM_AUDIT", false);

        isAuditFinding = findingActivity.isAuditFinding;

        // These are the activity's own objects, not copies, so edits made here are visible to
        // FindingActivity.
        finding = findingActivity.finding;
        dataBundle = findingActivity.dataBundle;

        targetCell = findingActivity.targetCell;
        residualCell = findingActivity.residualCell;
        intrinsicCell = findingActivity.intrinsicCell;

        confidentialUsers = findingActivity.confidentialUsers;

        customFieldsInflater = findingActivity.customFieldsInflater;
        customFieldItemsForAllFindings = findingActivity.customFieldItemsForAllFindings;
    }

    private void onBack() {
        // Leaves this screen by popping the parent back stack.
        final FragmentManager fragmentManager = getParentFragmentManager();
        fragmentManager.popBackStack();
    }

    private void hideRows() {
        // Opening from an audit hides the group, auditee and auditee type rows; onAdaptersUpdated
        // may later hide the auditee type row again.
        if (isfromAudit) {
            viewHolder.groupRow.setVisibility(View.GONE);
            viewHolder.auditeeRow.setVisibility(View.GONE);
            viewHolder.auditeeTypeRow.setVisibility(View.GONE);
        } else {
            viewHolder.groupRow.setVisibility(View.VISIBLE);
            viewHolder.auditeeRow.setVisibility(View.VISIBLE);
            viewHolder.auditeeTypeRow.setVisibility(View.VISIBLE);
        }

        viewHolder.attachmentsRow.setVisibility(View.VISIBLE);
    }

    private void onAddActionClicked() {
        ActionService.showActions(isAuditFinding, finding, activity);
    }

    private void saveIfDefaultSelected() {
        // Acts only when the default finding box is ticked. Without an audit in the bundle a
        // stand-alone template is stored; inside an audit a NonCompliance template is stored
        // against the question from the bundle, or the finding's own question when the bundle has
        // none. Ids are the current time in milliseconds, and the codes reflect the intrinsic cell
        // because calculateRisks runs first.
        if (viewHolder.checkBoxDefaultFinding.isChecked()) {
            this.finding.isDefault = true;
            if (AuditHelper.getObjectFromBundle(dataBundle) == null) {
                StandAloneDefaultFinding nc = new StandAloneDefaultFinding();
                nc.defaultFindingId = System.currentTimeMillis();
                nc.defaultFindingText = this.finding.findingText;
                nc.findingCategoryId = this.finding.findingCategoryId;
                nc.consequenceCode = finding.getConsequenceCode();
                nc.likelihoodCode = finding.getLikelihoodCode();
                nc.comment = "";
                StandAloneDefaultFindingHelper.getInstance().createOrUpdate(nc);
            } else {
                NonCompliance nc = new NonCompliance();
                nc.nonComplianceId = System.currentTimeMillis();
                nc.nonComplianceText = this.finding.findingText;
                nc.categoryId = this.finding.findingCategoryId;
                nc.consequenceCode = finding.getConsequenceCode();
                nc.likelihoodCode = finding.getLikelihoodCode();
                nc.autoRaise = false;
                Question question = QuestionHelper.getObjectFromBundle(dataBundle);
                if (question == null) {
                    nc.questionId = this.finding.questionId;
                } else {
                    nc.questionId = question.questionId;
                }
                NonComplianceHelper.getInstance().createOrUpdate(nc);
            }
        }
    }

    private void saveConfidentialUsers() {
        // Skips saving only when the row is shown and its switch is off; a hidden row still saves
        // whatever list is held.
        if (isRowVisible(viewHolder.confidentialRow) && !viewHolder.confidentialSwitch.isChecked()) {
            return;
        }
        if (confidentialUsers != null && !confidentialUsers.isEmpty()) {
            Date date = new Date();

            // One record per user, all sharing one timestamp, each added with create rather than
            // merged with existing records.
            for (User user : confidentialUsers) {
                FindingConfidentialUser fCUser = new FindingConfidentialUser();
                fCUser.findingId = finding.findingId;
                fCUser.createdDateTime = date;
                fCUser.modifiedDateTime = date;
                fCUser.userId = user.userId;

                FindingConfidentialUserHelper.getInstance().create(fCUser);
            }
        }
    }

    private void saveCustomFields() {
        if (customFieldsInflater == null) {
            return;
        }

        Date currentDate = new Date();

        List<CustomFieldView> cfViews = customFieldsInflater.getCustomFieldsViews();

        if (cfViews == null || cfViews.isEmpty()) {
            return;
        }

        List<FindingCustomField> finCustomFields = new ArrayList<>();

        // For each displayed field, reuses the record stored for this finding or starts a new one.
        for (CustomFieldView cfv : customFieldsInflater.getCustomFieldsViews()) {
            CustomField cf = cfv.getCustomField();

            FindingCustomField finCustomField = FindingCustomFieldHelper.getInstance()
                    .getByTmplIdAndFinding(cf.customFieldId, finding.findingId);

            boolean newCf = finCustomField == null;

            if (newCf) {
                finCustomField = new FindingCustomField();
                finCustomField.customFieldId = cf.customFieldId;
                finCustomField.findingID = finding.findingId;
            }

            finCustomField.modifiedDateTime = currentDate;

            // The value comes from the bundle. A calendar value is converted to UTC only when it
            // is non-empty and differs from the stored value, so an unchanged stored date is not
            // converted twice.
            String cfValue = CustomFieldItemHelper
                    .getCustomFieldValueFromBundle(dataBundle, cfv.getCustomFieldItem());

            // type 2 holds a date that is stored in UTC
            if (cf.customFieldType == CustomFieldType.CALENDAR
                    && !Strings.isNullOrEmpty(cfValue)
                    && !cfValue.equals(finCustomField.findingCustomFieldValue)) {
                finCustomField.findingCustomFieldValue = DateTimeFormatter.getUTCDateFromDefault(cfValue);
            } else {
                finCustomField.findingCustomFieldValue = cfValue;
            }

            // Existing records are always rewritten, even with a null value; new ones are kept
            // only when they hold a value.
            if (!newCf) {
                finCustomFields.add(finCustomField);
            } else if (finCustomField.findingCustomFieldValue != null) {
                finCustomFields.add(finCustomField);
            }
        }

        // All stored fields of the finding are deleted and the collected list is recreated, so
        // fields that are no longer displayed lose their stored values.
        FindingCustomFieldHelper
                .getInstance()
                .delete(finding);

        for (FindingCustomField fcf : finCustomFields) {
            FindingCustomFieldHelper
                    .getInstance()
                    .create(fcf);
        }
    }

    private void calculateRisks() {
        // A null cell resets both codes to -1. The finding's risk code takes the intrinsic cell's
        // score, while target and residual keep only their codes.
        if (intrinsicCell == null) {
            finding.findingRiskCode = -1L;
            finding.setConsequenceCode(-1);
            finding.setLikelihoodCode(-1);
        } else {
            finding.findingRiskCode = intrinsicCell.riskScore.score;
            finding.setLikelihoodCode((intrinsicCell.likelihood.code));
            finding.setConsequenceCode((intrinsicCell.consequence.code));
        }

        if (residualCell == null) {
            finding.setRRConsequenceCode(-1);
            finding.setRRLikelihoodCode(-1);
        } else {
            finding.setRRConsequenceCode(residualCell.consequence.code);
            finding.setRRLikelihoodCode(residualCell.likelihood.code);
        }

        if (targetCell == null) {
            finding.setTargetConsequenceCode(-1);
            finding.setTargetLikelihoodCode(-1);
        } else {
            finding.setTargetConsequenceCode(targetCell.consequence.code);
            finding.setTargetLikelihoodCode(targetCell.likelihood.code);
        }
    }

    private void markMandatoryFields() {
        // Headers turn red for missing values: auditee when null or "-2", group only when groups
        // are mandatory, description when visible and empty, and category when mandatory, visible
        // and null, -1 or -2; CustomFieldService marks the custom fields.
        viewHolder.auditeeHeader.setTextColor(finding.auditeeId == null || finding.auditeeId.equals("-2")
                ? Color.RED : ((FindingActivity) activity).blueTextColor);
        viewHolder.groupHeader.setTextColor(CmoApplication.getInstance().getCompany().isHideAllGroups
                && (finding.groupId == null || finding.groupId == -2) ? Color.RED :
                ((FindingActivity) activity).blueTextColor);
        if (isRowVisible(viewHolder.descriptionRow)) {
            viewHolder.descriptionHeader.setTextColor(viewHolder.descriptionValue.getText()
                    .toString().isEmpty() ? Color.RED : ((FindingActivity) activity).blueTextColor);
        }
        if (CmoApplication.getInstance().getCompany().isFindingCategoryMandatory && isRowVisible(
                viewHolder.categoryRow)) {
            viewHolder.categoryHeader.setTextColor((finding.findingCategoryId == null
                    || finding.findingCategoryId.equals(-1L)
                    || finding.findingCategoryId == -2) ? Color.RED :
                    ((FindingActivity) activity).blueTextColor);
        }

        CustomFieldService.markEmptyMandatoryCustomFields(customFieldsInflater.getCustomFieldsViews(), dataBundle);
    }

    private boolean isRowVisible(ViewGroup view) {
        return view.getVisibility() == View.VISIBLE;
    }

    private boolean isMandatoryFieldAnswered() {
        // The checks run in order, and the first failure returns false; category counts as missing
        // when it is mandatory and visible, the list has entries, and the id is null, -1 or -2.
        if (CmoApplication.getInstance().getCompany().isFindingCategoryMandatory && isRowVisible(
                viewHolder.categoryRow) && categoriesAdapter.getCount() > 0
                && (finding.findingCategoryId == null || finding.findingCategoryId.equals(-1L)
                || finding.findingCategoryId == -2)) {
            return false;
        }

        if (isRowVisible(viewHolder.auditeeRow) && viewHolder.auditeeValue.getText().length() == 0) {
            return false;
        }

        if (!CustomFieldService.isMandatoryCustomFieldsAnswered(customFieldsInflater, dataBundle)) {
            return false;
        }

        // Even with the auditee row hidden, a null auditeeId blocks saving.
        if (finding.auditeeId == null) {
            return false;
        }

        // When groups are mandatory, null, -1 and -2 all count as no group.
        if (CmoApplication.getInstance().getCompany().isHideAllGroups
                && (finding.groupId == null || finding.groupId == -2 || finding.groupId == -1)) {
            return false;
        }

        // The description is required only when its row is visible.
        return !isRowVisible(viewHolder.descriptionRow) || !Strings.isNullOrEmpty(finding.findingText);
    }

    private void onSaveClicked() {
        // An invalid GPS custom field stops saving without any toast.
        if (customFieldsInflater != null && !customFieldsInflater.isGpsValueValid()) {
            return;
        }

        if (!isMandatoryFieldAnswered()) {
            markMandatoryFields();
            Toast.makeText(activity, R.string.toastFillAllMandatoryFields, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // calculateRisks runs first because the default finding template saved below copies the
        // intrinsic codes.
        calculateRisks();

        Date currentDate = new Date();

        // Creation time is set only once; the modification time and, if unset, the finding date
        // take the same save time.
        if (finding.createdDateTime == null) {
            finding.createdDateTime = currentDate;
        }

        finding.modifiedDateTime = currentDate;

        // In case if date was not selected
        if (finding.findingDate == null) {
            finding.findingDate = currentDate;
        }

        // A company id of zero or less is replaced with the current company's id.
        if (finding.companyId <= 0) {
            finding.companyId = CmoApplication.getInstance().getCompany().companyId;
        }

        // Templates, confidential users and custom fields are written before the finding row
        // itself.
        saveIfDefaultSelected();

        saveConfidentialUsers();
        saveCustomFields();
        saveAttachments();

        FindingHelper.getInstance().createOrUpdate(finding);
        // After the finding is stored, the action workflow checks run for its id, then the
        // activity finishes with RESULT_OK and that id.
        ActionManagementProcessService.checkActionsRelatedToFindingWorkflow(finding.findingId);

        prepareActivityResult(true);
        activity.finish();
    }

    private void saveAttachments() {
    }

    private void onDeleteClicked() {
        // Deleting needs AllowDeleteFinding and a confirmation; confirming deletes through
        // FindingService and closes the activity.
        if (!CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowDeleteFinding")) {
            Toast.makeText(activity, R.string.toastDoNotHavePermissionToDeleteFinding, Toast.LENGTH_LONG)
                    .show();
            return;
        }

        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.warning)
                .setMessage(R.string.warningRemoveFinding)
                .setPositiveButton(android.R.string.yes,
                        (dialog, which) -> {
                            FindingService.deleteFinding(finding);
                            activity.finish();
                        })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    private void prepareActivityResult(boolean finish) {
        // true returns RESULT_OK with the finding id; false returns RESULT_CANCELED with no data.
        if (finish) {
            Intent intent = new Intent();
            intent.putExtra("com.quaritra.compliance.androidv17.intent.extra.RESULT_FINDING_ID", finding.findingId);
            activity.setResult(Activity.RESULT_OK, intent);
        } else {
            activity.setResult(Activity.RESULT_CANCELED);
        }
    }

    // ------------------------ CANONICAL METHODS ------------------------

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.edit_finding_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem addActionItem = menu.findItem(R.id.addAction);
        // The add-action title uses the singular custom name for actions.
        addActionItem.setTitle(formatter.formatSingular(R.string.addActionMenuItem, CustomNames.ACTION));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // With no edit since opening, or an edit time equal to the stored modification
                // time, Up leaves at once.
                if (lastModifiedDateTime == null
                        || lastModifiedDateTime.equals(finding.modifiedDateTime)) {
                    onBack();
                    return true;
                }
                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.saveEntityDialogTitle,
                                CustomNames.FINDING.toString()))
                        .setNeutralButton(getString(R.string.yes),
                                (dialog, which) -> {
                                    // Answering yes leaves without saving, and for a new finding
                                    // its attachments are first deleted on the background
                                    // executor; answering no stays on the screen.
                                    if (isNew) {
                                        CmoApplication.getInstance().getBackgroundExecutor()
                                                .submit(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        FindingAttachmentHelper.getInstance()
                                                                .deleteByFinding(finding.findingId);
                                                    }
                                                });
                                    }
                                    dialog.cancel();
                                    onBack();
                                })
                        .setNegativeButton(getString(R.string.no), null)
                        .show();
                return true;
            case R.id.addAction:
                if (CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowAddActionForFinding"))
                    onAddActionClicked();
                else
                    Toast.makeText(requireContext(), getString(R.string.cannotCreateAction, "Action"), Toast.LENGTH_LONG).show();
                return true;
            case R.id.delete_finding:
                onDeleteClicked();
                return true;
            case R.id.save_finding:
                onSaveClicked();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        if (isNew) {
            // For a new finding, the first item of the inflated menu is hidden.
            menu.getItem(0).setVisible(false);
        }
    }
}
