/*
 * Links the fragment's legend view to showLegend. The constructor finds the required legend view
 * and sets a debounced click listener on it. unbind clears the listener and both references, and
 * calling it a second time throws IllegalStateException.
 */
package com.quaritra.compliance.androidv17.gui.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaritra.compliance.androidv17.R;

public class CompetenceFragment_ViewBinding implements Unbinder {
    private CompetenceFragment target;

    private View view7f0901e7;

    public CompetenceFragment_ViewBinding(final CompetenceFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.legend, "method 'showLegend'");
        view7f0901e7 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showLegend();
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        view7f0901e7.setOnClickListener(null);
        view7f0901e7 = null;
    }
}
