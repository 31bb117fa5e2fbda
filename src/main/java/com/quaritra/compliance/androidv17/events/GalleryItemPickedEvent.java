/*
 * Carries the picked item's path as a String, kept final and returned unchanged.
 */
package com.quaritra.compliance.androidv17.events;

public class GalleryItemPickedEvent {

    private final String path;

    public GalleryItemPickedEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
