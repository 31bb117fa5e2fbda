/*
 * Shows template categories as a tree whose data arrives only through setQTemplateCategories,
 * which wraps the given list in a BushTree, because update is empty and reloads nothing.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;

import com.quaritra.compliance.androidv17.database.entities.QTemplateCategory;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.List;

public class QTemplateCategoriesAdapter extends BushTreeAdapter {

    QTemplateCategoriesAdapter(Context context, DataBundle dataBundle) {
        super(context, dataBundle);
    }

    @Override
    public void update() {
    }

    void setQTemplateCategories(List<QTemplateCategory> categories) {
        this.setBushTree(new BushTree((List)categories));
    }
}
