package com.quaritra.compliance.androidv17.events;

/**
 * No parsed model is carried, only the signal.
 */
public class DatabaseModelParsedEvent {
    // this is just a signal event with null payload.
}
