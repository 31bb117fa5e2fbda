/*
 * Provides a package-private helper that prepares a group-header TextView for an expandable list.
 * It reuses convertView when one is given and otherwise inflates the platform's simple expandable
 * item layout. Every returned view gets the same full-width layout, background, highlight text
 * colour, large text size and vertical padding.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.R;

public class ExpandableListViewCommons {
    static TextView createGroupView(Context context, LayoutInflater inflater, View convertView, ViewGroup parent) {
        TextView groupView;
        if (convertView == null) {
            groupView = (TextView) inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        } else {
            groupView = (TextView) convertView;
        }

        // List rows need AbsListView parameters; the width fills the parent and the height wraps
        // the text.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        groupView.setLayoutParams(layoutParams);
        groupView.setBackgroundResource(R.color.list_group);
        groupView.setTextColor(context.getResources().getColor(R.color.text_highlighted));
        // getDimension already returns pixels, so the unit must be PX to avoid scaling the size a
        // second time.
        groupView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.text_size_large));
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.widgets_spacing);
        // The existing left padding is kept, the top and bottom are set to widgets_spacing, and
        // the right padding is set to zero.
        groupView.setPadding(groupView.getPaddingLeft(), padding, 0, padding);
        return groupView;
    }
}
