/*
 * Shows an action workflow transition as a dialog fragment in which the user reviews and edits the
 * action's fields before the transition is performed, requested, or accepted or rejected. The
 * static show method stores the action id, transition and mode. onCreateDialog parses the
 * transition's operations JSON, loads the action, inflates and binds the layout, and lets each
 * operation flag decide which rows become visible and clickable. Row listeners write edits
 * straight into the in-memory action object, and onResume recounts comments and attachments to
 * enable or disable the positive button. On positive click, the mandatory fields are checked and
 * the action, transition and a data bundle are handed to ActionService according to the mode.
 */
package com.quaritra.compliance.androidv17.gui.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.RequestCodes;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.ActionComments;
import com.quaritra.compliance.androidv17.database.entities.ActionCustomField;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowTransition;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItem;
import com.quaritra.compliance.androidv17.database.helpers.ActionCustomFieldHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionHistoryCommentsHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionWorkflowStepHelper;
import com.quaritra.compliance.androidv17.database.helpers.CustomFieldItemHelper;
import com.quaritra.compliance.androidv17.database.types.amp.AddCommentOption;
import com.quaritra.compliance.androidv17.database.types.amp.ChangeProgressOption;
import com.quaritra.compliance.androidv17.database.types.amp.EditResponsibleOption;
import com.quaritra.compliance.androidv17.database.types.amp.FieldOption;
import com.quaritra.compliance.androidv17.database.types.amp.OperationOption;
import com.quaritra.compliance.androidv17.database.wrappers.ResponsibleWrapper;
import com.quaritra.compliance.androidv17.events.ObjectChangedEvent;
import com.quaritra.compliance.androidv17.gui.activities.AttachmentsActivity;
import com.quaritra.compliance.androidv17.gui.activities.CommentsActivity;
import com.quaritra.compliance.androidv17.gui.adapters.ResponsibleWrapperAdapter;
import com.quaritra.compliance.androidv17.gui.formatters.CommonFormatter;
import com.quaritra.compliance.androidv17.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.androidv17.gui.utils.CustomFieldsInflater;
import com.quaritra.compliance.androidv17.gui.views.customfields.CustomFieldView;
import com.quaritra.compliance.androidv17.json.CMOGsonBuilder;
import com.quaritra.compliance.androidv17.json.entities.ActionRequestTransitionData;
import com.quaritra.compliance.androidv17.json.entities.SerializableComment;
import com.quaritra.compliance.androidv17.json.mappers.ActionRequestTransitionDataMapper;
import com.quaritra.compliance.androidv17.json.mappers.CommentsMapper;
import com.quaritra.compliance.androidv17.services.ActionService;
import com.quaritra.compliance.androidv17.services.CustomFieldService;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.google.common.base.Strings;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class ActionTransitionDialog extends DialogFragment {
    /**
     * Perform applies the transition directly. Request sends a transition request with the
     * collected data. AcceptReject shows the requested data with accept and reject buttons.
     */
    public static enum TransitionDialogMode {
        Perform,
        Request,
        AcceptReject
    }

    private static final String TAG = ActionTransitionDialog.class.getSimpleName();

    private String actionId;
    private Action action;
    private ActionWorkflowTransition transition;
    /**
     * Parsed from the transition's operations JSON in onCreateDialog. Its flags decide which rows
     * are shown and which fields are mandatory.
     */
    ActionWorkflowTransition.Operations operations;
    private EventBus eventBus;

    /**
     * Shared carrier for custom field values. In Request mode it also holds the prepared custom
     * fields and comment that go with the request.
     */
    DataBundle dataBundle;
    Gson gson;
    /**
     * Comments returned by the comments screen in Request mode. It is null until the first result
     * arrives and is kept only in memory until the request is sent.
     */
    private List<ActionComments> addedComments;
    private ResponsibleWrapperAdapter adapter;

    CustomFieldsInflater customFieldsInflater;
    TransitionDialogMode mode;

    /**
     * Kept so that enablePositiveButton can reach the positive button from onResume.
     */
    AlertDialog dialog;

    /**
     * Sets the fields that dialog creation reads later. mode is assigned after show(), which still
     * comes before onCreateDialog because show() commits the fragment transaction rather than
     * executing it at once.
     */
    public static void show(FragmentManager fm, String actionId, ActionWorkflowTransition transition, TransitionDialogMode mode) {
        ActionTransitionDialog dialog = new ActionTransitionDialog();
        dialog.actionId = actionId;
        dialog.transition = transition;
        dialog.show(fm, TAG);

        dialog.mode = mode;
    }

    @NonNull
    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDismiss, so object-change events reach
        // onObjectChanged only while the dialog exists.
        this.eventBus = CmoApplication.getInstance().getEventBus();
        eventBus.register(this);

        this.dataBundle = new DataBundle();

        // Gson must be built before initAction, which uses it to parse the requested transition
        // data in AcceptReject mode.
        this.gson = new CMOGsonBuilder()
                .setDateType(CMOGsonBuilder.DateSerializerTypes.DOT_NET)
                .build();

        operations = gson.fromJson(transition.operations, ActionWorkflowTransition.Operations.class);

        initAction();

        // The view holder has to exist before showAvailableOperations, since every show-or-hide
        // helper reads its rows and text views.
        viewHolder = new ViewHolder(requireActivity());

        showAvailableOperations(operations);

        // The text watcher was already added by showOrHideActionText, so setting the text also
        // writes the same value back into action.actionText.
        viewHolder.actionTextValue.setText(action.actionText);
        if (operations.editActionText == FieldOption.DISABLED) {
            viewHolder.actionTextValue.setEnabled(false);
            viewHolder.actionTextValue.setFocusable(false);
        }

        initAdapters();

        // A stored code of 0 is replaced by -1 on the in-memory action, before any service
        // receives it.
        if(action.rRLikelihoodCode == 0)
            action.rRLikelihoodCode = -1;
        if(action.rRConsequenceCode == 0)
            action.rRConsequenceCode = -1;

        String dialogTitle = initDialogTitle();
        String positiveButtonTitle = initPositiveDialogTitle();

        AlertDialog.Builder builder =
                new AlertDialog.Builder(requireActivity())
                        .setTitle(dialogTitle)
                        .setView(viewHolder.wrapper)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(positiveButtonTitle, (dialog1, which) -> onPositiveButtonClicked());
        // Only AcceptReject gets a neutral reject button. It calls the rejection service directly,
        // without the mandatory-field checks.
        if (mode == TransitionDialogMode.AcceptReject) {
            builder.setNeutralButton(R.string.rejectTransitionButton, (dialog1, which) -> ActionService.rejectActionTransitionRequest(action));
        }
        dialog = builder.create();
        return dialog;
    }

    /**
     * Runs when AlertDialog's positive button is clicked. An early return here shows a toast and
     * skips the service call, while the standard button still dismisses the dialog.
     */
    private void onPositiveButtonClicked() {
        if (!isMandatoryFieldsFilled()) {
            Toast.makeText(getContext(), R.string.toastFillAllMandatoryFields, Toast.LENGTH_LONG).show();
            return;
        }

        // This check applies only when the transition leads to a workflow step with status id 2.
        // In that case, an action flagged as needing attachments must have at least one.
        if (action.attachmentRequered
                && ActionWorkflowStepHelper.getInstance().getByTransition(transition).actionStatusId == 2L
                && action.attachmentsCount == 0) {
            Toast.makeText(getContext(), R.string.attachmentRequiredError, Toast.LENGTH_LONG).show();
            return;
        }

        switch (mode) {
            case Perform:
                performTransition();
                break;
            case Request:
                requestTransition();
                break;
            case AcceptReject:
                // accept
                performTransition();
                break;
        }
        // Runs after the transition in every mode, including Request, when the company setting is
        // on and the target step has status id 2.
        if(CmoApplication.getInstance().getCompany().isCloseFindingWhenActionsClosed
                && ActionWorkflowStepHelper.getInstance().getByTransition(transition).actionStatusId == 2L)
            ActionService.closeFindingWhenItsActionsClosed(action);
    }

    private void performTransition() {
        // Custom fields are saved only when the inflater exists and placed at least one view. The
        // inflater stays null when additional info is disabled.
        if (customFieldsInflater != null
                && customFieldsInflater.getCustomFieldsViews() != null
                && !customFieldsInflater.getCustomFieldsViews().isEmpty()) {
            CustomFieldService.saveCustomFields(customFieldsInflater, action, dataBundle);
        }

        ActionService.performTransition(action, transition);
    }

    private void requestTransition() {
        if (customFieldsInflater != null
                && customFieldsInflater.getCustomFieldsViews() != null
                && !customFieldsInflater.getCustomFieldsViews().isEmpty()) {
            // Unlike performTransition, custom fields are not saved here; they are put into the
            // bundle to travel with the request.
            List<ActionCustomField> customFields =
                    CustomFieldService.prepareCustomFieldsToSave(customFieldsInflater, action, dataBundle);

            ActionCustomFieldHelper.putListToBundle(dataBundle, customFields);
        }

        if (addedComments != null && !addedComments.isEmpty()) {
            // Only the first collected comment goes into the bundle. If there are more, a warning
            // is logged and the rest are not sent.
            if (addedComments.size() != 1) {
                Timber.w("requestTransition: action transition data structure can contain not more " +
                        "than 1 comment. Actual addedComments size:" + addedComments.size());
            }
            ActionHistoryCommentsHelper.putObjectToBundle(dataBundle, addedComments.get(0));
        }

        ActionService.performTransitionRequest(action, transition, dataBundle);
    }

    /**
     * Fragment components and logic
     */
    private ActionHistoryCommentsHelper actionHistoryCommentsHelper;

    private ViewHolder viewHolder;
    /**
     * Comment count seen on the first onResume. The value -1 marks it as not yet recorded.
     */
    private int originalCommentsCount;

    public ActionTransitionDialog() {
        actionHistoryCommentsHelper = ActionHistoryCommentsHelper.getInstance();
        originalCommentsCount = -1;
    }

    /**
     * Label for the positive button: accept in AcceptReject mode, the platform OK string
     * otherwise.
     */
    private String initPositiveDialogTitle() {
        if (mode == TransitionDialogMode.AcceptReject) {
            return getContext().getResources().getString(R.string.acceptTransitionButton);
        } else {
            return getContext().getResources().getString(android.R.string.ok);
        }
    }

    /**
     * Loads the action from the database by id. In AcceptReject mode it also maps the stored
     * request data onto the loaded action, so the dialog shows and accepts the requested values.
     * Throws when the id is null or empty, or, in that mode, when the request data is.
     */
    private void initAction() {
        if (Strings.isNullOrEmpty(actionId)) {
            throw new IllegalStateException("actionId is empty");
        }
        action = ActionHelper.getInstance().queryForId(actionId);
        if (mode != TransitionDialogMode.AcceptReject) return;
        // else - initialize action with the requested transition data
        if (Strings.isNullOrEmpty(action.requestTransitionData)) {
            throw new IllegalStateException( "requestTransitionData is empty");
        }
        ActionRequestTransitionData data = gson.fromJson(action.requestTransitionData, ActionRequestTransitionData.class);
        ActionRequestTransitionDataMapper.map(data, action);
    }

    /**
     * The final branch is reached only when mode is null.
     */
    private String initDialogTitle() {
        String title;
        if (mode == TransitionDialogMode.Perform) {
            title = transition.name;
        } else if (mode == TransitionDialogMode.Request) {
            title = getContext().getResources().getString(R.string.requestTransition, transition.name);
        } else if (mode == TransitionDialogMode.AcceptReject) {
            title = getContext().getResources().getString(R.string.acceptRejectTransitionDialogTitle, transition.name);
        } else {
            throw new IllegalStateException("unknown dialog mode");
        }
        return title;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The count combines stored comments with comments collected in memory: for example, 3
        // stored plus 1 returned from the comments screen gives 4. onActivityResult runs before
        // onResume, so fresh results are already in addedComments.
        action.commentsCount = (int) actionHistoryCommentsHelper.getCount(action.actionId) +
                (addedComments == null ? 0 : addedComments.size());

        // Recorded only on the first resume; later resumes keep that original value.
        if (-1 == originalCommentsCount) {
            originalCommentsCount = action.commentsCount;
        }
        formatComments();

        // Attachments may have been added in the attachments screen, so the count is re-read from
        // the database on every resume.
        action.attachmentsCount = ActionHelper.getInstance().countAttachments(action);
        formatAttachments();

        // initialize positive button
        enablePositiveButton(isMandatoryFieldsFilled());
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        eventBus.unregister(this);
    }

    @Subscribe
    public void onObjectChanged(ObjectChangedEvent event) {
        // An ActionManager bound to this action interprets the event. Only the attachment-count
        // callback is overridden, to refresh the shown count.
        ActionService.ActionManager actionManager = new ActionService.ActionManager(action) {
            @Override
            public void onAttachmentsCountChanged(int attachmentsCount) {
                ActionTransitionDialog.this.formatAttachments();
            }
        };
        actionManager.onObjectChanged(event);
    }

    private void initAdapters() {
        // A separate local bundle carries the action to the adapter and yields the current
        // responsible wrapper. It is independent of the dialog's shared dataBundle.
        DataBundle dataBundle = new DataBundle();
        ActionHelper.putObjectToBundle(dataBundle, action);

        adapter = new ResponsibleWrapperAdapter(requireActivity(), dataBundle);
        adapter.setResourceId(android.R.layout.simple_list_item_1);
        adapter.update();

        ResponsibleWrapper wrapper = ResponsibleWrapper.getObjectFromBundle(dataBundle);
        updateResponsibleValue(wrapper);
    }

    /**
     * Each operation flag drives one row. The helpers only ever make rows visible and attach
     * listeners, so a row whose flag does not match keeps the visibility the layout gives it.
     */
    private void showAvailableOperations(ActionWorkflowTransition.Operations operations) {
        showOrHideActionText(operations.editActionText);
        showOrHideApprovedDate(operations.editApprovedDateAndUser);
        showOrHideVerifiedDate(operations.editVerifiersCollection);
        showOrHideCompletedDate(operations.editCompletedDateAndUser);
        showOrHideResponsible(operations.editResponsible);
        showOrHideDueDate(operations.editDueDate);
        showOrHideAttachments(operations.addAttachment);
        showOrHideComments(operations.addComment);
        showOrHideProgress(operations.changeProgress);
        showOrHideCustomFields(operations.editAdditionalInfo);
    }
    private void showOrHideCustomFields(int operation){
        // With additional info disabled, no inflater is created; performTransition and
        // requestTransition check for that null.
        if(operation == FieldOption.DISABLED) return;//don't show custom fields at all

        customFieldsInflater = new CustomFieldsInflater(viewHolder.root, getContext(), dataBundle,
                CustomFieldView.CustomFieldViewType.LINEAR_LAYOUT_VIEW_TYPE);


        // Fills the shared bundle, which the inflater was given, before the fields are placed.
        CustomFieldService.fillCustomFields(action, dataBundle);

        customFieldsInflater.setFieldTitleColorForDisabled(
                ContextCompat.getColor(requireContext(), R.color.text_primary));

        List<CustomFieldItem> customFields = gatherCustomFieldItems();
        customFieldsInflater.placeCustomFields(customFields);

    }

    private List<CustomFieldItem> gatherCustomFieldItems() {
        // Fields for all actions come first, then those for the action's category; the list
        // returned by the helper is extended in place.
        List<CustomFieldItem> customFields = CustomFieldItemHelper.getInstance().getForAllActions();
        if (action.actionCategoryId != null) {
            customFields.addAll(CustomFieldItemHelper.getInstance().getByActionCategory(action.actionCategoryId));
        }
        return customFields;
    }

    private void showOrHideActionText(int operation) {
        // Only the enabled state changes here; the action text row's visibility is left as the
        // layout sets it.
        viewHolder.actionTextValue.setEnabled(operation != FieldOption.DISABLED);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change is copied into the action, and that action object is what the
                // services later receive.
                action.actionText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        viewHolder.actionTextValue.addTextChangedListener(textWatcher);
    }

    private void showOrHideApprovedDate(int operation) {
        // DateManager adapts one date field of the action so that the shared click listener can
        // read and write it.
        final DateManager dateManager = new DateManager() {
            @Override
            public Date getDate() {
                return action.approvedDateTime;
            }

            @Override
            public void setDate(Date date) {
                action.approvedDateTime = date;
            }
        };

        // Creating the listener immediately shows the stored date, or today's date, in the value
        // view.
        DateRowOnClickListener onClickListener = new DateRowOnClickListener(getParentFragmentManager(), dateManager, viewHolder.approvedDateValue);

        showOrHideDate(viewHolder.approvedDateRow, operation, onClickListener);
    }

    private void showOrHideVerifiedDate(int operation) {
        final DateManager dateManager = new DateManager() {
            @Override
            public Date getDate() {
                return action.verifiedDateTime;
            }

            @Override
            public void setDate(Date date) {
                action.verifiedDateTime = date;
            }
        };

        DateRowOnClickListener onClickListener = new DateRowOnClickListener(getParentFragmentManager(), dateManager, viewHolder.verifiedDateValue);

        showOrHideDate(viewHolder.verifiedDateRow, operation, onClickListener);
    }

    private void showOrHideCompletedDate(int operation) {
        final DateManager dateManager = new DateManager() {
            @Override
            public Date getDate() {
                return action.completedDateTime;
            }

            @Override
            public void setDate(Date date) {
                action.completedDateTime = date;
            }
        };

        DateRowOnClickListener onClickListener = new DateRowOnClickListener(getParentFragmentManager(), dateManager, viewHolder.completedDateValue);

        showOrHideDate(viewHolder.completedDateRow, operation, onClickListener);
    }


    private void showOrHideResponsible(int operation) {
        if (operation == EditResponsibleOption.ENABLED) {
            // A click opens a filter list over the responsible adapter. Choosing an entry stores
            // it as either the responsible user or the responsible company, clears the other id,
            // and updates the shown name.
            View.OnClickListener onClickListener = v -> FilterDialog.show(requireActivity(), adapter, (parent, view, position, id) -> {
                ResponsibleWrapper wrapper = (ResponsibleWrapper) ActionTransitionDialog.this.adapter.getItem(position);

                if (wrapper.isUser()) {
                    action.prevResponsibleUserId = action.responsibleUserId;
                    action.responsibleUserId = (Long) wrapper.getId();
                    action.responsibleCompanyId = null;
                } else {
                    action.prevResponsibleUserId = action.responsibleCompanyId;
                    action.responsibleCompanyId = (Long) wrapper.getId();
                    action.responsibleUserId = null;
                }

                updateResponsibleValue(wrapper);
            });

            showRowAndSetOnClickListener(viewHolder.responsibleRow, onClickListener);
        }
    }

    private void showOrHideDueDate(int operation) {
        final DateManager dateManager = new DateManager() {
            @Override
            public Date getDate() {
                return action.dueDate;
            }

            @Override
            public void setDate(Date date) {
                action.dueDate = date;
            }
        };

        DateRowOnClickListener onClickListener = new DateRowOnClickListener(getParentFragmentManager(), dateManager, viewHolder.dueDateValue);

        // The due date row is gated by FieldOption.ENABLED through showOrHideField, while the
        // other date rows go through showOrHideDate.
        showOrHideField(viewHolder.dueDateRow, operation, onClickListener);
    }

    private void showOrHideAttachments(int operation) {
        // Opens the attachments screen in editable mode for this action. The new count is picked
        // up in onResume or through the object-changed event.
        View.OnClickListener onClickListener = v -> {
            Intent intent = new AttachmentsActivity.Builder()
                    .setEntityID(action.actionId)
                    .setEntityType(AttachmentsActivity.AttachEntityType.ACTION)
                    .setReadOnly(false)
                    .buildIntent(getContext());
            startActivity(intent);
        };
        formatAttachments();
        showOrHideOperation(viewHolder.attachmentsRow, operation, onClickListener);

        //append mandatory symbol to the attachment title
        String commonAttachments = getResources().getString(R.string.commonAttachments);
        // The mandatory symbol appears for a MANDATORY option or when the action itself requires
        // attachments, the same condition isMandatoryFieldsFilled checks.
        String attachmentTitle = operation == OperationOption.MANDATORY || action.attachmentRequered ?
                commonAttachments + getString(R.string.mandatorySymbol) : commonAttachments;
        viewHolder.attachmentTitle.setText(attachmentTitle);
    }

    private void showOrHideComments(int operation) {
        View.OnClickListener onClickListener = v -> onCommentsRowClicked(operation);
        // The comments row is shown whatever the option, so existing comments can still be opened
        // when adding is disabled.
        showRowAndSetOnClickListener(viewHolder.commentRow, onClickListener);

        //append mandatory symbol to the comments title
        String commonComments = getResources().getString(R.string.commonComments);
        String commentsTitle = operation == AddCommentOption.COMMENT_MANDATORY ||
                operation == AddCommentOption.COMMENT_WITH_ATTACHMENT_MANDATORY
                ? commonComments + getString(R.string.mandatorySymbol) : commonComments;
        viewHolder.commentTitle.setText(commentsTitle);
    }

    private void onCommentsRowClicked(int operation) {
        // In Request mode, the comments screen is asked to put comments into its result intent and
        // is started for a result, so onActivityResult can collect them. Other modes just open the
        // screen.
        Intent intent =
                new CommentsActivity.Builder()
                        .setActionId(action.actionId)
                        .setCanAddComment(operation != AddCommentOption.DISABLED)
                        .setPutCommentsToIntent(TransitionDialogMode.Request == mode)
                        .setCommentsLimit(Integer.MAX_VALUE)
                        .buildIntent(requireActivity());

        if (TransitionDialogMode.Request == mode) {
            startActivityForResult(intent, RequestCodes.ACTION_TRANSITION_DIALOG_COMMENTS);
        } else {
            startActivity(intent);
        }
    }

    private void showOrHideProgress(int operation) {
        // Only SET_TO_CUSTOM shows the progress row; its click opens a percent picker for the
        // action.
        if (operation == ChangeProgressOption.SET_TO_CUSTOM) {
            View.OnClickListener onClickListener = v -> PercentPickerDialog.show(getParentFragmentManager(), action);

            showRowAndSetOnClickListener(viewHolder.progressRow, onClickListener);
        }
    }

    /**
     * Helpers
     */
    private void showOrHideDate(LinearLayout dateRow, int operation, View.OnClickListener onClickListener) {
        if (operation == 1) {
            showRowAndSetOnClickListener(dateRow, onClickListener);
        }
    }

    private void showOrHideField(LinearLayout fieldRow, int operation, View.OnClickListener onClickListener) {
        if (operation == FieldOption.ENABLED) {
            showRowAndSetOnClickListener(fieldRow, onClickListener);
        }
    }

    /**
     * The attachment row shows for optional or mandatory attachment options, or whenever the
     * action requires attachments, regardless of the option.
     */
    private void showOrHideOperation(LinearLayout operationRow, int operation, View.OnClickListener onClickListener) {
        if (operation == OperationOption.OPTIONAL ||
                operation == OperationOption.MANDATORY || action.attachmentRequered) {
            showRowAndSetOnClickListener(operationRow, onClickListener);
        }
    }

    /**
     * Rows are never hidden here; only VISIBLE is set.
     */
    private void showRowAndSetOnClickListener(LinearLayout row, View.OnClickListener onClickListener) {
        row.setVisibility(View.VISIBLE);
        row.setOnClickListener(onClickListener);
    }

    private static class DateRowOnClickListener implements View.OnClickListener {
        private final FragmentManager fragmentManager;
        private final DateManager dateManager;
        private final TextView textValue;

        public DateRowOnClickListener(FragmentManager fragmentManager, DateManager dateManager, TextView textValue) {
            this.fragmentManager = fragmentManager;
            this.dateManager = dateManager;
            this.textValue = textValue;

            // With no stored date the text shows today's date, yet the action's field stays null
            // until a date is picked.
            setTextValue(dateManager.getDate() == null ? new Date() : dateManager.getDate(), textValue);
        }

        @Override
        public void onClick(View v) {
            // The calendar starts from the stored date or, if there is none, from now. Only year,
            // month and day are replaced on pick, so the time of day comes from that starting
            // value.
            final Calendar calendar = Calendar.getInstance();

            if (dateManager.getDate() != null) {
                calendar.setTime(dateManager.getDate());
            }

            RestrictedDatePickerDialog.show(fragmentManager, calendar, (view, year, month, dayOfMonth) -> {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // The picked date is written back through the DateManager into the action field it
                // wraps.
                dateManager.setDate(calendar.getTime());
                setTextValue(calendar.getTime(), v);
            });
        }

        private void setTextValue(Date date, View v) {
            textValue.setText(DateTimeFormatter.getDateMediumFormatInUserTZ().format(date));
        }
    }

    private void updateResponsibleValue(ResponsibleWrapper responsible) {
        viewHolder.responsibleValue.setText(responsible.toString());
    }


    private void formatAttachments() {
        CommonFormatter.formatIntegerTextView(viewHolder.attachmentsValue, action.attachmentsCount);
    }

    private void formatComments() {
        CommonFormatter.formatIntegerTextView(viewHolder.commentsValue, action.commentsCount);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results for the comments request that carry the comments extra are handled.
        // Every result is still passed to the superclass.
        if ((RequestCodes.ACTION_TRANSITION_DIALOG_COMMENTS == requestCode)
                && (Activity.RESULT_OK == resultCode)
                && data.hasExtra("com.quaritra.compliance.androidv17.intent.extra.RESULT_COMMENTS")) {
            extractActionHistoryComments(data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isMandatoryFieldsFilled() {
        boolean result = true; //assume sufficient fields are filled
        // The result becomes false when a comment is mandatory but none exist, or when an
        // attachment is mandatory or required by the action but none exist. Both counts are the
        // ones set in onResume.
        if((AddCommentOption.COMMENT_MANDATORY == operations.addComment
                || AddCommentOption.COMMENT_WITH_ATTACHMENT_MANDATORY == operations.addComment)
                   && action.commentsCount == 0)
                        result = false;

        if( (OperationOption.MANDATORY == operations.addAttachment || action.attachmentRequered)
                && action.attachmentsCount == 0)
            result = false;

        return result;
    }

    private void enablePositiveButton(boolean shouldBeEnabled) {
        // The button exists only once the dialog is shown. DialogFragment shows the dialog in
        // onStart, which comes before onResume calls this method.
        final Button btnOk = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnOk.setEnabled(shouldBeEnabled);
    }

    private void extractActionHistoryComments(Intent data) {

        // A fresh Gson with the same DOT_NET date format reads the comment list that the comments
        // screen wrote as JSON.
        final Gson gson = new CMOGsonBuilder()
                .setDateType(CMOGsonBuilder.DateSerializerTypes.DOT_NET)
                .build();

        final Type type = new TypeToken<List<SerializableComment>>(){}.getType();

        final String json = data.getStringExtra("com.quaritra.compliance.androidv17.intent.extra.RESULT_COMMENTS");
        final List<SerializableComment> fromJsonComments = gson.fromJson(json, type);

        if (addedComments == null) {
            addedComments = new ArrayList<>();
        }

        // New comments are appended, so several visits to the comments screen accumulate in
        // addedComments.
        for (SerializableComment serializableComment : fromJsonComments) {
            ActionComments actionComments = CommentsMapper.map(serializableComment);
            addedComments.add(actionComments);
        }
    }

    @SuppressWarnings({"WeakerAccess", "unused", "FieldCanBeLocal"})
    class ViewHolder {
        public FrameLayout wrapper;

        @BindView(R.id.actionTransitionDialogRoot)
        public LinearLayout root;

        @BindView(R.id.approvedDateRow)
        public LinearLayout approvedDateRow;

        @BindView(R.id.verifiedDateRow)
        public LinearLayout verifiedDateRow;

        @BindView(R.id.completedDateRow)
        public LinearLayout completedDateRow;

        @BindView(R.id.actionTextRow)
        public LinearLayout descriptionRow;

        @BindView(R.id.responsibleRow)
        public LinearLayout responsibleRow;

        @BindView(R.id.dueDateRow)
        public LinearLayout dueDateRow;

        @BindView(R.id.attachmentsRow)
        public LinearLayout attachmentsRow;

        @BindView(R.id.commentsRow)
        public LinearLayout commentRow;

        @BindView(R.id.progressRow)
        public LinearLayout progressRow;

        @BindView(R.id.approvedDateValue)
        public TextView approvedDateValue;

        @BindView(R.id.verifiedDateValue)
        public TextView verifiedDateValue;

        @BindView(R.id.completedDateValue)
        public TextView completedDateValue;

        @BindView(R.id.responsibleValue)
        public TextView responsibleValue;

        @BindView(R.id.dueDateValue)
        public TextView dueDateValue;

        @BindView(R.id.attachmentsTitle)
        public TextView attachmentTitle;

        @BindView(R.id.attachmentsValue)
        public TextView attachmentsValue;

        @BindView(R.id.commentsTitle)
        public TextView commentTitle;

        @BindView(R.id.commentsValue)
        public TextView commentsValue;

        @BindView(R.id.progressValue)
        public TextView progressValue;

        @BindView(R.id.actionTextValue)
        public EditText actionTextValue;

        private ViewHolder(Context context) {
            // Inflated without a parent because AlertDialog attaches the view itself through
            // setView.
            wrapper = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.dialog_action_transition, null);
            ButterKnife.bind(this, wrapper);
        }
    }

    /**
     * A getter and setter pair that lets one listener class serve the approved, verified,
     * completed and due dates.
     */
    private interface DateManager {
        Date getDate();

        void setDate(Date date);
    }
}
