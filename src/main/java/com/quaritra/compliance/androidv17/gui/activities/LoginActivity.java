/*
 * Login screen that sends the user to HomeActivity once login succeeds and, for OAuth logins, a
 * device security lock is in place. onCreate sets the versioned title and the saved language,
 * inflates the layout and then checks the biometric state, either starting biometric login or
 * prompting for a lock. onLoadFinished goes home directly for non-OAuth logins and otherwise runs
 * the same lock check. Two request codes record which flow opened the security settings, so
 * onActivityResult can either go home or start biometric login once the keyguard is secure.
 */
package com.quaritra.compliance.androidv17.gui.activities;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.gui.fragments.LoginFragment;
import com.quaritra.compliance.androidv17.gui.listeners.ITaskLoaderListener;
import com.quaritra.compliance.androidv17.listeners.OnBioMetricAuthenticationListener;
import com.quaritra.compliance.androidv17.oAuthCore.BiometricHandler;
import com.quaritra.compliance.androidv17.sync.SyncStatus;
import com.quaritra.compliance.androidv17.sync.SyncType;
import com.quaritra.compliance.androidv17.utils.AppSharedPreferences;
import com.google.common.base.Strings;

import timber.log.Timber;

public class LoginActivity extends AccountAuthenticatorActivity implements ITaskLoaderListener {
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Time of the last back press, compared in onBackPressed. It starts at 0, so the first press
     * only shows the toast.
     */
    private long pressedTime;
    private LoginFragment loginFragment;
    /**
     * Kept so onActivityResult can recheck isKeyguardSecure after the settings screen returns.
     */
    private KeyguardManager km;
    private OnBioMetricAuthenticationListener bioMetricListener;
    private BiometricHandler biometricHandler;
    /**
     * Request code for a prompt raised from onLoadFinished. On success it leads straight to
     * HomeActivity.
     */
    private static int SECURITY_SETTING_REQUEST_CODE_AFTER_INIT_SYNC = 242;
    /**
     * Request code for a prompt raised at startup. On success it starts biometric login.
     */
    private static int SECURITY_SETTING_REQUEST_CODE_LOGIN_PAGE = 243;

