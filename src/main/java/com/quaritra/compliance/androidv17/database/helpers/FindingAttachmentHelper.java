/*
 * Reads and deletes attachment rows tied to findings through the FindingID column, using one
 * lazily built shared DAO keyed by String. Several methods respect a soft-delete flag: reads can
 * skip rows whose IsDeleted is true, counting ignores them, and confirmAttachmentsRemovalByFinding
 * physically removes rows that are both marked deleted and still new. Database failures surface as
 * IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.FindingAttachment;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FindingAttachmentHelper extends CMOBaseDaoImpl<FindingAttachment, String> {
    private static FindingAttachmentHelper instance;
    /**
     * Instances of FindingAttachmentHelper should be obtained with getInstance
     * @param connectionSource source for dao creation
     * @param dataClass FindingAttachment.class
     * @throws java.sql.SQLException if cannot build dao
     */
    private FindingAttachmentHelper(ConnectionSource connectionSource, Class<FindingAttachment> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized, so the instance is created only once. A SQLException during construction
     * leaves it null and is rethrown unchecked.
     */
    public static synchronized FindingAttachmentHelper getInstance(){
        if(instance == null){
            try {
                instance = new FindingAttachmentHelper(HelperFactory.getHelper().getConnectionSource(), FindingAttachment.class);
            } catch (SQLException ex){
                throw new IllegalStateException("cannot create helper instance", ex);
            }
        }
        return instance;
    }

    public List<FindingAttachment> getByFindingIdList(List<String> findingIds) {
        // Null or empty input returns a new empty list without touching the database, so no IN
        // clause with zero values is ever built.
        if (findingIds == null || findingIds.isEmpty()) {
            return new ArrayList<>(0);
        }

        try {
            return queryBuilder()
                    .where().in("FindingID", findingIds)
                    .query();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * With showDeleted true, every attachment of the finding is returned. With false, an extra AND
     * IsDeleted = false condition drops the soft-deleted ones.
     */
    public List<FindingAttachment> getByFindingId(String findingId, boolean showDeleted){
        Where<FindingAttachment, String> where = queryBuilder().where();
        try {
            where.eq("FindingID", findingId );
            if (!showDeleted) {
                where.and()
                        .eq("IsDeleted", false);
            }
            return where.query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get Attachments by finding");
        }
    }
    /**
     * Returns all attachments of the finding whatever their IsDeleted value, the same rows as
     * getByFindingId with showDeleted true.
     */
    public List<FindingAttachment> getAllForFinding(String findingID){
        QueryBuilder<FindingAttachment, String> builder = queryBuilder();
        try {
            return  builder.where().eq("FindingID", findingID).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot find and delete all Attachments for finding", e);
        }
    }

    /**
     * Package-private, so only helpers in this package can call it. Counts the finding's
     * attachments whose IsDeleted is false: three rows with one marked deleted gives 2. The long
     * from countOf is cast to int.
     */
    int countByFindingId(String findingId) {
        try {
            long count = queryBuilder()
                    .where().eq("FindingID", findingId)
                    .and().eq("IsDeleted", false)
                    .countOf();

            return (int) count;
        } catch (SQLException e) {
            throw new IllegalStateException("cannot count findings attachemtns", e);
        }
    }

    /**
     * Deletes every attachment row of the finding in a single statement, regardless of its
     * IsDeleted or IsNew flags.
     */
    public void deleteByFinding(String mFindingID) {
        DeleteBuilder<FindingAttachment, String> builder = deleteBuilder();
        try {
            builder.where()
                    .eq("FindingID", mFindingID);

            delete(builder.prepare());

        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete FindingAttachment entries", e);
        }
    }

    /**
     * Only rows that match all three conditions are removed: same finding, IsDeleted true and
     * IsNew true. Rows marked deleted but not new, or new but not deleted, are kept.
     */
    public void confirmAttachmentsRemovalByFinding(String findingID) {
        DeleteBuilder<FindingAttachment, String> builder = deleteBuilder();
        try {
            builder.where()
                    .eq("FindingID", findingID)
                    .and().eq("IsDeleted", true)
                    .and().eq("IsNew", true);

            delete(builder.prepare());

        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete FindingAttachment entries", e);
        }
    }
}
