/*
 * Binds the eight view fields of FindingsFragment.ViewHolder to views under a source view, and
 * clears them again later. The constructor looks up each field by resource id and keeps the
 * holder. Call unbind at most once, because it nulls the kept holder and every bound field.
 */
package com.quaritra.compliance.androidv17.gui.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaritra.compliance.androidv17.R;

public class FindingsFragment$ViewHolder_ViewBinding implements Unbinder {
  private FindingsFragment.ViewHolder target;

  /**
   * Each lookup requires the view to exist with the given type. The quoted field description
   * appears in the error Butter Knife raises when it does not.
   */
  public FindingsFragment$ViewHolder_ViewBinding(FindingsFragment.ViewHolder target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.findingsList, "field 'list'", ListView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.findingColumnName = Utils.findRequiredViewAsType(source, R.id.findingColumnName, "field 'findingColumnName'", TextView.class);
    target.orgUnitColumnName = Utils.findRequiredViewAsType(source, R.id.orgUnitColumnName, "field 'orgUnitColumnName'", TextView.class);
    target.entityColumnName = Utils.findRequiredViewAsType(source, R.id.entityColumnName, "field 'entityColumnName'", TextView.class);
    target.intrinsicRiskTag = Utils.findRequiredViewAsType(source, R.id.intrinsicRiskTag, "field 'intrinsicRiskTag'", TextView.class);
    target.targetRiskTag = Utils.findRequiredViewAsType(source, R.id.targetRiskTag, "field 'targetRiskTag'", TextView.class);
    target.residualRiskTag = Utils.findRequiredViewAsType(source, R.id.residualRiskTag, "field 'residualRiskTag'", TextView.class);
  }

  @Override
  public void unbind() {
    FindingsFragment.ViewHolder target = this.target;
    // A second unbind finds target already null and fails rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.progressBar = null;
    target.findingColumnName = null;
    target.orgUnitColumnName = null;
    target.entityColumnName = null;
    target.intrinsicRiskTag = null;
    target.targetRiskTag = null;
    target.residualRiskTag = null;
  }
}
