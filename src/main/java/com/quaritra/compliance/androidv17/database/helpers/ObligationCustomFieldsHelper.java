/*
 * Manages a single shared DAO for ObligationCustomFields rows, whose ID type is String, and
 * exposes static helpers that carry one entity or a list of them through a DataBundle. getInstance
 * creates the DAO lazily from HelperFactory's connection source and returns the same object
 * afterwards; the bundle helpers never use it.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ObligationCustomFields;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ObligationCustomFieldsHelper extends CMOBaseDaoImpl<ObligationCustomFields, String>{
    private static CMOBaseDaoImpl instance = null;

    /**
     * Public, so code may build further DAOs directly; only the one created inside getInstance is
     * cached and shared.
     */
    public ObligationCustomFieldsHelper(ConnectionSource connectionSource, Class<ObligationCustomFields> clazz)
            throws SQLException {
        super(connectionSource, clazz);
    }

    public static synchronized ObligationCustomFieldsHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ObligationCustomFieldsHelper(HelperFactory.getHelper().getConnectionSource(),
                        ObligationCustomFields.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (ObligationCustomFieldsHelper) instance;
    }

    //region Bundle
    public static void putObjectToBundle(DataBundle bundle, ObligationCustomFields item) {
        bundle.putObject("ObligationCustomFields", item);
    }

    public static ObligationCustomFields getObjectFromBundle(DataBundle bundle) {
        return (ObligationCustomFields) bundle.getObject("ObligationCustomFields");
    }

    public static void putListToBundle(DataBundle bundle, List<ObligationCustomFields> list) {
        bundle.putList("ObligationCustomFields", list);
    }

    public static List<ObligationCustomFields> getListFromBundle(DataBundle bundle) {
        // The stored list is cast to the entity type without checking its elements, so only lists
        // placed by putListToBundle should sit under this key.
        return (List<ObligationCustomFields>) bundle.getList("ObligationCustomFields");
    }
    //endregion
}
