package com.quaritra.compliance.androidv17.json.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The companies of a login, parsed from {"companies":[...]}.
 */
public class Companies {
    @SerializedName("companies")
    private ArrayList<Company> companyList;

    public List<Company> getCompanyList() {
        return companyList;
    }
}
