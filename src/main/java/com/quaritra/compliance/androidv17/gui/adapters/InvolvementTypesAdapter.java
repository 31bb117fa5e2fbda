/*
 * Supplies involvement types to the tree-style adapter, limited to the IDs configured in the
 * party-involved settings when any are given, and otherwise all stored types. The constructor
 * fixes the list once, with an "all types" entry at index 0. Each update() then publishes that
 * list, and a BushTree built from it, into the shared DataBundle under "PARTY_INVOLVED_TYPE"
 * before handing the tree to the base adapter.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.InvolvementType;
import com.quaritra.compliance.androidv17.database.helpers.InvolvementTypeHelper;
import com.quaritra.compliance.androidv17.gui.AdvancedSettingsForPartyInvolved;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.ArrayList;
import java.util.List;

public class InvolvementTypesAdapter extends BushTreeAdapter {

    private final List<InvolvementType> types;

    private DataBundle dataBundle;

    public InvolvementTypesAdapter(
            final Context context,
            final AdvancedSettingsForPartyInvolved settings,
            final DataBundle dataBundle) {
        super(context, dataBundle);

        this.dataBundle = dataBundle;

        final InvolvementTypeHelper involvementTypeHelper = InvolvementTypeHelper.getInstance();

        if (settings != null && settings.InvolvementTypeIDs != null &&
                settings.InvolvementTypeIDs.size() > 0) {

            types = new ArrayList<>();

            // Keeps the order of the configured IDs, with one queryForId lookup per ID.
            for (final Long id : settings.InvolvementTypeIDs) {
                types.add(involvementTypeHelper.queryForId(id));
            }
        } else {
            types = involvementTypeHelper.queryForAll();
        }
        // Prepend the "all types" entry unless it is already there
        if (types.isEmpty() || types.get(0).involvementTypeId != -2L)
        types.add(0, new InvolvementType() {{
            // The id -2 marks the synthetic entry; the check above compares against this same
            // value, so the two must stay in step.
            involvementTypeId = -2L;
            involvementTypeName = context.getString(R.string.performAuditScreenAllTypes);
        }});
    }

    @Override
    public void update() {
        dataBundle.putList("PARTY_INVOLVED_TYPE", types);

        final BushTree bushTree = new BushTree(types);

        dataBundle.putBushTree("PARTY_INVOLVED_TYPE", bushTree);

        setBushTree(bushTree);
    }
}
