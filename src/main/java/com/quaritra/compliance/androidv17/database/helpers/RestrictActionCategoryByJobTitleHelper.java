/*
 * Gives every caller one shared DAO for the rows that restrict an action category by job title,
 * keyed by Integer. getInstance builds it on first use from HelperFactory's connection source, and
 * getByActionCategory lists one category's rows.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.RestrictActionCategoryByJobTitle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class RestrictActionCategoryByJobTitleHelper extends CMOBaseDaoImpl<RestrictActionCategoryByJobTitle, Integer> {

    /**
     * Typed as the base DAO class and cast back on return. Each helper class holds its own field,
     * so helpers never share an instance.
     */
    private static CMOBaseDaoImpl instance;

    /**
     * Dao singleton
     */
    public static synchronized RestrictActionCategoryByJobTitleHelper getInstance() {
        // Synchronized so two threads calling at once cannot both see null and build two DAOs. If
        // construction throws, the field stays null and a later call tries again.
        if(instance == null) {
            try {
                instance = new RestrictActionCategoryByJobTitleHelper(HelperFactory.getHelper().getConnectionSource(),
                        RestrictActionCategoryByJobTitle.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (RestrictActionCategoryByJobTitleHelper) instance;
    }

    /**
     * Constructor
     *
     * @param connectionSource database connection source
     * @param dataClass        entity class
     * @throws SQLException if the DAO cannot be created
     */
    private RestrictActionCategoryByJobTitleHelper(ConnectionSource connectionSource, Class<RestrictActionCategoryByJobTitle> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Returns list of RestrictActionCategoryByJobTitle entries for action category by id.
     *
     * @param actionCategoryId action category identifier
     * @return selection result
     */
    public List<RestrictActionCategoryByJobTitle> getByActionCategory(long actionCategoryId) {
        try {
            // Filters on ActionCategoryID. A category with no rows yields an empty list, and any
            // SQLException surfaces as an unchecked IllegalStateException.
            return queryBuilder().where()
                    .eq("ActionCategoryID", actionCategoryId)
                    .query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get RestrictActionCategoryByJobTitle entries", e);
        }
    }
}
