/*
 * Connects ReferencesDialogFragment to its layout: it assigns the list field, and routes clicks on
 * the cancel, select and create buttons to the fragment's handler methods. unbind reverses this.
 */
package com.quaritra.compliance.androidv17.gui.dialogs;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaritra.compliance.androidv17.R;

public class ReferencesDialogFragment_ViewBinding implements Unbinder {
  private ReferencesDialogFragment target;

  /**
   * The three button views are kept so that unbind can detach their click listeners.
   */
  private View view2131296459;

  private View view2131296991;

  private View view2131296541;

  /**
   * findRequiredView and findRequiredViewAsType throw if an id is missing from the layout.
   * DebouncingOnClickListener drops a second click that arrives right after the first, so a double
   * tap opens one menu.
   */
  public ReferencesDialogFragment_ViewBinding(final ReferencesDialogFragment target, View source) {
    this.target = target;

    View view;
    target.list = Utils.findRequiredViewAsType(source, R.id.referencesList, "field 'list'", ListView.class);
    view = Utils.findRequiredView(source, R.id.cancelButton, "method 'onCancelButtonClicked'");
    view2131296459 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.selectButton, "method 'onSelectButtonClicked'");
    view2131296991 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.createButton, "method 'onCreateButtonClicked'");
    view2131296541 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ReferencesDialogFragment target = this.target;
    // A second unbind throws, because the target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;

    view2131296459.setOnClickListener(null);
    view2131296459 = null;
    view2131296991.setOnClickListener(null);
    view2131296991 = null;
    view2131296541.setOnClickListener(null);
    view2131296541 = null;
  }
}
