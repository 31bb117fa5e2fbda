/*
 * Provides a single lazily created DAO for ApiLibraryCallHttpHeader rows with String keys, adding
 * no queries beyond those inherited from CMOBaseDaoImpl.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ApiLibraryCallHttpHeader;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class ApiLibraryCallHttpHeaderHelper extends CMOBaseDaoImpl<ApiLibraryCallHttpHeader, String> {
    /**
     * Declared as the base type, so getInstance casts it back; it is null until the first
     * construction succeeds.
     */
    private static CMOBaseDaoImpl instance = null;

    public ApiLibraryCallHttpHeaderHelper(ConnectionSource connectionSource, Class<ApiLibraryCallHttpHeader> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Locks on the class while checking and filling the field, so parallel first callers share one
     * DAO; an SQLException during creation surfaces as IllegalStateException.
     */
    public static ApiLibraryCallHttpHeaderHelper getInstance() {
        synchronized (ApiLibraryCallHttpHeaderHelper.class) {
            if (instance == null) {
                try {
                    instance = new ApiLibraryCallHttpHeaderHelper(HelperFactory.getHelper().getConnectionSource(), ApiLibraryCallHttpHeader.class);
                } catch (SQLException exception) {
                    throw new IllegalStateException("cannot create dao", exception);
                }
            }
        }

        return (ApiLibraryCallHttpHeaderHelper) instance;
    }
}
