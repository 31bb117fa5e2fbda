package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.RestrictActionCategoryByRole;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO for RestrictActionCategoryByRole rows with a String id. The private constructor leaves
 * getInstance as the only way in.
 */
public class RestrictActionCategoryByRoleHelper extends CMOBaseDaoImpl<RestrictActionCategoryByRole, String> {

    private static CMOBaseDaoImpl instance;

    /**
     * Dao singleton
     */
    public static synchronized RestrictActionCategoryByRoleHelper getInstance() {
        // Runs under the class lock, so only one DAO is built. A failed build throws and leaves
        // instance null, so a later call can retry.
        if(instance == null) {
            try {
                instance = new RestrictActionCategoryByRoleHelper(HelperFactory.getHelper().getConnectionSource(),
                        RestrictActionCategoryByRole.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (RestrictActionCategoryByRoleHelper) instance;
    }

    /**
     * Constructor
     *
     * @param connectionSource database connection source
     * @param dataClass        entity class
     * @throws SQLException if the DAO cannot be created
     */
    private RestrictActionCategoryByRoleHelper(ConnectionSource connectionSource, Class<RestrictActionCategoryByRole> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Returns list of RestrictActionCategoryByRole entries for action category by id.
     *
     * @param actionCategoryId action category identifier
     * @return selection result
     */
    public List<RestrictActionCategoryByRole> getByActionCategory(long actionCategoryId) {
        try {
            // Filters on the "ActionCategoryID" column name, which must match the entity mapping.
            // An unknown id returns an empty list.
            return queryBuilder().where()
                    .eq("ActionCategoryID", actionCategoryId)
                    .query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get RestrictActionCategoryByRole entries", e);
        }
    }
}
