/*
 * Lazily creates one shared DAO for the CustomFieldItemControl table and reads its rows for a
 * ControlID through a raw SQL query. getInstance needs HelperFactory ready with a connection
 * source. The lookup is package-private, maps each raw row back into an entity, and turns failures
 * into the exception from Commons.getISException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItemControl;
import com.quaritra.compliance.androidv17.utils.Commons;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Helper class for managing "CustomFieldItemControl" objects in database
 */

public class CustomFieldItemControlHelper extends CMOBaseDaoImpl<CustomFieldItemControl, Long> {

    /**
     * The shared single helper, null until getInstance first builds it; getInstance casts it back
     * from the base type.
     */
    private static CMOBaseDaoImpl instance;

    private CustomFieldItemControlHelper(ConnectionSource connectionSource,
                                                Class<CustomFieldItemControl> customFieldClass) throws SQLException {
        super(connectionSource, customFieldClass);
    }

    public synchronized static CustomFieldItemControlHelper getInstance() {
        if (null == instance) {
            try {
                instance = new CustomFieldItemControlHelper(HelperFactory.getHelper().getConnectionSource(),
                        CustomFieldItemControl.class);
            } catch (SQLException exc) {
                throw new IllegalStateException("cannot create helper instance", exc);
            }
        }
        return (CustomFieldItemControlHelper)instance;
    }

    List<CustomFieldItemControl> getByControl(String controlId) {
        try {
            // ControlID is bound as a query argument rather than concatenated into the SQL
            String sSqlQuery = "SELECT * FROM CustomFieldItemControl where ControlID = ?";
            // getRawRowMapper maps each returned row onto a CustomFieldItemControl, filled from
            // the columns that the SELECT returns.
            GenericRawResults<CustomFieldItemControl> cfiControlResults =
                    queryRaw(sSqlQuery, getRawRowMapper(), String.valueOf(controlId));

            // getResults gathers every row into one list, which is empty when no row has this
            // ControlID.
            List<CustomFieldItemControl> cfiControl = cfiControlResults.getResults();

            return cfiControl;
        }
        catch (SQLException exc) {
            throw Commons.getISException(CustomFieldItemControl.class, exc);
        }
    }

}
