package com.quaritra.compliance.androidv17.gui.utils.recycler;

import android.view.View;

/**
 * Taps on RecyclerView rows, reported by RecyclerViewTouchListener with the adapter position.
 */
public interface RecyclerViewClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
