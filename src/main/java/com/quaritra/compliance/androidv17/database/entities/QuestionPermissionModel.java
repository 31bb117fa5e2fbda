/*
 * Plain unannotated holder of a question's projection and optional view and edit role set IDs.
 */
package com.quaritra.compliance.androidv17.database.entities;

public class QuestionPermissionModel {
    public int id;

    public long qTemplateProjectionID;

    public long questionID;

    public Long viewAllowedRoleSetID;

    public Long editAllowedRoleSetID;
}
