/*
 * Contract shared by comment records: ids, owner and user, creation, log and modification dates,
 * note text, an edited flag and saving.
 */
package com.quaritra.compliance.androidv17.interfaces;

import java.util.Date;

public interface UniversalComment {

    String getId();

    Date getCreateDateTime();

    Date getLogDateTime();

    void setUserId(long userId);

    void setOwnerId(String ownerId);

    void setModifiedDateTime(Date modifiedDateTime);

    void setLogDateTime(Date logDateTime);

    void setNote(String note);

    void setIsEdited(Boolean isEdited);

    void save();

    String getNote();

    Boolean getIsEdited();

    String getOwnerId();

    Long getUserId();
}
