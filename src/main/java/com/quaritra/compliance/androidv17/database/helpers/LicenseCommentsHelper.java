/*
 * Exposes a lazily created, shared ORMLite DAO for LicenseComments rows with Integer keys, and
 * static helpers that move LicenseComments objects and lists into and out of a DataBundle. All
 * queries come from the inherited DAO methods. The only logic here is singleton creation in
 * getInstance and the bundle key, which is the entity's simple class name.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.LicenseComments;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class LicenseCommentsHelper extends CMOBaseDaoImpl<LicenseComments,Integer> {

	private static CMOBaseDaoImpl instance = null;
	
	public LicenseCommentsHelper(ConnectionSource connectionSource, Class<LicenseComments> dataclass) throws SQLException {
		super(connectionSource, dataclass);
	}
	
	/**
	 * The first call builds the DAO from HelperFactory's connection source and later calls return
	 * that same object; a SQLException is rethrown as IllegalStateException and nothing is cached.
	 */
	public static synchronized LicenseCommentsHelper getInstance() {
		try {
			if (instance == null)
				instance = new LicenseCommentsHelper(HelperFactory.getHelper().getConnectionSource(), LicenseComments.class);
		} catch (SQLException e) {
			throw new IllegalStateException("cannot create DAO",e);
		}
		return (LicenseCommentsHelper) instance;
	}
	
	/**
	 * Put and get pair up only because both use the key "LicenseComments"; changing the key on one
	 * side breaks the round trip.
	 */
	public static void putObjectToBundle(final DataBundle bundle, final LicenseComments licenseComments) {
		bundle.putObject(LicenseComments.class.getSimpleName(), licenseComments);
	}
	
	public static LicenseComments getObjectFromBundle(final DataBundle bundle) {
		return (LicenseComments) bundle.getObject(LicenseComments.class.getSimpleName());
	}
	
	public static void putListToBundle(final DataBundle bundle, final List<LicenseComments> licenseCommentsList) {
		bundle.putList(LicenseComments.class.getSimpleName(), licenseCommentsList);
	}
	
	public static List<LicenseComments> getListFromBundle(final DataBundle bundle) {
		return (List<LicenseComments>) bundle.getList(LicenseComments.class.getSimpleName());
	}
	
}
