/*
 * Int codes for attachment media kinds. Code 3 means unknown, and video and document come after
 * it.
 */
package com.quaritra.compliance.androidv17.database.types;

public class AttachmentType {

    public static final int IMAGE = 1;
    public static final int AUDIO = 2;
    public static final int UNKNOWN = 3;
    public static final int VIDEO = 4;
    public static final int DOCUMENT = 5;
}
