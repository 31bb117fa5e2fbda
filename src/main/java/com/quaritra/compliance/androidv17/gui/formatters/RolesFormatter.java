/*
 * Collects the role names of the logged-in user through SpecificRoleHelper and joins them with
 * newlines.
 */
package com.quaritra.compliance.androidv17.gui.formatters;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.database.entities.SpecificRole;
import com.quaritra.compliance.androidv17.database.helpers.SpecificRoleHelper;

/**
 * Formats the roles of the logged-in user for display, one role per line.
 */
public class RolesFormatter {

    public static String formatRoles() {
        StringBuilder roles = new StringBuilder();
        for (SpecificRole role : SpecificRoleHelper.getInstance().getRolesForUser(CmoApplication.getInstance().getLoggedInUser().userId)) {
            // The separator is added only once the builder holds text, so roles A and B give
            // "A\nB" with no trailing newline, and no roles give an empty string.
            roles.append(roles.length() > 0 ? "\n" : "").append(role.roleName);
        }
        return roles.toString();
    }
}
