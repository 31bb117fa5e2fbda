/*
 * Sync filter for templates that holds the group, the auditee and the last sync date, copied from
 * SyncUpParameters. The fields are private with no accessors, so only the constructor sets them.
 */
package com.quaritra.compliance.androidv17.dto.qtemplateModule;

import com.quaritra.compliance.androidv17.dto.SyncUpParameters;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class QTemplateSyncParameters {

    @SerializedName("GroupID")
    private Long groupId;

    @SerializedName("LastSyncDate")
    private Date lastSyncDate;

    @SerializedName("AuditeeID")
    private String auditeeId;

    public QTemplateSyncParameters(SyncUpParameters syncUpParameters) {
        this.groupId = syncUpParameters.groupId;
        this.auditeeId = syncUpParameters.auditeeId;
        this.lastSyncDate = syncUpParameters.lastSyncDate;
    }
}
