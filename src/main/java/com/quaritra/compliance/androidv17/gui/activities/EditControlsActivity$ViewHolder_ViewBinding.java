/*
 * Binds each view field of EditControlsActivity.ViewHolder to its widget inside a source view, and
 * later clears those fields. The constructor looks up every id through Butter Knife's Utils, which
 * throws when a required view is missing or has the wrong type. unbind nulls the same fields. It
 * may run only once per binding, because a second call finds the target already cleared and
 * throws.
 */
package com.quaritra.compliance.androidv17.gui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaritra.compliance.androidv17.R;

public class EditControlsActivity$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Holds the bound holder until unbind runs; a null value marks the binding as cleared.
     */
    private EditControlsActivity.ViewHolder target;

    /**
     * Every lookup is required, so the source view must contain all fifteen ids or construction
     * fails part way through.
     */
    public EditControlsActivity$ViewHolder_ViewBinding(EditControlsActivity.ViewHolder target, View source) {
        this.target = target;

        target.root = Utils.findRequiredViewAsType(source, R.id.editControlRoot, "field 'root'", LinearLayout.class);
        target.viewAllowEdit = Utils.findRequiredView(source, R.id.viewAllowEdit, "field 'viewAllowEdit'");
        target.controlCategoryRow = Utils.findRequiredViewAsType(source, R.id.controlCategoryRow, "field 'controlCategoryRow'", LinearLayout.class);
        target.controlTextRow = Utils.findRequiredViewAsType(source, R.id.controlTextRow, "field 'controlTextRow'", LinearLayout.class);
        target.responsibleRow = Utils.findRequiredViewAsType(source, R.id.responsibleRow, "field 'responsibleRow'", LinearLayout.class);
        target.statusRow = Utils.findRequiredViewAsType(source, R.id.statusRow, "field 'statusRow'", LinearLayout.class);
        // The control-text header is looked up under the id link, the same id the holder's
        // annotation names, so the two must change together.
        target.controlTextHeader = Utils.findRequiredViewAsType(source, R.id.link, "field 'controlTextHeader'", TextView.class);
        target.controlCategoryHeader = Utils.findRequiredViewAsType(source, R.id.controlCategoryHeader, "field 'controlCategoryHeader'", TextView.class);
        target.responsibleHeader = Utils.findRequiredViewAsType(source, R.id.responsibleHeader, "field 'responsibleHeader'", TextView.class);
        target.statusHeader = Utils.findRequiredViewAsType(source, R.id.statusHeader, "field 'statusHeader'", TextView.class);
        target.controlTextValue = Utils.findRequiredViewAsType(source, R.id.controlTextValue, "field 'controlTextValue'", EditText.class);
        target.controlCategoryValue = Utils.findRequiredViewAsType(source, R.id.controlCategoryValue, "field 'controlCategoryValue'", TextView.class);
        target.responsibleValue = Utils.findRequiredViewAsType(source, R.id.responsibleValue, "field 'responsibleValue'", TextView.class);
        target.statusValue = Utils.findRequiredViewAsType(source, R.id.statusValue, "field 'statusValue'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        EditControlsActivity.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so any later unbind call fails
        // the check above instead of touching the holder again.
        this.target = null;

        target.root = null;
        target.viewAllowEdit = null;
        target.controlCategoryRow = null;
        target.controlTextRow = null;
        target.responsibleRow = null;
        target.statusRow = null;
        target.controlTextHeader = null;
        target.controlCategoryHeader = null;
        target.responsibleHeader = null;
        target.statusHeader = null;
        target.controlTextValue = null;
        target.controlCategoryValue = null;
        target.responsibleValue = null;
        target.statusValue = null;
        target.progressBar = null;
    }
}
