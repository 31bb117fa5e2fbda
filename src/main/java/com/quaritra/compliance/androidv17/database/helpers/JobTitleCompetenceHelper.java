/*
 * Gives shared access to the rows that link job titles to competences, with a lookup by job title
 * and a reader that takes one such row from a DataBundle. getInstance builds the object on first
 * use and switches off its object cache. As a result, each query builds fresh objects from the
 * database instead of handing back cached ones.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.JobTitleCompetence;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class JobTitleCompetenceHelper extends CMOBaseDaoImpl<JobTitleCompetence, String> {
    private static CMOBaseDaoImpl instance = null;

    private JobTitleCompetenceHelper(ConnectionSource connectionSource, Class<JobTitleCompetence> modelClass) throws SQLException {
        super(connectionSource, modelClass);
    }

    public static synchronized JobTitleCompetenceHelper getInstance() {
        if (instance == null) {
            try {
                instance = new JobTitleCompetenceHelper(HelperFactory.getHelper().getConnectionSource(), JobTitleCompetence.class);
                ((JobTitleCompetenceHelper) instance).setObjectCache(false);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return ((JobTitleCompetenceHelper) instance);
    }

    /**
     * Casts whatever sits under "JobTitleCompetence". The cast throws ClassCastException if that
     * key holds another type.
     */
    public static JobTitleCompetence getObjectFromBundle(DataBundle b) {
        return (JobTitleCompetence) b.getObject("JobTitleCompetence");
    }

    /**
     * Matches on JobTitleID. A title with no competences gives an empty list, and a query failure
     * becomes IllegalStateException.
     */
    public List<JobTitleCompetence> getByJobTitleId(String jobTitleId) {
        try {
            return queryBuilder()
                    .where()
                    .eq("JobTitleID", jobTitleId)
                    .query();
        } catch (SQLException e) {
            throw new IllegalStateException("Cant find JobTitleCompetence on userId");
        }
    }
}
