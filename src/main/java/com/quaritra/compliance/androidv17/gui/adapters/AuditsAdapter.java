/*
 * Shows audits in an expandable list, grouped by template. updateAudits keeps the map, copies its
 * keys into qTemplates and sorts both the groups and each child list by name, and every position
 * lookup goes through qTemplates and then the map. Each child row picks a display date, colours
 * the date cell by completion or overdue state, and loads the completion percent on the app's
 * background executor. A view tag drops results that arrive after the row has been rebound. The
 * overflow popup either deletes the audit's structure in the background or flips its sync status
 * and saves it.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestionCount;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.helpers.AuditHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditQuestionCountHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.types.SyncStatusCode;
import com.quaritra.compliance.androidv17.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.androidv17.gui.formatters.AuditFormatter;
import com.quaritra.compliance.androidv17.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.androidv17.gui.utils.HomeScreenItem;
import com.quaritra.compliance.androidv17.services.AuditStructureService;
import com.quaritra.compliance.androidv17.utils.NameComparator;
import com.google.common.base.Objects;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuditsAdapter extends BaseExpandableListAdapter {

	private final Activity activity;

	/**
	 * The caller's map is kept by reference. sortChildren sorts its lists in place, so the
	 * caller's lists are reordered too.
	 */
	private Map<QTemplate, List<Audit>> audits;
	/**
	 * A sorted copy of the map's keys that fixes group positions. Lookups back into the map depend
	 * on QTemplate equality and hashing.
	 */
	private List<QTemplate> qTemplates;

	/**
	 * The application's shared background executor. It runs both the completion-percent tasks and
	 * the deletions.
	 */
	private final ListeningExecutorService executor = CmoApplication.getInstance().getBackgroundExecutor();

	private final LayoutInflater inflater;

	public AuditsAdapter(Activity activity) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);

		// Starts with an empty map, so both counts are zero until real data arrives.
		updateAudits(new HashMap<>());
	}

	@Override
	public int getGroupCount() {
		return qTemplates.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return audits.get(qTemplates.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupAtPosition(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildAtPosition(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group id is the template's qTemplateId widened to long.
		return getGroupAtPosition(groupPosition).qTemplateId;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Guava's varargs hash of the single auditId gives 31 plus the id's hash, or 31 for a null
		// id. Different audits can therefore share an id.
		return Objects.hashCode(getChildAtPosition(groupPosition, childPosition).auditId);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView parentView = ExpandableListViewCommons.createGroupView(activity, inflater, convertView, parent);
		final QTemplate group = getGroupAtPosition(groupPosition);
		parentView.setText(group.qTemplateName);

		// Colours are applied only when the company's scheduleColors is non-null and true.
		// Otherwise this method sets no colour.
		Boolean isScheduleColorVisible = CmoApplication.getInstance().getCompany().scheduleColors;
		if (isScheduleColorVisible != null && isScheduleColorVisible) {
			// A code with no alpha byte is drawn opaque. Example: 0xFF336699 and 0x336699 both
			// give opaque 336699.
			parentView.setBackgroundColor((group.templateColorCode & 0xFF000000) == 0 ? group.templateColorCode | 0xFF000000 : group.templateColorCode);
			if (group.useWhiteFontColor) {
				parentView.setTextColor(Color.WHITE);
			} else {
				parentView.setTextColor(Color.BLACK);
			}
		}
		return parentView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		final Audit audit = getChildAtPosition(groupPosition, childPosition);

		final ViewHolder viewHolder = new ViewHolder(convertView, parent);

		viewHolder.auditName.setText(audit.auditName);

		// Display date precedence: auditDate, then startAuditDate, then startDate. The first
		// non-null one is used.
		Date startDate = audit.auditDate != null ? audit.auditDate : audit.startAuditDate != null ? audit.startAuditDate : audit.startDate;

		if (startDate != null) {
			viewHolder.auditDate.setText(DateTimeFormatter.getDateMediumFormatInUserTZ().format(startDate));
		} else {
			viewHolder.auditDate.setText("");
		}

		if (viewHolder.auditeeName != null) {
			viewHolder.auditeeName.setText(formatAuditeeName(audit));
		}
		// Completed audits get the completed colour. With a date, an audit gets the overdue colour
		// only when it is overdue and its date is not today, so an overdue audit dated today stays
		// pending. With no date, it is pending.
		if (audit.isCompleted()) {
			fillWithColor(viewHolder, R.color.audit_completed);
		} else if (startDate != null) {
			boolean isOverdue = audit.isOverdue(new Date());
			boolean isToday = DateUtils.isToday(startDate.getTime());
			if (isOverdue && !isToday) {
				fillWithColor(viewHolder, R.color.audit_overdue);
			} else {
				fillWithColor(viewHolder, R.color.audit_pending);
			}
		} else {
			fillWithColor(viewHolder, R.color.audit_pending);
		}
		// completion percent, computed in the background
		viewHolder.root.setTag(R.id.auditComplete, audit);
		new AsyncTask<Audit, Void, String>() {
			@Override
			protected void onPreExecute() {
				viewHolder.progressBar.setVisibility(View.VISIBLE);
				viewHolder.auditComplete.setVisibility(View.GONE);
			}

			@Override
			protected String doInBackground(Audit... audits) {
				final Audit audit = audits[0];
				final AuditQuestionCount auditQuestionCount = AuditQuestionCountHelper.getInstance().queryForId(audit.auditId);
				if (null != auditQuestionCount) {
					return AuditFormatter.formatAuditCompletionPercent(
							// questions total
							auditQuestionCount.questions,
							// questions complete
							auditQuestionCount.questionsanswered);
				}

				// With no count row for the audit, this formats 10 questions with 0 answered.
				return AuditFormatter.formatAuditCompletionPercent(10, 0);
			}

			@Override
			protected void onPostExecute(String result) {
				if (viewHolder.root.getTag(R.id.auditComplete) != audit) {
					return;
				}
				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.auditComplete.setVisibility(View.VISIBLE);
				viewHolder.auditComplete.setText(result);
			}
		}.executeOnExecutor(executor, audit);

		// overflow button
		viewHolder.overflowButton.setOnClickListener(view -> onOverflowButtonClicked(view, audit));

		return viewHolder.root;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void updateAudits(final Map<QTemplate, List<Audit>> newAuditsItems) {
		// A null map becomes an empty one, so counts and lookups still work.
		this.audits = (null != newAuditsItems) ? newAuditsItems : new HashMap<QTemplate, List<Audit>>();

		this.qTemplates = new ArrayList<>(this.audits.keySet());
		sortGroups();
		sortChildren();

		notifyDataSetChanged();
	}

	/**
	 * @apiNote QTemplate can't be null
	 * @param groupPosition
	 * @return QTemplate
	 */
	private QTemplate getGroupAtPosition(int groupPosition) {
		return qTemplates.get(groupPosition);
	}

	private Audit getChildAtPosition(int groupPosition, int childPosition) {
		return this.audits.get(getGroupAtPosition(groupPosition)).get(childPosition);
	}

	private void sortGroups() {
		final NameComparator comparator = new NameComparator();
		Collections.sort(qTemplates, comparator);
	}

	private void sortChildren() {
		final NameComparator comparator = new NameComparator();

		for (List<Audit> children : this.audits.values()) {
			Collections.sort(children, comparator);
		}
	}

	private void onOverflowButtonClicked(View overflowButton, final Audit audit) {
		final PopupMenu popupMenu = new PopupMenu(activity, overflowButton);
		popupMenu.inflate(R.menu.audit_menu);

		final Menu menu = popupMenu.getMenu();

		// The sync item is checked when the audit's status is SYNC_TO_SERVER.
		MenuItem syncItem = menu.findItem(R.id.syncAction);

		if (syncItem != null) {
			final boolean notSynced = audit.syncStatusCode == SyncStatusCode.SYNC_TO_SERVER;

			syncItem.setChecked(notSynced);
		}

		popupMenu.setOnMenuItemClickListener(menuItem -> handleAction(menuItem, audit));
		popupMenu.show();
	}

    /**
     * Deletes the audit with all its structure, or toggles its sync status.
     *
     * @param menuItem
     * @return true if menuItem clicked and is delete/syncAction
     */
	private boolean handleAction(MenuItem menuItem, Audit audit) {
        switch (menuItem.getItemId()) {
            case R.id.deleteAudit:
			    // Builds a singular label by dropping one trailing 's' from the audits label, for
			    // example "Audits" becomes "Audit".
			    String auditStr = HomeScreenItem.AUDITS.getContent().name;
			    if (auditStr.charAt(auditStr.length() - 1) == 's') {
                    auditStr = auditStr.substring(0, auditStr.length() - 1);
                }
                String title = activity.getString(R.string.delete) + " " + auditStr;
                String message = activity.getString(R.string.delete_message) + " " + auditStr + "?";

                AlertDialogs alertDialogs = new AlertDialogs();
                alertDialogs.showDeleteAlertDialog(title, message, activity, (dialogInterface, i) -> {
                    if (i == -1) {// cancel = -2, ok = -1
                        // Deletion of the audit structure runs on the background executor, off the
                        // thread that handles the dialog.
                        executor.submit(() -> {
                        	AuditStructureService auditStructureService = AuditStructureService.getInstance();

                        	auditStructureService.deleteStructure(audit);
                        });
                    }
                });
                break;
            case R.id.syncAction:
                // Flips between SYNC_TO_SERVER and ON_MOBILE, and any other status becomes
                // SYNC_TO_SERVER. The modified time is stamped and the audit is saved on the
                // calling thread.
                audit.syncStatusCode = audit.syncStatusCode == SyncStatusCode.SYNC_TO_SERVER ? SyncStatusCode.ON_MOBILE : SyncStatusCode.SYNC_TO_SERVER;
                audit.modifiedDateTime = new Date();
                AuditHelper.getInstance().update(audit);
                break;
            default:
                return false;
        }
        return true;
	}

	/**
	 * Only the date cell's background carries the status colour.
	 */
	private void fillWithColor(final ViewHolder viewHolder, int color) {
		viewHolder.auditDate.setBackgroundResource(color);
	}

	private String formatAuditeeName(final Audit audit) {
		final AuditeeHelper auditeeHelper = AuditeeHelper.getInstance();

		// The lookup result is dereferenced directly, so an auditee must exist for
		// audit.auditeeId.
		return auditeeHelper.getByAuditeeId(audit.auditeeId).auditeeName;
	}

    private class ViewHolder {

        private final TextView auditComplete;
        private final TextView auditName;
        public final TextView auditeeName;
        private final TextView auditDate;
        private final ImageButton overflowButton;
        public final View root;
        public final ProgressBar progressBar;

        /**
         * Inflates item_audit only when no recycled view is given, then looks up every child view,
         * including the progress bar and overflow button.
         */
        private ViewHolder(View view, ViewGroup parent) {
            if (view == null) {
                view = inflater.inflate(R.layout.item_audit, parent, false);
            }
            root = view;

            auditComplete = root.findViewById(R.id.auditComplete);
            progressBar = root.findViewById(R.id.progressBar);
            auditName = root.findViewById(R.id.auditName);
            auditeeName = root.findViewById(R.id.auditeeName);
            auditDate = root.findViewById(R.id.auditDate);
            overflowButton = root.findViewById(R.id.overflowButton);
        }
    }
}
