/*
 * Provides a shared ORMLite DAO for QSection rows keyed by Long, with lookups and deletes by
 * template id or section id, and static helpers that pass QSection objects and lists through a
 * DataBundle. getInstance builds the DAO lazily from HelperFactory's connection source. Each
 * bundle helper keys its entry by the QSection simple class name, so each put pairs with the
 * matching get.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.QSection;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class QSectionHelper extends CMOBaseDaoImpl<QSection, Long> {

    private static CMOBaseDaoImpl instance = null;
    /**
     * Column name shared by getByQtemplate and deleteByTemplate; it must match the QSection
     * table's template id column.
     */
    private static final String COLUMN_QTEMPLATE_ID = "QTemplateID";

    public static synchronized QSectionHelper getInstance() {
        try {
            if (instance == null) {
                instance = new QSectionHelper(HelperFactory.getHelper().getConnectionSource(), QSection.class);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get dao", e);
        }

        return (QSectionHelper) instance;
    }

    private QSectionHelper(ConnectionSource connectionSource, Class<QSection> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static void putObjectToBundle(DataBundle bundle, QSection qSection) {
        bundle.putObject(QSection.class.getSimpleName(), qSection);
    }

    public static QSection getObjectFromBundle(DataBundle bundle) {
        return (QSection) bundle.getObject(QSection.class.getSimpleName());
    }

    public static void putListToBundle(DataBundle bundle, List<QSection> qSectionList) {
        bundle.putList(QSection.class.getSimpleName(), qSectionList);
    }

    public static List<QSection> getListFromBundle(DataBundle bundle) {
        return (List<QSection>) bundle.getList(QSection.class.getSimpleName());
    }

    public List<QSection> getByQtemplate(long QTemplateID) {
        try {
            return queryBuilder().where().eq(COLUMN_QTEMPLATE_ID, QTemplateID).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get qSections", e);
        }
    }

    /**
     * Deletes every QSection whose QTemplateID equals the argument in one prepared DELETE. Rows in
     * other tables that are linked to those sections are not removed by this method.
     */
    public void deleteByTemplate(long qTemplateId) {
        DeleteBuilder<QSection, Long> qb = deleteBuilder();
        try {
            qb.where().eq(COLUMN_QTEMPLATE_ID, qTemplateId);
            delete(qb.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete QSection entries", e);
        }
    }

    /**
     * Returns the first row with the given QSectionID, or null when no row matches, as ORMLite's
     * queryForFirst does.
     */
    public QSection getByQSectionId(long qSectionId) {
        try {
            return queryBuilder().where().eq("QSectionID", qSectionId).queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get qSections", e);
        }
    }
}
