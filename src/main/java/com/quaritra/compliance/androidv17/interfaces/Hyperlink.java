/*
 * Contract for link records: an id, an owner entity, title and address, audit fields, a deleted
 * flag, and save and delete operations.
 */
package com.quaritra.compliance.androidv17.interfaces;

import com.quaritra.compliance.androidv17.utils.Identifiable;

import java.util.Date;

public interface Hyperlink extends Identifiable {
    /**
     * Kinds reported by getHyperlinkType. There are five kinds of linked record.
     */
    enum  HyperlinkType {
        AUDIT, ACTION, FINDING, OBLIGATION, CONTROL
    }

    String getHyperlinkId();
    void setOwnerEntityId(String ownerEntityId);
    void setModifiedDateTime(Date modifiedDateTime);
    void setCreatedUser(long userId);
    void markAsDeleted(boolean deleted);
    void setIsNew(boolean isNew);
    void save();
    void delete();
    void setHyperlink(String hyperlinkAddr);
    String getHyperlinkClassName();
    void setTitle(String title);
    String getTitle();
    String getHyperlink();
    HyperlinkType getHyperlinkType();
}
