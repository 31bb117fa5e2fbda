/*
 * Looks up, by action category, the rows that restrict that category to individual users, with
 * Long primary keys. getInstance lazily creates one DAO from HelperFactory's connection source,
 * and every call to getByActionCategory reuses it.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.RestrictActionCategoryByUser;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class RestrictActionCategoryByUserHelper extends CMOBaseDaoImpl<RestrictActionCategoryByUser, Long> {

    private static CMOBaseDaoImpl instance;

    /**
     * Dao singleton
     */
    public static synchronized RestrictActionCategoryByUserHelper getInstance() {
        // The first successful call stores the DAO and later calls return it unchanged. A failed
        // construction leaves the field null, so a retry is possible.
        if(instance == null) {
            try {
                instance = new RestrictActionCategoryByUserHelper(HelperFactory.getHelper().getConnectionSource(),
                        RestrictActionCategoryByUser.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (RestrictActionCategoryByUserHelper) instance;
    }

    /**
     * Constructor
     *
     * @param connectionSource database connection source
     * @param dataClass        entity class
     * @throws SQLException if the DAO cannot be created
     */
    private RestrictActionCategoryByUserHelper(ConnectionSource connectionSource, Class<RestrictActionCategoryByUser> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Returns list of RestrictActionCategoryByUser entries by action category id.
     *
     * @param actionCategoryId action category identifier
     * @return selection result
     */
    public List<RestrictActionCategoryByUser> getByActionCategory(long actionCategoryId) {
        try {
            // The long id is bound as an equality on ActionCategoryID; for example, 15 returns
            // every row whose ActionCategoryID is 15. A database failure is rethrown unchecked
            // with the SQLException as its cause.
            return queryBuilder().where()
                    .eq("ActionCategoryID", actionCategoryId)
                    .query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get RestrictActionCategoryByUser entries", e);
        }
    }
}
