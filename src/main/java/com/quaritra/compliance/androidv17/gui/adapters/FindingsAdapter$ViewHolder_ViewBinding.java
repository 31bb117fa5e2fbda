/*
 * Binds the row views of a findings list item to a FindingsAdapter.ViewHolder and wires the remove
 * button's click to its delete handler. The constructor looks up each required view in the given
 * source view, stores it in the holder, and remembers the remove button. unbind reverses this: it
 * nulls every holder field and detaches the click listener, and may run only once per binding.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaritra.compliance.androidv17.R;

public class FindingsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FindingsAdapter.ViewHolder target;

  /**
   * Keeps the remove-button view so that unbind can detach the click listener set in the
   * constructor.
   */
  private View view2131296925;

  public FindingsAdapter$ViewHolder_ViewBinding(final FindingsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.tvOrgUnit = Utils.findRequiredViewAsType(source, R.id.tvOrgUnit, "field 'tvOrgUnit'", TextView.class);
    target.tvEntity = Utils.findRequiredViewAsType(source, R.id.tvEntity, "field 'tvEntity'", TextView.class);
    target.category = Utils.findRequiredViewAsType(source, R.id.category, "field 'category'", TextView.class);
    target.finding = Utils.findRequiredViewAsType(source, R.id.finding, "field 'finding'", TextView.class);
    target.intrinsic = Utils.findRequiredViewAsType(source, R.id.intrinsicScore, "field 'intrinsic'", TextView.class);
    target.target = Utils.findRequiredViewAsType(source, R.id.targetScore, "field 'target'", TextView.class);
    target.residual = Utils.findRequiredViewAsType(source, R.id.residualScore, "field 'residual'", TextView.class);
    // The button is fetched once and then cast, so the same view is both stored in removeButton
    // and given the click listener.
    view = Utils.findRequiredView(source, R.id.removeFinding, "field 'removeButton' and method 'onDeleteButtonClicked'");
    target.removeButton = Utils.castView(view, R.id.removeFinding, "field 'removeButton'", ImageButton.class);
    view2131296925 = view;
    // Clicks are forwarded through ButterKnife's debouncing listener to the holder's
    // onDeleteButtonClicked, with the clicked view as the argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteButtonClicked(p0);
      }
    });
    target.scoresWrapper = Utils.findRequiredViewAsType(source, R.id.scoresColumn, "field 'scoresWrapper'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    FindingsAdapter.ViewHolder target = this.target;
    // A null target means unbind already ran, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvOrgUnit = null;
    target.tvEntity = null;
    target.category = null;
    target.finding = null;
    target.intrinsic = null;
    target.target = null;
    target.residual = null;
    target.removeButton = null;
    target.scoresWrapper = null;

    // Removing the listener drops the anonymous listener's reference to the holder along with the
    // field references cleared above.
    view2131296925.setOnClickListener(null);
    view2131296925 = null;
  }
}
