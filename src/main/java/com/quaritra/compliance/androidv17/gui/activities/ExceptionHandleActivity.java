/*
 * Shows a screen with two buttons. Restart opens LoginActivity in a new task that replaces the
 * current one and then finishes this activity; close only finishes this activity.
 */
package com.quaritra.compliance.androidv17.gui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.androidv17.R;

public class ExceptionHandleActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception_handle);
        initListeners();
    }

    private void initListeners() {
        findViewById(R.id.buttonRestartApp).setOnClickListener(v -> {
            Intent i = new Intent(ExceptionHandleActivity.this, LoginActivity.class);
            // NEW_TASK together with CLEAR_TASK removes every activity already in the task before
            // the login screen starts, so back cannot return to them.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        });

        findViewById(R.id.buttonCloseApp).setOnClickListener(v -> finish());
    }
}
