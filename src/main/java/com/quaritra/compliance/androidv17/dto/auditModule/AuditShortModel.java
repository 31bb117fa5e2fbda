/*
 * Summary of one audit, holding its id and modification time; getItemRequest wraps the id in an
 * AuditItemRequest to ask for the full audit.
 */
package com.quaritra.compliance.androidv17.dto.auditModule;

import com.quaritra.compliance.androidv17.dto.BaseItemRequest;
import com.quaritra.compliance.androidv17.dto.BaseShortModel;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class AuditShortModel extends BaseShortModel {

    @SerializedName("AuditId")
    public String auditId;
    @SerializedName("ModifiedDateTime")
    public Date modifiedDateTime;

    public AuditShortModel(String auditId) {
        this.auditId = auditId;
    }

    @Override
    public BaseItemRequest getItemRequest() {
        return new AuditItemRequest(this.auditId);
    }
}
