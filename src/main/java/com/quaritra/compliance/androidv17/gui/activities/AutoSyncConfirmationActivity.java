package com.quaritra.compliance.androidv17.gui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.gui.dialogs.AlertDialogs;

/**
 * Asks whether the auto sync of the alarm given by the "ID" extra may run now. Yes returns
 * RESULT_OK with the same "ID"; no returns RESULT_CANCELED.
 */
public class AutoSyncConfirmationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialogs().showSyncConfirmationAlertDialog(getString(R.string.sync_title),
                getString(R.string.sync_message), this, (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        setResult(RESULT_OK, new Intent().putExtra("ID", getIntent().getIntExtra("ID", 0)));
                    }
                    finish();
                });
    }
}
