/*
 * Produces the audit section of a sync and, when needed, fills the shared bundle with the audits
 * to send. putAuditsToBundle picks the audits in sync-to-server status, and writeData calls it
 * only if the bundle has no audit list yet. Before serializing, each unfinished audit has its
 * specific status id reset to the overdue or the open status, depending on the current time.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.ApplicationSettings;
import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.SpecificAuditStatus;
import com.quaritra.compliance.androidv17.database.helpers.AuditHelper;
import com.quaritra.compliance.androidv17.database.helpers.SpecificAuditStatusHelper;
import com.quaritra.compliance.androidv17.database.types.SyncStatusCode;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.Miner;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class AuditMiner extends Miner {

	public AuditMiner(JsonSerializer serializer, DataBundle bundle) {
		super(serializer, bundle);
	}

	private static AuditHelper getAuditHelper() {
		return AuditHelper.getInstance();
	}

	/**
	 * When the sync-all-event-actions setting is on, it first changes audit status to
	 * SYNC_TO_SERVER. It then stores every audit in that status in the bundle through AuditHelper.
	 */
	static void putAuditsToBundle(DataBundle bundle) {

		boolean allEventActions = ApplicationSettings.getInstance(CmoApplication.getInstance()).isSyncAllEventActions();
		// force a status change, so that audits appear in getByStatus()
		if (allEventActions)
			AuditHelper.getInstance().setStatus(SyncStatusCode.SYNC_TO_SERVER);

		List<Audit> audits = getAuditHelper().getByStatus(SyncStatusCode.SYNC_TO_SERVER);
		AuditHelper.putListToBundle(bundle, audits);
	}

	@Override
	public void writeData(JsonWriter writer, SyncModule module) throws IOException, IllegalAccessException {

		SpecificAuditStatusHelper sHelper = SpecificAuditStatusHelper.getInstance();
		SpecificAuditStatus overDue = sHelper.getStatusByCode(SpecificAuditStatus.OVERDUE);
		SpecificAuditStatus notStarted = sHelper.getStatusByCode(SpecificAuditStatus.OPEN);

		// -2 is kept when no status row exists for the overdue code; the same holds for the open
		// code below.
		Long idOverDue = -2L;
		if (overDue != null)
			idOverDue = overDue.specificAuditStatusId;

		Long idNotStarted = -2L;
		if (notStarted != null)
			idNotStarted = notStarted.specificAuditStatusId;

		if (this.bundle.getList("Audit") == null) {
			putAuditsToBundle(this.bundle);
		}

		List<Audit> auditList = this.bundle.getList("Audit");

		// Example: an incomplete audit that is overdue at the current time gets idOverDue, and an
		// incomplete one that is not overdue gets idNotStarted. Completed audits keep their stored
		// id, and the current time is read afresh for each audit.
		for (Audit audit : auditList) {
			if (audit.isOverdue(new Date()) && !audit.isCompleted()) {
				audit.specificStatusID = idOverDue;
			} else {
				if (!audit.isCompleted())
					audit.specificStatusID = idNotStarted;
			}
		}

		if (this.bundle.getList("Audit") == null)
			throw new IllegalStateException("audit list is null, expected empty of filled list");

		serializer.serialize(writer, auditList, Audit.class);

	}
}
