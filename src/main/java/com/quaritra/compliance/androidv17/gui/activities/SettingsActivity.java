/*
 * Opens the settings screen from any context and, on a fresh start, puts a SettingsFragment into
 * the window's content view under the homeScreenSettings title.
 */
package com.quaritra.compliance.androidv17.gui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.gui.fragments.SettingsFragment;

/**
 * Hosts the preference screen in the window's content view.
 */
public class SettingsActivity extends FragmentActivity {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.homeScreenSettings);
        // A restored activity gets its fragment back from the fragment manager, so adding one only
        // when there is no saved state keeps a single instance instead of stacking a second on
        // top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
