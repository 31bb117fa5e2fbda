/*
 * Binder in the ButterKnife style that fills the view fields of a NewAuditActivity.ViewHolder from
 * a root view and later clears them. The constructor looks up each field it binds by its layout id
 * under source and assigns it with the declared widget type, so the holder's fields are usable as
 * soon as construction returns. unbind then nulls the same fields and drops the binder's own
 * reference, so the holder no longer keeps those views alive. The two calls must come in that
 * order, and unbind may run only once: a second call throws.
 */
package com.quaritra.compliance.androidv17.gui.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaritra.compliance.androidv17.R;

public class NewAuditActivity$ViewHolder_ViewBinding implements Unbinder {
   /**
    * Holder being filled; unbind sets this to null, and that null is how a repeated unbind is
    * detected.
    */
   private NewAuditActivity.ViewHolder target;

   /**
    * source must be the inflated layout, or an ancestor of it, holding every id below. Each lookup
    * throws an exception naming the field when its id is missing or the view has another type, so
    * dropping or retyping one of these views in the layout fails here during binding rather than
    * later.
    */
   public NewAuditActivity$ViewHolder_ViewBinding(NewAuditActivity.ViewHolder target, View source) {
      this.target = target;
      // The root field takes the view with id newAuditWrapper, typed only as ViewGroup, so any
      // container class in the layout is accepted.
      target.root = Utils.findRequiredViewAsType(source, R.id.newAuditWrapper, "field 'root'", ViewGroup.class);
      // Rows are cast to LinearLayout, so each of these layout entries must be a LinearLayout or a
      // subclass of it.
      target.groupRow = Utils.findRequiredViewAsType(source, R.id.groupRow, "field 'groupRow'", LinearLayout.class);
      target.auditeeTypeRow = Utils.findRequiredViewAsType(source, R.id.auditeeTypeRow, "field 'auditeeTypeRow'", LinearLayout.class);
      target.auditeeRow = Utils.findRequiredViewAsType(source, R.id.auditeeRow, "field 'auditeeRow'", LinearLayout.class);
      target.qTemplateRow = Utils.findRequiredViewAsType(source, R.id.qTemplateRow, "field 'qTemplateRow'", LinearLayout.class);
      target.categoryTypeRow = Utils.findRequiredViewAsType(source, R.id.categoryTypeRow, "field 'categoryTypeRow'", LinearLayout.class);
      target.eventDateRow = Utils.findRequiredViewAsType(source, R.id.eventDateRow, "field 'eventDateRow'", LinearLayout.class);
      target.eventStartDateRow = Utils.findRequiredViewAsType(source, R.id.eventStartDateRow, "field 'eventStartDateRow'", LinearLayout.class);
      target.eventDueDateRow = Utils.findRequiredViewAsType(source, R.id.eventDueDateRow, "field 'eventDueDateRow'", LinearLayout.class);
      target.titleRow = Utils.findRequiredViewAsType(source, R.id.titleRow, "field 'titleRow'", LinearLayout.class);
      // The id is partiesInvolvedRow while the field is partyInvolvedRow; renaming either side
      // must keep this pairing intact.
      target.partyInvolvedRow = Utils.findRequiredViewAsType(source, R.id.partiesInvolvedRow, "field 'partyInvolvedRow'", LinearLayout.class);
      target.emailToRow = Utils.findRequiredViewAsType(source, R.id.emailToRow, "field 'emailToRow'", LinearLayout.class);
      target.additionalInfoRow = Utils.findRequiredViewAsType(source, R.id.additionalInfoRow, "field 'additionalInfoRow'", LinearLayout.class);
      // Headers and values are bound as TextView, which also accepts TextView subclasses in the
      // layout.
      target.groupHeader = Utils.findRequiredViewAsType(source, R.id.groupHeader, "field 'groupHeader'", TextView.class);
      target.auditeeTypeHeader = Utils.findRequiredViewAsType(source, R.id.auditeeTypeHeader, "field 'auditeeTypeHeader'", TextView.class);
      target.auditeeHeader = Utils.findRequiredViewAsType(source, R.id.auditeeHeader, "field 'auditeeHeader'", TextView.class);
      target.qTemplateHeader = Utils.findRequiredViewAsType(source, R.id.qTemplateHeader, "field 'qTemplateHeader'", TextView.class);
      target.titleHeader = Utils.findRequiredViewAsType(source, R.id.titleHeader, "field 'titleHeader'", TextView.class);
      target.categoryTypeHeader = Utils.findRequiredViewAsType(source, R.id.categoryTypeHeader, "field 'categoryTypeHeader'", TextView.class);
      target.groupValue = Utils.findRequiredViewAsType(source, R.id.groupValue, "field 'groupValue'", TextView.class);
      target.auditeeTypeValue = Utils.findRequiredViewAsType(source, R.id.auditeeTypeValue, "field 'auditeeTypeValue'", TextView.class);
      target.auditeeValue = Utils.findRequiredViewAsType(source, R.id.auditeeValue, "field 'auditeeValue'", TextView.class);
      target.qTemplateValue = Utils.findRequiredViewAsType(source, R.id.qTemplateValue, "field 'qTemplateValue'", TextView.class);
      target.categoryTypeValue = Utils.findRequiredViewAsType(source, R.id.categoryTypeValue, "field 'categoryTypeValue'", TextView.class);
      // Each date row has three separate views: a label (eventDate, eventDueDate), a date value
      // and a time value, all bound one by one.
      target.eventDate = Utils.findRequiredViewAsType(source, R.id.eventDate, "field 'eventDate'", TextView.class);
      target.eventDateValue = Utils.findRequiredViewAsType(source, R.id.eventDateValue, "field 'eventDateValue'", TextView.class);
      target.eventDateTimeValue = Utils.findRequiredViewAsType(source, R.id.eventDateTimeValue, "field 'eventDateTimeValue'", TextView.class);
      target.eventStartDateValue = Utils.findRequiredViewAsType(source, R.id.eventStartDateValue, "field 'eventStartDateValue'", TextView.class);
      target.eventStartDateTimeValue = Utils.findRequiredViewAsType(source, R.id.eventStartDateTimeValue, "field 'eventStartDateTimeValue'", TextView.class);
      target.eventDueDate = Utils.findRequiredViewAsType(source, R.id.eventDueDate, "field 'eventDueDate'", TextView.class);
      target.eventDueDateValue = Utils.findRequiredViewAsType(source, R.id.eventDueDateValue, "field 'eventDueDateValue'", TextView.class);
      target.eventDueDateTimeValue = Utils.findRequiredViewAsType(source, R.id.eventDueDateTimeValue, "field 'eventDueDateTimeValue'", TextView.class);
      // titleValue is the only view bound as EditText, so the layout must use an editable field
      // here.
      target.titleValue = Utils.findRequiredViewAsType(source, R.id.titleValue, "field 'titleValue'", EditText.class);
      // Same id and field mismatch as the row above: the id is partiesInvolvedValue, the field
      // partyInvolvedValue.
      target.partyInvolvedValue = Utils.findRequiredViewAsType(source, R.id.partiesInvolvedValue, "field 'partyInvolvedValue'", TextView.class);
      target.emailToValue = Utils.findRequiredViewAsType(source, R.id.emailToValue, "field 'emailToValue'", TextView.class);
      target.additionalInfoValue = Utils.findRequiredViewAsType(source, R.id.additionalInfoValue, "field 'additionalInfoValue'", TextView.class);
      // Both toggles are cast to Switch, so a plain CheckBox or other CompoundButton in the layout
      // would fail the binding.
      target.gps = Utils.findRequiredViewAsType(source, R.id.gps, "field 'gps'", Switch.class);
      target.notifyCompletionswitch = Utils.findRequiredViewAsType(source, R.id.notifyCompletionswitch, "field 'notifyCompletionswitch'", Switch.class);
      target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
   }

