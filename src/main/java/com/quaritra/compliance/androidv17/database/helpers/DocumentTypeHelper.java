/*
 * Lazily creates one shared DAO for DocumentType rows and adds no queries beyond those inherited
 * from CMOBaseDaoImpl. The private constructor forces callers through the synchronized
 * getInstance. getInstance builds the helper on the HelperFactory connection source and rethrows a
 * creation SQLException as IllegalStateException, leaving instance null so a later call can retry.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.DocumentType;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class DocumentTypeHelper extends CMOBaseDaoImpl<DocumentType, Long> {

    private static CMOBaseDaoImpl instance = null;

    private DocumentTypeHelper(ConnectionSource connectionSource, Class<DocumentType> dataClass)
            throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized DocumentTypeHelper getInstance() {
        if (instance == null) {
            try {
                instance = new DocumentTypeHelper(HelperFactory.getHelper().getConnectionSource(),
                        DocumentType.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (DocumentTypeHelper) instance;
    }
}
