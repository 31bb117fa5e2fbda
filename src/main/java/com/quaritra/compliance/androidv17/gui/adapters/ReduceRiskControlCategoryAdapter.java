/*
 * Shows reduce-risk-control categories as a tree headed by an "all categories" default node, and
 * sets the bundle's category selection from the control stored in the bundle. The constructor
 * prepares the default and loads immediately. update rebuilds the tree from getCategoriesForFilter
 * and then picks the category.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControl;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlCategory;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlHelper;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.List;

public class ReduceRiskControlCategoryAdapter extends BushTreeAdapter {

    private final ReduceRiskControlCategory defaultValue = new ReduceRiskControlCategory();

    public ReduceRiskControlCategoryAdapter(Context context, DataBundle dataBundle) {
        super(context, dataBundle);
        // The default must be filled in before update runs, because selectValidCategory may store
        // it in the bundle.
        defaultValue.categoryId = -2;
        defaultValue.categoryName = context.getString(R.string.findingDialogAllCategories);
        bushTreeMapper.setDefaultTreeNode(defaultValue);
        this.update();
    }

    @Override
    public void update() {
        ReduceRiskControl control = ReduceRiskControlHelper.getObjectFromBundle(dataBundle);
        ReduceRiskControlCategoryHelper helper = ReduceRiskControlCategoryHelper.getInstance();
        List<ReduceRiskControlCategory> list = helper.getCategoriesForFilter();
        this.setBushTree(new BushTree((List)list));
        selectValidCategory(control, list);
    }

    private void selectValidCategory(ReduceRiskControl control, List<ReduceRiskControlCategory> categories) {
        // With no control the default is selected; a control whose categoryId is null leaves the
        // bundle as it is.
        if (control == null && defaultValue != null){
            ReduceRiskControlCategoryHelper.putObjectToBundle(dataBundle, this.defaultValue);
        } else if (control != null) {
            if (control.categoryId != null) {
                ReduceRiskControlCategory selectedCat = null;
                // The loop does not stop at a match, so with duplicate ids the last matching
                // category wins. Example: categoryId 7 over categories with ids 3 and 7 selects 7;
                // over ids 3 and 5 it falls back to the default with id -2.
                for (ReduceRiskControlCategory cat : categories) {
                    if (control.categoryId == cat.categoryId) {
                        selectedCat = cat;
                    }
                }
                if (selectedCat == null && defaultValue != null) {
                    selectedCat = this.defaultValue;
                }
                if (selectedCat != null) {
                    ReduceRiskControlCategoryHelper.putObjectToBundle(dataBundle, selectedCat);
                }
            }
        }
    }

    public void setFilter() {
        this.setDataFilter(new DataFilter());
    }
}
