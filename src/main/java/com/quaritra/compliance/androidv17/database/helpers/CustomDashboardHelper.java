/*
 * Gives one shared data-access object for CustomDashboard rows keyed by String, with a lookup by
 * id, a full listing and a name search. The id lookup uses the ORMLite query builder. The listing
 * and the search run raw SQL and turn each result row into a CustomDashboard through
 * getRawRowMapper. Every failure is rethrown as IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.CustomDashboard;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class CustomDashboardHelper extends CMOBaseDaoImpl<CustomDashboard, String> {
    private static CMOBaseDaoImpl instance;

    private CustomDashboardHelper(ConnectionSource cs, Class<CustomDashboard> objectClass) throws SQLException {
        super(cs, objectClass);
    }

    public static synchronized CustomDashboardHelper getInstance() {
        if (instance == null) {
            try {
                instance = new CustomDashboardHelper(HelperFactory.getHelper().getConnectionSource(), CustomDashboard.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (CustomDashboardHelper) instance;
    }

    /**
     * Returns a list, empty when no dashboard has that id, rather than a single object.
     */
    public List<CustomDashboard> getCustomDashboardById(String customDashboardId) {
        QueryBuilder<CustomDashboard, String> queryBuilder = queryBuilder();
        Where<CustomDashboard, String> where = queryBuilder.where();
        try {
            where.eq("CustomDashboardID", customDashboardId);
            return where.query();
        } catch (SQLException e) {
            throw new IllegalStateException("Cant query CustomDashboard by CustomDashboardID", e);
        }
    }

    /**
     * Runs a raw SELECT of every column and maps each row with the DAO's raw row mapper, so the
     * result is CustomDashboard objects rather than string arrays.
     */
    public List<CustomDashboard> getAllCustomDashboard() {

        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("SELECT * FROM CustomDashboard");


        try {

            GenericRawResults<CustomDashboard> rawResults = queryRaw(
                    strBuilder.toString(),
                    getRawRowMapper());
            return rawResults.getResults();
        } catch (SQLException e) {
            throw new IllegalStateException("Cant query CustomDashboard by CustomDashboardID", e);
        }
    }

    /**
     * Matches dashboards whose DashboardName contains strForFind anywhere: the text is wrapped in
     * % and bound to the ? placeholder, so 'sales' becomes '%sales%' and matches 'Q1 sales
     * report'. The search text is passed as an argument, not spliced into the SQL; a null
     * strForFind becomes the pattern '%null%'.
     */
    public List<CustomDashboard> getAllCustomDashboardByStr(String strForFind) {

        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("SELECT * FROM CustomDashboard ");
        strBuilder.append("WHERE DashboardName LIKE ?");

        try {

            GenericRawResults<CustomDashboard> rawResults = queryRaw(
                    strBuilder.toString(),
                    getRawRowMapper(),
                    "%" + strForFind + "%");
            return rawResults.getResults();
        } catch (SQLException e) {
            throw new IllegalStateException("Cant query CustomDashboard by CustomDashboardID", e);
        }
    }
}
