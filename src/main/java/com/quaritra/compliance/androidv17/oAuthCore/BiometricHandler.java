/*
 * Checks whether the device has a secure lock screen and, on request, asks the user to confirm it.
 * loginWithBiometric hands the confirmation intent and the listener to a ConfirmLockFragment with
 * no view. That fragment starts the system confirmation screen in onCreate and turns its result
 * into a BiometricState for the listener. The activity passed in must be a FragmentActivity, since
 * it is cast to one.
 */
package com.quaritra.compliance.androidv17.oAuthCore;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.androidv17.listeners.OnBioMetricAuthenticationListener;

/**
 * Sign-in with the device lock (pattern, PIN, password or fingerprint) through KeyguardManager.
 */
public class BiometricHandler {
    public enum BiometricState {
        BIOMETRIC_NOT_SET,
        BIOMETRIC_SETUP_PRESENT,
        BIOMETRIC_LOGIN_SUCCESS,
        BIOMETRIC_LOGIN_FAILED
    }

    private final Activity activity;
    private final KeyguardManager keyguardManager;

    public BiometricHandler(Activity activity, KeyguardManager keyguardManager) {
        this.activity = activity;
        this.keyguardManager = keyguardManager;
    }

    /**
     * BIOMETRIC_SETUP_PRESENT means the device has a secure keyguard such as a PIN, pattern or
     * password, which the confirmation screen needs.
     */
    public BiometricState isBiometricSetupDone() {
        return keyguardManager.isKeyguardSecure() ? BiometricState.BIOMETRIC_SETUP_PRESENT : BiometricState.BIOMETRIC_NOT_SET;
    }

    /**
     * Asks the user to confirm the device lock; the listener hears success or failure.
     */
    public void loginWithBiometric(OnBioMetricAuthenticationListener listener) {
        ConfirmLockFragment fragment = new ConfirmLockFragment();
        // Null title and description let the system show its own text; Android returns a null
        // intent when no secure lock is set, so isBiometricSetupDone is the check to make first.
        fragment.intent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);
        fragment.listener = listener;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, ConfirmLockFragment.TAG).commitNow();
    }

    /**
     * Starts the lock confirmation and receives its result; removes itself afterwards.
     */
    public static class ConfirmLockFragment extends Fragment {
        static final String TAG = "ConfirmLockFragment";
        /**
         * The fragment starts only this one request, so onActivityResult does not compare the
         * code.
         */
        private static final int REQUEST_CODE = 1;
        private Intent intent;
        private OnBioMetricAuthenticationListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Starts only on first creation: a fragment recreated from saved state gets neither
            // intent nor listener back, since they are plain fields, and the confirmation screen
            // is already showing.
            if (savedInstanceState == null) {
                startActivityForResult(intent, REQUEST_CODE);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // In a recreated fragment the listener is null, so the result is dropped.
            if (listener != null) {
                // Any result but RESULT_OK, including the user backing out, counts as a failed
                // login.
                listener.biometricAuthenticationResponse(resultCode == Activity.RESULT_OK
                        ? BiometricState.BIOMETRIC_LOGIN_SUCCESS : BiometricState.BIOMETRIC_LOGIN_FAILED);
            }
            // State loss is allowed because the result can arrive before the activity resumes; the
            // fragment has nothing left to keep.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
