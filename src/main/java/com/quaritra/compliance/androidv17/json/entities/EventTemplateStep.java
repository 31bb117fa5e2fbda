/*
 * Plain public-field holder for a step's id, name and auto-assignment settings. Every non-string
 * field is boxed, so any of them may be null.
 */
package com.quaritra.compliance.androidv17.json.entities;

public class EventTemplateStep {
    public String id;
    public String name;
    public Integer autoAssignType;
    public String autoAssignJobTitleId;
    public Long autoAssignRole;
    public Long autoAssignResponsibleId;
    public Long autoAssignGroupCustomFieldId;
    public Long autoAssignAuditCustomFieldID;
    public String autoAssignUserGroupID;
    public Boolean allSelected;
}
