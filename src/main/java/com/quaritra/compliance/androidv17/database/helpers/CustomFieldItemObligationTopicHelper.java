/*
 * Gives one shared ORMLite DAO for CustomFieldItemObligationTopic rows keyed by Long, with no
 * queries beyond those inherited from CMOBaseDaoImpl.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItemObligationTopic;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CustomFieldItemObligationTopicHelper
        extends CMOBaseDaoImpl<CustomFieldItemObligationTopic, Long> {
    private static CMOBaseDaoImpl instance;

    /**
     * Lazily builds the instance from HelperFactory's connection source. It is synchronized so
     * concurrent first calls share one object, and a construction failure becomes an
     * IllegalStateException that leaves the field null for a retry.
     */
    public static synchronized CustomFieldItemObligationTopicHelper getInstance() {
        if (instance == null) {
            try {
                instance = new CustomFieldItemObligationTopicHelper(HelperFactory.getHelper()
                        .getConnectionSource(), CustomFieldItemObligationTopic.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }

        return (CustomFieldItemObligationTopicHelper) instance;
    }

    private CustomFieldItemObligationTopicHelper(ConnectionSource connectionSource,
            Class<CustomFieldItemObligationTopic> type) throws SQLException {
        super(connectionSource, type);
    }
}
