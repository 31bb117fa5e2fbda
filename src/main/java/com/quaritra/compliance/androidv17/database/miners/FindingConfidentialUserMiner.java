/*
 * Writes, as JSON, the confidential users attached to the findings mined for this sync. It looks
 * them up by the finding id list that all finding miners share through the bundle.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.FindingConfidentialUser;
import com.quaritra.compliance.androidv17.database.helpers.FindingConfidentialUserHelper;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.Date;
import java.util.List;

public class FindingConfidentialUserMiner extends FindingStructureMiner {
    public FindingConfidentialUserMiner(JsonSerializer serializer, DataBundle bundle, Date modified) {
        super(serializer, bundle, modified);
    }

    @Override
    public void writeData(JsonWriter jsonWriter, SyncModule syncModule) throws Exception {
        // Unlike the sibling finding miners, this passes the id list to the helper as it is, even
        // when empty. The result in that case is whatever the helper returns.
        List<FindingConfidentialUser> list = FindingConfidentialUserHelper.getInstance().getByFindingIdList(getFindingIdList());
        serializer.serialize(jsonWriter, list, FindingConfidentialUser.class);
    }
}
