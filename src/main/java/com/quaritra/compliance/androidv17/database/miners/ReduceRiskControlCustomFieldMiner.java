/*
 * Writes, as JSON, the custom fields of the controls provided by the base class. It queries by
 * control id only when getControls reports at least one control, and otherwise writes an empty
 * list.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlCustomField;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlCustomFieldHelper;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Mine a collection of {@link ReduceRiskControlCustomField} objects to JSON stream
 */

public class ReduceRiskControlCustomFieldMiner extends ReduceRiskControlStructureMiner {
    public ReduceRiskControlCustomFieldMiner(JsonSerializer serializer, DataBundle bundle, Date modified) {
        super(serializer, bundle, modified);
    }

    @Override
    public void writeData(JsonWriter jsonWriter, SyncModule syncModule) throws Exception {
        List<ReduceRiskControlCustomField> customFieldList;
        // Emptiness is judged on the controls themselves. The id list is requested only in the
        // non-empty branch and passed to getByControls.
        if (getControls().isEmpty()) {
            customFieldList = new ArrayList<>(0);
        } else {
            customFieldList = ReduceRiskControlCustomFieldHelper.getInstance().getByControls(getControlIdList());
        }
        serializer.serialize(jsonWriter, customFieldList, ReduceRiskControlCustomField.class);
    }
}
