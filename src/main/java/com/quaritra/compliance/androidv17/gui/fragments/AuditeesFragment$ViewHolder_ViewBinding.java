/*
 * Fills the three widget fields of an AuditeesFragment.ViewHolder from its inflated layout, and
 * clears them again on unbind. ButterKnife.bind in the ViewHolder constructor creates this
 * binding. Each lookup throws when the id is missing or the view has the wrong type.
 */
package com.quaritra.compliance.androidv17.gui.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaritra.compliance.androidv17.R;

public class AuditeesFragment$ViewHolder_ViewBinding implements Unbinder {
  private AuditeesFragment.ViewHolder target;

  @UiThread
  public AuditeesFragment$ViewHolder_ViewBinding(AuditeesFragment.ViewHolder target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.auditeesList, "field 'list'", ListView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.auditeesColumnName = Utils.findRequiredViewAsType(source, R.id.auditeesColumnName, "field 'auditeesColumnName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AuditeesFragment.ViewHolder target = this.target;
    // A repeated unbind throws, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields keeps the holder from keeping the layout's views reachable after
    // unbinding.
    target.list = null;
    target.progressBar = null;
    target.auditeesColumnName = null;
  }
}
