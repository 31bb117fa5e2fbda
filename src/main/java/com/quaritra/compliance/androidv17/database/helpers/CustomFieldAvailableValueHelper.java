/*
 * Lazily creates one shared DAO for the CustomFieldAvailableValue table and looks up its rows by
 * CustomFieldID, optionally keeping only rows that are not archived. getInstance must be reached
 * after HelperFactory can supply a connection source. The two static methods work without an
 * instance, storing and reading a keyed map in a DataBundle.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldAvailableValue;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItem;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Helper class for managing "CustomFieldAvailableValue" objects in database
 */

public class CustomFieldAvailableValueHelper extends CMOBaseDaoImpl<CustomFieldAvailableValue, Long> {

    /**
     * Stored with the base type and cast back in getInstance. It stays null until the first
     * construction succeeds and is then shared by every caller.
     */
    private static CMOBaseDaoImpl instance;

    private CustomFieldAvailableValueHelper(ConnectionSource connectionSource,
                                            Class<CustomFieldAvailableValue> customFieldClass) throws SQLException {
        super(connectionSource, customFieldClass);
    }

    /**
     * Synchronized on the class so that two threads calling at the same moment cannot both build a
     * helper.
     */
    public synchronized static CustomFieldAvailableValueHelper getInstance() {
        if (null == instance) {
            try {
                instance = new CustomFieldAvailableValueHelper(HelperFactory.getHelper().getConnectionSource(),
                        CustomFieldAvailableValue.class);
            } catch (SQLException exc) {
                throw new IllegalStateException("cannot create helper instance", exc);
            }
        }
        return (CustomFieldAvailableValueHelper)instance;
    }

    public static void putMapToBundle(DataBundle bundle, Map<String, CustomFieldAvailableValue> customFieldAvailableValueMap) {
        bundle.putMap("CustomFieldAvailableValue", customFieldAvailableValueMap);
    }

    public static Map<String, CustomFieldAvailableValue> getMapFromBundle(DataBundle bundle){
        // The cast is unchecked, so a value of the wrong type under this key only fails when its
        // elements are used.
        return (Map<String, CustomFieldAvailableValue>)bundle.getMap("CustomFieldAvailableValue");
    }

    /**
     * Returns list of CustomFieldAvailableValue objects for the CustomFieldID, or null on error
     * @param customFieldId the CustomFieldID
     */
    public List<CustomFieldAvailableValue> getCustomField(long customFieldId){
        try {
            // On a SQLException the stack trace is printed and null is returned, whereas
            // getActiveCustomFields throws instead.
            return queryBuilder().where().eq("CustomFieldID",customFieldId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<CustomFieldAvailableValue> getActiveCustomFields(long customFieldId) {
        try {
            // Both conditions must hold. For id 7, a row with CustomFieldID 7 and IsArchived 0 is
            // kept, while a row with IsArchived 1 or a different id is dropped.
            return queryBuilder().where().eq("CustomFieldID", customFieldId).and().eq("IsArchived", "0").query();
        } catch (SQLException exc) {
            throw new IllegalStateException("cannot getActiveCustomFields by customFieldId", exc);
        }
    }

    /**
     * Returns CustomFieldAvailableValue whose id is the CustomFieldItem's customFieldId
     * @param customFieldItem the instance of CustomFieldItem
     */
    public CustomFieldAvailableValue getByCustomFieldItem(CustomFieldItem customFieldItem) {
        // Primary-key lookup with the item's customFieldId; it returns null when no row has that
        // id.
        return queryForId(customFieldItem.customFieldId);
    }
}
