/*
 * Supplies one shared DAO for finding status rows, keyed by Integer. It adds no queries of its
 * own, so callers use the inherited DAO methods.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.SpecificFindingStatus;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class SpecificFindingStatusHelper extends CMOBaseDaoImpl<SpecificFindingStatus, Integer> {

    private static CMOBaseDaoImpl instance;

    /**
     * Dao singleton
     */
    public static synchronized SpecificFindingStatusHelper getInstance() {
        // Builds the DAO on the first call from HelperFactory's connection source and returns the
        // same object afterwards. The synchronized method keeps two threads from creating it
        // twice, and a failure is rethrown as IllegalStateException while the field stays null for
        // a later retry.
        if (instance == null) {
            try {
                instance = new SpecificFindingStatusHelper(HelperFactory.getHelper().getConnectionSource(),
                        SpecificFindingStatus.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (SpecificFindingStatusHelper) instance;
    }

    /**
     * Constructor
     *
     * @param connectionSource database connection source
     * @param dataClass        entity class
     * @throws SQLException if the DAO cannot be created
     */
    private SpecificFindingStatusHelper(ConnectionSource connectionSource, Class<SpecificFindingStatus> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
