/*
 * Summary of one action, holding its id and modification time; getItemRequest wraps the id in an
 * ActionItemRequest to ask for the full action.
 */
package com.quaritra.compliance.androidv17.dto.actionModule;

import com.quaritra.compliance.androidv17.dto.BaseItemRequest;
import com.quaritra.compliance.androidv17.dto.BaseShortModel;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ActionShortModel extends BaseShortModel {
    @SerializedName("ActionId")
    public String actionId;
    @SerializedName("ModifiedDateTime")
    public Date modifiedDateTime;

    public ActionShortModel(String actionId) {
        this.actionId = actionId;
    }

    @Override
    public BaseItemRequest getItemRequest() {
        return new ActionItemRequest(this.actionId);
    }
}
