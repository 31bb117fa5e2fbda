/*
 * Gives sync miners the risk controls modified after a cut-off date, and their ids. Both lists are
 * cached in the shared data bundle, so miners working over one bundle query the database once.
 * getControlIdList builds on getControls, so calling it first fills both caches.
 */
package com.quaritra.compliance.androidv17.database.miners;

import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControl;
import com.quaritra.compliance.androidv17.database.helpers.FindingHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlHelper;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.Miner;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class ReduceRiskControlStructureMiner extends Miner {

    /**
     * Cut-off date, used only when the bundle holds no control list yet.
     */
    protected Date modified;

    ReduceRiskControlStructureMiner(JsonSerializer jsonSerializer, DataBundle bundle, Date modified) {
        super(jsonSerializer, bundle);
        this.modified = modified;
    }

    /**
     * A list already in the bundle is returned as is. Otherwise the list is loaded, and a null
     * result throws NullPointerException. An empty list is cached like any other.
     */
    protected List<ReduceRiskControl> getControls() {
        List<ReduceRiskControl> controls = ReduceRiskControlHelper.getListFromBundle(bundle);
        if (controls == null) {
            controls = ReduceRiskControlHelper.getInstance().getModifiedAfter(modified);
            if (controls == null) {
                throw new NullPointerException("no Controls mined");
            }
            ReduceRiskControlHelper.putListToBundle(bundle, controls);
        }
        return controls;
    }

    /**
     * A cached id list wins. Otherwise ids are taken in order from getControls. With no controls a
     * fresh empty list is returned and not cached, so the next call looks again.
     */
    protected List<String> getControlIdList() {
        List<String> ids = ReduceRiskControlHelper.getIdListFromBundle(bundle);
        if (ids != null) {
            return ids;
        }
        List<ReduceRiskControl> controls = getControls();
        if (controls.isEmpty()) {
            return new ArrayList<String>(0);
        }
        ids = new ArrayList<String>(controls.size());
        for (ReduceRiskControl item : controls) {
            ids.add(item.reduceRiskControlId);
        }
        ReduceRiskControlHelper.putIdListToBundle(bundle, ids);
        return ids;
    }
}
