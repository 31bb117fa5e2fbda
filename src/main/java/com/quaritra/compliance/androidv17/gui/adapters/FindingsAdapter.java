/*
 * Shows a filtered list of findings with their category, org unit, entity and risk scores. update
 * reads the selected group tree, group, auditee and auditee type from the shared DataBundle, loads
 * findings in the given date range minus the excluded IDs, and then fills in category names with
 * one batch lookup. getView builds a ViewHolder per row, which binds its views through ButterKnife
 * and sets texts, score colours and visibility. The delete button asks for confirmation, then
 * deletes the finding through FindingService, drops it from the list and refreshes. update must
 * run before the list asks for rows, because the list field starts out null.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.AuditeeType;
import com.quaritra.compliance.androidv17.database.entities.Company;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.entities.FindingCategory;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeTypeHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingHelper;
import com.quaritra.compliance.androidv17.database.helpers.GroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.NCActionHelper;
import com.quaritra.compliance.androidv17.services.FindingService;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.google.common.base.Strings;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class FindingsAdapter extends BaseAdapter {

	private static final String TAG = FindingsAdapter.class.getSimpleName();

	private List<Finding> filteredFindingsItems;
	private final CmoApplication application = CmoApplication.getInstance();
	/**
	 * When true, initViews hides the org unit (orgUnit) or entity (entity) label on every row;
	 * update sets both flags.
	 */
	protected boolean orgUnit = false, entity = false;
	private Context context;
	private List<String> excludedFindingIdList;
	private final LayoutInflater inflater;
	private final DataBundle dataBundle;

	public FindingsAdapter(Fragment fragment, DataBundle _dataBundle, List<String> excludedFindingIdList, Context context) {
		this.excludedFindingIdList = excludedFindingIdList;
		LayoutInflater localInflater = null;

		// If the fragment has no usable activity, the exception is logged and inflater stays null;
		// the finally block still assigns every final field on both paths.
		try {
			localInflater = LayoutInflater.from(fragment.getActivity());
		} catch (Exception e) {
			Timber.d(e, "%s :" + "cannot inflate findings adapter layout.", TAG);
		} finally {
			this.inflater = localInflater;
			this.dataBundle = _dataBundle;
			this.context = context;
		}
	}

	@Override
	public int getCount() {
		// Throws until update has assigned filteredFindingsItems.
		return filteredFindingsItems.size();
	}

	@Override
	public Object getItem(int position) {
		return filteredFindingsItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself is the ID, which matches hasStableIds returning false.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// A new holder is made on every call; it reuses the recycled view when one is given, but
		// binds and fills it again each time.
		ViewHolder holder = new ViewHolder(view, viewGroup);
		holder.initViews(filteredFindingsItems.get(i));
		return holder.root;
	}

	/**
	 * Deletes through the service first, then removes the same object from the in-memory list and
	 * redraws. The list removal uses the list's own equality check.
	 */
	private void removeFinding(Finding finding) {
		FindingService.deleteFinding(finding);
		filteredFindingsItems.remove(finding);
		notifyDataSetChanged();
	}

	public void update(Calendar from, Calendar to, boolean orgUnit, boolean entity) {
		this.orgUnit = orgUnit;
		this.entity = entity;

		final BushTree groups = GroupHelper.getBushTreeFromBundle(dataBundle);
		final Group group = GroupHelper.getObjectFromBundle(dataBundle);
		final Auditee auditee = AuditeeHelper.getObjectFromBundle(dataBundle);
		final AuditeeType auditeeType = AuditeeTypeHelper.getObjectFromBundle(dataBundle);


		// The bundle must already hold a group, an auditee and an auditee type, since their IDs
		// are read without a null check. The Calendar bounds are converted to Date through their
		// millisecond values.
		filteredFindingsItems = FindingHelper.getInstance().getFindings(groups, group.groupId, auditee.auditeeId, auditeeType.auditeeTypeId,
				new Date(from.getTimeInMillis()),
				new Date(to.getTimeInMillis()), excludedFindingIdList);

		// An empty result skips the category lookup, and the adapter simply shows no rows.
		if (filteredFindingsItems.isEmpty()) return;

		fillCategories();
	}

	/**
	 * Collects the distinct non-null category IDs, fetches them in one query and copies each name
	 * onto its findings. For example, IDs 3, 3, null and 7 give the set {3, 7} and a single query.
	 * A finding whose category is not returned keeps its existing categoryName.
	 */
	private void fillCategories() {
		final Set<Long> categoryIDs = new HashSet<>();
		for (Finding f : filteredFindingsItems) {
			if (f.findingCategoryId == null) continue;

			categoryIDs.add(f.findingCategoryId);
		}
		// Without any category IDs, no query is issued.
		if (categoryIDs.isEmpty()) return;

		final List<FindingCategory> categories = FindingCategoryHelper.getInstance().queryByIDs(categoryIDs);

		final Map<Long, FindingCategory> map = new HashMap<>();
		for (FindingCategory category : categories) {
			map.put(category.categoryId, category);
		}

		for (Finding f : filteredFindingsItems) {
			if (f.findingCategoryId == null) continue;

			final FindingCategory category = map.get(f.findingCategoryId);
			if (category == null) continue;

			f.categoryName = category.categoryName;
		}
	}

	class ViewHolder {

		@BindView(R.id.tvOrgUnit) public TextView tvOrgUnit;
		@BindView(R.id.tvEntity) public TextView tvEntity;
		@BindView(R.id.category) public TextView category;
		@BindView(R.id.finding) public TextView finding;
		@BindView(R.id.intrinsicScore) public TextView intrinsic;
		@BindView(R.id.targetScore) public TextView target;
		@BindView(R.id.residualScore) public TextView residual;
		@BindView(R.id.removeFinding) public ImageButton removeButton;
		@BindView(R.id.scoresColumn) public LinearLayout scoresWrapper;

		public final View root;

		/**
		 * Inflates item_finding only when no recycled view is passed, without attaching it to the
		 * parent. For users lacking AllowDeleteFinding, the remove button is made INVISIBLE, so it
		 * still takes up its layout space.
		 */
		public ViewHolder(View v, ViewGroup parent) {
			if (v == null) {
				root = inflater.inflate(R.layout.item_finding, parent, false);
			} else {
				root = v;
			}
			ButterKnife.bind(this, root);

			if (!application.getLoggedInUser().isAllowTo("AllowDeleteFinding")) {
				removeButton.setVisibility(View.INVISIBLE);
			}

			scoresWrapper.setVisibility(View.VISIBLE);
		}

		public void initViews(Finding finding) {
			root.setTag(finding);

			this.finding.setText(finding.findingText);

			category.setText(finding.categoryName);

			// Each score shows its value on its risk colour, or a "not available" text on a
			// transparent background when the score is null. The visibility set here may be
			// overridden later by setRiskVisibility.
			if (finding.simpleRiskScore != null) {
				intrinsic.setText(finding.simpleRiskScore.toString());
				intrinsic.setBackgroundColor(finding.simpleRiskColor);

			} else {
				intrinsic.setText(context.getText(R.string.findingScoreNA));
				intrinsic.setBackgroundColor(Color.TRANSPARENT);
			}
			intrinsic.setVisibility(View.VISIBLE);

			if (finding.rrRiskScore != null) {
				residual.setText(finding.rrRiskScore.toString());
				residual.setBackgroundColor(finding.rrRiskColor);

			} else {
				residual.setText(context.getText(R.string.findingScoreNA));
				residual.setBackgroundColor(Color.TRANSPARENT);
			}
			residual.setVisibility(View.VISIBLE);


			if (finding.targetRiskScore != null) {
				target.setText(finding.targetRiskScore.toString());
				target.setBackgroundColor(finding.targetRiskColor);

			} else {
				target.setText(context.getText(R.string.findingScoreNA));
				target.setBackgroundColor(Color.TRANSPARENT);
			}
			target.setVisibility(View.VISIBLE);

			// The click handler reads the Finding from this tag, so the tag is set only when
			// deletion is allowed and the button is shown.
			if (application.getLoggedInUser().isAllowTo("AllowDeleteFinding")) {
				removeButton.setTag(finding);
			}

			// The group name is looked up per row; an empty result writes "" so that a recycled
			// view does not keep the previous row's name.
			if (!orgUnit) {
				tvOrgUnit.setVisibility(View.VISIBLE);
				String groupName = GroupHelper.getInstance().getGroupNameFromGroupId(finding.groupId);
				if (!Strings.isNullOrEmpty(groupName)) {
					tvOrgUnit.setText(groupName);
				} else {
					tvOrgUnit.setText("");
				}
			} else {
				tvOrgUnit.setVisibility(View.GONE);
			}

			if (!entity) {
				tvEntity.setVisibility(View.VISIBLE);
				String auditeeName = AuditeeHelper.getInstance().getAuditeeNameFromAuditeeId(finding.auditeeId);
				if (!Strings.isNullOrEmpty(auditeeName)) {
					tvEntity.setText(auditeeName);
				} else {
					tvEntity.setText("");
				}
			}else {
				tvEntity.setVisibility(View.GONE);
			}

			// Runs last because it may hide score views that were just made visible above.
			setRiskVisibility();
		}

		/**
		 * With the risk matrix off, all three scores are hidden. Otherwise target and residual are
		 * each hidden by their own company flag, and intrinsic stays visible.
		 */
		private void setRiskVisibility() {
			final Company company = CmoApplication.getInstance().getCompany();
			final boolean riskMatrix = NCActionHelper.getInstance().select().riskMatrix;

			if (!riskMatrix) {
				intrinsic.setVisibility(View.INVISIBLE);
			}

			if (!riskMatrix || !company.isShowTargetRisk) {
				target.setVisibility(View.INVISIBLE);
			}

			if (!riskMatrix || !company.isShowResidualRisk) {
				residual.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * Asks for confirmation before deleting; only the "yes" button deletes, and it reads the
		 * Finding from the tag that initViews put on the button.
		 */
		@OnClick(R.id.removeFinding)
		void onDeleteButtonClicked(View v) {
			new AlertDialog.Builder(context)
					.setTitle(R.string.warning)
					.setMessage(R.string.warningRemoveFinding)
					.setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
								removeFinding((Finding) v.getTag());
							}
					)
					.setNegativeButton(android.R.string.no, null).show();
		}
	}
}
