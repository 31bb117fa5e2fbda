/*
 * Finding summary with a string id and a modification time; getItemRequest wraps that id in a
 * FindingItemRequest.
 */
package com.quaritra.compliance.androidv17.dto.findingModule;

import com.quaritra.compliance.androidv17.dto.BaseItemRequest;
import com.quaritra.compliance.androidv17.dto.BaseShortModel;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class FindingShortModel extends BaseShortModel {

    @SerializedName("FindingId")
    public String findingId;

    @SerializedName("ModifiedDateTime")
    public Date modifiedDateTime;

    public FindingShortModel(String findingId) {
        this.findingId = findingId;
    }

    /**
     * Unlike the document summaries, the id is a String, and it is passed through unchanged, so a
     * null id yields a request with a null id.
     */
    @Override
    public BaseItemRequest getItemRequest() {
        return new FindingItemRequest(findingId);
    }
}
