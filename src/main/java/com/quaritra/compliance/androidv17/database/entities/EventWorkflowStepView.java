/*
 * In-memory view of a workflow step with no table mapping; its list of possible responsible
 * parties starts as an empty list rather than null.
 */
package com.quaritra.compliance.androidv17.database.entities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventWorkflowStepView {
    public String id;

    public String name;

    public String actionId;

    public long responsibleParty;

    public List<Long> possibleResponsibleParties = new ArrayList<>();
    public Date customDueDate;
}
