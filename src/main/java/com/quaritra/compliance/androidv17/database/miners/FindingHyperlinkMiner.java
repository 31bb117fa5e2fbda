/*
 * Writes, as JSON, the hyperlinks attached to the findings mined for this sync. The finding ids
 * come from the bundle, or are derived once from findings modified after the date given here. This
 * keeps the hyperlinks in step with the findings that the other finding miners write.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.FindingHyperlink;
import com.quaritra.compliance.androidv17.database.helpers.FindingHyperlinkHelper;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Mine a collection of {@link FindingHyperlink} objects to JSON stream
 */

public class FindingHyperlinkMiner extends FindingStructureMiner {
    public FindingHyperlinkMiner(JsonSerializer serializer, DataBundle bundle, Date modified) {
        super(serializer, bundle, modified);
    }

    @Override
    public void writeData(JsonWriter jsonWriter, SyncModule syncModule) throws Exception {
        List<String> findingIdList = getFindingIdList();
        List<FindingHyperlink> hyperlinkList;
        // No finding ids means the helper query is skipped and an empty list is serialized. Either
        // way, writeData always calls serialize exactly once.
        if (findingIdList.isEmpty()) {
            hyperlinkList = new ArrayList<>(0);
        } else {
            hyperlinkList = FindingHyperlinkHelper.getInstance().getByFindingIdList(findingIdList);
        }
        serializer.serialize(jsonWriter, hyperlinkList, FindingHyperlink.class);
    }
}
