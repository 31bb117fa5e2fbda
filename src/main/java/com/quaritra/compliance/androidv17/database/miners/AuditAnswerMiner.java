/*
 * Answers are fetched once for the audit list. A Guava filter view picks out the signature answers
 * for the upload step. The unfiltered list is what gets serialized, so non-signature answers are
 * sent without any upload.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.AuditAnswer;
import com.quaritra.compliance.androidv17.database.helpers.AuditAnswerHelper;
import com.quaritra.compliance.androidv17.database.types.AnswerType;
import com.quaritra.compliance.androidv17.database.types.AttachmentFolderType;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.sync.UploadManager;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.Collection;
import java.util.List;

/**
 * Sends every answer of the bundle's audits, uploading files only for signature answers first.
 */
public class AuditAnswerMiner extends AuditStructureMiner {

	public AuditAnswerMiner(JsonSerializer serializer, DataBundle bundle) {
		super(serializer,bundle);
	}

	@Override
	public void writeData(final JsonWriter writer, final SyncModule module) throws Exception {

		final List<AuditAnswer> values = AuditAnswerHelper.getInstance().getForAuditList(getAudits());

		// A null result skips the upload, but the null is still passed to the serializer.
		if (values != null) {
			// Collections2.filter returns a live view over values, not a copy, so the upload
			// iterates the matching elements of the list as it stands at that moment.
			final Collection<AuditAnswer> signatureAnswers = Collections2.filter(values, new Predicate<AuditAnswer>() {

				@Override
				public boolean apply(AuditAnswer input) {
					return input.answerTypeCode == AnswerType.SIGNATURE;
				}
			});

			// The returned collection is not kept here, so the answers written are the original
			// objects in values.
			UploadManager.uploadAttachableFiles(signatureAnswers, AuditAnswer.class, AttachmentFolderType.SIGNATURES);
		}


		serializer.serialize(writer, values, AuditAnswer.class);
	}
}
