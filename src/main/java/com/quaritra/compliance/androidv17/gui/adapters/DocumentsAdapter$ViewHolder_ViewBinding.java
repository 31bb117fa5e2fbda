/*
 * Connects a DocumentsAdapter.ViewHolder to the widgets of one item view. The constructor looks up
 * seven child views by resource id and stores each in the matching holder field, and unbind sets
 * those fields back to null. A binding can be released only once, because unbind clears the stored
 * target and a second call finds it null and throws.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaritra.compliance.androidv17.R;

public class DocumentsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DocumentsAdapter.ViewHolder target;

  public DocumentsAdapter$ViewHolder_ViewBinding(DocumentsAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup is required, so Utils.findRequiredViewAsType fails if the id is missing from
    // source; the quoted field name is the description used in that error.
    target.fileFolderName = Utils.findRequiredViewAsType(source, R.id.fileFolderName, "field 'fileFolderName'", TextView.class);
    target.createdLabel = Utils.findRequiredViewAsType(source, R.id.createdLabel, "field 'createdLabel'", TextView.class);
    target.createdDate = Utils.findRequiredViewAsType(source, R.id.createdDate, "field 'createdDate'", TextView.class);
    target.approvalLabel = Utils.findRequiredViewAsType(source, R.id.approvalLabel, "field 'approvalLabel'", TextView.class);
    target.approvalDate = Utils.findRequiredViewAsType(source, R.id.approvalDate, "field 'approvalDate'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.fileImage, "field 'image'", ImageView.class);
    target.documentCountLabel = Utils.findRequiredViewAsType(source, R.id.documentCountLabel, "field 'documentCountLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local so the field can be nulled first, which makes any later
    // unbind call hit the check below.
    DocumentsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fileFolderName = null;
    target.createdLabel = null;
    target.createdDate = null;
    target.approvalLabel = null;
    target.approvalDate = null;
    target.image = null;
    target.documentCountLabel = null;
  }
}
