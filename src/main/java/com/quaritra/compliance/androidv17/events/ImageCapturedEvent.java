package com.quaritra.compliance.androidv17.events;

/**
 * No image or path is carried, only the signal.
 */
public class ImageCapturedEvent {

    // this is just a signal event with null payload.
}
