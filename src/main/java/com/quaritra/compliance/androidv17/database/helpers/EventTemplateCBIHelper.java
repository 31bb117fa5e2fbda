/*
 * Keeps one shared DAO for EventTemplateCBI rows with String keys, reached through the
 * synchronized, lazily initialising getInstance. The lookup by entity reads eventTemplateId and
 * delegates to the lookup by ID. That method returns the first row whose EventTemplateID matches,
 * or null when none matches.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.EventTemplate;
import com.quaritra.compliance.androidv17.database.entities.EventTemplateCBI;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class EventTemplateCBIHelper extends CMOBaseDaoImpl<EventTemplateCBI, String> {

    private static CMOBaseDaoImpl instance = null;

    public static synchronized EventTemplateCBIHelper getInstance() {
        if (instance == null) {
            try {
                instance = new EventTemplateCBIHelper(HelperFactory.getHelper().getConnectionSource(), EventTemplateCBI.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (EventTemplateCBIHelper) instance;
     }

    private EventTemplateCBIHelper(ConnectionSource connectionSource, Class<EventTemplateCBI> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Get actual CBI for event template or null if no records
     * @param eventTemplate
     * @return
     */
    public EventTemplateCBI getByEventTemplate(EventTemplate eventTemplate) {
        // eventTemplate must be non-null because its field is read directly.
        return getByEventTemplateId(eventTemplate.eventTemplateId);
    }

    /**
     * Get actual CBI for event template id or null if no records
     * @param eventTemplateId
     * @return
     */
    public EventTemplateCBI getByEventTemplateId(String eventTemplateId) {
        try {
            // queryForFirst sets no ordering, so when several rows share the ID, the database
            // decides which one is returned.
            return queryBuilder().where().eq("EventTemplateID", eventTemplateId).queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId EventTemplateCBI entry by eventTemplate id", e);
        }
    }
}
