/*
 * Gives one shared data-access object for Consequence rows keyed by String, with a sorted listing
 * and a lookup by code, both against the Code column.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Consequence;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ConsequenceHelper extends CMOBaseDaoImpl<Consequence, String> {
    private static CMOBaseDaoImpl instance;

    private static final String COLUMN_CODE = "Code";

    private ConsequenceHelper(ConnectionSource cs, Class<Consequence> objectClass) throws SQLException {
        super(cs, objectClass);
    }

    public static synchronized ConsequenceHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ConsequenceHelper(HelperFactory.getHelper().getConnectionSource(), Consequence.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (ConsequenceHelper) instance;
    }

    /**
     * Returns consequences ordered by Code ascending, skipping rows whose Code is -1. On
     * SQLException it prints the stack trace and returns null instead of throwing, so callers must
     * check for null.
     */
    public List<Consequence> getConsequences() {
        try {
            return queryBuilder().orderBy(COLUMN_CODE, true).where().ne(COLUMN_CODE, -1L).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;

        }
    }

    /**
     * Returns the first row with the given code, or null if none matches; failures throw
     * IllegalStateException.
     */
    public Consequence getByCode(int code) {
        try {
            return queryBuilder().where().eq(COLUMN_CODE, code).queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get consequence", e);
        }
    }
}
