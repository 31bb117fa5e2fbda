/*
 * Lazily creates one shared DAO for the CustomFieldItemAuditQTemplate table and lists its rows
 * whose UniqueTemplateID matches a given string. getInstance depends on HelperFactory already
 * supplying a connection source. The lookup is package-private, so only this helpers package uses
 * it.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItemAuditQTemplate;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Helper class for managing "CustomFieldItemAuditQTemplate" objects in database
 */

public class CustomFieldItemAuditQTemplateHelper extends CMOBaseDaoImpl<CustomFieldItemAuditQTemplate, Long> {

    private static CMOBaseDaoImpl instance;

    private CustomFieldItemAuditQTemplateHelper(ConnectionSource connectionSource,
                                                Class<CustomFieldItemAuditQTemplate> customFieldClass) throws SQLException {
        super(connectionSource, customFieldClass);
    }

    /**
     * Synchronized so that concurrent first calls create only one helper. A SQLException during
     * creation is rethrown unchecked and leaves instance null for a later retry.
     */
    public synchronized static CustomFieldItemAuditQTemplateHelper getInstance() {
        if (null == instance) {
            try {
                instance = new CustomFieldItemAuditQTemplateHelper(HelperFactory.getHelper().getConnectionSource(),
                        CustomFieldItemAuditQTemplate.class);
            } catch (SQLException exc) {
                throw new IllegalStateException("cannot create helper instance", exc);
            }
        }
        return (CustomFieldItemAuditQTemplateHelper)instance;
    }

    List<CustomFieldItemAuditQTemplate> getByQtemplateId(String qtemplateId) {
        try {
            // Compares the text exactly as given. No matching template gives an empty list, while
            // a failing query throws.
            return queryBuilder().where().eq("UniqueTemplateID", qtemplateId).query();
        } catch (SQLException exc) {
            throw new IllegalStateException("cannot get CustomFieldItemAuditQTemplate entries", exc);
        }
    }

}
