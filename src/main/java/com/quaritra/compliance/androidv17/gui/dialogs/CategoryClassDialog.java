/*
 * Builds an alert dialog around a ListView whose CategoryClassAdapter works on the bundle's rows,
 * and adds one empty row when there are none. The neutral button is rewired after show so that it
 * adds rows without closing the dialog. OK drops the rows with category id 0 and writes the rest
 * back through QTemplateClassCategoryHelper.
 */
package com.quaritra.compliance.androidv17.gui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.QTemplateClassCategory;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateClassCategoryHelper;
import com.quaritra.compliance.androidv17.gui.adapters.CategoryClassAdapter;
import com.quaritra.compliance.androidv17.gui.listeners.OnDialogDismissListener;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the template's category / class / severity rows of the bundle. "Add" appends a row and
 * keeps the dialog open; OK stores the rows that have a category, Cancel leaves the bundle as it
 * was. The listener hears every dismissal.
 */
public class CategoryClassDialog {

    public static void show(Activity activity, DataBundle dataBundle, OnDialogDismissListener listener) {
        CategoryClassAdapter adapter = new CategoryClassAdapter(activity, dataBundle);
        // An empty bundle still gets one row to fill in.
        if (adapter.getCount() == 0) {
            adapter.addNewItem();
        }
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.newAuditScreenCategoryType)
                .setView(listView)
                .setPositiveButton(R.string.commonOk, (d, which) -> {
                    List<QTemplateClassCategory> rows = new ArrayList<>();
                    for (QTemplateClassCategory row : adapter.getItems()) {
                        // For example, three rows with category ids 5, 0 and 8 store two rows.
                        if (row.qTemplateCategoryId != 0) {
                            rows.add(row);
                        }
                    }
                    QTemplateClassCategoryHelper.putListToBundle(dataBundle, rows);
                })
                .setNeutralButton(R.string.categoryClassDialogAdd, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // A listener passed to the builder would close the dialog after the click; replacing the
        // button's own click listener keeps the dialog open. This has to run in the show listener,
        // because getButton returns null before the dialog is shown.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> adapter.addNewItem()));
        // Fires for OK, Cancel and a back press alike.
        dialog.setOnDismissListener(d -> listener.onDismiss(dialog));
        dialog.show();
    }
}
