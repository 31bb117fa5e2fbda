package com.quaritra.compliance.androidv17.gui.activities;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * The framework's AccountAuthenticatorActivity on a FragmentActivity: when the account manager
 * started the screen, the result set here (or a cancel) is handed back to it on finish.
 */
public class AccountAuthenticatorActivity extends FragmentActivity {
    private AccountAuthenticatorResponse response;
    private Bundle result;

    public void setAccountAuthenticatorResult(Bundle result) {
        this.result = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        response = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (response != null) {
            response.onRequestContinued();
        }
    }

    @Override
    public void finish() {
        if (response != null) {
            if (result != null) {
                response.onResult(result);
            } else {
                response.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            response = null;
        }
        super.finish();
    }
}
