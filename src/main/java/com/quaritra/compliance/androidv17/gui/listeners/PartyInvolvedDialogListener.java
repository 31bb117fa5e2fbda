package com.quaritra.compliance.androidv17.gui.listeners;

import com.quaritra.compliance.androidv17.database.entities.InvolvementType;
import com.quaritra.compliance.androidv17.database.entities.User;

import java.util.Set;

/**
 * Interface implemented to refresh the "party involved" UI
 */
public interface PartyInvolvedDialogListener {
    /**
     * Refresh simple party involved GUI
     *
     * @param involvedParty  The party involved chosen at the dialog
     * @param involvementType The involvement type
     */
    void refreshPartyInvolvedSimpleMode(User involvedParty, InvolvementType involvementType);

    /**
     * Refresh advanced party involved GUI
     *
     * @param parties All parties selected
     */
    void refreshPartyInvolvedAdvancedMode(Set<User> parties);
}