    public static void startActivity(final Context context) {
        final Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Finishing keeps the back button from returning to the login screen.
     */
    public void startHomeActivity() {
        HomeActivity.startActivity(this);
        this.finish();
    }

    /**
     * For OAuth the username result is only logged. Navigation depends on checkBiometricSetup,
     * which runs before the result is checked.
     */
    @Override
    public void onLoadFinished(Object taskResult) {
        /*currently we are not doing any operations after sync for non oauth*/
        if(!CmoApplication.getSettings().isLoginTypeOauth()){
            startHomeActivity();
            return;
        }

        /*check if biometric is setup on the device*/
        checkBiometricSetup();

        if (taskResult == null || !(taskResult instanceof String))
            return;

        final String username = (String) taskResult;
        Timber.d("task result: " + username);


    }

    /**
     * BIOMETRIC_NOT_SET prompts for a lock with the after-sync code, BIOMETRIC_SETUP_PRESENT goes
     * home, and any other state leaves the user on this screen.
     */
    private void checkBiometricSetup() {
        BiometricHandler.BiometricState biometricFlag = biometricHandler.isBiometricSetupDone();
        if (biometricFlag == BiometricHandler.BiometricState.BIOMETRIC_NOT_SET) {
            openSecurityPageDialog("Using CMO with Single Sign-on requires you to set a device security lock for accessing the application.", SECURITY_SETTING_REQUEST_CODE_AFTER_INIT_SYNC);
        } else if (biometricFlag == BiometricHandler.BiometricState.BIOMETRIC_SETUP_PRESENT) {
            startHomeActivity();
        }
    }

    public void setLoginFragment(LoginFragment fragment) {
        this.loginFragment = fragment;
    }

    @Override
    public void onCancelLoad() {
        Timber.d("task canceled");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final CmoApplication application = CmoApplication.getInstance();
        application.addLogHeader();

        // A NameNotFoundException only prints the stack trace and leaves the title as it was.
        try {
            PackageManager pm = getApplicationContext().getPackageManager();
            PackageInfo info = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
            setTitle(getString(R.string.appNameToDisplay, info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        AppSharedPreferences appSharedPreferences = new AppSharedPreferences(application.getApplicationContext());
        String userLanguage = appSharedPreferences.getStringPrefs("userLanguage");
        if (userLanguage != null) {
            application.setLanguage(userLanguage);
        }

        this.setContentView(R.layout.activity_login);

        //biometric handling begin
        initBiometricAuthentication();
    }

    private void initBiometricAuthentication(){
        km = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        biometricHandler = new BiometricHandler(this, km);
        BiometricHandler.BiometricState biometricFlag = biometricHandler.isBiometricSetupDone();

        // Created before any loginWithBiometric call below, which receives it.
        initBioMetricListener();
        SyncStatus fullSyncStatus = CmoApplication.getSettings().getLastSyncStatus(SyncType.FULL);
        // Biometric login starts automatically only when setup is present, the intent has no "key"
        // extra, the last full sync succeeded and login is OAuth. With no lock set and a
        // successful last sync, the user is prompted instead. openSecurityPageDialog itself
        // ignores non-OAuth logins.
        if (biometricFlag == BiometricHandler.BiometricState.BIOMETRIC_SETUP_PRESENT) {
            //if last full sync was success then authenticate directly with biometrics
            if (Strings.isNullOrEmpty(this.getIntent().getStringExtra("key"))
                    && fullSyncStatus == SyncStatus.SUCCESS && CmoApplication.getSettings().isLoginTypeOauth())
                biometricHandler.loginWithBiometric(bioMetricListener);
        } else {
            /* open security page only if sync status of previous full sync is success */
            if (biometricFlag == BiometricHandler.BiometricState.BIOMETRIC_NOT_SET && fullSyncStatus == SyncStatus.SUCCESS)
                openSecurityPageDialog("Using CMO with Single Sign-on requires you to set a device security lock for accessing the application."
                        , SECURITY_SETTING_REQUEST_CODE_LOGIN_PAGE);
        }
    }

    /**
     * Created once. A success is forwarded only if a LoginFragment has registered through
     * setLoginFragment; otherwise it is dropped.
     */
    private void initBioMetricListener() {
        if (bioMetricListener == null) {
            bioMetricListener = biometricState -> {
                if (biometricState == BiometricHandler.BiometricState.BIOMETRIC_LOGIN_SUCCESS) {
                    if (loginFragment != null) {
                        loginFragment.biometricAuthSuccess();
                    }
                }
            };
        }
    }

    /**
     * The dialog can only be closed with OK, which opens the system security settings for a result
     * under requestCode. If that activity cannot be started, a toast is shown and no further
     * prompt follows.
     */
    private void openSecurityPageDialog(String message, int requestCode) {
        /*don't show dialog if it is not oauth login*/
        if(!CmoApplication.getSettings().isLoginTypeOauth())
            return;
        new AlertDialog.Builder(this).setTitle(R.string.warning).setMessage(message)
                .setCancelable(false).setPositiveButton(android.R.string.ok, (dialog, which) -> {
            try {
                startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), requestCode);
            } catch (Exception e) {
                Toast.makeText(LoginActivity.this, "Using CMO with Single Sign-on requires you to set a device security lock" +
                        " for accessing the application", Toast.LENGTH_LONG).show();
            }
        }).create().show();
    }

    /**
     * resultCode is ignored and the keyguard state decides. If the keyguard is secure, the
     * after-sync code goes home and the login-page code starts biometric login for OAuth. If it is
     * not secure, the dialog reopens with the same code, repeating until a lock is set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SECURITY_SETTING_REQUEST_CODE_AFTER_INIT_SYNC
                || requestCode == SECURITY_SETTING_REQUEST_CODE_LOGIN_PAGE) {
            if (km != null && km.isKeyguardSecure()) {
                Toast.makeText(this, "Security setup Successful.", Toast.LENGTH_LONG).show();

                if (requestCode == SECURITY_SETTING_REQUEST_CODE_AFTER_INIT_SYNC) {
                    startHomeActivity();
                } else {
                    if (CmoApplication.getSettings().isLoginTypeOauth())
                        biometricHandler.loginWithBiometric(bioMetricListener);
                }
            } else {
                openSecurityPageDialog("Security lock still not set. You need to setup Security lock with pattern or " +
                        "password or pin or fingerprint.", requestCode);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit the task. A press at 10000 shows the toast, and a press
        // at 11500 satisfies 12000 > 11500 and calls finishAffinity.
        if (pressedTime + 2000 > System.currentTimeMillis()) {
            finishAffinity();
        } else {
            Toast.makeText(getBaseContext(), "Press back again to exit", Toast.LENGTH_SHORT).show();
        }
        // Updated on every press, so a press after the window shows the toast and starts a new
        // window.
        pressedTime = System.currentTimeMillis();
    }
}
