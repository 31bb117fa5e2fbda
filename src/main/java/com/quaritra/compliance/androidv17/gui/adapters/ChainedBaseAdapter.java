/*
 * Base for adapters driven by ChainedAdapters: holds the shared DataBundle, offers no filter, and
 * requires update(), which ChainedAdapters runs on a background thread before notifying.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.widget.Filter;

import com.quaritra.compliance.androidv17.utils.DataBundle;

public abstract class ChainedBaseAdapter extends ExtendedBaseAdapter {
    protected final DataBundle dataBundle;

    public ChainedBaseAdapter(Context context, DataBundle dataBundle) {
        super(context);
        this.dataBundle = dataBundle;
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    public abstract void update();
}
