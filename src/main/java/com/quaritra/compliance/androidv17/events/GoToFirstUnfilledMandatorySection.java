package com.quaritra.compliance.androidv17.events;

/**
 * No target section is given, so listeners must locate it themselves.
 */
public class GoToFirstUnfilledMandatorySection {
    // this is just a signal event with null payload.
}
