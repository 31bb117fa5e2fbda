/*
 * Builds the home screen menu tiles once at construction, from the module accessibility flags and
 * the logged-in user's permissions, and always puts the Sync tile last. getView fills each tile's
 * icon and name and an optional status line. The status shows the last sync time for the Sync
 * tile, the document count for the Documents tile, and is hidden for every other tile.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.ApplicationSettings;
import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.ModuleAccessibility;
import com.quaritra.compliance.androidv17.database.helpers.DocumentHelper;
import com.quaritra.compliance.androidv17.database.helpers.ModuleAccessibilityHelper;
import com.quaritra.compliance.androidv17.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.androidv17.gui.utils.HomeScreenItem;

import java.util.ArrayList;
import java.util.List;

public class HomeScreenAdapter extends BaseAdapter {
	
	/**
	 * Fixed at construction, so changes to access flags or permissions show up only in a new
	 * adapter.
	 */
	public final List<HomeScreenItem.Content> homeItems;
	private final LayoutInflater inflater;
	
	public HomeScreenAdapter(Context context) {
		homeItems = getHomeItems();
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The order of these checks fixes the order of the tiles. Audits appears when the event tab is
	 * enabled and the user may act as auditor, or whenever the user has self assessments on the
	 * device.
	 */
	private List<HomeScreenItem.Content> getHomeItems() {
		final List<HomeScreenItem.Content> items = new ArrayList<>();

		final ModuleAccessibility moduleAccessibility = ModuleAccessibilityHelper.getInstance().get();

		if ((moduleAccessibility.isShowEventTab && CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowToBeAuditor"))
				|| CmoApplication.getInstance().getLoggedInUser().selfAssessmentsOnPda) {
			items.add(HomeScreenItem.AUDITS.getContent());
		}
		if (moduleAccessibility.isShowDashboardsTab) {
			items.add(HomeScreenItem.DASHBOARD.getContent());
		}
		if (moduleAccessibility.isShowActionsTab) {
			items.add(HomeScreenItem.ACTIONS.getContent());
		}
		if (moduleAccessibility.isShowRiskTab) {
			items.add(HomeScreenItem.FINDINGS.getContent());
		}
		if (moduleAccessibility.isShowControl) {
			items.add(HomeScreenItem.CONTROLS.getContent());
		}
		if (moduleAccessibility.isShowObligation) {
			items.add(HomeScreenItem.OBLIGATION.getContent());
		}
		if (moduleAccessibility.isShowAuditees) {
			items.add(HomeScreenItem.AUDITEES.getContent());
		}
		if (moduleAccessibility.isShowCompetence) {
			items.add(HomeScreenItem.COMPETENCE.getContent());
		}
		if (moduleAccessibility.isShowDocuments) {
			items.add(HomeScreenItem.DOCUMENTS.getContent());
		}

		items.add(HomeScreenItem.SYNC.getContent());
		return items;
	}

	@Override
	public int getCount() {
		return homeItems.size();
	}
	
	@Override
	public Object getItem(int i) {
		return homeItems.get(i);
	}
	
	@Override
	public long getItemId(int i) {
		// Uses the item's name resource as its ID.
		return homeItems.get(i).nameResource;
	}
	
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// Inflates with a null parent for a new tile, and wraps a recycled view in a new holder
		// that looks its child views up again.
		final ViewHolder holder = view == null ? new ViewHolder(inflater.inflate(R.layout.item_home_screen, null)) : new ViewHolder(view);
		return holder.fill(homeItems.get(i)).root;
	}

	private static class ViewHolder {

		public final View root;
		public final ImageView icon;
		public final TextView name;
		public final TextView status;

		ViewHolder(View root) {
			this.root = root;

			icon = root.findViewById(R.id.icon);
			name = root.findViewById(R.id.name);
			status = root.findViewById(R.id.status);
		}

		public ViewHolder fill(HomeScreenItem.Content item) {
			icon.setImageResource(item.iconResource);
			// A tile without an explicit name falls back to its string resource.
			if (item.name == null) {
				name.setText(item.nameResource);
			} else {
				name.setText(item.name);
			}

			// Tiles are matched by reference against the enum's content objects.
			if (item == HomeScreenItem.SYNC.getContent()) {
				final Context context = CmoApplication.getInstance();
				final ApplicationSettings settings = ApplicationSettings.getInstance(context);
				String lastSyncDate = context.getString(item.statusResource, DateTimeFormatter.DATETIME_LONG_SHORT_FORMAT.format(settings.getLastSyncTime()));
				status.setText(lastSyncDate);
				status.setVisibility(View.VISIBLE);

			} else if (item == HomeScreenItem.DOCUMENTS.getContent()) {
				int documentCount = DocumentHelper.getInstance().getAllDocumentsCount();
				// Exactly one document uses the singular text and more use the plural, for example
				// 3 gives documentCounterMultiple with 3. Zero hides the status line.
				if (documentCount > 0) {
					Context context = CmoApplication.getInstance();
					String countText = context.getString(documentCount == 1 ? R.string.documentCounterSingle : R.string.documentCounterMultiple, documentCount);

					status.setText(countText);
					status.setVisibility(View.VISIBLE);

				} else {
					status.setVisibility(View.GONE);
				}

			} else {
				// Hiding the status here keeps a recycled tile from showing another tile's status.
				status.setVisibility(View.GONE);
			}

			return this;
		}
	}
}
