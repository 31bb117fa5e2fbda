/*
 * Parameters naming a group, auditee and question template, passed as a BaseItemRequest. The
 * fields are private and can only be written through setters, yet Gson still serializes them under
 * their SerializedName keys. Any field left unset stays null.
 */
package com.quaritra.compliance.androidv17.dto.auditModule;

import com.quaritra.compliance.androidv17.dto.BaseItemRequest;
import com.google.gson.annotations.SerializedName;

public class AuditLastCompletedParameters extends BaseItemRequest {

    @SerializedName("GroupID")
    private Long groupId;

    @SerializedName("AuditeeID")
    private String auditeeId;

    @SerializedName("QTemplateId")
    private Long qTemplateId;

    public AuditLastCompletedParameters() {}

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setAuditeeId(String auditeeId) {
        this.auditeeId = auditeeId;
    }

    public void setqTemplateId(Long qTemplateId) {
        this.qTemplateId = qTemplateId;
    }
}
