/*
 * In-memory view of a workflow stage with no table mapping; the three-argument constructor sets
 * identity and reversal data, steps and start time stay null until assigned, and setReverted only
 * turns reverted on.
 */
package com.quaritra.compliance.androidv17.database.entities;

import java.util.Date;
import java.util.List;

public class EventWorkflowStageView {
    public String id;
    public String reverseStageId;
    public boolean isReversible;
    public boolean reverted;
    public List<EventWorkflowStepView> steps;
    public Date startedDateTime;

    public EventWorkflowStageView() {
    }

    public EventWorkflowStageView(String id, boolean isReversible, String reverseStageId) {
        this.id = id;
        this.isReversible = isReversible;
        this.reverseStageId = reverseStageId;
    }

    public void setReverted() {
        this.reverted = true;
    }
}
