/*
 * Gathers the attachments of the controls named by getControlIdList and passes them to the upload
 * manager under the attachments folder. It then writes, as JSON, the collection the upload manager
 * returns. The modification date goes only to the base class constructor and is not read in this
 * class.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlAttachment;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlAttachmentHelper;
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
 * Mine a collection of {@link ReduceRiskControlAttachment} objects to JSON stream
 */

public class ReduceRiskControlAttachmentMiner extends ReduceRiskControlStructureMiner {
    public ReduceRiskControlAttachmentMiner(JsonSerializer serializer, DataBundle bundle, Date modified) {
        super(serializer, bundle, modified);
    }

    @Override
    public void writeData(JsonWriter jsonWriter, SyncModule syncModule) throws Exception {
        List<String> controlIdList = getControlIdList();
        List<ReduceRiskControlAttachment> attachments;
        // An empty id list skips the query. The empty list still goes through the upload and
        // serialize steps, so writeData ends the same way in both branches.
        if (controlIdList.isEmpty()) {
            attachments = new ArrayList<>(0);
        } else {
            attachments = ReduceRiskControlAttachmentHelper.getInstance().getByControlIdList(controlIdList);
        }
        // What gets serialized is the collection UploadManager returns, not the queried
        // attachments list. The finding attachment miner handles its uploads the same way.
        Collection<ReduceRiskControlAttachment> uploadedAttachments = UploadManager.uploadAttachableFiles(
                attachments,
                ReduceRiskControlAttachment.class,
                AttachmentFolderType.ATTACHMENTS
        );
        serializer.serialize(jsonWriter, uploadedAttachments, ReduceRiskControlAttachment.class);
    }
}
