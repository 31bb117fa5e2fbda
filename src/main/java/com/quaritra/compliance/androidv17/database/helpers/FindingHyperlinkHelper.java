/*
 * Reads, counts and deletes the hyperlink rows attached to findings through their FindingID
 * column. It does this through a lazily created singleton from getInstance on HelperFactory's
 * connection source. FindingHelper.countAttachments uses the package-private count, which ignores
 * rows flagged IsDeleted. SQL failures are rethrown as IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.FindingHyperlink;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class FindingHyperlinkHelper extends CMOBaseDaoImpl<FindingHyperlink, String> {

    private static CMOBaseDaoImpl instance;

    private FindingHyperlinkHelper(ConnectionSource connectionSource, Class<FindingHyperlink> dataClass)
            throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized FindingHyperlinkHelper getInstance() {
        if (instance == null) {
            try {
                instance = new FindingHyperlinkHelper(HelperFactory.getHelper()
                                                                  .getConnectionSource(),
                                                     FindingHyperlink.class);
            } catch (SQLException e) {
                String msg = "cannot create helper instance";
                throw new IllegalStateException(msg, e);
            }
        }
        return (FindingHyperlinkHelper) instance;
    }

    /**
     * With includeDeleted false, only rows whose IsDeleted is false are returned.
     */
    public List<FindingHyperlink> getByFindingId(String id, boolean includeDeleted) {
        Where<FindingHyperlink, String> where = queryBuilder().where();
        try {
            where.eq("FindingID", id);

            if (!includeDeleted) {
                where.and().eq("IsDeleted", false);
            }

            return where.query();
        } catch (SQLException e) {
            String msg = "cannot get hyperlinks by finding";
            throw new IllegalStateException(msg, e);
        }
    }

    /**
     * Loads the rows and deletes them as entities; deleteByFinding removes the same rows with one
     * DELETE statement.
     */
    public void deleteAllForFinding(String findingId) {
        try {
            List<FindingHyperlink> list = queryBuilder().where().eq("FindingID", findingId).query();

            delete(list);
        } catch (SQLException e) {
            String msg = "cannot delete all finding's hyperlinks";
            throw new IllegalStateException(msg, e);
        }
    }

    /**
     * Package-private so FindingHelper can call it. It counts non-deleted links and narrows the
     * long count to int.
     */
    int countByFindingId(String findingId) {
        try {
            long count = queryBuilder()
                    .where()
                    .eq("FindingID", findingId)
                    .and()
                    .eq("IsDeleted", false)
                    .countOf();

            return (int) count;
        } catch (SQLException e) {
            String msg = "cannot count hyperlinks";
            throw new IllegalStateException(msg);
        }
    }

    public void deleteByFinding(String findingId) {
        final DeleteBuilder<FindingHyperlink, String> builder = this.deleteBuilder();

        try {
            final Where<FindingHyperlink, String> where = builder.where();

            where.eq("FindingID", findingId);

            final PreparedDelete<FindingHyperlink> query = builder.prepare();

            delete(query);
        } catch (SQLException e) {
            String msg = "cannot delete FindingConfidentialUser entries";
            throw new IllegalStateException(msg, e);
        }
    }

    /**
     * One IN query over all the given finding ids; deleted links are included.
     */
    public List<FindingHyperlink> getByFindingIdList(List<String> findingIds) {
        try {
            return queryBuilder().where().in("FindingID", findingIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
