/*
 * Writes, as JSON, the comments that belong to the findings mined for this sync. getFindingIdList
 * reuses ids cached in the bundle, or derives them from findings modified after the date given
 * here. This way the comments match the finding set that the other finding miners use.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.FindingComments;
import com.quaritra.compliance.androidv17.database.helpers.FindingCommentsHelper;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Mine a collection of {@link FindingComments} objects to JSON stream
 */

public class FindingCommentsMiner extends FindingStructureMiner {
    public FindingCommentsMiner(JsonSerializer serializer, DataBundle bundle, Date modified) {
        super(serializer, bundle, modified);
    }

    @Override
    public void writeData(JsonWriter jsonWriter, SyncModule syncModule) throws Exception {
        List<String> findingIdList = getFindingIdList();
        List<FindingComments> commentsList;
        // With no findings, an empty list is serialized instead of running a query with an empty
        // id list. For example, when getFindings returns zero findings, getFindingIdList returns a
        // new empty list and this branch is taken.
        if (findingIdList.isEmpty()) {
            commentsList = new ArrayList<>(0);
        } else {
            commentsList = FindingCommentsHelper.getInstance().getByFindingIdList(findingIdList);
        }
        serializer.serialize(jsonWriter, commentsList, FindingComments.class);
    }
}
