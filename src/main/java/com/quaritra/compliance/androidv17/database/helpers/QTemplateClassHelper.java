/*
 * Provides the shared data-access object for QTemplateClass rows, along with DataBundle transfer
 * helpers and two raw-SQL lookups. The first lookup joins classes to a category and a template
 * through the class-category and template-type link tables. The second groups every class by each
 * template it is linked to, and it re-reads each class through the same singleton. The two lookups
 * handle errors differently: one returns null and the other throws.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.QTemplateClass;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QTemplateClassHelper extends CMOBaseDaoImpl<QTemplateClass, Long> {
	private static CMOBaseDaoImpl instance;
	
	private QTemplateClassHelper(ConnectionSource connectionSource, Class<QTemplateClass> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	/**
	 * Creates the single helper lazily on first call. A SQLException becomes an
	 * IllegalStateException.
	 */
	public static synchronized QTemplateClassHelper getInstance(){
		if(instance == null)
		{
			try
			{
				instance = new QTemplateClassHelper(HelperFactory.getHelper().getConnectionSource(), QTemplateClass.class);
			}
			catch(SQLException sqle)
			{
				throw new IllegalStateException("cannot create helper instance", sqle);
			}
		}
		return (QTemplateClassHelper) instance;
	}

    public static void putObjectToBundle(DataBundle bundle, QTemplateClass qTemplateClass){
        bundle.putObject("QTemplateClass", qTemplateClass);
    }
    public static QTemplateClass getObjectFromBundle(DataBundle bundle){
        return (QTemplateClass) bundle.getObject("QTemplateClass");
    }

    public static void putMapToBundle(DataBundle bundle, List<QTemplateClass> list){
        bundle.putList("QTemplateClass", list);
    }
    public static Map<Long, QTemplateClass> getMapFromBundle(DataBundle bundle){
        return (Map<Long, QTemplateClass>) bundle.getMap("QTemplateClass");
    }

    public static List<QTemplateClass> getListFromBundle(DataBundle bundle){
        return (List<QTemplateClass>) bundle.getList("QTemplateClass");
    }

    /**
     * Returns the classes linked to both categoryId and templateId, sorted by class name. The
     * template side joins QTemplate_QTemplateType.QTemplateTypeID to the class id. Both ids are
     * longs concatenated into the SQL as plain numbers.
     */
    public List<QTemplateClass> getQTemplateClasses(long categoryId, long templateId) {
        String query= "SELECT QTC.* FROM QTemplateClass QTC " +
                "INNER JOIN QTemplateClassCategory QTCC ON QTCC.QTemplateClassID = QTC.QTemplateClassID " +
                "INNER JOIN QTemplate_QTemplateType QQT ON QQT.QTemplateTypeID = QTC.QTemplateClassID " +
                "WHERE QTCC.QTemplateCategoryID = " + categoryId + " AND QQT.QTemplateID = " + templateId +
                " ORDER BY QTC.QTemplateClassName";
        try {
            // The raw row mapper turns each selected QTC.* row into a QTemplateClass entity.
            return queryRaw(query, getRawRowMapper()).getResults();
        } catch (SQLException sqle) {
            // On failure the trace is printed and null is returned instead of an empty list, so
            // callers must check for null.
            sqle.printStackTrace();
            return null;
        }
    }
    
    /**
     * Example: joined rows (3, 10), (3, 11) and (4, null) give {10: [class 3], 11: [class 3]}.
     * Class 4 has no template and appears nowhere.
     */
    public Map<Long, List<QTemplateClass>> getQTemplateClassesByQTemplateId() {
        try {
            Map<Long, List<QTemplateClass>> qTemplateClassesByQTemplateId = new HashMap<>();

            String query = "SELECT QTC.QTemplateClassID, QTQTT.QTemplateID " +
                    "FROM QTemplateClass QTC " +
                    "LEFT JOIN QTemplate_QTemplateType QTQTT " +
                    "ON QTC.QTemplateClassID = QTQTT.QTemplateTypeID";
            // Declaring both columns as LONG makes queryRaw return Object[] rows. row[1] is null
            // where the LEFT JOIN found no match.
            DataType[] types = new DataType[] { DataType.LONG, DataType.LONG };
            for(Object[] row : this.queryRaw(query, types)) {
                // Each class id is re-read as a full entity, one query per row; ids with no row,
                // and classes that the LEFT JOIN gives no template, are skipped.
                QTemplateClass qTemplateClass = QTemplateClassHelper.getInstance().queryForId(Long.parseLong(row[0].toString()));
                if(qTemplateClass != null && row[1] != null) {
                    List<QTemplateClass> qTemplateClasses = qTemplateClassesByQTemplateId.get(Long.parseLong(row[1].toString()));
                    if(qTemplateClasses == null) {
                        qTemplateClasses = new ArrayList<>();
                        qTemplateClassesByQTemplateId.put(Long.parseLong(row[1].toString()), qTemplateClasses);
                    }
                    qTemplateClasses.add(qTemplateClass);
                }
            }
            return qTemplateClassesByQTemplateId;

        } catch (Exception err) {
            throw new IllegalStateException("can't do this", err);
        }
    }
}
