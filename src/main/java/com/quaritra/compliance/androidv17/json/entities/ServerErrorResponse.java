/*
 * Error body from the server, mapped from the JSON keys Code and Message.
 */
package com.quaritra.compliance.androidv17.json.entities;

import com.google.gson.annotations.SerializedName;

public class ServerErrorResponse {

    @SerializedName("Code")
    public int code;

    @SerializedName(value = "Message")
    public String message;

}
