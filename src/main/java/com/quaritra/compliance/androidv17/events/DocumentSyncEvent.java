package com.quaritra.compliance.androidv17.events;

/**
 * False only means the sync has not finished. The event carries no error detail.
 */
public class DocumentSyncEvent {

    private boolean documentSync;

    /**
     * @param documentSync true if the document sync has finished
     */
    public DocumentSyncEvent(boolean documentSync) {
        this.documentSync = documentSync;
    }

    /**
     * @return a boolean, representing if the document sync has finished.
     */
    public boolean isDocumentSyncFinished() {
        return documentSync;
    }
}
