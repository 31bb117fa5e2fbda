/*
 * Wraps an array of ids for a status report, keeping the passed array itself rather than a copy.
 */
package com.quaritra.compliance.androidv17.dto.auditModule;

import com.google.gson.annotations.SerializedName;

public class AuditSyncStatusReportDto {
    @SerializedName("Ids")
    public String[] ids;

    public AuditSyncStatusReportDto(String[] ids) {
        this.ids = ids;
    }
}
