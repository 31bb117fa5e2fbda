/*
 * Reads and deletes AttachmentPinpoint rows, which refer to audit attachments through their
 * AuditAttachmentID column. select walks from an audit to its questions through
 * AuditQuestionHelper, then to their attachments through AuditAttachmentHelper, and then to the
 * pinpoints of those attachments. It stops early with an empty list when a step finds nothing.
 * selectOrphans does the reverse check and returns pinpoints whose attachment id matches no stored
 * attachment. All three helpers are singletons on the HelperFactory connection source, and SQL
 * errors are rethrown as IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.AttachmentPinpoint;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditAttachment;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AttachmentPinpointHelper extends CMOBaseDaoImpl<AttachmentPinpoint, String> {
    private static CMOBaseDaoImpl instance = null;

    private AttachmentPinpointHelper(ConnectionSource connectionSource,
            Class<AttachmentPinpoint> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Uses the same lazy, class-locked singleton pattern as the other helpers; the constructor is
     * private, so this is the only way to get the DAO.
     */
    public static AttachmentPinpointHelper getInstance() {
        synchronized (AttachmentPinpointHelper.class) {
            if (instance == null) {
                try {
                    instance = new AttachmentPinpointHelper(
                            HelperFactory.getHelper().getConnectionSource(),
                            AttachmentPinpoint.class);
                } catch (SQLException e) {
                    throw new IllegalStateException("cannot create DAO", e);
                }
            }
        }

        return (AttachmentPinpointHelper) instance;
    }

    public List<AttachmentPinpoint> select(Audit audit) {
        List<AuditQuestion> questions = AuditQuestionHelper.getInstance().select(audit);

        // Returns a fresh mutable list instead of running the next lookup with no questions.
        if (questions.isEmpty()) {
            return new ArrayList<>();
        }

        List<AuditAttachment> attachments = AuditAttachmentHelper.getInstance()
                .selectByQuestions(questions);
        if (attachments.isEmpty()) {
            return new ArrayList<>();
        }

        List<String> attachmentIds = getAttachmentIds(attachments);

        try {
            return queryBuilder().where().in("AuditAttachmentID", attachmentIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException(
                    "cannot getByAuditQuestionId AttachmentPinpoint entries by " +
                            "AuditAttachment ids", e);
        }
    }

    /**
     * Collects ids in input order; a duplicate only repeats a value inside the IN clause.
     */
    private List<String> getAttachmentIds(List<AuditAttachment> attachmentList) {
        List<String> ids = new ArrayList<>();
        for (AuditAttachment attachment : attachmentList) {
            ids.add(attachment.auditAttachmentId);
        }

        return ids;
    }

    public List<AttachmentPinpoint> selectOrphans() {
        // Takes every stored attachment, including those flagged IsDeleted, so a pinpoint counts
        // as an orphan only when its attachment row is gone entirely.
        List<AuditAttachment> auditAttachmentAttachments = AuditAttachmentHelper.getInstance()
                .queryForAll();
        List<String> auditAttachmentIds = getAttachmentIds(auditAttachmentAttachments);

        try {
            return queryBuilder().where().notIn("AuditAttachmentID", auditAttachmentIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException(
                    "cannot getByAuditQuestionId AttachmentPinpoint orphans", e);
        }
    }

    /**
     * Removes the pinpoints of all the given attachment ids in one DELETE statement.
     */
    public void deleteByAttachmentIds(List<String> attachmentIds) {
        DeleteBuilder<AttachmentPinpoint, String> db = deleteBuilder();

        try {
            db.where().in("AuditAttachmentID", attachmentIds);
            delete(db.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AttachmentPinpoint entries", e);
        }
    }
}
