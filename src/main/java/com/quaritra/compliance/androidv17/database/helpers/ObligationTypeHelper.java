/*
 * Provides one shared ORMLite DAO for ObligationType entities with String ids, plus static helpers
 * that store and read ObligationType objects and lists in a DataBundle. getInstance builds the DAO
 * lazily from the connection source of HelperFactory's helper on the first call and returns the
 * same object afterwards. Every bundle helper uses the entity's simple class name as its key, so
 * each put pairs with the matching get.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ObligationType;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ObligationTypeHelper extends CMOBaseDaoImpl<ObligationType, String> {

    private static CMOBaseDaoImpl instance = null;

    /**
     * Synchronized so that concurrent first calls create only one DAO. A SQLException during
     * construction is rethrown unchecked and leaves instance null, so the next call tries again.
     */
    public static synchronized ObligationTypeHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ObligationTypeHelper(HelperFactory.getHelper().getConnectionSource(), ObligationType.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }

        return (ObligationTypeHelper) instance;
    }

    public ObligationTypeHelper(ConnectionSource connectionSource, Class<ObligationType> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static void putObjectToBundle(DataBundle bundle, ObligationType obligationType) {
        bundle.putObject(ObligationType.class.getSimpleName(), obligationType);
    }

    public static ObligationType getObjectFromBundle(DataBundle bundle) {
        return (ObligationType) bundle.getObject(ObligationType.class.getSimpleName());
    }

    public static void putListToBundle(DataBundle bundle, List<ObligationType> obligationTypes) {
        bundle.putList(ObligationType.class.getSimpleName(), obligationTypes);
    }

    public static List<ObligationType> getListFromBundle(DataBundle bundle) {
        return (List<ObligationType>) bundle.getList(ObligationType.class.getSimpleName());
    }
}
