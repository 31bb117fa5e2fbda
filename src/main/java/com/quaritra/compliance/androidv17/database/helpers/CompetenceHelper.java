/*
 * Gives one shared, lazily created data-access object for Competence rows keyed by String, adding
 * no queries of its own.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Competence;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CompetenceHelper extends CMOBaseDaoImpl<Competence, String> {
    private static CMOBaseDaoImpl instance;

    private CompetenceHelper(ConnectionSource cs, Class<Competence> objectClass) throws SQLException {
        super(cs, objectClass);
    }

    /**
     * Synchronized so only one helper is built; a failed construction leaves instance null so the
     * next call retries.
     */
    public static synchronized CompetenceHelper getInstance() {
        if (instance == null) {
            try {
                instance = new CompetenceHelper(HelperFactory.getHelper().getConnectionSource(), Competence.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (CompetenceHelper) instance;
    }
}
