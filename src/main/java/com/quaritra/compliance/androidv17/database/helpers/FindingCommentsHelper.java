/*
 * Reads and deletes finding comment rows matched by FindingID, through one lazily built shared DAO
 * keyed by String. Comments can be removed for a single finding or for all findings of a list of
 * audits. The audit case first resolves the finding ids through FindingHelper. Database failures
 * are rethrown as IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.entities.FindingComments;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FindingCommentsHelper extends CMOBaseDaoImpl<FindingComments, String> {
    private static FindingCommentsHelper instance;

    private FindingCommentsHelper(ConnectionSource connectionSource,
                                  Class<FindingComments> daoClass) throws SQLException{
        super(connectionSource, daoClass);
    }
    /**
     * synchronized method for getting instance of singleton. This instance should be used, dont't leave null instance to
     * be called
     * @return instance of helper
     */
    public static synchronized FindingCommentsHelper getInstance() {
        // The instance is created once under the class lock. If construction throws, it stays null
        // and the next call retries.
        if(instance == null) {
            try {
                instance = new FindingCommentsHelper(HelperFactory.getHelper().getConnectionSource(),
                        FindingComments.class);
            }catch (SQLException ex){
                throw new IllegalStateException("cannot create helper instance", ex);
            }
        }
        return instance;
    }

    public List<FindingComments> getByFindingId(String findingId){
        try {
            return queryBuilder().where().eq("FindingID", findingId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get finding comments", e);
        }
    }

    /**
     * Works in three steps: FindingHelper.select returns the audits' findings, their ids are
     * collected, and the comments with those FindingIDs are loaded and passed to the inherited
     * collection delete.
     */
    public void delete(List<Audit>audits){
        List<Finding> findings = FindingHelper.getInstance().select(audits);
        List<String> ids = new ArrayList<>();

        for (Finding finding: findings){
            ids.add(finding.findingId);
        }

        try {
            delete(queryBuilder()
                    .where()
                    .in("FindingID", ids)
                    .query());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete FindingConfidentialUsers", e);
        }
    }

    /**
     * Returns the comments of every finding id in the list; no ordering is applied.
     */
    public List<FindingComments> getByFindingIdList(List<String> ids){
        try {
            return queryBuilder().where()
                    .in("FindingID", ids)
                    .query();

        } catch (SQLException e) {
            throw new IllegalStateException("cannot get comments by finding list", e);
        }

    }

    /**
     * Unlike delete(List<Audit>), this removes the rows with one DELETE statement built by
     * DeleteBuilder, without loading them first.
     */
    public void deleteByFinding(String findingID) {
        DeleteBuilder<FindingComments, String> builder = deleteBuilder();
        try {
            builder.where()
                    .eq("FindingID", findingID);

            delete(builder.prepare());

        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete FindingConfidentialUser entries", e);
        }
    }
}
