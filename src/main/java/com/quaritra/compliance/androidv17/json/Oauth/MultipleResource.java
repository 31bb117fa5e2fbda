/*
 * Holds two strings that Gson reads from and writes to the JSON keys "Idp" and "Settings"; each
 * value is reached only through its plain getter and setter.
 */
package com.quaritra.compliance.androidv17.json.Oauth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MultipleResource {

    @SerializedName("Idp")
    @Expose
    private String idp;
    @SerializedName("Settings")
    @Expose
    private String settings;

    public String getIdp() {
        return idp;
    }

    public void setIdp(String idp) {
        this.idp = idp;
    }

    public String getSettings() {
        return settings;
    }

    public void setSettings(String settings) {
        this.settings = settings;
    }

}
