/*
 * Carries one company identifier as a string, which Gson maps to and from the JSON key "CompanyID"
 * through the @SerializedName annotation.
 */
package com.quaritra.compliance.androidv17.json.Oauth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OpenIdAuthCredentials {

    @SerializedName("CompanyID")
    @Expose
    private String companyID;

    public String getCompanyID() {
        return companyID;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

}
