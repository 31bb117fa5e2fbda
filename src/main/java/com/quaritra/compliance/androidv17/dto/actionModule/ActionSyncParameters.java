/*
 * Action sync filter built from a SyncUpParameters, copying its group, auditee and date range.
 */
package com.quaritra.compliance.androidv17.dto.actionModule;

import com.quaritra.compliance.androidv17.dto.SyncUpParameters;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ActionSyncParameters {
    @SerializedName("GroupID")
    public Long groupId;

    @SerializedName("AuditeeID")
    public String auditeeId;

    @SerializedName("FromDate")
    public Date fromDate;

    @SerializedName("ToDate")
    public Date toDate;

    /**
     * The constructor does not set this field, so it stays null until a caller fills it.
     */
    @SerializedName("ExportAuditIds")
    public String[] exportAuditIds;

    public ActionSyncParameters(SyncUpParameters pullRequest) {
        this.groupId = pullRequest.groupId;
        this.auditeeId = pullRequest.auditeeId;
        this.fromDate = pullRequest.fromDate;
        // throughDate is sent here under the key ToDate rather than ThruDate.
        this.toDate = pullRequest.throughDate;
    }
}
