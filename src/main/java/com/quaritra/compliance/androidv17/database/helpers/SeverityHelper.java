package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Severity;
import com.quaritra.compliance.androidv17.sql.SqlQueryHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO for Severity, queried with raw SQL built from TABLE_NAME and COLUMN_SEVERITY_ID, which must
 * match the table.
 */
public class SeverityHelper extends CMOBaseDaoImpl<Severity, String> {

    private static final String TABLE_NAME = "Severity";
    private static final String COLUMN_SEVERITY_ID = "SeverityID";

    private static CMOBaseDaoImpl instance;

    /**
     * Dao singleton
     */
    public static synchronized SeverityHelper getInstance() {
        if (instance == null) {
            try {
                instance = new SeverityHelper(HelperFactory.getHelper().getConnectionSource(), Severity.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (SeverityHelper) instance;
    }

    /**
     * Constructor
     *
     * @param connectionSource database connection source
     * @param dataClass        entity class
     * @throws SQLException if the DAO cannot be created
     */
    private SeverityHelper(ConnectionSource connectionSource, Class<Severity> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Returns severity by question template category identifier and question template class identifier.
     *
     * @param qTemplateCategoryId question template category identifier
     * @param qTemplateClassId    question template class identifier
     * @return selection result
     */
    public Severity getSeverity(final long qTemplateCategoryId, long qTemplateClassId) {
        // Two steps in one statement. The inner select finds the SeverityID linked to this
        // category and class pair in QTemplateClassCategory, and the outer select loads that
        // Severity row. Both ids are longs joined into the text, so category 3 and class 7 give
        // "QTemplateCategoryID = 3 AND QTemplateClassID = 7".
        String query = SqlQueryHelper.selectAll(TABLE_NAME)
                + " WHERE " + COLUMN_SEVERITY_ID + " = (" +
                SqlQueryHelper.select("QTemplateClassCategory", new String[]{COLUMN_SEVERITY_ID})
                + " WHERE QTemplateCategoryID = " + qTemplateCategoryId
                + " AND QTemplateClassID = " + qTemplateClassId + ")";
        Severity severity;
        try {
            // No linked row yields null. A database error also yields null, since it is only
            // printed, so callers must handle null.
            severity = queryRaw(query, getRawRowMapper()).getFirstResult();
        } catch (SQLException e) {
            severity = null;
            e.printStackTrace();
        }
        return severity;
    }

    /**
     * Returns entire severity.
     *
     * @return list of selected severity.
     */
    public List<Severity> getSeverity() {
        // Loads every Severity row. A database error returns null rather than throwing.
        String query = SqlQueryHelper.selectAll(TABLE_NAME);
        try {
            return queryRaw(query, getRawRowMapper()).getResults();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

}
