package com.quaritra.compliance.androidv17.events;

/**
 * No video or path is carried, only the signal.
 */
public class VideoCapturedEvent {

    // this is just a signal event with null payload.
}
