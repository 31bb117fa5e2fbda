/*
 * Extends Spinner so that selecting the position that is already selected still notifies the
 * listener. The caller's listener is kept in a field, and an internal listener registered on the
 * superclass records each callback's arguments and forwards them. Re-selecting a position replays
 * the last recorded arguments.
 */
package com.quaritra.compliance.androidv17.gui.utils;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

public class CustomSpinner extends Spinner {

    private AdapterView.OnItemSelectedListener listener;

    // Arguments of the last onItemSelected callback, replayed when
    // the already selected position is selected again.
    private AdapterView<?> lastParent;
    private View lastView;
    private long lastId;

    public CustomSpinner(Context context) {
        super(context);
        initInternalListener();
    }

    private void initInternalListener() {

        // Registered through super so the overridden setter below cannot replace this forwarding
        // listener.
        super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                lastParent = parent;
                lastView = view;
                lastId = id;
                if (listener != null) listener.onItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (listener != null) listener.onNothingSelected(parent);
            }
        });
    }

    @Override
    public void setSelection(int position) {
        // Before any selection callback has fired, the replay passes null parent and view and id
        // 0.
        if (position == getSelectedItemPosition() && listener != null) {
            listener.onItemSelected(lastParent, lastView, position, lastId);
        } else {
            // this method calls listener.onItemSelected
            super.setSelection(position);
        }
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
