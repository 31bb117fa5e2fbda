/*
 * Wraps the system AccountManager as a process-wide singleton that keeps at most one account of
 * the app's account type. addAccount removes all existing accounts of that type before adding the
 * new one. The login, password and "remember credentials" flag are then read and written on the
 * first account of that type that getAccount finds. The remember flag is kept as string user data
 * on the account.
 */
package com.quaritra.compliance.androidv17.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;

import com.google.common.base.Strings;

public class AccountProvider {
    private static AccountProvider instance;

    private AccountManager accountManager;
    private static final String REMEMBER_CREDENTIALS = "rememberCredentials";

    private AccountProvider(Context context) {
        accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
    }

    /**
     * Builds the shared instance from the context passed on the first call; later calls return
     * that instance and ignore their context argument.
     */
    public static AccountProvider getInstance(Context context) {
        if (instance == null) {
            instance = new AccountProvider(context);
        }

        return instance;
    }

    public String getLogin() {
        Account account = getAccount();
        return account == null ? null : account.name;
    }

    public String getPassword() {
        Account account = getAccount();
        return account == null ? null : accountManager.getPassword(account);
    }

    /**
     * Throws NullPointerException when no account of the app type exists, so callers must have
     * called addAccount first.
     */
    public void changePassword(String newPassword) {
        Account account = getAccount();
        if (account != null) {
            accountManager.setPassword(account, newPassword);
        } else {
            throw new NullPointerException("cannot change password bacause account is null");
        }
    }

    /**
     * Removes every account of this type first, so afterwards getAccount can only find this one;
     * the result is AccountManager's own, false when it does not add the account.
     */
    public boolean addAccount(String login, String password) {
        removeAllAccounts();
        Account account = new Account(login, "com.quaritra.compliance.androidv17.account_type");
        return accountManager.addAccountExplicitly(account, password, null);
    }

    public boolean isRememberCredentials() {
        Account account = getAccount();
        if (account == null) {
            return false;
        }

        // Missing or empty user data counts as false; otherwise Boolean.parseBoolean yields true
        // only for "true", ignoring case.
        String userData = accountManager.getUserData(account, REMEMBER_CREDENTIALS);
        return Strings.isNullOrEmpty(userData) ? false : Boolean.parseBoolean(userData);
    }

    /**
     * Does nothing when no account exists, so the flag only sticks if it is set after addAccount.
     */
    public void setRememberCredentials(boolean rememberCredentials) {
        Account account = getAccount();
        if (account != null) {
            accountManager.setUserData(account, REMEMBER_CREDENTIALS, Boolean.toString(rememberCredentials));
        }
    }

    /**
     * Returns the first account of the app type, or null when there are none.
     */
    private Account getAccount() {
        Account[] accounts = accountManager.getAccountsByType("com.quaritra.compliance.androidv17.account_type");
        return accounts.length == 0 ? null : accounts[0];
    }

    public void removeAllAccounts() {
        Account[] accounts = accountManager.getAccountsByType("com.quaritra.compliance.androidv17.account_type");
        if (accounts.length > 0) {
            for (int i = accounts.length - 1; i >= 0; i--) {
                // removeAccountExplicitly is available from API 22; older devices use
                // removeAccount, whose result is not awaited here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    accountManager.removeAccountExplicitly(accounts[i]);
                } else {
                    accountManager.removeAccount(accounts[i], null, null);
                }
            }
        }
    }
}
