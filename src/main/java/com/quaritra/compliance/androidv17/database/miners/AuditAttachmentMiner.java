/*
 * Sends the attachments belonging to the questions of the bundle's audits. Questions are loaded
 * for the audit list and reduced to their ids, and the helper selects the audit-only attachments
 * for those ids. The result passes through the upload step before it is serialized.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.AuditAttachment;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.helpers.AuditAttachmentHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.androidv17.database.types.AttachmentFolderType;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.sync.UploadManager;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class AuditAttachmentMiner extends AuditStructureMiner {

	protected Date modified;

	
	public AuditAttachmentMiner(JsonSerializer serializer, DataBundle bundle, Date modified) {
		super(serializer,bundle);
		this.modified = modified;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void writeData(JsonWriter writer, SyncModule module) throws Exception {

		// get attachments for the questions of the audits

		final AuditAttachmentHelper helper = AuditAttachmentHelper.getInstance();
		final AuditQuestionHelper questionHelper = AuditQuestionHelper.getInstance();

		final List<AuditQuestion> questions = questionHelper.getForAuditList(getAudits());
		final List<String> questionIds = questionHelper.extractIds(questions);
		// Starts as an empty list, so audits without questions still serialize an empty collection
		// rather than null.
		Collection<AuditAttachment> values = new ArrayList<>();

		// A null or empty id list skips both the query and the upload. Otherwise the serialized
		// values are the collection returned by uploadAttachableFiles after the files for the
		// attachments folder are handled.
		if (questionIds != null && !questionIds.isEmpty()) {
			values = UploadManager.uploadAttachableFiles(helper.selectAuditOnlyAttachments(questionIds), AuditAttachment.class,
					AttachmentFolderType.ATTACHMENTS);
		}

		serializer.serialize(writer, values, AuditAttachment.class);
	}

}
