/*
 * Holds one shared ORMLite DAO for LossType rows keyed by String. getInstance creates it on first
 * use from HelperFactory's connection source, and all queries come from the inherited DAO methods.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.LossType;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class LossTypeHelper extends CMOBaseDaoImpl<LossType, String> {

	private static CMOBaseDaoImpl instance = null;

	/**
	 * Private, so callers must go through getInstance.
	 */
	private LossTypeHelper(ConnectionSource connectionSource, Class<LossType> dataclass) throws SQLException {
		super(connectionSource, dataclass);
	}

	/**
	 * Synchronized so at most one DAO is created; a SQLException surfaces as
	 * IllegalStateException.
	 */
	public static synchronized LossTypeHelper getInstance() {
		try {
			if (instance == null) {
				instance = new LossTypeHelper(HelperFactory.getHelper().getConnectionSource(), LossType.class);
			}
		} catch (SQLException e) {
			throw new IllegalStateException("cannot create helper instance", e);
		}
		return (LossTypeHelper) instance;
	}
	
}
