/*
 * Int codes for the folder an attachment belongs to, with 4 meaning unknown.
 */
package com.quaritra.compliance.androidv17.database.types;

public class AttachmentFolderType {

    public static final int DOCUMENTS = 1;
    public static final int ATTACHMENTS = 2;
    public static final int SIGNATURES = 3;
    public static final int UNKNOWN = 4;

}
