/*
 * Keeps one shared, lazily created DAO for EventTemplateRiskLevel rows with Integer keys; its one
 * query lists every row for a given RiskLevelID. getInstance is synchronized and the constructor
 * is private. SQLExceptions from creation or from the query surface as IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.EventTemplateRiskLevel;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class EventTemplateRiskLevelHelper extends CMOBaseDaoImpl<EventTemplateRiskLevel, Integer> {

    private static CMOBaseDaoImpl instance = null;

    public static synchronized EventTemplateRiskLevelHelper getInstance() {
        if (instance == null) {
            try {
                instance = new EventTemplateRiskLevelHelper(HelperFactory.getHelper().getConnectionSource(), EventTemplateRiskLevel.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (EventTemplateRiskLevelHelper) instance;
    }

    private EventTemplateRiskLevelHelper(ConnectionSource connectionSource, Class<EventTemplateRiskLevel> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<EventTemplateRiskLevel> getEventTemplatesByRiskLevelId(String riskLevelId) {
        try {
            // Returns the EventTemplateRiskLevel rows themselves, not EventTemplate entities; an
            // unmatched ID gives an empty list.
            return queryBuilder().where().eq("RiskLevelID", riskLevelId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get EventTemplateRiskLevel entries", e);
        }
    }
}
