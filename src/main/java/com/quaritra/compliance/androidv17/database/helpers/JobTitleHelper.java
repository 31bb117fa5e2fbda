/*
 * Supplies a shared, lazily created object for job titles keyed by string. Static helpers put a
 * job title into a DataBundle and read it back under the key "JobTitle". The put and get helpers
 * must use the same key, or a stored title will not be found again.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.JobTitle;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class JobTitleHelper extends CMOBaseDaoImpl<JobTitle, String> {
    /**
     * Null until getInstance first succeeds, then cast back to JobTitleHelper on each return.
     */
    private static CMOBaseDaoImpl instance = null;

    private JobTitleHelper(ConnectionSource connectionSource, Class<JobTitle> modelClass) throws SQLException {
        super(connectionSource, modelClass);
    }

    public static synchronized JobTitleHelper getInstance() {
        if (instance == null) {
            try {
                instance = new JobTitleHelper(HelperFactory.getHelper().getConnectionSource(), JobTitle.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return ((JobTitleHelper) instance);
    }

    /**
     * The cast throws ClassCastException if something other than a JobTitle is stored under the
     * key.
     */
    public static JobTitle getObjectFromBundle(DataBundle b) {
        return (JobTitle) b.getObject("JobTitle");
    }

    public static void putObjectToBundle(DataBundle b, JobTitle obj) {
        b.putObject("JobTitle", obj);
    }
}
