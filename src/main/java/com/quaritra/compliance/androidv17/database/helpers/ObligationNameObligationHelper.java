/*
 * Supplies one shared DAO for ObligationNameObligation rows, keyed by Integer, created lazily by
 * getInstance from the connection source of HelperFactory's helper and returned unchanged on later
 * calls. Static helpers store and retrieve a single entity or a list of them in a DataBundle under
 * a fixed key; they share no state with the DAO.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ObligationNameObligation;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ObligationNameObligationHelper extends CMOBaseDaoImpl<ObligationNameObligation, Integer>{
    private static CMOBaseDaoImpl instance = null;

    public ObligationNameObligationHelper(ConnectionSource connectionSource, Class<ObligationNameObligation> clazz)
            throws SQLException {
        super(connectionSource, clazz);
    }

    public static synchronized ObligationNameObligationHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ObligationNameObligationHelper(HelperFactory.getHelper().getConnectionSource(),
                        ObligationNameObligation.class);
            } catch (SQLException e) {
                // A construction failure is rethrown unchecked and leaves the cached instance
                // null, so a later getInstance call retries instead of returning a half-built DAO.
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (ObligationNameObligationHelper) instance;
    }

    //region Bundle
    public static void putObjectToBundle(DataBundle bundle, ObligationNameObligation item) {
        bundle.putObject("ObligationNameObligation", item);
    }

    public static ObligationNameObligation getObjectFromBundle(DataBundle bundle) {
        // Returns whatever is stored under the key, cast to the entity type, so the key must hold
        // only values placed by putObjectToBundle.
        return (ObligationNameObligation) bundle.getObject("ObligationNameObligation");
    }

    public static void putListToBundle(DataBundle bundle, List<ObligationNameObligation> list) {
        bundle.putList("ObligationNameObligation", list);
    }

    public static List<ObligationNameObligation> getListFromBundle(DataBundle bundle) {
        return (List<ObligationNameObligation>) bundle.getList("ObligationNameObligation");
    }
    //endregion
}
