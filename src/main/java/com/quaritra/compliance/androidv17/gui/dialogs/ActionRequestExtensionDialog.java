/*
 * Lets the logged-in user ask for a new due date on one action, records that request on the
 * action, and then offers a sync. show() hands the action and fragment manager to a new instance,
 * and onCreate reloads them by id when the system rebuilds the fragment. onCreateDialog builds the
 * form and opens a date picker at once; each picked date goes through onNewDateSet into newDate
 * and the date text. OK runs confirmRequest, which writes the request fields and three history
 * entries built by createSerializedData onto the action, saves it and then calls sync().
 */
package com.quaritra.compliance.androidv17.gui.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionHistoryCommentsHelper;
import com.quaritra.compliance.androidv17.gui.activities.CommentsActivity;
import com.quaritra.compliance.androidv17.gui.formatters.CommonFormatter;
import com.quaritra.compliance.androidv17.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.androidv17.gui.fragments.SyncFragment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ActionRequestExtensionDialog extends DialogFragment {

	/**
	 * Fragment tag used by show(); the date picker is shown under its own tag.
	 */
	public static final String TAG = ActionRequestExtensionDialog.class.getSimpleName();
	/**
	 * Arguments key holding the action id, the only state that survives the fragment being
	 * rebuilt; onCreate reads it back.
	 */
	private static final String ACTION_ID = "action_id";

	/**
	 * Set straight by show() on the new instance; stays null after the system rebuilds the
	 * fragment until onCreate reloads it.
	 */
	Action action;
	FragmentManager fragmentManager;
	/**
	 * Chosen extension date; starts as the action's due date and is replaced by each date picked,
	 * so pressing OK without picking requests the current due date.
	 */
	private Date newDate;
	private ViewHolder viewHolder;
	/**
	 * Collects the history entries written by confirmRequest; as a field it keeps entries from an
	 * earlier confirm on the same instance.
	 */
	List<String> historyArray = new ArrayList<>();
	/**
	 * History field ids written as HistoryFieldID; only 165 and 145 change how
	 * createSerializedData quotes values.
	 */
	private int ActionRequestExtensionBy = 150;
	private int ActionDueDate = 47;
	private int ActionRequestExtensionDateTime = 149;
	/**
	 * Concatenating this null into a string gives the text null, so OldValue and CustomData come
	 * out as "null" in quotes.
	 */
	private String nullString = null;
	private int ActionProgress = 165;
	private int AttachmentRequired = 145;
	private int ActionRequestExtensionState = 1156;


	/**
	 * Needs a non-null action, since its dueDate and actionId are read here. Passing objects
	 * through fields avoids a database read on first show, while the id in the arguments lets a
	 * rebuilt instance find the action again.
	 */
	public static void show(FragmentManager fragmentManager, Action action) {
		ActionRequestExtensionDialog actionRequestExtensionDialog = new ActionRequestExtensionDialog();
		actionRequestExtensionDialog.action = action;
		actionRequestExtensionDialog.newDate = action.dueDate;
		actionRequestExtensionDialog.fragmentManager = fragmentManager;
		Bundle arguments = new Bundle();
		arguments.putString(ACTION_ID, action.actionId);
		actionRequestExtensionDialog.setArguments(arguments);
		actionRequestExtensionDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Dialog);
		actionRequestExtensionDialog.show(fragmentManager, TAG);
	}

	/**
	 * A dialog that the fragment manager recreates (after a rotation, say) did not pass through
	 * show(): it reads its action again by the id in its arguments, starts newDate again at the due
	 * date, and takes the manager it is added to.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (action == null) {
			action = ActionHelper.getInstance().queryForId(requireArguments().getString(ACTION_ID));
			newDate = action.dueDate;
			fragmentManager = getParentFragmentManager();
		}
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Inflated again each time the dialog is built; onResume and onNewDateSet reach the views
		// through this holder, so they rely on onCreateDialog having run first.
		viewHolder = new ViewHolder(requireActivity());

		viewHolder.commentRow.setVisibility(View.VISIBLE);
		viewHolder.commentRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the comments screen for this action with adding allowed; the count shown
				// here is refreshed by onResume when the user comes back.
				Intent commentsIntent = new CommentsActivity.Builder()
						.setActionId(action.actionId)
						.setCanAddComment(true)
						.buildIntent(requireActivity());
				requireActivity().startActivity(commentsIntent);
			}
		});

		viewHolder.requestedDateValue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
				// Built in the logged-in user's time zone so the picker opens on the due date's
				// day as that user sees it; it opens on the due date each time, not on a date
				// already picked.
				Calendar calendar = new GregorianCalendar(CmoApplication.getInstance().getLoggedInUser().getTimeZone());
				calendar.setTime(action.dueDate);
				datePickerDialogFragment.setInitialDate(calendar);
				datePickerDialogFragment.setDateSetListener(new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
						onNewDateSet(year, month, dayOfMonth);
					}
				});
				datePickerDialogFragment.show(getParentFragmentManager(), "date_picker_dialog");
			}
		});

		// The same picker is also shown straight away while the dialog is built, so the user is
		// asked for a date before seeing the form.
		DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
		Calendar calendar = new GregorianCalendar(CmoApplication.getInstance().getLoggedInUser().getTimeZone());
		calendar.setTime(action.dueDate);
		datePickerDialogFragment.setInitialDate(calendar);
		datePickerDialogFragment.setDateSetListener(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				onNewDateSet(year, month, dayOfMonth);
			}
		});
		datePickerDialogFragment.show(getParentFragmentManager(), "date_picker_dialog");

		// Cancel has no listener and just closes the dialog; OK closes it and runs confirmRequest.
		return new AlertDialog.Builder(requireActivity(), R.style.MyDialogTheme)
				.setTitle(R.string.actionRequestExtensionDialogTitle)
				.setView(viewHolder.root)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						confirmRequest();
					}
				})
				.create();
	}

	private void confirmRequest() {
		// newDate starts at the due date, so this error appears only when the action has no due
		// date and none was picked.
		if (newDate == null) {
			AlertDialog alertDialog = new AlertDialog.Builder(requireActivity())
					.setTitle(R.string.commonError)
					.setMessage(R.string.actionRequestExtensionDialogSpecifyDate)
					.setCancelable(false)
					.setNegativeButton(R.string.commonOk, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					})
					.create();
			alertDialog.show();
		} else {
			// The request is stored on the action itself: requested date, requesting user, and the
			// current time as modification time.
			action.requestExtensionDateTime = newDate;
			action.requestExtensionByUserId = CmoApplication.getInstance().getLoggedInUser().userId;
			action.modifiedDateTime = new Date();
			// All three residual risk codes are reset to -1 with each request.
			action.rRConsequenceCode = -1;
			action.rRLikelihoodCode = -1;
			action.residualRiskCode = -1;

			// Update Action History Changes
			final DateFormat monthDayYearFormat = DateTimeFormatter.getUserTZDateFormat("MMM dd, yyyy");
			// Each entry is one JSON object text; the request-state entry, for example, comes out
			// as { "HistoryFieldID": 1156, "NewValue": "Requested", "OldValue": "null",
			// "CustomData": "null"}.
			String actionHistoryNewDateTime = createSerializedData(ActionRequestExtensionDateTime,
					nullString, monthDayYearFormat.format(newDate), nullString);
			String actionHistoryNewRequestBy = createSerializedData(ActionRequestExtensionBy,
					nullString, ""+CmoApplication.getInstance().getLoggedInUser().userId, nullString);
			String actionHistoryNewRequestState = createSerializedData(ActionRequestExtensionState,
					nullString, "Requested", nullString);
			historyArray.add(actionHistoryNewDateTime);
			historyArray.add(actionHistoryNewRequestBy);
			historyArray.add(actionHistoryNewRequestState);
			// List.toString wraps the entries in brackets and joins them with a comma and space,
			// giving a JSON array text of the objects; it replaces any earlier value of changes.
			action.changes = historyArray.toString();

			// Update Action Object
			ActionHelper.getInstance().update(action);

			//Perform immediate sync
			sync();
		}
	}


	/**
	 * Builds one history entry by string concatenation; null arguments appear as the text null.
	 */
	private String createSerializedData(int fieldID, String oldVal, String newVal, String customData) {
		String data = "{ \"HistoryFieldID\": " + fieldID;
		// Fields 165 and 145 put NewValue and OldValue in unquoted, so a newVal of 40 for field
		// 165 gives "NewValue": 40 and a null oldVal gives "OldValue": null; every other field
		// quotes both, and CustomData is always quoted.
		if (fieldID == ActionProgress || fieldID == AttachmentRequired) {
			data += ", \"NewValue\": " + newVal + ", \"OldValue\": " + oldVal + ", \"CustomData\": \""+ customData +"\"}";
		} else {
			data += ", \"NewValue\": \""+ newVal + "\", \"OldValue\": \"" + oldVal + "\", \"CustomData\": \""+ customData +"\"}";
		}
		return data;
	}


	private void onNewDateSet(int year, int month, int day) {
		// The calendar starts at the current time in the user's time zone and only its date fields
		// are replaced, so newDate keeps the time of day at which the date was picked.
		Calendar calendar = new GregorianCalendar(CmoApplication.getInstance().getLoggedInUser().getTimeZone());
		calendar.set(Calendar.YEAR, year);
		// month arrives zero-based from the DatePicker, which is what Calendar.MONTH expects.
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);

		final DateFormat userTZDateFormat = DateTimeFormatter.getUserTZDateFormat("MMM dd, yyyy");
		viewHolder.requestedDateValue.setText(userTZDateFormat.format(calendar.getTime()));

		newDate = calendar.getTime();
	}


	/**
	 * Does nothing once the fragment is detached. Otherwise the prompt can only be closed with OK,
	 * which pops the back stack of the manager given to show() (or, once recreated, the one it was
	 * added to) and starts a quick sync into R.id.container.
	 */
	public void sync(){
		if(getActivity() != null)
		{
			new android.app.AlertDialog.Builder(getActivity())
					.setMessage(R.string.performAuditScreenRequestPerformSync)
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) {

							FragmentManager fragmentManager = ActionRequestExtensionDialog.this.fragmentManager;
							fragmentManager.popBackStack();
							SyncFragment.startQuickSync(fragmentManager, R.id.container);

						}
					})
					.show();
		}
	}

	@Override
	public void onResume() {
		// Runs again when the user returns from the comments screen, so the shown count includes
		// comments added there.
		super.onResume();
		 // Update action object and comments
        action.commentsCount = (int) ActionHistoryCommentsHelper.getInstance().getCount(action.actionId); // Update comments count in action object
		formatComments();
	}


	private void formatComments() {
		CommonFormatter.formatIntegerTextView(viewHolder.commentsValue, action.commentsCount);
	}

	private void formatNewDateTime() {

		final DateFormat dateFormatDayMonthYear = DateTimeFormatter.getUserTZDateFormat("dd MMM yyyy");
		String requestedDateValueString = dateFormatDayMonthYear.format(newDate);
		viewHolder.commentsValue.setText(requestedDateValueString);
	}

	/**
	 * Looks up the form's views once in the freshly inflated layout.
	 */
	private class ViewHolder {
		public final View root;
		public final TableRow requestedDateRow;
		public final TextView requestedDateValue;

		public final TableRow commentRow;
		public final TextView commentsValue;

		private ViewHolder(Context context) {
			root = LayoutInflater.from(context).inflate(R.layout.dialog_action_request_extension, null);
			requestedDateRow = root.findViewById(R.id.requestedDateRow);
			requestedDateValue = root.findViewById(R.id.requestedDateValue);
			commentRow = root.findViewById(R.id.commentsRow);
			commentsValue = root.findViewById(R.id.commentsValue);
		}
	}
}
