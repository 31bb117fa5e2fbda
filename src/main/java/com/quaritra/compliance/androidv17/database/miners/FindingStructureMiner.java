package com.quaritra.compliance.androidv17.database.miners;

import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.helpers.FindingHelper;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.Miner;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A base class for all miners that deal with finding related entities
 */

public abstract class FindingStructureMiner extends Miner {
    /**
     * Only used when the bundle holds no findings yet, so the first miner to call getFindings
     * fixes the date for the whole bundle.
     */
    protected Date modified;

    FindingStructureMiner(JsonSerializer serializer, DataBundle bundle, Date modified) {
        super(serializer, bundle);
        this.modified = modified;
    }

    /**
     * Get a list of Findings modified after the given date.
     * First, lookup in the DataBundle to check if query has already been run
     *
     * @return a List<Finding>
     */
    protected List<Finding> getFindings() {
        List<Finding> findingList = FindingHelper.getListFromBundle(bundle);
        if (findingList == null) {
            findingList = FindingHelper.getInstance().getModifiedAfter(modified);
            // An empty result is valid and gets cached; only null is treated as a failure.
            if (findingList == null) { // no Findings mined
                throw new NullPointerException("no Findings mined");
            } else { // save found Findings to bundle
                FindingHelper.putListToBundle(bundle, findingList);
            }
        }
        return findingList;
    }

    /**
     * Get a list of IDs of the mined Findings
     *
     * @return a list of Finding IDs
     */
    protected List<String> getFindingIdList() {
        List<String> idList = FindingHelper.getIdListFromBundle(bundle);
        if (idList == null) {
            List<Finding> findingList = getFindings();
            // An empty id list is not stored in the bundle, so each call rebuilds it; the findings
            // themselves stay cached.
            if (findingList.isEmpty()) {
                idList = new ArrayList<>(0);
            } else {
                idList = new ArrayList<>(findingList.size());
                for (Finding finding : findingList) {
                    // Ids are kept in the same order as the findings.
                    idList.add(finding.findingId);
                }
                FindingHelper.putIdListToBundle(bundle, idList);
            }
        }
        return idList;
    }
}
