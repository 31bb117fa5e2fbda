/*
 * Manages QSectionQTemplateClass link rows, which pair a question section with a template class,
 * through a shared ORMLite DAO with Integer ids. It offers reads for one audit section or for a
 * list of sections, deletion by section ids, and pruning of links whose class is not attached to
 * the section's template. QSectionQTemplateCategoryHelper also uses its public column constants.
 * getInstance builds the DAO lazily from HelperFactory's connection source.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.AuditQSection;
import com.quaritra.compliance.androidv17.database.entities.QSection;
import com.quaritra.compliance.androidv17.database.entities.QSectionQTemplateClass;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QSectionQTemplateClassHelper extends CMOBaseDaoImpl<QSectionQTemplateClass, Integer> {

    private static CMOBaseDaoImpl instance = null;
    /**
     * Public names of this link table and its columns, shared with other helpers that filter on
     * the same columns.
     */
    public static final String TABLE_NAME = "QSectionQTemplateClass";
    public static final String COLUMN_QSECTION_ID = "QSectionID";
    public static final String COLUMN_QTEMPLATE_CLASS_ID = "QTemplateClassID";

    public static synchronized QSectionQTemplateClassHelper getInstance() {
        if (instance == null) {
            try {
                instance = new QSectionQTemplateClassHelper(HelperFactory.getHelper().getConnectionSource(), QSectionQTemplateClass.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }

        return (QSectionQTemplateClassHelper) instance;
    }

    private QSectionQTemplateClassHelper(ConnectionSource connectionSource, Class<QSectionQTemplateClass> dataCalss) throws SQLException {
        super(connectionSource, dataCalss);
    }

    /**
     * Filters on the audit section's qSectionId. A SQLException is printed and null is returned,
     * so a null result means the query failed, not that there were no rows.
     */
    public List<QSectionQTemplateClass> select(AuditQSection auditQSection) {
        try {
            return queryBuilder().where().eq(COLUMN_QSECTION_ID, auditQSection.qSectionId).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An empty section list returns a new empty list before any query is built. Otherwise one IN
     * query on QSectionID returns the links of all the given sections.
     */
    public List<QSectionQTemplateClass> getForSections(List<QSection> qSections) {
        List<Long> ids = new ArrayList<>();
        for (QSection qSection : qSections) {
            ids.add(qSection.qSectionId);
        }
        List<QSectionQTemplateClass> list = new ArrayList<>();

        if (ids.isEmpty()) {
            return list;
        }

        try {
            list = queryBuilder().where().in(COLUMN_QSECTION_ID, ids).query();
            return list;
        } catch (SQLException e) {
            throw new IllegalStateException("cannot query QSectionQTemplateClasses by sections id", e);
        }
    }

    /**
     * Finds the ids of links whose class is not listed for the section's template, then reloads
     * those rows, deletes them through the DAO and returns how many were deleted. Class ids are
     * matched against QTemplateTypeID in QTemplate_QTemplateType. Example: a link has QSectionID 7
     * and class 3, section 7 belongs to template 4, and template 4 has no type 3. The left join
     * then gives a null tmplClass.QTemplateTypeID and the link is removed. A missing section gives
     * the same result.
     */
    public int deleteAllUnnecessaryClasses() {
        GenericRawResults<Object[]> idsRaw;
        // The INTEGER type makes raw[0] an Integer for the (Integer) cast below.
        DataType[] dataTypes = {DataType.INTEGER};

        try {
            String rawQuery = "select secClass.id from QSectionQTemplateClass as secClass\n" +
                    "LEFT JOIN QSection as sec on sec.QSectionID = secClass.QSectionID\n" +
                    "LEFT JOIN QTemplate_QTemplateType as tmplClass on tmplClass.QTemplateID = sec.QTemplateID\n" +
                    " and tmplClass.QTemplateTypeID = secClass.QTemplateClassID\n" +
                    "where tmplClass.QTemplateTypeID is null";
            idsRaw = queryRaw(rawQuery, dataTypes);

        } catch (SQLException e) {
            throw new IllegalStateException("cannot get unnecessary classes", e);
        }

        List<Integer> ids = new ArrayList<>();
        for (Object[] raw : idsRaw) {
            ids.add((Integer) raw[0]);
        }

        // Returning early skips the IN query when there is nothing to prune.
        if (ids.isEmpty()) {
            return 0;
        }

        try {
            List<QSectionQTemplateClass> classes = queryBuilder().where().in("id", ids).query();
            int size = classes.size();
            delete(classes);
            return size;
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete unnecessary classes", e);
        }
    }


    /**
     * Deletes the links of all listed sections in a single prepared statement with an IN clause on
     * QSectionID.
     */
    public void deleteBySectionIds(List<Long> qsectionIds) {
        DeleteBuilder<QSectionQTemplateClass, Integer> qb = deleteBuilder();
        try {
            Where<QSectionQTemplateClass, Integer> where = qb.where();
            where.in(COLUMN_QSECTION_ID, qsectionIds);
            PreparedDelete<QSectionQTemplateClass> prepare = qb.prepare();
            delete(prepare);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete QSectionQTemplateClass entries", e);
        }
    }
}
