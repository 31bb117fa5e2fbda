/*
 * Adapts a fixed list of risk controls to plain one-line ListView rows that show only each
 * control's text, reusing a passed-in row view when one is given. Item ids come from a hash of the
 * control id rather than from the position.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControl;
import com.google.common.base.Objects;
import com.google.common.collect.Iterables;

import java.util.List;

public class ControlsListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<ReduceRiskControl> controls;

    public ControlsListAdapter(Context ctx, List<ReduceRiskControl> controls) {
        inflater = LayoutInflater.from(ctx);
        this.controls = controls;
    }

    @Override
    public int getCount() {
        return controls.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemAtPosition(i);
    }

    @Override
    public long getItemId(int i) {
        // Guava's Objects.hashCode wraps the id in a one-element array. That gives 31 plus the
        // id's hash code, or 31 for a null id, and different ids can share a value.
        return Objects.hashCode(getItemAtPosition(i).reduceRiskControlId);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        TextView text;
        if (view == null)
            text = (TextView) inflater
                    .inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        else
            text = (TextView) view;

        ReduceRiskControl riskControl = getItemAtPosition(position);
        text.setText(riskControl.controlText);
        return text;
    }

    public ReduceRiskControl getItemAtPosition(int i) {
        // On a List this reads by index, and it throws IndexOutOfBoundsException outside the range
        // 0 to size minus one.
        return Iterables.get(controls, i);
    }
}
