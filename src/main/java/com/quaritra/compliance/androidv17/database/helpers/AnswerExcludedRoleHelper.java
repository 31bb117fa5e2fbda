/*
 * Finds and deletes excluded-role rows tied to answers, through a lazily created singleton DAO
 * keyed by Integer. getByTemplateId chains three builders. The first is a Question query that
 * selects QuestionID for one QTemplateID. The second is an Answer query that selects AnswerID
 * where QuestionID is in the first. The last filters this table on AnswerID in the answer query,
 * so the database resolves template to answers in one nested statement. This relies on the
 * QuestionHelper and AnswerHelper singletons being available. deleteByAnswerIds removes the rows
 * for a list of answer ids in one DELETE.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Answer;
import com.quaritra.compliance.androidv17.database.entities.AnswerExcludedRole;
import com.quaritra.compliance.androidv17.database.entities.Question;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class AnswerExcludedRoleHelper extends CMOBaseDaoImpl<AnswerExcludedRole, Integer> {
    private static CMOBaseDaoImpl instance;

    /**
     * Singleton pattern
     */
    private AnswerExcludedRoleHelper(ConnectionSource connectionSource, Class<AnswerExcludedRole> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized AnswerExcludedRoleHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AnswerExcludedRoleHelper(HelperFactory.getHelper().getConnectionSource(), AnswerExcludedRole.class);
            } catch (SQLException exception) {
                throw new IllegalStateException("cannot create DAO", exception);
            }
        }
        return (AnswerExcludedRoleHelper)instance;
    }

    public List<AnswerExcludedRole> getByTemplateId(long templateId) {
        QueryBuilder<Question, Long> questionBuilder = QuestionHelper.getInstance().queryBuilder();
        // An IN subquery in ORMLite must select exactly one column, so only QuestionID is selected
        // here; AnswerID is selected the same way below.
        questionBuilder.selectColumns("QuestionID");
        try {
            Where<Question, Long> where = questionBuilder.where();
            where.eq("QTemplateID", templateId);
        } catch (SQLException exception) {
            throw new IllegalStateException("cannot getByAuditQuestionId Questions by template", exception);
        }

        QueryBuilder<Answer, Long> answerBuilder = AnswerHelper.getInstance().queryBuilder();
        answerBuilder.selectColumns("AnswerID");
        try {
            // Passing the builder rather than a list embeds it as a nested SELECT, so no question
            // ids are loaded into memory.
            answerBuilder.where().in("QuestionID", questionBuilder);
        } catch (SQLException exception) {
            throw new IllegalStateException("cannot getByAuditQuestionId Answers by questions ids", exception);
        }

        try {
            // Runs the whole nested query. For example, template 3 with questions 10 and 11, whose
            // answers are 40 and 41, returns the excluded-role rows of answers 40 and 41, or an
            // empty list.
            return queryBuilder().where().in("AnswerID", answerBuilder).query();
        } catch (SQLException exception) {
            throw new IllegalStateException("cannot getByAuditQuestionId AnswerExcludedRole entries by answers ids", exception);
        }
    }

    public void deleteByAnswerIds(List<Long> answerIds) {
        DeleteBuilder<AnswerExcludedRole, Integer> deleteBuilder = deleteBuilder();

        try {
            Where<AnswerExcludedRole, Integer> where = deleteBuilder.where();
            where.in("AnswerID", answerIds);

            PreparedDelete<AnswerExcludedRole> prepareDelete = deleteBuilder.prepare();
            // One prepared DELETE removes the rows of all listed answer ids.
            delete(prepareDelete);
        } catch (SQLException exception) {
            throw new IllegalStateException("cannot delete AnswerExcludedRole entries", exception);
        }
    }
}
