/*
 * Manages QSectionQTemplateCategory link rows, which pair a question section with a template
 * category, through a shared ORMLite DAO with Long ids. Callers read the links for one audit
 * section or for a list of sections, delete links by section ids, or prune links whose category is
 * no longer attached to the section's template. The section column name comes from
 * QSectionQTemplateClassHelper, so both link tables must name that column the same way.
 * getInstance creates the DAO lazily from HelperFactory's connection source.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.AuditQSection;
import com.quaritra.compliance.androidv17.database.entities.QSection;
import com.quaritra.compliance.androidv17.database.entities.QSectionQTemplateCategory;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QSectionQTemplateCategoryHelper extends CMOBaseDaoImpl<QSectionQTemplateCategory, Long> {

    private static CMOBaseDaoImpl instance = null;

    public static synchronized QSectionQTemplateCategoryHelper getInstance() {
        if (instance == null) {
            try {
                instance = new QSectionQTemplateCategoryHelper(HelperFactory.getHelper().getConnectionSource(), QSectionQTemplateCategory.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }

        return (QSectionQTemplateCategoryHelper) instance;
    }

    private QSectionQTemplateCategoryHelper(ConnectionSource connectionSource, Class<QSectionQTemplateCategory> dataCalss) throws SQLException {
        super(connectionSource, dataCalss);
    }

    /**
     * Matches rows on the audit section's qSectionId. On a SQLException it prints the stack trace
     * and returns null instead of throwing, so callers must check for null.
     */
    public List<QSectionQTemplateCategory> select(AuditQSection auditQSection) {
        try {
            return queryBuilder().where().eq(QSectionQTemplateClassHelper.COLUMN_QSECTION_ID, auditQSection.qSectionId).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Collects each section's id and fetches every link row whose QSectionID is in that list with
     * a single IN query.
     */
    public List<QSectionQTemplateCategory> getForSections(List<QSection> qSections) {
        List<Long> sectionIds = new ArrayList<>();
        for (QSection qSection : qSections) {
            sectionIds.add(qSection.qSectionId);
        }
        try {
            return queryBuilder().where().in(QSectionQTemplateClassHelper.COLUMN_QSECTION_ID, sectionIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot find categories for sections", e);
        }
    }

    /**
     * Works in two steps: a raw query finds the ids of links to remove, then those rows are loaded
     * as entities, deleted through the DAO, and their count is returned. The left joins keep every
     * link row, and tmplCat is null when the section's template has no matching category entry or
     * the section is missing. Example: a link has QSectionID 5 and category 9, section 5 belongs
     * to template 2, and template 2 lists no category 9, so the link is selected and deleted.
     */
    public int deleteAllUnnecessaryCategories() {
        GenericRawResults<Object[]> idsRaw;
        // Declaring the single column as INTEGER makes raw[0] an Integer, which the (Integer) cast
        // below relies on.
        DataType[] dataTypes = {DataType.INTEGER};

        try {
            String rawQuery = "select secCat.id from QSectionQTemplateCategory as secCat\n" +
                    "left JOIN QSection as sec on sec.QSectionID = secCat.QSectionID\n" +
                    "LEFT JOIN QTemplate_QTemplateCategory as tmplCat on tmplCat.QTemplateID = sec.QTemplateID \n" +
                    "and tmplCat.QTemplateCategoryID = secCat.QTemplateCategoryID\n" +
                    "where tmplCat.QTemplateCategoryID is null";

            idsRaw = queryRaw(rawQuery, dataTypes);

        } catch (SQLException e) {
            throw new IllegalStateException("cannot get unnecessary categories", e);
        }

        List<Integer> ids = new ArrayList<>();
        for (Object[] raw : idsRaw) {
            ids.add((Integer) raw[0]);
        }

        // With no ids there is nothing to prune, so 0 is returned without running the IN query.
        if (ids.isEmpty()) {
            return 0;
        }

        try {
            List<QSectionQTemplateCategory> categories = queryBuilder().where().in("id", ids).query();
            int size = categories.size();
            delete(categories);
            return size;
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete unnecessary categories", e);
        }
    }

    /**
     * Removes all links for the given sections in one prepared DELETE with an IN clause on
     * QSectionID.
     */
    public void deleteBySectionIds(List<Long> qsectionIds) {
        DeleteBuilder<QSectionQTemplateCategory, Long> qb = deleteBuilder();
        try {
            Where<QSectionQTemplateCategory, Long> where = qb.where();
            where.in(QSectionQTemplateClassHelper.COLUMN_QSECTION_ID, qsectionIds);
            PreparedDelete<QSectionQTemplateCategory> prepare = qb.prepare();
            delete(prepare);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete QSectionQTemplateCategory entries", e);
        }
    }

}
