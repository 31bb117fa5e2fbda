/*
 * Reads, counts and deletes Reference rows, which point at an owning record through the pair
 * MainReferenceTypeCode and MainGuidID. A single lazily created instance comes from getInstance.
 * The audit-question methods fix the type code to ReferenceTypeCode.AUDIT_QUESTION, so only
 * references owned by audit questions are read, counted or deleted. A failed statement becomes an
 * IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.Reference;
import com.quaritra.compliance.androidv17.database.types.ReferenceTypeCode;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ReferenceHelper extends CMOBaseDaoImpl<Reference, String> {
    private static CMOBaseDaoImpl instance = null;

    public static synchronized ReferenceHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ReferenceHelper(HelperFactory.getHelper().getConnectionSource(), Reference.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (ReferenceHelper)instance;
    }

    private ReferenceHelper(ConnectionSource connectionSource, Class<Reference> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Both the type code key and the owner guid must match. wB.and(a, b) joins the two eq clauses
     * built on the same where.
     */
    public List<Reference> getReferencesByMainEntity(int key, String guid) {
        List<Reference> listRef;

        final Where<Reference, String> wB = queryBuilder().where();
        try {
            listRef = wB.and(wB.eq("MainReferenceTypeCode", key),
                    wB.eq("MainGuidID", guid)).query();
        }catch (SQLException e) {
            throw new IllegalStateException("cannot get references");
        }

        return listRef;
    }

    public List<Reference> getByAuditQuestionList(List<AuditQuestion> questions) {
        // Returns early with a new empty list, so no query with an empty IN list is ever built.
        if (questions == null || questions.isEmpty()) {
            return new ArrayList<>();
        }

        final List<String> questionIds = new ArrayList<>();
        for (AuditQuestion question : questions) {
            questionIds.add(question.auditQuestionId);
        }

        List<Reference> listRef;
        final Where<Reference, String> wB = queryBuilder().where();
        try {
            listRef = wB.and(
                    wB.eq("MainReferenceTypeCode", ReferenceTypeCode.AUDIT_QUESTION.getId()),
                    wB.in("MainGuidID", questionIds)).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get references", e);
        }

        return listRef;
    }

    /**
     * The count comes back as a long and is narrowed to int.
     */
    public int countByAuditQuestion(String questionId) {
        final Where<Reference, String> wB = queryBuilder().where();
        try {
            final long referenceCount = wB.and(wB.eq("MainReferenceTypeCode", ReferenceTypeCode.AUDIT_QUESTION.getId()),
                    wB.eq("MainGuidID", questionId)).countOf();
            return (int)referenceCount;
        } catch (SQLException e) {
            throw new IllegalStateException("cannot count references", e);
        }
    }

    /**
     * Deletes, in one statement, references of the audit-question type whose MainGuidID is in
     * qIds; references of other type codes with the same guid stay.
     */
    public void deleteByQuestionIds(List<String> qIds) {
        final DeleteBuilder<Reference, String> builder = deleteBuilder();

        try {
            builder.where().in("MainGuidID", qIds)
                    .and().eq("MainReferenceTypeCode", ReferenceTypeCode.AUDIT_QUESTION.getId());
            final PreparedDelete<Reference> preparedDeleteStatement = builder.prepare();
            delete(preparedDeleteStatement);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete DefaultAction entries", e);
        }
    }
}
