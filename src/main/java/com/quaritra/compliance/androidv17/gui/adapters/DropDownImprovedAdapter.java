/*
 * Renders a flat list of DropDownImprovedItems as plain text rows, with group entries in bold and
 * ordinary entries indented by two spaces. Group rows swallow every touch so they cannot be
 * picked. Each getView call builds a fresh TextView rather than reusing convertView.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.json.entities.DropDownImprovedItems;

import java.util.List;

/**
 * An adapter for drop-down items whose group headers consume all touch events.
 */
public class DropDownImprovedAdapter extends BaseAdapter {

    private Context context;
    private List<DropDownImprovedItems> list;

    /**
     * Creates a new adapter.
     * @param context {@link Context} of the current activity
     * @param list Populated list of items
     */
    public DropDownImprovedAdapter(Context context, List<DropDownImprovedItems> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids follow the order of the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = new TextView(context);
        textView.setTextSize(16.0F);
        // The padding is in raw pixels, while setTextSize(float) above is interpreted in scaled
        // pixels.
        textView.setPadding(16, 25, 16, 25);

        if (list.get(position).isGroup()) {
            textView.setText(list.get(position).getValue());
            textView.setTypeface(null, Typeface.BOLD);
            // Returning true marks each touch as handled, so the tap never reaches the list's item
            // selection.
            textView.setOnTouchListener((v, event) -> {
                return true;
            });
        } else {
            textView.setText("  " + list.get(position).getValue());
        }

        return textView;
    }
}
