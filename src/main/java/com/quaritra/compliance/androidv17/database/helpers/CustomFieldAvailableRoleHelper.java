/*
 * Lazily creates one shared DAO for the CustomFieldAvailableRole table and looks up its rows by
 * CustomFieldID or by the id held in a CustomFieldItem. getInstance must run after HelperFactory
 * can supply a connection source. The static map methods need no instance; they only store or read
 * a keyed map in a DataBundle.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldAvailableRole;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItem;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Helper class for managing "CustomFieldAvailableRole" objects in database
 */

public class CustomFieldAvailableRoleHelper extends CMOBaseDaoImpl<CustomFieldAvailableRole, Long> {

    /**
     * Holds the single helper for this class and stays null until the first successful creation.
     * It is typed as the base DAO, so getInstance casts it back.
     */
    private static CMOBaseDaoImpl instance;

    private CustomFieldAvailableRoleHelper(ConnectionSource connectionSource,
                                           Class<CustomFieldAvailableRole> customFieldClass) throws SQLException
    {
        super(connectionSource, customFieldClass);
    }

    public synchronized static CustomFieldAvailableRoleHelper getInstance() {
        if (null == instance) {
            try {
                // If construction throws, instance is left null, so a later call tries again
                // instead of keeping the failure.
                instance = new CustomFieldAvailableRoleHelper(HelperFactory.getHelper().getConnectionSource(),
                                                        CustomFieldAvailableRole.class);
            } catch (SQLException exc) {
                throw new IllegalStateException("cannot create helper instance", exc);
            }
        }
        return (CustomFieldAvailableRoleHelper)instance;
    }

    public static void putMapToBundle(DataBundle bundle, Map<String, CustomFieldAvailableRole> customFieldAvailableRoleMap) {
        // This key must match the one in getMapFromBundle, so change both together.
        bundle.putMap("CustomFieldAvailableRole", customFieldAvailableRoleMap);
    }

    public static Map<String, CustomFieldAvailableRole> getMapFromBundle(DataBundle bundle){
        return (Map<String, CustomFieldAvailableRole>)bundle.getMap("CustomFieldAvailableRole");
    }

    /**
     * Returns CustomFieldAvailableRole entries for the specified CustomFieldID, or null on error
     * @param customFieldId the CustomFieldID
     */
    public List<CustomFieldAvailableRole> getCustomField(long customFieldId){
        try {
            // Matches every row whose CustomFieldID equals the argument, and gives an empty list
            // when none match. The null returned below happens only when the query fails.
            return queryBuilder().where().eq("CustomFieldID",customFieldId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns CustomFieldAvailableRole whose id is the CustomFieldItem's customFieldId
     * @param customFieldItem the instance of CustomFieldItem
     */
    public CustomFieldAvailableRole getByCustomFieldItem(CustomFieldItem customFieldItem) {
        // Looks up the primary key using the item's customFieldId. ORMLite returns null when no
        // row has that id, and a null item throws NullPointerException.
        return queryForId(customFieldItem.customFieldId);
    }
}
