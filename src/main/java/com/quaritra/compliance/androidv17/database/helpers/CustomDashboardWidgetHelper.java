/*
 * Gives one shared data-access object for CustomDashboardWidget rows keyed by String, with two
 * lookups: all widgets belonging to one dashboard, and a single widget by its own id. Both build
 * an ORMLite where clause and wrap SQLException in IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.CustomDashboardWidget;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class CustomDashboardWidgetHelper extends CMOBaseDaoImpl<CustomDashboardWidget, String> {
    private static CMOBaseDaoImpl instance;

    private CustomDashboardWidgetHelper(ConnectionSource cs, Class<CustomDashboardWidget> objectClass) throws SQLException {
        super(cs, objectClass);
    }

    /**
     * A failed construction leaves instance null, so the next call retries.
     */
    public static synchronized CustomDashboardWidgetHelper getInstance() {
        if (instance == null) {
            try {
                instance = new CustomDashboardWidgetHelper(HelperFactory.getHelper().getConnectionSource(), CustomDashboardWidget.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (CustomDashboardWidgetHelper) instance;
    }

    /**
     * Despite the parameter name, id is matched against CustomDashboardID, so this returns every
     * widget of that dashboard, or an empty list.
     */
    public List<CustomDashboardWidget> getCustomDashboardWidgetById(String id) {
        QueryBuilder<CustomDashboardWidget, String> queryBuilder = queryBuilder();
        Where<CustomDashboardWidget, String> where = queryBuilder.where();
        try {
            where.eq("CustomDashboardID", id);
            return where.query();
        } catch (SQLException e) {
            throw new IllegalStateException("Cant query CustomDashboardWidget by CustomDashboardWidgetID", e);
        }
    }

    /**
     * Matches CustomDashboardWidgetID and returns the first matching row, or null when no widget
     * has that id.
     */
    public CustomDashboardWidget getCustomDashboardWidgetByWidgetId(String id) {
        QueryBuilder<CustomDashboardWidget, String> queryBuilder = queryBuilder();
        Where<CustomDashboardWidget, String> where = queryBuilder.where();
        try {
            where.eq("CustomDashboardWidgetID", id);
            return where.queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("Cant query CustomDashboardWidget by CustomDashboardWidgetID", e);
        }
    }
}
