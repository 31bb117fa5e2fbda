// Stand-in for net.sqlcipher.database.SQLiteDatabase of SQLCipher for Android: its native library
// runs on Android devices only. Here the database is Android's own SQLite, unencrypted, and this
// class is only the handle that the ORMLite glue (com.j256.ormlite.cipher.android.apptools) hands
// to DBHelper's onCreate/onUpgrade and returns from getWritableDatabase(password); DBHelper and
// SyncFragment call nothing on it.
package net.sqlcipher.database;

public class SQLiteDatabase {
}
