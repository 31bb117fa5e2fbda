/*
 * Provides one shared ORMLite DAO for LicenseCustomFields rows with Integer keys, created on the
 * first getInstance call, plus static helpers that store and fetch LicenseCustomFields objects and
 * lists in a DataBundle. Database work goes through the inherited DAO methods. The bundle helpers
 * only pair a put with a get under the entity's simple class name.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.LicenseCustomFields;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class LicenseCustomFieldsHelper extends CMOBaseDaoImpl<LicenseCustomFields,Integer>{

	private static CMOBaseDaoImpl instance = null;
	
	public LicenseCustomFieldsHelper(ConnectionSource connectionSource, Class<LicenseCustomFields> dataclass) throws SQLException {
		super(connectionSource, dataclass);
	}
	
	/**
	 * Synchronized so at most one DAO is built; a failed build throws IllegalStateException and
	 * leaves the field null for a later retry.
	 */
	public static synchronized LicenseCustomFieldsHelper getInstance() {
		try {
			if (instance == null)
				instance = new LicenseCustomFieldsHelper(HelperFactory.getHelper().getConnectionSource(), LicenseCustomFields.class);
		} catch (SQLException e) {
			throw new IllegalStateException("cannot create DAO",e);
		}
		return (LicenseCustomFieldsHelper) instance;
	}
	
	public static void putObjectToBundle(final DataBundle bundle, final LicenseCustomFields licenseCustomFields) {
		bundle.putObject(LicenseCustomFields.class.getSimpleName(), licenseCustomFields);
	}
	
	/**
	 * Returns whatever the bundle holds under "LicenseCustomFields", cast to the entity; a value
	 * of another type stored under that key makes this cast throw ClassCastException.
	 */
	public static LicenseCustomFields getObjectFromBundle(final DataBundle bundle) {
		return (LicenseCustomFields) bundle.getObject(LicenseCustomFields.class.getSimpleName());
	}
	
	/**
	 * Lists and single objects both use the key "LicenseCustomFields"; how DataBundle keeps them
	 * apart is up to its putList and putObject.
	 */
	public static void putListToBundle(final DataBundle bundle, final List<LicenseCustomFields> licenseCustomFieldsList) {
		bundle.putList(LicenseCustomFields.class.getSimpleName(), licenseCustomFieldsList);
	}
	
	public static List<LicenseCustomFields> getListFromBundle(final DataBundle bundle) {
		return (List<LicenseCustomFields>) bundle.getList(LicenseCustomFields.class.getSimpleName());
	}

	
}