   @Override
   public void unbind() {
      // Copied to a local so the binder's field can be cleared first while the holder is still
      // reached through the local.
      NewAuditActivity.ViewHolder target = this.target;
      // A null target means unbind already ran; a second call throws IllegalStateException instead
      // of doing nothing.
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         // Clearing every view field lets the views be collected even while the holder itself
         // stays reachable; any later use of these fields gets null.
         target.root = null;
         target.groupRow = null;
         target.auditeeTypeRow = null;
         target.auditeeRow = null;
         target.qTemplateRow = null;
         target.categoryTypeRow = null;
         target.eventDateRow = null;
         target.eventStartDateRow = null;
         target.eventDueDateRow = null;
         target.titleRow = null;
         target.partyInvolvedRow = null;
         target.emailToRow = null;
         target.additionalInfoRow = null;
         target.groupHeader = null;
         target.auditeeTypeHeader = null;
         target.auditeeHeader = null;
         target.qTemplateHeader = null;
         target.titleHeader = null;
         target.categoryTypeHeader = null;
         target.groupValue = null;
         target.auditeeTypeValue = null;
         target.auditeeValue = null;
         target.qTemplateValue = null;
         target.categoryTypeValue = null;
         target.eventDate = null;
         target.eventDateValue = null;
         target.eventDateTimeValue = null;
         target.eventStartDateValue = null;
         target.eventStartDateTimeValue = null;
         target.eventDueDate = null;
         target.eventDueDateValue = null;
         target.eventDueDateTimeValue = null;
         target.titleValue = null;
         target.partyInvolvedValue = null;
         target.emailToValue = null;
         target.additionalInfoValue = null;
         target.gps = null;
         target.notifyCompletionswitch = null;
         target.progressBar = null;
      }
   }
}
