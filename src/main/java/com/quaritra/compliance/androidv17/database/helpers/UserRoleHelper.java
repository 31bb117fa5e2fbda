/*
 * Shared ORMLite DAO over UserRole rows keyed by Long, created lazily from the helper factory's
 * connection source like the other helpers here. Its finders select rows by one SpecificRoleID, by
 * a list of them, or by a single string value. Each turns a SQLException into an
 * IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.UserRole;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class UserRoleHelper extends CMOBaseDaoImpl<UserRole, Long> {
	
    /**
     * Names exposed for callers that build their own queries. The finders below write
     * SpecificRoleID literally, so renaming the column means changing both places.
     */
    public static final String TABLE_NAME = "UserRole";

    public static final String COLUMN_USER_ID = "UserID";

    public static final String COLUMN_SPECIFIC_ROLE_ID = "SpecificRoleID";
	
	private UserRoleHelper(ConnectionSource connectionSource,
			Class<UserRole> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	private static UserRoleHelper instance = null;
	
	/**
	 * Synchronized lazy creation; a failed construction leaves instance null, so a later call
	 * retries.
	 */
	public static synchronized UserRoleHelper getInstance(){
		if (instance == null){
			try {
				instance = new UserRoleHelper(HelperFactory.getHelper().getConnectionSource(),UserRole.class);
			} catch (SQLException ex) {
				throw new IllegalStateException("cannot create dao", ex);
				}
			}
		return instance;
	}
	
	List<UserRole> getBySpecificRoleId(long specificRoleId) { 
		try {
			QueryBuilder<UserRole, Long> builder = queryBuilder();
			Where<UserRole, Long> where = builder.where();
			where.eq("SpecificRoleID", specificRoleId);
			
			PreparedQuery<UserRole> query = builder.prepare();
			return query(query);
		} catch (SQLException e) {
			throw new IllegalStateException("cannot find user roles by specific role id", e);
		}
	}
	/**
	 * Matches rows whose SpecificRoleID is any of the given ids, e.g. [3, 7] yields WHERE
	 * SpecificRoleID IN (3, 7).
	 */
	public List<UserRole> getBySpecificRolesIds(List<Long> rolesIds) { 
		try {
			QueryBuilder<UserRole, Long> builder = queryBuilder();
			Where<UserRole, Long> where = builder.where();
			where.in("SpecificRoleID", rolesIds);
			PreparedQuery<UserRole> query = builder.prepare();
			return query(query);
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get user roles entries", e);
		}
	}
	
	public List<UserRole> getUserRoleBySpecificRolesIds(String rolesIds) { 
		try {
			// The whole string goes to in() as one value, so only rows whose SpecificRoleID equals
			// that exact string match.
			return queryBuilder()
				.where().in("SpecificRoleID", rolesIds.toString()).query();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get user roles entries", e);
		}
	}
}
