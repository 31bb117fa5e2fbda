/*
 * Holds a shared ORMLite DAO for NCAction rows with Integer keys, created on the first getInstance
 * call. Its select method reads the first row of the table with no filter.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.NCAction;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class NCActionHelper extends CMOBaseDaoImpl<NCAction, Integer> {

	private static CMOBaseDaoImpl instance = null;

	private NCActionHelper(ConnectionSource connectionSource, Class<NCAction> dataclass) throws SQLException {
		super(connectionSource, dataclass);
	}

	/**
	 * Synchronized so only one DAO is built; a SQLException becomes IllegalStateException.
	 */
	public static synchronized NCActionHelper getInstance() {
		try {
			if (instance == null) {
				instance = new NCActionHelper(HelperFactory.getHelper().getConnectionSource(), NCAction.class);
			}
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get dao", e);
		}
		return (NCActionHelper) instance;
	}
	
	/**
	 * Returns the first NCAction row with no filter or ordering, so when several rows exist the
	 * result is whichever the database yields first; null when the table is empty.
	 */
	public NCAction select() {
		try {
			QueryBuilder<NCAction, Integer> queryBuilder = queryBuilder();
			return queryBuilder.queryForFirst();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot getByAuditQuestionId ncAction row", e);
		}
		
	}
	
}
