/*
 * Lazily builds one shared DAO for the rows linking templates to categories, reached only through
 * getInstance because the constructor is private. It reads the category IDs linked to a template
 * and deletes all links of a template, both filtered on QTemplateID. Every SQLException is wrapped
 * in an unchecked IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.QTemplateQTemplateCategory;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Database helper class used to manage the QTemplateQTemplateCategory table in a database.
 *
 */
public class QTemplateQTemplateCategoryHelper extends CMOBaseDaoImpl<QTemplateQTemplateCategory, Integer> {
    /**
     * Cached DAO shared by all callers; it stays null until construction succeeds, so a failed
     * attempt is retried on the next getInstance.
     */
    private static CMOBaseDaoImpl instance = null;

    public static synchronized QTemplateQTemplateCategoryHelper getInstance() {
        if (instance == null) {
            try {
                instance = new QTemplateQTemplateCategoryHelper(HelperFactory.getHelper().getConnectionSource(),
                        QTemplateQTemplateCategory.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (QTemplateQTemplateCategoryHelper) instance;
    }

    private QTemplateQTemplateCategoryHelper(ConnectionSource connectionSource,
                                   Class<QTemplateQTemplateCategory> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Public name of the link table for use outside this class; the statements here name only the
     * QTemplateID column.
     */
    public static final String TABLE_NAME = "QTemplate_QTemplateCategory";

    /**
     * Collects each row's qTemplateCategoryId, so template 2 linked to categories 10 and 12 gives
     * [10, 12]; a template with no links gives an empty list, never null.
     */
    public List<Long> getCategoryIDsByTemplateID(long qTemplateId) {
        List<QTemplateQTemplateCategory> templateCategoryList;
        try {
            templateCategoryList = queryBuilder().where().eq("QTemplateID", qTemplateId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId QTemplateQTemplateCategory entries by template id" , e);
        }

        List<Long> catIDs = new ArrayList<>();
        if (templateCategoryList.isEmpty()) {
            return catIDs;
        }

        for (QTemplateQTemplateCategory category : templateCategoryList) {
            catIDs.add(category.qTemplateCategoryId);
        }

        return catIDs;
    }

    public void deleteByTemplate(long qTemplateId) {
        DeleteBuilder<QTemplateQTemplateCategory, Integer> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("QTemplateID", qTemplateId);
            // Deletes with WHERE QTemplateID = ?; the removed row count is dropped.
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete QTemplateQTemplateCategory entries", e);
        }
    }
}
