/*
 * Plain holder, not mapped to a table, for a section's view and edit role-set IDs and its
 * projection ID.
 */
package com.quaritra.compliance.androidv17.database.entities;

public class QSectionPermissionModel {
    public int id;
    public long qSectionID;
    public Long viewAllowedRoleSetID;
    public Long editAllowedRoleSetID;
    public long qTemplateProjectionID;
}
