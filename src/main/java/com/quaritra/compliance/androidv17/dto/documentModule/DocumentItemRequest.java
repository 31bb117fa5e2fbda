/*
 * Request body asking for one item by numeric id, sent by Gson as LongId together with
 * NeedToCompress.
 */
package com.quaritra.compliance.androidv17.dto.documentModule;

import com.quaritra.compliance.androidv17.dto.BaseItemRequest;
import com.google.gson.annotations.SerializedName;

public class DocumentItemRequest extends BaseItemRequest {

    @SerializedName("LongId")
    private long longId;

    @SerializedName("NeedToCompress")
    private boolean needToCompress;

    /**
     * Compression is always off, and with private fields and no setters, nothing here can turn it
     * on.
     */
    public DocumentItemRequest(long longId) {
        this.longId = longId;
        this.needToCompress = false;
    }
}
