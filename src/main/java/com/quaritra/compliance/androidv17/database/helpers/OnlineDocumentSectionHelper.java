/*
 * Supplies a shared ORMLite DAO for OnlineDocumentSection rows with String ids, and a query that
 * lists a document's sections in sequence order. getInstance creates the DAO lazily from
 * HelperFactory's connection source; the constructor is private, so getInstance is the only way to
 * obtain it.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.OnlineDocumentSection;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class OnlineDocumentSectionHelper extends CMOBaseDaoImpl<OnlineDocumentSection, String> {

    private static CMOBaseDaoImpl instance = null;

    public static synchronized OnlineDocumentSectionHelper getInstance() {
        try {
            if (instance == null) {
                instance = new OnlineDocumentSectionHelper(HelperFactory.getHelper().getConnectionSource(), OnlineDocumentSection.class);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get dao", e);
        }

        return (OnlineDocumentSectionHelper) instance;
    }


    private OnlineDocumentSectionHelper(ConnectionSource connectionSource, Class<OnlineDocumentSection> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * A null id returns null, not an empty list. Otherwise the rows whose DocumentID equals
     * documentID come back sorted ascending by the Seq column, and a SQLException is rethrown as
     * an IllegalStateException.
     */
    public List<OnlineDocumentSection> queryByDocumentId(Long documentID) {
        if (documentID == null) {
            return null;
        }
        try {
            QueryBuilder<OnlineDocumentSection, String> db = queryBuilder();
            db.orderBy("Seq", true);
            db.where().eq("DocumentID", documentID);
            return db.query();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
