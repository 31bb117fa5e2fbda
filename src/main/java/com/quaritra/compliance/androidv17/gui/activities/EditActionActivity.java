/*
 * Drives the screen that creates a new action record or edits a stored one, and returns the action
 * id and chosen status to the screen that started it. onCreate starts LoadData, which inflates and
 * binds the views on the main thread, then on a worker thread reads the company, intent extras and
 * the stored or new action, builds the chained list adapters and loads custom field values; its
 * onPostExecute applies the permission checks and fills every row. Each picker row opens a
 * FilterDialog, writes the choice into the shared dataBundle and the action, queues a JSON change
 * entry and stamps lastModifiedDateTime. Back, home and save compare that stamp with
 * action.modifiedDateTime, check the mandatory fields, collect the change entries into
 * action.changes and write custom fields and the action on a worker thread. Builder composes the
 * launching Intent whose extras readExtras and initAction read back.
 */
package com.quaritra.compliance.androidv17.gui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quaritra.compliance.androidv17.ApplicationSettings;
import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.GpsLocationProvider;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.RequestCodes;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.ActionAttachment;
import com.quaritra.compliance.androidv17.database.entities.ActionCategory;
import com.quaritra.compliance.androidv17.database.entities.ActionCustomField;
import com.quaritra.compliance.androidv17.database.entities.ActionHyperlink;
import com.quaritra.compliance.androidv17.database.entities.ActionPriority;
import com.quaritra.compliance.androidv17.database.entities.ActionStatus;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowStep;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditClassCategory;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.AuditeeType;
import com.quaritra.compliance.androidv17.database.entities.Company;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItem;
import com.quaritra.compliance.androidv17.database.entities.DefaultAction;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.entities.History;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.entities.StandaloneDefaultAction;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.helpers.ActionAttachmentHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionCustomFieldHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionHistoryCommentsHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionHyperlinkHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionPriorityHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionStatusHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionWorkflowHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionWorkflowStepHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeTypeHelper;
import com.quaritra.compliance.androidv17.database.helpers.CustomFieldItemHelper;
import com.quaritra.compliance.androidv17.database.helpers.DefaultActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingHelper;
import com.quaritra.compliance.androidv17.database.helpers.GroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.HistoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.NCActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateHelper;
import com.quaritra.compliance.androidv17.database.helpers.QuestionHelper;
import com.quaritra.compliance.androidv17.database.helpers.StandaloneDefaultActionHelper;
import com.quaritra.compliance.androidv17.database.types.CustomFieldType;
import com.quaritra.compliance.androidv17.database.updaters.ActionPriorityUpdater;
import com.quaritra.compliance.androidv17.database.updaters.ActionWorkflowStepUpdater;
import com.quaritra.compliance.androidv17.database.updaters.AuditeeUpdater;
import com.quaritra.compliance.androidv17.database.updaters.DefaultActionWrapperUpdater;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.database.wrappers.ActionCategoryWrapper;
import com.quaritra.compliance.androidv17.database.wrappers.DefaultActionWrapper;
import com.quaritra.compliance.androidv17.database.wrappers.ResponsibleWrapper;
import com.quaritra.compliance.androidv17.events.ObjectChangedEvent;
import com.quaritra.compliance.androidv17.gui.adapters.ActionCategoryWrapperAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.ActionStatusAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.AuditeeTypesAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.ChainedAdapters;
import com.quaritra.compliance.androidv17.gui.adapters.GroupsAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.ResponsibleWrapperAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.SingleLineTextAdapter;
import com.quaritra.compliance.androidv17.gui.dialogs.FilterDialog;
import com.quaritra.compliance.androidv17.gui.dialogs.LoadingProgressDialog;
import com.quaritra.compliance.androidv17.gui.dialogs.RestrictedDatePickerDialog;
import com.quaritra.compliance.androidv17.gui.dialogs.SaveEntityDialog;
import com.quaritra.compliance.androidv17.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.androidv17.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.androidv17.gui.utils.Activities;
import com.quaritra.compliance.androidv17.gui.utils.CustomFieldsInflater;
import com.quaritra.compliance.androidv17.gui.utils.DateTimeUtils;
import com.quaritra.compliance.androidv17.gui.views.customfields.CustomFieldView;
import com.quaritra.compliance.androidv17.services.ActionManagementProcessService;
import com.quaritra.compliance.androidv17.services.ActionService;
import com.quaritra.compliance.androidv17.services.CustomFieldService;
import com.quaritra.compliance.androidv17.utils.Calendars;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.quaritra.compliance.androidv17.utils.GpsToLambertConverter;
import com.quaritra.compliance.androidv17.utils.Identifiable;
import com.google.common.base.Strings;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import timber.log.Timber;

/**
 * Listens for chained adapter refreshes through onAdaptersUpdated, and supplies onSaveConfirmed
 * and onSaveRejected for the save-entity interface; most state below is filled in by LoadData
 * before any row can be tapped.
 */
public class EditActionActivity extends FragmentActivity implements ChainedAdapters.OnAdaptersUpdatedListener, SaveEntityDialog.ActivityWithAskSavingFunction {
    private static final String TAG = EditActionActivity.class.getSimpleName();

    /**
     * Kept as a named reference so the anonymous listeners and AsyncTasks below can pass this
     * activity as a Context without writing EditActionActivity.this.
     */
    private final FragmentActivity activity = this;

    /**
     * Taken from the application in LoadData.onPreExecute, which execute() runs at once on the
     * main thread, so it is set before onStart registers this activity and before onStop
     * unregisters it.
     */
    private EventBus eventBus;

    /**
     * Created in initAdapters; used there to build the plural label of the placeholder auditee
     * entry.
     */
    private CustomNameFormatter formatter;

    /**
     * Header colours read from resources in LoadData.onPreExecute; blueTextColor and
     * enabledHeaderTextColor both come from text_highlighted, disabledHeaderTextColor from
     * text_primary, and Color.RED marks missing mandatory values.
     */
    int blueTextColor;
    int disabledHeaderTextColor;
    int enabledHeaderTextColor;

    /**
     * Built in initAdapters; updateAdapters refreshes all main adapters after loading,
     * updateDependentAdapters refreshes the lists that depend on a changed picker, and each
     * refresh ends in onAdaptersUpdated.
     */
    private ChainedAdapters chainedAdapters;

    /**
     * Read from the application in LoadData.doInBackground before readExtras and initAction, which
     * need it; its flags decide which rows show and which values are mandatory.
     */
    private Company company;

    /**
     * The record being edited: loaded by readExtras when the intent names an id, otherwise created
     * by initAction; initAdapters also puts it into dataBundle, and the format methods read it
     * from there.
     */
    private Action action;

    /**
     * Preset when only one group exists, taken from the audit, or from EXTRA_GROUP_ID in that
     * order, each later source overriding; initAction copies it into a newly created action only.
     */
    private Group group;

    /**
     * Filled by readExtras from the intent; initAction copies these into a newly created action,
     * and the audit and audit question also decide whether group and auditee can be edited.
     */
    private Long questionId;
    private Auditee auditee;
    private Audit audit;
    private AuditQuestion auditQuestion;
    private String auditQuestionID;

    /**
     * Created on the first refreshCustomFieldsRows call and reused after that; it stays null until
     * then, which is why onSaveClicked and isMandatoryFieldAnswered test it for null.
     */
    private CustomFieldsInflater customFieldsInflater;

    /**
     * isEditMode comes from EXTRA_IS_EDIT and makes text, due date and responsible editable
     * whatever the operations allow; isNew comes from EXTRA_ACTION_IS_NEW and decides the title,
     * the responsible reset and the create-default-action row.
     */
    private boolean isEditMode;
    private boolean isNew;

    /**
     * RESULT keys are read by the caller from the Intent built in prepareActivityResult; the EXTRA
     * keys are written by Builder and read back in readExtras, initAction and LoadData.
     */
    public final static String RESULT_ACTION_ID = "com.quaritra.compliance.androidv17.intent.extra.RESULT_ACTION_ID";
    public final static String RESULT_ACTION_STATUS = "com.quaritra.compliance.androidv17.intent.extra.RESULT_ACTION_STATUS";
    public final static String EXTRA_ACTION_CATEGORY_ID = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_ACTION_CATEGORY_ID";
    public final static String EXTRA_ACTION_IS_NEW = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_ACTION_IS_NEW";
    private static final String EXTRA_ACTION_ID = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_ACTION_ID";
    private static final String EXTRA_AUDIT_QUESTION_ID = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_AUDIT_QUESTION_ID";
    /**
     * Request code for the attachments screen, matched again in onActivityResult next to the
     * comments request code.
     */
    private final int attachmentsRequestCode = 1;
    private static final String EXTRA_AUDIT_ID = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_AUDIT_ID";
    private static final String EXTRA_QUESTION_ID = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_QUESTION_ID";
    public final static String EXTRA_IS_EDIT = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_IS_EDIT";
    private static final String EXTRA_FINDING_ID = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_FINDING_ID";
    private static final String EXTRA_FINDING_CATEGORY_ID = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_FINDING_CATEGORY_ID";
    private static final String EXTRA_FINDING_RR_LIKELIHOOD_CODE_ID = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_FINDING_RR_LIKELIHOOD_CODE_ID";
    private static final String EXTRA_FINDING_RR_CONSEQUENCE_CODE_ID = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_FINDING_RR_CONSEQUENCE_CODE_ID";
    private static final String EXTRA_FINDING_RESIDUAL_RISK_CODE_ID = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_FINDING_RESIDUAL_RISK_CODE_ID";
    private static final String EXTRA_AUDIT_CLASSES = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_AUDIT_CLASSES";
    private static final String EXTRA_AUDIT_CATEGORIES = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_AUDIT_CATEGORIES";
    private static final String EXTRA_AUDITEE_ID = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_AUDITEE_ID";
    private static final String EXTRA_GROUP_ID = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_GROUP_ID";
    private static final String EXTRA_AUDIT_QTEMPLATE_ID = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_AUDIT_QTEMPLATE_ID";
    private static final String EXTRA_FROM_AUDIT = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_FROM_AUDIT";

    /**
     * From EXTRA_FROM_AUDIT; hides the group, auditee and auditee type rows and makes initAction
     * copy the audit question and question ids into a new action.
     */
    private boolean fromAudit;

    /**
     * Created in LoadData.onPreExecute and again on each GPS menu tap; permission results for the
     * GPS request codes are forwarded to it in onRequestPermissionsResult.
     */
    private GpsLocationProvider locationProvider;
    /**
     * Operation ids allowed for this action, set in showAvailableOperations; the is*Editable and
     * is*Visible checks, the custom fields and the comment and attachment rows all test
     * membership, and refreshCustomFieldsRows throws if it is still null.
     */
    private Set<String> availableOperations;

    /**
     * All created in initAdapters on the worker thread and shared with dataBundle, so a choice
     * made in one picker is visible to the adapters that depend on it.
     */
    private GroupsAdapter groupsAdapter;
    private SingleLineTextAdapter auditeeAdapter;
    private AuditeeTypesAdapter auditeeTypeAdapter;
    private ActionCategoryWrapperAdapter actionCategoryWrapperAdapter;
    private SingleLineTextAdapter defaultActionWrapperAdapter;
    private SingleLineTextAdapter actionPriorityAdapter;
    private ResponsibleWrapperAdapter responsibleWrapperAdapter;
    private SingleLineTextAdapter actionWorkflowStepAdapter;

    /**
     * Scratch text reused by the init*Row methods and formatActionValue; its value only matters
     * between being set and being shown.
     */
    private String headerText;

    /**
     * Set true after a save attempt fails the mandatory check; from then on the text watcher
     * recolours the description header as the user types and onAdaptersUpdated re-marks every
     * missing field.
     */
    boolean userIsNotRight;

    /**
     * Only filled by the GPS menu item, which passes them to DisplayMapActivity; the action's own
     * coordinates are set elsewhere.
     */
    private double longitude;
    private double latitude;
    private double altitude;

    /**
     * Lets the text watcher skip its first callback, which comes from initActionTextRow filling
     * the description, so that fill does not count as a user edit.
     */
    boolean firstTimeTexChanged;
    /**
     * Edit stamp compared with action.modifiedDateTime by back and home; readExtras starts it at
     * the stored value so an untouched action compares equal, each edit sets a fresh Date, and a
     * save sets both to the same Date.
     */
    Date lastModifiedDateTime;
    /**
     * True only when initAction creates a new action; showAvailableOperations then shows the
     * status row.
     */
    boolean isInitializing;
    /**
     * Guards the form, question and event id rows so they are appended to the root layout once,
     * although onAdaptersUpdated runs after every adapter refresh.
     */
    private boolean extraRowsAdded;

    private ViewHolder viewHolder;

    /**
     * Cache for the custom field items that apply to every action, queried once by
     * getCustomFieldItemsForAllActions.
     */
    private   List<CustomFieldItem> customFieldsItemsForAllActions;

