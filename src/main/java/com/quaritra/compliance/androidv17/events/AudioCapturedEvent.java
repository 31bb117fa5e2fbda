package com.quaritra.compliance.androidv17.events;

/**
 * Carries no file or path for the recording, only the signal.
 */
public class AudioCapturedEvent {

    // this is just a signal event with null payload.
}
