/*
 * Keeps a single shared DAO for ObligationSpecificRole rows keyed by Integer, plus static helpers
 * that save and read one entity or a list of them in a DataBundle. getInstance creates the DAO on
 * first use from the connection source HelperFactory's helper provides; the bundle helpers work on
 * the bundle alone.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ObligationSpecificRole;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ObligationSpecificRoleHelper extends CMOBaseDaoImpl<ObligationSpecificRole, Integer>{
    /**
     * Null until the first successful getInstance; typed as the base class, so getInstance casts
     * it back.
     */
    private static CMOBaseDaoImpl instance = null;

    public ObligationSpecificRoleHelper(ConnectionSource connectionSource, Class<ObligationSpecificRole> clazz)
            throws SQLException {
        super(connectionSource, clazz);
    }

    /**
     * Synchronized on the class; a failed build leaves the field null so the next call retries.
     */
    public static synchronized ObligationSpecificRoleHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ObligationSpecificRoleHelper(HelperFactory.getHelper().getConnectionSource(),
                        ObligationSpecificRole.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (ObligationSpecificRoleHelper) instance;
    }

    //region Bundle
    public static void putObjectToBundle(DataBundle bundle, ObligationSpecificRole item) {
        bundle.putObject("ObligationSpecificRole", item);
    }

    public static ObligationSpecificRole getObjectFromBundle(DataBundle bundle) {
        return (ObligationSpecificRole) bundle.getObject("ObligationSpecificRole");
    }

    public static void putListToBundle(DataBundle bundle, List<ObligationSpecificRole> list) {
        bundle.putList("ObligationSpecificRole", list);
    }

    public static List<ObligationSpecificRole> getListFromBundle(DataBundle bundle) {
        return (List<ObligationSpecificRole>) bundle.getList("ObligationSpecificRole");
    }
    //endregion
}
