/*
 * Binder in the ButterKnife style that wires user events on a NewAuditActivity's views to the
 * activity's handler methods. The constructor finds each view under the source root, attaches a
 * listener that calls the matching activity method, and keeps the view in a field. For the title,
 * it also keeps the text watcher. unbind walks the same fields, detaches each listener and drops
 * every reference, so the listeners no longer hold the activity. It must follow construction and
 * may run only once.
 */
package com.quaritra.compliance.androidv17.gui.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaritra.compliance.androidv17.R;

public class NewAuditActivity_ViewBinding implements Unbinder {
   /**
    * The views are held only so unbind can remove the listeners added here; nothing else reads
    * them.
    */
   private NewAuditActivity target;
   private View gpsView;
   private View emailToRowView;
   private View eventDueDateValueView;
   private View eventStartDateValueView;
   private View eventDateValueView;
   private View eventDueDateTimeValueView;
   private View eventDateTimeValueView;
   private View eventStartDateTimeValueView;
   private View titleValueView;
   private TextWatcher titleValueTextWatcher;

   /**
    * Binds against the window's decor view, so every id below must appear somewhere in the
    * activity's content.
    */
   public NewAuditActivity_ViewBinding(NewAuditActivity target) {
      this(target, target.getWindow().getDecorView());
   }

   /**
    * Each lookup throws with the handler's name when the id is missing. Each listener set here
    * replaces any listener the view had, and a listener set later on the same view would replace
    * this one.
    */
   public NewAuditActivity_ViewBinding(final NewAuditActivity target, View source) {
      this.target = target;
      View view;
      // Looked up as a plain View and then cast to CompoundButton, so the gps view must be a
      // checkable button.
      view = Utils.findRequiredView(source, R.id.gps, "method 'setOnCheckedChangedGPSListener'");
      this.gpsView = view;
      ((CompoundButton)view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         public void onCheckedChanged(CompoundButton p0, boolean p1) {
            // Only the new checked state is passed on; the button argument is dropped.
            target.setOnCheckedChangedGPSListener(p1);
         }
      });
      view = Utils.findRequiredView(source, R.id.emailToRow, "method 'onEmailToClick'");
      this.emailToRowView = view;
      // ButterKnife's debouncing listener calls doClick in place of onClick and ignores rapid
      // repeated clicks.
      view.setOnClickListener(new DebouncingOnClickListener() {
         public void doClick(View p0) {
            target.onEmailToClick();
         }
      });
      // Each date and time view gets its own handler: a Value view goes to a date handler and a
      // TimeValue view to a time handler.
      view = Utils.findRequiredView(source, R.id.eventDueDateValue, "method 'onDueDateClick'");
      this.eventDueDateValueView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         public void doClick(View p0) {
            target.onDueDateClick();
         }
      });
      view = Utils.findRequiredView(source, R.id.eventStartDateValue, "method 'onStartDateClick'");
      this.eventStartDateValueView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         public void doClick(View p0) {
            target.onStartDateClick();
         }
      });
      view = Utils.findRequiredView(source, R.id.eventDateValue, "method 'onEventDateClick'");
      this.eventDateValueView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         public void doClick(View p0) {
            target.onEventDateClick();
         }
      });
      view = Utils.findRequiredView(source, R.id.eventDueDateTimeValue, "method 'onDueDateTimeClick'");
      this.eventDueDateTimeValueView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         public void doClick(View p0) {
            target.onDueDateTimeClick();
         }
      });
      view = Utils.findRequiredView(source, R.id.eventDateTimeValue, "method 'onEventDateTimeClick'");
      this.eventDateTimeValueView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         public void doClick(View p0) {
            target.onEventDateTimeClick();
         }
      });
      view = Utils.findRequiredView(source, R.id.eventStartDateTimeValue, "method 'onStartDateTimeClick'");
      this.eventStartDateTimeValueView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         public void doClick(View p0) {
            target.onStartDateTimeClick();
         }
      });
      // The title view is cast to TextView, so a text watcher can be attached and later removed.
      view = Utils.findRequiredView(source, R.id.titleValue, "method 'onTitleTextChanged'");
      this.titleValueView = view;
      TextWatcher watcher = new TextWatcher() {
         @Override
         public void afterTextChanged(Editable p) {
            // Only afterTextChanged passes the text on. castParam checks that the Editable is a
            // CharSequence, which always holds, and the whole current text goes to
            // onTitleTextChanged after every edit.
            target.onTitleTextChanged(Utils.<CharSequence>castParam(p, "afterTextChanged", 0, "onTitleTextChanged", 0, CharSequence.class));
         }

         // Left empty because the handler needs only the text after each change.
         @Override
         public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
         }

         @Override
         public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
         }
      };
      ((TextView)view).addTextChangedListener(watcher);
      // Kept so unbind can remove this exact watcher instance; without it, the watcher and the
      // activity it captures would stay attached to the view.
      this.titleValueTextWatcher = watcher;
   }

   @Override
   public void unbind() {
      NewAuditActivity target = this.target;
      // A null target means unbind already ran, so a second call throws.
      if (target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         ((CompoundButton)this.gpsView).setOnCheckedChangeListener(null);
         this.gpsView = null;
         // Setting null removes the click listeners, each of which captures target.
         this.emailToRowView.setOnClickListener(null);
         this.emailToRowView = null;
         this.eventDueDateValueView.setOnClickListener(null);
         this.eventDueDateValueView = null;
         this.eventStartDateValueView.setOnClickListener(null);
         this.eventStartDateValueView = null;
         this.eventDateValueView.setOnClickListener(null);
         this.eventDateValueView = null;
         this.eventDueDateTimeValueView.setOnClickListener(null);
         this.eventDueDateTimeValueView = null;
         this.eventDateTimeValueView.setOnClickListener(null);
         this.eventDateTimeValueView = null;
         this.eventStartDateTimeValueView.setOnClickListener(null);
         this.eventStartDateTimeValueView = null;
         ((TextView)this.titleValueView).removeTextChangedListener(this.titleValueTextWatcher);
         // The watcher is removed just above, before its reference and the view's reference are
         // dropped.
         this.titleValueTextWatcher = null;
         this.titleValueView = null;
      }
   }
}
