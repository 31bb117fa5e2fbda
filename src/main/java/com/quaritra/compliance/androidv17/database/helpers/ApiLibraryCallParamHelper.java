/*
 * Supplies one shared DAO for ApiLibraryCallParam rows with String keys, created on demand from
 * the HelperFactory connection source and otherwise relying on inherited CMOBaseDaoImpl behaviour.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ApiLibraryCallParam;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class ApiLibraryCallParamHelper extends CMOBaseDaoImpl<ApiLibraryCallParam, String> {
    private static CMOBaseDaoImpl instance = null;

    public ApiLibraryCallParamHelper(ConnectionSource connectionSource, Class<ApiLibraryCallParam> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * The check and the assignment run inside a class-level lock, so only one DAO is built; a
     * creation error becomes IllegalStateException and leaves the field null for a retry on the
     * next call.
     */
    public static ApiLibraryCallParamHelper getInstance() {
        synchronized (ApiLibraryCallParamHelper.class) {
            if (instance == null) {
                try {
                    instance = new ApiLibraryCallParamHelper(HelperFactory.getHelper().getConnectionSource(), ApiLibraryCallParam.class);
                } catch (SQLException exception) {
                    throw new IllegalStateException("cannot create dao", exception);
                }
            }
        }

        return (ApiLibraryCallParamHelper) instance;
    }
}
