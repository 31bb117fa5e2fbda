/*
 * Writes, as JSON, the custom fields of the findings mined for this sync. It looks them up by
 * finding id only when at least one finding exists. The findings and their ids come from the
 * bundle-backed base methods shared by all finding miners.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.FindingCustomField;
import com.quaritra.compliance.androidv17.database.helpers.FindingCustomFieldHelper;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Mine a collection of {@link FindingCustomField} objects to JSON stream
 */

public class FindingCustomFieldMiner extends FindingStructureMiner {
    public FindingCustomFieldMiner(JsonSerializer serializer, DataBundle bundle, Date modified) {
        super(serializer, bundle, modified);
    }

    @Override
    public void writeData(JsonWriter jsonWriter, SyncModule syncModule) throws Exception {
        List<FindingCustomField> fieldList;

        // Emptiness is checked on the findings rather than on the ids. getFindings loads and
        // caches them if needed, so the later getFindingIdList call only derives ids from that
        // cached list and stores them in the bundle.
        if (getFindings().isEmpty()) {
            fieldList = new ArrayList<>(0);
        } else {
            fieldList = FindingCustomFieldHelper.getInstance().getByFindings(getFindingIdList());
        }
        serializer.serialize(jsonWriter, fieldList, FindingCustomField.class);
    }
}
