/*
 * Offers the shared DAO for ObligationJobTitle rows, keyed by Integer, with DataBundle helpers and
 * an instance method that fetches all rows for one job title ID. The DAO is created on the first
 * getInstance call from HelperFactory's connection source and returned unchanged afterwards.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ObligationJobTitle;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ObligationJobTitleHelper extends CMOBaseDaoImpl<ObligationJobTitle, Integer>{
    private static CMOBaseDaoImpl instance = null;

    /**
     * Column name used in the lookup's where clause; it has to match the column mapped on
     * ObligationJobTitle.
     */
    private static final String COL_JOB_TITLE_ID = "JobTitleID";

    public ObligationJobTitleHelper(ConnectionSource connectionSource, Class<ObligationJobTitle> clazz)
            throws SQLException {
        super(connectionSource, clazz);
    }

    public static synchronized ObligationJobTitleHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ObligationJobTitleHelper(HelperFactory.getHelper().getConnectionSource(),
                        ObligationJobTitle.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (ObligationJobTitleHelper) instance;
    }

    //region Bundle
    public static void putObjectToBundle(DataBundle bundle, ObligationJobTitle item) {
        bundle.putObject("ObligationJobTitle", item);
    }

    public static ObligationJobTitle getObjectFromBundle(DataBundle bundle) {
        return (ObligationJobTitle) bundle.getObject("ObligationJobTitle");
    }

    public static void putListToBundle(DataBundle bundle, List<ObligationJobTitle> list) {
        bundle.putList("ObligationJobTitle", list);
    }

    public static List<ObligationJobTitle> getListFromBundle(DataBundle bundle) {
        return (List<ObligationJobTitle>) bundle.getList("ObligationJobTitle");
    }
    //endregion

    public List<ObligationJobTitle> getListFromJobTitleID(String jobTitleId) {
        // Stays null if the query throws: the stack trace is printed and null returned. Callers
        // must therefore handle null, as well as the empty list a query with no matching rows
        // gives.
        List<ObligationJobTitle> obligationJobTitleList = null;

        try {
            obligationJobTitleList = this.queryBuilder().where().eq(this.COL_JOB_TITLE_ID, jobTitleId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return obligationJobTitleList;
    }
}
