/*
 * Lazily builds one shared DAO for QTemplateProjectionQSectionRestriction rows and runs three
 * statements on it, each keyed by the QTemplateID column: delete all rows of a template, list all
 * rows of a template, and list the rows that match a template and a section together. Callers
 * reach it only through getInstance, because the constructor is private. Every statement turns a
 * SQLException into an unchecked IllegalStateException, so callers need no throws clause.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.QTemplateProjectionQSectionRestriction;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Database helper class used to manage the QTemplateProjectionQSectionRestriction table in a database.
 *
 */
public class QTemplateProjectionQSectionRestrictionHelper extends CMOBaseDaoImpl<QTemplateProjectionQSectionRestriction, Integer> {
    /**
     * Cached DAO, null until the first successful getInstance; it is typed as the base class, so
     * getInstance casts it back.
     */
    private static CMOBaseDaoImpl instance = null;

    private QTemplateProjectionQSectionRestrictionHelper(ConnectionSource connectionSource,
                                              Class<QTemplateProjectionQSectionRestriction> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized QTemplateProjectionQSectionRestrictionHelper getInstance() {
        if (instance == null) {
            try {
                // If construction throws, instance stays null and the next call retries;
                // synchronized stops two threads from building two DAOs.
                instance = new QTemplateProjectionQSectionRestrictionHelper(HelperFactory.getHelper()
                        .getConnectionSource(), QTemplateProjectionQSectionRestriction.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }

        return (QTemplateProjectionQSectionRestrictionHelper) instance;
    }

    public void deleteByTemplate(long qTemplateId) {
        DeleteBuilder<QTemplateProjectionQSectionRestriction, Integer> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("QTemplateID", qTemplateId);
            // Runs DELETE ... WHERE QTemplateID = ?; a template with no rows deletes nothing, and
            // the returned row count is ignored.
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete QTemplateProjectionQSectionRestriction entries", e);
        }
    }

    public List<QTemplateProjectionQSectionRestriction> getForTemplate(long qTemplateId) {
        try {
            return queryBuilder().where().eq("QTemplateID", qTemplateId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot find QTemplateProjectionQSectionRestriction by qTemplateId", e);
        }
    }

    public List<QTemplateProjectionQSectionRestriction> getQTemplateProjectionQSectionRestriction(long qTemplateId,long qSectionId) {
        Where<QTemplateProjectionQSectionRestriction, Integer> where= queryBuilder().where();

        try {
            // Both eq calls push clauses onto the same where, and and(a, b) joins them. So
            // template 4 with section 9 returns only rows holding both values, or an empty list if
            // there are none.
            return where.and(where.eq("QTemplateID", qTemplateId),where.eq("QSectionID", qSectionId)).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot find QTemplateProjectionQSectionRestriction by qTemplateId and qSectionId", e);
        }
    }
}
