/*
 * Holds a lazily created, shared DAO for ObligationAttachments rows, whose ID type is String.
 * Static helpers put or read one entity, or a list of them, in a DataBundle under a fixed key.
 * getInstance takes its connection source from HelperFactory's helper, and the bundle helpers do
 * not depend on the DAO.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ObligationAttachments;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ObligationAttachmentsHelper extends CMOBaseDaoImpl<ObligationAttachments, String>{
    private static CMOBaseDaoImpl instance = null;

    public ObligationAttachmentsHelper(ConnectionSource connectionSource, Class<ObligationAttachments> clazz)
            throws SQLException {
        super(connectionSource, clazz);
    }

    /**
     * Synchronized on the class, so threads racing on the first call get the same DAO. If
     * construction throws, instance stays null and the next call tries again.
     */
    public static synchronized ObligationAttachmentsHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ObligationAttachmentsHelper(HelperFactory.getHelper().getConnectionSource(),
                        ObligationAttachments.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (ObligationAttachmentsHelper) instance;
    }

    //region Bundle
    public static void putObjectToBundle(DataBundle bundle, ObligationAttachments item) {
        bundle.putObject("ObligationAttachments", item);
    }

    public static ObligationAttachments getObjectFromBundle(DataBundle bundle) {
        return (ObligationAttachments) bundle.getObject("ObligationAttachments");
    }

    public static void putListToBundle(DataBundle bundle, List<ObligationAttachments> list) {
        bundle.putList("ObligationAttachments", list);
    }

    public static List<ObligationAttachments> getListFromBundle(DataBundle bundle) {
        return (List<ObligationAttachments>) bundle.getList("ObligationAttachments");
    }
    //endregion
}
