/*
 * Provides a shared ORMLite DAO for QTemplateActionCategory rows with Integer ids, used to read
 * and delete the rows of one question template. getInstance creates the DAO lazily from
 * HelperFactory's connection source and rethrows construction failures as IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.QTemplateActionCategory;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class QTemplateActionCategoryHelper extends CMOBaseDaoImpl<QTemplateActionCategory, Integer> {

    private static CMOBaseDaoImpl instance = null;
    /**
     * Table and column names kept public so other code can refer to the same QTemplateID column.
     */
    public static final String TABLE_NAME = "QTemplateActionCategory";
    public static final String COLUMN_QTEMPLATE_ID = "QTemplateID";

    public static synchronized QTemplateActionCategoryHelper getInstance() {
        if (instance == null) {
            try {
                instance = new QTemplateActionCategoryHelper(HelperFactory.getHelper().getConnectionSource(), QTemplateActionCategory.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }

        return (QTemplateActionCategoryHelper) instance;
    }

    private QTemplateActionCategoryHelper(ConnectionSource connectionSource, Class<QTemplateActionCategory> dataCalss) throws SQLException {
        super(connectionSource, dataCalss);
    }

    /**
     * Package-private lookup that returns every row whose QTemplateID equals templateId, with no
     * ordering applied. A SQLException is rethrown as an IllegalStateException.
     */
    List<QTemplateActionCategory> selectForTemplateID(long templateId) {
        QueryBuilder<QTemplateActionCategory, Integer> qb = queryBuilder();
        try {
            qb.where().eq(COLUMN_QTEMPLATE_ID, templateId);
            return qb.query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get QTemplateActionCategory entries", e);
        }
    }


    /**
     * Removes every row for the template with one prepared DELETE, so a template's action
     * categories are cleared together.
     */
    public void deleteByTemplate(long qTemplateId) {
        DeleteBuilder<QTemplateActionCategory, Integer> qb = deleteBuilder();
        try {
            qb.where().eq(COLUMN_QTEMPLATE_ID, qTemplateId);
            delete(qb.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete QTemplateActionCategory entries", e);
        }
    }
}
