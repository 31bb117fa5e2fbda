/*
 * Exposes the changed workflow's name as a public, mutable String field.
 */
package com.quaritra.compliance.androidv17.events;

public class WorkflowChangedEvent {

    public String eventWorkflowName;

    public WorkflowChangedEvent(String workflowName) {
        this.eventWorkflowName = workflowName;
    }

}
