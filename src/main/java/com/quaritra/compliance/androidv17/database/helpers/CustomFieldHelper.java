/*
 * Lazily builds one shared DAO for the CustomField table and finds a single CustomField by
 * CustomFieldID or by the id carried in a CustomFieldItem. getInstance must run after
 * HelperFactory can supply a connection source. The static map methods need no instance; they only
 * put and get the "CustomField" map in a DataBundle.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.CustomField;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItem;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Map;

/**
 * Helper class for managing "CustomField" objects in database
 */

public class CustomFieldHelper extends CMOBaseDaoImpl<CustomField, Long> {

    /**
     * Shared by all callers; it is typed as the base DAO, so getInstance casts it back.
     */
    private static CMOBaseDaoImpl instance;

    private CustomFieldHelper(ConnectionSource connectionSource,
                                Class<CustomField> customFieldClass) throws SQLException
    {
        super(connectionSource, customFieldClass);
    }

    public synchronized static CustomFieldHelper getInstance() {
        if (null == instance) {
            try {
                instance = new CustomFieldHelper(HelperFactory.getHelper().getConnectionSource(),
                                                        CustomField.class);
            } catch (SQLException exc) {
                // The SQLException is wrapped as an unchecked exception and instance stays null,
                // so a later call retries creation.
                throw new IllegalStateException("cannot create helper instance", exc);
            }
        }
        return (CustomFieldHelper)instance;
    }
    
    public static void putMapToBundle(DataBundle bundle, Map<String, CustomField> customFieldMap) {
    	bundle.putMap("CustomField", customFieldMap);
    }
    
    public static Map<String, CustomField> getMapFromBundle(DataBundle bundle){
    	return (Map<String, CustomField>)bundle.getMap("CustomField");
    }

    /**
     * Returns CustomField with specified id, or null on error
     * @param customFieldId the CustomFieldID
     */
    public CustomField getCustomField(long customFieldId){
        try {
            // queryForFirst takes the first matching row and returns null when none match. A null
            // result here therefore means either that no such row exists or that the query failed.
            return queryBuilder().where().eq("CustomFieldID",customFieldId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns CustomField with specified id
     * @param customFieldItem the instance of CustomFieldItem
     */
    public CustomField getByCustomFieldItem(CustomFieldItem customFieldItem) {
        // NOTE: customFieldId is the PK of the CustomField table
        return queryForId(customFieldItem.customFieldId);
    }
}
