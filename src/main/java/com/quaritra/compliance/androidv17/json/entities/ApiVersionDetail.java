/*
 * Holds four version-related strings set once by the constructor. Only softwareVersion has a
 * getter; the others have no accessor here and are reached by Gson through their annotated keys.
 */
package com.quaritra.compliance.androidv17.json.entities;

import com.google.gson.annotations.SerializedName;

public class ApiVersionDetail {

    @SerializedName("SoftwareVersion")
    private String softwareVersion;

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    @SerializedName("Changeset")
    private String changeset;

    /**
     * Kept as a raw string, because nothing here parses it as a date.
     */
    @SerializedName("ServerDateTime")
    private String serverDateTime;

    @SerializedName("ApiVersion")
    private String apiVersion;

    public ApiVersionDetail(String softwareVersion,
                            String changeset,
                            String serverDateTime,
                            String apiVersion) {
        this.softwareVersion = softwareVersion;
        this.changeset = changeset;
        this.serverDateTime = serverDateTime;
        this.apiVersion = apiVersion;
    }
}
