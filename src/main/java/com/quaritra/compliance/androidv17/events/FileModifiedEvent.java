/*
 * Carries the modified File in a final field, returned as-is by getFile.
 */
package com.quaritra.compliance.androidv17.events;

import java.io.File;

public class FileModifiedEvent {

    private final File file;

    public FileModifiedEvent(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
