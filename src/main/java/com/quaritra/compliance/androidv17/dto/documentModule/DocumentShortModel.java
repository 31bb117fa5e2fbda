/*
 * Document summary holding an id and a modification time; getItemRequest converts it into a
 * DocumentItemRequest carrying that id.
 */
package com.quaritra.compliance.androidv17.dto.documentModule;

import com.quaritra.compliance.androidv17.dto.BaseItemRequest;
import com.quaritra.compliance.androidv17.dto.BaseShortModel;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DocumentShortModel extends BaseShortModel {
    @SerializedName(value = "DocumentId")
    public long documentId;

    @SerializedName(value = "ModifiedDateTime")
    public Date modifiedDateTime;

    public DocumentShortModel(long documentId) {
        this.documentId = documentId;
    }

    /**
     * Builds the same DocumentItemRequest type that folder summaries use, so the request alone
     * does not say whether its id names a document or a folder.
     */
    @Override
    public BaseItemRequest getItemRequest() {
        return new DocumentItemRequest(documentId);
    }
}
