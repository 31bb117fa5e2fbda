package com.quaritra.compliance.androidv17.sync.Oauth;

import com.google.gson.annotations.SerializedName;

/**
 * The claims of a server token: the identity (e-mail) the user signed in with.
 */
public class UserCredentials {
    @SerializedName("Identity")
    private String identity;

    public String getIdentity() {
        return identity;
    }
}
