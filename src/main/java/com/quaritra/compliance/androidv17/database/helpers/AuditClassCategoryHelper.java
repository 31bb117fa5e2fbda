/*
 * Singleton ORMLite DAO for AuditClassCategory rows, the class and category links attached to an
 * audit. getInstance builds it lazily on HelperFactory's shared connection source. Its queries
 * either filter on the AuditID column or use raw SQL to join the table against section,
 * event-template and question-group link tables. The lookups by audit and the deletes turn
 * SQLException into IllegalStateException. count, getAuditClassCategoryList and checkClassCategory
 * instead print the stack trace and return 0, null or an empty list. createOrUpdate stamps a
 * creation time before handing the row to the base class.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditClassCategory;
import com.quaritra.compliance.androidv17.database.entities.AuditQSection;
import com.quaritra.compliance.androidv17.sql.SqlQueryBuilder;
import com.quaritra.compliance.androidv17.utils.Commons;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AuditClassCategoryHelper extends CMOBaseDaoImpl<AuditClassCategory, String> {

    /**
     * Column names shared by both halves of the INTERSECT in getAuditClassCategoryList, whose
     * column lists must line up position by position.
     */
    private static final String COLUMN_QTEMPLATE_CATEGORY_ID = "QTemplateCategoryID";
    private static final String COLUMN_QTEMPLATE_CLASS_ID = "QTemplateClassID";

    /**
     * Typed as the base class and cast back in getInstance; it is assigned at most once while the
     * class lock is held.
     */
    private static CMOBaseDaoImpl instance;

    private AuditClassCategoryHelper(ConnectionSource connectionSource, Class<AuditClassCategory> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized so that concurrent first calls build only one DAO; a failed construction leaves
     * instance null, so the next call tries again.
     */
    public static synchronized AuditClassCategoryHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditClassCategoryHelper(HelperFactory.getHelper().getConnectionSource(), AuditClassCategory.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (AuditClassCategoryHelper) instance;
    }

    /**
     * Passes the audit's id to the String overload; a null audit throws NullPointerException
     * before any query runs.
     */
    public List<AuditClassCategory> getByAudit(Audit audit) {
        return getByAudit(audit.auditId);
    }

    public List<AuditClassCategory> getByAudit(String auditId) {
        try {
            return queryBuilder().where().eq("AuditID", auditId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId auditClassCategory entries by audit id", e);
        }
    }

    /**
     * Null or empty input returns a new empty list without building an IN clause that has no
     * values. Each audit adds its id, so a duplicated audit repeats its id inside the IN list.
     */
    public List<AuditClassCategory> getByAudit(List<Audit> audits) {
        if ((audits == null) || (audits.isEmpty())) {
            return new ArrayList<>();
        }

        List<String> auditIds = new ArrayList<>();
        for (Audit audit : audits) {
            auditIds.add(audit.auditId);
        }

        try {
            return queryBuilder().where().in("AuditID", auditIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId AuditClassCatogories for audits list", e);
        }
    }

    /**
     * Counts this audit's link rows whose category or class is attached to the section's QSection
     * through the two link tables, matching audit and section ids case-insensitively. The section
     * id is quoted by Commons.getQuotedString and placed into the SQL text.
     */
    public int count(AuditQSection auditQSection) {
        String query =
                new SqlQueryBuilder()
                        .select("COUNT(*)")
                        .from("AuditClassCategory ACC")
                        .innerJoin("AuditQSection AQS").on("UPPER(ACC.AuditID)", "UPPER(AQS.AuditID)")
                        .and("UPPER(AQS.AuditQSectionID) = UPPER(" + Commons.getQuotedString(auditQSection.auditQSectionId) + ")")
                        .where("")
                        .or("ACC.QTemplateCategoryID IN (" + "SELECT A.QTemplateCategoryID FROM QSectionQTemplateCategory A WHERE A.QSectionID = AQS.QSectionID" + ")",
                                "ACC.QTemplateClassID IN (" + "SELECT B.QTemplateClassID FROM QSectionQTemplateClass B WHERE B.QSectionID = AQS.QSectionID" + ")")
                        .build();
        try {
            // queryRawValue returns a long that is cast to int. A SQLException gives 0, so callers
            // see the same value for a failure and for a section with no matches.
            return (int) queryRawValue(query);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }
    
    /**
     * Loads the audit's rows and removes them one per delete call; deleteForAudit removes the same
     * rows with a single DELETE statement.
     */
    public void clearForAudit(String auditId) {
        try {
            for (AuditClassCategory acc : queryBuilder().where().eq("AuditID", auditId).query()) {
                delete(acc);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot remove class/categories links for specified audit", e);
        }
    }

    /**
     * An existing createdDateTime is kept, so saving a row again does not move its creation time;
     * only a null value gets the current time.
     */
    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(AuditClassCategory data) {
        if (data.createdDateTime == null) {
            data.createdDateTime = new Date();
        }
        return super.createOrUpdate(data);
    }


    /**
     * Issues one DELETE with AuditID = ? and loads no rows first; deleteByAudit builds the same
     * statement and differs only in its error message.
     */
    public void deleteForAudit(String auditId) {
        DeleteBuilder<AuditClassCategory, String> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("AuditID", auditId);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditClassCategory entries", e);
        }
    }

    public void deleteByAudit(String auditId) {
        DeleteBuilder<AuditClassCategory, String> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("AuditID", auditId);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditAnswer entries", e);
        }
    }
    /**
     * INTERSECT keeps only the distinct (category, class, severity) triples found both in the
     * links of every audit and in the given event template's links. The result rows are mapped
     * with the DAO's raw row mapper.
     */
    public List<AuditClassCategory> getAuditClassCategoryList(String eventTemplateId) {
        try {
        	GenericRawResults<AuditClassCategory> rawResults = queryRaw("SELECT "+ COLUMN_QTEMPLATE_CATEGORY_ID +", "+ COLUMN_QTEMPLATE_CLASS_ID +", SeverityID FROM AuditClassCategory "
            		+ "INTERSECT SELECT "+ COLUMN_QTEMPLATE_CATEGORY_ID +", "+ COLUMN_QTEMPLATE_CLASS_ID +", SeverityID FROM QTemplateCategoryEventTemplate "
            				+ " WHERE EventTemplateID = ?", getRawRowMapper(), eventTemplateId);
            return rawResults.getResults();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached only after a SQLException: this method returns null here, while
        // checkClassCategory returns an empty list.
        return null;
    }
    
    /**
     * Returns the audit's links that match one of the question's QuestionGroupClassCategory rows.
     * A group row naming both a class and a category must match both; a row with a null class
     * matches on category alone, and a row with a null category matches on class alone. For
     * example, a group row with category 5 and no class matches every link of the audit with
     * category 5, whatever its class. The audit id is bound and compared case-insensitively; the
     * numeric question id is concatenated into the text.
     */
    public List<AuditClassCategory> checkClassCategory(long serverQuestionId, String auditId) {
		String sql = "SELECT * FROM AuditClassCategory ACC"
				+ " INNER JOIN QuestionGroupClassCategory GCC ON (ACC.QTemplateClassID = GCC.QTemplateClassID AND ACC.QTemplateCategoryID = GCC.QTemplateCategoryID) OR (ACC.QTemplateCategoryID = GCC.QTemplateCategoryID AND GCC.QTemplateClassID IS NULL) OR (ACC.QTemplateClassID = GCC.QTemplateClassID AND GCC.QTemplateCategoryID IS NULL)"
				+ " WHERE UPPER(ACC.AuditID) = UPPER(?) AND GCC.QuestionID = " + serverQuestionId;
		try {
			GenericRawResults<AuditClassCategory> rawResults = queryRaw(sql, getRawRowMapper(), auditId);
			return rawResults.getResults();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}

}
