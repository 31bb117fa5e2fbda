/*
 * Copies every CustomName row's itemId and itemName into the CustomNames store, using a lazily
 * created shared DAO. getInstance needs HelperFactory's connection source to be available first.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.CustomName;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CustomNameHelper extends CMOBaseDaoImpl<CustomName, Long> {
    private static CMOBaseDaoImpl instance;

    /**
     * Synchronized so concurrent first calls share one instance; construction failure is rethrown
     * as IllegalStateException.
     */
    public static synchronized CustomNameHelper getInstance() {
        if (instance == null) {
            try {
                instance = new CustomNameHelper(HelperFactory.getHelper()
					   .getConnectionSource(), CustomName.class);
            } catch (SQLException e) {
                throw new IllegalStateException(
                    "cannot create helper instance", e);
            }
        }

        return (CustomNameHelper) instance;
    }

    private CustomNameHelper(ConnectionSource connectionSource,
                             Class<CustomName> type) throws SQLException {
        super(connectionSource, type);
    }

    /**
     * Reads the whole table with queryForAll and passes each row to CustomNames.put in the order
     * returned; an empty table puts nothing.
     */
    public void loadCustomNames() {
        for (CustomName name : this.queryForAll())
            CustomNames.put(name.itemId, name.itemName);
    }
}
