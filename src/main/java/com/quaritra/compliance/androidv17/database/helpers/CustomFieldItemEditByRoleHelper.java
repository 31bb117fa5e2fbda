/*
 * Lazily creates one shared DAO for the CustomFieldItemEditByRole table and lists the rows linked
 * to one CustomFieldItemID. getInstance must run once HelperFactory can supply a connection
 * source. Unlike the package-private lookups in the other helpers here, getForCFItem is public.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItemEditByRole;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Helper class for managing "CustomFieldItemEditByRole" objects in database
 */

public class CustomFieldItemEditByRoleHelper extends CMOBaseDaoImpl<CustomFieldItemEditByRole, Long> {


    private static CMOBaseDaoImpl instance;

    private CustomFieldItemEditByRoleHelper(ConnectionSource connectionSource,
                                            Class<CustomFieldItemEditByRole> customFieldClass) throws SQLException
    {
        super(connectionSource, customFieldClass);
    }

    /**
     * Synchronized lazy creation: the first successful call builds the helper and later calls
     * reuse it. A SQLException leaves instance null and is rethrown unchecked.
     */
    public synchronized static CustomFieldItemEditByRoleHelper getInstance() {
        if (null == instance) {
            try {
                instance = new CustomFieldItemEditByRoleHelper(HelperFactory.getHelper().getConnectionSource(),
                                                        CustomFieldItemEditByRole.class);
            } catch (SQLException exc) {
                throw new IllegalStateException("cannot create helper instance", exc);
            }
        }
        return (CustomFieldItemEditByRoleHelper)instance;
    }

    public List<CustomFieldItemEditByRole> getForCFItem(long customFieldItemId) {
        try {
            // Returns every row with this CustomFieldItemID, or an empty list when none match; a
            // failed query throws IllegalStateException.
            return queryBuilder().where().eq("CustomFieldItemID", customFieldItemId).query();
        } catch (SQLException exc) {
            throw new IllegalStateException("cannot get CFItem edit by role", exc);
        }
    }
}
