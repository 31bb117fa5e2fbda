/*
 * Reads and deletes AuditLostTime rows, which are tied to audits only through their
 * AuditQuestionID column. select(Audit) first asks the shared AuditQuestionHelper for the audit's
 * questions and then queries lost-time rows by those ids. selectOrphans does the reverse and
 * returns rows whose question id matches no stored AuditQuestion. All access goes through a lazily
 * created singleton, and ORMLite SQLExceptions surface as IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditLostTime;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AuditLostTimeHelper extends CMOBaseDaoImpl<AuditLostTime, String> {

    /**
     * Single shared DAO, created on the first getInstance() call from the connection source of
     * HelperFactory.getHelper(). It is held as the base type and cast back on return.
     */
    private static CMOBaseDaoImpl instance = null;

    private AuditLostTimeHelper(ConnectionSource connectionSource, Class<AuditLostTime> entityClass)
            throws SQLException {
        super(connectionSource, entityClass);
    }

    public static synchronized AuditLostTimeHelper getInstance() {
        if (instance == null) {
            try {
                // If DAO creation throws, instance stays null, so the next getInstance() call
                // tries again.
                instance = new AuditLostTimeHelper(HelperFactory.getHelper().getConnectionSource(), AuditLostTime.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }

        return (AuditLostTimeHelper) instance;
    }

    /**
     * Example: if the audit's question lookup fails, AuditQuestionHelper.select returns null and
     * extractIds turns that into an empty list. This method then returns an empty list without
     * running a query.
     */
    public List<AuditLostTime> select(Audit audit) {
        AuditQuestionHelper auditQuestionDao = AuditQuestionHelper.getInstance();
        List<String> auditQuestionIds = auditQuestionDao.extractIds(auditQuestionDao.select(audit));

        if (auditQuestionIds.isEmpty()) {
            return new ArrayList<>();
        }

        try {
            // Uses one IN clause over the ids collected above, so a row is returned once even if
            // its question id appears more than once in the list.
            return queryBuilder().where().in("AuditQuestionID", auditQuestionIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId auditLostTime by auditQueston ids", e);
        }
    }

    public List<AuditLostTime> selectOrphans() {
        List<String> questionIds = AuditQuestionHelper.getInstance().queryForAllIds();
        try {
            // Every AuditQuestion id in the table is loaded first, so the NOT IN list grows with
            // the whole question table, not with one audit.
            return queryBuilder().where().notIn("AuditQuestionID", questionIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId auditLostTime orphans", e);
        }
    }

    /**
     * Removes every row whose AuditQuestionID is in ids, using one prepared delete statement.
     */
    public void deleteByQuestionIds(List<String> ids) {
        DeleteBuilder deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().in("AuditQuestionID", ids);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete DefaultAction entries", e);
        }
    }
}
