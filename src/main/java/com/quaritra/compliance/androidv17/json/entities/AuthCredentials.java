/*
 * Bundles a company id, a login, a password and a crypto-provider flag, which Gson maps to
 * lower-camel JSON keys.
 */
package com.quaritra.compliance.androidv17.json.entities;

import com.google.gson.annotations.SerializedName;

public class AuthCredentials {
    @SerializedName("companyID")
    public long companyId;

    @SerializedName("login")
    public String login;

    @SerializedName("password")
    public String encryptedPassword;

    @SerializedName("useAesCryptoProvider")
    private Boolean useAesCryptoProvider;

    public AuthCredentials(long companyId,
                           String login,
                           String password,
                           Boolean useAesCryptoProvider) {
        this.companyId = companyId;
        this.login = login;
        // Stores the password argument exactly as given in the field serialized as "password";
        // nothing in this class transforms it.
        this.encryptedPassword = password;
        this.useAesCryptoProvider = useAesCryptoProvider;
    }
}
