/*
 * Gson-mapped record of one document folder, carrying its id, name, optional parent and group, and
 * last modification time as sent in JSON.
 */
package com.quaritra.compliance.androidv17.dto.documentModule;

import com.quaritra.compliance.androidv17.dto.BaseStructureDto;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DocumentFolderDTO extends BaseStructureDto {

    @SerializedName("DocumentFolderID")
    public long documentFolderId;

    @SerializedName("DocumentFolderName")
    public String documentFolderName;

    /**
     * Boxed Long, so a missing or null JSON value stays null rather than becoming 0.
     */
    @SerializedName("DocumentFolderParentID")
    public Long documentFolderParentId;

    @SerializedName("GroupID")
    public Long groupID;

    @SerializedName("ModifiedDateTime")
    public Date modifiedDateTime;

}
