/*
 * Runs a subclass's execute(db) inside one SQLite transaction, which is marked successful only if
 * execute returns normally; an exception makes endTransaction roll back its changes.
 */
package com.quaritra.compliance.androidv17.sql;

import android.database.sqlite.SQLiteDatabase;

public abstract class InSingleTransaction implements Runnable {

    private final SQLiteDatabase db;

    protected InSingleTransaction(SQLiteDatabase db) {
        this.db = db;
    }

    @Override
    public void run() {
        db.beginTransaction();
        try {
            execute(db);
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    protected abstract void execute(SQLiteDatabase db);
}
