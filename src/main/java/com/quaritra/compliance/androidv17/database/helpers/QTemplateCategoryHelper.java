/*
 * Serves as the single shared data-access object for QTemplateCategory rows, and passes categories
 * through a DataBundle under one fixed key. Its grouping method reads every
 * QTemplateQTemplateCategory link row, loads the category each link points to, and builds a map
 * from template id to that template's categories. getInstance() has to create the helper before
 * any query runs, and it needs HelperFactory's connection source to be ready at that point.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.QTemplateCategory;
import com.quaritra.compliance.androidv17.database.entities.QTemplateQTemplateCategory;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QTemplateCategoryHelper extends CMOBaseDaoImpl<QTemplateCategory, Long> {

    public static final String TABLE_NAME = "QTemplateCategory";
	/**
	 * Created lazily, once per process, by getInstance(). It is typed as the base class, so the
	 * getter casts it back.
	 */
	private static CMOBaseDaoImpl instance;
	
	/**
	 * Synchronized, so concurrent first calls cannot build two helpers. A SQLException from the
	 * constructor comes back as an unchecked IllegalStateException, which means callers never
	 * handle checked exceptions here.
	 */
	public static synchronized QTemplateCategoryHelper getInstance() {
		if (instance == null) {
			try {
				instance = new QTemplateCategoryHelper(
						HelperFactory.getHelper().getConnectionSource(), QTemplateCategory.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot create helper instance", e);
			}
		}
		return (QTemplateCategoryHelper) instance;
	}

	private QTemplateCategoryHelper(ConnectionSource connectionSource, Class<QTemplateCategory> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

    /**
     * The object and list methods both use the key "QTemplateCategory", but they go through
     * DataBundle's separate putObject and putList calls.
     */
    public static void putObjectToBundle(DataBundle bundle, QTemplateCategory object){
        bundle.putObject("QTemplateCategory", object);
    }
    public static QTemplateCategory getObjectFromBundle(DataBundle bundle){
        return (QTemplateCategory) bundle.getObject("QTemplateCategory");
    }

    public static void putListToBundle(DataBundle bundle, List<QTemplateCategory> list){
        bundle.putList("QTemplateCategory", list);
    }
    public static List<QTemplateCategory> getListFromBundle(DataBundle bundle){
        return (List<QTemplateCategory>) bundle.getList("QTemplateCategory");
    }
    
    /**
     * Example: link rows (template 1, category 5), (1, 7) and (2, 5) give {1: [5, 7], 2: [5]}.
     * Each list keeps the order that queryForAll returned the links in.
     */
    public Map<Long, List<QTemplateCategory>> getQTemplateCategoriesByQTemplateId() {
        List<QTemplateQTemplateCategory> qTemplateQTemplateCategories = QTemplateQTemplateCategoryHelper.getInstance().queryForAll();
        QTemplateCategoryHelper qTemplateCategoryHelper = QTemplateCategoryHelper.getInstance();
        Map<Long, List<QTemplateCategory>> qTemplateCategoriesByQTemplateId = new HashMap<Long, List<QTemplateCategory>>();
        for(QTemplateQTemplateCategory qTemplateQTemplateCategory : qTemplateQTemplateCategories) {
            // This runs one id lookup per link row, so a category shared by several templates is
            // read once for each link.
            QTemplateCategory qTemplateCategory = qTemplateCategoryHelper.queryForId(qTemplateQTemplateCategory.qTemplateCategoryId);
            // Links to a category id that has no row are dropped, so a template whose links all
            // dangle gets no map entry at all.
            if(qTemplateCategory == null) continue;
            List<QTemplateCategory> qTemplateCategories = qTemplateCategoriesByQTemplateId.get(qTemplateQTemplateCategory.qTemplateId);
            if(qTemplateCategories == null) {
                qTemplateCategories = new ArrayList<QTemplateCategory>();
                qTemplateCategoriesByQTemplateId.put(qTemplateQTemplateCategory.qTemplateId, qTemplateCategories);
            }
            qTemplateCategories.add(qTemplateCategory);
        }
        return qTemplateCategoriesByQTemplateId;
    }
}
