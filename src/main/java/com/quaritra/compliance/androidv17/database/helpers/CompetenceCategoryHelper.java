/*
 * Gives one shared data-access object for CompetenceCategory rows keyed by String, plus two static
 * methods that store and fetch a CompetenceCategory in a DataBundle under one fixed key. The
 * bundle methods need no database access.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.CompetenceCategory;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CompetenceCategoryHelper extends CMOBaseDaoImpl<CompetenceCategory, String> {
    private static CMOBaseDaoImpl instance;

    private CompetenceCategoryHelper(ConnectionSource cs, Class<CompetenceCategory> objectClass) throws SQLException {
        super(cs, objectClass);
    }

    public static synchronized CompetenceCategoryHelper getInstance() {
        if (instance == null) {
            try {
                instance = new CompetenceCategoryHelper(HelperFactory.getHelper().getConnectionSource(), CompetenceCategory.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (CompetenceCategoryHelper) instance;
    }

    /**
     * Reads the value stored by putObjectToBundle under the same key; anything else stored there
     * causes a ClassCastException.
     */
    public static CompetenceCategory getObjectFromBundle(DataBundle data) {
        return (CompetenceCategory) data.getObject("CompetenceCategory");
    }

    /**
     * The key must stay identical to the one getObjectFromBundle reads.
     */
    public static void putObjectToBundle(DataBundle data, CompetenceCategory obj) {
        data.putObject("CompetenceCategory", obj);
    }
}
