/*
 * Carries one finding together with its attachments, hyperlinks, comments, custom fields and
 * confidential users, each mapped by Gson from the JSON key in its annotation. The finding is a
 * single object and the rest are arrays of database entities. Any array whose key is absent from
 * the JSON stays null, because Gson leaves unmatched fields at their default, so readers must
 * check before iterating.
 */
package com.quaritra.compliance.androidv17.dto.findingModule;

import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.entities.FindingAttachment;
import com.quaritra.compliance.androidv17.database.entities.FindingComments;
import com.quaritra.compliance.androidv17.database.entities.FindingConfidentialUser;
import com.quaritra.compliance.androidv17.database.entities.FindingCustomField;
import com.quaritra.compliance.androidv17.database.entities.FindingHyperlink;
import com.quaritra.compliance.androidv17.dto.BaseStructureDto;
import com.google.gson.annotations.SerializedName;

public class FindingModuleDTO extends BaseStructureDto {

    @SerializedName("Finding")
    public Finding finding;

    @SerializedName("Attachments")
    public FindingAttachment[] attachments;

    @SerializedName("Hyperlinks")
    public FindingHyperlink[] hyperlinks;

    @SerializedName("Comments")
    public FindingComments[] comments;

    @SerializedName("CustomFields")
    public FindingCustomField[] customFields;

    /**
     * Unlike the other array keys here, this key keeps the Finding prefix.
     */
    @SerializedName("FindingConfidentialUsers")
    public FindingConfidentialUser[] findingConfidentialUsers;
}
