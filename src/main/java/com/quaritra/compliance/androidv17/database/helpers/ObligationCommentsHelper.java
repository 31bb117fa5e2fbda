/*
 * Gives callers one shared DAO for ObligationComments rows keyed by Integer, created on first
 * request from the connection source of HelperFactory's helper. Static helpers store and read a
 * single entity or a list in a DataBundle. Puts and gets pair up only through the shared key
 * string, so a value stored by one helper is read back by its counterpart.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ObligationComments;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ObligationCommentsHelper extends CMOBaseDaoImpl<ObligationComments, Integer>{
    private static CMOBaseDaoImpl instance = null;

    public ObligationCommentsHelper(ConnectionSource connectionSource, Class<ObligationComments> clazz)
            throws SQLException {
        super(connectionSource, clazz);
    }

    public static synchronized ObligationCommentsHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ObligationCommentsHelper(HelperFactory.getHelper().getConnectionSource(),
                        ObligationComments.class);
            } catch (SQLException e) {
                // A SQLException here surfaces as an unchecked IllegalStateException, so callers
                // of getInstance need no throws clause; the cached field is left unset.
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (ObligationCommentsHelper) instance;
    }

    //region Bundle
    public static void putObjectToBundle(DataBundle bundle, ObligationComments item) {
        bundle.putObject("ObligationComments", item);
    }

    public static ObligationComments getObjectFromBundle(DataBundle bundle) {
        return (ObligationComments) bundle.getObject("ObligationComments");
    }

    public static void putListToBundle(DataBundle bundle, List<ObligationComments> list) {
        bundle.putList("ObligationComments", list);
    }

    public static List<ObligationComments> getListFromBundle(DataBundle bundle) {
        return (List<ObligationComments>) bundle.getList("ObligationComments");
    }
    //endregion
}
