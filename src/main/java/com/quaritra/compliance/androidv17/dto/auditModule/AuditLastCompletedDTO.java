/*
 * Holds a list of AuditAnswers read from the AuditAnswers key; Gson leaves it null when that key
 * is absent.
 */
package com.quaritra.compliance.androidv17.dto.auditModule;

import com.quaritra.compliance.androidv17.database.entities.AuditAnswers;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AuditLastCompletedDTO {
    @SerializedName("AuditAnswers")
    public List<AuditAnswers> auditAnswers;
}
