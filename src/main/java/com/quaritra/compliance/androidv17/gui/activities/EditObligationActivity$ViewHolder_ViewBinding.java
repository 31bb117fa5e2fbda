/*
 * Binds each view field of EditObligationActivity.ViewHolder to its widget in a view tree, and
 * later clears those fields. The constructor looks up every widget once by resource id and stores
 * it into the holder. unbind releases the widgets and leaves the binding unusable. The only state
 * is the target reference, and a null there marks a binding already cleared, so the constructor
 * runs first and unbind may follow at most once.
 */
package com.quaritra.compliance.androidv17.gui.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaritra.compliance.androidv17.R;

public class EditObligationActivity$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. The constructor sets it and unbind resets it to null, using that null as
   * its already-cleared check.
   */
  private EditObligationActivity.ViewHolder target;

  /**
   * Runs on the UI thread, and source must be a tree holding every listed id. Each lookup is
   * required, so a missing id or a widget of another class stops binding with an error naming the
   * field in the quoted text. Fields assigned before the failing lookup keep their views.
   */
  @UiThread
  public EditObligationActivity$ViewHolder_ViewBinding(EditObligationActivity.ViewHolder target,
      View source) {
    this.target = target;

    target.root = Utils.findRequiredViewAsType(source, R.id.editObligationRoot, "field 'root'", LinearLayout.class);
    // The field name and the id can differ, as here, where obligationStatusGroup comes from id
    // obligationStatus. The quoted text always names the field, not the id.
    target.obligationStatusGroup = Utils.findRequiredViewAsType(source, R.id.obligationStatus, "field 'obligationStatusGroup'", RadioGroup.class);
    target.statusPending = Utils.findRequiredViewAsType(source, R.id.statusPending, "field 'statusPending'", RadioButton.class);
    target.statusComplaint = Utils.findRequiredViewAsType(source, R.id.statusComplaint, "field 'statusComplaint'", RadioButton.class);
    target.statusPartiallyComplaint = Utils.findRequiredViewAsType(source, R.id.statusPartiallyComplaint, "field 'statusPartiallyComplaint'", RadioButton.class);
    target.statusNonComplaint = Utils.findRequiredViewAsType(source, R.id.statusNonComplaint, "field 'statusNonComplaint'", RadioButton.class);
    target.companyRow = Utils.findRequiredViewAsType(source, R.id.companyRow, "field 'companyRow'", LinearLayout.class);
    target.companyHeader = Utils.findRequiredViewAsType(source, R.id.companyHeader, "field 'companyHeader'", TextView.class);
    target.companyValue = Utils.findRequiredViewAsType(source, R.id.companyValue, "field 'companyValue'", TextView.class);
    target.nameRow = Utils.findRequiredViewAsType(source, R.id.nameRow, "field 'nameRow'", LinearLayout.class);
    // nameHeader and nameValue come from ids obligationNameHeader and obligationNameValue, not
    // from nameHeader and nameValue.
    target.nameHeader = Utils.findRequiredViewAsType(source, R.id.obligationNameHeader, "field 'nameHeader'", TextView.class);
    target.nameValue = Utils.findRequiredViewAsType(source, R.id.obligationNameValue, "field 'nameValue'", TextView.class);
    target.typeRow = Utils.findRequiredViewAsType(source, R.id.typeRow, "field 'typeRow'", LinearLayout.class);
    target.typeHeader = Utils.findRequiredViewAsType(source, R.id.typeHeader, "field 'typeHeader'", TextView.class);
    target.typeValue = Utils.findRequiredViewAsType(source, R.id.typeValue, "field 'typeValue'", TextView.class);
    target.topicRow = Utils.findRequiredViewAsType(source, R.id.topicRow, "field 'topicRow'", LinearLayout.class);
    target.topicHeader = Utils.findRequiredViewAsType(source, R.id.topicHeader, "field 'topicHeader'", TextView.class);
    target.topicValue = Utils.findRequiredViewAsType(source, R.id.topicValue, "field 'topicValue'", TextView.class);
    target.riskRow = Utils.findRequiredViewAsType(source, R.id.riskRow, "field 'riskRow'", LinearLayout.class);
    target.riskHeader = Utils.findRequiredViewAsType(source, R.id.riskHeader, "field 'riskHeader'", TextView.class);
    target.riskValue = Utils.findRequiredViewAsType(source, R.id.riskValue, "field 'riskValue'", TextView.class);
    target.authorityRow = Utils.findRequiredViewAsType(source, R.id.authorityRow, "field 'authorityRow'", LinearLayout.class);
    target.authorityHeader = Utils.findRequiredViewAsType(source, R.id.authorityHeader, "field 'authorityHeader'", TextView.class);
    target.authorityValue = Utils.findRequiredViewAsType(source, R.id.authorityValue, "field 'authorityValue'", TextView.class);
    target.refRow = Utils.findRequiredViewAsType(source, R.id.refRow, "field 'refRow'", LinearLayout.class);
    target.refHeader = Utils.findRequiredViewAsType(source, R.id.refHeader, "field 'refHeader'", TextView.class);
    target.refValue = Utils.findRequiredViewAsType(source, R.id.refValue, "field 'refValue'", TextView.class);
    target.actionRow = Utils.findRequiredViewAsType(source, R.id.actionRow, "field 'actionRow'", LinearLayout.class);
    target.actionHeader = Utils.findRequiredViewAsType(source, R.id.actionHeader, "field 'actionHeader'", TextView.class);
    target.actionValue = Utils.findRequiredViewAsType(source, R.id.actionValue, "field 'actionValue'", TextView.class);
    target.attachRow = Utils.findRequiredViewAsType(source, R.id.attachRow, "field 'attachRow'", LinearLayout.class);
    target.attachHeader = Utils.findRequiredViewAsType(source, R.id.attachHeader, "field 'attachHeader'", TextView.class);
    target.attachValue = Utils.findRequiredViewAsType(source, R.id.attachValue, "field 'attachValue'", TextView.class);
    target.obligationDescriptionRow = Utils.findRequiredViewAsType(source, R.id.obligationDescriptionRow, "field 'obligationDescriptionRow'", LinearLayout.class);
    target.obligationDescriptionHeader = Utils.findRequiredViewAsType(source, R.id.obligationDescriptionHeader, "field 'obligationDescriptionHeader'", TextView.class);
    target.obligationDescriptionValue = Utils.findRequiredViewAsType(source, R.id.obligationDescriptionValue, "field 'obligationDescriptionValue'", TextView.class);
    target.obligationDetailRow = Utils.findRequiredViewAsType(source, R.id.obligationDetailRow, "field 'obligationDetailRow'", LinearLayout.class);
    target.obligationDetailHeader = Utils.findRequiredViewAsType(source, R.id.obligationDetailHeader, "field 'obligationDetailHeader'", TextView.class);
    target.obligationDetailValue = Utils.findRequiredViewAsType(source, R.id.obligationDetailValue, "field 'obligationDetailValue'", TextView.class);
    // Last lookup: progressBar comes from id obligationProgressBar, the spinner the activity shows
    // while its data loads.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.obligationProgressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditObligationActivity.ViewHolder target = this.target;
    // A second call, or any call after the target was cleared, throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its own reference first, and the fields are then nulled through the local
    // copy.
    this.target = null;

    // Nulls each field set by the constructor, in the same order, so a later read through the
    // holder gives null rather than a stale widget.
    target.root = null;
    target.obligationStatusGroup = null;
    target.statusPending = null;
    target.statusComplaint = null;
    target.statusPartiallyComplaint = null;
    target.statusNonComplaint = null;
    target.companyRow = null;
    target.companyHeader = null;
    target.companyValue = null;
    target.nameRow = null;
    target.nameHeader = null;
    target.nameValue = null;
    target.typeRow = null;
    target.typeHeader = null;
    target.typeValue = null;
    target.topicRow = null;
    target.topicHeader = null;
    target.topicValue = null;
    target.riskRow = null;
    target.riskHeader = null;
    target.riskValue = null;
    target.authorityRow = null;
    target.authorityHeader = null;
    target.authorityValue = null;
    target.refRow = null;
    target.refHeader = null;
    target.refValue = null;
    target.actionRow = null;
    target.actionHeader = null;
    target.actionValue = null;
    target.attachRow = null;
    target.attachHeader = null;
    target.attachValue = null;
    target.obligationDescriptionRow = null;
    target.obligationDescriptionHeader = null;
    target.obligationDescriptionValue = null;
    target.obligationDetailRow = null;
    target.obligationDetailHeader = null;
    target.obligationDetailValue = null;
    target.progressBar = null;
  }
}
