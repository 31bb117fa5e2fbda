/*
 * Gives one shared, lazily created data-access object for Country rows keyed by Long, adding no
 * queries of its own.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Country;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CountryHelper extends CMOBaseDaoImpl<Country, Long> {
    private static CMOBaseDaoImpl instance;

    private CountryHelper(ConnectionSource cs, Class<Country> objectClass) throws SQLException {
        super(cs, objectClass);
    }

    /**
     * Synchronized so concurrent first calls build one helper; if construction throws, instance
     * stays null and a later call retries.
     */
    public static synchronized CountryHelper getInstance() {
        if (instance == null) {
            try {
                instance = new CountryHelper(HelperFactory.getHelper().getConnectionSource(), Country.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (CountryHelper) instance;
    }
}
