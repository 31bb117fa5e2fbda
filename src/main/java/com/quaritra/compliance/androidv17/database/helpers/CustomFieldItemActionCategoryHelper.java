/*
 * Lazily creates one shared DAO for the CustomFieldItemActionCategory table and lists its rows for
 * an ActionCategoryID. getInstance needs HelperFactory ready to supply a connection source. The
 * lookup is package-private, so only classes in this helpers package can call it.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItemActionCategory;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Helper class for managing "CustomFieldItemActionCategory" objects in database
 */

public class CustomFieldItemActionCategoryHelper extends CMOBaseDaoImpl<CustomFieldItemActionCategory, Long> {

    /**
     * Null until getInstance first succeeds; after that it is reused for every call and cast back
     * from the base type.
     */
    private static CMOBaseDaoImpl instance;

    private CustomFieldItemActionCategoryHelper(ConnectionSource connectionSource,
                                                Class<CustomFieldItemActionCategory> customFieldClass) throws SQLException {
        super(connectionSource, customFieldClass);
    }

    public synchronized static CustomFieldItemActionCategoryHelper getInstance() {
        if (null == instance) {
            try {
                instance = new CustomFieldItemActionCategoryHelper(HelperFactory.getHelper().getConnectionSource(),
                        CustomFieldItemActionCategory.class);
            } catch (SQLException exc) {
                throw new IllegalStateException("cannot create helper instance", exc);
            }
        }
        return (CustomFieldItemActionCategoryHelper)instance;
    }

    List<CustomFieldItemActionCategory> getByActionCategory(long actionCategoryId) {
        try {
            // Returns all rows whose ActionCategoryID equals the argument, or an empty list when
            // none match. A query failure is rethrown as IllegalStateException rather than
            // returned as null.
            return queryBuilder().where().eq("ActionCategoryID", actionCategoryId).query();
        } catch (SQLException exc) {
            throw new IllegalStateException("cannot get CustomFieldItemActionCategory entries by actionCategoryId", exc);
        }
    }

}
