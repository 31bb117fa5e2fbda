/*
 * Looks up QTemplateCategoryEventTemplate rows, which tie an event template id to an optional
 * template category, class and severity, to select event template ids for an audit's class and
 * category entries. One path filters by audit class and category pairs, with NULL columns acting
 * as wildcards. That path is skipped entirely when the company ignores type and category or the
 * audit is an incident with loss types. Other paths filter by a list of severity ids, or by exact
 * category and class taken from ClassCategorySeverityTriple objects. getInstance creates a single
 * DAO lazily.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditWorkflowClassCategory;
import com.quaritra.compliance.androidv17.database.entities.ClassCategorySeverityTriple;
import com.quaritra.compliance.androidv17.database.entities.QTemplateCategoryEventTemplate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QTemplateCategoryEventTemplateHelper extends CMOBaseDaoImpl<QTemplateCategoryEventTemplate, String> {

    private static CMOBaseDaoImpl instance = null;

    private QTemplateCategoryEventTemplateHelper(ConnectionSource connectionSource, Class<QTemplateCategoryEventTemplate> dataClass)
            throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized QTemplateCategoryEventTemplateHelper getInstance() {
        if (instance == null) {
            try {
                instance = new QTemplateCategoryEventTemplateHelper(HelperFactory.getHelper().getConnectionSource(), QTemplateCategoryEventTemplate.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }

        return (QTemplateCategoryEventTemplateHelper) instance;
    }

    /**
     * Builds the filter on ORMLite's Where clause stack. A null id on the audit side matches any
     * row. A set id matches rows that have that id or a NULL id, so a NULL column acts as a
     * wildcard. Example: category 4 and class null return rows whose category is 4 or NULL, with
     * any class.
     */
    private List<QTemplateCategoryEventTemplate> getEventTemplatesByClassCategory(AuditWorkflowClassCategory auditClassCategory) {
        Where<QTemplateCategoryEventTemplate, String> qb = queryBuilder().where();
        String categoryID = "QTemplateCategoryID";
        String classID = "QTemplateClassID";

        Where<QTemplateCategoryEventTemplate, String> categoryIdSearch;
        Where<QTemplateCategoryEventTemplate, String> classIdSearch;

        try {

            if (auditClassCategory.qTemplateCategoryId == null) {
                // isNull OR isNotNull matches every row. Each branch must leave exactly one clause
                // on the Where, so that the and() below combines exactly the category and class
                // conditions.
                categoryIdSearch = qb.isNull(categoryID).or().isNotNull(categoryID);
            } else {
                categoryIdSearch = qb.eq(categoryID, auditClassCategory.qTemplateCategoryId).or().isNull(categoryID);
            }

            if (auditClassCategory.qTemplateClassId == null) {
                classIdSearch = qb.isNull(classID).or().isNotNull(classID);
            } else {
                classIdSearch = qb.eq(classID, auditClassCategory.qTemplateClassId).or().isNull(classID);
            }

            return qb.and(categoryIdSearch, classIdSearch).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot query QTemplateCategoryEventTemplate entries by auditClassCategory entry", e);
        }
    }

    /**
     * Maps the matching rows to their eventTemplateId values, keeping row order and any repeats.
     * When no rows match, the result is an empty list.
     */
    private List<String> getEventTemplatesIdsByClassCategory(AuditWorkflowClassCategory auditClassCategory) {
        List<QTemplateCategoryEventTemplate> templates = getEventTemplatesByClassCategory(auditClassCategory);
        List<String> eventTemplatesIds = new ArrayList<>();

        if (templates.isEmpty()) {
            return eventTemplatesIds;
        }

        for (QTemplateCategoryEventTemplate template : templates) {
            eventTemplatesIds.add(template.eventTemplateId);
        }

        return eventTemplatesIds;
    }

    /**
     * Returns an empty list without querying when the current company sets
     * isIgnoreTypeAndCategoryForWorkflowInitiation or the audit is an incident with loss types.
     * Otherwise the ids from each class category are appended in turn, so an event template
     * matched by two entries appears twice. Example: entries that match templates {A} and {A, B}
     * give [A, A, B].
     */
    public List<String> getEventTemplatesIdsByClassCategories(List<AuditWorkflowClassCategory> classCategories, Audit audit) {
        if (!CmoApplication.getInstance().getCompany().isIgnoreTypeAndCategoryForWorkflowInitiation && !audit.isIncidentWithLossTypes) {

            List<String> eventTemplatesIds = new ArrayList<>();

            for (AuditWorkflowClassCategory classCategory : classCategories) {
                eventTemplatesIds.addAll(getEventTemplatesIdsByClassCategory(classCategory));
            }

            return eventTemplatesIds;
        }

        return new ArrayList<>();
    }



    /**
     * Returns the full rows, not just ids, whose SeverityID is in the given list, using one IN
     * query.
     */
    public List<QTemplateCategoryEventTemplate> getEventTemplatesIdsBySeverityIds(List<String> severityIdList) {
        try {
            return queryBuilder().where().in("SeverityID", severityIdList).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot query event templates by severity id list", e);
        }
    }

    /**
     * Runs one query per triple and joins the results in triple order. A row matched by several
     * triples appears once for each, and an empty triple list returns an empty list.
     */
    public List<QTemplateCategoryEventTemplate> getEventTemplatesIdsByClassIdCategoryIdSeverityIds(List<ClassCategorySeverityTriple> triples) {
        List<QTemplateCategoryEventTemplate> eventTemplates = new ArrayList<>();
        for (ClassCategorySeverityTriple triple: triples) {
            eventTemplates.addAll(getEventTemplateByClassCategorySeverityTriple(triple));
        }
        return eventTemplates;
    }

    /**
     * Unlike getEventTemplatesByClassCategory, a null id here requires NULL in the column rather
     * than matching anything. Only categoryID and classID of the triple are filtered on. Example:
     * category null and class 3 match only rows with a NULL category and class 3.
     */
    private List<QTemplateCategoryEventTemplate> getEventTemplateByClassCategorySeverityTriple(ClassCategorySeverityTriple triple) {
        QueryBuilder<QTemplateCategoryEventTemplate, String> qb = queryBuilder();
        Where<QTemplateCategoryEventTemplate, String> where = qb.where();

        String categoryColumn = "QTemplateCategoryID";
        String classColumn = "QTemplateClassID";

        Where<QTemplateCategoryEventTemplate, String> categoryIDWhere;
        Where<QTemplateCategoryEventTemplate, String> classIDWhere;

        try {
            // Each branch pushes exactly one clause for its column, isNull for a null id and eq
            // otherwise, so the and() below joins exactly these two clauses.
            if (triple.categoryID == null) {
                categoryIDWhere = where.isNull(categoryColumn);
            } else {
                categoryIDWhere = where.eq(categoryColumn, triple.categoryID);
            }
            if (triple.classID == null) {
                classIDWhere = where.isNull(classColumn);
            } else {
                classIDWhere = where.eq(classColumn, triple.classID);
            }
            where.and(categoryIDWhere, classIDWhere);

            return query(qb.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot query QTemplateCategoryEventTemplate entries by ClassCategorySeverityTriple entry", e);
        }
    }
}
