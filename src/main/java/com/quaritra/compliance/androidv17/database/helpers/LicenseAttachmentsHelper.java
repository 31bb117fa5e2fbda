/*
 * Supplies a shared, lazily created object for license attachment rows keyed by Integer. Static
 * helpers move one attachment, or a list of them, through a DataBundle under the key
 * "LicenseAttachments". There are no custom queries, so reads and writes use the inherited base
 * methods.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.LicenseAttachments;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class LicenseAttachmentsHelper extends CMOBaseDaoImpl<LicenseAttachments, Integer> {
    private static CMOBaseDaoImpl instance = null;

    /**
     * Public, so code may build its own object in addition to the one getInstance shares.
     */
    public LicenseAttachmentsHelper(ConnectionSource connectionSource, Class<LicenseAttachments> modelClass) throws SQLException {
        super(connectionSource, modelClass);
    }

    /**
     * Synchronized lazy creation. A SQLException during construction becomes IllegalStateException
     * and leaves the field null, so a later call retries.
     */
    public static synchronized LicenseAttachmentsHelper getInstance() {
        if (instance == null) {
            try {
                instance = new LicenseAttachmentsHelper(HelperFactory.getHelper().getConnectionSource(), LicenseAttachments.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return ((LicenseAttachmentsHelper) instance);
    }

    public static void putObjectToBundle(DataBundle b, LicenseAttachments obj) {
        b.putObject("LicenseAttachments", obj);
    }

    public static LicenseAttachments getObjectFromBundle(DataBundle b) {
        return (LicenseAttachments) b.getObject("LicenseAttachments");
    }

    public static void putListToBundle(DataBundle b, List<LicenseAttachments> list) {
        b.putList("LicenseAttachments", list);
    }

    /**
     * Because of erasure this list cast is unchecked. A list of some other type fails only when
     * one of its elements is used as LicenseAttachments.
     */
    public static List<LicenseAttachments> getListFromBundle(DataBundle b) {
        return (List<LicenseAttachments>) b.getList("LicenseAttachments");
    }
}
