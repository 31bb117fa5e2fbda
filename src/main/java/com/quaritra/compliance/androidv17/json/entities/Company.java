package com.quaritra.compliance.androidv17.json.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One company the login may work in, with the user's id in that company.
 */
public class Company {
    @SerializedName("CompanyID")
    private long companyID;

    @SerializedName("CompanyName")
    private String companyName;

    @SerializedName("UserID")
    private int userID;

    public long getCompanyID() {
        return companyID;
    }

    public String getCompanyName() {
        return companyName;
    }

    public int getUserID() {
        return userID;
    }
}
