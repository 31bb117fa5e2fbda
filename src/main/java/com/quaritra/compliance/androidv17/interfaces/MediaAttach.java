/*
 * Contract for attached media records. Implementations expose an attachment id, an owning entity,
 * a user, file paths, the original file name, a media type code and a modification date. They also
 * support a deleted flag, save and delete operations, and an updateParent call that takes a
 * modification date. The setters and getters pair up so that the paths, ids and names set here can
 * be read back later.
 */
package com.quaritra.compliance.androidv17.interfaces;

import com.quaritra.compliance.androidv17.utils.Identifiable;

import java.util.Date;

public interface MediaAttach extends Identifiable {

    public String getAttachmentId();

    public void setEntityId(String entityId);

    public void setUserId(long userId);

    public void updateParent(Date modificationDate);

    public void setModifiedDateTime(Date modifiedDateTime);

    public void delete();

    public void markAsDeleted(boolean isDeleted);

    public void save();

    public void setAttachmentPath(String mPhotoFilePath);

    public void setAttachmentId(String mChecksumPhotoName);

    public void setLocalPath(String mLocalPath);

    public void setOrigFileName(String ds_name);

    public void setMediaType(int mMediaType);

    public void setIsNew(boolean isNew);

    public String getAttachmentClassName();

    Date getModifiedDateTime();

    public String getLocalFilePath();

    String getOriginalFileName();

    int getAttachmentTypeCode();


}
