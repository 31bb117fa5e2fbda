/*
 * Gives the app one shared ORMLite DAO for QuestionDocument rows, built lazily under the class
 * lock from HelperFactory's connection source, and deletes such rows in bulk for a set of question
 * ids.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.QuestionDocument;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class QuestionDocumentHelper extends CMOBaseDaoImpl<QuestionDocument, Long> {

    public static final String COLUMN_DOCUMENT_ID = "DocumentID";
    public static final String COLUMN_AUDIT_QUESTION_ID = "QuestionID";
    public static final String TABLE_NAME = "QuestionDocument";

    /**
     * Typed as the base DAO and cast back in getInstance; it stays null until the first successful
     * construction, so a failed attempt is retried on the next call.
     */
    private static CMOBaseDaoImpl instance;

    private QuestionDocumentHelper(ConnectionSource connectionSource, Class<QuestionDocument> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized QuestionDocumentHelper getInstance() {
        if (instance == null) {
            try {
                instance = new QuestionDocumentHelper(HelperFactory.getHelper().getConnectionSource(), QuestionDocument.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (QuestionDocumentHelper) instance;
    }

    /**
     * Builds one DELETE whose WHERE is QuestionID IN the given ids, so a single statement clears
     * rows for every listed question; the deleted-row count is discarded and SQLException becomes
     * IllegalStateException.
     */
    public void deleteByQuestionIds(List<Long> questionIds) {
        DeleteBuilder<QuestionDocument, Long> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().in(COLUMN_AUDIT_QUESTION_ID, questionIds);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete QuestionDocument entries", e);
        }
    }

}
