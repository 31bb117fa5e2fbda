package com.quaritra.compliance.androidv17.events;

/**
 * Event Class to notify Home Screen to Refresh an item
 */
public class RefreshHomeItemEvent {

    // this is just a signal event with null payload.

}
