/*
 * An ORMLite persister that stores Date fields as millisecond longs in a LONG column and rebuilds
 * Date objects when reading.
 */
package com.quaritra.compliance.androidv17.database.persisters;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.LongType;

import java.sql.SQLException;
import java.util.Date;

public class DateConverter extends LongType {

    /**
     * The single shared instance is reached through getSingleton, since the constructor is
     * private.
     */
    private static final DateConverter singleton = new DateConverter();

    private DateConverter() {
        super(SqlType.LONG, new Class[]{Date.class});
    }

    public static DateConverter getSingleton() {
        return singleton;
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException {
        if (javaObject instanceof Date) {
            return ((Date) javaObject).getTime();
        } else {
            // Values that are not Dates pass through unchanged.
            return javaObject;
        }
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException {
        // Any value that is not a Long, including null, is read back as null.
        if (sqlArg instanceof Long) {

            return new Date((Long) sqlArg);

        } else {
            return null;
        }
    }

}
