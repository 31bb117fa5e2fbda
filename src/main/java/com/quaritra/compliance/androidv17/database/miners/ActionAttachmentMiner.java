/*
 * Writes the attachments of the bundle's actions as JSON for a sync. It looks them up by the
 * action list and passes them through UploadManager for the attachments folder. It then serializes
 * the collection that call returns, not the raw query result.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.ActionAttachment;
import com.quaritra.compliance.androidv17.database.helpers.ActionAttachmentHelper;
import com.quaritra.compliance.androidv17.database.types.AttachmentFolderType;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.sync.UploadManager;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.Collection;

public class ActionAttachmentMiner extends ActionStructureMiner {

	public ActionAttachmentMiner(JsonSerializer serializer, DataBundle bundle) {
		super(serializer, bundle);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void writeData(JsonWriter writer, SyncModule module) throws Exception {
		Collection<ActionAttachment> values = ActionAttachmentHelper.getInstance().getByActionList(getActions());
		
		// Files are uploaded before serializing, so the records written are the ones returned by
		// the upload step.
		Collection<ActionAttachment> attachments =
				UploadManager.uploadAttachableFiles(values, ActionAttachment.class, AttachmentFolderType.ATTACHMENTS);
		
		serializer.serialize(writer, attachments, ActionAttachment.class);
	}
}
