/*
 * Holds one action with its attachments, hyperlinks, custom fields and comments, parsed from JSON
 * under the SerializedName keys. saveInDb writes the action with createOrUpdate and each non-null
 * array with createDatas.
 */
package com.quaritra.compliance.androidv17.dto.actionModule;

import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.ActionAttachment;
import com.quaritra.compliance.androidv17.database.entities.ActionComments;
import com.quaritra.compliance.androidv17.database.entities.ActionCustomField;
import com.quaritra.compliance.androidv17.database.entities.ActionHyperlink;
import com.quaritra.compliance.androidv17.dto.BaseStructureDto;
import com.google.gson.annotations.SerializedName;

public class ActionModuleDTO extends BaseStructureDto {
    @SerializedName("Action")
    public Action action;
    @SerializedName("Attachments")
    public ActionAttachment[] Attachments;
    @SerializedName("Hyperlinks")
    public ActionHyperlink[] hyperlinks;
    @SerializedName("CustomFields")
    public ActionCustomField[] customFields;
    @SerializedName("Comments")
    public ActionComments[] comments;
}
