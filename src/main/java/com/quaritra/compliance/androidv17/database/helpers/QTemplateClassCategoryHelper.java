/*
 * Provides the shared data-access object for QTemplateClassCategory rows, which link template
 * classes to template categories with a severity. It also names their columns and moves lists of
 * them through a DataBundle.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.QTemplateClassCategory;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class QTemplateClassCategoryHelper extends CMOBaseDaoImpl<QTemplateClassCategory, Long> {
	private static CMOBaseDaoImpl instance;
    /**
     * QTemplateClassHelper's join spells these column names out literally, so renaming a column
     * means changing both places.
     */
    public static final String COLUMN_QTEMPLATE_CLASS_ID = "QTemplateClassID";
    public static final String COLUMN_QTEMPLATE_CATEGORY_ID = "QTemplateCategoryID";
    public static final String COLUMN_SEVERITY_ID = "SeverityID";
	
	/**
	 * Builds the helper lazily under the class lock and turns a constructor SQLException into
	 * IllegalStateException.
	 */
	public static synchronized QTemplateClassCategoryHelper getInstance() {
		if (instance == null) {
			try {
				instance = new QTemplateClassCategoryHelper(
						HelperFactory.getHelper().getConnectionSource(), QTemplateClassCategory.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot create helper instance", e);
			}
		}
		return (QTemplateClassCategoryHelper) instance;
	}

	private QTemplateClassCategoryHelper(ConnectionSource connectionSource, Class<QTemplateClassCategory> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

    public static void putListToBundle(DataBundle bundle, List<QTemplateClassCategory> objects) {
        bundle.putList("QTemplateClassCategory", objects);
    }
    public static List<QTemplateClassCategory> getListFromBundle(DataBundle bundle) {
        return (List<QTemplateClassCategory>) bundle.getList("QTemplateClassCategory");
    }

}
