/*
 * Supplies a lazily built, shared ORMLite DAO for LicenseHyperlinks rows with Integer keys, along
 * with static helpers that carry LicenseHyperlinks objects and lists in a DataBundle. getInstance
 * must run before any DAO query, since the constructor needs the connection source from
 * HelperFactory. Bundle access uses the entity's simple class name as key.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.LicenseHyperlinks;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class LicenseHyperlinksHelper extends CMOBaseDaoImpl<LicenseHyperlinks,Integer> {

	private static CMOBaseDaoImpl instance = null;
	
	public LicenseHyperlinksHelper(ConnectionSource connectionSource, Class<LicenseHyperlinks> dataclass) throws SQLException {
		super(connectionSource, dataclass);
	}
	
	/**
	 * Synchronized lazy creation; a SQLException from the constructor becomes
	 * IllegalStateException and the next call tries again.
	 */
	public static synchronized LicenseHyperlinksHelper getInstance() {
		try {
			if (instance == null)
				instance = new LicenseHyperlinksHelper(HelperFactory.getHelper().getConnectionSource(), LicenseHyperlinks.class);
		} catch (SQLException e) {
			throw new IllegalStateException("cannot create DAO",e);
		}
		return (LicenseHyperlinksHelper) instance;
	}
	
	/**
	 * The parameter is named like the type, yet LicenseHyperlinks.class still names the class, so
	 * the key is "LicenseHyperlinks".
	 */
	public static void putObjectToBundle(final DataBundle bundle, final LicenseHyperlinks LicenseHyperlinks) {
		bundle.putObject(LicenseHyperlinks.class.getSimpleName(), LicenseHyperlinks);
	}
	
	public static LicenseHyperlinks getObjectFromBundle(final DataBundle bundle) {
		return (LicenseHyperlinks) bundle.getObject(LicenseHyperlinks.class.getSimpleName());
	}
	
	public static void putListToBundle(final DataBundle bundle, final List<LicenseHyperlinks> LicenseHyperlinksList) {
		bundle.putList(LicenseHyperlinks.class.getSimpleName(), LicenseHyperlinksList);
	}
	
	public static List<LicenseHyperlinks> getListFromBundle(final DataBundle bundle) {
		return (List<LicenseHyperlinks>) bundle.getList(LicenseHyperlinks.class.getSimpleName());
	}

}
