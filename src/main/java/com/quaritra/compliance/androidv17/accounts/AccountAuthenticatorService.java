/*
 * Creates one AccountAuthenticator per service instance in the constructor and hands its binder to
 * every client that binds.
 */
package com.quaritra.compliance.androidv17.accounts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AccountAuthenticatorService extends Service {
    private AccountAuthenticator authenticator;

    public AccountAuthenticatorService() {
        authenticator = new AccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
