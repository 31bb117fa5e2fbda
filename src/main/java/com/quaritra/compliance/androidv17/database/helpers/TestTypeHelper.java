/*
 * Provides one shared data-access object for the TestType table and a lookup that returns a test
 * type's serialized fields by its ID. getInstance builds that object lazily from the connection
 * source that HelperFactory supplies, and callers query through it.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.TestType;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Description
 * This class allows us to access the TestType entity. The methods in this class are what handles access to the
 * TestType table in the Database
 */
public class TestTypeHelper extends CMOBaseDaoImpl<TestType, String> {
    /**
     * Holds the single shared instance, null until the first getInstance call; it is typed as the
     * base class, so getInstance casts it back on return.
     */
    private static CMOBaseDaoImpl instance = null;

    private TestTypeHelper(ConnectionSource connectionSource, Class<TestType> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized so concurrent first calls cannot each build a separate DAO; later calls return
     * the stored one.
     */
    public static synchronized TestTypeHelper getInstance() {
        if(instance == null) {
            try {
                instance = new TestTypeHelper(HelperFactory.getHelper().getConnectionSource(), TestType.class);
            } catch(SQLException se) {
                throw new IllegalStateException("cannot create DAO", se);
            }
        }

        return ((TestTypeHelper)instance);
    }

    public String getSerializedFieldsByTestTypeID(String testTypeID) {
        String serializedFields = null;

        try {
            // Only the first row whose TestTypeID column matches is read. The method returns null
            // when no row matches or when the query fails, because the SQLException is printed
            // rather than thrown.
            TestType t = queryBuilder().where().eq("TestTypeID", testTypeID).queryForFirst();
            if (t != null) {
                serializedFields = t.serializedFields;
            }
        } catch (SQLException sq) {
            sq.printStackTrace();
        }

        return serializedFields;
    }
}
