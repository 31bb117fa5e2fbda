/*
 * Supplies one shared data-access object for ObligationApplicability rows, keyed by Integer, and
 * static helpers that move a single entity or a list of them in and out of a DataBundle.
 * getInstance builds the DAO on first use from the connection source of HelperFactory's helper, so
 * that helper must be ready before the first call. The bundle methods do not touch the DAO; each
 * put and its matching get meet through the same fixed key string.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ObligationApplicability;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ObligationApplicabilityHelper extends CMOBaseDaoImpl<ObligationApplicability, Integer> {
    /**
     * Null until getInstance first succeeds; it is held as the base type and cast back on return.
     */
    private static CMOBaseDaoImpl instance = null;

    public ObligationApplicabilityHelper(ConnectionSource connectionSource, Class<ObligationApplicability> clazz)
            throws SQLException {
        super(connectionSource, clazz);
    }

    public static synchronized ObligationApplicabilityHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ObligationApplicabilityHelper(HelperFactory.getHelper().getConnectionSource(),
                        ObligationApplicability.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (ObligationApplicabilityHelper) instance;
    }

    //region Bundle
    public static void putObjectToBundle(DataBundle bundle, ObligationApplicability item) {
        bundle.putObject("ObligationApplicability", item);
    }

    public static ObligationApplicability getObjectFromBundle(DataBundle bundle) {
        return (ObligationApplicability) bundle.getObject("ObligationApplicability");
    }

    public static void putListToBundle(DataBundle bundle, List<ObligationApplicability> list) {
        bundle.putList("ObligationApplicability", list);
    }

    public static List<ObligationApplicability> getListFromBundle(DataBundle bundle) {
        return (List<ObligationApplicability>) bundle.getList("ObligationApplicability");
    }
    //endregion
}
