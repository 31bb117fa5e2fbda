package com.quaritra.compliance.androidv17.json.Oauth;

/**
 * The OAuth/OpenID Connect client settings the server hands out for the login, as
 * ApplicationSettings.getOauthConfig decrypts and parses them (Gson, upper camel case names:
 * "ClientId", "DiscoveryUri", ...).
 */
public class DecryptedSetting {
    private String clientId;
    private String discoveryUri;
    private String redirectUri;
    private String endSessionRedirectUri;
    private String authorizationScope;

    public String getClientId() {
        return clientId;
    }

    public String getDiscoveryUri() {
        return discoveryUri;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public String getEndSessionRedirectUri() {
        return endSessionRedirectUri;
    }

    public String getAuthorizationScope() {
        return authorizationScope;
    }
}
