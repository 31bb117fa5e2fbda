/*
 * Replaces a spinner's dropdown with a multiple-choice AlertDialog over items and keeps a parallel
 * boolean selection array. Each tick, setItems and setSelection rebuild the adapter's single entry
 * as the chosen items joined by ", ", so the spinner shows them on one line. setSelection walks
 * the current items, so it only means something after setItems.
 */
package com.quaritra.compliance.androidv17.gui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.gui.listeners.OnDialogDismissListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner whose click opens a multiple-choice dialog. The spinner shows the chosen items,
 * comma separated; the dismiss listener hears when the dialog closes.
 */
public class MultiSelectionSpinner extends Spinner {
    private final ArrayAdapter<String> adapter;
    private String[] items = new String[0];
    private boolean[] selection = new boolean[0];
    private OnDialogDismissListener dialogDismissListener;

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter holds no entries until the first refresh and exactly one joined-text entry
        // after it.
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(adapter);
    }

    @Override
    public boolean performClick() {
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.multiSelectViewSelectOptions)
                .setMultiChoiceItems(items, selection, (d, which, isChecked) -> {
                    // The dialog was given the selection array itself, so ticks land directly in
                    // it and the spinner text updates while the dialog is still open.
                    selection[which] = isChecked;
                    refresh();
                })
                .setPositiveButton(R.string.commonOk, null)
                .create();
        // OK, a back press and an outside tap all keep the ticks already made; no path puts the
        // earlier selection back.
        dialog.setOnDismissListener(d -> {
            if (dialogDismissListener != null) {
                dialogDismissListener.onDismiss(dialog);
            }
        });
        dialog.show();
        return true;
    }

    public void setItems(String[] items) {
        this.items = items;
        // A new all-false array of the same length keeps selection aligned with items and clears
        // any earlier choice.
        selection = new boolean[items.length];
        refresh();
    }

    public void setSelection(List<String> selected) {
        for (int i = 0; i < items.length; i++) {
            // Matching uses string equality through contains, so duplicate item strings are ticked
            // together. For example, items [A, B, C] and selected [C, A] give [true, false, true].
            selection[i] = selected.contains(items[i]);
        }
        refresh();
    }

    public List<String> getSelectedStrings() {
        List<String> selected = new ArrayList<>();
        // Indices come out in ascending order, so the strings keep the item order.
        for (int i : getSelectedIndices()) {
            selected.add(items[i]);
        }
        return selected;
    }

    public List<Integer> getSelectedIndices() {
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            if (selection[i]) {
                indices.add(i);
            }
        }
        return indices;
    }

    public void setDialogDismissListener(OnDialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    private void refresh() {
        adapter.clear();
        // With nothing chosen, the join yields an empty string, and the spinner shows an empty
        // line.
        adapter.add(TextUtils.join(", ", getSelectedStrings()));
    }
}
