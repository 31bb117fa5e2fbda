/*
 * Queries and deletes ReduceRiskControlAttachment rows, keyed by a string id, by their
 * ReduceRiskControlID, with the soft-delete flag IsDeleted deciding which rows count as active. A
 * shared DAO is created lazily under the class lock; lookups take a single control, a list of
 * controls or a list of control ids, and two package-private counters report active attachments of
 * one control. Whether the IsDeleted filter applies differs per method, as does failure handling:
 * several throw IllegalStateException, one passes SQLException on, and the list-of-controls lookup
 * prints the error and returns null.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControl;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlAttachment;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReduceRiskControlAttachmentHelper extends CMOBaseDaoImpl<ReduceRiskControlAttachment, String> {

    private static CMOBaseDaoImpl instance;

    private ReduceRiskControlAttachmentHelper(ConnectionSource connectionSource, Class<ReduceRiskControlAttachment> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized ReduceRiskControlAttachmentHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ReduceRiskControlAttachmentHelper(HelperFactory.getHelper().getConnectionSource(), ReduceRiskControlAttachment.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (ReduceRiskControlAttachmentHelper) instance;
    }

    /**
     * Passes true, so attachments flagged IsDeleted are included.
     */
    public List<ReduceRiskControlAttachment> getByControl(ReduceRiskControl control) {
        return getByReduceRiskControl(control.reduceRiskControlId, true);
    }

    public List<ReduceRiskControlAttachment> getByReduceRiskControl(String reduceRiskControlId, boolean isWithInactive) {
        try {
            Where<ReduceRiskControlAttachment, String> where = queryBuilder().where();
            where.eq("ReduceRiskControlID", reduceRiskControlId);
            // The IsDeleted = false clause is added only when inactive rows are excluded, so true
            // returns every attachment of the control.
            if (!isWithInactive) {
                where.and().eq("IsDeleted", false);
            }
            return where.query();
        } catch (SQLException e) {
            throw new IllegalStateException("Cant query standalone attachment", e);
        }
    }

    /**
     * Returns null both when the list is empty and on SQLException; a null list throws
     * NullPointerException, which is not caught here.
     */
    public List<ReduceRiskControlAttachment> getByReduceRiskControlList(List<ReduceRiskControl> reduceRiskControlList) {

        List<ReduceRiskControlAttachment> responseAttachmentList = null;
        List<String> reduceRiskControlIdList = new ArrayList<>();

        try {
            if (!reduceRiskControlList.isEmpty()) {

                for(ReduceRiskControl control : reduceRiskControlList){
                    reduceRiskControlIdList.add(control.reduceRiskControlId);
                }

                // in, and, not and eq chain into "ReduceRiskControlID IN (ids) AND NOT IsDeleted =
                // true", keeping every attachment of the listed controls that is not flagged
                // deleted.
                Where<ReduceRiskControlAttachment, String> where = queryBuilder().where();
                where.in("ReduceRiskControlID", reduceRiskControlIdList);
                where.and();
                where.not();
                where.eq("IsDeleted", true);

                responseAttachmentList = where.query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return responseAttachmentList;
    }

    public List<ReduceRiskControlAttachment> getByControlIdList(List<String> reduceRiskControlIdList) {
        List<ReduceRiskControlAttachment> responseAttachmentList = new ArrayList<ReduceRiskControlAttachment>(0);
        try {
            // Null or empty input skips the query and yields an empty list; unlike the
            // list-of-controls lookup, deleted attachments are not filtered out.
            if (reduceRiskControlIdList != null && !reduceRiskControlIdList.isEmpty()) {
                Where<ReduceRiskControlAttachment, String> where = queryBuilder().where();
                where.in("ReduceRiskControlID", reduceRiskControlIdList);
                responseAttachmentList = where.query();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return responseAttachmentList;
    }

    /**
     * Hard-deletes every attachment row of the control, flagged deleted or not.
     */
    public void deleteByReduceRiskControl(String reduceRiskControlId) {
        DeleteBuilder<ReduceRiskControlAttachment, String> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("ReduceRiskControlID", reduceRiskControlId);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete ActionAttachment entries", e);
        }
    }

    /**
     * Leaves SQLException to the caller; counts in SQL without loading rows.
     */
    long countByReduceRiskControl(ReduceRiskControl reduceRiskControl) throws SQLException {
        return queryBuilder().where().eq("ReduceRiskControlID", reduceRiskControl.reduceRiskControlId).and().not().eq("IsDeleted", true).countOf();
    }

    /**
     * Counts rows with IsDeleted = false and narrows the long count to int for callers;
     * SQLException becomes IllegalStateException.
     */
    int countByReduceRiskControlId(String reduceRiskControlId){
        long count = 0;
        try {
            count = queryBuilder().where().eq("ReduceRiskControlID", reduceRiskControlId).and().eq("IsDeleted", false).countOf();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot count hyperlinks");
        }
        return (int) count;
    }

    public Map<String, Integer> count() {
        Map<String, Integer> result = new HashMap<>();
        return result;
    }

}
