/*
 * Audit sync filter built from a SyncUpParameters, copying its group, auditee and date range, with
 * throughDate sent as ToDate.
 */
package com.quaritra.compliance.androidv17.dto.auditModule;

import com.quaritra.compliance.androidv17.dto.SyncUpParameters;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class AuditSyncParameters {
    @SerializedName("IsUsedRetainMechanism")
    public boolean isUsedRetainMechanism;

    @SerializedName("RetainAuditDays")
    public int retainAuditDays;

    @SerializedName("GroupID")
    public Long groupId;

    @SerializedName("AuditeeID")
    public String auditeeId;

    @SerializedName("FromDate")
    public Date fromDate;

    @SerializedName("ToDate")
    public Date toDate;

    public AuditSyncParameters(SyncUpParameters pullRequest) {
        this.groupId = pullRequest.groupId;
        this.auditeeId = pullRequest.auditeeId;
        this.fromDate = pullRequest.fromDate;
        this.toDate = pullRequest.throughDate;
    }
}