    /**
     * Created in onCreate and attached to the description field in initActionTextRow.
     */
    TextWatcher  textWatcher;
    /**
     * Pending change entries from the picker rows, keyed by field id, so picking the same field
     * twice keeps only the last entry; onSaveClicked copies the values into historyArray.
     */
    private Map<Integer,String> historyMap = new HashMap<>();
    /**
     * Custom field id to the value stored when the screen loaded, filled in
     * LoadData.doInBackground and compared with the values being saved.
     */
    private Map<Long,String> historyOldCustomFieldsMap = new HashMap<>();
    /**
     * Change entries for every current attachment and hyperlink, cleared and rebuilt in
     * onActivityResult after the attachments or comments screen returns.
     */
    private List<String> attachmentHyperlink = new ArrayList<>();
    /**
     * All change entries of one save; List.toString joins them as "[entry1, entry2]" and that text
     * becomes action.changes.
     */
    List<String> historyArray = new ArrayList<>();
    /**
     * Status id returned in RESULT_ACTION_STATUS; starts at 1 and changes only when the user picks
     * a status row entry.
     */
    private long selectedActionStatusCode = 1L;
    /**
     * Shared store of the current selections (audit, action, group, auditee, category,
     * responsible, status step, custom field values) read and written by the adapters, the custom
     * field views and the format methods.
     */
    private DataBundle dataBundle = new DataBundle();
    private  ActionHelper actionHelper = ActionHelper.getInstance();
    private  NCActionHelper ncActionHelper = NCActionHelper.getInstance();

