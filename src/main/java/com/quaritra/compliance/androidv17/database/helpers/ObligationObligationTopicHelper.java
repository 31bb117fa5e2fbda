/*
 * Manages the shared DAO for ObligationObligationTopic rows, keyed by Integer, where each row
 * carries an ObligationID and an ObligationTopicID column. Two lookups fetch the rows matching one
 * value of either column, and static helpers pass one entity or a list through a DataBundle. The
 * DAO is made on the first getInstance call from HelperFactory's connection source and reused
 * after that.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ObligationObligationTopic;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ObligationObligationTopicHelper extends CMOBaseDaoImpl<ObligationObligationTopic, Integer>{
    
    private static CMOBaseDaoImpl instance = null;

    /**
     * Column names for the two lookups; each must match the column the entity maps.
     */
    private static final String COL_OBLIGATION_ID = "ObligationID";
    private static final String COL_OBLIGATION_TOPIC_ID = "ObligationTopicID";

    public ObligationObligationTopicHelper(ConnectionSource connectionSource, Class<ObligationObligationTopic> clazz)
            throws SQLException {
        super(connectionSource, clazz);
    }

    /**
     * Synchronized on the class, so concurrent first calls cache only one DAO.
     */
    public static synchronized ObligationObligationTopicHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ObligationObligationTopicHelper(HelperFactory.getHelper().getConnectionSource(),
                        ObligationObligationTopic.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (ObligationObligationTopicHelper) instance;
    }

    //region Bundle
    public static void putObjectToBundle(DataBundle bundle, ObligationObligationTopic item) {
        bundle.putObject("ObligationObligationTopic", item);
    }

    public static ObligationObligationTopic getObjectFromBundle(DataBundle bundle) {
        return (ObligationObligationTopic) bundle.getObject("ObligationObligationTopic");
    }

    public static void putListToBundle(DataBundle bundle, List<ObligationObligationTopic> list) {
        bundle.putList("ObligationObligationTopic", list);
    }

    public static List<ObligationObligationTopic> getListFromBundle(DataBundle bundle) {
        return (List<ObligationObligationTopic>) bundle.getList("ObligationObligationTopic");
    }
    //endregion

    public List<ObligationObligationTopic> getListFromObligationId(String obligationId) {

        // Filled with every row whose ObligationID equals the argument. It is empty when none
        // match, but null if the query throws, since the exception is only printed.
        List<ObligationObligationTopic> listFromObligationId = null;

        try {
            listFromObligationId = this.queryBuilder().where().eq(this.COL_OBLIGATION_ID, obligationId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return listFromObligationId;
    }

    public List<ObligationObligationTopic> getListFromObligationTopicID(String obligationTopicId) {

        // Same pattern keyed on ObligationTopicID: all matching rows, or null after a failed query
        // whose stack trace is printed.
        List<ObligationObligationTopic> listFromObligationTopicId = null;

        try {
            listFromObligationTopicId = this.queryBuilder().where().eq(this.COL_OBLIGATION_TOPIC_ID, obligationTopicId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return listFromObligationTopicId;
    }

}
