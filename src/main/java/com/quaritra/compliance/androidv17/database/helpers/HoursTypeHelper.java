/*
 * Supplies one lazily created object for hours-type rows keyed by string, with no queries beyond
 * those inherited from the base class. getInstance is synchronized. It builds the object on first
 * use from the shared connection source and wraps a SQLException in IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.HoursType;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class HoursTypeHelper extends CMOBaseDaoImpl<HoursType, String> {
    /**
     * Null until the first successful getInstance call.
     */
    private static CMOBaseDaoImpl instance = null;

    private HoursTypeHelper(ConnectionSource connectionSource, Class<HoursType> modelClass) throws SQLException {
        super(connectionSource, modelClass);
    }

    public static synchronized HoursTypeHelper getInstance() {
        if (instance == null) {
            try {
                instance = new HoursTypeHelper(HelperFactory.getHelper().getConnectionSource(), HoursType.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return ((HoursTypeHelper) instance);
    }
}
