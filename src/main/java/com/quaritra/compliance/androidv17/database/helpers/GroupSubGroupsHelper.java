/*
 * Provides only a lazily created, shared object for the rows that link groups to their sub-groups.
 * All reads and writes go through the inherited base methods. The constructor is private, so
 * getInstance is the only way in, and it wraps a construction SQLException in
 * IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.GroupSubGroups;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class GroupSubGroupsHelper extends CMOBaseDaoImpl<GroupSubGroups, Integer> {

    private static CMOBaseDaoImpl instance = null;

    private GroupSubGroupsHelper(ConnectionSource connectionSource, Class<GroupSubGroups> modelClass) throws SQLException {
        super(connectionSource, modelClass);
    }

    /**
     * Synchronized so concurrent first calls build a single object. A failed build leaves the
     * field null, and the next call retries.
     */
    public static synchronized GroupSubGroupsHelper getInstance() {
        if (instance == null) {
            try {
                instance = new GroupSubGroupsHelper(HelperFactory.getHelper().getConnectionSource(), GroupSubGroups.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return ((GroupSubGroupsHelper) instance);
    }
}
