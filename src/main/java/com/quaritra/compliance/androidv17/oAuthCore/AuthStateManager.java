package com.quaritra.compliance.androidv17.oAuthCore;

import android.content.Context;
import android.content.SharedPreferences;

import net.openid.appauth.AuthState;

import org.json.JSONException;

import timber.log.Timber;

/**
 * Keeps the AppAuth AuthState of the OpenID login in its own SharedPreferences, as JSON.
 */
public class AuthStateManager {
    private static final String KEY_STATE = "state";
    private static AuthStateManager instance;

    private final SharedPreferences preferences;
    private AuthState current;

    private AuthStateManager(Context context) {
        preferences = context.getSharedPreferences("AuthState", Context.MODE_PRIVATE);
    }

    public static synchronized AuthStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new AuthStateManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The stored state, or an empty one when none is stored or it cannot be read.
     */
    public synchronized AuthState getCurrent() {
        if (current == null) {
            current = new AuthState();
            String json = preferences.getString(KEY_STATE, null);
            if (json != null) {
                try {
                    current = AuthState.jsonDeserialize(json);
                } catch (JSONException e) {
                    Timber.e(e);
                }
            }
        }
        return current;
    }

    public synchronized void replace(AuthState state) {
        preferences.edit().putString(KEY_STATE, state.jsonSerializeString()).apply();
        current = state;
    }
}
