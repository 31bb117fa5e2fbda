package com.quaritra.compliance.androidv17.events;

/**
 * Has no fields, so listeners cannot tell from it which answers changed.
 */
public class AnswersActiveStateChangedEvent {

    // this is just a signal event with null payload.
}
