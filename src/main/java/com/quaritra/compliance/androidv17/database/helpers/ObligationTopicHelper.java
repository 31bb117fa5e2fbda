/*
 * Provides the shared DAO for ObligationTopic rows, keyed by String, with DataBundle helpers and a
 * lookup of all rows for one ObligationTopicID. The DAO is built lazily by getInstance from
 * HelperFactory's connection source. Unlike the lookups in ObligationObligationTopicHelper and
 * ObligationJobTitleHelper, which return null after a failed query, this lookup returns an empty
 * list.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ObligationTopic;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ObligationTopicHelper extends CMOBaseDaoImpl<ObligationTopic, String> {
    
    private static CMOBaseDaoImpl instance = null;

    /**
     * Column name for the lookup's where clause; it must match the column ObligationTopic maps.
     */
    private static final String COL_OBLIGATION_TOPIC_ID = "ObligationTopicID";

    public ObligationTopicHelper(ConnectionSource connectionSource, Class<ObligationTopic> clazz)
            throws SQLException {
        super(connectionSource, clazz);
    }

    public static synchronized ObligationTopicHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ObligationTopicHelper(HelperFactory.getHelper().getConnectionSource(),
                        ObligationTopic.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (ObligationTopicHelper) instance;
    }

    //region Bundle
    public static void putObjectToBundle(DataBundle bundle, ObligationTopic item) {
        bundle.putObject("ObligationTopic", item);
    }

    public static ObligationTopic getObjectFromBundle(DataBundle bundle) {
        return (ObligationTopic) bundle.getObject("ObligationTopic");
    }

    public static void putListToBundle(DataBundle bundle, List<ObligationTopic> list) {
        bundle.putList("ObligationTopic", list);
    }

    public static List<ObligationTopic> getListFromBundle(DataBundle bundle) {
        return (List<ObligationTopic>) bundle.getList("ObligationTopic");
    }
    //endregion

    public List<ObligationTopic> getListFromObligationTopicId(String obligationTopicId) {
        // If the query throws, the stack trace is printed and an empty list is returned to the
        // caller.
        List<ObligationTopic> listFromObligationTopicId = null;
        try {
            // Collects every row whose ObligationTopicID equals the argument. A successful query
            // with no match also yields an empty list, so callers can iterate without a null
            // check.
            listFromObligationTopicId = this.queryBuilder().where().eq(this.COL_OBLIGATION_TOPIC_ID, obligationTopicId).query();
        } catch (SQLException e) {
            e.printStackTrace();
            listFromObligationTopicId = new ArrayList<>();
        }

        return listFromObligationTopicId;
    }
}
