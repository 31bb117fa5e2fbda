package com.quaritra.compliance.androidv17.gui;

import java.util.List;

/**
 * Advanced settings of a party-involved answer, read with Gson: the field names are the JSON keys.
 */
public class AdvancedSettingsForPartyInvolved {
    /** 0 simple mode (one user per involvement), otherwise advanced mode. */
    public int PartyInvolvedMode;
    /** 0 means no limit. */
    public int MaxPartyInvolved;
    public List<Long> InvolvementTypeIDs;
    public Integer TypeOfUserID;
    /** Offers every user instead of those of the audit's group and auditee. */
    public boolean NotRestrictPartyInvolved;

    public int getMaxPartyInvolved() {
        return MaxPartyInvolved;
    }

    public List<Long> getInvolvementTypeIDs() {
        return InvolvementTypeIDs;
    }

    public boolean isNotRestrictPartyInvolved() {
        return NotRestrictPartyInvolved;
    }
}
