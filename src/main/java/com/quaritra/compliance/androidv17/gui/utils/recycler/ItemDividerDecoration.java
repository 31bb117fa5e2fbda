package com.quaritra.compliance.androidv17.gui.utils.recycler;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * Draws the theme's list divider between the rows of a RecyclerView.
 */
public class ItemDividerDecoration extends DividerItemDecoration {

    public ItemDividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
