package com.quaritra.compliance.androidv17.oAuthCore;

import android.content.Context;
import android.net.Uri;

import com.quaritra.compliance.androidv17.ApplicationSettings;
import com.quaritra.compliance.androidv17.json.Oauth.DecryptedSetting;

import net.openid.appauth.connectivity.ConnectionBuilder;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The OpenID client configuration the server handed out at login (ApplicationSettings'
 * OAuth config), in the form AppAuth takes it.
 */
public class Configuration {
    private final DecryptedSetting setting;

    private Configuration(DecryptedSetting setting) {
        this.setting = setting;
    }

    public static Configuration getInstance(Context context) {
        return new Configuration(ApplicationSettings.getInstance(context).getOauthConfig());
    }

    /**
     * False when the stored settings cannot be decrypted (and so not read).
     */
    public boolean hasSettings() {
        return setting != null;
    }

    public String getClientId() {
        return setting.getClientId();
    }

    public String getScope() {
        return setting.getAuthorizationScope();
    }

    public Uri getDiscoveryUri() {
        return Uri.parse(setting.getDiscoveryUri());
    }

    public Uri getRedirectUri() {
        return Uri.parse(setting.getRedirectUri());
    }

    public Uri getEndSessionRedirectUri() {
        return Uri.parse(setting.getEndSessionRedirectUri());
    }

    /**
     * Opens plain connections, so that an identity provider on http (such as a local test
     * server) is reachable too; AppAuth's default builder allows https only.
     */
    public ConnectionBuilder getConnectionBuilder() {
        return uri -> (HttpURLConnection) new URL(uri.toString()).openConnection();
    }
}
