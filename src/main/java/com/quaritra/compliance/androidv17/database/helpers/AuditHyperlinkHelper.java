/*
 * Singleton ORMLite DAO for AuditHyperlink rows, the links attached to audit questions. All
 * lookups go through question ids. select and getByAuditQuestionId read one question's links that
 * are not marked deleted. selectByAudit first asks AuditQuestionHelper for the questions of a list
 * of audits and then queries by their ids. selectOrphans returns links whose question id is absent
 * from AuditQuestionHelper's table. Invalid question input is logged through Timber and answered
 * with an empty list, while SQLExceptions become IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditHyperlink;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.google.common.base.Strings;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import timber.log.Timber;

public class AuditHyperlinkHelper extends CMOBaseDaoImpl<AuditHyperlink, String> {
    private static CMOBaseDaoImpl instance;
    public static final String TAG = AuditHyperlinkHelper.class.getSimpleName();

    public AuditHyperlinkHelper(ConnectionSource connectionSource, Class<AuditHyperlink> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized AuditHyperlinkHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditHyperlinkHelper(HelperFactory.getHelper().getConnectionSource(), AuditHyperlink.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AuditHyperlinkHelper) instance;
    }

    /**
     * A null question or an empty id is logged and gives an empty list; valid input goes on to
     * getByAuditQuestionId, which runs the same check again.
     */
    public List<AuditHyperlink> select(AuditQuestion question) {
        if ((question != null) && (!Strings.isNullOrEmpty(question.auditQuestionId))) {
            return getByAuditQuestionId(question.auditQuestionId);
        } else {
            Timber.e("invalid audit question. cannot get hyperlinks based on it");
            return new ArrayList<>();
        }
    }

    public List<AuditHyperlink> getByAuditQuestionId(String auditQuestionId) {
        if (Strings.isNullOrEmpty(auditQuestionId)) {
            Timber.e("invalid audit question. cannot get hyperlinks based on it");
            return new ArrayList<>();
        }

        // not().eq("IsDeleted", true) keeps rows whose flag is false; countHyperlinkOfQuestion
        // expresses the same rule as eq("IsDeleted", false).
        try {
            return queryBuilder().where()
                    .eq("AuditQuestionID", auditQuestionId)
                    .and()
                    .not()
                    .eq("IsDeleted", true)
                    .query();
        } catch (SQLException e) {
            Timber.e("cannot getByAuditQuestionId", e);
            throw new IllegalStateException("cannot getByAuditQuestionId", e);
        }
    }

    /**
     * Casts ORMLite's long count to int. Unlike getByAuditQuestionId, this method runs the query
     * for any id without checking it first.
     */
    public int countHyperlinkOfQuestion(String auditQuestionID) {
        try{
            return (int) queryBuilder().where().eq("AuditQuestionID", auditQuestionID)
                    .and().eq("IsDeleted", false).countOf();
        }catch (SQLException e){
            throw new IllegalStateException("cannot count audit hyperlinks by question", e);
        }
    }

    /**
     * Works in two steps: it fetches the question rows of all audits, then runs one IN query over
     * their ids, which also returns links marked deleted.
     */
    public List<AuditHyperlink> selectByAudit(List<Audit> audits) {
        if ((audits != null) && (!audits.isEmpty())) {
            List<AuditQuestion> questions = AuditQuestionHelper.getInstance().getForAuditList(audits);
            return selectByQuestionList(questions);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * No IsDeleted filter is applied, so deleted links are returned too; a null question list
     * throws NullPointerException in the loop.
     */
    public List<AuditHyperlink> selectByQuestionList(List<AuditQuestion> questions) {
        List<String> questionIds = new ArrayList<>();
        for (AuditQuestion question : questions) {
            questionIds.add(question.auditQuestionId);
        }

        try {
            return queryBuilder().where().in("AuditQuestionID", questionIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId AuditHyperlink entries by auditQuestion ids", e);
        }
    }

    /**
     * Adds IsNew = true to the same IN filter, so only rows flagged as new come back.
     */
    public List<AuditHyperlink> selectNewHyperlinkByQuestionList(List<AuditQuestion> questions) {
        List<String> questionIds = new ArrayList<>();
        for (AuditQuestion question : questions) {
            questionIds.add(question.auditQuestionId);
        }

        try {
            return queryBuilder().where().in("AuditQuestionID", questionIds)
                    .and().eq("IsNew", true).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId new AuditHyperlink entries by auditQuestion ids", e);
        }
    }

    /**
     * Returns links whose AuditQuestionID is not among the ids now in the question table. When the
     * question table is empty it returns an empty list instead, so the NOT IN filter never runs
     * with no ids and marks every link as an orphan.
     */
    public Collection<AuditHyperlink> selectOrphans() {
        List<String> questionIds = AuditQuestionHelper.getInstance().queryForAllIds();
        if (questionIds.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            Where<AuditHyperlink, String> where = queryBuilder().where();
            where.notIn("AuditQuestionID", questionIds);
            return where.query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId audit question hyperlink orphans", e);
        }
    }

    /**
     * Issues one DELETE with AuditQuestionID IN the given ids; links of other questions are left
     * in place.
     */
    public void deleteByQuestionIds(List<String> auditQuestionsToDeleteIds) {
        DeleteBuilder<AuditHyperlink, String> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().in("AuditQuestionID", auditQuestionsToDeleteIds);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete NonCompliance entries", e);
        }
    }
}
