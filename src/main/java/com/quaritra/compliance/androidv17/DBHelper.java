/*
 * Opens the app's SQLCipher-backed database through OrmLite and creates one table per entity class
 * from DatabaseModel when the database is first created. It keeps a list of DAO helpers that must
 * be told whenever the connection closes. Both close and dropDatabase notify and forget those
 * helpers; dropDatabase also deletes the database and journal files and has HelperFactory set up a
 * fresh helper.
 */
package com.quaritra.compliance.androidv17;

import android.content.Context;

import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.DatabaseModel;
import com.quaritra.compliance.androidv17.utils.AppSharedPreferences;
import com.j256.ormlite.cipher.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import timber.log.Timber;

public class DBHelper extends OrmLiteSqliteOpenHelper {

private static final String DATABASE_NAME = "cmocompliance.sqlite";
    private static final String BACKUP_DATABASE_NAME = "copy.cmocompliance.sqlite";
    /**
     * Raising this number makes the open helper call onUpgrade with the stored and new versions.
     */
    public static final int DATABASE_VERSION = 6;
    public static final String TAG = DBHelper.class.getSimpleName();
    private Context context;

    /**
     * Entity classes whose tables are created in the database
     */
    private static final List<Class<?>> ENTITIES = new ArrayList<>(DatabaseModel.ENTITIES.values());
    /**
     * Created on the first registration and set back to null after each close notification, so it
     * may be null.
     */
    private List<CMOBaseDaoImpl> instantiatedHelpers;


    public DBHelper(Context context) {
        // The path is built the same way as in getDbFilePath: under database inside the files
        // directory that StorageService picks.
        super(context, StorageService.getInstance().getFilesDir().getAbsolutePath() + "/database/" + DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static String getDbFilePath() {
        return StorageService.getInstance().getFilesDir().getAbsolutePath() + "/database/" + DATABASE_NAME;
    }

    public static String getDbBackupFilePath() {
        return StorageService.getInstance().getFilesDir().getAbsolutePath() + "/database/" + BACKUP_DATABASE_NAME;
    }

    /**
     * Inserts all the new tables into the database.
     *
     * @param db Instance of @SQLiteDatabase
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        for (Class entity : ENTITIES) {
            try {
                // A failure aborts creation of the remaining tables and escapes as an unchecked
                // exception.
                TableUtils.createTable(connectionSource, entity);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * On a version increase flags the upgrade and resets the "don't show again" preference;
     * otherwise creates the tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // This branch creates and alters no tables; it only raises the static upgrade flag and
        // clears the don't-show-again preference for later code to read.
        if (newVersion > oldVersion) {
            Constants.DBUpgrade = true;
            new AppSharedPreferences(context).setBooleanPrefs(Constants.DONT_SHOW_AGAIN, false);
        } else {
            onCreate(db, connectionSource);
        }
    }

    public void dropDatabase(Context context) {
        // Closing first releases the connection and notifies the registered helpers before the
        // files are removed.
        close();
        File dbFile = new File(getDbFilePath());
        if (dbFile.exists() && dbFile.delete()) {
            Timber.tag(CmoApplication.TAG).i("database is deleted");
        }
        File journalFile = new File(getDbFilePath() + "-journal");
        if (journalFile.exists() && journalFile.delete()) {
            Timber.tag(CmoApplication.TAG).i("database journal is deleted");
        }
        HelperFactory.releaseHelper();
        // Because close already emptied the list, this call returns at once unless helpers
        // registered in between.
        onDbConnectionClosed();
        HelperFactory.setHelper(context);
    }

    @Override
    public void close() {
        super.close();
        onDbConnectionClosed();
    }

    public void registerInstantiatedHelper(CMOBaseDaoImpl helper) {
        if (instantiatedHelpers == null) {
            instantiatedHelpers = new ArrayList<>();
        }
        instantiatedHelpers.add(helper);
    }

    public void onDbConnectionClosed() {
        if (instantiatedHelpers == null || instantiatedHelpers.isEmpty()) {
            return;
        }
        for (CMOBaseDaoImpl helper : instantiatedHelpers) {
            helper.onDbConnectionClosed();
        }
        // Dropping the list means each helper hears of a given close only once; helpers registered
        // later start a new list.
        instantiatedHelpers = null;
    }

    public List<CMOBaseDaoImpl> getInstantiatedHelpers() {
        return instantiatedHelpers;
    }

    @Override
    protected String getPassword() {
        return "DB_PASSWORD_PLACEHOLDER";
    }
}
