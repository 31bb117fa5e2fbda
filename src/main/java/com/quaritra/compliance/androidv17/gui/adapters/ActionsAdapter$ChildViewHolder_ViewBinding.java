/*
 * Binds the views of one action row into the public fields of ActionsAdapter.ChildViewHolder, and
 * sends clicks on the attachment icon and the overflow button to that holder's handlers. The
 * constructor does every lookup and wires both listeners against the given source view. unbind
 * undoes this once: it nulls the holder's fields and detaches both listeners. A second call to
 * unbind throws.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaritra.compliance.androidv17.R;

public class ActionsAdapter$ChildViewHolder_ViewBinding implements Unbinder {
  private ActionsAdapter.ChildViewHolder target;

  /**
   * The binding keeps its own reference to the view because unbind nulls the holder's field before
   * it detaches the listener; the same applies to overflowButtonView.
   */
  private View attachmentsView;

  private View overflowButtonView;

  public ActionsAdapter$ChildViewHolder_ViewBinding(ActionsAdapter.ChildViewHolder target,
      View source) {
    this.target = target;

    View view;
    // A required lookup throws, naming the field, when the id is missing from source or the view
    // has another type, so binding fails at once instead of leaving a null field.
    target.tvOrgUnit = Utils.findRequiredViewAsType(source, R.id.tvOrgUnit, "field 'tvOrgUnit'", TextView.class);
    target.tvEntity = Utils.findRequiredViewAsType(source, R.id.tvEntity, "field 'tvEntity'", TextView.class);
    target.actionText = Utils.findRequiredViewAsType(source, R.id.actionText, "field 'actionText'", TextView.class);
    target.dueDate = Utils.findRequiredViewAsType(source, R.id.dueDate, "field 'dueDate'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    view = Utils.findRequiredView(source, R.id.attachments, "field 'attachments' and method 'onAttachmentButtonClick'");
    target.attachments = Utils.castView(view, R.id.attachments, "field 'attachments'", ImageView.class);
    attachmentsView = view;
    // The debouncing listener drops a repeat click that arrives before the next frame, so a double
    // tap calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAttachmentButtonClick();
      }
    });
    target.attachmentCount = Utils.findRequiredViewAsType(source, R.id.attachmentCount, "field 'attachmentCount'", TextView.class);
    target.coloredColumn = Utils.findRequiredViewAsType(source, R.id.coloredColumn, "field 'coloredColumn'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.overflowButton, "field 'overflowButton' and method 'onOverflowButtonClick'");
    target.overflowButton = Utils.castView(view, R.id.overflowButton, "field 'overflowButton'", ImageButton.class);
    overflowButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOverflowButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    ActionsAdapter.ChildViewHolder target = this.target;
    // Clearing target before anything else makes a second unbind fail here instead of touching
    // views it has already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvOrgUnit = null;
    target.tvEntity = null;
    target.actionText = null;
    target.dueDate = null;
    target.status = null;
    target.attachments = null;
    target.attachmentCount = null;
    target.coloredColumn = null;
    target.overflowButton = null;

    attachmentsView.setOnClickListener(null);
    attachmentsView = null;
    overflowButtonView.setOnClickListener(null);
    overflowButtonView = null;
  }
}
