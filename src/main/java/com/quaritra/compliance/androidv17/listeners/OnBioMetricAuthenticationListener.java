package com.quaritra.compliance.androidv17.listeners;

import com.quaritra.compliance.androidv17.oAuthCore.BiometricHandler;

/**
 * The outcome arrives as a BiometricState value, so callers can handle each state separately.
 */
public interface OnBioMetricAuthenticationListener {

    //seperate implementation for BioMetic hardware or OS situation
    void biometricAuthenticationResponse(BiometricHandler.BiometricState state);
}
