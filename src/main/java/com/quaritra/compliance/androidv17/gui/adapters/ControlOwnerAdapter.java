package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.widget.Filter;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.Company;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControl;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlCategory;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.CompanyHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlHelper;
import com.quaritra.compliance.androidv17.database.helpers.UserHelper;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.database.wrappers.ResponsibleWrapper;
import com.quaritra.compliance.androidv17.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.androidv17.services.ControlService;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.BushTreeMapper;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.quaritra.compliance.androidv17.utils.TreeNode;
import com.google.common.base.Strings;

import java.util.List;
import java.util.Locale;

/**
 * Adapter for choosing control owner.
 */
public class ControlOwnerAdapter extends BushTreeAdapter {

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Context.
	 * @param dataBundle
	 *            Data bundle.
	 */
	public ControlOwnerAdapter(Context context, DataBundle dataBundle) {
		super(context, dataBundle);
		// The filter is installed first, then the tree is loaded from the data bundle.
		setDataFilter(new UsersFilter());
		update();
	}

	/**
	 * A fresh filter has no constraint, so it accepts every node by name until filtering runs
	 * again.
	 */
	public void setDataFilter() {
		setDataFilter(new UsersFilter());
	}

	@Override
	public void update() {

		ReduceRiskControl reduceRiskControl = ReduceRiskControlHelper.getObjectFromBundle(dataBundle);

		// The bundle is filled first, so getResponsibilities already sees the control's auditee
		// and category in the same bundle.
		extractToDataBundle(reduceRiskControl);

		Company company = CmoApplication.getInstance().getCompany();

		List<ResponsibleWrapper> tree = ControlService.getResponsibilities(dataBundle);

		setBushTree(new BushTree(tree));

		selectValidItem(tree, company, reduceRiskControl);
	}

	private void extractToDataBundle(ReduceRiskControl reduceRiskControl) {

		// Without a control, nothing is copied into the bundle.
		if (reduceRiskControl == null) {
			return;
		}

		// The bundle is filled only when it holds nothing yet, so a value already chosen there
		// wins over the control's own value.
		if (AuditeeHelper.getObjectFromBundle(dataBundle) == null && !Strings.isNullOrEmpty(reduceRiskControl.auditeeId)) {
			Auditee auditee = AuditeeHelper.getInstance().queryForId(reduceRiskControl.auditeeId);
			AuditeeHelper.putObjectToBundle(dataBundle, auditee);
		}

		if (ReduceRiskControlCategoryHelper.getObjectFromBundle(dataBundle) == null
				&& reduceRiskControl.categoryId != null && reduceRiskControl.categoryId != 0) {
			ReduceRiskControlCategory category;
			// Category -2 is built locally as the "all controls" entry instead of being read from
			// the database.
			if (reduceRiskControl.categoryId == -2l) {
				CustomNameFormatter fmt = new CustomNameFormatter(context.getResources());
				category = new ReduceRiskControlCategory();
				category.categoryId = -2l;
				category.categoryName = fmt.formatPlural(R.string.all, CustomNames.CONTROL);

			} else {
				category = ReduceRiskControlCategoryHelper.getInstance().queryForId(String.valueOf(reduceRiskControl.categoryId));
			}
			ReduceRiskControlCategoryHelper.putObjectToBundle(dataBundle, category);
		}
	}

	/**
	 * Checks whether current responsible item is valid if it's not, methods
	 * tries to choose a new one.
	 * 
	 * @param responsibleWrappers
	 *            List with all available responsible wrappers.
	 * @param company
	 *            Actual Company object.
	 * @param reduceRiskControl
	 *            Actual ReduceRiskControl object.
	 */
	private void selectValidItem(List<ResponsibleWrapper> responsibleWrappers, Company company, ReduceRiskControl reduceRiskControl) {

		if (reduceRiskControl == null) {
			return;
		}

		ResponsibleWrapper handlerWrapper;
		// The company setting decides whether the owner is a user or a company.
		if (company.isUserResponsible()) {
			handlerWrapper = getResponsibleUser(responsibleWrappers, reduceRiskControl.ownerId);
		} else {
			handlerWrapper = getResponsibleCompany(responsibleWrappers, Long.valueOf(reduceRiskControl.companyId));
		}
		// A null wrapper is stored too when the control has no owner id.
		ResponsibleWrapper.putObjectToBundle(dataBundle, handlerWrapper);
	}

	/**
	 * Gets user wrapper by given id.
	 * 
	 * @param responsibleWrappers
	 *            List with available responsible wrappers.
	 * @param userId
	 *            Id of wanted user.
	 * @return Valid responsible wrapper (or null if given id is null).
	 */
	private ResponsibleWrapper getResponsibleUser(List<ResponsibleWrapper> responsibleWrappers, Long userId) {
		if (userId == null) {
			return null;
		}
		for (ResponsibleWrapper item : responsibleWrappers) {
			if (item.getId().equals(userId)) {
				return item;
			}
		}
		// When the owner is not among the available responsibles, it is wrapped from the database
		// so the current selection is still shown.
		UserHelper userHelper = UserHelper.getInstance();
		return new ResponsibleWrapper(userHelper.queryForId(userId));
	}

	/**
	 * Gets company wrapper by given id.
	 * 
	 * @param responsibleWrappers
	 *            List with available responsible wrappers.
	 * @param companyId
	 *            Id of wanted company.
	 * @return Valid responsible wrapper (or null if given id is null).
	 */
	private ResponsibleWrapper getResponsibleCompany(List<ResponsibleWrapper> responsibleWrappers, Long companyId) {
		if (companyId == null) {
			return null;
		}
		for (ResponsibleWrapper item : responsibleWrappers) {
			if (companyId.equals(item.getId())) {
				return item;
			}
		}
		return new ResponsibleWrapper(CompanyHelper.getInstance().queryForId(companyId));
	}

	private class UsersFilter extends Filter implements BushTreeMapper.Filter {

		private String constraint;

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// No FilterResults are produced: publishResults stores the constraint for accept(),
			// then remaps the nodes on the UI thread and redraws.
			return null;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			this.constraint = constraint == null ? null : constraint.toString().toLowerCase(Locale.getDefault());
			bushTreeMapper.mapPositions();
			notifyDataSetChanged();
		}

		@Override
		public boolean accept(TreeNode item) {
			// We accept items which matches by concatenated name of company
			// branch.

			boolean acceptByName = constraint == null || item.toString().toLowerCase(Locale.getDefault()).contains(constraint);

			// We accept items which matches by loginName of user node.
			ResponsibleWrapper wrapper = (ResponsibleWrapper) item;

			// The login name is lowercased, so it is compared case-insensitively against the
			// lowercased constraint.
			boolean acceptByLoginName = wrapper.isUser() && constraint != null ? wrapper.getUser().loginName
					.toLowerCase(Locale.getDefault()).contains(constraint) : false;

			return acceptByName || acceptByLoginName;
		}
	}
}
