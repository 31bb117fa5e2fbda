/*
 * Gives one shared data-access object for Bulletin rows with ORMLite's object cache turned off,
 * and selects the bulletins whose end date is still in the future.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Bulletin;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class BulletinHelper extends CMOBaseDaoImpl<Bulletin, Long> {
    private static CMOBaseDaoImpl instance;

    private BulletinHelper(ConnectionSource cs, Class<Bulletin> objectClass) throws SQLException {
        super(cs, objectClass);
    }

    public static synchronized BulletinHelper getInstance() {
        if (instance == null) {
            try {
                instance = new BulletinHelper(HelperFactory.getHelper().getConnectionSource(), Bulletin.class);
                // Turning the object cache off means each query builds fresh Bulletin objects
                // rather than returning instances cached from earlier reads.
                instance.setObjectCache(false);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (BulletinHelper) instance;
    }

    /**
     * Compares against the time captured once at the call. The test is strictly greater, so a
     * bulletin ending exactly now is left out, and a row with a null EndDate never satisfies the
     * comparison.
     */
    public List<Bulletin> getActualBulletins() {
        Date date = new Date();
        try {
            return queryBuilder()
                    .where()
                    .gt("EndDate", date)
                    .query();
        } catch (SQLException e) {
            throw new IllegalStateException("Cant find action bulletins for activity", e);
        }
    }

}
