/*
 * Reads the roles linked to a user and carries a role object through a DataBundle. getInstance
 * supplies one shared DAO. The two static bundle methods write and read a role under the same
 * "SpecificRole" key, so a value put with putObjectToBundle is found by getObjectFromBundle.
 * getRolesForUser goes through the UserRole table with a raw SQL subquery built from the column
 * constants.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.SpecificRole;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class SpecificRoleHelper extends CMOBaseDaoImpl<SpecificRole, Long> {

    private static CMOBaseDaoImpl instance;

    public static synchronized SpecificRoleHelper getInstance() {
        if (instance == null) {
            try {
                instance = new SpecificRoleHelper(HelperFactory.getHelper().getConnectionSource(), SpecificRole.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (SpecificRoleHelper) instance;
    }

    public static final String TABLE_NAME = "SpecificRole";
    public static final String COLUMN_SPECIFIC_ROLE_ID = "SpecificRoleID";
    public static final String COLUMN_ROLE_CODE = "RoleCode";
    public static final String COLUMN_ALLOW_CREATE_EVENT = "AllowCreateEvent";
    public static final String COLUMN_ALLOW_TO_BE_ACTION_RESPONSIBLE = "AllowToBeActionResponsible";

    /**
     * Constructor
     *
     * @param connectionSource database connection source
     * @param dataClass        entity class
     * @throws SQLException if the DAO cannot be created
     */
    private SpecificRoleHelper(ConnectionSource connectionSource, Class<SpecificRole> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static void putObjectToBundle(DataBundle bundle, SpecificRole specificRole) {
        bundle.putObject("SpecificRole", specificRole);
    }

    /**
     * Casts whatever is stored under the key, so any other type stored there raises
     * ClassCastException.
     */
    public static SpecificRole getObjectFromBundle(DataBundle bundle) {
       return (SpecificRole) bundle.getObject("SpecificRole");
    }

    public List<SpecificRole> getRolesForUser(long userId) {
        // The numeric userId is written straight into the SQL text. For 42 the query becomes
        // SELECT * FROM SpecificRole SR WHERE SR.SpecificRoleID IN (SELECT SpecificRoleID FROM
        // UserRole WHERE UserID = 42), which returns every role linked to that user, or an empty
        // list.
        String query = "SELECT * FROM " + TABLE_NAME + " SR "
                + "WHERE SR." + COLUMN_SPECIFIC_ROLE_ID + " IN " +
                "(SELECT " + COLUMN_SPECIFIC_ROLE_ID + " FROM UserRole"
                + " WHERE UserID = " + userId + ")";

        try {
            // getRawRowMapper turns each raw result row back into a SpecificRole entity; a query
            // failure becomes an IllegalStateException.
            return queryRaw(query, getRawRowMapper()).getResults();
        } catch (SQLException e) {
            throw new IllegalStateException("Cant query SpecificRole by user", e);
        }
    }
}
