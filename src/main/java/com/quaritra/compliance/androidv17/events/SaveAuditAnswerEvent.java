/*
 * Carries a callback that the receiver invokes once audit answer data is saved.
 */
package com.quaritra.compliance.androidv17.events;

public class SaveAuditAnswerEvent {
    private AuditDataSaveCallBack auditDataSaveCallBack;

    public SaveAuditAnswerEvent(AuditDataSaveCallBack auditDataSaveCallBack) {
        this.auditDataSaveCallBack = auditDataSaveCallBack;
    }

    /**
     * Forwards to the stored callback; throws NullPointerException if the event was built with
     * null.
     */
    public void auditDataSavedCallBack(){
        auditDataSaveCallBack.auditDataSavedSuccess();
    }

    public interface AuditDataSaveCallBack{
        void auditDataSavedSuccess();
    }
}
