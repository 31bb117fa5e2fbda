/*
 * Carries the id of one item to request; the compression flag always starts as false.
 */
package com.quaritra.compliance.androidv17.dto.reduceRiskControlModule;

import com.quaritra.compliance.androidv17.dto.BaseItemRequest;

public class ReduceRiskControlItemRequest extends BaseItemRequest {
    public String id;
    public boolean needToCompress;

    public ReduceRiskControlItemRequest(String id) {
        this.id = id;

        this.needToCompress = false;
    }
}
