/*
 * Gives a shared ORMLite DAO for QCategory rows with Long ids, and a raw SQL lookup of the
 * categories used by one question template. getInstance creates the DAO lazily on the first call
 * from HelperFactory's connection source.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.QCategory;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.sql.SqlQueryHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class QCategoryHelper extends CMOBaseDaoImpl<QCategory, Long> {
    private static final String COLUMN_QCATEGORY_ID = "QCategoryID";
    private static CMOBaseDaoImpl instance = null;

    public static synchronized QCategoryHelper getInstance() {
        try {
            if (instance == null) {
                instance = new QCategoryHelper(HelperFactory.getHelper().getConnectionSource(), QCategory.class);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get dao", e);
        }

        return (QCategoryHelper) instance;
    }

    private QCategoryHelper(ConnectionSource connectionSource, Class<QCategory> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Appends two inner joins to the select built by SqlQueryHelper: QCategory joins
     * QuestionQCategory on QCategoryID, which joins Question on QuestionID, limited to the given
     * template's id. Only categories linked to at least one question of that template are
     * returned, and the DAO's raw row mapper turns each result row back into a QCategory.
     */
    public List<QCategory> get(QTemplate qTemplate) {
        String sql = SqlQueryHelper.selectAll("QCategory");
        String innerQuery = "QuestionQCategory." + COLUMN_QCATEGORY_ID + " = QCategory." + COLUMN_QCATEGORY_ID;
        sql += " INNER JOIN  QuestionQCategory ON " + innerQuery + " INNER JOIN Question ON Question.QuestionID = QuestionQCategory.QuestionID AND Question.QTemplateID = " + qTemplate.qTemplateId;

        try {
            return queryRaw(sql, getRawRowMapper()).getResults();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get QCategory");
        }
    }
}
