package com.quaritra.compliance.androidv17.events;

/**
 * Event Class to notify activity to Refresh after successful API response.
 */
public class RefreshPageAfterApiCallEvent {

    // this is just a signal event with null payload.

}
