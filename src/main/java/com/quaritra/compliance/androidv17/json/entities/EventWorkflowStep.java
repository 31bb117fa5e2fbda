/*
 * Plain public-field holder for a workflow step's ids, name, responsible parties, custom due date
 * and a nullable boxed flag.
 */
package com.quaritra.compliance.androidv17.json.entities;

import java.util.Date;
import java.util.List;

public class EventWorkflowStep {
    public String id;
    public String actionId;
    public String name;
    public Long responsibleParty;
    public List<Long> possibleResponsibleParties;
    public Date customDueDate;
    public Boolean denyActionCompletionThroughTransition;
}
