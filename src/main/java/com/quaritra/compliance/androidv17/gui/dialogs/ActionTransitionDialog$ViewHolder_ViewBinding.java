/*
 * Binds the dialog's view holder fields to views in the inflated transition-dialog layout, and
 * later releases them. The constructor looks up each view by resource id inside the given source
 * view and stores it on the target holder. unbind drops the holder reference and nulls every field
 * the constructor set, and it can run only once per binding instance. The holder's own constructor
 * triggers this binding through ButterKnife.bind after inflating the layout.
 */
package com.quaritra.compliance.androidv17.gui.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaritra.compliance.androidv17.R;

public class ActionTransitionDialog$ViewHolder_ViewBinding implements Unbinder {
  /**
   * This is the holder whose fields get filled. It becomes null once unbind has run, which is how
   * a repeated unbind is detected.
   */
  private ActionTransitionDialog.ViewHolder target;

  /**
   * Every lookup is required: ButterKnife's helper throws IllegalStateException if the id is
   * absent under source or the view is not of the requested class, and it puts the quoted field
   * description into that message.
   */
  @UiThread
  public ActionTransitionDialog$ViewHolder_ViewBinding(ActionTransitionDialog.ViewHolder target, View source) {
    this.target = target;

    target.root = Utils.findRequiredViewAsType(source, R.id.actionTransitionDialogRoot, "field 'root'", LinearLayout.class);
    target.approvedDateRow = Utils.findRequiredViewAsType(source, R.id.approvedDateRow, "field 'approvedDateRow'", LinearLayout.class);
    target.verifiedDateRow = Utils.findRequiredViewAsType(source, R.id.verifiedDateRow, "field 'verifiedDateRow'", LinearLayout.class);
    target.completedDateRow = Utils.findRequiredViewAsType(source, R.id.completedDateRow, "field 'completedDateRow'", LinearLayout.class);
    // The description row field takes the view with id actionTextRow, and the comment row below
    // takes commentsRow, so the field names and ids differ here. Match by id when editing the
    // layout.
    target.descriptionRow = Utils.findRequiredViewAsType(source, R.id.actionTextRow, "field 'descriptionRow'", LinearLayout.class);
    target.responsibleRow = Utils.findRequiredViewAsType(source, R.id.responsibleRow, "field 'responsibleRow'", LinearLayout.class);
    target.dueDateRow = Utils.findRequiredViewAsType(source, R.id.dueDateRow, "field 'dueDateRow'", LinearLayout.class);
    target.attachmentsRow = Utils.findRequiredViewAsType(source, R.id.attachmentsRow, "field 'attachmentsRow'", LinearLayout.class);
    target.commentRow = Utils.findRequiredViewAsType(source, R.id.commentsRow, "field 'commentRow'", LinearLayout.class);
    target.progressRow = Utils.findRequiredViewAsType(source, R.id.progressRow, "field 'progressRow'", LinearLayout.class);
    target.approvedDateValue = Utils.findRequiredViewAsType(source, R.id.approvedDateValue, "field 'approvedDateValue'", TextView.class);
    target.verifiedDateValue = Utils.findRequiredViewAsType(source, R.id.verifiedDateValue, "field 'verifiedDateValue'", TextView.class);
    target.completedDateValue = Utils.findRequiredViewAsType(source, R.id.completedDateValue, "field 'completedDateValue'", TextView.class);
    target.responsibleValue = Utils.findRequiredViewAsType(source, R.id.responsibleValue, "field 'responsibleValue'", TextView.class);
    target.dueDateValue = Utils.findRequiredViewAsType(source, R.id.dueDateValue, "field 'dueDateValue'", TextView.class);
    target.attachmentTitle = Utils.findRequiredViewAsType(source, R.id.attachmentsTitle, "field 'attachmentTitle'", TextView.class);
    target.attachmentsValue = Utils.findRequiredViewAsType(source, R.id.attachmentsValue, "field 'attachmentsValue'", TextView.class);
    target.commentTitle = Utils.findRequiredViewAsType(source, R.id.commentsTitle, "field 'commentTitle'", TextView.class);
    target.commentsValue = Utils.findRequiredViewAsType(source, R.id.commentsValue, "field 'commentsValue'", TextView.class);
    target.progressValue = Utils.findRequiredViewAsType(source, R.id.progressValue, "field 'progressValue'", TextView.class);
    // The action text is the only EditText; every other bound view is a LinearLayout row or a
    // TextView.
    target.actionTextValue = Utils.findRequiredViewAsType(source, R.id.actionTextValue, "field 'actionTextValue'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActionTransitionDialog.ViewHolder target = this.target;
    // The target is read and then cleared before the fields are nulled, so a second call finds
    // null and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the holder's references to the views once the dialog's binding is
    // released.
    target.root = null;
    target.approvedDateRow = null;
    target.verifiedDateRow = null;
    target.completedDateRow = null;
    target.descriptionRow = null;
    target.responsibleRow = null;
    target.dueDateRow = null;
    target.attachmentsRow = null;
    target.commentRow = null;
    target.progressRow = null;
    target.approvedDateValue = null;
    target.verifiedDateValue = null;
    target.completedDateValue = null;
    target.responsibleValue = null;
    target.dueDateValue = null;
    target.attachmentTitle = null;
    target.attachmentsValue = null;
    target.commentTitle = null;
    target.commentsValue = null;
    target.progressValue = null;
    target.actionTextValue = null;
  }
}
