/*
 * Keeps one shared DAO for EventTemplateStage rows, each belonging to an event template and
 * holding a Position. Stages are fetched either one at a time by template ID and position, or as a
 * template's full list sorted by ascending Position. getInstance creates the helper lazily under
 * synchronization, and SQLExceptions become IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.EventTemplateStage;
import com.google.common.base.Strings;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class EventTemplateStageHelper extends CMOBaseDaoImpl<EventTemplateStage, String> {
    private static CMOBaseDaoImpl instance = null;

    public static synchronized EventTemplateStageHelper getInstance() {
        if (instance == null) {
            try {
                instance = new EventTemplateStageHelper(HelperFactory.getHelper().getConnectionSource(), EventTemplateStage.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (EventTemplateStageHelper) instance;
     }

    private EventTemplateStageHelper(ConnectionSource connectionSource, Class<EventTemplateStage> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Get stage by it's eventTemplate and position.
     * @param eventTemplateId
     * @param position
     * @return EventTemplateStage instance or null
     */
    public EventTemplateStage getByTemplateIdAndPosition(String eventTemplateId, int position){
        Where<EventTemplateStage, String> where = queryBuilder().where();
        try {
            // Returns the first row matching both the template ID and the position, or null.
            // Unlike getByEventTemplateId, this method does not check the ID first.
            return where.and(
                    where.eq("EventTemplateID", eventTemplateId),
                    where.eq("Position", position))
                    .queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get event template stage by event template and its position", e);
        }
    }

    /**
     * Get all stages associated with event template
     * @param eventTemplateId
     * @return all associated stages
     */
    public List<EventTemplateStage> getByEventTemplateId(String eventTemplateId){
        // Rejects both null and empty IDs with a NullPointerException before any query runs.
        if (Strings.isNullOrEmpty(eventTemplateId)){
            throw new NullPointerException("eventTemplateId");
        }

        try {
            // Ascending order makes list index follow Position; for example, stages stored at
            // positions 2, 0 and 1 are returned as 0, 1, 2.
            return queryBuilder()
                    .orderBy("Position", true)
                    .where().eq("EventTemplateID", eventTemplateId)
                    .query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get stages", e);
        }
    }
}
