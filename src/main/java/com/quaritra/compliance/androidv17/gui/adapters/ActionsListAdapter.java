/*
 * Plain list adapter that shows each action's text in a one-line row, reading directly from the
 * list passed in, which it holds without copying.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.database.entities.Action;
import com.google.common.base.Objects;
import com.google.common.collect.Iterables;

import java.util.List;

public class ActionsListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<Action> actions;

    public ActionsListAdapter(final Context context, final List<Action> actions) {
        this.inflater = LayoutInflater.from(context);
        this.actions = actions;
    }

    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public Object getItem(final int position) {
        return getItemAtPosition(position);
    }

    @Override
    public long getItemId(final int position) {
        // Guava's Objects.hashCode hashes a one-element array of actionId, so two actions can
        // share an id and a null actionId still yields a value.
        return Objects.hashCode(getItemAtPosition(position).actionId);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            // Recycled rows are reused as they are and only new rows are inflated; the text is set
            // in both cases.
            view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        ((TextView) view).setText(getItemAtPosition(position).actionText);

        return view;
    }

    /**
     * For a List, Iterables.get reads by index and throws IndexOutOfBoundsException outside 0 to
     * size-1.
     */
    public Action getItemAtPosition(final int position) {
        return Iterables.get(actions, position);
    }
}
