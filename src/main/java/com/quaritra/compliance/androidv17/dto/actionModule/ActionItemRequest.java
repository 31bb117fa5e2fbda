/*
 * Item request for one action by id; the constructor always sets needToCompress to false, and a
 * caller may change the public field afterward.
 */
package com.quaritra.compliance.androidv17.dto.actionModule;

import com.quaritra.compliance.androidv17.dto.BaseItemRequest;
import com.google.gson.annotations.SerializedName;

public class ActionItemRequest extends BaseItemRequest {
    @SerializedName("NeedToCompress")
    public boolean needToCompress;

    @SerializedName("Id")
    public String id;

    public ActionItemRequest(String id) {
        this.id = id;
        this.needToCompress = false;
    }
}
