/*
 * Holds one audit with all its related rows, from answers and questions to sections, categories,
 * attachments and risk entries, parsed from JSON by the SerializedName keys. saveInDb writes the
 * audit through createOrUpdate and every non-null array through createDatas within one batch call.
 * Because fields are found by reflection, any non-static field added here is picked up and saved
 * as well.
 */
package com.quaritra.compliance.androidv17.dto.auditModule;

import com.quaritra.compliance.androidv17.database.entities.AttachmentPinpoint;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswer;
import com.quaritra.compliance.androidv17.database.entities.AuditAttachment;
import com.quaritra.compliance.androidv17.database.entities.AuditClassCategory;
import com.quaritra.compliance.androidv17.database.entities.AuditConfidentialUser;
import com.quaritra.compliance.androidv17.database.entities.AuditCustomField;
import com.quaritra.compliance.androidv17.database.entities.AuditHyperlink;
import com.quaritra.compliance.androidv17.database.entities.AuditLostTime;
import com.quaritra.compliance.androidv17.database.entities.AuditPartyInvolved;
import com.quaritra.compliance.androidv17.database.entities.AuditQCategory;
import com.quaritra.compliance.androidv17.database.entities.AuditQSection;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.AuditWorkflowClassCategory;
import com.quaritra.compliance.androidv17.database.entities.AuditorQSectionAuditQSection;
import com.quaritra.compliance.androidv17.database.entities.IncidentLossTypeRisk;
import com.quaritra.compliance.androidv17.database.entities.Reference;
import com.quaritra.compliance.androidv17.database.entities.TestSample;
import com.quaritra.compliance.androidv17.dto.BaseStructureDto;
import com.google.gson.annotations.SerializedName;

public class AuditModuleDTO extends BaseStructureDto {
    /**
     * This is the only non-array field, so it is the one saved with createOrUpdate; the arrays
     * below go through createDatas.
     */
    @SerializedName("Audit")
    public Audit audit;
    @SerializedName("AuditAnswer")
    public AuditAnswer[] auditAnswer;
    /**
     * The JSON key differs from the field name; only the key matters to Gson, and only the field
     * type matters to the save.
     */
    @SerializedName("AuditQuestionAttachments")
    public AuditAttachment[] auditAttachments;
    /**
     * This field is likewise read from a differently named key, AuditQuestionHyperlinks.
     */
    @SerializedName("AuditQuestionHyperlinks")
    public AuditHyperlink[] auditHyperlinks;
    @SerializedName("AuditQuestion")
    public AuditQuestion[] auditQuestion;
    @SerializedName("AuditQSection")
    public AuditQSection[] auditQSection;
    @SerializedName("AuditQCategory")
    public AuditQCategory[] auditQCategory;
    @SerializedName("AuditCustomField")
    public AuditCustomField[] auditCustomField;
    @SerializedName("AuditLostTime")
    public AuditLostTime[] auditLostTime;
    @SerializedName("TestSample")
    public TestSample[] testSample;
    @SerializedName("AuditClassCategory")
    public AuditClassCategory[] auditClassCategory;
    @SerializedName("AuditWorkflowClassCategory")
    public AuditWorkflowClassCategory[] auditWorkflowClassCategory;
    @SerializedName("Reference")
    public Reference[] reference;
    @SerializedName("AttachmentPinpoint")
    public AttachmentPinpoint[] attachmentPinpoint;
    @SerializedName("AuditPartyInvolved")
    public AuditPartyInvolved[] auditPartyInvolved;
    @SerializedName("AuditConfidentialUser")
    public AuditConfidentialUser[] auditConfidentialUser;
    @SerializedName("AuditorQSectionAuditQSection")
    public AuditorQSectionAuditQSection[] auditorQSectionAuditQSection;
    /**
     * When the key is absent, Gson leaves this null and saveInDb skips it; an empty array still
     * reaches createDatas.
     */
    @SerializedName("IncidentLossTypeRisk")
    public IncidentLossTypeRisk[] incidentLossTypeRisk;
}
