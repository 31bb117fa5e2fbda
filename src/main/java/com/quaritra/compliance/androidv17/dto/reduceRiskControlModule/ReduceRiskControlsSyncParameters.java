package com.quaritra.compliance.androidv17.dto.reduceRiskControlModule;

import com.quaritra.compliance.androidv17.dto.SyncUpParameters;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Represents a sync up parameters class.
 */
public class ReduceRiskControlsSyncParameters {

    /**
     * The group ID to sync.
     */
    @SerializedName("GroupID")
    public Long groupId;

    /**
     * The specific auditee to sync.
     */
    @SerializedName("AuditeeID")
    public String auditeeId;

    /**
     * The from date to sync.
     */
    @SerializedName("FromDate")
    public Date fromDate;

    /**
     * The through date to sync.
     */
    @SerializedName("ToDate")
    public Date toDate;

    /**
     * The constructor does not set this, so it stays null unless assigned afterwards.
     */
    @SerializedName("ExportAuditIds")
    public String[] ExportAuditIds;

    /**
     * throughDate is sent under the ToDate key. A null detail throws NullPointerException.
     */
    public ReduceRiskControlsSyncParameters(SyncUpParameters detail) {
        groupId = detail.groupId;
        auditeeId = detail.auditeeId;
        fromDate = detail.fromDate;
        toDate = detail.throughDate;
    }

}
