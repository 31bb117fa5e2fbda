/*
 * Request body asking for one finding by its string id; the constructor turns compression off.
 */
package com.quaritra.compliance.androidv17.dto.findingModule;

import com.quaritra.compliance.androidv17.dto.BaseItemRequest;
import com.google.gson.annotations.SerializedName;

public class FindingItemRequest extends BaseItemRequest {

    @SerializedName("Id")
    public String id;

    @SerializedName("NeedToCompress")
    public boolean needToCompress;

    public FindingItemRequest(String id) {
        this.id = id;
        this.needToCompress = false;
    }
}
