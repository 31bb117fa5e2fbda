/*
 * Gson-mapped currency record in which each field takes the JSON key named in its annotation; how
 * the two Date values parse depends on the Gson instance used.
 */
package com.quaritra.compliance.androidv17.structures;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Currencies {

    @SerializedName("CurrencyID")
    public int currencyID;

    @SerializedName("Country")
    public String country;

    @SerializedName("ExchangeRate")
    public double exchangeRate;

    @SerializedName("CreatedDateTime")
    public Date createdDateTime;

    @SerializedName("ModifiedDateTime")
    public Date modifiedDateTime;
}
