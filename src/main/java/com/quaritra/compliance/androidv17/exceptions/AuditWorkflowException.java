package com.quaritra.compliance.androidv17.exceptions;

/**
 * An audit workflow step that cannot be taken; the string resource tells the user why.
 */
public class AuditWorkflowException extends RuntimeException {
    private final int messageResourceId;

    public AuditWorkflowException(int messageResourceId) {
        super("audit workflow error, message resource " + messageResourceId);
        this.messageResourceId = messageResourceId;
    }

    public int getMessageResourceId() {
        return messageResourceId;
    }
}
