/*
 * Binds the view fields of EditActionActivity.ViewHolder to the views of an action-editing layout
 * and clears them again. The constructor looks up each id under the given root view and assigns
 * the result to the matching holder field; ButterKnife's required lookups throw when an id is
 * missing or the view has another class. unbind nulls the same fields and the stored holder, so it
 * can run only once per binding.
 */
package com.quaritra.compliance.androidv17.gui.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaritra.compliance.androidv17.R;

public class EditActionActivity$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder whose fields are filled; set to null by unbind, which marks this binding as
   * cleared.
   */
  private EditActionActivity.ViewHolder target;

  /**
   * source is the root searched for every id, so the inflated layout must contain all the ids
   * below. Construction stops at the first missing or mistyped view, with the quoted field text
   * naming the field in the error.
   */
  public EditActionActivity$ViewHolder_ViewBinding(EditActionActivity.ViewHolder target,
      View source) {
    this.target = target;

    target.root = Utils.findRequiredViewAsType(source, R.id.editActionRoot, "field 'root'", LinearLayout.class);
    // This is the only lookup with no class argument, so any kind of view is accepted for this
    // field.
    target.viewAllowEdit = Utils.findRequiredView(source, R.id.viewAllowEdit, "field 'viewAllowEdit'");
    // The rows are all LinearLayouts, and a view of another class under one of these ids fails the
    // lookup.
    target.groupRow = Utils.findRequiredViewAsType(source, R.id.groupRow, "field 'groupRow'", LinearLayout.class);
    target.auditeeRow = Utils.findRequiredViewAsType(source, R.id.auditeeRow, "field 'auditeeRow'", LinearLayout.class);
    target.auditeeTypeRow = Utils.findRequiredViewAsType(source, R.id.auditeeTypeRow, "field 'auditeeTypeRow'", LinearLayout.class);
    target.actionCategoryRow = Utils.findRequiredViewAsType(source, R.id.actionCategoryRow, "field 'actionCategoryRow'", LinearLayout.class);
    target.defaultActionRow = Utils.findRequiredViewAsType(source, R.id.defaultActionRow, "field 'defaultActionRow'", LinearLayout.class);
    target.actionTextRow = Utils.findRequiredViewAsType(source, R.id.actionTextRow, "field 'actionTextRow'", LinearLayout.class);
    target.createDefaultActionRow = Utils.findRequiredViewAsType(source, R.id.createDefaultActionRow, "field 'createDefaultActionRow'", LinearLayout.class);
    target.actionPriorityRow = Utils.findRequiredViewAsType(source, R.id.actionPriorityRow, "field 'actionPriorityRow'", LinearLayout.class);
    target.responsibleRow = Utils.findRequiredViewAsType(source, R.id.responsibleRow, "field 'responsibleRow'", LinearLayout.class);
    target.statusRow = Utils.findRequiredViewAsType(source, R.id.statusRow, "field 'statusRow'", LinearLayout.class);
    // The field and the layout id differ in name (the id is progressRow), so renaming either one
    // means changing this line to keep them in step.
    target.actionProgressRow = Utils.findRequiredViewAsType(source, R.id.progressRow, "field 'actionProgressRow'", LinearLayout.class);
    target.dueDateRow = Utils.findRequiredViewAsType(source, R.id.dueDateRow, "field 'dueDateRow'", LinearLayout.class);
    target.actionValueRow = Utils.findRequiredViewAsType(source, R.id.actionValueRow, "field 'actionValueRow'", LinearLayout.class);
    target.attachmentsRow = Utils.findRequiredViewAsType(source, R.id.attachmentsRow, "field 'attachmentsRow'", LinearLayout.class);
    target.attachmentRequiredRow = Utils.findRequiredViewAsType(source, R.id.attachmentRequiredRow, "field 'attachmentRequiredRow'", LinearLayout.class);
    // The headers are plain TextViews, looked up one by one by id, and each must exist in the
    // layout.
    target.groupHeader = Utils.findRequiredViewAsType(source, R.id.groupHeader, "field 'groupHeader'", TextView.class);
    target.auditeeHeader = Utils.findRequiredViewAsType(source, R.id.auditeeHeader, "field 'auditeeHeader'", TextView.class);
    target.auditeeTypeHeader = Utils.findRequiredViewAsType(source, R.id.auditeeTypeHeader, "field 'auditeeTypeHeader'", TextView.class);
    target.actionTextHeader = Utils.findRequiredViewAsType(source, R.id.link, "field 'actionTextHeader'", TextView.class);
    target.actionCategoryHeader = Utils.findRequiredViewAsType(source, R.id.actionCategoryHeader, "field 'actionCategoryHeader'", TextView.class);
    target.defaultActionHeader = Utils.findRequiredViewAsType(source, R.id.defaultActionHeader, "field 'defaultActionHeader'", TextView.class);
    target.actionPriorityHeader = Utils.findRequiredViewAsType(source, R.id.actionPriorityHeader, "field 'actionPriorityHeader'", TextView.class);
    target.actionValueHeader = Utils.findRequiredViewAsType(source, R.id.actionValueHeader, "field 'actionValueHeader'", TextView.class);
    target.responsibleHeader = Utils.findRequiredViewAsType(source, R.id.responsibleHeader, "field 'responsibleHeader'", TextView.class);
    target.dueDateHeader = Utils.findRequiredViewAsType(source, R.id.dueDateHeader, "field 'dueDateHeader'", TextView.class);
    target.groupValue = Utils.findRequiredViewAsType(source, R.id.groupValue, "field 'groupValue'", TextView.class);
    target.auditeeValue = Utils.findRequiredViewAsType(source, R.id.auditeeValue, "field 'auditeeValue'", TextView.class);
    target.auditeeTypeValue = Utils.findRequiredViewAsType(source, R.id.auditeeTypeValue, "field 'auditeeTypeValue'", TextView.class);
    // The action text is an EditText, unlike the neighbouring value views, which are TextViews.
    target.actionTextValue = Utils.findRequiredViewAsType(source, R.id.actionTextValue, "field 'actionTextValue'", EditText.class);
    // A CheckBox; if the layout changes this view to another class, the typed lookup fails here.
    target.checkBoxDefaultAction = Utils.findRequiredViewAsType(source, R.id.checkBoxDefaultAction, "field 'checkBoxDefaultAction'", CheckBox.class);
    target.createDefaultActionText = Utils.findRequiredViewAsType(source, R.id.createDefaultActionText, "field 'createDefaultActionText'", TextView.class);
    target.actionCategoryValue = Utils.findRequiredViewAsType(source, R.id.actionCategoryValue, "field 'actionCategoryValue'", TextView.class);
    target.defaultActionValue = Utils.findRequiredViewAsType(source, R.id.defaultActionValue, "field 'defaultActionValue'", TextView.class);
    target.actionPriorityValue = Utils.findRequiredViewAsType(source, R.id.actionPriorityValue, "field 'actionPriorityValue'", TextView.class);
    target.responsibleValue = Utils.findRequiredViewAsType(source, R.id.responsibleValue, "field 'responsibleValue'", TextView.class);
    target.statusValue = Utils.findRequiredViewAsType(source, R.id.statusValue, "field 'statusValue'", TextView.class);
    target.actionProgressValue = Utils.findRequiredViewAsType(source, R.id.actionProgressValue, "field 'actionProgressValue'", TextView.class);
    // The progress value comes as both a TextView and a SeekBar, each bound from its own id.
    target.actionProgressSeekBar = Utils.findRequiredViewAsType(source, R.id.actionProgressSeekBar, "field 'actionProgressSeekBar'", SeekBar.class);
    target.dueDateValue = Utils.findRequiredViewAsType(source, R.id.dueDateValue, "field 'dueDateValue'", TextView.class);
    target.commentsValue = Utils.findRequiredViewAsType(source, R.id.commentsValue, "field 'commentsValue'", TextView.class);
    target.attachmentsValue = Utils.findRequiredViewAsType(source, R.id.attachmentsValue, "field 'attachmentsValue'", TextView.class);
    // Like the action text, the action value is bound as an EditText.
    target.actionValueValue = Utils.findRequiredViewAsType(source, R.id.actionValueValue, "field 'actionValueValue'", EditText.class);
    target.attachmentRequiredValue = Utils.findRequiredViewAsType(source, R.id.attachmentRequiredValue, "field 'attachmentRequiredValue'", CheckBox.class);
    // The comments and attachments actions are ImageButtons, as is the attachment-required info
    // button below.
    target.commentsAction = Utils.findRequiredViewAsType(source, R.id.commentsAction, "field 'commentsAction'", ImageButton.class);
    target.attachmentsAction = Utils.findRequiredViewAsType(source, R.id.attachmentsAction, "field 'attachmentsAction'", ImageButton.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.attachmentRequiredInfoButton = Utils.findRequiredViewAsType(source, R.id.attachmentRequiredInfoButton, "field 'attachmentRequiredInfoButton'", ImageButton.class);
  }

  /**
   * Copies the holder into a local variable and clears the field before touching the views, so a
   * second call finds null and throws IllegalStateException.
   */
  @Override
  public void unbind() {
    EditActionActivity.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls each field the constructor set, so the holder stops referencing the views; a field
    // added to the constructor needs a matching line here.
    target.root = null;
    target.viewAllowEdit = null;
    target.groupRow = null;
    target.auditeeRow = null;
    target.auditeeTypeRow = null;
    target.actionCategoryRow = null;
    target.defaultActionRow = null;
    target.actionTextRow = null;
    target.createDefaultActionRow = null;
    target.actionPriorityRow = null;
    target.responsibleRow = null;
    target.statusRow = null;
    target.actionProgressRow = null;
    target.dueDateRow = null;
    target.actionValueRow = null;
    target.attachmentsRow = null;
    target.attachmentRequiredRow = null;
    target.groupHeader = null;
    target.auditeeHeader = null;
    target.auditeeTypeHeader = null;
    target.actionTextHeader = null;
    target.actionCategoryHeader = null;
    target.defaultActionHeader = null;
    target.actionPriorityHeader = null;
    target.actionValueHeader = null;
    target.responsibleHeader = null;
    target.dueDateHeader = null;
    target.groupValue = null;
    target.auditeeValue = null;
    target.auditeeTypeValue = null;
    target.actionTextValue = null;
    target.checkBoxDefaultAction = null;
    target.createDefaultActionText = null;
    target.actionCategoryValue = null;
    target.defaultActionValue = null;
    target.actionPriorityValue = null;
    target.responsibleValue = null;
    target.statusValue = null;
    target.actionProgressValue = null;
    target.actionProgressSeekBar = null;
    target.dueDateValue = null;
    target.commentsValue = null;
    target.attachmentsValue = null;
    target.actionValueValue = null;
    target.attachmentRequiredValue = null;
    target.commentsAction = null;
    target.attachmentsAction = null;
    target.progressBar = null;
    target.attachmentRequiredInfoButton = null;
  }
}
