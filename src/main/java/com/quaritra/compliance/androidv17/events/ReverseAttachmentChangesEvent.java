package com.quaritra.compliance.androidv17.events;

/**
 * Event Class to notify activity not to delete new attachments
 */
public class ReverseAttachmentChangesEvent {

    // this is just a signal event with null payload.

}
