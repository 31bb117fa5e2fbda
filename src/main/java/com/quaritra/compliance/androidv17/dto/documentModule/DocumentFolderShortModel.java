/*
 * Folder summary holding only an id and a modification time; getItemRequest turns it into a
 * DocumentItemRequest that asks for that folder by id.
 */
package com.quaritra.compliance.androidv17.dto.documentModule;

import com.quaritra.compliance.androidv17.dto.BaseItemRequest;
import com.quaritra.compliance.androidv17.dto.BaseShortModel;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DocumentFolderShortModel extends BaseShortModel {

    @SerializedName("DocumentFolderId")
    public long documentFolderId;

    @SerializedName("ModifiedDateTime")
    public Date modifiedDateTime;

    public DocumentFolderShortModel(long documentFolderId) {
        this.documentFolderId = documentFolderId;
    }

    /**
     * Only the folder id goes into the request; the modification time is not carried over, and the
     * request is built with compression off.
     */
    @Override
    public BaseItemRequest getItemRequest() {
        return new DocumentItemRequest(documentFolderId);
    }
}
