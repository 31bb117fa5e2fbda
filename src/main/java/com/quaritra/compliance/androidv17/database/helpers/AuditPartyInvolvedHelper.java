/*
 * Reads and deletes AuditPartyInvolved rows, keyed by their AuditID or by their own
 * AuditPartyInvolvedID. Access is through a synchronized lazy singleton built on the HelperFactory
 * connection source. Failure handling differs by method. select(Audit) prints the stack trace and
 * returns null, while the list query, the id lookup and the delete wrap the SQLException in
 * IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditPartyInvolved;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AuditPartyInvolvedHelper extends CMOBaseDaoImpl<AuditPartyInvolved, String> {

    private static CMOBaseDaoImpl instance = null;

    private AuditPartyInvolvedHelper(ConnectionSource connectionSource, Class<AuditPartyInvolved> entityClass)
            throws SQLException {
        super(connectionSource, entityClass);
    }

    public static synchronized AuditPartyInvolvedHelper getInstance() {
        if (instance == null) {
            try {
                // The first call needs HelperFactory.getHelper() to supply a connection source. On
                // failure, instance is left null and a later call retries.
                instance = new AuditPartyInvolvedHelper(HelperFactory.getHelper().getConnectionSource(), AuditPartyInvolved.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }

        return (AuditPartyInvolvedHelper) instance;
    }


    public List<AuditPartyInvolved> select(Audit audit) {
        try {
            return queryBuilder().where().eq("AuditID", audit.auditId).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Collects each audit's id and matches them all with one IN query. An empty audits list
     * returns null rather than an empty list, and a null list throws NullPointerException at
     * isEmpty().
     */
    public List<AuditPartyInvolved> select(List<Audit> audits) {
        try {
            if (!audits.isEmpty()) {
                List<String> auditIds = new ArrayList<>();
                for (Audit audit : audits) {
                    auditIds.add(audit.auditId);
                }
                return queryBuilder().where().in("AuditID", auditIds).query();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    /**
     * Looks up several rows at once by primary key and returns those whose AuditPartyInvolvedID is
     * in ids. Ids with no row are simply absent from the result.
     */
    public ArrayList<AuditPartyInvolved> queryForId(List<String> ids) {
        try {
            return (ArrayList) queryBuilder().where().in("AuditPartyInvolvedID", ids).query();
        } catch (SQLException e) {
            throw new IllegalStateException("Cant find AuditPartyInvolved", e);
        }
    }

    /**
     * Deletes all party rows of one audit by AuditID in a single prepared delete.
     */
    public void deleteByAudit(String auditId) {
        DeleteBuilder deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("AuditID", auditId);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditAnswer entries", e);
        }
    }

}
