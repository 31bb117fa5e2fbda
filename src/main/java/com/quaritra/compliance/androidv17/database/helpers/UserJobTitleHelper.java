/*
 * Gives the app one shared ORMLite DAO over UserJobTitle rows keyed by Long, built on first use
 * from the helper factory's connection source. Its two finders filter on the JobTitleID or UserID
 * column. They rethrow any SQLException as an unchecked IllegalStateException, so callers never
 * handle checked database errors.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.UserJobTitle;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class UserJobTitleHelper extends CMOBaseDaoImpl<UserJobTitle, Long> {
	
	private UserJobTitleHelper(ConnectionSource connectionSource,
			Class<UserJobTitle> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	private static UserJobTitleHelper instance = null;
	
	/**
	 * Synchronized so that concurrent first calls create only one DAO. If construction fails, the
	 * exception propagates, instance stays null and the next call tries again.
	 */
	public static synchronized UserJobTitleHelper getInstance(){
		if (instance == null){
			try {
				instance = new UserJobTitleHelper(HelperFactory.getHelper().getConnectionSource(),UserJobTitle.class);
			} catch (SQLException ex) {
				throw new IllegalStateException("cannot create dao", ex);
				}
			}
		return instance;
	}
	
	/**
	 * Package-private; builds WHERE JobTitleID = ? and returns every matching row, or an empty
	 * list when none match.
	 */
	List<UserJobTitle> getByJobTitleId(String jobTitleId) { 
		try {
			QueryBuilder<UserJobTitle, Long> builder = queryBuilder();
			Where<UserJobTitle, Long> where = builder.where();
			where.eq("JobTitleID", jobTitleId);
			
			PreparedQuery<UserJobTitle> query = builder.prepare();
			return query(query);
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get UserJobTitle entries by jobtitle id", e);
		}
	}
	
    public List<UserJobTitle> getByUser(long userId) {
        try {
                return queryBuilder().where().eq("UserID", userId).query();
        }
        catch (SQLException e) {
                throw new IllegalStateException("cannot get UserJobTitle entries", e);
        }
}

}
