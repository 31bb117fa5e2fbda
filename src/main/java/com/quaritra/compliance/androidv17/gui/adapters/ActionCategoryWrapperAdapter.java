/*
 * Builds the list of action categories offered for picking and keeps the chosen one in the shared
 * data bundle. The constructor can add a synthetic "all" entry as the tree's default node and then
 * calls update. Each update picks the category source from the question id, wraps the categories
 * into a new BushTree and then writes a valid selection back to the bundle, so the question id and
 * default must be set before update runs.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.ActionCategory;
import com.quaritra.compliance.androidv17.database.helpers.ActionCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.QuestionHelper;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.database.wrappers.ActionCategoryWrapper;
import com.quaritra.compliance.androidv17.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.ArrayList;
import java.util.List;

public class ActionCategoryWrapperAdapter extends BushTreeAdapter {

    private final ActionCategoryWrapper defaultValue;

    private long QuestionId = 0;

    public ActionCategoryWrapperAdapter(Context context, DataBundle bundle, boolean allowDefaultElement, long QuestionId) {
        super(context, bundle);

        // Stored before update is called below, because update chooses its data source from this
        // value.
        this.QuestionId = QuestionId;

        if (allowDefaultElement) {
            final CustomNameFormatter formatter = new CustomNameFormatter(context.getResources());

            // Anonymous subclass whose initializer block sets the id to -2 and the name to the
            // plural "all" label built from the custom action category name.
            defaultValue = new ActionCategoryWrapper(new ActionCategory() {
                {
                    actionCategoryId = -2L;
                    categoryName = formatter.formatPlural(R.string.all, CustomNames.ACTION_CATEGORY);
                }
            });
            bushTreeMapper.setDefaultTreeNode(defaultValue);
        } else {
            defaultValue = null;
        }

        update();
    }


    @Override
    public void update() {

        // The action currently held in the bundle; it may be null, and it decides which category
        // is selected after the rebuild.
        Action action = ActionHelper.getObjectFromBundle(dataBundle);
        List<ActionCategory> actionCategories;

        // A question id of 0 means no question, so every category the logged-in user is allowed is
        // offered; otherwise the categories for that question's template and id are used.
        if(QuestionId == 0)
        {
            actionCategories = CmoApplication.getInstance().getLoggedInUser().getAllowedActionCategories();
        }else {
            actionCategories = ActionCategoryHelper.getInstance()
                    .select(QuestionHelper.getInstance().getQTemplateByQuestionID(QuestionId), QuestionId);
        }

        List<ActionCategoryWrapper> actionCategoriesWrapped = new ArrayList<>();

        for (ActionCategory actionCategory : actionCategories) {
            actionCategoriesWrapped.add(new ActionCategoryWrapper(actionCategory));
        }

        BushTree<ActionCategoryWrapper> bushTree = new BushTree<>(actionCategoriesWrapped);

        setBushTree(bushTree);

        selectValidCategory(action, actionCategoriesWrapped);
    }

    /**
     * With no action, the default entry is chosen if one exists. With an action, its category id
     * is matched against the fresh wrappers (the last match wins), falling back to the default. If
     * neither exists, the bundle is left unchanged: for example, category 5 missing from the list
     * with no default writes nothing.
     */
    private void selectValidCategory(Action action, List<ActionCategoryWrapper> actionCategoriesWrapped) {
        ActionCategoryWrapper selectedCategory = null;

        if (action == null && defaultValue != null) {
            ActionCategoryWrapper.putObjectToBundle(dataBundle, defaultValue);
        } else if (action != null) {

            if (action.actionCategoryId != null)
                for (ActionCategoryWrapper categoryWrapper : actionCategoriesWrapped)
                    if (action.actionCategoryId == categoryWrapper.getCategoryId())
                        selectedCategory = categoryWrapper;

            if (selectedCategory == null && defaultValue != null) {
                selectedCategory = defaultValue;
            }

            if (selectedCategory != null) {
                ActionCategoryWrapper.putObjectToBundle(dataBundle, selectedCategory);
            }
        }
    }

    public void setFilter() {
        setDataFilter(new DataFilter());
    }

}
