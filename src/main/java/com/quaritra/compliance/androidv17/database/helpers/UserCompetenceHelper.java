/*
 * Provides one shared data-access object for the UserCompetence table and a query for all
 * competence rows of a given user. getInstance builds the object lazily from HelperFactory's
 * connection source, then turns off its object cache before handing it out.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.UserCompetence;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Description
 * This class allows us to access the UserCompetence table. The methods in this class are what handle access to this table in the Database
 */
public class UserCompetenceHelper extends CMOBaseDaoImpl<UserCompetence, String> {
    private static CMOBaseDaoImpl instance = null;
    private UserCompetenceHelper(ConnectionSource connectionSource, Class<UserCompetence> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized UserCompetenceHelper getInstance() {
        if(instance == null) {
            try {
                instance = new UserCompetenceHelper(HelperFactory.getHelper().getConnectionSource(), UserCompetence.class);
                // With caching off, each query builds new UserCompetence objects instead of
                // handing back ones kept from earlier reads.
                instance.setObjectCache(false);
            } catch (SQLException se) {
                throw new IllegalStateException("cannot create dao", se);
            }
        }

        return ((UserCompetenceHelper)instance);
    }

    public List<UserCompetence> getByUserId(long userId) {
        try {
            // Returns every row whose UserID equals userId, or an empty list when none match. A
            // failed query is rethrown as IllegalStateException, so callers never receive null.
            return queryBuilder().where().eq("UserID", userId).query();
        } catch (SQLException se) {
            throw new IllegalStateException("cannot get UsserCompetence by UserId", se);
        }
    }
}
