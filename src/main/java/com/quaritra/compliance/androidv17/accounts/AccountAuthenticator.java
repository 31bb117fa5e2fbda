/*
 * Implements the account manager's callbacks for this account type, using the context given to the
 * constructor to reach the package manager and AccountManager. Adding an account hands back the
 * app's launch intent, and confirming credentials compares a supplied password with the one
 * AccountManager stores for the account. Token requests and credential updates get an error bundle
 * built by unsupported, while editing properties throws instead. Feature queries succeed only for
 * an empty list.
 */
package com.quaritra.compliance.androidv17.accounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

/**
 * Authenticator of the account type com.quaritra.compliance.androidv17.account_type. The account
 * only keeps the login and password that the app's own login stores (AccountProvider); it issues
 * no tokens.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {
    private final Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Throws rather than returning an error bundle, unlike getAuthToken and updateCredentials.
        throw new UnsupportedOperationException("the account has no properties");
    }

    /**
     * Accounts are made by signing in, so this opens the app's login.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        Bundle result = new Bundle();
        // The account manager starts this intent instead of receiving an account, so the user
        // signs in through the app's normal entry screen.
        result.putParcelable(AccountManager.KEY_INTENT,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        return result;
    }

    /**
     * Confirms when the options carry the stored password.
     */
    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        // A missing options bundle or password yields false rather than an exception, and calling
        // equals on the supplied password means a null stored password also yields false.
        String password = options == null ? null : options.getString(AccountManager.KEY_PASSWORD);
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT,
                password != null && password.equals(AccountManager.get(context).getPassword(account)));
        return result;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return unsupported("the account issues no auth tokens");
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // There are no token types to label.
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return unsupported("credentials are updated by signing in again");
    }

    /**
     * The account has no features.
     */
    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // An empty request is met and any named feature fails, e.g. ["x"] gives false.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, features.length == 0);
        return result;
    }

    /**
     * Shared by getAuthToken and updateCredentials: the unsupported-operation code plus a readable
     * message.
     */
    private static Bundle unsupported(String message) {
        Bundle result = new Bundle();
        result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
        result.putString(AccountManager.KEY_ERROR_MESSAGE, message);
        return result;
    }
}
