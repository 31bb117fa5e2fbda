/*
 * Shared ORMLite DAO over UserUserGroup link rows, created lazily from the helper factory's
 * connection source. Unlike the Long-keyed helpers beside it, this one is keyed by Integer. Its
 * finders select rows by UserGroupID: one id, an explicit id list, or the ids carried by a list of
 * AuditeeUserGroup records. Each rethrows a SQLException as an IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.AuditeeUserGroup;
import com.quaritra.compliance.androidv17.database.entities.UserUserGroup;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserUserGroupHelper extends CMOBaseDaoImpl<UserUserGroup, Integer> {
	
    public static final String TABLE_NAME = "UserUserGroup";

    public static final String COLUMN_USER_ID = "UserID";

    public static final String COLUMN_USER_GROUP_ID = "UserGroupID";
	
	private UserUserGroupHelper(ConnectionSource connectionSource,
			Class<UserUserGroup> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	private static UserUserGroupHelper instance = null;
	
	/**
	 * Synchronized lazy creation; on failure instance stays null and the next call retries.
	 */
	public static synchronized UserUserGroupHelper getInstance(){
		if (instance == null){
			try {
				instance = new UserUserGroupHelper(HelperFactory.getHelper().getConnectionSource(),UserUserGroup.class);
			} catch (SQLException ex) {
				throw new IllegalStateException("cannot create dao", ex);
				}
			}
		return instance;
	}
	
	/**
	 * Null or empty input returns a new empty list without touching the database. Otherwise each
	 * group's userGroupId is collected, duplicates included, e.g. groups with ids 4 and 9 give
	 * WHERE UserGroupID IN (4, 9).
	 */
	List<UserUserGroup> getByAuditeeGroups(List<AuditeeUserGroup> auditeeGroups) {
		if (auditeeGroups != null && !auditeeGroups.isEmpty()) {
			List<Object> userGroupIds = new ArrayList<Object>();
			for (AuditeeUserGroup auditeeUserGroup : auditeeGroups) {
				userGroupIds.add(auditeeUserGroup.userGroupId);
			}
			try {		
				return queryBuilder().where().in(COLUMN_USER_GROUP_ID, userGroupIds).query();
			} catch (SQLException e) {
				throw new IllegalStateException("cannot get userusergroups", e);
			}
		} else {
			return new ArrayList<UserUserGroup>();
		}
	}
	
	List<UserUserGroup> getUserUserGroupsByUserGroupId(String userGroupId) {
		try {
			QueryBuilder<UserUserGroup, Integer> builder = queryBuilder();
				Where<UserUserGroup, Integer> where = builder.where();
				where.eq(COLUMN_USER_GROUP_ID, userGroupId);
				
				PreparedQuery<UserUserGroup> query = builder.prepare();
				return query(query);
			} catch (SQLException e) { 
				throw new IllegalStateException("cannot get user user group", e);
			}	
	}
	
	/**
	 * Returns rows whose UserGroupID is in groupIds; the list goes to in() exactly as given.
	 */
	public List<UserUserGroup> getListByUserGroupId(List<String> groupIds) {
		try {
				return queryBuilder().where().in(COLUMN_USER_GROUP_ID, groupIds).query();
			} catch (SQLException e) { 
				throw new IllegalStateException("cannot get user user group by user group id", e);
			}	
	}
}
