/*
 * Reads and deletes rows that link findings to confidential users, matched by FindingID, through
 * one lazily built shared DAO keyed by String. Rows can be fetched for one finding or for a list
 * of findings. They can be removed per finding, or for all findings of a set of audits, which
 * FindingHelper resolves first. Each SQLException is rethrown as IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.entities.FindingConfidentialUser;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FindingConfidentialUserHelper extends CMOBaseDaoImpl<FindingConfidentialUser, String> {
    private static FindingConfidentialUserHelper instance;

    private FindingConfidentialUserHelper(ConnectionSource connectionSource,
                                          Class<FindingConfidentialUser> daoClass) throws SQLException{
        super(connectionSource, daoClass);
    }
    /**
     * synchronized method for getting instance of singleton. This instance should be used, dont't leave null instance to
     * be called
     * @return instance of helper
     */
    public static synchronized FindingConfidentialUserHelper getInstance() {
        // Synchronized lazy creation: the first successful call stores the instance, and every
        // later call returns it.
        if(instance == null) {
            try {
                instance = new FindingConfidentialUserHelper(HelperFactory.getHelper().getConnectionSource(),
                        FindingConfidentialUser.class);
            }catch (SQLException ex){
                throw new IllegalStateException("cannot create helper instance", ex);
            }
        }
        return instance;
    }

    public List<FindingConfidentialUser> getByFindingId(String findingId){
        try {
            return queryBuilder().where().eq("FindingID", findingId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get finding confidential users by finding id", e);
        }
    }

    /**
     * Uses an IN clause over all the given ids, so one query serves a whole list of findings.
     */
    public List<FindingConfidentialUser> getByFindingIdList(List<String> finfingIDs){
        try {
            return queryBuilder().where().in("FindingID", finfingIDs).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get fiding confidential users by finding ids", e);
        }

    }

    /**
     * Maps the audits to findings with FindingHelper.select and collects each finding id. It then
     * loads the matching rows and deletes them through the inherited collection delete, so the
     * rows are read before they are removed.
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
     * Deletes every row of the finding in one prepared DELETE statement, without reading the rows
     * first. If none match, nothing changes.
     */
    public void deleteByFinding(String mFindingID) {
        DeleteBuilder<FindingConfidentialUser, String> builder = deleteBuilder();
        try {
            builder.where()
                    .eq("FindingID", mFindingID);

            delete(builder.prepare());

        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete FindingConfidentialUser entries", e);
        }
    }
}
