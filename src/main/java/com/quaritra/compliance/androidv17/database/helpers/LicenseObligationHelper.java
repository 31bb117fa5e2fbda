/*
 * Gives a shared ORMLite DAO for LicenseObligation rows with Integer keys, built on first use by
 * getInstance from HelperFactory's connection source. Besides the static helpers that pass
 * LicenseObligation objects and lists through a DataBundle under the entity's simple name, it
 * offers a lookup of all obligations sharing an ObligationID.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.LicenseObligation;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class LicenseObligationHelper extends CMOBaseDaoImpl<LicenseObligation,Integer> {
	/**
	 * Column name compared in getListFromObligationId; it has to match the column name in the
	 * table mapping, or the query fails.
	 */
	private static final String COL_OBLIGATION_ID = "ObligationID";
	private static CMOBaseDaoImpl instance = null;
	
	public LicenseObligationHelper(ConnectionSource connectionSource,Class<LicenseObligation> dataclass) throws SQLException {
		super(connectionSource, dataclass);
	}
	
	/**
	 * Synchronized so only one DAO is created; construction failure is rethrown as
	 * IllegalStateException and not cached.
	 */
	public static synchronized LicenseObligationHelper getInstance() {
		try {
			if (instance == null)
				instance = new LicenseObligationHelper(HelperFactory.getHelper().getConnectionSource(), LicenseObligation.class);
		} catch (SQLException e) {
			throw new IllegalStateException("cannot create DAO",e);
		}
		return (LicenseObligationHelper) instance;
	}
	
	public static void putObjectToBundle(final DataBundle bundle, final LicenseObligation LicenseObligation) {
		bundle.putObject(LicenseObligation.class.getSimpleName(), LicenseObligation);
	}
	
	public static LicenseObligation getObjectFromBundle(final DataBundle bundle) {
		return (LicenseObligation) bundle.getObject(LicenseObligation.class.getSimpleName());
	}
	
	public static void putListToBundle(final DataBundle bundle, final List<LicenseObligation> LicenseObligations) {
		bundle.putList(LicenseObligation.class.getSimpleName(), LicenseObligations);
	}
	
	public static List<LicenseObligation> getListFromBundle(final DataBundle bundle) {
		return (List<LicenseObligation>) bundle.getList(LicenseObligation.class.getSimpleName());
	}
	
	/**
	 * Returns every row whose ObligationID equals the argument, an empty list when none match, and
	 * null if the query throws, so null and empty mean different things to callers.
	 */
	public List<LicenseObligation> getListFromObligationId(String obligationId){
        try {
            return queryBuilder().where().eq(COL_OBLIGATION_ID, obligationId).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
	}
}
