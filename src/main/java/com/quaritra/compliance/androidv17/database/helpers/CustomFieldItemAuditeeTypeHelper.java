/*
 * Lazily creates one shared DAO for the CustomFieldItemAuditeeType table and fetches the rows that
 * match any of several AuditeeTypeIDs. getInstance needs HelperFactory ready with a connection
 * source. The lookup is package-private and turns query failures into an exception built by
 * Commons.getISException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItemAuditeeType;
import com.quaritra.compliance.androidv17.utils.Commons;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Helper class for managing "CustomFieldItemAuditeeType" objects in database
 */

public class CustomFieldItemAuditeeTypeHelper extends CMOBaseDaoImpl<CustomFieldItemAuditeeType, Long> {


    /**
     * Holds the one helper for this class and is null until the first creation succeeds;
     * getInstance casts it back.
     */
    private static CMOBaseDaoImpl instance;

    private CustomFieldItemAuditeeTypeHelper(ConnectionSource connectionSource,
                                             Class<CustomFieldItemAuditeeType> customFieldClass) throws SQLException
    {
        super(connectionSource, customFieldClass);
    }

    public synchronized static CustomFieldItemAuditeeTypeHelper getInstance() {
        if (null == instance) {
            try {
                instance = new CustomFieldItemAuditeeTypeHelper(HelperFactory.getHelper().getConnectionSource(),
                        CustomFieldItemAuditeeType.class);
            } catch (SQLException exc) {
                throw new IllegalStateException("cannot create helper instance", exc);
            }
        }
        return (CustomFieldItemAuditeeTypeHelper)instance;
    }

    List<CustomFieldItemAuditeeType> getByAuditeeType(final List<Long> auditeeTypes) {
        try {
            // Uses an IN condition: for ids [2, 5], rows with AuditeeTypeID 2 or 5 are returned
            // and all others are skipped.
            return queryBuilder().where().in("AuditeeTypeID", auditeeTypes).query();
        } catch (SQLException exc) {
            // Throws whatever Commons.getISException returns for this entity class and cause.
            throw Commons.getISException(CustomFieldItemAuditeeType.class, exc);
        }
    }


}
