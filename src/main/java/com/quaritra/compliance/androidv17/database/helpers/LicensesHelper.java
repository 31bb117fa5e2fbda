/*
 * Holds the shared ORMLite DAO for Licenses rows keyed by String, created lazily by getInstance
 * from HelperFactory's connection source. Static helpers put and get Licenses objects and lists in
 * a DataBundle under the key "Licenses". getListFromLicenseId queries the LicenseID column through
 * the DAO's query builder.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Licenses;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class LicensesHelper extends CMOBaseDaoImpl<Licenses,String> {
		
	/**
	 * Column compared in getListFromLicenseId; must match the mapped column name.
	 */
	private static final String COL_LICENSE_ID = "LicenseID";
	private static CMOBaseDaoImpl instance = null;
	

	public LicensesHelper(ConnectionSource connectionSource,Class<Licenses> dataclass) throws SQLException {
		super(connectionSource, dataclass);
	}
	
	/**
	 * Synchronized lazy singleton; SQLException during creation becomes IllegalStateException and
	 * the field stays null.
	 */
	public static synchronized LicensesHelper getInstance() {
		try {
			if (instance == null)
				instance = new LicensesHelper(HelperFactory.getHelper().getConnectionSource(), Licenses.class);
		} catch (SQLException e) {
			throw new IllegalStateException("cannot create DAO",e);
		}
		return (LicensesHelper) instance;
	}
	
	public static void putObjectToBundle(final DataBundle bundle, final Licenses licenses) {
		bundle.putObject(Licenses.class.getSimpleName(), licenses);
	}
	
	public static Licenses getObjectFromBundle(final DataBundle bundle) {
		return (Licenses) bundle.getObject(Licenses.class.getSimpleName());
	}
	
	public static void putListToBundle(final DataBundle bundle, final List<Licenses> licenses) {
		bundle.putList(Licenses.class.getSimpleName(), licenses);
	}
	
	public static List<Licenses> getListFromBundle(final DataBundle bundle) {
		return (List<Licenses>) bundle.getList(Licenses.class.getSimpleName());
	}
	
	/**
	 * Returns all rows whose LicenseID equals the argument as a list rather than a single row;
	 * empty when none match, null after a SQLException.
	 */
	public List<Licenses> getListFromLicenseId(String LicenseId){
        try {
            return queryBuilder().where().eq(COL_LICENSE_ID, LicenseId).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
	}
}
