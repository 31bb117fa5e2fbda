/*
 * Binds the views of AttachmentsActivity.ViewHolder from an inflated layout and releases them
 * again. The constructor looks up each view by id in source and assigns it to the matching holder
 * field, and Utils fails fast when a required view is missing or has the wrong type. unbind nulls
 * the same fields and can run only once.
 */
package com.quaritra.compliance.androidv17.gui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaritra.compliance.androidv17.R;

public class AttachmentsActivity$ViewHolder_ViewBinding implements Unbinder {
  private AttachmentsActivity.ViewHolder target;

  public AttachmentsActivity$ViewHolder_ViewBinding(AttachmentsActivity.ViewHolder target,
      View source) {
    this.target = target;

    // viewAllowEdit is bound as a plain View, so no type check is made for it; every other field
    // is checked against its declared class.
    target.viewAllowEdit = Utils.findRequiredView(source, R.id.viewAllowEdit, "field 'viewAllowEdit'");
    target.attachments = Utils.findRequiredViewAsType(source, R.id.attachments, "field 'attachments'", ListView.class);
    target.attachmentsControls = Utils.findRequiredViewAsType(source, R.id.attachments_controls, "field 'attachmentsControls'", LinearLayout.class);
    target.imageCapture = Utils.findRequiredViewAsType(source, R.id.imageCapture, "field 'imageCapture'", ImageButton.class);
    target.videoCapture = Utils.findRequiredViewAsType(source, R.id.videoCapture, "field 'videoCapture'", ImageButton.class);
    target.recordAudio = Utils.findRequiredViewAsType(source, R.id.recordAudio, "field 'recordAudio'", ImageButton.class);
    target.gallery = Utils.findRequiredViewAsType(source, R.id.gallery, "field 'gallery'", Button.class);
    target.link = Utils.findRequiredViewAsType(source, R.id.link, "field 'link'", Button.class);
  }

  @Override
  public void unbind() {
    AttachmentsActivity.ViewHolder target = this.target;
    // A second unbind throws because target is cleared on the first call; the local copy lets the
    // fields still be nulled after that.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewAllowEdit = null;
    target.attachments = null;
    target.attachmentsControls = null;
    target.imageCapture = null;
    target.videoCapture = null;
    target.recordAudio = null;
    target.gallery = null;
    target.link = null;
  }
}
