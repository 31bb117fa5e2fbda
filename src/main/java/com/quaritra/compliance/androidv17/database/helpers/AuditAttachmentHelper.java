/*
 * Handles AuditAttachment rows, which belong to audit questions through the AuditQuestionID column
 * and carry an IsDeleted flag. Queries start from a single question, from a list of questions or
 * question ids, or from a list of audits, whose questions come from AuditQuestionHelper. Some
 * lookups skip rows flagged as deleted and others return them all, so the method chosen decides
 * whether deleted attachments appear. AttachmentPinpointHelper reaches attachments through
 * selectByQuestions and queryForAll here.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditAttachment;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AuditAttachmentHelper extends CMOBaseDaoImpl<AuditAttachment, String> {
    public static final String TABLE_NAME = "AuditAttachment";
    public static final String TAG = AuditAttachmentHelper.class.getSimpleName();
    private static CMOBaseDaoImpl instance = null;

    public AuditAttachmentHelper(ConnectionSource connectionSource, Class<AuditAttachment> dataClass) throws java.sql.SQLException {
        super(connectionSource, dataClass);
    }


    public static AuditAttachmentHelper getInstance() {
        synchronized (AuditAttachmentHelper.class) {
            if (instance == null) {
                try {
                    instance = new AuditAttachmentHelper(HelperFactory.getHelper().getConnectionSource(), AuditAttachment.class);
                } catch (java.sql.SQLException e) {
                    throw new IllegalStateException("cannot create DAO", e);
                }
            }
        }

        return (AuditAttachmentHelper) instance;
    }


    /**
     * Keeps only rows whose IsDeleted is not true.
     */
    public List<AuditAttachment> selectAuditNotActionAttachments() {
        try {
            return queryBuilder().where().not().eq("IsDeleted", true).query();
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException("cannot query audit Attachments", e);
        }
    }


    public List<AuditAttachment> select(AuditQuestion question) {
        return select(question.auditQuestionId);
    }

    /**
     * Combines the question id with the not-deleted condition, so the question's deleted
     * attachments are left out.
     */
    public List<AuditAttachment> select(String questionId) {
        try {
            QueryBuilder<AuditAttachment, String> db = queryBuilder();
            Where<AuditAttachment, String> where = db.where().eq("AuditQuestionID", questionId);
            where.and().not().eq("IsDeleted", true);
            return db.query();
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException("cannot get audit attaches by question", e);
        }
    }

    public List<AuditAttachment> select(List<Audit> auditList) {
        return select(auditList, true);
    }

    /**
     * With excludeDeleted false, deleted attachments are returned too; the one-argument form
     * passes true. If the audits have no questions, or the lookup returns null, an empty list
     * comes back without a query.
     */
    public List<AuditAttachment> select(List<Audit> auditList, boolean excludeDeleted) {
        List<AuditQuestion> questions = AuditQuestionHelper.getInstance().getForAuditList(auditList);

        if (questions == null || questions.isEmpty()) {
            return new ArrayList<AuditAttachment>();
        }

        List<String> questionIds = new ArrayList<>();

        for (AuditQuestion question : questions) {
            questionIds.add(question.auditQuestionId);
        }

        Where<AuditAttachment, String> where = queryBuilder().where();
        try {
            where.in("AuditQuestionID", questionIds);
            if (excludeDeleted) {
                where.and().not().eq("IsDeleted", true);
            }
            return where.query();
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId AuditAttachments" +
                    " by questions Array", e);
        }

    }

    public List<AuditAttachment> selectOrphans() {
        // When no audit questions exist, every attachment counts as an orphan, so all rows are
        // returned without building a NOT IN clause.
        List<String> auditQuestionIds = AuditQuestionHelper.getInstance().queryForAllIds();
        if (auditQuestionIds.isEmpty()) {
            return queryForAll();
        }

        try {
            return queryBuilder().where().notIn("AuditQuestionID", auditQuestionIds).query();
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId audit attachment orphans", e);
        }
    }


    /**
     * A null question is logged through Timber and counted as 0; otherwise the long from countOf
     * is narrowed to int. Here a row is left out only when its IsDeleted flag equals false fails,
     * rather than being tested with not-true.
     */
    public int countAttachmentsOfQuestion(AuditQuestion question) {
        if (question != null) {
            try {
                return (int) queryBuilder().where().eq("AuditQuestionID", question.auditQuestionId)
                        .and().eq("IsDeleted", false).countOf();
            } catch (java.sql.SQLException e) {
                throw new IllegalStateException("cannot count audit Attachments by question", e);
            }
        } else {
            Timber.e("invalid auditQuestion. Cannot count Attachments");
        }
        return 0;
    }

    /**
     * Returns deleted attachments as well; null or empty input gives an empty list without a
     * query.
     */
    public List<AuditAttachment> selectAuditOnlyAttachments(List<String> auditQuestionIds) {
        if (auditQuestionIds != null && !auditQuestionIds.isEmpty()) {

            try {
                return queryBuilder().where().in("AuditQuestionID", auditQuestionIds).query();
            } catch (java.sql.SQLException e) {
                throw new IllegalStateException("cannot getByAuditQuestionId audit Attachments for audit", e);
            }
        } else {
            return new ArrayList<>();
        }
    }


    /**
     * Handles null and empty input the same way and likewise has no IsDeleted filter; for two
     * questions the query is AuditQuestionID IN (id1, id2).
     */
    public List<AuditAttachment> selectByQuestions(List<AuditQuestion> auditQuestionList) {
        if (auditQuestionList == null || auditQuestionList.isEmpty()) {
            return new ArrayList<>();
        }

        List<String> questionIds = new ArrayList<>();

        for (AuditQuestion question : auditQuestionList) {
            questionIds.add(question.auditQuestionId);
        }

        try {
            return queryBuilder().where().in("AuditQuestionID", questionIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId AuditAttachment entries by " +
                    "auditQuestion list", e);
        }
    }


    /**
     * Passes the id list straight to the IN clause with no null or empty check.
     */
    public List<AuditAttachment> getByAuditQuestionIds(List<String> ids) {
        try {
            return queryBuilder().where().in("AuditQuestionID", ids).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get attachments", e);
        }
    }

    /**
     * Matches on the AuditQuestionAttachmentID column and removes all the listed rows in one
     * DELETE.
     */
    public void deleteByIds(List<String> attachmentIds) {
        DeleteBuilder<AuditAttachment, String> db = deleteBuilder();
        try {
            db.where().in("AuditQuestionAttachmentID", attachmentIds);
            delete(db.prepare());
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException("cannot delete AuditAttachment entries", e);
        }
    }
}
