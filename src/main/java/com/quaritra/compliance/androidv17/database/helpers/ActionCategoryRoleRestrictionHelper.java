/*
 * Finds which action-category restriction rows apply to the logged-in user by matching each row's
 * SpecificRoleID against the IDs of the user's specific roles. The public method reads those role
 * IDs from the application's current user and passes them to the private query. The DAO is created
 * once and shared.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ActionCategoryRoleRestriction;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public class ActionCategoryRoleRestrictionHelper extends CMOBaseDaoImpl<ActionCategoryRoleRestriction,String> {
    /**
     * Stays null until a construction succeeds, then holds the one shared DAO, which getInstance
     * casts back.
     */
    private static CMOBaseDaoImpl instance;

    private ActionCategoryRoleRestrictionHelper(ConnectionSource connectionSource, Class<ActionCategoryRoleRestriction> dataClass) throws SQLException
    {
        super(connectionSource,dataClass);
    }

    public static synchronized ActionCategoryRoleRestrictionHelper getInstance()
    {
        if(instance==null)
        {
            try {
                instance=new ActionCategoryRoleRestrictionHelper(HelperFactory.getHelper().getConnectionSource(),ActionCategoryRoleRestriction.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO",e);
            }
        }
        return(ActionCategoryRoleRestrictionHelper)instance;
    }

    public List<ActionCategoryRoleRestriction> getAllowedActionCategories() {
        // Uses only the keys of the user's role map, so the map's values play no part. A logged-in
        // user must exist when this is called.
        return getAllowedActionCategories(CmoApplication.getInstance().getLoggedInUser().getUsersSpecificRoles().keySet());
    }

    private List<ActionCategoryRoleRestriction> getAllowedActionCategories(Set<Long> specificRoleIDs) {
        try {
            QueryBuilder<ActionCategoryRoleRestriction, String> queryBuilder = queryBuilder();
            Where<ActionCategoryRoleRestriction, String> where = queryBuilder.where();
            where.in("SpecificRoleID", specificRoleIDs);
            return queryBuilder.query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get ActionCategoryRoleRestriction entries",e);
        }
    }

}
