package com.quaritra.compliance.androidv17.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Reads and writes single values of the app's default preferences, the ones the preference
 * screen edits. A missing boolean reads false, a missing string null.
 */
public class AppSharedPreferences {
    private final SharedPreferences preferences;

    public AppSharedPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBooleanPrefs(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setBooleanPrefs(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getStringPrefs(String key) {
        return preferences.getString(key, null);
    }

    public void setStringPrefs(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
