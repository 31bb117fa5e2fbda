/*
 * Reads auditee types in two ways: for one auditee through the AuditeeAuditeeType join table, or
 * for one question template through AuditeeTypeQTemplate. It also moves types between components
 * through a DataBundle, as a single object, a list or a BushTree, all under the key "AuditeeType".
 * Both lookups are raw SQL subqueries, and the DAO's raw row mapper turns their rows into
 * AuditeeType objects. The per-auditee lookup prints errors and returns null, while the
 * per-template lookup throws IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.AuditeeType;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class AuditeeTypeHelper extends CMOBaseDaoImpl<AuditeeType, Long> {

    private static CMOBaseDaoImpl instance = null;

    public synchronized static AuditeeTypeHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditeeTypeHelper(HelperFactory.getHelper().getConnectionSource(), AuditeeType.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (AuditeeTypeHelper) instance;
    }

    /**
     * Public, so instances can also be built apart from the cached one that getInstance returns.
     */
    public AuditeeTypeHelper(ConnectionSource connectionSource, Class<AuditeeType> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static void putObjectToBundle(DataBundle bundle, AuditeeType item) {
        bundle.putObject("AuditeeType", item);
    }

    public static AuditeeType getObjectFromBundle(DataBundle bundle) {
        return (AuditeeType) bundle.getObject("AuditeeType");
    }

    public static void putListToBundle(DataBundle bundle, List<AuditeeType> items) {
        bundle.putList("AuditeeType", items);
    }

    public static List<AuditeeType> getListFromBundle(DataBundle bundle) {
        return bundle.getList("AuditeeType");
    }

    /**
     * The auditee id is bound to the ? placeholder as a parameter rather than joined into the SQL
     * text. On SQLException the stack trace is printed and null is returned, so callers must
     * check.
     */
    public List<AuditeeType> getAuditeeTypeList(String auditeeID) {
        String query = "SELECT * FROM AuditeeType WHERE AuditeeTypeID IN ( " +
                "SELECT AuditeeTypeID FROM AuditeeAuditeeType" +
                " WHERE AuditeeID LIKE ?);";

        try {
            return queryRaw(query, getRawRowMapper(), String.valueOf(auditeeID)).getResults();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores a BushTree under the same "AuditeeType" key the object and list methods use; read it
     * back only with getBushTreeFromBundle.
     */
    public static void putBushTreeToBundle(DataBundle bundle, BushTree bushTree) {
        bundle.putBushTree("AuditeeType", bushTree);
    }

    public static BushTree getBushTreeFromBundle(DataBundle bundle) {
        return bundle.getBushTree("AuditeeType");
    }

    /**
     * Keeps only types that have a non-null AuditeeTypeName and are linked to the template. The
     * long templateId enters the query as plain digits: templateId 12 gives QTemplateID = 12.
     */
    public List<AuditeeType> getAuditeeTypesWithQTemplate(long templateId) {
        try {
            String query =
                    "SELECT * FROM AuditeeType" +
                            " WHERE AuditeeTypeName NOT NULL AND (AuditeeTypeID IN (" +
                            "SELECT AuditeeTypeID" +
                            " FROM AuditeeTypeQTemplate" +
                            " WHERE QTemplateID = " + templateId + "))";
            return queryRaw(query, getRawRowMapper()).getResults();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AuditeeType list for qTemplate", e);
        }
    }
}
