package com.quaritra.compliance.androidv17.events;

/**
 * The new URL is not part of the event.
 */
public class ServerUrlChangedEvent {
    // this is just a signal event with null payload.
}
