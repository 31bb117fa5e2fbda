package com.quaritra.compliance.androidv17.database.utils;

/**
 * Something that can be attached to a record. It carries a path on the server and a local path on
 * the device for the same file.
 */
public interface Attachable {

    int getAttachmentType();

    String getServerPath();

    void setServerPath(String serverPath);

    /***
     *
     * @return local path to open the attachment.
     */
    String getLocalPath();

    /***
     * @param localPath Local path on device to saved file
     */
    void setLocalPath(String localPath);
}
