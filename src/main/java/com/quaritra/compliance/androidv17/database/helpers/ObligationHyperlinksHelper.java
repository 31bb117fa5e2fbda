/*
 * Keeps one shared DAO for ObligationHyperlinks rows, keyed by String, built on the first
 * getInstance call from the connection source of HelperFactory's helper and reused after that.
 * Static helpers alongside it move a single entity or a list of them into and out of a DataBundle.
 * Each put and get pair meets through the same key string and never uses the DAO.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ObligationHyperlinks;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ObligationHyperlinksHelper extends CMOBaseDaoImpl<ObligationHyperlinks, String>{
    private static CMOBaseDaoImpl instance = null;

    public ObligationHyperlinksHelper(ConnectionSource connectionSource, Class<ObligationHyperlinks> clazz)
            throws SQLException {
        super(connectionSource, clazz);
    }

    /**
     * Class-level locking makes the null check and the assignment one step, so two threads cannot
     * each build a DAO.
     */
    public static synchronized ObligationHyperlinksHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ObligationHyperlinksHelper(HelperFactory.getHelper().getConnectionSource(),
                        ObligationHyperlinks.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (ObligationHyperlinksHelper) instance;
    }

    //region Bundle
    public static void putObjectToBundle(DataBundle bundle, ObligationHyperlinks item) {
        bundle.putObject("ObligationHyperlinks", item);
    }

    public static ObligationHyperlinks getObjectFromBundle(DataBundle bundle) {
        return (ObligationHyperlinks) bundle.getObject("ObligationHyperlinks");
    }

    public static void putListToBundle(DataBundle bundle, List<ObligationHyperlinks> list) {
        bundle.putList("ObligationHyperlinks", list);
    }

    public static List<ObligationHyperlinks> getListFromBundle(DataBundle bundle) {
        return (List<ObligationHyperlinks>) bundle.getList("ObligationHyperlinks");
    }
    //endregion
}
