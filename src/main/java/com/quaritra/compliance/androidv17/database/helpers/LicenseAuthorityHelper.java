/*
 * Gives the app one shared ORMLite DAO for LicenseAuthority rows, keyed by String, plus static
 * helpers that pass LicenseAuthority objects and lists through a DataBundle. Callers get the DAO
 * from getInstance, which builds it on first use from the connection source returned by
 * HelperFactory.getHelper(), and then look up single authorities by id. The bundle helpers never
 * touch the database.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.LicenseAuthority;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class LicenseAuthorityHelper extends CMOBaseDaoImpl<LicenseAuthority, String>{
	/**
	 * Held as the base type and cast back in getInstance; stays null until the first successful
	 * getInstance call.
	 */
	private static CMOBaseDaoImpl instance = null;
	
	public LicenseAuthorityHelper(ConnectionSource connectionSource, Class<LicenseAuthority> dataclass)
			throws SQLException {
		super(connectionSource, dataclass);
	}
	
	
	/**
	 * Synchronized so concurrent first calls create only one DAO; a SQLException from the
	 * constructor leaves instance null and surfaces as IllegalStateException, so the next call
	 * tries again.
	 */
	public static synchronized LicenseAuthorityHelper getInstance() {
		try {
			if (instance == null)
				instance = new LicenseAuthorityHelper(HelperFactory
						.getHelper().getConnectionSource(),
						LicenseAuthority.class);
		} catch (SQLException e) {
			throw new IllegalStateException("cannot create DAO",e);
		}
		return (LicenseAuthorityHelper) instance;
	}
	
	/**
	 * The parameter shares the class's name, but LicenseAuthority.class is a class literal, so the
	 * key is still the simple name "LicenseAuthority", which getObjectFromBundle reads back.
	 */
	public static void putObjectToBundle(final DataBundle bundle, final LicenseAuthority LicenseAuthority) {
		bundle.putObject(LicenseAuthority.class.getSimpleName(), LicenseAuthority);
	}
	
	public static LicenseAuthority getObjectFromBundle(final DataBundle bundle) {
		return (LicenseAuthority) bundle.getObject(LicenseAuthority.class.getSimpleName());
	}
	
	public static void putListToBundle(final DataBundle bundle, final List<LicenseAuthority> LicenseAuthorities) {
		bundle.putList(LicenseAuthority.class.getSimpleName(), LicenseAuthorities);
	}
	
	public static List<LicenseAuthority> getListFromBundle(final DataBundle bundle) {
		return (List<LicenseAuthority>) bundle.getList(LicenseAuthority.class.getSimpleName());
	}
	
	/**
	 * Returns the first row whose LicenseAuthorityID column equals the id, or null when no row
	 * matches or the query throws, so callers must check for null.
	 */
	public LicenseAuthority getListFromId(String licenseAuthorityId){
		try {
            return queryBuilder().where().eq("LicenseAuthorityID", licenseAuthorityId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
	}	
}
