/*
 * Keeps one shared DAO for EventTemplateStageQTemplateProjection rows. Each row links a
 * QTemplateID and an EventTemplateStageID to a qTemplateProjectionID. Rows can be deleted or
 * listed per QTemplateID. For a stage, the helper returns only the projection IDs, not the whole
 * rows. getInstance creates the helper lazily under synchronization, and SQLExceptions are
 * rethrown as IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.EventTemplateStageQTemplateProjection;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EventTemplateStageQTemplateProjectionHelper extends CMOBaseDaoImpl<EventTemplateStageQTemplateProjection, Integer> {

    private static CMOBaseDaoImpl instance = null;

    public static synchronized EventTemplateStageQTemplateProjectionHelper getInstance() {
        if (instance == null) {
            try {
                instance = new EventTemplateStageQTemplateProjectionHelper(HelperFactory.getHelper().getConnectionSource(), EventTemplateStageQTemplateProjection.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (EventTemplateStageQTemplateProjectionHelper) instance;
    }

    private EventTemplateStageQTemplateProjectionHelper(ConnectionSource connectionSource, Class<EventTemplateStageQTemplateProjection> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public void deleteByTemplate(long qTemplateId) {
        DeleteBuilder<EventTemplateStageQTemplateProjection, Integer> deleteBuilder = deleteBuilder();
        try {
            // The where clause must be set on the builder before prepare, or the delete would
            // carry no condition. Every row for the QTemplate is removed, and no match removes
            // nothing.
            deleteBuilder.where()
                    .eq("QTemplateID", qTemplateId);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete QTemplateProjectionQSectionRestriction entries", e);
        }
    }

    public List<EventTemplateStageQTemplateProjection> getForTemplate(long qTemplateId) {
        try {
            return queryBuilder().where()
                    .eq("QTemplateID", qTemplateId)
                    .query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot find EventTemplateStageQTemplateProjection by qTemplateId", e);
        }
    }

    public List<Long> getByEventTemplateStageId(String eventTemplateStageId) {
        List<EventTemplateStageQTemplateProjection> projections;
        try {
            projections = queryBuilder().where()
                    .eq("EventTemplateStageID", eventTemplateStageId)
                    .query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot find EventTemplateZeroStageQTemplateProjection by qTemplateId", e);
        }
        // Copies each row's qTemplateProjectionID in query order and keeps duplicates; for
        // example, projections 4, 9 and 9 give [4, 9, 9].
        List<Long> result = new ArrayList<>();
        if (projections.isEmpty()) {
            return result;
        }
        for (EventTemplateStageQTemplateProjection projection : projections) {
            result.add(projection.qTemplateProjectionID);
        }
        return result;
    }
}
