/*
 * Looks up every view that EditFindingFragment.ViewHolder exposes in an inflated layout and stores
 * it in the matching public field, then clears those fields again when unbind is called. The
 * constructor does all lookups in one pass against the same root view, and unbind undoes them in
 * the same field order. The held target reference is the only state: the constructor sets it and
 * the first unbind nulls it, which is why a second unbind throws.
 */
package com.quaritra.compliance.androidv17.gui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaritra.compliance.androidv17.R;

/**
 * Implements Unbinder so the owner can drop all view references through one call once the layout
 * is no longer in use.
 */
public class EditFindingFragment$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled; it becomes null after unbind, and that is what the guard in
   * unbind tests.
   */
  private EditFindingFragment.ViewHolder target;

  /**
   * Every lookup is a required one: Utils fails with an error that quotes the given field
   * description when an id is absent from source, so any layout used with this holder must contain
   * all the ids listed below.
   */
  public EditFindingFragment$ViewHolder_ViewBinding(EditFindingFragment.ViewHolder target,
      View source) {
    this.target = target;

    // The root LinearLayout is later used by the fragment as the container into which custom field
    // views are inflated.
    target.root = Utils.findRequiredViewAsType(source, R.id.editFindingRoot, "field 'root'", LinearLayout.class);
    // viewAllowEdit is fetched without a type check because the holder declares it as a plain
    // View; only its visibility and click handling are used.
    target.viewAllowEdit = Utils.findRequiredView(source, R.id.viewAllowEdit, "field 'viewAllowEdit'");
    target.jobstepRow = Utils.findRequiredViewAsType(source, R.id.jobstepRow, "field 'jobstepRow'", LinearLayout.class);
    target.jobstepHeader = Utils.findRequiredViewAsType(source, R.id.jobstepHeader, "field 'jobstepHeader'", TextView.class);
    target.jobstepValue = Utils.findRequiredViewAsType(source, R.id.jobstepValue, "field 'jobstepValue'", EditText.class);
    target.categoryRow = Utils.findRequiredViewAsType(source, R.id.categoryRow, "field 'categoryRow'", LinearLayout.class);
    target.categoryHeader = Utils.findRequiredViewAsType(source, R.id.categoryHeader, "field 'categoryHeader'", TextView.class);
    target.categoryValue = Utils.findRequiredViewAsType(source, R.id.categoryValue, "field 'categoryValue'", Spinner.class);
    target.templateFindingRow = Utils.findRequiredViewAsType(source, R.id.templateFindingRow, "field 'templateFindingRow'", LinearLayout.class);
    target.templateFindingHeader = Utils.findRequiredViewAsType(source, R.id.templateFindingHeader, "field 'templateFindingHeader'", TextView.class);
    target.templateFindingValue = Utils.findRequiredViewAsType(source, R.id.templateFindingValue, "field 'templateFindingValue'", TextView.class);
    // The description fields are bound to the actionTextRow and actionTextValue ids rather than to
    // ids named after description, so renaming either layout id must be matched here and in the
    // holder's annotations.
    target.descriptionRow = Utils.findRequiredViewAsType(source, R.id.actionTextRow, "field 'descriptionRow'", LinearLayout.class);
    target.descriptionHeader = Utils.findRequiredViewAsType(source, R.id.descriptionHeader, "field 'descriptionHeader'", TextView.class);
    target.descriptionValue = Utils.findRequiredViewAsType(source, R.id.actionTextValue, "field 'descriptionValue'", EditText.class);
    target.createDefaultFindingRow = Utils.findRequiredViewAsType(source, R.id.createDefaultFindingRow, "field 'createDefaultFindingRow'", LinearLayout.class);
    target.checkBoxDefaultFinding = Utils.findRequiredViewAsType(source, R.id.checkBoxDefaultFinding, "field 'checkBoxDefaultFinding'", CheckBox.class);
    target.createDefaultFindingText = Utils.findRequiredViewAsType(source, R.id.createDefaultFindingText, "field 'createDefaultFindingText'", TextView.class);
    target.intrinsicRiskRow = Utils.findRequiredViewAsType(source, R.id.intrinsicRiskRow, "field 'intrinsicRiskRow'", LinearLayout.class);
    target.intrinsicRiskHeader = Utils.findRequiredViewAsType(source, R.id.intrinsicRiskHeader, "field 'intrinsicRiskHeader'", TextView.class);
    // The three risk values are Buttons because tapping them opens the risk matrix screen.
    target.intrinsicRiskValue = Utils.findRequiredViewAsType(source, R.id.intrinsicRiskValue, "field 'intrinsicRiskValue'", Button.class);
    target.targetRiskRow = Utils.findRequiredViewAsType(source, R.id.targetRiskRow, "field 'targetRiskRow'", LinearLayout.class);
    target.targetRiskHeader = Utils.findRequiredViewAsType(source, R.id.targetRiskHeader, "field 'targetRiskHeader'", TextView.class);
    target.targetRiskValue = Utils.findRequiredViewAsType(source, R.id.targetRiskValue, "field 'targetRiskValue'", Button.class);
    target.residualRiskRow = Utils.findRequiredViewAsType(source, R.id.residualRiskRow, "field 'residualRiskRow'", LinearLayout.class);
    target.residualRiskHeader = Utils.findRequiredViewAsType(source, R.id.residualRiskHeader, "field 'residualRiskHeader'", TextView.class);
    target.residualRiskValue = Utils.findRequiredViewAsType(source, R.id.residualRiskValue, "field 'residualRiskValue'", Button.class);
    target.assessedDateRow = Utils.findRequiredViewAsType(source, R.id.assessedDateRow, "field 'assessedDateRow'", LinearLayout.class);
    target.assessedDateValue = Utils.findRequiredViewAsType(source, R.id.assessedDateValue, "field 'assessedDateValue'", TextView.class);
    target.statusRow = Utils.findRequiredViewAsType(source, R.id.statusRow, "field 'statusRow'", LinearLayout.class);
    target.statusValue = Utils.findRequiredViewAsType(source, R.id.statusValue, "field 'statusValue'", Spinner.class);
    target.confidentialRow = Utils.findRequiredViewAsType(source, R.id.confidentialRow, "field 'confidentialRow'", LinearLayout.class);
    target.confidentialHeader = Utils.findRequiredViewAsType(source, R.id.confidentialHeader, "field 'confidentialHeader'", TextView.class);
    // The confidential switch is bound as a CheckBox, the type the holder declares for it.
    target.confidentialSwitch = Utils.findRequiredViewAsType(source, R.id.confidentialSwitch, "field 'confidentialSwitch'", CheckBox.class);
    target.confidentialUserButton = Utils.findRequiredViewAsType(source, R.id.confidentialUserButton, "field 'confidentialUserButton'", Button.class);
    target.commentsRow = Utils.findRequiredViewAsType(source, R.id.commentsRow, "field 'commentsRow'", LinearLayout.class);
    target.commentsValue = Utils.findRequiredViewAsType(source, R.id.commentsValue, "field 'commentsValue'", TextView.class);
    // The comments and attachments buttons are ImageButtons that open the comments and attachments
    // screens from the fragment.
    target.commentsButton = Utils.findRequiredViewAsType(source, R.id.commentsButton, "field 'commentsButton'", ImageButton.class);
    target.groupRow = Utils.findRequiredViewAsType(source, R.id.groupRow, "field 'groupRow'", LinearLayout.class);
    target.groupHeader = Utils.findRequiredViewAsType(source, R.id.groupHeader, "field 'groupHeader'", TextView.class);
    target.groupValue = Utils.findRequiredViewAsType(source, R.id.groupValue, "field 'groupValue'", TextView.class);
    target.auditeeRow = Utils.findRequiredViewAsType(source, R.id.auditeeRow, "field 'auditeeRow'", LinearLayout.class);
    target.auditeeHeader = Utils.findRequiredViewAsType(source, R.id.auditeeHeader, "field 'auditeeHeader'", TextView.class);
    target.auditeeValue = Utils.findRequiredViewAsType(source, R.id.auditeeValue, "field 'auditeeValue'", TextView.class);
    target.auditeeTypeRow = Utils.findRequiredViewAsType(source, R.id.auditeeTypeRow, "field 'auditeeTypeRow'", LinearLayout.class);
    target.auditeeTypeHeader = Utils.findRequiredViewAsType(source, R.id.auditeeTypeHeader, "field 'auditeeTypeHeader'", TextView.class);
    target.auditeeTypeValue = Utils.findRequiredViewAsType(source, R.id.auditeeTypeValue, "field 'auditeeTypeValue'", TextView.class);
    target.attachmentsRow = Utils.findRequiredViewAsType(source, R.id.attachmentsRow, "field 'attachmentsRow'", LinearLayout.class);
    target.attachmentsValue = Utils.findRequiredViewAsType(source, R.id.attachmentsValue, "field 'attachmentsValue'", TextView.class);
    target.attachmentsButton = Utils.findRequiredViewAsType(source, R.id.attachmentsButton, "field 'attachmentsButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    // Reads the field into a local first, so the guard and the clearing below work on the same
    // object even after this.target is nulled.
    EditFindingFragment.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the reference before clearing the fields means any later unbind fails the guard
    // instead of clearing a second time.
    this.target = null;

    // Setting each field to null drops the holder's references to the views so they can be
    // collected with the discarded layout; code that reads a field after unbind sees null.
    target.root = null;
    target.viewAllowEdit = null;
    target.jobstepRow = null;
    target.jobstepHeader = null;
    target.jobstepValue = null;
    target.categoryRow = null;
    target.categoryHeader = null;
    target.categoryValue = null;
    target.templateFindingRow = null;
    target.templateFindingHeader = null;
    target.templateFindingValue = null;
    target.descriptionRow = null;
    target.descriptionHeader = null;
    target.descriptionValue = null;
    target.createDefaultFindingRow = null;
    target.checkBoxDefaultFinding = null;
    target.createDefaultFindingText = null;
    target.intrinsicRiskRow = null;
    target.intrinsicRiskHeader = null;
    target.intrinsicRiskValue = null;
    target.targetRiskRow = null;
    target.targetRiskHeader = null;
    target.targetRiskValue = null;
    target.residualRiskRow = null;
    target.residualRiskHeader = null;
    target.residualRiskValue = null;
    target.assessedDateRow = null;
    target.assessedDateValue = null;
    target.statusRow = null;
    target.statusValue = null;
    target.confidentialRow = null;
    target.confidentialHeader = null;
    target.confidentialSwitch = null;
    target.confidentialUserButton = null;
    target.commentsRow = null;
    target.commentsValue = null;
    target.commentsButton = null;
    target.groupRow = null;
    target.groupHeader = null;
    target.groupValue = null;
    target.auditeeRow = null;
    target.auditeeHeader = null;
    target.auditeeValue = null;
    target.auditeeTypeRow = null;
    target.auditeeTypeHeader = null;
    target.auditeeTypeValue = null;
    target.attachmentsRow = null;
    target.attachmentsValue = null;
    target.attachmentsButton = null;
  }
}
