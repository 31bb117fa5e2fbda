/*
 * Reads, counts and deletes the hyperlink rows of reduce-risk controls, joined on
 * ReduceRiskControlID, where IsDeleted flags rows that stay in the table. getInstance supplies one
 * shared instance. Links can be fetched for one control, with or without flagged rows, for a list
 * of controls, or for a list of ids. countByReduceRiskControlId is package-private and supplies
 * ReduceRiskControlHelper.countAttachments with the number of unflagged links.
 * deleteByReduceRiskControl removes all of a control's rows with one DELETE.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControl;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlHyperlink;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReduceRiskControlHyperlinkHelper extends CMOBaseDaoImpl<ReduceRiskControlHyperlink, String> {

    /**
     * Set only by getInstance and cast back to this class there.
     */
    private static CMOBaseDaoImpl instance;

    private ReduceRiskControlHyperlinkHelper(ConnectionSource connectionSource, Class<ReduceRiskControlHyperlink> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized ReduceRiskControlHyperlinkHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ReduceRiskControlHyperlinkHelper(
                        HelperFactory.getHelper().getConnectionSource(),
                        ReduceRiskControlHyperlink.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create dao", e);
            }
        }

        return (ReduceRiskControlHyperlinkHelper)instance;
    }

    /**
     * Passes true, so links flagged IsDeleted are included.
     */
    public List<ReduceRiskControlHyperlink> getByReduceRiskControl(ReduceRiskControl control) {

        return getByReduceRiskControl(control.reduceRiskControlId, true);
    }

    /**
     * The where clause is taken from a fresh query builder, and builder.query() runs that builder.
     * When shallCountDeleted is false, rows flagged IsDeleted are excluded.
     */
    public List<ReduceRiskControlHyperlink> getByReduceRiskControl(String controlId, boolean shallCountDeleted) {
        final Where<ReduceRiskControlHyperlink, String> builder = queryBuilder().where();

        try {
            List<ReduceRiskControlHyperlink> links;

            builder.eq("ReduceRiskControlID", controlId);

            if(!shallCountDeleted){
                builder.and().eq("IsDeleted", false);
            }
            links = builder.query();

            return links;
        } catch (SQLException e) {
            throw new IllegalStateException("Cant query standalone attachment", e);
        }

    }

    /**
     * Matches links of all given controls whose IsDeleted is not true. It returns null, not an
     * empty list, both for an empty input list and after a printed SQLException.
     */
    public List<ReduceRiskControlHyperlink> getByReduceRiskControlList(List<ReduceRiskControl> listReduceRiskControl) {
        final QueryBuilder<ReduceRiskControlHyperlink, String> qB = queryBuilder();
        final Where<ReduceRiskControlHyperlink, String> wB = qB.where();
        final List<String> listId = new ArrayList<>();
        try {
            if(!listReduceRiskControl.isEmpty()) {
                for (ReduceRiskControl reduceRiskControl : listReduceRiskControl) {
                    listId.add(reduceRiskControl.reduceRiskControlId);
                }
                wB.in("ReduceRiskControlID", listId);
                wB.and().not().eq("IsDeleted", true);
                return qB.query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    public Map<String, Integer> count() {
        final Map<String, Integer> map = new HashMap<>();
        return map;
    }

    /**
     * Runs one prepared DELETE for every link of the control, whatever its IsDeleted value.
     */
    public void deleteByReduceRiskControl(String reduceRiskControlId) {
        final DeleteBuilder<ReduceRiskControlHyperlink, String> builder = deleteBuilder();

        try {
            final Where<ReduceRiskControlHyperlink, String> wB = builder.where();

            wB.eq("ReduceRiskControlID", reduceRiskControlId);

            final PreparedDelete<ReduceRiskControlHyperlink> preparedDeleteStatement = builder.prepare();
            delete(preparedDeleteStatement);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete ControlAttachment entries", e);
        }

    }

    /**
     * Counts only unflagged links. countOf gives a long, which is narrowed to int for the caller's
     * sum.
     */
    int countByReduceRiskControlId(String reduceRiskControlId) {
        final long linksCount;

        try {
            final QueryBuilder<ReduceRiskControlHyperlink, String> qB = queryBuilder();
            final Where<ReduceRiskControlHyperlink, String> wB = qB.where();

            wB.eq("ReduceRiskControlID", reduceRiskControlId);
            wB.and();
            wB.eq("IsDeleted", false);

            linksCount = wB.countOf();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot count hyperlinks");
        }

        return (int)linksCount;
    }

    /**
     * Unlike getByReduceRiskControlList, it applies no IsDeleted filter, so flagged links come
     * back too.
     */
    public List<ReduceRiskControlHyperlink> getByControlIdList(List<String> controlIdList) {
        final List<ReduceRiskControlHyperlink> controlHyperlinks;

        try {
            final QueryBuilder<ReduceRiskControlHyperlink, String> qB = queryBuilder();
            final Where<ReduceRiskControlHyperlink, String> wB = qB.where();

            wB.in("ReduceRiskControlID", controlIdList);

            controlHyperlinks = qB.query();
        } catch (SQLException e) {
           throw new IllegalStateException(e);
        }

        return controlHyperlinks;
    }
}
