/*
 * Handles AuditAnswers rows, where an answer is identified by the pair of answer id and audit id
 * rather than by the primary key. createOrUpdate uses that pair to choose between inserting a new
 * row and overwriting the value of the existing one. deleteByAudit clears all rows of an audit.
 * Column names are taken from AuditAnswerHelper's public constants.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswers;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class AuditAnswersHelper extends CMOBaseDaoImpl<AuditAnswers, String> {
    private static CMOBaseDaoImpl instance = null;

    private AuditAnswersHelper(ConnectionSource connectionSource,
            Class<AuditAnswers> dataClass) throws SQLException {

        super(connectionSource, dataClass);
    }

    public static AuditAnswersHelper getInstance() {
        synchronized (AuditAnswersHelper.class) {
            if (instance == null) {
                try {
                    instance = new AuditAnswersHelper(HelperFactory.getHelper().getConnectionSource(),
                            AuditAnswers.class);
                } catch (SQLException exception) {
                    throw new IllegalStateException("cannot create dao", exception);
                }
            }
        }

        return (AuditAnswersHelper) instance;
    }

    /**
     * Only answerValue is copied onto an existing row, and the other fields of the passed object
     * are ignored in that case. The returned status always reports one changed row and does not
     * check the count returned by update or create.
     */
    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(AuditAnswers auditAnswers) {
        AuditAnswers existAnswers = getAuditAnswersByAuditAndAnswerId(auditAnswers.answerID, auditAnswers.auditID);

        if (existAnswers != null) {
            existAnswers.answerValue = auditAnswers.answerValue;
            update(existAnswers);
            return new Dao.CreateOrUpdateStatus(false, true, 1);
        } else {
            create(auditAnswers);
            return new Dao.CreateOrUpdateStatus(true, false, 1);
        }
    }

    /**
     * Returns the first row that matches both ids, or null.
     */
    public AuditAnswers getAuditAnswersByAuditAndAnswerId(long answerId, String auditId) {
        try {
            return queryBuilder().where().eq(AuditAnswerHelper.COLUMN_ANSWER_ID, answerId).and().eq(
                    AuditAnswerHelper.COLUMN_AUDIT_ID, auditId).queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AuditAnswers entries", e);
        }
    }

    public void deleteByAudit(String auditId) {
        DeleteBuilder<AuditAnswers, String> db = deleteBuilder();
        try {
            db.where().eq(AuditAnswerHelper.COLUMN_AUDIT_ID, auditId);
            delete(db.prepare());
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException("cannot delete AuditAnswers entries", e);
        }
    }
}
