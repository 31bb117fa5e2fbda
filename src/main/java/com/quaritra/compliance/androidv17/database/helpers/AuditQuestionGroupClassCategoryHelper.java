/*
 * Reads AuditQuestionGroupClassCategory rows, which refer to audits only indirectly through
 * AuditQuestionID. To select by audits, it asks AuditQuestionHelper for the audits' questions and
 * then matches their ids in one IN query. selectOrphans instead returns rows whose question id
 * matches no stored AuditQuestion. Like the other helpers, it is used through a synchronized lazy
 * singleton on the HelperFactory connection source.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestionGroupClassCategory;
import com.quaritra.compliance.androidv17.utils.Commons;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AuditQuestionGroupClassCategoryHelper extends CMOBaseDaoImpl<AuditQuestionGroupClassCategory, String> {

    private static CMOBaseDaoImpl instance = null;

    public static synchronized AuditQuestionGroupClassCategoryHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditQuestionGroupClassCategoryHelper(HelperFactory.getHelper().getConnectionSource(), AuditQuestionGroupClassCategory.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AuditQuestionGroupClassCategoryHelper) instance;
    }

    private AuditQuestionGroupClassCategoryHelper(ConnectionSource connectionSource, Class<AuditQuestionGroupClassCategory> entityClass)
            throws SQLException {
        super(connectionSource, entityClass);
    }

    /**
     * Unlike the other methods here, this one passes SQLException to the caller unchanged.
     */
    public List<AuditQuestionGroupClassCategory> getAll() throws SQLException {
        return queryForAll();
    }

    /**
     * The question id is passed through Commons.getQuotedString before the comparison. On
     * SQLException the trace is printed and null is returned.
     */
    public List<AuditQuestionGroupClassCategory> select(AuditQuestion auditQuestion) {
        try {
            return queryBuilder().where().eq("AuditQuestionID", Commons.getQuotedString(auditQuestion.auditQuestionId)).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null or empty audits give an empty list. Otherwise getForAuditList is never handed an empty
     * list, so it returns a list rather than null. selectByQuestionsMap needs that, because it
     * iterates the list directly.
     */
    public List<AuditQuestionGroupClassCategory> select(List<Audit> audits) {
        if (audits != null && !audits.isEmpty()) {

            List<AuditQuestion> auditQuestions = AuditQuestionHelper.getInstance().getForAuditList(audits);
            return selectByQuestionsMap(auditQuestions);
        }

        return new ArrayList<>();
    }

    /**
     * Collects the id of each question in order and selects every row whose AuditQuestionID is
     * among them. A null list throws NullPointerException in the loop.
     */
    public List<AuditQuestionGroupClassCategory> selectByQuestionsMap(List<AuditQuestion> auditQuestions) {
        List<String> ids = new ArrayList<>();
        for (AuditQuestion question : auditQuestions) {
            ids.add(question.auditQuestionId);
        }
        try {
            return queryBuilder().where().in("AuditQuestionID", ids).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId AuditQuestionGroupClassCategory entries by AuditQuestion id list", e);
        }
    }

    /**
     * Loads all AuditQuestion ids into memory first, then returns the rows whose AuditQuestionID
     * is not one of them.
     */
    public List<AuditQuestionGroupClassCategory> selectOrphans() {
        List<String> questionIds = AuditQuestionHelper.getInstance().queryForAllIds();
        try {
            return queryBuilder().where().notIn("AuditQuestionID", questionIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId AuditQuestionGroupClassCategory entries by AuditQuestion id list", e);
        }
    }
}
