/*
 * Sync filter for findings, built from SyncUpParameters by copying the group, the auditee, the
 * date range and the sync-all flag.
 */
package com.quaritra.compliance.androidv17.dto.findingModule;

import com.quaritra.compliance.androidv17.dto.SyncUpParameters;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class FindingSyncParameters {
    @SerializedName("FromDate")
    public Date fromDate;

    @SerializedName("ToDate")
    public Date toDate;

    @SerializedName("GroupID")
    public Long groupId;

    @SerializedName("SyncAllFinding")
    public boolean syncAllFindings;

    @SerializedName("AuditeeID")
    public String auditeeId;

    /**
     * The constructor does not set this field, so it stays null unless it is assigned afterward.
     */
    @SerializedName("ExportAuditIds")
    public String[] ExportAuditIds;

    public FindingSyncParameters(SyncUpParameters syncUpParameters) {
        this.groupId = syncUpParameters.groupId;
        this.auditeeId = syncUpParameters.auditeeId;
        this.fromDate = syncUpParameters.fromDate;
        // SyncUpParameters calls the end of the range throughDate; here it is sent under the key
        // ToDate.
        this.toDate = syncUpParameters.throughDate;
        this.syncAllFindings = syncUpParameters.syncAllFindings;
    }
}
