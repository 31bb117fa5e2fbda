/*
 * Provides a lazily created, shared ORMLite DAO for Likelihood rows keyed by String, with two
 * lookups on the Code column: all rows whose Code is not -1, and the first row with a given code.
 * Both wrap SQLException in IllegalStateException instead of returning null.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Likelihood;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class LikelihoodHelper extends CMOBaseDaoImpl<Likelihood, String> {

	private static final String COLUMN_CODE = "Code";
	private static CMOBaseDaoImpl instance = null;

	/**
	 * Private, so the only way to obtain this DAO is getInstance.
	 */
	private LikelihoodHelper(ConnectionSource connectionSource, Class<Likelihood> dataclass) throws SQLException {
		super(connectionSource, dataclass);
	}

	public static synchronized LikelihoodHelper getInstance() {
		try {
			if (instance == null) {
				instance = new LikelihoodHelper(HelperFactory.getHelper().getConnectionSource(), Likelihood.class);
			}
		} catch (SQLException e) {
			throw new IllegalStateException("cannot create helper instance", e);
		}
		return (LikelihoodHelper) instance;
	}

	/**
	 * Returns every row whose Code is not -1, with -1 passed as a long; an empty list when every
	 * row has that code.
	 */
	public List<Likelihood> getLikelihoods() {
		try {
			QueryBuilder<Likelihood, String> queryBuilder = queryBuilder();
			Where<Likelihood, String> where = queryBuilder.where();
			where.ne(COLUMN_CODE, -1L);
			return where.query();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get likelihood", e);
		}
	}

	/**
	 * First row whose Code equals code, or null when none does; e.g. getByCode(2) yields the row
	 * with Code 2, and if several share it, whichever the database returns first.
	 */
	public Likelihood getByCode(int code) {
		try {
			QueryBuilder<Likelihood, String> queryBuilder = queryBuilder();
			Where<Likelihood, String> where = queryBuilder.where();
			where.eq(COLUMN_CODE, code);
			return where.queryForFirst();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get likelihood", e);
		}
	}
	
}
