/*
 * Binds the document list screen's view holder to its inflated layout. The constructor fills the
 * holder's five view fields from the layout and sends list item clicks to the holder's
 * onListItemClick. unbind() then clears those fields and detaches the click listener, and it may
 * run only once.
 */
package com.quaritra.compliance.androidv17.gui.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaritra.compliance.androidv17.R;

public class DocumentsFragment$ViewHolder_ViewBinding implements Unbinder {
  private DocumentsFragment.ViewHolder target;

  /**
   * Holds the list view itself, so unbind can still detach the click listener after the target's
   * fields have been cleared.
   */
  private View view7f090156;

  @UiThread
  public DocumentsFragment$ViewHolder_ViewBinding(final DocumentsFragment.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, and the description string is
    // what that error reports.
    view = Utils.findRequiredView(source, R.id.documentsList, "field 'list' and method 'onListItemClick'");
    target.list = Utils.castView(view, R.id.documentsList, "field 'list'", ListView.class);
    view7f090156 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the position and row id are passed on; the parent and the clicked row view are
        // dropped.
        target.onListItemClick(position, id);
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.breadCrumbsContainer = Utils.findRequiredViewAsType(source, R.id.breadCrumbsContainer, "field 'breadCrumbsContainer'", LinearLayout.class);
    target.horizontalScrollView = Utils.findRequiredViewAsType(source, R.id.horizontalScrollView, "field 'horizontalScrollView'", HorizontalScrollView.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.etSearch, "field 'etSearch'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DocumentsFragment.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a second unbind call hit the exception above.
    this.target = null;

    target.list = null;
    target.progressBar = null;
    target.breadCrumbsContainer = null;
    target.horizontalScrollView = null;
    target.etSearch = null;

    ((AdapterView<?>) view7f090156).setOnItemClickListener(null);
    view7f090156 = null;
  }
}
