/*
 * Provides a shared ORMLite DAO for ModuleAccessibility rows with Integer keys, created lazily by
 * getInstance. Its get method reads the first row of the table with no filter.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ModuleAccessibility;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class ModuleAccessibilityHelper extends CMOBaseDaoImpl<ModuleAccessibility, Integer>{
	private static CMOBaseDaoImpl instance = null;

	/**
	 * Synchronized lazy creation; construction failure is rethrown as IllegalStateException and
	 * nothing is cached.
	 */
	public static synchronized ModuleAccessibilityHelper getInstance() {
		try {
			if (instance == null)
				instance = new ModuleAccessibilityHelper(HelperFactory
						.getHelper().getConnectionSource(),
						ModuleAccessibility.class);
		} catch (SQLException e) {
			throw new IllegalStateException("cannot create dao",e);
		}
		return (ModuleAccessibilityHelper) instance;
	}
	private ModuleAccessibilityHelper(ConnectionSource connectionSource, Class<ModuleAccessibility> dataclass) throws SQLException {
		super(connectionSource, dataclass);
	}
	
	/**
	 * Runs an unfiltered query and returns its first row, or null on an empty table; catching
	 * Exception turns any failure, not just SQLException, into IllegalStateException.
	 */
	public ModuleAccessibility get() {
		try {
			return queryForFirst(queryBuilder().prepare());
		} catch (Exception e) {
			throw new IllegalStateException("cannot query ModuleAccessibility from db",e);
		}
	}
	
}
