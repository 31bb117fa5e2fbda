/*
 * Gives one shared DAO for ApiLibraryCall rows keyed by String, built on first request from the
 * HelperFactory connection source.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ApiLibraryCall;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class ApiLibraryCallHelper extends CMOBaseDaoImpl<ApiLibraryCall, String> {
    private static CMOBaseDaoImpl instance = null;

    public ApiLibraryCallHelper(ConnectionSource connectionSource, Class<ApiLibraryCall> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Creation runs under a class lock; a failed build throws IllegalStateException and leaves the
     * field null, so a later call retries. The constructor is public, so an instance made directly
     * is separate from this shared one.
     */
    public static ApiLibraryCallHelper getInstance() {
        synchronized (ApiLibraryCallHelper.class) {
            if (instance == null) {
                try {
                    instance = new ApiLibraryCallHelper(HelperFactory.getHelper().getConnectionSource(), ApiLibraryCall.class);
                } catch (SQLException exception) {
                    throw new IllegalStateException("cannot create dao", exception);
                }
            }
        }

        return (ApiLibraryCallHelper) instance;
    }
}
