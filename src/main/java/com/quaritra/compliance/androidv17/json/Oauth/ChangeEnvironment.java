package com.quaritra.compliance.androidv17.json.Oauth;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the change-environment request: the company to switch the token to.
 */
public class ChangeEnvironment {
    @SerializedName("CompanyID")
    private long companyID;

    public void setCompanyID(long companyID) {
        this.companyID = companyID;
    }
}
