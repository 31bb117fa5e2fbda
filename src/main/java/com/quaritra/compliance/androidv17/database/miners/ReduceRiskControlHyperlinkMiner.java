/*
 * Writes, as JSON, the hyperlinks of the controls named by getControlIdList from the base class.
 * It falls back to an empty list when there are no ids. The modification date goes to the base
 * class constructor and is not used directly here.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlHyperlink;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlHyperlinkHelper;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Mine a collection of {@link ReduceRiskControlHyperlink} objects to JSON stream
 */

public class ReduceRiskControlHyperlinkMiner extends ReduceRiskControlStructureMiner {
    public ReduceRiskControlHyperlinkMiner(JsonSerializer serializer, DataBundle bundle, Date modified) {
        super(serializer, bundle, modified);
    }

    @Override
    public void writeData(JsonWriter jsonWriter, SyncModule syncModule) throws Exception {
        List<String> controlIdList = getControlIdList();
        List<ReduceRiskControlHyperlink> hyperlinks;
        // No control ids means the helper query is skipped and an empty list is serialized. Either
        // way, serialize is called exactly once per writeData.
        if (controlIdList.isEmpty()) {
            hyperlinks = new ArrayList<>(0);
        } else {
            hyperlinks = ReduceRiskControlHyperlinkHelper.getInstance().getByControlIdList(controlIdList);
        }
        serializer.serialize(jsonWriter, hyperlinks, ReduceRiskControlHyperlink.class);
    }
}
