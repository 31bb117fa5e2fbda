/*
 * Gathers the attachments of the findings mined for this sync and passes them to the upload
 * manager under the attachments folder. It then writes, as JSON, the collection the upload manager
 * returns. Finding ids are taken from the bundle, or built once from getFindings with the stored
 * modification date. As a result, every finding miner on one bundle works from the same findings.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.FindingAttachment;
import com.quaritra.compliance.androidv17.database.helpers.FindingAttachmentHelper;
import com.quaritra.compliance.androidv17.database.types.AttachmentFolderType;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.sync.UploadManager;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Mine a collection of {@link FindingAttachment} objects to JSON stream
 */

public class FindingAttachmentMiner extends FindingStructureMiner {
    public FindingAttachmentMiner(JsonSerializer serializer, DataBundle bundle, Date modified) {
        super(serializer, bundle, modified);
    }

    @Override
    public void writeData(JsonWriter jsonWriter, SyncModule syncModule) throws Exception {
        List<String> findingIdList = getFindingIdList();
        List<FindingAttachment> attachmentList;
        // When there are no finding ids, the database query is skipped. The empty list still
        // passes through the upload and serialize calls below, so both branches end the same way.
        if (findingIdList.isEmpty()) {
            attachmentList = new ArrayList<>(0);
        } else {
            attachmentList = FindingAttachmentHelper.getInstance().getByFindingIdList(findingIdList);
        }
        // Only the returned collection is serialized. The JSON therefore reflects what the upload
        // manager hands back, not attachmentList itself.
        Collection<FindingAttachment> uploadedList = UploadManager.uploadAttachableFiles(
                attachmentList,
                FindingAttachment.class,
                AttachmentFolderType.ATTACHMENTS
        );
        serializer.serialize(jsonWriter, uploadedList, FindingAttachment.class);
    }
}
