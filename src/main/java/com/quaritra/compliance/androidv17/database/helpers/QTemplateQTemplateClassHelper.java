/*
 * Lazily builds one shared DAO for the rows linking templates to template classes, reached only
 * through getInstance because the constructor is private. It lists the qTemplateTypeId values of a
 * template's rows and deletes all rows of a template, both filtered on QTemplateID. Each
 * SQLException becomes an unchecked IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.QTemplateQTemplateClass;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Database helper class used to manage the QTemplateQTemplateClass table in a database.
 */
public class QTemplateQTemplateClassHelper extends CMOBaseDaoImpl<QTemplateQTemplateClass, Integer> {
    /**
     * Cached DAO, null until the first successful getInstance.
     */
    private static CMOBaseDaoImpl instance = null;

    private QTemplateQTemplateClassHelper(ConnectionSource connectionSource,
                                    Class<QTemplateQTemplateClass> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized QTemplateQTemplateClassHelper getInstance() {
        if (instance == null) {
            try {
                // A throwing constructor leaves instance null, so the next call tries again;
                // synchronized keeps creation to one thread at a time.
                instance = new QTemplateQTemplateClassHelper(HelperFactory.getHelper()
                        .getConnectionSource(), QTemplateQTemplateClass.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }

        return (QTemplateQTemplateClassHelper) instance;
    }

    public List<Long> getClassIDsByTemplateID(long qTemplateId) {
        List<QTemplateQTemplateClass> qTemplateClassList;

        try {
            qTemplateClassList = queryBuilder().where().eq("QTemplateID", qTemplateId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get qtemplate types by qtemplate id", e);
        }

        List<Long> ids = new ArrayList<>();
        // Copies each row's qTemplateTypeId in query order, so rows holding 1 and 3 give [1, 3];
        // with no rows the loop adds nothing and an empty list is returned.
        for (QTemplateQTemplateClass type : qTemplateClassList) {
            ids.add(type.qTemplateTypeId);
        }

        return ids;
    }

    public void deleteByTemplate(long qTemplateId) {
        DeleteBuilder<QTemplateQTemplateClass, Integer> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("QTemplateID", qTemplateId);
            // Removes rows whose QTemplateID equals the argument; the count that delete returns is
            // not used.
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete QTemplateQTemplateClass entries", e);
        }
    }
}
