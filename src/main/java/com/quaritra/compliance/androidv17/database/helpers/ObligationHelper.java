/*
 * Provides the shared DAO for Obligation rows, keyed by String, with bundle helpers and two read
 * queries. getAllObligationsModifiedDateTime runs a raw SQL select and turns each row into an
 * ID-to-timestamp map entry, failing as a whole if any row lacks either value.
 * getFromObligationIdList fetches the rows for a set of IDs in one query. Both run on the lazily
 * created singleton from getInstance, whose connection source comes from HelperFactory's helper.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Obligation;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.misc.IOUtils;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObligationHelper extends CMOBaseDaoImpl<Obligation, String> {
    
    private static CMOBaseDaoImpl instance = null;

    /**
     * Column name handed to the query builder; it must match the column the Obligation entity
     * maps.
     */
    private static final String COL_OBLIGATION_ID = "ObligationID";

    //region Queries
    private String getAllObligationsModifiedDateTimeQuery() {

        // Column order must match the dataTypes array in getAllObligationsModifiedDateTime: ID
        // first, then timestamp.
        String query = "SELECT ObligationID," + " ModifiedDateTime" + " FROM Obligation";

        return query;
    }

    //endregion

    public ObligationHelper(ConnectionSource connectionSource, Class<Obligation> clazz)
            throws SQLException {
        super(connectionSource, clazz);
    }

    public static synchronized ObligationHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ObligationHelper(HelperFactory.getHelper().getConnectionSource(),
                        Obligation.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (ObligationHelper) instance;
    }

    //region Bundle
    public static void putObjectToBundle(DataBundle bundle, Obligation item) {
        bundle.putObject("Obligation", item);
    }

    public static Obligation getObjectFromBundle(DataBundle bundle) {
        return (Obligation) bundle.getObject("Obligation");
    }

    public static void putListToBundle(DataBundle bundle, List<Obligation> list) {
        bundle.putList("Obligation", list);
    }

    public static List<Obligation> getListFromBundle(DataBundle bundle) {
        return (List<Obligation>) bundle.getList("Obligation");
    }
    //endregion

    /**
     * Returns all obligations and their modified date/time. Formatted
     * as a map with the
     * keys being the ObligationID and values being the Date/Time stamp for the last
     * modification.
     *
     * @return Map of Obligations
     */
    public Map<String, Date> getAllObligationsModifiedDateTime() {

        GenericRawResults<Object[]> rawResults = null;

        // DATE_LONG reads the timestamp column as a long of epoch milliseconds and converts it to
        // a Date, so the table must store it in that form.
        DataType[] dataTypes = new DataType[] { DataType.STRING, DataType.DATE_LONG };
        try {
            rawResults = queryRaw(this.getAllObligationsModifiedDateTimeQuery(), dataTypes);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get controls modified date/time", e);
        }

        Map<String, Date> resultMap = new HashMap<String, Date>();
        // A null result gives the caller an empty map, not null.
        if (rawResults == null) {
            return resultMap;
        }

        for (Object[] resultArray : rawResults) {
            // A null ID or timestamp in any row closes the results and aborts, so the caller never
            // sees a partial map.
            if (resultArray[0] != null && resultArray[1] != null) {
                // String concatenation gives the ID's text form. A repeated ID keeps the date of
                // the later row, e.g. rows (A, t1) then (A, t2) give {A=t2}.
                resultMap.put("" + resultArray[0], (Date) resultArray[1]);
            } else {
                IOUtils.closeQuietly(rawResults);
                throw new IllegalStateException("cannot get controls modified date/time");
            }
        }

        return resultMap;
    }

    /**
     * Selects all Obligation rows whose ObligationID is in ids with one IN clause. An empty list
     * skips the query and returns null rather than an empty list, and a null list throws on
     * isEmpty. Query errors become IllegalStateException.
     */
    public List<Obligation> getFromObligationIdList(List<String> ids) {

        List<Obligation> obligationList = null;

        try {
            if (!ids.isEmpty()) {
                obligationList = this.queryBuilder().where().in(this.COL_OBLIGATION_ID, ids).query();
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getFromObligationIdList ids", e);
        }

        return obligationList;
    }
}
