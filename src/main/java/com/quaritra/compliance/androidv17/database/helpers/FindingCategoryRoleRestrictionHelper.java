/*
 * Reads the rows that allow finding categories for specific roles, through one lazily built shared
 * DAO keyed by Long. getByUser turns a user's specific roles into role ids and queries the rows
 * whose SpecificRoleID is among them. FindingCategoryHelper uses the result to decide which
 * categories a user may pick.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.FindingCategoryRoleRestriction;
import com.quaritra.compliance.androidv17.database.entities.SpecificRole;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FindingCategoryRoleRestrictionHelper extends CMOBaseDaoImpl<FindingCategoryRoleRestriction, Long> {
    private static FindingCategoryRoleRestrictionHelper instance;
    /**
     * Synchronized lazy creation: the first call builds the DAO from HelperFactory's connection
     * source, and later calls reuse it. A SQLException is rethrown as IllegalStateException.
     */
    public static synchronized FindingCategoryRoleRestrictionHelper getInstance(){
        if(instance == null) {
            try {
                instance = new FindingCategoryRoleRestrictionHelper(HelperFactory.getHelper().getConnectionSource(),
                        FindingCategoryRoleRestriction.class);
            }catch (SQLException ex){
                throw new IllegalStateException("cannot create helper instance", ex);
            }
        }
        return instance;
    }

    /**
     * Instances of FindingCategoryRoleRestrictionHelper should be obtained with getInstance
     * @param connectionSource source for dao creation
     * @param dataClass FindingCategoryRoleRestriction.class
     * @throws java.sql.SQLException if cannot build dao
     */
    private FindingCategoryRoleRestrictionHelper(ConnectionSource connectionSource, Class<FindingCategoryRoleRestriction> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Package-private. Returns every restriction whose SpecificRoleID is among the given ids; one
     * role can have several rows.
     */
    List<FindingCategoryRoleRestriction> getBySpecificRoleID(Collection<Long> roleIDs){
        try {
            return queryBuilder()
                    .where()
                    .in("SpecificRoleID", roleIDs)
                    .query();
        } catch (SQLException e) {
            throw new IllegalStateException("Cant query FindingCategoryRoleRestriction by specificRoleIDs", e);
        }
    }

    List<FindingCategoryRoleRestriction> getByUser(User user){
        List<Long> roleIDs = new ArrayList<>();
        // Reads the values of the user's role map, so the map keys play no part. A user with roles
        // 2 and 8 gives the query SpecificRoleID IN (2, 8).
        for (SpecificRole role: user.getUsersSpecificRoles().values()){
            roleIDs.add(role.specificRoleId);
        }

        return getBySpecificRoleID(roleIDs);
    }

}
