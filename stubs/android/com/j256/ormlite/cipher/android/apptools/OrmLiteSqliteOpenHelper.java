// Stand-in for com.j256.ormlite.cipher.android.apptools.OrmLiteSqliteOpenHelper, ORMLite's glue to
// SQLCipher, which no registry here serves. It is ormlite-android's own OrmLiteSqliteOpenHelper
// (Android's SQLite through AndroidConnectionSource) with the SQLCipher-shaped callbacks DBHelper
// implements. No encryption: getPassword() is asked for by the real glue only, and the password
// given to getWritableDatabase(String) is not used.
package com.j256.ormlite.cipher.android.apptools;

import android.content.Context;

import com.j256.ormlite.support.ConnectionSource;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class OrmLiteSqliteOpenHelper extends com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper {

    public OrmLiteSqliteOpenHelper(Context context, String databaseName, android.database.sqlite.SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }

    public abstract void onCreate(SQLiteDatabase database, ConnectionSource connectionSource);

    public abstract void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion);

    protected abstract String getPassword();

    @Override
    public final void onCreate(android.database.sqlite.SQLiteDatabase database, ConnectionSource connectionSource) {
        onCreate(new SQLiteDatabase(), connectionSource);
    }

    @Override
    public final void onUpgrade(android.database.sqlite.SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        onUpgrade(new SQLiteDatabase(), connectionSource, oldVersion, newVersion);
    }

    /**
     * Opens (creating or upgrading) the database.
     */
    public SQLiteDatabase getWritableDatabase(String password) {
        getWritableDatabase();
        return new SQLiteDatabase();
    }
}
