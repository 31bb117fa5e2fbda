/*
 * Supplies the tree of possible responsible parties, users or companies, for an action and records
 * the current one in the shared data bundle. update() reads the action from the bundle and fills
 * in a missing auditee and action category. It then asks ActionService for the responsibilities
 * from that same bundle, rebuilds the tree, and stores the matching responsible. Whether the
 * action's user id or company id is used depends on the application company's isUserResponsible
 * flag. UsersFilter stores the search text and is asked per node whether it passes when the mapper
 * remaps positions.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.widget.Filter;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.ActionCategory;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.Company;
import com.quaritra.compliance.androidv17.database.helpers.ActionCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.CompanyHelper;
import com.quaritra.compliance.androidv17.database.helpers.UserHelper;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.database.wrappers.ActionCategoryWrapper;
import com.quaritra.compliance.androidv17.database.wrappers.ResponsibleWrapper;
import com.quaritra.compliance.androidv17.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.androidv17.services.ActionService;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.BushTreeMapper;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.quaritra.compliance.androidv17.utils.TreeNode;
import com.google.common.base.Strings;

import java.util.List;

public class ResponsibleWrapperAdapter extends BushTreeAdapter {

    public ResponsibleWrapperAdapter(final Context context, final DataBundle dataBundle) {
        super(context, dataBundle);
        // The filter is installed before the first update builds the tree.
        setDataFilter(new UsersFilter());
        update();
    }

    /**
     * A fresh UsersFilter has a null constraint, so every node passes until the next filter is
     * published.
     */
    public void setDataFilter() {
        setDataFilter(new UsersFilter());
    }

    @Override
    public void update() {
        // With no action in the bundle the extract and select steps return at once, but the tree
        // is still rebuilt.
        Action action = ActionHelper.getObjectFromBundle(dataBundle);
        extractToDataBundle(action);
        Company company = CmoApplication.getInstance().getCompany();
        List<ResponsibleWrapper> responsibleWrappers = ActionService.getResponsibilities(this.dataBundle);
        setBushTree(new BushTree(responsibleWrappers));
        // Selection runs after the new tree is set, on the same list the tree was built from.
        selectValidItem(responsibleWrappers, company, action);
    }

    private void extractToDataBundle(Action action) {
        if (action == null) return;
        Auditee auditee = AuditeeHelper.getObjectFromBundle(dataBundle);
        // An auditee already in the bundle is kept; the database is queried only when none is
        // stored and the action names one.
        if (auditee == null && !Strings.isNullOrEmpty(action.auditeeId)) {

            AuditeeHelper auditeeHelper = AuditeeHelper.getInstance();
            auditee = auditeeHelper.queryForId(action.auditeeId);
            AuditeeHelper.putObjectToBundle(dataBundle, auditee);
        }
        ActionCategoryWrapper category = ActionCategoryWrapper.getObjectFromBundle(dataBundle);
        // A null or 0 category id means the action has no category, so nothing is stored.
        if (category == null && action.actionCategoryId != null && action.actionCategoryId != 0) {
            // Id -2 is not queried; a pseudo-category with that id is built with the formatted
            // "all" plural label for actions.
            if (action.actionCategoryId == -2L) {
                final CustomNameFormatter customNameFormatter = new CustomNameFormatter(context.getResources());
                // The double-brace block is an anonymous subclass whose initializer sets the two
                // fields.
                category = new ActionCategoryWrapper(new ActionCategory() {{
                    actionCategoryId = -2L;
                    categoryName = customNameFormatter.formatPlural(R.string.all, CustomNames.ACTION);
                }});
            } else {
                ActionCategoryHelper actionCategoryHelper = ActionCategoryHelper.getInstance();
                category = new ActionCategoryWrapper(actionCategoryHelper.queryForId(action.actionCategoryId));
            }
            ActionCategoryWrapper.putObjectToBundle(dataBundle, category);
        }
    }

    private void selectValidItem(List<ResponsibleWrapper> responsibleWrappers, Company company, Action action) {
        if (action == null) return;
        // The result is null when the action lacks the needed id, and it is stored in the bundle
        // either way.
        ResponsibleWrapper responsible = (company.isUserResponsible())
                ? getResponsibleUser(responsibleWrappers, action.responsibleUserId)
                : getResponsibleCompany(responsibleWrappers, action.responsibleCompanyId);
        ResponsibleWrapper.putObjectToBundle(dataBundle, responsible);
    }

    private ResponsibleWrapper getResponsibleUser(final List<ResponsibleWrapper> responsibleWrappers, final Long userId) {
        if (userId == null) {
            return null;
        }
        // The listed options are searched first; a responsible missing from them is loaded from
        // the database so the action's current choice can still be selected.
        for (ResponsibleWrapper user : responsibleWrappers) {
            if (user.getId().equals(userId)) {
                return user;
            }
        }
        UserHelper userHelper = UserHelper.getInstance();
        // The loaded wrapper goes only into the bundle, not into the tree's list.
        ResponsibleWrapper responsibleWrapper = new ResponsibleWrapper(userHelper.queryForId(userId));
        return responsibleWrapper;
    }

    private ResponsibleWrapper getResponsibleCompany(final List<ResponsibleWrapper> responsibleWrappers, final Long companyId) {
        if (companyId == null) {
            return null;
        }
        for (ResponsibleWrapper company : responsibleWrappers) {
            // The argument comes first, so a listed wrapper with a null id is skipped rather than
            // stopping the search.
            if (companyId.equals(company.getId())) {
                return company;
            }
        }
        CompanyHelper companyHelper = CompanyHelper.getInstance();
        Company company = companyHelper.queryForId(companyId);
        ResponsibleWrapper responsibleWrapper = new ResponsibleWrapper(company);
        return responsibleWrapper;
    }


    /**
     * Both overrides share the constraint field: publishResults writes it, and accept reads it
     * during mapPositions.
     */
    private class UsersFilter extends Filter implements BushTreeMapper.Filter {
        private String constraint;

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            // Null is returned because the mapper holds the result, and publishResults remaps on the
            // UI thread and redraws.
            return null;
        }

        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {
            // The no-argument toLowerCase() uses the default locale. The constraint is stored first
            // because accept() reads it.
            this.constraint = constraint == null ? null : constraint.toString().toLowerCase();
            bushTreeMapper.mapPositions();
            notifyDataSetChanged();
        }

        @Override
        public boolean accept(final TreeNode item) {
            // A null constraint lets every node through; otherwise the display text is matched
            // case-insensitively.
            boolean lastNamMatches = constraint == null || item.toString().toLowerCase().contains(constraint);
            boolean loginNameMatches = false;
            ResponsibleWrapper wrappedUser = (ResponsibleWrapper) item;
            // Only users have a login name, so companies can match only by display text.
            if (wrappedUser.isUser() && (constraint != null)) {
                // The login name is lowercased so that it can match the lowercased constraint.
                loginNameMatches = wrappedUser.getUser().loginName.toLowerCase().contains(constraint);
            }
            // Either match is enough, e.g. "jd" keeps a user with login "JDoe" even when the
            // displayed name has no "jd".
            return lastNamMatches || loginNameMatches;
        }
    }
}
