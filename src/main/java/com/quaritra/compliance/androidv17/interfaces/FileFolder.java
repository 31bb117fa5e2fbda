/*
 * Common read-only view over file and folder entries, including their dates.
 */
package com.quaritra.compliance.androidv17.interfaces;

import java.util.Date;

public interface FileFolder {
    Long getFileFolderID();

    String getFileFolderName();

    int getType();

    Date getCreatedDate();

    Date getApprovalDate();

}
