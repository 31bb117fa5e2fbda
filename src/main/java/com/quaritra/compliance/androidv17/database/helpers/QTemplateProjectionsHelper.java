/*
 * Lazily builds one shared DAO for QTemplateProjection rows, reached only through getInstance
 * because the constructor is private. It lists the qTemplateProjectionID values of a template's
 * rows and deletes every row of a template, both filtered on the QTemplateID column. Any
 * SQLException becomes an unchecked IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.QTemplateProjection;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Database helper class used to manage the QTemplateProjections table in a database.
 *
 */
public class QTemplateProjectionsHelper extends CMOBaseDaoImpl<QTemplateProjection, Integer> {
    /**
     * Cached DAO, null until getInstance first succeeds; a failed construction leaves it null, so
     * the next call retries.
     */
    private static CMOBaseDaoImpl instance = null;

    public static synchronized QTemplateProjectionsHelper getInstance() {
        if (instance == null) {
            try {
                instance = new QTemplateProjectionsHelper(HelperFactory.getHelper()
                        .getConnectionSource(), QTemplateProjection.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }

        return (QTemplateProjectionsHelper) instance;
    }

    private QTemplateProjectionsHelper(ConnectionSource connectionSource,
                                  Class<QTemplateProjection> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Maps rows to their projection IDs. If template 7 has rows with qTemplateProjectionID 3 and
     * 5, the result is [3, 5] in the order the database returned them; with no rows it is a new
     * empty list, never null.
     */
    public List<Long> getProjectionIDsByTemplateID(long qTemplateId) {
        List<QTemplateProjection> projectionsList;

        try {
            projectionsList = queryBuilder().where().eq("QTemplateID", qTemplateId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getProjectionIDsByTemplateID QTemplateProjection entries by template id", e);
        }

        List<Long> projIDs = new ArrayList<>();
        if (projectionsList.isEmpty()) {
            return projIDs;
        }

        for (QTemplateProjection proj : projectionsList) {
            projIDs.add(proj.qTemplateProjectionID);
        }

        return projIDs;
    }

    public void deleteByTemplate(long qTemplateId) {
        DeleteBuilder<QTemplateProjection, Integer> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("QTemplateID", qTemplateId);
            // Deletes with WHERE QTemplateID = ?; the count of removed rows is not returned to the
            // caller.
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete QTemplateProjection entries", e);
        }
    }
}
