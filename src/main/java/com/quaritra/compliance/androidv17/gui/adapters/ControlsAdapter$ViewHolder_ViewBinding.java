/*
 * Connects a ControlsAdapter.ViewHolder to the views of one inflated row, and later disconnects
 * it. The constructor looks up each view by id in the source view and stores it in the matching
 * holder field. It also sets click listeners on the attachments icon and the overflow button that
 * call the holder's handlers. unbind reverses all of that exactly once. The two click-target
 * fields keep the clicked views so that unbind can remove their listeners after the holder fields
 * are cleared.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaritra.compliance.androidv17.R;

public class ControlsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ControlsAdapter.ViewHolder target;

  private View attachmentsClickTarget;

  private View overflowButtonClickTarget;

  @UiThread
  public ControlsAdapter$ViewHolder_ViewBinding(ControlsAdapter.ViewHolder target, View source) {
    this.target = target;

    // A missing id makes the lookup throw, with the quoted field name in the message. A view of a
    // different class fails the cast in the same way.
    target.controlText = Utils.findRequiredViewAsType(source, R.id.controlText, "field 'controlText'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.attachments, "field 'attachments' and method 'onAttachmentButtonClicked'");
    target.attachments = Utils.castView(view, R.id.attachments, "field 'attachments'", ImageView.class);
    attachmentsClickTarget = view;
    // The debouncing listener drops a click that arrives while an earlier one is still pending, so
    // a fast double tap runs the attachments handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAttachmentButtonClicked();
      }
    });
    target.attachmentCount = Utils.findRequiredViewAsType(source, R.id.attachmentCount, "field 'attachmentCount'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.coloredColumn = Utils.findRequiredViewAsType(source, R.id.coloredColumn, "field 'coloredColumn'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.overflowButton, "field 'overflowButton' and method 'onOverflowButtonClick'");
    target.overflowButton = Utils.castView(view, R.id.overflowButton, "field 'overflowButton'", ImageButton.class);
    overflowButtonClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOverflowButtonClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ControlsAdapter.ViewHolder target = this.target;
    // A second call finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.controlText = null;
    target.attachments = null;
    target.attachmentCount = null;
    target.status = null;
    target.coloredColumn = null;
    target.overflowButton = null;

    attachmentsClickTarget.setOnClickListener(null);
    attachmentsClickTarget = null;
    overflowButtonClickTarget.setOnClickListener(null);
    overflowButtonClickTarget = null;
  }
}
