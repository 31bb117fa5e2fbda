/*
 * Lazily creates one shared DAO for the CustomFieldItemFindingCategory table and lists its rows
 * for a FindingCategoryID. getInstance needs HelperFactory ready to supply a connection source.
 * The lookup is package-private and reports query failures through the exception that
 * Commons.getISException builds.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItemFindingCategory;
import com.quaritra.compliance.androidv17.utils.Commons;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Helper class for managing "CustomFieldItemFindingCategory" objects in database
 */

public class CustomFieldItemFindingCategoryHelper extends CMOBaseDaoImpl<CustomFieldItemFindingCategory, Long> {

    /**
     * The single helper for this class; it is null until getInstance first succeeds and is then
     * shared by every caller.
     */
    private static CMOBaseDaoImpl instance;

    private CustomFieldItemFindingCategoryHelper(ConnectionSource connectionSource,
                                                 Class<CustomFieldItemFindingCategory> customFieldClass) throws SQLException {
        super(connectionSource, customFieldClass);
    }

    public synchronized static CustomFieldItemFindingCategoryHelper getInstance() {
        if (null == instance) {
            try {
                // If this constructor throws, the exception is wrapped and instance stays null, so
                // the next call tries again.
                instance = new CustomFieldItemFindingCategoryHelper(HelperFactory.getHelper().getConnectionSource(),
                        CustomFieldItemFindingCategory.class);
            } catch (SQLException exc) {
                throw new IllegalStateException("cannot create helper instance", exc);
            }
        }
        return (CustomFieldItemFindingCategoryHelper)instance;
    }

    List<CustomFieldItemFindingCategory> getByFindingCategory(long findingCategoryId) {
        try {
            // Matches FindingCategoryID exactly. An empty list means there are no matching rows,
            // since failures throw instead of returning null.
            return queryBuilder().where().eq("FindingCategoryID", findingCategoryId).query();
        }
        catch (SQLException exc) {
            throw Commons.getISException(CustomFieldItemFindingCategory.class, exc);
        }
    }

}