    private  ActionHistoryCommentsHelper actionHistoryCommentsHelper = ActionHistoryCommentsHelper.getInstance();
    // History field ids used in the serialized change entries
    private  int ActionGroup = 2;private  int ActionAuditee = 3;private  int CustomField = 13;private  int actionCategory = 40;
    /**
     * Field ids written as HistoryFieldID in each change entry built by createSerializedData.
     */
    private  int ActionResponsible = 41;private  int ActionCompletedDateTime = 42;private  int ActionCompletedBy = 43;
    private  int ActionApprovedDateTime = 44;private  int ActionApprovedBy = 45;private  int ActionText = 46;
    private  int ActionDueDate = 47;private  int ActionHoursTaken = 48;private  int ActionValue = 49;private  int ActionCarbonCopy = 50;
    private  int ActionFinding = 51;private  int ActionHyperlink = 52;
    private  int ActionAttachment = 53;
    private  int ActionPriorty = 142;
    private  int ActionComment = 151;
    private  int ActionStatus = 155;
    /**
     * ActionProgress and AttachmentRequired are the two ids whose new and old values
     * createSerializedData writes without quotes.
     */
    private  int ActionProgress = 165;private  int AttachmentRequired = 145;
    /**
     * Progress when the progress row was set up; onSaveClicked compares action.progress with it to
     * decide whether to add a progress change entry.
     */
    private  int oldProgress;
    /**
     * Never assigned, so it is null; passed where an entry has no old value or no custom data, and
     * createSerializedData then writes the text null inside quotes.
     */
    private  String nullString;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        firstTimeTexChanged =true;
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // The first callback is the programmatic fill from initActionTextRow, so only
                // later changes stamp lastModifiedDateTime.
                if(!firstTimeTexChanged){
                    lastModifiedDateTime= new Date();
                }
                firstTimeTexChanged =false;
                // After a failed save the description header turns red while the field is empty
                // and back to the highlight colour once text is typed.
                if(userIsNotRight){
                    viewHolder.actionTextHeader.setTextColor(viewHolder.actionTextValue.getText().toString().isEmpty() ? Color.RED: blueTextColor);
                }
            }
        };
        new LoadData().execute();
    }

    /**
     * Runs from LoadData.onPostExecute after showAvailableOperations has filled
     * availableOperations and after defaultActionWrapperAdapter.update(), which the row checks
     * below depend on.
     */
    private void initFormFields()
    {
        initAuditeeGroupRow();
        initActionCategoryRow();
        initActionTextRow();
        initCreateDefaultActionRow();
        initActionValueRow();
        initDueDateRow();
        initDefaultActionRow();
        initActionPriorityRow();
        initResponsibleRow();
        initActionProgressSeekBarRow();
        formatDueDate();
        initAttachmentRequiredRow();


    }

    /**
     * Builds a header and value row in code, using the same style, weights and margins as the
     * layout rows, and appends it to the end of the root layout; onAdaptersUpdated calls it once,
     * only when the action has an event id.
     */
    private void setEventID() {
        LinearLayout linearLayoutEventID;
        linearLayoutEventID = new LinearLayout(EditActionActivity.this, null, R.style.EditActionRow);

        int weightTextView = EditActionActivity.this.getResources().getInteger(R.integer.form_row_title_weight);
        int weightValueView = EditActionActivity.this.getResources().getInteger(R.integer.form_row_value_weight);

        TextView mtextView = new TextView(EditActionActivity.this);
        mtextView.setLayoutParams(setLayoutParams(weightTextView));
        mtextView.setTextAppearance(R.style.EditActionFormHeader);
        mtextView.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);

        TextView mValueTextView = new TextView(EditActionActivity.this);
        mValueTextView.setLayoutParams(setLayoutParams(weightValueView));
        mValueTextView.setTextAppearance(R.style.EditActionFormValue);

        linearLayoutEventID.addView(mtextView);
        linearLayoutEventID.addView(mValueTextView);
        viewHolder.root.addView(linearLayoutEventID);


        // The header is the audit custom name followed by the id string resource.
        String eventIDHeaderText = CustomNames.AUDIT.toString() + EditActionActivity.this.getResources().getText(R.string.id);
        linearLayoutEventID.setVisibility(View.VISIBLE);
        mtextView.setText(eventIDHeaderText);
        mValueTextView.setText(action.eventId);
    }

    /**
     * Only hides the row when the matching operation is missing; otherwise the row keeps the
     * visibility set in the layout.
     */
    private void initAttachmentRequiredRow()
    {
        if(!isActionAttachmentRequiredVisible())
        {
            viewHolder.attachmentRequiredRow.setVisibility(View.GONE);
        }
    }

    /**
     * Row visibility follows the company progress flag, but the seek bar listener is attached
     * either way.
     */
    private void initActionProgressSeekBarRow()
    {
        if(company.isActionProgressEnabled)
        {
            viewHolder.actionProgressRow.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.actionProgressRow.setVisibility(View.GONE);
        }
        // The snapshot and the initial setProgress happen before the listener is attached, so
        // filling the bar neither writes back into the action nor stamps an edit.
        if (action != null) {
            oldProgress = action.progress;
            viewHolder.actionProgressSeekBar.setProgress(action.progress);
            viewHolder.actionProgressValue.setText(String.format("%s%%", action.progress));
        }
        viewHolder.actionProgressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                viewHolder.actionProgressValue.setText(String.format("%s%%", progress));
                // fromUser is not checked, so any progress change, not only a drag, updates the
                // action and counts as an edit.
                action.progress = progress;
                lastModifiedDateTime = new Date();
            }

           @Override
           public void onStartTrackingTouch(SeekBar seekBar)
           {
           }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });
    }

    /**
     * The responsible row is always marked mandatory; without edit mode or the matching operation
     * it gets no click listener and a disabled header.
     */
    private void initResponsibleRow()
    {
        headerText = getString(R.string.mandatorySymbol) + getString(R.string.commonResponsible);
        viewHolder.responsibleHeader.setText(headerText);

        if (isResponsibleEditable())
        {
            viewHolder.responsibleRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onResponsibleRowClicked();
                }
            });
        }
        else
        {
            viewHolder.responsibleHeader.setTextColor(disabledHeaderTextColor);
        }
    }

    /**
     * Guava EventBus dispatches on the runtime type of the posted event, and generics are erased,
     * so any List posted on the bus reaches this method and rebuilds the priority row.
     */
    @Subscribe
    public void initActionPriorityRow(List<Identifiable> IdentifiablesList)
    {
        initActionPriorityRow();
    }

    /**
     * Shown only when the company enables priority, the matching operation is present and the
     * priority adapter has entries; the header gets the mandatory mark when the company requires a
     * priority.
     */
    private void initActionPriorityRow()
    {
        if(isActionPriorityVisible())
        {
            viewHolder.actionPriorityRow.setVisibility(View.VISIBLE);
            if (isActionPriorityEnabled())
            {
                viewHolder.actionPriorityRow.setVisibility(View.VISIBLE);
                viewHolder.actionPriorityRow.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        onActionPriorityRowClicked();
                    }
                });
                headerText = (company.isActionPriorityMandatory ? getString(R.string.mandatorySymbol) : "") + getString(R.string.editActionScreenActionPriority, CustomNames.ACTION.toString());
                viewHolder.actionPriorityHeader.setText(headerText);
                viewHolder.actionPriorityHeader.setTextColor(enabledHeaderTextColor);
            }
            else
            {
                viewHolder.actionPriorityRow.setVisibility(View.GONE);
            }
        }
        else
        {
            viewHolder.actionPriorityRow.setVisibility(View.GONE);
        }
    }

    /**
     * The count is read at this moment, after onPostExecute called
     * defaultActionWrapperAdapter.update(); with no default actions the row stays hidden and
     * unclickable.
     */
    private void initDefaultActionRow()
    {
        if(defaultActionWrapperAdapter.getCount() != 0){
            viewHolder.defaultActionRow.setVisibility(View.VISIBLE);
            viewHolder.defaultActionRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onDefaultActionRowClicked();
                }
            });
            viewHolder.defaultActionHeader.setText(CustomNames.DEFAULT_ACTION.toString());
            viewHolder.defaultActionValue.setText(getResources().getString(R.string.select, CustomNames.ACTION.toString() ));
        }else {
            viewHolder.defaultActionRow.setVisibility(View.GONE);
        }

    }

    /**
     * Only sets the header; the click listener for the due date is attached in
     * showAvailableOperations with the same isDueDateEditable check.
     */
    private void initDueDateRow()
    {
        headerText = getString(R.string.mandatorySymbol) + getString(R.string.commonDueDate);
        viewHolder.dueDateHeader.setText(headerText);
        if (!isDueDateEditable())
        {
            viewHolder.dueDateHeader.setTextColor(disabledHeaderTextColor);
        }
    }

    /**
     * A null company value counts as off; INVISIBLE keeps the row's space in the layout, unlike
     * GONE. Without the matching operation only the header colour changes, not whether the value
     * field accepts input.
     */
    private void initActionValueRow()
    {
        if(company.actionValue != null && company.actionValue)
        {
            viewHolder.actionValueRow.setVisibility(View.VISIBLE);
            viewHolder.actionValueHeader.setText(getString(R.string.editActionScreenActionValue,CustomNames.ACTION.toString()));
            if (!availableOperations.contains("f4bebb1e-bc4d-461c-a851-c02655bc9ba3"))
            {
                viewHolder.actionValueHeader.setTextColor(disabledHeaderTextColor);
            }
        }
        else
        {
            viewHolder.actionValueRow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The watcher is added before setText, so the fill from the action is the first text change
     * and firstTimeTexChanged absorbs it; a new action still has null text here and gets an empty
     * field.
     */
    private void initActionTextRow()
    {
        headerText = getString(R.string.mandatorySymbol) + getString(R.string.commonDescription);
        viewHolder.actionTextHeader.setText(headerText);

        if (!isActionTextEditable())
        {
            viewHolder.actionTextHeader.setTextColor(disabledHeaderTextColor);

        }
        viewHolder.actionTextValue.addTextChangedListener(textWatcher);
        viewHolder.actionTextValue.setText( action == null ? "" : action.actionText);
    }

    /**
     * Shown only for new actions and only when the company allows default actions for standalone
     * or audit actions as matching audit; a tap on the row flips the check box and copies the
     * state into action.isDefault.
     */
    private void initCreateDefaultActionRow()
    {
        if(isDefaultActionRowVisible()){
            viewHolder.createDefaultActionRow.setVisibility(View.VISIBLE);
            viewHolder.createDefaultActionText.setText(CustomNames.DEFAULT_ACTION.toString());
            viewHolder.createDefaultActionRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    viewHolder.checkBoxDefaultAction.setChecked(!viewHolder.checkBoxDefaultAction.isChecked());
                    action.isDefault = viewHolder.checkBoxDefaultAction.isChecked();
                }
            });
        }else {
            viewHolder.createDefaultActionRow.setVisibility(View.GONE);
        }

    }

    /**
     * Header is marked mandatory when the company requires a category; the row is removed entirely
     * when the category cannot be edited.
     */
    private void initActionCategoryRow()
    {
        headerText = (company.actionCategoryMandatory ? getString(R.string.mandatorySymbol) : "") + CustomNames.ACTION_CATEGORY.toString();
        viewHolder.actionCategoryHeader.setText(headerText);

        if (isActionCategoryEditable())
        {
            viewHolder.actionCategoryRow.setVisibility(View.VISIBLE);
            viewHolder.actionCategoryRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onActionCategoryRowClicked();
                }
            });
        }
        else
        {
            viewHolder.actionCategoryRow.setVisibility(View.GONE);
        }
    }

    /**
     * Group is mandatory only when the company hides the all-groups entry, auditee is always
     * mandatory, auditee type follows its own flag; listeners exist only when
     * isGroupAndAuditeeEditable holds, and actions from an audit hide all three rows regardless.
     */
    private void initAuditeeGroupRow()
    {
        headerText = (company.isHideAllGroups ? getString(R.string.mandatorySymbol) : "") + CustomNames.GROUP;
        viewHolder.groupHeader.setText(headerText);

        headerText = getString(R.string.mandatorySymbol) + CustomNames.AUDITEE;
        viewHolder.auditeeHeader.setText(headerText);

        if(company.isAuditeeTypeMandatory){
            headerText = getString(R.string.mandatorySymbol) + CustomNames.AUDITEE_TYPE;
            viewHolder.auditeeTypeHeader.setText(headerText);
        }else{
            viewHolder.auditeeTypeHeader.setText(CustomNames.AUDITEE_TYPE.toString());
        }
        if (isGroupAndAuditeeEditable())
        {
            viewHolder.groupRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onGroupRowClicked();
                }
            });
            viewHolder.auditeeRow.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    onAuditeeRowClicked();
                }
            });
            viewHolder.auditeeTypeRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onAuditeeTypeRowClicked();
                }
            });
        }
        else
        {
            viewHolder.auditeeHeader.setTextColor(disabledHeaderTextColor);
            viewHolder.groupHeader.setTextColor(disabledHeaderTextColor);
            viewHolder.auditeeTypeHeader.setTextColor(disabledHeaderTextColor);
        }

        if (fromAudit)
        {
            viewHolder.groupRow.setVisibility(View.GONE);
            viewHolder.auditeeRow.setVisibility(View.GONE);
            viewHolder.auditeeTypeRow.setVisibility(View.GONE);
        }
    }

    /**
     * Places the custom fields that apply to every action plus those tied to the selected
     * category, sorted with the service comparator; it runs after every adapter refresh, so
     * changing the category changes the set of fields shown.
     */
    private void refreshCustomFieldsRows()
    {
        if (customFieldsInflater == null)
        {
            customFieldsInflater = new CustomFieldsInflater(viewHolder.root, this, dataBundle, CustomFieldView.CustomFieldViewType.LINEAR_LAYOUT_VIEW_TYPE);
        }

        if (availableOperations == null)
        {
            throw new NullPointerException("available operations");
        }

        if (!availableOperations.contains("b0b610b5-6157-436e-935f-a26b1aec8dac"))
        {
            return;
        }

        List<CustomFieldItem> customFieldItems = new ArrayList<>();
        // Copies into a new list so that adding category fields and sorting do not alter the
        // cached list of fields for every action.
        customFieldItems.addAll(getCustomFieldItemsForAllActions());


        ActionCategoryWrapper actionCategoryWrapper = ActionCategoryWrapper.getObjectFromBundle(dataBundle);

        // With no category in dataBundle only the fields for every action are placed.
        if(actionCategoryWrapper != null){
            customFieldItems.addAll(CustomFieldItemHelper.getInstance().getByActionCategory(actionCategoryWrapper.getCategoryId()));
        }

        Collections.sort(customFieldItems, CustomFieldService.customFieldItemComparator);
        customFieldsInflater.setFieldTitleColorForDisabled(disabledHeaderTextColor);
        customFieldsInflater.placeCustomFields(customFieldItems);
    }

    /**
     * Queries the helper on the first call and returns the cached list afterwards.
     */
    private List<CustomFieldItem> getCustomFieldItemsForAllActions()
    {
        if(customFieldsItemsForAllActions != null)
        {
            return customFieldsItemsForAllActions;
        }
        else
        {
            customFieldsItemsForAllActions = CustomFieldItemHelper.getInstance().getForAllActions();
            return customFieldsItemsForAllActions;
        }
    }

    @Override
    protected void onStart()
    {
        // Registers for @Subscribe methods here and unregisters in onStop, so events reach this
        // screen only while it is started.
        super.onStart();
        eventBus.register(this);
    }

    @Override
    protected void onResume()
    {
        // Recounts comments and attachments when returning from the comments or attachments
        // screen; on the first resume the worker thread may not have set action yet, hence the
        // null check.
        super.onResume();
        if(action != null) {
            action.commentsCount = (int) actionHistoryCommentsHelper.getCount(action.actionId);
            formatComments();
            action.attachmentsCount = actionHelper.countAttachments(action);
            formatAttachments();
        }

    }

    @Override
    protected void onStop()
    {
        super.onStop();
        eventBus.unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // onPrepareOptionsMenu changes items by position, so it depends on the item order in this
        // menu resource.
        getMenuInflater().inflate(R.menu.edit_action_menu, menu);
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // For example, a stored action loaded with modifiedDateTime T and left untouched still has
        // T here and closes without asking; after any edit the stamp is a later Date and the save
        // dialog appears. An untouched new action has a null stamp and goes to onSaveRejected.
        if(lastModifiedDateTime != null && !lastModifiedDateTime.equals(action.modifiedDateTime)){
            SaveEntityDialog.showSaveEntityDialog(getSupportFragmentManager(), getString(R.string.saveEntityDialogTitle, CustomNames.ACTION.toString()));
        }else{
            onSaveRejected();
        }
    }

    @Override
    public void onAdaptersUpdated()
    {
        formatGroup();
        formatAuditee();
        formatAuditeeType();
        formatCategory();
        formatPriority();
        formatResponsible();
        formatStatus();
        formatActionValue();
        formatAttachmentRequired();
        refreshCustomFieldsRows();
        // The form and question rows are added only for an action that is not new, and only on the
        // first pass.
        if(!extraRowsAdded && (!isNew || !isNew && fromAudit))
        {
            initFormAndQuestionRow();
        }

        // Once a save attempt has failed, each refresh marks the still-missing mandatory values in
        // red again.
        if(userIsNotRight)
        {
            onSaveConfirmed();
        }

        // Added after the form and question rows, so the event id row appears below them.
        if (action.eventId != null && !extraRowsAdded)
        {
            setEventID();
        }
        // Set after both checks so both see the value from before this pass.
        extraRowsAdded = true;
        LoadingProgressDialog.getInstance().stopLoading();
    }

    /**
     * Appends a form row and a question row built in code; the question id is read from the stored
     * copy of the action, and the form name comes from the template of that question.
     */
    public void initFormAndQuestionRow()
    {
        LinearLayout linearLayoutForm;
        LinearLayout linearLayoutQuestion;
        linearLayoutForm = new LinearLayout(EditActionActivity.this, null, R.style.EditActionRow);

        int weightForm = EditActionActivity.this.getResources().getInteger(R.integer.form_row_title_weight);
        int weightValues = EditActionActivity.this.getResources().getInteger(R.integer.form_row_value_weight);

        TextView mFormTextView = new TextView(EditActionActivity.this);
        mFormTextView.setLayoutParams(setLayoutParams(weightForm));
        mFormTextView.setTextAppearance(R.style.EditActionFormHeader);
        mFormTextView.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);

        TextView mFormValueTextView = new TextView(EditActionActivity.this);
        mFormValueTextView.setLayoutParams(setLayoutParams(weightValues));
        mFormValueTextView.setTextAppearance(R.style.EditActionFormValue);

        linearLayoutForm.addView(mFormTextView);
        linearLayoutForm.addView(mFormValueTextView);
        viewHolder.root.addView(linearLayoutForm);

        linearLayoutQuestion = new LinearLayout(EditActionActivity.this, null, R.style.EditActionRow);
        TextView mQuestionTextView = new TextView(EditActionActivity.this);
        mQuestionTextView.setLayoutParams(setLayoutParams(weightForm));
        mQuestionTextView.setTextAppearance(R.style.EditActionFormHeader);
        mQuestionTextView.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);

        TextView mQuestionValueTextView = new TextView(EditActionActivity.this);
        mQuestionValueTextView.setLayoutParams(setLayoutParams(weightValues));
        mQuestionValueTextView.setTextAppearance(R.style.EditActionFormValue);

        linearLayoutQuestion.addView(mQuestionTextView);
        linearLayoutQuestion.addView(mQuestionValueTextView);
        viewHolder.root.addView(linearLayoutQuestion);

        // Reads the stored action by id, so this is only usable for an action already in the
        // database, which the isNew check in onAdaptersUpdated provides.
        Long questionID = ActionHelper.getInstance().queryForId(action.actionId).questionId;
        if(questionID != null)
        {
            Long QTemplateID = QuestionHelper.getInstance().getQTemplateByQuestionID(questionID);
            String question = QuestionHelper.getInstance().getQuestionByQuestionID(questionID);
            // When the template id is missing the rows stay added but without text; only a missing
            // question id hides them.
            if(QTemplateID != null)
            {
                QTemplate qTemplate = QTemplateHelper.getInstance().queryForId(QTemplateID);
                if(qTemplate == null)
                {
                    return;
                }
                String qTempFormName = qTemplate.qTemplateName;

                linearLayoutForm.setVisibility(View.VISIBLE);
                linearLayoutQuestion.setVisibility(View.VISIBLE);
                mFormTextView.setText(EditActionActivity.this.getResources().getString(R.string.form));
                mFormValueTextView.setText(qTempFormName);
                mQuestionTextView.setText(EditActionActivity.this.getResources().getString(R.string.question));
                mQuestionValueTextView.setText(question);
            }
        }
        else
        {
            linearLayoutForm.setVisibility(View.GONE);
            linearLayoutQuestion.setVisibility(View.GONE);
        }
    }

    /**
     * Width 0 with a weight lets the title and value share the row by the two weight resources;
     * margins are integer resources in dp converted to pixels, for example 8 dp at density 2.0
     * gives 16 px, and the top margin is reused as the bottom margin.
     */
    public LinearLayout.LayoutParams setLayoutParams(int weight)
    {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                0,
                WindowManager.LayoutParams.WRAP_CONTENT,
                weight
        );
        int margin_left = EditActionActivity.this.getResources().getInteger(R.integer.form_row_margin_left_int);
        int margin_right = EditActionActivity.this.getResources().getInteger(R.integer.form_row_margin_right_int);
        int margin_top = EditActionActivity.this.getResources().getInteger(R.integer.form_row_margin_top_int);
        margin_left = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, margin_left, getResources().getDisplayMetrics());
        margin_right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin_right, getResources().getDisplayMetrics());
        margin_top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin_top, getResources().getDisplayMetrics());
        layoutParams.setMargins(margin_left, margin_top, margin_right, margin_top);
        return layoutParams;
    }

    private void refreshActionCategoryRow()
    {
        if (isActionCategoryEditable())
        {
            viewHolder.actionCategoryRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onActionCategoryRowClicked();
                }
            });
            viewHolder.actionCategoryHeader.setTextColor(enabledHeaderTextColor);
        }
        else
        {
            viewHolder.actionCategoryRow.setOnClickListener(null);
            viewHolder.actionCategoryHeader.setTextColor(disabledHeaderTextColor);
        }
    }

    /**
     * Hands every object-changed event to an ActionService.ActionManager bound to this action, and
     * refreshes the attachment count label when the manager reports a new count.
     */
    @Subscribe
    public void onObjectChanged(ObjectChangedEvent e)
    {
        new ActionService.ActionManager(action)
        {
            @Override
            public void onAttachmentsCountChanged(int attachmentsCount)
            {
                formatAttachments();
            }
        }.onObjectChanged(e);
    }

    /**
     * Save errors are caught here: clearing modifiedDateTime and stamping lastModifiedDateTime
     * makes the two differ, so back or home asks about saving again, and the error message is
     * shown as a toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:

                try
                {
                    onSaveClicked();
                }
                catch (Exception e)
                {
                    Timber.e("cannot save or create action", e);
                    if (action != null)
                    {
                        action.modifiedDateTime = null;
                    }
                    lastModifiedDateTime = new Date();
                    Toast.makeText(this, String.valueOf(e.getLocalizedMessage()), Toast.LENGTH_LONG).show();
                }

                return true;
            case R.id.delete_action:
                onDeleteClicked();
                return true;
            case R.id.gps:
                // Each tap creates a new provider; the map opens only if a location is available
                // at once. If permission is still needed, the result arrives in
                // onRequestPermissionsResult, which stores the coordinates in the action instead
                // of opening the map.
                GpsLocationProvider.OnGpsLocationProviderInitListener onGpsLocationProviderInitListener = new GpsLocationProvider.OnGpsLocationProviderInitListener()
                {
                    @Override
                    public void onInitFailed()
                    {
                    }
                };

                locationProvider = new GpsLocationProvider(this, onGpsLocationProviderInitListener);
                if(locationProvider != null) {
                    if(locationProvider.getLocation() != null) {
                        locationProvider.stop();
                        Location location=locationProvider.getLocation();
                        Location locationLa;
                        // With the Lambert setting on, latitude and longitude come from the
                        // converted location while altitude is always taken from the raw GPS fix.
                        if(ApplicationSettings.getInstance(this).isUseLambertCoordinates()) {
                            locationLa=GpsToLambertConverter.ConverterToLambert(location);
                            latitude=locationLa.getLatitude();
                            longitude=locationLa.getLongitude();
                        }else {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                        altitude = location.getAltitude();
                        Intent intent = new Intent(EditActionActivity.this, DisplayMapActivity.class);
                        intent.putExtra("latitude", latitude);
                        intent.putExtra("longitude", longitude);
                        intent.putExtra("altitude",altitude);
                        startActivity(intent);
                    }
                }
                return true;
             // Same save check as onBackPressed, for the up arrow in the action bar.
             case android.R.id.home:
                 if(lastModifiedDateTime != null && !lastModifiedDateTime.equals(action.modifiedDateTime)){
                     SaveEntityDialog.showSaveEntityDialog(getSupportFragmentManager(), getString(R.string.saveEntityDialogTitle, CustomNames.ACTION.toString()));
                 }else{
                     onSaveRejected();
                 }
                 return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // For a new action the first menu item is hidden, and the second is made visible when the
        // screen dimension from the application exceeds 6.8.
        if (isNew) {
            menu.getItem(0).setVisible(false);
            double dimension = CmoApplication.getInstance().getScreenDimension(this);
            if (dimension > 6.8) {
                menu.getItem(1).setVisible(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if(locationProvider != null && ((requestCode == RequestCodes.GPS_GET_LAST_KNOWN_LOCATION) || (requestCode == RequestCodes.GPS_REMOVE_UPDATES) || (requestCode == RequestCodes.GPS_REQUEST_LOCATION_UPDATES) )) {
            locationProvider.onRequestPermissionResult(requestCode,permissions,grantResults);
            if (locationProvider != null && locationProvider.isSuccess() && locationProvider.getLocation() != null)
            {
                locationProvider.stop();
                Location location = locationProvider.getLocation();
                Location locationLa;
                if(ApplicationSettings.getInstance(this).isUseLambertCoordinates()) {
                    locationLa=GpsToLambertConverter.ConverterToLambert(location);
                    action.latitude = locationLa.getLatitude();
                    action.longitude = locationLa.getLongitude();
                    action.x = locationLa.getLatitude();
                    action.y = locationLa.getLongitude();

                }else {
                    action.latitude = location.getLatitude();
                    action.longitude = location.getLongitude();
                    action.x = location.getLatitude();
                    action.y = location.getLongitude();
                }
                action.z = location.getAltitude();
            }
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<ActionAttachment> actionAttachments;
        // 1 is the attachmentsRequestCode request code and 2 the comments request code from
        // showAvailableOperations. A new action is marked modified only when the child returns
        // RESULT_OK.
        if (requestCode == attachmentsRequestCode || requestCode == RequestCodes.ACTION_COMMENTS_REQUEST_CODE) {
            // Without RESULT_OK, or for an existing action, no edit is stamped, but the list below
            // is still rebuilt.
            if(resultCode == RESULT_OK ) {
                if(isNew){
                    lastModifiedDateTime=new Date();
                }
            }
            // One entry per current attachment, carrying its original file name, and one per
            // hyperlink, carrying its title, each with null old value and custom data;
            // onSaveClicked adds them all to the change list.
            actionAttachments= ActionAttachmentHelper.getInstance().getByAction(action.actionId,false);
            attachmentHyperlink.clear();
            for (ActionAttachment aa:actionAttachments){
                String serializedDataJson =createSerializedData(ActionAttachment,aa.originalFileName,nullString,nullString);
                attachmentHyperlink.add(serializedDataJson);
            }
            List<ActionHyperlink> actionHyperlinks=ActionHyperlinkHelper.getInstance().getByActionId(action.actionId,false);
            for (ActionHyperlink ah:actionHyperlinks){
                String serializedDataJson =createSerializedData(ActionHyperlink,ah.title,nullString,nullString);
                attachmentHyperlink.add(serializedDataJson);

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on the worker thread from LoadData. Explicit auditee and group extras override the ones
     * taken from the audit and the single-group preset; a category id of -1 is ignored; the
     * question id is used only when no audit question was found; the stored action is read last.
     */
    private void readExtras() {
        Intent intent = getIntent();
        fromAudit = intent.getBooleanExtra(EXTRA_FROM_AUDIT, false);

        if (intent.hasExtra(EXTRA_AUDIT_ID)) {
            String auditId = intent.getStringExtra(EXTRA_AUDIT_ID);
            audit = AuditHelper.getInstance().queryForId(auditId);
            if (audit != null && !intent.hasExtra(EXTRA_AUDITEE_ID)) {
                auditee = AuditeeHelper.getInstance().queryForId(audit.auditeeId);
            }

            // Only takes the audit's group when the intent gives no group of its own.
            if(audit != null && !intent.hasExtra(EXTRA_GROUP_ID) && audit.groupId != null){
                    group = GroupHelper.getInstance().queryForId(audit.groupId);
            }

        }

        if (intent.hasExtra(EXTRA_ACTION_CATEGORY_ID)) {
            long category_id = intent.getLongExtra(EXTRA_ACTION_CATEGORY_ID,-1);
            if(category_id != -1) {
                ActionCategory actionCategory = ActionCategoryHelper.getInstance().getActionCategoryById(category_id);
                if(actionCategory != null){
                    ActionCategoryWrapper actionCategoryWrapper = new ActionCategoryWrapper(actionCategory);
                    ActionCategoryWrapper.putObjectToBundle(dataBundle, actionCategoryWrapper);
                }
            }
        }

        if (intent.hasExtra(EXTRA_AUDITEE_ID)) {
            auditee = AuditeeHelper.getInstance().queryForId(intent.getStringExtra(EXTRA_AUDITEE_ID));
        }
        if (intent.hasExtra(EXTRA_GROUP_ID)) {
            group = GroupHelper.getInstance().queryForId((intent.getLongExtra(EXTRA_GROUP_ID,-2)));
        }

        if (intent.hasExtra(EXTRA_AUDIT_QUESTION_ID)) {
            auditQuestionID = intent.getStringExtra(EXTRA_AUDIT_QUESTION_ID);
            // An empty audit question id keeps the raw string but loads no record, so questionId
            // from the intent can still be used below.
            if (!Strings.isNullOrEmpty(auditQuestionID)) {
                auditQuestion = AuditQuestionHelper.getInstance().queryForId(auditQuestionID);
            }
            auditQuestionID = intent.getStringExtra(EXTRA_AUDIT_QUESTION_ID);
        }

        if ((auditQuestion == null) && intent.hasExtra(EXTRA_QUESTION_ID)) {
            questionId = intent.getLongExtra(EXTRA_QUESTION_ID, -1);
            // -1 is the default returned when the extra cannot be read as a long, so it becomes
            // null.
            if (questionId == -1) {
                questionId = null;
            }
        }

        if (intent.hasExtra(EXTRA_ACTION_ID)) {
            action = actionHelper.queryForId(intent.getStringExtra(EXTRA_ACTION_ID));
            // Starting the edit stamp at the stored modification time makes an unchanged screen
            // compare equal on back.
            lastModifiedDateTime=action.modifiedDateTime;
        }
    }

    /**
     * A new action can always be deleted; otherwise an open action needs AllowDeleteAction and a
     * completed one needs AllowDeleteCompletedOrVerifiedActions. For example, a completed action
     * with only AllowDeleteAction gets the cannot-remove toast.
     */
    private void onDeleteClicked()
    {
        boolean isAllowToDeleteAction = CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowDeleteAction");
        boolean isAllowToDeleteCompletedOrVerifiedAction = CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowDeleteCompletedOrVerifiedActions");

        if (action.isNew || (action.completedDateTime == null && isAllowToDeleteAction) || (action.completedDateTime != null && isAllowToDeleteCompletedOrVerifiedAction))
        {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.warningRemoveAction)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Finishes without setResult, so the calling screen receives the
                            // default cancelled result.
                            ActionService.deleteAction(action);
                            activity.finish();
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        }
        else
        {
            Toast.makeText(this, getString(R.string.cannotRemoveAction, CustomNames.ACTION), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * For a loaded action only the three risk codes are reset to -1; for a missing action a new
     * one is built with a random UUID, status 1, the company default workflow, a due date at the
     * end of today, and ids taken from the intent and from readExtras.
     */
    private void initAction()
    {
        if (action != null)
        {
            action.rRLikelihoodCode = -1;
            action.rRConsequenceCode = -1;
            action.residualRiskCode = -1;
            return;
        }

        // Makes showAvailableOperations show the status row for this freshly built action.
        isInitializing = true;

        User currentUser = CmoApplication.getInstance().getLoggedInUser();

        action = new Action();
        action.actionId = UUID.randomUUID().toString();
        action.isNew = isNew;
        action.actionStatusCode = 1L;
        if(fromAudit)
        {
            // Prefers the loaded audit question's id and falls back to the raw id from the intent
            // when no record was found.
            action.auditQuestionId = auditQuestion == null ? auditQuestionID : auditQuestion.auditQuestionId;
            if (questionId != null)
            {
                action.questionId = questionId;
            }
            else if (auditQuestion != null)
            {
                action.questionId = auditQuestion.questionId;
            }
        }
        action.createdByUserId = currentUser.userId;
        action.dueDate = DateTimeUtils.getEndOfDayTime(new Date());
        action.localTimezoneOffset=0.0;
        action.actionWorkflowId=CmoApplication.getInstance().getCompany().defaultActionWorkflowId;
        action.findingId = getIntent().getStringExtra(EXTRA_FINDING_ID);

        if (getIntent().hasExtra(EXTRA_FINDING_CATEGORY_ID)) {
            action.findingCategoryId=getIntent().getLongExtra(EXTRA_FINDING_CATEGORY_ID,0);
        }

        // When the intent gives a finding but no category, the category is read from the stored
        // finding.
        if(action.findingId!=null && action.findingCategoryId==null){
            Finding finding= FindingHelper.getInstance().queryForId(action.findingId);
            if(finding!= null){
                action.findingCategoryId=finding.findingCategoryId;
            }
        }

        // A new action starts without a responsible user; otherwise the responsible is taken from
        // dataBundle and the wrapper id is cast to Long.
        if (isNew)
        {
            resetResponsible();
        }
        else
        {
            ResponsibleWrapper responsibleWrapper = ResponsibleWrapper.getObjectFromBundle(dataBundle);
            action.responsibleUserId =  (Long) responsibleWrapper.getId();
        }

        if (group != null)
        {
            action.groupId = group.groupId;
        }

        if(auditee != null)
        {
            action.auditeeId = auditee.auditeeId;
        }

        // The company comes from the audit when there is one, otherwise from the current company.
        if (audit == null)
        {
            action.companyId = company.companyId;
        }
        else
        {
            action.companyId = audit.companyId;
        }

        // A found audit question sets the id again here, so it applies whether or not fromAudit is
        // set.
        if(auditQuestion != null)
        {
            action.auditQuestionId = auditQuestion.auditQuestionId;
        }

        action.auditClasses = getIntent().getLongArrayExtra(EXTRA_AUDIT_CLASSES);
        action.auditCategories = getIntent().getLongArrayExtra(EXTRA_AUDIT_CATEGORIES);
        action.auditUniqueQTemplateId = getIntent().getStringExtra(EXTRA_AUDIT_QTEMPLATE_ID);

        Intent serializedIntent = getIntent();
        if (serializedIntent.hasExtra(EXTRA_FINDING_RR_LIKELIHOOD_CODE_ID)) {
            action.rRLikelihoodCode = serializedIntent.getIntExtra(EXTRA_FINDING_RR_LIKELIHOOD_CODE_ID, -1);
        }
        if (serializedIntent.hasExtra(EXTRA_FINDING_RR_CONSEQUENCE_CODE_ID)) {
            action.rRConsequenceCode = serializedIntent.getIntExtra(EXTRA_FINDING_RR_CONSEQUENCE_CODE_ID, -1);
        }
        // Read without a hasExtra check because Builder always writes this extra, as -1.
        action.residualRiskCode = serializedIntent.getIntExtra(EXTRA_FINDING_RESIDUAL_RISK_CODE_ID, -1);

        ActionCategoryWrapper actionCategoryWrapper = ActionCategoryWrapper.getObjectFromBundle(dataBundle);
        if(actionCategoryWrapper != null){
            // -1 from the category wrapper means no category, stored as null.
            action.actionCategoryId = (actionCategoryWrapper.getCategoryId() == -1) ? null : actionCategoryWrapper.getCategoryId();
        }

    }

    /**
     * Runs on the LoadData worker thread; a Looper is prepared there if none exists so code that
     * needs one on this thread can run. The audit, action and auditee go into dataBundle first
     * because the adapters read their selections from it.
     */
    private void initAdapters(Activity activity)
    {
        if (Looper.myLooper() == null)
        {
            Looper.prepare();
        }

        AuditHelper.putObjectToBundle(dataBundle, audit);
        ActionHelper.putObjectToBundle(dataBundle, action);
        AuditeeHelper.putObjectToBundle(dataBundle, auditee);

        groupsAdapter = new GroupsAdapter(activity, dataBundle, company.isHideAllGroups);
        groupsAdapter.setResourceId(android.R.layout.simple_list_item_1);

        formatter = new CustomNameFormatter(this.getResources());

        //Auditee GUI
        auditeeAdapter = new SingleLineTextAdapter(activity, dataBundle, new AuditeeUpdater());
        // Placeholder auditee meaning all auditees, added to the auditee list; the same id literal
        // is tested in onAuditeeRowClicked, onSaveConfirmed and isMandatoryFieldAnswered, where it
        // counts as no auditee chosen.
        Auditee defaultValue = new Auditee();
        defaultValue.auditeeId = "7743cf90-dd11-4be9-b915-41cc047bc062";
        defaultValue.auditeeName = formatter.formatPlural(R.string.all, CustomNames.AUDITEE);
        auditeeAdapter.setDefaultValue(defaultValue);
        auditeeAdapter.setResourceId(android.R.layout.simple_list_item_1);

        //Auditee Type GUI
        auditeeTypeAdapter = new AuditeeTypesAdapter(activity, dataBundle);
        auditeeTypeAdapter.setResourceId(android.R.layout.simple_list_item_1);
        // The category adapter is given the action's question id, or 0 when the action has none.
        if(action.questionId != null) {
            actionCategoryWrapperAdapter = new ActionCategoryWrapperAdapter(activity, dataBundle, !company.isHideAllActionCategory, action.questionId);
        }else {
            actionCategoryWrapperAdapter = new ActionCategoryWrapperAdapter(activity, dataBundle, !company.isHideAllActionCategory, 0L);
        }
        actionCategoryWrapperAdapter.setResourceId(android.R.layout.simple_list_item_1);

        defaultActionWrapperAdapter = new SingleLineTextAdapter(activity, dataBundle, new DefaultActionWrapperUpdater());
        defaultActionWrapperAdapter.setResourceId(android.R.layout.simple_list_item_1);

        actionPriorityAdapter = new SingleLineTextAdapter(activity, dataBundle, new ActionPriorityUpdater());
        actionPriorityAdapter.setResourceId(android.R.layout.simple_list_item_1);
        // Placeholder priority labelled as a prompt to select; onActionPriorityRowClicked matches
        // its id and clears the action's priority when it is picked.
        ActionPriority defaultActionPriorityValue= new ActionPriority();
        defaultActionPriorityValue.actionPriorityId="238976ce-684e-486d-afe8-2075d6ee9366";
        defaultActionPriorityValue.actionPriorityName= getResources().getString(R.string.select, getString(R.string.editActionScreenActionPriority, CustomNames.ACTION.toString()));
        actionPriorityAdapter.setDefaultValue(defaultActionPriorityValue);
        responsibleWrapperAdapter= new ResponsibleWrapperAdapter(activity, dataBundle);
        responsibleWrapperAdapter.setResourceId(android.R.layout.simple_list_item_1);
        // Declared as SingleLineTextAdapter but built as ActionStatusAdapter, which lists the
        // workflow steps shown in the status row.
        actionWorkflowStepAdapter = new ActionStatusAdapter(activity, dataBundle, new ActionWorkflowStepUpdater());
        actionWorkflowStepAdapter.setResourceId(android.R.layout.simple_list_item_1);

        // updateAdapters refreshes the six main adapters; the dependent links make a change to
        // group or auditee type refresh the auditee list, a change to group or auditee refresh the
        // category list, and a change of category refresh the default action list.
        chainedAdapters = new ChainedAdapters.Builder()
                .addMainAdapter(groupsAdapter)
                .addMainAdapter(actionPriorityAdapter)
                .addMainAdapter(actionCategoryWrapperAdapter)
                .addMainAdapter(actionWorkflowStepAdapter)
                .addMainAdapter(auditeeAdapter)
                .addMainAdapter(auditeeTypeAdapter)
                .addDependentAdapter(auditeeAdapter, groupsAdapter)
                .addDependentAdapter(auditeeAdapter, auditeeTypeAdapter)
                .addDependentAdapter(actionCategoryWrapperAdapter, groupsAdapter)
                .addDependentAdapter(actionCategoryWrapperAdapter, auditeeAdapter)
                .addDependentAdapter(defaultActionWrapperAdapter, actionCategoryWrapperAdapter)
                .setOnAdaptersUpdatedListener(this)
                .build();
    }

    /**
     * Fetches the allowed operations for the action and wires the rows whose listeners depend on
     * them; it must run before initFormFields, whose checks read availableOperations.
     */
    private void showAvailableOperations()
    {
        availableOperations = ActionManagementProcessService.getAvailableOperations(action);

        if (availableOperations.contains("c4e8ac34-ae4d-4c83-8816-62bb131d1ed0"))
        {
            viewHolder.actionCategoryRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onActionCategoryRowClicked();
                }
            });
        }

        // The status row is offered only for an action created on this screen; for a loaded action
        // it is removed.
        if(isInitializing)
        {
            viewHolder.statusRow.setVisibility(View.VISIBLE);
            viewHolder.statusRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onStatusRowClicked();
                }
            });
        }
        else
        {
            viewHolder.statusRow.setVisibility(View.GONE);
        }

        if (isDueDateEditable())
        {
            viewHolder.dueDateRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onDueDateRowClicked();
                }
            });
        }

        // Standalone actions accept new comments only when the company enables comments there, and
        // every action also needs the matching operation; the comments screen is opened either
        // way, read-only without it.
        final boolean canAddComment = (!action.isStandalone() || company.isActionCommentIntoPerformAuditEnabled) && availableOperations.contains("f2be8f45-07f9-43b5-a33c-a53331f4b962");

        viewHolder.commentsAction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                CommentsActivity.Builder builder = new CommentsActivity.Builder();
                startActivityForResult(builder
                        .setActionId(action.actionId)
                        .setCanAddComment(canAddComment)
                        .buildIntent(EditActionActivity.this), RequestCodes.ACTION_COMMENTS_REQUEST_CODE);

            }
        });
        viewHolder.attachmentsAction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onAttachmentsRowClicked(availableOperations);
            }
        });
        // The same operation id that shows the attachments row also decides, in
        // onAttachmentsRowClicked, whether the attachments screen opens writable.
        if (!availableOperations.contains("227d3038-67c5-433e-b63a-13a1b84b2c6d"))
        {
            viewHolder.attachmentsRow.setVisibility(View.GONE);
        }

        viewHolder.attachmentRequiredInfoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onShowActionAttachmentRequiredToolTip();
            }
        });
    }

    private void onShowActionAttachmentRequiredToolTip()
    {
        String text = getString(R.string.attachmentRequiredToolTip, CustomNames.ACTION.toString());
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private void formatCategory() {

        // With no category in dataBundle the value shows a select prompt for the category custom
        // name.
        ActionCategoryWrapper actionCategoryWrapper = ActionCategoryWrapper.getObjectFromBundle(dataBundle);
        viewHolder.actionCategoryValue.setText(actionCategoryWrapper == null ? getResources().getString(R.string.select, CustomNames.ACTION_CATEGORY) : actionCategoryWrapper.toString());
    }

    /**
     * Setting the description here triggers the text watcher, so picking a default action counts
     * as an edit even before the explicit stamp.
     */
    private void formatDefaultAction(DefaultActionWrapper defaultActionWrapper)
    {
        viewHolder.defaultActionValue.setText(defaultActionWrapper == null ? null : defaultActionWrapper.toString());
        formatDescription();
        formatDueDate();
    }

    private void formatDescription(){
        viewHolder.actionTextValue.setText(action.actionText);
    }

    /**
     * Also shows the placeholder's prompt text when the placeholder entry is picked.
     */
    private void formatActionPriority(ActionPriority priority){
        viewHolder.actionPriorityValue.setText(priority.actionPriorityName);
    }

    private void formatResponsible()
    {
        ResponsibleWrapper responsibleWrapper = ResponsibleWrapper.getObjectFromBundle(dataBundle);
        if (responsibleWrapper == null)
        {
            viewHolder.responsibleValue.setText(R.string.selectUser);
        }
        else
        {
            viewHolder.responsibleValue.setText(responsibleWrapper.toString());
        }
    }

    /**
     * Reads the action from dataBundle and fills the value field only when a value is set; a null
     * value leaves the field as it is.
     */
    private void formatActionValue()
    {
        Action action;
        action= ActionHelper.getObjectFromBundle(dataBundle);
        if (action.actionValue != null){
            headerText = Double.toString(action.actionValue);
            viewHolder.actionValueValue.setText(headerText);
        }
    }

    private void formatAttachmentRequired()
    {
        Action action;
        action= ActionHelper.getObjectFromBundle(dataBundle);
        viewHolder.attachmentRequiredValue.setChecked(action.attachmentRequered);
    }

    /**
     * When the bundle holds a different group than the action's group id, the matching group from
     * the bundle's group list is put into dataBundle before its name is shown; with no group id
     * the adapter's default entry is shown.
     */
    private void formatGroup()
    {
        Action action =ActionHelper.getObjectFromBundle(dataBundle);
        Group group= GroupHelper.getObjectFromBundle(dataBundle);
        if(action.groupId != null) {
            if (group.groupId != action.groupId) {
                List<Group> groups = GroupHelper.getListFromBundle(dataBundle);
                for (Group g : groups) {
                    if (g.groupId == action.groupId) {
                        GroupHelper.putObjectToBundle(dataBundle, g);
                    }
                }
            }
            viewHolder.groupValue.setText(GroupHelper.getObjectFromBundle(dataBundle).groupName);
        }else{
            viewHolder.groupValue.setText(groupsAdapter.getDefaultValue().groupName);
        }
    }

    /**
     * Works like formatGroup: with no auditee id the placeholder name is shown, otherwise the
     * first auditee in the bundle list whose id matches becomes the bundle selection.
     */
    private void formatAuditee() {
        Action action =ActionHelper.getObjectFromBundle(dataBundle);
        if(action.auditeeId == null){
            Auditee auditee = (Auditee) auditeeAdapter.getDefaultValue();
            viewHolder.auditeeValue.setText(auditee.auditeeName);
        }else {
            if (!AuditeeHelper.getObjectFromBundle(dataBundle).auditeeId.equals(action.auditeeId)) {
                for (Auditee a : AuditeeHelper.getListFromBundle(dataBundle)) {
                    if (a.auditeeId.equals(action.auditeeId)) {
                        AuditeeHelper.putObjectToBundle(dataBundle, a);
                        break;
                    }
                }
            }
            viewHolder.auditeeValue.setText(AuditeeHelper.getObjectFromBundle(dataBundle).auditeeName);
        }
    }

    private void formatAuditeeType() {
        AuditeeType auditeeType= AuditeeTypeHelper.getObjectFromBundle(dataBundle);
        if(auditeeType != null) {
            viewHolder.auditeeTypeValue.setText(auditeeType.auditeeTypeName);
        }else {
            // With no auditee type selected the adapter's default type supplies the label.
            viewHolder.auditeeTypeValue.setText(auditeeTypeAdapter.getDefaultAuditeeType().auditeeTypeName);
        }
    }

    /**
     * Looks the priority up in the database on every refresh; with no priority the select prompt
     * is shown.
     */
    private void formatPriority() {
        Action action =ActionHelper.getObjectFromBundle(dataBundle);
        if(action.actionPriorityId == null) {
            viewHolder.actionPriorityValue.setText(getResources().getString(R.string.select, getString(R.string.editActionScreenActionPriority, CustomNames.ACTION.toString())));
        }else {
            ActionPriority actionPriority= ActionPriorityHelper.getInstance().getByID(action.actionPriorityId);
            viewHolder.actionPriorityValue.setText(actionPriority.actionPriorityName);
        }
    }

    /**
     * When the company has a default workflow, the label shows that workflow's default status
     * whatever step is in dataBundle; otherwise it shows the status of the selected step, or stays
     * empty.
     */
    private void formatStatus() {
        String defaultWorkflow=CmoApplication.getInstance().getCompany().defaultActionWorkflowId;
        if(defaultWorkflow != null) {
            ActionStatus actionStatus;
            long actionStatWorkflID=ActionWorkflowHelper.getInstance().getDefaultActionStatusId(CmoApplication.getInstance().getCompany().defaultActionWorkflowId);
            actionStatus = ActionStatusHelper.getInstance().queryForId(actionStatWorkflID);
            viewHolder.statusValue.setText(actionStatus != null ? actionStatus.name : "");
        }else {
            ActionWorkflowStep workflowStep = ActionWorkflowStepHelper.getObjectFromBundle(dataBundle);
            if(workflowStep==null) {
                viewHolder.statusValue.setText("");
            }else {
                ActionStatus actionStatus;
                actionStatus = ActionStatusHelper.getInstance().queryForId(workflowStep.actionStatusId);
                viewHolder.statusValue.setText(actionStatus != null ? actionStatus.name : "");
            }
        }
    }

    /**
     * Uses the medium date format in the user's time zone; action.dueDate must be set, which
     * initAction and readExtras provide.
     */
    private void formatDueDate() {
        viewHolder.dueDateValue.setText(DateTimeFormatter.getDateMediumFormatInUserTZ().format(action.dueDate));
    }

    private void formatComments()
    {
        // getQuantityString chooses the plural form for the count and inserts the count, so 1 and
        // 3 can use different wording.
        String commentsText = getResources().getQuantityString(R.plurals.commonComments, action.commentsCount, action.commentsCount);
        viewHolder.commentsValue.setText(commentsText);
    }

    private void formatAttachments()
    {
        String attachmentsText = getResources().getQuantityString(R.plurals.commonAttachments, action.attachmentsCount, action.attachmentsCount);
        viewHolder.attachmentsValue.setText(attachmentsText);
    }

    /**
     * Queues a group change entry with the new and old group ids as text, then stores the pick; -2
     * stands for no group. The auditee is reset to the adapter's default entry and the responsible
     * is cleared, because both lists can change with the group.
     */
    private void onGroupRowClicked()
    {
        FilterDialog.show(this, groupsAdapter, new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                Group group = (Group) groupsAdapter.getItem(position);

                String serializedDataJson;
                Group groupObj=GroupHelper.getObjectFromBundle(dataBundle);
                serializedDataJson =createSerializedData(ActionGroup, group.groupId +"",groupObj.groupId +"",nullString);
                historyMap.put(ActionGroup,serializedDataJson);

                GroupHelper.putObjectToBundle(dataBundle, group);

                action.groupId = (-2 == group.groupId) ? null : group.groupId;

                action.auditeeId = (String)auditeeAdapter.getDefaultValue().getId();
                // Refreshes the auditee and category lists declared as depending on the group
                // adapter.
                chainedAdapters.updateDependentAdapters(groupsAdapter);
                resetResponsible();
                lastModifiedDateTime=new Date();

            }
        });
    }
    private void saveHistory( List<String> changeSet){
        List<History> history=HistoryHelper.getInstance().getHistoryByActionId(this.action);
        History historyForm=new History();
        for (History h:history ){
            historyForm=h;
        }
        if(history.size() == 0){
            historyForm.createdDateTime=new Date();
            historyForm.historyID= UUID.randomUUID().toString();
        }
        historyForm.modifiedDateTime=new Date();
        historyForm.userId=CmoApplication.getInstance().getLoggedInUser().userId;
        historyForm.serializedData= changeSet.toString();
        historyForm.objectGuidID=action.actionId;
        historyForm.operationDateTime=new Date();
        historyForm.objectType=0L;
        HistoryHelper.getInstance().createOrUpdate(historyForm);
    }

    /**
     * Builds one change entry as JSON text. For example, createSerializedData(ActionProgress,
     * "40", "10", nullString) gives { "HistoryFieldID": 165, "NewValue": 40, "OldValue": 10,
     * "CustomData": "null"}; for other ids both values are quoted, and a null value appears as the
     * quoted text null.
     */
    private String createSerializedData( int HistoryFieldID, String newValue, String oldValue, String customFielParameter){

        String serializedDataJson ="";
        // Progress and attachment-required values are numbers or true/false, so they are written
        // unquoted and unescaped; every other value is escaped and quoted.
        if(HistoryFieldID==ActionProgress || HistoryFieldID==AttachmentRequired) {
            serializedDataJson = "{"
                    + " \"HistoryFieldID\": " + HistoryFieldID + "" +
                    ", \"NewValue\": " + newValue + "" +
                    ", \"OldValue\": " + oldValue + "" +
                    ", \"CustomData\": \"" + escapeJson(customFielParameter) + "\"}";
        }else{
            serializedDataJson = "{"
                    + " \"HistoryFieldID\": " + HistoryFieldID + "" +
                    ", \"NewValue\": \"" + escapeJson(newValue) + "\"" +
                    ", \"OldValue\": \"" + escapeJson(oldValue) + "\"" +
                    ", \"CustomData\": \"" + escapeJson(customFielParameter) + "\"}";
        }
        return serializedDataJson;
    }

    // Escapes characters that would otherwise break the quoted JSON values; null stays null.
    private String escapeJson(String value){
        if(value == null){
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Queues an auditee change entry, stores the pick, and maps the placeholder id to a null
     * auditee, which the mandatory check later rejects; the responsible is cleared before the
     * dependent category list is refreshed.
     */
    private void onAuditeeRowClicked()
    {
        FilterDialog.show(this, auditeeAdapter, new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                Auditee auditee = (Auditee) auditeeAdapter.getItem(position);

                String serializedDataJson;
                Auditee auditeeObj=AuditeeHelper.getObjectFromBundle(dataBundle);
                serializedDataJson =createSerializedData(ActionAuditee, auditee.auditeeId,auditeeObj.auditeeId,nullString);
                historyMap.put(ActionAuditee,serializedDataJson);

                AuditeeHelper.putObjectToBundle(dataBundle, auditee);
                action.auditeeId = "7743cf90-dd11-4be9-b915-41cc047bc062".equals(auditee.auditeeId) ? null : auditee.auditeeId;
                resetResponsible();
                chainedAdapters.updateDependentAdapters(auditeeAdapter);
                lastModifiedDateTime=new Date();
            }
        });
    }

    /**
     * Changes only dataBundle and the label, writing nothing into the action and queuing no change
     * entry; the auditee list is refreshed because it depends on the type.
     */
    private void onAuditeeTypeRowClicked() {
        FilterDialog.show(this, auditeeTypeAdapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AuditeeType selectedObject = (AuditeeType) auditeeTypeAdapter.getItem(position);
                AuditeeTypeHelper.putObjectToBundle(dataBundle, selectedObject);
                resetResponsible();
                chainedAdapters.updateDependentAdapters(auditeeTypeAdapter);
                lastModifiedDateTime=new Date();

                viewHolder.auditeeTypeValue.setText(selectedObject.auditeeTypeName);
            }
        });
    }

    /**
     * Queues a category change entry with the new and old category ids, maps -1 to no category,
     * clears the responsible and refreshes the default action list, which depends on the category.
     */
    private void onActionCategoryRowClicked()
    {
        FilterDialog.show(this, actionCategoryWrapperAdapter, new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                ActionCategoryWrapper actionCategoryWrapper = (ActionCategoryWrapper) actionCategoryWrapperAdapter.getItem(position);

                String serializedDataJson;
                ActionCategoryWrapper actionCategoryWrapperObj=ActionCategoryWrapper.getObjectFromBundle(dataBundle);
                serializedDataJson =createSerializedData(actionCategory, actionCategoryWrapper.getCategoryId() +"",actionCategoryWrapperObj.getCategoryId() +"",nullString);
                historyMap.put(actionCategory,serializedDataJson);

                action.actionCategoryId = actionCategoryWrapper.getCategoryId() == -1 ? null : actionCategoryWrapper.getCategoryId();
                ActionCategoryWrapper.putObjectToBundle(dataBundle, actionCategoryWrapper);

                resetResponsible();
                chainedAdapters.updateDependentAdapters(actionCategoryWrapperAdapter);
                formatCategory();
                lastModifiedDateTime=new Date();
            }
        });
    }

    /**
     * A default action fills the description, a due date offset in days from the current date and,
     * when it names a real category (not null, -1 or -2) found in the database, the category,
     * which then clears the responsible and refreshes dependent lists. No change entry is queued
     * here.
     */
    private void onDefaultActionRowClicked() {
        FilterDialog.show(this, defaultActionWrapperAdapter, new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                DefaultActionWrapper defaultActionWrapper = (DefaultActionWrapper) defaultActionWrapperAdapter.getItem(position);
                action.actionText = defaultActionWrapper.toString();
                setDueDate(defaultActionWrapper.getDueDate());
                formatDefaultAction(defaultActionWrapper);
                lastModifiedDateTime=new Date();

                action.actionCategoryId = defaultActionWrapper.getActionCategoryId();
                if(action.actionCategoryId != null && action.actionCategoryId != -1 && action.actionCategoryId != -2) {
                    ActionCategory actionCategory = ActionCategoryHelper.getInstance().queryForId(action.actionCategoryId);
                    if(actionCategory != null){
                        ActionCategoryWrapper actionCategoryW = new ActionCategoryWrapper(actionCategory);
                        ActionCategoryWrapper.putObjectToBundle(dataBundle, actionCategoryW);
                        resetResponsible();
                        chainedAdapters.updateDependentAdapters(actionCategoryWrapperAdapter);
                        formatCategory();
                    }
                }
            }
        });
    }

    /**
     * Queues a priority change entry with the new and old priority ids; picking the placeholder
     * clears the priority and turns the header red when priority is mandatory, any other pick
     * stores its id.
     */
    private void onActionPriorityRowClicked()
    {
        FilterDialog.show(this, actionPriorityAdapter, new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                ActionPriority actionPriority = (ActionPriority) actionPriorityAdapter.getItem(position);
                String serializedDataJson;
                // The old priority is read before the action is changed, so the entry holds the id
                // the action had before this pick.
                ActionPriority actionPriorityObj=ActionPriorityHelper.getInstance().getByID(action.actionPriorityId);

                serializedDataJson =createSerializedData(ActionPriorty, actionPriority.actionPriorityId,
                        action.actionPriorityId == null ? nullString : actionPriorityObj.actionPriorityId,nullString);
                historyMap.put(ActionPriorty,serializedDataJson);

                if(!actionPriority.actionPriorityId.equals("238976ce-684e-486d-afe8-2075d6ee9366")) {
                    action.actionPriorityId = actionPriority.actionPriorityId;
                    viewHolder.actionPriorityHeader.setTextColor(blueTextColor);
                } else {
                    if(company.isActionPriorityMandatory) {
                        viewHolder.actionPriorityHeader.setTextColor(Color.RED);
                    }
                    action.actionPriorityId=null;
                }
                formatActionPriority(actionPriority);
                lastModifiedDateTime=new Date();
            }
        });
    }

    /**
     * Loads the user list off the main thread before showing the picker.
     */
    private void onResponsibleRowClicked()
    {
        new AsyncResponsibleUser().execute();
    }

    /**
     * setDataFilter runs on the main thread, the list is filled on a worker thread, and the picker
     * opens in onPostExecute once loading ends. A pick queues a change entry with the new and old
     * user ids and stores the user in dataBundle and the action.
     */
    private class AsyncResponsibleUser extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingProgressDialog.getInstance().showLoading(activity, getString(R.string.message_loading_users));
            responsibleWrapperAdapter.setDataFilter();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            responsibleWrapperAdapter.update();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            LoadingProgressDialog.getInstance().stopLoading();
            FilterDialog.show(activity, responsibleWrapperAdapter, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    ResponsibleWrapper responsibleWrapper = (ResponsibleWrapper) responsibleWrapperAdapter.getItem(position);

                    String serializedDataJson;
                    ResponsibleWrapper responsibleWrapperObj=ResponsibleWrapper.getObjectFromBundle(dataBundle);
                    // With no previous responsible in dataBundle the old value is null.
                    serializedDataJson =createSerializedData(ActionResponsible, responsibleWrapper.getUser().userId +"",
                            responsibleWrapperObj == null ? nullString : responsibleWrapperObj.getUser().userId +"",nullString);
                    historyMap.put(ActionResponsible,serializedDataJson);

                    ResponsibleWrapper.putObjectToBundle(dataBundle, responsibleWrapper);
                    action.responsibleUserId = (Long) responsibleWrapper.getId();

                    formatResponsible();
                    lastModifiedDateTime=new Date();
                }
            });
        }
    }

    /**
     * The pick updates the action's status and selectedActionStatusCode, which is returned to the
     * caller; the change entry is queued before the bundle changes so it can still read the
     * previous step.
     */
    private void onStatusRowClicked() {

        FilterDialog.show(this, actionWorkflowStepAdapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ActionWorkflowStep actionWorkflowStep = (ActionWorkflowStep) actionWorkflowStepAdapter.getItem(position);

                serializedDataForStatus(actionWorkflowStep);

                ActionWorkflowStepHelper.putObjectToBundle(dataBundle, actionWorkflowStep);

                action.actionStatusCode = actionWorkflowStep.actionStatusId;
                selectedActionStatusCode = actionWorkflowStep.actionStatusId;

                formatStatus();
                lastModifiedDateTime =new Date();
            }
        });
    }
    /**
     * Records status names, not ids: the new status comes from the picked step, the old one from
     * the step still in dataBundle, or null when none was chosen.
     */
    private void serializedDataForStatus(ActionWorkflowStep awStep){
        ActionWorkflowStep actionWorkflowStepObj= ActionWorkflowStepHelper.getObjectFromBundle(dataBundle);
        ActionStatus actionStatusObj= null;

        if(actionWorkflowStepObj != null) {
            actionStatusObj= ActionStatusHelper.getInstance().queryForId(actionWorkflowStepObj.actionStatusId);
        }
        String serializedDataJson;
        ActionStatus actionStatus= ActionStatusHelper.getInstance().queryForId(awStep.actionStatusId);
        serializedDataJson =createSerializedData(ActionStatus, actionStatus.name,
                actionStatusObj== null ? nullString : actionStatusObj.name,nullString);
        historyMap.put(ActionStatus,serializedDataJson);

    }

    /**
     * The calendar starts at the current due date and only year, month and day are replaced, so
     * the time of day is kept, for example the end-of-day time set in initAction. The old date is
     * captured before the dialog opens for the change entry.
     */
    private void onDueDateRowClicked()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(action.dueDate);

        final Date oldDueDate=action.dueDate;

        RestrictedDatePickerDialog.show(getSupportFragmentManager(), calendar, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                action.dueDate = calendar.getTime();
                // Both dates are written with Date.toString, so the entry holds their default text
                // form.
                String serializedDataJson = createSerializedData(ActionDueDate, action.dueDate+"",
                        oldDueDate == null ? nullString : oldDueDate + "", nullString);
                historyMap.put(ActionDueDate, serializedDataJson);
                formatDueDate();
                lastModifiedDateTime=new Date();
            }

        });
    }

    /**
     * The attachments screen opens read-only when the action lacks the attachments operation, and
     * returns to onActivityResult with attachmentsRequestCode.
     */
    private void onAttachmentsRowClicked(Set<String> availableOperations)
    {
        AttachmentsActivity.Builder builder = new AttachmentsActivity.Builder();
        Intent intent = builder.setEntityID(action.actionId).setEntityType(AttachmentsActivity.AttachEntityType.ACTION).setReadOnly(!availableOperations.contains("227d3038-67c5-433e-b63a-13a1b84b2c6d")).buildIntent(this);
        startActivityForResult(intent, attachmentsRequestCode);
    }

    @Override
    public void onSaveRejected()
    {
        if (isNewAction())
        {
            CmoApplication.getInstance().getBackgroundExecutor().submit(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        ActionService.deleteComments(action);
                        ActionService.deleteAttachments(action);
                    }
                    catch (SQLException e)
                    {
                        throw new IllegalStateException("can't delete action structure", e);
                    }
                }
            });
        }

        prepareActivityResult(false);
        finish();
    }

    /**
     * Invalid GPS custom fields stop the save. Missing mandatory values are marked red and turn on
     * live re-marking; otherwise the form values are copied into the action, change entries are
     * collected and the write runs on a worker thread, after which the screen ends with RESULT_OK.
     */
    private void onSaveClicked()
    {
        if ((customFieldsInflater != null) && !customFieldsInflater.isGpsValueValid())
        {
            return;
        }
        if(!isMandatoryFieldAnswered()){
            onSaveConfirmed();
            userIsNotRight=true;
            Toast.makeText(this, R.string.toastFillAllMandatoryFields, Toast.LENGTH_SHORT).show();
        }else {
            final Date dateModified;
            dateModified=new Date();
            if(isNewAction())
            {
                action.createdDateTime = dateModified;
                // A first save sets the status to the workflow's default status, replacing the
                // status set when the action was built or picked in the status row.
                action.actionStatusCode=ActionWorkflowHelper.getInstance().getDefaultActionStatusId(action.actionWorkflowId);
                action.canCompleteActionByWorkflowCriteria=true;

            }
            // Setting both stamps to the same Date makes a later back press see no unsaved change.
            action.modifiedDateTime=dateModified;
            lastModifiedDateTime=dateModified;
            String serializedDataJson;

            String beforeSaveActionText = action.actionText;
            Editable afterSaveActionText=viewHolder.actionTextValue.getText();
            if (afterSaveActionText != null) {
                action.actionText = afterSaveActionText.toString();
            }

            Double beforeSaveActionValue= action.actionValue;
            Editable afterSaveActionValue=viewHolder.actionValueValue.getText();
            if (afterSaveActionValue != null && !Strings.isNullOrEmpty(afterSaveActionValue.toString())) {
                // Non-numeric text makes parseDouble throw NumberFormatException, which
                // onOptionsItemSelected catches and shows as a toast; an empty field keeps the
                // previous value.
                action.actionValue= Double.parseDouble(afterSaveActionValue.toString()) ;
            }
            // Change entries land in this order: picker entries, description, value, progress,
            // attachment required, attachment and hyperlink entries, then custom fields.
            historyArray.addAll(historyMap.values());

            if(!action.actionText.equals(beforeSaveActionText)) {
                serializedDataJson = createSerializedData(ActionText, action.actionText == null ? nullString : action.actionText, beforeSaveActionText, nullString);
                historyArray.add(serializedDataJson);
            }
            if(!Objects.equals(action.actionValue, beforeSaveActionValue)){
                serializedDataJson = createSerializedData(ActionValue, action.actionValue == null ? nullString : action.actionValue.toString(), beforeSaveActionValue == null ? nullString : beforeSaveActionValue.toString(), nullString);
                historyArray.add(serializedDataJson);
            }
            if(action.progress != oldProgress) {
                serializedDataJson = createSerializedData(ActionProgress, action.progress+"" , oldProgress+"" , nullString);
                historyArray.add(serializedDataJson);
            }
            boolean attachmentReqBefore=action.attachmentRequered;
            action.attachmentRequered=viewHolder.attachmentRequiredValue.isChecked();
            if(action.attachmentRequered != attachmentReqBefore) {
                serializedDataJson = createSerializedData(AttachmentRequired, action.attachmentRequered+"" , attachmentReqBefore +"" , nullString);
                historyArray.add(serializedDataJson);
            }
            historyArray.addAll(attachmentHyperlink);
            List<ActionCustomField> cfiArray=CustomFieldService.prepareCustomFieldsToSave(customFieldsInflater, action, dataBundle);
            for(ActionCustomField afterSaveCustomField : cfiArray){
                // A custom field entry is added when the field had a stored value at load time and
                // its value to save is not empty; the entry is written whether or not the value
                // changed.
                for (Map.Entry<Long,String> e : historyOldCustomFieldsMap.entrySet()){
                    if(afterSaveCustomField.customFieldId == e.getKey() && !Strings.isNullOrEmpty(afterSaveCustomField.actionCustomFieldValue) ){
                        serializedDataJson = createSerializedData(CustomField, afterSaveCustomField.actionCustomFieldValue , e.getValue() , afterSaveCustomField.customFieldId+"");
                        historyArray.add(serializedDataJson);
                    }
                }
            }

            // The check box creates a default action linked to the question when an audit is
            // present, or a standalone default action linked to the category otherwise, with the
            // current time in milliseconds as its id.
            if(viewHolder.checkBoxDefaultAction.isChecked()){
                action.isDefault=true;
                if(audit != null) {
                    DefaultAction defaultAction = new DefaultAction();
                    defaultAction.defaultActionId = System.currentTimeMillis();
                    defaultAction.defaultActionText = action.actionText;
                    defaultAction.questionId = action.questionId;
                    defaultAction.isDeleted = false;
                    defaultAction.autoRaise = false;
                    defaultAction.responsibleType = -1L;
                    DefaultActionHelper.getInstance().createOrUpdate(defaultAction);
                }else {
                    StandaloneDefaultAction standaloneDefaultAction=new StandaloneDefaultAction();
                    standaloneDefaultAction.defaultActionId = System.currentTimeMillis();
                    standaloneDefaultAction.defaultActionText = action.actionText;
                    standaloneDefaultAction.categoryId = action.actionCategoryId;
                    StandaloneDefaultActionHelper.getInstance().createOrUpdate(standaloneDefaultAction);
                }
            }
            // Runs the database writes off the main thread: custom fields when that operation is
            // allowed, then the workflow check on the action, then the change list and the action
            // itself; the result is set and the screen closes in onPostExecute.
            AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected void onPreExecute()
                {
                    LoadingProgressDialog.getInstance().showLoading(activity, getString(R.string.message_loading_data));
                }

                @Override
                protected Void doInBackground(Void... voids)
                {
                    if (availableOperations.contains("b0b610b5-6157-436e-935f-a26b1aec8dac"))
                    {
                        CustomFieldService.saveCustomFields(customFieldsInflater, action, dataBundle);
                    }
                    ActionService.checkActionWorkflowChangesOnActionUpdate(action);
                    action.changes=historyArray.toString();
                    actionHelper.createOrUpdate(action);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid)
                {
                    LoadingProgressDialog.getInstance().stopLoading();
                    prepareActivityResult(true);
                    finish();
                }
            };
            asyncTask.execute();

        }
    }

    /**
     * RESULT_OK carries the action id and the status id chosen on this screen; any other outcome
     * returns RESULT_CANCELED with no data.
     */
    private void prepareActivityResult(boolean success)
    {
        if (success)
        {
            Intent intent = new Intent();
            intent.putExtra(RESULT_ACTION_ID, action.actionId);
            intent.putExtra(RESULT_ACTION_STATUS, selectedActionStatusCode);
            setResult(RESULT_OK, intent);
        }
        else
        {
            setResult(RESULT_CANCELED);
        }
    }


    @Override
    public void onSaveConfirmed()
    {
        viewHolder.actionTextHeader.setTextColor(viewHolder.actionTextValue.getText().toString().isEmpty() ? Color.RED: blueTextColor);
        viewHolder.groupHeader.setTextColor((company.isHideAllGroups && ( action.groupId == null || action.groupId == -2)) ? Color.RED : blueTextColor);
        viewHolder.auditeeHeader.setTextColor(action.auditeeId == null || action.auditeeId.equals("7743cf90-dd11-4be9-b915-41cc047bc062") ? Color.RED : blueTextColor);
        viewHolder.actionCategoryHeader.setTextColor((company.actionCategoryMandatory && (action.actionCategoryId == null || action.actionCategoryId.equals(-1L) || action.actionCategoryId == -2)) ? Color.RED : blueTextColor);
        viewHolder.actionPriorityHeader.setTextColor(action.actionPriorityId == null && company.isActionPriorityMandatory  ? Color.RED: blueTextColor );
        viewHolder.responsibleHeader.setTextColor(( action.responsibleUserId == null) ? Color.RED: blueTextColor );
        CustomFieldService.markEmptyMandatoryCustomFields(customFieldsInflater.getCustomFieldsViews(), dataBundle);
    }

    /**
     * Edit mode, or the matching operation, makes the description editable; otherwise its header
     * is greyed.
     */
    private boolean isActionTextEditable(){
        return isEditMode || availableOperations.contains("159048cd-1a05-4137-9c34-14d3b3047663");
    }

    /**
     * New actions only, with the audit or standalone company flag chosen by whether an audit is
     * present.
     */
    private boolean isDefaultActionRowVisible(){
        return isNew && ((audit == null && company.isAllowCreateDefaultActionsOnNewActionForm) ||  (audit != null && company.isAllowCreateDefaultActionsInPerform));
    }

    /**
     * Needs the matching operation and at least one category to choose from.
     */
    private boolean isActionCategoryEditable(){
        return availableOperations.contains("c4e8ac34-ae4d-4c83-8816-62bb131d1ed0")
                && actionCategoryWrapperAdapter.getCount() > 0;
    }

    /**
     * Only standalone actions, with neither audit nor audit question, can change group and
     * auditee, and only with the matching operation.
     */
    private boolean isGroupAndAuditeeEditable(){
        return audit == null && auditQuestion == null && availableOperations.contains("36b9d47c-4424-45a1-9755-a924032787bc");
    }

    /**
     * Edit mode always allows it; otherwise both the due date setting read through ncActionHelper
     * and the matching operation are needed.
     */
    private boolean isDueDateEditable(){
        if (isEditMode)
        {
            return true;
        }

        boolean isDueDateEnabled = ncActionHelper.select().dueDate;

        return (isDueDateEnabled && availableOperations.contains("2a5c6c73-af97-4e81-9473-aeb123a6f466"));
    }

    private boolean isActionPriorityVisible(){
        return company.isActionPriorityEnabled;
    }

    /**
     * Needs the matching operation and at least one priority in the adapter.
     */
    private boolean isActionPriorityEnabled(){
        return (availableOperations.contains("23df9002-6ce2-4a15-b23c-984d2b8bc137")
                && actionPriorityAdapter.getCount() > 0);
    }


    private boolean isActionAttachmentRequiredVisible()
    {
        return availableOperations.contains("ecdfb8f2-aedb-4b19-bc04-1afb4b9ccac1");
    }

    /**
     * Edit mode always allows it; otherwise the matching operation decides.
     */
    private boolean isResponsibleEditable(){
        if (isEditMode)
        {
            return true;
        }

        return availableOperations.contains("de043035-e821-4b89-8218-9acd41ca6a3c");
    }
	
    /**
     * Differs from isNew: this is true for any action without a created time, meaning it has not
     * been saved yet, whatever the intent said.
     */
    private boolean isNewAction(){
        return action.createdDateTime == null;
    }

    /**
     * Returns false at the first missing value: a category when required and available, the
     * description, a priority when enabled, required and available, the due date, a group when the
     * all-groups entry is hidden, the responsible, a real auditee, then each mandatory custom
     * field.
     */
    private boolean isMandatoryFieldAnswered(){

        if (company.actionCategoryMandatory && actionCategoryWrapperAdapter.getCount() > 0 && (action.actionCategoryId == null || action.actionCategoryId.equals(-1L) || action.actionCategoryId == -2)) {
            return false;
        }

        Editable editableText=viewHolder.actionTextValue.getText();
        if(editableText == null || Strings.isNullOrEmpty(editableText.toString()))
        {
            return false;
        }
        if ((company.isActionPriorityEnabled && company.isActionPriorityMandatory) && (actionPriorityAdapter.getCount() > 0 && action.actionPriorityId == null))
        {
            return false;
        }
        if (action.dueDate == null)
        {
            return false;
        }
        if (company.isHideAllGroups && (action.groupId == null || action.groupId == -2))
        {
            return false;
        }
        if((action.responsibleUserId == null))
        {
            return false;
        }
        if(action.auditeeId == null || action.auditeeId.equals("7743cf90-dd11-4be9-b915-41cc047bc062"))
        {
            return false;
        }
        if(customFieldsInflater != null)
        {
            for (int i = 0; i < customFieldsInflater.getCustomFieldsViews().size(); i++)
            {
                CustomFieldItem cfi = (customFieldsInflater.getCustomFieldsViews().get(i)).getCustomFieldItem();
                boolean isEmptyCustomField = Strings.isNullOrEmpty(CustomFieldItemHelper.getCustomFieldValueFromBundle(this.dataBundle, cfi));
                // A GPS custom field whose stored value is "@" counts as empty, just like an empty
                // string.
                if ((customFieldsInflater.getCustomFieldsViews().get(i)).getCustomField().customFieldType == CustomFieldType.GPS)
                {
                    if ("@".equals(CustomFieldItemHelper.getCustomFieldValueFromBundle(this.dataBundle, cfi))){
                        isEmptyCustomField=true;
                    }
                }
                if(CustomFieldService.isCustomFieldMandatory(cfi) && isEmptyCustomField)
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Adds the given number of days to the current date from Calendars, so 7 gives a due date one
     * week from then.
     */
    private void setDueDate(int daysToAdd)
    {
        Calendar calendar = Calendars.getCurrentDate();
        calendar.add(Calendar.DATE, daysToAdd);
        action.dueDate = calendar.getTime();
    }

    @Override
    protected void onDestroy()
    {
        // The progress bar is hidden before the activity is destroyed; viewHolder must have been
        // bound, which LoadData.onPreExecute does in onCreate.
        viewHolder.progressBar.setVisibility(View.GONE);

        super.onDestroy();
    }

    /**
     * Clears the responsible in both the action and dataBundle; called whenever group, auditee,
     * auditee type or category changes, because the eligible users can change with them.
     */
    private void resetResponsible()
    {
        action.responsibleUserId = null;
        ResponsibleWrapper.putObjectToBundle(dataBundle, null);
    }

    /**
     * Collects the launch values and turns them into extras. Only set values are written, except
     * the new and from-audit flags, written unless set to null, and the risk codes, which are
     * always written.
     */
    public static class Builder {
        private String actionId;
        private String auditQuestionId;
        private String auditId;
        private Long actionCategoryId;
        private List<AuditClassCategory> auditClassCategories;
        private String auditUniqueQTemplateId;
        private Long questionId;
        private String auditeeId;
        private Long groupId;
        private String findingId;
        private Long findingCategoryId;
        private int findingRRLikelihoodCode;
        private int findingRRConsequenceCode;
        private Boolean isNew = false;
        private Boolean isFromAudit = false;

        public Builder() {}

        public Intent buildIntent(Context context) {
            Intent intent = new Intent(context, EditActionActivity.class);

            if (!Strings.isNullOrEmpty(actionId)) {
                intent.putExtra(EXTRA_ACTION_ID, actionId);
            }

            if (actionCategoryId != null) {
                intent.putExtra(EXTRA_ACTION_CATEGORY_ID, actionCategoryId);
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
                intent.putExtra(EXTRA_ACTION_IS_NEW, isNew);
            }

            if (!Strings.isNullOrEmpty(auditeeId)) {
                intent.putExtra(EXTRA_AUDITEE_ID, auditeeId);
            }
            if (groupId != null) {
                intent.putExtra(EXTRA_GROUP_ID, groupId);
            }

            if (!Strings.isNullOrEmpty(findingId)) {
                intent.putExtra(EXTRA_FINDING_ID, findingId);
            }

            if (findingCategoryId != null) {
                intent.putExtra(EXTRA_FINDING_CATEGORY_ID, findingCategoryId);
            }

            // An unset code of 0 is written as -1, so initAction, which finds the extra present,
            // stores -1 in the action.
            if (findingRRConsequenceCode == 0){
                intent.putExtra(EXTRA_FINDING_RR_CONSEQUENCE_CODE_ID,-1);
            }else {
                intent.putExtra(EXTRA_FINDING_RR_CONSEQUENCE_CODE_ID, findingRRConsequenceCode);
            }

            if (findingRRLikelihoodCode == 0) {
                intent.putExtra(EXTRA_FINDING_RR_LIKELIHOOD_CODE_ID,-1);
            }else {
                intent.putExtra(EXTRA_FINDING_RR_LIKELIHOOD_CODE_ID, findingRRLikelihoodCode);
            }

            // The residual risk extra is always -1.
            intent.putExtra(EXTRA_FINDING_RESIDUAL_RISK_CODE_ID, -1);

            if (auditClassCategories != null && !auditClassCategories.isEmpty()) {
                putClassesCategories(intent);
            }

            if (auditUniqueQTemplateId != null) {
                intent.putExtra(EXTRA_AUDIT_QTEMPLATE_ID, auditUniqueQTemplateId);
            }

            return intent;
        }

        /**
         * Splits the class and category ids, skipping nulls; an empty list becomes a null array
         * and no extra, so initAction then reads null for it.
         */
        private void putClassesCategories(Intent intent) {
            List<Long> qTemplateClassIds = new ArrayList<>();
            List<Long> qTemplateCategoryIds = new ArrayList<>();

            for (AuditClassCategory auditClassCategory : auditClassCategories) {
                if (auditClassCategory.qTemplateClassId != null) {
                    qTemplateClassIds.add(auditClassCategory.qTemplateClassId);
                }

                if (auditClassCategory.qTemplateCategoryId != null) {
                    qTemplateCategoryIds.add(auditClassCategory.qTemplateCategoryId);
                }
            }

            long[] qTemplateClassIdsArray = asLongArray(qTemplateClassIds);
            long[] qTemplateCategoryIdsArray = asLongArray(qTemplateCategoryIds);

            if (qTemplateClassIdsArray != null) {
                intent.putExtra(EXTRA_AUDIT_CLASSES, qTemplateClassIdsArray);
            }

            if (qTemplateCategoryIdsArray != null) {
                intent.putExtra(EXTRA_AUDIT_CATEGORIES, qTemplateCategoryIdsArray);
            }
        }

        /**
         * Unboxes into a primitive array; null or empty input returns null so the caller can skip
         * the extra.
         */
        private long[] asLongArray(List<Long> values) {
            if (values == null || values.isEmpty()) {
                return null;
            }

            long[] result = new long[values.size()];

            for (int i = 0; i < values.size(); i++) {
                result[i] = values.get(i);
            }

            return result;
        }

        public Builder setActionId(String actionId) {
            this.actionId = actionId;
            return this;
        }

        public Builder setActionCategoryId(Long actionCategoryId)
        {
            this.actionCategoryId = actionCategoryId;
            return this;
        }

        /**
         * setIsNew and setNew both set the same flag; only setNew accepts null, which leaves
         * EXTRA_ACTION_IS_NEW out of the Intent.
         */
        public Builder setIsNew(boolean isNew) {
            this.isNew = isNew;
            return this;
        }

        /**
         * Fills both the audit question id and its question id from one record; a null record
         * leaves both as they were.
         */
        public Builder setAuditQuestion(AuditQuestion auditQuestion) {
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
            isFromAudit = fromAudit;
            return this;
        }

        public Builder setNew(Boolean isNew) {
            this.isNew = isNew;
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

        public Builder setFindingId(String findingId) {
            this.findingId = findingId;
            return this;
        }

        public Builder setFindingCategoryId(long categoryId){
            this.findingCategoryId=categoryId;
            return this;
        }

        public Builder setFindingRRLikelihoodCode(int likelihoodCode) {
            this.findingRRLikelihoodCode = likelihoodCode;
            return this;
        }

        public Builder setFindingRRConsequenceCode(int consequenceCode) {
            this.findingRRConsequenceCode = consequenceCode;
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

    /**
     * onPreExecute binds views on the main thread, doInBackground loads data, onPostExecute fills
     * the screen. The background order matters: the company before initAction, the single-group
     * preset before readExtras so explicit ids win, initAction before initAdapters because the
     * adapters read the action.
     */
    class LoadData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            GpsLocationProvider.OnGpsLocationProviderInitListener onGpsLocationProviderInitListener = new GpsLocationProvider.OnGpsLocationProviderInitListener()
            {
                @Override
                public void onInitFailed()
                {
                }
            };

            locationProvider = new GpsLocationProvider(EditActionActivity.this, onGpsLocationProviderInitListener);
            LoadingProgressDialog.getInstance().showLoading(activity, getString(R.string.message_loading_data));
            // Both flags are read here, before doInBackground, because initAction and the row
            // setup depend on them.
            isNew = getIntent().getBooleanExtra(EXTRA_ACTION_IS_NEW, false);
            isEditMode = getIntent().getBooleanExtra(EXTRA_IS_EDIT, false);
            setContentView(R.layout.activity_edit_action);
            // The activity is bound first and the ViewHolder separately, since its fields are the
            // ones the rows use.
            ButterKnife.bind(activity);

            CmoApplication application = CmoApplication.getInstance();
            blueTextColor = ContextCompat.getColor(activity, R.color.text_highlighted);
            disabledHeaderTextColor = ContextCompat.getColor(activity, R.color.text_primary);
            enabledHeaderTextColor = ContextCompat.getColor(activity, R.color.text_highlighted);
            eventBus=application.getEventBus();

            viewHolder = new ViewHolder();
            ButterKnife.bind(viewHolder, activity);
        }

        /**
         * With exactly one group in the database it is preset as the group; readExtras runs after
         * and can replace it.
         */
        private void checkForSingleOrgUnit(){
            List<Group> groupsList = GroupHelper.getInstance().queryForAll();
            if(groupsList != null && groupsList.size() == 1)
            {
                group = groupsList.get(0);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            company = CmoApplication.getInstance().getCompany();
            checkForSingleOrgUnit();
            readExtras();
            initAction();
            initAdapters(activity);
            CustomFieldService.fillCustomFields(action, dataBundle);
            // Stored values at load time, kept for the custom field change entries built in
            // onSaveClicked.
            List<ActionCustomField> afList = ActionCustomFieldHelper.getInstance().select(action);
            for(ActionCustomField cfi: afList){
                historyOldCustomFieldsMap.put(cfi.customFieldId,cfi.actionCustomFieldValue);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The adapters are refreshed and availableOperations set before initFormFields, which
            // reads both; the comment and attachment counts are filled here as well as in
            // onResume.
            chainedAdapters.updateAdapters();
            viewHolder.root.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setVisibility(View.GONE);
            showAvailableOperations();
            defaultActionWrapperAdapter.update();
            initFormFields();
            action.commentsCount = (int) actionHistoryCommentsHelper.getCount(action.actionId);
            formatComments();
            action.attachmentsCount = actionHelper.countAttachments(action);
            formatAttachments();
            groupsAdapter.setFilter();
            auditeeAdapter.update();
            auditeeTypeAdapter.setFilter();
            actionCategoryWrapperAdapter.setFilter();
            actionPriorityAdapter.update();
            Activities.showHome(EditActionActivity.this);
            // Uses a location only if the provider already has one; otherwise the coordinates are
            // left as loaded.
            if (locationProvider != null  && locationProvider.isSuccess() && locationProvider.getLocation() != null) {
                locationProvider.stop();
                Location location=locationProvider.getLocation();
                Location locationLa;
                if(ApplicationSettings.getInstance(EditActionActivity.this).isUseLambertCoordinates()) {
                    locationLa=GpsToLambertConverter.ConverterToLambert(location);
                    action.latitude = locationLa.getLatitude();
                    action.longitude = locationLa.getLongitude();
                    action.x = locationLa.getLatitude();
                    action.y = locationLa.getLongitude();
                }else {
                    action.latitude = location.getLatitude();
                    action.longitude = location.getLongitude();
                    action.x = location.getLatitude();
                    action.y = location.getLongitude();
                }
                action.z = location.getAltitude();
            }

            if(isNew){
                setTitle(getString(R.string.commonCreate,CustomNames.ACTION.toString()));
            } else {
                setTitle(getString(R.string.editActionScreenName,CustomNames.ACTION.toString()));
                // Without AllowEditAction, a stored action gets an overlay view whose taps only
                // show the cannot-edit toast.
                if(!CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowEditAction") && !action.isNew) {
                    viewHolder.viewAllowEdit.setVisibility(View.VISIBLE);
                    viewHolder.viewAllowEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toast.makeText(activity, activity.getString(R.string.cannotEditAction, CustomNames.ACTION), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * ButterKnife fills these fields by view id, so they must not be private; the description
     * header is bound to R.id.link and the progress row to R.id.progressRow.
     */
    public class ViewHolder {
        @BindView(R.id.editActionRoot)
        public LinearLayout root;

        @BindView(R.id.actionTextRow)
        public LinearLayout actionTextRow;

        @BindView(R.id.actionTextValue)
        public EditText actionTextValue;

        @BindView(R.id.actionValueRow)
        public LinearLayout actionValueRow;

        @BindView(R.id.actionValueValue)
        public EditText actionValueValue;

        @BindView(R.id.actionValueHeader)
        public TextView actionValueHeader;

        @BindView(R.id.createDefaultActionRow)
        public LinearLayout createDefaultActionRow;

        @BindView(R.id.createDefaultActionText)
        public TextView createDefaultActionText;

        @BindView(R.id.checkBoxDefaultAction)
        public CheckBox checkBoxDefaultAction;

        @BindView(R.id.link)
        public TextView actionTextHeader;

        @BindView(R.id.auditeeRow)
        public LinearLayout auditeeRow;
        @BindView(R.id.auditeeHeader)
        public TextView auditeeHeader;

        @BindView(R.id.groupRow)
        public LinearLayout groupRow;
        @BindView(R.id.groupHeader)
        public TextView groupHeader;
        @BindView(R.id.groupValue)
        public TextView groupValue;

        @BindView(R.id.auditeeTypeRow)
        public LinearLayout auditeeTypeRow;
        @BindView(R.id.auditeeTypeHeader)
        public TextView auditeeTypeHeader;
        @BindView(R.id.auditeeTypeValue)
        public TextView auditeeTypeValue;

        @BindView(R.id.auditeeValue)
        public TextView auditeeValue;

        @BindView(R.id.actionCategoryRow)
        public LinearLayout actionCategoryRow;
        @BindView(R.id.actionCategoryHeader)
        public TextView actionCategoryHeader;
        @BindView(R.id.actionCategoryValue)
        public TextView actionCategoryValue;

        @BindView(R.id.defaultActionRow)
        public LinearLayout defaultActionRow;
        @BindView(R.id.defaultActionHeader)
        public TextView defaultActionHeader;
        @BindView(R.id.defaultActionValue)
        public TextView defaultActionValue;

        @BindView(R.id.actionPriorityRow)
        public LinearLayout actionPriorityRow;
        @BindView(R.id.actionPriorityHeader)
        public TextView actionPriorityHeader;
        @BindView(R.id.actionPriorityValue)
        public TextView actionPriorityValue;

        @BindView(R.id.dueDateRow)
        public LinearLayout dueDateRow;
        @BindView(R.id.dueDateHeader)
        public TextView dueDateHeader;
        @BindView(R.id.dueDateValue)
        public TextView dueDateValue;


        @BindView(R.id.responsibleRow)
        public LinearLayout responsibleRow;
        @BindView(R.id.responsibleHeader)
        public TextView responsibleHeader;
        @BindView(R.id.responsibleValue)
        public TextView responsibleValue;

        @BindView(R.id.statusRow)
        public LinearLayout statusRow;
        @BindView(R.id.statusValue)
        public TextView statusValue;

        @BindView(R.id.progressRow)
        public LinearLayout actionProgressRow;
        @BindView(R.id.actionProgressSeekBar)
        public SeekBar actionProgressSeekBar;
        @BindView(R.id.actionProgressValue)
        public TextView actionProgressValue;

        @BindView(R.id.attachmentRequiredRow)
        public LinearLayout attachmentRequiredRow;
        @BindView(R.id.attachmentRequiredValue)
        public CheckBox attachmentRequiredValue;
        /**
         * Package-private rather than public, which ButterKnife still accepts; its click shows the
         * attachment-required tooltip toast.
         */
        @BindView(R.id.attachmentRequiredInfoButton)
        ImageButton attachmentRequiredInfoButton;

        @BindView(R.id.commentsAction)
        public ImageButton commentsAction;
        @BindView(R.id.commentsValue)
        public TextView commentsValue;

        @BindView(R.id.attachmentsAction)
        public ImageButton attachmentsAction;
        @BindView(R.id.attachmentsValue)
        public TextView attachmentsValue;

        @BindView(R.id.attachmentsRow)
        public LinearLayout attachmentsRow;
        /**
         * Shown while LoadData runs and hidden in its onPostExecute and in onDestroy.
         */
        @BindView(R.id.progressBar)
        public ProgressBar progressBar;
        @BindView(R.id.viewAllowEdit)
        public View viewAllowEdit;
    }
}
