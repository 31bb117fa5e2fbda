package com.quaritra.compliance.androidv17.events;

import android.content.Intent;

import com.quaritra.compliance.androidv17.database.entities.Audit;

/**
 * Only the audit is fixed. Both flags default to false and the intent to null until their setters
 * are called.
 */
public class AuditNeedToBeClosedEvent {
    private final Audit audit;
    private boolean needToBeCompleted;
    private boolean proposeToSync;
    private Intent intent;

    /**
     * Initialize event with an audit parameter and proposeToSync set to false.
     * @param audit - current audit parameter
     */
    public AuditNeedToBeClosedEvent(Audit audit) {
        this.audit = audit;
    }

    /**
     * Checks if the intent is not null
     * @return true if an intent is set
     */
    public boolean needToOpenActivityAfterClose() {
        // Passing null to setIntent turns this back to false. Anything reading getIntent should
        // check this first.
        return this.intent != null;
    }

    /**
     *
     * @return the current audit
     */
    public Audit getAudit() {
        return audit;
    }

    /**
     * Set the intent that will be started
     * @param intent - the intent that will be used
     */
    public void setIntent(Intent intent) {
        // There is no check here, so a later call replaces an earlier intent.
        this.intent = intent;
    }

    /**
     * Set proposeToSync parameter
     * @param proposeToSync - the value for the proposeToSync
     */
    public void setProposeToSync(boolean proposeToSync) {
        // This flag is independent of needToBeCompleted, so any combination of the two is allowed.
        this.proposeToSync = proposeToSync;
    }

    /**
     * Retrieve the intent used for starting the activity
     * @return the intent, or null if none is set
     */
    public Intent getIntent() {
        return this.intent;
    }

    /**
     * Check if proposeToSync is active
     * @return the proposeToSync value
     */
    public boolean isProposeToSync() {
        return proposeToSync;
    }

    /**
     * Check if the audit should be completed after closing it
     * @return a boolean value representing if the audit should be completed
     */
    public boolean isNeedToBeCompleted() {
        return needToBeCompleted;
    }

    /**
     * Set a new value for the boolean which remembers if the audit should be completed
     * @param needToBeCompleted - boolean value that specifies if the audit should be
     *                          completed or not
     */
    public void setNeedToBeCompleted(boolean needToBeCompleted) {
        this.needToBeCompleted = needToBeCompleted;
    }
}
